/*
 * Converts between Java byte data and J2V8 array buffers, and wraps a few V8ObjectUtils helpers
 * used when reading script arguments. Byte arrays are copied into a direct ByteBuffer before the
 * context's arrayBufferFactory turns them into a V8ArrayBuffer. Reading goes the other way: the V8
 * buffer's full contents are copied into a new byte array.
 */
package com.dorrobex.buffer

import com.dorrobex.engine.JsArgs
import com.dorrobex.engine.V8Context
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.utils.ArrayBuffer
import com.eclipsesource.v8.utils.TypedArray
import com.eclipsesource.v8.utils.V8ObjectUtils
import java.nio.Buffer
import java.nio.ByteBuffer

object V8Buffers {

    @JvmStatic
    fun getArrayBuffer(args: JsArgs, s: String): V8ArrayBuffer {
        // An ArrayBuffer gives its own V8 buffer and a TypedArray gives the buffer that backs it;
        // any other value, null included, throws.
        return when (val value = args.getValue(s)) {
            is ArrayBuffer -> value.v8ArrayBuffer
            is TypedArray -> value.v8TypedArray.buffer
            else -> throw NullPointerException("null cannot be cast to non-null type V8ArrayBuffer")
        }
    }

    @JvmStatic
    fun toV8ArrayBuffer(buffer: ByteBuffer, context: V8Context): V8ArrayBuffer {
        return context.arrayBufferFactory().create(buffer)
    }

    @JvmStatic
    fun bytesToV8ArrayBuffer(bs: ByteArray, context: V8Context): V8ArrayBuffer {
        val byteBuffer = toDirectBuffer(bs)
        return context.arrayBufferFactory().create(byteBuffer)
    }

    @JvmStatic
    fun getTypedArray(array: V8Array, i: Int, o: Any?): Any? {
        return V8ObjectUtils.getTypedArray(array, i, o)
    }

    @JvmStatic
    fun getValue(o: Any?): Any? {
        return V8ObjectUtils.getValue(o)
    }

    @JvmStatic
    fun toDirectBuffer(bs: ByteArray): ByteBuffer {
        val buffer = ByteBuffer.allocateDirect(bs.size)
        // put leaves the position at the end (4 bytes gives position 4), so the rewind returns it
        // to 0 and readers see all 4 bytes.
        buffer.put(bs)
        (buffer as Buffer).rewind()
        return buffer
    }

    @JvmStatic
    fun toByteArray(buffer: V8ArrayBuffer): ByteArray {
        // clear sets position 0 and limit to capacity, so earlier reads do not shorten the copy;
        // after get the position is left at capacity.
        buffer.clear()
        val bs = ByteArray(buffer.remaining())
        buffer.get(bs)
        return bs
    }

    @JvmStatic
    fun toByteBuffer(buffer: V8ArrayBuffer): ByteBuffer {
        // The result wraps a fresh copy, so writes to it never reach the V8 buffer.
        return ByteBuffer.wrap(toByteArray(buffer))
    }

    @JvmStatic
    fun isUndefined(o: Any?): Boolean {
        // Compares with V8's shared undefined value.
        return V8.getUndefined() == o
    }

}

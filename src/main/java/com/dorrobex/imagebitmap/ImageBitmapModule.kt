/*
 * Exposes ImageBitmap to script code. createInstance builds a bitmap from an optional source
 * rectangle, a resize size and a quality. dispatch then routes each method name to the matching
 * loader. Sources are a raw buffer, a canvas or ImageBitmap found by key through findInstance, or
 * pixel data in a typed array. V8 handles taken from the arguments are closed as soon as the load
 * call returns. Method names that match no branch do nothing, and every dispatch returns null.
 */
package com.dorrobex.imagebitmap

import android.graphics.Rect
import com.dorrobex.engine.JsArgs
import com.dorrobex.engine.V8Context
import com.dorrobex.engine.module.ModuleBase
import com.dorrobex.engine.web.api.imagebitmap.impl.ImageBitmap
import com.dorrobex.buffer.JsCallback
import com.dorrobex.buffer.ScriptContext
import com.dorrobex.buffer.V8Buffers
import com.eclipsesource.v8.utils.TypedArray

class ImageBitmapModule(context: V8Context) : ModuleBase<ImageBitmap>(context) {

    override fun moduleName(): String {
        return "\$imagebitmap"
    }

    override fun dispatch(bitmap: ImageBitmap, s: String, args: JsArgs, scriptContext: ScriptContext): Any? {
        // Both callbacks may be null; the branches below call onError only if it was supplied.
        val onSuccess = args.getValue("onSuccess") as JsCallback?
        val onError = args.getValue("onError") as JsCallback?
        when (s) {
            "loadEncodedImage" -> {
                // Accepts an ArrayBuffer or any typed array; any other value throws before loading
                // starts.
                val buffer = V8Buffers.getArrayBuffer(args, "image")
                bitmap.loadEncodedImage(buffer, onSuccess, onError)
                // Releases this V8 handle right after the call returns.
                buffer.close()
            }
            "loadCanvas" -> {
                // Here "image" is a string key looked up with findInstance, not image data.
                val canvas = findInstance(args.getString("image"), CanvasSource::class.java)
                if (canvas != null) {
                    bitmap.loadCanvas(canvas, onSuccess, onError)
                } else {
                    onError?.call("Could not find Canvas to create ImageBitmap from")
                }
            }
            "loadImageBitmap" -> {
                val source = findInstance(args.getString("image"), ImageBitmap::class.java)
                if (source != null) {
                    bitmap.loadImageBitmap(source, onSuccess, onError)
                } else {
                    onError?.call("Could not find ImageBitmap to create ImageBitmap from")
                }
            }
            "loadImageData" -> {
                // Unlike loadEncodedImage, this branch accepts only a typed array.
                val image = args.getValue("image") as TypedArray
                val width = args.getInteger("width")
                val height = args.getInteger("height")
                bitmap.loadImageData(image.v8TypedArray, width, height, onSuccess, onError)
                // Closes the typed array's handle once loadImageData returns.
                image.v8TypedArray.close()
            }
        }

        return null
    }

    /**
     * Frees the bitmap's own resources through ImageBitmap.release.
     */
    override fun release(bitmap: ImageBitmap) {
        bitmap.release()
    }

    override fun createInstance(s: String, args: JsArgs): ImageBitmap {
        return buildImageBitmap(s, args)
    }

    fun buildImageBitmap(s: String, args: JsArgs): ImageBitmap {
        val rect = args.getObject("rect")
        var rect2d: Rect? = null
        if (rect != null) {
            val sx = rect.getInteger("sx")
            val sy = rect.getInteger("sy")
            val sw = rect.getInteger("sw")
            val sh = rect.getInteger("sh")

            // Rect takes right and bottom edges, so the size is added to the origin: sx 10 and sw
            // 50 give left 10 and right 60.
            rect2d = Rect(sx, sy, sx + sw, sy + sh)
        }

        var resizeWidth = args.getInteger("resizeWidth")
        var resizeHeight = args.getInteger("resizeHeight")

        // A missing or unrecognised quality string falls back to LOW.
        var quality = ImageBitmap.ResizeQuality.parse(args.getString("resizeQuality"))
        if (quality == null) {
            quality = ImageBitmap.ResizeQuality.LOW
        }

        return ImageBitmap(getContext(), rect2d, resizeWidth, resizeHeight, quality)
    }
}

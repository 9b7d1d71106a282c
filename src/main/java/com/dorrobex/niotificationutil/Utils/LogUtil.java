/*
 * Static logging helpers: thin wrappers over android.util.Log, most of them under one fixed tag,
 * plus an elapsed-time logger and an append-to-file logger. They share state through static
 * fields: the last timestamp read and reset by logTimeCamp, and the IN_DEBUG switch that setDebug
 * changes and writeToFile checks. The file writer prefixes each line with the local date and time
 * and appends it to info.log in a .timer directory under the external storage path.
 */
package com.dorrobex.niotificationutil.Utils;

import android.util.Log;

import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {
    private static final String TAG = "uz_gyprint";
    private static final boolean DEBUG = true;
    /**
     * Set when the class loads, so the first logTimeCamp call measures from that moment.
     */
    static long sLastTimeCamp = System.currentTimeMillis();
    private static DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
    private static boolean IN_DEBUG = DEBUG;


    /**
     * Appending "" turns a null message into the text "null"; the helpers below do the same.
     */
    public static void log(String tag, String msg) {
        Log.i(tag, msg + "");
    }

    public static void logi(String msg) {
        Log.i(TAG, msg + "");
    }

    public static void logd(String msg) {
        Log.d(TAG, msg + "");
    }

    public static void logw(String msg) {
        Log.w(TAG, msg + "");
    }

    public static void loge(String msg) {
        Log.e(TAG, msg + "");
    }

    public static void logv(String msg) {
        Log.v(TAG, msg + "");
    }

    public static void logTimeCamp(String tag) {
        long c = System.currentTimeMillis();
        // Integer division truncates, so 2500 ms is reported as 2s.
        int time = (int) ((c - sLastTimeCamp) / 1000);
        // Resetting the baseline makes each call report only the time since the previous call.
        sLastTimeCamp = c;
        Log.v(TAG, time + "s, " + tag);
    }

    private static String nowTimeFormatStr() {
        return formatter.format(new Date());
    }

    public static void setDebug(boolean isDbg) {
        IN_DEBUG = isDbg;
    }

    public static final void writeToFile(String msg) {
        // When debug is off, nothing is logged at all, not even to logcat.
        if (!IN_DEBUG) {
            return;
        }
        logv(msg);
        try {
            String dir = UZUtility.getExternaStoragePath() + ".timer/";
            File logFile = new File(dir, "info.log");
            if (!logFile.getParentFile().exists()) {
                logFile.getParentFile().mkdirs();
            }
            // Opened in append mode, so earlier lines are kept.
            FileOutputStream fos = new FileOutputStream(logFile, true);
            try {
                fos.write((nowTimeFormatStr() + ":" + msg + "\n").getBytes());
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

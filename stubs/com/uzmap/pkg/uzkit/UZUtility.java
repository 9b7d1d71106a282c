package com.uzmap.pkg.uzkit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the app engine's helpers that modules call. The engine itself is not part of this
 * project.
 */
public class UZUtility {

    /**
     * The image at the path, or null when there is none to decode.
     */
    public static Bitmap getLocalImage(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    public static Uri getUriForFile(Context context, File file) {
        return Uri.fromFile(file);
    }

    /**
     * #RGB, #RRGGBB, rgb(r,g,b) and rgba(r,g,b,a) with a from 0 to 1; other forms as
     * Color.parseColor reads them.
     */
    public static int parseCssColor(String css) {
        String color = css.trim().toLowerCase();
        if (color.startsWith("#") && color.length() == 4) {
            char r = color.charAt(1), g = color.charAt(2), b = color.charAt(3);
            color = "#" + r + r + g + g + b + b;
        } else if (color.startsWith("rgb")) {
            String[] parts = color.substring(color.indexOf('(') + 1, color.indexOf(')')).split(",");
            int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
            return Color.argb(alpha, Integer.parseInt(parts[0].trim()),
                    Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
        }
        return Color.parseColor(color);
    }

    public static int dipToPix(int dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static String getExternaStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }
}

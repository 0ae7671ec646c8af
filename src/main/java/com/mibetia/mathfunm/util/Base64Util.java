/*
 * Encodes a bitmap as Base64 text by compressing it to a JPEG in memory first.
 */
package com.mibetia.mathfunm.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Base64Util {

    /**
     * The bitmap as a JPEG, Base64-encoded on one line.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP keeps line breaks out of the output.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}

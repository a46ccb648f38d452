package com.zalvoza.com.doctor.Utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalvoza.com.doctor.R;

import java.io.ByteArrayOutputStream;

public class Util {

    /**
     * The picture as JPEG bytes (the WeChat thumbnail); the bitmap is recycled when asked.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * The app's version, from the same string the version check sends.
     */
    public static String getVersionName(Context context) {
        return context.getString(R.string.msg_current_version);
    }
}

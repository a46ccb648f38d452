package com.zalvoza.com.doctor.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's file folder, and smaller JPEG copies of pictures kept in it.
 */
public class CompressPicture {

    /**
     * The folder "Doctor" on the external storage, created when missing. No trailing slash.
     */
    public static String getSavePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Doctor");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /**
     * Writes a copy of srcPath, down-sampled by powers of two until it fits 480x800, to
     * getSavePath() + relName (relName starts with "/"). Returns the copy's full path, or "" when
     * the picture cannot be read or written.
     */
    public static String getSmallBitmap(String srcPath, String relName) {
        return saveSmallCopy(srcPath, relName, 480, 800, 70);
    }

    /**
     * The same for clinic record pictures, which are kept larger (up to 720x1280).
     */
    public static String getSmallBitmap1(String srcPath, String relName) {
        return saveSmallCopy(srcPath, relName, 720, 1280, 80);
    }

    private static String saveSmallCopy(String srcPath, String relName, int maxWidth, int maxHeight, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return "";
        }
        String path = getSavePath() + relName;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                return "";
            }
        } catch (IOException e) {
            return "";
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }
}

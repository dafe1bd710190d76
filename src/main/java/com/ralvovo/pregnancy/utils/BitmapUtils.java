package com.ralvovo.pregnancy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralvovo.pregnancy.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    private static final int MAX_SIDE = 1280;

    /**
     * Writes a JPEG of the picture at path, scaled down by powers of two until its longer side is
     * at most 1280 px, to the cache dir. quality -1 means the default 80. Null if path is no picture.
     */
    public static File compressFile(String path, int quality) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        File file = new File(MyApplication.getInstance().getCacheDir(), "compress_" + System.nanoTime() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality == -1 ? 80 : quality, out);
        out.close();
        bitmap.recycle();
        return file;
    }
}

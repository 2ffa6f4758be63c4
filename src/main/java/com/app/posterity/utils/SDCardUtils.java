package com.app.posterity.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes files into the app's external cache directory.
 */
public class SDCardUtils {

    /**
     * Writes data to getExternalCacheDir()/fileName (the internal cache when no external storage
     * is mounted) and returns the file's absolute path.
     */
    public static String saveBitmapOnExternalCache(Context context, String fileName, byte[] data) throws IOException {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        File file = new File(dir, fileName);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
            out.flush();
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}

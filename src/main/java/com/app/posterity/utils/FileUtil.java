package com.app.posterity.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a Uri (content or file) into a real file the app can read by path.
 */
public class FileUtil {

    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Copies the content behind uri into the app's cache directory and returns the copy. The copy
     * keeps the original display name, and with it the extension (callers test ".gif").
     */
    public static File from(Context context, Uri uri) throws IOException {
        File target = new File(context.getCacheDir(), getFileName(context, uri));
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null
                && new File(uri.getPath()).getCanonicalPath().equals(target.getCanonicalPath())) {
            // Already the cache copy; copying it onto itself would empty it.
            return target;
        }
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        if (inputStream == null) {
            throw new IOException("Cannot open " + uri);
        }
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(target);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
            if (outputStream != null) {
                outputStream.close();
            }
        }
        return target;
    }

    /**
     * Display name of a content Uri, or the last path segment for any other Uri.
     */
    static String getFileName(Context context, Uri uri) {
        String name = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index != -1) {
                        name = cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                // The provider does not support the query; the path segment is used below.
                LogM.e("FileUtil", "no display name for " + uri);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = "file_" + System.currentTimeMillis();
        }
        // Keeps only the last segment of names that carry a path.
        int slash = name.lastIndexOf('/');
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        return name;
    }
}

/*
 * getPath picks a strategy from the Uri's scheme. For document Uris, getDocumentPath picks one
 * from the provider authority: it either builds a path directly or hands a MediaStore query to
 * getDataColumn. Whatever path comes back is kept only if the file is readable; otherwise
 * FileUtil.from makes a cache copy. copyFileanotherFolderFolder is a separate plain path-to-path
 * copy.
 */
package com.app.posterity.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File paths of picked media and plain file copies.
 */
public class FileUtils {

    /**
     * Real file path behind a file, document or content Uri. Document and media Uris are resolved
     * through MediaStore's _data column; when no readable file is found that way, the content is
     * copied to the cache (FileUtil.from) and the copy's path is returned. Returns "" when even
     * that fails.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        String path = null;
        // The branches exclude each other, so a file Uri never reaches a provider query.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        } else if (DocumentsContract.isDocumentUri(context, uri)) {
            path = getDocumentPath(context, uri);
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = getDataColumn(context, uri, null, null);
        } else if (uri.getScheme() == null) {
            path = uri.getPath();
        }
        // A path found by any branch may still name a file the app cannot read; canRead sends
        // those to the cache copy too.
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        try {
            return FileUtil.from(context, uri).getAbsolutePath();
        } catch (Exception e) {
            LogM.e("FileUtils", "cannot copy " + uri);
            // When copying fails, an unreadable path found above is still returned, so a non-empty
            // result does not prove the file opens.
            return path == null ? "" : path;
        }
    }

    private static String getDocumentPath(Context context, Uri uri) {
        String authority = uri.getAuthority();
        String docId = DocumentsContract.getDocumentId(uri);
        if ("com.android.externalstorage.documents".equals(authority)) {
            // Example: docId "primary:DCIM/a.jpg" gives the external storage root plus
            // "/DCIM/a.jpg"; ids on other volumes fall through to null.
            String[] split = docId.split(":");
            if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else if ("com.android.providers.downloads.documents".equals(authority)) {
            if (docId.startsWith("raw:")) {
                return docId.substring(4);
            }
            // Other download ids are treated as numeric row ids; a non-numeric one makes parseLong
            // throw, and the null result leads getPath to copy the content.
            try {
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return getDataColumn(context, contentUri, null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if ("com.android.providers.media.documents".equals(authority)) {
            // Media ids have the form type:rowId; for example, "image:42" is looked up in the
            // images table with _id=42. Unknown types give null.
            String[] split = docId.split(":");
            Uri contentUri = null;
            if ("image".equals(split[0])) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(split[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(split[0])) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            if (contentUri != null && split.length > 1) {
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        }
        return null;
    }

    /**
     * Returns the first row's _data value, or null when there is no row, no such column, or the
     * query throws; the cursor is closed in each case.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String[] projection = {MediaStore.MediaColumns.DATA};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index != -1) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            LogM.e("FileUtils", "no data column for " + uri);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Null in gives null out.
     */
    public static Uri getUri(File file) {
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * Copies the file at sourcePath to destinationPath (parent folders are created). Failures are
     * only logged, since callers run this as a fallback inside their own error handling.
     */
    public static void copyFileanotherFolderFolder(String sourcePath, String destinationPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Parent folders are created first because FileOutputStream cannot create them; if
            // mkdirs fails, opening the output throws and the error is logged below.
            File destination = new File(destinationPath);
            File parent = destination.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = new FileInputStream(sourcePath);
            out = new FileOutputStream(destination);
            // Only the count returned by read is written, since the last chunk is usually partial;
            // -1 marks the end of the file.
            byte[] buffer = new byte[8 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (IOException e) {
            LogM.e("FileUtils", "copy failed: " + e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                LogM.e("FileUtils", "close failed: " + e.getMessage());
            }
        }
    }
}

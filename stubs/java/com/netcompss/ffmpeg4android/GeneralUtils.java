// Stand-in for the ffmpeg4android file helpers.
package com.netcompss.ffmpeg4android;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class GeneralUtils {

    public static final String STATUS_OK = "Transcoding Status: Ok";
    public static final String STATUS_FAILED = "Transcoding Status: Failed";

    private GeneralUtils() {
    }

    /** Splits a command line into its arguments. */
    public static String[] utilConvertToComplex(String command) {
        return command.trim().split(" +");
    }

    public static boolean checkIfFileExistAndNotEmpty(String path) {
        File file = new File(path);
        return file.exists() && file.length() > 0;
    }

    /** No license file is needed here; the work folder is made ready. */
    public static void copyLicenseFromAssetsToSDIfNeeded(Context context, String workFolder) {
        new File(workFolder).mkdirs();
    }

    /** No demo video is shipped; the demo folder is made ready. */
    public static void copyDemoVideoFromAssetsToSDIfNeeded(Context context, String demoFolder) {
        new File(demoFolder).mkdirs();
    }

    public static void copyFileToFolder(String filePath, String folderPath) {
        File source = new File(filePath);
        try {
            copyFile(source, new File(folderPath, source.getName()));
        } catch (IOException e) {
            // the copy is a convenience; the original stays in place
        }
    }

    public static boolean deleteFileUtil(String path) {
        return new File(path).delete();
    }

    /** The transcoding status line of a vk.log; a missing log or status counts as failed. */
    public static String getReturnCodeFromLog(String logPath) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(logPath));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith(STATUS_OK)) {
                        return STATUS_OK;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return STATUS_FAILED;
        }
        return STATUS_FAILED;
    }

    /** Copies source to target, replacing target. */
    public static void copyFile(File source, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}

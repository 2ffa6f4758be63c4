// Stand-in for the ffmpeg4android runner: no native code; "transcodes" by copying the -i input to the output.
package com.netcompss.loader;

import android.content.Context;

import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public final class LoadJNI {

    public LoadJNI() {
    }

    /**
     * Runs an ffmpeg command line (args[0] is "ffmpeg", the last argument the output file) and
     * writes the outcome to workFolder's vk.log.
     */
    public void run(String[] args, String workFolder, Context ctx) throws CommandValidationException {
        String input = null;
        for (int i = 0; i + 1 < args.length; i++) {
            if ("-i".equals(args[i])) {
                input = args[i + 1];
            }
        }
        if (args.length < 4 || !"ffmpeg".equals(args[0]) || input == null) {
            throw new CommandValidationException("Invalid command");
        }
        String output = args[args.length - 1];
        boolean ok;
        try {
            GeneralUtils.copyFile(new File(input), new File(output));
            ok = true;
        } catch (IOException e) {
            ok = false;
        }
        StringBuilder log = new StringBuilder();
        for (String arg : args) {
            log.append(arg).append(' ');
        }
        log.append('\n').append(ok ? GeneralUtils.STATUS_OK : GeneralUtils.STATUS_FAILED).append('\n');
        try {
            Writer writer = new FileWriter(new File(workFolder, "vk.log"));
            try {
                writer.write(log.toString());
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write vk.log in " + workFolder, e);
        }
    }
}

// Stand-in for a Scissors2 crop request: crops the view's image and writes it to a file.
package com.lyft.android.scissors2;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class CropRequest {

    private final CropView cropView;
    private int quality = 100;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

    CropRequest(CropView cropView) {
        this.cropView = cropView;
    }

    public CropRequest quality(int quality) {
        this.quality = quality;
        return this;
    }

    public CropRequest format(Bitmap.CompressFormat format) {
        this.format = format;
        return this;
    }

    /** Crops and writes the file before returning; a failure is kept in the returned Future. */
    public Future<Void> into(final File file) {
        FutureTask<Void> task = new FutureTask<>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Bitmap cropped = cropView.crop();
                if (cropped == null) {
                    throw new IllegalStateException("No image to crop");
                }
                OutputStream out = new FileOutputStream(file);
                try {
                    cropped.compress(format, quality, out);
                } finally {
                    out.close();
                }
                return null;
            }
        });
        task.run();
        return task;
    }
}

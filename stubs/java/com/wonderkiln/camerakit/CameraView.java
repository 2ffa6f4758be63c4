// Stand-in for the CameraKit camera view: a device without a real camera that records a tiny video file.
package com.wonderkiln.camerakit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraView extends FrameLayout {

    /** An MP4 file-type box: the start of every MP4 file. */
    private static final byte[] MP4_HEADER = {
            0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean started;
    private int facing = CameraKit.Constants.FACING_BACK;
    private File filePath;
    private int videoBitRate;
    private CameraKitEventCallback<CameraKitVideo> recordingCallback;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public int getFacing() {
        return facing;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public void setFilePath(File filePath) {
        this.filePath = filePath;
    }

    public void setVideoBitRate(int videoBitRate) {
        this.videoBitRate = videoBitRate;
    }

    /** Starts recording into the file path; the callback hears of it on the main thread. */
    public void captureVideo(final CameraKitEventCallback<CameraKitVideo> callback) {
        recordingCallback = callback;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.callbackStartRecording();
            }
        });
    }

    /** Finishes the recording, if any: writes the video file and reports it on the main thread. */
    public void stopVideo() {
        final CameraKitEventCallback<CameraKitVideo> callback = recordingCallback;
        if (callback == null) {
            return;
        }
        recordingCallback = null;
        final File video = filePath;
        try {
            File parent = video.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(video);
            try {
                out.write(MP4_HEADER);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot write video " + video, e);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.callbackStopRecording(new CameraKitVideo(video));
            }
        });
    }
}

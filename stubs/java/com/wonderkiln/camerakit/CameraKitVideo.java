// Stand-in for the CameraKit recorded-video event.
package com.wonderkiln.camerakit;

import java.io.File;

public class CameraKitVideo {

    private final File videoFile;

    public CameraKitVideo(File videoFile) {
        this.videoFile = videoFile;
    }

    public File getVideoFile() {
        return videoFile;
    }
}

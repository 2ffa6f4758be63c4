// Stand-in for the CameraKit recording callback (start and stop of a video capture).
package com.wonderkiln.camerakit;

public interface CameraKitEventCallback<T> {
    void callbackStartRecording();

    void callbackStopRecording(T event);
}

// Stand-in for the Scissors2 crop view helpers.
package com.lyft.android.scissors2;

public class CropViewExtensions {

    private final CropView cropView;

    CropViewExtensions(CropView cropView) {
        this.cropView = cropView;
    }

    public CropRequest crop() {
        return new CropRequest(cropView);
    }
}

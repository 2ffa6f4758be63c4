// Stand-in for the Scissors2 crop view: shows an image and crops its centred viewport.
package com.lyft.android.scissors2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Crops to the largest centred region at the viewport ratio (400×300 at ratio 2 gives 400×200 from
 * y 50). Unlike Scissors2, no pan or zoom is tracked, so touches never move the crop.
 */
public class CropView extends ImageView {

    private float viewportRatio = 1f;

    public CropView(Context context) {
        super(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Width divided by height of the crop frame. */
    public void setViewportRatio(float ratio) {
        viewportRatio = ratio;
    }

    public CropViewExtensions extensions() {
        return new CropViewExtensions(this);
    }

    /** The largest centred part of the shown image with the viewport's ratio, or null without an image. */
    Bitmap crop() {
        Bitmap source = currentBitmap();
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = Math.round(width / viewportRatio);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.round(height * viewportRatio);
        }
        return Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    private Bitmap currentBitmap() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}

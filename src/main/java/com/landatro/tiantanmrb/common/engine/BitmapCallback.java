/*
 * Receives a decoded bitmap together with the ImageView it was loaded for.
 */
package com.landatro.tiantanmrb.common.engine;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface BitmapCallback {
    public void onImageLoaded(ImageView imageView, Bitmap bitmap);
}

// Stand-in for com.zhuxing.frame's utils.ImageLoaderUtils, which the code also calls ImageLoader (the in-house framework, which no registry serves).
package com.zhuxing.frame.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Shows images in ImageViews through Glide. */
public class ImageLoaderUtils {

    /** Glide sets itself up on its first use, so there is nothing to prepare. */
    public static void init() {
    }

    /** Loads the image at url into imageView. */
    public static void displayImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /** Loads the image at url into imageView, showing placeholderResId until it arrives or when it fails. */
    public static void displayImage(Context context, String url, int placeholderResId, ImageView imageView) {
        Glide.with(context).load(url).placeholder(placeholderResId).into(imageView);
    }

    /** Loads a drawable or mipmap resource into imageView. */
    public static void loadResource(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }
}

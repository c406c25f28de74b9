/*
 * Estimates how many pixels an ImageView will show, as a size to load images at. It uses the
 * measured size unless the layout params say WRAP_CONTENT, then the declared layout size, then the
 * view's max width or height read by reflection. A null view gets 200.
 */
package com.landatro.imageloader.utils;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Field;

public class ViewSizeUtil {
    private static int defaultWidth = 200;
    private static int defaultHeight = 200;

    public static int getViewWidth(ImageView imageView) {
        if (imageView != null) {
            int width = 0;
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            if (lp != null && lp.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                width = imageView.getWidth();
            }
            // MATCH_PARENT and WRAP_CONTENT are negative, so they fail this test and fall through.
            // For example, wrap_content with a max width of 300 gives 300, and with no max set it
            // gives 0.
            if (width <= 0 && lp != null) {
                width = lp.width;
            }
            if (width <= 0) {
                width = getMaxLimitField(imageView, "mMaxWidth");
            }
            return width;
        } else {
            return defaultWidth;
        }
    }

    public static int getViewHeight(ImageView imageView) {
        if (imageView != null) {
            int height = 0;
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            if (lp != null && lp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                height = imageView.getHeight();
            }
            if (height <= 0 && lp != null) {
                height = lp.height;
            }
            if (height <= 0) {
                height = getMaxLimitField(imageView, "mMaxHeight");
            }
            return height;
        } else {
            return defaultHeight;
        }
    }

    private static int getMaxLimitField(Object view, String fieldName) {
        int value = 0;
        try {
            // Reads a private field of ImageView. If the lookup or the read fails, the exception
            // is logged and 0 is returned.
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = (Integer) field.get(view);
            // Integer.MAX_VALUE is excluded, which is the value an ImageView holds when it has no
            // max limit, so a view without a limit yields 0.
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {
            Log.e("", e.getMessage());
        }
        return value;
    }

}

package com.landatro.tiantanmrb;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Robolectric's SurfaceView whose holder has a Surface, as on a device (Robolectric's own holder answers
 * null), so that a screen can release it when it closes. Set for every run in robolectric.properties, with
 * {@link OfVideoView} for VideoView, whose shadow must be this type too (hence the VideoView base).
 */
@Implements(SurfaceView.class)
public class DeviceSurfaceViewShadow extends ShadowVideoView {

    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        private final Surface surface = new Surface();

        @Override
        public Surface getSurface() {
            return surface;
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    @Implements(VideoView.class)
    public static class OfVideoView extends DeviceSurfaceViewShadow {
    }
}

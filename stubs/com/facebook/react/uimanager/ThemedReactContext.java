// Stand-in for React Native's com.facebook.react.uimanager.ThemedReactContext: the React context
// that native views are created with, themed by the activity that shows them.
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactContext;

public class ThemedReactContext extends ReactContext {

    public ThemedReactContext(Context base) {
        super(base);
    }
}

/*
 * React Native package that registers no native modules and exactly one view manager,
 * ReactWebview. A fresh ReactWebview instance is created each time React asks for the view
 * managers.
 */
package com.landatro.tiantanmrb.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 公共组件: the native views that JS uses (ReactWebview)
 */
public class CommonReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The explicit type argument makes the list a List of ViewManager instead of the narrower
        // element type.
        return Arrays.<ViewManager>asList(new ReactWebview());
    }
}

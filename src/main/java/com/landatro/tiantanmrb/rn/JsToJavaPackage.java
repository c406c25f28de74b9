/*
 * Plugs the JS-to-native bridge into React Native: each createNativeModules call builds a new
 * JsToJavaModule for the given context, keeps it in a field and returns it as the only native
 * module, while no view managers are exposed.
 */
package com.landatro.tiantanmrb.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class JsToJavaPackage implements ReactPackage {

    /**
     * Holds the module from the latest createNativeModules call and is overwritten by every new
     * call.
     */
    private JsToJavaModule jsToJavaModule;

    public JsToJavaPackage() {

    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        jsToJavaModule = new JsToJavaModule( reactContext );
        return Arrays.<NativeModule>asList(jsToJavaModule);
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

}

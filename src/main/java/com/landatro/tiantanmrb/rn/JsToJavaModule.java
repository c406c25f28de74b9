package com.landatro.tiantanmrb.rn;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * JS 调用原生的模块; keeps the React context it was last built for, through which native code
 * sends events to JS.
 */
public class JsToJavaModule extends ReactContextBaseJavaModule {

    private static ReactContext reactContext;

    public JsToJavaModule(ReactApplicationContext reactContext) {
        super(reactContext);
        JsToJavaModule.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "JsToJava";
    }

    public static ReactContext getReactContext() {
        return reactContext;
    }
}

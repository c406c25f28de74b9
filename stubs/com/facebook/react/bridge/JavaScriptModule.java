// Stand-in for React Native's com.facebook.react.bridge.JavaScriptModule: a JS module that native
// code calls through ReactContext.getJSModule.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}

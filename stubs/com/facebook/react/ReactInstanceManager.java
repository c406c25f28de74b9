// Stand-in for React Native's com.facebook.react.ReactInstanceManager: creates the React context
// and lets every package build its native modules and view managers in it. There is no JS engine,
// so nothing runs JS; what native code sends to JS stays in the context's JS modules.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

public class ReactInstanceManager {

    private final Application application;
    private final List<ReactPackage> packages;
    private ReactContext currentReactContext;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        this.application = application;
        this.packages = packages;
    }

    /** Builds a new context; each package creates its native modules and view managers for it. */
    public void createReactContext() {
        ReactApplicationContext reactContext = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            reactPackage.createNativeModules(reactContext);
            reactPackage.createViewManagers(reactContext);
        }
        currentReactContext = reactContext;
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    /** Drops the context; the next ReactActivity creates a new one. */
    public void destroy() {
        currentReactContext = null;
    }
}

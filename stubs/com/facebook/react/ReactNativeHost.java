// Stand-in for React Native's com.facebook.react.ReactNativeHost: holds the application's one
// ReactInstanceManager, built from the packages that the application lists.
package com.facebook.react;

import android.app.Application;

import java.util.List;

import javax.annotation.Nullable;

public abstract class ReactNativeHost {

    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = new ReactInstanceManager(application, getPackages());
        }
        return reactInstanceManager;
    }

    /**
     * The JS bundle to load, or null for the bundle in the APK's assets. There is no JS engine in
     * this stand-in, so the bundle is never read.
     */
    @Nullable
    protected String getJSBundleFile() {
        return null;
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();
}

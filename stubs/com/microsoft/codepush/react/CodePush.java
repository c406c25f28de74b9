// Stand-in for CodePush's React Native package com.microsoft.codepush.react.CodePush (served by no
// registry this project reaches). CodePush swaps in JS bundles that its update server publishes;
// no update server is reachable here, so no update is ever installed and the JS bundle is always
// the one in the APK's assets. Its modules would serve the JS engine, so it builds none.
package com.microsoft.codepush.react;

import android.content.Context;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class CodePush implements ReactPackage {

    private static final String ASSETS_BUNDLE = "assets://index.android.bundle";

    private final String deploymentKey;
    private final Context context;
    private final boolean isDebugMode;

    public CodePush(String deploymentKey, Context context, boolean isDebugMode) {
        this.deploymentKey = deploymentKey;
        this.context = context;
        this.isDebugMode = isDebugMode;
    }

    /** The JS bundle to load: with no installed update, the bundle in the APK's assets. */
    public static String getJSBundleFile() {
        return ASSETS_BUNDLE;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}

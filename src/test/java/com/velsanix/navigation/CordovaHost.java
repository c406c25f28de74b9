/*
 * Hosts Cordova plugins for tests. The constructor parses config.xml through the activity and
 * passes PluginManager a dynamic-proxy CordovaWebView whose only effect is recording each
 * sendPluginResult, then inits the plugins. exec runs an action under callback id
 * "service.action", and results filters every recorded result by id. ids and results are filled
 * together, so the same index always refers to the same sendPluginResult call.
 */
package com.velsanix.navigation;

import android.app.Activity;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The host's part: plugins from res/xml/config.xml in Cordova's PluginManager; the web view only collects results. */
public class CordovaHost {
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Callback id for each recorded result, at the same index as in results.
     */
    public final List<String> ids = new ArrayList<>();
    public final List<PluginResult> results = new ArrayList<>();
    public final PluginManager plugins;

    public CordovaHost() {
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(activity);
        CordovaWebView webView = (CordovaWebView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CordovaWebView.class}, (proxy, method, args) -> {
                    // Records the result and its callback id in the same order; every other method
                    // of the proxy does nothing.
                    if (method.getName().equals("sendPluginResult")) {
                        results.add((PluginResult) args[0]);
                        ids.add((String) args[1]);
                    }
                    // getPreferences returns a new empty CordovaPreferences each call; all other
                    // methods return null.
                    return method.getName().equals("getPreferences") ? new CordovaPreferences() : null;
                });
        plugins = new PluginManager(webView, new CordovaInterfaceImpl(activity), config.getPluginEntries());
        plugins.init();
    }

    /** Runs service.action as JS exec would, under callback id "service.action"; returns that id's results. */
    public List<PluginResult> exec(String service, String action, String jsonArgs) {
        plugins.exec(service, action, service + "." + action, jsonArgs);
        // Results accumulate, so repeated calls with the same service and action return the
        // results of earlier calls too.
        return results(service + "." + action);
    }

    /**
     * Returns results in the order they were sent; an id never used gives an empty list.
     */
    public List<PluginResult> results(String callbackId) {
        List<PluginResult> out = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++)
            if (ids.get(i).equals(callbackId)) out.add(results.get(i));
        return out;
    }
}

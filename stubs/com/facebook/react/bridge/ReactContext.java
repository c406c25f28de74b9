// Stand-in for React Native's com.facebook.react.bridge.ReactContext: the context of a React
// instance. getJSModule hands out one instance of each JS module per context; with no JS engine,
// those modules keep what native code sends them.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;
import java.util.Map;

public class ReactContext extends ContextWrapper {

    private final Map<Class<?>, JavaScriptModule> jsModules = new HashMap<>();

    public ReactContext(Context base) {
        super(base);
    }

    public synchronized <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        JavaScriptModule module = jsModules.get(jsInterface);
        if (module == null) {
            try {
                module = jsInterface.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Can't create JS module " + jsInterface.getName(), e);
            }
            jsModules.put(jsInterface, module);
        }
        return jsInterface.cast(module);
    }
}

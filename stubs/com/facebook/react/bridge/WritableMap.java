// Stand-in for React Native's com.facebook.react.bridge.WritableMap: a map that native code fills
// and sends to JS. Here it is a plain map, so what was put in it reads back with get().
package com.facebook.react.bridge;

import java.util.HashMap;

public class WritableMap extends HashMap<String, Object> {

    public void putString(String key, String value) {
        put(key, value);
    }
}

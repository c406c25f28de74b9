// Stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule: holds
// RCTDeviceEventEmitter, the JS module through which native code sends events to JS. With no JS
// engine, the emitter keeps each event it is given (name and data), in order, for reading back.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DeviceEventManagerModule {

    private DeviceEventManagerModule() {
    }

    public static class RCTDeviceEventEmitter implements JavaScriptModule {

        private final List<Map.Entry<String, Object>> events = new ArrayList<>();

        public synchronized void emit(String eventName, Object data) {
            events.add(new AbstractMap.SimpleImmutableEntry<>(eventName, data));
        }

        /** The events emitted so far, oldest first: each entry is (event name, data). */
        public synchronized List<Map.Entry<String, Object>> getEvents() {
            return new ArrayList<>(events);
        }
    }
}

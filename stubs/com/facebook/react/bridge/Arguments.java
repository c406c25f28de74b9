// Stand-in for React Native's com.facebook.react.bridge.Arguments: makes the maps sent to JS.
package com.facebook.react.bridge;

public final class Arguments {

    private Arguments() {
    }

    public static WritableMap createMap() {
        return new WritableMap();
    }
}

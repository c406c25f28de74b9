// Stand-in for React Native's com.facebook.react.ReactApplication (React Native is served by no
// registry this project reaches): the application that owns the ReactNativeHost.
package com.facebook.react;

public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}

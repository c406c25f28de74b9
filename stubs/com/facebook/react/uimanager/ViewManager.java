// Stand-in for React Native's com.facebook.react.uimanager.ViewManager: makes the native views of
// one JS component type (getName) and sets their props through the @ReactProp setters.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ViewManager<T extends View> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    /** Calls the setter annotated @ReactProp(name = propName) with the view and the value. */
    public void updateProperty(T view, String propName, Object value) {
        for (Method method : getClass().getMethods()) {
            ReactProp reactProp = method.getAnnotation(ReactProp.class);
            if (reactProp != null && reactProp.name().equals(propName)) {
                try {
                    method.invoke(this, view, value);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalStateException("Can't set prop " + propName, e);
                }
                return;
            }
        }
        throw new IllegalArgumentException(getName() + " has no prop " + propName);
    }
}

package com.velsanix.navigation.location.common;

import android.content.Context;
import android.os.Handler;

/**
 * Lifecycle callbacks of the positioning runtime.
 */
public interface RuntimeListener
{
    int onRuntimeInitialized(Context context, Handler handler);

    int onRuntimeStart();

    int onRuntimeStop();
}

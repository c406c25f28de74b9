// Stand-in for React Native's com.facebook.react.ReactActivity: an activity that would host the JS
// component named by getMainComponentName(). With no JS engine it shows that name in a plain
// TextView, after making sure the application's React context exists.
package com.facebook.react;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import javax.annotation.Nullable;

public abstract class ReactActivity extends AppCompatActivity {

    /** The name of the JS component that this activity shows. */
    @Nullable
    protected String getMainComponentName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReactInstanceManager reactInstanceManager = getReactInstanceManager();
        if (reactInstanceManager.getCurrentReactContext() == null) {
            reactInstanceManager.createReactContext();
        }
        TextView rootView = new TextView(this);
        rootView.setText(getMainComponentName());
        setContentView(rootView);
    }

    protected ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    }
}

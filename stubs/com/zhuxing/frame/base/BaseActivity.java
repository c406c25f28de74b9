// Stand-in for com.zhuxing.frame's base.BaseActivity (the in-house framework, which no registry serves).
package com.zhuxing.frame.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zhuxing.frame.manager.AppActivityManager;

/**
 * Base of every screen: keeps the screen in {@link AppActivityManager} from onCreate to onDestroy.
 * findViews, initViews and initData are hooks that subclasses may override; the base calls none of them.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppActivityManager.getInstance().addActivity(this);
    }

    /** Looks up the views of the layout just set. */
    protected void findViews() {
    }

    /** Sets the views up once they are found. */
    protected void initViews() {
    }

    /** Fills the views with their first data. */
    protected void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityManager.getInstance().removeActivity(this);
    }
}

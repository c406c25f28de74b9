// Stand-in for com.zhuxing.frame's base.BaseFragment (the in-house framework, which no registry serves).
package com.zhuxing.frame.base;

import android.support.v4.app.Fragment;

/**
 * Base of every fragment of the app. The app's own BaseFragment holds the whole template, so this
 * adds nothing to the support library's Fragment.
 */
public abstract class BaseFragment extends Fragment {
}

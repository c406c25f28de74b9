/*
 * Abstract fragment base that fixes the order of view setup and keeps a view-state Bundle inside
 * the fragment's arguments so it outlives a destroyed view. onCreateView runs createView,
 * initView, restoreState and initData in that order. onActivityCreated then either applies the
 * stored Bundle through onRestoreViewState or calls loadData. State is captured through
 * onSaveViewState in both onSaveInstanceState and onDestroyView, and page start and end are
 * reported to analytics on resume and pause.
 */
package com.landatro.tiantanmrb.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.landatro.tiantanmrb.util.AnalyticsUtils;

import java.lang.reflect.Field;

public abstract class BaseFragment extends com.zhuxing.frame.base.BaseFragment {

    /**
     * Replaced in onCreate by getFragmentName, so it becomes the simple class name unless a
     * subclass overrides that method; it is the page name sent to analytics.
     */
    protected String fragmentName = "BaseFragment";

    protected Fragment fragment;
    protected Context appContext;
    protected Activity activity;

    protected LayoutInflater layoutInflater;
    public View rootView;

    /**
     * Last view-state Bundle, filled by saveViewState or read back from the arguments.
     * onCreateView hands it to restoreState, so it is null on a first creation and holds the
     * previous Bundle when this instance rebuilds its view.
     */
    Bundle savedViewState;

    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initView(View view);

    public abstract void initData();

    public abstract void restoreState(Bundle savedInstanceState);

    protected void loadData() {

    }

    /**
     * Creating an empty arguments Bundle up front gives saveViewState a place to store view state.
     */
    public BaseFragment() {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentName = getFragmentName();
        fragment = this;
        // appContext is assigned in onAttach, which runs before onCreate.
        layoutInflater = LayoutInflater.from(appContext);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Views are created and bound before restoreState and initData use them; restoreState
        // receives the stored view-state Bundle, not savedInstanceState.
        rootView = createView(inflater, container, savedInstanceState);
        initView(rootView);
        restoreState(savedViewState);
        initData();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView. When the arguments hold a stored Bundle it is applied and
        // loadData is skipped, so loadData only runs when no view state was saved earlier.
        if (!restoreViewState()) {
            loadData();
        }
    }


    protected String getFragmentName() {
        return this.getClass().getSimpleName();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is captured here and again in onDestroyView; whichever runs later overwrites the
        // stored Bundle.
        saveViewState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        saveViewState();
    }

    // Keeps the view state in the arguments so it outlives the destroyed view
    private void saveViewState() {
        // With no view, the previous Bundle is kept and written back instead of an empty one.
        if (getView() != null) {
            savedViewState = createViewState();
        }
        if (savedViewState != null) {
            Bundle args = getArguments();
            if (args != null) {
                args.putBundle("internalSavedViewState8954201239547", savedViewState);
            }
        }
    }

    private boolean restoreViewState() {
        Bundle args = getArguments();
        if (args != null) {
            savedViewState = args.getBundle("internalSavedViewState8954201239547");
            if (savedViewState != null) {
                applyViewState();
                return true;
            }
        }
        return false;
    }

    private void applyViewState() {
        if (savedViewState != null) {
            onRestoreViewState(savedViewState);
        }
    }

    protected void onRestoreViewState(Bundle savedInstanceState) {
    }

    private Bundle createViewState() {
        Bundle state = new Bundle();
        onSaveViewState(state);
        return state;
    }

    protected void onSaveViewState(Bundle outState) {
    }


    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.trackPageEnd(fragmentName);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.trackPageStart(fragmentName);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.appContext = context;
        this.activity = getActivity();
    }

    public void onReload() {
    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the child fragment manager so a reattached fragment gets a fresh one
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            // Reflection failures are rethrown unchecked, so onDetach fails instead of carrying on
            // with the old manager.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null fragment is ignored. Any exception from the transaction, such as committing after
     * state is saved, is printed and swallowed, and commit applies the replacement asynchronously.
     */
    public void replaceChildFragment(int id, Fragment fragment) {
        if (fragment != null) {
            try {
                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(id, fragment);
                ft.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Clears background drawable callbacks recursively, recycling children before removeAllViews
     * so the loop indices stay valid. AdapterView is skipped because it does not support
     * removeAllViews.
     */
    protected void recycleView(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                recycleView(((ViewGroup) view).getChildAt(i));
            ((ViewGroup) view).removeAllViews();
        }
    }
}

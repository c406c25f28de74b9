package com.landatro.tiantanmrb.common.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 懒加载Fragment：视图在创建时绑定（initViews），内容在视图第一次对用户可见时才加载
 * （initData，然后 initListeners）。A fragment that is not in a ViewPager is visible as soon as
 * its view exists. After the view is destroyed and made again, the content is loaded again the
 * next time it becomes visible.
 */
public abstract class BaselazyFragment extends BaseFragment {

    protected boolean isViewDestroyed;
    private boolean isLoaded;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    public abstract void initListeners();

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void initView(View view) {
        initViews();
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(inflater, container, savedInstanceState);
        initView(rootView);
        isViewDestroyed = false;
        isLoaded = false;
        loadIfVisible();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
    }

    private void loadIfVisible() {
        if (getUserVisibleHint() && rootView != null && !isViewDestroyed && !isLoaded) {
            isLoaded = true;
            initData();
            initListeners();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewDestroyed = true;
    }
}

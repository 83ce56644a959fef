/*
 * Base fragment that delays loading until it has been both created and shown. initData runs at
 * most once, the first time the visible hint turns true after onCreateView has run. A hint that
 * arrives before the view exists loads nothing, so the data then waits for a later hint or a
 * direct bindData call.
 */
package com.bradatro.oa.im.imactivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public abstract class LazyFragment extends Fragment {
    // 标志位，标志已经初始化完成
    protected boolean viewInit;
    // 是否已被加载过一次
    protected boolean dataInit;
    protected boolean isVisible;

    public boolean needDataLoad() {
        return !dataInit && viewInit && isVisible;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            bindData();
        } else
            isVisible = false;
    }

    protected abstract void initData();

    protected void bindData() {
        if (needDataLoad()) {
            dataInit = true;
            initData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is a bare ProgressBar, and viewInit is set here without calling bindData.
        View root = new ProgressBar(getActivity());
        viewInit = true;
        return root;
    }

}

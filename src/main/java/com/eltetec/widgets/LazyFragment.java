/*
 * Delays a fragment's data loading until the fragment both has a view and is visible, and then
 * loads only once. setUserVisibleHint records visibility and calls bindData, which checks
 * needDataLoad and then sets dataInit before calling initData.
 */
package com.eltetec.widgets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public abstract class LazyFragment extends Fragment {

    /**
     * Fragment标题
     */
    protected String title;
    /**
     * 数据是否已经加载
     */
    protected boolean dataInit;
    /**
     * 视图是否已经初始化
     */
    protected boolean viewInit;
    /**
     * Fragment是否可见
     */
    protected boolean isVisible;

    /**
     * 判断是否可以加载数据
     */
    public boolean needDataLoad() {
        // Loads only when all three flags hold: a view exists, the fragment is visible, and no
        // data has been loaded yet.
        if (viewInit && isVisible && !dataInit) {
            return true;
        }
        return false;
    }

    /**
     * 是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility alone does not load anything. If the hint arrives before onCreateView sets
        // viewInit, nothing loads until a later visible hint.
        if (getUserVisibleHint()) {
            isVisible = true;
            bindData();
        } else {
            isVisible = false;
        }
    }

    /**
     * 视图是否已经初始化
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ProgressBar progressBar = new ProgressBar(getActivity());
        viewInit = true;
        return progressBar;
    }

    /**
     * 绑定数据
     */
    protected void bindData() {
        if (needDataLoad()) {
            // The flag is set before initData runs and nothing here clears it, so initData runs at
            // most once per instance.
            dataInit = true;
            initData();
        }
    }

    /**
     * 数据加载
     */
    protected abstract void initData();

}

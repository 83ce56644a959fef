package com.eltetec.widgets.webapp;

import android.os.Bundle;

import com.eltetec.res.R;
import com.eltetec.widgets.activitys.BaseFragmentActivity;
import com.eltetec.widgets.activitys.TabInfo;

import java.util.List;

/**
 * Tabbed screen built by BaseFragmentActivity: it sets the default fragment layout in initTopView
 * and supplies two tabs, ids 0 and 1, that both show TestFragment.
 */
public class TabWebAppActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    protected void initTopView(BaseFragmentActivity baseFragmentActivity) {
        setContentView(R.layout.activity_default_fragment);
    }

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        tabs.add(new TabInfo(0,"标签一",TestFragment.class));
        tabs.add(new TabInfo(1,"标签二",TestFragment.class));
        // Both tabs are already in the list; the returned 0 goes back to the base class.
        return 0;
    }


}

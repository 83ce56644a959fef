/*
 * Builds a tabbed screen on BaseFragmentActivity for one user: supplyTabs declares the three tabs
 * with their titles, and initTopView fills the shared top bar with that user's name and a back
 * button that closes the screen.
 */
package com.bradatro.oa.departmentwork;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imactivity.BaseFragmentActivity;
import com.bradatro.oa.im.imactivity.BpmMyHandleProcessFragment;
import com.bradatro.oa.model.SyreniaUser;

import java.util.List;

/**
 * Three tabs of work information for the user passed in "syreniaUser"; all three use the same
 * fragment class.
 */
public class PersonWorkInfoFragmentActivity extends BaseFragmentActivity {

    /**
     * Tab ids are passed as the first TabInfo argument and run 0 to 2 in the order the tabs are
     * added.
     */
    public static final int TAB_CINFO = 0;
    public static final int TAB_CCOTACT = 1;
    public static final int TAB_CFOLLOW = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        tabs.add(new TabInfo(TAB_CINFO, getString(R.string.daily_paper_p), BpmMyHandleProcessFragment.class));
        tabs.add(new TabInfo(TAB_CCOTACT, getString(R.string.sub_daily_plan), BpmMyHandleProcessFragment.class));
        tabs.add(new TabInfo(TAB_CFOLLOW, getString(R.string.weekly_paper_p), BpmMyHandleProcessFragment.class));
        return 0;
    }

    @Override
    protected void initTopView(BaseFragmentActivity activity) {

        // Views are looked up through the activity passed in, which holds the top bar.
        TextView title = (TextView) activity.findViewById(R.id.topbar_title);
        title.setVisibility(View.VISIBLE);
        // Requires the "syreniaUser" extra; without it user is null and the title line throws.
        SyreniaUser user=(SyreniaUser)getIntent().getSerializableExtra("syreniaUser");
        title.setText(user.name+" 的工作信息");

        ImageView back = (ImageView) activity.findViewById(R.id.topbar_back);
        back.setVisibility(View.VISIBLE);
        // The back button closes this screen.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PersonWorkInfoFragmentActivity.this != null)
                    PersonWorkInfoFragmentActivity.this.finish();
            }
        });
    }
}

/*
 * Task management screen with three tabs: tasks where the user is principal, tasks they sent and
 * tasks they joined. supplyTabs registers the three fragments, and initTopView shows the title and
 * a back arrow.
 */
package com.bradatro.oa.task;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imactivity.BaseFragmentActivity;

import java.util.List;

/**
 * 任务
 */
public class TaskFragmentActivity extends BaseFragmentActivity {
   
    public static final int TAB_PRINCPLE = 0;
    public static final int TAB_SEND = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        // Each TabInfo pairs a constant with a title string and the fragment class that shows that
        // list.
        tabs.add(new TabInfo(TAB_PRINCPLE, getString(R.string.task_principal_titles), TaskPrincipalFragment.class));
        tabs.add(new TabInfo(TAB_SEND, getString(R.string.task_sended_titles), TaskSendedFragment.class));
        tabs.add(new TabInfo(TAB_SEND, getString(R.string.task_join_titles), TaskJoinFragment.class));
        return 0;
    }

    @Override
    protected void initTopView(BaseFragmentActivity activity) {
        TextView textView = (TextView) activity.findViewById(R.id.topbar_title);
        textView.setVisibility(View.VISIBLE);
        textView.setText(getResources().getString(R.string.task_manage));
        // The back arrow is made visible and closes this screen when tapped.
        ImageView back = (ImageView) activity.findViewById(R.id.topbar_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TaskFragmentActivity.this != null)
                    TaskFragmentActivity.this.finish();
            }
        });
    }

}

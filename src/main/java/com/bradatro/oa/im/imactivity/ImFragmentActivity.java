/*
 * Main tabbed screen of the IM part. supplyTabs gives BaseFragmentActivity three tabs: recent
 * chats, contacts and a function grid. initTopView shows the top-bar icon and name, plus a menu
 * button whose popup opens code scanning, a service chat or settings. onCreate stores this
 * activity in the application's mainActivity field, and onDestroy sets the field back to null so
 * the application does not keep the finished activity.
 */
package com.bradatro.oa.im.imactivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.ActivitySetting;
import com.bradatro.oa.MainGridFragment;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.im.codescan.CodeScanActivity;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imwedgit.SyreniaPopWindow;
import com.bradatro.oa.im.imwedgit.SignRmindDialogActivity;

import java.util.Date;
import java.util.List;

public class ImFragmentActivity extends BaseFragmentActivity{


    /**
     * tab位置 0为消息页 1为联系人页 2为功能页
     */
    public static final int TAB_CHAT = 0;
    public static final int TAB_CONTACT = 1;
    public static final int TAB_FUNCTION = 2;
    /**
     * Tabs are added in the same order as their ids 0, 1 and 2, each tying a title string to the
     * fragment class that renders it.
     */
    @Override
    protected int supplyTabs(List<TabInfo> tabs) {

        tabs.add(new TabInfo(TAB_CHAT,getString(R.string.main_tab_chat),RecentChatFragment.class));
        tabs.add(new TabInfo(TAB_CONTACT,getString(R.string.main_tab_cotact),RosterFragment.class));
        tabs.add(new TabInfo(TAB_FUNCTION,getString(R.string.main_tab_function),MainGridFragment.class));
        return 0;
    }

    @Override
    protected void initTopView(BaseFragmentActivity activity) {
        ImageView icon = (ImageView) activity.findViewById(R.id.topbar_icon);
        icon.setVisibility(View.VISIBLE);

        TextView name = (TextView) activity.findViewById(R.id.topbar_name);
        name.setVisibility(View.VISIBLE);

        // Final so the click listener can use it as the popup anchor.
        final ImageView menu = (ImageView) activity.findViewById(R.id.topbar_menu);
        menu.setVisibility(View.VISIBLE);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup items are built anew on each menu tap, and each item starts another
                // activity from this screen.
                SyreniaPopWindow.PopItem[] items = {
                        new SyreniaPopWindow.PopItem(getResources().getString(R.string.scran_code), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(ImFragmentActivity.this, CodeScanActivity.class));
                            }
                        }),
                        new SyreniaPopWindow.PopItem(getResources().getString(R.string.gx_service_consulting), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(ImFragmentActivity.this, ServiceCenterChatActivity.class);
                                i.putExtra("msgOwn", "");
                                startActivity(i);
                            }
                        }),
                        new SyreniaPopWindow.PopItem(getResources().getString(R.string.setting), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(ImFragmentActivity.this, ActivitySetting.class));
                            }
                        })
                };
                // The popup is shown anchored to the menu button.
                SyreniaPopWindow popWindow = new SyreniaPopWindow(activity, items);
                popWindow.show(menu);
            }
        });


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the current time when the screen is created.
        Log.d("syrenia_log","time4@@@:"+ DateUtil.dateToString(new Date()));
        Log.d("syrenia_log","ImFragmentActivity onCreate");
        OaApplication application = (OaApplication)getApplication();
        // Other code can reach the running main screen through this field until onDestroy sets it
        // to null.
        application.mainActivity = this;
        SignRmindDialogActivity.remove(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("syrenia_log","ImFragmentActivity onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("syrenia_log","ImFragmentActivity onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("syrenia_log","ImFragmentActivity onDestroy");
        ((OaApplication) getApplication()).mainActivity = null;
    }
}

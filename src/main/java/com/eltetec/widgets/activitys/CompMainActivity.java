/*
 * Hosts the main tabbed screen: the base activity builds its tabs from the FragmentInfo array
 * returned here, and the tab order follows the main-view order stored through MainViewService.
 * While the activity lives, a broadcast receiver closes it when the show_personal_main_view action
 * is sent; onCreate registers that receiver and onDestroy removes it.
 */
package com.eltetec.widgets.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.eltetec.res.R;
import com.eltetec.utils.MainViewService;
import com.eltetec.widgets.FragmentInfo;

public class CompMainActivity extends MainFragmentActivity {

    /**
     * Receiver created in onCreate; the same instance must be passed to unregisterReceiver in
     * onDestroy, so it is kept in a field.
     */
    private BroadcastReceiver br;

    private MainWebAppFragment fragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainViewService mainViewService = new MainViewService(this);
        mainViewService.updateType(true);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("show_personal_main_view");
        // Closes this screen when the show_personal_main_view action arrives; the action check
        // repeats the filter and skips null intents.
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction().equals("show_personal_main_view")) {
                    finish();
                }

            }
        };
        registerReceiver(br, intentFilter);
    }

    @Override
    protected FragmentInfo[] getFragmentInfos() {
        // Any stored order other than empty or RecentFragmentTemp puts the function tab in slot l1
        // and chat in l2. For example, an empty value or RecentFragmentTemp gives chat first and
        // function second. Contacts (l3) and me (l4) keep their slots either way, so both orders
        // always yield four tabs.
        String arrageType = new MainViewService(this).getMainViewOrder();
        if (!TextUtils.isEmpty(arrageType) && !arrageType.equals("RecentFragmentTemp")) {
            return new FragmentInfo[]{new FragmentInfo(new FunctionFragment(), R.id.l1, R.drawable.menu_function,
                    R.string.main_tab_function), new FragmentInfo(new RecentFragmentTemp(), R.id.l2, R.drawable.menu_chat,
                    R.string.main_tab_chat), new FragmentInfo(new ContactFragment(), R.id.l3, R.drawable.menu_contact,
                    R.string.main_tab_cotact), new FragmentInfo(new SettingFragment(), R.id.l4,
                    R.drawable.menu_me, R.string.main_tab_me)};
        } else {
            return new FragmentInfo[]{new FragmentInfo(new RecentFragmentTemp(), R.id.l1, R.drawable.menu_chat,
                    R.string.main_tab_chat), new FragmentInfo(new FunctionFragment(), R.id.l2, R.drawable.menu_function,
                    R.string.main_tab_function), new FragmentInfo(new ContactFragment(), R.id.l3, R.drawable.menu_contact,
                    R.string.main_tab_cotact), new FragmentInfo(new SettingFragment(), R.id.l4,
                    R.drawable.menu_me, R.string.main_tab_me)};
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the held fragment first, but only when one is set, and then lets
        // the base class handle it as usual.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(br);
    }

}

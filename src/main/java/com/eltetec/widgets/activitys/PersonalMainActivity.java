/*
 * Sets up the personal-edition tabbed main screen and, on each creation, offers to open the
 * enterprise registration flow. getFragmentInfos supplies the four tabs to MainFragmentActivity,
 * and onActivityResult routes certain request codes to a search on the matching tab fragment.
 */
package com.eltetec.widgets.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eltetec.res.R;
import com.eltetec.utils.MainViewService;
import com.eltetec.widgets.FragmentInfo;
import com.eltetec.widgets.PopDialog;
import com.eltetec.widgets.activitys.account.RegisterCompanyActivity;

/** 个人版Tab主页. */
public class PersonalMainActivity extends MainFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new MainViewService(this).updateType(false);
        final PopDialog dialog = new PopDialog(this, "您现在是个人版，开通企业版才能使用企业的功能是否立即开启？", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(PersonalMainActivity.this, RegisterCompanyActivity.class);
                // codeId is a single space, not an empty string; registerUserId and nickName come
                // from the current contact info.
                intent.putExtra("codeId", " ");
                intent.putExtra("registerUserId", application.getContactService().getMyImNumber());
                intent.putExtra("nickName", application.getContactService().getMyNickName());
                startActivityForResult(intent, 0);
            }
        });

        // The prompt is shown each time onCreate runs, which includes recreation after a
        // configuration change.
        dialog.showD();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Request code 1001 refreshes the FreeTipsFragment tab and 3004 the
            // PersonalContactFragment tab; each loop stops at the first fragment of that type in
            // the inherited infos.
            if(requestCode == 1001){
                for(FragmentInfo info : infos){
                    if(info.getFragment() instanceof FreeTipsFragment){
                        ((FreeTipsFragment) info.getFragment()).search();
                        break;
                    }
                }
            } else if (requestCode == 3004) {
                for(FragmentInfo info : infos){
                    if(info.getFragment() instanceof PersonalContactFragment){
                        ((PersonalContactFragment) info.getFragment()).doSearch();
                        break;
                    }
                }
            }
            // The parent's handler runs after the tab refresh, and for successful results only.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Tab order follows the array order: tips, contacts, recent chats, settings, each paired with
     * its container id, icon and label string.
     */
    protected FragmentInfo[] getFragmentInfos(){
        return new FragmentInfo[] {
                new FragmentInfo(new FreeTipsFragment(), R.id.l1, R.drawable.tb_freetips_g, R.string.record_time),
                new FragmentInfo(new PersonalContactFragment(), R.id.l2, R.drawable.menu_contact, R.string.main_tab_cotact),
                new FragmentInfo(new RecentFragment(), R.id.l3, R.drawable.menu_chat, R.string.main_tab_chat),
                new FragmentInfo(new SettingFragment(), R.id.l4, R.drawable.menu_me, R.string.main_tab_me)
        };
    }
}

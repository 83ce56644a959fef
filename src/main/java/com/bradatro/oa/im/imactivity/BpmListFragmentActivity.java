/*
 * Hosts two tabs of process lists and starts new processes from a top-bar Apply action.
 * initTopView prefetches the startable processes without showing anything. Tapping Apply shows the
 * cached list in a drop-down dialog; if the cache is still empty, it fetches again with a loading
 * message and opens the dialog when the data arrives. Picking an entry loads that process's model
 * and view definitions, parses them, and opens EditViewActivity in create mode with the next
 * approval candidates. When that screen returns RESULT_OK, each tab fragment that exists is told
 * to reload.
 */
package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imservice.BpmService;
import com.bradatro.oa.model.AvailableBpm;
import com.bradatro.oa.model.BpmApproval;
import com.bradatro.oa.model.DropItem;
import com.bradatro.oa.ui.model.ModelDefSet;
import com.bradatro.oa.ui.model.parser.ModelDefParser;
import com.bradatro.oa.ui.view.EditViewType;
import com.bradatro.oa.ui.view.ViewDefSet;
import com.bradatro.oa.ui.view.activity.EditViewActivity;
import com.bradatro.oa.ui.view.impl.itemdefs.parser.ViewDefParser;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.DialogDropList;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 流程列表
 */
public class BpmListFragmentActivity extends BaseFragmentActivity {
    /**
     * Request code that onActivityResult matches to refresh the tabs after a process is created.
     */
    public static final int CREATE_BPM = 10;
    /**
     * Cache of startable processes. It stays null until a fetch parses successfully; once set,
     * later fetches leave it unchanged.
     */
    private AvailableBpm[] mAvailableBpms;
    /**
     * Kept in a field so the item callback can dismiss the dialog that is showing.
     */
    private DialogDropList dialogDropList;
    /**
     * The same list the base class passed to supplyTabs, kept to reach the tab fragments after a
     * result.
     */
    private List<TabInfo> tabs;
    @Override
    protected void initTopView(BaseFragmentActivity activity) {
        TextView topbar_menu_txt = (TextView)activity.findViewById(R.id.topbar_menu_txt);
        topbar_menu_txt.setVisibility(View.VISIBLE);
        topbar_menu_txt.setText(getResources().getString(R.string.apply));
        TextView topbar_title = (TextView)activity.findViewById(R.id.topbar_title);
        topbar_title.setText(getResources().getString(R.string.bpm));
        ImageView back = (ImageView) activity.findViewById(R.id.topbar_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BpmListFragmentActivity.this!=null){
                    finish();
                }
            }
        });
        topbar_menu_txt.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   // Tapped before the cache is filled: fetch again,
                                                   // this time with a wait message so the dialog opens
                                                   // when the data arrives.
                                                   if(mAvailableBpms==null){
                                                       createNewBpm(getResources().getString(R.string.loading));
                                                   }else{
                                                       showDropList(mAvailableBpms);
                                                   }
                                               }
                                           }
        );
        // Prefetch with no wait message, so the result is only cached and no dialog opens.
        createNewBpm(null);
    }

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        tabs.add(new TabInfo(0, getString(R.string.my_hndle_process_bpm), BpmMyHandleProcessFragment.class));
        tabs.add(new TabInfo(1, getString(R.string.my_process_bpm), BpmMyProcessFragment.class));
        this.tabs = tabs;
        return 0;
    }

    private void createNewBpm(final String waitMsg){
        BpmService.getInstance(this).invokeAvailableBpm(waitMsg,new SuccessCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject ret) {
                // Keeps only the first parsed result. A response that arrives after the cache is
                // filled changes nothing and opens no dialog.
                if (mAvailableBpms==null){
                    mAvailableBpms = BpmService.getInstance(BpmListFragmentActivity.this).createAvailableBpm(ret);
                    if (mAvailableBpms==null){
                        ToastUtil.showFailToast(BpmListFragmentActivity.this);
                    }else if (waitMsg!=null){
                        showDropList(mAvailableBpms);
                    }
                }
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                ToastUtil.showFailToast(BpmListFragmentActivity.this);
            }
        });
    }

    private void showDropList(final AvailableBpm[] availableBpms){
        ArrayList<DropItem> dropItems=new ArrayList<>();
        // Each drop item uses the process id as its key and the process name as its label.
        for(int i=0; i<availableBpms.length; i++){
            dropItems.add(new DropItem(availableBpms[i].getId(),availableBpms[i].getName()));
        }
        DialogDropList.OnClickItem clickItem2 = new DialogDropList.OnClickItem() {
            @Override
            public void getItem(DropItem dropItem) {
                if (dialogDropList != null && dialogDropList.isShowing()) {
                    dialogDropList.dismiss();
                }
                // Maps the chosen key back to its AvailableBpm by id. A key with no match does
                // nothing beyond closing the dialog.
                for (AvailableBpm availableBpm:availableBpms){
                    if (availableBpm.getId().equals((String)dropItem.key)){
                        invokeBpmViewDef(availableBpm);
                        return;
                    }
                }
            }
        };
        dialogDropList = new DialogDropList(this,dropItems, getResources().getString(R.string.apply),clickItem2);
        dialogDropList.showD();
    }

    private void invokeBpmViewDef(final AvailableBpm availableBpm){
        if(availableBpm!=null){
            JSONObject parms = new JSONObject();
            // The definition lookup is keyed by process id plus version; the version is sent as a
            // string.
            JsonHelper.setString(parms,"id",availableBpm.getId());
            JsonHelper.setString(parms,"version",String.valueOf(availableBpm.getVersion()));
            BpmService.getInstance(this).invokeBpmViewDef(parms, new SuccessCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject ret) {
                    try {
                        // Nothing opens unless success is true and both definitions are present.
                        // Parse errors and a missing nextCandidateUsers array fall into the catch
                        // and are only logged.
                        if(ret.getBoolean("success")){
                            JSONObject jsonObject = ret.getJSONObject("messages");
                            if (jsonObject.has("viewDef")&&jsonObject.has("modelDef")){
                                ModelDefSet modelDefSet = new ModelDefSet();
                                // Model definitions are parsed first because the view parser takes
                                // the parsed set as input.
                                ModelDefParser.parse(jsonObject.getString("modelDef"), modelDefSet);
                                ViewDefSet viewDefSet = new ViewDefSet();
                                ViewDefParser.parse(jsonObject.getString("viewDef"), viewDefSet, modelDefSet);
                                Intent intent = new Intent(BpmListFragmentActivity.this, EditViewActivity.class);
                                Bundle b = new Bundle();
                                b.putSerializable("modelDef", (Serializable) modelDefSet.getMainModelDef());
                                b.putSerializable("viewDef", (Serializable) viewDefSet.getMainViewDef());
                                b.putString("bpmDefId",availableBpm.getId());
                                b.putString("view_edit_type", EditViewType.bmpCreate.name());
                                // Candidates for the next approval step go to the edit screen as a
                                // serializable list.
                                b.putSerializable("bpm_next_approval",(Serializable)getUserList(jsonObject.getJSONArray("nextCandidateUsers")));
                                intent.putExtras(b);
                                startActivityForResult(intent,CREATE_BPM);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new FailureCallback() {
                @Override
                public void onFailure(Throwable e) {
                    ToastUtil.showFailToast(BpmListFragmentActivity.this);
                }
            });
        }
    }

    /**
     * Converts each JSON entry with CandidateUsers.getCandidateUsers and skips entries for which
     * it returns null. An empty array gives an empty list; a non-object entry throws.
     */
    private List<BpmApproval.CandidateUsers> getUserList(JSONArray candidateUsersArr) throws Exception{
        List<BpmApproval.CandidateUsers> approvalCandidateUsers = new ArrayList<>();
        for (int i=0;i<candidateUsersArr.length();i++){
            BpmApproval.CandidateUsers cd = BpmApproval.CandidateUsers.getCandidateUsers(candidateUsersArr.getJSONObject(i));
            if (cd!=null){
                approvalCandidateUsers.add(cd);
            }
        }
        return approvalCandidateUsers;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed creation triggers a reload; a cancelled edit leaves the tabs as they
        // are.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case CREATE_BPM:
                    if (tabs != null) {
                        try {
                            for (TabInfo info : tabs) {
                                // Tabs whose fragment has not been created yet are skipped.
                                if (info != null && info.fragment != null) {
                                    // Both fragment classes registered in supplyTabs implement
                                    // FragmentNotfi, so this cast holds for them.
                                    FragmentNotfi fragmentNotfi = (FragmentNotfi) info.fragment;
                                    fragmentNotfi.notif();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Callback the tab fragments implement so this activity can ask them to reload their lists.
     */
    public interface FragmentNotfi{
        void notif();
    }
}

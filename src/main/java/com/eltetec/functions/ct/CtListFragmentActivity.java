/*
 * Hosts two tabs of flow lists, those the user handles and those the user created, and lets the
 * user start a new flow. On setup, the list of startable flow definitions is prefetched without
 * showing anything. The apply button in the top bar shows that list in a drop-down, or fetches it
 * first if the prefetch has not filled availableCts. Choosing an entry loads that definition's
 * start condition from the server and passes its task executes to CtService.createCt. When a
 * CREATE_CT request returns RESULT_OK, each tab fragment that implements FragmentUpdate reloads
 * its list.
 */
package com.eltetec.functions.ct;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.eltetec.chat.ctchat.CtService;
import com.eltetec.chat.ctchat.ctmodel.CtTask;
import com.eltetec.functions.FragmentUpdate;
import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.DialogDropList;
import com.eltetec.widgets.DropItem;
import com.eltetec.widgets.activitys.BaseFragmentActivity;
import com.eltetec.widgets.activitys.TabInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CtListFragmentActivity extends BaseFragmentActivity {

    /**
     * Kept from supplyTabs so onActivityResult can reach each tab's fragment.
     */
    private List<TabInfo> tabs;
    /**
     * Request code that onActivityResult treats as a finished flow creation.
     */
    public static final  int CREATE_CT = 10;
    /**
     * Null until the first successful fetch; after that it is reused and not fetched again.
     */
    private AvailableCt[] availableCts;
    /**
     * Kept so a selection can dismiss the dialog it came from.
     */
    private DialogDropList dialogDropList;

    @Override
    protected void initTopView(BaseFragmentActivity activity) {
        setContentView(R.layout.activity_default_fragment);
        initTopView(getResources().getString(R.string.ct), getResources().getString(R.string.apply), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //创建流程
                if(availableCts == null) {
                    // The loading string only serves as a non-null flag telling the callback to
                    // open the drop-down once the list arrives; its text is not shown here.
                    createNewCt(getResources().getString(R.string.loading));
                } else {
                    showDropList(availableCts);
                }
            }
        });
        // The prefetch passes null, so a successful load fills availableCts without opening the
        // drop-down.
        createNewCt(null);
    }

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        tabs.add(new TabInfo(0, getString(R.string.my_hndle_ct), CtMyHandleProcessFragment.class));
        tabs.add(new TabInfo(1, getString(R.string.my_create_ct), CtMyProcessFragment.class));
        this.tabs = tabs;
        return 0;
    }

    private void createNewCt(final String message) {
        Invoke invoke = new Invoke(this, null);
        // The request is sent with no parameters.
        invoke.getEntCommandCall().jsonInvoke(CmdUrl.getAvailableCt, null, new SuccessCallback<JSONObject>(){
            @Override
            public void onResult(JSONObject jsonObject) {
                // A response that arrives after availableCts is already set is ignored. For
                // example, if the button is tapped before the prefetch returns, two requests run,
                // and only the first answer is kept.
                if(availableCts == null) {
                    availableCts = CtService.getInstance(CtListFragmentActivity.this).createAvailableCts(jsonObject);
                    // A null result from CtService shows the failure toast and leaves availableCts
                    // null, so the next tap fetches again.
                    if(availableCts == null) {
                        ToastUtil.showFailToast(CtListFragmentActivity.this);
                    } else {
                        if(message != null) {
                            showDropList(availableCts);
                        }
                    }
                }
            }
        }, new FailureCallback(){
            @Override
            public void onFailure(Throwable throwable) {
                ToastUtil.showFailToast(CtListFragmentActivity.this);
            }
        });
    }

    /**列出下拉
    *@param availableCts
    * */
    private void showDropList(final AvailableCt[] availableCts) {
        final ArrayList<DropItem> listItems = new ArrayList<DropItem>();
        // Each entry is keyed by the definition id and labelled with its name; the selection is
        // matched back by that key.
        for (int i = 0; i < availableCts.length; i++) {
            listItems.add(new DropItem(availableCts[i].getId(),
                    availableCts[i].getName()));
        }
        DialogDropList.OnClickItem clickItem = new DialogDropList.OnClickItem() {

            @Override
            public void getItem(DropItem item) {
                // The dialog is closed before the start condition is requested.
                if(dialogDropList != null && dialogDropList.isShowing()){
                    dialogDropList.dismiss();
                }
                // A key that matches no definition does nothing.
                for(AvailableCt cs:availableCts){
                    if(cs.getId().equals((String)item.key)){
                        invokeCtViewDef(cs);
                        break;
                    }
                }
            }
        };
        dialogDropList = new DialogDropList(this, listItems, getResources()
                .getString(R.string.apply), clickItem);
        dialogDropList.showD();
    }

    /**从服务器加载相应的模板定义
    *@param availableCt 目前仅用于取ctdefid
    * */
    private void invokeCtViewDef(final AvailableCt availableCt) {
        // A null definition sends no request.
        if(availableCt != null){
            JSONObject parms=new JSONObject();
            // The request body is a single field, "defId", set to the chosen definition's id.
            JsonUtil.setString(parms, "defId",availableCt.getId());
            Invoke invoke = new Invoke(this);
            invoke.getEntCommandCall().jsonInvoke(CmdUrl.getCtStartCondition, parms, new SuccessCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject jsonObject) {
                    try {
                        // Only "success": true goes on; false is ignored without a message. A
                        // missing key or a parsing error ends in the catch below with a failure
                        // toast.
                        if(jsonObject.getBoolean("success")){
                            jsonObject = jsonObject.getJSONObject("messages");
                            CtTask ctTask = new CtTask();
                            // The "messages" object is parsed into a CtTask, whose executes go to
                            // createCt together with the definition id.
                            ctTask.fromJson(CtListFragmentActivity.this, jsonObject);
                           CtService.getInstance(CtListFragmentActivity.this).createCt(CtListFragmentActivity.this, availableCt.getId(), ctTask.getCtExecutes());
                        }
                    } catch (Exception e) {
                        Logger.e(e.getMessage(), e);
                        ToastUtil.showFailToast(CtListFragmentActivity.this);
                    }
                }
            }, new FailureCallback(){
                @Override
                public void onFailure(Throwable throwable) {
                    ToastUtil.showFailToast(CtListFragmentActivity.this);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CREATE_CT:
                    if(tabs != null){
                        // An exception stops the refresh of the remaining tabs without any
                        // message.
                        try {
                            for (TabInfo tabInfo : tabs) {
                                // Tabs whose fragment is not a FragmentUpdate are skipped; each
                                // other fragment rebuilds its list through viewUpdate.
                                if (tabInfo == null && tabInfo.fragment != null ||
                                        !(tabInfo.fragment instanceof FragmentUpdate)) {
                                    continue;
                                }
                                FragmentUpdate fragmentNotfi = (FragmentUpdate) tabInfo.fragment;
                                fragmentNotfi.viewUpdate();
                            }
                        } catch (Exception e){}
                    }
                    break;
            }
        }
    }
}

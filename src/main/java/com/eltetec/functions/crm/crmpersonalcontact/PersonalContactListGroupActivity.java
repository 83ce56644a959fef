/*
 * Shows the user's personal contact groups in a pull-to-refresh list. It loads them from the
 * server and copies them into the local entity store, which is read back when the request fails.
 * Every reload goes through onRefresh to getPersonalContactGroups, which refills the shared mData
 * list that the adapter and the item listeners both read. Reloads happen on create, on the pull
 * gesture, on an OK result from the member screen, and after a successful add, rename or delete.
 * Add and rename share editContactGroupInvoke, while delete has its own call so it can also purge
 * locally stored members of that group.
 */
package com.eltetec.functions.crm.crmpersonalcontact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.eltetec.entity.ContactGroup;
import com.eltetec.entity.PersonalContactMembers;
import com.eltetec.res.R;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.bradatro.oa.widget.EditInputDialog;
import com.eltetec.widgets.ImSimpleDialog;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.viewadapter.baseadapter.AbstractAdapter;
import com.eltetec.widgets.viewadapter.baseadapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人联系人组
 */
public class PersonalContactListGroupActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private ContactGroupAdapter contactGroupAdapter;
    /**
     * Backing list for the adapter; the item listeners index into it by position, so it has to be
     * the same list object the current adapter shows.
     */
    private List<ContactGroup> mData;
    private ListView mListView;
    private SwipeRefreshLayout refreshLayout;
    private TextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_account_list_activity);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        refreshLayout.setColorSchemeResources(R.color.syrenia_static_color_normal);

        txtTitle = (TextView) findViewById(R.id.topbar_title);
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setText(getString(R.string.personal_contact_group));
        ImageView topBar = (ImageView) findViewById(R.id.topbar_menu);
        topBar.setVisibility(View.VISIBLE);
        topBar.setImageResource(R.drawable.syrenia_create1);
        topBar.setOnClickListener(this);
        findViewById(R.id.topbar_back).setVisibility(View.VISIBLE);
        findViewById(R.id.topbar_back).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.account_list_view);
        // The list must exist before onRefresh, because the fetch callbacks clear and fill it.
        mData = new ArrayList<>();
        refreshLayout.setOnRefreshListener(this);
        // The initial load runs the same fetch as the pull gesture.
        onRefresh();
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning true consumes the long press so it does not also trigger the item
                // click.
                editContactGroup(mData.get(i));
                return true;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(PersonalContactListGroupActivity.this,
                        PersonalContactListGroupMemberActivity.class);
                // The id is passed as a string through toString, so getId must be non-null here.
                intent.putExtra("groupId", mData.get(i).getId().toString());
                intent.putExtra("groupName", mData.get(i).getName());
                // Request code 1 is not checked on return; onActivityResult reloads on any
                // RESULT_OK.
                PersonalContactListGroupActivity.this.startActivityForResult(intent, 1);
            }
        });

        contactGroupAdapter = new ContactGroupAdapter(this, mData);
        mListView.setAdapter(contactGroupAdapter);
    }

    private void getPersonalContactGroups() {
        Invoke serviceInvokers = new Invoke(this);
        // The list endpoint is called with null params, so no body fields are sent.
        serviceInvokers.getPersonalCommandCall().jsonInvoke(CmdUrl.psnFindPersonalContactGroups, null, new SuccessCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject ret) {
                try {
                    // The response is expected to hold a boolean "success" and a "messages" array
                    // of group objects, each mapped by Gson into a ContactGroup.
                    if (ret.getBoolean("success")) {
                        // The list is cleared only on success, so a response with success=false
                        // keeps the previous groups on screen.
                        mData.clear();
                        JSONArray jsonArray = ret.getJSONArray("messages");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObg = jsonArray.getJSONObject(i);
                            Gson gson = new Gson();
                            mData.add(gson.fromJson(jObg.toString(), ContactGroup.class));
                        }
                        // Replaces the whole local group table with the fresh list: a delete with
                        // null selection and args, then one persist per group. For example, 5
                        // stored groups and 3 returned leave exactly those 3 stored for offline
                        // use.
                        application.getEntityManager().delete(ContactGroup.class, null,null);
                        for (ContactGroup contactGroup:mData) {
                            application.getEntityManager().persist(contactGroup);
                        }
                    } else {
                        ToastUtil.showToast(getApplicationContext(), 2, "获取失败");
                    }
                    // The spinner is stopped and the adapter notified on both the success=true and
                    // success=false branches.
                    if (refreshLayout != null)
                        refreshLayout.setRefreshing(false);
                    contactGroupAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                try {
                    // Offline fallback: the query returns a different list object, so mData is
                    // reassigned and a new adapter is built around it. The old adapter would still
                    // point at the old list. The item listeners read the field, so they follow the
                    // new list.
                    mData.clear();
                    mData = application.getEntityManager().query(ContactGroup.class, null, null, null);
                    contactGroupAdapter = new ContactGroupAdapter(PersonalContactListGroupActivity.this, mData);
                    mListView.setAdapter(contactGroupAdapter);
                    contactGroupAdapter.notifyDataSetChanged();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    ToastUtil.showToast(getApplicationContext(), 2, "操作失败");
                }
                // The error is logged and the spinner stopped whether or not the local query
                // worked.
                Logger.e(e.getMessage(), e);
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Clicks are dispatched by view id: back closes the screen, and the menu icon opens the
        // add dialog.
        if (view.getId() == R.id.topbar_back) {
            finish();
        } else if (view.getId() == R.id.topbar_menu) {
            addPersonalContactGroup();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code matters; a cancelled member screen leaves the list as it is.
        if (resultCode == RESULT_OK) {
            getPersonalContactGroups();
        }
    }

    @Override
    public void onRefresh() {
        getPersonalContactGroups();
    }

    /**
     * Binds only each group's name into the row's item_name view.
     */
    private class ContactGroupAdapter extends AbstractAdapter<ContactGroup>{
        public ContactGroupAdapter(Context context, List<ContactGroup> mDatas) {
            super(context, mDatas, R.layout.personal_contact_group_list_item);
        }

        @Override
        public void convert(final BaseViewHolder holder, final ContactGroup item, final int position) {
            holder.setText(R.id.item_name, item.getName());
        }
    }

    private void addPersonalContactGroup() {
        final EditInputDialog dialogView = new EditInputDialog(this, R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
        dialogView.showD();
        dialogView.setTitle("增加联系人组");
        dialogView.getEditCount().setHint("输入联系人组的名称");
        // Puts the cursor at the end of whatever text is already in the field.
        dialogView.getEditCount().setSelection(dialogView.getEditCount().getText().length());
        dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogView != null && dialogView.isShowing()) {
                    dialogView.dismiss();
                }
                String name = dialogView.getEditCount().getText().toString();
                // An empty name sends no request and shows no message.
                if (!TextUtils.isEmpty(name)) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("name", name);
                        // A new group is created with an empty members array.
                        params.put("members", new JSONArray());
                        editContactGroupInvoke(CmdUrl.psnAddPersonalContactGroup,params);
                    } catch (Exception e) {
                        ToastUtil.showToast(getApplicationContext(), 2, "操作失败");
                    }
                }
            }
        });
    }

    /**
     * Opens an options dialog titled with the group name, whose items come from
     * getUpdateContactGroup.
     */
    public void editContactGroup(final ContactGroup contactGroup) {
        new ImSimpleDialog(this, contactGroup.getName()).createItems(
                getUpdateContactGroup(contactGroup)
        ).showD();
    }

    /**
     * Builds two dialog items, rename and delete, each closing over the same group.
     */
    private List<ImSimpleDialog.Item> getUpdateContactGroup(final ContactGroup contactGroup) {
        List<ImSimpleDialog.Item> items = new ArrayList<ImSimpleDialog.Item>();
        items.add(new ImSimpleDialog.Item("修改组名称", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updatePersonalContactGroup(contactGroup);
            }
        }));
        items.add(new ImSimpleDialog.Item("删除", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteContactGroupName(contactGroup);
            }
        }));
        return items;
    }

    /**
     * The id and the name typed over the old one are sent to the rename endpoint, and the list
     * reloads on success through editContactGroupInvoke.
     */
    private void updatePersonalContactGroup(final ContactGroup contactGroup) {
        final EditInputDialog dialog = new EditInputDialog(this, "修改联系人组名称", "", contactGroup.getName(), null);
        dialog.getBtnSure().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                JSONObject params = new JSONObject();
                try {
                    // The id is sent as its object value, not as the string form used for the
                    // member screen extra.
                    params.put("id", contactGroup.getId());
                    params.put("name", dialog.getEditCount().getText().toString());
                    // Success and failure handling are the same as for adding, through
                    // editContactGroupInvoke.
                    editContactGroupInvoke(CmdUrl.psnUpdatePersonalContactGroupName, params);
                } catch (Exception e) {
                    ToastUtil.showToast(getApplicationContext(), 2, "操作失败");
                }
            }
        });
        dialog.showD();
    }

    /**
     * Deletes the group on the server, then clears its members locally and reloads.
     */
    private void deleteContactGroupName(final ContactGroup contactGroup) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", contactGroup.getId());
            Invoke invoke = new Invoke(this);
            invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.psnDeletePersonalContactGroup, params, new SuccessCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject ret) {
                    try {
                        if (ret.getBoolean("success")) {
                            // Removes local member rows whose GROUP_ID matches this group. The
                            // group row itself goes away when the refresh that follows rewrites
                            // the local group table.
                            application.getEntityManager().delete(PersonalContactMembers.class, "GROUP_ID =? ", new Object[]{contactGroup.getId()});
                            onRefresh();
                        } else {
                            ToastUtil.showToast(getApplicationContext(), 2, "操作失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(getApplicationContext(), 2, "操作失败");
                    }
                }
            }, new FailureCallback() {
                @Override
                public void onFailure(Throwable e) {
                    Logger.e(e.getMessage(), e);
                    // On a network failure nothing local is changed; only a message is shown.
                    ToastUtil.showToast(getApplicationContext(), 2, "没有网络");
                }
            });
        } catch (Exception e) {
            ToastUtil.showToast(getApplicationContext(), 2, "操作失败");
        }
    }

    /**
     * Shared by add and rename: sends params to the given endpoint, reloads the list when the
     * response has success=true, and shows a failure toast otherwise. Neither branch touches the
     * local store directly.
     */
    private void editContactGroupInvoke(CmdUrl cmdUrl, JSONObject params) {
        Invoke invoke = new Invoke(this);
        invoke.getPersonalCommandCall().jsonInvoke(cmdUrl, params, new SuccessCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject ret) {
                try {
                    if (ret.getBoolean("success")) {
                        onRefresh();
                    } else {
                        ToastUtil.showToast(getApplicationContext(), 2, "操作失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(getApplicationContext(), 2, "操作失败");
                }
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                // A transport failure is logged and reported as no network, with no reload.
                Logger.e(e.getMessage(), e);
                ToastUtil.showToast(getApplicationContext(), 2, "没有网络");
            }
        });
    }
}

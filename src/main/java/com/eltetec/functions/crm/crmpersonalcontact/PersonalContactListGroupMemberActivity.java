/*
 * Shows the members of one personal-contact group in a pull-to-refresh list, backed by a
 * lazy-loading adapter that fetches by group and search text from the server or falls back to the
 * local entity store. Each call to load() builds a new mData list and a new adapter, and the
 * adapter's handler appends every batch to mData and updates the title count. Contacts picked on
 * another screen are either opened one at a time in the add form or posted to the server together,
 * and addUser counts the replies until the batch is complete. A long press switches the list into
 * a multi-select mode whose confirm button removes the chosen members from the group on the server
 * and locally. Back, or a successful removal, returns to the normal list through initTopViews
 * followed by load.
 */
package com.eltetec.functions.crm.crmpersonalcontact;

import com.bradatro.oa.model.MyDialogContact;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.entity.CrmPersonalContact;
import com.eltetec.entity.PersonalContactMembers;
import com.eltetec.entity.SexEnum;
import com.eltetec.functions.crm.PersonalContactService;
import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CallPhoneDialog;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.ImProgressDialog;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.crm.ui.BeanBindObject;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;
import com.eltetec.widgets.viewadapter.LazyLoadImAdapter;
import com.eltetec.widgets.viewadapter.TypeDialogAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalContactListGroupMemberActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code for the contact details screen; a RESULT_OK return reruns doSearch so edits
     * show in the list.
     */
    public static final int REF_VIEW = 3004;
    private ListView mListView;
    private TextView title;
    private EditText mEditTextSearch;
    private ImageView mImgSearch;
    /**
     * Contacts currently shown. load() replaces this list each time and passes the same reference
     * to the adapter it builds, so clearing it in doSearch also empties the adapter's rows.
     */
    private ArrayList<CrmPersonalContact> mData;
    private CustomerAdapter mCustomerAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * groupId is sent to the server, used in every local query and in removals; groupName is the
     * title, followed by the member count.
     */
    private String groupId, groupName;
    /**
     * Request code shared by the add-contact form and the add-to-group screen; a RESULT_OK from
     * either triggers a reload.
     */
    public static final int ADD_PERSONAL_CONTACT_SUCCESS = 1002;
    /**
     * Blocking dialog shown while a batch of contacts is being added; addUser dismisses it once
     * every reply has been counted.
     */
    private ImProgressDialog imProgressDialog;
    /**
     * Tallies for one batch, reset at the start of loadPersonalContacts; the batch ends when their
     * sum equals its size.
     */
    private int contactAddSuccCount;
    private int contactAddFailCount;
    /**
     * Multi-select adapter used in removal mode; the confirm button reads its selected nodes.
     */
    private TypeDialogAdapter typeDialogAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_im);
        if (!getIntent().hasExtra("groupId")) {
            finish();
        }
        // Both extras must be read before initView and load, because initTopViews uses groupName
        // for the title and load sends groupId.
        groupId = getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName");
        initView();
        load();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled child screen changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REF_VIEW:
                    doSearch();
                    break;
                // The code reads a serializable "selectList" of picked contacts here. A single
                // pick opens the add form so it can be edited, two or more picks are added
                // directly without the form, and a null or empty list does nothing.
                case 1001:
                    try {
                        ArrayList<MyDialogContact> tempList = (ArrayList<MyDialogContact>) data.getSerializableExtra("selectList");
                        if (tempList != null && tempList.size() == 1) {
                            MyDialogContact item = tempList.get(0);
                            // The pick's mobile number fills both mobile and phone, and sex
                            // defaults to male; the form receives this prefilled contact through
                            // BeanBindObject under "binding_object_extra".
                            CrmPersonalContact personalContact = new CrmPersonalContact();
                            personalContact.setName(item.getcName());
                            personalContact.setMobile(item.getMobileNum());
                            personalContact.setPhone(item.getMobileNum());
                            personalContact.setSex(SexEnum.Male);
                            BeanBindObject bo = new BeanBindObject(personalContact);
                            Intent it = new Intent(this, PersonalContactAddActivity.class);
                            it.putExtra("binding_object_extra", bo);
                            startActivityForResult(it, ADD_PERSONAL_CONTACT_SUCCESS);
                        } else if (tempList != null && !tempList.isEmpty()) {
                            loadPersonalContacts(tempList);
                        }
                    } catch (Exception e) {
                        // A failed cast or a missing extra is only printed, and the screen stays
                        // as it was.
                        e.printStackTrace();
                    }
                    break;
                case ADD_PERSONAL_CONTACT_SUCCESS:
                    load();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends one add request per picked contact without waiting between them, so replies can arrive
     * in any order. Each reply handler calls addUser once with the batch size, and addUser closes
     * the progress dialog when the last reply is counted.
     */
    private void loadPersonalContacts(final ArrayList<MyDialogContact> tempList) {
        imProgressDialog = new ImProgressDialog(this, getResources().getString(R.string.loading));
        imProgressDialog.setCancelable(false);
        // The key listener swallows Back, so the user cannot close the dialog while requests are
        // outstanding.
        imProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        imProgressDialog.show();
        // Both counters are reset before any request goes out, so this batch is counted from zero.
        contactAddSuccCount = 0;
        contactAddFailCount = 0;
        boolean dismissFlag = false;
        try {
            for (final MyDialogContact item : tempList) {
                final CrmPersonalContact personalContact = new CrmPersonalContact();
                personalContact.setName(item.getcName());
                personalContact.setMobile(item.getMobileNum());
                personalContact.setPhone(item.getMobileNum());
                personalContact.setSex(SexEnum.Male);
                // The service turns the contact into the JSON body for the add command.
                JSONObject parms = PersonalContactService.newInstance(this).entity2Json(personalContact);
                Invoke invoke = new Invoke(this);
                        invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.psnAddPersonalContact, parms,
                                new SuccessCallback<JSONObject>() {
                                    @Override
                                    public void onResult(JSONObject ret) {
                                        // counted is set before addUser is called, so if
                                        // json2Entity or persist throws afterwards, the catch does
                                        // not add a second tally for the same contact.
                                        boolean counted = false;
                                        try {
                                            boolean success = ret.getBoolean("success");
                                            // A reply counts as a success only when success is
                                            // true and messages holds an id; the returned record
                                            // is then converted back to an entity and stored
                                            // locally.
                                            if (success && ret.getJSONObject("messages").has("id")) {
                                                counted = true;
                                                // Example: with 3 picks, the third reply to arrive
                                                // brings the sum to 3 and ends the batch, whichever
                                                // contact it belongs to.
                                                addUser(success, tempList.size());
                                                JSONObject data = ret.getJSONObject("messages");
                                                CrmPersonalContact c = PersonalContactService.newInstance(PersonalContactListGroupMemberActivity.this).json2Entity(data);
                                                application.getEntityManager().persist(c);
                                            } else {
                                                counted = true;
                                                addUser(false, tempList.size());
                                            }
                                        } catch (Exception e) {
                                            // If parsing the reply throws before this contact was
                                            // counted, it is counted as failed.
                                            Logger.e(e.getMessage(), e);
                                            if (!counted) {
                                                addUser(false, tempList.size());
                                            }
                                        }
                                    }
                                }, new FailureCallback() {
                                    @Override
                                    public void onFailure(Throwable e) {
                                        addUser(false, tempList.size());
                                    }
                                });
            }
        } catch (Exception exception) {
            // If building or sending a request throws, the progress dialog is dismissed so the
            // screen is not left blocked.
            if (exception != null) {
                imProgressDialog.dismissD();
            }
        } finally {
            if (dismissFlag) {
                imProgressDialog.dismissD();
            }
        }
    }

    /**
     * Records one reply. When successes plus failures equal size, it dismisses the dialog, shows a
     * toast on full success or a notice with the failure count, and reloads in both cases.
     * Example: size 4 with 3 successes and 1 failure ends on the fourth call and shows a notice
     * that begins with 1.
     */
    private void addUser(boolean success, int size) {
        try {
            if (success) {
                contactAddSuccCount++;
            } else {
                contactAddFailCount++;
            }
            if ((contactAddSuccCount + contactAddFailCount) == size) {
                imProgressDialog.dismissD();
                if (contactAddFailCount == 0) {
                    ToastUtil.showToast(PersonalContactListGroupMemberActivity.this, Toast.LENGTH_LONG, getResources()
                            .getString(R.string.add_contact_success));
                    load();
                } else {
                    // The message starts with the failure count, followed by fixed text.
                    initDialogView(contactAddFailCount + "个联系人新增失败");
                    load();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a notice with msg and a single button. Its sure button only closes the dialog, and the
     * cancel button is hidden.
     */
    public void initDialogView(String msg) {
        final CustomDialog dialogView = new CustomDialog(this, R.layout.dialog_view, R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
        dialogView.setTitle("提示");
        dialogView.getTextTitle().setText(msg);
        dialogView.setCancelable(false);
        dialogView.showD();
        dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogView != null) {
                    if (dialogView.isShowing()) {
                        dialogView.dismiss();
                    }
                }
            }
        });
        dialogView.getBtnCancel().setVisibility(View.GONE);
    }

    /**
     * Builds the request parameters from groupId and the trimmed search text, then creates a new
     * mData and adapter, attaches them, and re-registers the item click and long-click handlers.
     * Because it replaces the adapter and its listeners, calling it is also how removal mode is
     * left.
     */
    private void load() {
        JSONObject params = new JSONObject();
        JsonUtil.setString(params, "groupId", groupId);
        JsonUtil.setString(params, "search", mEditTextSearch.getText().toString().trim());
        DbSynchronizeHandler handler = new DbSynchronizeHandler() {
            @Override
            public void synchronizeObject(JSONArray jsonArray) {
                // Called with each batch of rows. It stops the refresh spinner, appends the parsed
                // contacts to mData, caches them locally only when the adapter reports an online
                // search, and sets a title such as "Friends(12)".
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                PersonalContactService service = PersonalContactService.newInstance(PersonalContactListGroupMemberActivity.this);
                ArrayList<CrmPersonalContact> list = service.getPersonalContactList(jsonArray);
                if (list != null) {
                    mData.addAll(list);
                }
                if (mCustomerAdapter.isOnLineSearch()) {
                    service.savePersonalContactList(list);
                }
                title.setText(groupName + "(" + mData.size() + ")");
            }

            @Override
            public JSONArray getLocalData(Activity activity, JSONObject parms, int start, int limit) {
                return loadLocalData(parms, start, limit);
            }
        };
        // mData must exist before the adapter is built, because the adapter is given this same
        // list reference.
        mData = new ArrayList<>();
        mCustomerAdapter = new CustomerAdapter(
                this,
                mData,
                mListView,
                handler,
                CmdUrl.psnFindPersonalContactsByGroup,
                params
        );
        mCustomerAdapter.setWork(false);
        mListView.setAdapter(mCustomerAdapter);
        // The adapter also receives scroll events and ordinary item taps.
        mListView.setOnScrollListener(mCustomerAdapter);
        mListView.setOnItemClickListener(mCustomerAdapter);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                refreshLayout.setRefreshing(false);
                // Removing the refresh listener keeps a pull from reloading the list and
                // discarding the selection.
                refreshLayout.setOnRefreshListener(null);
                List<TypeDialogAdapter.TypeChoice> list = new ArrayList<>();
                if (mData != null) {
                    TypeDialogAdapter.TypeChoice typeChoice;
                    for (CrmPersonalContact contact : mData) {
                        typeChoice = new TypeDialogAdapter.TypeChoice();
                        // Each contact needs a non-null id, because toString is called on it.
                        typeChoice.setId(contact.getId().toString());
                        typeChoice.setName(contact.getName());
                        typeChoice.setChecked(false);
                        list.add(typeChoice);
                    }
                }
                typeDialogAdapter = new TypeDialogAdapter(PersonalContactListGroupMemberActivity.this, list);
                mListView.setAdapter(typeDialogAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        ((TypeDialogAdapter) mListView.getAdapter()).selectBox(position);
                    }
                });
                // The search box is hidden in removal mode; initTopViews shows it again.
                mEditTextSearch.setVisibility(View.GONE);
                mImgSearch.setVisibility(View.GONE);
                initTopView(
                        "选择要移除该组的联系人",
                        "确定",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The selection is read when confirm is tapped and captured for
                                // the confirmation dialog, which calls moveToGroup with it.
                                final List<TypeDialogAdapter.TypeChoice> list = typeDialogAdapter.getSelectNodes();
                                new CustomDialog(
                                        PersonalContactListGroupMemberActivity.this,
                                        "提示",
                                        "确定要移除？",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                moveToGroup(list);
                                            }
                                        }
                                ).showD();
                            }
                        }
                );
                return true;
            }
        });

        // When the IM service is not connected, an offline search with empty text starts, so the
        // rows come from getLocalData.
        if (!application.getImService().isConnected()) {
            mCustomerAdapter.searchOffLine("");
        }
    }

    /**
     * Sends the group id and the selected contact ids as "members" to the remove command. On
     * success it deletes the matching local member rows, shows a toast, restores the normal top
     * bar and reloads. If success is false, nothing happens and the screen stays in removal mode;
     * a transport failure shows a toast and also stays. An empty selection still sends an empty
     * array.
     */
    private void moveToGroup(List<TypeDialogAdapter.TypeChoice> list) {
        Invoke serviceInvokers = new Invoke(this);
        JSONObject params = new JSONObject();
        // jsonArray is final so the success callback can delete exactly the ids that were sent.
        final JSONArray jsonArray = new JSONArray();
        try {
            params.put("id", groupId);
            for (TypeDialogAdapter.TypeChoice typeChoice : list) {
                jsonArray.put(typeChoice.getId());
            }
            params.put("members", jsonArray);
        } catch (Exception e) {
        }
        serviceInvokers.getPersonalCommandCall()
                .jsonInvoke(
                        CmdUrl.psnRemovePersonalContactsFromGroup,
                        params,
                        new SuccessCallback<JSONObject>() {
                            @Override
                            public void onResult(JSONObject ret) {
                                try {
                                    boolean res = ret.getBoolean("success");
                                    if (res) {
                                        saveDeleteLocal(jsonArray);
                                        ToastUtil.showToast(PersonalContactListGroupMemberActivity.this, Toast.LENGTH_LONG, "操作成功");
                                        initTopViews();
                                        load();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new FailureCallback() {
                            @Override
                            public void onFailure(Throwable e) {
                                ToastUtil.showToast(
                                        PersonalContactListGroupMemberActivity.this,
                                        Toast.LENGTH_LONG,
                                        "操作失败"
                                );
                            }
                        }
                );
    }

    /**
     * Deletes every PersonalContactMembers row of this group whose CONTACT_ID is one of the
     * removed ids.
     */
    private void saveDeleteLocal(JSONArray jsonArray) {
        try {
            // Runs one delete per id. If getLong throws on an entry, the loop stops and the
            // deletes already done remain.
            for (int i = 0; i < jsonArray.length(); i++) {
                application.getEntityManager()
                        .delete(
                                PersonalContactMembers.class,
                                "CONTACT_ID =? and GROUP_ID=?",
                                new Object[]{jsonArray.getLong(i), groupId}
                        );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the views and wires the search icon to doSearch. It must run before load, which reads
     * mEditTextSearch and mListView, and it ends by setting up the normal-mode top bar and
     * enabling refresh.
     */
    private void initView() {
        title = (TextView) findViewById(R.id.syrenia_topview_title);
        mEditTextSearch = (EditText) findViewById(R.id.syrenia_search_box_input);
        mEditTextSearch.setHint(getResources().getString(R.string.search_contact));
        mImgSearch = (ImageView) findViewById(R.id.syrenia_search_box_img);
        mImgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });
        mListView = (ListView) findViewById(R.id.customer_im_listView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        refreshLayout.setColorSchemeResources(R.color.syrenia_static_color_normal);
        initTopViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in removal mode, detected by the list showing a TypeDialogAdapter, returns to the
        // normal list instead of closing the screen; otherwise the activity finishes. Both cases
        // consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mListView.getAdapter() instanceof TypeDialogAdapter) {
                initTopViews();
                load();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Restores the normal-mode bar. The title is groupName, or a fixed default when it is empty,
     * and the button opens the add-to-group screen with groupId.
     */
    private void initTopViews() {
        initTopView(
                TextUtils.isEmpty(groupName) ? "联系人组" : groupName,
                "添加组员",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(
                                PersonalContactListGroupMemberActivity.this,
                                ContactsAdd2GroupListActivity.class
                        );
                        intent.putExtra("groupId", groupId);
                        // The shared request code means a successful return from this screen
                        // reloads the members through onActivityResult.
                        startActivityForResult(intent, ADD_PERSONAL_CONTACT_SUCCESS);
                    }
                }
        );
        // Shows the search controls again and re-registers this activity as the refresh listener,
        // undoing what the long press did. The adapter is not touched here, so callers follow with
        // load.
        mEditTextSearch.setVisibility(View.VISIBLE);
        mImgSearch.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Clears the shared mData first. With search text it runs the adapter's offline search on the
     * untrimmed input; with empty text it rebuilds through load, which sends trimmed text.
     */
    protected void doSearch() {
        mData.clear();
        String input = mEditTextSearch.getText().toString();
        if (!TextUtils.isEmpty(input)) {
            mCustomerAdapter.searchOffLine(input);
        } else {
            load();
        }
    }

    /**
     * Local source for the adapter. A "name" parameter searches this group's local contacts by name,
     * newest first, and pages with start/limit. Without it, the contacts that belong to this group are
     * returned, unpaged.
     */
    private JSONArray loadLocalData(JSONObject parms, int start, int limit) {
        JSONArray locArr = new JSONArray();
        try {
            // The refresh spinner is stopped here because local results are returned at once.
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            List<CrmPersonalContact> membersList;
            // This branch searches by name only among the local members of this group.
            if (parms != null && parms.has("name")) {
                String where = "NAME like ? and CONTACT_ID in (select m.CONTACT_ID from PERSONAL_CONTACT_MEMBERS m"
                        + " where m.GROUP_ID=? and m.UID=CRM_PERSONAL_CONTACT.UID and m.SID=CRM_PERSONAL_CONTACT.SID)";
                // Example: name "li" becomes the pattern "%li%". The subquery matches member rows
                // on the group and on the contact row's UID and SID.
                Object[] value = new Object[]{"%" + parms.getString("name") + "%", groupId};
                membersList = application.getEntityManager()
                        .query(
                                CrmPersonalContact.class,
                                where,
                                value,
                                "CREATE_TIME DESC ",
                                start,
                                limit
                        );
            } else {
                membersList = new ArrayList<CrmPersonalContact>();
                // Without a name, every member row of the group is read with no paging; start and
                // limit are ignored.
                String where = "GROUP_ID=?";
                Object[] value = new Object[]{groupId};
                final List<PersonalContactMembers> list = application.getEntityManager()
                        .query(PersonalContactMembers.class, where, value, null);
                List<Long> listTemp = new ArrayList<>();
                // Member rows can repeat a contact id. listTemp keeps the first-seen order and
                // drops the repeats, so a contact listed twice appears once.
                for (PersonalContactMembers pcm : list) {
                    if(!listTemp.contains(pcm.getContactId())) {
                        listTemp.add(pcm.getContactId());
                    }
                }
                for (Long contactId : listTemp) {
                    // Each distinct id is fetched on its own, and the result is added as returned.
                    membersList.add(application.getEntityManager().get(CrmPersonalContact.class, contactId));
                }
            }
            // The contacts are converted to the JSON array the adapter expects. locArr is assigned
            // only here, so an exception at any earlier step returns an empty array.
            locArr = PersonalContactService
                    .newInstance(this)
                    .getPersoanalContactJsonArr(membersList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locArr;
    }

    @Override
    public void onRefresh() {
        load();
    }

    /**
     * Lazy-loading adapter whose rows are read from the activity's mData by position; the row JSON
     * passed to updateItemView is not used.
     */
    class CustomerAdapter extends LazyLoadImAdapter implements AdapterView.OnItemClickListener {

        private Activity activity;
        private ArrayList<CrmPersonalContact> mData;

        public CustomerAdapter(
                Activity activity,
                ArrayList<CrmPersonalContact> mData,
                ListView mClientListView,
                DbSynchronizeHandler handler,
                CmdUrl command,
                JSONObject params
        ) {
            super(activity, mClientListView, handler, command, params);
            this.activity = activity;
            this.mData = mData;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position indexes mData directly, so it must line up with the rows shown. A null item
            // does nothing, and a REF_VIEW result reruns the search.
            CrmPersonalContact item = this.mData.get(position);
            Intent intent = new Intent(activity, PersonalContactBaseDetailsActivity.class);
            if (null != item) {
                intent.putExtra("id", item.getId());
                startActivityForResult(intent, REF_VIEW);
            }
        }

        @Override
        protected View createItemView(View convertView, final int position, ViewGroup parent) {
            // Inflates a new row view on every call and ignores convertView.
            View view = activity.getLayoutInflater().inflate(
                    R.layout.activity_customerim_adapter_item,
                    parent,
                    false
            );
            return view;
        }

        @Override
        protected void updateItemView(int position, JSONObject itemData, View convertView) {
            // Rows beyond the end of mData, for example after doSearch has cleared it, are left
            // unchanged.
            if (mData == null || mData.size() <= position || mData.size() == 0) {
                return;
            }
            TextView txtEmpName = (TextView) convertView.findViewById(R.id.customer_adapter_item_name);
            TextView txtDeptName = (TextView) convertView.findViewById(R.id.customer_adapter_item_customername);
            ImageView imageViewIcon = (ImageView) convertView.findViewById(R.id.customer_adapter_item_icon);
            final ImageView callImg = (ImageView) convertView.findViewById(R.id.customer_adapter_item_call);
            final CrmPersonalContact item = mData.get(position);
            if (null != item) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(item.getName());
                // The number shown prefers mobile and falls back to phone. Example: an empty
                // mobile with phone "555" gives "Name 555"; if both are empty, only the name is
                // shown.
                String tel;
                if (TextUtils.isEmpty(item.getMobile())) {
                    tel = item.getPhone();
                } else {
                    tel = item.getMobile();
                }
                if (!TextUtils.isEmpty(tel)) {
                    buffer.append(" ").append(tel);
                }
                txtEmpName.setText(buffer.toString());
                if (!TextUtils.isEmpty(item.getCompany())) {
                    txtDeptName.setText(item.getCompany());
                } else {
                    txtDeptName.setText("");
                }
                // The call icon is hidden when both numbers are empty. Otherwise a tap opens
                // CallPhoneDialog with the same preferred number and the contact's name.
                if (TextUtils.isEmpty(item.getMobile()) && TextUtils.isEmpty(item.getPhone())) {
                    callImg.setVisibility(View.GONE);
                } else {
                    callImg.setVisibility(View.VISIBLE);
                    callImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String s;
                            if (TextUtils.isEmpty(item.getMobile())) {
                                s = item.getPhone();
                            } else {
                                s = item.getMobile();
                            }
                            CallPhoneDialog callPhoneDialog = new CallPhoneDialog(activity, s, item.getName());
                            callPhoneDialog.setCanceledOnTouchOutside(true);
                            callPhoneDialog.showD();
                        }
                    });
                }
                // Every row uses the default icon image.
                imageViewIcon.setBackgroundResource(R.drawable.icon_default);
            }
        }
    }
}

/*
 * Lets the user pick local personal contacts to add to one group, identified by the groupId extra.
 * onCreate builds the screen and calls initData. Its worker thread queries all contacts, drops
 * those already in the group, and posts the remaining choices to a main-thread Handler that
 * installs the list adapter. List taps toggle choices, and the top-bar save sends the chosen ids
 * to the server. Only after a success reply does saveLocal write matching membership rows to the
 * local store before the activity returns RESULT_OK.
 */
package com.eltetec.functions.crm.crmpersonalcontact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.eltetec.db.PersistException;
import com.eltetec.entity.CrmPersonalContact;
import com.eltetec.entity.PersonalContactMebId;
import com.eltetec.entity.PersonalContactMembers;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.viewadapter.TypeDialogAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsAdd2GroupListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private Button buttonSave;
    private ListView mListView = null;
    private TypeDialogAdapter typeDialogAdapter;
    private String groupId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only schedules closing and does not return, so without the extra the remaining
        // setup still runs with groupId null.
        if (!getIntent().hasExtra("groupId")) {
            finish();
        }
        groupId = getIntent().getStringExtra("groupId");
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_mycontacts, null);
        setContentView(linearLayout);
        // typeDialogAdapter stays null until the background load posts its list, so taps on save
        // before then do nothing.
        initTopView("选择成员", getString(R.string.save), new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (typeDialogAdapter != null) {
                    List<TypeDialogAdapter.TypeChoice> list = typeDialogAdapter.getSelectNodes();
                    if (list.size() > 0) {
                        saveContactGroup(list);
                    } else {
                        ToastUtil.showToast(ContactsAdd2GroupListActivity.this, 1, "请选择");
                    }
                }
            }
        });
        // The search field and bottom save button of the shared layout are hidden, so saving
        // happens only through the top bar.
        findViewById(R.id.dialog_mycontact_search).setVisibility(View.GONE);
        buttonSave = (Button) findViewById(R.id.dialog_mycontact_save);
        buttonSave.setVisibility(View.GONE);

        mListView = (ListView) findViewById(R.id.dialog_mycontact__list);
        mListView.setOnItemClickListener(this);
        initData();
    }

    /**
     * Sends a body with id set to groupId and members set to an array of the chosen ids. jsonArray
     * is final so that the success callback persists exactly the ids that were sent.
     */
    private void saveContactGroup(final List<TypeDialogAdapter.TypeChoice> list) {
        Invoke serviceInvokers = new Invoke(this);
        JSONObject params = new JSONObject();
        final JSONArray jsonArray = new JSONArray();
        // A JSON error while building is swallowed, leaving whatever fields were already set.
        try {
            params.put("id", groupId);
            for (TypeDialogAdapter.TypeChoice tc : list) {
                jsonArray.put(tc.getId());
            }
            params.put("members", jsonArray);
        } catch (Exception e) {
        }
        serviceInvokers.getPersonalCommandCall().jsonInvoke(CmdUrl.psnAddPersonalContactsToGroup, params, new SuccessCallback<JSONObject>() {

            @Override
            public void onResult(JSONObject ret) {
                boolean isSuccess;
                try {
                    isSuccess = ret.getBoolean("success");
                    // Only a reply whose success field is true saves locally and closes. False
                    // leaves the screen open with no message, and a missing field throws into the
                    // catch below.
                    if (isSuccess) {
                        saveLocal(jsonArray);
                        ToastUtil.showToast(ContactsAdd2GroupListActivity.this, 1, "操作成功");
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new FailureCallback() {

            // Failures are ignored here, so the user stays on the screen with nothing shown.
            @Override
            public void onFailure(Throwable e) {
            }
        });
    }

    /**
     * Turns each sent id into a membership row keyed by groupId and the contact id; getLong
     * converts the string ids, so "42" becomes 42. The first exception, such as a non-numeric
     * groupId, ends the loop, and rows already persisted stay.
     */
    private void saveLocal(JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Long con_id = jsonArray.getLong(i);
                com.eltetec.entity.PersonalContactMembers pCM = new com.eltetec.entity.PersonalContactMembers();
                pCM.setContactMebId(new PersonalContactMebId(Long.valueOf(groupId), con_id));
                application.getEntityManager().persist(pCM);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        // The Handler is created here on the main thread, so handleMessage and the adapter
        // creation run there while the queries run on the worker thread.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                List<TypeDialogAdapter.TypeChoice> list = (List<TypeDialogAdapter.TypeChoice>) msg.obj;
                typeDialogAdapter = new TypeDialogAdapter(ContactsAdd2GroupListActivity.this, list);
                mListView.setAdapter(typeDialogAdapter);
            }
        };
        Thread thread = new Thread() {
            public void run() {
                List<CrmPersonalContact> listCrm = null;
                List<Long> listTemp = new ArrayList<Long>();
                try {
                    List<CrmPersonalContact> listAll = application.getEntityManager().query(CrmPersonalContact.class, null, null, null);
                    List<PersonalContactMembers> listHad = application.getEntityManager().query(PersonalContactMembers.class, "GROUP_ID=?", new Object[]{groupId}, null);
                    // Example: with contacts 1, 2 and 3 and contact 2 already in the group, the
                    // choices are 1 and 3. Repeated member rows are collapsed by listTemp.
                    if (null != listHad && 0 != listHad.size()) {
                        for (PersonalContactMembers pcm : listHad) {
                            if (!listTemp.contains(pcm.getContactId())) {
                                listTemp.add(pcm.getContactId());
                            }
                        }
                        listCrm = new ArrayList<CrmPersonalContact>();
                        for (CrmPersonalContact p : listAll) {
                            if (!listTemp.contains(p.getId())) {
                                listCrm.add(p);
                            }
                        }
                    } else {
                        // With no members, every contact is offered; this branch queries the
                        // contact table a second time rather than reusing listAll.
                        listCrm = application.getEntityManager().query(CrmPersonalContact.class, null, null, null);
                    }
                } catch (PersistException e) {
                    e.printStackTrace();
                }
                List<TypeDialogAdapter.TypeChoice> list = new ArrayList<TypeDialogAdapter.TypeChoice>();
                if (listCrm != null) {
                    for (CrmPersonalContact info : listCrm) {
                        TypeDialogAdapter.TypeChoice typeChoice = new TypeDialogAdapter.TypeChoice();
                        // Ids are stored as strings; saveContactGroup sends them as they are and
                        // saveLocal parses them back to longs.
                        typeChoice.setId(info.getId().toString());
                        typeChoice.setName(info.getName());
                        typeChoice.setChecked(false);
                        list.add(typeChoice);
                    }
                }


                Message msg = new Message();
                msg.obj = list;
                handler.sendMessage(msg);
            }
        };
        thread.start();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ((TypeDialogAdapter) mListView.getAdapter()).selectBox(position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(RESULT_CANCELED);

    }
}

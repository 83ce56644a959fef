/*
 * Shows a scanned business-card image next to the contact fields read from it, and lets the user
 * fill in the fields that are missing before saving. The contact comes in through the intent, and
 * so does the card image path. Fields with a value are shown as read-only text; each empty field
 * gets an editable row, registered in the editors map under its label. On save, the edited values
 * are copied back into the contact and validated. The contact is then posted to the server, and a
 * success reply drives the card upload, the local persist and the group membership requests. A
 * vCard copy may also be written on a background thread.
 */
package com.eltetec.functions.crm.crmpersonalcontact;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.db.PersistException;
import com.eltetec.entity.ContactCard;
import com.eltetec.entity.ContactGroup;
import com.eltetec.entity.CrmPersonalContact;
import com.eltetec.entity.PersonalContactMebId;
import com.eltetec.entity.PersonalContactMembers;
import com.eltetec.entity.SexEnum;
import com.eltetec.functions.crm.PersonalContactService;
import com.eltetec.functions.crm.businessmanagement.BusManageActivity;
import com.eltetec.functions.crm.crmpersonalcontact.carduploadservice.ContactCardService;
import com.eltetec.res.R;
import com.eltetec.services.bcrservice.BCRCloudResultInfo;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.PersonalContactSaveSetSP;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CallPhoneDialog;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.crm.ui.BeanBindObject;
import com.eltetec.widgets.crm.ui.BindObject;
import com.eltetec.widgets.crm.ui.DefaultTextEditorPrototype;
import com.bradatro.andriodddit.utils.Utils;
import com.eltetec.widgets.crm.widget.MultiSelectTDialog;
import com.eltetec.widgets.viewadapter.TypeDialogAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人客户
 */
public class PersonalContactAddCardScanSaveActivity extends BaseActivity{


    /**
     * Editable rows keyed by their visible label text, for example "手机". getEditor and loadContact
     * look values up by these same label strings, so a label and its key must stay identical.
     */
    private Map<String, View> editors = new HashMap<String, View>();
    private LinearLayout layoutList;
    private LinearLayout company_and_add_layout;//公司和地址
    private LinearLayout otherLayout;
    private TextView companyNameTv;
    private TextView dutyTv;
    private ImageView cardScanImg;
    private LinearLayout contactGroupLayout;//所属组
    private TextView contactGroupTextView;//所属组
    /**
     * Ids of the groups picked in the group dialog. It stays null until the dialog finishes, and
     * each finish replaces it. After the server save, each id here leads to one saveContactGroup
     * request.
     */
    private String[] arrId;
    private TextViewRightImg textViewRightImg;
    /**
     * 个人联系人对象
     */
    private CrmPersonalContact personalContact;
    private BCRCloudResultInfo bcrInfo;
    /**
     * Path of the scanned card image. It is used for the preview here and as the photo in the
     * optional vCard; uploadCard reads the same extra from the intent again.
     */
    private String cardScanImgPath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardScanImgPath=this.getIntent().getStringExtra("cardPath");
        // The binding object must be a BeanBindObject wrapping a CrmPersonalContact, or these
        // casts throw before the layout is set.
        BindObject bo = (BindObject) this.getIntent().getSerializableExtra("binding_object_extra");
        BeanBindObject beanBindObject = (BeanBindObject)bo;
        personalContact= (CrmPersonalContact)beanBindObject.getBean();
        setContentView(R.layout.activity_cus_contact_add_save_cardscan);
        // The save handler runs loadContact first, so that canLoad validates the freshly edited
        // values. saveLocal is called right after saveContactInfo in the same click handler.
        initTopView("详细信息", "保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadContact();
                if (canLoad(personalContact)) {
                    saveContactInfo();
                    saveLocal();
                }
            }

        });

        ((TextView) findViewById(R.id.syrenia_topview_title)).setText(TextUtils.isEmpty(personalContact.getName()) ? "详细信息" : "完善 " + personalContact.getName() + " 信息");
        cardScanImg=(ImageView)findViewById(R.id.im_cus_contact_card_scan_detail);
        layoutList = (LinearLayout) findViewById(R.id.details_list);
        company_and_add_layout = (LinearLayout) findViewById(R.id.company_and_add_layout);
        otherLayout = (LinearLayout) findViewById(R.id.other_layout);
        companyNameTv = (TextView) findViewById(R.id.im_cus_contact_detail_company_name);
        contactGroupLayout = (LinearLayout) findViewById(R.id.contact_group_layout);
        // Group selector row. Each click rebuilds the choice list from the local ContactGroup rows
        // and opens a multi-select dialog.
        textViewRightImg = new TextViewRightImg(this, "所属组：", "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<TypeDialogAdapter.TypeChoice> list = new ArrayList<TypeDialogAdapter.TypeChoice>();
                try {
                    // The query is made with all-null arguments. A PersistException is only
                    // logged, which leaves the choice list empty.
                    List<ContactGroup> mData = application.getEntityManager().query(ContactGroup.class, null, null, null);
                    if (mData != null && mData.size() > 0) {
                        for (ContactGroup contactGroup : mData) {
                            // Each group becomes an unselected choice whose id is the group id as
                            // a string; finish later reads that id back into arrId.
                            TypeDialogAdapter.TypeChoice tc = new TypeDialogAdapter.TypeChoice(
                                    contactGroup.getId().toString(),
                                    contactGroup.getName(),
                                    false);
                            list.add(tc);
                        }
                    }
                } catch (PersistException e) {
                    e.printStackTrace();
                }
                MultiSelectTDialog msd = new MultiSelectTDialog(PersonalContactAddCardScanSaveActivity.this,
                        "选择联系人组",
                        new MultiSelectTDialog.OnSelectFinish() {
                            @Override
                            public void finish(List<TypeDialogAdapter.TypeChoice> list) {
                                // The label text is cleared, then each selected name is prepended
                                // with a comma. Picking A then B gives "A," and then "B,A,", so
                                // names appear in reverse order with a trailing comma. arrId is
                                // sized to match the selection.
                                contactGroupTextView.setText("");
                                arrId = new String[list.size()];
                                for (int i = 0; i < list.size(); i++) {
                                    contactGroupTextView.setText(list.get(i).getName() + "," + contactGroupTextView.getText());
                                    arrId[i] = list.get(i).getId();
                                }
                            }
                        }, list);
                msd.showD();
            }
        });
        // Taken from the row right after it is built, so the finish callback above always has a
        // view to write into.
        contactGroupTextView = textViewRightImg.getContentTextView();
        contactGroupLayout.addView(textViewRightImg);
        dutyTv = (TextView) findViewById(R.id.im_cus_contact_detail_duty);
        try {
            // The image is reduced through BitmapUtil before display. An IOException is only
            // logged, and the preview stays empty.
            cardScanImg.setImageBitmap(BitmapUtil.revitionImageSize(cardScanImgPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
       // Runs after every view field is assigned, because initView writes into otherLayout,
       // companyNameTv, dutyTv and layoutList.
       initView();
    }
    /**
     * For each contact field, a non-empty value becomes read-only text and an empty one gets an
     * editor row labelled for loadContact.
     */
    private void initView(){
        if (!TextUtils.isEmpty(personalContact.getName())) {
            otherLayout.addView(getOtherLayoutTextView("姓名：" + personalContact.getName()));
        }else{
            setEditView("姓名");
        }
        // A company value is shown in companyNameTv and as a tappable row that opens
        // BusManageActivity with the name. Unlike the other fields, it is not added to
        // otherLayout.
        if (!TextUtils.isEmpty(personalContact.getCompany())) {
            companyNameTv.setText(personalContact.getCompany());
            company_and_add_layout.setVisibility(View.VISIBLE);
            company_and_add_layout.addView(new TextViewRightImg(this, "公司：", personalContact.getCompany(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PersonalContactAddCardScanSaveActivity.this, BusManageActivity.class);
                    intent.putExtra("compName", personalContact.getCompany());
                    startActivity(intent);
                }
            }));
        } else {
            setEditView("公司名称");
        }
        // An address row opens PerCompAddressActivity. When the contact has no company, "企业地址" is
        // sent as the title in its place.
        if (!TextUtils.isEmpty(personalContact.getAddress())) {
            otherLayout.addView(getOtherLayoutTextView("地址：" + personalContact.getAddress()));
            company_and_add_layout.setVisibility(View.VISIBLE);
            company_and_add_layout.addView(new TextViewRightImg(this, "地址：", personalContact.getAddress(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PersonalContactAddCardScanSaveActivity.this, PerCompAddressActivity.class);
                    intent.putExtra("address", personalContact.getAddress());
                    intent.putExtra("compName", TextUtils.isEmpty(personalContact.getCompany()) ? "企业地址" : personalContact.getCompany());
                    startActivity(intent);
                }
            }));
        } else {
            setEditView("地址");
        }
        if (!TextUtils.isEmpty(personalContact.getMobile())) {
            otherLayout.addView(getOtherLayoutTextView("手机：" + personalContact.getMobile()));
        }else{
            setEditView("手机");
        }
        if (!TextUtils.isEmpty(personalContact.getPhone())) {
            otherLayout.addView(getOtherLayoutTextView("固话：" + personalContact.getPhone()));
        }else{
            setEditView("固话");
        }
        if (!TextUtils.isEmpty(personalContact.getQq())) {
            otherLayout.addView(getOtherLayoutTextView("QQ:" + personalContact.getQq()));
        }else{
            setEditView("QQ号");
        }
        // The note field is shown and edited under the "网址" label; loadContact writes that editor
        // back into note.
        if(!TextUtils.isEmpty(personalContact.getNote())){
            otherLayout.addView(getOtherLayoutTextView("网址："+personalContact.getNote()));
        }else{
            setEditView("网址");
        }
        if (!TextUtils.isEmpty(personalContact.getDuty())) {
            dutyTv.setText(personalContact.getDuty());
        }else{
            setEditView("职务");
        }
        // These three labels always get editors, whatever the contact already holds.
        setEditView("管信号");
        setEditView("生日");
        setEditView("爱好");
    }
    /**
     * Builds one table row: a fixed 70dp label, a hidden vertical divider and an EditText. The row
     * is appended to layoutList, followed by a divider line. Calling it twice with the same name
     * adds two rows, but the map keeps only the second editor.
     */
    private void setEditView(String name) {
        TableRow row = new TableRow(this);
        // 名字栏
        TextView txtName = new TextView(this);
        txtName.setTextColor(Color.parseColor(getResources().getString(R.string.txt_color)));
        txtName.setPadding(0, Utils.dip2px(this, 14F), 0, Utils.dip2px(this, 14F));
        TableRow.LayoutParams txtLp = new TableRow.LayoutParams();
        txtLp.leftMargin = Utils.dip2px(this, 10.0F);
        txtLp.width = Utils.dip2px(this, 70.0F);
        txtLp.height = TableRow.LayoutParams.WRAP_CONTENT;

        txtName.setTextSize(getResources().getInteger(R.integer.edit_text_size));
        txtName.setLayoutParams(txtLp);
        txtName.setText(name);
        row.addView(txtName);

        // 竖线
        View vLine = new View(this);
        TableRow.LayoutParams vLineTP = new TableRow.LayoutParams();
        vLineTP.width = Utils.dip2px(this, 2.0F);
        vLineTP.height = TableRow.LayoutParams.WRAP_CONTENT;
        vLine.setLayoutParams(vLineTP);
        vLine.setBackgroundDrawable(getResources().getDrawable(R.drawable.v_line));
        // GONE removes the divider from layout entirely, so the editor sits directly after the
        // label.
        vLine.setVisibility(View.GONE);
        row.addView(vLine);

        // 输入栏
        View textEditor = DefaultTextEditorPrototype.INSTANCE.createView(this);
        textEditor.setPadding(Utils.dip2px(this, 10F), Utils.dip2px(this, 13F),
                Utils.dip2px(this, 10F), Utils.dip2px(this, 13F));
        row.addView(textEditor);

        ((EditText) textEditor).setHint("输入内容");

        // This registration is what makes the row's text visible to getEditor; a row not put here
        // is never saved.
        editors.put(name, textEditor);

        layoutList.addView(row);
        layoutList.addView(addLine());
    }

    // 画线
    private View addLine() {
        // Full-width separator 0.8dp high, with 2dp above and below, drawn as a
        // background-coloured empty TextView.
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.width = LinearLayout.LayoutParams.FILL_PARENT;
        layoutParam.height = PxUtil.dip2px(this, 0.8f);
        layoutParam.setMargins(0, PxUtil.dip2px(this, 2), 0, PxUtil.dip2px(this, 2));
        tv.setLayoutParams(layoutParam);
        tv.setBackgroundColor(getResources().getColor(R.color.isHoliday_BgColor));
        return tv;
    }
    /**
     * 参数装载到Bean
     */
    private void loadContact() {
        //名字
        if (!TextUtils.isEmpty(getEditor("姓名")))
            personalContact.setName(getEditor("姓名"));
        //公司
        if (!TextUtils.isEmpty(getEditor("公司名称")))
            personalContact.setCompany(getEditor("公司名称"));
        //地址
        if (!TextUtils.isEmpty(getEditor("地址")))
            personalContact.setAddress(getEditor("地址"));
        //手机
        if (!TextUtils.isEmpty(getEditor("手机")))
            personalContact.setMobile(getEditor("手机"));
        //固话
        if (!TextUtils.isEmpty(getEditor("固话")))
            personalContact.setPhone(getEditor("固话"));
	    //职务
        if (!TextUtils.isEmpty(getEditor("职务")))
            personalContact.setDuty(getEditor("职务"));
        //部门
        if (!TextUtils.isEmpty(getEditor("部门")))
            personalContact.setDepartment(getEditor("部门"));
        //邮箱
        if (!TextUtils.isEmpty(getEditor("邮箱")))
            personalContact.setEmail(getEditor("邮箱"));
        //QQ号
        if (!TextUtils.isEmpty(getEditor("QQ号")))
            personalContact.setQq(getEditor("QQ号"));
        //生日
        if (!TextUtils.isEmpty(getEditor("生日")))
            personalContact.setBirthday(DateUtil.stringToDate(getEditor("生日"), "yyyy-MM-dd"));
        //管信号
        if (!TextUtils.isEmpty(getEditor("管信号")))
            personalContact.setUserId(getEditor("管信号"));
        //爱好
        if (!TextUtils.isEmpty(getEditor("爱好")))
            personalContact.setFavorite(getEditor("爱好"));
        //网址
        if (!TextUtils.isEmpty(getEditor("网址")))
            personalContact.setNote(getEditor("网址"));
    }

    /**
     * Returns "" for a label that has no editor row. loadContact treats that like an empty field
     * and leaves the contact's value unchanged. This covers "部门" and "邮箱", which initView never
     * creates, and fields that already had values. loadContact parses "生日" text with the pattern
     * yyyy-MM-dd.
     */
    public String getEditor(String key) {
        return editors.get(key) == null ? "" : ((EditText) editors.get(key)).getText().toString();
    }
    /**
     * 发送名片图片信息
     * */
    private void uploadCard(Long id) {
        // Called with the id from the server reply; a null id, or a missing or empty cardPath
        // extra, means nothing is uploaded.
        if(id==null)
            return;
        if(getIntent().hasExtra("cardPath")&&!TextUtils.isEmpty(getIntent().getStringExtra("cardPath"))){
            // The card record reuses the contact's server id as its own id. It is marked as
            // sending and given a fresh random UUID as its file id.
            ContactCard cc = new ContactCard();
            cc.setId(id);
            cc.setFilePath(getIntent().getStringExtra("cardPath"));
            cc.setCardState(CardState.sending);
            cc.setFileId(UUID.randomUUID().toString());
            try {
                // The upload is only handed to ContactCardService when the local persist returns a
                // non-negative result; a PersistException just logs.
                if(application.getEntityManager().persist(cc)>=0L){
                    ContactCardService.getInstance(this).uploadCard(cc);
                }
            } catch (PersistException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 提交后台
     */
    private void saveContactInfo() {

        // The request body is the contact as serialized by PersonalContactService, carrying
        // whatever loadContact merged in.
        JSONObject parms = PersonalContactService.newInstance(this).entity2Json(personalContact);

        Invoke invoke = new Invoke(this);
        invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.psnAddPersonalContact, parms, new SuccessCallback<JSONObject>() {

            @Override
            public void onResult(JSONObject ret) {

                try {
                    // Success needs both success=true and an "id" inside "messages". If success is
                    // true but "messages" is absent, getJSONObject throws and the catch shows the
                    // failure toast.
                    boolean successed = ret.getBoolean("success");
                    if(successed&&ret.getJSONObject("messages").has("id")){
                        JSONObject data=ret.getJSONObject("messages");
                        //发送名片
                        uploadCard(data.getLong("id"));
                        // The local object is replaced by the entity parsed from the server reply
                        // before it is persisted. The group requests and the result id below
                        // therefore use the server's values.
                        personalContact=PersonalContactService.newInstance(PersonalContactAddCardScanSaveActivity.this).json2Entity(data);
                        application.getEntityManager().persist(personalContact);
                         // 添加组
                        if (arrId != null && arrId.length > 0) {
                            // Each selected group gets its own request; the ids were stored as
                            // strings, so they are parsed back to long here.
                            for (String id : arrId) {
                                saveContactGroup(Long.valueOf(id), personalContact.getId());
                            }
                        }
                        ToastUtil.showToast(PersonalContactAddCardScanSaveActivity.this, getResources().getString(R.string.add_contact_success));
                        // The launching intent is reused as the result and carries the new contact
                        // id back to the caller.
                        Intent intent = getIntent();
                        intent.putExtra("id", personalContact.getId());
                        setResult(RESULT_OK, intent);
                        finish();
                    }else if (ret.has("errors")) {
                        Toast.makeText(PersonalContactAddCardScanSaveActivity.this,getResources().getString(R.string.add_contact_fail)
                                + ret.getString("errors"),Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PersonalContactAddCardScanSaveActivity.this,getResources().getString(R.string.add_contact_fail),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any JSON or persist error during success handling is reported with the same
                    // failure message as a rejected save.
                    ToastUtil.showToast(PersonalContactAddCardScanSaveActivity.this,
                            getResources().getString(R.string.add_contact_fail), e);
                }
            }

        }, new FailureCallback() {

            @Override
            public void onFailure(Throwable t) {
                ToastUtil.showToast(PersonalContactAddCardScanSaveActivity.this, getResources()
                        .getString(R.string.add_contact_fail), t);
            }
        });
    }

    /**
     * 是否要保存到本地Vcard
     */
    private void saveLocal() {
        // 保存本地
        if (new PersonalContactSaveSetSP(PersonalContactAddCardScanSaveActivity.this).personalContactSaveOpen()) {
            // 添加到vCard中
            Thread addVCardThread = new Thread() {
                // Runs on its own thread; it only starts when PersonalContactSaveSetSP reports
                // that local saving is enabled. It reads personalContact when it runs, and the
                // boolean result of addContact2VCard is not used.
                public void run() {
                    if (CallPhoneDialog.addContact2VCard(PersonalContactAddCardScanSaveActivity.this,
                            personalContact.getName(),
                            personalContact.getCompany(),
                            new String[]{personalContact.getMobile(), personalContact.getPhone()},
                            personalContact.getEmail(),
                            personalContact.getQq(),
                            personalContact.getAddress(),
                            personalContact.getNote(),
                            cardScanImgPath)) {
                    }
                }
            };
            // As a daemon thread it does not keep the process alive if the app exits first.
            addVCardThread.setDaemon(true);
            addVCardThread.start();

        }
    }
    /**
     * Checks name, then mobile, then sex, and stops at the first missing one with a toast. This
     * screen has no editor for sex, so the contact passed in must already have it set.
     */
    private boolean canLoad(CrmPersonalContact contact) {
        String name = contact.getName();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        String mobilePhone = contact.getMobile();
        if (TextUtils.isEmpty(mobilePhone)) {
            Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        SexEnum sex = contact.getSex();
        if (sex == null) {
            Toast.makeText(this, "性别不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * 获取textView
     */
    private TextView getOtherLayoutTextView(String txt) {
        // Read-only line for otherLayout, in white 14sp text.
        TextView textView = new TextView(this);
        textView.setTextSize(14f);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setText(txt);
        return textView;
    }

    /**
     * 添加到联系人组
     */
    private void saveContactGroup(final long groupId, final long memberId) {

        // Sends {"id": groupId, "members": [memberId]} to add one contact to one group. A JSON
        // error while building it is swallowed, and the request is still sent.
        Invoke serviceInvokers = new Invoke(this);
        JSONObject jData = new JSONObject();
        final JSONArray jsonArray = new JSONArray();
        try {
            jData.put("id", groupId);
            jsonArray.put(memberId);
            jData.put("members", jsonArray);
        } catch (Exception e) {

        }
        serviceInvokers.getPersonalCommandCall().jsonInvoke(CmdUrl.psnAddPersonalContactsToGroup, jData, new SuccessCallback<JSONObject>() {

            @Override
            public void onResult(JSONObject ret) {
                try {
                    // On success the membership is also stored locally, a toast is shown and the
                    // activity finishes with RESULT_OK. A false flag or any exception only skips
                    // these steps.
                    boolean createSuccess = ret.getBoolean("success");
                    if (createSuccess) {
                        saveLocal(jsonArray, groupId);
                        ToastUtil.showToast(PersonalContactAddCardScanSaveActivity.this, 1, "操作成功");
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new FailureCallback() {

            // Network failures for group membership are ignored without any message to the user.
            @Override
            public void onFailure(Throwable e) {
            }
        });

    }

    /**
     * 保存数据库
     *
     * @param memberId
     * @param groupId
     */
    private void saveLocal(JSONArray memberId, long groupId) {
        // Stores one PersonalContactMembers row per member id, keyed by the composite (groupId,
        // memberId). Any exception ends the loop at that entry and is only logged.
        Long crmId;
        PersonalContactMembers personalContactMembers = null;
        try {
            for (int i = 0; i < memberId.length(); i++) {
                crmId = memberId.getLong(i);
                personalContactMembers = new PersonalContactMembers();
                personalContactMembers.setContactMebId(new PersonalContactMebId(Long.valueOf(groupId), crmId));
                application.getEntityManager().persist(personalContactMembers);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

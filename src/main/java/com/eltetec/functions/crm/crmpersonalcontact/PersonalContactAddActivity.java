/*
 * Adds a personal contact through a bound form: it checks the required fields, posts the contact
 * to the server and, on success, stores the server's copy locally and returns its id to the
 * caller. Form fields are declared in initialBinding, and the sex drop-down gets its choices in
 * initialEditors. processSave takes the bound bean, validates it with canLoad and hands it to
 * loadContact, which sends the request asynchronously. The success callback calls uploadCard with
 * the server id, persists the contact, sets RESULT_OK and finishes. The personalContact field is
 * shared across these steps and is replaced at each stage.
 */
package com.eltetec.functions.crm.crmpersonalcontact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.db.PersistException;
import com.eltetec.entity.ContactCard;
import com.eltetec.entity.CrmPersonalContact;
import com.eltetec.entity.SexEnum;
import com.eltetec.functions.crm.PersonalContactService;
import com.eltetec.functions.crm.crmpersonalcontact.carduploadservice.ContactCardService;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.crm.ui.BeanBindObject;
import com.eltetec.widgets.crm.ui.BindObject;
import com.eltetec.widgets.crm.ui.Binding;
import com.eltetec.widgets.crm.ui.DateEditorPrototype;
import com.eltetec.widgets.crm.ui.DefaultTextEditorPrototype;
import com.eltetec.widgets.crm.ui.DropDownListEditorPrototype;
import com.eltetec.widgets.crm.ui.EditActivity;
import com.eltetec.widgets.crm.utils.CustomerSexStatus;
import com.eltetec.widgets.crm.widget.DefaultListModel;
import com.eltetec.widgets.crm.widget.DropDownList;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 添加个人联系人
 */
public class PersonalContactAddActivity extends EditActivity {
	/**
	 * Holds an empty contact after onCreate, the bound bean after processSave, and the entity
	 * parsed from the server reply after a successful add.
	 */
	private CrmPersonalContact personalContact;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        personalContact = new CrmPersonalContact();
    }

    @Override
    protected boolean processSave(BindObject bo) {
        BeanBindObject beanBindObject = (BeanBindObject) bo;
        // The cast sits outside the try, so a bound object that is not a BeanBindObject wrapping a
        // CrmPersonalContact throws here instead of being caught.
        personalContact = (CrmPersonalContact) beanBindObject.getBean();
        try {
            if (canLoad(personalContact)) {
                loadContact();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Returns true whether validation failed, the request was sent or an exception was caught,
        // because the server's answer only arrives later in the callbacks.
        return true;
    }

    /**
     * Checks name, then mobile, then sex, and shows a toast only for the first missing one. For
     * example, an empty name and a null sex produce only the name message.
     */
    private boolean canLoad(CrmPersonalContact con){
        boolean flag = false;
        if(TextUtils.isEmpty(con.getName())){
            Toast.makeText(this , "姓名不能为空" , Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(con.getMobile())){
            Toast.makeText(this , "手机不能为空" , Toast.LENGTH_SHORT).show();
        }else if (con.getSex() == null){
            Toast.makeText(this , "性别不能为空" , Toast.LENGTH_SHORT).show();
        }else {
            flag = true;
        }
        return flag;
    }

    @Override
    protected Binding[] initialBinding() {
        // Each binding links a contact property to a label and an editor. The three labels marked
        // with * are the fields that canLoad requires.
        Binding[] binds = new Binding[]{
                new Binding("note", "备注", DefaultTextEditorPrototype.INSTANCE, false),
                new Binding("name", "姓名*", DefaultTextEditorPrototype.INSTANCE, false),
                new Binding("company", "工作单位", DefaultTextEditorPrototype.INSTANCE, false),
                new Binding("mobile", "手机*", DefaultTextEditorPrototype.INSTANCE, false),
                new Binding("sex", "性别*", DropDownListEditorPrototype.INSTANCE, false),
                new Binding("phone", "固话", DefaultTextEditorPrototype.INSTANCE, false),
                new Binding("duty", "职务", DefaultTextEditorPrototype.INSTANCE, false),
                new Binding("department", "部门", DefaultTextEditorPrototype.INSTANCE, true),
                new Binding("email", "邮箱", DefaultTextEditorPrototype.INSTANCE, true),
                new Binding("qq", "QQ号", DefaultTextEditorPrototype.INSTANCE, true),
                new Binding("address", "地址", DefaultTextEditorPrototype.INSTANCE, true),
                new Binding("birthday", "生日", DateEditorPrototype.INSTANCE, true),
                new Binding("userId", "管信号", DefaultTextEditorPrototype.INSTANCE, true),
                new Binding("favorite", "爱好", DefaultTextEditorPrototype.INSTANCE, true),
        };
        return binds;
    }

    @Override
    protected void initialEditors() {
        // The editor for "sex" is cast to DropDownList, which matches its
        // DropDownListEditorPrototype binding. The choices are female, then male, and the list
        // reads each item's "id" and "name" properties.
        DropDownList downList = (DropDownList)getEditor("sex");
        List<CustomerSexStatus> customerList = new ArrayList<CustomerSexStatus>();
        customerList.add(new CustomerSexStatus(SexEnum.Female, "女"));
        customerList.add(new CustomerSexStatus(SexEnum.Male, "男"));
        DefaultListModel listModel = new DefaultListModel(customerList);
        downList.setListModel(listModel);
        downList.setIdName("id");
        downList.setDisplayName("name");
        downList.setDialogTitle("请选择性别");
    }

    @Override
    protected void initObjectValue(Object object) {

    }

    @Override
    protected void initView(EditActivity editActivity) {
        //初始化标题
        TextView txtTitle = (TextView) findViewById(R.id.syrenia_topview_title);
        txtTitle.setText(getResources().getString(R.string.add_personal_contact));
    }

    private void loadContact() {
        // The request body is the contact converted to JSON by PersonalContactService, and it is
        // sent to the psnAddPersonalContact command.
        JSONObject parms = PersonalContactService.newInstance(this).entity2Json(personalContact);
        Invoke invoke = new Invoke(this);
        invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.psnAddPersonalContact, parms, new SuccessCallback<JSONObject>() {

            @Override
            public void onResult(JSONObject ret) {
                try {
                    boolean success = ret.getBoolean("success");
                    JSONObject data;
                    // An add counts as a success only if the success flag is true and "messages"
                    // carries an id. Otherwise the "errors" text is appended to the failure toast
                    // when present. A missing key makes the get calls throw, which is handled
                    // below.
                    if (success && ret.getJSONObject("messages").has("id")) {
                        data = ret.getJSONObject("messages");
                        //上传名片图片
                        uploadCard(data.getLong("id"));
                        personalContact = PersonalContactService.newInstance(PersonalContactAddActivity.this).json2Entity(data);
                        application.getEntityManager().persist(personalContact);
                        Toast.makeText(PersonalContactAddActivity.this, getResources().getString(R.string.add_contact_success), Toast.LENGTH_SHORT).show();
                        Intent intent = getIntent();
                        // The new id is put on the launching intent, which is then returned as the
                        // result so the caller can find the contact.
                        intent.putExtra("id",personalContact.getId());
                        setResult(Activity.RESULT_OK,intent);    //添加联系人成功，OK返回
                        finish();
                    } else if (ret.has("errors")) {
                        Toast.makeText(PersonalContactAddActivity.this, getResources().getString(R.string.add_contact_fail) + ret.getString("errors"), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(PersonalContactAddActivity.this, getResources().getString(R.string.add_contact_fail), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any JSON or persistence exception in the success path ends here and is shown
                    // as a failed add.
                    ToastUtil.showToast(PersonalContactAddActivity.this, getResources().getString(R.string.add_contact_fail), e);
                }
            }
        }, new FailureCallback() {

            @Override
            public void onFailure(Throwable e) {
                ToastUtil.showToast(PersonalContactAddActivity.this, getResources().getString(R.string.add_contact_fail), e);
            }
        });
    }
	   /**
     * 上传名片图片
     */
    private void uploadCard(Long id){
    	// Runs only when the id is non-null and the launching intent carries a non-empty
    	// "cardPath" extra. Otherwise nothing is stored or uploaded.
    	if(id!=null && getIntent().hasExtra("cardPath")
    			&& !TextUtils.isEmpty(getIntent().getStringExtra("cardPath"))){
    		//保存名片路径，id，状态
    		ContactCard card = new ContactCard();
    		card.setId(id);
    		card.setFilePath(getIntent().getStringExtra("cardPath"));
    		card.setCardState(CardState.sending);
    		// A random UUID becomes the card's file id.
    		card.setFileId(UUID.randomUUID().toString());
    		try {
				// The upload starts only when persist returns a non-negative value. A
				// PersistException is printed and the upload is skipped.
				if(application.getEntityManager().persist(card)>=0){
					ContactCardService.getInstance(this).uploadCard(card);
				}
			} catch (PersistException e) {
				e.printStackTrace();
			}
    	}
    }
}

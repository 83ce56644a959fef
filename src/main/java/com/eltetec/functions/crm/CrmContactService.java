/*
 * Converts CRM contacts between JSON, local entities and display maps, and reads and writes them
 * in the app's local entity store. Store access goes through the entity manager of the
 * EltetecApplication taken from the context. json2Entity and entity2Json are the two halves of the
 * JSON mapping, and getContactList and getContactJsonArr apply them to whole arrays.
 * saveContactList writes in the background, so callers get no result or error back.
 */
package com.eltetec.functions.crm;

import android.content.Context;

import com.eltetec.db.PersistException;
import com.eltetec.entity.CrmContact;
import com.eltetec.entity.SexEnum;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.ImUtils;
import com.eltetec.utils.QueryWhereUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrmContactService implements ContactFieldDef{
   private EltetecApplication application;
    private Context context;


    /**
     * Casts the application context, so the app's Application must be an EltetecApplication.
     */
    public CrmContactService(Context context) {
        this.context = context;
        application = (EltetecApplication) context.getApplicationContext();

    }


    public static CrmContactService newInstance(Context context) {
        return new CrmContactService(context);
    }



    /**
     * Returns the locally stored contacts whose CUSTOMER_ID equals customerId. A store error gives
     * an empty list.
     */
    public List<CrmContact> getCusContacts(Long customerId) {
        List<CrmContact> contacts = null;
        try {
            contacts = application.getEntityManager().query(CrmContact.class, QueryWhereUtil.toWhereClause("CUSTOMER_ID"), new Object[]{customerId}, null);
        } catch (PersistException e) {
            contacts = new ArrayList<CrmContact>();
        }
        return contacts;
    }

    /**
     * json对象转成联系人
     *
     * @return 转换好的实体
     */
    public CrmContact json2Entity(JSONObject jsonObject) {
        // Each field is set only when its key is present, so absent keys leave the entity's
        // defaults. A malformed value, such as a non-numeric id, ends parsing at that field and
        // returns the contact filled so far. An unknown sex value is logged and skipped, and
        // parsing continues.
        CrmContact contact = new CrmContact();
        try {
            if (jsonObject.has(ID)) {
                contact.setId(jsonObject.getLong(ID));
            }
            if (jsonObject.has(CUSTOMERID)) {
                contact.setCustomerId(jsonObject.getLong(CUSTOMERID));
            }
            if (jsonObject.has(NAME)) {
            	contact.setName(jsonObject.getString(NAME));
            }

            if (jsonObject.has(TITLE)) {
                contact.setTitle(jsonObject.getString(TITLE));
            }
            if (jsonObject.has(PHONE)) {
                contact.setPhone(jsonObject.getString(PHONE));
            }
            if (jsonObject.has(MOBILEPHONE)) {
                contact.setMobilePhone(jsonObject.getString(MOBILEPHONE));
            }
            if (jsonObject.has(EMAIL)) {
                contact.setEmail(jsonObject.getString(EMAIL));
            }
            if (jsonObject.has(SEX)) {
                try {
                    contact.setSex(SexEnum.valueOf(jsonObject.getString(SEX)));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            if (jsonObject.has(CUSTOMERNAME)) {
                contact.setCustomerName(jsonObject.getString(CUSTOMERNAME));
            }
            if (jsonObject.has(CREATEDATE)) {
                // createDate is parsed from its string form by DateUtil.stringToDate.
                contact.setCreateDate(DateUtil.stringToDate(jsonObject.getString(CREATEDATE)));
            }
            if (jsonObject.has(REMARK)) {
                contact.setRemark(jsonObject.getString(REMARK));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contact;
    }
    /**
     * 从实体转成JSON
     *
     * @param contact
     *            联系人对象
     * @return 返回JSONObject对象
     */
    public JSONObject entity2Json(CrmContact contact) {
        // id and customerId are written only when set. The other fields are put unconditionally,
        // and org.json removes a key whose value is null, so null fields are absent from the
        // result.
        JSONObject params = new JSONObject();
        try {
            if(contact.getId() != null){
                params.put(ID, contact.getId());
            }
            params.put(NAME, contact.getName());
            if(contact.getCustomerId() != null){
                params.put(CUSTOMERID, contact.getCustomerId());
            }
            params.put(TITLE, contact.getTitle());
            params.put(PHONE, contact.getPhone());
            params.put(MOBILEPHONE, contact.getMobilePhone());
            params.put(EMAIL, contact.getEmail());
            // Sex is written as the enum constant's name and left out when unset.
            if(contact.getSex() != null){
                params.put(SEX, contact.getSex() == null ? SexEnum.Male.name() : contact.getSex().name());
            }
            params.put(REMARK, contact.getRemark());
        } catch (JSONException je) {
        }
        return params;
    }

    /**
     * 转换成list
     */
    public List<CrmContact> getContactList(JSONArray jsonArray){
       List<CrmContact> contactList = new ArrayList<CrmContact>();
        // Array elements that are not JSON objects are logged and skipped. json2Entity always
        // returns a contact, so every object element yields one entry.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                CrmContact contact = json2Entity(jsonArray.getJSONObject(i));
                if(null!=contact){
                    contactList.add(contact);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contactList;
    }

    /**
     * 转换成map显示
     */
    public static LinkedHashMap<String, String> GetContactShowWithTitle(JSONObject jsonObj){
        // LinkedHashMap keeps insertion order, so the display order is set by the code rather than
        // by the input. That order is name, customer name, sex, phone, mobile, title, email,
        // remark, create date, each under a Chinese caption.
        LinkedHashMap<String, String> ContactMap = new LinkedHashMap<String, String>();
        try {
            if (jsonObj.has(NAME)) {
                ContactMap.put("姓名", jsonObj.getString(NAME));
            }
            if (jsonObj.has(CUSTOMERNAME)) {
                ContactMap.put("客户简称", jsonObj.getString(CUSTOMERNAME));
            }
            if (jsonObj.has(SEX)) {
                try {
                    // The sex shown is whatever ImUtils.getEnumFieldValue returns for the parsed
                    // constant. An unknown value leaves the entry out.
                    SexEnum sexEnum = SexEnum.valueOf(jsonObj.getString(SEX));
                    if(sexEnum!=null){
                        String sexEnumValue = ImUtils.getEnumFieldValue(sexEnum);
                        ContactMap.put("性别", sexEnumValue);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            if (jsonObj.has(PHONE)) {
                ContactMap.put("电话", jsonObj.getString(PHONE));
            }
            if (jsonObj.has(MOBILEPHONE)) {
                ContactMap.put("手机", jsonObj.getString(MOBILEPHONE));
            }
            if (jsonObj.has(TITLE)) {
                ContactMap.put("职务", jsonObj.getString(TITLE));
            }
            if (jsonObj.has(EMAIL)) {
                ContactMap.put("邮箱", jsonObj.getString(EMAIL));
            }
            if (jsonObj.has(REMARK)) {
                ContactMap.put("备注", jsonObj.getString(REMARK));
            }
            if (jsonObj.has(CREATEDATE)) {
                // createDate is shown as the raw string, whereas json2Entity parses it into a
                // date.
                ContactMap.put("创建时间", jsonObj.getString(CREATEDATE));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return ContactMap;
    }

    /**
     * 转换成JSONArray
     */
    public JSONArray getContactJsonArr(List<CrmContact> data){
        JSONArray contactJsonArr = new JSONArray();
        for(CrmContact contact:data){
            // Contacts that are null or have no id are left out of the array.
            if(contact != null && contact.getId()!=null){
                JSONObject itemCnJson = entity2Json(contact);
                if (itemCnJson != null) {
                    contactJsonArr.put(itemCnJson);
                }
            }
        }
        return contactJsonArr;
    }



    /**
     * 在后台跟新联系人
     */
    public void saveContactList(final List<CrmContact> contactList){
        // Runs on a daemon thread so the UI is not blocked. Each contact is deleted by id and then
        // re-persisted, and a failure on one contact does not stop the rest. Each one waits for a
        // customer's contacts being saved by CustomerService.saveCustomerContacts.
        Thread t = new Thread() {
            @Override
            public void run() {
                // The CrmContact.class lock is taken for each contact, not for the whole loop, so
                // other code locking on it can run between two contacts. The list is iterated on
                // the worker thread, so callers must not change it after this call.
                for (CrmContact contact:contactList) synchronized (CrmContact.class) {
                    try {
                        //删除原来存的
                        application.getEntityManager().delete(CrmContact.class,contact.getId());
                        application.getEntityManager().persist(contact);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

}

/*
 * Edits an existing customer record using a field layout read from XmlUtil.customerMenuList:
 * initialBinding turns each configured field into an editor binding, and initialEditors fills the
 * drop-down and tree editors from local content providers. On save, processSave stores the bound
 * Customer in the customer field, canLoad checks required fields by reflection, and
 * compareCustomer builds a DialogCompareCustomer whose result callback shows the dialog, saves
 * directly or reports failure. loadClient sends the customer to the crmUpdateCustomer service and,
 * on success, replaces the local row through updateDb and finishes with RESULT_OK. The customer
 * field must be set by processSave before compareCustomer or loadClient runs.
 */
package com.bradatro.oa;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.andriodddit.ui.BeanBindObject;
import com.bradatro.andriodddit.ui.BindObject;
import com.bradatro.andriodddit.ui.Binding;
import com.bradatro.andriodddit.ui.DateEditorPrototype;
import com.bradatro.andriodddit.ui.DefaultNumberTextEditorPrototype;
import com.bradatro.andriodddit.ui.DefaultTextEditorPrototype;
import com.bradatro.andriodddit.ui.DropDownListEditorPrototype;
import com.bradatro.andriodddit.ui.EditActivity;
import com.bradatro.andriodddit.ui.Prototype;
import com.bradatro.andriodddit.ui.StringDateEditorPrototype;
import com.bradatro.andriodddit.ui.TreeDropDownListEditorPrototype;
import com.bradatro.andriodddit.utils.CustomerNumberStatus;
import com.bradatro.andriodddit.utils.CustomerStatus;
import com.bradatro.andriodddit.utils.CustomerStringStatus;
import com.bradatro.andriodddit.widget.DefaultListModel;
import com.bradatro.andriodddit.widget.DefaultTreeItem;
import com.bradatro.andriodddit.widget.DefaultTreeModel;
import com.bradatro.andriodddit.widget.DropDownList;
import com.bradatro.andriodddit.widget.DropDownTreeList;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.AreaCustomer;
import com.bradatro.oa.provider.ContactData;
import com.bradatro.oa.provider.Customer;
import com.bradatro.oa.provider.CustomerConfigurationMenu;
import com.bradatro.oa.provider.IndustryCustomer;
import com.bradatro.oa.provider.UserDefinedBaseData;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.util.XmlUtil;
import com.bradatro.oa.util.spliteUtil;
import com.bradatro.oa.widget.DialogCompareCustomer;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerUpdateActivity extends EditActivity implements IOaInterface{

	public final static int CUSTOMER_UPDATE = 3001;
	/**
	 * Set in processSave from the bound bean and read later by compareCustomer and loadClient,
	 * including from dialog and network callbacks; it stays null until the first save attempt.
	 */
	private Customer customer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Returns false on every path; the update itself continues asynchronously through
	 * compareCustomer and loadClient, and only when canLoad accepts every required field.
	 */
	@Override
	protected boolean processSave(BindObject bo) {
		BeanBindObject beanBindObject = (BeanBindObject) bo;
		customer = (Customer) beanBindObject.getBean();
		
		if(canLoad(customer)){
			compareCustomer();
		}
		return false;
	}
	/**
	 * Finds a public method by name and parameter count.
	 */
	private Method findMethod(Object object, String methodName, int difference) {
		// Scans getMethods(), which includes inherited public methods, and returns the first match
		// whose parameter count equals difference, or null if none matches. With several overloads
		// of the same arity, the first in the returned array wins, and that array's order is
		// unspecified.
		Method[] methods = object.getClass().getMethods();
		for (Method method : methods) {
			if (method.getName().equals(methodName)) {
				if (method.getParameterTypes().length == difference) {
					return method;
				}
			}
		}
		return null;
	}
	/**
	 * Walks the configured fields in order and checks only those that do not allow blanks; it
	 * returns false at the first empty one after a toast with its title, so at most one message
	 * appears per save.
	 */
	private boolean canLoad(Customer cc){
		boolean b=true;
		for(CustomerConfigurationMenu cusItem : XmlUtil.customerMenuList){
			if(!cusItem.isAllowBlank()){
				String name=cusItem.getFieldName();
				String methodName;
				// Builds a bean getter name by capitalising the first letter, e.g. field "zipCode"
				// becomes "getZipCode", which findMethod then looks up with zero parameters.
				methodName="get"+name.substring(0, 1).toUpperCase()+name.substring(1);
				Method m=findMethod(cc, methodName, 0);
				try {
					Object value =m.invoke(cc);
					// A value counts as missing when it is null or its toString() is empty; a
					// numeric zero, for example, passes because "0" is not empty.
					if(value==null||TextUtils.isEmpty(value.toString())){
						Toast.makeText(CustomerUpdateActivity.this, cusItem.getTitleName()+ getResources().getString(R.string.toast_cantbenull), Toast.LENGTH_SHORT).show();
						b=false;
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
				
			}
		}
		return b;
	}
	/**
	 * Assigned at the end of compareCustomer; the callbacks below read it when they fire, so they
	 * null-check it before dismissing.
	 */
	DialogCompareCustomer dialogCompareCustomer;
	private void compareCustomer() {

		// OK dismisses the comparison dialog and proceeds with the server update.
		DialogCompareCustomer.OnCompareCustomerClickOk clickOk = new DialogCompareCustomer.OnCompareCustomerClickOk() {
			public void clickOk() {
				if (dialogCompareCustomer != null) {
					dialogCompareCustomer.dismiss();
				}
				loadClient();
			}
		};

		// Cancel abandons the edit: the dialog is dismissed and the activity finishes without
		// sending anything.
		DialogCompareCustomer.OnCompareCustomerClickCancel clickCancel = new DialogCompareCustomer.OnCompareCustomerClickCancel() {
			public void clickCancelk() {
				if (dialogCompareCustomer != null) {
					dialogCompareCustomer.dismiss();
				}
				finish();
			}
		};

		// Save only dismisses the dialog and starts no update from this class.
		DialogCompareCustomer.OnCompareCustomerClickSave clickSave = new DialogCompareCustomer.OnCompareCustomerClickSave() {
			public void clickSave(String customerId) {
				if (dialogCompareCustomer != null) {
					dialogCompareCustomer.dismiss();
				}
			}
		};

		DialogCompareCustomer.IsOnCompareCustomer isOnCompareCustomer = new DialogCompareCustomer.IsOnCompareCustomer() {
			// retFlag selects the outcome: 0 shows the comparison dialog full screen, 1 skips the
			// dialog and updates at once, 2 shows a failure toast, and any other value does
			// nothing.
			public void isOnCompare(int retFlag) {
				switch (retFlag) {
				case 0:
					// The no-title feature is requested before show(), and the window is then
					// resized to the display's full width and height.
					dialogCompareCustomer.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogCompareCustomer.show();
					WindowManager windowManager = getWindowManager();
					Display display = windowManager.getDefaultDisplay();
					WindowManager.LayoutParams lp = dialogCompareCustomer.getWindow().getAttributes();
					lp.width = display.getWidth();
					lp.height=display.getHeight();
					dialogCompareCustomer.getWindow().setAttributes(lp);
					break;
			case 1:
					loadClient();
					break;
			case 2:
					ToastUtil.showToast(CustomerUpdateActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
					
					break;
			default:
				break;
			}
			}
		};

		// Serialises the edited customer and adds its id under "id" so the payload carries the
		// record identity; a JSONException is only printed and the payload goes on without it.
		JSONObject jsonObject = customer.getJsonFromClass(CustomerUpdateActivity.this);
		
		try {
			jsonObject.put("id", customer.getId());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// This class never shows the dialog here; it is shown only by the retFlag 0 branch above.
		dialogCompareCustomer = new DialogCompareCustomer(CustomerUpdateActivity.this,
				CustomerUpdateActivity.this, clickOk, clickCancel, clickSave, isOnCompareCustomer, false, jsonObject);

	}

	//催保存/更新数据到服务器
	protected void loadClient() {
		// Rebuilds the payload from the current customer instead of reusing the one made in
		// compareCustomer, so it reflects the bean at the moment OK is pressed or retFlag 1
		// arrives.
		JSONObject jsonObject = customer.getJsonFromClass(CustomerUpdateActivity.this);
			
			try {
				
				jsonObject.put("id", customer.getId());
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			ServiceInvokers serviceInvokers = new ServiceInvokers();
			// Calls the crmUpdateCustomer service with the R.string.loading text, a success
			// callback that receives the JSON reply and a failure callback that receives a
			// Throwable.
			serviceInvokers.invoke(CustomerUpdateActivity.this, "crmUpdateCustomer", jsonObject, getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {

				@Override
				public void onSuccess(JSONObject ret) {
					try {
						boolean success = ret.getBoolean("success");
						// The update counts as done only when success is true and messages
						// contains an id; the && skips reading messages when success is false. A
						// reply missing either key throws JSONException, which is only printed, so
						// no toast appears.
						if (success && ret.getJSONObject("messages").has("id")) {
							// 返回数据，插入本地数据库
							JSONObject data = ret.getJSONObject("messages");
							// The record parsed from the reply, not the local bean, is what gets
							// stored locally.
							Customer c = JsonAnalysis.GetClientFromJson(CustomerUpdateActivity.this, data, false);
							updateDb(c);
							Toast.makeText(CustomerUpdateActivity.this, getResources().getString(R.string.update_customer_success), Toast.LENGTH_SHORT).show();
							// Returns RESULT_OK with the launching intent to the caller, then
							// closes the editor.
							setResult(Activity.RESULT_OK, getIntent());
							finish();
						} else {
							Toast.makeText(CustomerUpdateActivity.this, getResources().getString(R.string.update_customer_fail), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}, new FailureCallback() {
				
				@Override
				public void onFailure(Throwable e) {
					ToastUtil.showToast(CustomerUpdateActivity.this, 0, getResources().getString(R.string.update_customer_fail));
				}
			}); 
	}
	
	/**
	 * Replaces the local copy: rows whose id matches are deleted first, then the customer is saved
	 * and the Uri from save is returned.
	 */
	public Uri updateDb(Customer c){
		
		// 删除本地同编号的客户后重新保存
		String where = "id = " + c.getId() ;
		getContentResolver().delete(Customer.CONTENT_URI, where, null);
		Uri uri = c.save(CustomerUpdateActivity.this);
		return uri;
	}

	@Override
	protected Binding[] initialBinding() {
		List<Binding> bindList = new ArrayList<Binding>();
		try {
			ArrayList<CustomerConfigurationMenu> customerMenuList = XmlUtil.customerMenuList;
			// TITLE and FIELD run parallel to customerMenuList, so index i refers to the same
			// configuration entry in all three.
			String[] TITLE = new String[customerMenuList.size()];
			String[] FIELD = new String[customerMenuList.size()];
			for (int i = 0; i < customerMenuList.size(); i++) {
				if (customerMenuList.get(i) != null) {
					TITLE[i] = customerMenuList.get(i).getTitleName();
					FIELD[i] = customerMenuList.get(i).getFieldName();
				}
			}
			for (int i = 0; i < FIELD.length; i++) {
				boolean isCanNull = customerMenuList.get(i).isAllowBlank();
				// Built-in fields map to fixed editors: free text for names, phone and contact
				// fields, drop-down lists for source, level, scale, type, status, saleVolume and
				// ownership, tree drop-downs for industry and area, and a date editor for
				// setupDate. Any other field name gets no binding from this chain.
				if (FIELD[i].equals("briefName")) {
					bindList.add(new Binding("briefName", TITLE[i], DefaultTextEditorPrototype.INSTANCE, isCanNull));
				}

				if (FIELD[i].equals("source")) {
					bindList.add(new Binding("source", TITLE[i], DropDownListEditorPrototype.INSTANCE, isCanNull));
				}

				if (FIELD[i].equals("level")) {
					bindList.add(new Binding("level", TITLE[i], DropDownListEditorPrototype.INSTANCE, isCanNull));
				}

				if (FIELD[i].equals("phone")) {
					bindList.add(new Binding("phone", TITLE[i], DefaultTextEditorPrototype.INSTANCE, isCanNull));
				}

				if (FIELD[i].equals("industry")) {
					bindList.add(new Binding("industry", TITLE[i], TreeDropDownListEditorPrototype.INSTANCE, isCanNull));
				}

				if (FIELD[i].equals("area")) {
					bindList.add(new Binding("area", TITLE[i], TreeDropDownListEditorPrototype.INSTANCE, isCanNull));
				}

				if (FIELD[i].equals("setupDate")) {
					bindList.add(new Binding("setupDate", TITLE[i], DateEditorPrototype.INSTANCE, isCanNull));
				}

				if (FIELD[i].equals("name")) {
					bindList.add(new Binding("name", TITLE[i], DefaultTextEditorPrototype.INSTANCE, isCanNull));
				}

				if (FIELD[i].equals("address")) {
					bindList.add(new Binding("address", TITLE[i], DefaultTextEditorPrototype.INSTANCE, isCanNull));
				}

				if (FIELD[i].equals("mainBusiness")) {
					bindList.add(new Binding("mainBusiness", TITLE[i], DefaultTextEditorPrototype.INSTANCE, isCanNull));
				}

				if (FIELD[i].equals("englishName")) {
					bindList.add(new Binding("englishName", TITLE[i], DefaultTextEditorPrototype.INSTANCE, isCanNull));
				}
				if (FIELD[i].equals("busiCertNum")) {
					bindList.add(new Binding("busiCertNum", TITLE[i], DefaultTextEditorPrototype.INSTANCE, isCanNull));
				}
				if (FIELD[i].equals("fax")) {
					bindList.add(new Binding("fax", TITLE[i], DefaultTextEditorPrototype.INSTANCE, isCanNull));
				}
				if (FIELD[i].equals("website")) {
					bindList.add(new Binding("website", TITLE[i], DefaultTextEditorPrototype.INSTANCE, isCanNull));
				}
				if (FIELD[i].equals("email")) {
					bindList.add(new Binding("email", TITLE[i], DefaultTextEditorPrototype.INSTANCE, isCanNull));
				}
				if (FIELD[i].equals("zipCode")) {
					bindList.add(new Binding("zipCode", TITLE[i], DefaultTextEditorPrototype.INSTANCE, isCanNull));
				}
				if (FIELD[i].equals("remark")) {
					bindList.add(new Binding("remark", TITLE[i], DefaultTextEditorPrototype.INSTANCE, isCanNull));
				}
				if (FIELD[i].equals("scale")) {
					bindList.add(new Binding("scale", TITLE[i], DropDownListEditorPrototype.INSTANCE, isCanNull));
				}
				if (FIELD[i].equals("type")) {
					bindList.add(new Binding("type", TITLE[i], DropDownListEditorPrototype.INSTANCE, isCanNull));
				}
				if (FIELD[i].equals("status")) {
					bindList.add(new Binding("status", TITLE[i], DropDownListEditorPrototype.INSTANCE, isCanNull));
				}
				if (FIELD[i].equals("saleVolume")) {
					bindList.add(new Binding("saleVolume", TITLE[i], DropDownListEditorPrototype.INSTANCE, isCanNull));
				}
				if (FIELD[i].equals("ownership")) {
					bindList.add(new Binding("ownership", TITLE[i], DropDownListEditorPrototype.INSTANCE, isCanNull));
				}
				// Custom property slots are bound only when the entry declares a type and
				// getPrototype recognises its type and xtype pair; otherwise the field is left out
				// of the form.
				if (!TextUtils.isEmpty(customerMenuList.get(i).getType())) {
					if (FIELD[i].equals("stringProperty1")) {
						Prototype p = getPrototype(customerMenuList.get(i));
						if (p != null) {
							bindList.add(new Binding("stringProperty1", TITLE[i], p, isCanNull));
						}
					}
					if (FIELD[i].equals("stringProperty2")) {
						Prototype p = getPrototype(customerMenuList.get(i));
						if (p != null) {
							bindList.add(new Binding("stringProperty2", TITLE[i], p, isCanNull));
						}
					}
					if (FIELD[i].equals("stringProperty3")) {
						Prototype p = getPrototype(customerMenuList.get(i));
						if (p != null) {
							bindList.add(new Binding("stringProperty3", TITLE[i], p, isCanNull));
						}
					}
					if (FIELD[i].equals("numberProperty1")) {
						Prototype p = getPrototype(customerMenuList.get(i));
						if (p != null) {
							bindList.add(new Binding("numberProperty1", TITLE[i], p, isCanNull));
						}
					}
					if (FIELD[i].equals("numberProperty2")) {
						Prototype p = getPrototype(customerMenuList.get(i));
						if (p != null) {
							bindList.add(new Binding("numberProperty2", TITLE[i], p, isCanNull));
						}
					}

				}

			}
		} catch (Exception e) {

		}
		Binding[] binds = new Binding[bindList.size()];
		for (int j = 0; j < bindList.size(); j++) {
			binds[j] = bindList.get(j);
		}
		return binds;
	
	}
	
	/**
	 * Chooses an editor from the entry's type and xtype, e.g. type "Double" with xtype "Number"
	 * gives DefaultNumberTextEditorPrototype, and "Double" with "ComboBox" gives a drop-down list.
	 * Unrecognised combinations return null, which initialBinding treats as no binding.
	 */
	private Prototype getPrototype(CustomerConfigurationMenu customerConfigurationMenu) {
		Prototype prototype = null;
		String type = customerConfigurationMenu.getType();
		String xtype = customerConfigurationMenu.getXtype();

		if (type.equals("String")) {
			if (xtype.equals("TextField")) {
				prototype = DefaultTextEditorPrototype.INSTANCE;
			} else if (xtype.equals("TextArea")) {
				prototype = DefaultTextEditorPrototype.INSTANCE;
			} else if (xtype.equals("ComboBox")) {
				prototype = DropDownListEditorPrototype.INSTANCE;
			}

		} else if (type.equals("Date")) {

			// Custom date properties use StringDateEditorPrototype, unlike the built-in setupDate
			// field, which initialBinding binds to DateEditorPrototype.
			if (xtype.equals("Date")) {
				prototype = StringDateEditorPrototype.INSTANCE;
			}

		} else if (type.equals("Double")) {
			if (xtype.equals("Number")) {
				prototype = DefaultNumberTextEditorPrototype.INSTANCE;
			} else if (xtype.equals("ComboBox")) {
				prototype = DropDownListEditorPrototype.INSTANCE;
			}

		} else if (type.equals("Boolean")) {
			if (xtype.equals("ComboBox")) {
				prototype = DropDownListEditorPrototype.INSTANCE;
			}
		}

		return prototype;
	}
	
	/**
	 * Configures the editors created from initialBinding; the casts in the helpers assume each
	 * field's editor is the type initialBinding chose for it.
	 */
	@Override
	protected void initialEditors() {
		
		// Base data for the built-in drop-downs comes from the first ContactData row, with each
		// list held in one column of that row.
		Cursor curs = getContentResolver().query(ContactData.CONTENT_URI, null,  null, null, null);
		// moveToNext() positions the cursor on that first row; a null cursor or an empty table
		// makes hasBaseData false.
		boolean hasBaseData = null != curs && curs.moveToNext();
		if(hasBaseData){
			
		}else{
			// Without base data the editors are still configured, but the built-in lists receive
			// null and end up empty.
			ToastUtil.showToast(CustomerUpdateActivity.this, 0, getResources().getString(R.string.toast_basedata_isnull));
		}
		
		ArrayList<CustomerConfigurationMenu> customerMenuList = XmlUtil.customerMenuList;
		String methods;
		for (CustomerConfigurationMenu cusItem : customerMenuList) {
			if (cusItem.getFieldName().equals("source")) {
				// Each built-in list field reads its own column, e.g. source from customerSource
				// and level from customerLevel, and only when a row exists.
				methods = (hasBaseData ? curs.getString(curs.getColumnIndex("customerSource")) : null);
				initChoiceItem(cusItem.getTitleName(),"source", methods);
			}
			
			if (cusItem.getFieldName().equals("level")) {
				methods = (hasBaseData ? curs.getString(curs.getColumnIndex("customerLevel")) : null);
				initChoiceItem(cusItem.getTitleName(),"level", methods);
			}
			
			if (cusItem.getFieldName().equals("scale")) {
				methods = (hasBaseData ? curs.getString(curs.getColumnIndex("companyScale")) : null);
				initChoiceItem(cusItem.getTitleName(),"scale", methods);
			}
			if (cusItem.getFieldName().equals("type")) {
				methods = (hasBaseData ? curs.getString(curs.getColumnIndex("customerType")) : null);
				initChoiceItem(cusItem.getTitleName(),"type", methods);
			}
			if (cusItem.getFieldName().equals("status")) {
				methods = (hasBaseData ? curs.getString(curs.getColumnIndex("customerStatus")) : null);
				initChoiceItem(cusItem.getTitleName(),"status", methods);
			}
			if (cusItem.getFieldName().equals("saleVolume")) {
				methods = (hasBaseData ? curs.getString(curs.getColumnIndex("customerSaleVolume")) : null);
				initChoiceItem(cusItem.getTitleName(),"saleVolume", methods);
			}
			if (cusItem.getFieldName().equals("ownership")) {
				methods = (hasBaseData ? curs.getString(curs.getColumnIndex("ownership")) : null);
				initChoiceItem(cusItem.getTitleName(),"ownership", methods);
				
			}
			
			// Custom ComboBox entries read their options from the first UserDefinedBaseData row,
			// in the column named after the field. Double and Boolean types get numeric ids and
			// String types keep text ids; the cursor is opened and closed once per such entry.
			if (!TextUtils.isEmpty(cusItem.getXtype()) && !TextUtils.isEmpty(cusItem.getType())&& cusItem.getXtype().equals("ComboBox")) {
				Cursor comCursor = getContentResolver().query(UserDefinedBaseData.CONTENT_URI, null, null, null, null);
				boolean hasComData = null != comCursor && comCursor.moveToNext();
				if (cusItem.getType().equals("Double") || cusItem.getType().equals("Boolean")) {
					methods = (hasComData ? comCursor.getString(comCursor.getColumnIndex(cusItem.getFieldName())) : null);
					initNumberChoiceItem(cusItem.getTitleName(), cusItem.getFieldName(), methods);
				} else if (cusItem.getType().equals("String")) {
					methods = (hasComData ? comCursor.getString(comCursor.getColumnIndex(cusItem.getFieldName())) : null);
					initStringChoiceItem(cusItem.getTitleName(), cusItem.getFieldName(), methods);
				}
				if (comCursor != null && !comCursor.isClosed()) {
					comCursor.close();
				}
			}
			
			// Tree editors are filled from their own tables rather than from the base-data row.
			if (cusItem.getFieldName().equals("area")) {
				initAreaData("area");
			}
			if (cusItem.getFieldName().equals("industry")) {
				initIndustryData("industry");
			}
		}
		// The base-data cursor stays open through the loop because the built-in branches read from
		// it, and is closed only afterwards.
		if (curs != null && !curs.isClosed()) {
			curs.close();
		}

	}

	/**
	 * Parses option text into numeric-id choices: each non-empty item from
	 * spliteUtil.spliteContactData is split at its first "|", e.g. "3|Large" yields id 3 as a
	 * BigDecimal and display text "Large". An item without "|" or with a non-numeric id throws
	 * inside the try and is skipped.
	 */
	private void initNumberChoiceItem(String titleName,String ChoiceInput,String methods) {
		DropDownList downList = (DropDownList)getEditor(ChoiceInput);
		List<CustomerNumberStatus>  customerList = new ArrayList<CustomerNumberStatus>();
		if(!TextUtils.isEmpty(methods)){
			String[] items = spliteUtil.spliteContactData(methods);
			for(int ii=0;ii<items.length;ii++){
				if(!TextUtils.isEmpty(items[ii])){
					try{
						String value = items[ii].substring(items[ii].indexOf("|")+1, items[ii].length());
						String id = items[ii].substring(0, items[ii].indexOf("|"));
						BigDecimal bigDecimalId = new BigDecimal(id);
						Number number=bigDecimalId;
						customerList.add(new CustomerNumberStatus(number,value));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		// The drop-down reads each option's key from its "id" property and its label from "name",
		// and shows titleName as the chooser title; null or empty text yields an empty list.
		DefaultListModel listModel = new DefaultListModel(customerList);
        downList.setListModel(listModel);
        downList.setIdName("id");
        downList.setDisplayName("name");
        downList.setDialogTitle(titleName);
	}
	
	/**
	 * Uses the same item format as initNumberChoiceItem but keeps the id as text, e.g. "A|Agent"
	 * gives id "A" and name "Agent".
	 */
	private void initStringChoiceItem(String titleName,String ChoiceInput,String methods) {
		DropDownList downList = (DropDownList)getEditor(ChoiceInput);
		List<CustomerStringStatus>  customerList = new ArrayList<CustomerStringStatus>();
		if(!TextUtils.isEmpty(methods)){
			String[] items = spliteUtil.spliteContactData(methods);
			for(int ii=0;ii<items.length;ii++){
				if(!TextUtils.isEmpty(items[ii])){
					String value = items[ii].substring(items[ii].indexOf("|")+1, items[ii].length());
					String id = items[ii].substring(0, items[ii].indexOf("|"));
					customerList.add(new CustomerStringStatus(id,value));
				}
			}
		}
		
		DefaultListModel listModel = new DefaultListModel(customerList);
        downList.setListModel(listModel);
        downList.setIdName("id");
        downList.setDisplayName("name");
        downList.setDialogTitle(titleName);
       
	}
	
	/**
	 * Fills a built-in drop-down whose ids are integers, e.g. "12|VIP" becomes a CustomerStatus
	 * with id 12L and name "VIP".
	 */
	private void initChoiceItem(String titleName,String ChoiceInput,String methods){
		DropDownList downList = (DropDownList)getEditor(ChoiceInput);
		
		List<CustomerStatus>  customerList = new ArrayList<CustomerStatus>();
		if(!TextUtils.isEmpty(methods)){
			String[] items = spliteUtil.spliteContactData(methods);
			for(int ii=0;ii<items.length;ii++){
				if(!TextUtils.isEmpty(items[ii])){
					String value = items[ii].substring(items[ii].indexOf("|")+1, items[ii].length());
					String id = items[ii].substring(0, items[ii].indexOf("|"));
					// The id is parsed as an int and then widened to a Long, so it has to fit the
					// int range.
					customerList.add(new CustomerStatus(Long.valueOf(Integer.parseInt(id)*1L),value));
				}
			}
		}
		
		DefaultListModel listModel = new DefaultListModel(customerList);
        downList.setListModel(listModel);
        downList.setIdName("id");
        downList.setDisplayName("name");
        downList.setDialogTitle(titleName);
	}
	
	/**
	 * Builds the industry tree from every IndustryCustomer row; list and trList are filled in
	 * step, so index i in one is the same record in the other.
	 */
	private void initIndustryData(String industyr) {
		DropDownTreeList treeList = (DropDownTreeList) getEditor(industyr);
		treeList.setIdName("id");
		treeList.setDisplayName("name");
		// The synthetic root has id -1 and an empty name, the same value that marks top-level rows
		// through parentId.
		DefaultTreeItem root = new DefaultTreeItem(-1l);
		root.setAttribute("name", "");
		List<IndustryCustomer> list = new ArrayList<IndustryCustomer>();
		List<DefaultTreeItem> trList = new ArrayList<DefaultTreeItem>();
		Cursor cursor = getContentResolver().query(IndustryCustomer.CONTENT_URI,
				null, null, null, null);
		int rootIndex=0;
		List<Integer> rootList = new ArrayList<Integer>();
		while (cursor.moveToNext()) {
			IndustryCustomer industrycustomer = new IndustryCustomer();
			// Both id and parentId are read with getString and parsed as ints.
			int id = Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("id")));
			industrycustomer.setId(id);
			industrycustomer.setParentId(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("parentId"))));
			industrycustomer.setName(cursor.getString(cursor.getColumnIndex("name")));
			list.add(industrycustomer);
			DefaultTreeItem child = new DefaultTreeItem(id * 1l);
			child.setAttribute("name", industrycustomer.getName());
			trList.add(child);
			// A parentId of -1 marks a top-level item; its position is recorded so it can be
			// attached to the synthetic root below.
			if(industrycustomer.getParentId()==-1){
				rootList.add(rootIndex);
				Log.d("follow","root---"+industrycustomer.toString());
			}
			rootIndex++;
		}
		
		if(cursor!=null&&!cursor.isClosed()){
			cursor.close();
		}
		
		// Links each item under every item whose id equals its parentId by comparing all pairs, so
		// n rows take n² checks. Example: rows (id 1, parent -1) and (id 2, parent 1) put 2 under
		// 1, and 1 under the root.
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.size(); j++) {
				if (list.get(i).getId() == list.get(j).getParentId()) {
					trList.get(i).addChild(trList.get(j));
				}
			}
		}
		
		// Only items recorded as top level reach the root; an item whose parentId matches no row
		// stays out of the tree.
		if(rootList.size()>0){
			for(int i=0;i<rootList.size();i++){
				root.addChild(trList.get(rootList.get(i)));
				
			}
		}
		
		DefaultTreeModel treeModel = new DefaultTreeModel(root);
		treeList.setTreeModel(treeModel);
		
	}
	
	/**
	 * Builds the area tree from AreaCustomer rows by the same steps as initIndustryData: lists
	 * filled in step, parentId -1 for top-level items, pairwise parent linking and a synthetic
	 * root with id -1.
	 */
	private void initAreaData(String area) {
		
		DropDownTreeList treeList = (DropDownTreeList) getEditor(area);
		treeList.setIdName("id");
		treeList.setDisplayName("name");
		DefaultTreeItem root = new DefaultTreeItem(-1l);
		root.setAttribute("name", "");
		List<AreaCustomer> list = new ArrayList<AreaCustomer>();
		List<DefaultTreeItem> trList = new ArrayList<DefaultTreeItem>();
		Cursor cursor = getContentResolver().query(AreaCustomer.CONTENT_URI,
				null, null, null, null);
		int rootIndex=0;
		List<Integer> rootList = new ArrayList<Integer>();
		while (cursor.moveToNext()) {
			AreaCustomer areaCustomer = new AreaCustomer();
			int id = Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("id")));
			areaCustomer.setId(id);
			areaCustomer.setParentId(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("parentId"))));
			areaCustomer.setName(cursor.getString(cursor.getColumnIndex("name")));
			list.add(areaCustomer);
			DefaultTreeItem child = new DefaultTreeItem(id * 1l);
			child.setAttribute("name", areaCustomer.getName());
			trList.add(child);
			if(areaCustomer.getParentId()==-1){
				rootList.add(rootIndex);
				Log.d("follow","root---"+areaCustomer.toString());
			}
			rootIndex++;
		}
		
		if(cursor!=null&&!cursor.isClosed()){
			cursor.close();
		}
		
		// An area whose parentId equals another area's id becomes that area's child.
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.size(); j++) {
				if (list.get(i).getId() == list.get(j).getParentId()) {
					trList.get(i).addChild(trList.get(j));
				}
			}
		}
		
		if(rootList.size()>0){
			for(int i=0;i<rootList.size();i++){
				root.addChild(trList.get(rootList.get(i)));
				
			}
		}
		
		DefaultTreeModel treeModel = new DefaultTreeModel(root);
		treeList.setTreeModel(treeModel);
		
	}
	
	@Override
	protected void initObjectValue(Object object) {
		
	}

	/**
	 * Sets the top bar title view to the update-customer string.
	 */
	@Override
	protected void initView(EditActivity editActivity) {
		
		((TextView)findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.update_cust));
	}
	
}

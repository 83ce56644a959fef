/*
 * Loads CRM base data from the server, writes it to the local entity store and records completion
 * through CrmBaseDataSP. There are two entry points. checkCrmBaseDataBackground fetches silently
 * when the flag is unset. checkBadeData shows a dialog whose button calls updateData, which
 * reports the outcome with toasts. Both success paths parse the reply with
 * CrmBaseData.getContactData, rewrite stored rows through save, and only then set the flag. The
 * two generic lookups read stored entities back through reflection on their getId and getName
 * methods.
 */
package com.eltetec.functions.crm.basedata;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.eltetec.db.PersistException;
import com.eltetec.entity.CrmCustomerArea;
import com.eltetec.entity.CrmCustomerIndustry;
import com.eltetec.entity.CrmCustomerLevel;
import com.eltetec.entity.CrmCustomerOwnership;
import com.eltetec.entity.CrmCustomerSaleVolume;
import com.eltetec.entity.CrmCustomerScale;
import com.eltetec.entity.CrmCustomerSource;
import com.eltetec.entity.CrmCustomerStatus;
import com.eltetec.entity.CrmCustomerType;
import com.eltetec.entity.CrmFollowUpMethod;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.Logger;
import com.eltetec.utils.MyLog;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.DefaultDialog;
import com.eltetec.widgets.crm.utils.CustomerStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CrmBaseDataService {
	private Context context;
	private EltetecApplication application;
	public CrmBaseDataService(Context context) {
		super();
		this.context = context;
		// The cast requires the application object to be an EltetecApplication; any other type
		// throws ClassCastException here.
		this.application = (EltetecApplication) context.getApplicationContext();
	}
	/**
	 * Returns a new service on each call; no instance is cached or shared.
	 */
	public static CrmBaseDataService getInstance(Context context){
		return new CrmBaseDataService(context);
	}
	/**
	 * getDeclaredMethod finds only methods declared on the entity's own class, so a getter
	 * inherited from a superclass throws. Any exception is logged, and the list built so far is
	 * returned, possibly empty.
	 */
	public <T> List<CustomerStatus> getCustomerStatusList(Class<T> clz){
		List<CustomerStatus> statusList = new ArrayList<CustomerStatus>();
		try {
			List<T> l = application.getEntityManager().query(clz, null,
					null, null);
			Long id;
			String name;
			for (T t : l) {
					id = (Long) t.getClass().getDeclaredMethod("getId")
							.invoke(t);
					name = (String) t.getClass().getDeclaredMethod("getName")
							.invoke(t);
					CustomerStatus status = new CustomerStatus(id, name);
					statusList.add(status);

			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
		return statusList;
	}
	/**
	 * Any failure, including a null entity or a missing getName, is swallowed and yields the empty
	 * string.
	 */
	public <T> String getNameById(Class<T> clz, Long id){
		String s = "";
		try{
			T t= application.getEntityManager().get(clz, id);
			s = (String) t.getClass().getDeclaredMethod("getName").invoke(t);
		}catch (Exception e) {
		}
		return s;
	}
	/**
	 * 判断基础数据是否存在
	 * @param activity
	 * @return true为存在，false为不存在
	 */
	public boolean checkBadeData(Activity activity){
		// Returns false and opens the update dialog when the download flag is unset; otherwise it
		// returns true with no dialog.
		boolean b = true;
		CrmBaseDataSP crmBaseDataSP = new CrmBaseDataSP(context);
		if(!crmBaseDataSP.existLocalBaseData()){
			showBaseDataUpdateDialog(activity, "请更新基础数据");
			b = false;
		}
		return b;
	}
	public void showBaseDataUpdateDialog(Activity activity, String dialogContent){
		new DefaultDialog(activity, "提示", dialogContent, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateData();
			}
		}).showD();
	}
	public void checkCrmBaseDataBackground(){
		CrmBaseDataSP crmBaseDataSP = new CrmBaseDataSP(context);
		// The request is skipped when the flag is already set; since failures leave the flag
		// unset, a later call tries again.
		if(!crmBaseDataSP.existLocalBaseData()){
			Invoke invoke = new Invoke(context, null);
			invoke.getEntCommandCall().jsonInvoke(CmdUrl.crmGetBaseData, null, 
					new SuccessCallback<JSONObject>() {
	
				@Override
				public void onResult(JSONObject ret) {
					try {
						save(CrmBaseData.getContactData(ret));
						CrmBaseDataSP crmBaseDataSP = new CrmBaseDataSP(context);
						// The flag is set only after save returns, so a parse or persist error
						// leaves it unset.
						crmBaseDataSP.finishSaveBaseDate();
						Logger.d("基础数据更新完成");
					} catch (Exception e) {
						Logger.e(e.getMessage(), e);
					}
				}
			}, new FailureCallback() {
				
				@Override
					public void onFailure(Throwable e) {
						// A request failure is only logged; the user sees no message on this path.
						Logger.d("基础数据更新失败");
					}
			});
		}
	}
	private void updateData(){
		Invoke invoke = new Invoke(context);
		invoke.getEntCommandCall().jsonInvoke(CmdUrl.crmGetBaseData, null, 
				new SuccessCallback<JSONObject>() {

			@Override
			public void onResult(JSONObject ret) {
				try {
					// This follows the same sequence as the background path, but the outcome is
					// shown as a toast. A null from getContactData makes save throw and lands in
					// the catch below.
					save(CrmBaseData.getContactData(ret));
					CrmBaseDataSP crmBaseDataSP = new CrmBaseDataSP(context);
					crmBaseDataSP.finishSaveBaseDate();
					ToastUtil.showToast(context, "基础数据更新完成");
				} catch (Exception e) {
					Logger.e(e.getMessage(), e);
					ToastUtil.showToast(
							context, "更新基础数据失败");
					MyLog.print(context,e.getMessage());
				}
			}
		}, new FailureCallback() {
			
			@Override
				public void onFailure(Throwable e) {
					ToastUtil.showToast(context, "更新基础数据失败");
				}
		});
	}
	private void save(CrmBaseData crmBaseData) throws Exception{
		// The delete calls in removeAll run before any persist, and an exception there aborts the
		// save before anything new is written.
		removeAll();
		for (CrmCustomerArea item : crmBaseData.getCustomerAreaList()) {
			// Null entries are skipped; getContactData never adds nulls, so this branch only
			// matters for lists set by other code.
			if (item == null) {
				
			}else {
				// A persist exception stops the remaining loops and propagates to the caller's
				// catch block.
				application.getEntityManager().persist(item);
			}
			
		}
		for (CrmCustomerIndustry item : crmBaseData.getCustomerIndustryList()) {
			if (item == null) {
				
			}else {
				application.getEntityManager().persist(item);				
			}
			
		}
		for (CrmCustomerLevel item : crmBaseData.getCustomerLevelList()) {
			if (item == null) {
				
			}else {
				application.getEntityManager().persist(item);			
			}
			
		}
		for (CrmCustomerOwnership item : crmBaseData.getCustomerOwnershipList()) {
			if (item == null) {
				
			}else {
				application.getEntityManager().persist(item);				
			}
			
		}
		for (CrmCustomerSaleVolume item : crmBaseData.getCustomerSaleVolumeList()) {
			if (item == null) {
				
			}else {
				application.getEntityManager().persist(item);				
			}
			
		}
		for (CrmCustomerScale item : crmBaseData.getCustomerScaleList()) {
			if (item == null) {
				
			}else {
				application.getEntityManager().persist(item);				
			}
			
		}
		for (CrmCustomerSource item : crmBaseData.getCustomerSourceList()) {
			if (item == null) {
				
			}else {
				application.getEntityManager().persist(item);
			}
			
		}
		for (CrmCustomerStatus item : crmBaseData.getCustomerStatusList()) {
			if (item == null) {
				
			}else {
				application.getEntityManager().persist(item);				
			}
			
		}
		for (CrmCustomerType item : crmBaseData.getCustomerTypeList()) {
			if (item == null) {
				
			}else {
				application.getEntityManager().persist(item);				
			}
			
		}
		for (CrmFollowUpMethod item : crmBaseData.getFollowMethodList()) {
			if (item == null) {
				
			}else {
				application.getEntityManager().persist(item);				
			}
			
		}
	}
	/**
	 * There is one delete per entity class, each with both trailing arguments null; the first
	 * PersistException propagates and skips the remaining deletes.
	 */
	private void removeAll() throws PersistException{
		application.getEntityManager().delete(
				CrmCustomerArea.class, null, null);
		application.getEntityManager().delete(
				CrmCustomerIndustry.class, null, null);
		application.getEntityManager().delete(
				CrmCustomerLevel.class, null, null);
		application.getEntityManager().delete(
				CrmCustomerOwnership.class, null, null);
		application.getEntityManager().delete(
				CrmCustomerSaleVolume.class, null, null);
		application.getEntityManager().delete(
				CrmCustomerScale.class, null, null);
		application.getEntityManager().delete(
				CrmCustomerSource.class, null, null);
		application.getEntityManager().delete(
				CrmCustomerStatus.class, null, null);
		application.getEntityManager().delete(
				CrmCustomerType.class, null, null);
		application.getEntityManager().delete(
				CrmFollowUpMethod.class, null, null);
	}
}

/*
 * Keeps a per-user flag in the preference store named "CrmBaseDataSP" that records whether CRM
 * base data has been downloaded and saved.
 */
package com.eltetec.functions.crm.basedata;

import android.content.Context;

import com.eltetec.utils.sputil.AbstractSPUtil;

public class CrmBaseDataSP extends AbstractSPUtil {
	private String key_save;
	/**
	 * The key is the user id followed by "save"; it is built on first use and reused for the life
	 * of this instance.
	 */
	private String getTraceOpenKey(){
		if (key_save == null) {
			key_save = new StringBuffer().append(application
					.getUserPreference().getUserId()).append("save").toString();
		}
		return key_save;
	}
	public CrmBaseDataSP(Context context) {
		super(context, "CrmBaseDataSP");
	}
	/**
	 * 判断是否已经默认下载过基础数据
	 */
	public boolean existLocalBaseData(){
		boolean b = false;
		b = getBoolean(getTraceOpenKey(), false);
		return b;
	}
	/**
	 * 标记下载CRM基础数据
	 */
	public void finishSaveBaseDate(){
		setBoolean(getTraceOpenKey(), true);
	}
	/**
	 * 清空基础数据状态
	 */
	public void unDownload(){
		spEdit.clear().commit();
	}
}

/*
 * Runs a version check of type Foregaound and, when a newer version is reported, announces it.
 * check() starts the inherited checkVerAsy task, with or without the showToast flag. accept
 * answers true only for Foregaound, so this subclass responds to that type alone. handle stores
 * serviceCode in shared preferences, posts a notification, then opens
 * VersionDescriptionDialogActivity with the version details as extras.
 */
package com.eltetec.utils.versioncheck;

import android.content.Context;
import android.content.Intent;

public class ForegroundVersionCheck extends AbstractVersionCheck {

	public ForegroundVersionCheck(Context context) {
		super(context);
	}
	
	public void check(){
		new checkVerAsy(VersionCheckType.Foregaound).execute();
	}
	
	public void check(boolean showToast){
		new checkVerAsy(VersionCheckType.Foregaound,showToast).execute();
	}

	@Override
	protected boolean accept(VersionCheckType versionCheckType) {
		return VersionCheckType.Foregaound == versionCheckType;
	}

	@Override
	protected void handle(String serviceFileName, String serviceVersion,
			int serviceCode, int serviceFileSize) {
		getSharedPreferencesUtil().initInt("serviceCode", serviceCode);
		showNewVersionNotification(serviceFileName, serviceVersion, serviceCode, serviceFileSize);
		showNewVersionActivity(serviceFileName, serviceVersion, serviceCode, serviceFileSize);
	}
	
	private void showNewVersionActivity(String serviceFileName,String serviceVersion,int serviceCode,int serviceFileSize){
		Intent intent = new Intent();
		// The activity is started from the application context rather than from an Activity, so a
		// new task flag is required.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(getContext(), VersionDescriptionDialogActivity.class);
		setIntentExtra(intent, serviceFileName, serviceVersion, serviceCode, serviceFileSize);
		getContext().getApplicationContext().startActivity(intent);
	}
}

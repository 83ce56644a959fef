/*
 * Runs user-facing version checks on demand; when a newer build is found, it records the server
 * code, posts the notification and opens the description dialog straight away.
 */
package com.bradatro.oa.im.versioncheck;

import android.content.Context;
import android.content.Intent;

import com.eltetec.utils.versioncheck.VersionDescriptionDialogActivity;

public class ForegroundVersionCheck extends AbstractVersionCheck {


    public ForegroundVersionCheck(Context context) {
        super(context);
    }

    @Override
    protected boolean accept(VersionCheckType versionCheckType) {
        return VersionCheckType.Foregaound == versionCheckType;
    }

    /**
     * @param showToast 是不是显示没有新版本提示信息
     */
    public void check(boolean showToast){
        // Each call starts a fresh task; showToast lets a manual check report "no new version".
        new checkVerAsy(VersionCheckType.Foregaound, showToast).execute();
    }

    /**
     * Silent variant: no toast when the server has nothing newer.
     */
    public void check(){
        new checkVerAsy(VersionCheckType.Foregaound).execute();
    }

    @Override
    protected void handle(String serviceFileName, String serviceVersion, int serviceCode, int serviceFileSize) {
        // Writes CODE to the store that BackgroundVersionCheck compares against, so a later
        // background check sees this code as already recorded.
        getSharedPreferencesUtil().initInt(CODE, serviceCode);
        showNewVersionNotification(serviceFileName, serviceVersion, serviceCode, serviceFileSize);
        showNewVersionActivity(serviceFileName, serviceVersion, serviceCode, serviceFileSize);
    }

    private void showNewVersionActivity(String serviceFileName, String serviceVersion, int serviceCode, int serviceFileSize) {
        Intent intent = new Intent();
        // NEW_TASK is required because the activity is started from the application context, which
        // has no task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(getContext(), VersionDescriptionDialogActivity.class);
        setIntentExtra(intent, serviceFileName, serviceVersion, serviceCode, serviceFileSize);
        getContext().getApplicationContext().startActivity(intent);
    }

}

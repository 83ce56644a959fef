/*
 * Keeps, per user, a stored choice between the company and personal main screens, plus a main view
 * order string, in the preference store named MAIN_VIEW. Reads go through showCompanyView, which
 * also checks whether the account allows the company view, and the launch methods start the
 * matching activity and finish the caller.
 */
package com.eltetec.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.eltetec.client.UserInfo;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.sputil.AbstractSPUtil;
import com.eltetec.widgets.activitys.CompMainActivity;
import com.eltetec.widgets.activitys.PersonalMainActivity;

public class MainViewService extends AbstractSPUtil {
    public static final String SHOW_PERSONAL_MAIN_VIEW = "show_personal_main_view";
    private EltetecApplication application;
    Context context;

    public MainViewService(Context context) {
        super(context, "MAIN_VIEW");
        application = (EltetecApplication) context.getApplicationContext();
        this.context = context;
    }

    /**
     * Prefixes the user id so each account keeps its own value, e.g. user 42 gets key 42COMP_VIEW;
     * getUserPreference() must be non-null here.
     */
    private String getTypeKey() {
        StringBuffer key = new StringBuffer();
        key.append(application.getUserPreference().getUserId()).append("COMP_VIEW");
        return key.toString();
    }

    /**
     * Returns false when there is no user preference or the account has company use disabled; a
     * null UserInfo counts as enabled, and an unset value defaults to true.
     */
    public boolean showCompanyView() {
        boolean flag = false;
        if (application.getUserPreference() != null) {
            UserInfo userInfo = application.getUserPreference().getUserInfo();
            if (userInfo == null || userInfo.isEnableCompanyAccount()) {
                flag = getBoolean(getTypeKey(), true);
            }
        }
        return flag;
    }


    public void updateType(boolean flag) {
        setBoolean(getTypeKey(), flag);
    }

    public void changeMainView(Activity activity) {
        // Toggles from the raw stored value, not from showCompanyView, so the flag flips even when
        // the account disables the company view.
        if (currentCompType()) {
            updateType(false);
        } else {
            updateType(true);
        }
        showMainActivity(activity);
    }

    public boolean currentCompType() {
        return getBoolean(getTypeKey(), true);
    }

    public void showMainActivity(Activity activity) {
        boolean isCompany = showCompanyView();
        if (isCompany) {
            // Does nothing when the caller already is the wanted activity, so repeated calls don't
            // stack screens.
            if (!(activity instanceof CompMainActivity)) {
                activity.startActivity(new Intent(activity, CompMainActivity.class));
                activity.finish();
            }
        } else {
            if (!(activity instanceof PersonalMainActivity)) {
                activity.sendBroadcast(new Intent(SHOW_PERSONAL_MAIN_VIEW));
                activity.startActivity(new Intent(activity, PersonalMainActivity.class));
                activity.finish();
            }
        }
    }

    public void showMainActivityUpdateCompanyAccount(Activity activity) {
        // Restarts the same kind of main screen the caller is, through the stored context; a null
        // activity fails the instanceof test and leads to the personal screen.
        if (activity instanceof CompMainActivity) {
            context.startActivity(new Intent(context, CompMainActivity.class));
        } else {
            context.startActivity(new Intent(context, PersonalMainActivity.class));
        }
        if (activity != null) {
            activity.finish();
        }
    }

    public Class<?> showMainActivity() {
        boolean isCompany = showCompanyView();
        if (isCompany) {
            return CompMainActivity.class;
        } else {
            return PersonalMainActivity.class;
        }
    }

    public void setMainViewOrder(String order) {
        setString(getOrderKey(), order);
    }

    public String getMainViewOrder() {
        return getString(getOrderKey(), "RecentFragmentTemp");
    }

    private String getOrderKey() {
        StringBuffer key = new StringBuffer();
        key.append(application.getUserPreference().getUserId()).append("MAIN_VIEW_ORDER");
        return key.toString();
    }
}

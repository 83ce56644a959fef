/*
 * Builds dev-mode function items from the single dev app host held by the web app service.
 * findWebApp lists the host's own apps when the host belongs to the user's company account. It
 * also adds one inter-enterprise entry for each dev account that matches that company account.
 * findUserInterEntPermissions expands one dev account into its apps, tagged with the host's
 * account id and domain.
 */
package com.eltetec.functions.function.impl;

import com.eltetec.functions.FunctionItem;
import com.eltetec.functions.function.FunctionHandler;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.webapp.DevApp;
import com.eltetec.services.webapp.DevAppHost;
import com.eltetec.services.webapp.InterEntDevAccount;

import java.util.ArrayList;
import java.util.List;

public class DevFunctionHandlerImpl implements FunctionHandler {
    private EltetecApplication application;

    public DevFunctionHandlerImpl(EltetecApplication application) {
        this.application = application;
    }

    @Override
    public List<FunctionItem> findWebApp() {
        // With no host the result is an empty list, not null.
        List<FunctionItem> functionItemList = new ArrayList<FunctionItem>();
        DevAppHost host = application.getWebAppService().getDevAppHost();
        if (host != null) {
            // The host's own apps are listed only when the host account id equals the user's
            // company account id; equals is called on the host's value, so a null there throws.
            if (host.getAccountId()
                    .equals(application.getUserPreference().getUserInfo().getCompanyAccountId())) {
                for (DevApp app : host.getDevApps()) {
                    FunctionItem item = new FunctionItem();
                    // The id is "WEB_DEV_" plus the app id, so app id 7 gives "WEB_DEV_7".
                    // findUserInterEntPermissions uses the same scheme.
                    item.setId("WEB_DEV_" + app.getId());
                    item.setIcon(app.getIcon());
                    item.setName(app.getName());
                    item.setDevApp(true);
                    // Every item from this host carries the host's id as its web app id.
                    item.setWebAppId(host.getId());
                    item.setParams(app.getLaunchOptions());
                    item.setInterEntApp(false);
                    item.setUrl(app.getUrl());
                    functionItemList.add(item);
                }
            }
            // The dev account list may be null and is guarded, unlike getDevApps, which is
            // iterated directly.
            if(host.getDevAccounts()!= null){
                for(InterEntDevAccount ac:host.getDevAccounts()){
                    // This check is independent of the one above, so account entries can appear
                    // even when the host's own apps were skipped; duplicate matching accounts give
                    // duplicate entries.
                    if(ac.getAccountId().equals(application.getUserPreference().getUserInfo().getCompanyAccountId())){

                        FunctionItem item = new FunctionItem();
                        // The id is the bare account id with no prefix, and interEntApp true marks
                        // the item as an account entry rather than a single app.
                        item.setId(ac.getAccountId());
                        item.setInterEntApp(true);
                        item.setIcon("");
                        // The entry has an empty icon and takes the host's account name, not a
                        // name from the dev account.
                        item.setName(host.getAccountName());
                        item.setDevApp(true);
                        item.setWebAppId(host.getId());
                        functionItemList.add(item);
                    }
                }
            }
        }
        return functionItemList;
    }

    @Override
    public  List<FunctionItem> findUserInterEntPermissions(String accountId){
        List<FunctionItem> functionItemList = new ArrayList<FunctionItem>();
        // The lookup result is used without a null check, so an unknown accountId fails at
        // getApps.
        InterEntDevAccount ac = application.getWebAppService().findInterEntDevAccount(accountId);
        for (DevApp app : ac.getApps()) {
            FunctionItem item = new FunctionItem();
            item.setId("WEB_DEV_" + app.getId());
            item.setIcon(app.getIcon());
            item.setName(app.getName());
            item.setDevApp(true);
            // The web app id, account id and domain come from the current dev app host, which is
            // fetched again for each app.
            item.setWebAppId(application.getWebAppService().getDevAppHost().getId());
            item.setParams(app.getLaunchOptions());
            item.setInterEntApp(true);
            item.setUrl(app.getUrl());
            item.setInterEntAccountId(application.getWebAppService().getDevAppHost().getAccountId());
            item.setInterEntAccountDomain(application.getWebAppService().getDevAppHost().getAccountDomain());
            functionItemList.add(item);
        }
        return functionItemList;
    }
}

/*
 * Builds production function items from the function service and the web app service. findWebApp
 * first maps the known functions by id. For each production host whose instance id equals the
 * user's company account domain, it keeps only the apps that have a matching function. It then
 * adds one entry per inter-enterprise account that has web apps and a non-empty permission set for
 * the user. findUserInterEntPermissions lists one such account's apps, filtered by that same
 * permission set.
 */
package com.eltetec.functions.function.impl;

import com.eltetec.entity.Function;
import com.eltetec.entity.WebAppFunctionId;
import com.eltetec.functions.FunctionItem;
import com.eltetec.functions.function.FunctionHandler;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.webapp.InterEntProdAccount;
import com.eltetec.services.webapp.ProdApp;
import com.eltetec.services.webapp.ProdAppHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProdFunctionHandlerImpl implements FunctionHandler {
    private EltetecApplication application;

    public ProdFunctionHandlerImpl(EltetecApplication application) {
        this.application = application;
    }

    @Override
    public List<FunctionItem> findWebApp() {
        List<FunctionItem> functionItemList = new ArrayList<FunctionItem>();
        List<Function> functions = application.getFunctionService().findFunctions();
        // Used only as a lookup to filter apps; when two functions share an id, the later one
        // wins.
        Map<String, Function> functionMap = new HashMap<String, Function>();
        for (Function f : functions) {
            functionMap.put(f.getFunctionId(), f);
        }
        if (application.getWebAppService().getProdAppHosts() != null) {
            for (ProdAppHost host : application.getWebAppService().getProdAppHosts()) {
                // Hosts are matched on instance id against the company account domain, not the
                // account id the dev handler uses.
                if (host.getId().getInstanceId()
                        .equals(application.getUserPreference().getUserInfo().getCompanyAccountDomain())) {
                    for (ProdApp app : host.getWebApps()) {
                        // The item id joins the host's app id and the app id with "_", so "A" and
                        // "B" give "A_B".
                        String realFunId = host.getId().getAppId() + "_" + app.getId();
                        // The lookup uses the plain app id, not realFunId. Apps with no matching
                        // function are dropped silently.
                        Function fun = functionMap.get(app.getId());
                        if (fun != null) {
                            FunctionItem item = new FunctionItem();
                            item.setId(realFunId);
                            item.setIcon(app.getIcon());
                            item.setName(app.getName());
                            item.setDevApp(false);
                            // The web app id is the host's id object, which holds both the
                            // instance id and the app id.
                            item.setWebAppId(host.getId());
                            item.setParams(app.getLaunchOptions());
                            item.setInterEntApp(false);
                            item.setUrl(app.getUrl());
                            functionItemList.add(item);
                        }
                    }
                }
            }
        }
        // A null account list skips this step, and an empty one adds nothing.
        if (application.getWebAppService().getProdInterEntAccounts() != null) {
            for (InterEntProdAccount  account : application.getWebAppService().getProdInterEntAccounts()) {
                // Accounts with no web apps are skipped before their permissions are fetched.
                if (account.getWebApps().size() != 0) {
                    Set<WebAppFunctionId> perms = application.getWebAppService()
                                .getUserInterEntPermission(account.getAccountId());
                    // Only the size of the permission set is checked here; which apps it covers is
                    // resolved later by findUserInterEntPermissions.
                    if(perms.size()!=0){
                        // Account entries set only the id, icon, name and flags, with no web app
                        // id, url or params.
                        FunctionItem item = new FunctionItem();
                        item.setId(account.getAccountId());
                        item.setIcon("");
                        item.setName(account.getAccountName());
                        item.setDevApp(false);
                        item.setInterEntApp(true);
                        functionItemList.add(item);
                    }
                }
            }
        }

        return functionItemList;
    }

    @Override
    public List<FunctionItem> findUserInterEntPermissions( String accountId) {
        List<FunctionItem> functionItemList = new ArrayList<FunctionItem>();
        // The account is used without a null check, so an unknown accountId throws on the next
        // line.
        InterEntProdAccount ac = application.getWebAppService().findProdInterEntAccount(accountId);
        Set<WebAppFunctionId> perms = application.getWebAppService()
                      .getUserInterEntPermission(ac.getAccountId());
        for (ProdApp app : ac.getWebApps()) {
            // Set.contains needs an equal WebAppFunctionId built from the app host's instance id,
            // the host's app id and the app id; apps without one are left out.
            if (perms.contains(new WebAppFunctionId(app.getHost().getId().getInstanceId(),
                    app.getHost().getId().getAppId(), app.getId()))) {
                    FunctionItem item = new FunctionItem();
                    // The id format is the same as in findWebApp, so one app gets the same id in
                    // both lists.
                    String realFunId = app.getHost().getId().getAppId() + "_" + app.getId();
                    item.setId(realFunId);
                    item.setIcon(app.getIcon());
                    item.setName(app.getName());
                    item.setDevApp(false);
                    item.setWebAppId(app.getHost().getId());
                    item.setParams(app.getLaunchOptions());
                    item.setInterEntApp(true);
                    // The domain comes from the account record, but the account id is the caller's
                    // argument.
                    item.setInterEntAccountDomain(ac.getAccountDomain());
                    item.setInterEntAccountId(accountId);
                    item.setUrl(app.getUrl());
                    functionItemList.add(item);
                }
        }
        return functionItemList;
    }
}

/*
 * Lists launchable function items: the user's web apps, and one account's inter-enterprise apps.
 */
package com.eltetec.functions.function;

import com.eltetec.functions.FunctionItem;

import java.util.List;

public interface FunctionHandler {
    List<FunctionItem> findWebApp();
    List<FunctionItem> findUserInterEntPermissions(String accountId);
}

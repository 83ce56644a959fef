/*
 * Holds the built-in variables under fixed names; initial-value tags that use the variable form
 * are resolved here.
 */
package com.bradatro.oa.ui.model.impl.sysvar;

import com.bradatro.oa.ui.model.Variable;

import java.util.HashMap;

/**
 * System built-in variables
 *
 */
public class SysVariables {
    private static HashMap<String,Variable> map = new HashMap<>();

    static{
        map.put("USER_NAME", new CurrentUserName());
        map.put("USER_ORG", new CurrentUserOrgName());

        map.put("NOW", new Now());
    }

    public static Variable get(String name){
        // Returns null for an unknown name, and keys are case-sensitive, so "user_name" finds
        // nothing.
        return map.get(name);
    }
}

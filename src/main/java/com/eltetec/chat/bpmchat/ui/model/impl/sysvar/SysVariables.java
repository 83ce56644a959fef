/*
 * Registry mapping the system variable ids USER_NAME, USER_ORG and NOW to shared Variable
 * instances; get returns null for any other id.
 */
package com.eltetec.chat.bpmchat.ui.model.impl.sysvar;

import com.eltetec.chat.bpmchat.ui.model.Variable;

import java.util.HashMap;

public class SysVariables {
    private static HashMap<String, Variable> map = new HashMap<String, Variable>();
    static {
        map.put("USER_NAME", new CurrentUserName());
        map.put("USER_ORG", new CurrentUserOrgName());
        map.put("NOW", new Now());
    }

    public static Variable get(String id) {
        return map.get(id);
    }
}

/*
 * Holds the display fields and actions parsed from JSON arrays for a custom chat, plus a closed
 * flag. The lists start empty and are only appended to, so each call to setFields or setActions
 * adds to what is already there. Parsing stops at the first entry that fails, and entries added
 * before it are kept.
 */
package com.eltetec.chat.interchat;

import com.eltetec.chat.ctchat.ctmodel.CtFunctionIcon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CusChatInfo {
    /**
     * Returned directly by the getter, so callers and setFields share and change the same list.
     */
    private List<CusChatDisplayField> displayFields = new ArrayList<>();
    private List<CusChatAction> chatActions = new ArrayList<>();
    private boolean closed;

    public CusChatInfo(boolean closed) {
        this.closed = closed;
    }

    public List<CusChatDisplayField> getDisplayFields() {
        return displayFields;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public List<CusChatAction> getChatActions() {
        return chatActions;
    }

    /**
     * An entry is skipped unless it has both "name" and "value". A null array adds nothing. A
     * JSONException, such as a non-object element, ends the loop but keeps the fields added so
     * far.
     */
    public void setFields(JSONArray fields) {
        if (fields != null) {
            try {
                for (int i = 0; i < fields.length(); i++) {
                    JSONObject field = fields.getJSONObject(i);
                    if (field.has("name") && field.has("value")) {
                        getDisplayFields().add(new CusChatDisplayField(field.getString("name"), field.getString("value")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each action gets the id "FUNCTION_" plus its array index, so the third element gets
     * FUNCTION_2 even if earlier ones are skipped. Missing string keys default to "", while type,
     * icon and command default to null and allowConfirm to false. An exception ends the loop and
     * keeps the actions parsed before it.
     */
    public void setActions(JSONArray actions) {
        if (actions != null) {
            try {
                for (int i = 0; i < actions.length(); i++) {
                    JSONObject action = actions.getJSONObject(i);
                    CusChatAction chatAction = new CusChatAction();
                    chatAction.set_id("FUNCTION_" + i);
                    chatAction.setInstanceId(action.has("instanceId") ? action.getString("instanceId") : "");
                    chatAction.setActionName(action.has("actionName") ? action.getString("actionName") : "");
                    chatAction.setAppId(action.has("appId") ? action.getString("appId") : "");
                    // valueOf throws IllegalArgumentException on an unknown name, and the
                    // catch below handles it like a JSONException.
                    chatAction.setType(action.has("type") ? CusChatActionType.valueOf(action.getString("type")) : null);
                    chatAction.setLaunchOptions(action.has("launchOptions") ? action.getString("launchOptions") : "");
                    chatAction.setUrl(action.has("url") ? action.getString("url") : "");
                    chatAction.setActionIcon(action.has("actionIcon") ? CtFunctionIcon.valueOf(action.getString("actionIcon")) : null);
                    chatAction.setCommand(action.has("command") ? action.getString("command") : null);
                    chatAction.setAllowConfirm(action.has("allowConfirm") ? action.getBoolean("allowConfirm") : false);
                    chatAction.setConfirmMessage(action.has("confirmMessage") ? action.getString("confirmMessage") : "");
                    getChatActions().add(chatAction);
                }
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

}

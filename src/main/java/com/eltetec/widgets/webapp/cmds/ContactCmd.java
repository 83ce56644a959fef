/*
 * Answers a local command with a JSON array of contacts. It reads the paging, type and search
 * fields from the JSON params and picks one of six entity-manager queries. It sorts the hits by
 * display name with a Chinese-locale collator, cuts out the requested page and maps each contact
 * to a flat JSON object. Persistence failures come back as unchecked exceptions.
 */
package com.eltetec.widgets.webapp.cmds;

import com.eltetec.db.PersistException;
import com.eltetec.entity.Contact;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.StringUtils;
import com.eltetec.widgets.webapp.LocalCommand;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactCmd implements LocalCommand {

    @Override
    public Object execute(final EltetecApplication application, Object params) {
        // params must be a JSONObject, or the cast fails with ClassCastException. A missing _start
        // or _limit defaults to 0, and a _limit of 0 turns paging off.
        JSONObject obj = (JSONObject) params;
        int start = JsonUtil.getInt(obj, "_start", 0);
        int limit = JsonUtil.getInt(obj, "_limit", 0);
        String type = JsonUtil.getString(obj, "type", null);
        String sc = JsonUtil.getString(obj, "_sc", null);
        try {
            List<Contact> list;
            // A non-empty _sc is matched as a substring of either NAME or NICK_NAME. When type is
            // workmates or friends, in any case, that flag is ANDed onto the match; any other
            // type, including null, adds no flag.
            if (!StringUtils.isEmpty(sc)) {
                String like = "%" + sc + "%";
                if ("workmates".equalsIgnoreCase(type)) {
                    list = application.getEntityManager().query(Contact.class,
                            "(NAME LIKE ? OR NICK_NAME LIKE ?) AND WORKMATE = ?",
                            new Object[] {like, like, 1},
                            null);
                } else if ("friends".equalsIgnoreCase(type)) {
                    list = application.getEntityManager().query(Contact.class,
                            "(NAME LIKE ? OR NICK_NAME LIKE ?) AND FRIEND = ?",
                            new Object[]{like, like, 1},
                            null);
                } else {
                    list = application.getEntityManager().query(Contact.class,
                            "NAME LIKE ? OR NICK_NAME LIKE ?",
                            new Object[]{like, like},
                            null);
                }
            } else {
                if ("workmates".equalsIgnoreCase(type)) {
                    list = application.getEntityManager().query(Contact.class, "WORKMATE = ?", new Object[]{1}, null);
                } else if ("friends".equalsIgnoreCase(type)) {
                    list = application.getEntityManager().query(Contact.class, "FRIEND = ?", new Object[]{1}, null);
                } else {
                    // With no search text and no known type, a null condition and an empty
                    // argument array fetch every contact.
                    list = application.getEntityManager().query(Contact.class, null, new Object[] {}, null);
                }
            }
            // Sorting is done in memory before paging, so each page is a slice of the fully sorted
            // result rather than of the query order.
            Collections.sort(list,new Comparator<Contact>() {

                @Override
                public int compare(Contact lhs, Contact rhs) {
                    String n1 = lhs.getShowName();
                    String n2 = rhs.getShowName();
                    Collator collator = Collator.getInstance(Locale.CHINA);
                    return collator.compare(n1,n2);
                }
            });
            // Worked page: with 10 sorted contacts, start 8 and limit 5, endIdx is 12 and is
            // clamped to 9, so subList(8, 10) returns the last two. A start of 10 or more gives an
            // empty list.
            if  (limit > 0) {
                if (start > list.size() - 1) {
                    list = Collections.emptyList();
                } else {
                    int endIdx = start + limit - 1;
                    if (endIdx >= list.size()) {
                        endIdx = list.size() - 1;
                    }
                    list = list.subList(start, endIdx + 1);
                }
            }
            JSONArray arr = new JSONArray();
            for (Contact contact : list) {
                JSONObject json = new JSONObject();
                // Every contact becomes one object with the same nine keys, and group carries the
                // contact's group name.
                JsonUtil.setString(json, "imNumber", contact.getImNumber());
                JsonUtil.setString(json, "name", contact.getName());
                JsonUtil.setString(json, "nickName", contact.getNickName());
                JsonUtil.setString(json, "showName", contact.getShowName());
                JsonUtil.setString(json, "group", contact.getGroupName());
                JsonUtil.setString(json, "mobile", contact.getMobile());
                JsonUtil.setString(json, "email", contact.getEmail());
                JsonUtil.setBoolean(json, "workmate", contact.getWorkmate());
                JsonUtil.setBoolean(json, "friend", contact.getFriend());
                arr.put(json);
            }
            return arr;
        } catch (PersistException e) {
            // The checked PersistException is rethrown unchecked with its message and cause kept.
            throw new RuntimeException(e.getMessage(),e);
        }
    }

}

/*
 * Builds a tree model from nested JSON in which each object carries an id, an optional value, an
 * optional selectable flag and an optional children array. parse wraps the top-level items under a
 * synthetic root with id -1 and an empty value. parseArray and parseItem call each other to
 * descend into nested children.
 */
package com.eltetec.widgets.webapp.droplist;

import com.eltetec.utils.JsonUtil;
import com.eltetec.widgets.crm.widget.AbstractTreeModel;
import com.eltetec.widgets.crm.widget.TreeItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebTreeModel extends AbstractTreeModel {

    private WebTreeItem root;

    public static WebTreeModel parse(JSONArray jsonArray) {
        List<WebTreeItem> list = parseArray(jsonArray);
        // Create root node
        WebTreeItem root = new WebTreeItem("-1");
        root.setAttribute("value", "");
        root.setChildren(list);
        return new WebTreeModel(root);
    }

    private static List<WebTreeItem> parseArray(JSONArray jsonArray) {
        List<WebTreeItem> list = new ArrayList<WebTreeItem>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // Elements that are not objects, and entries that fail to read, are skipped so
                // their siblings still load.
                Object obj = jsonArray.get(i);
                if (obj instanceof JSONObject) {
                    WebTreeItem item = parseItem((JSONObject) obj);
                    if (item != null) {
                        list.add(item);
                    }
                }
            } catch (JSONException e) {
                // ignore
            }
        }
        return list;
    }

    private static WebTreeItem parseItem(JSONObject obj) {
        String id = JsonUtil.getString(obj, "id", null);
        // value falls back to the id when it is absent, so an object with only id 7 shows as 7.
        String value = JsonUtil.getString(obj, "value", id);
        // An object without an id is dropped together with its children.
        if (id == null) {
            return null;
        }
        WebTreeItem item = new WebTreeItem(id);
        // Items are selectable unless selectable is given as false.
        boolean selectable = JsonUtil.getBoolean(obj, "selectable", true);
        item.setAttribute("value", value);
        item.setSelectable(selectable);
        JSONArray items = JsonUtil.getJSONArray(obj, "children");
        if (items != null) {
            List<WebTreeItem> children = parseArray(items);
            item.setChildren(children);
        }
        return item;
    }

    public WebTreeModel(WebTreeItem root){
        this.root = root;
    }

    @Override
    public TreeItem getRoot() {
        return this.root;
    }

    @Override
    public boolean isRoot(TreeItem item) {
        // The ids are compared by reference, so the check holds for the root node itself, whose id
        // object is the one stored at construction.
        return ((WebTreeItem)item).getId() == this.root.getId();
    }

}

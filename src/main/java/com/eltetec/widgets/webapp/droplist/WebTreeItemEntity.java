/*
 * Holds flat id, parentId and value records and turns them into a WebTreeModel. fornJsonArr reads
 * the records from JSON and skips objects that lack any of the three keys. toWebTreeModel links
 * each record under the record whose id equals its parentId. Records whose parentId is -1 hang
 * under a synthetic root with id -1 and an empty value.
 */
package com.eltetec.widgets.webapp.droplist;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebTreeItemEntity {

    private String id;
    private String parentId;
    private String value;

    public WebTreeItemEntity(String id, String parentId, String value) {
        this.id = id;
        this.parentId = parentId;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public static List<WebTreeItemEntity> fornJsonArr(JSONArray jsonArray){

        List<WebTreeItemEntity> webTreeItemEntities = new ArrayList<>();
        // A null or empty array yields an empty list, not null.
        if(jsonArray == null || jsonArray.length() == 0){
            return webTreeItemEntities;
        }
        try {
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject obj = jsonArray.getJSONObject(i);
                if(obj.has("id") && obj.has("value") && obj.has("parentId")){
                    webTreeItemEntities.add(new WebTreeItemEntity(obj.getString("id"),obj.getString("parentId"),obj.getString("value")));
                }
            }
        } catch (JSONException e) {
            // A JSON error, such as an element that is not an object, stops the reading, but
            // records parsed before it are still returned.
            e.printStackTrace();
        }
        return webTreeItemEntities;
    }

    public static WebTreeModel toWebTreeModel(List<WebTreeItemEntity> webTreeItemEntities){

        ArrayList<WebTreeItem> trList = new ArrayList<>();
        WebTreeItem root = new WebTreeItem("-1");
        root.setAttribute("value","");
        // index follows the loop position, so rootList holds positions into trList, which is built
        // in input order.
        int index = 0;
        ArrayList<Integer> rootList = new ArrayList<>();
        for (WebTreeItemEntity itemEntity : webTreeItemEntities){
            WebTreeItem item = new WebTreeItem(itemEntity.getId());
            item.setAttribute("value",itemEntity.getValue());
            trList.add(item);
            if("-1".equals(itemEntity.getParentId())){
                rootList.add(index);
            }
            index++;
        }
        // Every pair is compared, so n records cost n*n checks. For A (id 1, parent -1) and B (id
        // 2, parent 1), B is added under A and A's position goes into rootList.
        for(int i =0;i <webTreeItemEntities.size();i++){
            for(int j =0; j< webTreeItemEntities.size();j++){
                if(webTreeItemEntities.get(i).getId().equals(webTreeItemEntities.get(j).getParentId())){
                    trList.get(i).addChild(trList.get(j));
                }
            }
        }
        // A record whose parentId matches no record and is not -1 is left out of the tree.
        if(rootList.size() > 0){
            for(int i = 0; i< rootList.size(); i++){
                root.addChild(trList.get(rootList.get(i)));
            }
        }
        return new WebTreeModel(root);
    }

}

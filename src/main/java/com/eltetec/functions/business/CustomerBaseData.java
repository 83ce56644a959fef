/*
 * Serializable list of id and name pairs for one kind of customer base data. The constructor maps
 * the CustomerBaseType to an entity class (level, status or type) and loads that class's entries
 * from CrmBaseDataService into itemDatas. Entries whose id or name is null are skipped.
 */
package com.eltetec.functions.business;

import android.content.Context;

import com.eltetec.entity.CrmCustomerLevel;
import com.eltetec.entity.CrmCustomerStatus;
import com.eltetec.entity.CrmCustomerType;
import com.eltetec.functions.crm.basedata.CrmBaseDataService;
import com.eltetec.widgets.crm.utils.CustomerStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerBaseData implements Serializable {

    private List<ItemData> itemDatas = new ArrayList<ItemData>();

    public  List<ItemData> getItemDatas(){

        return itemDatas;
    }

    /**
     * The context is transient, so a deserialized instance carries only itemDatas and has a null
     * context.
     */
    private transient Context context;

    public CustomerBaseData(Context context, CustomerBaseType customerBaseType) {
       this.context = context;
        Class  clazz  = null;
        // A null customerBaseType makes the enum switch throw a NullPointerException.
        switch (customerBaseType){
            case level:
                clazz  =CrmCustomerLevel.class;
                break;
            case state:
                clazz = CrmCustomerStatus.class;
                break;
            case type:
                clazz = CrmCustomerType.class;
                break;
        }
      setCustomerBaseData(clazz);
    }

    /**
     * Entries are appended, never cleared, so calling this again adds the same items a second
     * time. A null class adds nothing.
     */
    public void setCustomerBaseData(Class class1){
       if(class1!=null){
        List<CustomerStatus> lists = CrmBaseDataService.getInstance(context).getCustomerStatusList(class1);
        for(CustomerStatus item: lists){
            if(item.getId()!=null && item.getName()!=null){
            itemDatas.add(new ItemData(item.getId(), item.getName()));
            }
        }
       }
    }

   /**
    * One selectable entry: the record id and its display name. It is Serializable like the outer
    * class, so the whole list serializes with it.
    */
   public static class ItemData implements Serializable{


       private Long  id;
       private String value;

       public ItemData(Long id, String value){
           this.id = id;
           this.value = value;
       }

              public Long getId() {
           return id;
       }

       public void setId(Long id) {
           this.id = id;
       }

       public String getValue() {
           return value;
       }

       public void setValue(String value) {
           this.value = value;
       }
   }
}

/*
 * Loads the selectable options for one customer attribute (level, status or type) from the
 * contact-data content provider. getCustomerBaseData picks the column for the requested
 * CustomerBaseType and reads it from the first cursor row. It splits the text with spliteUtil and
 * turns each entry into an ItemData with a numeric id and a display value. The result pairs those
 * items with the requested type.
 */
package com.bradatro.oa.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bradatro.oa.enums.CustomerBaseType;
import com.bradatro.oa.provider.ContactData;
import com.bradatro.oa.util.spliteUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 客户基础类型详情 包含id 和value，详见customerBaseType， 用于选择参数
 * 
 * 
 */
public class CustomerBaseData implements Serializable {
	private List<ItemData> itemDatas;
	/**
	 * 分类到类型，状态等
	 */
	private CustomerBaseType customerBaseType;

	public List<ItemData> getItemDatas() {
		return itemDatas;
	}

	public void setItemDatas(List<ItemData> itemDatas) {
		this.itemDatas = itemDatas;
	}

	public CustomerBaseType getCustomerBaseType() {
		return customerBaseType;
	}

	public void setCustomerBaseType(CustomerBaseType customerBaseType) {
		this.customerBaseType = customerBaseType;
	}

	public CustomerBaseData(CustomerBaseType customerBaseType, List<ItemData> itemDatas) {
		this.customerBaseType = customerBaseType;
		this.itemDatas = itemDatas;
	}

	/**
	 * 通过cursor获取 客户等级，状态，类型
	 * 
	 * @param context
	 * @param customerBaseType CustomerBaseType
	 */
	public static CustomerBaseData getCustomerBaseData(Context context, CustomerBaseType customerBaseType) {
		// Constants other than level, state and type leave this null, and the method then returns
		// null without querying.
		String bseType = null;
		switch (customerBaseType) {
		case level:
			bseType="customerLevel";
			break;
		case state:
			bseType="customerStatus";
			break;
		case type:
			bseType="customerType";
			break;
		default:
			break;
		}
		if (!TextUtils.isEmpty(bseType)) {
			Cursor curs = context.getContentResolver().query(ContactData.CONTENT_URI, null, null, null, null);
			try {
				// Only the first row is read. No cursor, no rows or an empty column also lead to a
				// null return.
				if (curs != null && curs.moveToNext()) {
					String customerBaseDatas = curs.getString(curs.getColumnIndex(bseType));
					if (!TextUtils.isEmpty(customerBaseDatas)) {
						CustomerBaseData customerBaseData = null;
						List<ItemData> itemDatas = new ArrayList<CustomerBaseData.ItemData>();
						// 每项格式为 "id|value"
						String[] customerLevels = spliteUtil.spliteContactData(customerBaseDatas);
						for (int i = 0; i < customerLevels.length; i++) {
							if (!TextUtils.isEmpty(customerLevels[i])) {
								// The value is everything after the first '|', so "3|A|B" gives id
								// "3" and value "A|B".
								String value = customerLevels[i].substring(customerLevels[i].indexOf("|") + 1,
										customerLevels[i].length());
								String id = customerLevels[i].substring(0, customerLevels[i].indexOf("|"));
								// Entries with an empty id or an empty value are skipped rather
								// than added.
								if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(value)) {
									itemDatas.add(new ItemData(Long.parseLong(id), value));
								}
							}
						}
						customerBaseData = new CustomerBaseData(customerBaseType, itemDatas);
						return customerBaseData;
					}
				}
			} finally {
				if (curs != null) {
					curs.close();
				}
			}
		}
		return null;
	}

	

	public static class ItemData implements Serializable {
		private Long id;
	    private String value;
	    public ItemData(Long id, String value) {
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

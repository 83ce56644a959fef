/*
 * Defines one row of the customer menu configuration table, where each row pairs a customer field
 * name with the title shown for it, plus a type and a reserved column. The @Entity annotation and
 * the string constants supply the table name, content URI and column names used with a
 * ContentResolver. PROJECTION lists the same five columns in the annotation's order.
 * getCustomerTitle looks up a field name in rows already loaded into a list and returns its
 * display title, and JSONENU holds a built-in menu description in the same field and title shape.
 */
package com.bradatro.oa.provider;

import android.net.Uri;
import android.text.TextUtils;

import com.bradatro.oa.im.improvider.Entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 客户菜单
 */
@Entity(table = CustomerConfigurationMenuShow.TABLE_NAME
	    , uriIdentity = 11
	    , fields = { CustomerConfigurationMenuShow.ID,
	    		CustomerConfigurationMenuShow.FIELDNAME,
	    		CustomerConfigurationMenuShow.TITLENAME,
	    		CustomerConfigurationMenuShow.TYPE,
	    		CustomerConfigurationMenuShow.PROPERTY1
	    		})
public class CustomerConfigurationMenuShow implements Serializable {
	
	// The annotation reads this constant, and CONTENT_URI uses the same string as its path, so the
	// schema and the URI refer to one table.
	public static final String TABLE_NAME = "customerconfigurationmenushow";
    public static final Uri CONTENT_URI 
    	= Uri.parse("content://com.bradatro.oa.provider.OaProviders/customerconfigurationmenushow");
    // Uses "_id" as the key column name, which Android cursor adapters require.
    public static final String ID = "_id";
    public static final String FIELDNAME = "fieldName"; //字段名称
    public static final String TITLENAME = "titleName"; //标题名称
    public static final String TYPE = "type"; //类型
    public static final String PROPERTY1 = "property1"; //保留
    
    // Lists the same five columns, in the same order as the annotation's fields, for queries that
    // want every column.
    public static final String[] PROJECTION = new String[] {
    	ID,
    	FIELDNAME,
    	TITLENAME,
    	TYPE,
    	PROPERTY1
    };
    // JSON text with a "success" flag and a "messages" array. Each entry has an id, a fieldName of
    // the kind looked up by getCustomerTitle, a titleName, and isBuiltIn, isChoosable and isNull
    // flags. Entries are not sorted by id (2 comes before 1), and some titles keep a "@@" suffix
    // as written.
    public static final String JSONENU = "{\"success\":true,\"messages\":["
    		+ "{\"id\":0,\"fieldName\":\"code\",\"titleName\":\"客户编号@@\",\"isBuiltIn\":true,\"isChoosable\":true,\"isNull\":true},"
    		+ "{\"id\":2,\"fieldName\":\"briefName\",\"titleName\":\"客户名称@@\",\"isBuiltIn\":true,\"isChoosable\":true,\"isNull\":false},"
    		+ "{\"id\":1,\"fieldName\":\"name\",\"titleName\":\"客户全称@@\",\"isBuiltIn\":true,\"isChoosable\":true,\"isNull\":true},"
    		+ "{\"id\":19,\"fieldName\":\"phone\",\"titleName\":\"联系电话@@\",\"isBuiltIn\":true,\"isChoosable\":true,\"isNull\":false},"
    		+ "{\"id\":4,\"fieldName\":\"level\",\"titleName\":\"客户级别@@\",\"isBuiltIn\":true,\"isChoosable\":true,\"isNull\":true},"
    		+ "{\"id\":5,\"fieldName\":\"scale\",\"titleName\":\"企业人数@@\",\"isBuiltIn\":true,\"isChoosable\":true,\"isNull\":true},"
    		+ "{\"id\":6,\"fieldName\":\"type\",\"titleName\":\"客户类型@@\",\"isBuiltIn\":true,\"isChoosable\":true,\"isNull\":false},"
    		+ "{\"id\":7,\"fieldName\":\"status\",\"titleName\":\"客户状态@@\",\"isBuiltIn\":true,\"isChoosable\":true,\"isNull\":false},"
    		+ "{\"id\":8,\"fieldName\":\"saleVolume\",\"titleName\":\"销售规模@@\",\"isBuiltIn\":true,\"isChoosable\":true,\"isNull\":true},"
    		+ "{\"id\":9,\"fieldName\":\"ownership\",\"titleName\":\"所有制性质@@\",\"isBuiltIn\":true,\"isChoosable\":true,\"isNull\":true},"
    		+ "{\"id\":11,\"fieldName\":\"address\",\"titleName\":\"地址\",\"isBuiltIn\":true,\"isChoosable\":true,\"isNull\":true},"
    		+ "{\"id\":12,\"fieldName\":\"englishName\",\"titleName\":\"英文名称\",\"isBuiltIn\":true,\"isChoosable\":true,\"isNull\":true},"
    		+ "{\"id\":13,\"fieldName\":\"busiCertNum\",\"titleName\":\"营业执照\",\"isBuiltIn\":true,\"isChoosable\":true,\"isNull\":true},"
    		+ "{\"id\":14,\"fieldName\":\"fax\",\"titleName\":\"传真\",\"isBuiltIn\":true,\"isChoosable\":true,\"isNull\":true},"
    		+ "{\"id\":15,\"fieldName\":\"website\",\"titleName\":\"网址\",\"isBuiltIn\":true,\"isChoosable\":true,\"isNull\":true},"
    		+ "{\"id\":16,\"fieldName\":\"email\",\"titleName\":\"邮箱\",\"isBuiltIn\":true,\"isChoosable\":true,\"isNull\":true},"
    		+ "{\"id\":17,\"fieldName\":\"zipCode\",\"titleName\":\"邮政编码\",\"isBuiltIn\":true,\"isChoosable\":true,\"isNull\":true},"
    		+ "{\"id\":18,\"fieldName\":\"remark\",\"titleName\":\"备注\",\"isBuiltIn\":true,\"isChoosable\":true,\"isNull\":true},"
    		+ "{\"id\":22,\"fieldName\":\"setupDate\",\"titleName\":\"成立日期\",\"isBuiltIn\":true,\"isChoosable\":true,\"isNull\":true},"
    		+ "{\"id\":23,\"fieldName\":\"createDate\",\"titleName\":\"录入时间\",\"isBuiltIn\":true,\"isChoosable\":true,\"isNull\":true},"
    		+ "{\"id\":24,\"fieldName\":\"createUserName\",\"titleName\":\"录入人\",\"isBuiltIn\":true,\"isChoosable\":true,\"isNull\":true},"
    		+ "{\"id\":25,\"fieldName\":\"salesName\",\"titleName\":\"负责人\",\"isBuiltIn\":true,\"isChoosable\":true,\"isNull\":true},"
    		+ "{\"id\":26,\"fieldName\":\"nextFollowupContent\",\"titleName\":\"下次跟进内容\",\"isBuiltIn\":true,\"isChoosable\":true,\"isNull\":true},"
    		+ "{\"id\":27,\"fieldName\":\"nextFollowupDate\",\"titleName\":\"下次跟进时间\",\"isBuiltIn\":true,\"isChoosable\":true,\"isNull\":true},"
    		+ "{\"id\":28,\"fieldName\":\"x\",\"titleName\":\"经度\",\"isBuiltIn\":true,\"isChoosable\":true,\"isNull\":true},"
    		+ "{\"id\":29,\"fieldName\":\"y\",\"titleName\":\"纬度\",\"isBuiltIn\":true,\"isChoosable\":true,\"isNull\":true},"
    		+ "{\"id\":30,\"fieldName\":\"mainBusiness\",\"titleName\":\"主营业务\",\"isBuiltIn\":true,\"isChoosable\":true,\"isNull\":true}"
    		+ "]} \"";
    // Scans the list in order and returns the title of the first row whose field name equals
    // fieldName, so when field names repeat the earlier row wins. It returns "" when nothing
    // matches, including when fieldName is null, because equals(null) is false. A null list throws
    // NullPointerException. Example: rows ("phone","A") then ("phone","B") with fieldName "phone"
    // give "A".
    public static String getCustomerTitle(ArrayList<CustomerConfigurationMenuShow> customerMenuList, String fieldName){
    	String str = "";
    	for(CustomerConfigurationMenuShow item : customerMenuList){
    		String ff = item.getFieldName();
    		// Skips rows with a null or empty field name, which also keeps ff.equals from being
    		// called on null.
    		if( ! TextUtils.isEmpty(ff) && ff.equals(fieldName) ){
    			// The title is returned as stored, so a matching row with a null title yields null
    			// rather than "".
    			str = item.getTitleName();
    			break;
    		}
    	}
    	return str;
    }
	/** 主键生成 */
	private Long id;
	/** 字段名称 */
	private String fieldName;
	/** 类型 */
	private String type;
	/** 标题 */
	private String titleName;
	/** 保留 */
	private String property1;
	public CustomerConfigurationMenuShow(){
		
	}
	// Parameters come in column order (id, fieldName, titleName, type, property1), which differs
	// from the field declarations where type precedes titleName. Callers must follow the parameter
	// order.
	public CustomerConfigurationMenuShow(Long id,
			String fieldName,
			String titleName,
			String type,
			String property1) {
		this.id = id;
		this.fieldName = fieldName;
		this.titleName = titleName;
		this.type = type;
		this.property1 = property1;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getTitleName() {
		return titleName;
	}
	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getProperty1() {
		return property1;
	}
	public void setProperty1(String property1) {
		this.property1 = property1;
	}
	
	// Prints all five fields for logging; unset fields appear as "null".
	@Override
	public String toString() {
		return "CustomerConfigurationMenuShow [id=" + id + ", fieldName="
				+ fieldName + ", titleName=" + titleName + ", type=" + type
				+ ", property1=" + property1 + "]";
	}
}

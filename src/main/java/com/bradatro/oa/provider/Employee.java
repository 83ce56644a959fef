/*
 * Maps one employee contact row: names, employee number, phone numbers, QQ number, email,
 * department id, favourite flag, photo bytes, sex and a sort key. save converts the object with
 * toContentValues and inserts it into the employee table through the content provider. The nested
 * EmployeeView describes a joined employee_view with its own URI whose projection adds the
 * department name; deptName on this class holds that value, since it is not an employee column.
 * PROJECTION and the annotation both end with a "userName" column that no field of this class
 * carries.
 */
package com.bradatro.oa.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.bradatro.oa.im.improvider.Entity;
import com.bradatro.oa.interfaces.IOaInterface;

import java.util.Arrays;

@Entity(table = Employee.TABLE_NAME, uriIdentity = 43, fields = { "_id", "c_name", "e_name", "emp_num", "mobile_num", "office_num", "qq_num", "email", "dept_id", "is_fav_contact", "photo", "sex", "nameSort", "userName" })
public class Employee implements IOaInterface {
	public static final String TABLE_NAME = "employee";
    public static final Uri CONTENT_URI 
    	= Uri.parse("content://com.bradatro.oa.provider.OaProviders/employee");
    public static final String ID = "_id";		 //主键生成
    public static final String C_NAME = "c_name";		 //中文名
    public static final String E_NAME = "e_name";		 //英文名
    public static final String EMP_NUM = "emp_num";		     //员工编号
    public static final String MOBILE_NUM = "mobile_num";	 //手机
    public static final String OFFICE_NUM = "office_num";    //办公室电话
    public static final String QQ_NUM = "qq_num";	         //QQ
    public static final String EMAIL = "email";	             //邮箱
    public static final String DEPT_ID = "dept_id";	         //所属部门ID
    public static final String IS_FAV_CONTACT = "is_fav_contact";	//是否是收藏联系人
    public static final String PHOTO = "photo";	                    //头像图片
    public static final String SEX = "sex";
    public static final String MALE = "男";
    public static final String FEMALE = "女";
    public static final String NAMESORT ="nameSort";
    public static final String[] PROJECTION = new String[] {
    	ID,
	    C_NAME, 
	    E_NAME, 
	    EMP_NUM,     
	    MOBILE_NUM,
	    OFFICE_NUM,
	    QQ_NUM,   
	    EMAIL,	  
	    DEPT_ID,	  
	    IS_FAV_CONTACT,
	    PHOTO,
	    SEX,
	    NAMESORT,
	    "userName"
    };
	/** 主键生成 */
	private int _id;
	/** 中文名 */
	private String cName;
	/** 英文名 */
	private String eName;
	/** 员工编号 */
	private String empNum;
	/** 手机 */
	private String mobileNum;
	/** 办公室电话 */
	private String officeNum;
	/** QQ */
	private String qqNum;
	/** 邮箱*/
	private String email;
	/** 所属部门ID */
	private int deptId;
	/** 部门名称 */
	private String deptName;
	/** 是否是收藏联系人 */
	private boolean isFavContact = false;
	/** 头像图片 */
	private byte[] photo = null;
	private String sex;
	private String nameSort;
	public Employee(){
	}
	
	// Parameters follow the field order. deptName is kept only in memory and is not written by
	// save.
	public Employee(int _id, String cName, String eName, String empNum,
			String mobileNum, String officeNum, String qqNum, String email,
			int deptId,String deptName, boolean isFavContact, byte[] photo,String sex,String nameSort) {
		super();
		this._id = _id;
		this.cName = cName;
		this.eName = eName;
		this.empNum = empNum;
		this.mobileNum = mobileNum;
		this.officeNum = officeNum;
		this.qqNum = qqNum;
		this.email = email;
		this.deptId = deptId;
		this.deptName =deptName;
		this.isFavContact = isFavContact;
		this.photo = photo;
		this.sex = sex;
		this.nameSort = nameSort;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	public String geteName() {
		return eName;
	}

	public void seteName(String eName) {
		this.eName = eName;
	}

	public String getEmpNum() {
		return empNum;
	}

	public void setEmpNum(String empNum) {
		this.empNum = empNum;
	}

	public String getMobileNum() {
		return mobileNum;
	}

	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}

	public String getOfficeNum() {
		return officeNum;
	}

	public void setOfficeNum(String officeNum) {
		this.officeNum = officeNum;
	}

	public String getQqNum() {
		return qqNum;
	}

	public void setQqNum(String qqNum) {
		this.qqNum = qqNum;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getDeptId() {
		return deptId;
	}

	public void setDeptId(int deptId) {
		this.deptId = deptId;
	}
	public boolean isFavContact() {
		return isFavContact;
	}
	public void setFavContact(boolean isFavContact) {
		this.isFavContact = isFavContact;
	}
	
	public byte[] getPhoto() {
		return photo;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}
	
	// The view's field list is the employee columns with the department "name" column inserted
	// after dept_id.
	@Entity(table = "employee_view", uriIdentity = 45, fields = { "_id", "c_name", "e_name", "emp_num", "mobile_num", "office_num", "qq_num", "email", "dept_id", "name", "is_fav_contact", "photo", "sex", "nameSort", "userName" })
	public interface EmployeeView {
		// Qualified with the aliases from JOIN_TABLE_NAME because both tables have an "_id"
		// column, and a bare "_id" would be ambiguous in the join.
		public static final String E_ID = "e._id";
		public static final String D_ID = "d._id";
		// The department table's name column as it appears in the joined result.
		public static final String DEPT_NAME = "name";
		public static final String JOIN_TABLE_NAME = "employee as e join department as d " ;
		public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders/employee_view");
		// Uses the same order as PROJECTION but starts with "e._id", adds the department name
		// after DEPT_ID, and leaves out "userName".
		public static final String[] PROJECTION = new String[] {
			E_ID,
		    C_NAME, 
		    E_NAME, 
		    EMP_NUM,     
		    MOBILE_NUM,
		    OFFICE_NUM,
		    QQ_NUM,   
		    EMAIL,	  
		    DEPT_ID,	 
		    DEPT_NAME,
		    IS_FAV_CONTACT,
		    PHOTO,
		    SEX,
		    NAMESORT
        };

	}
	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
	
	public String getNameSort() {
		return nameSort;
	}

	public void setNameSort(String nameSort) {
		this.nameSort = nameSort;
	}
	
    // Returns the inserted row's URI. A null context, or any exception during conversion or
    // insert, gives null because the exception is swallowed.
    public Uri save(Context mContext) {
        Uri result = null;
        if (mContext == null) {
            return null;
        }
        try {
            ContentValues values = toContentValues();
            result = mContext.getContentResolver().insert(CONTENT_URI, values);
        } catch (Exception e) {
        }
        return result;
    }
    
    // Writes _id explicitly, so an object whose id was never set stores key 0. The favourite flag
    // and photo bytes are stored as a boolean and a byte array, and deptName is skipped because it
    // belongs to the department table.
    private ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ID, _id);
        values.put(C_NAME, cName);
        values.put(E_NAME, eName);
        values.put(EMP_NUM, empNum);
        values.put(MOBILE_NUM, mobileNum);
        values.put(OFFICE_NUM, officeNum);
        values.put(QQ_NUM, qqNum);
        values.put(EMAIL, email);
        values.put(DEPT_ID, deptId);
        values.put(IS_FAV_CONTACT, isFavContact);
        values.put(PHOTO, photo);
        values.put(SEX, sex);
        values.put(NAMESORT, nameSort);
        return values;
    }
    
	@Override
	public String toString() {
		// Arrays.toString prints the photo's byte values, or "null", instead of the array's
		// identity, so a large photo makes this string long.
		return "Employee [_id=" + _id + ", cName=" + cName + ", eName="
				+ eName + ", empNum=" + empNum + ", mobileNum=" + mobileNum
				+ ", officeNum=" + officeNum + ", qqNum=" + qqNum + ", email="
				+ email + ", deptId=" + deptId + ", deptName=" + deptName
				+ ", isFavContact=" + isFavContact + ", photo="
				+ Arrays.toString(photo) + ", sex=" + sex + ", nameSort="
				+ nameSort + "]";
	}
	
}

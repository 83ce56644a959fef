/*
 * A serializable entity for one contactdata row, holding nine customer attributes as strings. The
 * @Entity annotation names its table, its column list and a uriIdentity of 4. CONTENT_URI
 * addresses the same table, and save inserts the current field values through the ContentResolver.
 */
package com.bradatro.oa.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.bradatro.oa.im.improvider.Entity;
import com.bradatro.oa.interfaces.IOaInterface;

import java.io.Serializable;

@Entity(uriIdentity=4, fields = {
		"_id"
		,ContactData.CONTACTMETHOD
		,ContactData.CUSTOMERSOURCE
		,ContactData.CUSTOMERSTATUS
		,ContactData.CUSTOMERTYPE
		,ContactData.CUSTOMERLEVEL
		,ContactData.OWNERSHIP
		,ContactData.COMPANYSCALE
		,ContactData.CUSTOMERSALEVOLUME
		,ContactData.CONTACTTYPE
		,"userName"
		}, table = ContactData.TABLE_NAME)
public class ContactData implements Serializable,IOaInterface {


	// BaseDataLoadJob queries this URI to decide whether contact data has been loaded.
	public final static Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders/contactdata");
    public final static String TABLE_NAME="contactdata";
	public final static String OWNERSHIP = "ownership";
    public final static String COMPANYSCALE = "companyScale";
    public final static String CONTACTMETHOD = "contactMethod";
    public final static String CONTACTTYPE = "contactType";
    public final static String CUSTOMERLEVEL = "customerLevel";
    public final static String CUSTOMERSALEVOLUME = "customerSaleVolume";
    public final static String CUSTOMERSOURCE = "customerSource";
    public final static String CUSTOMERSTATUS = "customerStatus";
    public final static String CUSTOMERTYPE = "customerType";
    // Lists the same columns in the same order as the @Entity fields.
    public final static String[] PROJECTION = new String[]{
    	"_id", ContactData.CONTACTMETHOD, ContactData.CUSTOMERSOURCE, ContactData.CUSTOMERSTATUS, ContactData.CUSTOMERTYPE, ContactData.CUSTOMERLEVEL, ContactData.OWNERSHIP, ContactData.COMPANYSCALE, ContactData.CUSTOMERSALEVOLUME, ContactData.CONTACTTYPE, "userName",
    	};
	
	// Any of these may be null; a null is written as a null column value on save.
	private String contactMethod;	
	private String customerSource;
	private String customerStatus;
	private String customerType;
	private String customerLevel;
	private String ownership;
	private String companyScale;
	private String customerSaleVolume;
	private String contactType;

	public String getContactMethod() {
		return contactMethod;
	}

	public void setContactMethod(String contactMethod) {
		this.contactMethod = contactMethod;
	}

	public String getCustomerSource() {
		return customerSource;
	}

	public void setCustomerSource(String customerSource) {
		this.customerSource = customerSource;
	}

	public String getCustomerStatus() {
		return customerStatus;
	}

	public void setCustomerStatus(String customerStatus) {
		this.customerStatus = customerStatus;
	}

	public String getCustomerType() {
		return customerType;
	}

	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}

	public String getCustomerLevel() {
		return customerLevel;
	}

	public void setCustomerLevel(String customerLevel) {
		this.customerLevel = customerLevel;
	}

	public String getOwnership() {
		return ownership;
	}

	public void setOwnership(String ownership) {
		this.ownership = ownership;
	}

	public String getCompanyScale() {
		return companyScale;
	}

	public void setCompanyScale(String companyScale) {
		this.companyScale = companyScale;
	}

	public String getCustomerSaleVolume() {
		return customerSaleVolume;
	}

	public void setCustomerSaleVolume(String customerSaleVolume) {
		this.customerSaleVolume = customerSaleVolume;
	}

	public String getContactType() {
		return contactType;
	}

	public void setContactType(String contactType) {
		this.contactType = contactType;
	}

	
	// Returns null when no context is given; otherwise it returns whatever URI the provider's
	// insert gives back.
	public Uri save(Context mContext){
		if(mContext==null)return null;
		return mContext.getContentResolver().insert(CONTENT_URI,toContentValues());
	}
	// The keys are the column constants, so they match the entity's column names. Only the nine
	// customer attributes are put; _id and userName are not part of these values.
	private ContentValues toContentValues(){
		ContentValues values = new ContentValues();
			values.put(CONTACTMETHOD, this.contactMethod);
			values.put(CUSTOMERSOURCE, this.customerSource);
			values.put(CUSTOMERSTATUS, this.customerStatus);
			values.put(CUSTOMERTYPE, this.customerType);
			values.put(CUSTOMERLEVEL, this.customerLevel);
			values.put(OWNERSHIP, this.ownership);
			values.put(COMPANYSCALE, this.companyScale);
			values.put(CUSTOMERSALEVOLUME, this.customerSaleVolume);
			values.put(CONTACTTYPE, this.contactType);
			
		return values;
	}
	
}

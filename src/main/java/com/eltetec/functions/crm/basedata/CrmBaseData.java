/*
 * Turns the JSON reply of the CRM base-data request into one holder of ten lists of CRM entities,
 * such as customer level, type, status, source, area and industry. getContactData reads the
 * boolean "success" and, only when it is true, walks the "messages" object. For each known key
 * present, it converts every array entry that has both an id and a name into the matching entity,
 * then stores all ten lists through the setters. CrmBaseDataService reads the lists back through
 * the getters when it persists them. When success is false the method returns null instead of a
 * holder.
 */
package com.eltetec.functions.crm.basedata;

import com.eltetec.entity.CrmCustomerArea;
import com.eltetec.entity.CrmCustomerIndustry;
import com.eltetec.entity.CrmCustomerLevel;
import com.eltetec.entity.CrmCustomerOwnership;
import com.eltetec.entity.CrmCustomerSaleVolume;
import com.eltetec.entity.CrmCustomerScale;
import com.eltetec.entity.CrmCustomerSource;
import com.eltetec.entity.CrmCustomerStatus;
import com.eltetec.entity.CrmCustomerType;
import com.eltetec.entity.CrmFollowUpMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every list is null until set; after a successful getContactData all ten are non-null but may be
 * empty, so callers iterating them on that path need no null check.
 */
public class CrmBaseData {
	private List<CrmCustomerArea> customerAreaList;
	private List<CrmCustomerIndustry> customerIndustryList;
	private List<CrmCustomerLevel> customerLevelList;
	private List<CrmCustomerOwnership> customerOwnershipList;
	private List<CrmCustomerSaleVolume> customerSaleVolumeList;
	private List<CrmCustomerScale> customerScaleList;
	private List<CrmCustomerSource> customerSourceList;
	private List<CrmCustomerStatus> customerStatusList;
	private List<CrmCustomerType> customerTypeList;
	private List<CrmFollowUpMethod> followMethodList;
	
	
	public List<CrmCustomerArea> getCustomerAreaList() {
		return customerAreaList;
	}
	public void setCustomerAreaList(List<CrmCustomerArea> customerAreaList) {
		this.customerAreaList = customerAreaList;
	}
	public List<CrmCustomerIndustry> getCustomerIndustryList() {
		return customerIndustryList;
	}
	public void setCustomerIndustryList(
			List<CrmCustomerIndustry> customerIndustryList) {
		this.customerIndustryList = customerIndustryList;
	}
	public List<CrmCustomerLevel> getCustomerLevelList() {
		return customerLevelList;
	}
	public void setCustomerLevelList(List<CrmCustomerLevel> customerLevelList) {
		this.customerLevelList = customerLevelList;
	}
	public List<CrmCustomerOwnership> getCustomerOwnershipList() {
		return customerOwnershipList;
	}
	public void setCustomerOwnershipList(
			List<CrmCustomerOwnership> customerOwnershipList) {
		this.customerOwnershipList = customerOwnershipList;
	}
	public List<CrmCustomerSaleVolume> getCustomerSaleVolumeList() {
		return customerSaleVolumeList;
	}
	public void setCustomerSaleVolumeList(
			List<CrmCustomerSaleVolume> customerSaleVolumeList) {
		this.customerSaleVolumeList = customerSaleVolumeList;
	}
	public List<CrmCustomerScale> getCustomerScaleList() {
		return customerScaleList;
	}
	public void setCustomerScaleList(List<CrmCustomerScale> customerScaleList) {
		this.customerScaleList = customerScaleList;
	}
	public List<CrmCustomerSource> getCustomerSourceList() {
		return customerSourceList;
	}
	public void setCustomerSourceList(List<CrmCustomerSource> customerSourceList) {
		this.customerSourceList = customerSourceList;
	}
	public List<CrmCustomerStatus> getCustomerStatusList() {
		return customerStatusList;
	}
	public void setCustomerStatusList(List<CrmCustomerStatus> customerStatusList) {
		this.customerStatusList = customerStatusList;
	}
	public List<CrmCustomerType> getCustomerTypeList() {
		return customerTypeList;
	}
	public void setCustomerTypeList(List<CrmCustomerType> customerTypeList) {
		this.customerTypeList = customerTypeList;
	}
	public List<CrmFollowUpMethod> getFollowMethodList() {
		return followMethodList;
	}
	public void setFollowMethodList(List<CrmFollowUpMethod> followMethodList) {
		this.followMethodList = followMethodList;
	}
	/**
	 * org.json throws JSONException if "success" is missing or not a boolean, if "messages" is
	 * missing or not an object, or if an entry's id cannot be read as a long; an array element
	 * that is not an object raises ClassCastException. Keys absent from messages just leave their
	 * list empty. Example: messages {"customerLevel":[{"id":1,"name":"A"},{"name":"B"}]} gives one
	 * CrmCustomerLevel with id 1, skips the second entry, and leaves nine empty lists.
	 */
	public static CrmBaseData getContactData(JSONObject json) throws Exception{
		CrmBaseData crmBaseData = null;
		if(json.getBoolean("success")){
			JSONObject obj = json.getJSONObject("messages");
			// The lists are built in locals and attached only at the end, so an exception midway
			// leaves no partly filled holder reachable by the caller.
			crmBaseData = new CrmBaseData();
			List<CrmCustomerArea> customerAreaList = new ArrayList<CrmCustomerArea>();
			List<CrmCustomerIndustry> customerIndustryList = new ArrayList<CrmCustomerIndustry>();
			List<CrmCustomerLevel> customerLevelList = new ArrayList<CrmCustomerLevel>();
			List<CrmCustomerOwnership> customerOwnershipList = new ArrayList<CrmCustomerOwnership>();
			List<CrmCustomerSaleVolume> customerSaleVolumeList = new ArrayList<CrmCustomerSaleVolume>();
			List<CrmCustomerScale> customerScaleList = new ArrayList<CrmCustomerScale>();
			List<CrmCustomerSource> customerSourceList = new ArrayList<CrmCustomerSource>();
			List<CrmCustomerStatus> customerStatusList = new ArrayList<CrmCustomerStatus>();
			List<CrmCustomerType> customerTypeList = new ArrayList<CrmCustomerType>();
			List<CrmFollowUpMethod> followMethodList = new ArrayList<CrmFollowUpMethod>();
			// A single reference holds the current entry across all ten loops; each loop reassigns
			// it before reading.
			JSONObject jObject;
			// Each block below follows the same pattern: look up the key, walk the array by index,
			// and keep only entries carrying both id and name. Entries missing either are skipped
			// silently instead of failing the whole parse.
			if(obj.has("customerLevel")){
				JSONArray jArray = obj.getJSONArray("customerLevel");
				if(jArray != null){
					int length = jArray.length();
					for(int i = 0; i !=length;i++){
						jObject = (JSONObject) jArray.get(i);
						if(jObject.has("name") && jObject.has("id")){
							// getLong accepts a number or a numeric string, so "7" and 7 both give
							// 7, while a value like "abc" throws and aborts the entire parse.
							customerLevelList.add(new CrmCustomerLevel(jObject.getLong("id"), jObject.getString("name")));
						}
					}
				}
			}
			if(obj.has("customerOwnership")){
				JSONArray jArray = obj.getJSONArray("customerOwnership");
				if(jArray != null){
					int length = jArray.length();
					for(int i = 0; i !=length;i++){
						jObject = (JSONObject) jArray.get(i);
						if(jObject.has("name") && jObject.has("id")){
							customerOwnershipList.add(new CrmCustomerOwnership(jObject.getLong("id"), jObject.getString("name")));
						}
					}
				}
			}
			if(obj.has("customerType")){
				JSONArray jArray = obj.getJSONArray("customerType");
				if(jArray != null){
					int length = jArray.length();
					for(int i = 0; i !=length;i++){
						jObject = (JSONObject) jArray.get(i);
						if(jObject.has("name") && jObject.has("id")){
							customerTypeList.add(new CrmCustomerType(jObject.getLong("id"), jObject.getString("name")));
						}
					}
				}
			}
			if(obj.has("customerStatus")){
				JSONArray jArray = obj.getJSONArray("customerStatus");
				if(jArray != null){
					int length = jArray.length();
					for(int i = 0; i !=length;i++){
						jObject = (JSONObject) jArray.get(i);
						if(jObject.has("name") && jObject.has("id")){
							customerStatusList.add(new CrmCustomerStatus(jObject.getLong("id"), jObject.getString("name")));
						}
					}
				}
			}
			if(obj.has("customerSource")){
				JSONArray jArray = obj.getJSONArray("customerSource");
				if(jArray != null){
					int length = jArray.length();
					for(int i = 0; i !=length;i++){
						jObject = (JSONObject) jArray.get(i);
						if(jObject.has("name") && jObject.has("id")){
							customerSourceList.add(new CrmCustomerSource(jObject.getLong("id"), jObject.getString("name")));
						}
					}
				}
			}
			// The reply key here is "companyScale", while the target is the customer scale list.
			if(obj.has("companyScale")){
				JSONArray jArray = obj.getJSONArray("companyScale");
				if(jArray != null){
					int length = jArray.length();
					for(int i = 0; i !=length;i++){
						jObject = (JSONObject) jArray.get(i);
						if(jObject.has("name") && jObject.has("id")){
							customerScaleList.add(new CrmCustomerScale(jObject.getLong("id"), jObject.getString("name")));
						}
					}
				}
			}
			if(obj.has("customerSaleVolume")){
				JSONArray jArray = obj.getJSONArray("customerSaleVolume");
				if(jArray != null){
					int length = jArray.length();
					for(int i = 0; i !=length;i++){
						jObject = (JSONObject) jArray.get(i);
						if(jObject.has("name") && jObject.has("id")){
							customerSaleVolumeList.add(new CrmCustomerSaleVolume(jObject.getLong("id"), jObject.getString("name")));
						}
					}
				}
			}
			// The reply key here is "contactMethod", while the target is the follow-up method
			// list.
			if(obj.has("contactMethod")){
				JSONArray jArray = obj.getJSONArray("contactMethod");
				if(jArray != null){
					int length = jArray.length();
					for(int i = 0; i !=length;i++){
						jObject = (JSONObject) jArray.get(i);
						if(jObject.has("name") && jObject.has("id")){
							followMethodList.add(new CrmFollowUpMethod(jObject.getLong("id"), jObject.getString("name")));
						}
					}
				}
			}
			// Area and industry entries may carry a parentId. Unlike the other lists, they are
			// built through setters so that parentId can stay unset. For example,
			// {"id":3,"name":"X"} keeps whatever parentId the new entity starts with.
			if(obj.has("area")){
				JSONArray jArray = obj.getJSONArray("area");
				if(jArray != null){
					int length = jArray.length();
					for(int i = 0; i !=length;i++){
						jObject = (JSONObject) jArray.get(i);
						if(jObject.has("id") && jObject.has("name")){
							CrmCustomerArea item = new CrmCustomerArea();
							item.setId(jObject.getLong("id"));
							item.setName(jObject.getString("name"));
							// parentId is read only when present; a present but non-numeric value
							// throws, just as an unreadable id does.
							if(jObject.has("parentId")){
								item.setParentId(jObject.getLong("parentId"));
							}
							customerAreaList.add(item);
						}
					}
				}
			}
			if(obj.has("industry")){
				JSONArray jArray = obj.getJSONArray("industry");
				if(jArray != null){
					int length = jArray.length();
					for(int i = 0; i !=length;i++){
						jObject = (JSONObject) jArray.get(i);
						if(jObject.has("id") && jObject.has("name")){
							CrmCustomerIndustry item = new CrmCustomerIndustry();
							item.setId(jObject.getLong("id"));
							item.setName(jObject.getString("name"));
							if(jObject.has("parentId")){
								item.setParentId(jObject.getLong("parentId"));
							}
							customerIndustryList.add(item);
						}
					}
				}
			}
			// The lists are handed over as they are, so the holder keeps these ArrayList
			// instances; each one is set even when empty.
			crmBaseData.setCustomerAreaList(customerAreaList);
			crmBaseData.setCustomerIndustryList(customerIndustryList);
			crmBaseData.setCustomerLevelList(customerLevelList);
			crmBaseData.setCustomerOwnershipList(customerOwnershipList);
			crmBaseData.setCustomerSaleVolumeList(customerSaleVolumeList);
			crmBaseData.setCustomerScaleList(customerScaleList);
			crmBaseData.setCustomerSourceList(customerSourceList);
			crmBaseData.setCustomerStatusList(customerStatusList);
			crmBaseData.setCustomerTypeList(customerTypeList);
			crmBaseData.setFollowMethodList(followMethodList);
		}
		return crmBaseData;
		
	}
}

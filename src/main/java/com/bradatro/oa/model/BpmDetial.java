/*
 * Turns a JSON array of display entries into BpmDetial label/value pairs, one per element and in
 * the same order. For type L the value is an array that is flattened into numbered lines; for
 * other types the value is read as a string. A JSONException from any element propagates to the
 * caller, so one bad element fails the whole list.
 */
package com.bradatro.oa.model;

import com.bradatro.oa.im.imenum.BpmDetialsType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BpmDetial {
  private BpmDetialsType type;
  private String label; //title
  private String value;
  public BpmDetialsType getType() {
	return type;
  }
  public void setType(BpmDetialsType type) {
	this.type = type;
  }
  public String getLabel() {
	return label;
  }
  public void setLabel(String label) {
	this.label = label;
  }
  public String getValue() {
	return value;
  }
  public void setValue(String value) {
	this.value = value;
  }
  
  
  public static List<BpmDetial> getBpmDetials(JSONArray  jsonArray) throws JSONException{
	  List<BpmDetial> list = new ArrayList<BpmDetial>();
	  for(int i = 0 ;i<jsonArray.length();i++){
		  JSONObject detialObj = jsonArray.getJSONObject(i);
		  BpmDetial detial = new BpmDetial();
		  detial.setType(detialObj.has("type")?BpmDetialsType.valueOf(detialObj.getString("type")):null);
		  detial.setLabel(detialObj.has("label")?detialObj.getString("label"):"");
		  // Without a value key the value stays null, while a missing label becomes an empty
		  // string.
		  if(detialObj.has("value")){
			  if(detial.getType()!=null && detial.getType() == BpmDetialsType.L){
				  JSONArray detialArr = detialObj.getJSONArray("value");
				  StringBuffer value = new StringBuffer();
				  // Numbers the lines from 1 and puts a newline between them but none after the
				  // last, e.g. ["a","b"] becomes "1: a\n2: b".
				  for(int j=0; j<detialArr.length(); j++){
					  value.append(j+1).append(": ").append(detialArr.getString(j).toString());
					  if(j != detialArr.length()-1){
						  value.append("\n");
					  }
				  }
				  detial.setValue(value.toString());
			  } else {
				  detial.setValue(detialObj.getString("value")); 
			  }
		  }
		  list.add(detial);
	  }
	  return list;
  }
}

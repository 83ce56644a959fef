/*
 * Wraps org.json lookups and puts so that a missing key or a wrong type gives null, or is skipped,
 * instead of throwing JSONException. Only JSONException is caught, so a null obj still throws
 * NullPointerException. toJsonObject builds an object from alternating key and value arguments.
 */
package com.bradatro.platform.service;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper
{
    /**
     * Gets a JSONObject by name from the given JSONObject, if
     * it does not exist a null will be returned (no exception)
     *
     * @param obj JSONObject to get from
     * @param name name of the JsonObject to retrieve
     *
     * @return Object
     */
    public static JSONObject getJSONObject(JSONObject obj, String name)
    {
        JSONObject value = null;
        try {
            // A key that is present but not an object also throws JSONException, so it returns
            // null as well.
            value = obj.getJSONObject(name);
        } catch (JSONException e) {
            // do nothing, result will be null due to exception...
        }

        return value;
    }

    /**
     * Gets a string by name from the given JSONObject, if
     * it does not exist a null will be returned (no exception)
     *
     * @param obj JSONObject to get from
     * @param name name of the String to retrieve
     *
     * @return Object
     */
    public static String getString(JSONObject obj, String name)
    {
        String value = null;
        try {
        	// org.json turns a non-string value into its text form, so a number 5 comes back as
        	// "5" rather than null.
        	value = obj.getString(name);
        } catch (JSONException e) {
            // do nothing, result will be null due to exception...
        }

        return value;
    }
    
    /**
     * Gets a value by name from the given JSONObject, if
     * it does not exist a null will be returned (no exception)
     *
     * @param obj JSONObject to get from
     * @param name name of the Object to retrieve
     *
     * @return Object
     */
    public static Object get(JSONObject obj, String name)
    {
        Object value = null;
        try {
        	// A key that maps to JSON null yields JSONObject.NULL, not Java null; callers must
        	// check for both.
        	value = obj.get(name);
        } catch (JSONException e) {
            // do nothing, result will be null due to exception...
        }

        return value;
    }

    /**
     * Gets a JSONArray by name from the given JSONObject, if
     * it does not exist a null will be returned (no exception)
     *
     * @param obj JSONObject to get from
     * @param name name of the JsonArray to retrieve
     *
     * @return Object
     */
    public static JSONArray getJSONArray(JSONObject obj, String name)
    {
        JSONArray value = null;
        try {
            value = obj.getJSONArray(name);
        } catch (JSONException e) {
        }

        return value;
    }
    /**
     * Gets a object by name from the given JSONObject, if it does not exist a
     * null will be returned (no exception)
     * 
     * @param obj JSONObject to get from
     * @param id id of the JsonObject to retrieve
     * 
     * @return object
     */
    public static Object getObject(JSONObject obj,String id)
    {
		Object value = null;
        try {
			// Behaves exactly like get, including returning JSONObject.NULL for a JSON null value.
			value = obj.get(id);
		} catch (JSONException e) {
		}
		
    	return value;
    }
    /***
     * Key value pair putString
     * @param obj JSONObject to put into
     * @param name name
     * @param value value
     */
    public static void setString(JSONObject obj, String name , String value){
    	try {
    	  // A JSONException, for example from a null name, is swallowed and the object is left
    	  // unchanged.
    	  obj.put(name, value);
		} catch (JSONException e) {
		}
    }
    /***
     * Key value pair putLong()
     * @param obj
     * @param name
     * @param value
     */
    public static void setLong(JSONObject obj, String name , Long value){
    	try {
	      obj.put(name, value);
		} catch (JSONException e) {
		} 
    }
    /**
     * Gets a value by name from the given JSONObject, if
     * it does not exist a null will be returned (no exception)
     *
     * @param obj JSONObject to get from
     * @param name name of the Object to retrieve
     *
     * @return Object
     */
    public static Boolean getBoolean(JSONObject obj, String name)
    {
    	Boolean value = null;
        try {
        	// org.json also accepts the strings "true" and "false", ignoring case; any other value
        	// gives null.
        	value = obj.getBoolean(name);
        } catch (JSONException e) {
            // do nothing, result will be null due to exception...
        }

        return value;
    }

    public static JSONObject toJsonObject(Object... objs) {
    	JSONObject json = new JSONObject();
    	try {
        	// Pairs are read two at a time: ("a", 1, "b", "x") gives {"a":1,"b":"x"}. An odd count
        	// throws ArrayIndexOutOfBoundsException on the last index, and a non-String key throws
        	// ClassCastException; neither one is caught here.
        	for(int i=0; i<objs.length; i+=2) {
        		String key = (String)objs[i];
        		json.put(key, objs[i+1]);
        	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	return json;
    }
    
}

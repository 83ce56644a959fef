/*
 * IM helpers: building and parsing contact-add scan strings keyed by the package name, reading
 * StringValue and IntegerValue annotations off enum constants by reflection, formatting message
 * previews and elapsed times, checking a permission, resolving a Uri to a file path, and reading
 * one attribute from a protocol Message. Each method stands alone, except that getImNumber calls
 * gxContact to check the string before extracting from it.
 */
package com.eltetec.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.syrenia.im.protocol.v2.packets.v3.Message;

import java.lang.reflect.Field;
import java.util.Date;

public class ImUtils {

	public static final String ADD_CONTACT=".addcontact_";
	/**
	 * Example: package "a.b" and number "1001" give "a.b.addcontact_1001".
	 */
	public static String getContactAddCodeScanUrl(Context context,String imNumber){
		return context.getPackageName() + ADD_CONTACT + imNumber;
	}
	
	public static boolean gxContact(Context context,String url){
		boolean ret=false;
		
		ret=(url!=null)&&url.startsWith(context.getPackageName() + ADD_CONTACT);
		
		return ret;
	}
	
	public static String getImNumber(Context context,String url){
		String imNumber="";
		
		// Returns "" for null or non-matching strings; otherwise the text after the first
		// ".addcontact_", e.g. "a.b.addcontact_1001" gives "1001".
		imNumber=(gxContact(context,url))?(url.substring(url.indexOf(ADD_CONTACT)+ADD_CONTACT.length())):"";
		
		return imNumber;
	}
	
	/**
	 * For an enum, toString() by default returns the constant's name, which is also the name of
	 * its declared field, so the loop finds the constant's own field. An enum that overrides
	 * toString gets "". isAnnotationPresent only sees annotations kept at runtime.
	 */
	public static String getEnumFieldValue(Object item){
		if(item != null){
			Class<?> _class = item.getClass();			
			Field[] attributes = _class.getDeclaredFields();
			for (Field field : attributes) {
				if(field!=null){
					if (field.getName().equals(item.toString()))
					{
						if(field.isAnnotationPresent(StringValue.class))
						{
							StringValue entity = field.getAnnotation(StringValue.class);
							return entity.value();
						}							
					}	
				}									
			}
			return "";
		}else{
			return "";
		}		
	}
	
	public static int getEnumFieldIntegerValue(Object item){
		if(item != null){
			Class<?> _class = item.getClass();			
			Field[] attributes = _class.getDeclaredFields();
			for (Field field : attributes) {
				if(field!=null){
					if (field.getName().equals(item.toString()))
					{
						if(field.isAnnotationPresent(IntegerValue.class))
						{
							IntegerValue entity = field.getAnnotation(IntegerValue.class);
							return entity.value();
						}							
					}	
				}									
			}
			// -1 comes back when nothing matches, so an annotation whose value is -1 looks the
			// same as a missing one.
			return -1;
		}else{
			return -1;
		}		
	}
	
	 /**
	  * Outgoing previews get the "我:" prefix; null gives "" with no prefix.
	  */
	 public static String getOutogoingMsgBody(String msgBody){
		if(msgBody==null){
			return "";
		}else{
			return "我:" + msgBody;
		}		
	}
	
	 /**
	  * The span is b minus a; the result is null when either date is null.
	  */
	 public static String duration(Date a, Date b)throws Exception{
        String durticStr = "";
        if(a!=null && b!=null)
            durticStr =  duration(b.getTime() - a.getTime());
        else
            durticStr = null;

        return durticStr;
    }

     public static String duration(long ms){
        // Minutes are rounded down, so anything under two minutes, and any negative span, reads
        // "1分钟内". Example: 5,400,000 ms is 90 minutes, giving "1小时30分钟".
        long minutes = ms/1000/60;
        String durationStr = "";
        if(minutes <= 1)
            durationStr = "1分钟内";
        else if(minutes > 1 && minutes <60)
            durationStr = minutes +  "分钟";
        else{
            durationStr = minutes/60 + "小时" + minutes%60 + "分钟";
        }
        return durationStr;

    }

    /**
     * Same thresholds as duration(long) with shorter units, but spans under two minutes give "0";
     * 125,000 ms is 2 minutes, giving "2分".
     */
    public static String stopDuration(long ms){
        long minutes = ms/1000/60;
        String durationStr ="";
        if(minutes <= 1)
            durationStr = "0";
        else if(minutes > 1 && minutes <60)
            durationStr = minutes + "分";
        else
            durationStr = minutes/60 + "时" + minutes%60 + "分";
        return durationStr;

    }
	
	/**
     * 检查权限
     * @param permiName
     * @return
     */
    public static boolean checkWriteExternalPermission(Context context,String permiName) {
        // Checks whatever permission name is passed, not only write access.
        // checkCallingOrSelfPermission checks the IPC caller, or this app when no IPC call is in
        // progress.
        int res = context.checkCallingOrSelfPermission(permiName);

        return (res == PackageManager.PERMISSION_GRANTED);
    }

    public static String uri2FilePath(Context context, Uri uri) {
        String fileFullName = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            // A Uri with no scheme is treated like a file Uri, and its path is taken as is.
            if (scheme == null)
                fileFullName = uri.getPath();
            else if ("file".equals(scheme)) {
                fileFullName = uri.getPath();
            } else if ("content".equals(scheme)) {
                // For content Uris the MediaStore DATA column is read from the first row. The
                // result stays null when the cursor is null, empty or lacks that column, and for
                // any other scheme.
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(proj[0]);
                        if (columnIndex > -1) {
                            fileFullName = cursor.getString(columnIndex);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return fileFullName;
    }

    /**
     * A null message gives null instead of an exception.
     */
    public  static String getAttrName(Message message){
        if(message == null)
            return null ;
        else
            return message.getStringAttribute(3);
    }
}

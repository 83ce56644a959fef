/*
 * Clears stale local data from the app's syrenia.db database and from related preferences. handDb
 * resets data when the stored user id has changed since the previous login. resetBeforePersonal
 * clears data when the database version is at or below one of several thresholds. It opens and
 * closes the database separately for each threshold, so a failure in one step is logged and the
 * later steps still run.
 */
package com.bradatro.oa.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.imlocationmanage.TraceActivity;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.interfaces.IOaInterface;

public class DbHandler implements IOaInterface {
     /**
      * Empties the three customer configuration menu tables; errors are only printed.
      */
     public static void removeDbDate(Activity activity){
    	 try{
    		 SQLiteDatabase sd=activity.openOrCreateDatabase("syrenia.db", 0, null);
    		 sd.delete("customerconfigurationmenu", null, null);
    		 sd.delete("customerconfigurationmenushow", null, null);
    		 sd.delete("customersubrconfigurationmenushow", null, null);
    	 }catch(Exception e){
    		 e.printStackTrace();
    	 }
     }
     public static void handDb(Activity activity){
    	 SharedPreferences pre=activity.getSharedPreferences("savepass", Activity.MODE_PRIVATE);
    	 String oldId=pre.getString("uuid_old", "");
    	 String newId=pre.getString("uuid", "");
    	 // Runs only when a previous id exists and differs from the current one: uuid_old A with
    	 // uuid B triggers the reset, while an empty uuid_old, as on first login, does not. The
    	 // reset marks contacts as not uploaded, clears the trace session, removes the location
    	 // flag and empties the menu tables.
    	 if(!TextUtils.isEmpty(oldId)&&!oldId.equals(newId)){
    		pre=activity.getSharedPreferences("upload_contacts", Context.MODE_PRIVATE);
    		SharedPreferences.Editor edit = pre.edit();
    		edit.putBoolean("load", false).commit();
    		 TraceActivity.clearSessionId(activity);
    		 pre=activity.getSharedPreferences("get_location",Context.MODE_APPEND);
    		 pre.edit().remove("boolean_get_location").commit();
    		 removeDbDate(activity);
    	 }
     }
     public static void resetBeforePersonal(OaApplication app){
    	 	 SQLiteDatabase sd=null;
    		 int version=0;
    	 try{
    		  sd=app.openOrCreateDatabase("syrenia.db", 0, null);
    		 version=sd.getVersion();
    		Log.d("Feng","version:"+version);
    		 // Version 12 or lower removes the saved PKL_ID, the session and the location flag,
    		 // and empties the contact and group tables. Such a database also passes the 15 and 16
    		 // checks below.
    		 if(version<=12){
    			app.getSharedPreferences("savepass",Activity.MODE_PRIVATE).edit().remove("PKL_ID").commit();
    			TraceActivity.clearSessionId(app.getApplicationContext());
    			app.getSharedPreferences("get_location",Context.MODE_APPEND).edit().remove("boolean_get_location").commit();
    			sd.delete("ImUnifyContact", null, null);
    			sd.delete("MyGroup", null, null);
    		 }
    	 }catch(Exception e){
    		 LogUtil.print(e);
    	 }finally{
    		 if(sd!=null&&sd.isOpen()){
    			 sd.close();
    		 }
    	 }
    	 try{
   		  sd=app.openOrCreateDatabase("syrenia.db", 0, null);
   		 version=sd.getVersion();
   		Log.d("Feng","version:"+version);
   		 // Each pending transfer still marked Sending is rewritten as SendSuccess_c2s through the
   		 // content provider.
   		 if(version<=15){
   			ContentValues values=new ContentValues();
   			values.put("transferStatuse", MessageSendStatusEnum.SendSuccess_c2s.toString());
   			String where=CursorUtil.getWhere("transferStatuse", MessageSendStatusEnum.Sending.toString());
   			app.getContentResolver().update(PendTransferFile.CONTENT_URI, values, where, null);
   		 }
   	 }catch(Exception e){
   		 LogUtil.print(e);
   	 }finally{
   		 if(sd!=null&&sd.isOpen()){
   			 sd.close();
   		 }
   	 }
    	 try{
    		  sd=app.openOrCreateDatabase("syrenia.db", 0, null);
    		 version=sd.getVersion();
    		Log.d("Feng","version:"+version);
    		 if(version<=16){
    			 int a=sd.delete("areacustomer", null, null);
    			int b= sd.delete("industry", null, null);
    			
    			 int c=sd.delete("contactdata", null, null);
    			 
    			 Log.d("Feng","a"+a+"b"+b+"c"+c);
    		 }
    	 }catch(Exception e){
    		 LogUtil.print(e);
    	 }finally{
    		 if(sd!=null&&sd.isOpen()){
    			 sd.close();
    		 }
    	 }
    	 
     }
}

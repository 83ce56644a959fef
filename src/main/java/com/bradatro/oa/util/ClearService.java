/*
 * Deletes signature photos in the pelmero/photo/sign folder on external storage that are missing
 * from the list ImSign reports. The work runs on a daemon background thread while a progress
 * dialog is shown. The dialog is dismissed whether or not the scan fails, and a completion toast
 * is posted to the UI thread only on success.
 */
package com.bradatro.oa.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.bradatro.oa.im.imutil.FileUtils;
import com.bradatro.oa.provider.ImSign;
import com.bradatro.oa.widget.ImProgressDialog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class ClearService {
	 private Context context;  
	 private static ClearService CLEARSERVICE=null;
	/**
	 * Lazily creates one shared instance that keeps the first context passed in; later calls
	 * ignore their argument.
	 */
	public static ClearService getInstance(Context context) {  
	        if (CLEARSERVICE == null) {  
	        	CLEARSERVICE = new ClearService(context);  
	        }  
	        return CLEARSERVICE;  
	}
    public ClearService(Context context) {  
        this.context = context;  
    }  
      
    public void clearSignPhoto(final Activity activity){  
    	final ImProgressDialog imProgressDialog = new ImProgressDialog(activity, "正在清除……");
		imProgressDialog.show();
    	  Thread t= new Thread(){
              public void run() {
            	  boolean failed=false;
              	try{
              		// Any exception here or later in the scan stops further deletions and
              		// suppresses the completion toast.
              		ArrayList<String> dbList=ImSign.getSignPath(activity);
              		 File f = new File(Environment.getExternalStorageDirectory() + File.separator + "pelmero"
     						+ File.separator + "photo" + File.separator + "sign");
     				FileFilter filter = new FileFilter() {
     					@Override
     					public boolean accept(File pathname) {

     						return !pathname.isHidden();
     					}
     				};
     				File[] files = f.listFiles(filter);
     				// listFiles returns null when the folder is missing or unreadable, which ends
     				// the run quietly and still counts as success.
     				if (files != null) {
     					ArrayList<String> cardFileNameList = new ArrayList<String>();
     					for (File file : files) {
     						if (file.isFile() && !TextUtils.isEmpty(file.getName())) {
     							cardFileNameList.add(file.getName());
     						}
     					}
     					for(String path:cardFileNameList){
     						
     						// Bare file names are compared with the dbList entries, so a file is
     						// kept only when its name, not its full path, is in that list. Each
     						// stale file is located again through FileUtils before it is deleted.
     						if(!dbList.contains(path)){
     							File delFile = FileUtils.creatSignPhotoFile(path);
     							if (delFile != null && delFile.exists()) {
     								boolean remve = delFile.delete();
     								Log.d("Feng", "remove "+remve+path);
     							}
     						}
     					}
     				}
              	}catch(Exception e){
              		failed=true;
              		LogUtil.print(e);
              	}finally{
              		imProgressDialog.dismissD();
              		if(!failed){
    					activity.runOnUiThread(new Runnable(){

    						@Override
    						public void run() {
    							ToastUtil.showToast(activity, 0, "清除完成");
    						}
    						
    					});
    				
    				}
              	}
              } 
          };  
          t.setDaemon(true);
          t.start();	
   } 
    
}

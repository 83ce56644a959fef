/*
 * Uploads the user's own icon to the "accounts" peer and fetches another user's icon from it. Each
 * request is a Command sent with sendPacketAndWait, which returns the reply whose id matches the
 * request. The upload runs on a daemon thread behind a progress dialog that cannot be closed, then
 * reports the result with a toast on the UI thread. The download runs on the calling thread. On
 * success it stores the image through saveIconBitmap, saves an ImIcon record for the contact and
 * sends broadcasts so other code can refresh the icon.
 */
package com.bradatro.oa.im.imiconmanage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.improvider.ImIcon;
import com.bradatro.oa.im.imutil.FileUtils;
import com.eltetec.utils.BitmapUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.ImProgressDialog;
import com.syrenia.im.client.PacketFilter;
import com.syrenia.im.protocol.packet.Command;
import com.syrenia.im.protocol.packet.Packet;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class IconInvoke {
       
    /***
     * 上传头像
     */    
    public static void  uploadIcon(final Activity activity,final String iconUrl) throws Exception{	
    	       
    	try {		
    		// The dialog stays up until the worker thread's finally block dismisses it.
    		final ImProgressDialog imProgressDialog = new ImProgressDialog(activity, activity.getResources().getString(R.string.loading));
    		imProgressDialog.setCancelable(false);
    		// Returning true for KEYCODE_BACK consumes the back key so it cannot close the dialog.
    		// Every other key is passed on by returning false.
    		imProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
    			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    				if (keyCode == KeyEvent.KEYCODE_BACK) {
    					return true;
    				}
    				return false;
    			}
    		});
    		imProgressDialog.show();
    		
			// The wait for the reply, bounded by the 50000 timeout, happens here and not on the
			// thread that called uploadIcon.
			Thread thread=new Thread(){
				public void run() {
					// flag starts true and is cleared by a reply of command type 2 or by any
					// exception. The finally block turns it into successCode.
					boolean flag=true;
					try{
						final OaApplication application=(OaApplication)(activity).getApplication();
						final Command cmd = new Command();
						
						cmd.setCommandType(0);
			    		cmd.setCommandId(102);
			    		cmd
			    				.setFrom(new PeerId(RosterService
			    						.newInstance(activity)
			    						.getMyImNumber()));
			    		cmd.setTo(new PeerId("", "accounts"));	           
			    		cmd.setStringAttribute(1, RosterService
									.newInstance(activity)
									.getMyImNumber());	
			    		byte[] pic=BitmapUtil.compressFileToByte(iconUrl,30);	    	
			    		cmd.setByteArrayAttribute(
			    				2,pic);
			    		
			    		// The filter accepts only a Command whose id equals cmd's id, so a reply
			    		// to some other request is never taken for this one.
			    		Command command=(Command)ServiceUtils.getServiceHandler(activity).getConnection().sendPacketAndWait(cmd, new PacketFilter() {
			        		
			        		public boolean accept(Packet packet) {
			    				if(packet instanceof Command) {
			    					Command command = (Command) packet;
			    					return command.getId().equals(
			    							cmd.getId());
			    				}
			    				return false;
			    			}
			        	}, 50000);  
			    		
			    		if(command.getCommandType()==2)
							flag=false;		    		
			    		
					}catch(Exception e){			
						flag=false;
			    		e.printStackTrace();					
					}finally{
						// The finally block runs on both the success and the failure path, so the
						// dialog is dismissed and a toast is shown even when building or sending
						// the command throws.
						final int successCode=flag ? 1 : 0;
				    	if(imProgressDialog != null && imProgressDialog.isShowing()){
							imProgressDialog.dismiss();
				    	}
				    	// successCode is final so the Runnable can capture it. The toast is posted
				    	// to the activity's UI thread rather than shown from the worker thread.
				    	activity.runOnUiThread(new Runnable() {
				        	public void run() {
				        		if(successCode == 1){
				        			ToastUtil.showToast(activity, 0,activity.getResources().getString(R.string.icon_upload_succ));
				        		}else{
				        			ToastUtil.showToast(activity, 0,activity.getResources().getString(R.string.icon_upload_fail));
				        		}	
				        	}
				        });	
					}				
				}
			};
			// As a daemon, this thread does not keep the JVM alive.
			thread.setDaemon(true);
   	 		thread.start();
    		
		}catch (Exception e) {
			// Only failures that occur while creating or showing the dialog or starting the thread
			// reach here, and they are only printed.
			e.printStackTrace();
		} 
    }
    
	/**
	 * 
	 * @param context
	 * @param imNumber
	 * @param refRosterView
	 */
    public static void startDownLoadIcon(final Context context,final String imNumber,final boolean refRosterView){
    	// Same rule as in uploadIcon: flag ends false on a type 2 reply or on any exception, and
    	// only then is the reply left unread.
    	boolean flag=true;  
    	Command command=null;
    	try{
    	final Command cmd = new Command();
    	cmd.setCommandType(0);
    	cmd.setCommandId(103);
		cmd.setFrom(new PeerId(RosterService
				.newInstance(context)
				.getMyImNumber()));
		cmd.setTo(new PeerId("", "accounts"));
		
		cmd.setStringAttribute(1, imNumber);
    	
		// This call blocks the calling thread until a reply with cmd's id arrives or the 50000
		// timeout ends the wait.
		command=(Command)ServiceUtils.getServiceHandler(context).getConnection().sendPacketAndWait(cmd, new PacketFilter() {
    		
    		public boolean accept(Packet packet) {
				if(packet instanceof Command) {
					Command command = (Command) packet;
					return command.getId().equals(
							cmd.getId());
				}
				return false;
			}
    	}, 50000);  
		
		if(command.getCommandType()==2)
			flag=false;	
    	}catch(Exception e){			
    		flag=false;
    		e.printStackTrace();
		}finally{
    		// The reply is read only when flag is still true. String attribute 2 holds the CRC,
    		// and its emptiness decides whether the contact has an icon.
    		if(flag){
		    	ImIcon imIcon=new ImIcon();
		    	imIcon.setImNumber(imNumber);	
				String crc=command.getStringAttribute(2);						
				// A null or empty CRC saves a NOT_SET record with no photo path or CRC, and no
				// file is written.
				if(TextUtils.isEmpty(crc)){
					/** 该用户没有设置icon */
					imIcon.setState(ImIcon.ContactIconState.NOT_SET);				
					imIcon.save(context);
					
				}else{
					/** 该用户已经设置icon */
					imIcon.setState(ImIcon.ContactIconState.SET);
					// The image bytes come from byte attribute 1. Using a random UUID as the file
					// name gives every download its own file.
					byte[] icondata=command.getByteArrayAttribute(1);					
					try{
						String photoAbsPath=saveIconBitmap(UUID.randomUUID().toString(), icondata);
						imIcon.setPhotoUrl(photoAbsPath);
						imIcon.setLocCrc(crc);						
						imIcon.save(context);
						
						/** 清空IconCash中缓存*/	
						Intent it=new Intent("clear_icon_cash");
						it.putExtra("att_clear_icon_cash", imNumber);
						context.sendBroadcast(it);
						
						/** 通知Roster更新*/
						if (refRosterView) {
							Intent roster_intent = new Intent(
									"com.bradatro.oa.ROSTER_ICON_BROADCAST");
							context.sendBroadcast(roster_intent);
						}						
					
					}catch(Exception e){
						// If storing the file or saving the record throws, the error is only
						// printed. Any broadcast not yet sent is skipped.
						e.printStackTrace();
					}									    					
				}   
    		}
    	}
    }
    
    /**
     * Decodes the bytes into a Bitmap and re-encodes it as JPEG at quality 100 into the file from
     * FileUtils.creatImPhotoIcon. It returns that file's absolute path, or null if any step in the
     * try block throws.
     */
    public static String saveIconBitmap(String fileName, byte[] byteArray) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0,
				byteArray.length);
		FileOutputStream fOut = null;
		String photoUrl = null;
		try {
			File f = FileUtils.creatImPhotoIcon(fileName);
			fOut = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			photoUrl = f.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The flush and close happen in finally so the stream is closed after a failed
			// compress as well. Errors here are only printed.
			try {
				fOut.flush();
				fOut.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return photoUrl;
	}
    
}

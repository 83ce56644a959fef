/*
 * Semi-transparent loading dialog that starts a file download when constructed and gives the local
 * path to a CtFileDownload callback when the download finishes. The constructor queues the file
 * with the job executor registered as "CTIMAGE_DOWNLOAD_JOB" under a random per-dialog id and
 * registers a listener with it. Finish events carry that id, so events for other downloads are
 * ignored. dis, which the back key also calls, unregisters the listener and closes the dialog.
 */
package com.eltetec.chat.ctchat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.filedownload.FileDownloadListener;

import java.io.File;
import java.util.UUID;

public class CtFileDownloadDialog extends Dialog{
	private EltetecApplication application;
	private String filePath;
	private String fileId;
	/**
	 * Random tag for this dialog's job, matched against the id in finish events.
	 */
	private String dId = UUID.randomUUID().toString();
	private CtFileDownload ctFileDownload;
	
	public CtFileDownloadDialog(Context context, String fileId,String filePath,CtFileDownload ctFileDownload) {
		super(context,R.style.draw_dialog);
		this.filePath = filePath;
		this.application = (EltetecApplication)context.getApplicationContext();
		this.setContentView(R.layout.im_progress_dialog_view);
		TextView textView = (TextView) this.findViewById(R.id.title);
		textView.setText(context.getResources().getString(R.string.loading));
		WindowManager.LayoutParams winlp = getWindow().getAttributes();
		winlp.alpha = 0.7f;
		getWindow().setAttributes(winlp);
		this.application = (EltetecApplication) context.getApplicationContext();
		this.fileId = fileId;
		this.ctFileDownload = ctFileDownload;
		// The download begins here, before showD is called.
		downImg();
	}
	
	private void downImg(){
		CtImageFileDownloadJobExecutor ctImageFileDownloadJobExecutor = (CtImageFileDownloadJobExecutor) application.getJobManager().getJobExecutor("CTIMAGE_DOWNLOAD_JOB");
		ctImageFileDownloadJobExecutor.receiveCtImage(dId, fileId,filePath);
		ctImageFileDownloadJobExecutor.addFileDownloadListener(fileDownloadListener);
	}
	
	/**
	 * Removes the listener before dismissing so later events from the shared executor no longer
	 * reach this dialog; dismiss runs only while it is showing.
	 */
	public void dis(){
		removeListener();
		if(this != null && isShowing()){
			dismiss();
		}
	}
	
	public void showD(){
		// Back is routed through the key listener to dis, so a user-cancelled dialog also stops
		// listening.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		show();
		this.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean b = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dis();
					b = true;
				}
				return b;
		}
		});
	}
	
	public interface CtFileDownload{
		public void finishDownload(String filePath);
	}
	
	FileDownloadListener fileDownloadListener = new FileDownloadListener() {
		
		@Override
		public void fileDownloadFinish(final String id,final String filePath) {
			 // Posts to the main looper so the callback and dismiss run on the UI thread whichever
			 // thread reports the finish; the message's what value is never read.
			 new Handler(Looper.getMainLooper()) {
				 public void handleMessage(Message msg) {
					 if(dId != null &&  id != null &&  dId.equals(id)){
						 // A finish with a missing file is ignored, so the dialog stays open until
						 // back is pressed.
						 if(filePath != null && new File(filePath).exists()){
							 ctFileDownload.finishDownload(filePath);
							 dis();
						 }
					 }
					 return;
				 }
			 }.sendEmptyMessage(10);
		}
		
		@Override
		public void fileDownloadError(final String id) {
			
		}
	};
	
	public void removeListener(){
		if (fileDownloadListener != null) {
			CtImageFileDownloadJobExecutor imageJobExecutor = (CtImageFileDownloadJobExecutor) application
					.getJobManager().getJobExecutor("CTIMAGE_DOWNLOAD_JOB");
			imageJobExecutor.removeFileDownloadListener(fileDownloadListener);
		}
	}
	
	
}

/*
 * Shows an update prompt built from intent extras that describe a server version, and on
 * acceptance either installs an APK already on disk or downloads a new one. The choice compares
 * the file named in the "version_check" preferences against the incoming size, version suffix and
 * code. Downloads run in the inner AsyncTask, which streams into "pelmero.apk" behind a progress
 * dialog and then calls installApk. installApk starts the system installer only after the file
 * exists and its package name and signatures match the running app.
 */
package com.eltetec.utils.versioncheck;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.eltetec.utils.FileUtils;
import com.bradatro.oa.im.imutil.SharedPreferencesUtil;
import com.eltetec.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class VersionDescriptionDialogActivity extends Activity {
	private UpdatePromptDialog updatePromptDialog;
	/**
	 * Filled once in onCreate from intent extras; serviceCode and serviceFileSize fall back to 0
	 * when the extra is absent.
	 */
	private String title,
	content,
	serviceFileName,
	serviceVersion;
	private int serviceCode,serviceFileSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is added, so this runs first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		serviceFileName = getIntent().getStringExtra("serviceFileName");
		serviceVersion = getIntent().getStringExtra("serviceVersion");
		serviceCode = getIntent().getIntExtra("serviceCode", 0);
		serviceFileSize = getIntent().getIntExtra("serviceFileSize", 0);
		
		// A false answer closes the activity; true goes to updateVersion, which picks between
		// reinstalling and downloading.
		updatePromptDialog = new UpdatePromptDialog(this, title, content, new UpdatePromptDialog.OnClick() {
			@Override
			public void update(boolean b) {
				if(!b){
					finish();
				}else{
					updateVersion();
				}				
			}
		});
		
		updatePromptDialog.showD();
		
		
		// Failures here are only logged, so the prompt stays up even if cancelling fails.
		try {
			// dismiss the new-version notification
			NotificationManager manager = 
					 (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);  
			manager.cancel(-4371);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateVersion(){
		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(this, "version_check");
		File f = FileUtils.creatApkFile(sharedPreferencesUtil.getString("nersion_name", ""));
		// Reuses the stored file only when every check passes: it exists, its length equals
		// serviceFileSize, and its name ends with "_" plus serviceVersion (for "2.1", a name
		// ending "_2.1"). The stored serviceCode and fileSize must also equal the incoming ones. A
		// missing preference reads as 0, which fails against any nonzero incoming value and forces
		// a download.
		if(f != null && f.exists() && f.length() == serviceFileSize
				&& f.getName().endsWith("_" + serviceVersion)
				&& sharedPreferencesUtil.getInt("serviceCode", 0) == serviceCode
				&& sharedPreferencesUtil.getInt("fileSize", 0) == serviceFileSize){
			installApk(sharedPreferencesUtil.getString("nersion_name", ""));
		}else{
			new updateVerAsy(serviceFileName).execute();
		}
	}
	
	public void installApk(final String apkPath) {		
		try {
			// External storage must be mounted, since the APK path is resolved through
			// FileUtils.creatApkFile.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File apkFile = FileUtils.creatApkFile(apkPath);
				Log.d("Updater", apkFile.getPath());
				if (apkFile.exists() && hasSameSignature(apkFile)) {
					// Widens read access so the installer, which runs as another app, can open the
					// file.
					chmod("644", apkPath);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
					intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
					startActivity(intent);
			    } else {
			   	    ToastUtil.showToast(this, "更新失败");
			    }
			} else {
		    	ToastUtil.showToast(this, "更新失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Returns true only when the archive parses, carries at least one signature, has this app's
	 * package name, and its signature array equals the installed one element by element in order.
	 */
	private boolean hasSameSignature(File apkFile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void chmod(String permission, String path) {  
		try {  
			String command = "chmod " + permission + " " + path;  
			Runtime runtime = Runtime.getRuntime();  
			runtime.exec(command);  
		} catch (IOException e) {  
			e.printStackTrace();  
		}  
	}

	/**
	 * Each instance downloads once: onPreExecute builds the dialog, doInBackground fills it
	 * through publishProgress, and onPostExecute dismisses it and installs.
	 */
	public class updateVerAsy extends AsyncTask<Void, Integer, Void> {
		private String fileName;
		ProgressDialog progressDialog; 
		
		public updateVerAsy(String fileName) {
			this.fileName = fileName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(VersionDescriptionDialogActivity.this);  
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
			progressDialog.setTitle("正在下载新版本，请稍候……");
			progressDialog.setMax(100);
			progressDialog.setProgress(0);
			progressDialog.show();       
			// The dialog ignores outside taps, so Back is the only way to leave while downloading.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {			
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK){
						// Returning false still lets the dialog apply its own Back handling after
						// the activity is finished.
						finish();
					}
					return false;
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				// Every download overwrites this same fixed file name, which onPostExecute then
				// passes to installApk.
				File file = FileUtils.creatApkFile("pelmero.apk");
				if(file != null){
					InputStream is = null;
					OutputStream os= null;
					HttpURLConnection urlConnection = null;
					try{
						URL url = new URL("http://psn.appserver.example/syrenia/apk/" + fileName);
		        	    urlConnection = (HttpURLConnection)url.openConnection();
		        		urlConnection.setConnectTimeout(30 * 1000);
		        		urlConnection.setReadTimeout(30 * 1000);
		        		urlConnection.setRequestMethod("GET");
		        		urlConnection.setRequestProperty("Connection", "close");
		        		urlConnection.setRequestProperty("x-client", "Android");
		        		urlConnection.setDoOutput(false);
		        		urlConnection.setDoInput(true);
		        		urlConnection.connect();	
		        		is = urlConnection.getInputStream(); 
		        	    os = new FileOutputStream(file);
		        	    long tmpLen = 0;
		        	    int len = 0;
		        	    // getContentLength returns -1 when the server sends no length, and the
		        	    // totalLen check below then skips progress updates.
		        	    int totalLen = urlConnection.getContentLength();
		        	    byte[] b = new byte[1024 * 20]; 
		        	    while((len = is.read(b)) != -1){
		        	    	tmpLen += len;
		        	    	if(totalLen > 0){
			        	    	// tmpLen is a long, so tmpLen * 100 cannot overflow for large
			        	    	// files. For example, 512000 of 2048000 bytes gives 51200000 /
			        	    	// 2048000 = 25 percent.
			        	    	publishProgress((int)(tmpLen * 100 / totalLen));
			        		} 
		        	    	os.write(b,0,len);
		        	    }
		        	    
					}catch(IOException e){
						if (urlConnection != null) {
							urlConnection.getHeaderField("x-time-out");
						}
					}finally{
						try{
							if (is != null) {
								is.close();
							}
							if (os != null) {
								os.close();
							}
							if (urlConnection != null) {
			    	    		urlConnection.disconnect();
			    	    	}
		    	    	}catch (Exception e) {
		    	    		
		    	    	}
					}
				}
			}else{
				ToastUtil.showToast(VersionDescriptionDialogActivity.this, "存储卡出问题了");
			}
			return null;
		}	
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progressDialog.setProgress(values[0]);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try{
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
	    	}catch (Exception e) {
				
			}
			// Runs whether or not the download finished, so installApk's existence and signature
			// checks decide whether anything is installed.
			installApk("pelmero.apk");
		}
	}
}

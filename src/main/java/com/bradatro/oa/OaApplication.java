/*
 * Central Application that sets up shared app state and the IM connection in the main process.
 * onCreate runs some steps in every process; login-flag loading, the map SDK, the crash handler,
 * the job pool, the icon loader, XML config and the ConnectionService start and bind run only when
 * the current process name equals the application's own process name. The bind happens later
 * through a main-looper Handler, and the bound service is kept in a volatile field. exit() undoes
 * the login state in a fixed order and ends by killing the process.
 */
package com.bradatro.oa;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.bradatro.oa.exception.CrashHandler;
import com.bradatro.oa.im.imconnectionservice.CompanyAccountMgr;
import com.bradatro.oa.im.imconnectionservice.ConnectionService;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.imlocationmanage.TraceActivity;
import com.bradatro.oa.im.imlocationmanage.TraceService;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.util.DbHandler;
import com.bradatro.oa.util.XmlUtil;
import com.bradatro.platform.job.JobPool;
import com.syrenia.im.extension.packet.AccountNotActivateExtension;
import com.syrenia.im.extension.packet.UserSessionPacketExtension;
import com.syrenia.im.protocol.packet.ProviderManager;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * syrenia oa 系统Application
 * 
 */
public class OaApplication extends Application implements IOaInterface {

	static{
		// Runs once when the class is loaded, before onCreate, in any process that loads this
		// class, so both extension types are registered before the connection service can parse
		// packets.
		ProviderManager.getInstance().registerPacketExtension( 3 , AccountNotActivateExtension.class);
		ProviderManager.getInstance().registerPacketExtension( 6 , UserSessionPacketExtension.class);
	}
	
	public static final int  NOTIFICATION_ADD_FRIEND_ID =-4369;
	
	public static final int NOTIFICATION_ID =-4370;
	
	public static final int NOTIFICATION_VERSION =-4371;

	public IconLoader iconLoader;

	public JobPool jobPool;

	/**
	 * 记录是否已登录
	 */
	public AtomicBoolean wasLoggedOn = new AtomicBoolean(false);

	/**
	 * Null until onServiceConnected sets it on the main thread, and reset to null by exit().
	 * volatile lets other threads calling getService() see the latest reference.
	 */
	private volatile ConnectionService service;
	
	/**
	 * server time
	 */
	private long serverTime = -1;
	/**
	 * Together with serverTime, this is a snapshot: serverTime is the server clock and upClock is
	 * the elapsedRealtime at the moment it was saved. -1 in serverTime means no server time has
	 * been saved yet.
	 */
	private long upClock = -1;

	public Activity mainActivity;// 登陆后的主界面

	public IconLoader getIconLoader() {
		// In the main process onCreate has already created it; in other processes the first call
		// creates it here. There is no locking, so concurrent first calls could each create one.
		if (iconLoader == null) {
			iconLoader = new IconLoader(getApplicationContext());
		}
		return iconLoader;
	}

	public ConnectionService getService() {
		return service;
	}
	
	/**
	 * 公司好友管理类
	 */
	private CompanyAccountMgr companyAccountMgr = new CompanyAccountMgr(this);
	
	/**
	 * 获取公司账户管理器。
	 * @return CompanyAccountMgr
	 */
	public CompanyAccountMgr getCompanyAccountMgr(){
		return companyAccountMgr;
	}
	
	/**
	 * 手机网络是否连接
	 * 
	 * @return
	 */
	public boolean neteWorkConnect() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo() returns null when no network is active, so the null check must
		// come before isConnected().
		return cm.getActiveNetworkInfo() != null&&cm.getActiveNetworkInfo().isConnected();
	}

	@Override
	public void onCreate() {
		
		Log.d("syrenia_log", "Applicatoin onCreate + " +android.os.Process.myPid());
		
		super.onCreate();
		
		Log.d("syrenia_log", "time1@@@:"+DateUtil.dateToString(new Date()));
		
		// The background step does nothing; executing it here means the first AsyncTask use in the
		// process happens on the main thread during startup.
		new EmptyTask().execute();
		
		// Runs in every process, before the main-process check below.
		DbHandler.resetBeforePersonal(this);
		
		/*
		 * 只在主进程中执行以下初始化
		 */
		int pid = android.os.Process.myPid();  
		String processName = null;  
		ActivityManager mActivityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);  
		// Finds this process's name by matching its pid. If no entry matches, processName stays
		// null and the equals() check below fails, so the main-process setup is skipped.
		for (ActivityManager.RunningAppProcessInfo appProcess: mActivityManager.getRunningAppProcesses()){  
		     if (appProcess.pid == pid){  
			   processName = appProcess.processName;  
		      }  
		}  
		Log.d("syrenia_log", "ProcessName : " + processName);
		if(getApplicationInfo().processName.equals(processName)){
			//读取是否已登录
			SharedPreferences pre=getApplicationContext().getSharedPreferences("savepass",MODE_PRIVATE);
			String _isChecked=pre.getString("PKL_ID", "N");
			// Restores the login flag that exit() writes back as "N". The default "N" applies when
			// the key has never been saved.
			if("Y".equals(_isChecked)){
				wasLoggedOn.set(true);
			}
			// baidu
			initEngineManager(this);
			// Starting and binding is posted to the main looper instead of being done inline, so
			// it runs after onCreate returns. handleMessage ignores the message code.
			Message message = handler.obtainMessage(1);
			handler.sendMessage(message);
			CrashHandler crashHandler = CrashHandler.getInstance();
			// 注册crashHandler
			crashHandler.init(this);
			Log.d("syrenia_log", "+++++++++++++++++++++++++++OaApplication onCreate");
			// Created only in the main process, so getJobPool() returns null in any other process.
			jobPool = new JobPool(getApplicationContext());
			iconLoader = new IconLoader(getApplicationContext());
			XmlUtil.inti(getApplicationContext());
		}
		Log.d("syrenia_log", "time@@@2:"+DateUtil.dateToString(new Date()));
	}

	public JobPool getJobPool() {
		return jobPool;
	}

	/**
	 * 保存服务器时间
	 * 
	 * @param serverTime
	 */
	public synchronized void saveServerTime(long serverTime) {
		this.serverTime = serverTime;
		// Records the device's monotonic uptime along with the server time. Later reads then add
		// only the real elapsed time, which changing the device wall clock does not affect.
		this.upClock = SystemClock.elapsedRealtime();
	}

	/**
	 * 获取服务器时间
	 * 
	 * @return
	 */
	synchronized public Date getServerTime() {
		// Example: saveServerTime(1,000,000) at elapsedRealtime 5,000, then a read at
		// elapsedRealtime 8,000, returns the date for 1,000,000 + 8,000 − 5,000 = 1,003,000 ms.
		// Synchronized with saveServerTime so the two fields are always read as a pair.
		return this.serverTime == -1 ? null : new Date(this.serverTime
				+ SystemClock.elapsedRealtime() - this.upClock);
	}

	class EmptyTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.d("syrenia_log", "onLowMemory@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@onLowMemory");
	}

	public void initEngineManager(Context context) {
		SDKInitializer.initialize(context);
	}

	// 连接服务
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// startService comes first because bindService is called with flags 0, without
			// BIND_AUTO_CREATE, so it only connects to a service that is already started. Starting
			// it also keeps it running independently of this binding.
			startService(new Intent(getApplicationContext(),
					ConnectionService.class));
			bindService(new Intent(getApplicationContext(),
					ConnectionService.class), new ServiceConnection() {

				@Override
				public void onServiceConnected(ComponentName comp,
						IBinder binder) {
					ConnectionService.ConnectionServiceBinder cb = (ConnectionService.ConnectionServiceBinder) binder;
					// The binder is cast to ConnectionService's own binder class, which works only
					// when the service runs in this process.
					service = cb.getService();
				}

				// Nothing is cleared here, so after a disconnect `service` still holds the old
				// reference until exit() nulls it.
				@Override
				public void onServiceDisconnected(ComponentName comp) {

				}
			}, 0);
		}
	};

	public boolean isDisConnected() {
		return !ServiceUtils.isConnected(this);
	}

	public void exit() {
		try {
			// Clears the in-memory flag first, then logs out and stops both services before the
			// persisted flag is reset.
			wasLoggedOn.set(false);
			if (service != null)
				service.logout();
			stopService(new Intent(this, ConnectionService.class));
			stopService(new Intent(this, TraceService.class));
			//清除登陆标记
			SharedPreferences pre=getApplicationContext().getSharedPreferences("savepass",MODE_PRIVATE);
			SharedPreferences.Editor edit=pre.edit();
			edit.putString("PKL_ID","N");
			// commit() writes synchronously. The "N" flag must be on disk before killProcess
			// below, or the next start could read a stale "Y".
			edit.commit();
			TraceActivity.clearSessionId(getApplicationContext());
			if (mainActivity != null)
				mainActivity.finish();
			service = null;
			// Ends the whole process, so nothing after exit() runs. If an earlier step throws, the
			// catch below swallows the exception and the process keeps running.
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch(Exception e) {
			e.printStackTrace();
		}

	}
	
}

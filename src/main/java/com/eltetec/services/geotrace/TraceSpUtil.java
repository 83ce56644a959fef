/*
 * Keeps per-user trip state in the GEO_TRACE preferences and starts or stops TraceService so that
 * the service matches this state. The state is an open flag and the current trip id, each stored
 * under a key prefixed with the user id. Starting reuses or creates the stored id and passes it to
 * the service. Stopping clears the id and finishes the upload executor's current trip.
 * initTraceService applies the stored flag after a delay.
 */
package com.eltetec.services.geotrace;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.MyLog;
import com.eltetec.utils.sputil.AbstractSPUtil;

import java.util.UUID;

public class TraceSpUtil extends AbstractSPUtil {

	public TraceSpUtil(EltetecApplication application) {
		super(application, "GEO_TRACE");
	}

	private String key_open;
	/**
	 * The key is built from the user id on the first call and cached in this object from then on.
	 */
	private String getTraceOpenKey() {
		if(key_open==null){
			StringBuffer sb=new StringBuffer();
			sb.append(application.getUserPreference().getUserId());
			sb.append("TRACE_OPNE");
			key_open=sb.toString();
		}
		return key_open;
	}

	private String key_id;
	private String getTraceIdKey() {
		if(key_id==null){
			StringBuffer sb=new StringBuffer();
			sb.append(application.getUserPreference().getUserId());
			sb.append("TRACE_ID");
			key_id=sb.toString();
		}
		return key_id;
	}

	public boolean traceOpen(){
		return getBoolean(getTraceOpenKey(), false);
	}
	
	/**
	 * 任何时候打开应用程序的时候，执行次方法可以判断是否需要启动行程服务
	 */
	public void initTraceService(final String logName){
		// The handler runs on the main looper. After 10000 ms (10 seconds) it starts the service
		// if the flag is set and stops it otherwise, whatever the message code.
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if(traceOpen()){
					startTraceService(logName);
				}
				else{
					stopTraceService(logName);
				}
			}
		};
		h.sendEmptyMessageDelayed(1, 10000);
		
	}
	
	public String startTraceService(String logName){
		Intent intent = new Intent(context.getApplicationContext(), TraceService.class);
		// getLocalTraceId already saves a newly made id; it is written again below together with
		// the open flag.
		String id=getLocalTraceId();
		intent.putExtra(TraceService.TRACE_SESSION, id);
		context.getApplicationContext().startService(intent);	
		setBoolean(getTraceOpenKey(), true);
		setString(getTraceIdKey(), id); //保存本次行程ID，跨天时由后台重新生成
		MyLog.print(context, "开启行程："+logName+"  id= "+id);
		return id;
	}
	
	public void stopTraceService(String logName,boolean needToRemove){
		Intent intent = new Intent(context.getApplicationContext(), TraceService.class);
		boolean stoped=context.getApplicationContext().stopService(intent);
		// Preferences are cleared and the upload trip finished when a running service was
		// actually stopped, or when a removal is requested while the open flag is still set.
		if(stoped || (needToRemove && traceOpen())){
			// With needToRemove false the open flag survives, so a later initTraceService starts
			// recording again. The trip id is removed either way.
			if(needToRemove){
				remove(getTraceOpenKey());
			}
			remove(getTraceIdKey());
			UploadGeoTracePointJobExecutor uploadGeoTracePointJobExecutor=(UploadGeoTracePointJobExecutor) application.getJobManager().getJobExecutor("UPLOAD_GEOTRACE_POINT");
			uploadGeoTracePointJobExecutor.finishCurrentTrace();
			MyLog.print(context, "结束行程: "+logName);
		}
	}
	
	public void stopTraceService(String logName){   //点击时remove
		stopTraceService(logName, true); //默认remove
	}
	
	public String getLocalTraceId(){
		String v=getString(getTraceIdKey(), "");
		// 36 is the length of a UUID string. An empty value or one of any other length is replaced
		// with a new UUID and saved.
		if(TextUtils.isEmpty(v)||v.length()!=36){
			v=UUID.randomUUID().toString();
			setString(getTraceIdKey(), v);
			MyLog.print(context, "获取本地行程SessionId为空，重新创建一个行程 newSessionId = "+v);
		}
		else{
			MyLog.print(context, "获取本地行程SessionId不为空，使用原有的SessionId = "+v);
		}
		 return v;
	}
	
	/**
	 * 更新id
	 */
	public String updateId(){
		// Unlike getLocalTraceId, this always makes a new id; TraceService calls it when a point
		// falls on a new day.
		remove(getTraceIdKey());
		String v=UUID.randomUUID().toString();
		setString(getTraceIdKey(), v);
		return v;
	}
}

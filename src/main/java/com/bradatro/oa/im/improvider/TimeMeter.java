/*
 * Supplies a session id kept in a private SharedPreferences file under the key
 * "last_geo_sessionid".
 */
package com.bradatro.oa.im.improvider;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.eltetec.utils.MyLog;
import com.bradatro.oa.interfaces.IOaInterface;

import java.io.Serializable;
import java.util.UUID;

	/**
	 * 时间计价器
	 * 这个计价器的作用，只是专门用于行程记录
	 */
	public class TimeMeter implements IOaInterface,Serializable{
		/**
		 * Returns the stored id when it parses as a UUID. When none is stored, it creates, saves
		 * and returns a random UUID. A stored value that fails to parse gets a fresh random id
		 * that is not written back, so each such call returns a different id while the bad value
		 * stays.
		 */
		public static String startTimeMeter(Context context){
			String localSessionId = null;
			/**
			 * 读取本地保存的行程SessionId，为空则新建一个并保存
			 */
			SharedPreferences lastSessionIdSharedPreferences = context.getSharedPreferences("last_geo_sessionid",context.MODE_PRIVATE);
			String lastSessionId = lastSessionIdSharedPreferences.getString("last_geo_sessionid","");
			if(TextUtils.isEmpty(lastSessionId)){
				String newSessionId = UUID.randomUUID().toString();
				localSessionId = newSessionId;
				try {
					lastSessionIdSharedPreferences.edit().putString("last_geo_sessionid", newSessionId).commit();
					MyLog.print(context, "获取本地行程SessionId为空，重新创建一个行程 newSessionId = "+newSessionId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				UUID uuidSessionIdTemp = null;
				try {
					uuidSessionIdTemp = UUID.fromString(lastSessionId);
				} catch (Exception e) {
					MyLog.print(context, "获取本地行程SessionId不为空，发生异常  lastSessionId = "+lastSessionId+"Exception="+e.getMessage());
					e.printStackTrace();
				}finally{
					if(uuidSessionIdTemp == null ){
						localSessionId = UUID.randomUUID().toString();
					}else{
						localSessionId = lastSessionId;
					}
					MyLog.print(context, "获取本地行程SessionId不为空，使用原有的SessionId = "+localSessionId);
					// Returning inside finally makes this the result of the else branch in every
					// case, including a parse failure.
					return localSessionId;
				}
			}
			return localSessionId;
			
		}
	}

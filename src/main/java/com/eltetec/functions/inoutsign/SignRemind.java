/*
 * Schedules one alarm that broadcasts to SignRemindBroadCast at the user's configured sign-in or
 * sign-out time. remind(Context) reads the per-user settings, builds today's times and picks the
 * reminder that applies. The private overload cancels any earlier alarm before setting a new one,
 * so only the last scheduled reminder stays pending.
 */
package com.eltetec.functions.inoutsign;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.eltetec.entity.Sign;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imutil.SharedPreferencesUtil;

import java.util.Calendar;
import java.util.Date;

public class SignRemind {
	
	 /**
	  * 取本人的上班时间，下班时间，如果当前时间在上班时间之前，设定上班时间提醒，
	     当前时间在上班时间之后下班时间之前，设定下班时间提醒，
	         如果最近一天的签到信息已有签退记录，设定明天上班时间的提醒
	 */
	public static void remind(Context context) {
		try {
			EltetecApplication application = (EltetecApplication) context.getApplicationContext();
			// Settings are read from a preference file keyed by the user's IM number, so each
			// account has its own switch and times.
			SharedPreferencesUtil spUtil = new SharedPreferencesUtil(context, "sign"+application.getContactService().getMyImNumber());
			boolean open = spUtil.getBoolean("open_remind", false);
			if(open){
				String signInTime = spUtil.getString("sign_in_time", null);
				String signOutTime = spUtil.getString("sign_out_time", null);
				Date signIn = null;
				Date signOut = null;
				
				if(!TextUtils.isEmpty(signInTime)){
					// Today's date is put before the stored time and ":00" seconds after it, so a
					// stored 08:30 becomes today at 08:30:00.
					String ds = DateUtil.dateToString(new Date(), "yyyy-MM-dd")+" "+signInTime+":00";
					signIn = DateUtil.stringToDate(ds);
				}
				if(!TextUtils.isEmpty(signOutTime)){
					String ds = DateUtil.dateToString(new Date(), "yyyy-MM-dd")+" "+signOutTime+":00";
					signOut = DateUtil.stringToDate(ds);
				}
				// Both times are required. Before sign-in time the sign-in alarm is set, between
				// the two times the sign-out alarm is set, and after sign-out time neither is set.
				if(signIn != null && signOut != null){
					if(new Date().getTime() < signIn.getTime()){
						remind(context, signIn, SignType.signIn);
						Log.d("Feng", "remind signin "+DateUtil.dateToString(signIn));
					}else if (new Date().getTime() < signOut.getTime()) {
						remind(context, signOut, SignType.signOut);
						Log.d("Feng", "remind signOut "+DateUtil.dateToString(signOut));
					}
					//检索最近一天签到信息
					Sign sign = InOutSignService.getInstance(context).findSignWithDate();
					//是否下班记录
					if(sign != null && sign.getSignOut() != null){
						//获取明天签到提醒
						Calendar calendar = Calendar.getInstance();
						// When the latest sign already has a sign-out, tomorrow's sign-in time is
						// scheduled, and because each remind call cancels first, this replaces any
						// alarm set just above.
						calendar.setTime(signIn);
						calendar.add(Calendar.DATE, 1);
						remind(context, calendar.getTime(), SignType.signIn);
						Log.d("Feng", "remind signIn "+DateUtil.dateToString(calendar.getTime()));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The extras carry the time text and the type name to the receiver; request code 0 with
	 * FLAG_UPDATE_CURRENT means every call reuses one PendingIntent and updates its extras.
	 */
	private static void remind(Context context,Date date,SignType signType)throws Exception{
		cancel(context);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, SignRemindBroadCast.class);
		intent.putExtra("time", DateUtil.dateToString(date));
		intent.putExtra("type",signType.toString());
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, date.getTime(), pi); //通过系统时间获取
	}
	
	public static void cancel(Context context){
		//取消发送
		try {
			Context applicationContext = context.getApplicationContext();
			context.getApplicationContext();
			AlarmManager am = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context
					.getApplicationContext(), SignRemindBroadCast.class);
			// Extras are ignored when PendingIntents are matched, so this plain intent with
			// request code 0 matches the one built in remind and cancels its alarm.
			PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, 0);
			am.cancel(pi);
		} catch (Exception e) {
		}
	}
}

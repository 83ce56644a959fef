/*
 * Schedules a single sign-in or sign-out reminder alarm from per-user settings. remind(Context)
 * checks the "open_remind" flag, reads the two configured clock times and turns each into a
 * timestamp for today. It then picks the next one still ahead and, if today's record already has a
 * sign-out, tomorrow's sign-in instead. The private overload cancels any pending alarm and sets a
 * wake-up alarm aimed at SignRemindBroadCast, with the time and type as extras. Both overloads use
 * request code 0 and the same receiver, so at most one reminder is pending at a time.
 */
package com.bradatro.oa.im.imutil;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imconnectionservice.SignService;
import com.bradatro.oa.im.imenum.SignType;
import com.bradatro.oa.im.improvider.Sign;
import com.bradatro.oa.util.LogUtil;
import com.eltetec.utils.DateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 签入签出提醒
 */
public class SignRemind
{
    
    /**
     * 需要提醒
     * 
     * @throws Exception
     */
    public static void remind(Context context)
        throws Exception
    {
        // Settings are kept per user: the file name joins "sign" with the current IM number.
        SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(
            context, "sign" + RosterService.newInstance(context).getMyImNumber());
        
        if (preferencesUtil.getBoolean("open_remind", false))
        {
            String signInTime = preferencesUtil.getString("sign_in_time", null);
            String signOutTime = preferencesUtil.getString("sign_out_time",
                null);
            Date signIn = null;
            Date signOut = null;
            if (!TextUtils.isEmpty(signInTime))
            {
                // The stored clock time is placed after today's date, with ":00" seconds appended,
                // so "08:30" becomes today's date followed by "08:30:00".
                String ds = DateUtil.dateToString(new Date(), "yyyy-MM-dd")
                    + " " + signInTime + ":00";
                signIn = DateUtil.stringToDate(ds);
            }
            if (!TextUtils.isEmpty(signOutTime))
            {
                String ds = DateUtil.dateToString(new Date(), "yyyy-MM-dd")
                    + " " + signOutTime + ":00";
                signOut = DateUtil.stringToDate(ds);
            }
            // 需要提醒
            if (signIn != null && signOut != null)
            {
                // Sign-in is chosen while now is before today's sign-in time, and sign-out while
                // now is before sign-out time. Once both have passed, neither branch schedules
                // anything.
                if (new Date().getTime() < signIn.getTime())
                {
                    remind(context, signIn, SignType.signIn);
                    Log.d("Feng", "remind signin "
                        + DateUtil.dateToString(signIn));
                }
                else if (new Date().getTime() < signOut.getTime())
                {
                    remind(context, signOut, SignType.signOut);
                    Log.d("Feng", "remind signOut "
                        + DateUtil.dateToString(signOut));
                }
                
                // 如果签出则提醒明天签入
                Sign sign = SignService.newInstance(context)
                    .getSign(
                        CursorUtil.getWhere("signDate", DateUtil.dateToString(
                            new Date(), "yyyy-MM-dd 00:00:00")));
                // A sign-out already recorded today moves the reminder to tomorrow's sign-in.
                // Because the private overload cancels first, this replaces any alarm set just
                // above.
                if (sign != null && sign.getSignOut() != null)
                {
                    Calendar calendar = Calendar.getInstance();
                    // Adds one calendar day to today's sign-in timestamp and keeps its hour and
                    // minute.
                    calendar.setTime(signIn);
                    calendar.add(Calendar.DATE, 1);
                    remind(context, calendar.getTime(), SignType.signIn);
                    Log.d("Feng", "remind signIn "
                        + DateUtil.dateToString(calendar.getTime()));
                }
            }
        }
    }
    
    /**
     * 提醒
     * 
     * @param context
     * @param date
     * @param signType
     */
    private static void remind(Context context, Date date, SignType signType)
        throws Exception
    {
        // Cancelling first makes the new alarm replace whatever was pending rather than sit beside
        // it.
        cancel(context);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SignRemindBroadCast.class);
        intent.putExtra("time", DateUtil.dateToString(date));
        intent.putExtra("type", signType.toString());
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent, so the receiver
        // sees the latest time and type.
        PendingIntent pi = PendingIntent.getBroadcast(context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
        am.set(AlarmManager.RTC_WAKEUP, date.getTime(), pi);
    }
    
    /**
     * 取消
     * 
     * @param context
     */
    public static void cancel(Context context)
    {
        try
        {
            AlarmManager am = (AlarmManager)context.getApplicationContext()
                .getSystemService(context.getApplicationContext().ALARM_SERVICE);
            Intent intent = new Intent(context.getApplicationContext(),
                SignRemindBroadCast.class);
            // PendingIntent matching ignores extras, so this bare intent with request code 0
            // matches the alarm set in remind, and am.cancel removes it.
            PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(),
                0,
                intent,
                0);
            am.cancel(pi);
        }
        catch (Exception e)
        {
            // Failures are logged and swallowed, so cancel never throws to its callers.
            LogUtil.print(e);
        }
    }
}

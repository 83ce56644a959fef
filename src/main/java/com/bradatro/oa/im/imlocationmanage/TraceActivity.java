/*
 * Settings screen that turns trip recording on or off and starts or stops TraceService to match.
 * The state lives in the "get_location" preferences under "boolean_get_location". The click
 * handlers write that flag first, and locationGet then reads it back to decide whether to start a
 * new trace session or to clear the session id and stop the service. Switching on needs
 * confirmation in a dialog, while switching off is immediate. The screen also links to location
 * history, and to a current-location map only when a LOCATION permission row is found in the
 * UsePremission provider.
 */
package com.bradatro.oa.im.imlocationmanage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.eltetec.utils.MyLog;
import com.bradatro.oa.im.imlocationmanage.locationcluster.MarkerClusterActivity;
import com.bradatro.oa.im.improvider.TimeMeter;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.provider.UsePremission;
import com.bradatro.oa.widget.CustomDialog;

public class TraceActivity extends BaseActivity {

    private CheckBox checkBox;
    private SharedPreferences preferencesLocation;
    /**
     * A single editor is reused by both the switch text handler and the dialog's confirm handler.
     */
    private SharedPreferences.Editor editLocation;
    private TextView raceSwitchTxt;//打开或者关闭标记记录工作轨迹开关的文本提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace);
        preferencesLocation = getSharedPreferences("get_location", Context.MODE_APPEND);
        editLocation = preferencesLocation.edit();
        initView();
    }

    private void initView() {
        TextView rightTextView = (TextView)findViewById(R.id.syrenia_topview_btnOk);
        rightTextView.setVisibility(View.GONE);

        TextView titleTextView = (TextView)findViewById(R.id.syrenia_topview_title);
        titleTextView.setText(getResources().getString(R.string.trace));

        ImageView imageView = (ImageView)findViewById(R.id.syrenia_topview_backimg);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        checkBox = (CheckBox) findViewById(R.id.activity_trace_box);
        // Both the checkbox and the text start from the stored flag, which defaults to off when it
        // has never been set.
        checkBox.setChecked(preferencesLocation.getBoolean("boolean_get_location", false));
        raceSwitchTxt = (TextView)findViewById(R.id.activity_trace_switch_txt);
        changeTxt(preferencesLocation.getBoolean("boolean_get_location",false));
        raceSwitchTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored flag, not the checkbox, decides the direction. Turning off writes and
                // commits false before locationGet, because locationGet reads the flag back to
                // choose stopping over starting.
                boolean open = preferencesLocation.getBoolean("boolean_get_location", false);
                if (open) {
                    changeTxt(false);
                    checkBox.setChecked(!open);
                    editLocation.putBoolean("boolean_get_location", open ? false : true);
                    editLocation.commit();
                    locationGet();
                } else {
                    initDialogView(open);
                }
            }
        });

        TextView showHis = (TextView)findViewById(R.id.activity_trace_showhis);
        showHis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TraceActivity.this, MySubHistoryLocActivity.class);
                startActivity(intent);
            }
        });

        // The current-location entry stays hidden unless the permission lookup finds a match; a
        // failed query counts as no permission.
        if (hasPremissionFromDb()){
            ((RelativeLayout)findViewById(R.id.activity_trace_rel_show_currentloc)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.activity_trace_show_currentloc)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(TraceActivity.this, MarkerClusterActivity.class));
                }
            });
        }

    }

    //设置文本提示
    private void changeTxt(boolean open) {
        // The text shows recording as on or off but is not bound to the checkbox, so callers must
        // update both.
        try {
            if (open){
                raceSwitchTxt.setText("记录我的行程(已开启)");
            }else{
                raceSwitchTxt.setText("记录我的行程(已关闭)");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void locationGet(){
        try {
            OaApplication mApp = (OaApplication) getApplication();
            // Reads the flag again instead of taking a parameter, so it acts on whatever the last
            // commit stored.
            boolean getLocation = mApp.getApplicationContext().getSharedPreferences("get_location", Context.MODE_APPEND).getBoolean("boolean_get_location", false);
            if (getLocation) {
                MyLog.print(getApplicationContext(),"手动打开位置记录……  ");
                Intent intent = new Intent(getApplicationContext(), TraceService.class);
                // Each start opens a new trace session through TimeMeter and passes its id to the
                // service as the TRACE.SESSION extra.
                String traceSessionId = TimeMeter.startTimeMeter(TraceActivity.this);
                intent.putExtra("TRACE.SESSION", traceSessionId);
                MyLog.print(getApplicationContext(),"开启服务 行程id为：" + traceSessionId);
                startService(intent);
            } else {
                MyLog.print(getApplicationContext(),"手动关闭位置记录……  ");
                clearSessionId(this);
                // Read after clearSessionId, so this logs the cleared value rather than the
                // previous id.
                String traceSessionId = getSharedPreferences("last_geo_sessionid", Context.MODE_PRIVATE).getString("last_geo_sessionid", "null");
                MyLog.print(getApplicationContext(),"清空 traceSessionId traceSessionId = " + traceSessionId);
                // The key is removed outright, which reads back as the default false.
                getSharedPreferences("get_location", Context.MODE_APPEND).edit().remove("boolean_get_location").commit();
                Intent intent = new Intent(this, TraceService.class);
                stopService(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes an empty string rather than removing the key, so a later read with a default still
     * gets the empty string. It is static so any Context can call it, and failures are only
     * printed.
     */
    public static void clearSessionId(Context context){
        try {
            SharedPreferences preferences = context.getSharedPreferences("last_geo_sessionid", Context.MODE_PRIVATE);
            preferences.edit().putString("last_geo_sessionid", "").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建弹出框
     *
     * @param open
     */
    public void initDialogView(final boolean open) {
            final CustomDialog dialogView = new CustomDialog(this, R.layout.dialog_view, R.style.Transparent);
            dialogView.setCanceledOnTouchOutside(true);
            dialogView.setTitle( "提示");
            dialogView.getTextTitle().setText(geContext());
            // The back key does not close the dialog; only its buttons or an outside touch can.
            dialogView.setCancelable(false);
            dialogView.showD(0.95f);
            // Confirming stores the inverse of open, which is true from the raceSwitchTxt caller,
            // and commits it before locationGet starts the service. Cancelling only dismisses,
            // leaving the flag and the checkbox unchanged.
            dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogView != null && dialogView.isShowing()) {
                        dialogView.dismiss();
                    }
                    changeTxt(true);
                    checkBox.setChecked(!open);
                    editLocation.putBoolean("boolean_get_location", open ? false : true);
                    editLocation.commit();
                    locationGet();
                }
            });
            dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogView != null && dialogView.isShowing()) {
                        dialogView.dismiss();
                    }
                }
            });
    }

    private String geContext() {
        StringBuffer c = new StringBuffer();
        c.append("管信将自动记录您的行程，你确定要打开位置记录吗？");
        return c.toString();
    }

    /**
     * 判断是否具有位置权限
     */
    private boolean hasPremissionFromDb() {
        // Scans every row for an oaPremission value equal to LOCATION and stops at the first
        // match. A null cursor or any exception leaves the result false, and the cursor is closed
        // in every case.
        boolean hasPre = false;
        String pre = null;
        String currentPre = "LOCATION";
        Cursor c = null;
        try {
            c = getContentResolver().query(UsePremission.CONTENT_URI, null, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    pre = c.getString(c.getColumnIndex("oaPremission"));
                    if (!TextUtils.isEmpty(pre) && pre.equals(currentPre)) {
                        hasPre = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtil.close(c);
        }
        return hasPre;
    }

}

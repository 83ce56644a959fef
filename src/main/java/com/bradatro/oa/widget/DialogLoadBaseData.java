/*
 * Asks the user whether to download the CRM base data and stores what comes back in local content
 * providers. hasBaseData reads a per-user flag from the "base_data" preferences, keyed by "load"
 * plus the user's IM number. onCreate uses that flag to change the title to an update prompt.
 * Confirming runs reqData: it clears the area, industry and contact tables, resets the flag and
 * calls crmGetBaseData. handData then saves each returned record, sets the flag, dismisses the
 * dialog and calls OnFinish. Cancel only dismisses.
 */
package com.bradatro.oa.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imutil.SharedPreferencesUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.AreaCustomer;
import com.bradatro.oa.provider.ContactData;
import com.bradatro.oa.provider.IndustryCustomer;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/********************************
 * @description 封装的用来显示是否是加载基础信息的dialog
 *******************************/
public class DialogLoadBaseData extends Dialog implements IOaInterface {
    private Activity activity;
    private OnFinish onFinish;
    /**
     * The preference file name and the key prefix; for IM number 1001 the flag key is "load1001",
     * so each account on the device is tracked separately.
     */
    public static final String BASE_DATA = "base_data";
    public static final String LOAD = "load";

    public DialogLoadBaseData(Context context, OnFinish onFinish) {
        super(context);
        activity = (Activity) context;
        this.onFinish = onFinish;
        if (this != null) {
            // Touching outside the dialog does not close it; only the buttons do.
            this.setCanceledOnTouchOutside(false);
        }

    }

    /**
     * Returns false when this account's flag has never been written or was reset by reqData.
     */
    public static boolean hasBaseData(Context context) {
        SharedPreferencesUtil base_data = new SharedPreferencesUtil(context,DialogLoadBaseData.BASE_DATA);

        String imNumber = RosterService.newInstance(context).getMyImNumber();
        Boolean b = base_data.getBoolean(LOAD + imNumber, false);
        return b;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialogloadbasedata);
        Button btnOk = (Button) findViewById(R.id.dialogLoadBaseData_buttonok);
        Button btnCancel = (Button) findViewById(R.id.dialogLoadBaseData_buttoncacel);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                reqData();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (DialogLoadBaseData.this != null) {
                    DialogLoadBaseData.this.dismiss();
                }

            }
        });

        // The title only changes when data was already loaded; otherwise the layout's own text
        // stays.
        if (hasBaseData(activity)) {
            TextView title = (TextView) findViewById(R.id.textView1_base_title);
            title.setText("更新基础数据");
        }

    }

    // 请求基础数据
    private void reqData() {

        try {
            ContentResolver resovle = activity.getContentResolver();
            // The tables are emptied before the request. If the request then fails, they stay
            // empty and the flag stays false, so hasBaseData reports no data until a later load
            // succeeds.
            resovle.delete(AreaCustomer.CONTENT_URI, null, null);//先删除地域客戶或产业划分
            resovle.delete(IndustryCustomer.CONTENT_URI, null,
                    null);//先删除工业客户归属
            resovle.delete(ContactData.CONTENT_URI, null, null);//先删除基础信息
            // The flag is reset here so a load that fails halfway is never counted as done.
            new SharedPreferencesUtil(activity, DialogLoadBaseData.BASE_DATA).initBoolean(
                    LOAD + RosterService.newInstance(activity).getMyImNumber(), false);
        } catch (Exception e1) {
            Toast.makeText(activity, "数据更新失败", Toast.LENGTH_SHORT).show();
            return;
        }
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        // crmGetBaseData is sent without parameters; on failure only a toast is shown and the
        // dialog stays open for another try.
        serviceInvokers.invoke(activity, "crmGetBaseData", (JSONObject) null, activity
                        .getResources().getString(R.string.loading),
                new SuccessCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject ret) {
                        Log.d("follow", ret.toString());
                        handData(JsonAnalysis.getContactData(ret));
                    }
                }, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable ex) {
                        Log.d("Error", ex.toString());
                        Toast.makeText(activity, "数据更新失败",
                                Toast.LENGTH_SHORT).show();

                    }
                });

    }

    private void handData(HashMap<String, Object> map) {

        try {

            // JsonAnalysis.getContactData is read by the keys "contactdata", "areacustomer" and
            // "industry". A missing entry causes an exception that the catch below turns into a
            // failure toast, with the flag still false and OnFinish not called.
            ContactData contactdata = (ContactData) map.get("contactdata");
            contactdata.save(activity);
            ArrayList<AreaCustomer> listDaData = (ArrayList<AreaCustomer>) map
                    .get("areacustomer");
            for (AreaCustomer da : listDaData) {
                da.save(activity);
            }

            ArrayList<IndustryCustomer> listIn = (ArrayList<IndustryCustomer>) map.get("industry");
            for (IndustryCustomer in : listIn) {
                in.save(activity);
            }
            // 记录当前用户已加载过基础数据
            SharedPreferencesUtil base_data = new SharedPreferencesUtil(
                    activity, DialogLoadBaseData.BASE_DATA);

            String imNumber = RosterService.newInstance(activity)
                    .getMyImNumber();
            // The flag is set only after every record has been saved, so hasBaseData is true only
            // for a complete load.
            base_data.initBoolean(LOAD + imNumber, true);

            Toast.makeText(activity, "数据更新完成", Toast.LENGTH_LONG).show();
            if (DialogLoadBaseData.this != null) {
                DialogLoadBaseData.this.dismiss();
            }

            // Called last, after the success toast and dismissal, so the caller can refresh
            // screens that read the newly saved data.
            onFinish.finish();
        } catch (Exception e) {
            Toast.makeText(activity, "数据更新失败", Toast.LENGTH_LONG).show();
        }
    }

    public interface OnFinish {
        public void finish();
    }
}

/*
 * Asks the server for existing customers that conflict with a customer being entered, and lists
 * any it finds. The constructor sends crmFindConfictCustomers with the caller's params right away,
 * before the dialog is shown. It reports the outcome through IsOnCompareCustomer: 0 if duplicates
 * came back, 1 if none, 2 on a failed call or a response without success true. The caller uses
 * this code to decide whether to show the dialog. Once shown, tapping a row opens
 * CompareShowCustomerActivity for that customer, and the buttons hand control to the caller's
 * clickOk and clickCancel. The dialog never dismisses itself.
 */
package com.bradatro.oa.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.CompareShowCustomerActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.Customer;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/********************************
 * @description 封装的弹出显示重复客户的dialog
*******************************/
public class DialogCompareCustomer extends Dialog implements AdapterView.OnItemClickListener, IOaInterface {

    /**
     * Caller-supplied callbacks: clickOk and clickCancel are used by this dialog's buttons,
     * clickSave is passed to the row adapter, and isOnCompareCustomer receives the lookup result
     * code.
     */
    protected OnCompareCustomerClickOk clickOk;
    protected OnCompareCustomerClickCancel clickCancel;
    protected OnCompareCustomerClickSave clickSave;
    protected IsOnCompareCustomer isOnCompareCustomer;
    private ListView mListView;
    private CompareCustomerAdapter customerAdapter;
    private Activity activity;
    private ArrayList<Customer> mDate;
    /**
     * Passed to CompareCustomerAdapter and set from whether the customer came from a business-card
     * scan.
     */
    private boolean isBusinessCard;

    public DialogCompareCustomer(Context context,Activity activity,
                                 OnCompareCustomerClickOk clickOk, OnCompareCustomerClickCancel clickCancel, OnCompareCustomerClickSave clickSave, IsOnCompareCustomer isOnCompareCustomer, boolean isBusinessCard, JSONObject parms) {
        super(context);
        this.activity = activity;
        this.clickOk = clickOk;
        this.clickCancel = clickCancel;
        this.clickSave = clickSave;
        this.isOnCompareCustomer = isOnCompareCustomer;
        this.isBusinessCard = isBusinessCard;//是否是从名片扫描添加客户
        mDate = new ArrayList<Customer>();

        // onCreate runs on the first show(). Showing the dialog after isOnCompare(0) therefore
        // hands the adapter the list parsed from the response.
        GetData(parms);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialogcomparecustomer);
        mListView = (ListView) findViewById(R.id.comparecustomer_listview);
        customerAdapter = new CompareCustomerAdapter(activity, mDate, clickSave, isBusinessCard);
        mListView.setAdapter(customerAdapter);

        mListView.setOnItemClickListener(this);

        ImageView back = (ImageView) findViewById(R.id.syrenia_topview_backimg);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The back arrow in the title bar behaves exactly like the cancel button.
                clickCancel.clickCancelk();

            }
        });
        TextView topBtnOk = (TextView) findViewById(R.id.syrenia_topview_btnOk);
        // The shared title bar's OK button is hidden; the bottom save button takes its role here.
        topBtnOk.setVisibility(View.GONE);//隐藏按钮
        TextView topBtnTitle = (TextView) findViewById(R.id.syrenia_topview_title);
        topBtnTitle.setText("客户资料录入重复");
        Button btnOk = (Button) findViewById(R.id.comparecustomer_save);
        Button btnCancel = (Button) findViewById(R.id.comparecustomer_cancel);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clickOk.clickOk();

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clickCancel.clickCancelk();

            }
        });
    }

    /**
     * Called from the constructor. The request runs through ServiceInvokers with the loading text
     * as its progress message. Results come back only through isOnCompareCustomer, never as a
     * return value.
     */
    public void GetData(JSONObject parms) {

        ServiceInvokers serviceInvokers = new ServiceInvokers();

        serviceInvokers.invoke(activity, "crmFindConfictCustomers", parms,
                activity.getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject ret) {
                        Log.d("Fee", ret.toString());
                        // Starts false, so a response without a boolean "success" field takes the
                        // code-2 path.
                        boolean isSuccess = false;
                        try {
                            isSuccess = ret.getBoolean("success");
                        } catch (JSONException e) {
                            isOnCompareCustomer.isOnCompare(2);
                        }
                        if (isSuccess) {
                            JSONArray arr = JsonHelper.getJSONArray(ret,
                                    "messages");
                            // Replaces mDate with the customers parsed from the "messages" array;
                            // an empty result yields code 1.
                            mDate = JsonAnalysis.GetClient(activity, arr, false);
                            // 有重复客户时回调0，没有时回调1
                            if (mDate.size() > 0) {
                                isOnCompareCustomer.isOnCompare(0);
                            } else {
                                isOnCompareCustomer.isOnCompare(1);
                            }
                        } else {
                            isOnCompareCustomer.isOnCompare(2);
                        }

                    }
                }, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable ex) {
                        Log.d("Error", "Error", ex);
                        isOnCompareCustomer.isOnCompare(2);
                    }
                });
    }

    public interface OnCompareCustomerClickOk {
        void clickOk();
    }

    public interface OnCompareCustomerClickCancel {
        void clickCancelk();
    }

    public interface OnCompareCustomerClickSave {
        void clickSave(String ctm);
    }

    public interface IsOnCompareCustomer {
        void isOnCompare(int i);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Both mDate and the chosen entry are checked; if either is missing, a failure toast is
        // shown instead of opening the detail screen.
        if (mDate != null && mDate.get(position) != null) {
            Intent intent = new Intent(activity,
                    CompareShowCustomerActivity.class);
            Bundle bundle = new Bundle();
            // The selected Customer travels as a Serializable extra under
            // "comparecustomer_intent", the key CompareShowCustomerActivity is expected to read.
            bundle.putSerializable("comparecustomer_intent", mDate.get(position));

            intent.putExtras(bundle);
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "操作失败", Toast.LENGTH_SHORT).show();
        }

    }

}

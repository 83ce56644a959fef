/*
 * Form screen that creates an employee account: it collects name, sex and mobile, checks them
 * locally and sends them to the "addUser" service. Sex is chosen from a two-item drop list, and
 * the pick sets both sexEnum and the visible label; both start as male. A reply with success true
 * sets RESULT_OK with the screen's own launching intent and closes it; any other reply leaves the
 * form open.
 */
package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imenum.SexEnum;
import com.bradatro.oa.model.DropItem;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.DialogDropList;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;

import org.json.JSONObject;

public class InputUserActivity extends BaseActivity {

    public static final int INPUTUSERACTIVITY = 0x00000D;

    private TextView txtSex;

    /**
     * Defaults to Male to match the "男" label that initView sets, so the two have to change
     * together.
     */
    private SexEnum sexEnum = SexEnum.Male;

    /**
     * Kept as a field so the item callback can dismiss the dialog that delivered the pick; it is
     * replaced each time the sex field is tapped.
     */
    DialogDropList dialogDropListMe;

    private View.OnClickListener dropListMeImp = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The list is built afresh on every tap: key 0 maps to SexEnum.Male and key 1 to
            // SexEnum.Female in the callback below.
            ArrayList<DropItem> mData = new ArrayList<DropItem>();
            DropItem d1 = new DropItem();
            d1.key = 0L;
            d1.value = "男";
            DropItem d2 = new DropItem();
            d2.key = 1L;
            d2.value = "女";

            mData.add(d1);
            mData.add(d2);
            DialogDropList.OnClickItem clickItem1 = new DialogDropList.OnClickItem() {
                @Override
                public void getItem(DropItem DropItem) {
                    dialogDropListMe.dismiss();
                    // The key is compared as a long; a key other than 0 or 1 would change the
                    // label but leave sexEnum as it was.
                    if ((long) DropItem.key == 0) {
                        sexEnum = SexEnum.Male;
                    } else if ((long) DropItem.key == 1) {
                        sexEnum = SexEnum.Female;
                    }
                    txtSex.setText(DropItem.value);
                }
            };
            dialogDropListMe = new DialogDropList(InputUserActivity.this, mData, "选择性别",
                    clickItem1);
            dialogDropListMe.showD();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aciticty_inputusers);

        this.initView();
    }


    private void initView() {
        ImageView back = (ImageView) this.findViewById(R.id.syrenia_topview_backimg);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView textName = (TextView) this.findViewById(R.id.syrenia_topview_title);
        textName.setText("创建员工账户");

        TextView btnOk = (TextView) this.findViewById(R.id.syrenia_topview_btnOk);
        btnOk.setVisibility(View.GONE);
        // only the new client sends a password
        findViewById(R.id.activity_inputuser_pwd).setVisibility(View.GONE);

        txtSex = (TextView) this.findViewById(R.id.activity_inputuser_sex);
        txtSex.setText("男");
        txtSex.setOnClickListener(dropListMeImp);

        Button buttonOk = (Button) this.findViewById(R.id.activity_inputuser_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless ckeck passes, and ckeck shows its own toast when it
                // fails.
                if (ckeck()) {
                    addUser();
                }
            }
        });
    }

    /**
     * 添加
     */
    private void addUser() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", ((EditText) this.findViewById(R.id.activity_inputeuser_name)).getText().toString());
            // The enum is sent in its toString form.
            jsonObject.put("sex", sexEnum.toString());
            jsonObject.put("mobile", ((EditText) this.findViewById(R.id.activity_inputuser_mobile)).getText().toString());
            ServiceInvokers serviceInvokers = new ServiceInvokers();
            // The fourth argument, which holds a loading text in other calls to invoke, is null
            // here.
            serviceInvokers.invoke(this, "addUser", jsonObject, null,
                    new SuccessCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            try {
                                // A reply without a success key, or with success false, is
                                // ignored: no toast appears and the form stays open.
                                if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
                                    // The launching intent is returned unchanged as the result
                                    // data.
                                    InputUserActivity.this.setResult(Activity.RESULT_OK,
                                            InputUserActivity.this.getIntent());
                                    ToastUtil.showToast(InputUserActivity.this, 1, InputUserActivity.this.getResources().getString(R.string.handler_success));
                                    InputUserActivity.this.finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new FailureCallback() {
                        @Override
                        public void onFailure(Throwable throwable) {
                            Log.d("Error", throwable.toString());
                            ToastUtil.showToast(InputUserActivity.this, 1, throwable.getMessage());
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean ckeck() {
        // The checks stop at the first failing field, so at most one toast appears.
        boolean isOk = true;

        String strName = ((EditText) this.findViewById(R.id.activity_inputeuser_name)).getText()
                .toString();
        String strMobile = ((EditText) this.findViewById(R.id.activity_inputuser_mobile)).getText().toString();

        if (TextUtils.isEmpty(strName)) {
            ToastUtil.showToast(this, 0, getResources().getString(R.string.input_name));
            isOk = false;

        } else if (TextUtils.isEmpty(strMobile)) {
            ToastUtil.showToast(this, 0, getResources().getString(R.string.input_mobile));
            isOk = false;
        } else if (!(strMobile.startsWith("1") && strMobile.length() == 11)) {
            ToastUtil.showToast(this, 0, getResources().getString(R.string.input_rel_mobile));
            isOk = false;
        }

        return isOk;
    }
}

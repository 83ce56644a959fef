/*
 * Collects a new employee's name, mobile number, sex and password, checks them, and sends them as
 * one JSON object to the add-user command. Tapping the sex label opens a two-entry picker, and the
 * choice updates both the sexEnum field and the label. addUser later reads sexEnum, so the field
 * and the label must stay in step. Pressing OK runs ckeck first and calls addUser only when it
 * returns true. When the reply's success flag is true, the screen returns RESULT_OK with its own
 * launch intent and closes.
 */
package com.eltetec.functions.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.entity.SexEnum;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.DialogDropList;
import com.eltetec.widgets.DropItem;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class InputUserActivity extends BaseActivity {
    public static final int INPUTUSERACTIVITY = 13;

    /**
     * Starts as Male to match the label text that initView puts on txtSex; the picker callback is
     * the only other code that writes it.
     */
    private SexEnum sexEnum = SexEnum.Male;

    private TextView txtSex;

    // 选择性别的dropListMe
    DialogDropList dialogDropListMe;
    /**
     * Builds a fresh picker list and dialog on every tap of the sex label. The keys 0L and 1L are
     * the values getItem compares against, so the list and those comparisons must be changed
     * together.
     */
    private View.OnClickListener dropListMeImp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<DropItem> mData = new ArrayList<DropItem>();
            DropItem d1 = new DropItem();
            d1.key = 0L;
            d1.value = "男";

            DropItem d2 = new DropItem();
            d2.key = 1L;
            d2.value = "女";

            mData.add(d1);
            mData.add(d2);

            DialogDropList.OnClickItem clickItem = new DialogDropList.OnClickItem() {
                @Override
                public void getItem(DropItem dropItem) {
                    // Closes the picker through the field, which is assigned before showD below,
                    // so it refers to the dialog that delivered this item.
                    dialogDropListMe.dismiss();
                    // The key is unboxed from Long. A key other than 0 or 1 would leave sexEnum
                    // unchanged while the label still changed.
                    if (((Long) dropItem.key) == 0) {
                        sexEnum = SexEnum.Male;
                    } else if (((Long) dropItem.key) == 1) {
                        sexEnum = SexEnum.Female;
                    }
                    txtSex.setText(dropItem.value);
                }
            };
            // Each tap replaces the previous dialog reference with the new one.
            dialogDropListMe = new DialogDropList(InputUserActivity.this, mData, "选择性别", clickItem);
            dialogDropListMe.showD();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aciticty_inputusers);
        initView();
    }

    private void initView() {
        ImageView imageView = (ImageView) findViewById(R.id.syrenia_topview_backimg);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv = (TextView) findViewById(R.id.syrenia_topview_title);
        tv.setText("创建员工账户");
        TextView btnSave = (TextView) findViewById(R.id.syrenia_topview_btnOk);
        btnSave.setVisibility(View.GONE);

        txtSex = (TextView) findViewById(R.id.activity_inputuser_sex);
        txtSex.setText("男");
        txtSex.setOnClickListener(dropListMeImp);

        Button ok = (Button) findViewById(R.id.activity_inputuser_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ckeck()) {
                    addUser();
                }
            }
        });
    }

    /**
     * 添加员工
     */
    private void addUser() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Fields are read straight from the views at send time. The keys name, sex, mobile and
            // password form the request body for CmdUrl.addUser.
            jsonObject.put("name", ((EditText) findViewById(R.id.activity_inputeuser_name)).getText().toString());
            // Sends the enum's string form rather than the label text shown on screen.
            jsonObject.put("sex", sexEnum.toString());
            jsonObject.put("mobile", ((EditText) findViewById(R.id.activity_inputuser_mobile)).getText().toString());

            String pwd = ((EditText) findViewById(R.id.activity_inputuser_pwd)).getText().toString();
            if (TextUtils.isEmpty(pwd)) {
                pwd = "123456";
            }

            jsonObject.put("password", pwd);

            Invoke invoke = new Invoke(this);
            invoke.getEntCommandCall().jsonInvoke(CmdUrl.addUser, jsonObject, new SuccessCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject ret) {
                    try {
                        // Only a reply with a true success flag closes the screen; a missing or
                        // false flag leaves it open with no message.
                        if (ret.has("success")) {
                            if (ret.getBoolean("success")) {
                                setResult(Activity.RESULT_OK, getIntent());
                                ToastUtil.showToast(InputUserActivity.this, 1, getResources().getString(R.string.handler_success));
                                finish();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new FailureCallback() {
                @Override
                public void onFailure(Throwable e) {
                    // Request failures show the throwable's own message, unlike the fixed resource
                    // strings used for validation errors.
                    ToastUtil.showToast(InputUserActivity.this, 1, e.getMessage());
                }
            });

        } catch (Exception e) {
            // Any exception while building the body or starting the call is only printed, and the
            // user sees no message.
            e.printStackTrace();
        }
    }

    /**
     * 校验界面填写的数据
     */
    private boolean ckeck() {
        String name = ((EditText) findViewById(R.id.activity_inputeuser_name)).getText().toString();
        String mobile = ((EditText) findViewById(R.id.activity_inputuser_mobile)).getText().toString();
        // Checks run in the order: name present, mobile present, mobile format. The first failure
        // shows its toast and returns false.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(this, 0, getResources().getString(R.string.input_name));
            return false;
        } else if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToast(this, 0, getResources().getString(R.string.input_mobile));
            return false;
        } else if (!(mobile.startsWith("1") && mobile.length() == 11)) {
            ToastUtil.showToast(this, 0, getResources().getString(R.string.input_rel_mobile));
            return false;
        }
        return true;
    }
}

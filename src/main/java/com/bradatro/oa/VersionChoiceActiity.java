/*
 * Lets the user choose between the personal and company versions and reports the outcome back to
 * the caller. Personal returns RESULT_OK at once. Company forwards registerUserId, codeId and
 * nickName to RegisterCompanyActivity, and this screen returns RESULT_OK only after that screen
 * reports RESULT_OK. The hardware back key is swallowed. This screen therefore closes only through
 * a choice or through the top-bar back image, which finishes without setting a result.
 */
package com.bradatro.oa;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.util.ToastUtil;

/**
 * 选择版本（个人版，企业版）界面
 */
public class VersionChoiceActiity extends BaseActivity {

    public static final int VERSION_CHOICE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_choice);
        initTopView();

        ((Button) findViewById(R.id.personal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();//将该值返回给调用方
                // The result is the intent that started this screen, so the caller gets its own
                // extras back.
                setResult(RESULT_OK, intent);
                VersionChoiceActiity.this.finish();
            }
        });

        ((Button) findViewById(R.id.company)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three extras must be present. If any one is missing, the company button only
                // shows a failure toast and the screen stays open.
                if (getIntent().hasExtra("registerUserId") && getIntent().hasExtra("codeId") &&
                        getIntent().hasExtra("nickName")) {
                    Intent intent = new Intent(VersionChoiceActiity.this, RegisterCompanyActivity.class);
                    intent.putExtra("registerUserId", getIntent().getStringExtra("registerUserId"));
                    intent.putExtra("codeId", getIntent().getStringExtra("codeId"));
                    intent.putExtra("nickName", getIntent().getStringExtra("nickName"));
                    // Request code 3 is the one matched in onActivityResult below.
                    startActivityForResult(intent, 3);
                } else {
                    ToastUtil.showToast(VersionChoiceActiity.this, Toast.LENGTH_SHORT,
                            getResources().getString(R.string.toast_hand_fail));
                }
            }
        });

        setText(R.id.personal_version_detial, R.string.register_personal_detail);
        setText(R.id.comp_version_detial, R.string.register_comp_detail);
    }

    private void initTopView() {
        ((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VersionChoiceActiity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.register_suc));
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(android.view.View.GONE);
    }

    /**
     * 前四个字加粗显示
     */
    private void setText(int id, int strId) {
        SpannableString sp;
        sp = new SpannableString(getResources().getString(strId));
        // Bolds characters 0 to 3, so every string resource passed here must be at least four
        // characters long or setSpan throws IndexOutOfBoundsException. SPAN_EXCLUSIVE_INCLUSIVE
        // also extends the bold to text inserted right after the fourth character.
        sp.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ((TextView) findViewById(id)).setText(sp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as the company screen being cancelled, leaves this
        // screen open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3:
                    Intent intent = getIntent();
                    setResult(RESULT_OK, intent);//企业注册成功后关闭本页面
                    finish();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {    //监听键盘返回键按下
            // Returning true consumes the back key, so the default handling that would finish the
            // activity never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

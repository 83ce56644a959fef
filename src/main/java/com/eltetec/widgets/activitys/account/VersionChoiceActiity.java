/*
 * Screen shown after registration that lets the user pick the personal or the company version.
 * Personal returns RESULT_OK at once with the incoming intent. Company passes the registerUserId,
 * codeId and nickName extras to RegisterCompanyActivity and waits for its result, then sends
 * RESULT_OK back through onActivityResult. The physical back key is swallowed, so the screen
 * closes only through a choice or the top-bar back image.
 */
package com.eltetec.widgets.activitys.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.activitys.BaseActivity;

public class VersionChoiceActiity extends BaseActivity {

    public static final int VERSION_CHOICE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_version_choice);
        this.initTopView();
        ((Button) this.findViewById(R.id.personal))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The launching intent is returned as the result data, so the caller gets
                        // back the extras it sent.
                        Intent intent = VersionChoiceActiity.this.getIntent();
                        VersionChoiceActiity.this.setResult(Activity.RESULT_OK,
                                intent);
                        VersionChoiceActiity.this.finish();
                    }
                });

        ((Button) this.findViewById(R.id.company))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // All three extras must be present; if any is missing nothing is started
                        // and a failure toast shows instead.
                        if (VersionChoiceActiity.this.getIntent().hasExtra(
                                "registerUserId")
                                && VersionChoiceActiity.this.getIntent()
                                .hasExtra("codeId")
                                && VersionChoiceActiity.this.getIntent()
                                .hasExtra("nickName")) {
                            Intent intent = new Intent(VersionChoiceActiity.this,
                                    RegisterCompanyActivity.class);
                            intent.putExtra("registerUserId", VersionChoiceActiity.this
                                    .getIntent().getStringExtra("registerUserId"));
                            intent.putExtra("codeId", VersionChoiceActiity.this
                                    .getIntent().getStringExtra("codeId"));
                            intent.putExtra("nickName", VersionChoiceActiity.this
                                    .getIntent().getStringExtra("nickName"));
                            // Started for result so onActivityResult can close this screen once
                            // the company registration succeeds.
                            VersionChoiceActiity.this.startActivityForResult(
                                    intent, RegisterCompanyActivity.REGISTER_COMPANY);
                        } else {
                            ToastUtil.showToast(VersionChoiceActiity.this,
                                    Toast.LENGTH_SHORT, VersionChoiceActiity.this
                                            .getResources().getString(
                                                    R.string.toast_hand_fail));
                        }
                    }
                });
        this.setText(R.id.personal_version_detial,
                R.string.register_personal_detail);
        this.setText(R.id.comp_version_detial, R.string.register_comp_detail);
    }

    private void initTopView() {
        // 返回按钮
        ImageView backBtn = (ImageView) this
                .findViewById(R.id.syrenia_topview_backimg);
        // Finishing here without setResult leaves the default RESULT_CANCELED for the caller.
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VersionChoiceActiity.this.finish();
            }

        });
        ((TextView) this.findViewById(R.id.syrenia_topview_title)).setText(this
                        .getResources().getString(
                                R.string.register_suc));
        ((TextView) this.findViewById(R.id.syrenia_topview_btnOk))
                .setVisibility(View.GONE);

    }

    /**
     * Bolds the first four characters of the string resource and sets it on the given TextView;
     * the string must be at least four characters long, or setSpan throws
     * IndexOutOfBoundsException.
     */
    private void setText(int id, int string) {
        SpannableString sp = new SpannableString(
                this.getResources().getString(string));
            sp.setSpan(new StyleSpan(Typeface.BOLD), 0, 4,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ((TextView) this.findViewById(id)).setText(sp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from request REGISTER_COMPANY closes this screen. Canceled
        // results leave it open so the user can choose again.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RegisterCompanyActivity.REGISTER_COMPANY:
                    // Reports success with this screen's launching intent, the same data the
                    // personal button returns.
                    this.setResult(RESULT_OK, this.getIntent());
                    this.finish();
                    break;
            }
            // The superclass is called only for OK results; canceled results skip it.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the hardware back key is consumed; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 拦截物理返回按钮
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Collects a self-rating and a free-text summary for one week and posts them to the report
 * service. onCreate expects a "week" intent extra. initView wires the back button, an
 * 800-character warning on the text field, a rating bar that rounds half stars up to whole stars,
 * and the OK button that calls submit. submit reads the bar's progress and the text, sends them as
 * JSON, and on a true "success" flag returns RESULT_OK with the incoming intent and closes. Any
 * other outcome only shows a message and leaves the screen open.
 */
package com.eltetec.functions.report.week;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import org.json.JSONObject;

public class SubmitWeeklyWorkActivity extends BaseActivity {

    /**
     * Evaluates to 1002.
     */
    public final static int SUBMIT_WEEKLYWORK = 2002 - 1000;

    /**
     * Shared by the change listener, which rounds it, and by submit, which reads its progress as
     * twice the score.
     */
    private RatingBar rat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "week" extra closes the screen, because submit sends that value under the
        // "week" key.
        if (!getIntent().hasExtra("week")) {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT,getResources().getString(R.string.toast_hand_fail));
            finish();
        }
        setContentView(R.layout.activity_submit_weeklywork);
        initView();
    }

    private void initView() {
        ((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.submit_weeklywork));
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
        ((EditText) findViewById(R.id.content)).addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Reached at 800 characters or more; the watcher only shows a message and does not
                // shorten the text.
                if (s.toString().length() >= 800) {
                    ToastUtil.showToast(SubmitWeeklyWorkActivity.this, "最多只能输入800个字符");
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

        });


        rat = (RatingBar) findViewById(R.id.ratingBar);
        // The starting progress of 6 would be sent by submit as score 3.
        rat.setProgress(6);
        rat.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                // True only for ratings ending in .5: 2.5 / 0.5 = 5 and 5 % 2 = 1, so pro = (int)
                // (2.5 + 0.5) = 3 and progress becomes 6, a whole star; a rating of 3.0 gives 6 %
                // 2 = 0 and is left alone.
                if (rating / (0.5F) % 2.0F == 1.0) {
                    int pro = (int) (rating + 0.5F);
                    rat.setProgress(pro * 2);
                }
            }
        });
        ((Button) findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        JSONObject parms = new JSONObject();
        JsonUtil.setString(parms, "week", getIntent().getStringExtra("week"));
        // Integer division halves the progress, so 6 gives "3" and an odd progress such as 7 also
        // gives "3".
        JsonUtil.setString(parms, "selfScore", String.valueOf(rat.getProgress() / 2));
        // The summary is always sent as a string, and it is "" when the field holds no text.
        JsonUtil.setString(parms, "summary", TextUtils.isEmpty(((EditText) findViewById(R.id.content)).getText().toString()) ? "" : ((EditText) findViewById(R.id.content)).getText().toString());
        Invoke invoke = new Invoke(this);
        invoke.getEntCommandCall().jsonInvoke(CmdUrl.submitReport, parms, new SuccessCallback<JSONObject>() {

            @Override
            public void onResult(JSONObject ret) {
                try {
                    // A reply without a "success" key counts as a failure, the same as a false
                    // value.
                    if (ret.has("success") && ret.getBoolean("success")) {
                        // The caller gets its own intent back, extras such as "week" included.
                        setResult(RESULT_OK, getIntent());
                        ToastUtil.showToast(SubmitWeeklyWorkActivity.this, Toast.LENGTH_SHORT,getResources()
                                .getString(R.string.success_submit));
                        finish();
                    } else {
                        ToastUtil.showToast(SubmitWeeklyWorkActivity.this, Toast.LENGTH_SHORT,getResources()
                                .getString(R.string.fail_submit));
                    }
                } catch (Exception e) {
                    // A malformed reply ends with the same failure message as an explicit false.
                    e.printStackTrace();
                    ToastUtil.showToast(SubmitWeeklyWorkActivity.this, Toast.LENGTH_SHORT,getResources()
                            .getString(R.string.fail_submit));
                }
            }
        }, new FailureCallback() {

            @Override
            public void onFailure(Throwable e) {
                // Shows the exception's own message when it has one, and the generic failure
                // string otherwise.
                String s = TextUtils.isEmpty(e.getMessage()) ? getResources()
                        .getString(R.string.fail_submit) : e.getMessage();
                ToastUtil.showToast(SubmitWeeklyWorkActivity.this, Toast.LENGTH_SHORT,s);
            }
        });
    }
}

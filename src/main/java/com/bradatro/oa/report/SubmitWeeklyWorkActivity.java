/*
 * Collects a self-score and a summary for one week's report and sends them to the "submitReport"
 * service. The week comes from the "week" intent extra, and the score comes from a rating bar
 * whose progress the code treats as two units per star, both when setting it and when dividing it
 * back for submission. On a reply with success true the screen sets RESULT_OK and closes. On any
 * other reply or a thrown error it shows a toast and stays open so the user can retry.
 */
package com.bradatro.oa.report;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import org.json.JSONObject;

public class SubmitWeeklyWorkActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getIntent().hasExtra("week")) {
			ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
			finish();
		}
		setContentView(R.layout.activity_submit_weeklywork);

		initView();
	}
	private RatingBar rat;
	private void initView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();

					}
				});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.submit_weeklywork));
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
		rat = (RatingBar) findViewById(R.id.ratingBar);
		// Starts at 6, which under the two-per-star scale that submit() divides by is three stars.
		rat.setProgress(6);
		rat.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// round a half-star rating up to the next whole star
				if (rating / 0.5f % 2.0f == 1.0f) {
					int pro = (int) (rating + 0.5f);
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
	public final static int SUBMIT_WEEKLYWORK=1002;
	private void submit() {
		JSONObject parms=new JSONObject();
		JsonHelper.setString(parms, "week", getIntent().getStringExtra("week"));
		// Integer division turns progress back into whole stars, e.g. progress 6 is sent as "3".
		JsonHelper.setString(parms, "selfScore", String.valueOf(rat.getProgress() / 2));
		JsonHelper.setString(parms, "summary", TextUtils.isEmpty(((EditText) findViewById(R.id.content)).getText().toString()) ? ""
				:((EditText) findViewById(R.id.content)).getText().toString());
		
		ServiceInvokers serviceInvokers=new ServiceInvokers();
		serviceInvokers.invoke(this, "submitReport", parms,
				getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject ret) {
						try {
							// A reply without a "success" key counts as a failure, the same as
							// success false.
							if (ret.has("success") && ret.getBoolean("success")) {
								setResult(RESULT_OK, getIntent());
								ToastUtil.showToast(SubmitWeeklyWorkActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.success_submit));
								finish();
							} else {
								ToastUtil.showToast(SubmitWeeklyWorkActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.fail_submit));
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showToast(SubmitWeeklyWorkActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.fail_submit));
						}
					}
				}, new FailureCallback(){
					@Override
					public void onFailure(Throwable e) {
						// Uses the error's own message when it has one, else the generic failure
						// text.
						String s=TextUtils.isEmpty(e.getMessage()) ? getResources().getString(R.string.fail_submit):e.getMessage();
						ToastUtil.showToast(SubmitWeeklyWorkActivity.this, Toast.LENGTH_SHORT, s);
					}
				});
	}
}

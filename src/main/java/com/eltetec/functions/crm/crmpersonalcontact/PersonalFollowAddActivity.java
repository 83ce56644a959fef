/*
 * Lets the user record a follow-up for one personal contact, which arrives in the launching intent
 * under "PersonalContact". onCreate reads that contact, seeds a FollowUp with its id and builds
 * the view. The date field opens a date picker, and the chosen date is stored on the FollowUp. The
 * save action in the top bar runs canLoad, which requires a date and non-empty content, and then
 * loadContactFollow posts contact id, content and date to the addFollowup command. A reply with
 * success true and an id under messages closes the screen with RESULT_OK; anything else shows a
 * failure toast and keeps the screen open.
 */
package com.eltetec.functions.crm.crmpersonalcontact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.entity.CrmPersonalContact;
import com.eltetec.functions.crm.crmfollowup.FollowUp;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.MyDateTimePickerDialog;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.PickerType;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFollowAddActivity extends BaseActivity {
	private TextView editTextFollowContact;
	private TextView editTextFollowTime;
	private EditText editTextFollowContent;
	/**
	 * Collects the follow-up as it is built: onCreate sets the contact id, the picker sets the
	 * date and canLoad sets the content, and loadContactFollow reads all three from here.
	 */
	private FollowUp personalFollowUp;
	private CrmPersonalContact contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the contact extra there is nothing to attach the follow-up to, so the screen
		// shows a toast and closes before any layout is inflated.
		if (!getIntent().hasExtra("PersonalContact")) {
			ToastUtil.showToast(this, Toast.LENGTH_SHORT,
					getResources().getString(R.string.toast_hand_fail));
			finish();
			return;
		}
		contact = (CrmPersonalContact) getIntent().getSerializableExtra(
				"PersonalContact");
		personalFollowUp = new FollowUp();
		personalFollowUp.setContact(contact.getId());
		// The layout must be inflated before initView, because every findViewById there depends on
		// it.
		setContentView(R.layout.activity_personal_followadd);
		initView();
	}

	private void initView() {
		this.initTopView(
				getResources().getString(R.string.add_followup),
				getResources().getString(R.string.save),

				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Validation failures show their own toast, so nothing is sent until both
						// date and content are present.
						if (canLoad()) {
							loadContactFollow();
						}
					}
				});
		editTextFollowContact = (TextView) findViewById(R.id.activity_followadd_followcontact);
		// The contact field only displays the name; the id used for saving comes from the
		// FollowUp.
		editTextFollowContact.setText(contact.getName());

		editTextFollowTime = (TextView) findViewById(R.id.activity_followadd_followtime);
		editTextFollowTime.setOnClickListener(dateClick);
		editTextFollowContent = (EditText) findViewById(R.id.activity_followadd_content);

		Button saveNowBtn = (Button) findViewById(R.id.activity_followadd_savenow);
		// The layout's save-now button is hidden, so the top bar action is the only way to save.
		saveNowBtn.setVisibility(View.GONE);
	}

	private View.OnClickListener dateClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// On first open the picker starts at today; after that it reopens at the date already
			// chosen.
			Date date1 = personalFollowUp.getContactDate() == null ? new Date()
					: personalFollowUp.getContactDate();
			MyDateTimePickerDialog allTimeStartTimeDialog = new MyDateTimePickerDialog(
					PersonalFollowAddActivity.this,
					date1,
					PickerType.DATE,
					new MyDateTimePickerDialog.OnDateTimeSetListener() {

						@Override
						public void onDateTimeSet(int year, int monthOfYear,
								int dayOfMonth, int hourOfDay, int minute) {
							try {
								Calendar calendar = Calendar.getInstance();
								// monthOfYear goes unchanged to Calendar.set, which counts months
								// from 0. Seconds are forced to 0, but the milliseconds of the
								// current time remain. Hour and minute are kept in the Date even
								// though only yyyy-MM-dd is shown.
								calendar.set(year, monthOfYear, dayOfMonth,
										hourOfDay, minute, 0);
								Date date = calendar.getTime();
								editTextFollowTime.setText(DateUtil.dateToString(date, "yyyy-MM-dd"));
								personalFollowUp.setContactDate(date);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			allTimeStartTimeDialog.show(getResources().getString(R.string.get_date));
		}

	};

	private boolean canLoad() {
		try {
			if (personalFollowUp.getContactDate() == null) {
				Toast.makeText(this, "跟进时间不能为空", Toast.LENGTH_SHORT).show();
				return false;
			}

			String followContet = editTextFollowContent.getText().toString();
			if (TextUtils.isEmpty(followContet)) {
				Toast.makeText(this, "跟进内容不能为空", Toast.LENGTH_SHORT).show();
				return false;
			}
			// Content is stored on the FollowUp only after it passes the empty check.
			personalFollowUp.setContent(followContet);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private void loadContactFollow() {
		JSONObject jsonObject = new JSONObject();
		// The date is sent in DateUtil's default format, which is not the yyyy-MM-dd pattern used
		// for display.
		JsonUtil.setString(jsonObject, "contact", contact.getId().toString());
		JsonUtil.setString(jsonObject, "followupContent",
				personalFollowUp.getContent());
		JsonUtil.setString(jsonObject, "followupDate",
				DateUtil.dateToString(personalFollowUp.getContactDate()));
		Invoke invoke = new Invoke(this);
		invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.addFollowup,
				jsonObject, new SuccessCallback<JSONObject>() {
					public void onResult(JSONObject ret) {
						try {
							boolean success = ret.getBoolean("success");
							// 根据返回的messages中是否包含id判断是否成功
							if (success
									&& ret.getJSONObject("messages").has("id")) {
								// The save-now button is hidden again before the activity
								// finishes.
								Button saveNowBtn = (Button) findViewById(R.id.activity_followadd_savenow);
								saveNowBtn.setVisibility(View.GONE);
								ToastUtil.showToast(
										PersonalFollowAddActivity.this,
										Toast.LENGTH_SHORT,
										getResources().getString(
												R.string.toast_load_success));
								// Reports success to the launching activity before closing.
								setResult(RESULT_OK);
								finish();
							} else {
								ToastUtil.showToast(
										PersonalFollowAddActivity.this,
										Toast.LENGTH_SHORT,
										getResources().getString(
												R.string.toast_load_fail));
							}
						} catch (JSONException e) {
							// If a key is missing from the reply, the exception is only printed,
							// and no toast appears.
							e.printStackTrace();
						}
					}
				}, new FailureCallback() {

					@Override
					public void onFailure(Throwable throwable) {
						// A transport failure gets the same toast as a rejected save, and the
						// screen stays open.
						ToastUtil.showToast(
								PersonalFollowAddActivity.this,
								Toast.LENGTH_SHORT,
								getResources().getString(
										R.string.toast_load_fail));
					}
				});
	}
}

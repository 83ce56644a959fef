/*
 * Lets the user record a follow-up for a personal contact passed in the launching intent. The
 * contact's id seeds a new FollowUp, the time field opens a date picker that stores the chosen
 * date on that FollowUp, and the save button validates and then posts the record. Saving runs
 * canLoad first, which copies the typed content into the FollowUp, and only then
 * loadContactFollow, which reads that content and date to build the request. A reply with an id
 * under messages returns RESULT_OK and closes the activity; other replies and failures show a
 * toast and leave the form open.
 */
package com.bradatro.oa.im.imactivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.MyDateTimePickerDialog;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.PickerType;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.FollowUp;
import com.bradatro.oa.provider.PersonalContact;
import com.bradatro.oa.util.DateUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFollowAddActivity  extends BaseActivity  implements IOaInterface
{
	/**
	 * Contact taken from the intent extra; its id goes both into the FollowUp and into the
	 * request's contact field.
	 */
	private PersonalContact contact;
    /**
     * Holds the picked date and, after validation, the typed content; it starts with no date,
     * which makes the picker open at the current time.
     */
    private FollowUp personalFollowUp;

	private TextView editTextFollowContact;
	private TextView editTextFollowTime;
	private EditText editTextFollowContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Without the extra there is no contact to attach to, so the activity closes before any
		// layout is inflated.
		if (!getIntent().hasExtra("PersonalContact")) {
			ToastUtil.showToast(this, 0,
					getResources().getString(R.string.toast_hand_fail));
			finish();
			return;
		} 
		contact = (PersonalContact) getIntent().getSerializableExtra(
				"PersonalContact");
        personalFollowUp=new FollowUp();
        personalFollowUp.setContact(contact.getId());


		setContentView(R.layout.activity_personal_followadd);
		initView();
	}

	private void initView()
	{
		ImageView backBtn = (ImageView) findViewById(R.id.syrenia_topview_backimg);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv = (TextView) findViewById(R.id.syrenia_topview_title);
		tv.setText(getResources().getString(R.string.add_followup));
		TextView tvBtn = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		// The top-bar confirm button is hidden, so saving happens only through the form's own
		// button.
		tvBtn.setVisibility(View.GONE);

		editTextFollowContact=(TextView)findViewById(R.id.activity_followadd_followcontact);
		editTextFollowContact.setText(contact.getName());
		editTextFollowTime=(TextView)findViewById(R.id.activity_followadd_followtime);
		editTextFollowTime.setOnClickListener(dateTimeClick);
		editTextFollowContent=(EditText)findViewById(R.id.activity_followadd_content);


		Button btnSave = (Button) findViewById(R.id.activity_followadd_savenow);
		btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				if(canLoad())
				{
					loadContactFollow();
				}
			}
		});
	}

	private View.OnClickListener dateTimeClick= new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{

			Date date;
			// Reopening the picker starts from the date chosen before; the first time it starts
			// from now.
			if(personalFollowUp.getContactDate()==null)
				date=new Date();
			else
				date=personalFollowUp.getContactDate();
			// The field shows only year-month-day, while the full Date built in the callback,
			// including hour and minute, is what gets stored and later sent.
			MyDateTimePickerDialog dialog = new MyDateTimePickerDialog(
					PersonalFollowAddActivity.this,date,PickerType.DATE,
					new MyDateTimePickerDialog.OnDateTimeSetListener() 
			{
				@Override
				public void onDateTimeSet(int year, int month, int dayOfMonth,int currentH, int currentM) 
				{
					try {
						Calendar cal = Calendar.getInstance();
						cal.set(year, month,
								dayOfMonth,currentH,currentM, 0);
						Date date2 = cal.getTime();
						editTextFollowTime.setText(DateUtil.dateToString(date2, "yyyy-MM-dd"));
						personalFollowUp.setContactDate(date2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			dialog.show(getResources().getString(R.string.get_date));
		}
	};

	private boolean canLoad()
	{
		boolean canSave= false;
		try{
			// Date is checked before content; the first missing value shows a toast and returns
			// false, so one press gives at most one message.
			if (personalFollowUp.getContactDate()==null) {
				Toast.makeText(PersonalFollowAddActivity.this, "跟进时间不能为空", Toast.LENGTH_SHORT).show();
				return canSave;
			}
			String followContet = editTextFollowContent.getText().toString();
			if (TextUtils.isEmpty(followContet)) {
				Toast.makeText(PersonalFollowAddActivity.this, "跟进内容不能为空", Toast.LENGTH_SHORT).show();
				return canSave;
			}
            // Content is stored here rather than in the send step, so loadContactFollow relies on
            // canLoad having run first.
            personalFollowUp.setContent(followContet);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();

		}
		return true;
	}

	private void loadContactFollow()
	{
		JSONObject ret = new JSONObject();
		JsonHelper.setString(ret, "contact", contact.getId().toString());
		JsonHelper.setString(ret, "followupContent",personalFollowUp.getContent());
		// Uses DateUtil's single-argument overload rather than the yyyy-MM-dd pattern used for the
		// on-screen text.
		JsonHelper.setString(ret, "followupDate",DateUtil.dateToString(personalFollowUp.getContactDate()));

		ServiceInvokers invoker = new ServiceInvokers();
		invoker.invoke(false, this, "addFollowup", ret, getResources().getString(R.string.loading),
				new SuccessCallback<JSONObject>()
		{
			@Override
			public void onSuccess(JSONObject ret)
			{
				try {
					// Success needs both success true and an id inside messages; a true flag
					// without an id is reported the same as a failure.
					boolean success = ret.getBoolean("success");
					if (success) {
						if (ret.getJSONObject("messages").has("id")) {
							Button btnAdd = (Button) findViewById(R.id.activity_followadd_savenow);
							// Hiding the save button leaves nothing to tap while the activity is
							// finishing.
							btnAdd.setVisibility(View.GONE);
							ToastUtil.showToast(
									PersonalFollowAddActivity.this,
									0,getResources().getString(
													R.string.toast_load_success));
							// RESULT_OK tells the caller that a follow-up was added.
							setResult(RESULT_OK);
							finish();
						} else
							ToastUtil.showToast(PersonalFollowAddActivity.this,
									0,
									getResources().getString(
											R.string.toast_load_fail));
					} else {
						ToastUtil.showToast(
								PersonalFollowAddActivity.this, 0,
								getResources().getString(
										R.string.toast_load_fail));
					}
				} catch (JSONException e) {
					// A reply lacking success or messages is only logged; no toast appears and the
					// form stays open.
					e.printStackTrace();
				}
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable ex) {
				// On a failed call the entered date and content stay in place, so pressing save
				// again resends them.
				ToastUtil.showToast(PersonalFollowAddActivity.this, 0,
						getResources().getString(R.string.toast_load_fail));
			}
		});
	}
}

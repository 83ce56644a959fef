/*
 * Shows a read-only detail screen for a service customer passed in the launching Intent under the
 * "customerInfo" extra. onCreate reads that customer into a field, then init sets the layout and
 * fills the header (title, name, company, default icon). initSorrView then inflates a separate
 * detail section, fills phone and IM numbers, hides unused rows and buttons, and attaches the
 * section to the header's container. Tapping the phone number opens a call dialog.
 */
package com.bradatro.oa.im.imactivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.GxGroupService;
import com.bradatro.oa.widget.CallPhoneDialog;

public class GxServiceCustomerInfoActivity extends BaseActivity {
	private TextView txtTitle;
	private TextView txtName;
	private TextView txtDep;
	private ImageView imgIcon;
	private LinearLayout linSorr;

	private View soView;
	private TextView txtPhone;
	private TextView txtBirthday;
	private TextView txtEmail;
	private TextView txtRemark;
	private TextView txtImNmuber;
	private TextView im_unify_email_tv;
	private Button btnSendMsg;
	private Button btnSendTask;

	private GxGroupService.GxServiceCustomer customer; // 客户对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no customer extra there is nothing to display, so the activity is asked to close.
		if(getIntent().getSerializableExtra("customerInfo") == null){
			finish();
		}

		customer = new GxGroupService.GxServiceCustomer();
		customer = (GxGroupService.GxServiceCustomer) getIntent().getSerializableExtra("customerInfo");
		init();
	}

	/**
	 * Any exception from setting the layout or binding views is only printed, so the screen keeps
	 * whatever was built before the failure.
	 */
	private void init() {
		try {
			setContentView(R.layout.activity_im_unifycontact_detail);
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		initTopView(null);
		txtTitle = (TextView) findViewById(R.id.topbar_title);
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText(getText(R.string.personal_info));
		txtName = (TextView) findViewById(R.id.im_contact_detail_name);
		txtName.setText(customer.getCustomerName());
		txtDep = (TextView) findViewById(R.id.im_contact_detail_dept);
		txtDep.setText(customer.getCompanyName());
		imgIcon = (ImageView) findViewById(R.id.im_contact_detail_icon);
		imgIcon.setImageResource(R.drawable.icon_default);
		linSorr = (LinearLayout) findViewById(R.id.im_contact_detail_sorlin);
		initSorrView();
	}

	/**
	 * Must run after initView, because the inflated section has no parent until it is added to
	 * linSorr at the end.
	 */
	private void initSorrView() {
		getLayoutInflater();
		soView = LayoutInflater.from(this).inflate(
				R.layout.im_unifycontact_sorr_gx_service, null);
		txtPhone = (TextView) soView.findViewById(R.id.im_contact_detail_phone);
		txtPhone.setText(customer.getMobilePhone());
		txtPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog opens only when the customer has a non-empty mobile number, so
				// tapping an empty phone row does nothing.
				if (!TextUtils.isEmpty(customer.getMobilePhone())) {

					CallPhoneDialog callPhoneDialog = new CallPhoneDialog(GxServiceCustomerInfoActivity.this, customer.getMobilePhone(), customer.getCustomerName());
					callPhoneDialog.setCanceledOnTouchOutside(true);
					callPhoneDialog.showD();
				}
			}
		});
		txtImNmuber = (TextView) soView.findViewById(R.id.im_contact_detail_qq);
		txtImNmuber.setText(customer.getCustomerImNumber());
		// Reuses the email row: its label becomes the company IM number text and its value shows
		// the customer's company IM number.
		im_unify_email_tv = (TextView) soView.findViewById(R.id.im_unify_email_tv);
		im_unify_email_tv.setText(getResources().getText(R.string.company_im_number));
		txtEmail = (TextView) soView.findViewById(R.id.im_contact_detail_email);
		txtEmail.setText(customer.getCompanyImNumber());

		// The birthday and remark rows are hidden because nothing on the customer object is shown
		// in them.
		LinearLayout dirthdayrow = (LinearLayout) soView.findViewById(R.id.im_contact_detail_dirthdayrow);
		dirthdayrow.setVisibility(View.GONE);
		LinearLayout remarkroe = (LinearLayout) soView.findViewById(R.id.im_contact_detail_remarkroe);
		remarkroe.setVisibility(View.GONE);
		// Both send buttons are hidden, leaving the section display-only.
		btnSendMsg = (Button) soView.findViewById(R.id.im_contact_detail_sendmsg);
		btnSendTask = (Button) soView.findViewById(R.id.im_contact_detail_sendtask);
		btnSendMsg.setVisibility(View.GONE);
		btnSendTask.setVisibility(View.GONE);
		linSorr.addView(soView);
	}

}

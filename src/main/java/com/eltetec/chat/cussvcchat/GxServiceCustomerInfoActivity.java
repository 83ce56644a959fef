/*
 * Shows a customer-service contact's details from the GxServiceCustomer passed in the
 * "customerInfo" intent extra. ServiceCenterChatActivity sends this extra under the same key.
 * onCreate reads the customer, and init sets the contact-detail layout and calls initView.
 * initView fills name, company and a default icon, then initSorrView inflates a second layout into
 * the linSorr container. That second layout shows phone, IM number and company IM number, and it
 * hides the birthday row, the remark row and the send buttons. Tapping the phone number opens a
 * call dialog when a number exists. Every view field is filled from the one customer object, so
 * that object must be non-null before init runs.
 */
package com.eltetec.chat.cussvcchat;

import com.bradatro.oa.im.imconnectionservice.GxGroupService.GxServiceCustomer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.widgets.CallPhoneDialog;
import com.eltetec.widgets.activitys.BaseActivity;

public class GxServiceCustomerInfoActivity extends BaseActivity {
	private TextView txtBirthday, txtRemark, txtName, txtDep, txtTitle,
			txtPhone, txtImNmuber, txtEmail;
	private TextView im_unify_email_tv;
	private ImageView imgIcon;
	private Button btnSendMsg, btnSendTask;
	private View soView;
	private LinearLayout linSorr;
	private GxServiceCustomer customer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getSerializableExtra("customerInfo") == null) {
			finish();
		}
		customer = new GxServiceCustomer();
		customer = (GxServiceCustomer) getIntent().getSerializableExtra(
				"customerInfo");
		init();
	}

	/**
	 * Any exception from layout or view setup is printed and swallowed, so the screen can stay
	 * partly filled instead of crashing.
	 */
	private void init() {
		try {
			setContentView(R.layout.activity_im_unifycontact_detail);
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * linSorr must be looked up before initSorrView runs, because that method attaches its
	 * inflated view to it.
	 */
	private void initView() {
		initTopView(getString(R.string.personal_info));
		txtName = (TextView) findViewById(R.id.im_contact_detail_name);
		txtName.setText(customer.getCustomerName());
		txtDep = (TextView) findViewById(R.id.im_contact_detail_dept);
		txtDep.setText(customer.getCompanyName());
		imgIcon = (ImageView) findViewById(R.id.im_contact_detail_icon);
		imgIcon.setImageResource(R.drawable.icon_default);
		linSorr = (LinearLayout) findViewById(R.id.im_contact_detail_sorlin);
		initSorrView();
	}

	private void initSorrView() {
		LayoutInflater layoutInflater = getLayoutInflater();
		soView = LayoutInflater.from(GxServiceCustomerInfoActivity.this)
				.inflate(R.layout.im_unifycontact_sorr_gx_service, null);
		txtPhone = (TextView) soView
				.findViewById(R.id.im_contact_detail_phone);
		txtPhone.setText(customer.getMobilePhone());
		txtPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check runs at click time, so a customer with an empty phone number gets no
				// dialog.
				if (!TextUtils.isEmpty(customer.getMobilePhone())) {
					CallPhoneDialog dialog = new CallPhoneDialog(
							GxServiceCustomerInfoActivity.this,
							customer.getMobilePhone(),
							customer.getCustomerName());
					dialog.setCanceledOnTouchOutside(true);
					dialog.showD();
				}
			}
		});
		// This row receives the customer's IM number.
		txtImNmuber = (TextView) soView.findViewById(R.id.im_contact_detail_qq);
		txtImNmuber.setText(customer.getCustomerImNumber());
		im_unify_email_tv = (TextView) soView
				.findViewById(R.id.im_unify_email_tv);
		// The label is replaced because this row shows the company IM number rather than an email
		// address.
		im_unify_email_tv
				.setText(getResources().getText(R.string.company_im_number));

		txtEmail = (TextView) soView.findViewById(R.id.im_contact_detail_email);
		txtEmail.setText(customer.getCompanyImNumber());

		// The birthday and remark rows are hidden because GxServiceCustomer supplies no values for
		// them.
		LinearLayout im_contact_detail_dirthdayrow = (LinearLayout) soView
				.findViewById(R.id.im_contact_detail_dirthdayrow);
		im_contact_detail_dirthdayrow.setVisibility(View.GONE);
		LinearLayout im_contact_detail_remarkroe = (LinearLayout) soView
				.findViewById(R.id.im_contact_detail_remarkroe);
		im_contact_detail_remarkroe.setVisibility(View.GONE);
		btnSendMsg = (Button) soView.findViewById(R.id.im_contact_detail_sendmsg);
		btnSendTask = (Button) soView.findViewById(R.id.im_contact_detail_sendtask);
		btnSendMsg.setVisibility(View.GONE);
		btnSendTask.setVisibility(View.GONE);
		// Added last so the view joins the container only after all its fields and visibility
		// settings are done.
		linSorr.addView(soView);
	}
}

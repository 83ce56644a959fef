/*
 * A clickable text view that edits a CustomerAddress by starting CustomerAddressModifyActivity for
 * a result. The constructor registers the view as a result handler when its context is an
 * ActivityResultObservable. A click sends the held address under the extra "address". onResult
 * copies the returned address text and coordinates back and refreshes the text, while getValue and
 * setValue exchange the held object itself.
 */
package com.eltetec.widgets.crm.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.eltetec.functions.crm.customer.CustomerAddressModifyActivity;
import com.eltetec.widgets.crm.utils.ActivityResult;
import com.eltetec.widgets.crm.utils.ActivityResultObservable;

public class AddressEdit extends TextView implements Editable, ActivityResult {

	public static final int CODE = 1111 * 10;//修改地址

	private CustomerAddress customerAddress = new CustomerAddress();

	public AddressEdit(Context context) {
		super(context);
		// The context must be an Activity, because the click listener starts the activity through
		// it; any other context makes this cast throw.
		final Activity activity = (Activity) context;
		if (context instanceof ActivityResultObservable) {
			ActivityResultObservable o = (ActivityResultObservable) context;
			o.addResultHandler(this);
		}
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						CustomerAddressModifyActivity.class);
				intent.putExtra("address", customerAddress);
				activity.startActivityForResult(intent, CODE);
			}
		});
	}

	@Override
	public Object getValue() {
		return customerAddress;
	}

	@Override
	public void setValue(Object value) {
		if (value == null || !(value instanceof CustomerAddress)) {
			customerAddress = new CustomerAddress();
		} else {
			this.customerAddress = (CustomerAddress) value;
		}
		this.setText(customerAddress.getAddress() == null ? "" : customerAddress
				.getAddress());
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent i) {
		if (requestCode == CODE && resultCode == Activity.RESULT_OK && i != null
				&& i.hasExtra("address")) {
			CustomerAddress address = (CustomerAddress) i
					.getSerializableExtra("address");
			// Fields are copied into the existing object rather than replacing it, so an object
			// passed in through setValue is updated in place.
			customerAddress.setAddress(address.getAddress());
			customerAddress.setX(address.getX());
			customerAddress.setY(address.getY());
			this.setText(customerAddress.getAddress() == null ? "" : customerAddress
					.getAddress());
		}
	}
}

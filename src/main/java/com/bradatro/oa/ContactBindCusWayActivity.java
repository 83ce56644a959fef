/*
 * Lets the user choose how to bind the personal contact received under "PersonalContact": pick an
 * existing customer in ContactBindCusListActivity or create one in CustomerAddActivity. Both
 * launches forward that same extra and use the request code CONTACT_CUSTOMER_BIND_SUCC. When
 * either returns RESULT_OK, onActivityResult reports RESULT_OK with this activity's own intent to
 * its caller and finishes, so a completed bind closes both screens.
 */
package com.bradatro.oa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.andriodddit.ui.BeanBindObject;
import com.bradatro.oa.provider.Customer;
import com.bradatro.oa.util.ToastUtil;

/**
 * 绑定联系人  新建客户或者搜索客户
 * 
 */
public class ContactBindCusWayActivity extends BaseActivity{
	/**
	 * Put on the CustomerAddActivity intent as both key and value.
	 */
	public static final String CONTACT_BIND_CUSTOMER="contact_bind_customer";
	/**
	 * Shared request code for both launch paths, so onActivityResult handles either outcome the
	 * same way.
	 */
	private static final int CONTACT_CUSTOMER_BIND_SUCC=2003;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish does not stop onCreate, so without the extra a failure toast appears and the
		// layout and listeners are still set up before the activity closes.
		if (!getIntent().hasExtra("PersonalContact")) {
			ToastUtil.showToast(this,
					Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
			 finish();
		}
		setContentView(R.layout.activity_contactbindcus_way);
		initView();
	}
	
	private void initView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.relevance_customer));
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.activity_contactbindcus_way_list)).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				try {
		               Intent intent = new Intent(ContactBindCusWayActivity.this,ContactBindCusListActivity.class);
		               Bundle bundle=new Bundle();
		               // Forwards the extra as received, and ContactBindCusListActivity reads it
		               // back under the same key when building the dialog and request.
		               bundle.putSerializable("PersonalContact",getIntent().getSerializableExtra("PersonalContact"));
		               intent.putExtras(bundle);
		               startActivityForResult(intent,CONTACT_CUSTOMER_BIND_SUCC);
            
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		((TextView) findViewById(R.id.activity_contactbindcus_way_input)).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				try {
					   // A fresh empty Customer is wrapped in a BeanBindObject and passed under
					   // "binding_object_extra".
					   BeanBindObject bo1=new BeanBindObject(new Customer());
		               Intent it1 = new Intent(ContactBindCusWayActivity.this, CustomerAddActivity.class);
		               it1.putExtra("binding_object_extra", bo1);
		               it1.putExtra(CONTACT_BIND_CUSTOMER,CONTACT_BIND_CUSTOMER);
		               Bundle bundle=new Bundle();
		               bundle.putSerializable("PersonalContact",getIntent().getSerializableExtra("PersonalContact"));
		               it1.putExtras(bundle);
		               startActivityForResult(it1, CONTACT_CUSTOMER_BIND_SUCC);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
 	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, such as returning with back, keeps this screen open so the user
		// can try the other way.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case CONTACT_CUSTOMER_BIND_SUCC:
				
				try {
					setResult(RESULT_OK,getIntent());
                    finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
           }
		}
		
	}
	

}

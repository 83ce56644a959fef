/*
 * Lets the user choose how a personal contact is linked to a customer: pick from the existing
 * customer list, or enter a new customer. Both paths forward the PersonalContact extra and start
 * the next screen for a result with the same request code. When either returns RESULT_OK, this
 * screen passes RESULT_OK and its own intent back to its caller and closes.
 */
package com.eltetec.functions.crm.crmcontact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.entity.CrmCustomer;
import com.eltetec.functions.crm.customer.CustomerAddActivity;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.crm.ui.BeanBindObject;

/**
 * 联系人关联客户的方式
 *
 */
public class ContactBindCusWayActivity extends BaseActivity {

	/**
	 * Passed as both the key and the value of an extra when the manual-input path opens
	 * CustomerAddActivity.
	 */
	public static final String CONTACT_BIND_CUSTOMER = "contact_bind_customer";
	
	/**
	 * Request code shared by both paths, so onActivityResult handles a RESULT_OK from either one
	 * the same way.
	 */
	private static final int CONTACT_CUSTOMER_BIND_SUCC = 2003;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The PersonalContact extra is required because both paths forward it to the next screen.
		if(!this.getIntent().hasExtra("PersonalContact")){
			ToastUtil.showToast(this, 0, this.getResources().getString(R.string.toast_hand_fail));
			finish();
		}
		setContentView(R.layout.activity_contactbindcus_way);
		initView();
	}
	
	private void initView(){
		
		ImageView imgviewBack = (ImageView) this.findViewById(R.id.syrenia_topview_backimg);
		imgviewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView topviewTitle = (TextView) this.findViewById(R.id.syrenia_topview_title);
		topviewTitle.setText(this.getResources().getString(R.string.relevance_customer));
		//右侧按钮
		TextView btnOk = (TextView) this.findViewById(R.id.syrenia_topview_btnOk);
		btnOk.setVisibility(View.GONE);
		
		//已有客户
		TextView customerBindListView = (TextView) this.findViewById(R.id.activity_contactbindcus_way_list);
		customerBindListView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					Intent it = new Intent(ContactBindCusWayActivity.this, ContactBindCusListActivity.class);
					Bundle bundel = new Bundle();
					// Only the PersonalContact extra is forwarded; ContactBindCusListActivity
					// reads it to build the new contact.
					bundel.putSerializable("PersonalContact", ContactBindCusWayActivity.this.getIntent().getSerializableExtra("PersonalContact"));
					it.putExtras(bundel);
					startActivityForResult(it, ContactBindCusWayActivity.this.CONTACT_CUSTOMER_BIND_SUCC);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		//手动输入客户
		TextView customerInputView = (TextView) this.findViewById(R.id.activity_contactbindcus_way_input);
		customerInputView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// The customer form receives an empty CrmCustomer wrapped in BeanBindObject
					// under binding_object_extra, alongside the marker extra and the personal
					// contact.
					BeanBindObject bo = new BeanBindObject(new CrmCustomer());
					Intent intent = new Intent(ContactBindCusWayActivity.this,CustomerAddActivity.class);
					intent.putExtra("binding_object_extra", bo);
					intent.putExtra(CONTACT_BIND_CUSTOMER, CONTACT_BIND_CUSTOMER);
					Bundle bundel = new Bundle();
					bundel.putSerializable("PersonalContact", ContactBindCusWayActivity.this.getIntent().getSerializableExtra("PersonalContact"));
					intent.putExtras(bundel);
					startActivityForResult(intent, ContactBindCusWayActivity.this.CONTACT_CUSTOMER_BIND_SUCC);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results leave this screen open, so the user can try the other path.
		if(resultCode == RESULT_OK){
			switch(requestCode){
				case CONTACT_CUSTOMER_BIND_SUCC:
					try{
						// Handing back this screen's own intent returns the extras it was started
						// with.
						this.setResult(RESULT_OK, this.getIntent());
						this.finish();
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	}
	
	
	
}

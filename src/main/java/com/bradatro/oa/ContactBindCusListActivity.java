/*
 * Lets the user pick one of their customers from a list and bind the personal contact received
 * under the "PersonalContact" extra to it as a new customer contact. onCreate builds the views,
 * then load creates the shared mData list and an adapter built with the "crmFindMyCustomer"
 * command and a handler whose synchronizeObject parses incoming JSON into mData and stores the
 * customers' contacts locally. Tapping a row opens a confirmation dialog. Confirming copies the
 * personal contact's fields into a Contact for that customer and sends it with "crmAddContact". A
 * success reply carrying an id makes the activity return RESULT_OK and finish.
 */
package com.bradatro.oa;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.Contact;
import com.bradatro.oa.provider.Customer;
import com.bradatro.oa.provider.PersonalContact;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.adapter.LazyLoadImAdapter;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定联系人 从客户列表中绑定联系人
 * 
 */
public class ContactBindCusListActivity extends BaseActivity  implements IOaInterface {
	
    /**
     * Serves as the list's adapter, scroll listener and item click listener, and the search button
     * calls searchOnLine on it.
     */
    private MyCustomerListAdapter m_adapter;
	/**
	 * The same list instance is handed to the adapter as its data, so rows added in
	 * synchronizeObject and the clear before a search change what updateItemView and onItemClick
	 * read.
	 */
	private ArrayList<Customer> mData;
	private ListView mClientListView;
	
	private EditText mEditTextCliet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clientele);
		// initView runs before load but only registers listeners, and the search listener reads
		// mData and m_adapter when clicked, by which time load has assigned them.
		initView();
		load();
	}
	
	private void initView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.selecter_customer));
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
		mClientListView=(ListView) findViewById(R.id.clientlistView);
		mEditTextCliet=(EditText) findViewById(R.id.syrenia_search_box_input);
		mEditTextCliet.setHint("搜索客户");
		((ImageView) findViewById(R.id.syrenia_search_box_img))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Empties the shared list before a keyword search so results of the
						// previous query are not shown alongside the new ones.
						mData.clear();
						String keyword=mEditTextCliet.getText().toString();
						m_adapter.searchOnLine(keyword);
					}
				});
	}
	
	private void load(){
		 DbSynchronizeHandler handler = new DbSynchronizeHandler() {
		        @Override
		        public void synchronizeObject( JSONArray jsonArray) {
		                // Returns null when nothing can be parsed, in which case neither the list
		                // nor local storage changes.
		                ArrayList<Customer> temp =JsonAnalysis.GetClient(ContactBindCusListActivity.this,  jsonArray,false);
		        		if(temp!=null){
		        			for(Customer customer:temp){
		        				// Clones go into the displayed list, while the parsed originals
		        				// are the ones passed to saveCustomerContacts.
		        				mData.add((Customer)customer.clone());
		        			}
		        			Customer.saveCustomerContacts(ContactBindCusListActivity.this, temp);
		        		}
		        }

		        @Override
		        public JSONArray getLocalData(final Activity activity,JSONObject jsonobj ,  int start, int limit) {
		        	// Always an empty array, so this handler supplies no locally cached rows and
		        	// the list is filled only through synchronizeObject.
		        	return new JSONArray();
		        }
		    };
		mData=new ArrayList<Customer>();
		// An empty JSONObject is passed as the processor parameters for the "crmFindMyCustomer"
		// command.
		m_adapter = new MyCustomerListAdapter(ContactBindCusListActivity.this,mData,mClientListView,handler,"crmFindMyCustomer",new JSONObject());
		mClientListView.setAdapter(m_adapter);
	    mClientListView.setOnScrollListener(m_adapter);
	    mClientListView.setOnItemClickListener(m_adapter);
	}
	
	   /**
	    * Adapter over the customer list that also handles row taps, confirmation and the bind
	    * request.
	    */
	   class MyCustomerListAdapter extends LazyLoadImAdapter  implements AdapterView.OnItemClickListener,IOaInterface {

	         private Activity activity;
	         private ArrayList<Customer> data;
			 
	        public MyCustomerListAdapter(final Activity ownerActivity,ArrayList<Customer> dataArray, final ListView listView, DbSynchronizeHandler dbObjectHandler,String command, final JSONObject processorParams) {
	            super(ownerActivity, listView, dbObjectHandler, command , processorParams);
	            activity = ownerActivity;
	            data =dataArray;
	        }
	        
	        @Override
			protected View createItemView(View convertView, int itemIndex, ViewGroup parent) {
	                // Inflates a new row view on every call without reusing convertView.
	                final View view = activity.getLayoutInflater().inflate(R.layout.client_item, parent, false);
	                return view;
			}

			@Override
			protected void updateItemView(int itemIndex, JSONObject itemData, View itemView) {
				// An index past the end of the list leaves the row untouched; for example with 3
				// customers an itemIndex of 3 returns here.
				if (data == null || data.size() <= itemIndex || data.size() == 0) {
					return;
				}
				Customer customer = data.get(itemIndex);
                TextView textFullname = (TextView) itemView.findViewById( R.id.client_fullname);
                TextView textContactName = (TextView) itemView.findViewById( R.id.client_conatctname);
                String brifName=customer.getBriefName();
                // An empty brief name leaves the layout's default text in place.
                if (!TextUtils.isEmpty(brifName)) {
                    textFullname.setText(brifName);
                }
                // Contacts are looked up locally by the customer id as a string, and only the
                // first one is shown: name, then a space and the title if the title is non-empty,
                // so name "A" with title "B" shows "A B".
                ArrayList<Contact> contactlist=Contact.getCusContacts(activity,String.valueOf(customer.getId()));
               if(contactlist!=null&&contactlist.size()>0){
            	   Contact contact=contactlist.get(0);
            	   StringBuffer sbf=new StringBuffer();
            	   sbf.append(contact.getName());
            	   if (!TextUtils.isEmpty(contact.getTitle())) {
					   sbf.append(" ").append(contact.getTitle());
				   }
            	   textContactName.setText(sbf.toString());
               }else{
            	    // Clears the second line when the customer has no stored contacts.
            	    textContactName.setText("");
               }
            
			}
			
		
	 

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg3) {
				// Taps on positions beyond the loaded data are ignored.
				if ((data==null)||(data.size()<=position)) {
		               return;
		        }
				Log.d("follow",data.get(position).toString()+"--");
				showDialog(position);
				
			}
			private void showDialog(final int position){
				// The personal contact comes from the intent that started this activity, which
				// ContactBindCusWayActivity fills under "PersonalContact".
				final PersonalContact personalContact=(PersonalContact) activity.getIntent().getSerializableExtra("PersonalContact");
			    final CustomDialog dialogView = new CustomDialog(activity,R.layout.dialog_view, R.style.Transparent);
			    dialogView.setCanceledOnTouchOutside(true);
			    dialogView.setTitle(getResources().getString(R.string.contact_bind_cus_title));
			    StringBuffer sbf=new StringBuffer();
			    // The message shows the customer's brief name and the contact's name on two lines,
			    // each after its label resource.
			    sbf.append(getResources().getString(R.string.customer_name) + " ").append(mData.get(position).getBriefName())
			    .append("\n ").append(getResources().getString(R.string.contact_name) + " ").append(personalContact.getName());
			    dialogView.getTextTitle().setText(sbf.toString());
			    dialogView.setCancelable(false);
			    dialogView.showD();
			    dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The dialog is closed before the request is built, so a failure while
							// copying fields leaves no dialog open and only prints a stack trace.
							dialogView.dismiss();
							// Field mapping from the personal contact: createTime to createDate,
							// mobile to mobilePhone, note to remark and duty to title, tied to the
							// chosen customer's id.
							Contact contact=new Contact();
                            contact.setCustomerId(mData.get(position).getId());
                            contact.setCreateDate(personalContact.getCreateTime());
                            contact.setEmail(personalContact.getEmail());
                            contact.setMobilePhone(personalContact.getMobile());
                            contact.setName(personalContact.getName());
                            contact.setPhone(personalContact.getPhone());
                            contact.setRemark(personalContact.getNote());
                            contact.setSex(personalContact.getSex());
                            contact.setTitle(personalContact.getDuty());
							loadContact(contact);
						} catch (Exception e) {
							e.printStackTrace();
						}
					
					}
				});
				dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					dialogView.dismiss();
				 }
				});
				
			}
			private void loadContact(Contact mContact) {
				JSONObject jsonObjload = mContact.getJsonObjLoad();
				// Marks the payload with "addPersonalContact" set to "false" before sending it.
				JsonHelper.setString(jsonObjload, "addPersonalContact", "false");
				ServiceInvokers serviceInvokers = new ServiceInvokers();
				serviceInvokers.invoke(ContactBindCusListActivity.this,
						"crmAddContact", jsonObjload, getResources().getString(R.string.loading),
						new SuccessCallback<JSONObject>() {
							@Override
							public void onSuccess(JSONObject ret) {
								try {
									// Success needs both the "success" flag true and an "id"
									// inside "messages"; a reply missing either key throws
									// JSONException, which is only printed, so the user sees no
									// toast.
									boolean success = ret.getBoolean("success");
									if (success
											&& ret.getJSONObject("messages").has("id")) {
										Toast.makeText(
												ContactBindCusListActivity.this,
												getResources().getString(R.string.success_submit),
												Toast.LENGTH_SHORT).show(); 
										// Returns the caller's own intent with RESULT_OK, which
										// ContactBindCusWayActivity relays to its own caller.
										setResult(Activity.RESULT_OK, getIntent());
										finish();
									} else {
										Toast.makeText(
												ContactBindCusListActivity.this,
												getResources().getString(R.string.toast_hand_fail),
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new FailureCallback() {

							@Override
							public void onFailure(Throwable e) {
								// Any transport failure shows the same failure toast as a negative
								// reply and keeps the list open.
								Toast.makeText(ContactBindCusListActivity.this,
										getResources().getString(R.string.toast_hand_fail),
										Toast.LENGTH_SHORT).show();
							}

						});
			
			}
		   
	    }

}

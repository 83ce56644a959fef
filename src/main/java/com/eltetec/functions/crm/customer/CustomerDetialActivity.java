/*
 * Shows one CRM customer received as a serialized "customer" extra, with name, address, phone, map
 * link and first contact at the top, and a list whose header holds pending memo reminders and
 * whose rows are follow-up records. onStart reloads the customer from the local entity manager by
 * id, rebinds the top section and requests the memos. After a successful memo reply the code
 * rebuilds the header, then creates a fresh adapter that pages follow-ups from the server. The
 * list and its header live in a single ListView, so the no-data label appears only when both memos
 * and follow-ups are empty. The bottom bar opens screens to add a contact, list contacts, add a
 * follow-up or look up business registration data.
 */
package com.eltetec.functions.crm.customer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetec.db.PersistException;
import com.eltetec.entity.CrmContact;
import com.eltetec.entity.CrmCustomer;
import com.eltetec.entity.RecordTime;
import com.eltetec.functions.crm.ContactPunlicAdapter;
import com.eltetec.functions.crm.CrmContactService;
import com.eltetec.functions.crm.businessmanagement.BusManageActivity;
import com.eltetec.functions.crm.crmcontact.ContactAddActivity;
import com.eltetec.functions.crm.crmcontact.CusContactsListActivity;
import com.eltetec.functions.crm.crmfollowup.FollowAddActivity;
import com.eltetec.functions.crm.crmfollowup.FollowUp;
import com.eltetec.functions.recordtime.MemoType;
import com.eltetec.functions.recordtime.PriorityListener;
import com.eltetec.functions.recordtime.RecordTimeService;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.LocationUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CallPhoneDialog;
import com.eltetec.widgets.DropItem;
import com.eltetec.widgets.ListViewForScrollView;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.crm.ui.BeanBindObject;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerDetialActivity extends BaseActivity {

	/**
	 * Replaced in onStart by a fresh copy loaded by the same id, so the click handlers below read
	 * whichever copy is current when they run.
	 */
	private CrmCustomer customer;
	private TextView im_cus_contact_detail_company_name,im_cus_contact_detail_duty,im_cus_contact_detail_name;
	private LinearLayout im_cus_contact_detail;

	/**
	 * Request code for opening the full customer view from the title bar.
	 */
	private static final int REF_VIEW = 3002;
	private ListViewForScrollView mListView;
	/**
	 * Header inflated once in initView; setTopView fills its lin_sorr container with memo rows on
	 * every memo reply.
	 */
	private View view;
	private ArrayList<FollowUp> mData;
	private ArrayList<RecordTime> freeTips;
	private ContactPunlicAdapter adapter;
	/**
	 * Incremented by each getFollow call so callbacks from adapters created earlier can tell they
	 * are stale.
	 */
	private int followLoadId;
	
	/**
	 * Given to RecordTimeService when a memo row is tapped, so a change to that memo reloads the
	 * reminders and, through them, the follow-ups.
	 */
	private PriorityListener refreshListener = new PriorityListener(){
		@Override
		public void refreshPriorityUI() {
			getMemoRemind();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_im_detail2);
		Intent intent = getIntent();
		// Without the extra there is no customer to show, so the activity finishes before initView
		// and never touches the null field.
		if (!intent.hasExtra("customer")) {
			ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
			this.finish();
			return;
		} else {
			customer = (CrmCustomer) getIntent().getSerializableExtra("customer");// 初始客户
		}
		initView();
		// onStart runs right after onCreate, so on first launch the memo request is sent twice and
		// the later reply rebuilds the list again.
		getMemoRemind();
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// If the load throws PersistException, the previous customer object is kept and
			// neither bindView nor getMemoRemind runs on this start.
			customer = application.getEntityManager().get(CrmCustomer.class, customer.getId());// 刷新数据
			bindView();
			getMemoRemind();
		} catch (PersistException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		initTopView(getResources().getString(R.string.customer), getResources().getString(R.string.details), new OnClickListener() {
			
			@Override
			public void onClick(View view) {//转到客户详情页
				// Only the id is passed; the target screen loads the customer itself.
				Intent intent =new Intent(CustomerDetialActivity.this,CustomerShowActivity.class);
				intent.putExtra("CustomerId", customer.getId());
				startActivityForResult(intent, REF_VIEW);
			}
		});
		
		im_cus_contact_detail_company_name = (TextView) findViewById(R.id.im_cus_contact_detail_company_name);
		im_cus_contact_detail_duty = (TextView) findViewById(R.id.im_cus_contact_detail_duty);
		im_cus_contact_detail_name = (TextView) findViewById(R.id.im_cus_contact_detail_name);
		im_cus_contact_detail = (LinearLayout) findViewById(R.id.im_cus_contact_detail);
		mListView = (ListViewForScrollView) findViewById(R.id.listView);
		view = getLayoutInflater().inflate(R.layout.contact_top_plan, null);
		// The header is attached here, before getFollow sets any adapter on the list.
		mListView.addHeaderView(view);
		mData = new ArrayList<FollowUp>();
		freeTips = new ArrayList<RecordTime>();
		initBottomView();
		bindView();
	}

	private void bindView() {
		// Clears rows from an earlier call so that rebinding in onStart does not duplicate the
		// address and phone lines.
		im_cus_contact_detail.removeAllViews();
		if (!TextUtils.isEmpty(customer.getBriefName())) {
			im_cus_contact_detail_company_name.setText(customer.getBriefName());
		}
		if (!TextUtils.isEmpty(customer.getAddress())) {
			im_cus_contact_detail.addView(getOtherLayoutTextView("地址：" + customer.getAddress()));
		}

		if (!TextUtils.isEmpty(customer.getPhone())) {
			im_cus_contact_detail.addView(getOtherLayoutTextView("电话：" + customer.getPhone()));
			TextView phone = (TextView) findViewById(R.id.im_cus_contact_detail_phone);
			phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			phone.getPaint().setAntiAlias(true);
			phone.setText(customer.getPhone());
			// The dial listener is attached only when a phone number exists, so the top area is
			// not clickable for customers without one.
			findViewById(R.id.im_cus_contact_detail_top).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CallPhoneDialog callPhoneDialog = new CallPhoneDialog(CustomerDetialActivity.this, customer.getPhone(), "");
					callPhoneDialog.showD();
				}
			});
		}
		
		RelativeLayout addressView = (RelativeLayout) findViewById(R.id.customer_address_view);
		// The address row is made visible only when both coordinates are present; otherwise its
		// visibility is left as the layout set it.
		if(customer.getX() != null && customer.getY() != null){
			addressView.setVisibility(View.VISIBLE);
			TextView addressLabel = (TextView)findViewById(R.id.customer_address_view_value);
			addressLabel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			addressView.setOnClickListener(new OnClickListener(){//查看地址
				@Override
				public void onClick(View v){
					// Coordinates become integer microdegrees, truncated by the cast: an X of
					// 31.2304 gives 31230400.
					final int LAT = (int) (customer.getX() * 1E6);
					final int LNT = (int) (customer.getY() * 1E6);
					final String ADDRESS = "";
					LocationUtil l = new LocationUtil(CustomerDetialActivity.this, LAT, LNT, ADDRESS);
					l.showMap();
				}
			});
		}
		// Only the first contact fills the name and title; with no contacts the earlier text stays
		// unchanged.
		if (customer.getContactList() != null && customer.getContactList().size() > 0) {
			im_cus_contact_detail_name.setText(TextUtils.isEmpty(customer.getContactList().get(0).getName()) ? "" : customer.getContactList().get(0).getName());
			im_cus_contact_detail_duty.setText(TextUtils.isEmpty(customer.getContactList().get(0).getTitle()) ? "" : customer.getContactList().get(0).getTitle());
		}
	}

	private TextView getOtherLayoutTextView(String name) {
		TextView textView = new TextView(this);
		// setTextSize with one argument uses sp, so these rows scale with the user's font setting.
		textView.setTextSize(14);
		textView.setTextColor(getResources().getColor(R.color.white));
		textView.setText(name);
		return textView;
	}

	private void getFollow() {//获取联系人的跟进记录
		// Example: if getFollow runs twice, the first handler keeps loadId 1 while followLoadId is
		// 2, so its late results are dropped instead of being appended to the new list.
		final int loadId = ++followLoadId;
		DbSynchronizeHandler handler = new DbSynchronizeHandler() {

			@Override
			public JSONArray getLocalData(Activity activity, JSONObject params, int start, int limit) {
				// Nothing is cached locally; every follow-up comes from the server call below.
				return new JSONArray();
			}

			@Override
			public void synchronizeObject(JSONArray jsonArray) {
				// Ignores pages returned for an adapter that a later getFollow call has replaced.
				if (loadId != followLoadId) {
					return;
				}
				try {
					ArrayList<FollowUp> list = JsonUtil.getFollowUpList(jsonArray);
					if (list != null) {
						mData.addAll(list);
					}
					setView();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		// The same mData list is passed to the new adapter and filled by synchronizeObject, so it
		// is cleared first to drop rows from the previous load.
		if(mData!=null){
			mData.clear();
		}
		JSONObject params = new JSONObject();
		JsonUtil.setString(params, "customerId", customer.getId().toString());
		adapter=new ContactPunlicAdapter(this, mData, mListView, handler, CmdUrl.crmFindMyCustomerFollowup, params, true);
		mListView.setAdapter(adapter);
		// The adapter also handles scrolling, presumably to load further pages, and row taps.
		mListView.setOnScrollListener(adapter);
		mListView.setOnItemClickListener(adapter);
	}

	private void getMemoRemind() {
		JSONObject params = new JSONObject();
		JsonUtil.setString(params, "query", "");
		JsonUtil.setString(params, "source", MemoType.customerContact.name());
		JsonUtil.setString(params, "sourceExtendId", customer.getId().toString());
		
		// The request filters memos by this customer's id and the customerContact source.
		Invoke invoke = new Invoke(this,null);
		invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.findFreeTipsBySourceExtend,
				params, new SuccessCallback<JSONObject>() {

					@Override
					public void onResult(JSONObject result) {
						try {
							// Cleared only after a reply arrives, so the header keeps its old
							// memos while the request is pending or if it fails.
							freeTips.clear();
							JSONArray jsonArray = JsonUtil.getJSONArray(result, "messages");
							ArrayList<RecordTime> list =new ArrayList<RecordTime>();
							for (int i = 0; i < jsonArray.length(); i++) {
								RecordTime recordTime = JsonUtil.getItemRecord(jsonArray.getJSONObject(i));
								// Records without the remind flag are left out of the header and
								// of the empty check.
								if (recordTime != null && recordTime.getRemind()) { //只保留需要提醒的数据
									list.add(recordTime);
								}
							}
							freeTips.addAll(list);//保存联系人备忘
							setView(); //显示联系人备忘界面
							setTopView(); //显示联系人头部信息
							// Follow-ups are fetched only from here, so they load only after a
							// successful memo reply and only if setTopView did not throw.
							getFollow(); //获取联系人跟进记录
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, new FailureCallback() {
					// A failed request changes nothing on screen, which leaves the follow-up list
					// unloaded.
					@Override
					public void onFailure(Throwable error) {
					}
				});
	}
	
	private void setView() {//判断数据个数显示效果
		// Both sources share one ListView, since memos sit in its header, so the list is hidden
		// only when neither has data.
		if (mData.size() == 0 && freeTips.size() == 0) {
			mListView.setVisibility(View.GONE);
			((TextView) findViewById(R.id.no_data)).setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.no_data)).setVisibility(View.GONE);
		}
	}
	
	private void setTopView() throws Exception {//联系人备忘界面显示
		LinearLayout rootView = (LinearLayout) view.findViewById(R.id.lin_sorr);
		rootView.removeAllViews();
		// Entries with empty content are skipped; the separator is hidden for the last index of
		// freeTips even when that entry itself was skipped.
		for (int i = 0; i < freeTips.size(); i++) {
			if (!TextUtils.isEmpty(freeTips.get(i).getContent()))
				addPlanView(freeTips.get(i), String.valueOf(i + 1), rootView, i != freeTips.size() - 1);
		}
	}

	/**
	 * Builds one memo row from a single record, captured for its click handler, and appends it to
	 * rootView.
	 */
	public void addPlanView(final RecordTime freeTips, String key, LinearLayout rootView, boolean showLine) throws Exception //设置备忘内容显示
	{
		LinearLayout lin = (LinearLayout) getLayoutInflater().inflate(R.layout.followup_plan_item, null);
		TextView content = (TextView) lin.findViewById(R.id.coutent);
		TextView state = (TextView) lin.findViewById(R.id.state);
		StringBuffer contentBuffer = new StringBuffer();
		// Produces "[计划：M月d日] content" when a remind time exists and "[计划] content" when it does
		// not.
		contentBuffer.append("[计划");
		if (freeTips.getRemindTime() != null) {
			contentBuffer.append("：").append(DateUtil.dateToString(freeTips.getRemindTime(), "M月d日"));
		}
		contentBuffer.append("] ");
		contentBuffer.append(freeTips.getContent());
		content.setText(contentBuffer.toString());
		StringBuffer bufferState = new StringBuffer();
		if (freeTips.getRemindTime() != null) {
			bufferState.append(DateUtil.dateToString(freeTips.getRemindTime(), "M月d日"));
		}
		// The state is always "(未完成)", preceded by the remind date when one is set.
		bufferState.append("(").append("未完成").append(")");
		state.setText(bufferState.toString());
		lin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// RecordTimeService handles the tapped memo and calls refreshListener afterward.
				RecordTimeService.getInstance(CustomerDetialActivity.this, CustomerDetialActivity.this).setListViewItemClick(freeTips, refreshListener);
			}
		});

		// Hides this row's bottom line so the last memo has no trailing separator.
		if (!showLine) {
			lin.findViewById(R.id.foot_line).setVisibility(View.GONE);
		}
		rootView.addView(lin);
	}
	
	private ArrayList<DropItem> getContactList() {//获取联系人列表
		ArrayList<DropItem> l = new ArrayList<DropItem>();
		try {
			// Reads the customer's contacts through CrmContactService; any exception leaves the
			// list with whatever was collected before it.
			List<CrmContact> list = CrmContactService.newInstance(this).getCusContacts(customer.getId());
			if (list != null) {
				for (CrmContact c : list) {
					// Contacts lacking an id or a name are left out, since a drop item needs both
					// a key and a label.
					if (c.getId() != null && !TextUtils.isEmpty(c.getName())) {
						DropItem dropItem = new DropItem();
						dropItem.key = c.getId();
						dropItem.value = c.getName();
						l.add(dropItem);
					}
				}
			}
		} catch (Exception e) {
		}
		return l;
	}
	
	/**
	 * Shows and wires four action slots in the shared bottom bar and hides its top divider.
	 */
	private void initBottomView(){
		findViewById(R.id.top_line).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.lin1)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.txt1)).setText(getResources().getString(R.string.cus_contact_add));
		((ImageView)findViewById(R.id.img_1)).setImageResource(R.drawable.create_contact);
		((ImageView)findViewById(R.id.img_1)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {//新增联系人
				// The new contact is prefilled with this customer's id and passed wrapped in a
				// BeanBindObject under the binding_object_extra key.
				CrmContact contact = new CrmContact();
				contact.setCustomerId(customer.getId());
				BeanBindObject bo = new BeanBindObject(contact);
				Intent it = new Intent(CustomerDetialActivity.this, ContactAddActivity.class);
				it.putExtra("binding_object_extra", bo);
				startActivity(it);
			}
		});
		
		((LinearLayout)findViewById(R.id.lin2)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.txt2)).setText(getResources().getString(R.string.cus_contact_list));
		((ImageView)findViewById(R.id.img_2)).setImageResource(R.drawable.contact_list);
		((ImageView)findViewById(R.id.img_2)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {//查看联系人列表
				Intent intent = new Intent(CustomerDetialActivity.this, CusContactsListActivity.class);
				Bundle bundle = new Bundle();
				// Passes the whole customer object, not just its id.
				bundle.putSerializable("customer", customer);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		((LinearLayout)findViewById(R.id.lin3)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.txt3)).setText(getResources().getString(R.string.add__contact_followup));
		((ImageView)findViewById(R.id.img_3)).setImageResource(R.drawable.create_followup);
		((ImageView)findViewById(R.id.img_3)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {//新增联系人跟进
				try {
					Intent intent = new Intent(CustomerDetialActivity.this, FollowAddActivity.class);
					Bundle bundle = new Bundle();
					// The follow-up screen receives this customer's contacts as key/value drop
					// items to choose from.
					bundle.putSerializable("contactList", getContactList());
					intent.putExtras(bundle);
					startActivityForResult(intent, 1001);
				} catch (Exception e) {
				}
			}
		});
		
		((LinearLayout)findViewById(R.id.lin4)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.txt4)).setText(getResources().getString(R.string.business_query));
		((ImageView)findViewById(R.id.img_4)).setImageResource(R.drawable.company_check);
		((ImageView)findViewById(R.id.img_4)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {//查看企业工商信息
				Intent intent = new Intent(CustomerDetialActivity.this, BusManageActivity.class);
				// Uses the full company name and falls back to the brief name when the full name
				// is empty.
				if (TextUtils.isEmpty(customer.getName())) {
					intent.putExtra("compName", customer.getBriefName());
				} else {
					intent.putExtra("compName", customer.getName());
				}
				startActivity(intent);
			}
		});
	}
}

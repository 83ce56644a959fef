/*
 * Shows one contact's details: the contact's name, title and phone, the owning customer's brief
 * name, address and phone, the contact's reminders, and a paged list of follow-up records.
 * onCreate takes the contact from the "Contact" extra, loads its customer from the local entity
 * store, builds the view and requests reminders. Only a successful reminder reply redraws the plan
 * header and then starts loading follow-ups, so follow-ups wait on reminders. onStart rereads
 * contact and customer from the local store. Results from the add-follow-up, details and
 * appointment screens rebind the view and fetch again.
 */
package com.eltetec.functions.crm.crmcontact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.db.PersistException;
import com.eltetec.entity.CrmContact;
import com.eltetec.entity.CrmCustomer;
import com.eltetec.entity.RecordTime;
import com.eltetec.functions.crm.ContactPunlicAdapter;
import com.eltetec.functions.crm.crmfollowup.FollowAddActivity;
import com.eltetec.functions.crm.crmfollowup.FollowUp;
import com.eltetec.functions.recordtime.MemoType;
import com.eltetec.functions.recordtime.PriorityListener;
import com.eltetec.functions.recordtime.RecordTimeRemindActivity;
import com.eltetec.functions.recordtime.RecordTimeService;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CallPhoneDialog;
import com.eltetec.widgets.DropItem;
import com.eltetec.widgets.ListViewForScrollView;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 重点人详细页面
 * 
 */
public class CusContactImDetialActivity extends BaseActivity {
	/**
	 * Request code shared by the details screen and the appointment screen; onActivityResult
	 * treats it the same as 1001, the add-follow-up request.
	 */
	private static final int REF_VIEW = 3002;
	private LinearLayout im_cus_contact_detail;
	private ListView mListView;
	/**
	 * Follow-up rows backing the adapter; getFollow clears this list and refills it in place.
	 */
	private ArrayList<FollowUp> mData;
	private ContactPunlicAdapter adapter;
	private View view;
	/**
	 * Reminders whose remind flag is set, drawn as plan rows in the list header.
	 */
	private ArrayList<RecordTime> freeTips;
	private CrmCustomer customer;
	private TextView companyName;
	private TextView companyDuty;
	private TextView phone;
	private TextView name;
	private CrmContact contact;
	private ScrollView sv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cus_contact_im_detail_new);
		try {
			if (!getIntent().hasExtra("Contact")) {
				ToastUtil.showToast(this,
						Toast.LENGTH_SHORT,
						getResources().getString(
								R.string.toast_hand_fail));
				finish();
			}
			// Looks up the owning customer by the contact's customer id; bindView skips all
			// customer fields when customer is null.
			contact = (CrmContact) getIntent().getSerializableExtra("Contact");
			customer = (CrmCustomer) application.getEntityManager().get(
					CrmCustomer.class, contact.getCustomerId());
			freeTips = new ArrayList<RecordTime>();
			initView();
			getMemoRemind();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView() throws Exception {
		// The top-bar action opens ContactShowActivity for this contact's id under REF_VIEW.
		initTopView(contact.getName(),
				getResources().getString(R.string.details),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								CusContactImDetialActivity.this,
								ContactShowActivity.class);
						intent.putExtra("ContactId", contact.getId());
						startActivityForResult(intent, REF_VIEW);
					}
				});
		sv=(ScrollView) findViewById(R.id.scrollView1);
		sv.smoothScrollTo(0, 0);
		// The cast to ListViewForScrollView is needed because the list sits inside the ScrollView
		// sv.
		mListView = (ListViewForScrollView) findViewById(R.id.listView);
		// The header holds the plan rows (lin_sorr) that setTopView fills; it is added here,
		// before getFollow sets any adapter.
		view = getLayoutInflater().inflate(R.layout.contact_top_plan, null);
		mListView.addHeaderView(view);
		mData = new ArrayList<FollowUp>();
		im_cus_contact_detail = (LinearLayout) findViewById(R.id.im_cus_contact_detail);
		companyName = (TextView) findViewById(R.id.im_cus_contact_detail_company_name);
		companyDuty = (TextView) findViewById(R.id.im_cus_contact_detail_duty);
		name = (TextView) findViewById(R.id.im_cus_contact_detail_name);
		phone = (TextView) findViewById(R.id.im_cus_contact_detail_phone);
		findViewById(R.id.im_cus_desc).setVisibility(View.INVISIBLE);
		findViewById(R.id.im_cus_contact_group_top).setVisibility(View.GONE);
		TextView addFollowLog = (TextView) findViewById(R.id.add_follow_log);
		TextView nextFollowPlan = (TextView) findViewById(R.id.next_follow_plan);
		TextView no_data = (TextView) findViewById(R.id.no_data);
		no_data.setVisibility(View.GONE);
		addFollowLog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CusContactImDetialActivity.this,
						FollowAddActivity.class);
				Bundle bundle = new Bundle();
				ArrayList<DropItem> dropItems = new ArrayList<DropItem>();
				DropItem dropItem = new DropItem();
				// A one-entry contact list for the follow-up form: key is the contact id, and
				// value is the name with the title in brackets when there is one. For example,
				// name "N" and title "T" give "N(T)", and an empty title gives just "N".
				dropItem.key = contact.getId();
				StringBuffer buffer = new StringBuffer();
				buffer.append(contact.getName());
				if (!TextUtils.isEmpty(contact.getTitle()))
					buffer.append("(" + contact.getTitle() + ")");
				dropItem.value = buffer.toString();
				dropItems.add(dropItem);
				bundle.putSerializable("contactList", dropItems);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1001);
			}
		});
		nextFollowPlan.setText("预约");
		nextFollowPlan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CusContactImDetialActivity.this,
						RecordTimeRemindActivity.class);
				// Every extra is passed as a String, and the customer id travels as
				// sourceExtendId; String.valueOf turns a null name into "null".
				intent.putExtra("sourceType",
						MemoType.customerContact.name());
				intent.putExtra("sourceId", String.valueOf(contact.getId()));
				intent.putExtra("name", String.valueOf(contact.getName()));
				intent.putExtra("sourceExtendId",
						String.valueOf(contact.getCustomerId()));
				startActivityForResult(intent, REF_VIEW);
			}
		});
		bindView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// onStart also runs after onCreate, so the first display binds twice. Rereading here
			// picks up changes made to the stored contact while this screen was in the background.
			contact = (CrmContact) application.getEntityManager().get(
					CrmContact.class, contact.getId());
			customer = (CrmCustomer) application.getEntityManager().get(
					CrmCustomer.class, contact.getCustomerId());
			bindView();
		} catch (PersistException e) {
			e.printStackTrace();
		}

	}

	private void bindView() {
		// Clears the customer rows added last time, so repeated binds don't duplicate the address
		// and phone lines.
		im_cus_contact_detail.removeAllViews();
		if (customer != null) {
			if (!TextUtils.isEmpty(customer.getBriefName())) {
				companyName.setText(customer.getBriefName());
			}
			if (!TextUtils.isEmpty(customer.getAddress())) {
				im_cus_contact_detail.addView(getOtherLayoutTextView("地址："
						+ customer.getAddress()));
			}
			if (!TextUtils.isEmpty(customer.getPhone())) {
				im_cus_contact_detail.addView(getOtherLayoutTextView("电话："
						+ customer.getPhone()));
			}
		}
		final String tel;
		View callImg = findViewById(R.id.im_cus_contact_detail_top);
		// Prefers the mobile phone and falls back to the landline. For example, mobile "" and
		// phone "123" give tel "123". The call listener is attached only when tel is non-empty.
		if (TextUtils.isEmpty(contact.getMobilePhone())) {
			tel = contact.getPhone();
		} else {
			tel = contact.getMobilePhone();
		}
		if (!TextUtils.isEmpty(tel)) {
			phone.setText(tel);
			// setFlags replaces every paint flag, which also clears anti-aliasing, so the next
			// line turns it back on.
			phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			phone.getPaint().setAntiAlias(true);
			callImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CallPhoneDialog callPhoneDialog = new CallPhoneDialog(
							CusContactImDetialActivity.this, tel,
							contact.getName());
					callPhoneDialog.setCanceledOnTouchOutside(true);
					callPhoneDialog.showD();
				}
			});
		}
		// An empty name or title leaves the previous text in place rather than clearing it.
		if (!TextUtils.isEmpty(contact.getName())) {
			name.setText(contact.getName());
		}
		if (!TextUtils.isEmpty(contact.getTitle())) {
			companyDuty.setText(contact.getTitle());
		}

	}

	/**
	 * Builds a plain white row of text at 14sp (setTextSize(float) uses sp) for the customer's
	 * address and phone lines.
	 */
	private TextView getOtherLayoutTextView(String name) {
		TextView textView = new TextView(this);
		textView.setTextSize(14);
		textView.setTextColor(getResources().getColor(com.eltetec.res.R.color.white));
		textView.setText(name);
		return textView;
	}

	private void getMemoRemind() {

		// Asks for reminders whose source is customerContact and whose sourceId is this contact's
		// id, with an empty query.
		JSONObject params = new JSONObject();
		JsonUtil.setString(params, "query", "");
		JsonUtil.setString(params, "source", MemoType.customerContact.name());
		JsonUtil.setString(params, "sourceId", contact.getId().toString());
		Invoke invoke = new Invoke(CusContactImDetialActivity.this, null);
		invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.findFreeTipsBySource,
				params, new SuccessCallback<JSONObject>() {

					@Override
					public void onResult(JSONObject result) {
						JSONArray jsonArray;
						try {
							// Only a reply with success=true is handled. A false flag, a parse
							// exception or a failure leaves freeTips and the view as they were.
							boolean success = result.getBoolean("success");
							if (success) {
								freeTips.clear();
								jsonArray = JsonUtil.getJSONArray(result,
										"messages");
								ArrayList<RecordTime> list = new ArrayList<RecordTime>();
								for (int i = 0; i < jsonArray.length(); i++) {
									RecordTime temp = JsonUtil
											.getItemRecord(jsonArray
													.getJSONObject(i));
									// Keeps only entries that parsed into a record and have the
									// remind flag set.
									if (temp != null && temp.getRemind()) {
										list.add(temp);
									}
								}
								freeTips.addAll(list);
								// Order matters: setView first uses the current follow-ups,
								// setTopView redraws the header, and getFollow then reloads
								// follow-ups and calls setView again when records arrive.
								setView();
								setTopView();
								getFollow();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new FailureCallback() {

					@Override
					public void onFailure(Throwable e) {
					}
				});
	}

	private void getFollow() {
		// Appends each batch of server records to mData and updates the empty state. getLocalData
		// returns an empty array, so nothing is served from a local cache.
		DbSynchronizeHandler handler = new DbSynchronizeHandler() {
			@Override
			public void synchronizeObject(JSONArray records) {
				try {
					ArrayList<FollowUp> temp = JsonUtil
							.getFollowUpList(records);
					if (temp != null) {
						mData.addAll(temp);
					}
					setView();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public JSONArray getLocalData(Activity instance, JSONObject params,
					int page, int limit) {
				return new JSONArray();
			}

		};
		// mData is emptied before a new adapter is built around the same list object; the adapter
		// also serves as the scroll and item-click listener.
		if (mData != null)
			mData.clear();
		JSONObject params = new JSONObject();
		JsonUtil.setString(params, "contactId", contact.getId().toString());
		adapter = new ContactPunlicAdapter(CusContactImDetialActivity.this,
				mData, mListView, handler, CmdUrl.crmFindMyContactFollowup,
				params, true);
		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(adapter);
		mListView.setOnItemClickListener(adapter);
	}

	private void setTopView() throws Exception {
		LinearLayout rootView = (LinearLayout) view
				.findViewById(R.id.lin_sorr);
		rootView.removeAllViews();
		// Numbers rows by index+1 over all reminders, so entries skipped for empty content leave
		// gaps in the numbering. Every row except the one at the last index keeps its foot_line
		// divider.
		for (int i = 0; i < freeTips.size(); i++) {
			if (!TextUtils.isEmpty(freeTips.get(i).getContent()))
				addPlanView(freeTips.get(i), String.valueOf(i + 1), rootView,
						i != freeTips.size() - 1 ? true : false);
		}
	}

	/**
	 * The content reads "[计划：date] text", or "[计划] text" when there is no remind time. The state
	 * reads date plus "(未完成)", with dates in pattern M月d日 (month and day without leading zeros).
	 * The last row has flag false, which hides its divider.
	 */
	public void addPlanView(final RecordTime freeTips, String key,
			LinearLayout rootView, boolean flag) throws Exception {
		LinearLayout lin = (LinearLayout) getLayoutInflater().inflate(
				R.layout.followup_plan_item, null);
		TextView coutent = (TextView) lin.findViewById(R.id.coutent);
		TextView state = (TextView) lin.findViewById(R.id.state);
		StringBuffer contentBuffer = new StringBuffer();
		contentBuffer.append("[计划");
		if (freeTips.getRemindTime() != null) {
			contentBuffer.append("：").append(
					DateUtil.dateToString(freeTips.getRemindTime(), "M月d日"));
		}
		contentBuffer.append("] ");
		contentBuffer.append(freeTips.getContent());
		coutent.setText(contentBuffer.toString());
		StringBuffer bufferState = new StringBuffer();
		if (freeTips.getRemindTime() != null)
			bufferState.append(DateUtil.dateToString(freeTips.getRemindTime(),
					"M月d日"));
		bufferState.append("(").append("未完成").append(")");
		state.setText(bufferState.toString());
		lin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap hands the reminder to RecordTimeService together with refreshListener,
				// which fetches reminders again once the service reports a change.
				RecordTimeService
						.getInstance(
								CusContactImDetialActivity.this,
								CusContactImDetialActivity.this)
						.setListViewItemClick(freeTips, refreshListener);
			}
		});
		if (!flag) {
			lin.findViewById(R.id.foot_line).setVisibility(View.GONE);
		}
		rootView.addView(lin);
	}

	private PriorityListener refreshListener = new PriorityListener() {
		@Override
		public void refreshPriorityUI() {
			getMemoRemind();
		}
	};

	private void setView() {
		// The no-data label shows only when there are neither follow-ups nor reminders; in that
		// case the whole list, header included, is hidden.
		if (mData.size() == 0 && freeTips.size() == 0) {
			mListView.setVisibility(View.GONE);
			TextView no_data = (TextView) findViewById(R.id.no_data);
			no_data.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			TextView no_data = (TextView) findViewById(R.id.no_data);
			no_data.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK reacts. The view is rebound from the in-memory contact and customer, and
		// the reminders are fetched again, which also reloads the follow-ups.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
			case REF_VIEW:
				try {
					bindView();
					getMemoRemind();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	}
}

/*
 * Shows one customer's detail screen: the name, the address (or the creation date when there is no
 * address), the customer's plans as rows in the list header, and follow-up records in the list
 * below. onCreate reads the serialized customer, builds the views, then getFollowupPlan fetches
 * the plans. On success it rebuilds the header rows and calls getFollow, which creates a fresh
 * adapter that fills mData. setView switches between the list and the no_data text using both
 * plans and mData. Plan actions, and screens that return RESULT_OK, all reload through
 * getFollowupPlan.
 */
package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.andriodddit.ui.BeanBindObject;
import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.ContactAddActivity;
import com.bradatro.oa.CusContactsListActivity;
import com.bradatro.oa.CustomerShowActivity;
import com.bradatro.oa.FollowAddActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.enums.PlanState;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imwedgit.ContactPunlicAdapter;
import com.bradatro.oa.model.DayPlan;
import com.bradatro.oa.model.DropItem;
import com.bradatro.oa.model.Plan;
import com.bradatro.oa.provider.Contact;
import com.bradatro.oa.provider.Customer;
import com.bradatro.oa.provider.FollowUp;
import com.bradatro.oa.provider.PlanRemind;
import com.bradatro.oa.report.UpdatePlanActivity;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.ChatLongClickDialog;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户列表详情Activity
 */
public class CustomerDetialActivity extends BaseActivity {
	/**
	 * Set only in onCreate from the "customer" extra; every request and every launched screen
	 * reads its id, so the other methods rely on onCreate having set it.
	 */
	private Customer customer;
	private ListView mListView;// listView
	/**
	 * Created once in initView and handed to each new adapter; getFollow clears it and the handler
	 * appends parsed records, so setView always counts the current follow-ups.
	 */
	private ArrayList<FollowUp> mData; // 跟进记录Data
	private ContactPunlicAdapter adapter; // 跟进记录适配器
	/**
	 * Header inflated once in initView; setTopView rebuilds the rows inside its lin_sorr layout on
	 * every plan reload.
	 */
	private View view;
	/**
	 * Request code for finishing or updating a plan; onActivityResult handles it the same way as
	 * 1001, which comes from adding a follow-up.
	 */
	private static  final  int REF_VIEW=3002;
	/**
	 * Replaced by the parsed list on each successful plan fetch; setView and setTopView read it.
	 */
	private ArrayList<Plan>plans=new ArrayList<Plan>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_customer_im_detail);
		// Without the extra there is nothing to show, so the screen toasts and finishes; the
		// return keeps initView from running without a customer.
		if (!getIntent().hasExtra("customer")) {
			ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
			finish();
			return;
		}
		customer = (Customer) getIntent().getSerializableExtra("customer");
		initView();
		// Only plans are requested here; follow-ups are loaded later, from inside the success
		// callback of this request.
		getFollowupPlan();
	}
	private void initView() {
		// 返回
		((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.customer));// 头部布局

		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);// 修改按钮不显示

		((TextView) findViewById(R.id.name)).setText(customer.getBriefName());// 客户名称
		mListView = (ListView) findViewById(R.id.listView);
		view = getLayoutInflater().inflate(R.layout.contact_top_plan, null);
		// The header is added before getFollow sets any adapter, because older Android versions
		// reject addHeaderView after setAdapter.
		mListView.addHeaderView(view);
		
		mData = new ArrayList<FollowUp>();
		String address="";
		// TextUtils.isEmpty covers both null and "", so either case shows "创建时间:" plus the
		// creation date, formatted as year, month and day without zero padding.
		address=TextUtils.isEmpty(customer.getAddress())?"创建时间:"+DateUtil.dateToString(customer.getCreateDate(), "yyyy年M月d日"):customer.getAddress();
		((TextView) findViewById(R.id.address)).setText(address); // 地址，无地址时显示创建时间
	  ((RelativeLayout) findViewById(R.id.im_cus_contact_detail_top)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerDetialActivity.this, CustomerShowActivity.class);
				// Only the id is passed here, while the contact-list button passes the whole
				// serialized customer.
				intent.putExtra("CustomerId", customer.getId());
				startActivity(intent);
				
			}
		});
		initBottomView();
	}
	/**
	 * 
	 * 加载跟进记录
	 */
	private void getFollow() {
		// 初始化适配器id值
		DbSynchronizeHandler mHandler = new DbSynchronizeHandler() {
			@Override
			public void synchronizeObject(JSONArray list) {
				// Each batch the adapter delivers is parsed and appended, then setView runs again
				// so the empty-state text goes away once any record arrives; parse errors are
				// printed and leave the list unchanged.
				try {
					ArrayList<FollowUp> mData2 = JsonAnalysis.getFollowUpList(list);
					if (mData2 != null)
						mData.addAll(mData2);
					setView();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public JSONArray getLocalData(Activity activity, JSONObject searchItems, int start, int count) {
				// No local rows are supplied, so records come only from the
				// "crmFindMyCustomerFollowup" service call.
				return new JSONArray();
			}
		};
		// Cleared before the new adapter is built, so a reload after a plan change does not show
		// each record twice.
		if (mData != null)
			mData.clear();
		// 跟进数据请求
		JSONObject parms = new JSONObject();
		JsonHelper.setString(parms, "customerId", customer.getId().toString());
		// A new adapter is built on every reload. It is also registered as the scroll and
		// item-click listener, so scrolling and taps on follow-up rows are handled by it.
		adapter = new ContactPunlicAdapter(this, mData, mListView, mHandler, "crmFindMyCustomerFollowup", parms, true);
		// 跟进事件
		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(adapter);
		mListView.setOnItemClickListener(adapter);
	}

	/**
	 * 获取跟进，计划列表
	 */
	private void getFollowupPlan() {
		try {
			if (plans != null)
				plans.clear();
			JSONObject parms = new JSONObject();
			JsonHelper.setString(parms, "customerId", customer.getId().toString());
			ServiceInvokers mInvokers = new ServiceInvokers();
			mInvokers.invoke(true, CustomerDetialActivity.this, "findCustomerFollowupPlanItems", parms, getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {
				@Override
				public void onSuccess(JSONObject ret) {
					try {
						boolean success = ret.getBoolean("success");
						if (success) {
							// The order matters: setView updates the empty state, setTopView
							// rebuilds the header from the new plans, and getFollow restarts the
							// follow-up list. Reminders are then refreshed from the same plans
							// through a DayPlan.
							plans = JsonAnalysis.getFollowupPlan(ret.getJSONArray("messages"));
							setView();
							setTopView();
							getFollow();
							DayPlan mDayPlans=new DayPlan();
							mDayPlans.setPlans(plans);
							PlanRemind.updateRemind(mDayPlans.getPlans(), CustomerDetialActivity.this);
						} else {
							Toast.makeText(CustomerDetialActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new FailureCallback() {
				@Override
				public void onFailure(Throwable e) {
					Toast.makeText(CustomerDetialActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void setView() {
		// The list is hidden only when both sources are empty, because plans are drawn inside the
		// list's header. For example, 0 follow-ups and 2 plans keeps the list visible.
		if (mData.size()==0&&plans.size()==0) {
			mListView.setVisibility(View.GONE);
			((TextView) findViewById(R.id.no_data)).setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.no_data)).setVisibility(View.GONE);
		}

	}
	/**
	 * 设置计划项目
	 * 
	 * @throws Exception
	 */
	private void setTopView() throws Exception {
		LinearLayout rootView = (LinearLayout) view.findViewById(R.id.lin_sorr);
		// Old rows are removed first, so repeated reloads do not stack duplicate plan rows.
		rootView.removeAllViews();
		for (int i = 0; i < plans.size(); i++) {
			if (!TextUtils.isEmpty(plans.get(i).getTitle())) {
				// Plans with an empty title are skipped. The separator line is shown for every
				// index except the last in plans. The key is the 1-based index, e.g. i=0 gives
				// "1".
				addPlanView(plans.get(i), String.valueOf(i + 1), rootView, i != plans.size() - 1 ? true : false);
			}
		}

	}
	/**
	 * 添加每条计划
	 * 
	 * @param plan
	 * @param key
	 * @param rootView
	 * @param isFootLien
	 * @throws Exception
	 */
	public void addPlanView(final Plan plan, String key, LinearLayout rootView, boolean isFootLien) throws Exception {
		LinearLayout lin = (LinearLayout) getLayoutInflater().inflate(R.layout.followup_plan_item, null);
		TextView coutent = (TextView) lin.findViewById(R.id.coutent);
		TextView state = (TextView) lin.findViewById(R.id.state);
		StringBuffer buffer1 = new StringBuffer();
		// A plan titled "拜访" that starts on 5 March reads "[计划：3月5日] 拜访"; without a start time it
		// reads "[计划] 拜访".
		buffer1.append("[计划");
		if (plan.getStartTime()!=null)
			buffer1.append("：").append(DateUtil.dateToString(plan.getStartTime(), "M月d日"));
		buffer1.append("] ");
		buffer1.append(plan.getTitle());
		coutent.setText(buffer1.toString());
		StringBuffer bufferSatate = new StringBuffer();
		// A plan that is not NORMAL shows only its state name; a NORMAL plan shows its creation
		// date followed by the state name in parentheses, e.g. "3月5日(name)".
		if (plan.getPlanState() != PlanState.NORMAL) {
			bufferSatate.append(plan.getPlanStateName());
		} else {
			if (plan.getCreateDate()!=null)
				bufferSatate.append(DateUtil.dateToString(plan.getCreateDate(), "M月d日"));
			bufferSatate.append("(").append(plan.getPlanStateName()).append(")");
		}
		state.setText(bufferSatate.toString());
		lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every row is clickable, but setlistViewItemClick acts only on NORMAL plans that
				// have an id.
				setlistViewItemClick(plan);
			}
		});

		if (isFootLien == false) {
			lin.findViewById(R.id.foot_line).setVisibility(View.GONE);
		}
		rootView.addView(lin);
	}
	// 点击当前计划
	private void setlistViewItemClick(final Plan plan) {
		try {
			// Plans without an id, or not in the NORMAL state, get no dialog, so tapping them does
			// nothing.
			if (plan.getId() != null && plan.getPlanState() == PlanState.NORMAL) {
				final ChatLongClickDialog dialogView = new ChatLongClickDialog(CustomerDetialActivity.this, R.style.Transparent);
				dialogView.setCanceledOnTouchOutside(true);
				dialogView.setTitle("处理事项");
				dialogView.showD();
				dialogView.lin1Click(getResources().getString(R.string.finish), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each of the three options dismisses the dialog before acting.
						if (dialogView != null && dialogView.isShowing())
							dialogView.dismiss();
						try {
							Intent intent = new Intent(CustomerDetialActivity.this, WorkPlanFollowAddActivity.class);
							Bundle bundle = new Bundle();
							// The customer's stored contacts are passed along so the form can
							// offer them; a RESULT_OK return with REF_VIEW reloads the screen.
							bundle.putSerializable("contactList", getContactList());
							intent.putExtras(bundle);
							intent.putExtra("Plan", plan);
							startActivityForResult(intent, REF_VIEW);
						} catch (Exception e) {
							LogUtil.print(e);
						}
					}
				});
				dialogView.lin2Click(getResources().getString(R.string.cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialogView != null && dialogView.isShowing())
							dialogView.dismiss();
						// Cancelling goes straight to the service with no confirmation step;
						// handPlan reloads the screen when it succeeds.
						handPlan(plan, "cancelDailyPlanItem");
					}
				});
				dialogView.lin3Click(getResources().getString(R.string.updated), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialogView != null && dialogView.isShowing())
							dialogView.dismiss();
						Intent intent = new Intent(CustomerDetialActivity.this, UpdatePlanActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("Plan", plan);
						intent.putExtras(bundle);
						startActivityForResult(intent, REF_VIEW);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Always returns a list, which is empty when the lookup returns null or throws. Contacts
	 * without an id or a name are dropped, and each kept contact becomes a DropItem with key = id
	 * and value = name.
	 */
	private ArrayList<DropItem> getContactList() {
		ArrayList<DropItem> l = new ArrayList<DropItem>();
		try {
			ArrayList<Contact> list = Contact.getCusContacts(CustomerDetialActivity.this, String.valueOf(customer.getId()));
			if (list != null) {
				for (Contact c : list) {
					if (c.getId() != null && !TextUtils.isEmpty(c.getName())) {
						DropItem dropItem = new DropItem();
						dropItem.key = c.getId();
						dropItem.value = c.getName();
						l.add(dropItem);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.print(e);
		}
		return l;
	}
	
	
	private void handPlan(final Plan plan, String url) {
		ServiceInvokers mInvokers = new ServiceInvokers();
		JSONObject parms = new JSONObject();
		JsonHelper.setString(parms, "id", String.valueOf(plan.getId()));
		// On success the plans and follow-ups are reloaded. The same add_customer_success toast is
		// shown for every url passed in, including cancel and delete.
		mInvokers.invoke(plan.isWork(), CustomerDetialActivity.this, url, parms, getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject ret) {
				try {
					boolean success = ret.getBoolean("success");
					if (success) {
						Toast.makeText(CustomerDetialActivity.this, getResources().getString(R.string.add_customer_success), Toast.LENGTH_SHORT).show();
						getFollowupPlan();
					} else {
						Toast.makeText(CustomerDetialActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
				Toast.makeText(CustomerDetialActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored. Code 1001 comes from adding a follow-up and
		// REF_VIEW from finishing or updating a plan; both reload plans and follow-ups.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
			case REF_VIEW:
					try {
						getFollowupPlan();
					} catch (Exception e) {
						e.printStackTrace();
					}
				break;
			}
		}
	}

	private void initBottomView() {
		((LinearLayout) findViewById(R.id.lin1)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.txt1)).setText(getResources().getString(R.string.cus_contact_add));
		((ImageView) findViewById(R.id.img_1)).setImageResource(R.drawable.create_contact);
		((ImageView) findViewById(R.id.img_1)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new contact comes preset with this customer's id, wrapped in a
				// BeanBindObject under "binding_object_extra". It is started without a request
				// code, so returning from it does not reload this screen.
				Contact contact = new Contact();
				contact.setCustomerId(customer.getId());
				BeanBindObject bo = new BeanBindObject(contact);
				Intent it = new Intent(CustomerDetialActivity.this, ContactAddActivity.class);
				it.putExtra("binding_object_extra", bo);
				startActivity(it);
			}
		});
		((LinearLayout) findViewById(R.id.lin2)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.txt2)).setText(getResources().getString(R.string.cus_contact_list));
		((ImageView) findViewById(R.id.img_2)).setImageResource(R.drawable.contact_list);
		((ImageView) findViewById(R.id.img_2)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerDetialActivity.this, CusContactsListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("customer", customer);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		((LinearLayout) findViewById(R.id.lin3)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.txt3)).setText(getResources().getString(R.string.add__contact_followup));
		((ImageView) findViewById(R.id.img_3)).setImageResource(R.drawable.create_followup);
		((ImageView) findViewById(R.id.img_3)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(CustomerDetialActivity.this, FollowAddActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("contactList", getContactList());
					intent.putExtras(bundle);
					// Request code 1001 makes a saved follow-up (RESULT_OK) trigger a reload
					// through onActivityResult.
					startActivityForResult(intent, 1001);
				} catch (Exception e) {
					LogUtil.print(e);
				}
			}
		});
	}
	
	
	/**
	 * 删除计划
	 */
	private void removePlan(final Plan plan) {
		try {
			// Same guard as the plan-click dialog: only NORMAL plans with an id can be deleted.
			if (plan.getId() != null && plan.getPlanState() == PlanState.NORMAL) {
				final CustomDialog d = new CustomDialog(CustomerDetialActivity.this, R.layout.dialog_view, R.style.Transparent);
				d.setCanceledOnTouchOutside(true);
				d.setTitle( "删除提示");
				// The prompt reads "是否删除 " followed by the plan title.
				d.getTextTitle().setText(new StringBuffer().append("是否删除 ").append(plan.getTitle()));
				d.setCancelable(false);
				d.showD();
				d.getBtnSure().setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (d != null && d.isShowing())
							d.dismiss();
						// Confirming sends "deleteDailyPlanItem" through handPlan, which reloads
						// plans and follow-ups on success.
						handPlan(plan, "deleteDailyPlanItem");
					}
				});
				d.getBtnCancel().setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (d != null && d.isShowing())
							d.dismiss();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

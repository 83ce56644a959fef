/*
 * Shows one personal contact passed in the intent, lists its follow-up plans in the list header
 * and its follow-up records in the list body, and offers actions on both. onCreate sets up the
 * header and the bottom action bar, then getFollowupPlan asks the server for plan items. On
 * success it rebuilds the plan rows and only then calls getFollow, which attaches a paging-capable
 * adapter for follow-up records. The fields plans and mData are shared with setView, which hides
 * the list only when both are empty. Results from the add, plan and edit screens re-run
 * getFollowupPlan, while a customer binding or a deletion closes the screen with RESULT_OK.
 */
package com.eltetec.functions.crm.crmpersonalcontact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.client.UserInfo;
import com.eltetec.entity.CrmPersonalContact;
import com.eltetec.entity.PlanRemind;
import com.eltetec.functions.crm.ContactPunlicAdapter;
import com.eltetec.functions.crm.crmcontact.ContactBindCusWayActivity;
import com.eltetec.functions.crm.crmfollowup.FollowUp;
import com.eltetec.functions.report.DayPlan;
import com.eltetec.functions.report.Plan;
import com.eltetec.functions.report.PlanState;
import com.eltetec.functions.report.UpdatePlanActivity;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CallPhoneDialog;
import com.eltetec.widgets.ChatLongClickDialog;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人联系人详情页
 * 
 */
public class PersonalContactDetialActivity extends BaseActivity {
	/**
	 * Request code for the bind-to-customer screen; a RESULT_OK reply closes this screen with
	 * RESULT_OK as well.
	 */
	private static final int CONTACT_BIND_CUSTOMER = 3001;
	/**
	 * Request code shared by the add-follow-up and create-plan screens; a RESULT_OK reply reloads
	 * the plans and then the follow-ups.
	 */
	private static final int REF_VIEW = 3002;
	/**
	 * Header view inflated from contact_top_plan; setTopView fills its lin_sorr container with one
	 * row per plan.
	 */
	private View view;
	private CrmPersonalContact personalContact;
	private ListView mListView;
	/**
	 * The same list instance is handed to the adapter in getFollow, and the sync handler appends
	 * parsed records to it.
	 */
	private ArrayList<FollowUp> mData;
	private ContactPunlicAdapter adapter;
	/**
	 * Replaced as a whole by the parsed server reply on each successful fetch in getFollowupPlan.
	 */
	private ArrayList<Plan> plans = new ArrayList<Plan>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cus_contact_im_detail);
		try {
			// The extra "PersonalContact" must hold a serialized CrmPersonalContact; if it is
			// absent, a failure toast is shown and finish is requested.
			if (!getIntent().hasExtra("PersonalContact")) {
				ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
				finish();
			}
			personalContact = (CrmPersonalContact) getIntent().getSerializableExtra("PersonalContact");
			// initView must run before getFollowupPlan, because the fetch callbacks use view,
			// mListView and mData, which initView creates.
			initView();
			getFollowupPlan();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() throws Exception {
		ImageView head = (ImageView) findViewById(R.id.syrenia_topview_backimg);
		head.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.syrenia_topview_title);
		title.setText(getResources().getString(R.string.personal_contact));
		TextView ok = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		ok.setVisibility(View.GONE);
		mListView = (ListView) findViewById(R.id.listView);
		view = getLayoutInflater().inflate(R.layout.contact_top_plan, null);
		// The header is added here, before getFollow sets the adapter; older ListView versions
		// reject addHeaderView after setAdapter.
		mListView.addHeaderView(view);
		mData = new ArrayList<FollowUp>();
		// Example: name "Li" with duty "Manager" shows "Li(Manager)"; with an empty duty only "Li"
		// is shown.
		StringBuffer buffer = new StringBuffer();
		buffer.append(personalContact.getName());
		if (!TextUtils.isEmpty(personalContact.getDuty())) {
			buffer.append("(" + personalContact.getDuty() + ")");
		}
		((TextView) findViewById(R.id.im_cus_contact_detail_name)).setText(buffer.toString());
		String phone;
		// The mobile number is preferred and the phone field is the fallback; if both are empty,
		// no number is set and the call icon is not made visible.
		if (TextUtils.isEmpty(personalContact.getMobile())) {
			phone = personalContact.getPhone();
		} else {
			phone = personalContact.getMobile();
		}
		if (!TextUtils.isEmpty(phone)) {
			((TextView) findViewById(R.id.im_cus_contact_detail_customername)).setText(phone);
			ImageView callImg = (ImageView) findViewById(R.id.im_cus_contact_detail_call);
			callImg.setVisibility(View.VISIBLE);
			// Copied into a final local so the anonymous click listener can capture it.
			final String tel = phone;
			callImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CallPhoneDialog callPhoneDialog = new CallPhoneDialog(PersonalContactDetialActivity.this, tel,
							personalContact.getName());
					callPhoneDialog.setCanceledOnTouchOutside(true);
					callPhoneDialog.showD();
				}
			});
		}
		((RelativeLayout) findViewById(R.id.im_cus_contact_detail_top)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalContactDetialActivity.this, PersonalContactShowActivity.class);
				intent.putExtra("PersonalContactId", personalContact.getId());
				startActivity(intent);
			}
		});
		((TextView) findViewById(R.id.no_data)).setVisibility(View.GONE);
		initBottomView();
	}

	/**
	 * 设置顶部计划
	 * 
	 * @throws Exception
	 */
	private void setTopView() throws Exception {
		// Clearing the container first means a refetch replaces the plan rows instead of adding
		// duplicates.
		LinearLayout rootView = (LinearLayout) view.findViewById(R.id.lin_sorr);
		rootView.removeAllViews();
		for (int i = 0; i < plans.size(); i++) {
			if (!TextUtils.isEmpty(plans.get(i).getTitle())) {
				// Plans with an empty title get no row; the divider is hidden only for the plan at
				// the last index of plans.
				addPlanView(plans.get(i), String.valueOf(i + 1), rootView, i == plans.size() - 1 ? false : true);
			}
		}
	}

	/**
	 * 添加计划item
	 * 
	 * @param plan
	 * @param key
	 * @throws Exception
	 */
	public void addPlanView(final Plan plan, String key, LinearLayout rootView, boolean showLine) throws Exception {
		LinearLayout lin = (LinearLayout) getLayoutInflater().inflate(R.layout.followup_plan_item, null);
		TextView coutent = (TextView) lin.findViewById(R.id.coutent);
		TextView state = (TextView) lin.findViewById(R.id.state);
		StringBuffer contentBuffer = new StringBuffer();
		// Example: a plan starting on March 5 titled "Visit" shows "[计划：3月5日] Visit"; with no
		// start time it shows "[计划] Visit".
		contentBuffer.append("[计划");
		if (plan.getStartTime() != null) {
			contentBuffer.append("：").append(DateUtil.dateToString(plan.getStartTime(), "M月d日"));
		}
		contentBuffer.append("] ");
		contentBuffer.append(plan.getTitle());
		coutent.setText(contentBuffer.toString());
		StringBuffer bufferSatate = new StringBuffer();
		// A plan that is not NORMAL shows only its state name; a NORMAL plan shows its creation
		// date followed by the state name in parentheses, e.g. "3月1日(name)".
		if (plan.getPlanState() != PlanState.NORMAL) {
			bufferSatate.append(plan.getPlanStateName());
		} else {
			if (plan.getCreateDate() != null) {
				bufferSatate.append(DateUtil.dateToString(plan.getCreateDate(), "M月d日"));
			}
			bufferSatate.append("(").append(plan.getPlanStateName()).append(")");
		}
		state.setText(bufferSatate.toString());
		// Each row passes its plan to setlistViewItemClick, which only reacts to NORMAL plans that
		// have an id.
		lin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setlistViewItemClick(plan);
			}
		});
		if (!showLine) {
			lin.findViewById(R.id.foot_line).setVisibility(View.GONE);
		}
		rootView.addView(lin);
	}

	private void getFollow() {
		// Server results arrive through synchronizeObject, which appends the parsed follow-ups and
		// refreshes the empty state; getLocalData returns an empty array, so no local rows are
		// supplied.
		DbSynchronizeHandler handler = new DbSynchronizeHandler() {
			@Override
			public void synchronizeObject(JSONArray jsonArray) {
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

			@Override
			public JSONArray getLocalData(Activity activity, JSONObject params, int start, int limit) {
				return new JSONArray();
			}
		};
		// Old records are dropped so that a reload after a plan change does not keep the previous
		// follow-ups.
		if (mData != null) {
			mData.clear();
		}
		JSONObject params = new JSONObject();
		JsonUtil.setString(params, "contactId", personalContact.getId().toString());
		// A new adapter is built on each call with the contact id as the request parameter and
		// findContactFollowups as the command. It serves as the list's adapter, scroll listener
		// and item-click listener.
		adapter = new ContactPunlicAdapter(this, mData, mListView, handler, CmdUrl.findContactFollowups, params, true);
		adapter.setWork(false);
		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(adapter);
		mListView.setOnItemClickListener(adapter);
	}

	/**
	 * 设置界面
	 */
	private void setView() {
		// The list is hidden only when there are neither follow-ups nor plans; the plan rows live
		// in the list header, so hiding the list hides them too.
		if (mData.size() == 0 && plans.size() == 0) {
			mListView.setVisibility(View.GONE);
			((TextView) findViewById(R.id.no_data)).setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.no_data)).setVisibility(View.GONE);
		}

	}

	private void getFollowupPlan() {
		try {
			// Old plans are cleared before the request, so a failed fetch leaves an empty plan
			// list.
			if (plans != null) {
				plans.clear();
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("contactId", personalContact.getId());
			Invoke invoke = new Invoke(this);
			// Plan items are fetched over the personal command channel, keyed by the contact id.
			invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.findFollowupPlanItems, jsonObject, new SuccessCallback<JSONObject>() {
				@Override
				public void onResult(JSONObject ret) {
					try {
						boolean success = ret.getBoolean("success");
						if (success) {
							plans = JsonUtil.getFollowupPlan(ret.getJSONArray("messages"));
							// Order matters: setView runs with the new plans, setTopView rebuilds
							// the header rows, and getFollow clears and reloads follow-ups, whose
							// handler calls setView again when records arrive.
							setView();
							setTopView();
							getFollow();
							// The fetched plans are wrapped in a DayPlan so they can be handed to
							// PlanRemind.updateRemind.
							DayPlan dayPlan = new DayPlan();
							dayPlan.setPlans(plans);
							PlanRemind.updateRemind(dayPlan.getPlans(), PersonalContactDetialActivity.this);
						} else {
							Toast.makeText(PersonalContactDetialActivity.this, getResources().getString(R.string.toast_hand_fail),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}, new FailureCallback() {
				@Override
				public void onFailure(Throwable e) {
					Toast.makeText(PersonalContactDetialActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT)
							.show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the four bottom slots lin1 to lin4; the third slot is shown only under the account and
	 * function check below.
	 */
	private void initBottomView() {
		((LinearLayout) findViewById(R.id.lin1)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.txt1)).setText(getResources().getString(R.string.add__contact_followup));
		((ImageView) findViewById(R.id.img_1)).setImageResource(R.drawable.create_followup);
		((ImageView) findViewById(R.id.img_1)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalContactDetialActivity.this, PersonalFollowAddActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("PersonalContact", personalContact);
				intent.putExtras(bundle);
				// Uses REF_VIEW, so saving a follow-up reloads this screen's plans and follow-ups.
				startActivityForResult(intent, REF_VIEW);
			}
		});
		((LinearLayout) findViewById(R.id.lin2)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.txt2)).setText(getResources().getString(R.string.appointment_next));
		((ImageView) findViewById(R.id.img_2)).setImageResource(R.drawable.appointment_next);
		((ImageView) findViewById(R.id.img_2)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalContactDetialActivity.this, CreateFollowupPlanActivity.class);
				// Passes work_plan as false and the contact id as a string; a RESULT_OK reply also
				// arrives under REF_VIEW.
				intent.putExtra("work_plan", false);
				intent.putExtra("contactId", String.valueOf(personalContact.getId()));
				startActivityForResult(intent, REF_VIEW);
			}
		});
		UserInfo userInfo = application.getUserPreference().getUserInfo();
		// The bind-to-customer action appears only when the user's company account is enabled and
		// the CUSTOMER function is available.
		if (userInfo.isEnableCompanyAccount() && application.getFunctionService().hasFunction("CUSTOMER")) {
			((LinearLayout) findViewById(R.id.lin3)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txt3)).setText(getResources().getString(R.string.bind_to_customer));
			((ImageView) findViewById(R.id.img_3)).setImageResource(R.drawable.create_customer);
			((ImageView) findViewById(R.id.img_3)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Binding is started only for a contact that has an id; otherwise the tap
						// does nothing.
						if (personalContact.getId() != null) {
							Intent intent = new Intent(PersonalContactDetialActivity.this, ContactBindCusWayActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("PersonalContact", personalContact);
							intent.putExtras(bundle);
							startActivityForResult(intent, CONTACT_BIND_CUSTOMER);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		((LinearLayout) findViewById(R.id.lin4)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.txt4)).setText(getResources().getString(R.string.remove_personal_contact));
		((ImageView) findViewById(R.id.img_4)).setImageResource(R.drawable.remove_contact);
		((ImageView) findViewById(R.id.img_4)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeContactDialog();
			}
		});
	}

	private void removeContactDialog() {
		final CustomDialog dialogView = new CustomDialog(PersonalContactDetialActivity.this, R.layout.dialog_view, R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
		dialogView.setTitle("提示");
		dialogView.getTextTitle().setText("是否删除联系人信息?");
		// With setCancelable(false), the back key does not close the dialog.
		dialogView.setCancelable(false);
		dialogView.showD();
		dialogView.getBtnSure().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete request is sent before the dialog is dismissed; the request itself
				// completes later in its callbacks.
				removeContact();
				if (dialogView != null && dialogView.isShowing()) {
					dialogView.dismiss();
				}
			}
		});
		dialogView.getBtnCancel().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogView != null && dialogView.isShowing()) {
					dialogView.dismiss();
				}
			}
		});
	}

	private void removeContact() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", personalContact.getId());
			Invoke invoke = new Invoke(this);
			invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.psnDeletePersonalContact, jsonObject, new SuccessCallback<JSONObject>() {
				@Override
				public void onResult(JSONObject ret) {
					try {
						boolean success = ret.getBoolean("success");
						// On success the contact is also deleted from the local entity store by
						// id, RESULT_OK is set with the original intent, and the screen finishes.
						if (success) {
							Toast.makeText(
									PersonalContactDetialActivity.this,
									PersonalContactDetialActivity.this.getResources()
											.getString(R.string.remove_personal_contact_success), Toast.LENGTH_SHORT).show();
							// 设置回传的数据
							setResult(Activity.RESULT_OK, getIntent());
							application.getEntityManager().delete(CrmPersonalContact.class, personalContact.getId());
							setResult(Activity.RESULT_OK, getIntent());
							finish();
						} else {
							Toast.makeText(PersonalContactDetialActivity.this, getResources().getString(R.string.toast_hand_fail),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// Errors while handling the reply, including a missing success flag, are
						// only logged.
						Logger.e(e.getMessage(), e);
					}
				}
			}, new FailureCallback() {
				@Override
				public void onFailure(Throwable e) {
					Toast.makeText(PersonalContactDetialActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT)
							.show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CONTACT_BIND_CUSTOMER:
				setResult(Activity.RESULT_OK, getIntent());
				finish();
				break;
			case REF_VIEW:
			// 10 is the request code setlistViewItemClick uses when it opens UpdatePlanActivity,
			// so an edited plan triggers a reload.
			case 10:
				getFollowupPlan();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 计划操作
	 * 
	 * @param plan
	 */
	private void setlistViewItemClick(final Plan plan) {
		try {
			// Only plans with an id in the NORMAL state get the action dialog; taps on any other
			// plan do nothing.
			if (plan.getId() != null) {
				if (plan.getPlanState() == PlanState.NORMAL) {
					final ChatLongClickDialog dialogView = new ChatLongClickDialog(this, R.style.Transparent);
					dialogView.setCanceledOnTouchOutside(true);
					dialogView.setTitle("处理事项");
					dialogView.showD();
					// Each of the three options dismisses the dialog first: finish sends
					// finishFollowupPlanItem, cancel sends cancelDailyPlanItem, and update opens
					// the plan editor.
					dialogView.lin1Click(getResources().getString(R.string.finish), new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (dialogView != null && dialogView.isShowing()) {
								dialogView.dismiss();
							}
							handPlan(plan, CmdUrl.finishFollowupPlanItem);
						}
					});
					dialogView.lin2Click(getResources().getString(R.string.cancel), new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (dialogView != null && dialogView.isShowing()) {
								dialogView.dismiss();
							}
							handPlan(plan, CmdUrl.cancelDailyPlanItem);
						}
					});
					dialogView.lin3Click(getResources().getString(R.string.updated), new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (dialogView != null && dialogView.isShowing()) {
								dialogView.dismiss();
							}
							Intent intent = new Intent(PersonalContactDetialActivity.this, com.eltetec.functions.report.UpdatePlanActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("Plan", plan);
							intent.putExtras(bundle);
							startActivityForResult(intent, 10);
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handPlan(final Plan plan, CmdUrl url) {
		JSONObject parms = new JSONObject();
		// The request carries the plan id and sends the plan title as followupContent.
		JsonUtil.setString(parms, "id", String.valueOf(plan.getId()));
		JsonUtil.setString(parms, "followupContent", plan.getTitle());
		Invoke invoke = new Invoke(PersonalContactDetialActivity.this);
		// isWork selects the enterprise or the personal command channel for the given url.
		invoke.getEntOrPersonalCommandCall(plan.isWork()).jsonInvoke(url, parms, new SuccessCallback<JSONObject>() {
			@Override
			public void onResult(JSONObject ret) {
				try {
					if (ret.getBoolean("success")) {
						Toast.makeText(PersonalContactDetialActivity.this,
								PersonalContactDetialActivity.this.getResources().getString(R.string.add_customer_success), Toast.LENGTH_SHORT)
								.show();
						// On success the plan's reminder is removed by id and the plans are
						// fetched again, which also rebuilds the header rows and reloads the
						// follow-ups.
						PlanRemind.removeRemind(PersonalContactDetialActivity.this, plan.getId());
						getFollowupPlan();
					} else {
						Toast.makeText(PersonalContactDetialActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
				Toast.makeText(PersonalContactDetialActivity.this, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 删除计划
	 * 
	 * @param plan
	 */
	@SuppressWarnings("unused")
	private void removePlan(final Plan plan) {
		try {
			if (plan.getId() != null) {
				if (plan.getPlanState() == PlanState.NORMAL) {
					final CustomDialog d = new CustomDialog(PersonalContactDetialActivity.this, R.layout.dialog_view, R.style.Transparent);
					d.setCanceledOnTouchOutside(true);
					d.setTitle("删除提示");
					d.getTextTitle().setText(new StringBuffer().append("是否删除 ").append(plan.getTitle()));
					d.setCancelable(false);
					d.showD();
					d.getBtnSure().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (d != null && d.isShowing()) {
								d.dismiss();
							}
							handPlan(plan, CmdUrl.deleteDailyPlanItem);
						}
					});
					d.getBtnCancel().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (d != null && d.isShowing()) {
								d.dismiss();
							}
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

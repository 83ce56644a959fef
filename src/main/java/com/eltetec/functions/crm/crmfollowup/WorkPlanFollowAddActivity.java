/*
 * Handles a form that records a follow-up against a work plan and submits it as that plan's
 * completion. onCreate needs the "Plan" extra and a non-empty "contactList" extra, and seeds a new
 * FollowUp with the first contact and, when the plan has one, its start date. initView inflates
 * the form and prefills the content with the plan title. The contact, date and method fields open
 * pickers that write straight into followUp. The top-bar finish button runs canLoad and then
 * loadContactFollow, which posts the data to finishFollowupPlanItem; on success the plan's
 * reminder is removed, RESULT_OK is set and the screen closes.
 */
package com.eltetec.functions.crm.crmfollowup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.db.PersistException;
import com.eltetec.entity.CrmFollowUpMethod;
import com.eltetec.entity.PlanRemind;
import com.eltetec.functions.crm.basedata.CrmBaseDataService;
import com.eltetec.functions.report.Plan;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.DialogDropList;
import com.eltetec.widgets.DialogDropList.OnClickItem;
import com.eltetec.widgets.DropItem;
import com.eltetec.widgets.activitys.BaseActivity;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.MyDateTimePickerDialog;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.PickerType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkPlanFollowAddActivity extends BaseActivity {
	// 显示添加跟进的视图
	private View view;

	/**
	 * Supplies the default date, the prefilled content and the id sent when the item is finished.
	 */
	private Plan plan;

	// 添加跟进视图中的部件
	private TextView editTextFollowContact;
	private TextView editTextFollowTime;
	private TextView editTextFollowMethod;
	private EditText editTextFollowContent;
	private EditText editTextFollowFedBack;
	
	/**
	 * The caller's contact choices; the first entry is the default contact, and the whole list
	 * feeds the contact picker.
	 */
	private ArrayList<DropItem> contactList;

	private LinearLayout sorrow;
	//后台的对象
	private FollowUp followUp;

	// 下拉列表对话框
	DialogDropList dialogDropListTy;

	/**
	 * Kept as fields so each item callback can dismiss the dialog it belongs to.
	 */
	DialogDropList dialogDropListContact;
	// 下拉列表监听事件
	private OnClickListener dropListTyImp = new OnClickListener() {
		// Rebuilds the method choices from the local database on every click, so it reflects
		// whatever base data is stored at that moment.
		public void onClick(View v) {

			// 获取跟进方式数据
			ArrayList<DropItem> mData = getDropListData();

			OnClickItem clickItem2 = new OnClickItem() {
				@Override
				public void getItem(DropItem dropItem) {
					try {
						dialogDropListTy.dismiss();
						// The item key is cast to Long as the method id; a key of another type
						// throws, and that exception is only logged.
						followUp.setContactMethod((Long) dropItem.key);
						editTextFollowMethod.setText(dropItem.value);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			dialogDropListTy = new DialogDropList(
					WorkPlanFollowAddActivity.this, mData,
					getResources().getString(R.string.follow_contact_type),
					clickItem2);
			dialogDropListTy.showD();
		};
	};

	// 下拉列表监听事件
	private OnClickListener dropListTyImpContact = new OnClickListener() {
		// Contact choices come from the caller's list rather than from a query.
		public void onClick(View v) {

			OnClickItem clickItem2 = new OnClickItem() {
				@Override
				public void getItem(DropItem dropItem) {
					try {
						dialogDropListContact.dismiss();
						followUp.setContact((Long) dropItem.key);
						editTextFollowContact.setText(dropItem.value);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			dialogDropListContact = new DialogDropList(
					WorkPlanFollowAddActivity.this, contactList,
					getResources().getString(R.string.follow_contact),
					clickItem2);
			dialogDropListContact.showD();
		}
	};

	private android.view.View.OnClickListener dateClick = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			// The picker opens at the chosen contact date, or at the current time when none is set
			// yet.
			Date date = null;

			if (followUp.getContactDate() == null) {
				date = new Date();
			} else {
				date = followUp.getContactDate();
			}

			MyDateTimePickerDialog spd = new MyDateTimePickerDialog(
					WorkPlanFollowAddActivity.this, date, PickerType.DATE,
					new MyDateTimePickerDialog.OnDateTimeSetListener() {
						@Override
						public void onDateTimeSet(int year, int monthOfYear,
								int dayOfMonth, int hourOfDay, int minute) {

							try {
								Calendar calendar = Calendar.getInstance();
								// Seconds are set to zero, but the milliseconds keep their value
								// from Calendar.getInstance(); the field shows only the day.
								calendar.set(year, monthOfYear, dayOfMonth,
										hourOfDay, minute, 0);
								Date date = calendar.getTime();
								editTextFollowTime.setText(DateUtil
										.dateToString(date, "yyyy-MM-dd"));
								followUp.setContactDate(date);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			spd.show(getResources().getString(R.string.get_date));

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// finish() does not end onCreate; when contactList is absent, the empty-list check
			// below is what stops setup.
			if (!getIntent().hasExtra("contactList")
					|| !getIntent().hasExtra("Plan")) {
				ToastUtil.showToast(
						this,
						Toast.LENGTH_SHORT,
						getResources().getString(R.string.toast_hand_fail));
				finish();
			}
			plan = (Plan) getIntent().getSerializableExtra("Plan");

			contactList = (ArrayList<DropItem>) getIntent().getSerializableExtra(
					"contactList");

			// Returning here skips setContentView, so the activity closes without building the
			// form.
			if (contactList == null || contactList.size() == 0) {
				finish();
				return;
			}
			followUp = new FollowUp();
			// The first contact becomes the default, matching the label that initView shows.
			followUp.setContact((Long) contactList.get(0).key);

			setContentView(R.layout.activity_mycalendar_update_child);
			
			// initView has to run before the start-time block because it creates
			// editTextFollowTime.
			initView();
			
			if (plan.getStartTime() != null) {
				followUp.setContactDate(plan.getStartTime());
				editTextFollowTime.setText(new SimpleDateFormat("yyyy-MM-dd")
						.format(followUp.getContactDate()));
			}
			sorrow = (LinearLayout) findViewById(R.id.mycalendar_view);
			// The form inflated in initView has no parent until it is added to this container.
			sorrow.addView(view);
		
			
			// 加载数据
			CrmBaseDataService.getInstance(this).checkBadeData(this);
		} catch (Exception e) {
		}
	}

	/**
	 * Sets up the top bar, inflates the form without a parent, finds its fields and attaches the
	 * picker listeners.
	 */
	private void initView() {
		initTopView(getResources().getString(R.string.add_followup),
				getResources().getString(R.string.finish),
				new OnClickListener() {
					public void onClick(View view) {
						if (canLoad())
							loadContactFollow();
					}
				});
		view = (LayoutInflater.from(this)).inflate(R.layout.activity_followadd,
				null);
		// 跟进联系人
		editTextFollowContact = (TextView) this.view
				.findViewById(R.id.activity_followadd_followcontact);
		StringBuffer buffer = new StringBuffer();
		// The contact label shows the first entry's value, or stays empty when that value is
		// empty.
		if (!TextUtils.isEmpty(contactList.get(0).value))
			buffer.append(contactList.get(0).value);
		editTextFollowContact.setText(buffer.toString());
		editTextFollowContact.setOnClickListener(dropListTyImpContact);

		// 跟进日期
		editTextFollowTime = (TextView) this.view
				.findViewById(R.id.activity_followadd_followtime);
		editTextFollowTime.setOnClickListener(dateClick);
		// 跟进方式
		editTextFollowMethod = (TextView) this.view
				.findViewById(R.id.activity_followadd_type);
		editTextFollowMethod.setOnClickListener(dropListTyImp);
		// 跟进内容
		editTextFollowContent = (EditText) this.view
				.findViewById(R.id.activity_followadd_content);
		// 跟进反馈
		editTextFollowFedBack = (EditText) this.view
				.findViewById(R.id.activity_followadd_fedback);
		// 以计划标题作为跟进内容
		if (!TextUtils.isEmpty(plan.getTitle())) {
			editTextFollowContent.setText(plan.getTitle());
			// The plan title prefills the content, but canLoad later overwrites it with whatever
			// the field holds at submit time.
			followUp.setContent(plan.getTitle());
		}
		ImageView contactImg = (ImageView) this.view
				.findViewById(R.id.activity_followadd_followcontact_img);
		contactImg.setVisibility(View.VISIBLE);
		// 隐藏立即保存按钮
		Button button = (Button) this.view
				.findViewById(R.id.activity_followadd_savenow);
		// Hides the form's immediate-save button, since submission goes through the top-bar finish
		// button.
		button.setVisibility(View.GONE);
	}

	/**
	 * Copies the feedback, then requires a date, a method and non-empty content, in that order,
	 * and shows a toast for the first one that is missing.
	 */
	private boolean canLoad() {
		try {
			followUp.setFeedback(editTextFollowFedBack.getText().toString());
			// The text is read and thrown away; the date check relies on followUp's stored date,
			// not on this text.
			editTextFollowTime.getText().toString();
			if (followUp.getContactDate() == null) {
				Toast.makeText(this, "跟进时间不能为空", Toast.LENGTH_SHORT).show();
				return false;
			}

			if (followUp.getContactMethod() == null) {
				Toast.makeText(this, "跟进类型不能为空", Toast.LENGTH_SHORT).show();
				return false;
			}

			String followContet = editTextFollowContent.getText().toString();
			if (TextUtils.isEmpty(followContet)) {
				Toast.makeText(this, "跟进内容不能为空", Toast.LENGTH_SHORT).show();
				return false;
			}
			followUp.setContent(followContet);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also returns true after an exception has been logged, so a failure here does not block
		// submission.
		return true;
	}

	/**
	 * Turns each stored follow-up method into a drop item keyed by its id; on PersistException it
	 * returns whatever was collected, which may be an empty list.
	 */
	private ArrayList<DropItem> getDropListData() {
		ArrayList<DropItem> mData = new ArrayList<DropItem>();

		try {
			List<CrmFollowUpMethod> l = application
					.getEntityManager().query(CrmFollowUpMethod.class, null,
							null, null);
			for (CrmFollowUpMethod crmFollowUpMethod : l) {
				mData.add(new DropItem(crmFollowUpMethod.getId(),
						crmFollowUpMethod.getName()));
			}
		} catch (PersistException e) {
			e.printStackTrace();
		}
		return mData;
	}

	// 提交跟进
	private void loadContactFollow() {
		// The request body is followUp's JSON with the plan id added as a string under "id"; for
		// example, id 42 becomes "42".
		JSONObject jsonObject = followUp.getJson();
		JsonUtil.setString(jsonObject, "id", String.valueOf(plan.getId()));
		new Invoke(this).getEntCommandCall().jsonInvoke(
				CmdUrl.finishFollowupPlanItem, jsonObject,
				new SuccessCallback<JSONObject>() {
					public void onResult(JSONObject ret) {
						try {
							// A reply without a boolean "success" throws JSONException, which is
							// only logged, so no toast appears.
							boolean success = ret.getBoolean("success");
							if (success) {
								((Button) view
										.findViewById(R.id.activity_followadd_savenow))
										.setVisibility(View.GONE);
								ToastUtil.showToast(
										WorkPlanFollowAddActivity.this,
										Toast.LENGTH_SHORT,
										getResources()
												.getString(
														R.string.handler_success));
								if (getIntent().hasExtra("Plan"))
									PlanRemind
											.removeRemind(
													WorkPlanFollowAddActivity.this,
													plan.getId());
								// RESULT_OK tells the calling screen that the plan item was
								// finished.
								setResult(RESULT_OK);
								finish();
							} else {
								ToastUtil.showToast(
										WorkPlanFollowAddActivity.this,
										Toast.LENGTH_SHORT,
										getResources().getString(
												R.string.toast_hand_fail));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new FailureCallback() {

					@Override
					public void onFailure(Throwable e) {
						// Any failure shows a generic toast and leaves the form open, so the user
						// can submit again.
						ToastUtil.showToast(
								WorkPlanFollowAddActivity.this,
								Toast.LENGTH_SHORT,
								getResources().getString(
										R.string.toast_hand_fail));
					}
				});
	}
}

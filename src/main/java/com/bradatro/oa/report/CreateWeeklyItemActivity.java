/*
 * Lets the user add one item to a weekly report and posts it to the "addWeekItem" service. The
 * intent extras give the item type and the week day, and for Plan items also a list of dates for
 * the planned finish date. onCreate reads the extras and loads a saved draft, initView wires the
 * screen, create checks the input, and createWeeklyPaper sends it. Draft text lives in shared
 * preferences under a key chosen by type. onPause saves the text there until a save succeeds; then
 * clearDraft empties the key and flag_draft stops further saving.
 */
package com.bradatro.oa.report;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.enums.PersonWeekItemType;
import com.bradatro.oa.im.imutil.SharedPreferencesUtil;
import com.bradatro.oa.model.DropItem;
import com.bradatro.oa.util.DateUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.DialogDropList;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * 增加周报信息
 */
public class CreateWeeklyItemActivity extends BaseActivity {

	public static final int CREATEWEEKLY_ITEM = 0x3e9;

	/**
	 * Picks the draft key, whether the finish-date row is shown, and the "type" value that is
	 * sent.
	 */
	private PersonWeekItemType type;

	/**
	 * Preferences file "weekly_draft", holding the two draft keys weekly_talk and weekly_plan.
	 */
	private SharedPreferencesUtil editor;

	/**
	 * Draft text loaded in onCreate and copied into the content field only when it is not empty.
	 */
	private String weekly_draft;

	/**
	 * Kept in a field so the item callback can dismiss the dialog that invoked it.
	 */
	DialogDropList dialogDropListMe;

	/**
	 * Stays null until a date is picked from the list; a Plan item cannot be submitted while it is
	 * null.
	 */
	private Date planFinishDate;

	/**
	 * Date strings from the "dateList" extra, read only for Plan; each list index is used as the
	 * key of its drop-down item.
	 */
	private ArrayList<String> dateList;

	/**
	 * True until the server confirms the save; while true, onPause writes the field text back as a
	 * draft.
	 */
	private boolean flag_draft = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		editor = new SharedPreferencesUtil(getApplicationContext(),
				"weekly_draft");
		try {
			if (!getIntent().hasExtra("PersonWeekItemType")
					|| !getIntent().hasExtra("weekInedxDay")) {
				ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources()
						.getString(R.string.toast_hand_fail));
				finish();
			}
			type = PersonWeekItemType.valueOf(getIntent().getStringExtra(
					"PersonWeekItemType"));
			// Reads the weekly_talk draft first; for Plan it is replaced by the weekly_plan draft
			// below.
			weekly_draft = editor.getString("weekly_talk", "");
			if (type == PersonWeekItemType.Plan) {
				if (!getIntent().hasExtra("dateList")) {
					ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources()
							.getString(R.string.toast_hand_fail));
					finish();
				}
				dateList = getIntent().getStringArrayListExtra("dateList");
				weekly_draft = editor.getString("weekly_plan", "");
			}
			setContentView(R.layout.activity_create_item_weekly);
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() throws Exception {
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		TextView title = (TextView) findViewById(R.id.syrenia_topview_title);
		title.setText("增加周报事项");
		((TextView) findViewById(R.id.syrenia_topview_btnOk))
				.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(weekly_draft)) {
			((EditText) findViewById(R.id.content)).setText(weekly_draft);
		}
		// Plan items show the date row and open the date list when it is tapped; other types hide
		// the row.
		if (type == PersonWeekItemType.Plan) {
			((LinearLayout) findViewById(R.id.lin)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.date))
					.setOnClickListener(dropListMeImp);

		} else {
			((LinearLayout) findViewById(R.id.lin))
					.setVisibility(View.GONE);
		}

		((Button) findViewById(R.id.ok)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				create();
			}
		});
	}

	/**
	 * Checks run in order: empty content is reported first, then a Plan item without a finish
	 * date; only if both pass is the request sent.
	 */
	private void create() {
		try {
			String coutent = ((EditText) findViewById(R.id.content))
					.getText().toString();
			if (TextUtils.isEmpty(coutent)) {
				ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources()
						.getString(R.string.input_count));
			} else if (type == PersonWeekItemType.Plan && planFinishDate == null) {
				ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources()
						.getString(R.string.plan_finishdate_notnull));
			} else {
				createWeeklyPaper();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void createWeeklyPaper() throws Exception {
		// Sends subject, the date from the "weekInedxDay" extra, the planned finish date only when
		// one was picked, and the type name.
		JSONObject parms = new JSONObject();
		JsonHelper.setString(parms, "subject",
				((EditText) findViewById(R.id.content)).getText()
						.toString());
		JsonHelper.setString(parms, "date",
				getIntent().getStringExtra("weekInedxDay"));
		if (planFinishDate != null) {
			JsonHelper
					.setString(parms, "planFinishDate", DateUtil.dateToString(planFinishDate));
		}
		JsonHelper.setString(parms, "type", type.toString());
		ServiceInvokers serviceInvokers = new ServiceInvokers();
		serviceInvokers.invoke(this, "addWeekItem", parms, getResources()
				.getString(R.string.loading),
				new SuccessCallback<JSONObject>() {

					@Override
					public void onSuccess(JSONObject ret) {
						try {
							// A reply without a "success" key is treated as a failure.
							if (ret.has("success")
									&& ret.getBoolean("success")) {
								ToastUtil.showToast(
										CreateWeeklyItemActivity.this,
										Toast.LENGTH_SHORT, getResources()
												.getString(
														R.string.success_create));
								// Returns the launching intent unchanged with RESULT_OK.
								setResult(Activity.RESULT_OK,
										getIntent());
								// The flag is cleared before finish, because finishing runs
								// onPause, which would otherwise save the text again right after
								// clearDraft.
								flag_draft = false;
								clearDraft();
								finish();
							} else {
								ToastUtil.showToast(
										CreateWeeklyItemActivity.this,
										Toast.LENGTH_SHORT, getResources()
												.getString(
														R.string.fail_create));
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showToast(
									CreateWeeklyItemActivity.this,
									Toast.LENGTH_SHORT, getResources()
											.getString(R.string.fail_create));
						}
					}
				}, new FailureCallback() {

					@Override
					public void onFailure(Throwable e) {
						ToastUtil.showToast(CreateWeeklyItemActivity.this,
								Toast.LENGTH_SHORT, getResources().getString(
										R.string.fail_create));
					}
				});
	}

	/**
	 * Saves the current text under the key for the type; empty text is stored as "", which
	 * overwrites any older draft.
	 */
	protected void onPause() {
		super.onPause();
		if (flag_draft && type == PersonWeekItemType.Plan) {
			editor.getmEditor()
					.putString(
							"weekly_plan",
							TextUtils
									.isEmpty(((EditText) findViewById(R.id.content))
											.getText().toString()) ? ""
									: ((EditText) findViewById(R.id.content))
											.getText().toString()).commit();
		} else if (flag_draft){
			editor.getmEditor()
					.putString(
							"weekly_talk",
							TextUtils
									.isEmpty(((EditText) findViewById(R.id.content))
											.getText().toString()) ? ""
									: ((EditText) findViewById(R.id.content))
											.getText().toString()).commit();
		} 
	}

	/**
	 * Writes "" under the key for the current type, so the next screen of that type opens with an
	 * empty field.
	 */
	private void clearDraft() {
		if (type == PersonWeekItemType.Plan) {
			editor.getmEditor()
					.putString(
							"weekly_plan",
							"").commit();
		} else {
			editor.getmEditor()
					.putString(
							"weekly_talk",
							 "").commit();
		}
	}

	private OnClickListener dropListMeImp = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Builds one item per date; the key is the list index and the label is the date
			// formatted as "MM月dd EEE".
			ArrayList<DropItem> mData = new ArrayList<DropItem>();
			for (int i = 0; i < dateList.size(); i++) {
				DropItem d = new DropItem(i * 1L, DateUtil.dateToString(DateUtil
						.stringToDate(dateList.get(i)),"MM月dd EEE"));
				mData.add(d);
			}
			DialogDropList.OnClickItem clickItem = new DialogDropList.OnClickItem() {
				public void getItem(DropItem dropItem) {
					try {
						dialogDropListMe.dismiss();
						// Turns the item key back into a list index, e.g. the third item has key 2
						// and selects dateList.get(2).
						String checkDate = dateList.get(Integer
								.parseInt(String.valueOf(dropItem.key)));
						// Stores the parsed date for sending and shows it in the date field in the
						// same format as the list.
						planFinishDate = DateUtil.stringToDate(checkDate);
						((TextView) findViewById(R.id.date)).setText(DateUtil
								.dateToString(
										DateUtil.stringToDate(checkDate),"MM月dd EEE"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			dialogDropListMe = new DialogDropList(
					CreateWeeklyItemActivity.this, mData, "计划完成日期",
					clickItem);
			dialogDropListMe.showD();
		}
	};
}

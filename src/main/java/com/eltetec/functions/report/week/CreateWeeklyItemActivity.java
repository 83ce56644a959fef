/*
 * Lets the user write one weekly-report item and posts it to the server; the item is either a
 * plan, with a finish date picked from a supplied list, or a report. onCreate reads the item type,
 * the week day and, for plans, the candidate dates from the intent, then restores any saved draft
 * for that type before building the view. The top-bar confirm runs create, which validates the
 * input and calls createWeeklyPaper; a server reply with success set returns RESULT_OK and clears
 * the draft. Until then, onPause saves the typed text as a draft under a per-type key.
 */
package com.eltetec.functions.report.week;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.bradatro.oa.im.imutil.SharedPreferencesUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.DialogDropList;
import com.eltetec.widgets.DropItem;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class CreateWeeklyItemActivity extends BaseActivity {
	public static final int CREATEWEEKLY_ITEM = 1001;
	private PersonWeekItemType type;
	private ArrayList<String> dateList;
	/**
	 * Null until a date is picked in the drop list; create refuses a plan while it is still null.
	 */
	private Date planFinishDate;
	DialogDropList dialogDropListMe;
	private SharedPreferencesUtil editor;
	private String weekly_draft;
	/**
	 * Stays true until the server confirms the item, so onPause keeps saving drafts until then and
	 * clearDraft acts only afterwards.
	 */
	private boolean flag_draft = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		editor = new SharedPreferencesUtil(getApplicationContext(), "weekly_draft");
		try {
			if (!getIntent().hasExtra("PersonWeekItemType") || !getIntent().hasExtra("weekInedxDay")) {
				ToastUtil.showToast(CreateWeeklyItemActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
				finish();
			}
			type = PersonWeekItemType.valueOf(getIntent().getStringExtra("PersonWeekItemType"));
			// Report drafts live under weekly_talk; a plan overrides this with the weekly_plan
			// draft below, so each type restores only its own text.
			weekly_draft = editor.getString("weekly_talk", "");
			if (type == PersonWeekItemType.Plan) {
				if (!getIntent().hasExtra("dateList")) {
					ToastUtil.showToast(CreateWeeklyItemActivity.this, Toast.LENGTH_SHORT,
							getResources().getString(R.string.toast_hand_fail));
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
		initTopView("增加周报事项", getString(R.string.sure), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				create();
			}
		});
		((EditText) findViewById(R.id.content)).addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only warns once the text reaches 200 characters; nothing here shortens the text.
				if (s.toString().length() >= 200)
					ToastUtil.showToast(CreateWeeklyItemActivity.this, "最多只能输入200个字符");
			}
		});
		if (!TextUtils.isEmpty(weekly_draft)) {
			((EditText) this.findViewById(R.id.content)).setText(weekly_draft);
		}
		// The date row and its picker exist only for plans, which is also the only case where
		// dateList was read from the intent.
		if (type == PersonWeekItemType.Plan) {
			((LinearLayout) findViewById(R.id.lin)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.date)).setOnClickListener(dropListMeImp);
		} else {
			((LinearLayout) findViewById(R.id.lin)).setVisibility(View.GONE);
		}
		((Button) findViewById(R.id.ok)).setVisibility(View.GONE);
	}

	private View.OnClickListener dropListMeImp = new View.OnClickListener() {

		public void onClick(View v) {
			ArrayList<DropItem> mData = new ArrayList<DropItem>();
			// Each drop item's key is its index into dateList, so the third date gets key 2.
			for (int i = 0; i < dateList.size(); i++) {
				DropItem d = new DropItem((long) i * 1, DateUtil.dateToString(DateUtil.stringToDate(dateList.get(i)),
						"MM月dd EEE"));
				mData.add(d);
			}
			DialogDropList.OnClickItem clickItem1 = new DialogDropList.OnClickItem() {

				public void getItem(DropItem dropItem) {
					try {
						dialogDropListMe.dismiss();
						// The key is turned back into an index: key 2 reads dateList.get(2), the
						// same string whose formatted form was shown.
						String checkDate = dateList.get(Integer.parseInt(String.valueOf(dropItem.key)));
						planFinishDate=DateUtil.stringToDate(checkDate);
						((TextView) findViewById(R.id.date)).setText(DateUtil.dateToString(DateUtil.stringToDate(checkDate),
								"MM月dd EEE"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			};
			dialogDropListMe = new DialogDropList(CreateWeeklyItemActivity.this, mData, "计划完成日期", clickItem1);
			dialogDropListMe.showD();
		}
	};

	private void create() {
		try {
			String coutent = ((EditText) findViewById(R.id.content)).getText().toString();
			// Checks run in order: empty text first, then a plan without a chosen date; the
			// request is sent only when both pass.
			if (TextUtils.isEmpty(coutent)) {
				ToastUtil.showToast(CreateWeeklyItemActivity.this, Toast.LENGTH_SHORT,
						getResources().getString(R.string.input_count));
			} else if (type == PersonWeekItemType.Plan && planFinishDate == null) {
				ToastUtil.showToast(CreateWeeklyItemActivity.this, Toast.LENGTH_SHORT,
						getResources().getString(R.string.plan_finishdate_notnull));
			} else {
				createWeeklyPaper();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createWeeklyPaper() throws Exception {
		JSONObject parms = new JSONObject();
		JsonUtil.setString(parms, "subject", ((EditText) findViewById(R.id.content)).getText().toString());
		JsonUtil.setString(parms, "date", getIntent().getStringExtra("weekInedxDay"));
		// Only plans can have a date picked, so reports go out without planFinishDate.
		if (planFinishDate != null) {
			JsonUtil.setString(parms, "planFinishDate", DateUtil.dateToString(planFinishDate));
		}
		// Sends the enum constant name, Plan or Report, the same form onCreate parses with
		// valueOf.
		JsonUtil.setString(parms, "type", type.toString());
		Invoke invoke = new Invoke(CreateWeeklyItemActivity.this);
		invoke.getEntCommandCall().jsonInvoke(CmdUrl.addWeekItem, parms, new SuccessCallback<JSONObject>() {

			public void onResult(JSONObject ret) {
				try {
					// A reply without a success key, or with it false, is shown as a failure.
					if (ret.has("success") && ret.getBoolean("success")) {
						ToastUtil.showToast(CreateWeeklyItemActivity.this, Toast.LENGTH_SHORT, getResources().getString(
								R.string.success_create));
						setResult(RESULT_OK, getIntent());
						// Must come before clearDraft, which acts only once the flag is false, and
						// before finish, whose onPause would otherwise save the text back as a
						// draft.
						flag_draft = false;
						clearDraft();
						finish();
					} else {
						ToastUtil.showToast(CreateWeeklyItemActivity.this, Toast.LENGTH_SHORT, getResources().getString(
								R.string.fail_create));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(CreateWeeklyItemActivity.this, Toast.LENGTH_SHORT, getResources().getString(
							R.string.fail_create));
				}
			}
		}, new FailureCallback() {
			public void onFailure(Throwable e) {
				ToastUtil.showToast(CreateWeeklyItemActivity.this, Toast.LENGTH_SHORT, getResources().getString(
						R.string.fail_create));
			}
		});
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Plan text goes to weekly_plan and everything else to weekly_talk, matching the keys
		// onCreate reads; both branches store the current text, and an empty field is stored as an
		// empty string.
		if (flag_draft && type == PersonWeekItemType.Plan) {
			editor.getmEditor()
					.putString(
							"weekly_plan",
							TextUtils.isEmpty(((EditText) this.findViewById(R.id.content)).getText().toString()) ? "" : ((EditText) this
									.findViewById(R.id.content)).getText().toString()).commit();
		} else if (flag_draft) {
			editor.getmEditor()
					.putString(
							"weekly_talk",
							TextUtils.isEmpty(((EditText) this.findViewById(R.id.content)).getText().toString()) ? "" : ((EditText) this
									.findViewById(R.id.content)).getText().toString()).commit();
		}
	}

	/**
	 * Blanks the draft key for the current type, so the next opening starts empty; does nothing
	 * while flag_draft is still true.
	 */
	private void clearDraft() {
		if (!flag_draft && type == PersonWeekItemType.Plan) {
			editor.getmEditor().putString("weekly_plan", "").commit();
		} else if (!flag_draft) {
			editor.getmEditor().putString("weekly_talk", "").commit();
		}

	}
}

/*
 * Lets the user write a reminder text and pick a reminder date and time. It then either creates a
 * new text record or updates an existing one on the server, and copies the server's answer into
 * the local entity store. onCreate reads intent extras into fields, then calls initTopView before
 * initView, because initView attaches the save handler to okTv, which initTopView looks up. One
 * Calendar, shared by both picker listeners and the save handler, carries the chosen reminder
 * moment. The "remindTime" extra selects edit mode (updateTtxt) over create mode
 * (CreatTtxtRemind), and both set RESULT_OK and close only after the server reports success.
 */
package com.eltetec.functions.recordtime;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.entity.PlanRemind;
import com.eltetec.entity.RecordTime;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.MyDateTimePickerDialog;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.PickerType;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class RecordTimeRemindActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aciticty_recordtime_remind_txt);

		// The extra holds the record being edited. Later code tests for this key, not for a
		// non-null recordTime, so the same check decides the mode everywhere.
		if (getIntent().hasExtra("remindTime")) {
			recordTime = (RecordTime) getIntent().getSerializableExtra(
					"remindTime");
		}
		if (getIntent().hasExtra("sourceType")) {
			sourceType = getIntent().getStringExtra("sourceType");
		}
		if (getIntent().hasExtra("sourceId")) {
			sourceId = getIntent().getStringExtra("sourceId");
		}
		if (getIntent().hasExtra("sourceExtendId")) {
			sourceExtendId = getIntent().getStringExtra("sourceExtendId");
		}
		// An empty or missing source type falls back to the memorandum enum name. sourceId and
		// sourceExtendId stay "" when absent, and these three values are only sent when creating.
		if (TextUtils.isEmpty(sourceType)) {
			sourceType = MemoType.memorandum.name();
		}
		if (getIntent().hasExtra("name")) {
			name = getIntent().getStringExtra("name");
		}
		// Order matters: initView uses the okTv that initTopView assigns, and may overwrite the
		// header title that initTopView sets.
		initTopView();
		initView();
	}

	private void initView() {
		editText = (EditText) findViewById(R.id.title);
		// Prefills the field with a fixed prefix plus the name extra, but only when a name was
		// given.
		if (!TextUtils.isEmpty(name)) {
			editText.setText("联系" + name);
		}
		deleteTv = (TextView) findViewById(R.id.delete);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// This only warns, on every change while the text is 800 characters or longer; it
				// does not cut the text itself.
				if (s.toString().length() >= 800)
					ToastUtil.showToast(RecordTimeRemindActivity.this, "最多输入800个字符");
			}
		});

		// In edit mode the stored content replaces any "联系" + name prefill. A null content leaves
		// the field empty.
		if (getIntent().hasExtra("remindTime")) {
			editText.setText(recordTime.getContent() == null ? "" : recordTime.getContent());
			// An existing record that already reminds is being edited, so the header switches to
			// the edit title, replacing the one initTopView set.
			if (recordTime.getRemind()) {// 修改
				deleteTv.setVisibility(View.GONE);
				((TextView) findViewById(R.id.syrenia_topview_title)).setText("修改计划");
			} else {
				deleteTv.setVisibility(View.GONE);
			}
		} else {
			deleteTv.setVisibility(View.GONE);
		}

		// Shared by both pickers and the save handler. Example: opened at 15:30 on the 10th, it
		// becomes the 11th at 08:00:00, while milliseconds keep their current value.
		final Calendar remindTime = Calendar.getInstance();//默认明天早上8点提醒
		final TextView create_remind_date = (TextView) findViewById(R.id.create_remind_date);
		remindTime.setTime(new Date(System.currentTimeMillis()));
		remindTime.add(Calendar.DATE, 1);
		remindTime.set(Calendar.HOUR_OF_DAY, 8);
		remindTime.set(Calendar.MINUTE, 0);
		remindTime.set(Calendar.SECOND, 0);
		// The hints show the default, and the text stays empty until a picker reports a value.
		// Save always reads remindTime, so an untouched field still saves the default.
		create_remind_date.setHint(DateUtil.dateToString(
				remindTime.getTime(), "yyyy-MM-dd"));
		create_remind_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				new MyDateTimePickerDialog(
						RecordTimeRemindActivity.this,
						remindTime.getTime(),
						PickerType.DATE,
						new MyDateTimePickerDialog.OnDateTimeSetListener() {
							@Override
							public void onDateTimeSet(int year, int monthOfYear,
									int dayOfMonth, int hour, int minute) {
								// Hour and minute from the dialog are written too, so whatever
								// time the date picker reports replaces the 08:00 default.
								remindTime.set(year, monthOfYear, dayOfMonth, hour, minute, 0);
								create_remind_date.setText(DateUtil
										.dateToString(remindTime.getTime(),
												"yyyy-MM-dd"));
							}
						})
						.show(getResources().getString(R.string.get_date));
			}
		});

		final TextView create_remind_time = (TextView) findViewById(R.id.create_remind_time);
		create_remind_time.setHint(DateUtil.dateToString(
				remindTime.getTime(), "H点m分"));
		create_remind_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MyDateTimePickerDialog(RecordTimeRemindActivity.this,
						new Date(remindTime.getTime().getTime()), PickerType.TIME,
						new MyDateTimePickerDialog.OnDateTimeSetListener() {
							@Override
							public void onDateTimeSet(int year, int monthOfYear,
									int dayOfMonth, int hour, int minute) {
								remindTime.set(year, monthOfYear, dayOfMonth,
										hour, minute, 0);
								// Values are shown unpadded, so 9 and 5 display as 9点5分, matching
								// the H点m分 hint pattern.
								create_remind_time.setText(hour + "点" + minute
										+ "分");
							}
						})
						.show(getResources().getString(
								R.string.start_plan_usedtime));
			}
		});
		// Read once while the view is built, so it holds the prefilled or stored text and not
		// later edits. The cancel path sends this value.
		final String title = editText.getText().toString();
		// 保存=================
		okTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Blank or whitespace-only input is rejected, and saved content is trimmed.
				if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
					RecordTime record = new RecordTime();// 生成提醒记录信息
					record.setContent(editText.getText().toString().trim());
					record.setRemindTime(remindTime.getTime());
					record.setRemind(true);// 生成计划提醒
					// Edit mode builds a fresh record carrying over the original's id, type and
					// source fields. Link records also keep their share fields, and getLinkContent
					// reads them from the recordTime field.
					if (getIntent().hasExtra("remindTime")) {// 更新记录
						if (recordTime.getType() == RecordTimeType.LINK) {
							record.setShareDesc(recordTime.getShareDesc());
							record.setShareTitle(recordTime.getShareTitle());
							record.setShareURL(recordTime.getShareURL());
						}
						record.setRecordId(recordTime.getRecordId());
						record.setType(recordTime.getType());
						record.setSourceExtendId(recordTime.getSourceExtendId());
						record.setSource(recordTime.getSource());
						record.setSourceId(recordTime.getSourceId());
						updateTtxt(record);
					} else {
						// New records always get TEXT type with remind set to true.
						record.setType(RecordTimeType.TEXT);
						CreatTtxtRemind(record);
					}
				} else {
					ToastUtil.showToast(getApplicationContext(),
							2, "请输入提醒内容");
				}
			}
		});

		// 放弃编辑=================
		deleteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getIntent().hasExtra("remindTime")) {
					// A record that does not remind just closes. One that reminds is sent with
					// remind false, which clears its plan reminder on success.
					if (!recordTime.getRemind()) {
						finish();
					} else {// 修改
						// 已经生成计划直接修改为不提醒就等于删除计划
						RecordTime record = new RecordTime();
						record.setRecordId(recordTime.getRecordId());
						record.setContent(title);
						record.setType(recordTime.getType());
						record.setRemind(false);// 取消计划提醒
						updateTtxt(record);
					}
				} else {// 新建计划直接返回关闭
					finish();
				}
			}
		});
	}

	/**
	 * The parameter shadows the recordTime field. getLinkContent still reads the field and the
	 * current editor text, not this parameter's content.
	 */
	private void updateTtxt(final RecordTime recordTime) {
		JSONObject parms = new JSONObject();
		JsonUtil.setString(parms, "id",
				String.valueOf(recordTime.getRecordId()));
		JsonUtil.setString(parms, "type", recordTime
				.getType().name());
		if (recordTime.getType() == RecordTimeType.LINK) {
			JsonUtil.setString(parms, "content",
					getLinkContent());
		} else {
			JsonUtil.setString(parms, "content",
					recordTime.getContent());
		}
		JsonUtil.setBoolean(parms, "remind",
				recordTime.getRemind());
		// remindTime is sent only when reminding and set, and null source fields are sent as empty
		// strings.
		if (recordTime.getRemind()) {
			if (recordTime.getRemindTime() != null)
				JsonUtil.setString(parms, "remindTime",
					DateUtil.dateToString(recordTime.getRemindTime()));
		}
		JsonUtil.setString(parms, "source",
				recordTime.getSource() != null ? recordTime.getSource() : "");
		JsonUtil.setString(parms, "sourceId",
				recordTime.getSourceId() != null ? recordTime.getSourceId() : "");

		JsonUtil.setString(parms, "sourceExtendId",
				recordTime.getSourceExtendId() != null ? recordTime
						.getSourceExtendId() : "");

		Invoke invoke = new Invoke(this);
		invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.updateFreeTips,
				parms, new SuccessCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject object) {
						try {
							boolean success = object.getBoolean("success");
							if (success) {
								Toast.makeText(
										RecordTimeRemindActivity.this,
										getResources().getString(
												R.string.handler_success), Toast.LENGTH_SHORT)
										.show();
								// The local row is updated from the record the server returns, not
								// from the one sent, and is matched by RECORD_ID.
								RecordTime rr = JsonUtil.getItemRecord(object
										.getJSONObject("messages"));
								ContentValues cv = new ContentValues();//修改数据库
								cv.put("CONTENT", rr.getContent());
								cv.put("REMIND", rr.getRemind());
								if (rr.getRemind()) {//提醒类型保存在提醒时间内
									if (rr.getRemindTime() != null)
										cv.put("REMIND_TIME",
												DateUtil.dateToString(rr
														.getRemindTime()));
								}
								application.getEntityManager().update(
										RecordTime.class,
										cv,
										QueryWhereUtil
												.toWhereClause("RECORD_ID"),
										new Object[] { rr.getRecordId() });
								// The result is set before finish so the caller sees RESULT_OK. A
								// reply without success true, or one that throws while parsing,
								// leaves the screen open, and the throwing case shows no toast.
								setResult(RESULT_OK);//返回数据
								if (!rr.getRemind()) {
									// 标记不提醒，删除当前记录的计划提醒
									PlanRemind.updateRemind2RecordTime(rr,RecordTimeRemindActivity.this);
								}
								finish();
							} else {
								Toast.makeText(
										RecordTimeRemindActivity.this,
										getResources().getString(
												R.string.toast_hand_fail), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable t) {
						Toast.makeText(
								RecordTimeRemindActivity.this,
								getResources().getString(
										R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
					}
				});
	}

	// 新建文本类型的提醒
	private void CreatTtxtRemind(final RecordTime record) {
		// The source values come from the intent fields rather than from the record, and the type
		// is sent in its toString form.
		JSONObject parms = new JSONObject();
		JsonUtil.setString(parms, "content",
				record.getContent());
		JsonUtil.setString(parms, "type", record.getType()
				.toString());
		JsonUtil.setBoolean(parms, "remind",
				record.getRemind());
		JsonUtil.setString(parms, "source", sourceType);
		JsonUtil.setString(parms, "sourceId", sourceId);
		JsonUtil.setString(parms, "sourceExtendId",
				sourceExtendId);
		if (record.getRemind()) {
			if (record.getRemindTime() != null)
				JsonUtil.setString(parms, "remindTime",
					DateUtil.dateToString(record.getRemindTime()));
		}

		Invoke invoke = new Invoke(this);
		invoke.getPersonalCommandCall().jsonInvoke(
				CmdUrl.addFreeTips,
				parms,
				new SuccessCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject object) {
						try {
							boolean success = object.getBoolean("success");
							if (success) {
								Toast.makeText(
										RecordTimeRemindActivity.this,
										getResources().getString(
												R.string.add_customer_success),
										Toast.LENGTH_SHORT).show();
								RecordTime recordTime = JsonUtil
										.getItemRecord(object
												.getJSONObject("messages"));
								// The returned record is stored as a new local row. Only a
								// non-null record that reminds gets a plan reminder update.
								application.getEntityManager().persist(
										recordTime);
								if (recordTime != null
										&& recordTime.getRemind()) {
									// 新建的提醒记录，更新计划提醒
									PlanRemind.updateRemind2RecordTime(recordTime,
											RecordTimeRemindActivity.this);
								}
								setResult(RESULT_OK);
								finish();
							} else {
								Toast.makeText(
										RecordTimeRemindActivity.this,
										getResources().getString(
												R.string.toast_hand_fail), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						Toast.makeText(
								RecordTimeRemindActivity.this,
								getResources().getString(
										R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Sets the default header title and makes the save button visible. okTv is assigned here and
	 * used later by initView.
	 */
	private void initTopView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources()
				.getString(R.string.add_memo));

		okTv = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		okTv.setVisibility(View.VISIBLE);
		okTv.setText(R.string.save);
	}

	/**
	 * Builds a JSON object from the trimmed editor text and the edit-mode record's share fields.
	 * It then Base64-encodes the default-charset bytes with DEFAULT flags, which pad and wrap
	 * lines. It needs the recordTime field, so it is only reached in edit mode.
	 */
	private String getLinkContent() {
		JSONObject params = new JSONObject();
		JsonUtil.setString(params, "remark", editText
				.getText().toString().trim());
		JsonUtil.setString(params, "url",
				recordTime.getShareURL());
		JsonUtil.setString(params, "title",
				recordTime.getShareTitle());
		JsonUtil.setString(params, "desc",
				recordTime.getShareDesc());
		return Base64.encodeToString(params.toString().getBytes(),
				Base64.DEFAULT);
	}

	private TextView deleteTv;
	/**
	 * The record being edited, taken from the intent; null in create mode.
	 */
	private RecordTime recordTime;
	/**
	 * Source values for new records, "" unless the intent supplies them.
	 */
	private String sourceId = "";
	private String sourceType = "";
	private String sourceExtendId = "";
	private TextView okTv;
	private EditText editText;
	private String name;
	private Long startTime;
}

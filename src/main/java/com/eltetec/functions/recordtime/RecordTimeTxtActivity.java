/*
 * Shows a screen for writing a text note, used both to create a new note and to edit an existing
 * one. When the intent carries a "RecordTime" extra, the note's content fills the editor and a
 * delete button appears. The top bar's save action sends an edited note to the server through
 * updateTtxt and stores the returned record locally. A new, non-empty note is built with type TEXT
 * and passed to RecordTimeService.uploadTtxt.
 */
package com.eltetec.functions.recordtime;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.eltetec.entity.RecordTime;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import org.json.JSONObject;

/***
 * 描述：记事
 */
public class RecordTimeTxtActivity extends BaseActivity {
	private EditText editText;
	/**
	 * Null while creating a new note, because it is set only from the intent extra; the edit paths
	 * check this field.
	 */
	private RecordTime recordTime;
	private Button delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aciticty_recordtime_txt);
		if (getIntent().hasExtra("RecordTime")) {
			// Read before initView runs, because initView uses this field to fill the editor and
			// show the delete button.
			recordTime=(RecordTime)getIntent().getSerializableExtra("RecordTime");
		}
		editText = (EditText) findViewById(R.id.title);
		initTopView();
		initView();

	}

	private void initView() {

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The user is only warned, not stopped: the text is not trimmed, and the toast
				// shows again on each later change while the length stays at 800 or more.
				if (s.toString().length() >= 800) {
					ToastUtil.showToast(RecordTimeTxtActivity.this, "最多输入800个字符");
				}
			}
		});

		if (getIntent().hasExtra("RecordTime")) {
			if (recordTime != null) {
				editText.setText(""+recordTime.getContent().toString());
				delete =(Button) findViewById(R.id.delete);
				delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletion is handed to the service, which uses this activity as both of
						// its getInstance arguments.
						RecordTimeService.getInstance(RecordTimeTxtActivity.this, RecordTimeTxtActivity.this).remove(recordTime);
					}
				});
			}
		}
		// The layout's ok button is hidden, so saving happens only through the top bar.
		findViewById(R.id.ok).setVisibility(View.GONE);

	}

	private void updateTtxt(String content) {
		JSONObject parms = new JSONObject();
		// Every field except content comes from the note as it was loaded; optional strings that
		// are null go out as "".
		JsonUtil.setString(parms, "id", String.valueOf(recordTime.getRecordId()));
		JsonUtil.setString(parms, "content", content);
		JsonUtil.setString(parms, "type", recordTime.getType().name());
		JsonUtil.setBoolean(parms, "remind", recordTime.getRemind());
		// A remind time is sent only when reminders are on and a time is set; otherwise an empty
		// string is sent.
		if (recordTime.getRemind()&&recordTime.getRemindTime() != null) {
			JsonUtil.setString(parms, "remindTime", DateUtil.dateToString(recordTime.getRemindTime()));
		} else {
			JsonUtil.setString(parms, "remindTime", "");
		}
		JsonUtil.setString(parms, "source", recordTime.getSource() != null ? recordTime.getSource() : "");
		JsonUtil.setString(parms, "sourceId", recordTime.getSourceId() != null ? recordTime.getSourceId() : "");
		JsonUtil.setString(parms, "sourceExtendId",
				recordTime.getSourceExtendId() != null ? recordTime.getSourceExtendId() : "");

		Invoke invoke = new Invoke(this);
		invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.updateFreeTips, parms, new SuccessCallback<JSONObject>() {
			@Override
			public void onResult(JSONObject ret) {
				boolean success = false;
				try {
					success = ret.getBoolean("success");
					if (success) {
						Toast.makeText(RecordTimeTxtActivity.this,
								getResources().getString(R.string.handler_success), Toast.LENGTH_SHORT).show();
						// The server's copy under "messages" replaces the local one: the row with
						// its id is deleted, then the new record is persisted.
						RecordTime recordTime = JsonUtil.getItemRecord(ret.getJSONObject("messages"));
						application.getEntityManager().delete(RecordTime.class, recordTime.getRecordId());
						application.getEntityManager().persist(recordTime);
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						Toast.makeText(RecordTimeTxtActivity.this,
								getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A missing or unreadable field in the reply still ends the screen with
					// RESULT_OK.
					setResult(Activity.RESULT_OK);
					finish();
					e.printStackTrace();
				}
			}
		}, new FailureCallback() {
			// On a failed call nothing happens, and the screen stays open with the edited text.
			@Override
			public void onFailure(Throwable e) {
			}
		});

	}
	
	private void initTopView() {
		initTopView(getResources().getString(R.string.record_time_text), getResources().getString(R.string.save),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String title = editText.getText().toString();
						// An existing note must not be saved empty and gets a toast instead; an
						// empty new note is silently ignored.
						if (getIntent().hasExtra("RecordTime") && recordTime != null) {
							if(TextUtils.isEmpty(title)){
								ToastUtil.showToast(RecordTimeTxtActivity.this, "请填写内容");
							}else{
								updateTtxt(title);
							}
						} else if (!TextUtils.isEmpty(title)) {
							// This local variable hides the field, which stays null for new notes.
							RecordTime recordTime = new RecordTime();
							recordTime.setContent(title);
							recordTime.setType(RecordTimeType.TEXT);
							RecordTimeService.getInstance(RecordTimeTxtActivity.this)
									.uploadTtxt(RecordTimeTxtActivity.this, true, recordTime);
						}

					}
				});
	}
}

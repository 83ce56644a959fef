/*
 * Shows a saved record with its attachments and lets the user set, change or clear a reminder for
 * it. onCreate reads the RecordTime from the remindTime extra and closes the screen unless the
 * record has a non-null first file. initTopView must run before initView, because initView
 * attaches the save handler to okTv. initView fills the title, builds one Calendar that both
 * pickers edit, and lays out a voice, file or image-grid panel based on the record type. Save and
 * delete each send a fresh RecordTime to updateRemindTime, which posts it to the server and, on
 * success, mirrors it into the local database, sets RESULT_OK and closes.
 */
package com.eltetec.functions.recordtime;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.entity.PlanRemind;
import com.eltetec.entity.RecordTime;
import com.eltetec.entity.RecordTimeFile;
import com.eltetec.res.R;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.utils.share.ShareService;
import com.bradatro.oa.im.imwedgit.GroupMemberGridView;
import com.eltetec.widgets.activitys.BaseActivity;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.MyDateTimePickerDialog;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.PickerType;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class RecordTimeFileRemindActivity extends BaseActivity {

	/**
	 * The record from the caller; it is read for display and for its id but is not modified in
	 * this class.
	 */
	private RecordTime recordTime;
	private TextView okTv, deleteTv;
	/**
	 * First attachment; for voice and file records, its name, size or voice length fill the panel.
	 */
	private RecordTimeFile timeFile;
	/**
	 * Set after a successful update, so that onKeyDown returns RESULT_OK on back.
	 */
	private boolean complete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_time_file_remind);
		// Without the extra there is nothing to show, so a failure toast is shown and the screen
		// closes.
		if (!getIntent().hasExtra("remindTime")) {
			ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
			finish();
		} else {
			recordTime = (RecordTime) getIntent().getSerializableExtra("remindTime");
			if (recordTime.getFileList() == null || recordTime.getFileList().size() == 0) {
				finish();
			} else {
				timeFile = recordTime.getFileList().get(0);
				if (timeFile == null) {
					finish();
				} else {
					// Setup errors are only printed; the screen stays open, possibly half built.
					try {
						initTopView();
						initView();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void initView() throws Exception {
		deleteTv = (TextView) findViewById(R.id.delete);
		if (!TextUtils.isEmpty(recordTime.getContent()))
			((EditText) findViewById(R.id.title)).setText(recordTime.getContent());
		((EditText) findViewById(R.id.title)).addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() >= 800) {
					ToastUtil.showToast(RecordTimeFileRemindActivity.this, "最多输入800个字符");
				}
			}
		});
		
		if (getIntent().hasExtra("remindTime")) {
			((EditText) findViewById(R.id.title)).setText(recordTime.getContent() == null ? "" : recordTime.getContent());
			// Delete is offered only when a reminder is already set.
			if (recordTime.getRemind()) {
				deleteTv.setVisibility(View.VISIBLE);
			} else {
				deleteTv.setVisibility(View.GONE);
			}
		} else {
			deleteTv.setVisibility(View.GONE);
		}

		// One Calendar backs both pickers and the save button. It defaults to the next day at
		// 08:00:00, so saving without touching a picker schedules that time.
		final Calendar remindTime = Calendar.getInstance();
			final TextView create_remind_date = (TextView) findViewById(R.id.create_remind_date);
			remindTime.setTime(new Date(System.currentTimeMillis()));
			remindTime.add(Calendar.DATE, 1);
			remindTime.set(Calendar.HOUR_OF_DAY, 8);
			remindTime.set(Calendar.MINUTE, 0);
			remindTime.set(Calendar.SECOND, 0);
			// The defaults appear only as hints; text is set only after the user picks.
			create_remind_date.setHint(DateUtil.dateToString(remindTime.getTime(), "yyyy-MM-dd"));
			create_remind_date.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					new MyDateTimePickerDialog(RecordTimeFileRemindActivity.this, remindTime.getTime(), PickerType.DATE,
							new MyDateTimePickerDialog.OnDateTimeSetListener() {

								public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour,
										int minute) {
									// The dialog's result overwrites date and time fields together
									// with seconds set to 0, so the last picker used decides every
									// field.
									remindTime.set(year, monthOfYear, dayOfMonth, hour, minute, 0);
									create_remind_date.setText(DateUtil.dateToString(remindTime.getTime(), "yyyy-MM-dd"));
								}

							}).show(getResources().getString(R.string.get_date));

				}
			});

			final TextView create_remind_time = (TextView) findViewById(R.id.create_remind_time);
			// The pattern H点m分 renders 08:00 as 8点0分, without padding, which matches the text the
			// listener below builds.
			create_remind_time.setHint(DateUtil.dateToString(remindTime.getTime(), "H点m分"));
			create_remind_time.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new MyDateTimePickerDialog(RecordTimeFileRemindActivity.this, new Date(remindTime
							.getTime().getTime()), PickerType.TIME, new MyDateTimePickerDialog.OnDateTimeSetListener() {

						public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
							remindTime.set(year, monthOfYear, dayOfMonth, hour, minute, 0);
							create_remind_time.setText(hour + "点" + minute + "分");
						}

					}).show(getResources().getString(R.string.start_plan_usedtime));

				}
			});

		// Saving needs a non-blank trimmed title. It sends a new record holding only the id,
		// content, remind flag and the Calendar's time.
		okTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(((EditText) findViewById(R.id.title)).getText().toString().trim())) {
					ToastUtil.showToast(getApplicationContext(), 2, "请输入提醒内容");
				} else {
					RecordTime record = new RecordTime();
					record.setRecordId(recordTime.getRecordId());
					record.setContent(((EditText) findViewById(R.id.title)).getText().toString().trim());
					record.setRemind(true);
					record.setRemindTime(remindTime.getTime());
					updateRemindTime(record);
				}

			}
		});
		deleteTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no active reminder there is nothing to clear, so delete just closes.
				// Otherwise it sends remind=false with no time.
				if (!recordTime.getRemind()) {
					finish();
				} else {
					RecordTime record = new RecordTime();
					record.setRecordId(recordTime.getRecordId());
					record.setContent(((EditText) findViewById(R.id.title)).getText().toString().trim());
					record.setRemind(false);
					updateRemindTime(record);
				}

			}
		});
		((TextView) findViewById(R.id.state)).setVisibility(View.VISIBLE);
		((LinearLayout)findViewById(R.id.file_view)).setBackgroundColor(getResources().getColor(R.color.white));

        // VOICE and FILE records show the single-file row for the first attachment; any other type
        // shows every attachment as a grid of images.
        switch (recordTime.getType()) {
            // Content, or a generic voice label when content is null, names the clip; the size
            // field shows the voice length in seconds.
            case VOICE:
            	((LinearLayout)findViewById(R.id.file_view)).setVisibility(View.VISIBLE);
            	((GroupMemberGridView) findViewById(R.id.gridview)).setVisibility(View.GONE);
            	((ImageView) findViewById(R.id.file_bg)).setBackgroundResource(R.drawable.voice);
            	((TextView)findViewById(R.id.name)).setText(recordTime.getContent()==null?getResources().getString(R.string.file_voice):recordTime.getContent());
            	((TextView)findViewById(R.id.size)).setText(timeFile.getVoiceLength() + "秒");
                break;

            case FILE:
            	((LinearLayout)findViewById(R.id.file_view)).setVisibility(View.VISIBLE);
            	((GroupMemberGridView) findViewById(R.id.gridview)).setVisibility(View.GONE);
            	((TextView)findViewById(R.id.name)).setText(timeFile.getFileName());
            	((ImageView) findViewById(R.id.file_bg)).setBackgroundResource(R.drawable.expand_chat_ways_file);
            	((TextView)findViewById(R.id.size)).setText(FileUtils.FormetFileSize(timeFile.getFileSize()));
                break;

            default:
        		((LinearLayout)findViewById(R.id.file_view)).setVisibility(View.GONE);
        		((GroupMemberGridView)findViewById(R.id.gridview)).setVisibility(View.VISIBLE);
        		GroupMemberGridView gridView = (GroupMemberGridView) findViewById(R.id.gridview);
				// The adapter uses the record's own list, so grid positions index straight into
				// recordTime.getFileList() in both click handlers.
				gridView.setAdapter(new NoScrollGridAdapter(RecordTimeFileRemindActivity.this, recordTime
						.getFileList()));
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
							Intent intent = new Intent(RecordTimeFileRemindActivity.this, ImagePagerActivity.class);
							// The whole RecordTime is sent under image_urls, with the tapped
							// position as image_index.
							intent.putExtra("image_urls", recordTime);
							intent.putExtra("image_index", position);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

						try {
							// A missing record, path or file ends the handler silently. Returning
							// true still consumes the long press, so no item click follows it.
							if (recordTime == null || recordTime.getFileList() == null)
								return true;
							RecordTimeFile timeFile = recordTime.getFileList().get(position);
							if (timeFile == null || TextUtils.isEmpty(timeFile.getFilePath()))
								return true;
							File file = new File(timeFile.getFilePath());
							if (file == null || !file.exists())
								return true;
							// The image goes through BitmapUtil.compressFileToFile into a new file
							// named with a random UUID and a .jpg suffix. Only that copy's path is
							// shared.
							File shareFile = application.getFileService().creatImRecordTime(
									UUID.randomUUID().toString() + ".jpg");
							BitmapUtil.compressFileToFile(file, shareFile, 100);
							if (shareFile != null && shareFile.exists()) {
								ShareService.newShareService(RecordTimeFileRemindActivity.this).shareChatImg(
										shareFile.getAbsolutePath());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					}
				});
        		
                ((TextView)findViewById(R.id.name)).setText(recordTime.getContent()==null?"图片":recordTime.getContent());
            	((ImageView) findViewById(R.id.file_bg)).setBackgroundResource(R.drawable.expand_chat_ways_photo);
                ((TextView)findViewById(R.id.size)).setText(FileUtils.FormetFileSize(timeFile.getFileSize()));
                break;

        }
	}

	/**
	 * The back arrow closes the screen without setting a result. The save text view is kept in
	 * okTv for initView to wire.
	 */
	private void initTopView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		okTv = ((TextView) findViewById(R.id.syrenia_topview_btnOk));
		okTv.setVisibility(View.VISIBLE);
		okTv.setText(R.string.save);
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.add_memo));
		EditText title = (EditText) findViewById(R.id.title);
		title.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * The parameter shadows the field, so inside this method and its callbacks recordTime is the
	 * new record built by save or delete. It sends id, remind and content, and adds remindTime
	 * only when a reminder is on.
	 */
	private void updateRemindTime(final RecordTime recordTime) {
		JSONObject parms = new JSONObject();
		JsonUtil.setString(parms, "id", String.valueOf(recordTime.getRecordId()));
		JsonUtil.setBoolean(parms, "remind", recordTime.getRemind());
		JsonUtil.setString(parms, "content", recordTime.getContent());
		if (recordTime.getRemind() && recordTime != null)
			JsonUtil.setString(parms, "remindTime", DateUtil.dateToString(recordTime.getRemindTime()));
		Invoke invoke = new Invoke(this);
		invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.updateFreeTips, parms, new SuccessCallback<JSONObject>() {

			@Override
			public void onResult(JSONObject ret) {
				try {
					// A reply without a boolean success key throws; the exception is printed, and
					// the user sees no toast.
					boolean success = ret.getBoolean("success");
					if (success) {
						Toast.makeText(RecordTimeFileRemindActivity.this, getResources().getString(R.string.handler_success), Toast.LENGTH_SHORT).show();
						complete = true;
						// The local row matched by RECORD_ID gets the same content and flag.
						// REMIND_TIME is written only when a reminder is on, so clearing a
						// reminder leaves the old time in the row.
						ContentValues values = new ContentValues();
						values.put("CONTENT", recordTime.getContent());
						values.put("REMIND", recordTime.getRemind());
						if (recordTime.getRemind() && recordTime != null)
							values.put("REMIND_TIME", DateUtil.dateToString(recordTime.getRemindTime()));
						application.getEntityManager().update(RecordTime.class, values,
								QueryWhereUtil.toWhereClause("RECORD_ID"), new Object[] { recordTime.getRecordId() });
						
						setResult(RESULT_OK);
						// Clearing a reminder also calls PlanRemind.removeRemind for this record
						// id before the screen closes.
						if (!recordTime.getRemind())
							PlanRemind.removeRemind(RecordTimeFileRemindActivity.this, recordTime.getRecordId());
						finish();
						
					} else {
						// On a false success flag or a failure callback the screen stays open, so
						// the user can try again.
						Toast.makeText(RecordTimeFileRemindActivity.this, getResources().getString(R.string.title_update_fail), Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new FailureCallback() {

			@Override
			public void onFailure(Throwable e) {
				Toast.makeText(RecordTimeFileRemindActivity.this, getResources().getString(R.string.title_update_fail), Toast.LENGTH_SHORT)
						.show();

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After a successful update, back returns RESULT_OK; in every other case the base class
		// handles the key.
		if (complete && keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

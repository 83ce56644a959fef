/*
 * Lets the user pick one file and save it as a record. onCreate builds the top bar, draws the file
 * panel, and at once opens FileListActivity under request code 101. onActivityResult turns the
 * returned File into a single RecordTimeFile, replaces the record's file list with it, and redraws
 * the panel. Save copies the title into the record's content and passes the record to
 * RecordTimeService for upload. The recordTime field is the only state, and every one of these
 * steps shares it.
 */
package com.eltetec.functions.recordtime;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.entity.RecordTime;
import com.eltetec.entity.RecordTimeFile;
import com.eltetec.res.R;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.filemanage.FileListActivity;
import com.eltetec.widgets.activitys.BaseActivity;

import java.io.File;
import java.util.ArrayList;

public class RecordTimeFileActivity extends BaseActivity {

	/**
	 * Starts empty; only a successful pick in onActivityResult fills its file list.
	 */
	private RecordTime recordTime = new RecordTime();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_time_file);
		initTopView();
		setFileView();
		getFile();
	}

	/**
	 * Request code 101 must match the case handled in onActivityResult.
	 */
	private void getFile() {
		Intent intent = new Intent(this, FileListActivity.class);
		startActivityForResult(intent, 101);
	}

	private void setFileView() {
		// Any exception while drawing is printed and swallowed, so the screen can be left partly
		// set up.
		try {
			// The name, size and title are filled only when exactly one file is held; otherwise
			// the panel is left as is, but the button below is still relabelled and wired.
			if(recordTime.getFileList()!=null && recordTime.getFileList().size() == 1){
				RecordTimeFile file = recordTime.getFileList().get(0);
				((EditText) findViewById(R.id.title)).setText(file.getFileName());
				((TextView) findViewById(R.id.name)).setText(file.getFileName());
				((TextView) findViewById(R.id.size)).setText(FileUtils
						.FormetFileSize(file.getFileSize()));
				((LinearLayout) findViewById(R.id.file_view))
						.setVisibility(View.VISIBLE);
			}
			((Button) findViewById(R.id.ok)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.ok)).setText("重选文件");
			((Button) findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reopens the picker; a new pick replaces the earlier file and is not added to
					// it.
					getFile();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 101:
				try {
					// Expects FileListActivity to return a java.io.File under the key selectFile;
					// a null file leaves the record unchanged.
					File file = (File) data.getSerializableExtra("selectFile");
					if(file != null){
						RecordTimeFile recordTimeFile = new RecordTimeFile();
						recordTimeFile.setFileName(file.getName());
						recordTimeFile.setFileSize(file.length());
						recordTimeFile.setFilePath(file.getAbsolutePath());
						// Every fresh pick starts out marked as not uploaded.
						recordTimeFile.setFileUploaded(false);
						ArrayList<RecordTimeFile> list = new ArrayList<RecordTimeFile>();
						list.add(recordTimeFile);
						recordTime.setFileList(null);
						recordTime.setFileList(list);
						setFileView();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	private void initTopView(){
		initTopView(getResources().getString(R.string.record_time_file), getString(R.string.save),
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// A blank title keeps the record's existing content; the upload is started
						// either way.
						if (!TextUtils.isEmpty(((EditText) findViewById(R.id.title)).getText().toString())) {
							recordTime.setContent(((EditText) findViewById(R.id.title)).getText().toString());
						}
							RecordTimeService.getInstance(RecordTimeFileActivity.this).uploadRecordFile(RecordTimeFileActivity.this,
									true, recordTime);
						
					}
				});
		((EditText) findViewById(R.id.title)).addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows a warning at 800 or more characters but does not trim the text.
				if (s.toString().length() >= 800) {
					ToastUtil.showToast(RecordTimeFileActivity.this, "最多输入800个字符");
				}

			}
		});
	}

	
	
}

/*
 * Lets the user pick one file and register it as a file-type time record. onCreate opens a file
 * picker at once. onActivityResult turns the returned File into a single-entry file list and calls
 * setFileView to show its details and the OK button. OK calls uploadFile, which first posts only
 * the file's metadata through RecordTimeService. When the server accepts it, the callback saves
 * the returned record, starts the byte transfer through ServiceUtils.sendFileMessage, stores a
 * pending-transfer entry and closes the screen with RESULT_OK.
 */
package com.bradatro.oa.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.enums.RecordTimeType;
import com.bradatro.oa.im.filemanage.FileListActivity;
import com.bradatro.oa.im.imconnectionservice.FileTransferInfo;
import com.bradatro.oa.im.imconnectionservice.RecordTimeService;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.bradatro.oa.im.imutil.FileUtils;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.RecordTime;
import com.bradatro.oa.provider.RecordTimeFile;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordTimeFileActivity extends BaseActivity implements IOaInterface{
	/**
	 * Holds the current selection; after a successful pick its file list has exactly one entry,
	 * and a new pick replaces it.
	 */
	private RecordTime recordTime = new RecordTime();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_time_file);
		initTopView();
		getFile();
	}
	
	private void getFile(){
		Intent intent = new Intent(this,FileListActivity.class);
		// Request code 101 is the only code onActivityResult handles.
		startActivityForResult(intent, 101);
	}
	
	private void setFileView(){
		try{
			// Details and the OK button appear only for exactly one file; a null, empty or longer
			// list hides both, so nothing can be uploaded.
			if(recordTime.getFileList()!=null && recordTime.getFileList().size() == 1){
				// The title field is prefilled with the file name; uploadFile sends whatever text
				// the user leaves there as the content.
				RecordTimeFile timeFile = recordTime.getFileList().get(0);
				((EditText)findViewById(R.id.title)).setText(timeFile.getFileName());
				((TextView)findViewById(R.id.name)).setText(timeFile.getFileName());
				((TextView)findViewById(R.id.size)).setText(FileUtils.FormetFileSize(timeFile.getFileSize()));
				((LinearLayout)findViewById(R.id.file_view)).setVisibility(View.VISIBLE);
				((Button)findViewById(R.id.ok)).setVisibility(View.VISIBLE);
				
				((Button)findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
							
					@Override
					public void onClick(View view) {
						uploadFile();
					}
				});
			}
			else{
				((LinearLayout)findViewById(R.id.file_view)).setVisibility(View.GONE);
				((Button)findViewById(R.id.ok)).setVisibility(View.GONE);
			}
				
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	private void uploadFile(){
		// Without a selection no request is sent.
		if(recordTime.getFileList() == null || recordTime.getFileList().size() == 0){
			return;
		}
		
		JSONObject param = new JSONObject();
		try {
			// An empty title means no "content" key is sent, rather than an empty string.
			if(!TextUtils.isEmpty(((EditText)findViewById(R.id.title)).getText().toString()))
				param.put("content", ((EditText)findViewById(R.id.title)).getText().toString());
			param.put("type", RecordTimeType.FILE.toString());
			
			// Only the first file's name and size are sent here; the file's bytes go later through
			// the transfer started in the success callback.
			RecordTimeFile timeFile = recordTime.getFileList().get(0);
			JSONObject obj = new JSONObject();
			obj.put("fileName", timeFile.getFileName());
			obj.put("fileSize", timeFile.getFileSize());
			
			JSONArray arr = new JSONArray();
			arr.put(obj);
			
			param.put("files", arr);
			RecordTimeService.newInstance(this).uploadTxt(this, param, new SuccessCallback<JSONObject>() {
				
				@Override
				public void onSuccess(JSONObject result) {
					try {
						boolean isSuccess = result.getBoolean("success");
						// The server must report success and return a messages object with an id,
						// or a failure toast is shown. A missing messages object throws instead
						// and is only logged by the catch, with no toast.
						if(!isSuccess || !result.getJSONObject("messages").has("id")){
							Toast.makeText(RecordTimeFileActivity.this, RecordTimeFileActivity.this.getResources().getString(R.string.toast_hand_fail),
									Toast.LENGTH_SHORT).show();
							return;
						}
						
						Toast.makeText(RecordTimeFileActivity.this, RecordTimeFileActivity.this.getResources().getString(R.string.record_time_file_success),
								Toast.LENGTH_SHORT).show();
						
						// The saved record is the one built from the server's reply, not the local
						// one, so it carries the server-side record id.
						RecordTime record = JsonAnalysis.getItemRecord(result.getJSONObject("messages"));
						record.save(RecordTimeFileActivity.this);
						
						
						RecordTimeFile timeFile = record.getFileList().get(0);
						timeFile.setRecordId(record.getRecordId());
						// The local path is copied from the picked file because the transfer below
						// reads the file from disk.
						timeFile.setFilePath(recordTime.getFileList().get(0).getFilePath());
						
						PeerId peerId = new PeerId("", "");
						PeerId peerId2 = new PeerId(String.valueOf(timeFile.getId()), "personal");
						File file = new File(timeFile.getFilePath());
						// The returned UUID identifies the upload session and is stored both on
						// the file record and in the pending-transfer entry with Sending status,
						// so the two can be matched while the transfer runs.
						UUID uid = ServiceUtils.sendFileMessage(RecordTimeFileActivity.this, peerId2, peerId, file, false);
						timeFile.setUploadSessionId(uid);
						timeFile.save(RecordTimeFileActivity.this);
						
						PendTransferFile.savePendTransferFileFRecordFile(RecordTimeFileActivity.this, peerId2, peerId, timeFile,
								record.getType().toString(), uid, file, MessageSendStatusEnum.Sending.toString(), FileTransferInfo.FileTransferWay.Outgoing);

						// The caller learns that a record was created only on this path; failures
						// keep the screen open.
						setResult(Activity.RESULT_OK);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new FailureCallback() {
				
				@Override
				public void onFailure(Throwable error) {
					// A request failure shows the same toast as a rejected reply, and the
					// selection is kept so OK can be pressed again.
					Toast.makeText(RecordTimeFileActivity.this, RecordTimeFileActivity.this.getResources().getString(R.string.toast_hand_fail),
							Toast.LENGTH_SHORT).show();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves any earlier selection and view unchanged.
		if(resultCode != Activity.RESULT_OK){
			return;
		}
		switch (requestCode) {
		case 101:
			try{
				// The picker must return a File in the "selectFile" extra; a null intent throws
				// and is only logged.
				File file = (File)data.getSerializableExtra("selectFile");
				if(file != null){
					RecordTimeFile timeFile = new RecordTimeFile();
					timeFile.setFileName(file.getName());
					// For a missing file, File.length() returns 0, so the size shown and sent is
					// 0.
					timeFile.setFileSize(file.length());
					timeFile.setFilePath(file.getAbsolutePath());
					timeFile.setFileUploaded(false);
					ArrayList<RecordTimeFile> list = new ArrayList<RecordTimeFile>();
					list.add(timeFile);
					recordTime.setFileList(null);
					recordTime.setFileList(list);
					
					setFileView();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	private void initTopView(){
		((ImageView)findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				RecordTimeFileActivity.this.finish();
			}
		});
		((TextView)findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.record_time_file));
		
		((TextView)findViewById(R.id.syrenia_topview_btnOk)).setText("重选文件");
		((TextView)findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.syrenia_topview_btnOk)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The header's right button reopens the same picker, and a new pick replaces the
				// current file.
				getFile();
			}
		});
	}
}

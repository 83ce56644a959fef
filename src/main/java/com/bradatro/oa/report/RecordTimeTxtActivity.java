/*
 * A text-only record entry screen: tapping ok with a non-empty title sends a TEXT record through
 * RecordTimeService. A success reply with an id is saved locally and handed back to the caller as
 * JSON under "txtjson" with RESULT_OK, and then the activity finishes. A failure or rejected reply
 * only shows a toast and leaves the screen open, so the user can try again.
 */
package com.bradatro.oa.report;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.enums.RecordTimeType;
import com.bradatro.oa.im.imconnectionservice.RecordTimeService;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.RecordTime;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import org.json.JSONObject;

public class RecordTimeTxtActivity extends BaseActivity implements IOaInterface{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aciticty_recordtime_txt);
		initTopView();
		initView();
	}

	private void initView(){
		final EditText editText = (EditText)findViewById(R.id.title);
		final Button ok = (Button)findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = editText.getText().toString();
				// Empty input is ignored without sending anything.
				if (!TextUtils.isEmpty(title)) {
					RecordTime recordTime=new RecordTime();
					recordTime.setContent(title);
					recordTime.setType(RecordTimeType.TEXT);
					uploadTtxt(recordTime);
				}
			}
		});
	}
	
	/**
	 * Sends only content and type. The reply counts as success only if its success flag is true
	 * and messages holds an id; messages is then parsed into a record and saved.
	 */
	private void uploadTtxt(final RecordTime record){
		JSONObject parms=new JSONObject();
		JsonHelper.setString(parms, "content", record.getContent());
		JsonHelper.setString(parms, "type", record.getType().toString());
		RecordTimeService.newInstance(this).uploadTxt(RecordTimeTxtActivity.this,
			parms, new SuccessCallback<JSONObject>() {
				@Override
				public void onSuccess(JSONObject ret) {
					try {
						boolean success= ret.getBoolean("success");
						if(success&&ret.getJSONObject("messages").has("id")){
							Toast.makeText(RecordTimeTxtActivity.this, 
									getResources().getString(R.string.add_customer_success), Toast.LENGTH_SHORT).show();
							RecordTime recordTime = JsonAnalysis.getItemRecord(ret.getJSONObject("messages"));
							recordTime.save(RecordTimeTxtActivity.this);
							// The launching intent is reused as the result, so its extras go back
							// along with txtjson.
							Intent intent = getIntent();
							intent.putExtra("txtjson", ret.getJSONObject("messages").toString());
							setResult(RESULT_OK,intent);
							finish();
						}else{
							Toast.makeText(RecordTimeTxtActivity.this, 
									getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new FailureCallback() {

				@Override
				public void onFailure(Throwable e) {
					Toast.makeText(RecordTimeTxtActivity.this, 
							getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
				}
			});
	}
	
	private void initTopView(){
		((ImageView)findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.record_time));
		((TextView)findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
	}


}

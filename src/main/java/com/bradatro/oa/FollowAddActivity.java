/*
 * A screen for creating a follow-up record for one of the contacts passed in the "contactList"
 * extra and sending it to the "crmAddFollowup" service. onCreate needs a non-empty list; it builds
 * a FollowUp and inflates the form into the mycalendar_view container. Picker dialogs for contact,
 * follow-up type and date write each choice into followUp and into the matching text view. The
 * save button runs canLoad, which checks that date, type and content are set, then
 * loadContactFollow, which sends followUp.getJson() and returns RESULT_OK to the caller when the
 * response reports success with an id. If base data is missing, a full-width loading dialog opens
 * first.
 */
package com.bradatro.oa;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.datetimepicker.datetimepicker.minute.MyDateTimePickerDialog;
import com.bradatro.oa.datetimepicker.datetimepicker.minute.PickerType;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.DropItem;
import com.bradatro.oa.provider.ContactData;
import com.bradatro.oa.provider.FollowUp;
import com.bradatro.oa.util.DateUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.util.spliteUtil;
import com.bradatro.oa.widget.DialogDropList;
import com.bradatro.oa.widget.DialogLoadBaseData;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowAddActivity extends BaseActivity  implements IOaInterface{

	public static final int ADD_FOLLOWUP = 1001;
	
	/**
	 * The form inflated in initView. onCreate adds it to the container, and onSuccess searches it
	 * again for the save button.
	 */
	private View view;
	private EditText editTextFollowContent;
	private TextView editTextFollowMethod;
	private TextView editTextFollowTime;
	private EditText editTextFollowFedBack;
	private FollowUp followUp;
	private LinearLayout sorrow;
	private TextView editTextFollowContact;
	private ArrayList<DropItem> contactList;
	DialogDropList dialogDropListContact;
	DialogDropList dialogDropListTy;
	DialogLoadBaseData dialogLoadBaseData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() does not stop this method. With the extra missing, getSerializableExtra yields
		// null, and the check below returns.
		if(!this.getIntent().hasExtra("contactList")){
			ToastUtil.showToast(this,Toast.LENGTH_SHORT, this.getResources().getString(R.string.toast_hand_fail));
			finish();
		}
		contactList = (ArrayList<DropItem>) this.getIntent().getSerializableExtra("contactList");
		
		// An empty list would make initView's get(0) throw, so the activity finishes before
		// building any views.
		if(contactList == null || contactList.size() == 0){
			finish();
			return;
		}
		// followUp must exist before initView, which stores the first contact's key in it.
		followUp = new FollowUp();
		setContentView(R.layout.activity_mycalendar_update_child);
		initView();
		// initView must have run first, because it creates view.
		sorrow = (LinearLayout) findViewById(R.id.mycalendar_view);
		sorrow.addView(view);
		
		// Loading starts only when no base data is present. The finish callback is empty, so
		// nothing waits on the load.
		if (!DialogLoadBaseData.hasBaseData(FollowAddActivity.this)) {
			checkBaseDataLoad();
		}
	}
	
	public void checkBaseDataLoad(){
		DialogLoadBaseData.OnFinish finishLoadBase = new DialogLoadBaseData.OnFinish() {
			public void finish() {
				
			}
		};
		dialogLoadBaseData = new DialogLoadBaseData(FollowAddActivity.this,finishLoadBase);
		dialogLoadBaseData.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		dialogLoadBaseData.show();
        /*    设置这个Dialog的宽     */  
        WindowManager m = getWindowManager();  
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
        android.view.WindowManager.LayoutParams p = dialogLoadBaseData.getWindow().getAttributes();  //获取对话框当前的参数值  
        p.width = (int) (d.getWidth());    //宽度设置为屏幕宽度  
        dialogLoadBaseData.getWindow().setAttributes(p);     //设置生效
	}

	private void initView() {
		// 头部返回按钮
		ImageView backImageView = (ImageView) this
				.findViewById(R.id.syrenia_topview_backimg);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FollowAddActivity.this.finish();
			}
		});
		// 标题，隐藏头部确认按钮
		TextView topTitleTextView = (TextView) this
				.findViewById(R.id.syrenia_topview_title);
		topTitleTextView.setText(this.getResources().getString(
				R.string.add_followup));
		TextView topBtnOkTextView = (TextView) this
				.findViewById(R.id.syrenia_topview_btnOk);
		topBtnOkTextView.setVisibility(View.GONE);
		view = LayoutInflater.from(this).inflate(
				R.layout.activity_followadd, null);
		
		editTextFollowContact =  (TextView) view
				.findViewById(R.id.activity_followadd_followcontact);
		editTextFollowTime = (TextView) view
				.findViewById(R.id.activity_followadd_followtime);
		editTextFollowTime.setOnClickListener(dateClick);
		editTextFollowMethod = (TextView) view
				.findViewById(R.id.activity_followadd_type);
		editTextFollowMethod.setOnClickListener(dropListTyImp);
		editTextFollowContent = (EditText) view
				.findViewById(R.id.activity_followadd_content);
		editTextFollowFedBack = (EditText) view
				.findViewById(R.id.activity_followadd_fedback);
		editTextFollowContact =  (TextView) view
				.findViewById(R.id.activity_followadd_followcontact);
		
		
		
		
		// With a single contact there is no picker and no arrow icon, so that contact is fixed. In
		// every case the first contact starts selected.
		if(contactList.size() > 1){
			editTextFollowContact.setOnClickListener(dropListTyImpContact);
			((ImageView)view
					.findViewById(R.id.activity_followadd_followcontact_img)).setVisibility(View.VISIBLE);
		}
		editTextFollowContact.setText(contactList.get(0).value);
		// List keys are cast to Long, so a key of any other type throws ClassCastException here in
		// onCreate.
		followUp.setContact((Long)contactList.get(0).key);
		
		Button saveButton = (Button) view
				.findViewById(R.id.activity_followadd_savenow);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(canLoad()){
					loadContactFollow();
				}
				
			}
		});
	}
	
	/**
	 * Date and type are checked on followUp, which only the pickers fill. Feedback is copied first
	 * and may be empty. Any exception inside is logged, and the method still returns true.
	 */
	private boolean canLoad() {
		try{
			followUp.setFeedback(editTextFollowFedBack.getText().toString());
			String contact = editTextFollowTime.getText().toString();
			if(followUp.getContactDate() == null){
				Toast.makeText(this, "跟进时间不能为空", Toast.LENGTH_SHORT)
				.show();
				return false;
			}
			if(followUp.getContactMethod() == null){
				Toast.makeText(this, "跟进类型不能为空", Toast.LENGTH_SHORT)
				.show();
				return false;
			}
			String followContet = editTextFollowContent.getText().toString();
			if(TextUtils.isEmpty(followContet)){
				Toast.makeText(this, "跟进内容不能为空", Toast.LENGTH_SHORT)
				.show();
				return false;
			}
			followUp.setContent(followContet);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}
	/**
	 * Attached only when there is more than one contact. The choice replaces the preselected
	 * contact in followUp and on screen.
	 */
	private View.OnClickListener dropListTyImpContact = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogDropList.OnClickItem clickItem = new DialogDropList.OnClickItem() {
				@Override
				public void getItem(DropItem dropItem) {
					try {
						dialogDropListContact.dismiss();
					
						followUp.setContact((Long)dropItem.key);
						editTextFollowContact.setText(dropItem.value);
					
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			};
			dialogDropListContact = new DialogDropList(FollowAddActivity.this, contactList,
					getResources().getString(R.string.follow_contact), clickItem);
			dialogDropListContact.showD();
		}
	};
	
	private View.OnClickListener dropListTyImp = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The type list is rebuilt from the content provider each time the field is tapped.
			ArrayList<DropItem> mData = getDropListData();
			DialogDropList.OnClickItem clickItem = new DialogDropList.OnClickItem() {
				@Override
				public void getItem(DropItem dropItem) {
					try {
						dialogDropListTy.dismiss();
					
						// Keys come from getDropListData, which parses them as long, so the cast
						// holds for this list.
						followUp.setContactMethod((Long)dropItem.key);
						editTextFollowMethod.setText(dropItem.value);
					
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			};
			dialogDropListTy = new DialogDropList(FollowAddActivity.this, mData,
					getResources().getString(R.string.follow_contact_type), clickItem);
			dialogDropListTy.showD();
		}
	};
	
	private View.OnClickListener dateClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The picker opens on the date chosen earlier, or on the current time if none was
			// chosen.
			Date date1 = followUp.getContactDate() == null?new Date():followUp.getContactDate();
			MyDateTimePickerDialog dateTimePickerDialog = new MyDateTimePickerDialog(
					FollowAddActivity.this, date1,
					PickerType.DATE,
					new MyDateTimePickerDialog.OnDateTimeSetListener() {

						@Override
						public void onDateTimeSet(int year, int monthOfYear,
								int dayOfMonth, int hour, int minute) {
							try {
								Calendar ca = Calendar.getInstance();
								// Seconds are zeroed, and the month is passed to Calendar.set
								// unchanged, which reads it as 0-based. The field shows only
								// yyyy-MM-dd, but the full Date is stored.
								ca.set(year, monthOfYear, dayOfMonth, hour,
										minute, 0);
								Date date = ca.getTime();
								editTextFollowTime.setText(DateUtil.dateToString(
										date, "yyyy-MM-dd"));
								followUp.setContactDate(date);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
			dateTimePickerDialog.show(FollowAddActivity.this
					.getResources().getString(R.string.get_date));
		}
	};
	
	private ArrayList<DropItem> getDropListData() {
		ArrayList<DropItem>	mData = new ArrayList<DropItem>();
		// Only the first row of ContactData is read.
		Cursor curs = this.getContentResolver().query(
				ContactData.CONTENT_URI, null, null, null,
				null);
		// A null cursor and an empty table both show the "not synced" toast and return an empty
		// list.
		if (curs == null) {
			Toast.makeText(FollowAddActivity.this, "基础数据未同步",
					Toast.LENGTH_SHORT).show();
			CursorUtil.close(curs);
		} else if (curs.moveToNext()) {
			// The contactMethod column holds entries that spliteUtil splits apart. An entry
			// "3|Visit" gives key 3 and value "Visit". Entries with no "|" or a leading "|" are
			// skipped, since indexOf must be above 0. A non-numeric id makes Long.parseLong throw
			// NumberFormatException.
			String methods = curs.getString(curs.getColumnIndex("contactMethod"));
			if(!TextUtils.isEmpty(methods)){
				String[] arr = spliteUtil.spliteContactData(methods);
				for (int i = 0; i < arr.length; i++) {
					if (arr[i].indexOf("|") > 0) {
						DropItem item = new DropItem();
						item.key = Long.parseLong(arr[i].substring(0, arr[i].indexOf("|")));
						item.value = arr[i].substring((arr[i].indexOf("|")+1), arr[i].length());
						mData.add(item);
					}
				}
			}
		} else{
			Toast.makeText(FollowAddActivity.this, "基础数据未同步", Toast.LENGTH_SHORT).show();
		}
		return mData;
	}
	
	private void loadContactFollow() {
		// Sends the record that the pickers and canLoad filled in.
		JSONObject jsonObject = followUp.getJson();
		ServiceInvokers serviceInvokers = new ServiceInvokers();
		serviceInvokers.invoke(FollowAddActivity.this, "crmAddFollowup",jsonObject,getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject ret) {
				try {
					boolean success = ret.getBoolean("success");
					// Success needs both success true and an id inside messages. A missing key
					// throws JSONException, which is only logged, so no toast appears.
					if(success && ret.getJSONObject("messages").has("id")){
						Button saveButton = (Button) view
								.findViewById(R.id.activity_followadd_savenow);
						// Hiding the save button before finish stops a second tap from sending the
						// record again.
						saveButton.setVisibility(View.GONE);
						ToastUtil.showToast(FollowAddActivity.this,Toast.LENGTH_SHORT, FollowAddActivity.this.getResources().getString(R.string.toast_load_success));
						FollowAddActivity.this.setResult(Activity.RESULT_OK);
						FollowAddActivity.this.finish();
					}else{
						ToastUtil.showToast(FollowAddActivity.this,Toast.LENGTH_SHORT, FollowAddActivity.this.getResources().getString(R.string.toast_load_fail));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}			
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
				// Any failure of the call itself shows the same load-fail toast as a negative
				// response, and the form stays open for another try.
				ToastUtil.showToast(FollowAddActivity.this,Toast.LENGTH_SHORT, FollowAddActivity.this.getResources().getString(R.string.toast_load_fail));
			}
		});
	}
}

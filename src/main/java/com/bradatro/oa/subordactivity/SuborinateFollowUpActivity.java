/*
 * Shows one subordinate's follow-up records for a single day and lets the user move between days
 * by swiping sideways or by picking a date. The employee id and display name come from the
 * launching intent. The current day is kept as an offset from today in nowCount, and each change
 * calls loadData, which sends the formatted date and the employee id to the crmFindMemberFollowup
 * service. Both the success and the failure callback build a fresh page through initView, put it
 * first in the ViewFlipper and show it. Touches pass through dispatchTouchEvent to a
 * GestureDetector whose onFling changes the day, and tapping a row expands or collapses its
 * details.
 */
package com.bradatro.oa.subordactivity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.decarta.calendar.DateWidgetDayCellT;
import com.decarta.calendar.DateWidgetT;
import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.SunFollow;
import com.bradatro.oa.util.DateUtil;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class SuborinateFollowUpActivity extends BaseActivity implements AdapterView.OnItemClickListener ,GestureDetector.OnGestureListener,IOaInterface{
	private ViewFlipper flipper;
	private String id;
	/**
	 * Records for the day on screen. The adapter built in initView holds this same list object, so
	 * changes made in onItemClick appear after notifyDataSetChanged.
	 */
	private ArrayList<SunFollow> mData;
	private Animation rightIn;
	private Animation leftIn;
	private Animation rightOut;
	private Animation leftOut;
	private ListView listView;
	/**
	 * Day offset from today for the records shown: 0 is today, -1 the day before and 1 the day
	 * after. Both the request date and the header text are derived from it.
	 */
	private int nowCount=0;
	private Contactdapter contactdapter;
	private TextView showDate;
	private TextView showName;
	private ImageView btnChoiceDate;
	/**
	 * Page last inflated by initView; the request callbacks insert it into the flipper.
	 */
	private View view;
	private OaApplication mApp;
	/**
	 * Created in onCreate with this activity as its listener; dispatchTouchEvent feeds it touches
	 * once the list exists.
	 */
	public static GestureDetector detector;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journal);
		id=  getIntent().getStringExtra("id");
		// Both extras are required. If either is missing or empty, only a toast is shown and none
		// of the views, the detector or the first load are set up, so listView stays null.
		if(TextUtils.isEmpty(id)||TextUtils.isEmpty(getIntent().getStringExtra("emName"))){
			Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
		}else{
			leftOut = AnimationUtils.loadAnimation(this,
					R.anim.push_left_out);
			rightIn = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
			rightOut = AnimationUtils.loadAnimation(this,
					R.anim.push_right_out);
			leftIn = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
			showDate=(TextView) findViewById(R.id.acitivity_showw_follow_date);
			showName=(TextView) findViewById(R.id.acitivity_showw_follow_name);
			showName.setText(getIntent().getStringExtra("emName"));
			showName.setVisibility(View.VISIBLE);
			mApp=(OaApplication) getApplication();
			flipper=(ViewFlipper) findViewById(R.id.viewFlipper1);
			btnChoiceDate=(ImageView) findViewById(R.id.imageViewFollow);
			btnChoiceDate.setOnClickListener(click);
			mData=new ArrayList<SunFollow>();
			detector = new GestureDetector(this);
			flipper.setFlipInterval(2000);
			// initView must run before loadData because the success callback calls
			// notifyDataSetChanged on the adapter that initView creates.
			initView();
			loadData(nowCount);
		}
		
		
	}


	private void loadData(int count) {
		loadDataOnLine(count);
	}
	private void loadDataOnLine(int day) {
		// Starts from an empty list, so after a failed request the rebuilt page shows no rows.
		mData = new ArrayList<SunFollow>();
		// The request date is today shifted by the offset, formatted as yyyy-MM-dd; for example,
		// offset -1 requests yesterday.
		JSONObject object=JsonAnalysis.toJsonObject("date",getAddDaysDate("yyyy-MM-dd", new Date(), day)[0],"empId",id);
		ServiceInvokers invoker = new ServiceInvokers();
		invoker.invoke(
				SuborinateFollowUpActivity.this,
				"crmFindMemberFollowup",
				object ,
				getResources().getString(R.string.loading),
				new SuccessCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject ret) {
						 Log.d("follows",ret.toString());
						mData = JsonAnalysis.getSubFollowUpList(ret);
						// Every parsed record starts collapsed, so its detail section stays hidden
						// until the row is tapped.
						for(SunFollow sunfollow : mData){
							sunfollow.setShow(false);
						}
						if(mData.size()==0){
							Toast.makeText(SuborinateFollowUpActivity.this, "没有记录", Toast.LENGTH_SHORT).show();
						}
						// This notifies the adapter of the previous page; the page shown next gets
						// its own adapter from initView.
						contactdapter.notifyDataSetChanged();
						initView();
						// The new page goes in at index 0 and becomes the displayed child, so the
						// latest load is what the user sees.
						flipper.addView(view, 0,
								new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
										ViewGroup.LayoutParams.FILL_PARENT));
						flipper.setDisplayedChild(0);
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						Log.d("Error",e.toString());
						Toast.makeText(SuborinateFollowUpActivity.this, "刷新失败", Toast.LENGTH_SHORT).show();
						// On failure the page is still rebuilt over the empty list created at the
						// start of the request, so the header moves to the new day with no rows.
						initView();
						flipper.addView(view, 0,
								new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
										ViewGroup.LayoutParams.FILL_PARENT));
						flipper.setDisplayedChild(0);
					}
				});
	}
	 /**
	  * Returns a two-element array. The first element is the date moved by the given number of
	  * days and formatted with the pattern. The second is a bracketed Chinese weekday label for
	  * that same date. initView uses it for the header and loadDataOnLine for the request.
	  */
	 public static String[] getAddDaysDate(String formart,Date date,int day){
		   String[] ret=new String[2];
		   String[] weekDays = { "(周日)", "(周一)", "(周二)", "(周三)", "(周四)",
	    	       "(周五)", "(周六)" };
		   SimpleDateFormat sdf=new SimpleDateFormat(formart);
		   Calendar calendar = Calendar.getInstance();
		   calendar.setTime(date);
		   calendar.add(Calendar.DATE, day);
		   // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
		   // weekDays directly; a Thursday gives 5 - 1 = 4, the label (周四).
		   int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
	        if (w < 0)
	            w = 0;
		 
		   ret[0]=sdf.format(calendar.getTime());
		   ret[1]=weekDays[w];
		   return ret;
	   }
	/**
	 * Builds a new page instead of reusing the one on screen. The page gets a new list view with
	 * this activity as its click listener, the header for the current offset and a new adapter
	 * over the current mData.
	 */
	private void initView() {
		view = LayoutInflater.from(this).inflate(
				R.layout.activity_show_follow_bg2, null);
		listView = (ListView) view
				.findViewById(R.id.activity_show_follow_listview2);
		listView.setOnItemClickListener(this);
		String[] nowTime=getAddDaysDate("MM月dd日",new Date(),nowCount);
		// With offset 0 the header reads today's month and day, then 跟进记录, then the weekday label.
		showDate.setText(nowTime[0]+"跟进记录"+nowTime[1]);
		contactdapter = new Contactdapter(this, mData);
		listView.setAdapter(contactdapter);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// listView is null when onCreate stopped early on missing extras; otherwise touches that
		// reach the activity go to the most recently built list.
		if (listView == null) {
			return super.onTouchEvent(event);
		}
		return listView.onTouchEvent(event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long itemId) {
		// Flips the tapped record's show flag. Removing and re-adding it at the same index keeps
		// the list order, and the refresh makes getView show or hide the detail layout.
		SunFollow item = mData.get(position);
		boolean isLook =item.isShow();
		if (isLook == true) {
			// 收缩，刷新
			item.setShow(false);
			mData.remove(position);
			mData.add(position, item);
		} else {
			// 展开，刷新
			item.setShow(true);
			mData.remove(position);
			mData.add(position, item);
		}
		contactdapter.notifyDataSetChanged();
	}
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) { 
        // listView is only set in the onCreate branch that also creates the detector. The event is
        // still dispatched normally afterwards, so scrolling and row clicks keep working alongside
        // swipe detection.
        if (listView != null) {
            detector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev); 
    }
	private View.OnClickListener click=new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final DateWidgetT d = new DateWidgetT(SuborinateFollowUpActivity.this);
					//初始化数据
					SharedPreferences pref = getSharedPreferences("cand_time", Activity.MODE_PRIVATE);
					Long time=pref.getLong("time", 0);
					if(time==0){//sp没有时间
						Date date = new Date();
						d.setCalSelected(date);
					}else{
						Date date = new Date(time);
						d.setCalSelected(date);
					}
					d.setOnItemClick(new DateWidgetDayCellT.OnItemClick() {
						@Override
						public void OnClick(DateWidgetDayCellT item) {
							Date date=item.getDate().getTime();
							nowCount=0;
							// The picked day becomes an offset through DateUtil.dateDiff of
							// today's and the chosen date's yyyy-MM-dd strings. loadData then
							// fetches that day, and the dialog closes right after the request is
							// issued.
							nowCount=DateUtil.dateDiff(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), new SimpleDateFormat("yyyy-MM-dd").format(date), "yyyy-MM-dd");
							loadData(nowCount);
							d.dismiss();
						}
					});
					d.show();
				}
			};

	/**
	 * Holds a row's child views so findViewById runs only when the row is first inflated; the
	 * holder is stored as the row's tag.
	 */
	static class ViewHold {
		TextView textViewCustomer;  //客户名称
		TextView textViewName;  //联系人
		TextView textViewCreatedate;  //创建时间
		TextView  textViewCreteUser;  //创建人
		LinearLayout relativeLayout;  //布局
		TextView  textViewContactMethod;  //跟进方式
		TextView textViewContactType;  //联系类型
		TextView textViewContactdate;  //联系时间
		TextView textViewContent;  //内容
		TextView textViewFeedback;  //见面反馈
		TextView  textViewNextFollowContent;   //下次跟进内容
		TextView  textViewNextFollowDate;   //下次跟进日期
		Button  followupSignbtn;
		TextView textViewTag;  //标签
	}

	/**
	 * Adapter over the record list. Each row shows one record's fields and a detail layout whose
	 * visibility follows that record's show flag.
	 */
	class Contactdapter extends BaseAdapter {
		private ArrayList<SunFollow> mData = new ArrayList<SunFollow>();
		private LayoutInflater layoutInflater;

		public Contactdapter(Context context, ArrayList<SunFollow> mData) {
			this.mData.clear();
			this.layoutInflater = LayoutInflater.from(context);
			// The passed list replaces the initialised one, so the adapter and the activity share
			// a single list object.
			this.mData = mData;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public SunFollow getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewHold = null;

			// A null convertView means there is no row to recycle, so a row is inflated and its
			// children are cached in a new holder; otherwise the holder is read back from the tag.
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = layoutInflater.inflate(R.layout.activity_show_follow_item, null);
				viewHold.textViewCustomer = (TextView) convertView.findViewById(R.id.activity_show_follow_item_customer);  						
				viewHold.textViewName = (TextView) convertView.findViewById(R.id.activity_show_follow_item_contactname);  
				viewHold.textViewCreatedate = (TextView) convertView.findViewById(R.id.activity_show_follow_item_createdate);
				viewHold.relativeLayout = (LinearLayout) convertView.findViewById(R.id.activity_show_follow_relativeLayout2);
				viewHold.textViewContactMethod = (TextView) convertView.findViewById(R.id.activity_show_follow_item_contactMethod);
				viewHold.textViewContactType = (TextView) convertView.findViewById(R.id.activity_show_follow_item_contacttype);
				viewHold.textViewContactdate = (TextView) convertView.findViewById(R.id.activity_show_follow_item_contactdate);
				viewHold.textViewContent = (TextView) convertView.findViewById(R.id.activity_show_follow_item_content);
				viewHold.textViewFeedback = (TextView) convertView.findViewById(R.id.activity_show_follow_item_feedback);
				viewHold.textViewCreteUser = (TextView) convertView.findViewById(R.id.activity_show_follow_item_createuser);
				viewHold.textViewNextFollowContent = (TextView) convertView.findViewById(R.id.activity_show_follow_item_nextfollowcontent);
				viewHold.textViewNextFollowDate = (TextView) convertView.findViewById(R.id.activity_show_follow_item_nextfollowdate);
				viewHold.textViewTag = (TextView) convertView.findViewById(R.id.activity_show_follow_item_tag);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			// A text field shows its value when non-empty and is cleared otherwise, so a recycled
			// row never keeps text from a previous record.
			SunFollow dynaic = mData.get(position);
				String Customer = dynaic.getCustomerName();
				if(!TextUtils.isEmpty(Customer)){
					viewHold.textViewCustomer.setText(Customer);
				}else{
					viewHold.textViewCustomer.setText("");
				}
				String ContactName = dynaic.getContactName();
				if(!TextUtils.isEmpty(ContactName)){
					viewHold.textViewName.setText(ContactName);
				}else{
					viewHold.textViewName.setText("");
				}
				String createdate = dynaic.getCreatedate();
				if(!TextUtils.isEmpty(createdate)){
					viewHold.textViewCreatedate.setText(createdate);
				}else{
					viewHold.textViewCreatedate.setText("");
				}
				String contactMethod = dynaic.getContactmethodName();
				if(!TextUtils.isEmpty(contactMethod)){
					viewHold.textViewContactMethod.setText(contactMethod);
				}else{
					viewHold.textViewContactMethod.setText("");
				}
				String contactType = dynaic.getContacttypeName();
				if(!TextUtils.isEmpty(contactType)){
					viewHold.textViewContactType.setText(contactType);
				}else{
					viewHold.textViewContactType.setText("");
				}
				String contactdate = dynaic.getContactdate();
				if(!TextUtils.isEmpty(contactdate)){
					viewHold.textViewContactdate.setText(contactdate);
				}else{
					viewHold.textViewContactdate.setText("");
				}
				String content = dynaic.getContent();
				if(!TextUtils.isEmpty(content)){
					viewHold.textViewContent.setText(content);
				}else{
					viewHold.textViewContent.setText("");
				}
				String feedback = dynaic.getFeedback();
				if(!TextUtils.isEmpty(feedback)){
					viewHold.textViewFeedback.setText(feedback);
				}else{
					viewHold.textViewFeedback.setText("");
				}
				String createuser = dynaic.getCreateuser();
				if(!TextUtils.isEmpty(createuser)){
					viewHold.textViewCreteUser.setText(createuser);
				}else{
					viewHold.textViewCreteUser.setText("");
				}
				String nextFollowContent = dynaic.getNextFollowupContent();
				if(!TextUtils.isEmpty(nextFollowContent)){
					viewHold.textViewNextFollowContent.setText(nextFollowContent);
				}else{
					viewHold.textViewNextFollowContent.setText("");
				}
				String nextFollowDate = dynaic.getNextFollowupDate();
				if(!TextUtils.isEmpty(nextFollowDate)){
					viewHold.textViewNextFollowDate.setText(nextFollowDate);
				}else{
					viewHold.textViewNextFollowDate.setText("");
				}

			// Expanded rows show the detail layout; collapsed rows use GONE, so the layout takes
			// no space.
			boolean isLook = dynaic.isShow();
			if (isLook == true) {
				viewHold.relativeLayout.setVisibility(View.VISIBLE);
			} else {
				viewHold.relativeLayout.setVisibility(View.GONE);
			}
			try {
				// The row number is 1-based, so position 0 shows 1.
				viewHold.textViewTag.setText(String.valueOf(position + 1));  // tag（序号）赋值
			} catch (Exception e) {
			}
			return convertView;
		}
	}
	/**
	 * dispatchTouchEvent ignores the detector's result, so these return values have no effect;
	 * only onFling acts.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							float velocityY) {
		// A fling counts as horizontal only when it travels further in X than in Y; vertical
		// flings are consumed without effect.
		float XLen = Math.abs(e1.getX() - e2.getX());
		float YLen = Math.abs(e1.getY() - e2.getY());
		if (XLen > YLen) {
			// A swipe to the right (start X less than end X) goes back one day, and a swipe to the
			// left goes forward one day. Each branch requests the new day, sets the entry
			// animation for the page the callback will add, and clears the flipper's current
			// pages.
			if (e1.getX() < e2.getX()) {
				flipper.setInAnimation(null);
				nowCount--;
				loadData(nowCount);
				flipper.setInAnimation(leftIn);
				flipper.removeAllViews();
			} else {
				flipper.setInAnimation(null);
				nowCount++;
				loadData(nowCount);
				flipper.setInAnimation(rightIn);
				flipper.removeAllViews();

			}
			return true;
		}
		return true;
	}



	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}

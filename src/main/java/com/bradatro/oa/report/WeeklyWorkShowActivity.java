/*
 * Displays one weekly report passed in the starting Intent under the "weeklyPaper" extra. The
 * header shows the report's summary, self score, submit time, numbered item subjects and comments,
 * and below it is a list of daily papers fetched from the "getWeekDailyItems" service. onCreate
 * reads the extra and calls initView, which sets the layout, title, adapter and header and then
 * starts the load. The success callback appends to mData and refreshes the adapter. When a comment
 * comes back with request code 101, it is added to the report's comments and initView runs again,
 * rebuilding the whole screen and fetching the daily papers again.
 */
package com.bradatro.oa.report;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.departmentwork.CommentService;
import com.eltetec.utils.DateUtil;
import com.eltetec.functions.report.week.ImRatingBar;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.Comment;
import com.bradatro.oa.model.DepartDailyPaper;
import com.bradatro.oa.model.WeeklyItemPaper;
import com.bradatro.oa.model.WeeklyPaper;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.util.WeekOfYear;
import com.bradatro.oa.widget.DailyPaprtPublicAdapter;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * 显示周工作的总结界面
 */
public class WeeklyWorkShowActivity extends BaseActivity implements IOaInterface
{
	private ListView listView;
	private ArrayList<DepartDailyPaper> mData;
	private DailyPaprtPublicAdapter adapter;
	/** 周工作总结 */
	private WeeklyPaper weeklyPaper;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try
		{
			// finish() only schedules the activity to close, so the lines below still run; any
			// exception they raise lands in the catch below and is only printed.
			if(!getIntent().hasExtra("weeklyPaper"))
			{
				ToastUtil.showToast(WeeklyWorkShowActivity.this, 0,
						getResources().getString(R.string.toast_hand_fail));
				finish();
			}
			// A value of another type under this key makes the cast throw, which the catch below
			// also absorbs.
			weeklyPaper=(WeeklyPaper) getIntent().getSerializableExtra("weeklyPaper");
			initView();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * 初始化界面
	 */
	private void initView() throws Exception
	{
		setContentView(R.layout.activity_show_weekly_work);
		//返回
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						finish();
					}
				});
		// The title is the optional creator name, the week number and the week's date range; with
		// "M月dd", March 5 renders as "3月05".
		WeekOfYear weekOfYear=WeekOfYear.getWeekOfYear(weeklyPaper.getWeek());
		StringBuffer buffer=new StringBuffer();
		if(!TextUtils.isEmpty(weeklyPaper.getCreateUserName()))
		{
			//如果是看别人的
			buffer.append(weeklyPaper.getCreateUserName());
		}
		buffer.append(" 第").append(weekOfYear.getWeek()).append("周  ");
		buffer.append(com.eltetec.utils.DateUtil.dateToString(weekOfYear.getStartDate(), "M月dd"));
		buffer.append("~");
		buffer.append(com.eltetec.utils.DateUtil.dateToString(weekOfYear.getEndDate(), "M月dd"));
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(buffer.toString());
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText(getResources().getString(R.string.weekly_daily_paper));
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
		listView=(ListView) findViewById(R.id.listView);
		// initView can run again after a comment is added; setContentView then yields a new
		// ListView, and this fresh list and adapter replace the old ones before the reload.
		mData=new ArrayList<DepartDailyPaper>();
		adapter=new DailyPaprtPublicAdapter(WeeklyWorkShowActivity.this, mData);
		// The header is added before setAdapter, which addHeaderView requires on older Android
		// versions.
		addTopView();
		listView.setAdapter(adapter);	
		loadDailyPaper();
	}
	/**
	 * 加载周报
	 */
	private void loadDailyPaper()throws Exception
	{
		JSONObject params=new JSONObject();
		// "week" is always sent; "userId" is sent only when the report has a creator id, so the
		// user's own report is requested without it.
		JsonHelper.setString(params, "week", weeklyPaper.getWeek());
		if(!TextUtils.isEmpty(weeklyPaper.getCreateUserId()))
		{
			//如果是别人的
			JsonHelper.setString(params, "userId", weeklyPaper.getCreateUserId());
		}
		ServiceInvokers invokers=new ServiceInvokers();
		invokers.invoke(this, "getWeekDailyItems", params,
				getResources().getString(R.string.loading), new SuccessCallback<JSONObject>()
				{
					@Override
					public void onSuccess(JSONObject ret)
					{
						try
						{
							// The parsed papers are tagged with the report's creator id, creator
							// name, an empty string and global id, then appended after any rows
							// already in mData.
							ArrayList<DepartDailyPaper> temp=JsonAnalysis
									.getDepartDailyPapers(ret, weeklyPaper.getCreateUserId(), 
											weeklyPaper.getCreateUserName(), "",
											weeklyPaper.getUserGlobalId());
							mData.addAll(temp);
							adapter.notifyDataSetChanged();
						} 
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}, new FailureCallback()
				{
					@Override
					public void onFailure(Throwable e)
					{
						// A failed load is only logged; the header built from the report is still
						// shown, with an empty list below it.
						Log.d("Error", "Error", e);
					}
				});	
	}
	/**
	 * 判断是不是自己的周报
	 */
	public boolean selfPaper() throws Exception
	{
		//当前用户的全局编号
		String userGlobalId=((OaApplication) getApplication())
				.getCompanyAccountMgr().getCompanyAccountId();
		// A paper with no global id is not treated as the user's own.
		return weeklyPaper.getUserGlobalId() != null && weeklyPaper.getUserGlobalId().equals(userGlobalId);
	}
	/**
	 * 从评论界面返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// super.onActivityResult is reached only for RESULT_OK; other result codes return without
		// it.
		if (resultCode == RESULT_OK)
		{
			try
			{
				if (requestCode == 101)
				{
					if (intent.hasExtra("comment"))
					{
						Comment comment = (Comment) intent.getSerializableExtra("comment");
						// Only a non-null comment with a non-empty refId is kept. It is appended
						// to the report's own comment list, so the rebuilt header shows it.
						if (comment != null && !TextUtils.isEmpty(comment.getRefId()))
						{
							// 重新初始化
							weeklyPaper.getDailyComments().add(comment);
							initView();
						}
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
	/**
	 * 添加顶部视图
	 */
	private void addTopView() throws Exception
	{
		View view= getLayoutInflater().inflate(R.layout.weekly_work_show_topview, null);
		LinearLayout linearLayout=(LinearLayout) view.findViewById(R.id.lin);
		TextView summary=(TextView) view.findViewById(R.id.content);
		TextView submitTime=(TextView) view.findViewById(R.id.submitTime);
		LinearLayout rel=(LinearLayout) view.findViewById(R.id.rel);
		//是否提交
		if(weeklyPaper.getSubmit())
		{
			rel.setVisibility(View.VISIBLE);
			// A null or empty summary leaves just the label.
			summary.setText("本周总结:  "+(TextUtils.isEmpty(weeklyPaper.getSummary()) 
					? "":weeklyPaper.getSummary()));
			((ImRatingBar) view.findViewById(R.id.imratingBar))
				.setProgress(weeklyPaper.getSelfScore(),20);
		}
		else
		{
			rel.setVisibility(View.GONE);
			summary.setText("周报未提交");
		}
		//提交时间
		if(weeklyPaper.getSubmitTime()!=null)
		{
			submitTime.setVisibility(View.VISIBLE);
			submitTime.setText("提交时间:  "+com.eltetec.utils.DateUtil.dateToString(
					weeklyPaper.getSubmitTime(), "M月d日 HH:mm"));
		}
		else
		{
			submitTime.setVisibility(View.GONE);
		}
		// Numbers come from the list index, so blank subjects leave gaps: subjects at indexes 0
		// and 2 with index 1 blank show as "1." and "3.".
		for(int i=0;i<weeklyPaper.getItemPaperList().size();i++)
		{
			if(TextUtils.isEmpty(((WeeklyItemPaper) weeklyPaper.getItemPaperList().get(i)).getSubject()))
			{
				continue;
			}
			addView(String.valueOf(i+1), ((WeeklyItemPaper) weeklyPaper.getItemPaperList().get(i)).getSubject(),
					((WeeklyItemPaper) weeklyPaper.getItemPaperList().get(i)).getCreateTime(),linearLayout);
		}
		//添加评论
		CommentService.newInstance(this).setCommentView(this,
				view, weeklyPaper.getDailyComments(), false);
		//点击弹出评论
		TextView comment=(TextView) view.findViewById(R.id.comment);
		// On the user's own report, the comment button appears only when comments already exist;
		// on anyone else's report it is always shown.
		if(selfPaper())
		{
			//自己的
			if(weeklyPaper.getDailyComments()!=null&&weeklyPaper.getDailyComments().size()>0)
			{
				comment.setVisibility(View.VISIBLE);
			}
			else
			{
				comment.setVisibility(View.GONE);
			}
		}
		else
		{
			comment.setVisibility(View.VISIBLE);
		}
		comment.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				try
				{
					weeklyPaper.createCommetntActivity(WeeklyWorkShowActivity.this);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
			}
		});
		listView.addHeaderView(view);
	}
	/**
	 * 添加一条周报条目
	 * @param key 序号
	 * @param value 内容
	 * @param time 创建时间
	 * @param linearLayout 父布局
	 */
	public  void addView(String key, String value,Date time,LinearLayout linearLayout)
	{
		// Each row is inflated without a parent and then appended to the header's item container.
		LinearLayout lin = (LinearLayout) getLayoutInflater().inflate(R.layout.im_textview, null);
		TextView index = (TextView) lin.findViewById(R.id.index);
		TextView coutent = (TextView) lin.findViewById(R.id.coutent);
		TextView createTime=(TextView) lin.findViewById(R.id.create_time);
		index.setText(key + ".");
		coutent.setText(value + "　　　　　　");
		// Without a creation time the time view is hidden rather than left empty.
		if(time!=null)
		{
			createTime.setVisibility(View.VISIBLE);
			createTime.setText(com.eltetec.utils.DateUtil.dateToString(time,"M月d日 HH:mm"));
		}
		else
		{
			createTime.setVisibility(View.GONE);
		}
		linearLayout.addView(lin);
	}
}

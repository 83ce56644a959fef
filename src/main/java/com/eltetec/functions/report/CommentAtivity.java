/*
 * Shows a screen for replying to a report. It reads a serialized CommentInfo from the launching
 * intent and builds a title bar, a header with the owner's avatar, name and department, a numbered
 * list of the report's items and the existing comments. Setup runs only when items, refId and
 * comments are present; otherwise it shows a failure toast and closes. Tapping an item's tag icon
 * appends that item, wrapped in '#', to the input box. A successful post parses the returned
 * comment, stores it on the launching intent under COMMENT and finishes with RESULT_OK.
 */
package com.eltetec.functions.report;

import com.bradatro.oa.util.WeekOfYear;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.activitys.ContactDetailsActivity;

import java.util.Date;

import org.json.JSONObject;

public class CommentAtivity extends BaseActivity {
	/**
	 * Extra key under which the newly created Comment is returned to the caller.
	 */
	public final static String COMMENT = "comment";
	/**
	 * Inflated body view. intiView assigns it and initCommentsView later adds the comment rows
	 * into it, so intiView must run first.
	 */
	private View view;
	/**
	 * Input box shared by the send button and by every item's tag icon listener.
	 */
	private EditText commentContex;
	private CommentInfo commentInfo;
	public final static int COMMENT_TAG = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getIntent().hasExtra("CommentInfo")) {
			ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
			finish();
		} else {
			try {
				commentInfo = (CommentInfo) getIntent().getSerializableExtra("CommentInfo");
				// All three fields are used later without further checks: items is iterated, refId
				// is sent and comments is rendered. Setup therefore runs only when they are
				// present.
				if (commentInfo.items!=null&&!TextUtils.isEmpty(commentInfo.refId)&& commentInfo.comments != null) {
					// initTopView looks up title bar views in this layout, so the content view
					// must be set before it runs.
					setContentView(R.layout.activity_comment_sorr);
					initTopView();
					intiView();
					initCommentsView();
				} else {
					ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
					finish();
				}
			} catch (Exception e) {
				ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
			}
		}
	}

	/**
	 * 加载评论内容
	 * 
	 * @throws Exception
	 */
	private void initCommentsView() throws Exception {
		// Adds the existing comments into the lin_comment container of the body view built by
		// intiView; a null or empty list leaves the section as laid out.
		CommentService.newInstance(this).setCommentView(this, view, commentInfo.comments);
	}

	/**
	 * 加载头部信息和条目
	 * 
	 * @throws Exception
	 */
	private void intiView() throws Exception {
		this.view = getLayoutInflater().inflate(R.layout.activity_paper_comment, null);
		((LinearLayout) findViewById(R.id.lin_sorr)).addView(view);
		ImageView icon = (ImageView) this.view.findViewById(R.id.icon);
		TextView name = (TextView) this.view.findViewById(R.id.name);
		TextView coutent = (TextView) this.view.findViewById(R.id.coutent);
		LinearLayout linTitems = (LinearLayout) this.view.findViewById(R.id.lin_items);
		LinearLayout layout1 = (LinearLayout) this.view.findViewById(R.id.lin_comment);
		name.setText(commentInfo.subjectOwnerName);
		application.getIconService().getIconLoader().requestIcon(commentInfo.subjectOwnerGlobalId, icon);
		coutent.setText(commentInfo.department);
		// Row numbers come from the item's position, so items ["a", "", "c"] show rows 1 and 3:
		// empty items are skipped but keep their number. createTimea is read at the same index as
		// items.
		for (int i = 0; i < commentInfo.items.size(); i++) {
			if (!TextUtils.isEmpty(commentInfo.items.get(i))) {
				addView(String.valueOf(i + 1), commentInfo.items.get(i), commentInfo.createTimea.get(i), linTitems);
			}
		}
		icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The avatar opens contact details only when a global id is known.
				if (!TextUtils.isEmpty(commentInfo.subjectOwnerGlobalId)) {
					Intent intent = new Intent(CommentAtivity.this, ContactDetailsActivity.class);
					intent.putExtra("imNumber", commentInfo.subjectOwnerGlobalId);
					startActivity(intent);
				}
			}
		});
		commentContex = (EditText) this.view.findViewById(R.id.comment_context);
		((Button) this.view.findViewById(R.id.send)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Blank input sends nothing and shows no message.
					if (!TextUtils.isEmpty(commentContex.getText().toString())) {
						Comment comment = new Comment();
						comment.setRefId(commentInfo.refId);
						comment.setType(commentInfo.type);
						comment.setSubjectOwnerId(commentInfo.subjectOwnerId);
						comment.setComment(commentContex.getText().toString());
						CommentService.newInstance(CommentAtivity.this).SubmitComments(comment,
								new SuccessCallback<JSONObject>() {
									@Override
									public void onResult(JSONObject ret) {
										try {
											// Only a response with success true and a messages
											// object closes the screen; any other response leaves
											// it open with no toast.
											if (ret.has("success") && ret.getBoolean("success")
													&& ret.has("messages")) {
												ToastUtil.showToast(CommentAtivity.this, 0, CommentAtivity.this
														.getResources().getString(R.string.handler_success));
												Comment c = JsonUtil.getItemComment(ret.getJSONObject("messages"));
												// The result goes on the launching intent itself, so
												// the caller also gets back the original extras such
												// as CommentInfo.
												Intent intent = getIntent();
												intent.putExtra(COMMENT, c);
												CommentAtivity.this.setResult(RESULT_OK, intent);
												finish();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								}, new FailureCallback() {
									@Override
									public void onFailure(Throwable e) {
										ToastUtil.showToast(CommentAtivity.this, e);
									}
								});
					}
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * 新增标题头和点击事件
	 * 
	 * @param key
	 * @param value
	 * @param time
	 * @param linearLayout
	 */
	public void addView(String key, final String value, Date time, LinearLayout linearLayout) {
		// Builds one item row in linearLayout. key is shown as the index, value as the text, and
		// time as month, day, hour and minute when it is not null.
		View view = getLayoutInflater().inflate(R.layout.im_comment_top, null);
		TextView index = (TextView) view.findViewById(R.id.index);
		TextView coutent = (TextView) view.findViewById(R.id.coutent);
		TextView createTime = (TextView) view.findViewById(R.id.create_time);
		// For example, key "2" is shown as "2 . ".
		index.setText(key + " . ");
		coutent.setText(value + "　　　　　　");
		ImageView imageView = (ImageView) view.findViewById(R.id.comment_tag);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(value)) {
					return;
				}
				// Appends the item as a #value# tag, separated by one space from any existing
				// text. With input "ok" and value "A", the box becomes "ok #A#". The cursor is
				// then moved to the end.
				StringBuffer txt = new StringBuffer();
				if (!TextUtils.isEmpty(commentContex.getText().toString())) {
					txt.append(commentContex.getText().toString()).append(" ");
				}
				txt.append("#").append(value).append("#");
				commentContex.setText(txt.toString());
				commentContex.setSelection(commentContex.getText().toString().length());
			}
		});
		// A null time hides the time label entirely instead of leaving it blank.
		if (time != null) {
			createTime.setVisibility(View.VISIBLE);
			createTime.setText(DateUtil.dateToString(time, "M月d日 HH:mm"));
		} else {
			createTime.setVisibility(View.GONE);
		}
		linearLayout.addView(view);
	}

	/**
	 * initTopView
	 * 
	 * @throws Exception
	 */
	private void initTopView() throws Exception {
		ImageView left = (ImageView) findViewById(R.id.chat_titlebar_backimg);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommentAtivity.this.finish();
			}
		});
		StringBuffer title = new StringBuffer();
		StringBuffer time = new StringBuffer();
		// The title is the reply prefix, the owner name and the type name, separated by spaces.
		title.append("回复 ").append(commentInfo.subjectOwnerName).append(" ").append(commentInfo.typeName);
		// Weekly comments take their range from refId, which WeekOfYear turns into a week number
		// with start and end dates. Other types show createDate through DateUtil.getTimeAndWeek,
		// or nothing when createDate is null.
		if (commentInfo.type == CommentType.WR) {
			WeekOfYear weekOfYear = WeekOfYear.getWeekOfYear(commentInfo.refId);
			time.append("第").append(weekOfYear.getWeek()).append("周  ");
			time.append(DateUtil.dateToString(weekOfYear.getStartDate(), "M月d日"));
			time.append("~");
			time.append(DateUtil.dateToString(weekOfYear.getEndDate(), "M月d日"));
		} else if (commentInfo.createDate != null) {
			time.append(DateUtil.getTimeAndWeek(commentInfo.createDate.getTime(), "M月d日"));
		}
		((TextView) findViewById(R.id.chat_titlebar_TitleName)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.chat_titlebar_mark)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.chat_titlebar_TitleName)).setText(title);
		((TextView) findViewById(R.id.chat_titlebar_mark)).setText(time);
	}
}

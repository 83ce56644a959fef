/*
 * Shows a screen for replying to one colleague's work entry. onCreate reads a serialized
 * CommentInfo from the launching Intent and checks it, then builds the title bar, the numbered
 * item list and the existing comments, in that order. The user types a reply, and tapping an
 * item's tag icon inserts that item into the text. On sending, the reply goes to CommentService. A
 * successful response is parsed into a Comment, attached to the launching Intent under COMMENT and
 * returned with RESULT_OK, and then the screen closes.
 */
package com.bradatro.oa.departmentwork;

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

import com.bradatro.oa.R;
import com.bradatro.oa.enums.CommentType;
import com.bradatro.oa.im.imactivity.ContactDetailsActivity;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.Comment;
import com.bradatro.oa.model.CommentInfo;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.util.WeekOfYear;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.Date;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class CommentAtivity extends Activity implements IOaInterface {

	/**
	 * Set once in onCreate from the "CommentInfo" extra; every later method reads it and relies on
	 * the null checks done there.
	 */
	private CommentInfo commentInfo;
	/**
	 * Assigned in intiView after the item rows are built; the tag listeners from addView read it
	 * only when tapped, by which time it is set.
	 */
	private EditText commentContex;
	public static final int COMMENT_TAG = 101;
	/**
	 * Intent extra key under which the newly created Comment is handed back to the caller.
	 */
	public static final String COMMENT = "comment";

	/**
	 * Inflated by intiView and passed to CommentService by initCommentsView, so intiView must run
	 * first.
	 */
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without the extra there is nothing to show, so the screen toasts a failure and closes
		// before any layout is set.
		if (!this.getIntent().hasExtra("CommentInfo")) {
			ToastUtil.showToast(this, 0,
					this.getResources().getString(R.string.toast_hand_fail));
			this.finish();
		} else {
			try {
				commentInfo = (CommentInfo) this.getIntent()
						.getSerializableExtra("CommentInfo");

				// Items, refId and comments are all read by the view builders; if any is missing
				// the screen toasts a failure and closes.
				if (commentInfo.items != null
						&& !TextUtils.isEmpty(commentInfo.refId)
						&& commentInfo.comments != null) {
					this.setContentView(R.layout.activity_comment_sorr);
					// Order matters: setContentView provides lin_sorr for intiView, and intiView
					// inflates the view that initCommentsView fills.
					initTopView();
					intiView();
					initCommentsView();
				} else {
					ToastUtil.showToast(
							this,
							0,
							this.getResources().getString(
									R.string.toast_hand_fail));
					this.finish();
				}
			} catch (Exception e) {
				// Exceptions from the cast or the view setup are logged and reported with the same
				// failure toast.
				LogUtil.print(e);
				ToastUtil.showToast(this, 0,
						this.getResources()
								.getString(R.string.toast_hand_fail));
			}
		}
	}

	private void initCommentsView() throws Exception {
		// Uses the overload without showWhiteLine, which keeps the white separator line.
		CommentService.newInstance(this).setCommentView(this, view,
				commentInfo.comments);
	}

	/**
	 * 初始化附加内容
	 * 
	 * @throws Exception
	 */
	private void intiView() throws Exception {

		// Inflated without a parent and then attached to lin_sorr, which exists only after
		// setContentView.
		view = this.getLayoutInflater().inflate(
				R.layout.activity_paper_comment, null);
		LinearLayout linSort = ((LinearLayout) this.findViewById(R.id.lin_sorr));
		linSort.addView(view);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView coutent = (TextView) view.findViewById(R.id.coutent);
		LinearLayout linTitems = (LinearLayout) view
				.findViewById(R.id.lin_items);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.lin_comment);
		name.setText(commentInfo.subjectOwnerName);
		IconLoader.getInstace(this).RequestIcon(this,
				commentInfo.subjectOwnerGlobalId, icon);
		coutent.setText(commentInfo.department);

		// Row numbers follow list position and createTimea is read at the same index, so skipped
		// empty items leave gaps: items "a", "", "c" give rows 1 and 3.
		for (int i = 0; i < commentInfo.items.size(); i++) {
			if (!TextUtils.isEmpty(commentInfo.items.get(i))) {
				addView(String.valueOf(i + 1), commentInfo.items.get(i),
						commentInfo.createTimea.get(i), linTitems);
			}
		}

		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Contact details open only when the owner has a global id; otherwise the tap does
				// nothing.
				if (!TextUtils.isEmpty(commentInfo.subjectOwnerGlobalId)) {
					Intent intent = new Intent(CommentAtivity.this,
							ContactDetailsActivity.class);
					intent.putExtra("imNumber",
							commentInfo.subjectOwnerGlobalId);
					CommentAtivity.this.startActivity(intent);
				}
			}
		});

		commentContex = (EditText) view.findViewById(R.id.comment_context);
		Button send = ((Button) view.findViewById(R.id.send));
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Blank text sends nothing.
					if (!TextUtils.isEmpty(commentContex.getText().toString())) {
						Comment comment = new Comment();

						// The request carries refId, type and owner id from commentInfo plus the
						// typed text; CommentService turns these into the addComment parameters.
						comment.setRefId(commentInfo.refId);
						comment.setType(commentInfo.type);
						comment.setSubjectOwnerId(commentInfo.subjectOwnerId);
						comment.setComment(commentContex.getText().toString());
						CommentService.newInstance(CommentAtivity.this)
								.SubmitComments(
										comment,
										new SuccessCallback<JSONObject>() {
											@Override
											public void onSuccess(
													JSONObject ret) {
												try {
													// The reply counts as accepted only when success is
													// true and a messages object is present; otherwise
													// the screen stays open with no message.
													if (ret.has("success")
															&& ret.getBoolean("success")
															&& ret.has("messages")) {
														ToastUtil
																.showToast(
																		CommentAtivity.this,
																		0,
																		CommentAtivity.this
																				.getResources()
																				.getString(
																						R.string.handler_success));
														Comment c = JsonAnalysis
																.getItemComment(ret
																		.getJSONObject("messages"));
														// Reuses the launching Intent as the result, so the
														// caller gets its original extras back plus COMMENT.
														Intent intent = CommentAtivity.this
																.getIntent();
														intent.putExtra(COMMENT,
																c);

														CommentAtivity.this
																.setResult(
																		RESULT_OK,
																		intent);
														CommentAtivity.this
																.finish();

													}
												} catch (Exception e) {

													// Parse errors are printed and the screen stays
													// open.
													e.printStackTrace();
												}
											}
										}, new FailureCallback() {

											@Override
											public void onFailure(Throwable e) {
												// Service failures are shown to the user as a toast
												// built from the throwable.
												ToastUtil.showToast(
														CommentAtivity.this, e);
											}
										});
					}
				} catch (Exception e) {
					LogUtil.print(e);
				}
			}
		});

	}

	/**
	 * Appends one numbered item row to linearLayout; the row's tag icon copies the item into the
	 * reply box.
	 */
	public void addView(String key, final String value, Date time,
			LinearLayout linearLayout) {
		View view = this.getLayoutInflater().inflate(
				R.layout.im_comment_top, null);
		TextView index = (TextView) view.findViewById(R.id.index);
		TextView coutent = (TextView) view.findViewById(R.id.coutent);
		TextView createTime = (TextView) view.findViewById(R.id.create_time);
		index.setText(key + " . ");
		coutent.setText(value + "　　　　　　");

		ImageView imageView = (ImageView) view.findViewById(R.id.comment_tag);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(value)) {
					StringBuffer txt = new StringBuffer();
					// Existing text is kept and separated by a space: with "ok" typed and item
					// "Fix bug", the box becomes "ok #Fix bug#".
					if (!TextUtils.isEmpty(commentContex.getText().toString())) {
						txt.append(commentContex.getText().toString()).append(
								" ");
					}
					txt.append("#").append(value).append("#");
					commentContex.setText(txt.toString());
					// Moves the cursor to the end so typing continues after the inserted tag.
					commentContex.setSelection(commentContex.getText()
							.toString().length());
				}
			}
		});
		// Rows without a time hide the time view instead of leaving a blank gap.
		if (time != null) {
			createTime.setVisibility(View.VISIBLE);
			createTime.setText(DateUtil
					.dateToString(time, "M月d日 HH:mm"));
		} else {
			createTime.setVisibility(View.GONE);
		}
		linearLayout.addView(view);
	}

	/**
	 * 初始化头部
	 * 
	 * @throws Exception
	 */
	private void initTopView() throws Exception {

		ImageView backimg = (ImageView) findViewById(R.id.chat_titlebar_backimg);
		backimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommentAtivity.this.finish();
			}
		});
		StringBuffer title = new StringBuffer();
		StringBuffer time = new StringBuffer();
		// Title reads "回复 ", then the owner name, a space and the type name.
		title.append("回复 ").append(commentInfo.subjectOwnerName).append(" ")
				.append(commentInfo.typeName);
		// Weekly reports take their week number and start~end dates from refId through WeekOfYear;
		// other types show createDate through getTimeAndWeek, or nothing when createDate is null.
		if (commentInfo.type == CommentType.WR) {
			WeekOfYear weekOfYear = WeekOfYear.getWeekOfYear(commentInfo.refId);

			time.append("第").append(weekOfYear.getWeek()).append("周  ");

			time.append(DateUtil
					.dateToString(weekOfYear.getStartDate(), "M月d日"));
			time.append("~");
			time.append(DateUtil.dateToString(weekOfYear.getEndDate(), "M月d日"));

		} else if (commentInfo.createDate != null) {
			time.append(DateUtil.getTimeAndWeek(commentInfo.createDate
					.getTime(), "M月d日"));
		}
		// Both title bar texts are made visible even when the time text is empty.
		findViewById(R.id.chat_titlebar_TitleName).setVisibility(View.VISIBLE);
		findViewById(R.id.chat_titlebar_mark).setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.chat_titlebar_TitleName)).setText(title);
		((TextView) findViewById(R.id.chat_titlebar_mark)).setText(time);
	}
}

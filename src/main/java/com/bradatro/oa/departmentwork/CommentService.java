/*
 * Shared helper for comments: it renders Comment lists into item views and sends comment requests
 * to the backend. Both setCommentView overloads add one inflated row per comment to the
 * lin_comment container of the given root view, and one of them can swap the white separator for a
 * solid line. findComments and SubmitComments call ServiceInvokers with the context from the
 * latest newInstance call. They show the loading string while a request runs and report through
 * the given callbacks.
 */
package com.bradatro.oa.departmentwork;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.model.Comment;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 回复框
 */
public class CommentService {

	/**
	 * The Context from the latest newInstance call is used, because the instance is shared.
	 */
	private Context context;

	/**
	 * Null until the first newInstance call, then reused for every caller.
	 */
	private static CommentService COMMENTSERVICE = null;

	/**
	 * Lazy singleton with no locking. Each call replaces the stored context with its context
	 * argument.
	 */
	public static CommentService newInstance(Context context) {
		if (COMMENTSERVICE == null) {
			COMMENTSERVICE = new CommentService(context);
		}
		COMMENTSERVICE.context = context;
		return COMMENTSERVICE;
	}

	private CommentService(Context context) {
		this.context = context;
	}

	public void setCommentView(Activity activity, View itemRootView,
			ArrayList<Comment> list) throws Exception {
		// Defaults showWhiteLine to true, so the separator stays as laid out.
		setCommentView(activity, itemRootView, list, true);
	}

	public void setCommentView(Activity activity, View itemRootView,
			ArrayList<Comment> list, boolean showWhiteLine) throws Exception {
		// A null or empty list adds no rows and leaves lin_comment_l at its layout visibility.
		if (list != null && list.size() > 0) {
			itemRootView.findViewById(R.id.lin_comment_l).setVisibility(
					View.VISIBLE);
			for (Comment comment : list) {
				StringBuffer title = new StringBuffer();
				// Row title is the user name, a space and the date, e.g. "<name> 3月5日 14:30".
				title.append(comment.getUserName()).append(" ").append(
						DateUtil.dateToString(comment.getCreateDate(),
								"M月d日 HH:mm"));
				// Rows are appended to whatever lin_comment already holds; nothing is removed
				// first.
				View itemView = activity.getLayoutInflater().inflate(
						R.layout.im_comment_botcomt, null);
				((TextView) itemView.findViewById(R.id.title)).setText(title
						.toString());
				((TextView) itemView.findViewById(R.id.coutent)).setText(comment
						.getComment());
				((LinearLayout) itemRootView.findViewById(R.id.lin_comment))
						.addView(itemView);
			}
			// 隐藏掉白线
			if (!showWhiteLine) {
				((TextView) itemRootView.findViewById(R.id.slod_line))
						.setVisibility(View.VISIBLE);
				itemRootView.findViewById(R.id.white_line).setVisibility(
						View.GONE);
			}
		}
	}

	public void findComments(JSONObject parms,
			SuccessCallback<JSONObject> success, FailureCallback failure) {
		ServiceInvokers invokers = new ServiceInvokers();
		// "findComments" names the backend method; parms are sent unchanged.
		invokers.invoke(this.context, "findComments",// 调用的后台服务方法
				parms, context.getResources().getString(R.string.loading),
				success, failure);
	}

	public void SubmitComments(Comment comment,
			SuccessCallback<JSONObject> success, FailureCallback failure) {
		// A null comment sends nothing and calls neither callback.
		if (comment != null) {
			JSONObject parms = new JSONObject();
			JsonHelper.setString(parms, "refId", comment.getRefId());
			// The type is sent as its toString text, so getType() must return a value.
			JsonHelper.setString(parms, "type", comment.getType().toString());
			JsonHelper.setString(parms, "subjectOwnerId", comment
					.getSubjectOwnerId());
			JsonHelper.setString(parms, "comment", comment.getComment());
			ServiceInvokers invokers = new ServiceInvokers();
			invokers.invoke(this.context, "addComment",// 调用的后台服务方法
					parms, context.getResources()
							.getString(R.string.loading), success, failure);
		}
	}
}

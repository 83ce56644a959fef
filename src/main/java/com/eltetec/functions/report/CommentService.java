/*
 * Shared helper for comments. It renders a list of Comment objects into a given view and sends
 * find and add requests through Invoke, passing the caller's callbacks along. newInstance keeps
 * one static instance and replaces its context on every call, so each request uses the context of
 * the latest caller. SubmitComments builds its JSON body from the comment's refId, type, owner id
 * and text.
 */
package com.eltetec.functions.report;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 评论添加和查询
 */
public class CommentService {
	/**
	 * Replaced on each newInstance call; requests build their Invoke from it.
	 */
	private Context context;
	/**
	 * Only one instance is ever created; each call gives it the Context of that call.
	 */
	private static CommentService COMMENTSERVICE = null;

	public static CommentService newInstance(Context context) {
		if (COMMENTSERVICE == null) {
			COMMENTSERVICE = new CommentService(context);
		}
		// The context is reassigned even when the instance already exists, so it always belongs to
		// the current caller.
		COMMENTSERVICE.context = context;
		return COMMENTSERVICE;
	}

	private CommentService(Context context) {
		this.context = context;
	}

	/**
	 * 设置评论列表视图
	 * 
	 * @param activity
	 * @param itemRootView
	 * @param list
	 * @throws Exception
	 */
	public void setCommentView(Activity activity, View itemRootView, ArrayList<Comment> list) throws Exception {
		// Defaults showWhiteLine to true, which leaves both divider views as laid out.
		setCommentView(activity, itemRootView, list, true);
	}

	public void setCommentView(Activity activity, View itemRootView, ArrayList<Comment> list, boolean showWhiteLine)
			throws Exception {
		// A null or empty list changes nothing, so the comment section keeps its layout
		// visibility.
		if (list != null && list.size() > 0) {
			itemRootView.findViewById(R.id.lin_comment_l).setVisibility(View.VISIBLE);
			// Each comment becomes a row titled with the user name and the creation date as month,
			// day, hour and minute, with the comment text below.
			for (Comment comment : list) {
				StringBuffer title = new StringBuffer();
				title.append(comment.getUserName()).append(" ")
						.append(DateUtil.dateToString(comment.getCreateDate(), "M月d日 HH:mm"));
				View itemView = activity.getLayoutInflater().inflate(R.layout.im_comment_botcomt, null);
				((TextView) itemView.findViewById(R.id.title)).setText(title.toString());
				((TextView) itemView.findViewById(R.id.coutent)).setText(comment.getComment());
				((LinearLayout) itemRootView.findViewById(R.id.lin_comment)).addView(itemView);
			}
			// With showWhiteLine false and a non-empty list, the solid line is shown and the white
			// divider is removed.
			if (!showWhiteLine) {
				((TextView) itemRootView.findViewById(R.id.slod_line)).setVisibility(View.VISIBLE);
				itemRootView.findViewById(R.id.white_line).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 查询评论
	 * 
	 * @param parms
	 * @param success
	 * @param failure
	 */
	public void findComments(JSONObject parms, SuccessCallback<JSONObject> success, FailureCallback failure) {
		// A new Invoke is made per request, and parms are sent as given.
		Invoke invoke = new Invoke(context);
		invoke.getEntCommandCall().jsonInvoke(CmdUrl.findComments, parms, success, failure);
	}

	/***
	 * 提交评论
	 * 
	 * @param comment
	 * @param success
	 * @param failure
	 */
	public void SubmitComments(Comment comment, SuccessCallback<JSONObject> success, FailureCallback failure) {
		// A null comment returns without calling either callback.
		if (comment == null) {
			return;
		}
		JSONObject parms = new JSONObject();
		JsonUtil.setString(parms, "refId", comment.getRefId());
		// The type is sent by its enum name; for example WR becomes "WR". getType() must not
		// return null here.
		JsonUtil.setString(parms, "type", comment.getType().toString());
		JsonUtil.setString(parms, "subjectOwnerId", comment.getSubjectOwnerId());
		JsonUtil.setString(parms, "comment", comment.getComment());
		Invoke invoke = new Invoke(context);
		invoke.getEntCommandCall().jsonInvoke(CmdUrl.addComment, parms, success, failure);
	}
}

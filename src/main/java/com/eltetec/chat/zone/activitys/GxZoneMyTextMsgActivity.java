/*
 * Shows one zone post in detail and lets the user like, comment on, reply to, copy, share or
 * delete it. onCreate sends a load request whose callbacks post message 10 (post ready) or 12
 * (load failed) to the main-thread handler. Message 10 then runs initViews, initData and bindData
 * in that order, because binding reads the views and lists the first two set up. The loaded
 * zoneItemContent is shared state: every like, unlike, comment and delete first changes its reply
 * lists, then rebuilds upIconList through initData and redraws through refreshReply.
 */
package com.eltetec.chat.zone.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetec.chat.zone.GxZoneReplyType;
import com.eltetec.chat.zone.GxZoneType;
import com.eltetec.chat.zone.ListDialog;
import com.eltetec.chat.zone.ZoneContentTool;
import com.eltetec.chat.zone.ZoneService;
import com.eltetec.chat.zone.adapter.GxZoneNineGridAdapter;
import com.eltetec.entity.Reply;
import com.eltetec.entity.ZoneItemContent;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imutil.FaceConversionUtil;
import com.eltetec.utils.JsonUtil;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.utils.share.LinkShareInfo;
import com.eltetec.utils.share.ShareService;
import com.eltetec.widgets.CollapsibleTextView;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态详情
 */
public class GxZoneMyTextMsgActivity extends BaseActivity implements OnClickListener,OnLongClickListener{
	/**
	 * Stays null until a load callback fills it, so nothing that reads it may run before message
	 * 10 is handled.
	 */
	private ZoneItemContent zoneItemContent;// 全局动态对象
	private ImageView photo, replyIcon;
	private TextView name,sendDate,delText, linkTitle, linkDesc, favour, favourCancel;
	private CollapsibleTextView content_tv;// 动态内容
	private EditText replyEdit;
	private TextView send_address;
	private Button sendMsg;
	private NineGridView images;
	/**
	 * Read from the launching intent and sent with the load request and the database fallback
	 * lookup.
	 */
	private Long zoneId;
	private LinearLayout replyContent,upContentLL,shareLink,  replyContentListLinear, replyContentLinear ;
	private SpannableString spannableString;
	private ListDialog dialog;
	private PopupWindow window;
	private InputMethodManager manager;
	private FixGridLayout upContent;
	/**
	 * User ids of the people who liked the post, rebuilt from replysUP by initData and drawn as
	 * avatars by refreshReply.
	 */
	private List<String> upIconList;
	private RelativeLayout rlFaceChooseZone;
	private LinearLayout llImageZone;
	private ImageView linkImg;
	/**
	 * Starts true and is only cleared when the comment entry in the popup is tapped.
	 */
	private boolean faceViewGone=true;
	/** 评论列表 */
	private ArrayList<Reply> replys;
	/** 点赞列表 */
	private ArrayList<Reply> replysUP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// With no "zoneId" extra, finish() only schedules the close, so the code below still runs
		// with an id of 0.
		super.onCreate(savedInstanceState);
		if(!getIntent().hasExtra("zoneId"))
			finish();
		zoneId = getIntent().getLongExtra("zoneId", 0);
		// The load is started before setContentView, but the views are only looked up when message
		// 10 is handled, and by then the layout is set.
		getZoneItemContent();
		// initTopView runs right after, so the back button and title work even while the post is
		// still loading.
		setContentView(R.layout.gx_zone_my_text_msg_activity);
		initTopView();
	}
	
	/**
	 * 获取详情内容，失败时从本地数据库读取
	 */
	private void getZoneItemContent() {
		// The request body holds two fields: "userId" (the current user's IM number) and "zoneId".
		JSONObject parms = new JSONObject();
		JsonUtil.setString(parms, "userId", application.getContactService().getMyImNumber());
		JsonUtil.setLong(parms, "zoneId", zoneId);
		// Three outcomes: a reply with "success" true is parsed from its "messages" object; a
		// reply with false or bad JSON closes the screen; a transport failure falls back to the
		// local database.
		ZoneService.getInstance(this).loadZoneById(this, parms, new SuccessCallback<JSONObject>() {

			@Override
			public void onResult(JSONObject ret) {
				try {
					if(ret.getBoolean("success")) {
						JSONObject object =ret.getJSONObject("messages");	
						zoneItemContent =ZoneService.getInstance(getApplicationContext()).getZoneItemContentByJsonObject(object);
						handler.sendEmptyMessage(10);
					}else{
						// Message 12 shows a toast and finishes the activity.
						handler.sendEmptyMessage(12);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(12);
				}
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
				try {
					// Offline fallback: a post found in the local database is shown as if it had
					// loaded, and a null result closes the screen.
					zoneItemContent =ZoneService.getInstance(getApplicationContext()).findZoneItemContentFromDbById(zoneId);
					if(zoneItemContent != null )
						handler.sendEmptyMessage(10);
					else
						handler.sendEmptyMessage(12);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(12);
				}
			}});
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Each call re-reads both lists from zoneItemContent, so changes made to those lists
		// elsewhere show up after the next initData.
		replys = zoneItemContent.getReplyList() ;
		replysUP = zoneItemContent.getReplyUpList();
		upIconList = new ArrayList<String>();
		// With no likes, upIconList stays empty and refreshReply draws no avatars.
		if (replysUP != null)
			for (Reply reply : replysUP)//添加点赞图像
				upIconList.add(reply.createUserId);
	}
	
	/**
	 * 绑定数据
	 */
	private void bindData() {
		// Post author's avatar and display name. The appended "" turns a null name into the text
		// "null" instead of throwing.
		application.getIconService().getIconLoader().requestIcon(zoneItemContent.getCreateUserId(), photo);
		name.setText(application.getContactService().getContactShowName(zoneItemContent.getCreateUserId())+"");

		// 日期
		if (zoneItemContent.getCreateDate() != null)
			sendDate.setText(DateUtil.dateToString(zoneItemContent.getCreateDate(), "M月dd日 HH:mm"));
		// 发送的位置
		if (!TextUtils.isEmpty(zoneItemContent.getAddress())) {
			send_address.setText(zoneItemContent.getAddress());
			send_address.setVisibility(View.VISIBLE);
		}else
			send_address.setVisibility(View.GONE);

		// The delete text shows only when the author's id equals the current user's IM number.
		// getCreateUserId() must not be null here.
		if (zoneItemContent.getCreateUserId().equals(application.getContactService().getMyImNumber()))
			delText.setVisibility(View.VISIBLE);
		else
			delText.setVisibility(View.GONE);

		// 动态的链接
		if (zoneItemContent.getZoneType() == GxZoneType.SHARE_LINK) {
			// A shared-link post shows the link card and hides the image grid. Click opens the
			// URL; long click shares the link.
			shareLink.setVisibility(View.VISIBLE);
			shareLink.setOnClickListener(this);
			shareLink.setOnLongClickListener(this);
			shareLink.setTag(zoneItemContent.getShareURL());
			images.setVisibility(View.GONE);
			linkTitle.setText(zoneItemContent.getShareTitle());
			linkDesc.setText(zoneItemContent.getShareDesc());
			// The card image is a snapshot of the first file. With no files it falls back to the
			// default link drawable.
			if (zoneItemContent.getFileList() != null && zoneItemContent.getFileList().size() > 0) {
				GxZoneSnapshot.newInstance(GxZoneMyTextMsgActivity.this).getSnapshot(linkImg, zoneItemContent.getFileList().get(0));
			} else {
				linkImg.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.zone_link_default));
			}
		} else if (zoneItemContent.getFileNum() > 0 && zoneItemContent.fileList.size() > 0) {
			shareLink.setVisibility(View.GONE);
			images.setVisibility(View.VISIBLE);
			if (zoneItemContent.getFileList() != null) {
				// 绑定图片
				images.setAdapter(new GxZoneNineGridAdapter(this, zoneItemContent.getFileList()));
				images.setOnItemClickListerner(new NineGridView.OnItemClickListerner() {
					public void onItemClick(NineGridView nineGridView, View view, int position) {
						// The post is handed to ZoneContentTool.setLocal and also put in the
						// intent, and the tapped position becomes the pager's start index.
						ZoneContentTool.newInstance(GxZoneMyTextMsgActivity.this).setLocal(zoneItemContent);
						Intent intent = new Intent(GxZoneMyTextMsgActivity.this, GxZoneImagePagerActivity.class);
						intent.putExtra("image_urls", zoneItemContent);
						intent.putExtra("image_index", position);
						startActivity(intent);

					}
				});
			}
		}else
			images.setVisibility(View.GONE);
		// 处理内容
		if (!TextUtils.isEmpty(zoneItemContent.getContentText())) {
			content_tv.setVisibility(View.VISIBLE);
			// The 27 is passed to CollapsibleTextView as given; long click shares the post text.
			content_tv.setContentText(this,
					zoneItemContent.getContentText(), 27);
			content_tv.setOnLongClickListener(this);
		}else
			content_tv.setVisibility(View.GONE);
		// Called from bindData only once the reply lists are set by initData.
		refreshReply();
	}
	
	/**
	 * 返回数据后添加 回复和点赞信息
	 */
	private void refreshReply() {
		// Hides the whole reply area only when there are no comments and no likes. One like alone
		// still shows it, with the comment block hidden.
		if ((replys != null && replys.size() > 0) || (replysUP != null && replysUP.size() > 0)) {
			replyContent.setVisibility(View.VISIBLE);
			// Both containers are cleared first, so repeated refreshes after a like or comment
			// rebuild the lists rather than add duplicate rows.
			replyContentListLinear.removeAllViews();
			upContent.removeAllViews();
			replyContentLinear.setVisibility(View.GONE);
			upContentLL.setVisibility(View.GONE);
			// The likes block becomes visible only when at least one avatar is added.
			for (String id : upIconList) {// 添加头像
				upContentLL.setVisibility(View.VISIBLE);
				// Each liker's avatar is a 40dp square. Its tag holds the user id, which the click
				// handler sends to that user's profile screen.
				LinearLayout masterImgView = (LinearLayout) getLayoutInflater().inflate(R.layout.gx_zone_head_image, null);
				ImageView iv = (ImageView) masterImgView.findViewById(R.id.favour_img);
				iv.setLayoutParams(new LayoutParams(PxUtil.dip2px(this, 40), PxUtil.dip2px(this, 40)));
				iv.setTag(id);
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GxZoneMyTextMsgActivity.this, GxZoneMyActivity.class);
						intent.putExtra("imNumber", (String) v.getTag());
						startActivity(intent);
					}
				});
				iv.setImageBitmap(application.getIconService().getIconLoader().requestIcon(id));
				upContent.addView(masterImgView);
			}
			// The loop runs over replys directly, so this branch expects a non-null comment list
			// whenever likes exist. Replies with empty text are skipped and add no row.
			for (Reply re : replys) {
				if (re.getContentText() != null && !TextUtils.isEmpty(re.getContentText())) {
					replyContentLinear.setVisibility(View.VISIBLE);
					View view = LayoutInflater.from(this).inflate(R.layout.gx_zone_my_text_msg_reply_item, null);
					ImageView photo = (ImageView) view.findViewById(R.id.photo);
					TextView sendName = (TextView) view.findViewById(R.id.send_name);// 回复人
					TextView replyName = (TextView) view.findViewById(R.id.reply_name);// 被回复人
					TextView replyDate = (TextView) view.findViewById(R.id.reply_date);// 发送的时间
					TextView replyContent = (TextView) view.findViewById(R.id.reply_content);// 发送的内容

					// The row's photo local shadows the post-author field of the same name, so
					// only the row's image view gets this icon.
					application.getIconService().getIconLoader().requestIcon(re.createUserId, photo, 16384);
					// If the sender name is set, the "回复" label is first hidden. The next check
					// shows it again only when a target name exists. Example: sender "A", target
					// empty gives "A" with no label.
					if (!TextUtils.isEmpty(re.createUserName)) {
						sendName.setText(re.createUserName);// 回复人姓名
						view.findViewById(R.id.reply_text).setVisibility(View.GONE);
					}
					// The target name is set only when non-empty, so a plain comment leaves
					// reply_name with its layout text.
					if (!TextUtils.isEmpty(re.replyUserName)) {
						view.findViewById(R.id.reply_text).setVisibility(View.VISIBLE);// 显示回复字样
						replyName.setText(re.replyUserName);// 被回复人姓名
					}
					// Six spaces are appended to the text before emoticon codes become images at
					// size 20. The shared spannableString field is overwritten for every row.
					spannableString = FaceConversionUtil.getInstace(this).getExpressionString(GxZoneMyTextMsgActivity.this, re.getContentText()+"      ", 20);
					replyContent.setText(spannableString);
					if (re.createDate != null)// 发送的时间
						replyDate.setText(DateUtil.dateToString(re.createDate,"M月dd日 HH:mm"));
					if (TextUtils.isEmpty(re.getContentText()))
						replyContent.setVisibility(View.GONE);// 设置内容隐藏
					// The row's tag holds its Reply, so a tap opens the copy/reply/delete menu for
					// that comment.
					view.setTag(re);
					view.setOnClickListener(new OnClickListener() {// 回复操作
						public void onClick(View v) {
							showListDialog((Reply) v.getTag());
						}
					});
					// Sender and target names keep user ids in their tags and go to onClick, which
					// opens that user's profile.
					sendName.setTag(re.createUserId);
					sendName.setOnClickListener(this);
					replyName.setTag(re.replyUserId);
					replyName.setOnClickListener(this);
					replyContentListLinear.addView(view);// 添加到布局中
				}
			}
		}else
			replyContent.setVisibility(View.GONE);
	}
	
	/**
	 * Created while the activity is constructed, so it is bound to the main looper. Messages sent
	 * from the load callbacks are handled on the UI thread, whatever thread the callbacks use.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 10 means the post is ready to show. 11 only shows a "not connected" toast. 12 shows
			// an error toast and closes the screen.
			switch (msg.what) {
			case 10:
				// The order matters: views must exist before initPopWindow reads isFavour, and
				// upIconList must be built before refreshReply loops over it.
				initViews();
				 initData();
				 bindData();
				break;
			case 11:
				ToastUtil.showToast(getApplicationContext(), 2, "未连接到服务器");
				break;
			case 12:
				ToastUtil.showToast(getApplicationContext(), 2, "网络错误或该动态已删除");
				GxZoneMyTextMsgActivity.this.finish();
				break;
			}
		}
	};
	
	/**
	 * Uses only views from the shared top bar: the back image closes the screen, the title shows
	 * the details string, and the OK button is hidden.
	 */
	private void initTopView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg)).
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GxZoneMyTextMsgActivity.this.finish();
			}});
		((TextView) findViewById(R.id.syrenia_topview_title)).
			setText(getResources().getString(R.string.details));
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews() {
		// The scroll view is made visible only here, once the post has loaded.
		findViewById(R.id.gx_zone_add_scrollview).setVisibility(View.VISIBLE);
		dialog = new ListDialog(this);
		// 获取
		photo = (ImageView) findViewById(R.id.photo);
		name = (TextView) findViewById(R.id.name);
		content_tv = (CollapsibleTextView) findViewById(R.id.content_tv);
		images = (NineGridView) findViewById(R.id.image_content);
		send_address = (TextView) findViewById(R.id.send_add);
		sendDate = (TextView) findViewById(R.id.date);
		delText = (TextView) findViewById(R.id.delete);// 删除
		replyIcon = (ImageView) findViewById(R.id.reply_icon);
		replyContent = (LinearLayout) findViewById(R.id.reply_content_ll);// 点赞或回复的内容
		shareLink = (LinearLayout) findViewById(R.id.share_link);// 共享的内容
		linkImg = (ImageView) findViewById(R.id.link_img);// 共享的图片
		linkTitle = (TextView) findViewById(R.id.link_title);//共享的标题
		linkDesc = (TextView) findViewById(R.id.link_description);//共享的描述
		upContent = (FixGridLayout) findViewById(R.id.up_content);// 点赞的Layout
		upContentLL = (LinearLayout) findViewById(R.id.up_content_ll);
		replyContentLinear = (LinearLayout) findViewById(R.id.reply_content_list_ll);
		replyContentListLinear = (LinearLayout) findViewById(R.id.reply_content);
		sendMsg = (Button) findViewById(R.id.btn_send);
		replyEdit = (EditText) findViewById(R.id.et_sendmessage);
		// 添加事件
		sendMsg.setOnClickListener(this);
		// 存储值
		name.setTag(zoneItemContent.getCreateUserId());
		// Name and photo keep the author's id in their tags; onClick reads it to open the profile.
		photo.setTag(zoneItemContent.getCreateUserId());
		// 添加点击
		photo.setOnClickListener(this);
		name.setOnClickListener(this);
		replyIcon.setOnClickListener(this);
		delText.setOnClickListener(this);
		// The popup reads zoneItemContent.isFavour, so it must be built after the post is loaded.
		initPopWindow();
	}
	
	/**
	 * 添加点赞或转发信息弹出框
	 */
	private void initPopWindow() {
		View moreView = getLayoutInflater().inflate(R.layout.gx_zone_up_layout,
				null);
		// The last argument makes the popup focusable, so it takes key and touch input while
		// shown.
		window = new PopupWindow(moreView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		window.setAnimationStyle(R.style.reply_window_anim); // 设置动画
		window.setBackgroundDrawable(getResources().getDrawable(
				android.R.color.transparent)); // 点其它地方使它消失，即使是menu也一样
		window.setOutsideTouchable(true);
		TextView discuss =(TextView) moreView.findViewById(R.id.discuss);
		favour = (TextView) moreView.findViewById(R.id.favuor);
		favourCancel = (TextView) moreView.findViewById(R.id.favuor_cancle);
		discuss.setOnClickListener(this);
		favourCancel.setOnClickListener(this);
		favour.setOnClickListener(this);
		// Only the cancel-like entry is shown if the user already liked the post. Otherwise the
		// layout's default visibility is kept.
		if (zoneItemContent.isFavour) {
			favourCancel.setVisibility(View.VISIBLE);
			favour.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Author name or photo: when the screen was opened with a "zoneFlag" extra it just closes.
		// Otherwise it opens the author's profile.
		if (v.getId() == R.id.name || v.getId() == R.id.photo) {// 名字和图像前往个人社区首页
			if(getIntent().hasExtra("zoneFlag"))
				this.finish();
			else{
				Intent intent = new Intent(GxZoneMyTextMsgActivity.this,GxZoneMyActivity.class);
				intent.putExtra("imNumber", (String) v.getTag());
				startActivity(intent);
			}
			
		} else if (v.getId() == R.id.send_name || v.getId() == R.id.reply_name) {// 回复人或被回复人前往个人社区首页
			Intent intent = new Intent(GxZoneMyTextMsgActivity.this,GxZoneMyActivity.class);
			intent.putExtra("imNumber", (String) v.getTag());
			startActivity(intent);
		} else if (v.getId() == R.id.reply_icon) {// 回复或点赞按钮
			showReplyDialog(v);
		} else if (v.getId() == R.id.delete) {// 删除按钮
			showDeletedialog(zoneItemContent.getZoneId());
		} else if (v .getId() == R.id.btn_send) {// 发送回复
			// Sends the typed text as a comment, then hides the keyboard using the send button's
			// window token.
			sendReply(GxZoneReplyType.COMMENT);
			manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// 如果打开
			if (manager.isActive())
				manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}else if (v.getId() == R.id.discuss){// 评论
			// Starts a plain comment: focus, "评论：" hint, keyboard toggle and popup dismissal.
			// replyEdit's tag is left unchanged.
			replyEdit.requestFocus();
			replyEdit.setHint("评论：");
			manager = (InputMethodManager) getSystemService(
					GxZoneMyTextMsgActivity.this.INPUT_METHOD_SERVICE);
			manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			window.dismiss();
			if (faceViewGone)
				faceViewGone = false;
		}else if (v.getId() == R.id.favuor_cancle) {// 取消点赞或转发
			// Finds the current user's first like, deletes it through ZoneContentTool and removes
			// it from the list. The break is needed because removing from a list during a for-each
			// would throw ConcurrentModificationException on the next step.
			for (Reply reply : zoneItemContent.replyUpList) {
				if (reply.createUserId.equals(application.getContactService().getMyImNumber())) {
					ZoneContentTool.newInstance(GxZoneMyTextMsgActivity.this).delReply(reply.replyId);
					zoneItemContent.replyUpList.remove(reply);
					break;
				}
			}
			// The flag is cleared even if no matching like was found, and the popup is switched
			// back to show the like entry.
			zoneItemContent.isFavour = false;// 设置为未点赞或转发
			favourCancel.setVisibility(View.GONE);
			favour.setVisibility(View.VISIBLE);
			// Rebuilds upIconList from the updated list, then redraws the avatars.
			initData();
			refreshReply();
			window.dismiss();
			return;
		} else if (v.getId() == R.id.favuor) {// 添加点赞或转发
			// sendReply with UP adds the like locally and refreshes the screen. The popup then
			// offers only the cancel entry.
			sendReply(GxZoneReplyType.UP);
			favourCancel.setVisibility(View.VISIBLE);
			favour.setVisibility(View.GONE);
			window.dismiss();
		} else if (v.getId() == R.id.share_link) {
			// Tapping the link card opens its URL through ZoneService's browser helper.
			String url = zoneItemContent.getShareURL();
			ZoneService.startBrowserActivity(url, GxZoneMyTextMsgActivity.this);
		} 
	}
	
	/**
	 * 显示回复在对话框
	 */
	private void showReplyDialog(View v) {
		// The popup is placed from the reply icon's window position: left of the icon by the icon
		// width, the dip2px of that width and 150 more pixels, and 5 pixels above its top.
		int parentWidth = v.getWidth();
		int[] ints = new int[2];
		v.getLocationInWindow(ints);
		int x = ints[0] - PxUtil.dip2px(this, parentWidth) - parentWidth - 150;// 弹出框的位置
		int y = ints[1] - 5;
		window.getContentView();
		// NO_GRAVITY makes x and y absolute window coordinates.
		window.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
	}
	
	/**
	 * 回复的对话框菜单
	 */
	private void showListDialog(final Reply reply) {
		// Every user gets copy and reply. Delete is added only for the current user's own
		// comments.
		String[] items = { "复制", "回复" };
		if (reply.createUserId.equals(application.getContactService().getMyImNumber())) {
			items = new String[] { "复制", "回复", "删除" };
		}
		// The tapped item is matched by its label text, so the strings here must match the labels
		// tested below.
		dialog.init(items, new ListDialog.ListDialogItemOnclick() {
			@Override
			public void onClick(View v) {
				// Copy puts the comment's raw text on the clipboard, without the spaces added for
				// display.
				TextView txt = (TextView) v;
				if ("复制".equals(txt.getText())) {// 点击复制按钮
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(reply.contentText);
					ToastUtil.showToast(GxZoneMyTextMsgActivity.this, 2, "复制成功");
				} else if ("回复".equals(txt.getText())) {// 点击回复按钮
					replyEdit.requestFocus();
					manager = (InputMethodManager) getSystemService(GxZoneMyTextMsgActivity.this.INPUT_METHOD_SERVICE);
					manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					// Replying to someone else stores that Reply in replyEdit's tag, so sendReply
					// fills in the target. Replying to your own comment clears the tag and sends a
					// plain comment.
					if (!reply.createUserId.equals(application.getContactService().getMyImNumber())) {
						replyEdit.setHint("回复" + reply.createUserName + "：");
						replyEdit.setTag(reply);
					} else {
						replyEdit.setHint("评论：");
						replyEdit.setTag(null);
					}
				} else if ("删除".equals(txt.getText())) {// 点击删除按钮
					// Removes the comment from the server data and the local list, then redraws.
					delReply(reply);
				}
				// The list dialog closes after any item is handled.
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/** 删除返回列表 */
	private void showDeletedialog(final Long trendId) {
		// Confirming deletes the post through ZoneContentTool, sets RESULT_OK so the caller can
		// tell, and closes the screen. Cancel only closes the dialog.
		final CustomDialog dialog = new CustomDialog(this, R.layout.dialog_view, R.style.Transparent);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitle("提示");
		dialog.getTextTitle().setText("是否删除该动态?");
		dialog.setCancelable(true);
		dialog.showD();
		dialog.getBtnSure().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before finish() so it is not left attached to a closing
				// window.
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				ZoneContentTool.newInstance(GxZoneMyTextMsgActivity.this).delZoneContent(trendId);
				setResult(RESULT_OK);
				GxZoneMyTextMsgActivity.this.finish();
			}
		});
		dialog.getBtnCancel().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 发送评论或回复
	 * @param type 类型
	 */
	private void sendReply(GxZoneReplyType type) {
		// Every reply gets the post id, its type, the current time and the current user's id and
		// name before the type-specific steps.
		Reply reply = new Reply();
		reply.zoneId = zoneItemContent.getZoneId();
		reply.replyType = type;
		reply.createDate = new Date();
		reply.createUserId = application.getContactService().getMyImNumber();
		reply.createUserName = application.getContactService().getMyName();
		// A like needs no text. It is added to the server data and to replyUpList, then both reply
		// views are rebuilt and the input is cleared.
		if (type == GxZoneReplyType.UP) {
			ZoneContentTool.newInstance(this).addUp2Zone(reply);
			zoneItemContent.isFavour = true;
			zoneItemContent.replyUpList.add(reply);
			initData();
			refreshReply();
			replyEdit.setText("");
		} else if (type == GxZoneReplyType.COMMENT) {
			// Whitespace-only input is rejected with a toast. Accepted text is stored untrimmed.
			if (!TextUtils.isEmpty(replyEdit.getEditableText().toString().trim())) {
				reply.setContentText(replyEdit.getEditableText().toString());
				// A tag set by the reply menu turns the comment into a reply. A tagged Reply from
				// the current user gets empty target fields.
				if (replyEdit.getTag() != null) {
					Reply replyTemp = (Reply) replyEdit.getTag();
					if (!replyTemp.createUserId.equals(application.getContactService().getMyImNumber())) {
						reply.replyUserId = replyTemp.createUserId;
						reply.replyUserName = replyTemp.createUserName;
					} else {
						reply.replyUserId = "";
						reply.replyUserName = "";
					}
				}
				// The comment is sent and also added to the local list at once, so it shows
				// without reloading the post.
				ZoneContentTool.newInstance(this).sendReply(reply);
				zoneItemContent.replyList.add(reply);
				initData();
				refreshReply();
				replyEdit.setText("");
				// The hint and the tag set by the reply menu are both reset, so a later send is a
				// plain comment.
				replyEdit.setHint("");
				// Clearing the tag here keeps a later send from being treated as a reply to the
				// same person.
				replyEdit.setTag(null);
			} else {
				ToastUtil.showToast(GxZoneMyTextMsgActivity.this, 2, "请输入内容");
			}
		}
	}
	
	/**
	 * Deletes by replyId, then removes the object from the local list and redraws the comments.
	 */
	private void delReply(Reply reply) {
		ZoneContentTool.newInstance(this).delReply(reply.replyId);
		zoneItemContent.replyList.remove(reply);
		initData();
		refreshReply();
	}
	
	@Override
	public boolean onLongClick(View v) {
		// A long click on the post text shares the text. A long click on the link card shares
		// title, description, URL and, when present, the first file's thumbnail path.
		if (v.getId() == R.id.content_tv) {
			ShareService.newShareService(this).shareZoneTxt(zoneItemContent.getContentText());
		} else if (v.getId() == R.id.share_link) {
			LinkShareInfo info = new LinkShareInfo();
			info.setContent(zoneItemContent.getShareDesc());
			info.setSubject(zoneItemContent.getShareTitle());
			info.setUrl(zoneItemContent.getShareURL());
			if (zoneItemContent.getFileList() != null && zoneItemContent.getFileList().size() > 0) {
				info.setImgLocalUrl(zoneItemContent.getFileList().get(0).getThumbnailPath());
			}
			ShareService.newShareService(this).shareZoneLink(info);
		}
		// Returning true marks the long click as handled, so the link card's click does not also
		// open the browser.
		return true;
	}
}

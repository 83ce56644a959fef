/*
 * Groups zone post operations for the current user behind one shared instance that keeps the
 * latest activity. Comment, delete and like requests go through ZoneService with JSON parameters
 * that carry the user's IM number, and each answer is reported by a toast. Static helpers compare
 * days, turn a time into relative text, and measure list and text views. Other members fill file
 * fields from the local entity store, or load a background bitmap and download images on daemon
 * threads. Those threads hand results back through a Handler or through the kept activity's
 * runOnUiThread.
 */
package com.eltetec.chat.zone;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.chat.publicaccount.DownloadImgListener;
import com.eltetec.entity.GxZoneFileManage;
import com.eltetec.entity.Reply;
import com.eltetec.entity.ZoneItemContent;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 邦内容的工具类
 * 
 * 
 */
public class ZoneContentTool
{
	/**
	 * Lazily created single instance; the most recent caller's activity is kept for later calls.
	 */
	private static ZoneContentTool ZONECONTENTTOOL = null;
	/**
	 * The application context from the constructor, used for toasts and service lookups so that
	 * they don't depend on which activity is kept.
	 */
	private Context context;
	/**
	 * Message code sent to the handler in setHeadImage when no usable background file exists.
	 */
	private int notBgPath = 1001;
	/**
	 * Message code sent with the decoded bitmap when a background file exists.
	 */
	private int hasBgPath = 1000;
	private EltetecApplication application;
	/**
	 * Replaced on every newInstance call, so callbacks that run later use whichever activity was
	 * passed last.
	 */
	private Activity activity;

	/**
	 * Not synchronized, so only UI-thread callers are assured one instance; each call replaces
	 * the kept activity with the one passed in.
	 */
	public static ZoneContentTool newInstance(Activity activity)
	{
		if (ZONECONTENTTOOL == null)
		{
			ZONECONTENTTOOL = new ZoneContentTool(activity);
		}
		else
		{
			ZONECONTENTTOOL.activity = activity;
		}
		return ZONECONTENTTOOL;
	}

	
	/**
	 * Casts the activity's Application to EltetecApplication, so an activity whose application has
	 * another class fails here with ClassCastException.
	 */
	private ZoneContentTool(Activity activity)
	{
		this.context = activity.getApplicationContext();
		this.activity = activity;
		this.application = (EltetecApplication) activity.getApplication();
	}

	public void sendReply(final Reply reply)
	{
		// Content and replyUserId are sent as empty strings when null, so both keys are always
		// present in the request.
		JSONObject params = new JSONObject();
		JsonUtil.setLong(params, "zoneId", reply.getZoneId());
		JsonUtil.setString(params, "userId", String.valueOf(application.getContactService().getMyImNumber()));
		JsonUtil.setString(params, "content",
				reply.getContentText() == null ? "" : reply.getContentText());
		JsonUtil.setString(params, "replyUserId",
				reply.getReplyUserId() == null ? "" : reply.getReplyUserId());
		ZoneService.getInstance(context).addComment2Zone(this.activity,params,new SuccessCallback<JSONObject>(){

							@Override
							public void onResult(JSONObject ret){
								try {
									// If ret lacks a boolean "success" or "messages", the getter
									// throws and the empty catch drops it, so no toast is shown at
									// all.
									if (ret.getBoolean("success")) {
										// 更新评论表
										reply.setReplyId(ret.getLong("messages"));
										ToastUtil.showToast(context,
												2, "发表成功");
									} else {
										ToastUtil.showToast(context, 2,
												"发表失败请重试");
									}
								} catch (Exception e) {
								}
								
							}

						},new FailureCallback(){

							@Override
							public void onFailure(Throwable e)
							{
								ToastUtil.showToast(context, 2, 
										"发表失败请重试");
								
							}
							
						});

	}

	/**
	 * 删除评论
	 * 
	 */
	public void delReply(Long commentId)
	{
		// Sends commentId and userId; only a successful answer shows a toast, so a reply with
		// success false is silent.
		JSONObject jsonObject = new JSONObject();
		JsonUtil.setLong(jsonObject, "commentId", commentId);
		JsonUtil.setString(jsonObject, "userId", application.getContactService().getMyImNumber());
		Invoke invoke = new Invoke(this.activity);
		ZoneService.getInstance(this.activity).deleteComment2Zone(this.activity,jsonObject, new SuccessCallback<JSONObject>(){

							@Override
							public void onResult(JSONObject ret){
								try {
								if (ret.getBoolean("success")) {
									ToastUtil.showToast(context,
											2, "操作成功");
								}
								} catch (Exception e) {
								}
							}
							
						},new FailureCallback(){

							@Override
							public void onFailure(Throwable e)
							{
								ToastUtil.showToast(context, 2, 
										"删除失败请重试");
								
							}
							
						});
	}

	/**
	 * 删除邦内容
	 * 
	 */
	public void delZoneContent(final Long zoneId)
	{
		JSONObject params = new JSONObject();
		// On success the local ZoneItemContent with this id is also deleted from the entity
		// manager, so the local store matches the server.
		JsonUtil.setString(params, "userId", application.getContactService().getMyImNumber());
		JsonUtil.setLong(params, "zoneId", zoneId);
		Invoke invoke=new Invoke(this.activity);
		ZoneService.getInstance(context).removeGxZone(this.activity,params,new SuccessCallback<JSONObject>()
				{

					@Override
					public void onResult(JSONObject ret){
						try {
						if (ret.getBoolean("success")) {
							application.getEntityManager().delete(ZoneItemContent.class,
									zoneId);
							 ToastUtil.showToast(
							 context, 2, "操作成功");
						} else {
								ToastUtil.showToast(context,
										2, "操作失败");
						}
						}catch (Exception e) {
						}
					}
					
				},new FailureCallback(){

					@Override
					public void onFailure(Throwable e)
					{
						// Any transport failure is reported as a missing network connection,
						// whatever the actual cause.
						ToastUtil.showToast(context, 2, 
								"网络未连接");
						
					}
					
				});
	}

	/**
	 * 点赞操作
	 * 
	 * @param reply
	 */
	public void addUp2Zone(final Reply reply)
	{
		// Sends zoneId and userId; on success the returned "messages" becomes the Reply's id.
		// Toasts here use the kept activity, not the application context.
		JSONObject jsonObject = new JSONObject();
		JsonUtil.setLong(jsonObject, "zoneId", reply.getZoneId());
		JsonUtil.setString(jsonObject, "userId", application.getContactService().getMyImNumber());
		ZoneService.getInstance(this.activity).addUp2Zone(this.activity,jsonObject, new SuccessCallback<JSONObject>()
						{

							@Override
							public void onResult(JSONObject ret){
								try
								{
									if (ret.getBoolean("success")) {
										reply.setReplyId(ret.getLong("messages"));
										ToastUtil.showToast(activity, 2, "已赞");
									}
								} catch (Exception e)
								{
									e.printStackTrace();
								}
							}
							
						},new FailureCallback(){

							@Override
							public void onFailure(Throwable e)
							{
								ToastUtil.showToast(activity, 2, 
										"操作失败");
								
							}
							
						});
	}

	/**
	 * 判断两个日期是否为同一天
	 * 
	 * @param dateA
	 * @param dateB
	 * @return
	 */
	public static boolean areSameDay(Date dateA, Date dateB)
	{
		// Compares year, month and day of month in the default time zone, so 23:59 and 00:01 of
		// the next day give false.
		Calendar calDateA = Calendar.getInstance();
		calDateA.setTime(dateA);
		Calendar calDateB = Calendar.getInstance();
		calDateB.setTime(dateB);
		return calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR)
				&& calDateA.get(Calendar.MONTH) == calDateB.get(Calendar.MONTH)
				&& calDateA.get(Calendar.DAY_OF_MONTH) == calDateB.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 处理时间：显示为距现在的天数、小时数、分钟数，不足一分钟显示为刚刚
	 * 
	 * @param date
	 * @return
	 */
	public static String handTime(Date date)
	{
		if (date == null)
			return "";
		try
		{
			long now = System.currentTimeMillis();
			long when = date.getTime();
			// Elapsed whole seconds; each branch below uses integer division. For example, 90000 s
			// gives 1天前, 7200 s gives 2小时前 and 59 s gives 刚刚. A future date yields zero or a
			// negative quotient in every test, so it also falls through to 刚刚.
			long second = (now - when) / 1000;
			if (second / (24L * 60 * 60) > 0)
			{
				return second / (24L * 60 * 60) + "天前";
			} else if (second / (60 * 60) > 0)
			{
				return second / (60 * 60) + "小时前";
			} else if (second / (60) > 0)
			{
				return second / (60L) + "分钟前";
			} else
			{
				return "刚刚";
			}

		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 设置listView的高度
	 * 
	 * @param listView
	 */
	public static void setListViewHeight(ListView listView)
	{
		// With no adapter the height is left unchanged.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null)
		{
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++)
			{
				// Each row is built fresh (no recycled view) and measured with measure(0, 0), an
				// unspecified spec, so it reports its natural height.
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Row heights plus one divider between each pair of rows: three 50 px rows with a 2 px
			// divider give 150 + 2 × 2 = 154.
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}

	/**
	 * 计算textView的高度
	 * 
	 * @param context
	 * @param text
	 * @param textSize
	 * @param deviceWidth
	 * @return
	 */
	public static int measureTextViewHeight(Context context, String text,
			int textSize, int deviceWidth)
	{
		// Uses a throwaway TextView; the size is taken in pixels, not sp. The width is capped at
		// deviceWidth so the text wraps, and the height is unconstrained, so the result is the
		// full wrapped height.
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		textView.measure(widthMeasureSpec, heightMeasureSpec);
		return textView.getMeasuredHeight();
	}

	/**
	 * 计算textView的长度
	 * 
	 * @param textView
	 * @param text
	 * @return
	 */
	public static float getTextViewLength(TextView textView, String text)
	{
		// Returns the single-line pixel width of the text drawn with this view's paint; wrapping
		// and view bounds are ignored.
		TextPaint paint = textView.getPaint();
		// 得到使用该paint写上text的时候,像素为多少
		float textLength = paint.measureText(text);
		return textLength;
	}

	/**
	 * 从本地数据库中拿出对应的参数
	 * 
	 * @param zoneItem
	 */
	public void setLocal(ZoneItemContent zoneItem)
	{
		// Only files with a null path are filled, from the local record with the same id. A
		// missing record leaves the file as it is, and an exception stops the loop for the
		// remaining files.
		if (zoneItem.getFileList() == null)
			return;
		try
		{
			for (GxZoneFileManage file : zoneItem.getFileList())
			{
				if (file.getFilePath() == null)
				{
					GxZoneFileManage localFile = application.getEntityManager()
							.get(GxZoneFileManage.class, file.getId());
					if (localFile != null)
					{
						file.setFilePath(localFile.getFilePath());
						file.setStatuse(localFile.getStatuse());
						file.setUploadSessionId(localFile.getUploadSessionId());
						file.setDownLoadSessionId(localFile.getDownLoadSessionId());
						file.setThumbnailPath(localFile.getThumbnailPath());
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setHeadImage(final Handler handler)
	{
		// Reads the saved background path on a daemon thread. It sends notBgPath when the path is
		// null or the file is gone; otherwise it sends hasBgPath with a thumbnail bitmap in obj.
		// An exception sends no message, and the handler's looper decides which thread receives
		// the message.
		Thread setImageThread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					ZoneSetSP zoneSetSP = new ZoneSetSP(context);
					String bgPath = zoneSetSP.getZoneSetSP();
					if (bgPath == null || !new File(bgPath).exists())
					{
						handler.sendEmptyMessage(notBgPath);
						return;
					}
					Message msg = new Message();
					msg.what = hasBgPath;// 本地有背景图，可以给予加载
					Bitmap bitmap = BitmapUtil.createImageThumbnail(bgPath,
							256 * 1024, false);
					msg.obj = bitmap;
					handler.sendMessage(msg);

				} catch (Exception e)
				{
				}
			}
		});
		setImageThread.setDaemon(true);
		setImageThread.start();
	}

	public void downloadImg(final String url, final DownloadImgListener downloadImgListener, final String flag)
	{
		Thread t = new Thread()
		{

			@Override
			public void run()
			{
				OutputStream fileOut = null;
				try
				{
					// Saves under a random UUID name; if no file can be made, the thread ends
					// without any callback.
					final File localFile = FileUtils.creatApkFile(UUID.randomUUID().toString());
					if (localFile == null)
					{
						return;
					}
					if (!localFile.exists())
					{
						localFile.createNewFile();
					}
					URL conUrl;
					if (url.startsWith("http://") || url.startsWith("https://"))
					{
						conUrl = new URL(url);
					} else if (url.startsWith("//"))
					{
						conUrl = new URL("http:" + url);
					} else
					{
						conUrl = new URL("http://" + url);
					}
					URLConnection con = conUrl.openConnection();
					// Only the connect phase is limited to 5000 ms.
					con.setConnectTimeout(5000);
					InputStream is = con.getInputStream();
					byte[] buff = new byte[1024];
					int len = 0;
					fileOut = new FileOutputStream(localFile);
					// Copies the body into the file in chunks of up to 1024 bytes until read
					// returns -1.
					while ((len = is.read(buff)) != -1)
					{
						fileOut.write(buff, 0, len);
					}

					// The kept activity is read only after the download, so the callback goes to
					// whichever activity newInstance last stored; if none is stored, no callback
					// is made.
					if(activity == null){
						return;
					}
					activity.runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							downloadImgListener.onSuccessDownloadImg(url, localFile.getAbsolutePath(), flag);
						}
					});
				} catch (Exception e)
				{
					// Failure reuses the success callback with an empty path, posted to the
					// UI thread.
					if (activity != null)
					{
						activity.runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								downloadImgListener.onSuccessDownloadImg(url, "", flag);
							}
						});
					}
					e.printStackTrace();
				} finally
				{
					// The file stream is closed on every path, including the early return, once it
					// has been opened.
					if (fileOut != null)
					{
						try
						{
							fileOut.close();
						} catch (Exception e2)
						{
							e2.printStackTrace();
						}
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}
}

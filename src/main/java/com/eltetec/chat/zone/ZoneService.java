/*
 * Keeps zone items, their files, comments, likes and history messages in step between the server
 * and local tables reached through the application's entity manager. Server replies come in as
 * JSON arrays, are turned into entities by getZoneContent and written in the background by
 * saveZoneContent. getZoneArray and findZoneItemContentFromDbById go the other way: they rebuild
 * server-shaped JSON from the tables and parse it again with the same code, so local and server
 * items come out alike. Server commands go through a new Invoke per call, and file transfers are
 * handed to job executors looked up by name.
 */
package com.eltetec.chat.zone;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.db.PersistException;
import com.eltetec.entity.GxZoneFileManage;
import com.eltetec.entity.Reply;
import com.eltetec.entity.ZoneHisMsgIds;
import com.eltetec.entity.ZoneItemContent;
import com.eltetec.functions.recordtime.RecordFileStatuse;
import com.eltetec.services.browser.BrowserActivity;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no cached data of its own; every read goes to the entity manager, the message service or
 * the server, so separate instances see the same state.
 */
public class ZoneService {

	private Context context;
	/**
	 * Application context, used for the entity manager, job manager, message service and contact
	 * service in nearly every method.
	 */
	private EltetecApplication application;

	/** 闲聊分组编码 */
	public final static String TAG_COMPID = "zone";
	public static final String WEBLINKREX = "(http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*";

	public ZoneService(Context context) {
		// The cast needs the process's Application object to be an EltetecApplication, or
		// construction fails with ClassCastException.
		application = (EltetecApplication) context.getApplicationContext();
		this.context = context;
	}

	public static ZoneService getInstance(Context context) {
		// Builds a new instance on each call; nothing is shared or cached between callers.
		return new ZoneService(context);
	}

	/**
	 * 下载文件
	 * 
	 * @param id
	 * @param downLoadFileId
	 * @param filePath
	 */
	public void downloadFile(Long id, String downLoadFileId, String filePath, UUID downloadSessionId) {
		// The executor registered under this name is cast, so it must be a
		// ZoneFileDownloadJobExecutor; all four arguments are passed on unchanged and the download
		// runs inside that job.
		ZoneFileDownloadJobExecutor zfdJobE = (ZoneFileDownloadJobExecutor) application.getJobManager().getJobExecutor("ZONE_FILE_DOWNLOAD");
		zfdJobE.receiveZoneFile(id, downLoadFileId, filePath, downloadSessionId);
	}

	public void uploadFile(GxZoneFileManage file) {
		// Same pattern as downloadFile, using the executor registered for uploads.
		ZoneFileUploadJobExecutor zfuJobE = (ZoneFileUploadJobExecutor) application.getJobManager().getJobExecutor("ZONE_FILE_UPLOAD");
		zfuJobE.uploadFile(file);
	}

	/** 寻找上传中文档 */
	public List<GxZoneFileManage> findWaitUploadFile() {
		List<GxZoneFileManage> list;
		try {
			// Upload and download queries share the "sending" status and are told apart only by
			// which session id column is set.
			List<GxZoneFileManage> fileList = application.getEntityManager().query(GxZoneFileManage.class,
					"STATUSE=? AND UPLOAD_SESSIONID IS NOT NULL ", new Object[] { RecordFileStatuse.sending.name() }, null);
			list = Collections.unmodifiableList(fileList);
		} catch (PersistException e) {
			// A query failure gives the same empty list as no matches, so callers cannot tell the
			// two apart; both results are read-only.
			list = Collections.unmodifiableList(new ArrayList<GxZoneFileManage>());
		}
		return list;
	}

	/**
	 * 寻找等下载文件<br>
	 * 表里有downloadSessionID 有fileID
	 */
	public List<GxZoneFileManage> findWaitDownloadFile() {
		List<GxZoneFileManage> list;
		try {
			List<GxZoneFileManage> fileList = application.getEntityManager().query(GxZoneFileManage.class,
					"STATUSE=? AND DOWNLOAD_SESSIONID IS NOT NULL AND FILE_ID IS NOT NULL ", new Object[] { RecordFileStatuse.sending.name() }, null);
			list = Collections.unmodifiableList(fileList);
		} catch (PersistException e) {
			list = Collections.unmodifiableList(new ArrayList<GxZoneFileManage>());
		}
		return list;
	}

	/**
	 * 更新zonefile的状态
	 * 
	 * */
	public long updateZoneFileState(Long zoneFileId, RecordFileStatuse stateEnum) {
		// Stays -1 when either argument is null or the update throws; otherwise it holds whatever
		// update returned.
		long result = -1;
		if (zoneFileId != null && stateEnum != null) {
			ContentValues values = new ContentValues();
			values.put("STATUSE", stateEnum.name());
			try {
				result = application.getEntityManager().update(GxZoneFileManage.class, values, QueryWhereUtil.toWhereClause("ID"),
						new Object[] { zoneFileId });
			} catch (PersistException e) {
				Logger.e(e.getMessage(), e);
			}
		}
		return result;
	}

	/**
	 * 文件无效
	 * 
	 * */
	public void invalidFile(Long zoneFileId) {
		if (zoneFileId != null) {
			ContentValues values;
			try {
				values = new ContentValues();
				values.put("STATUSE", RecordFileStatuse.error.name());
				// Marks the row as error; a failed update is only printed and the caller is not
				// told.
				application.getEntityManager().update(GxZoneFileManage.class, values, QueryWhereUtil.toWhereClause("ID"), new Object[] { zoneFileId });
			} catch (PersistException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 查找圈的未读消息
	 * */
	public List<ZoneHistoryMessage> findUnReadMessages() {
		List<ZoneHistoryMessage> list;
		try {
			// READ equal to 0 selects unread entries, and " _id DESC " lists the newest first.
			List<ZoneHisMsgIds> zoneHisMsgIdList = application.getEntityManager().query(ZoneHisMsgIds.class, QueryWhereUtil.toWhereClause("READ"),
					new Object[] { Integer.valueOf(0) }, " _id DESC ");
			list = toZoneHisMsg(zoneHisMsgIdList);
		} catch (Exception e) {
			list = Collections.unmodifiableList(new ArrayList<ZoneHistoryMessage>(0));
		}
		return list;
	}

	/**
	 * 查找所有的历史消息
	 * */
	public List<ZoneHistoryMessage> findHisMessages() {
		List<ZoneHistoryMessage> list;
		try {
			// No filter, newest first, offset 0 and limit 100, so at most 100 id rows are read;
			// the result can be shorter because toZoneHisMsg drops rows whose message is missing.
			List<ZoneHisMsgIds> zoneHisMsgIdList = application.getEntityManager().query(ZoneHisMsgIds.class, null, null, " _id DESC ", 0, 100);
			list = toZoneHisMsg(zoneHisMsgIdList);
		} catch (Exception e) {
			list = Collections.unmodifiableList(new ArrayList<ZoneHistoryMessage>(0));
		}
		return list;
	}

	public int getUnReadMsgCount() {
		int count = 0;
		try {
			// Counts id rows directly, so it can be larger than the size of findUnReadMessages,
			// which skips empty ids and missing messages.
			count = application.getEntityManager().count(ZoneHisMsgIds.class, QueryWhereUtil.toWhereClause("READ"),
					new Object[] { 0 });
		} catch (PersistException e) {
		}
		return count;
	}

	/**
	 * 异常会抛出
	 */
	private List<ZoneHistoryMessage> toZoneHisMsg(List<ZoneHisMsgIds> zoneHisMsgIdList) {
		// The list is mutable, unlike the empty lists the callers return on failure.
		List<ZoneHistoryMessage> list = new ArrayList<ZoneHistoryMessage>();
		for (ZoneHisMsgIds zmid : zoneHisMsgIdList) {
			if (!TextUtils.isEmpty(zmid.getMsgId())) {
				// Entries whose id is empty or whose message is no longer stored are skipped
				// quietly.
				Message message = application.getMessageService().getMessage(zmid.getMsgId());
				if (message != null) {
					ZoneHistoryMessage zhm = new ZoneHistoryMessage();
					// The zone id comes from the sender id of the message; a sender id that is not
					// a number throws NumberFormatException out of this method.
					zhm.setZoneId(Long.parseLong(message.getFrom().getId()));
					zhm.setZoneCoutent(message.getStringAttribute(8));
					// Enum.valueOf throws when the attribute is null or names no constant, and
					// that exception reaches the caller, which then returns an empty list.
					zhm.setGxZoneReplyType(GxZoneReplyType.valueOf(message.getStringAttribute(3)));
					zhm.setReplyUserId(message.getStringAttribute(1));
					zhm.setReplyNickName(message.getStringAttribute(2));
					zhm.setReplyCoutent(message.getStringAttribute(4));
					zhm.setReplyTime(DateUtil.stringToDate(message.getStringAttribute(7)));
					if (zhm.getGxZoneReplyType() != null) {
						try {
							// Offset 0 and limit 1 fetch at most one file of the zone, whose row
							// id is kept as the first file id; if none is found that field stays
							// unset.
							List<GxZoneFileManage> zoneFileList = application.getEntityManager().query(GxZoneFileManage.class,
									QueryWhereUtil.toWhereClause("ZONE_ID"), new Object[] { zhm.getZoneId() }, null, 0, 1);
							if (zoneFileList != null && zoneFileList.size() == 1) {
								GxZoneFileManage zoneFile = zoneFileList.get(0);
								zhm.setFirstZoneFileId(zoneFile.getId());
							}
						} catch (PersistException e) {
							e.printStackTrace();
						}
						list.add(zhm);
					}
				}
			}
		}
		return list;
	}

	/**
	 * 在新线程中清空旧数据并把闲聊内容保存到db
	 * 
	 * @param list
	 * */
	public void saveZoneContent(final List<ZoneItemContent> list) {
		// Runs on a new thread and returns at once, so the caller gets no signal when writing ends
		// or fails.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Clears the stored items first with no where clause, so the table then holds
					// only this list; Reply and GxZoneFileManage rows are not cleared here.
					application.getEntityManager().delete(ZoneItemContent.class, null, null);
					for (ZoneItemContent zic : list) {
						// Checking by ZONE_ID also drops a later item in the same list that
						// repeats an earlier zone id.
						int count = application.getEntityManager().count(ZoneItemContent.class, QueryWhereUtil.toWhereClause("ZONE_ID"),
								new Object[] { zic.getZoneId() });
						if (count <= 0) { // 如果没保存过这条闲聊 则保存
							application.getEntityManager().persist(zic);
						}

						if (zic.getFileList() != null) {
							for (GxZoneFileManage zoneFileManage : zic.getFileList()) {
								// Files are inserted or partly updated through updateZoneFile,
								// even when the item itself was already saved.
								updateZoneFile(zoneFileManage);
							}
						}
						if (zic.replyList.size() > 0) {
							for (Reply reply : zic.replyList) {
								// Comments are matched by REPLY_ID across the whole Reply table,
								// and an existing reply is never overwritten, so later server
								// edits to it are not stored.
								int replyCount = application.getEntityManager().count(Reply.class, QueryWhereUtil.toWhereClause("REPLY_ID"),
										new Object[] { reply.getReplyId() });
								if (replyCount <= 0) { // 如果没保存过这个回复,则保存
									application.getEntityManager().persist(reply);
								}
							}
						}
						if (zic.replyUpList.size() > 0) {
							for (Reply reply : zic.replyUpList) {
								// Likes live in the same Reply table, so a like and a comment with
								// the same REPLY_ID count as one row.
								int upCount = application.getEntityManager().count(Reply.class, QueryWhereUtil.toWhereClause("REPLY_ID"),
										new Object[] { reply.getReplyId() });
								if (upCount <= 0) { // 如果没保存过这个回复,则保存
									application.getEntityManager().persist(reply);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 更新zoneFile file_uploaded 和 file_id
	 * */
	private void updateZoneFile(GxZoneFileManage zoneFile) throws Exception {
		// Files without a row id are ignored.
		if (zoneFile.getId() != null) {
			int count = application.getEntityManager().count(GxZoneFileManage.class, QueryWhereUtil.toWhereClause("ID"), new Object[] { zoneFile.getId() });
			if (count <= 0) { // 如果没保存过这个文件 则保存
				application.getEntityManager().persist(zoneFile);
			} else {
				// Only FILE_UPLOADED and FILE_ID are updated, so local columns such as STATUSE and
				// the session ids of a running transfer stay as stored.
				ContentValues values = new ContentValues();
				values.put("FILE_UPLOADED", zoneFile.getFileUploaded());
				// FILE_ID is written only when present, so a missing server value never clears a
				// stored one.
				if (zoneFile.getFileId() != null) {
					values.put("FILE_ID", zoneFile.getFileId().toString());
				}
				application.getEntityManager().update(GxZoneFileManage.class, values, QueryWhereUtil.toWhereClause("ID"), new Object[] { zoneFile.getId() });
			}
		}
	}

	/**
	 * 创建个人圈
	 * 
	 * @param activity
	 * @param parms
	 * @param createPsnOrGroupZoneId
	 * @param successCallback
	 * @param failureCallback
	 */
	public void createPsnZone(final Activity activity, final JSONObject parms, CmdUrl createPsnOrGroupZoneId,
			SuccessCallback<JSONObject> successCallback, FailureCallback failureCallback) {
		// Each server method builds a new Invoke bound to the given activity and passes the
		// command, the JSON parameters and both callbacks to jsonInvoke; results arrive only
		// through the callbacks.
		Invoke serviceInvokers = new Invoke(activity);
		// The command is supplied by the caller, so the same call can create either kind of zone.
		serviceInvokers.getZoneCommandCall().jsonInvoke(createPsnOrGroupZoneId, parms, successCallback, failureCallback);
	}

	/**
	 * 获取用户空间照片
	 * 
	 * @param activity
	 * @param parms
	 * @param successCallback
	 * @param failureCallback
	 */
	public void loadZonePhotoByUserId(final Activity activity, final JSONObject parms, SuccessCallback<JSONObject> successCallback,
			FailureCallback failureCallback) {
		Invoke serviceInvokers = new Invoke(activity);
		// Same pattern as createPsnZone, with the command fixed to loadZonePhotoByUserId.
		serviceInvokers.getZoneCommandCall().jsonInvoke(CmdUrl.loadZonePhotoByUserId, parms, successCallback, failureCallback);
	}

	/**
	 * 根据id获取闲聊
	 * 
	 * @param activity
	 * @param parms
	 * @param successCallback
	 * @param failureCallback
	 */
	public void loadZoneById(final Activity activity, final JSONObject parms, SuccessCallback<JSONObject> successCallback,
			FailureCallback failureCallback) {
		Invoke serviceInvokers = new Invoke(activity);
		// Fixed command loadZoneById; the reply JSON can be turned into an item with
		// getZoneItemContentByJsonObject.
		serviceInvokers.getZoneCommandCall().jsonInvoke(CmdUrl.loadZoneById, parms, successCallback, failureCallback);
	}

	/**
	 * 删除圈
	 * 
	 * @param activity
	 * @param parms
	 * @param successCallback
	 * @param failureCallback
	 */
	public void removeGxZone(final Activity activity, final JSONObject parms, SuccessCallback<JSONObject> successCallback, FailureCallback failureCallback) {
		Invoke serviceInvokers = new Invoke(activity);
		// Only the server is asked to delete the zone; no local rows are removed here.
		serviceInvokers.getZoneCommandCall().jsonInvoke(CmdUrl.deleteZone, parms, successCallback, failureCallback);
	}

	/**
	 * 加载圈内容
	 * 
	 * @param activity
	 * @param parms
	 * @param loadGroupOrUserZones
	 * @param successCallback
	 * @param failureCallback
	 */
	public void loadUserZones(final Activity activity, final JSONObject parms, CmdUrl loadGroupOrUserZones, SuccessCallback<JSONObject> successCallback,
			FailureCallback failureCallback) {
		// Unlike the other calls, Invoke is built with a second argument set to null.
		Invoke serviceInvokers = new Invoke(activity, null);
		serviceInvokers.getZoneCommandCall().jsonInvoke(loadGroupOrUserZones, parms, successCallback, failureCallback);
	}

	/**
	 * 按天加载闲聊内容
	 * 
	 * @param activity
	 * @param parms
	 * @param next
	 * @param successCallback
	 * @param failureCallback
	 */
	public void loadUserZonesByDay(final Activity activity, final JSONObject parms, CmdUrl next, SuccessCallback<JSONObject> successCallback,
			FailureCallback failureCallback) {
		Invoke serviceInvokers = new Invoke(activity);
		// The command comes from the caller, as for loadUserZones.
		serviceInvokers.getZoneCommandCall().jsonInvoke(next, parms, successCallback, failureCallback);
	}

	/**
	 * 点赞
	 * 
	 * @param activity
	 * @param parms
	 * @param successCallback
	 * @param failureCallback
	 */
	public void addUp2Zone(final Activity activity, final JSONObject parms, SuccessCallback<JSONObject> successCallback, FailureCallback failureCallback) {
		Invoke serviceInvokers = new Invoke(activity);
		// Same pattern, with the command fixed to addUp; the local Reply table is not touched.
		serviceInvokers.getZoneCommandCall().jsonInvoke(CmdUrl.addUp, parms, successCallback, failureCallback);
	}

	/**
	 * 评论
	 * 
	 * @param activity
	 * @param parms
	 * @param successCallback
	 * @param failureCallback
	 */
	public void addComment2Zone(final Activity activity, final JSONObject parms, SuccessCallback<JSONObject> successCallback, FailureCallback failureCallback) {
		Invoke serviceInvokers = new Invoke(activity);
		// Same pattern, with the command fixed to addComment.
		serviceInvokers.getZoneCommandCall().jsonInvoke(CmdUrl.addComment, parms, successCallback, failureCallback);
	}

	/**
	 * 删除评论
	 * 
	 * @param activity
	 * @param parms
	 * @param successCallback
	 * @param failureCallback
	 */
	public void deleteComment2Zone(final Activity activity, final JSONObject parms, SuccessCallback<JSONObject> successCallback,
			FailureCallback failureCallback) {
		Invoke serviceInvokers = new Invoke(activity);
		// Same pattern, with the command fixed to deleteComment; stored Reply rows are left as
		// they are.
		serviceInvokers.getZoneCommandCall().jsonInvoke(CmdUrl.deleteComment, parms, successCallback, failureCallback);
	}

	/**
	 * 加载签名
	 * 
	 * @param activity
	 * @param parms
	 * @param successCallback
	 * @param failureCallback
	 */
	public void loadSignature2Zone(final Activity activity, final JSONObject parms, SuccessCallback<JSONObject> successCallback,
			FailureCallback failureCallback) {
		Invoke serviceInvokers = new Invoke(activity);
		// Uses the signature command call, not the zone one used above.
		serviceInvokers.getSignature2ZoneCommandCall().jsonInvoke(CmdUrl.loadSignatureByUserId, parms, successCallback, failureCallback);

	}

	/**
	 * 更新签名
	 * 
	 * @param activity
	 * @param parms
	 * @param successCallback
	 * @param failureCallback
	 */
	public void updateSignature2Zone(final Activity activity, final JSONObject parms, SuccessCallback<JSONObject> successCallback,
			FailureCallback failureCallback) {
		Invoke serviceInvokers = new Invoke(activity);
		// Updating goes through the intf command call, while loading the signature uses the
		// signature command call.
		serviceInvokers.getIntfCommandCall().jsonInvoke(CmdUrl.updateSignature, parms, successCallback, failureCallback);
	}

	/**
	 * 根据JSONObject返回zoneItemContent的集合类型列表
	 * 
	 * @param jsonArray
	 * 
	 * */
	public List<ZoneItemContent> getZoneContent(JSONArray jsonArray) {
		List<ZoneItemContent> zoneItemContentList = new ArrayList<ZoneItemContent>();
		try {
			// A null array or an element that is not an object throws, ending the loop; the items
			// parsed so far are returned and the rest are dropped without notice.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObject = jsonArray.getJSONObject(i);
				// This call never throws, since it catches everything, so each object adds one
				// item, even a partly filled one.
				ZoneItemContent zoneItemContent = getZoneItemContentByJsonObject(jObject);
				zoneItemContentList.add(zoneItemContent);
			}
		} catch (Exception e) {
		}

		return zoneItemContentList;
	}

	/**
	 * 根据JSONObject返回zoneItemContent
	 * 
	 * @param jObject
	 * 
	 * */
	@SuppressWarnings("deprecation")
	public ZoneItemContent getZoneItemContentByJsonObject(JSONObject jObject) {
		ZoneItemContent zoneItemContent = new ZoneItemContent();
		// Every key is copied only when present; the first value of the wrong type throws, and all
		// later fields stay unset while the partial item is still returned.
		try {
			/* ID */
			if (jObject.has("ID")) {
				zoneItemContent.setZoneId(jObject.getLong("ID"));
			}

			/* TO_TYPE */
			if (jObject.has("TO_TYPE")) {
				zoneItemContent.setToType(jObject.getString("TO_TYPE"));
			}

			/* TO_ID */
			if (jObject.has("TO_ID")) {
				zoneItemContent.setToTypeId(jObject.getString("TO_ID"));
			}

			/* ZONE_TYPE */
			if (jObject.has("ZONE_TYPE")) {
				// Unknown or missing type names become TEXT through getZoneType.
				zoneItemContent.setZoneType(getZoneType(jObject.getString("ZONE_TYPE")));
			}

			/* CONTENT */
			if (jObject.has("CONTENT")) {
				zoneItemContent.setContentText(jObject.getString("CONTENT"));
			}

			/* SHARE_URL */
			if (jObject.has("SHARE_URL")) {
				zoneItemContent.setShareURL(jObject.getString("SHARE_URL"));
			}

			/* SHARE_TITLE */
			if (jObject.has("SHARE_TITLE")) {
				zoneItemContent.setShareTitle(jObject.getString("SHARE_TITLE"));
			}

			/* SHARE_DESC */
			if (jObject.has("SHARE_DESC")) {
				zoneItemContent.setShareDesc(jObject.getString("SHARE_DESC"));
			}

			/* CREATE_USER_ID */
			if (jObject.has("CREATE_USER_ID")) {
				zoneItemContent.setCreateUserId(jObject.getString("CREATE_USER_ID"));
			}

			/* CREATE_DATE */
			if (jObject.has("CREATE_DATE")) {
				zoneItemContent.setCreateDate(DateUtil.stringToDate(jObject.getString("CREATE_DATE")));
			}

			/* STATE */
			if (jObject.has("STATE")) {
				zoneItemContent.setState(jObject.getString("STATE"));
			}

			/* FILE_NUM */
			if (jObject.has("FILE_NUM")) {
				zoneItemContent.setFileNum(jObject.getInt("FILE_NUM"));
			}

			/* ADDRESS */
			if (jObject.has("ADDRESS")) {
				zoneItemContent.setAddress(jObject.getString("ADDRESS"));
			}
			/* LAT */
			if (jObject.has("LAT")) {
				zoneItemContent.setLat(jObject.getLong("LAT"));
			}

			/* LON */
			if (jObject.has("LON")) {
				zoneItemContent.setLon(jObject.getLong("LON"));
			}

			/* 闲聊中的文档 */
			if (jObject.has("files")) {
				JSONArray files = jObject.getJSONArray("files");
				zoneItemContent.setFileList(getZoneFileList(files, zoneItemContent.getZoneId(), zoneItemContent.getCreateUserId()));
			}

			/* 闲聊中的评论 */
			if (jObject.has("commentList")) {
				// The same commentList array is read twice: once for comments, once for likes, and
				// the second pass also sets the item's favour flag.
				zoneItemContent.setReplyList(getReplyList(jObject.getJSONArray("commentList")));
				zoneItemContent.setReplyUpList(getReplyUpList(jObject.getJSONArray("commentList"), zoneItemContent));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return zoneItemContent;
	}

	private GxZoneType getZoneType(String zt) {
		// Compares toString values, so a null or unknown name falls through to TEXT; for example
		// "SHARE_LINK" gives SHARE_LINK, and "VIDEO" gives TEXT.
		if (GxZoneType.TEXT_IMAGE.toString().equals(zt)) {
			return GxZoneType.TEXT_IMAGE;
		} else if (GxZoneType.SHARE_LINK.toString().equals(zt)) {
			return GxZoneType.SHARE_LINK;
		}
		return GxZoneType.TEXT;
	}

	/**
	 * 根据JSONArray返回文件的集合列表
	 * 
	 * @param files
	 * */
	public ArrayList<GxZoneFileManage> getZoneFileList(JSONArray files, Long zoneId, String createID) {
		ArrayList<GxZoneFileManage> fileList = new ArrayList<GxZoneFileManage>();
		try {
			for (int i = 0; i < files.length(); i++) {
				JSONObject fileJson = files.getJSONObject(i);
				GxZoneFileManage file = new GxZoneFileManage();
				// Every file gets the zone id of its item, since the file JSON is not read for
				// ZONE_ID.
				file.setZoneId(zoneId);
				// ID is required: a file without it throws, and the files parsed before it are
				// returned.
				file.setId(fileJson.getLong("ID"));
				/* FILE_NAME */
				if (fileJson.has("FILE_NAME")) {
					file.setFileName(fileJson.getString("FILE_NAME"));
				}
				/* FILE_SIZE */
				if (fileJson.has("FILE_SIZE")) {
					file.setFileSize(fileJson.getLong("FILE_SIZE"));
				}
				/* FILE_UPLOADED */
				if (fileJson.has("FILE_UPLOADED")) {
					file.setFileUploaded(fileJson.getBoolean("FILE_UPLOADED"));
				}
				/* FILE_ID */
				if (fileJson.has("FILE_ID")) {
					file.setFileId(fileJson.getString("FILE_ID"));
				}
				fileList.add(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileList;
	}

	/**
	 * 根据JSONArray返回评论的集合列表
	 * 
	 * @param jsonArray
	 * @throws Exception
	 * */
	private ArrayList<Reply> getReplyList(JSONArray jsonArray) throws Exception {
		ArrayList<Reply> replyList = new ArrayList<Reply>();
		if (jsonArray != null) {
			try {
				// Walks from last to first, so the result is reversed: a server array [a, b, c] of
				// comments gives [c, b, a].
				for (int i = (jsonArray.length() - 1); i >= 0; i--) {
					Reply reply = new Reply();
					JSONObject object = jsonArray.getJSONObject(i);

					if (object.has("TYPE")) {
						// Enum.valueOf throws on a name it does not know, and that ends the whole
						// loop.
						reply.setReplyType(GxZoneReplyType.valueOf(object.getString("TYPE")));
					}
					// Only COMMENT entries are kept here; UP entries are collected by
					// getReplyUpList from the same array.
					if (reply.getReplyType().equals(GxZoneReplyType.COMMENT)) {

						/* ID */
						if (object.has("ID")) {
							reply.setReplyId(object.getLong("ID"));
						}
						/* ZONE_ID */
						if (object.has("ZONE_ID")) {
							reply.setZoneId(object.getLong("ZONE_ID"));
						}

						/* CONTENT */
						if (object.has("CONTENT")) {
							reply.setContentText(object.getString("CONTENT"));
						}

						/* STATE */
						if (object.has("STATE")) {
							reply.setState(object.getString("STATE"));
						}

						/* CREATE_DATE */
						if (object.has("CREATE_DATE")) {
							reply.setCreateDate(DateUtil.stringToDate(object.getString("CREATE_DATE")));
						}

						/* CREATE_USER_ID */
						if (object.has("CREATE_USER_ID")) {
							reply.setCreateUserId(object.getString("CREATE_USER_ID"));
						}

						/* CREATE_USER_NAME */
						if (object.has("CREATE_USER_NAME")) {
							reply.setCreateUserName(object.getString("CREATE_USER_NAME"));
						}

						/* REPLY_USER_ID */
						if (object.has("REPLY_USER_ID")) {
							reply.setReplyUserId(object.getString("REPLY_USER_ID"));
						}

						/* REPLY_USER_NAME */
						if (object.has("REPLY_USER_NAME")) {
							reply.setReplyUserName(object.getString("REPLY_USER_NAME"));
						}

						replyList.add(reply);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return replyList;
	}

	/**
	 * 根据JSONArray返回 点赞的集合列表
	 * 
	 * @param jsonArray
	 * @throws Exception
	 * */
	private ArrayList<Reply> getReplyUpList(JSONArray jsonArray, ZoneItemContent item) throws Exception {
		ArrayList<Reply> replyList = new ArrayList<Reply>();
		if (jsonArray != null) {
			try {
				// Same reversed walk as getReplyList, keeping only UP entries.
				for (int i = (jsonArray.length() - 1); i >= 0; i--) {
					Reply reply = new Reply();
					JSONObject object = jsonArray.getJSONObject(i);

					if (object.has("TYPE")) {
						reply.setReplyType(GxZoneReplyType.valueOf(object.getString("TYPE")));
					}
					if (reply.getReplyType().equals(GxZoneReplyType.UP)) {

						/* ID */
						if (object.has("ID")) {
							reply.setReplyId(object.getLong("ID"));
						}
						/* ZONE_ID */
						if (object.has("ZONE_ID")) {
							reply.setZoneId(object.getLong("ZONE_ID"));
						}

						/* CONTENT */
						if (object.has("CONTENT")) {
							reply.setContentText(object.getString("CONTENT"));
						}

						/* STATE */
						if (object.has("STATE")) {
							reply.setState(object.getString("STATE"));
						}

						/* CREATE_DATE */
						if (object.has("CREATE_DATE")) {
							reply.setCreateDate(DateUtil.stringToDate(object.getString("CREATE_DATE")));
						}

						/* CREATE_USER_ID */
						if (object.has("CREATE_USER_ID")) {
							reply.setCreateUserId(object.getString("CREATE_USER_ID"));
							// Marks the item as liked when one of the likes was made by the
							// current user's IM number; the flag is only ever set to true here.
							if (object.getString("CREATE_USER_ID").equals(application.getContactService().getMyImNumber())) {
								item.setFavour(true);
							}
						}

						/* CREATE_USER_NAME */
						if (object.has("CREATE_USER_NAME")) {
							reply.setCreateUserName(object.getString("CREATE_USER_NAME"));
						}

						/* REPLY_USER_ID */
						if (object.has("REPLY_USER_ID")) {
							reply.setReplyUserId(object.getString("REPLY_USER_ID"));
						}

						/* REPLY_USER_NAME */
						if (object.has("REPLY_USER_NAME")) {
							reply.setReplyUserName(object.getString("REPLY_USER_NAME"));
						}

						replyList.add(reply);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return replyList;
	}

	/**
	 * 通过zone_id 从数据库中取zoneItemContent
	 * 
	 * */
	public ZoneItemContent findZoneItemContentFromDbById(Long zoneId) {
		ZoneItemContent iZoneitem = null;
		try {
			// Loads by primary key, then rebuilds the server JSON with the zone's files and
			// replies and parses it again, so the result carries file, comment and like lists and
			// the favour flag like a server item.
			ZoneItemContent zoneItemContent = application.getEntityManager().get(ZoneItemContent.class, zoneId);
			if (zoneItemContent != null) {
				JSONObject jsonObject = toJsonObject(zoneItemContent);
				// toJsonObject gives null for rows without a zone type, and such rows give a null
				// result.
				if (jsonObject != null) {
					iZoneitem = getZoneItemContentByJsonObject(jsonObject);
				}
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
		return iZoneitem;
	}

	/**
	 * 根据where条件返回 跟服务器json相同格式的JSONArray
	 * 
	 * */
	public JSONArray getZoneArray(String where, Object[] value, int start, int limit) {
		JSONArray array = new JSONArray();
		try {
			// Newest first by CREATE_DATE, paged by start and limit; rows without a zone type are
			// left out, so the array can hold fewer than limit entries.
			List<ZoneItemContent> zoneItemContentList = application.getEntityManager().query(ZoneItemContent.class, where, value, "CREATE_DATE desc ",
					start, limit);
			for (ZoneItemContent zoneItemContent : zoneItemContentList) {
				JSONObject jsonObject = toJsonObject(zoneItemContent);
				if (jsonObject != null) {
					array.put(jsonObject);
				}
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
		return array;
	}

	private JSONObject toJsonObject(ZoneItemContent zoneItemContent) throws JSONException {
		JSONObject jObject = new JSONObject();
		// org.json drops a key when put with null, so null fields simply vanish and the has()
		// checks in the parser leave them unset.
		jObject.put("ID", zoneItemContent.getZoneId());
		jObject.put("TO_TYPE", zoneItemContent.getToType());
		jObject.put("TO_ID", zoneItemContent.getToTypeId());
		if (zoneItemContent.getZoneType() == null) {
			// Rows without a zone type give null, and callers skip or return null for them.
			jObject = null;
		} else {
			jObject.put("ZONE_TYPE", zoneItemContent.getZoneType().name());
			// Share fields are written only for SHARE_LINK items, so any share data stored on
			// other types is not carried over.
			if (zoneItemContent.getZoneType() == GxZoneType.SHARE_LINK) {
				jObject.put("SHARE_URL", zoneItemContent.getShareURL());
				jObject.put("SHARE_TITLE", zoneItemContent.getShareTitle());
				jObject.put("SHARE_DESC", zoneItemContent.getShareDesc());
			}
			jObject.put("CONTENT", zoneItemContent.getContentText());
			jObject.put("CREATE_USER_ID", zoneItemContent.getCreateUserId());
			if (zoneItemContent.getCreateDate() != null) {
				jObject.put("CREATE_DATE", DateUtil.dateToString(zoneItemContent.getCreateDate()));
			}
			jObject.put("STATE", zoneItemContent.getState());
			if (zoneItemContent.getFileNum() != null) {
				jObject.put("FILE_NUM", zoneItemContent.getFileNum());
			}
			jObject.put("ADDRESS", zoneItemContent.getAddress());

			if (zoneItemContent.getLat() != null) {
				jObject.put("LAT", zoneItemContent.getLat());
			}
			if (zoneItemContent.getLon() != null) {
				jObject.put("LON", zoneItemContent.getLon());
			}

			// Files and replies are read from their own tables by zone id and attached under the
			// keys the parser expects.
			setFileList(zoneItemContent.getZoneId(), jObject);
			setReplyList(zoneItemContent.getZoneId(), jObject);
		}
		return jObject;
	}

	/**
	 * 设置闲聊中的评论json数组
	 * 
	 * @param zoneId
	 * @param jObject
	 */
	private void setReplyList(Long zoneId, JSONObject jObject) {
		try {
			// Comments and likes of the zone go into one commentList array, told apart by TYPE, as
			// the server sends them.
			List<Reply> replyList = application.getEntityManager().query(Reply.class, QueryWhereUtil.toWhereClause("ZONE_ID"), new Object[] { zoneId },
					null);
			JSONArray replyArr = new JSONArray();
			for (Reply reply : replyList) {
				// Replies without a type are left out, because the parser would stop at an entry
				// without TYPE.
				if (reply.getReplyType() != null) {
					JSONObject replyJson = new JSONObject();
					replyJson.put("TYPE", reply.getReplyType().name());
					replyJson.put("ID", reply.getReplyId());
					replyJson.put("ZONE_ID", reply.getZoneId());
					replyJson.put("CONTENT", reply.getContentText());
					replyJson.put("STATE", reply.getState());
					if (reply.getCreateDate() != null) {
						replyJson.put("CREATE_DATE", DateUtil.dateToString(reply.getCreateDate()));
					}
					replyJson.put("CREATE_USER_ID", reply.getCreateUserId());
					replyJson.put("CREATE_USER_NAME", reply.getCreateUserName());
					replyJson.put("REPLY_USER_ID", reply.getReplyUserId());
					replyJson.put("REPLY_USER_NAME", reply.getReplyUserName());
					replyArr.put(replyJson);
				}
			}

			// The key is added only when there is at least one reply, so a zone without replies
			// has no commentList.
			if (replyArr.length() > 0) {
				jObject.put("commentList", replyArr);
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	/**
	 * 设置闲聊中的文档json数组
	 * 
	 * @param zoneId
	 * @param jObject
	 */
	private void setFileList(Long zoneId, JSONObject jObject) {
		try {
			List<GxZoneFileManage> fileList = application.getEntityManager().query(GxZoneFileManage.class, QueryWhereUtil.toWhereClause("ZONE_ID"),
					new Object[] { zoneId }, null);
			JSONArray fileArr = new JSONArray();
			for (GxZoneFileManage file : fileList) {
				JSONObject fileJson = new JSONObject();
				// ID is always written, since getZoneFileList needs it for every file.
				fileJson.put("ID", file.getId());
				fileJson.put("FILE_UPLOADED", file.getFileUploaded());
				if (file.getFileName() != null) {
					fileJson.put("FILE_NAME", file.getFileName());
				}
				if (file.getFileSize() != null) {
					fileJson.put("FILE_SIZE", file.getFileSize());
				}
				if (file.getFileId() != null) {
					fileJson.put("FILE_ID", file.getFileId());
				}
				fileArr.put(fileJson);
			}
			// As with replies, the files key is written only when the zone has at least one file.
			if (fileArr.length() > 0) {
				jObject.put("files", fileArr);
			}

		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	/**
	 * 根据JSONArray返回文件的集合列表
	 * 
	 * @param files
	 * */
	public ArrayList<GxZoneFileManage> getZoneFileList2ContactDetails(JSONArray files) throws Exception {
		// Despite the throws clause, exceptions are caught inside, and the files found before the
		// failure are returned.
		ArrayList<GxZoneFileManage> fileList = new ArrayList<GxZoneFileManage>();
		try {
			for (int i = 0; i < files.length(); i++) {
				String fileStr = files.getString(i);
				// This object only carries the id into the query; the rows actually returned are
				// the stored ones.
				GxZoneFileManage file = new GxZoneFileManage();
				file.setFileId(fileStr);
				GxZoneFileManage savedFile = application.getEntityManager().get(GxZoneFileManage.class,
						QueryWhereUtil.toWhereClause("FILE_ID"), new Object[] { file.getFileId() });
				// Only files already stored with this FILE_ID are returned. Another id has no row
				// id, which the zone download job needs, so it is skipped and the loop goes on.
				if (savedFile != null) {
					fileList.add(savedFile);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileList;
	}

	/**
	 * 启动浏览器
	 * 
	 * @param activity
	 */
	public static void startBrowserActivity(final String url, Activity activity) {
		try {
			Uri uri;

			if (!(url.startsWith("http://") || url.startsWith("https://"))) {
				uri = Uri.parse("http://" + url);
			} else {
				uri = Uri.parse(url);
			}

			// Opens the app's own BrowserActivity with the address in the "url" extra, not an
			// outside browser; a null url throws, is printed, and nothing is started.
			Intent browserIntent = new Intent(activity, BrowserActivity.class);
			browserIntent.putExtra("url", uri.toString().trim());
			activity.startActivity(browserIntent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Stores memo records ("record times") and their attachments in the local entity store, builds
 * JSON pages from them, and sends new text, file, image and link memos to the server before
 * mirroring the server's reply locally. An attachment becomes pending when it is saved with status
 * sending and an upload session id. It is then handed to the upload job executor, and
 * findWaitUploadFile returns the same rows later. Image and link uploads first compress files on a
 * daemon thread, then post the server call back to the UI thread. The list-click, delete and
 * follow-up paths use the activity field, so they need an instance built with the two-argument
 * constructor.
 */
package com.eltetec.functions.recordtime;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.eltetec.db.PersistException;
import com.eltetec.entity.CrmContact;
import com.eltetec.entity.PlanRemind;
import com.eltetec.entity.RecordTime;
import com.eltetec.entity.RecordTimeFile;
import com.eltetec.functions.crm.CrmContactService;
import com.eltetec.functions.crm.basedata.CrmBaseDataService;
import com.eltetec.functions.crm.crmfollowup.FollowAddActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.DropItem;
import com.eltetec.widgets.ImageTextBaseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each getInstance call returns a new instance, so nothing is shared between callers except the
 * application object and its entity store.
 */
public class RecordTimeService {
    private EltetecApplication application;
    /**
     * Set only by the two-argument constructor and null otherwise; every method that shows
     * dialogs, starts activities or builds an Invoke from this field depends on it.
     */
    private Activity activity;
    public RecordTimeService(Context context) {
        this.application = (EltetecApplication)context.getApplicationContext();
    }

    /**
     * The application is taken from the activity, and the context argument is not used.
     */
    public RecordTimeService(Activity activity,Context context){
        this.application = (EltetecApplication)activity.getApplicationContext();
        this.activity=activity;
    }

    public static RecordTimeService getInstance(Context context){
        return new RecordTimeService(context);
    }

    public static RecordTimeService getInstance(Activity activity,Context context){
        return new RecordTimeService(activity,context);
    }

	/** 下载备忘录文件 */
	public void downloadFile(Long id,String downLoadFileId, String filePath,
							 UUID downloadSessionId) {
		// The executor registered under this key is cast to the download type; the record file id,
		// server file id, target path and session id are passed through unchanged.
		TimeFileDownloadJobExecutor executor = (TimeFileDownloadJobExecutor) this.application.getJobManager().getJobExecutor("RECORDTIME_DOWNLOAD");
        executor.receiveRecordFile(id,downLoadFileId,filePath,downloadSessionId);
    }

    /** 上传备忘录文件 */
	public void uploadFile(RecordTimeFile recordTimeFile) {
		// Same lookup pattern as downloadFile, keyed by the upload executor's name.
		RecordTimeFileUploadJobExecutor executor = (RecordTimeFileUploadJobExecutor) this.application.getJobManager().getJobExecutor("RECORD_FILE_UPLOAD");
        executor.uploadFile(recordTimeFile);
    }

	/** 查询需要上传的备忘录附件 */
	public List<RecordTimeFile> findWaitUploadFile() {
        List<RecordTimeFile> list;
        try {
            // Pending uploads are rows whose status is sending and whose upload session id is set;
            // the upload methods below set both fields before calling uploadFile.
            list = application.getEntityManager().query(RecordTimeFile.class, "STATUSE=? AND UPLOAD_SESSIONID IS NOT NULL ", new Object[]{RecordFileStatuse.sending.name()}, null);
            // The caller gets a read-only view, and on a persistence error an empty read-only
            // list, so the result is never null.
            list = Collections.unmodifiableList(list);
        } catch (PersistException e) {
            list = Collections.unmodifiableList(new ArrayList<RecordTimeFile>());
        }
        return list;
    }

	/** 查询需要下载的备忘录附件 */
	public List<RecordTimeFile> findWaitDownloadFile() {
        List<RecordTimeFile> list;
        try {
            // Downloads are also marked by status sending, but a row qualifies only with a
            // download session id and a server FILE_ID.
            list = application.getEntityManager().query(RecordTimeFile.class, "STATUSE=? AND DOWNLOAD_SESSIONID IS NOT NULL AND FILE_ID IS NOT NULL ", new Object[]{RecordFileStatuse.sending.name()}, null);
            list = Collections.unmodifiableList(list);
        } catch (PersistException e) {
            list = Collections.unmodifiableList(new ArrayList<RecordTimeFile>());
        }
        return list;
    }

    /** 将文件标记为出错 */
	public void invalidFile(Long id) {
        // A null id is a silent no-op and no update is issued.
        if(id==null){
            return;
        }
        try {
            ContentValues values = new ContentValues();
            // Only the status column changes; paths, session ids and FILE_ID stay as stored.
            values.put("STATUSE", RecordFileStatuse.error.name());
            application.getEntityManager().update(RecordTimeFile.class, values, QueryWhereUtil.toWhereClause("ID"), new Object[] { id });
        } catch (PersistException e) {
            e.printStackTrace();
        }
    }

	/** 修改文件状态 */
	public long updateSignState(Long id, RecordFileStatuse stateEnum) {
        // Returns -1 when id or state is null, or when the update throws; otherwise it returns the
        // entity manager's update result.
        long ret = -1;
        if (id == null || stateEnum == null) {
            return ret;
        }
        ContentValues values = new ContentValues();
        values.put("STATUSE", stateEnum.name());
        try {
            ret = application.getEntityManager().update(RecordTimeFile.class, values,
                    QueryWhereUtil.toWhereClause("ID"), new Object[]{id});
        } catch (PersistException e) {
            Logger.e(e.getMessage(), e);
        }
        return ret;
    }

	/** 设置备忘录 */
	public void setLocal(RecordTime recordTime) throws Exception {
        // The reminder columns are written only when the record has an id; the file merge below
        // runs either way.
        if (recordTime.getRecordId() != null) {
            ContentValues values = new ContentValues();
            values.put("REMIND", recordTime.getRemind());
            // The reminder time is stored as epoch milliseconds; a missing time is written as an
            // empty string rather than left unchanged.
            if(recordTime.getRemindTime()!=null){
                values.put("REMIND_TIME", recordTime.getRemindTime().getTime());
            }else{
                values.put("REMIND_TIME", "");
            }
            application.getEntityManager().update(RecordTime.class, values, QueryWhereUtil.toWhereClause("RECORD_ID"), new Object[] { recordTime.getRecordId() });
        }
        // Each attachment already stored locally gets its local-only fields (path, status, session
        // ids, thumbnail) copied onto the incoming object, so data that comes from the server
        // keeps the device's transfer state.
        if (recordTime.getFileList() != null) {
            for (RecordTimeFile timeFile : recordTime.getFileList()) {
                // Lookup is by attachment id; an attachment with no local row is left as received.
                RecordTimeFile locFile = application.getEntityManager().get(RecordTimeFile.class,timeFile.getId());
                if(locFile!=null){
                    timeFile.setFilePath(locFile.getFilePath());
                    timeFile.setStatuse(locFile.getStatuse());
                    timeFile.setUploadSessionId(locFile.getUploadSessionId());
                    timeFile.setDownLoadSessionId(locFile.getDownLoadSessionId());
                    timeFile.setThumbnailPath(locFile.getThumbnailPath());
                }
            }
        }
    }

	/** 保存备忘录 */
	public void saveRecordTimes(final List<RecordTime> list){
        // Runs on a daemon thread and returns at once; callers cannot tell when saving is done or
        // whether it failed.
        Thread t = new Thread(){
            public void run() {
                try {
                    for (RecordTime item : list) {
                        // Records are matched by recordId; one that already exists is not
                        // overwritten, so this only inserts new memos.
                        RecordTime time = application.getEntityManager().get(RecordTime.class, item.getRecordId());
                        if (time == null) {
                            // Null or empty content is stored as an empty string.
                            if(TextUtils.isEmpty(item.getContent())){
                                item.setContent("");
                            }
                            application.getEntityManager().persist(item);
                        }
                        // Attachments are saved for every type except TEXT, even when the record
                        // itself already existed.
                        if(item.getFileList()!=null&&item.getType()!=RecordTimeType.TEXT) {
                            for (RecordTimeFile file : item.getFileList()) {
                                updateRecordTimeFile(file);
                            }
                        }
                    }
                }catch (Exception e){
                    // Any exception ends the loop, so records after the failing one in the list
                    // are not saved.
                    e.printStackTrace();
                }
            }};
        t.setDaemon(true);
        t.start();
    }

    /** 保存或更新备忘录附件 */
	public void updateRecordTimeFile(RecordTimeFile recordTimeFile)throws Exception{
        // Insert-or-update on the attachment id; a new row is stored whole.
        RecordTimeFile  file = application.getEntityManager().get(RecordTimeFile.class, recordTimeFile.getId());
        if (file == null) {
            application.getEntityManager().persist(recordTimeFile);
        }else{
            // An existing row gets only its upload flag and server file id updated, so its local
            // path, status and session ids stay as they are.
            ContentValues values = new ContentValues();
            values.put("FILE_UPLOADED", recordTimeFile.getFileUploaded());
            // A null server file id leaves the stored FILE_ID unchanged instead of clearing it.
            if(recordTimeFile.getFileId()!=null){
                values.put("FILE_ID", recordTimeFile.getFileId().toString());
            }
            application.getEntityManager().update(RecordTimeFile.class, values, QueryWhereUtil.toWhereClause("ID"), new Object[] { recordTimeFile.getId() });
        }
    }

	/** 获得备忘录JSON格式数据 */
	public JSONArray getRecordJsonArr(String where,Object[] value,int start, int limit) {
        // The where clause and values are passed straight to the query; start and limit select the
        // page, e.g. start=20, limit=20 gives the third through... rather, records 21 to 40
        // counting from the newest.
        JSONArray array = new JSONArray();
        try {
            List<RecordTime> timeList = application.getEntityManager().query(RecordTime.class, where, value, "CREATE_DATE desc ", start,limit);
            for (RecordTime rd : timeList) {
                JSONObject obj = new JSONObject();
                obj.put("id", rd.getRecordId());
                // A record with no type is reported as TEXT.
                obj.put("type", rd.getType() == null ? RecordTimeType.TEXT.name() : rd.getType().name());
                // Only LINK records carry the share URL, title and description, under upper-case
                // keys unlike the other fields.
                if (rd.getType() != null && rd.getType() == RecordTimeType.LINK) {
                    obj.put("LINK_URL", rd.getShareURL());
                    obj.put("LINK_TITLE", rd.getShareTitle());
                    obj.put("LINK_DESC", rd.getShareDesc());
                }
                obj.put("content", rd.getContent());
                if(rd.getCreateDate()!=null) {
                    obj.put("createDate", DateUtil.dateToString(rd.getCreateDate()));
                }
                obj.put("remind", rd.getRemind());
                if(rd.getRemindTime()!=null) {
                    obj.put("remindTime", DateUtil.dateToString(rd.getRemindTime()));
                }
                // One extra query per record loads its attachments, so a page of 20 records issues
                // 21 queries.
                List<RecordTimeFile> fl= application.getEntityManager().query(RecordTimeFile.class, QueryWhereUtil.toWhereClause("RECORD_ID"), new Object[] { rd.getRecordId() }, null);
                JSONArray fileArr = new JSONArray();
                for (RecordTimeFile rf : fl) {
                    JSONObject fileObj = new JSONObject();
                    fileObj.put("id", rf.getId());
                    if (!TextUtils.isEmpty(rf.getFileName())) {
                        fileObj.put("fileName", rf.getFileName());
                    }
                    if (rf.getFileSize() != null) {
                        fileObj.put("fileSize", rf.getFileSize());
                    }
                    if(rf.getVoiceLength()!=null){
                        fileObj.put("voiceLength", rf.getVoiceLength());
                    }
                    fileObj.put("fileUploaded", rf.getFileUploaded());
                    if (!TextUtils.isEmpty(rf.getFileId())) {
                        fileObj.put("fileId", rf.getFileId());
                    }
                    fileArr.put(fileObj);
                }
                // The files key is left out completely when a record has no attachments, rather
                // than sent as an empty array.
                if(fileArr.length()>0) {
                    obj.put("files", fileArr);
                }
                array.put(obj);
            }
        }catch (Exception exception){
            // An exception stops the loop, and the records built up to that point are still
            // returned.
            Logger.e(exception.getMessage(), exception);
        }
        return array;
    }

	/** 新建计划 */
	public void newSavePlan(Activity activity, RecordTime freeTips) {
        // The plan is a new TEXT record whose content is the original content with a fixed prefix;
        // the original record is not changed here.
        RecordTime recordTime = new RecordTime();
        recordTime.setContent("[完成事项] " + freeTips.getContent());
        recordTime.setType(RecordTimeType.TEXT);
        // Null source fields are turned into empty strings before upload.
        recordTime.setSource(freeTips.getSource()==null?"":freeTips.getSource());
        recordTime.setSourceId(freeTips.getSourceId()==null?"":freeTips.getSourceId());
        recordTime.setSourceExtendId(freeTips.getSourceExtendId()==null?"":freeTips.getSourceExtendId());
        // The call passes finishActivity=false, so the calling screen stays open.
        uploadTtxt(activity, false, recordTime);
    }

	/** 上传文字 */
	public void uploadTtxt(final Activity activity, final boolean finishActivity, RecordTime record){
        // The payload always has remind=false and an empty remindTime; only content, source and
        // sourceId come from the record.
        JSONObject parms = new JSONObject();
        JsonUtil.setString(parms,"content",record.getContent());
        JsonUtil.setString(parms,"type",RecordTimeType.TEXT.toString());
        JsonUtil.setBoolean(parms,"remind",false);
        JsonUtil.setString(parms,"remindTime","");
        JsonUtil.setString(parms,"source",TextUtils.isEmpty(record.getSource())?"":record.getSource());
        JsonUtil.setString(parms,"sourceId",TextUtils.isEmpty(record.getSourceId())?"":record.getSourceId());
        Invoke invoke = new Invoke(activity);
        // The request is asynchronous, and both callbacks use the activity passed in here rather
        // than the field.
        invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.addFreeTips, parms, new SuccessCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject ret) {
                try {
                    boolean success = ret.getBoolean("success");
                    if (success) {
                        ToastUtil.showToast(activity, activity.getResources().getString(R.string.add_customer_success));
                        // The server's "messages" object is turned into a RecordTime and stored
                        // locally, so the local copy carries server-assigned ids.
                        RecordTime recordTime = JsonUtil.getItemRecord(ret.getJSONObject("messages"));
                        application.getEntityManager().persist(recordTime);
                        if(finishActivity){
                            // When finishing, the raw "messages" JSON goes back to the caller as
                            // the "txtjson" extra with RESULT_OK.
                            Intent intent = activity.getIntent();
                            intent.putExtra("txtjson",ret.getJSONObject("messages").toString());
                            activity.setResult(activity.RESULT_OK,intent);
                            activity.finish();
                        }
                    } else {
                        ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_hand_fail));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_hand_fail));
            }
        });
    }

	/**上传附件*/
	public void  uploadRecordFile(final Activity activity, final boolean finishActiivty,final  RecordTime recordTime){
        // A null or empty attachment list returns without any request or feedback.
        if(recordTime.getFileList()==null||recordTime.getFileList().size()==0)
            return;
        JSONObject parms = new JSONObject();
        try {
            if(!TextUtils.isEmpty(recordTime.getContent())){
                parms.put("content", recordTime.getContent());
            }

            parms.put("type", RecordTimeType.FILE.toString());
            // Only the first attachment's name and size are sent, even if the list holds more.
            RecordTimeFile file = recordTime.getFileList().get(0);
            JSONObject fileObj = new JSONObject();
            fileObj.put("fileName", file.getFileName());
            fileObj.put("fileSize", file.getFileSize());
            JSONArray arr = new JSONArray();
            arr.put(fileObj);
            parms.put("files", arr);
            Invoke invoke = new Invoke(activity);
            invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.addFreeTips, parms, new SuccessCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject ret) {
                    try {
                        boolean success = ret.getBoolean("success");
                        if (success) {
                            ToastUtil.showToast(activity, activity.getResources().getString(R.string.handler_success));
                            RecordTime time =  JsonUtil.getItemRecord(ret.getJSONObject("messages"));
                            application.getEntityManager().persist(time);
                            // The first attachment in the server's reply is paired with the first
                            // local attachment, whose file path it takes over.
                            RecordTimeFile file = time.getFileList().get(0);
                            file.setRecordId(time.getRecordId());
                            file.setFilePath(recordTime.getFileList().get(0).getFilePath());
                            // A fresh upload session id plus status sending is exactly what
                            // findWaitUploadFile selects, so the row stays pending until its
                            // status changes.
                            file.setUploadSessionId(UUID.randomUUID().toString());
                            file.setStatuse(RecordFileStatuse.sending);
                            application.getEntityManager().persist(file);
                            // Persisting must come before this call so the queued file already has
                            // a stored row that can be updated by id.
                            RecordTimeService.getInstance(activity).uploadFile(file);
                            if(finishActiivty){
                                activity.setResult(activity.RESULT_OK);
                                activity.finish();
                            }
                        } else {
                            ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_hand_fail));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new FailureCallback() {
                @Override
                public void onFailure(Throwable e) {
                    ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_hand_fail));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

	/** 上传图片 */
	public void  uploadRecordImg(final Activity activity, final boolean finishActiivty, final boolean uploadThumb, final RecordTime recordTime){
        if(recordTime.getFileList()==null||recordTime.getFileList().size()==0)
            return;
            // Compression runs on a daemon thread; the server request goes out only after every
            // file has been processed.
            Thread t = new Thread(){
                public void run() {
                try{
                    //采取压缩的方式 生成缩略图
                    for(RecordTimeFile recordTimeFile:recordTime.getFileList()) {
                        // Null entries and files missing on disk are skipped; they keep their
                        // original name, path and size and get no thumbnail.
                        if(recordTimeFile==null||recordTimeFile.getFilePath()==null||!new File(recordTimeFile.getFilePath()).exists()) {
                            continue;
                        }
                        File fromFile =  new File(recordTimeFile.getFilePath());
                        if(fromFile == null || !fromFile.exists()){
                            continue;
                        }
                        // Each compressed copy gets its own file named by a random UUID, created
                        // through the application's file service.
                        String targetFilePath =application.getFileService().creatImRecordTime(UUID.randomUUID().toString()).getAbsolutePath();
                        //压缩的尺寸
                        int size = 200;
                        // The size value is 200 when uploadThumb is true and 50 otherwise, and is
                        // passed to BitmapUtil.compressFileToFile.
                        if(!uploadThumb){ //压缩文件
                            size = 50;
                        }
                        BitmapUtil.compressFileToFile(fromFile, new File(targetFilePath), size);
                        File targetFile = new File(targetFilePath);
                        if(targetFile!=null&&targetFile.exists()){
                            // With uploadThumb set, the compressed file replaces the original as
                            // the attachment's name, path and size, so the compressed copy is what
                            // gets uploaded.
                            if (uploadThumb) {
                                recordTimeFile.setFileName(targetFile.getName());
                                recordTimeFile.setFilePath(targetFile.getAbsolutePath());
                                recordTimeFile.setFileSize(targetFile.length());
                            }
                            // In both modes the compressed file becomes the thumbnail path.
                            recordTimeFile.setThumbnailPath(targetFile.getAbsolutePath());
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                } finally {
                    // The finally block runs after an exception too, so the upload is still posted
                    // with whatever files were processed; only a null activity stops it.
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            uploadRecordImgs(activity, finishActiivty, recordTime);
                        }
                    });
                }
            };
        };
        t.setDaemon(true);
        t.start();
    }

    /** 上传图片内容 */
    private void uploadRecordImgs(final Activity activity, final boolean finishActiivty,final RecordTime recordTime){
        try {
            if (recordTime.getFileList() != null && recordTime.getFileList().size() != 0) {
                JSONObject parms = new JSONObject();
                if (!TextUtils.isEmpty(recordTime.getContent())) {
                    parms.put("content", recordTime.getContent());
                }
                parms.put("type", RecordTimeType.IMAGE.toString());
                JSONArray arr = new JSONArray();
                // Name and size come from the possibly compressed file, so the server sees the
                // compressed size when uploadThumb was set.
                for (RecordTimeFile file : recordTime.getFileList()) {
                    JSONObject fileObj = new JSONObject();
                    fileObj.put("fileName", file.getFileName());
                    fileObj.put("fileSize", file.getFileSize());
                    arr.put(fileObj);
                }
                parms.put("files", arr);
                Invoke invoke = new Invoke(activity);
                invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.addFreeTips, parms, new SuccessCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject ret) {
                        try {
                            boolean success = ret.getBoolean("success");
                            if (success) {
                                ToastUtil.showToast(activity, activity.getResources().getString(R.string.handler_success));
                                RecordTime time = JsonUtil.getItemRecord(ret.getJSONObject("messages"));
                                application.getEntityManager().persist(time);
                                // Reply attachment i is paired with request attachment i for its
                                // path and thumbnail, so the reply must list them in the same
                                // order and number.
                                for (int i = 0; i < time.getFileList().size(); i++) {
                                    RecordTimeFile file = time.getFileList().get(i);
                                    file.setRecordId(time.getRecordId());
                                    file.setFilePath(recordTime.getFileList().get(i).getFilePath());
                                    file.setThumbnailPath(recordTime.getFileList().get(i).getThumbnailPath());
                                    file.setUploadSessionId(UUID.randomUUID().toString());
                                    file.setStatuse(RecordFileStatuse.sending);
                                    application.getEntityManager().persist(file);
                                    RecordTimeService.getInstance(activity).uploadFile(file);
                                }
                                if (finishActiivty) {
                                    activity.setResult(activity.RESULT_OK);
                                    activity.finish();
                                }
                            } else {
                                Toast.makeText(activity, activity.getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable e) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /** 上传链接 */
    public void  uploadRecordLink(final Activity activity, final boolean finishActiivty, final boolean uploadThumb,final  RecordTime recordTime){
        // Same compression pass as uploadRecordImg, except an empty or null list is allowed and
        // just leads to a request without files.
        Thread t = new Thread(){
            public void run() {
                try{
                    if(recordTime.getFileList()!=null&&recordTime.getFileList().size()>0) {
                        for (RecordTimeFile recordTimeFile : recordTime.getFileList()) {
                            if (recordTimeFile == null || recordTimeFile.getFilePath() == null || !new File(recordTimeFile.getFilePath()).exists()) {
                                continue;
                            }
                            File fromFile = new File(recordTimeFile.getFilePath());
                            if (fromFile == null || !fromFile.exists()) {
                                continue;
                            }
                            // The target file is created before compression; a missing result is
                            // skipped with continue.
                            String targetFilePath = application.getFileService().creatImRecordTime(UUID.randomUUID().toString()).getAbsolutePath();
                            //压缩的尺寸
                            int size = 200;
                            if (!uploadThumb) { //压缩文件
                                size = 50;
                            }
                            BitmapUtil.compressFileToFile(fromFile, new File(targetFilePath), size);
                            File targetFile = new File(targetFilePath);
                            if (targetFile == null || !targetFile.exists()) {
                                continue;
                            }
                            // As in uploadRecordImg, uploadThumb decides whether the compressed
                            // copy replaces the original or only serves as the thumbnail.
                            if (uploadThumb) {
                                recordTimeFile.setFileName(targetFile.getName());
                                recordTimeFile.setFilePath(targetFile.getAbsolutePath());
                                recordTimeFile.setFileSize(targetFile.length());
                            }
                            recordTimeFile.setThumbnailPath(targetFile.getAbsolutePath());
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                } finally {
                    // Even after an exception, the link request is posted to the UI thread unless
                    // the activity is null.
                    if (activity == null) {
                        return;
                    }
                    // This calls the three-argument private overload that sends the request, not
                    // this method again.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            uploadRecordLink(activity, finishActiivty, recordTime);
                        }
                    });
                }
            };
        };
        t.setDaemon(true);
        t.start();
    }

    /** 上传链接内容 */
    private void uploadRecordLink(final Activity activity, final boolean finishActiivty,final  RecordTime recordTime){
        try {
            JSONObject parms = new JSONObject();
            if (!TextUtils.isEmpty(recordTime.getContent())) {
                parms.put("content", recordTime.getContent());
            }
            parms.put("type", RecordTimeType.LINK.toString());
            // The files key is added only when attachments exist.
            if (recordTime.getFileList() != null && recordTime.getFileList().size() > 0) {
                JSONArray arr = new JSONArray();
                for (RecordTimeFile file : recordTime.getFileList()) {
                    JSONObject fileObj = new JSONObject();
                    fileObj.put("fileName", file.getFileName());
                    fileObj.put("fileSize", file.getFileSize());
                    arr.put(fileObj);
                }
                parms.put("files", arr);
            }
            Invoke invoke = new Invoke(activity);
            invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.addFreeTips, parms, new SuccessCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject ret) {
                    try {
                        boolean success = ret.getBoolean("success");
                        if (success) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.handler_success), Toast.LENGTH_SHORT).show();
                            RecordTime time = JsonUtil.getItemRecord(ret.getJSONObject("messages"));
                            application.getEntityManager().persist(time);
                            // Attachments in the reply are paired by index with the request's
                            // list, as in uploadRecordImgs.
                            if(time.getFileList()!=null&&time.getFileList().size()>0) {
                                for (int i = 0; i < time.getFileList().size(); i++) {
                                    RecordTimeFile file = time.getFileList().get(i);
                                    file.setRecordId(time.getRecordId());
                                    file.setFilePath(recordTime.getFileList().get(i).getFilePath());
                                    file.setThumbnailPath(recordTime.getFileList().get(i).getThumbnailPath());
                                    file.setUploadSessionId(UUID.randomUUID().toString());
                                    file.setStatuse(RecordFileStatuse.sending);
                                    application.getEntityManager().persist(file);
                                    RecordTimeService.getInstance(activity).uploadFile(file);
                                }
                            }
                            if (finishActiivty) {
                                activity.setResult(activity.RESULT_OK);
                                activity.finish();
                            }
                        } else {
                            Toast.makeText(activity, activity.getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new FailureCallback() {
                @Override
                public void onFailure(Throwable e) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 列表点击事件处理 */
    public void setListViewItemClick(final RecordTime recordTime, final PriorityListener listener) {
        if(recordTime==null){
            return;
        }
        List<ImageTextBaseDialog.Item> items= new ArrayList<>();
        // The reminder flag decides between the three-action dialog and direct editing.
        if(recordTime.getRemind()){
            items.add(new ImageTextBaseDialog.Item(activity.getString(R.string.delete), R.drawable.memo_delete, new View.OnClickListener() {
                public void onClick(View v) {
                    delRecordTime(recordTime,listener);
                }
            }));
            items.add(new ImageTextBaseDialog.Item(activity.getString(R.string.updated), R.drawable.memo_edit, new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(activity, RecordTimeRemindActivity.class);
                    intent.putExtra("remindTime",recordTime);
                    // Request code 1001 is shared by the edit, follow-up and text screens, so the
                    // caller's onActivityResult cannot tell them apart by code.
                    activity.startActivityForResult(intent, 1001);
                }
            }));
            // Finishing depends on the memo's source; a source that matches none of the three
            // names does nothing.
            items.add(new ImageTextBaseDialog.Item(activity.getString(R.string.finish), R.drawable.memo_commit, new View.OnClickListener() {
                public void onClick(View v) {
                    // A null source is treated like a plain memorandum: a completed copy is
                    // created and the original is deleted on the server.
                    if(recordTime.getSource()==null||recordTime.getSource().equals(MemoType.memorandum.name())) {
                        newSavePlan(activity, recordTime);
                        remove(recordTime,listener);
                    }else if(recordTime.getSource().equals(MemoType.personalContact.name())){
                        newSavePlan(activity,recordTime);
                        loadContactFollow(recordTime);
                        remove(recordTime,listener);
                    }else if(recordTime.getSource().equals(MemoType.customerContact.name())) {
                        try {
                            // The base-data check runs before the screen opens; any exception,
                            // including a sourceExtendId that does not parse as a Long, is
                            // swallowed and the screen is not opened.
                            CrmBaseDataService.getInstance(activity).checkBadeData(activity);
                            Intent intent = new Intent(activity, FollowAddActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("contactList",getContactList(Long.valueOf(recordTime.getSourceExtendId())));
                            bundle.putSerializable("freeTips",recordTime);
                            intent.putExtras(bundle);
                            activity.startActivityForResult(intent, 1001);
                        }catch (Exception e){
                        }
                    }
                }
            }));
            // Three items are built, matching the count passed to the dialog.
            new ImageTextBaseDialog(activity,3).createItems(items).showN();
        }else{
            // Memos without a reminder open the text screen with the record passed as a
            // serializable extra.
            Intent intent = new Intent(activity, RecordTimeTxtActivity.class);
            intent.putExtra("RecordTime", recordTime);
            activity.startActivityForResult(intent, 1001);
        }
    }

    /** 加载联系人跟进 */
    private void loadContactFollow(RecordTime recordTime){
        JSONObject jsonObject = new JSONObject();
        // sourceId must be non-null here; it is sent as the contact of the follow-up.
        JsonUtil.setString(jsonObject,"contact",recordTime.getSourceId().toString());
        JsonUtil.setString(jsonObject,"followupContent",recordTime.getContent());
        // The follow-up date is the current time, formatted by DateUtil.
        JsonUtil.setString(jsonObject,"followupDate", DateUtil.dateToString(new Date()));
        Invoke invoke = new Invoke(activity);
        invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.addFollowup, jsonObject, new SuccessCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject ret) {
                try {
                    boolean success = ret.getBoolean("success");
                    if (success) {
                        // A reply counts as done only if success is true and "messages" holds an
                        // id; otherwise a failure toast is shown.
                        if(!ret.getJSONObject("messages").has("id")){
                            ToastUtil.showToast(activity, 0, activity.getResources().getString(R.string.toast_load_fail));
                            return;
                        }
                        ToastUtil.showToast(activity, 0, activity.getResources().getString(R.string.toast_load_success));
                    }else{
                        ToastUtil.showToast(activity, 0, activity.getResources().getString(R.string.toast_load_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                ToastUtil.showToast(activity, 0, activity.getResources().getString(R.string.toast_load_fail));
            }
        });
    }

    /** 获取客户联系人下拉列表 */
    private ArrayList<DropItem> getContactList(Long crmId){
        ArrayList<DropItem> items=new ArrayList<>();
        try{
            List<CrmContact> list= CrmContactService.newInstance(activity).getCusContacts(crmId);
            if (list != null) {
                for(CrmContact c :list){
                    // On any exception the items collected so far are returned, possibly an empty
                    // list.
                    if(c.getId()!=null && !TextUtils.isEmpty(c.getName())) {
                        DropItem dropItem = new DropItem();
                        dropItem.key = c.getId();
                        dropItem.value = c.getName();
                        items.add(dropItem);
                    }
                }
            }
        }catch (Exception e){}
        return items;
    }

	/**删除备忘录*/
	public void delRecordTime(final RecordTime recordTime,
			final PriorityListener listener) {
		// An empty title makes the dialog show its default prompt.
		delRecordTime("", recordTime, listener);
	}

	/**删除备忘录*/
	public void delRecordTime(String title, final RecordTime recordTime,
			final PriorityListener listener) {
		// Confirming dismisses the dialog and then starts the server delete; cancel only closes
		// it.
		final CustomDialog dialogView = new CustomDialog(activity, R.layout.dialog_view, R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
        dialogView.setTitle("提示");
		dialogView.getTextTitle().setText(
				TextUtils.isEmpty(title) ? "是否删除这条记录?" : title);
        dialogView.setCancelable(false);
        dialogView.showD();
        dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialogView != null && dialogView.isShowing()) {
                    dialogView.dismiss();
                }
                remove(recordTime, listener);
            }
        });
        dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogView.dismiss();
            }
        });
	}

	/** remove */
	public void remove(final RecordTime recordTime,final PriorityListener listener) {
        // The server is asked first; the local row, the list refresh and the scheduled reminder
        // are removed only after a success reply.
        JSONObject parms = new JSONObject();
        JsonUtil.setString(parms,"id",String.valueOf(recordTime.getRecordId()));
        Invoke invoke = new Invoke(activity);
        invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.deleteFreeTips, parms, new SuccessCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject ret) {
                try {
                    boolean success = ret.getBoolean("success");
                    if (success) {
                        ToastUtil.showToast(activity, 0, activity.getResources().getString(R.string.handler_success));
                        application.getEntityManager().delete(RecordTime.class, recordTime.getRecordId());
                        listener.refreshPriorityUI();
                        PlanRemind.removeRemind(activity,recordTime.getRecordId());
                    } else {
                        ToastUtil.showToast(activity, 0, activity.getResources().getString(R.string.toast_hand_fail));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                ToastUtil.showToast(activity, 0, activity.getResources().getString(R.string.toast_hand_fail));
            }
        });
    }
	/**
	 * Variant for detail screens: on success it deletes the local row and finishes the activity
	 * with RESULT_OK, without a success toast or a reminder cancel.
	 */
	public void remove(final RecordTime recordTime) {
        JSONObject parms = new JSONObject();
        JsonUtil.setString(parms,"id",String.valueOf(recordTime.getRecordId()));
        Invoke invoke = new Invoke(activity);
        invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.deleteFreeTips, parms, new SuccessCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject ret) {
                try {
                    boolean success = ret.getBoolean("success");
                    if (success) {
                        application.getEntityManager().delete(RecordTime.class, recordTime.getRecordId());
                        activity.setResult(activity.RESULT_OK);
                        activity.finish();
                    } else {
                        ToastUtil.showToast(activity, 0, activity.getResources().getString(R.string.toast_hand_fail));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                ToastUtil.showToast(activity, 0, activity.getResources().getString(R.string.toast_hand_fail));
            }
        });

    }

}

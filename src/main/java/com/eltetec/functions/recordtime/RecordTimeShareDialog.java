/*
 * A dialog of actions for one recorded item: set a reminder, view or edit it, delete it, and share
 * it to three chat targets. createView wires every button. The record type sets the label and
 * action of the view/edit button and whether the share row appears. Each share handler picks the
 * ShareBuilder type for that record type, using body for text and file paths and recordTime for
 * images and links. Delete and edit go through a confirmation or input dialog and then call the
 * server through Invoke. On success they update the local entity store and call
 * listener.refreshPriorityUI so the owning screen reloads.
 */
package com.eltetec.functions.recordtime;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.chat.zone.ZoneService;
import com.eltetec.entity.PlanRemind;
import com.eltetec.entity.RecordTime;
import com.eltetec.entity.RecordTimeFile;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.utils.share.LinkShareInfo;
import com.eltetec.utils.share.ShareBuilder;
import com.eltetec.utils.share.ShareType;
import com.eltetec.widgets.BaseDialog;
import com.eltetec.widgets.CustomDialog;
import com.bradatro.oa.widget.EditInputDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public class RecordTimeShareDialog extends BaseDialog {
    private Activity activity;
    private EltetecApplication application;
    /**
     * Chooses the controls and share paths: FILE and LINK relabel the edit button, LINK opens a
     * browser instead of editing, and IMAGE hides the share row.
     */
    private RecordTimeType type;
    /**
     * For TEXT records this is the text to share. For FILE records it is the local file path that
     * isFileExists checks before sharing.
     */
    private String body;
    private RecordTime recordTime;
    /**
     * Activity opened with request code 1001 to set a reminder; the record is passed as the
     * "remindTime" extra.
     */
    private Class jumpActivityRemind;
    /**
     * Editor activity for the record. When it is null, editing falls back to the inline content
     * dialog in showUpdateTitle.
     */
    private Class jumpActivityToUpdate;
    /**
     * Called after a successful delete or content update so the owning screen can reload its data.
     */
    private PriorityListener listener;

    public RecordTimeShareDialog(Activity activity,
            RecordTimeType type, String body, RecordTime recordTime,
            Class jumpActivityRemind, Class jumpActivityToUpdate,
            PriorityListener listener) {
        super(activity);
        this.activity = activity;
        // The cast requires the host application to be an EltetecApplication, whose file service
        // holds share copies and whose entity manager holds the local records.
        application = (EltetecApplication) activity.getApplication();
        this.type = type;
        this.body = body;
        this.recordTime = recordTime;
        this.jumpActivityRemind = jumpActivityRemind;
        this.jumpActivityToUpdate = jumpActivityToUpdate;
        this.listener = listener;
    }

    /**
     * BaseDialog calls this to build the content. Each action closes this dialog after acting;
     * delete calls dismiss directly, right after opening its own confirmation dialog.
     */
    @Override
    protected void createView() {
        setContentView(R.layout.record_time_share_dialog);

        TextView set_remind = (TextView) findViewById(R.id.set_remind);
        set_remind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, jumpActivityRemind);
                intent.putExtra("remindTime", recordTime);
                // Both this launch and the editor launch below use request code 1001, so the
                // caller's onActivityResult receives both under the same code.
                activity.startActivityForResult(intent, 1001);
                dismissD();
            }
        });

        TextView modify_record_time = (TextView) findViewById(R.id.modify_record_time);
        // Only LINK gets a different handler below, so a FILE record shows the view label but
        // still runs the edit path.
        if (type == RecordTimeType.FILE || type == RecordTimeType.LINK) {
            modify_record_time.setText("查看");
        }
        if(type==RecordTimeType.LINK){
            modify_record_time.setOnClickListener(new View.OnClickListener() {
                     @Override
                public void onClick(View arg0) {
                    // Opens the record's stored share URL in ZoneService's browser screen.
                    String url = recordTime.getShareURL();
                    com.eltetec.chat.zone.ZoneService.startBrowserActivity(
                            url, activity);
                    dismissD();
                }

            });
        }else{
            modify_record_time.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        // Without an editor activity, the content is edited in place and saved
                        // through updateTitle.
                        if (null == jumpActivityToUpdate) {
                        	showUpdateTitle();
                            dismissD();

                        } else {
                            Intent i = new Intent(activity, jumpActivityToUpdate);
                            i.putExtra("RecordTime", recordTime);
                            activity.startActivityForResult(i, 1001);
                            dismissD();
                        }
                    }
                });
        }
        TextView delete_record_time = (TextView) findViewById(R.id.delete_record_time);
        // Deleting only opens the confirmation dialog; nothing is sent until the user confirms
        // there.
        delete_record_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                delRecordTime();
                dismiss();
            }
        });

        // IMAGE records get no share row, so the three share listeners below are attached only for
        // TEXT, FILE and LINK records.
        if (type == RecordTimeType.IMAGE) {
            findViewById(R.id.share_ll).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.share2gx)).setOnClickListener(new View.OnClickListener() {

                        @SuppressWarnings("unchecked")
                        @Override
                        public void onClick(View view) {

                            if (type == RecordTimeType.TEXT) {
                                ShareBuilder.share(ShareType.text_2_gx_chat,activity, body);
                            } else if (type == RecordTimeType.FILE) {
                                // A FILE share needs the file on local storage. isFileExists shows
                                // a toast asking the user to download it first when it is missing,
                                // and the dialog still closes.
                                if (isFileExists(body)) {
                                    ShareBuilder.share(ShareType.file_2_gx_chat, activity,  body);
                                }

                            } else if (type == RecordTimeType.IMAGE) {
                                // Images are shared one at a time. Each file is compressed at
                                // quality 100 into a new file with a random UUID name ending in
                                // .jpg, and that copy is shared. The first null entry, empty path
                                // or missing file returns from onClick, which skips the remaining
                                // images and the dismissD call.
                                if (recordTime == null
                                        || recordTime.getFileList() == null) {
                                    return;
                                }
                                ArrayList<RecordTimeFile> timeFiles = recordTime.getFileList();
                                for (int i = 0; i < timeFiles.size(); i++) {
                                    RecordTimeFile timeFile = timeFiles.get(i);
                                    if (timeFile == null || TextUtils.isEmpty(timeFile.getFilePath())) {
                                        return;
                                    }
                                    File file = new File(timeFile.getFilePath());

                                    if (file == null || !file.exists()) {
                                        return;
                                    }

                                    // shareFile stays null if creating the copy throws, and the
                                    // exists check below then skips this image without stopping
                                    // the loop.
                                    File shareFile = null;
                                    try {
                                        shareFile = application.getFileService().creatImRecordTime(UUID.randomUUID().toString() + ".jpg");
                                        BitmapUtil.compressFileToFile(file, shareFile, 100);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (shareFile != null && shareFile.exists()) {
                                        ShareBuilder.share( ShareType.img_2_gx_chat, RecordTimeShareDialog.this.activity,
                                       		 new String[]{shareFile.getAbsolutePath()});
                                    }
                                }
                            } else if (type == RecordTimeType.LINK) {
                                // A link share uses the thumbnail of the first attached file when
                                // there is one, plus the record's share title, description and
                                // URL.
                                LinkShareInfo linkShareInfo = new LinkShareInfo();
                                if (recordTime.getFileList() != null
                                        && recordTime.getFileList().size() > 0) {
                                    linkShareInfo.setImgLocalUrl(recordTime.getFileList().get(0).getThumbnailPath());
                                }
                                linkShareInfo.setSubject(recordTime.getShareTitle());
                                linkShareInfo.setContent(recordTime.getShareDesc());
                                linkShareInfo.setUrl(recordTime.getShareURL());
                                ShareBuilder.share(ShareType.link_2_gx_chat,
                                		RecordTimeShareDialog.this.activity, linkShareInfo);
                            }

                            dismissD();
                        }
                    });

            ((TextView) findViewById(R.id.share2wx)).setOnClickListener(new View.OnClickListener() {

                        @SuppressWarnings("unchecked")
                        @Override
                        public void onClick(View view) {
                            // Same structure as the internal chat share, except that images are
                            // sent as plain files with file_2_wx, one share call per compressed
                            // copy.
                            if (type == RecordTimeType.TEXT) {
                            	ShareBuilder.share(ShareType.text_2_wx, activity, body);
                            } else if (type == RecordTimeType.FILE) {
                                if (isFileExists(body)) {
                                	ShareBuilder.share(ShareType.file_2_wx, activity,
                                			body);
                                }
                            } else if (type == RecordTimeType.IMAGE) {

                                if (recordTime == null
                                        || recordTime.getFileList() == null) {
                                    return;
                                }
                                ArrayList<RecordTimeFile> timeFiles = recordTime
                                        .getFileList();
                                for (int i = 0; i < timeFiles.size(); i++) {
                                    RecordTimeFile timeFile = timeFiles.get(i);
                                    if (timeFile == null
                                            || TextUtils.isEmpty(timeFile
                                                    .getFilePath())) {
                                        return;
                                    }
                                    File file = new File(
                                            timeFile.getFilePath());

                                    if (file == null || !file.exists()) {
                                        return;
                                    }

                                    File shareFile = null;
                                    try {
                                        shareFile = application
                                                .getFileService()
                                                .creatImRecordTime(
                                                        UUID.randomUUID()
                                                                .toString()
                                                                + ".jpg");
                                        BitmapUtil.compressFileToFile(file, shareFile, 100);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (shareFile != null
                                            && shareFile.exists()) {
                                        ShareBuilder.share(ShareType.file_2_wx,
                                                activity, shareFile.getAbsolutePath());
                                    }
                                }
                            } else if (type == RecordTimeType.LINK) {
                                LinkShareInfo linkShareInfo = new LinkShareInfo();
                                if (recordTime.getFileList() != null
                                        && recordTime.getFileList().size() > 0) {
                                    linkShareInfo.setImgLocalUrl(recordTime
                                            .getFileList().get(0)
                                            .getThumbnailPath());
                                }
                                linkShareInfo.setSubject(recordTime.getShareTitle());
                                linkShareInfo.setContent(recordTime.getShareDesc());
                                linkShareInfo.setUrl(recordTime.getShareURL());
                                ShareBuilder.share(ShareType.link_2_wx,
                                        activity, linkShareInfo);
                            }

                            dismissD();
                        }
                    });

            ((TextView) findViewById(R.id.share2qq)).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            // Same routing as the other two targets, using the QQ share types;
                            // images are again sent one by one as files.
                            if (type == RecordTimeType.TEXT) {
                            	ShareBuilder.share(ShareType.text_2_qq, activity, body);
                            } else if (type == RecordTimeType.FILE) {
                                if (isFileExists(body)) {
                                	ShareBuilder.share(ShareType.file_2_qq, activity,body);
                                }
                            } else if (type == RecordTimeType.IMAGE) {
                                // Before sharing images, setLocal copies locally stored paths onto
                                // the record's files. A failure there is only logged, and sharing
                                // goes on with the paths the record already had.
                                try {
                                	setLocal();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (recordTime == null
                                        || recordTime.getFileList() == null) {
                                    return;
                                }
                                ArrayList<RecordTimeFile> timeFiles = recordTime
                                        .getFileList();
                                for (int i = 0; i < timeFiles.size(); i++) {
                                    RecordTimeFile timeFile = timeFiles.get(i);
                                    if (timeFile == null
                                            || TextUtils.isEmpty(timeFile
                                                    .getFilePath())) {
                                        return;
                                    }
                                    File file = new File(
                                            timeFile.getFilePath());

                                    if (file == null || !file.exists()) {
                                        return;
                                    }

                                    File shareFile = null;
                                    try {
                                        shareFile = application
                                                .getFileService()
                                                .creatImRecordTime(
                                                        UUID.randomUUID()
                                                                .toString()
                                                                + ".jpg");
                                        BitmapUtil.compressFileToFile(file,
                                                shareFile, 100);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (shareFile != null
                                            && shareFile.exists()) {
                                        ShareBuilder.share(ShareType.file_2_qq,
                                                activity, shareFile.getAbsolutePath());
                                    }
                                }
                            } else if (type == RecordTimeType.LINK) {
                                LinkShareInfo linkShareInfo = new LinkShareInfo();
                                if (recordTime.getFileList() != null
                                        && recordTime.getFileList().size() > 0) {
                                    linkShareInfo.setImgLocalUrl(recordTime
                                            .getFileList().get(0)
                                            .getThumbnailPath());
                                }
                                linkShareInfo.setSubject(recordTime.getShareTitle());
                                linkShareInfo.setContent(recordTime.getShareDesc());
                                linkShareInfo.setUrl(recordTime.getShareURL());
                                ShareBuilder.share(ShareType.link_2_qq,
                                        activity, linkShareInfo);
                            }

                            dismissD();
                        }
                    });

        }
    }

	/**
	 * Looks up each attached file by id in the local entity store and copies its file path, upload
	 * and download session ids and thumbnail path onto the record's entry. Entries with no stored
	 * copy keep their values, and recordTime's list is changed in place, so later shares see the
	 * new paths.
	 */
	private void setLocal() throws Exception {
		if (recordTime.getFileList() == null)
			return;
		for (RecordTimeFile timeFile : recordTime.getFileList()) {
		    RecordTimeFile locFile = application.getEntityManager().get(RecordTimeFile.class, timeFile.getId());
		    if (null != locFile) {
		        timeFile.setFilePath(locFile.getFilePath());
		        timeFile.setUploadSessionId(locFile.getUploadSessionId());
		        timeFile.setDownLoadSessionId(locFile.getDownLoadSessionId());
		        timeFile.setThumbnailPath(locFile.getThumbnailPath());
		    }
		}
	}

    /** 删除这条记录 */
    public void delRecordTime() {

        // Only the two buttons are wired below. Confirming closes the dialog before remove sends
        // the request; cancelling just closes it.
        final CustomDialog dialogView = new CustomDialog(activity,
                R.layout.dialog_view, R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
        dialogView.setTitle("提示");
        dialogView.getTextTitle().setText("是否删除这条记录?");

        dialogView.setCancelable(false);
        dialogView.showD();

        dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The isShowing check keeps a second dismiss away from a dialog that has already
                // closed.
                if (dialogView != null && dialogView.isShowing()) {
                    dialogView.dismiss();
                }

                remove();
            }
        });

        dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogView.dismiss();
            }
        });

    }

    /**
	 * 删除一条优先处理的内容
	 */
	@SuppressWarnings("rawtypes")
	public void remove() {
		// The server delete is keyed by the record id sent as a string. Local changes happen only
		// when the reply has success set to true.
		JSONObject parms = new JSONObject();
		JsonUtil.setString(parms, "id", String.valueOf(recordTime.getRecordId()));
		Invoke invoke = new Invoke(activity);
		invoke.getPersonalCommandCall().jsonInvoke(
				CmdUrl.deleteFreeTips,
				parms,
				new SuccessCallback<JSONObject>() {

					@Override
					public void onResult(JSONObject result) {
						try {
							// getBoolean throws when "success" is missing; the catch below then
							// only logs it, and no toast appears.
							boolean success = result.getBoolean("success");
							if (success) {
								Toast.makeText(
										activity,
										activity.getResources().getString(
												R.string.handler_success), Toast.LENGTH_LONG).show();
								// On success the local row is deleted first, then the caller's
								// list is refreshed, then the local reminder with the same record
								// id is removed.
								application.getEntityManager().delete(RecordTime.class, recordTime.getRecordId());
								listener.refreshPriorityUI();
								// 删除本地提醒
								PlanRemind.removeRemind(activity, recordTime.getRecordId());
							} else {
								Toast.makeText(
										activity,
										activity.getResources().getString(R.string.toast_hand_fail),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable t) {
						// A failed call shows the same failure toast as a reply with success
						// false, and local data stays as it was.
						Toast.makeText(
								activity,
								activity.getResources().getString(R.string.toast_hand_fail),
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	
	/**
     * description:判断文件路径是否存在
     * 
     * @param filePath 文件路径
     * @return 存在true 否则false
     */
    private boolean isFileExists(String filePath) {
    	// A null path counts as missing. A missing file shows a toast asking for the source file
    	// to be downloaded, then false is returned.
    	boolean isExists = false;
        if (filePath != null && new File(filePath).exists()) {
            isExists = true;
        } else {
            ToastUtil.showToast(activity, 2, "请先下载源文件到本地");
        }
        return isExists;
    }
    
    // 修改任务标题

    private void showUpdateTitle() {
        // Holds the current content, or "" when it is null or empty, so an unchanged edit can be
        // recognised when the user confirms.
        final String fTitle = (TextUtils.isEmpty(recordTime.getContent()))?"":recordTime.getContent();
        final EditInputDialog dialogView = new EditInputDialog(activity,R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
        dialogView.setTitle("修改内容");
        // Prefills the input with the existing content and puts the cursor at its end. Empty
        // content leaves the field as the dialog created it.
        if (!TextUtils.isEmpty(recordTime.getContent())) {
            dialogView.getEditCount().setText(recordTime.getContent());
            dialogView.getEditCount().setSelection(recordTime.getContent().length());
        }

        dialogView.showD();

        dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogView.dismiss();
                // Empty input, or input equal to fTitle, closes the dialog without a request. For
                // example, content "Call back" confirmed unchanged as "Call back" sends nothing.
                if (TextUtils.isEmpty(dialogView.getEditCount().getText().toString())) {
                    return;
                }
                if (dialogView.getEditCount().getText().toString().equals(fTitle)) {
                    return;
                }
                updateTitle(recordTime.getRecordId(), dialogView.getEditCount().getText().toString());
            }
        });
    }

    /**
     * description:修改标题
     * 
     * @param id  任务id
     * @param title 新标题
     */
    private void updateTitle(final Long id, final String title) {
        // The request sends the new content together with the current remind flag and remind time,
        // so the reminder is resent unchanged. remindTime is "" unless the remind flag is on and a
        // time is set.
        JSONObject parms = new JSONObject();
        JsonUtil.setString(parms, "id", String.valueOf(id));
        JsonUtil.setString(parms, "content", title);
        JsonUtil.setBoolean(parms, "REMIND", recordTime.getRemind());
        if (null != recordTime.getRemindTime() && recordTime.getRemind()) {
            JsonUtil.setString(parms, "remindTime", DateUtil.dateToString(recordTime.getRemindTime()));
        } else {
            JsonUtil.setString(parms, "remindTime", "");
        }
        Invoke invoke = new Invoke(activity);
        invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.updateFreeTips, parms,new SuccessCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                try {
                    boolean success = result.getBoolean("success");
                    if (success) {
                        Toast.makeText(activity,activity.getResources().getString(R.string.title_update_success),Toast.LENGTH_SHORT).show();
                        // The in-memory record changes only after the server reports success,
                        // which keeps it equal to what was saved remotely.
                        recordTime.setContent(title);
                        ContentValues values = new ContentValues();
                        values.put("CONTENT", title);
                        values.put("REMIND", recordTime.getRemind());
                        // REMIND_TIME is written only when a reminder is on and has a time.
                        // Otherwise the stored column keeps its old value.
                        if (null != recordTime.getRemindTime() && recordTime.getRemind()) {
                            values.put("REMIND_TIME",DateUtil.dateToString(recordTime.getRemindTime()));
                        }
                        // The local row is matched by its RECORD_ID column, with the record id
                        // passed as the where clause's argument.
                        application.getEntityManager().update(RecordTime.class, values, QueryWhereUtil.toWhereClause("RECORD_ID"), new Object[]{recordTime.getRecordId()});
                        listener.refreshPriorityUI();
                    } else {
                        Toast.makeText(activity,activity.getResources().getString(R.string.title_update_fail),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable t) {
                // A failed call shows the same toast as a reply with success false, and neither
                // the record nor the local row changes.
                Toast.makeText(activity,activity.getResources().getString(R.string.title_update_fail),Toast.LENGTH_SHORT).show();
            }
        });
    }
    
}

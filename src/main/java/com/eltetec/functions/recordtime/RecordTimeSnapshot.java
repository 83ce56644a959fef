/*
 * Fills an ImageView with a record file's thumbnail. It sets a default picture first, then uses a
 * local thumbnail file when one exists, and otherwise downloads the picture through a stream
 * command. The view's tag holds the file id being loaded, so a repeated call for the same file
 * sends no second request, and a late reply only draws if the view still shows that file. A
 * downloaded picture is saved under a random name, and its path is written into the RecordTimeFile
 * and into the local row with the same ID.
 */
package com.eltetec.functions.recordtime;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.entity.RecordTimeFile;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;

import java.io.File;
import java.util.UUID;

public class RecordTimeSnapshot {
	/**
	 * Each call builds a new helper bound to the activity, whose application must be an
	 * EltetecApplication or the cast fails.
	 */
	public static RecordTimeSnapshot newInstance(Activity activity) {
		RecordTimeSnapshot instance = new RecordTimeSnapshot(
				activity);
		return instance;
	}

	private RecordTimeSnapshot(Activity activity) {
		this.activity = activity;
		this.application = (EltetecApplication) activity.getApplication();
	}

	public void getSnapshot(ImageView imageView, RecordTimeFile timeFile) {
		//网络图片消息
		try {
			// The placeholder stays when there is neither a thumbnail path nor a file id, or when
			// anything below throws.
			Bitmap defaut = BitmapFactory.decodeResource(activity.getResources(), R.drawable.chat_item_photo_default);
			imageView.setImageBitmap(defaut);
			if (!TextUtils.isEmpty(timeFile.getThumbnailPath()) ) {// 本地缩略图存在
				File file = new File(timeFile.getThumbnailPath());
				if (file != null && file.exists()) {
					Bitmap bitmap = BitmapUtil.createImageThumbnail(timeFile.getThumbnailPath(), 65536, true);
					// Clearing the tag lets a later down call for any file on this view start a
					// request.
					imageView.setTag(null);
					imageView.setImageBitmap(bitmap);
				} else {
					if (timeFile.getFileId() != null) {
						down(imageView, timeFile);
					}
				}
			} else if (timeFile.getFileId() != null) {// 下载缩略图
				down(imageView, timeFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	public void down(final ImageView imageView,final RecordTimeFile timeFile){
		// A request is sent only when the view's tag differs from this file id. The tag is set
		// before sending, so a second call for the same id is skipped.
		if ((imageView.getTag()== null || !((String) imageView.getTag())
				.equals(timeFile.getFileId().toString()))) {
			imageView.setTag(timeFile.getFileId().toString());
			Command cmd = new Command();
			cmd.setCommandType(0);
			cmd.setFrom(new PeerId(application.getContactService().getMyImNumber()));
			cmd.setTo(new PeerId("", "filetransfer"));
			cmd.setCommandId(501);
			cmd.setStringAttribute(1, timeFile.getFileId().toString());
			cmd.setIntAttribute(2,NoScrollGridAdapter.getPicWidth(activity));
			Invoke invoke  =new Invoke(this.activity,null);
			invoke.getStreamCommandInvokeTask(new SuccessCallback<Command>() {
				@Override
				public void onResult(Command command) {
					// Nothing is drawn unless the reply type is not 2, its error text is empty and
					// picture bytes are present.
					if (command.getCommandType() != 2) {
						String error = command.getStringAttribute(1);
						byte[] pic = command.getByteArrayAttribute(1);
						if (TextUtils.isEmpty(error)) {
							if (pic != null && pic.length > 0) {
								try {
									// 生成缩略图
									File file =application.getFileService().creatImRecordTime(UUID.randomUUID().toString());
									String photoUrl = BitmapUtil.saveSignBitmap(
											file.getAbsolutePath(),pic);
									if(!TextUtils.isEmpty(photoUrl)){
										timeFile.setThumbnailPath(photoUrl);
										if (imageView.getTag()!= null) {
											String tag = (String) imageView.getTag();
											// By now the view may be bound to another file, so
											// drawing only on a matching tag keeps the wrong
											// picture out.
											if (tag.equals(timeFile.getFileId().toString())) {
												File ff = new File(timeFile.getThumbnailPath());
												if (ff != null && ff.exists()) {
													Bitmap bitmap = BitmapUtil
															.createImageThumbnail(photoUrl, 65536, false);
													imageView.setImageBitmap(bitmap);
												}
											}
										}
										ContentValues cv = new ContentValues();
										if(!TextUtils.isEmpty(photoUrl))
										  cv.put("THUMBNAIL_PATH",photoUrl);
										// The path is saved on the row whose ID matches, so the
										// next getSnapshot finds the thumbnail locally.
										application.getEntityManager().update(RecordTimeFile.class,
												cv, QueryWhereUtil.toWhereClause("ID"),
												new Object[] { timeFile.getId() });
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}, new FailureCallback() {
				// Failures are ignored. The tag keeps the file id, so later down calls for that
				// file on this view send no new request.
				@Override
				public void onFailure(Throwable t) {

				}
			}).executeTask(cmd);
		}
	}
	private Activity activity;
	private EltetecApplication application;
}

/*
 * Read-only display of a voice recording. With a CtVoice that has a file id, setValue shows a play
 * prompt and makes the icon clickable. A tap downloads the file and hands it to any app that can
 * play audio. Without a file id, only a fixed notice is shown. For null or other types, the icon
 * and text are hidden. getValue always returns null.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.editobjects;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.model.CtVoice;
import com.eltetec.chat.ctchat.CtFileDownloadDialog;
import com.eltetec.res.R;

import java.io.File;
import java.util.UUID;

public class VoiceEditorObject extends AbstractEditorObject {

	/**
	 * Kept so setValue can look up the icon and text inside the edit view.
	 */
	private View editView;

	public VoiceEditorObject(String fieldName, View view, View lable,
			View editView, Boolean isNullable) {
		super(fieldName, view, lable, editView, isNullable);
		this.editView = editView;
	}

	@Override
	public void setValue(Object value) {
		if (value != null && value instanceof CtVoice) {
			final CtVoice ctVoice = (CtVoice) value;
			ImageView imageView = (ImageView) editView
					.findViewById(R.id.ct_voice);
			TextView txt = (TextView) editView.findViewById(R.id.ct_hand_txt);
			if (TextUtils.isEmpty(ctVoice.getFileId())) {
				txt.setText("没有录音文件");
			} else {
				txt.setText("点击播放录音");
				imageView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						try {
							// Each tap downloads to a new file with a random .amr name, so
							// repeated taps create separate copies.
							final File f = application.getFileService()
									.creatImFileReceiveFile(
											UUID.randomUUID().toString()
													+ ".amr");
							CtFileDownloadDialog ctFileDownloadDialog = new CtFileDownloadDialog(
									getContext(), ctVoice.getFileId(),
									f.getAbsolutePath(),
									new CtFileDownloadDialog.CtFileDownload() {
										@Override
										public void finishDownload(String path) {
											// 下载完成后弹出文件
											/*
											 * 判断该文件是否正常
											 */
											if (path != null&& new File(path).exists()) {
												Intent intent = new Intent(
														android.content.Intent.ACTION_VIEW);
												// The activity is started from the application
												// context, which requires FLAG_ACTIVITY_NEW_TASK.
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												intent.putExtra("oneshot", 0);
												intent.putExtra("configchange",
														0);
												Uri uri = Uri.fromFile(new File(
														path));
												intent.setDataAndType(uri,
														"audio/*");
												getContext()
														.getApplicationContext()
														.startActivity(intent);
											}
										}
									});
							ctFileDownloadDialog.showD();
						} catch (Exception e) {
							// Any failure creating the file or the dialog is printed, and the tap
							// does nothing further.
							e.printStackTrace();
						}
					}
				});

			}
		} else {
			ImageView imageView = (ImageView) editView
					.findViewById(R.id.ct_voice);
			TextView txt = (TextView) editView.findViewById(R.id.ct_hand_txt);
			imageView.setVisibility(View.GONE);
			txt.setVisibility(View.GONE);
		}
	}

	@Override
	public Object getValue() {
		return null;
	}
}

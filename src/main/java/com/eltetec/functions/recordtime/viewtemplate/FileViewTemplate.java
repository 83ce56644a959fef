/*
 * Handles list items for file-type records. accept picks records whose type is FILE, and
 * getViewHandler builds a handler that inflates the default item layout, binds the shared time
 * labels, a fixed file icon and a title, and wires clicks. A tap stores the record through
 * RecordTimeService.setLocal and then opens the file update screen. A long press offers share and
 * delete actions only when the first attached file still exists on disk.
 */
package com.eltetec.functions.recordtime.viewtemplate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltetec.entity.RecordTime;
import com.eltetec.functions.recordtime.FreeTipsDefaultViewHolder;
import com.eltetec.functions.recordtime.FreeTipsViewHandler;
import com.eltetec.functions.recordtime.FreeTipsViewTemplate;
import com.eltetec.functions.recordtime.RecordTimeFileUpdateActivity;
import com.eltetec.functions.recordtime.RecordTimeService;
import com.eltetec.functions.recordtime.RecordTimeType;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.share.ShareBuilder;
import com.eltetec.utils.share.ShareType;
import com.eltetec.widgets.ImageTextBaseDialog;
import com.eltetec.widgets.viewadapter.FreeTipsAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件记录
 *
 */
public class FileViewTemplate implements FreeTipsViewTemplate {

	@Override
	public boolean accept(RecordTime recordTime) {
		return RecordTimeType.FILE == recordTime.getType();
	}

	@Override
	public FreeTipsViewHandler getViewHandler(FreeTipsAdapter adapter) {
		// Each call builds a new handler, which decodes its own copy of the icon bitmap.
		return new TextFreeTipsViewHandler(adapter);
	}
	
	protected class TextFreeTipsViewHandler extends AbstractViewHandler {
		protected FreeTipsAdapter adapter;
		/**
		 * Decoded once per handler and reused for every row it binds.
		 */
		private Bitmap bitmap;
		
		public TextFreeTipsViewHandler(FreeTipsAdapter adapter) {
			super(adapter);
			this.adapter = adapter;
			bitmap = BitmapFactory.decodeResource(adapter.getActivity().getResources(), R.drawable.expand_chat_ways_file);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
			return new FreeTipsDefaultViewHolder(LayoutInflater.from(adapter.getActivity()).inflate(R.layout.freetips_default_item, parent,false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder myViewHolder, final RecordTime recordTime, int position) {
			FreeTipsDefaultViewHolder holder = (FreeTipsDefaultViewHolder)myViewHolder;

			bindTime(holder.topTime, recordTime, position);
			
			bindRemindTime(holder.createTime, holder.remindTime, recordTime);
			
			holder.imageView.setImageBitmap(bitmap);
			
			// The record's content is the title; when it is empty, the first attached file's name
			// is used instead, and with no files the empty content is shown.
			String title = recordTime.getContent();
			if (TextUtils.isEmpty(title) && recordTime.getFileList() != null && recordTime.getFileList().size() > 0) {
				title = recordTime.getFileList().get(0).getFileName();
			}
			holder.body.setText(title);

			// Listeners are set on every bind, so a recycled row's earlier listener is replaced
			// and acts on the record just bound.
			holder.clickLin.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					try {
						// setLocal runs before the screen opens; if it or the launch throws, the
						// exception is printed and the tap goes no further.
						RecordTimeService.getInstance(TextFreeTipsViewHandler.this.adapter.getActivity()).setLocal(recordTime);
						
						Intent intent = new Intent(TextFreeTipsViewHandler.this.adapter.getActivity(), RecordTimeFileUpdateActivity.class);
						intent.putExtra("RecordTime", recordTime);
						// The record travels as the RecordTime extra, and the result returns to
						// the adapter's activity under request code 1001.
						TextFreeTipsViewHandler.this.adapter.getActivity().startActivityForResult(intent, 1001);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			holder.clickLin.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					moreDialog(recordTime);
					// Returning true consumes the long press so a plain click is not also fired.
					return true;
				}
			});
		}
		
		private void moreDialog(final RecordTime recordTime){
			// With no attached file the path stays null, so the toast below is shown.
			final String filePath = (recordTime.getFileList() != null && recordTime.getFileList().size() > 0)
					? recordTime.getFileList().get(0).getFilePath() : null;
			// Only the first attached file is checked and shared; any other attachments are
			// ignored.
			if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {

				// Each share item passes the same file path with its own ShareType.
				List<ImageTextBaseDialog.Item> items = new ArrayList<ImageTextBaseDialog.Item>();

				items.add(new ImageTextBaseDialog.Item(adapter.getActivity().getResources().getString(R.string.send_my_friend), R.drawable.share2friends, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShareBuilder.share(ShareType.file_2_gx_chat, adapter.getActivity(), filePath);
					}

				}));

				items.add(new ImageTextBaseDialog.Item(adapter.getActivity().getResources().getString(R.string.share_to_freetip), R.drawable.share2freetip, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShareBuilder.share(ShareType.file_2_gx_freetip, adapter.getActivity(), filePath);
					}

				}));

				items.add(new ImageTextBaseDialog.Item(adapter.getActivity().getString(R.string.delete), R.drawable.memo_delete, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Delete removes the whole record through RecordTimeService and hands it
						// the adapter's refresh listener.
						RecordTimeService
								.getInstance(adapter.getActivity(), adapter.getActivity())
								.delRecordTime(recordTime, adapter.getRefreshListener());
					}

				}));

				items.add(new ImageTextBaseDialog.Item(adapter.getActivity().getResources().getString(R.string.share_to_wx), R.drawable.share2weixin, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShareBuilder.share(ShareType.file_2_wx, adapter.getActivity(), filePath);
					}

				}));

				items.add(new ImageTextBaseDialog.Item(adapter.getActivity().getResources().getString(R.string.share_to_qq), R.drawable.share2qq, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShareBuilder.share(ShareType.file_2_qq, adapter.getActivity(), filePath);
					}

				}));

				ImageTextBaseDialog dialog = new ImageTextBaseDialog(adapter.getActivity(), 3).createItems(items);
				dialog.showN();
			}
			else {
				// Also reached when a path exists but the file has been removed from disk.
				ToastUtil.showToast(adapter.getActivity(), 2, "源文件不存在");
			}
		}
	}
}

/*
 * Handles list items for image-type records, which show a title, a grid of attached images and the
 * shared time labels. A tap on the row stores the record through RecordTimeService.setLocal and
 * offers delete and edit-title actions. A tap on a grid cell opens the image pager at that index.
 * A long press on a cell compresses that image into a new file and offers sharing. Editing the
 * title sends the new content to the server and, only on a success reply, updates the in-memory
 * record, the local RecordTime table and the list.
 */
package com.eltetec.functions.recordtime.viewtemplate;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.entity.RecordTime;
import com.eltetec.entity.RecordTimeFile;
import com.eltetec.functions.recordtime.FreeTipsViewHandler;
import com.eltetec.functions.recordtime.FreeTipsViewTemplate;
import com.eltetec.functions.recordtime.ImagePagerActivity;
import com.eltetec.functions.recordtime.NoScrollGridAdapter;
import com.eltetec.functions.recordtime.RecordTimeService;
import com.eltetec.functions.recordtime.RecordTimeType;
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
import com.eltetec.utils.share.ShareBuilder;
import com.eltetec.utils.share.ShareType;
import com.bradatro.oa.widget.EditInputDialog;
import com.eltetec.widgets.ImageTextBaseDialog;
import com.eltetec.widgets.viewadapter.FreeTipsAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 图片记录
 *
 */
public class ImageViewTemplate implements FreeTipsViewTemplate {

	/**
	 * Holds the views of the image item layout, looked up once per inflated row so binding avoids
	 * repeated findViewById calls.
	 */
	class ImageViewHolder extends RecyclerView.ViewHolder {
		TextView title;
		GridView gridView;
		TextView topTime;
		TextView createTime;
		TextView remindTime;
		LinearLayout clickLin;

		public ImageViewHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.title);
			gridView = (GridView) itemView.findViewById(R.id.gridview);
			topTime = (TextView)itemView.findViewById(R.id.date);
			createTime = (TextView)itemView.findViewById(R.id.create_time);
			remindTime = (TextView)itemView.findViewById(R.id.remind_time);
			clickLin = (LinearLayout) itemView.findViewById(R.id.lin);
		}
	}

	@Override
	public boolean accept(RecordTime recordTime) {
		return RecordTimeType.IMAGE == recordTime.getType();
	}

	@Override
	public FreeTipsViewHandler getViewHandler(FreeTipsAdapter adapter) {
		return new ImageFreeTipsViewHandler(adapter);
	}
	
	protected class ImageFreeTipsViewHandler extends AbstractViewHandler {
		
		protected FreeTipsAdapter adapter;
		
		public ImageFreeTipsViewHandler(FreeTipsAdapter adapter) {
			super(adapter);
			this.adapter = adapter;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
			return new ImageViewHolder(LayoutInflater.from(adapter.getActivity()).inflate(R.layout.freetips_image_item, parent,false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder myViewHolder, final RecordTime recordTime, int position) {
			ImageViewHolder holder = (ImageViewHolder)myViewHolder;
			
			bindTime(holder.topTime, recordTime, position);
			
			bindRemindTime(holder.createTime, holder.remindTime, recordTime);
			
			// Empty content falls back to a fixed caption.
			holder.title.setText(TextUtils.isEmpty(recordTime.getContent()) ? "图片" : recordTime.getContent());
			
			// A new grid adapter is set on every bind, so the grid shows the bound record's file
			// list rather than a recycled row's.
			holder.gridView.setAdapter(new NoScrollGridAdapter(adapter.getActivity(), recordTime.getFileList()));
			
			holder.clickLin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The record is stored through a newly constructed RecordTimeService
						// before the menu opens; an exception from either step is printed and the
						// tap ends.
						new RecordTimeService(ImageFreeTipsViewHandler.this.adapter.getActivity()).setLocal(recordTime);
						moreDialog(recordTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						new RecordTimeService(ImageFreeTipsViewHandler.this.adapter.getActivity()).setLocal(recordTime);
						
						Intent intent = new Intent(ImageFreeTipsViewHandler.this.adapter.getActivity(), ImagePagerActivity.class);
						// The whole record goes under image_urls and the tapped cell's position
						// under image_index; tapping the third cell, for example, sends index 2.
						intent.putExtra("image_urls", recordTime);
						intent.putExtra("image_index", position);
						ImageFreeTipsViewHandler.this.adapter.getActivity().startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			holder.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						new RecordTimeService(ImageFreeTipsViewHandler.this.adapter.getActivity()).setLocal(recordTime);

						if(recordTime != null && recordTime.getFileList() != null){
							// The grid position indexes the record's file list directly, so the
							// cells must follow file-list order.
							RecordTimeFile timeFile = recordTime.getFileList().get(position);
							if(timeFile != null && !TextUtils.isEmpty(timeFile.getFilePath())){
								File file = new File(timeFile.getFilePath());
								if(file != null && file.exists()){
									EltetecApplication application = (EltetecApplication)ImageFreeTipsViewHandler.this.adapter.getActivity().getApplication();
									// The share copy gets a random UUID-based .jpg name from the
									// file service, so repeated long presses produce separate
									// files instead of overwriting one.
									File shareFile = application.getFileService().creatImRecordTime(UUID.randomUUID().toString()+".jpg");
									// The original is compressed into that copy with argument 100;
									// the copy, not the original, is what the share menu receives.
									BitmapUtil.compressFileToFile(file, shareFile, 100);
									// Sharing is offered only if the copy was written; otherwise
									// the long press ends with nothing shown.
									if(shareFile != null && shareFile.exists()){
										moreShare(recordTime, shareFile.getAbsolutePath());
									}
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning true consumes the long press even when nothing was shown, so no
					// item click follows.
					return true;
				}
			});
		}
		
		private void moreShare(final RecordTime recordTime, final String filePath) {
			// Checked again here because moreShare accepts any path; a missing file shows the
			// toast instead of the menu.
			if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {

				List<ImageTextBaseDialog.Item> items = new ArrayList<ImageTextBaseDialog.Item>();

				items.add(new ImageTextBaseDialog.Item(adapter.getActivity().getResources().getString(R.string.send_my_friend), R.drawable.share2friends, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The in-app chat and zone shares take the path wrapped in a one-element
						// array, while the other shares pass the plain string.
						ShareBuilder.share(ShareType.img_2_gx_chat, adapter.getActivity(), new String[]{filePath});
					}

				}));

				items.add(new ImageTextBaseDialog.Item(adapter.getActivity().getResources().getString(R.string.share_gxzone), R.drawable.share2zone, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShareBuilder.share(ShareType.img_2_gx_zone, adapter.getActivity(), new String[]{filePath});
					}

				}));

				items.add(new ImageTextBaseDialog.Item(adapter.getActivity().getString(R.string.delete), R.drawable.memo_delete, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// This delete passes a confirmation message stating that the whole record
						// will be removed; the long press started from one image, but the entire
						// record is deleted.
						RecordTimeService
								.getInstance(adapter.getActivity(), adapter.getActivity())
								.delRecordTime("此操作将会删除这一整条记录，是否删除?", recordTime, adapter.getRefreshListener());
					}

				}));

				items.add(new ImageTextBaseDialog.Item(adapter.getActivity().getResources().getString(R.string.share_to_wx_friends), R.drawable.share2weixinfriends, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShareBuilder.share(ShareType.img_2_wx_friends, adapter.getActivity(), filePath);
					}

				}));

				items.add(new ImageTextBaseDialog.Item(adapter.getActivity().getResources().getString(R.string.share_to_wx), R.drawable.share2weixin, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShareBuilder.share(ShareType.img_2_wx, adapter.getActivity(), filePath);
					}

				}));

				items.add(new ImageTextBaseDialog.Item(adapter.getActivity().getResources().getString(R.string.share_to_qq), R.drawable.share2qq, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShareBuilder.share(ShareType.img_2_qq, adapter.getActivity(), filePath);
					}

				}));
				ImageTextBaseDialog dialog = new ImageTextBaseDialog(adapter.getActivity(), 3).createItems(items);
				dialog.showN();
			}
			else {
				ToastUtil.showToast(adapter.getActivity(), 2, "源文件不存在");
			}
		}
		
		/**
		 * Row-tap menu with two actions: delete the record, or edit its title through
		 * showUpdateTitle.
		 */
		private void moreDialog(final RecordTime recordTime) {
			List<ImageTextBaseDialog.Item> items = new ArrayList<ImageTextBaseDialog.Item>();
			items.add(new ImageTextBaseDialog.Item(adapter.getActivity().getString(R.string.delete), R.drawable.memo_delete, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					RecordTimeService
							.getInstance(adapter.getActivity(), adapter.getActivity())
							.delRecordTime(recordTime, adapter.getRefreshListener());
				}
			}));

			items.add(new ImageTextBaseDialog.Item(adapter.getActivity().getString(R.string.updated), R.drawable.memo_edit, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showUpdateTitle(recordTime);
				}
			}));	

			ImageTextBaseDialog dialog = new ImageTextBaseDialog(adapter.getActivity(), 2).createItems(items);
			dialog.showN();
		}

		private void showUpdateTitle(final RecordTime recordTime){
			// The original content, or an empty string when there is none, is kept as fTitle so a
			// later check can tell whether the user changed it.
			final String s = TextUtils.isEmpty(recordTime.getContent()) ? "" : recordTime.getContent() ;
			final EditInputDialog dialogView = new EditInputDialog(adapter.getActivity(), R.style.Transparent);
			dialogView.setCanceledOnTouchOutside(true);
			dialogView.setTitle("修改内容");
			
			if (!TextUtils.isEmpty(recordTime.getContent())) {
				dialogView.getEditCount().setText(recordTime.getContent());
				dialogView.getEditCount().setSelection(recordTime.getContent().length());
			}
			// The sure button's listener is set after showD; a tap dismisses the dialog first and
			// then checks the text.
			dialogView.showD();
			final String fTitle = s;
			dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogView.dismiss();
					// An update is sent only for non-empty text that differs from the original, so
					// leaving "Trip" unchanged or clearing the field sends nothing.
					if(!TextUtils.isEmpty(dialogView.getEditCount().getText().toString()) && !dialogView.getEditCount().getText().toString().equals(fTitle)){
						updateTitle(recordTime.getRecordId(), dialogView.getEditCount().getText().toString(), recordTime);
					}
				}
			});
		}
		
		/**
		 * 更新标题
		 */
		private void updateTitle(final Long id, final String title, final RecordTime recordTime){
			// The request carries id, content, REMIND and remindTime; remindTime is the formatted
			// reminder date only when reminding is on and a date exists, and an empty string
			// otherwise.
			JSONObject parms = new JSONObject();
			JsonUtil.setString(parms, "id", String.valueOf(id));
			JsonUtil.setString(parms, "content", title);
			JsonUtil.setBoolean(parms, "REMIND", recordTime.getRemind());
			if (recordTime.getRemindTime() != null && recordTime.getRemind()) {
				JsonUtil.setString(parms, "remindTime", DateUtil.dateToString(recordTime.getRemindTime()));
			} else {
				JsonUtil.setString(parms, "remindTime", "");
			}
			
			Invoke invoke = new Invoke(adapter.getActivity());
			invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.updateFreeTips, parms,
					new SuccessCallback<JSONObject>() {

				@Override
				public void onResult(JSONObject ret) {
					// The in-memory record, the local row and the list change only after the
					// server reports success, so a failed call leaves all three as they were.
					try {
						boolean success = ret.getBoolean("success");
						if(success){

							ToastUtil.showToast(adapter.getActivity(), adapter.getActivity().getResources().getString(R.string.title_update_success));
							recordTime.setContent(title);

							ContentValues values = new ContentValues();
							values.put("CONTENT", title);
							// REMIND_TIME is written only when a reminder is set; otherwise the
							// stored column is left as it was rather than cleared.
							values.put("REMIND", recordTime.getRemind());
							if (recordTime.getRemindTime() != null && recordTime.getRemind()) {
								values.put("REMIND_TIME", DateUtil.dateToString(recordTime.getRemindTime()));
							}
							
							EltetecApplication application = (EltetecApplication)adapter.getActivity().getApplication();
							// Updates the RecordTime row whose RECORD_ID matches this record
							// through the application's entity manager, then calls the adapter's
							// refresh listener.
							application.getEntityManager().update(RecordTime.class, values, QueryWhereUtil.toWhereClause("RECORD_ID"), new Object[]{recordTime.getRecordId()});
							adapter.getRefreshListener().refreshPriorityUI();
						}else{
							ToastUtil.showToast(adapter.getActivity(), adapter.getActivity().getResources().getString(R.string.title_update_fail));
						}
					} catch (Exception e) {
						// A missing success key or a database error is printed here, and no toast
						// is shown.
						e.printStackTrace();
					}
				}
			}, new FailureCallback(){
				@Override
				public void onFailure(Throwable e) {
					// Transport failures show the same failure toast as a false success flag.
					ToastUtil.showToast(adapter.getActivity(), adapter.getActivity().getResources().getString(R.string.title_update_fail));
				}
			});
		}
	}
}

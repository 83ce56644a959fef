/*
 * Shows today's attendance sign-in and sign-out for the current user and keeps the photos on that
 * screen up to date. setView fetches today's record from the server and stores it in the sign
 * field. It then inflates one of four layouts, chosen by which entries exist. Each layout method
 * caches the photo ImageView and status TextView in fields before getImage reads them. Photos
 * missing locally are fetched on a background thread, and completed outgoing transfers refresh a
 * photo through onComplete. A SIGN_IN_OUT broadcast reruns setView, so other screens can force a
 * reload.
 */
package com.bradatro.oa.im.imactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.FileTransferHandler;
import com.bradatro.oa.im.imconnectionservice.FileTransferInfo;
import com.bradatro.oa.im.imconnectionservice.MsgEventService;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imconnectionservice.SignService;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.imenum.SignType;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.bradatro.oa.im.improvider.Sign;
import com.bradatro.oa.im.improvider.SignInOut;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imutil.FileUtils;
import com.eltetec.utils.LocationUtil;
import com.bradatro.oa.im.imutil.SignRemind;
import com.bradatro.oa.im.imwedgit.SignRmindDialogActivity;
import com.bradatro.oa.im.photomanage.BitmapCache;
import com.eltetec.utils.album.showimage.ShowImgUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.platform.ConcurrentEvent;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.job.FatalJobException;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 考勤首页
 * CurrentDateSignActivity
 *
 */
public class CurrentDateSignActivity extends BaseActivity implements
		IOaInterface, FileTransferHandler {

	/**
	 * Broadcast action, used as is; when it is broadcast while this activity is alive, the
	 * receiver reloads today's record.
	 */
	public final static String SIGN_IN_OUT = "sing_in_out";

	/**
	 * Today's record from the last successful setView; null until the first response arrives. The
	 * transfer callbacks read it to match a transfer to the sign-in or sign-out entry.
	 */
	private Sign sign;

	private android.widget.LinearLayout linearLayout;

	/**
	 * Photo and status views for the sign-in entry, set only by layouts that show a sign-in;
	 * otherwise they stay null or point at a removed layout, which is why onComplete null-checks
	 * them.
	 */
	private ImageView imageIn;

	private ImageView imageOut;

	private TextView txtIn;

	private TextView txtOut;

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered without a handler, so this runs on the main thread and setView can
			// rebuild views directly.
			if (intent.getAction().equals(SIGN_IN_OUT)) {
				setView();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_currentdate_sign);
		// initTopView must run before setView because it assigns linearLayout, which every layout
		// method clears and fills.
		initTopView();
		setView();
		IntentFilter fileter = new IntentFilter(SIGN_IN_OUT);
		// Registered here and unregistered in onDestroy; the try there keeps a failed unregister
		// from escaping.
		registerReceiver(receiver, fileter);
		// Clears any pending reminder dialog for this context, then calls SignRemind.remind; an
		// exception from it is only printed, so opening the screen does not fail.
		SignRmindDialogActivity.remove(this);
		try {
			SignRemind.remind(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(receiver);
			// Removes the transfer listener that setView adds after each successful load.
			ServiceUtils.removeFileTransferListener(this, this);
		} catch (Exception e) {
			LogUtil.print(e);
		}
	}

	private void setView() {
		ServiceInvokers serviceInvokers = new ServiceInvokers();

		// Calls the named remote service with no parameters and shows the loading text while
		// waiting; JsonAnalysis turns the returned JSON into a Sign.
		serviceInvokers.invoke(this, "findMyPersonSignByCurrentDate",
				(JSONObject) null, getResources().getString(R.string.loading),
				new SuccessCallback<JSONObject>() {

					@Override
					public void onSuccess(JSONObject result) {
						try {
							sign = JsonAnalysis.getCurrentDateSign(result);
							setCurrentDate();
							SignService service = SignService
									.newInstance(CurrentDateSignActivity.this);
							// The parsed record is handed to SignService with true before any
							// layout reads photo paths.
							service.setLocalFile(sign, true);
							// Layout choice: no sign id means nothing was done today; out only
							// goes to absentSignIn; in only goes to absentSignOut; both go to
							// AllSign. With a sign id but neither entry, no branch runs and the
							// container keeps its previous children.
							if (sign.getSignId() == null) {
								absentAllSign();
							} else {
								if (sign.getSignIn() == null) {
									if (sign.getSignOut() != null) {
										absentSignIn();
									}
								} else {
									if (sign.getSignOut() == null) {
										absentSignOut();
									} else {
										AllSign();
									}
								}
							}
							// Registered after the layout fields are set, so onComplete finds the
							// views it updates; every broadcast reruns setView and reaches this
							// call again.
							ServiceUtils.addFileTransferListener(
									CurrentDateSignActivity.this,
									CurrentDateSignActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new FailureCallback() {

					@Override
					public void onFailure(Throwable exception) {
						// On failure only a toast is shown; the current layout and the sign field
						// stay as they were.
						Toast.makeText(
								CurrentDateSignActivity.this,
								getResources().getString(R.string.toast_hand_fail),
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/* 今天还没签到 */
	private void absentAllSign() throws Exception {
		// Each layout method clears the container first, so a reload replaces views rather than
		// stacking them.
		linearLayout.removeAllViews();
		View view = getLayoutInflater().inflate(
				R.layout.activity_currentdate_sign_notsign, null);
		linearLayout.addView(view);
		// 签到
		(view.findViewById(R.id.sign_in)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				signInorOut(SignType.signIn);
			}
		});
		// 签退
		((TextView) view.findViewById(R.id.sign_out)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Signing out with no sign-in first asks for confirmation. Sure dismisses the
				// dialog and opens the sign-out screen, cancel only dismisses;
				// setCancelable(false) is applied after the touch-outside setting.
				final CustomDialog dialogView = new CustomDialog(
						CurrentDateSignActivity.this, R.layout.dialog_view,
						R.style.Transparent);
				dialogView.setCanceledOnTouchOutside(true);
				dialogView.setTitle("提示");
				dialogView.getTextTitle().setText("今天还没有签到，是否要签退?");
				dialogView.setCancelable(false);
				dialogView.showD();
				dialogView.getBtnSure().setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (dialogView != null && dialogView.isShowing()) {
									dialogView.dismiss();
								}
								signInorOut(SignType.signOut);
							}
						});
				dialogView.getBtnCancel().setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogView.dismiss();
					}
				});
			}
		});

	}

	/* 只签了退 */
	private void absentSignIn() throws Exception {
		linearLayout.removeAllViews();
		View view = getLayoutInflater().inflate(
				R.layout.activity_currentdate_sign_sign_out, null);
		// Only the sign-out views are cached here; imageIn and txtIn keep whatever an earlier
		// layout set.
		imageOut = (ImageView) view.findViewById(R.id.sign_out_pic);
		txtOut = ((TextView) view.findViewById(R.id.sign_out_pic_status));
		linearLayout.addView(view);
		final SignInOut out = sign.getSignOut();
		// Without a sign time, the time line keeps the layout's default text; otherwise H:mm:ss
		// renders, for example, 9:05:03.
		if (out.getSignTime() != null) {
			((TextView) view.findViewById(R.id.sign_out_time)).setText(getResources()
					.getString(R.string.sign_out_time)
					+ DateUtil.dateToString(out.getSignTime(), "H:mm:ss"));
		}
		((TextView) view.findViewById(R.id.sign_out_map)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMap(out);
			}
		});

		// Must follow the field assignments above, since getImage picks imageOut or txtOut by the
		// entry's type.
		getImage(out);

	}

	/* 只签了进 */
	private void absentSignOut() throws Exception {
		linearLayout.removeAllViews();
		View view = getLayoutInflater().inflate(
				R.layout.activity_currentdate_sign_sign_in, null);
		imageIn = (ImageView) view.findViewById(R.id.sign_in_pic);
		txtIn = (TextView) view.findViewById(R.id.sign_in_pic_status);
		linearLayout.addView(view);
		final SignInOut in = sign.getSignIn();
		if (in.getSignTime() != null) {
			((TextView) view.findViewById(R.id.sign_in_time)).setText(getResources()
					.getString(R.string.sign_in_time)
					+ DateUtil.dateToString(in.getSignTime(), "H:mm:ss"));
		}
		((TextView) view.findViewById(R.id.sign_in_map)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMap(in);
			}
		});
		((Button) view.findViewById(R.id.sign_out)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In this layout the button opens the sign-out screen directly, without the
				// confirmation used when no sign-in exists.
				signInorOut(SignType.signOut);
			}
		});

		getImage(in);
	}

	/* 已经进和退了 */
	private void AllSign() throws Exception {
		linearLayout.removeAllViews();
		View view = getLayoutInflater().inflate(
				R.layout.activity_currentdate_sign_sign_in_out, null);
		imageOut = (ImageView) view.findViewById(R.id.sign_out_pic);
		txtOut = ((TextView) view.findViewById(R.id.sign_out_pic_status));
		imageIn = (ImageView) view.findViewById(R.id.sign_in_pic);
		txtIn = (TextView) view.findViewById(R.id.sign_in_pic_status);
		linearLayout.addView(view);
		final SignInOut in = sign.getSignIn();
		if (in.getSignTime() != null) {
			((TextView) view.findViewById(R.id.sign_in_time)).setText(getResources()
					.getString(R.string.sign_in_time)
					+ DateUtil.dateToString(in.getSignTime(), "H:mm:ss"));
		}
		((TextView) view.findViewById(R.id.sign_in_map)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMap(in);
			}
		});
		getImage(in);

		final SignInOut out = sign.getSignOut();
		if (out.getSignTime() != null) {
			((TextView) view.findViewById(R.id.sign_out_time)).setText(getResources()
					.getString(R.string.sign_out_time)
					+ DateUtil.dateToString(out.getSignTime(), "H:mm:ss"));
		}
		((TextView) view.findViewById(R.id.sign_out_map)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMap(out);
			}
		});
		getImage(out);

	}

	private void clickPhoto(String path) {
		// Opens the viewer only for a non-empty path to an existing file, passing a one-item list
		// and index 0; any error is only logged.
		try {
			if (!TextUtils.isEmpty(path)) {
				File file = new File(path);
				if (!file.exists()) {
					return;
				}
				ArrayList<String> filePath = new ArrayList<String>();
				filePath.add(path);
				ShowImgUtil.show(CurrentDateSignActivity.this, 0, filePath);
			}
		} catch (Exception e) {
			LogUtil.print(e);
		}
	}

	private void signInorOut(SignType type) {
		// Builds an entry carrying only the type and hands it to SignInOutActivity under the
		// "SignInOut" key.
		SignInOut in = new SignInOut();
		in.setSignType(type);
		Bundle bundle = new Bundle();
		bundle.putSerializable("SignInOut", in);
		Intent intent = new Intent(CurrentDateSignActivity.this,
				SignInOutActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/* 显示将本次发送状态 */
	private void getImage(SignInOut out) throws Exception {

		// The entry type picks between the cached in and out views, so the matching layout method
		// must have set them first. Status is the pending transfer status keyed by the entry id.
		// For example, status Sending with no photo id shows "正在上传图片……" and the last check leaves
		// it. No status and no photo id shows "没有上传图片". A success status with no photo id writes
		// "图片已上传", and the last check then writes "没有上传图片".
		ImageView image = out.getSignType() == SignType.signIn ? imageIn
				: imageOut;
		TextView text = out.getSignType() == SignType.signIn ? txtIn
				: txtOut;
		String status = uploadFileStatus(out.getSignInOutId().toString());
		if (!TextUtils.isEmpty(status)) {
			if (status.equals(MessageSendStatusEnum.Sending.name())
					|| status.equals(MessageSendStatusEnum.init.name())) {
				if (out.getPhotoId() == null) {
					text.setText("正在上传图片……");

				}
			} else if (status.equals(MessageSendStatusEnum.SendSuccess_c2c.name())
					|| status.equals(MessageSendStatusEnum.SendSuccess_c2s
							.name())) {
				text.setText("图片已上传");
			}
		}
		// A local file that still exists is shown directly; otherwise a server photo id starts a
		// download. With neither, the image view is left unchanged.
		if (!TextUtils.isEmpty(out.getFilePath())
				&& new File(out.getFilePath()).exists()) {
			setImg(image, out.getFilePath());
		} else {
			if (out.getPhotoId() != null) {
				downLoad(out, image);
			}
		}
		if (out.getPhotoId() == null) {
			if (TextUtils.isEmpty(status) || !status.equals(MessageSendStatusEnum.Sending.name()) && !status.equals(MessageSendStatusEnum.init.name())) {
				text.setText("没有上传图片");
			}

		}
	}

	private void downLoad(final SignInOut out, final ImageView image) {
		// The status view is chosen by entry type and null-checked, because the current layout may
		// not have set it.
		final TextView txt = (out.getSignType() == SignType.signIn ? this.txtIn
				: txtOut);
		try {
			// The target file is named with a random UUID, so separate downloads write to
			// different files.
			final File file = FileUtils.creatSignPhotoFile(UUID.randomUUID().toString());
			final PeerId peer = new PeerId("","");
			if (txt != null) {
				txt.setText("正在下载图片……");
			}
			// A daemon thread runs the transfer, so the wait below does not block the main thread
			// or keep the process alive.
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						OaApplication app = (OaApplication) getApplicationContext();
						final ConcurrentEvent<Boolean> event = new ConcurrentEvent<Boolean>();
						final UUID sessionId = UUID.randomUUID();
						// Reacts only to callbacks whose session id matches this download. It sets
						// true on completion and false on cancel or error; progress callbacks are
						// ignored.
						FileTransferHandler handler = new FileTransferHandler() {

							@Override
							public void onComplete(FileTransferInfo info) {
								if (sessionId.toString().equals(String.valueOf(info.getSessionId()))) {
									event.set(true);
								}
							}

							@Override
							public void onCancel(FileTransferInfo info) {
								if (sessionId.toString().equals(String.valueOf(info.getSessionId()))) {
									event.set(false);
								}
							}

							@Override
							public void onData(FileTransferInfo info,
									long fileSize, long sent) {

							}

							@Override
							public void onError(FileTransferInfo info) {
								if (sessionId.toString().equals(String.valueOf(info.getSessionId()))) {
									event.set(false);
								}
							}

						};
						// The listener is registered before the receive starts, so an early
						// completion is not missed.
						MsgEventService.newInstance(CurrentDateSignActivity.this).addFileTransferListener(
								handler);
						String fileName = "fileName";
						try {
							app.getService().receivedFile(sessionId, peer, out.getPhotoId(), fileName,
									1L,"image/" , file);

						} catch (Exception e) {
							// If starting the receive fails, the listener is removed and fireError
							// throws, so the wait below is not reached.
							MsgEventService.newInstance(CurrentDateSignActivity.this).removeFileTransferListener(
									handler);
							fireError(new FatalJobException(e.getMessage(), e));
						}
						try {

							// The outcome set by the handler for this session; false makes
							// fireError throw, which skips the UI update.
							Boolean result = event.get();
							if (!result) {
								fireError(new FatalJobException("Error on transfer sign photo"));
							}
							// View and database updates go through runOnUiThread because this code
							// is on the worker thread. The saved path lets later loads show the
							// local file instead of downloading again.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									try {
										out.setFilePath(file.getAbsolutePath());
										SignService.newInstance(
												CurrentDateSignActivity.this).updateFilePath(out);
										if (txt != null) {
											txt.setText("");
										}
										setImg(image, file.getAbsolutePath());
									} catch (Exception e) {
										LogUtil.print(e);
									}
								}
							});
							Log.d("syrenia_log", "finish_load_pic " + "图片下载完成");
						} catch (Exception e) {
							fireError(new FatalJobException(e.getMessage(), e));
						} finally {
							try {
								// Runs however the wait ends, so the per-download listener is
								// removed after success or a throw.
								MsgEventService.newInstance(CurrentDateSignActivity.this).removeFileTransferListener(
										handler);
							} catch (Exception e) {
							}
						}
					} catch (Exception e) {
					}
				}
			};
			t.setDaemon(true);
			t.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setImg(final ImageView image, final String path) {
		try {
			// Clicking the image opens the full file through clickPhoto.
			image.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				   clickPhoto(path);
				}
			});
			// Builds a thumbnail from the file with 1024*256 (262144) as the size argument, then
			// passes it through cutBitMap before display.
			Bitmap bm = BitmapCache.createImageThumbnail(path, 1024* 256, true);
			bm = BitmapCache.cutBitMap(bm);
			image.setImageBitmap(bm);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void fireError(FatalJobException throwable) throws FatalJobException {
		// Rethrows the given exception, so code in the download thread can abort the current step
		// with one call.
		throw throwable;
	}

	private void initTopView() {
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(R.string.checking);
		((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back finishes the screen; the right header button opens MySignListActivity and
				// the remind text opens SignRemindActivity.
				finish();
			}
		});
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText(getResources()
				.getString(R.string.my_signs));
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CurrentDateSignActivity.this,
						MySignListActivity.class);
				startActivity(intent);
			}
		});

		// Binds the container that every layout method fills; it is null until this line runs.
		linearLayout = (android.widget.LinearLayout) findViewById(R.id.lin);
		((TextView) findViewById(R.id.top_remind)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.top_remind)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(CurrentDateSignActivity.this,
						SignRemindActivity.class));
			}
		});

	}

	private void setCurrentDate() {
		// Does nothing until a record is loaded. A record without a sign date uses the device's
		// current date, shown as month and day plus the weekday.
		if (sign != null) {
			Date date = null;
			if (sign.getSignDate() == null) {
				date = new Date();
			} else {
				date = sign.getSignDate();
			}
			StringBuffer sf = new StringBuffer();
			sf.append("今天是 ");
			sf.append(DateUtil.dateToString(date, "M月d日")).append(" ");
			sf.append(DateUtil.getWeekOfDate(date));
			((TextView)findViewById(R.id.top_date)).setText(sf.toString());
		}

	}

	private void showMap(SignInOut out) {
		// Opens a map at the entry's stored coordinates and place name.
		LocationUtil lo = new LocationUtil(this,out.getX(),out.getY(),out.getPlace());
		lo.showMap();
	}

	@Override
	public void onComplete(FileTransferInfo info) {
		// Only outgoing transfers tied to today's sign-in or sign-out pass currentFile. The
		// pending record is looked up again by session id, and its msg id decides which entry's
		// views get the file and the text "图片已经上传". That happens only if the local file still
		// exists.
		if (currentFile(info)) {
			try {
				String query = "sessionId =\"" + info.getSessionId().toString()
						+ "\" ";
				PendTransferFile file = PendTransferFile.getPendTransferFile(this,
						query);
				if (sign != null && sign.getSignId() != null) {
					if (sign.getSignIn() != null && sign.getSignIn().getSignInOutId() != null && sign.getSignIn().getSignInOutId().toString().equals(file.getMsgId())) {
						if (!TextUtils.isEmpty(file.getFilePath())) {
							File path = new File(file.getFilePath());
							if (path.exists()) {
								if (imageIn != null) {
									setImg(imageIn, file.getFilePath());
								}
								if (txtIn != null) {
									txtIn.setText("图片已经上传");
								}
							}
						}
					}
					if (sign.getSignOut() != null
							&& sign.getSignOut().getSignInOutId() != null
							&& sign.getSignOut().getSignInOutId().toString()
									.equals(file.getMsgId())) {
						if (!TextUtils.isEmpty(file.getFilePath())) {
							File path = new File(file.getFilePath());
							if (path.exists()) {
								if (imageOut != null) {
									setImg(imageOut, file.getFilePath());
								}
								if (txtOut != null) {
									txtOut.setText("图片已经上传");
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCancel(FileTransferInfo info) {

	}

	@Override
	public void onData(FileTransferInfo info, long fileSize, long sent) {

	}

	@Override
	public void onError(FileTransferInfo info) {

	}

	private boolean currentFile(FileTransferInfo info) {
		// Looks up the pending transfer by session id and compares its msg id with both entry ids.
		// Returns true only when one matches and the transfer is outgoing; a lookup error is
		// printed and counts as no match.
		boolean is = false;
		try {
			String query = "sessionId =\"" + info.getSessionId().toString()
					+ "\" ";
			PendTransferFile file = PendTransferFile.getPendTransferFile(this,
					query);
			if (sign != null && sign.getSignId() != null) {
				if (sign.getSignIn() != null
						&& sign.getSignIn().getSignInOutId() != null
						&& sign.getSignIn().getSignInOutId().toString()
								.equals(file.getMsgId())) {
					is = true;
				}
				if (sign.getSignOut() != null
						&& sign.getSignOut().getSignInOutId() != null
						&& sign.getSignOut().getSignInOutId().toString()
								.equals(file.getMsgId())) {
					is = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (is && info.getWay() == FileTransferInfo.FileTransferWay.Outgoing) {
			return true;
		}
		return false;
	}

	/** 获取上传文件的发送状态 */
	private String uploadFileStatus(String msgId) {
		// Returns the stored transfer status of the pending file whose msgId equals the entry id.
		// It returns null when there is no record, when its msgId is empty, or when the query
		// throws; getImage treats null as no upload in progress.
		try {
			String query = CursorUtil.getWhere("msgId", msgId);
			PendTransferFile file = null;
			file = PendTransferFile.getPendTransferFile(this, query);
			if (file != null && !TextUtils.isEmpty(file.getMsgId())) {
				return file.getTransferStatuse();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}

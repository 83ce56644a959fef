/*
 * Shows one day's attendance record, passed in as a serialized Sign extra. The screen has a title
 * with the date and weekday, plus a panel for the sign-in, the sign-out, or both, each with its
 * time, state, deviation, map link and photo. onCreate reads the extra and calls setView, which
 * picks one of three layouts by which records exist and fills it. Each record then goes to
 * getImage, which shows a local photo or starts a download. Downloads report back to this activity
 * as a FileDownloadListener, registered once with the job executor and removed in onDestroy; a
 * finished download for either record rebuilds the view.
 */
package com.eltetec.functions.inoutsign;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.entity.Sign;
import com.eltetec.entity.SignInOut;
import com.eltetec.res.R;
import com.eltetec.services.filedownload.FileDownloadListener;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.ImUtils;
import com.eltetec.utils.LocationUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.utils.album.showimage.ShowImgUtil;
import com.eltetec.widgets.activitys.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class DateSignActivity extends BaseActivity implements FileDownloadListener {
	/**
	 * Container set by initTopView; every layout method clears it before adding its own view.
	 */
	private LinearLayout linearLayout;
	/**
	 * The photo and status views come from whichever layout was last inflated; getImage picks
	 * between them by sign type, so a layout method must assign them before calling getImage.
	 */
	private TextView txtIn;
	private TextView txtOut;
	private ImageView imageIn;
	private ImageView imageOut;
	private Sign sign;
	/**
	 * Wrapped listener, null until the first download; it also tells onDestroy whether there is
	 * anything to unregister.
	 */
	private FileDownloadListener fileDownloadListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_currentdate_sign);

		// Without the extra there is nothing to show, so the user gets a failure toast and the
		// screen closes.
		if (!getIntent().hasExtra("Sign")) {
			ToastUtil.showToast(DateSignActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
			finish();
		} else {
			sign = (Sign) getIntent().getSerializableExtra("Sign");
			((TextView) findViewById(R.id.top_date)).setText(sign.getName());
			setView();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Non-null only if downLoad registered it, under the same executor key used there.
		if (fileDownloadListener != null) {
			InoutFileDownloadJobExecutor fileDownloadJobExecutor = (InoutFileDownloadJobExecutor) application.getJobManager().getJobExecutor("Inout_FILE_DOWNLOAD_JOB");
			fileDownloadJobExecutor.removeFileDownloadListener(fileDownloadListener);
		}
	}

	private void setView() {
		// Any exception from setLocalFile, the title setup or a layout method ends up in the
		// single toast below, leaving whatever was already drawn.
		try {
			InOutSignService.getInstance(DateSignActivity.this).setLocalFile(sign, true);
			initTopView();
			// A sign without an id gets only the title. Sign-in missing with sign-out present goes
			// to absentSignIn; sign-in present with sign-out missing goes to absentSignOut; both
			// present goes to AllSign. Both missing shows no panel.
			if (sign.getSignId() != null) {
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
		} catch (Exception e) {
			ToastUtil.showToast(DateSignActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
		}
	}

	private void absentSignIn() throws Exception {
		// Clearing matters because fileDownloadFinish re-runs setView, and the new view must
		// replace the old one rather than stack under it.
		linearLayout.removeAllViews();
		// Only the sign-out fields are assigned here; imageIn and txtIn keep whatever value they
		// had before.
		final View v = getLayoutInflater().inflate(R.layout.activity_currentdate_sign_sign_out, null);
		imageOut = (ImageView) v.findViewById(R.id.sign_out_pic);
		txtOut = (TextView) v.findViewById(R.id.sign_out_pic_status);
		linearLayout.addView(v);
		((TextView) v.findViewById(R.id.absent_signin)).setText("没有签到");

		final SignInOut out = sign.getSignOut();
		if (out.getSignTime() != null) {
			String signOutStr = "";
			if (sign.getSignOutState() != null) {
				signOutStr = "(" + ImUtils.getEnumFieldValue(sign.getSignOutState());
				// Deviation is in minutes. For 125, 125/60 = 2 and 125%60 = 5, giving 2 hours 5
				// minutes. A value of 60 or less stays plain minutes, so 60 shows as 60 minutes. A
				// null or zero value leaves only the state inside the brackets.
				if (sign.getSignOutErrorTime() != null && sign.getSignOutErrorTime() > 0L) {
					if (sign.getSignOutErrorTime() > 60) {
						signOutStr += Math.abs(sign.getSignOutErrorTime() / 60) + "小时" + (sign.getSignOutErrorTime() % 60) + "分钟";
					} else {
						signOutStr += sign.getSignOutErrorTime() + "分钟";
					}
				}
				signOutStr += ")";
			}
			((TextView) v.findViewById(R.id.sign_out_time)).setText(getResources().getString(R.string.sign_out_time) + DateUtil.dateToString(out.getSignTime(), "H:mm:ss" + signOutStr));
		}

		((TextView) v.findViewById(R.id.sign_out_map)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMap(out);
			}
		});

		// Runs after imageOut and txtOut are assigned, since getImage reads those fields.
		getImage(out);
	}

	private void absentSignOut() throws Exception {
		linearLayout.removeAllViews();
		final View v = getLayoutInflater().inflate(R.layout.activity_currentdate_sign_sign_in, null);
		imageIn = (ImageView) v.findViewById(R.id.sign_in_pic);
		txtIn = (TextView) v.findViewById(R.id.sign_in_pic_status);
		linearLayout.addView(v);

		final SignInOut in = sign.getSignIn();
		if (in.getSignTime() != null) {
			String signInStr = "";
			if (sign.getSignInState() != null) {
				signInStr = "(" + ImUtils.getEnumFieldValue(sign.getSignInState());
				if (sign.getSignInErrorTime() != null && sign.getSignInErrorTime() > 0L) {
					if (sign.getSignInErrorTime() > 60) {
						signInStr += Math.abs(sign.getSignInErrorTime() / 60) + "小时" + (sign.getSignInErrorTime() % 60) + "分钟";
					} else {
						signInStr += sign.getSignInErrorTime() + "分钟";
					}
				}
				signInStr += ")";
			}
			((TextView) v.findViewById(R.id.sign_in_time)).setText(getResources().getString(R.string.sign_in_time) + DateUtil.dateToString(in.getSignTime(), "H:mm:ss") + signInStr);
		}

		((TextView) v.findViewById(R.id.sign_in_map)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMap(in);
			}
		});

		((Button) v.findViewById(R.id.sign_out)).setVisibility(View.GONE);
		((TextView) v.findViewById(R.id.absent_signout)).setVisibility(View.VISIBLE);

		getImage(in);
	}

	private void AllSign() throws Exception {
		linearLayout.removeAllViews();
		// This layout holds both panels, so all four view fields are assigned before the two
		// getImage calls.
		final View v = getLayoutInflater().inflate(R.layout.activity_currentdate_sign_sign_in_out, null);
		imageOut = (ImageView) v.findViewById(R.id.sign_out_pic);
		txtOut = (TextView) v.findViewById(R.id.sign_out_pic_status);
		imageIn = (ImageView) v.findViewById(R.id.sign_in_pic);
		txtIn = (TextView) v.findViewById(R.id.sign_in_pic_status);
		linearLayout.addView(v);

		final SignInOut in = sign.getSignIn();
		if (in.getSignTime() != null) {
			String signInStr = "";
			if (sign.getSignInState() != null) {
				signInStr = "(" + ImUtils.getEnumFieldValue(sign.getSignInState());
				if (sign.getSignInErrorTime() != null && sign.getSignInErrorTime() > 0L) {
					if (sign.getSignInErrorTime() > 60) {
						signInStr += Math.abs(sign.getSignInErrorTime() / 60) + "小时" + (sign.getSignInErrorTime() % 60) + "分钟";
					} else {
						signInStr += sign.getSignInErrorTime() + "分钟";
					}
				}
				signInStr += ")";
			}
			((TextView) v.findViewById(R.id.sign_in_time)).setText(getResources().getString(R.string.sign_in_time) + DateUtil.dateToString(in.getSignTime(), "H:mm:ss") + signInStr);
		}
		((TextView) v.findViewById(R.id.sign_in_map)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMap(in);
			}
		});

		// Each record may start its own download; the listener is still registered only once.
		getImage(in);

		final SignInOut out = sign.getSignOut();
		if (out.getSignTime() != null) {
			String signOutStr = "";
			if (sign.getSignOutState() != null) {
				signOutStr = "(" + ImUtils.getEnumFieldValue(sign.getSignOutState());
				if (sign.getSignOutErrorTime() != null && sign.getSignOutErrorTime() > 0L) {
					if (sign.getSignOutErrorTime() > 60) {
						signOutStr += Math.abs(sign.getSignOutErrorTime() / 60) + "小时" + (sign.getSignOutErrorTime() % 60) + "分钟";
					} else {
						signOutStr += sign.getSignOutErrorTime() + "分钟";
					}
				}
				signOutStr += ")";
			}

			((TextView) v.findViewById(R.id.sign_out_time)).setText(getResources().getString(R.string.sign_out_time) + DateUtil.dateToString(out.getSignTime(), "H:mm:ss" + signOutStr));
		}
		((TextView) v.findViewById(R.id.sign_out_map)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMap(out);
			}
		});

		getImage(out);

	}

	private void clickPhoto(String filePath) {
		try {
			// The viewer opens only for a file that still exists; an empty path or any exception
			// does nothing.
			if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
				ArrayList<String> filePaths = new ArrayList<String>();
				filePaths.add(filePath);
				ShowImgUtil.show(DateSignActivity.this, 0, filePaths);
			}
		} catch (Exception e) {
		}
	}

	private void getImage(final SignInOut signInOut) throws Exception {
		ImageView imageView;
		// Any type other than signIn is treated as a sign-out, for both the image and the status
		// text.
		if (signInOut.getSignType() == SignType.signIn) {
			imageView = imageIn;
		} else {
			imageView = imageOut;
		}

		TextView textView;
		if (signInOut.getSignType() == SignType.signIn) {
			textView = txtIn;
		} else {
			textView = txtOut;
		}

		// A file id counts as uploaded whatever the status says. Without one, the text follows the
		// status: null means no picture. A status outside the three handled leaves the text
		// unchanged.
		if (!TextUtils.isEmpty(signInOut.getFileId())) {
			textView.setText("图片已上传");
		} else {
			SignStatus status = signInOut.getSignStatus();
			if (status == null) {
				textView.setText("没有图片");
			} else {
				if (status == SignStatus.sending) {
					textView.setText("正在上传图片……");
				} else if (status == SignStatus.finish) {
					textView.setText("图片已上传");
				} else if (status == SignStatus.error) {
					textView.setText("图片上传失败");
				}
			}
		}

		// A local file wins; a download starts only when no usable local file exists and a file id
		// is present.
		if (!TextUtils.isEmpty(signInOut.getFilePath()) && new File(signInOut.getFilePath()).exists()) {
			setImg(imageView, signInOut.getFilePath());
		} else if (signInOut.getFileId() != null) {
			downLoad(signInOut);
		}
	}

	private void downLoad(SignInOut signInOut) {
		try {
			// Registration happens once per activity, so several downloads share one listener.
			if (fileDownloadListener == null) {
				fileDownloadListener = UIListenerWrapper.wrap(FileDownloadListener.class,this);
				InoutFileDownloadJobExecutor fileDownloadJobExecutor = (InoutFileDownloadJobExecutor) application.getJobManager().getJobExecutor("Inout_FILE_DOWNLOAD_JOB");
				fileDownloadJobExecutor.addFileDownloadListener(fileDownloadListener);
			}

			// The record id passed first is what fileDownloadFinish later matches through
			// currentSign; a fresh random UUID goes with each request.
			InOutSignService.getInstance(DateSignActivity.this).downloadFile(signInOut.getId(), signInOut.getFileId(), UUID.randomUUID().toString());
			TextView textView;
			if (signInOut.getSignType() == SignType.signIn) {
				textView = txtIn;
			} else {
				textView = txtOut;
			}
			// In the single-panel layouts, the other side's status view may never have been
			// assigned, hence the null check.
			if (textView != null) {
				textView.setText("正在下载图片……");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setImg(ImageView imageView, final String filePath) {
		try {
			// The click listener is set before decoding, so tapping still opens the viewer even if
			// thumbnail creation throws.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickPhoto(filePath);
				}
			});
			Bitmap bitmap = BitmapUtil.createImageThumbnail(filePath, 256 * 1024, true);
			bitmap = BitmapUtil.cutBitMap(bitmap);
			imageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initTopView() throws Exception {
		((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView)findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
		// linearLayout is assigned here, so this must run before any layout method; setView keeps
		// that order.
		linearLayout = (LinearLayout) findViewById(R.id.lin);

		if (sign != null) {
			Date currentDate = sign.getSignDate();
			StringBuffer date = new StringBuffer();
			// Builds a title from the month/day pattern, a space, the weekday from DateUtil, and
			// the attendance suffix.
			date.append(DateUtil.dateToString(currentDate, "M月d日")).append(" ");
			date.append(DateUtil.getWeekOfDate(currentDate));
			date.append("考勤");
			
			((TextView) findViewById(R.id.syrenia_topview_title)).setText(date.toString());
		}

	}

	private void showMap(SignInOut signInOut) {
		new LocationUtil(this, signInOut.getX(), signInOut.getY(), "").showMap();
	}

	/**
	 * Returns true when the id matches either record of this sign; a missing record or a null id
	 * or sign gives false.
	 */
	private boolean currentSign(String id) {
		boolean flag = false;
		if (sign == null || id == null) {
			return flag;
		}

		SignInOut in = sign.getSignIn();
		SignInOut out = sign.getSignOut();
		if ((in != null && in.getId().equals(id)) || (out != null && out.getId().equals(id))) {
			flag = true;
		}

		return flag;
	}

	@Override
	public void fileDownloadFinish(String id, String filepath) {
		// Downloads for other records are ignored. A match rebuilds the whole panel through
		// setView, so getImage runs again and can show the new file.
		if (currentSign(id)) {
			setView();
		}
	}

	@Override
	public void fileDownloadError(String id) {
	}

}

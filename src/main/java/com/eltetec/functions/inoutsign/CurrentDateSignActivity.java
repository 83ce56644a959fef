/*
 * Shows the user's attendance record for the current day and lets them start a sign-in or a
 * sign-out. setView fetches the record from the server and stores it in the sign field. Depending
 * on which of the sign-in and sign-out halves exist, it rebuilds linearLayout with one of four
 * layouts showing each half's time, state, deviation, map link and photo. Photos come from a local
 * file when one exists; otherwise a download is requested once per half. The activity listens to
 * the sign upload job and the file download job, re-runs setView on their events (some only when
 * the id belongs to today's record), and unregisters both listeners in onDestroy.
 */
package com.eltetec.functions.inoutsign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.db.PersistException;
import com.eltetec.entity.Sign;
import com.eltetec.entity.SignInOut;
import com.eltetec.res.R;
import com.eltetec.services.filedownload.FileDownloadListener;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.ImUtils;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.LocationUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.utils.album.showimage.ShowImgUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.activitys.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 当天考勤信息
 */
public class CurrentDateSignActivity extends BaseActivity implements UploadSignInOutListener, FileDownloadListener {

    /**
     * Today's record as last returned by the server; null until the first fetch succeeds, and read
     * by del and currentSign.
     */
    private Sign sign;
    private LinearLayout linearLayout;
    /**
     * Image and status views of the most recently built layout; each layout builder reassigns the
     * ones its layout contains, and getImage and downLoad choose between them by sign type. Views
     * from an earlier layout stay referenced when a new layout lacks them.
     */
    private ImageView imageIn;
    private ImageView imageOut;
    private TextView txtIn;
    private TextView txtOut;
    /**
     * Set once a download has been requested for that half, so later setView runs, which job
     * events trigger repeatedly, do not queue it again during this activity's life.
     */
    private boolean downloadInImg = false;
    private boolean downloadOutImg = false;
    /**
     * Kept so onDestroy removes the same wrapped instance that onCreate registered.
     */
    private UploadSignInOutListener inOutListener;
    /**
     * Null until downLoad first runs; onDestroy unregisters from the download executor only when
     * it is set.
     */
    private FileDownloadListener fileDownloadListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currentdate_sign);
        // initTopView must run before setView because it assigns linearLayout, which every layout
        // builder clears and fills.
        initTopView();
        inOutListener = UIListenerWrapper.wrap(UploadSignInOutListener.class, this);
        // The executor is looked up by its registration key and cast; onDestroy uses the same key
        // to unregister.
        InOutSignFileUploadJobExecutor executor = (InOutSignFileUploadJobExecutor) application.getJobManager().getJobExecutor("INOUT_SIGNJOB_JOB");
        executor.addUploadSignListener(inOutListener);
        setView();
        SignRmindDialogActivity.remove(this);
        SignRemind.remind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InOutSignFileUploadJobExecutor executor = (InOutSignFileUploadJobExecutor) application.getJobManager().getJobExecutor("INOUT_SIGNJOB_JOB");
        executor.removeUploadSignListener(inOutListener);
        if (fileDownloadListener != null) {
            InoutFileDownloadJobExecutor fileDownloadJobExecutor = (InoutFileDownloadJobExecutor) application.getJobManager().getJobExecutor("Inout_FILE_DOWNLOAD_JOB");
            fileDownloadJobExecutor.removeFileDownloadListener(fileDownloadListener);
        }
    }

    private void setView() {
        // Asks the server for today's record with no parameters; on failure only a toast is shown
        // and the current layout stays. Upload and download events call this again, so it runs
        // many times per screen.
        Invoke invoke = new Invoke(this);
        invoke.<JSONObject>getEntCommandCall().jsonInvoke(
                CmdUrl.findMyPersonSignByCurrentDate
                , null
                , new SuccessCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                try {
                    sign = JsonUtil.getCurrentDateSign(result);
                    setCurrentDate();

                    // Runs before the branch below, so getImage sees sign as this service call
                    // leaves it.
                    InOutSignService.getInstance(CurrentDateSignActivity.this).setLocalFile(sign, true);
                    // A null signId means no record exists today. With a record, the branch picks
                    // by which halves are present: only sign-out, only sign-in, or both; a record
                    // with an id but neither half leaves the container as it was.
                    if (sign.getSignId() == null) {
                        absentAllSign();
                    } else if (sign.getSignIn() == null) {
                        if (sign.getSignOut() != null) {
                            absentSignIn();
                        }
                    } else if (sign.getSignOut() == null) {
                        absentSignOut();
                    } else {
                        AllSign();
                    }

                } catch (Exception e) {
                    // Exceptions from parsing or layout building are printed and swallowed, so the
                    // screen can keep a previous or partly built layout.
                    e.printStackTrace();
                }
            }
        },
                new FailureCallback() {
                    @Override
                    public void onFailure(Throwable e) {
                        ToastUtil.showToast(CurrentDateSignActivity.this, getResources().getString(R.string.toast_hand_fail));
                    }
                }
        );
    }

    /**
     * Layout for a day with no record: a sign-in button, and a sign-out link that first asks for
     * confirmation in a dialog.
     */
    private void absentAllSign() throws Exception {
        linearLayout.removeAllViews();
        View v = getLayoutInflater().inflate(R.layout.activity_currentdate_sign_notsign, null);
        linearLayout.addView(v);

        Button signIn = (Button) v.findViewById(R.id.sign_in);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInorOut(SignType.signIn);
            }
        });
        TextView signOut = (TextView) v.findViewById(R.id.sign_out);
        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomDialog dialogView = new CustomDialog(CurrentDateSignActivity.this, R.layout.dialog_view, R.style.Transparent);
                dialogView.setCanceledOnTouchOutside(true);
                dialogView.setTitle("提示");
                dialogView.getTextTitle().setText("今天还没有签到，是否要签退?");
                dialogView.setCancelable(false);
                dialogView.showD();
                dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (dialogView != null && dialogView.isShowing()) {
                            dialogView.dismiss();
                        }

                        signInorOut(SignType.signOut);
                    }
                });
                dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        dialogView.dismiss();
                    }
                });

            }
        });
    }

    /**
     * Layout for a record with only a sign-out; binds imageOut and txtOut before getImage, which
     * picks its views from those fields.
     */
    private void absentSignIn() throws Exception {
        linearLayout.removeAllViews();
        View v = getLayoutInflater().inflate(R.layout.activity_currentdate_sign_sign_out, null);
        imageOut = (ImageView) v.findViewById(R.id.sign_out_pic);
        txtOut = (TextView) v.findViewById(R.id.sign_out_pic_status);
        linearLayout.addView(v);
        final SignInOut out = sign.getSignOut();
        // The time line is filled only when the half has a sign time; otherwise the layout's
        // default text stays.
        if (out.getSignTime() != null) {
            String signOutStr = "";
            // The bracketed suffix holds the state's display value plus, when the deviation is
            // positive, the deviation: 45 gives 45分钟, and 135 gives 135/60 = 2 hours and 135%60 =
            // 15 minutes, so 2小时15分钟. A null or non-positive deviation adds nothing after the
            // state.
            if (sign.getSignOutState() != null) {
                signOutStr = "(" + ImUtils.getEnumFieldValue(sign.getSignOutState());
                if (sign.getSignOutErrorTime() == null || sign.getSignOutErrorTime() <= 0) {
                    //正常
                } else if (sign.getSignOutErrorTime() > 60) {
                    signOutStr += Math.abs(sign.getSignOutErrorTime() / 60) + "小时" + sign.getSignOutErrorTime() % 60 + "分钟";
                } else {
                    signOutStr += sign.getSignOutErrorTime() + "分钟";
                }
                signOutStr += ")";
            }
            ((TextView) v.findViewById(R.id.sign_out_time)).setText(getResources().getString(R.string.sign_out_time)
                    + DateUtil.dateToString(out.getSignTime(), "H:mm:ss") + signOutStr);
        }
        ((TextView) v.findViewById(R.id.sign_out_map)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMap(out);
            }
        });

        getImage(out);
    }

    /**
     * Layout for a record with only a sign-in: shows that half plus a button to start sign-out,
     * and binds imageIn and txtIn for getImage.
     */
    private void absentSignOut() throws Exception {
        linearLayout.removeAllViews();
        View v = getLayoutInflater().inflate(R.layout.activity_currentdate_sign_sign_in, null);
        imageIn = (ImageView) v.findViewById(R.id.sign_in_pic);
        txtIn = (TextView) v.findViewById(R.id.sign_in_pic_status);
        linearLayout.addView(v);
        final SignInOut in = sign.getSignIn();
        if (in.getSignTime() != null) {
            String signInStr = "";
            // Same suffix rules as for sign-out, using the sign-in state and deviation.
            if (sign.getSignInState() != null) {
                signInStr = "(" + ImUtils.getEnumFieldValue(sign.getSignInState());
                if (sign.getSignInErrorTime() == null || sign.getSignInErrorTime() <= 0) {
                    //正常
                } else if (sign.getSignInErrorTime() > 60) {
                    signInStr += Math.abs(sign.getSignInErrorTime() / 60) + "小时" + sign.getSignInErrorTime() % 60 + "分钟";
                } else {
                    signInStr += sign.getSignInErrorTime() + "分钟";
                }
                signInStr += ")";
            }
            ((TextView) v.findViewById(R.id.sign_in_time)).setText(getResources().getString(R.string.sign_in_time)
                    + DateUtil.dateToString(in.getSignTime(), "H:mm:ss") + signInStr);
        }

        ((TextView) v.findViewById(R.id.sign_in_map)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMap(in);
            }
        });
        Button signOut = (Button) v.findViewById(R.id.sign_out);
        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInorOut(SignType.signOut);
            }
        });

        getImage(in);
    }

    /**
     * Layout for a record with both halves; binds all four photo views before the two getImage
     * calls use them.
     */
    private void AllSign() throws Exception {
        linearLayout.removeAllViews();
        View v = getLayoutInflater().inflate(R.layout.activity_currentdate_sign_sign_in_out, null);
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
                if (sign.getSignInErrorTime() == null || sign.getSignInErrorTime() <= 0) {
                    //正常
                } else if (sign.getSignInErrorTime() > 60) {
                    signInStr += Math.abs(sign.getSignInErrorTime() / 60) + "小时" + sign.getSignInErrorTime() % 60 + "分钟";
                } else {
                    signInStr += sign.getSignInErrorTime() + "分钟";
                }
                signInStr += ")";
            }
            ((TextView) v.findViewById(R.id.sign_in_time)).setText(getResources().getString(R.string.sign_in_time)
                    + DateUtil.dateToString(in.getSignTime(), "H:mm:ss") + signInStr);
        }
        ((TextView) v.findViewById(R.id.sign_in_map)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMap(in);
            }
        });
        getImage(in);

        final SignInOut out = sign.getSignOut();
        if (out.getSignTime() != null) {
            String signOutStr = "";
            if (sign.getSignOutState() != null) {
                signOutStr = "(" + ImUtils.getEnumFieldValue(sign.getSignOutState());
                if (sign.getSignOutErrorTime() == null || sign.getSignOutErrorTime() <= 0) {
                    //正常
                } else if (sign.getSignOutErrorTime() > 60) {
                    signOutStr += Math.abs(sign.getSignOutErrorTime() / 60) + "小时" + sign.getSignOutErrorTime() % 60 + "分钟";
                } else {
                    signOutStr += sign.getSignOutErrorTime() + "分钟";
                }
                signOutStr += ")";
            }
            ((TextView) v.findViewById(R.id.sign_out_time)).setText(getResources().getString(R.string.sign_out_time)
                    + DateUtil.dateToString(out.getSignTime(), "H:mm:ss") + signOutStr);
        }
        ((TextView) v.findViewById(R.id.sign_out_map)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMap(out);
            }
        });
        getImage(out);
    }

    /**
     * Opens the image viewer on a one-item list starting at index 0, only when the path is
     * non-empty and the file exists; any exception is ignored.
     */
    private void clickPhoto(String filePath) {
        try {
            if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                ArrayList<String> l = new ArrayList<String>();
                l.add(filePath);
                ShowImgUtil.show(this, 0, l);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts SignInOutActivity with a new SignInOut that carries only the requested type, passed
     * as a serializable extra under the key SignInOut.
     */
    private void signInorOut(SignType signType) {
        SignInOut signInOut = new SignInOut();
        signInOut.setSignType(signType);
        Bundle bundle = new Bundle();
        bundle.putSerializable("SignInOut", signInOut);
        final Intent intent = new Intent(this, SignInOutActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Updates status text and photo for one half; a sign type of signIn uses the sign-in views,
     * and any other type uses the sign-out views.
     */
    private void getImage(SignInOut signInOut) throws Exception {
        ImageView imageView;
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

        // A server file id counts as uploaded whatever the local status; otherwise the text
        // follows the upload status, and a null status means no photo was attached.
        if (!TextUtils.isEmpty(signInOut.getFileId())) {
            textView.setText("图片已上传");
        } else {
            SignStatus status = signInOut.getSignStatus();
            if (status == null) {
                textView.setText("没有图片");
            } else if (status == SignStatus.sending) {
                textView.setText("正在上传图片……");
            } else if (status == SignStatus.finish) {
                textView.setText("图片已上传");
            } else if (status == SignStatus.error) {
                textView.setText("图片上传失败");
            }
        }
        // An existing local file is shown directly. Otherwise, when a file id is present, a
        // download is requested at most once per half; its result arrives through
        // fileDownloadFinish.
        if (!TextUtils.isEmpty(signInOut.getFilePath()) && new File(signInOut.getFilePath()).exists()) {
            setImg(imageView, signInOut.getFilePath());
        } else if (signInOut.getFileId() != null) {
            if (signInOut.getSignType() == SignType.signIn && !downloadInImg) {
                downloadInImg = true;
                downLoad(signInOut);
            }
            if (signInOut.getSignType() == SignType.signOut && !downloadOutImg) {
                downloadOutImg = true;
                downLoad(signInOut);
            }
        }
    }

    /**
     * Queues a download through InOutSignService with the half's id, its file id and a fresh
     * random UUID string, then shows a downloading text in the matching status view.
     */
    private void downLoad(SignInOut signInOut) {
        try {
            // The listener is wrapped and registered only on the first call, so onDestroy removes
            // the one listener held in the field.
            if (fileDownloadListener == null) {
                fileDownloadListener = UIListenerWrapper.wrap(FileDownloadListener.class, this);
                InoutFileDownloadJobExecutor fileDownloadJobExecutor = (InoutFileDownloadJobExecutor) application.getJobManager().getJobExecutor("Inout_FILE_DOWNLOAD_JOB");
                fileDownloadJobExecutor.addFileDownloadListener(fileDownloadListener);
            }
            InOutSignService.getInstance(this).downloadFile(signInOut.getId(), signInOut.getFileId(), UUID.randomUUID().toString());
            // This local shadows the field: this.txtIn is the sign-in status view, txtOut the
            // sign-out one.
            TextView txtIn;
            if (signInOut.getSignType() == SignType.signIn) {
                txtIn = this.txtIn;
            } else {
                txtIn = txtOut;
            }
            // The status view can still be null when no layout built so far assigned it.
            if (txtIn != null) {
                txtIn.setText("正在下载图片……");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The click listener is set before loading, so it stays even if loading fails. The thumbnail
     * is made through BitmapUtil with the given size argument and passed through cutBitMap before
     * display; failures are printed and leave the image unchanged.
     */
    private void setImg(ImageView imageView, final String filePath) {

        try {
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickPhoto(filePath);
                }
            });

            Bitmap bitmap = BitmapUtil.createImageThumbnail(filePath, 262144, true);
            bitmap = BitmapUtil.cutBitMap(bitmap);
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 【标题栏】
     */
    private void initTopView() {
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText(R.string.checking);
        ((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CurrentDateSignActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText(getResources().getString(R.string.my_signs));
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CurrentDateSignActivity.this.startActivity(new Intent(CurrentDateSignActivity.this, MySignListActivity.class));
            }
        });

        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on the my-signs button calls del for today's record.
                del();
                return true;
            }
        });

        // Assigned here rather than in setView; every layout builder depends on it being set.
        linearLayout = (LinearLayout) findViewById(R.id.lin);

        ((TextView) findViewById(R.id.top_remind)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.top_remind)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CurrentDateSignActivity.this, SignRemindActivity.class));
            }
        });
    }

    /**
     * Sends the current signId to the delete command as a string parameter named id, so sign must
     * already be loaded. On success it shows a toast, then asks the entity manager to delete Sign
     * and then SignInOut entries, passing null for both further arguments; a persistence error is
     * only printed.
     */
    private void del() {
        JSONObject parms = new JSONObject();
        // A null signId becomes the text null through String.valueOf.
        JsonUtil.setString(parms, "id", String.valueOf(sign.getSignId()));
        Invoke invoke = new Invoke(this);
        invoke.<JSONObject>getEntCommandCall().jsonInvoke(
                CmdUrl.deletePersonSign
                , parms
                , new SuccessCallback<JSONObject>() {
    				@Override
    				public void onResult(JSONObject result) {
    					ToastUtil.showToast(CurrentDateSignActivity.this, "ok");
                        try {
                            application.getEntityManager().delete(Sign.class,null,null);
                            application.getEntityManager().delete(SignInOut.class,null,null);
                        } catch (PersistException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new FailureCallback() {

                    @Override
                    public void onFailure(Throwable e) {
                        ToastUtil.showToast(CurrentDateSignActivity.this, "fail");
                    }
                }
        );

    }

    /**
     * Writes the date header from the record's date, falling back to the device's current date
     * when the record has none; nothing is written while sign is null.
     */
    private void setCurrentDate() {
        if (sign != null) {
            Date date;
            if (sign.getSignDate() == null) {
                date = new Date();
            } else {
                date = sign.getSignDate();
            }
            StringBuffer date1 = new StringBuffer();
            date1.append("今天是 ");
            date1.append(DateUtil.dateToString(date, "M月d日")).append(" ");
            date1.append(DateUtil.getWeekOfDate(date));
            ((TextView) findViewById(R.id.top_date)).setText(date1.toString());
        }
    }

    private void showMap(SignInOut signInOut) {
        LocationUtil locationUtil = new LocationUtil(this, signInOut.getX(), signInOut.getY(), signInOut.getPlace());
        locationUtil.showMap();
    }

    /**
     * True when the event id equals the id of today's sign-in or sign-out; a null id or an
     * unloaded record gives false. Each half that is present must have a non-null id, since equals
     * is called on it.
     */
    private boolean currentSign(String id) {
        if (sign != null && id != null) {
            SignInOut in = sign.getSignIn();
            SignInOut out = sign.getSignOut();
            if ((in != null && in.getId().equals(id)) || (out != null && out.getId().equals(id))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A newly created sign refreshes without checking the id, and so does a finished upload below.
     */
    @Override
    public void onSignCreate(String id) {
        setView();
    }

    @Override
    public void finish(String id) {
        setView();
    }

    /**
     * An upload failure refreshes only when it concerns today's record.
     */
    @Override
    public void fial(String id) {
        if (currentSign(id)) {
            setView();
        }
    }

    @Override
    public void fileDownloadFinish(String id,String filePath) {
        // A finished download refreshes only for today's record; the download flags stay set, so
        // the refresh does not request the same file again.
        if (currentSign(id)) {
            setView();
        }
    }

    @Override
    public void fileDownloadError(String id) {
    }

}

/*
 * Shows one day's attendance record: the check-in and check-out times, map links and photos for
 * the Sign passed in the intent. onCreate reads the Sign, and setView reloads it and inflates one
 * of three layouts into the container, depending on which of the two punches exist. Each layout
 * stores its photo and status views in the shared fields before getImage runs, because getImage
 * picks those fields by sign type. A photo is shown from a local file when one exists. Otherwise a
 * background thread downloads it and hands the result back to the UI thread, which saves the file
 * path and shows the picture.
 */
package com.bradatro.oa.im.imactivity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.FileTransferHandler;
import com.bradatro.oa.im.imconnectionservice.FileTransferInfo;
import com.bradatro.oa.im.imconnectionservice.MsgEventService;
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
import com.bradatro.oa.im.photomanage.BitmapCache;
import com.eltetec.utils.album.showimage.ShowImgUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.ConcurrentEvent;
import com.bradatro.platform.job.FatalJobException;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * 当前、补签考勤
 */
public class DateSignActivity extends BaseActivity implements IOaInterface {
    /**
     * Container that receives the inflated layout; it is assigned in initTopView, so setView must
     * call that first.
     */
    private LinearLayout linearLayout;
    /**
     * Record being displayed; it comes from the "Sign" intent extra and is refreshed by
     * SignService in setView.
     */
    private Sign sign;
    /**
     * Photo and status views for the check-in punch; only layouts that contain a check-in section
     * set them, and getImage and downLoad read them.
     */
    private ImageView imageIn;
    private TextView txtIn;
    /**
     * Photo and status views for the check-out punch; these are filled the same way as the
     * check-in views.
     */
    private ImageView imageOut;
    private TextView txtOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_currentdate_sign);

        // Without the "Sign" extra there is nothing to show, so the user gets a failure toast and
        // the activity closes before any view is bound.
        if (!getIntent().hasExtra("Sign")) {
            ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
            finish();
        } else {
            sign = (Sign) getIntent().getSerializableExtra("Sign");
            TextView txtDate = (TextView) findViewById(R.id.top_date);
            txtDate.setText(sign.getName());
            setView();
        }
    }

    /**
     * Chooses a layout from which punches exist. For example, signIn present and signOut null
     * leads to absentSignOut, and both present lead to AllSign. Nothing is inflated when signId is
     * null or both punches are null. Any exception here, including one from a null field, ends in
     * a failure toast.
     */
    private void setView() {
        try {
            SignService.newInstance(this).setLocalFile(sign, true);//重新查询sign
            // Must run before the branch below, because it assigns linearLayout, which every
            // layout method clears and fills.
            initTopView();
            if (sign.getSignId() != null) {
                if (sign.getSignIn() == null) {//没有签到数据
                    if (sign.getSignOut() == null) {
                        return;
                    }
                    absentSignIn();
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

    /**
     * 没有签到的，显示签退
     */
    private void absentSignIn() throws Exception {

        // The container is cleared so that calling setView again does not stack a second layout.
        linearLayout.removeAllViews();
        View v = getLayoutInflater().inflate(R.layout.activity_currentdate_sign_sign_out, null);

        // These fields must be set before getImage(out), which looks them up by the punch's sign
        // type.
        imageOut = (ImageView) v.findViewById(R.id.sign_out_pic);//查询图片
        txtOut = (TextView) v.findViewById(R.id.sign_out_pic_status);

        linearLayout.addView(v);
        TextView absent_signIn = (TextView) v.findViewById(R.id.absent_signin);//显示下班签到信息。顶部为文字“没有签到”
        absent_signIn.setText("没有签到");

        final SignInOut out = sign.getSignOut();

        if (out.getSignTime() != null) {
            TextView signOutTime = (TextView) v.findViewById(R.id.sign_out_time);//获取签退时间
            // The label resource is followed by the punch time formatted with the "H:mm:ss"
            // pattern.
            String sfTimeOut = getResources().getString(R.string.sign_out_time) + DateUtil.dateToString(out.getSignTime(), "H:mm:ss");
            signOutTime.setText(sfTimeOut);
        }

        TextView tvMap = (TextView) v.findViewById(R.id.sign_out_map);//查看地图
        // The listener captures the final out record, so the map shows this punch's coordinates.
        tvMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMap(out);
            }
        });

        getImage(out);
    }

    /**
     * 没有签出的，显示签到
     */
    private void absentSignOut() throws Exception {

        linearLayout.removeAllViews();
        View v = getLayoutInflater().inflate(R.layout.activity_currentdate_sign_sign_in, null);

        // Only the check-in fields are set here; the layout has no check-out section for getImage
        // to fill.
        imageIn = (ImageView) v.findViewById(R.id.sign_in_pic);//获取图片
        txtIn = (TextView) v.findViewById(R.id.sign_in_pic_status);

        linearLayout.addView(v);
        final SignInOut in = sign.getSignIn();

        if (in.getSignTime() != null) {
            TextView signInTime = (TextView) v.findViewById(R.id.sign_in_time);//获取签到时间
            String sfTimeIn = getResources().getString(R.string.sign_in_time) + DateUtil.dateToString(in.getSignTime(), "H:mm:ss");
            signInTime.setText(sfTimeIn);
        }

        TextView tvMap = (TextView) v.findViewById(R.id.sign_in_map);//查看地图
        tvMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMap(in);
            }
        });

        // The check-out button from the shared check-in layout is hidden, and the "no check-out"
        // notice is made visible instead.
        Button button = (Button) v.findViewById(R.id.sign_out);//签退按钮不显示
        button.setVisibility(View.GONE);
        TextView absent_signIn = (TextView) v.findViewById(R.id.absent_signout);//显示下班签退信息。顶部为文字“没有签退”
        absent_signIn.setVisibility(View.VISIBLE);
        getImage(in);
    }


    /**
     * 都签到、退
     */
    private void AllSign() throws Exception {

        linearLayout.removeAllViews();
        // This layout holds both sections, so all four view fields are set before getImage runs
        // for each punch.
        View v = getLayoutInflater().inflate(R.layout.activity_currentdate_sign_sign_in_out, null);

        imageOut = (ImageView) v.findViewById(R.id.sign_out_pic);//查询图片
        txtOut = (TextView) v.findViewById(R.id.sign_out_pic_status);
        imageIn = (ImageView) v.findViewById(R.id.sign_in_pic);//获取图片
        txtIn = (TextView) v.findViewById(R.id.sign_in_pic_status);

        linearLayout.addView(v);
        final SignInOut in = sign.getSignIn();

        if (in.getSignTime() != null) {
            TextView signInTime = (TextView) v.findViewById(R.id.sign_in_time);//获取签到时间
            String sfTimeIn = getResources().getString(R.string.sign_in_time) + DateUtil.dateToString(in.getSignTime(), "H:mm:ss");
            signInTime.setText(sfTimeIn);
        }

        TextView tvMap = (TextView) v.findViewById(R.id.sign_in_map);//查看地图
        tvMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMap(in);
            }
        });

        // The in and out records are processed one after the other, each choosing its own view
        // pair by sign type inside getImage.
        getImage(in);// 显示在查询中的照片

        final SignInOut out = sign.getSignOut();
        if (out.getSignTime() != null) {
            TextView signOutTime = (TextView) v.findViewById(R.id.sign_out_time);//获取签退时间
            String sfTimeOut = getResources().getString(R.string.sign_out_time) + DateUtil.dateToString(out.getSignTime(), "H:mm:ss");
            signOutTime.setText(sfTimeOut);
        }

        TextView tvMapOut = (TextView) v.findViewById(R.id.sign_out_map);//查看地图
        tvMapOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMap(out);
            }
        });
        getImage(out);// 显示在查询中的照片
    }

    /**
     * 点击图片事件
     *
     * @param filePath 文件路径
     */
    private void clickPhoto(String filePath) {
        try {
            // The viewer opens only for a non-empty path whose file exists; a missing file means
            // the tap does nothing.
            if (!TextUtils.isEmpty(filePath)) {
                if (new File(filePath).exists()) {
                    ArrayList<String> lstHead = new ArrayList<String>();
                    lstHead.add(filePath);
                    // The viewer gets a one-element list and starts at index 0.
                    ShowImgUtil.show(this, 0, lstHead);
                }
            }
        } catch (Exception e) {
            LogUtil.print(e);
        }
    }

    /**
     * 获取图片
     */
    private void getImage(final SignInOut signInOut) throws Exception {
        // 判断当前查看的是哪个图片的详情(签到或签出)
        final ImageView imageView;
        // Any sign type other than signIn falls through to the check-out views.
        if (signInOut.getSignType() == SignType.signIn)
            imageView = imageIn;
        else imageView = imageOut;

        final TextView textView;
        if (signInOut.getSignType() == SignType.signIn)
            textView = txtIn;
        else textView = txtOut;

        //判断图片上传状态
        String state = uploadFileStatus(signInOut.getSignInOutId().toString());
        if (!TextUtils.isEmpty(state)) {
            // The uploading text appears only when the transfer is still Sending or init and the
            // server has not yet given a photo id.
            if (state.equals(MessageSendStatusEnum.Sending.name()) || state.equals(MessageSendStatusEnum.init.name())) {//文件还没有上传成功
                if (signInOut.getPhotoId() == null)//需要上传
                {
                    textView.setText("正在上传图片……");
                }
            } else if (state.equals(MessageSendStatusEnum.SendSuccess_c2c.name()) || state.equals(MessageSendStatusEnum.SendSuccess_c2s.name())) {
                textView.setText("图片已上传");
            }
        }

        // 显示本地照片
        if (!TextUtils.isEmpty(signInOut.getFilePath()) && new File(signInOut.getFilePath()).exists())//已经下载成功
        {
            setImg(imageView, signInOut.getFilePath());
        }

        // 判断服务端是否有照片
        else if (signInOut.getPhotoId() != null) {
            downLoad(signInOut, imageView);
        }

        // When there is no photo id and no upload is in progress (no status, or a status other
        // than Sending or init), the text is set to "no picture uploaded", replacing any earlier
        // text.
        if (signInOut.getPhotoId() == null && (TextUtils.isEmpty(state) || !(state.equals(MessageSendStatusEnum.Sending.name()) || state.equals(MessageSendStatusEnum.init.name())))) {
            textView.setText("没有上传图片");
        }
    }

    /**
     * 下载照片
     *
     * @param signInOut 考勤信息
     * @param imageView 显示的图片框
     */
    private void downLoad(final SignInOut signInOut, final ImageView imageView) {

        try {
            // 创建本地照片文件
            final File file = FileUtils.creatSignPhotoFile(UUID.randomUUID().toString());
            PeerId target = new PeerId("", "");

            final TextView textView;
            if (signInOut.getSignType() == SignType.signIn)
                textView = txtIn;
            else textView = txtOut;

            // This is set on the calling (UI) thread before the worker starts, so the user sees
            // progress at once.
            if (textView != null) textView.setText("正在下载图片……");

            // 接受文件
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        final OaApplication app = (OaApplication) getApplicationContext();

                        // The worker blocks on this event until one of the listener callbacks
                        // below sets true or false.
                        ConcurrentEvent<Boolean> event = new ConcurrentEvent<Boolean>();
                        // Each download gets a fresh session id, so callbacks from other transfers
                        // going through the same listener list are ignored.
                        final UUID sessionId = UUID.randomUUID();
                        FileTransferHandler listener = new FileTransferHandler() {

                            @Override
                            public void onData(FileTransferInfo info, long totalsize, long currentsize) {
                            }

                            @Override
                            public void onComplete(FileTransferInfo info) {
                                if (sessionId.equals(info.getSessionId())) event.set(true);
                            }

                            @Override
                            public void onCancel(FileTransferInfo info) {
                                if (sessionId.equals(info.getSessionId())) event.set(false);
                            }

                            @Override
                            public void onError(FileTransferInfo info) {
                                if (sessionId.equals(info.getSessionId())) event.set(false);
                            }

                        };
                        // The listener is registered before receivedFile starts, so a fast
                        // completion cannot arrive before anyone is listening.
                        MsgEventService.newInstance(DateSignActivity.this).addFileTransferListener(listener);
                        try {
                            app.getService().receivedFile(sessionId, target, signInOut.getPhotoId(), "fileName", 1L, "image/", file);
                            // 出错处理
                        } catch (Exception ex) {
                            // If the request itself fails, the listener is removed here and
                            // fireError throws out to the outer catch, so event.get() is never
                            // reached.
                            MsgEventService.newInstance(DateSignActivity.this).removeFileTransferListener(listener);
                            fireError(new FatalJobException(ex.getMessage(), ex));
                        }
                        // 等待后台接受消息事件
                        try {
                            // This blocks until completion, cancel or error for this session. A
                            // false result throws before the UI update is posted, so a failed
                            // download leaves the old text and image unchanged.
                            Boolean res = event.get();
                            if (!res.booleanValue()) {
                                fireError(new FatalJobException("Error on transfer sign photo"));
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The path is saved so that the next getImage for this
                                        // punch takes the local-file branch and does not download
                                        // again.
                                        signInOut.setFilePath(file.getAbsolutePath());
                                        SignService.newInstance(DateSignActivity.this).updateFilePath(signInOut);//保存文件
                                        if (textView != null) textView.setText("");//去掉文字
                                        setImg(imageView, file.getAbsolutePath());
                                    } catch (Exception e) {
                                        LogUtil.print(e);
                                    }
                                }
                            });

                            Log.d("syrenia_log", "finish_load_pic 图片下载完成");
                        } catch (Exception ex) {
                            fireError(new FatalJobException(ex.getMessage(), ex));
                        } finally {
                            // The listener is removed on both success and failure of the wait, so
                            // finished downloads do not leave listeners behind.
                            MsgEventService.newInstance(DateSignActivity.this).removeFileTransferListener(listener);
                        }
                    } catch (Exception e) {
                    }
                }
            };
            // A daemon thread does not keep the process running while it waits on the event.
            t.setDaemon(true);
            t.start();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * 设置图片
     */
    private void setImg(ImageView imageView, String filePath) {
        try {
            // Tapping the thumbnail opens the full image through clickPhoto, using the same path.
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    clickPhoto(filePath);
                }
            });
            // The thumbnail is built from the file and then cut before it is shown; any failure is
            // only printed, so the view keeps its previous image.
            Bitmap bitmap = BitmapCache.createImageThumbnail(filePath, 262144, true);
            bitmap = BitmapCache.cutBitMap(bitmap);
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always rethrows the given exception; downLoad uses it to leave the current try block when a
     * transfer fails.
     */
    public void fireError(FatalJobException ex) throws FatalJobException {
        throw ex;
    }

    /**
     * 初始化顶部
     */
    private void initTopView() throws Exception {
        ImageView backImg = (ImageView) findViewById(R.id.syrenia_topview_backimg);//返回图标
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView btnOk = (TextView) findViewById(R.id.syrenia_topview_btnOk);//完成按钮
        btnOk.setVisibility(View.GONE);

        linearLayout = (LinearLayout) findViewById(R.id.lin);

        // Builds a title from the sign date: the month-day text, a space, the weekday from
        // DateUtil, then "考勤". For example, 5 March gives "3月5日 " followed by the weekday and
        // "考勤".
        if (sign != null) {
            Date currentDate = sign.getSignDate();
            StringBuffer date = new StringBuffer();//拼接日期格式
            date.append(DateUtil.dateToString(currentDate, "M月d日")).append(" ");
            date.append(DateUtil.getWeekOfDate(currentDate));
            date.append("考勤");
            TextView textView = (TextView) findViewById(R.id.syrenia_topview_title);//显示签到日期
            textView.setText(date.toString());
        }
    }

    /**
     * 显示地图
     *
     * @param signInOut 考勤信息
     */
    private void showMap(SignInOut signInOut) {

        // Passes the punch's X and Y coordinates with an empty label; the map itself is shown by
        // LocationUtil.
        LocationUtil locationUtil = new LocationUtil(this, signInOut.getX(), signInOut.getY(), "");
        locationUtil.showMap();
    }

    /**
     * 查询正在添加的图片（本地）
     *
     * @param signInOutId 考勤名称ID
     * @return 状态
     */
    private String uploadFileStatus(String signInOutId) {
        try {
            // Builds a where clause on msgId and looks up the pending transfer record with it.
            String msgId = CursorUtil.getWhere("msgId", signInOutId);
            PendTransferFile pendTransferFile = PendTransferFile.getPendTransferFile(this, msgId);
            // Returns null when there is no record, when the record has an empty msgId, or when
            // the lookup throws; getImage treats null as "no upload in progress".
            if (pendTransferFile != null && !TextUtils.isEmpty(pendTransferFile.getMsgId()))
                return pendTransferFile.getTransferStatuse();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Fills one row of a chat list from the message at a given list position, with a bind method for
 * each row layout: text, photo, file, location, voice record, share card, close notice and centred
 * notice, most in a left (incoming) and right (outgoing) form. Every bind method first decides the
 * date header through setChatTime. It then shows the sender's avatar and name for group-type
 * messages and maps the message's send-status string to icons, progress and labels. It tags the
 * click views with the message, so MsgClickImp, MsgLongClick and IconClick can route taps to
 * popups, maps, file opening, transfers or voice playback. Voice playback uses the adapter's
 * MediaPlayerUtil and chains to the next record through the nextPlay* fields that recordPoolBack
 * fills in.
 */
package com.bradatro.oa.im.imwedgit;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imactivity.ContactDetailsActivity;
import com.bradatro.oa.im.imactivity.ShowImPicActivity;
import com.bradatro.oa.im.imconnectionservice.FileTransferInfo;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.ImUnifyColleague;
import com.bradatro.oa.im.improvider.MessageBlob;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imutil.FaceConversionUtil;
import com.bradatro.oa.im.imutil.FileUtils;
import com.eltetec.utils.LocationUtil;
import com.eltetec.utils.filemanage.OpenFileUtil;
import com.bradatro.oa.im.imutil.RecordPoolUtil;
import com.bradatro.oa.im.photomanage.BitmapCache;
import com.bradatro.oa.util.MediaPlayerUtil;
import com.bradatro.oa.util.OpenUrlUtil;
import com.bradatro.oa.util.PxUtil;
import com.bradatro.oa.util.SoundPoolUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.ChatLongClickDialog;
import com.bradatro.oa.widget.ImMsgClickPopupWind;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * One instance is built per row, with the row's position, and imMessage is fixed at construction.
 * Every bind method and several click handlers read that field, so an instance must not be reused
 * for a different position.
 */
public class BindData2HoldView {
    /**
     * Adapter's message list. It is read at position and position - 1 for the date header, and in
     * recordPoolBack to confirm that a queued next record still sits at the reported index.
     */
    private ArrayList<ImMessage> list;
    /**
     * Used only by voice playback: to find the on-screen child view of the next record and to
     * scroll it into view when chaining clips.
     */
    private MsgListview mChatMsgListView;
    /**
     * Message at position, taken once in the constructor; the binders never re-read the list.
     */
    private ImMessage imMessage;
    /**
     * Row index. It is passed to playRecord as the playing position and compared with position - 1
     * for the date header.
     */
    private int position;
    private Activity activity;
    /**
     * Supplies the bitmap cache and media player helper, and is refreshed through
     * notifyDataSetChanged after resend or receive changes the stored status.
     */
    private ChatAdapter chatAdapter;
    //缓存
    private BitmapCache cache;
    //媒体播放控件
    private MediaPlayerUtil mediaPlayerUtil;

    /**
     * list.get(position) runs here, so a null list or an out-of-range position fails at
     * construction rather than at bind time.
     */
    public BindData2HoldView(Activity activity, MsgListview mChatMsgListView, ArrayList<ImMessage> list, int position, ChatAdapter chatAdapter) {
        this.list = list;
        this.mChatMsgListView = mChatMsgListView;
        imMessage = this.list.get(position);
        this.position = position;
        this.activity = activity;
        this.chatAdapter = chatAdapter;
        // Cache and player helper come from the adapter rather than being created per row, so
        // playRecord can stop a clip that another row's helper started when the adapter returns
        // the same helper.
        this.cache = chatAdapter.getBitmapCache();
        this.mediaPlayerUtil = chatAdapter.getMediaPlayerUtil();
    }

    /**
     * Returns true for any msgType other than 0: type 1 gives true, type 0 gives false.
     */
    public boolean showName(ImMessage baseMessage) {
        if (baseMessage.getMsgType() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置发信时间
     *
     * @param view
     * @throws Exception
     */
    public void setChatTime(TextView view) throws Exception {
        // Any exception, for example a null time on the previous item, is swallowed and leaves the
        // header view as the recycled row had it. At position > 0 with a null time on this
        // message, visibility is also left unchanged.
        try {
            if (list != null && imMessage != null) {
                if (position > 0) {
                    if (imMessage.getMsgTime() != null) {
                        // A divider shows only when the calendar date of this message is greater
                        // than that of the previous item. The "yyyyMMdd" form is compared. For
                        // example, the 30th after the 29th shows it, the 1st after the 30th of the
                        // previous month shows it, and two messages on the same day hide it.
                        Date otherDay = new Date(list.get(position - 1).getMsgTime().getTime());
                        Date today = new Date(imMessage.getMsgTime().getTime());
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        // Both dates format as eight digits, which fit in an int, so their
                        // difference is positive only when this message's calendar day is later.
                        int temp = Integer.parseInt(sdf.format(today)) - Integer.parseInt(sdf.format(otherDay));
                        if (temp > 0) {
                            view.setVisibility(View.VISIBLE);
                            // Header text comes from DateUtil.getTimeAndWeek with the
                            // year/month/day pattern.
                            view.setText(DateUtil.getTimeAndWeek(imMessage.getMsgTime().getTime(), "yyyy年 MM月dd日"));
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // The first row always shows the header; its text is set only when the time is
                    // present.
                    view.setVisibility(View.VISIBLE);
                    if (imMessage.getMsgTime() != null) {
                        view.setText(DateUtil.getTimeAndWeek(imMessage.getMsgTime().getTime(), "yyyy年 MM月dd日"));
                    }
                }

            } else {
                // With list or imMessage null the header is hidden.
                view.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * msgType 0 hides the name and avatar. Business types 1 and 3 get a 13sp coloured line with a
     * leading icon and no face conversion; other business types get black 16sp text with face
     * codes turned into image spans. msgType 1 also loads the avatar, tags it for IconClick and
     * looks up the sender name. Any other msgType leaves the body, name and avatar untouched.
     */
    public void bindholderTxtLeft(ViewHolds.HolderTxtLeft holderTxtLeft) throws Exception {
        setChatTime(holderTxtLeft.chat_time);
        if (imMessage.getMsgType() == 0) {
            holderTxtLeft.txtLeftName.setVisibility(View.GONE);
            holderTxtLeft.txtIcon.setVisibility(View.GONE);
            if(imMessage.getMsgBusinessType()==1||imMessage.getMsgBusinessType()==3) {
                holderTxtLeft.txtLeftMsgBody.setTextColor(activity.getResources().getColor(R.color.recent_chat_item_msg));
                holderTxtLeft.txtLeftMsgBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                holderTxtLeft.txtLeftMsgBody.setText(getBody());
                Drawable d = activity.getResources().getDrawable(R.drawable.sign_off_small);
                // setCompoundDrawables draws with the drawable's own bounds, so these bounds
                // (18x24 dp) must be set first or the icon has no size.
                d.setBounds(0, 0, PxUtil.dip2px(activity,18), PxUtil.dip2px(activity,24));
                holderTxtLeft.txtLeftMsgBody.setCompoundDrawables(d, null, null, null);
            }else{
                holderTxtLeft.txtLeftMsgBody.setTextColor(Color.BLACK);
                holderTxtLeft.txtLeftMsgBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                // Drawables are cleared on every non-icon path because a recycled holder may still
                // carry the sign-off icon from an earlier row.
                holderTxtLeft.txtLeftMsgBody.setCompoundDrawables(null, null, null, null);
                // FaceConversionUtil replaces face codes inside the padded body with image spans,
                // passing 27 as the last argument.
                SpannableString spannableString = FaceConversionUtil.getInstace(activity).getExpressionString(activity, getBody(), 27);
                holderTxtLeft.txtLeftMsgBody.setText(spannableString);
            }
        } else if (imMessage.getMsgType() == 1) {
            holderTxtLeft.txtLeftName.setVisibility(View.VISIBLE);
            holderTxtLeft.txtIcon.setVisibility(View.VISIBLE);
            IconLoader.getInstace(activity).RequestIcon(activity, imMessage.getMsgSenderId(), holderTxtLeft.txtIcon);
            holderTxtLeft.txtIcon.setTag(imMessage);
            holderTxtLeft.txtIcon.setOnClickListener(new IconClick());

            // The roster lookup result is used without a null check, so a failed lookup surfaces
            // as an exception to the caller.
            ImUnifyColleague imUnifyColleague = ImUnifyColleague.getRosterItemFromId(activity, imMessage.getMsgSenderId());
            holderTxtLeft.txtLeftName.setText(imUnifyColleague.getName());
            holderTxtLeft.txtLeftMsgBody.setTextColor(Color.BLACK);
            holderTxtLeft.txtLeftMsgBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holderTxtLeft.txtLeftMsgBody.setCompoundDrawables(null, null, null, null);
            SpannableString spannableString = FaceConversionUtil.getInstace(activity).getExpressionString(activity, getBody(), 27);
            holderTxtLeft.txtLeftMsgBody.setText(spannableString);


        }
        holderTxtLeft.txtLeftTime.setVisibility(View.VISIBLE);
        holderTxtLeft.txtLeftTime.setText(DateUtil.dateToString(imMessage.getMsgTime(), "HH:mm"));
        // The tag carries the message to MsgClickImp and MsgLongClick, which read it back with
        // getTag.
        holderTxtLeft.clickLayout.setTag(imMessage);
        holderTxtLeft.clickLayout.setOnClickListener(new MsgClickImp());
        holderTxtLeft.clickLayout.setOnLongClickListener(new MsgLongClick());

    }


    public String getBody() {
        // Pads the body with three ideographic spaces (U+3000). For example, "hi" becomes "hi"
        // plus three full-width spaces, and the right-hand binders append two more, for five in
        // total.
        return imMessage.getMsgBody() + "\u3000\u3000\u3000";
    }

    /**
     * 获取文字的宽度
     *
     * @param textView
     * @param txt
     * @return
     */
    public int getDesiredWidth(TextView textView, String txt) {
        // Width in pixels of txt measured with the view's own paint, as one unbroken line, and
        // truncated to int.
        TextPaint paint = textView.getPaint();
        return (int) Layout.getDesiredWidth(txt, 0, txt.length(), paint);
    }


    /**
     * Only business type 1 gets the sign-off style here, while the left side also accepts 3. Every
     * non-zero msgType takes the plain emoji path. Outgoing text gets two extra ideographic spaces
     * on top of getBody.
     */
    public void bindholderTxtRight(ViewHolds.HolderTxtRight holderTxtRight) throws Exception {
        setChatTime(holderTxtRight.chat_time);
        if (imMessage.getMsgType() == 0) {
            if(imMessage.getMsgBusinessType()==1) {
                holderTxtRight.txtRightMsgBody.setTextColor(activity.getResources().getColor(R.color.recent_chat_item_msg));
                holderTxtRight.txtRightMsgBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                holderTxtRight.txtRightMsgBody.setText(getBody() + "\u3000\u3000");
                Drawable d = activity.getResources().getDrawable(R.drawable.sign_off_small);
                d.setBounds(0, 0, PxUtil.dip2px(activity,18), PxUtil.dip2px(activity,24));
                holderTxtRight.txtRightMsgBody.setCompoundDrawables(d, null, null, null);
            }else {
                holderTxtRight.txtRightMsgBody.setTextColor(Color.BLACK);
                holderTxtRight.txtRightMsgBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                holderTxtRight.txtRightMsgBody.setCompoundDrawables(null, null, null, null);
                SpannableString spannableString = FaceConversionUtil.getInstace(activity).getExpressionString(activity, getBody() + "\u3000\u3000", 27);
                holderTxtRight.txtRightMsgBody.setText(spannableString);
            }

        } else {
            holderTxtRight.txtRightMsgBody.setTextColor(Color.BLACK);
            holderTxtRight.txtRightMsgBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holderTxtRight.txtRightMsgBody.setCompoundDrawables(null, null, null, null);
            SpannableString spannableString = FaceConversionUtil.getInstace(activity).getExpressionString(activity, getBody() + "\u3000\u3000", 27);
            holderTxtRight.txtRightMsgBody.setText(spannableString);
        }


        holderTxtRight.txtRightTime.setVisibility(View.VISIBLE);
        holderTxtRight.txtRightStatus.setVisibility(View.VISIBLE);
        holderTxtRight.txtRightTime.setText(DateUtil.dateToString(imMessage.getMsgTime(), "HH:mm"));
        // The status icon is reset to 15x15 dp on every bind because the c2c branch widens it to
        // 18 dp, and a recycled view would otherwise keep the wider size.
        ViewGroup.LayoutParams params = holderTxtRight.txtRightStatus.getLayoutParams();
        params.width = PxUtil.dip2px(activity, 15);
        params.height = PxUtil.dip2px(activity, 15);
        holderTxtRight.txtRightStatus.setLayoutParams(params);
        // Status strings are compared with the enum names. A status matching none of the four,
        // such as init or cancel, leaves whatever background the recycled view had.
        if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.Sending.toString())) {
            holderTxtRight.txtRightStatus.setBackgroundResource(R.drawable.syrenia_msg_sending);
        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendSuccess_c2s.toString())) {
            holderTxtRight.txtRightStatus.setBackgroundResource(R.drawable.syrenia_msg_c2s);
        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendSuccess_c2c.toString())) {
            params.width = PxUtil.dip2px(activity, 18);
            params.height = PxUtil.dip2px(activity, 15);
            holderTxtRight.txtRightStatus.setLayoutParams(params);
            holderTxtRight.txtRightStatus.setBackgroundResource(R.drawable.syrenia_msg_c2c);
        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendFail.toString())) {
            holderTxtRight.txtRightStatus.setBackgroundResource(R.drawable.msg_unsend);
        }
        holderTxtRight.clickLayout.setTag(imMessage);
        holderTxtRight.clickLayout.setOnClickListener(new MsgClickImp());
        holderTxtRight.clickLayout.setOnLongClickListener(new MsgLongClick());
    }

    /**
     * 设置图片的背景设置到photoProgress
     */
    public void setImgSnapshot(final Activity context, final ProgressBar photoProgress,
                               final String msgId, final Back back) {
        // Runs the blob read and bitmap decode on a daemon worker thread. back.call is invoked in
        // finally, so it runs exactly once on that worker thread, with a null drawable whenever
        // the blob, attribute 259 or the decode fails. Implementations of Back therefore have to
        // post to the UI thread themselves, as both photo binders do.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapDrawable bitmapDrawable = null;
                try {
                    MessageBlob messageBlob = MessageBlob.getMessageBlob(context, msgId);
                    byte[] thB = messageBlob.getMsgBlob().getByteArrayAttribute(259);
                    if (thB != null && thB.length != 0) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(thB, 0, thB.length);
                        if (bitmap != null) {
                            // BitmapCache.cutBitMap crops the decoded bitmap before it is wrapped
                            // in a drawable.
                            bitmap = BitmapCache.cutBitMap(bitmap);
                            bitmapDrawable = new BitmapDrawable(bitmap);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        back.call(photoProgress, bitmapDrawable, msgId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Daemon so the worker cannot keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Loads the pending-transfer row by msgId through a hand-built where clause, for example msgId
     * ="abc". The photo area and progress are bound only when the stored MIME type starts with
     * "image/"; other rows keep only the name, avatar, time and click wiring.
     */
    public void bindholderPhotoLeft(ViewHolds.HolderPhotoLeft holderPhotoLeft) throws Exception {
        setChatTime(holderPhotoLeft.chat_time);
        final String where = "msgId =" + "\"" + imMessage.getMsgId() + "\" ";
        final PendTransferFile pendTransferFile = PendTransferFile.getPendTransferFile(activity, where);
        if (imMessage.getMsgType() == 0) {
            holderPhotoLeft.photoLeftName.setVisibility(View.GONE);
            holderPhotoLeft.photoLeftIcon.setVisibility(View.GONE);
        } else if (imMessage.getMsgType() == 1) {
            holderPhotoLeft.photoLeftName.setVisibility(View.VISIBLE);
            holderPhotoLeft.photoLeftIcon.setVisibility(View.VISIBLE);
            IconLoader.getInstace(activity).RequestIcon(activity, imMessage.getMsgSenderId(), holderPhotoLeft.photoLeftIcon);
            holderPhotoLeft.photoLeftIcon.setTag(imMessage);
            holderPhotoLeft.photoLeftIcon.setOnClickListener(new IconClick());
            ImUnifyColleague imUnifyColleague = ImUnifyColleague.getRosterItemFromId(activity, imMessage.getMsgSenderId());
            holderPhotoLeft.photoLeftName.setText(imUnifyColleague.getName());
        }
        if (!TextUtils.isEmpty(pendTransferFile.getMimeType()) && pendTransferFile.getMimeType().startsWith("image/")) {
            // The bar is tagged with the msgId before the async load starts. The callback compares
            // this tag, so a bar recycled for another message in the meantime gets the default
            // image instead of the wrong photo.
            holderPhotoLeft.photoLeftProgress.setTag(imMessage.getMsgId());
            holderPhotoLeft.photoLeftProgress.setVisibility(View.VISIBLE);
            holderPhotoLeft.photoLeftProgress.setTag(imMessage.getMsgId());
            //设置进度是图片方法
            setImgSnapshot(activity, holderPhotoLeft.photoLeftProgress, imMessage.getMsgId(), new Back() {
                @Override
                public void call(final ProgressBar progressBar, final BitmapDrawable bitmapDrawable, final String msgId) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A drawable is applied only when it decoded and the bar still
                                // belongs to this message; otherwise the default photo background
                                // is shown.
                                if (bitmapDrawable != null && msgId.equals((String) progressBar.getTag())) {
                                    progressBar.setBackgroundDrawable(bitmapDrawable);
                                } else {
                                    progressBar.setBackgroundResource(R.drawable.chat_item_photo_default);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

            //初始化
            if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.init.toString())) {
                holderPhotoLeft.photoLeftProgress.setProgress(0);
                holderPhotoLeft.photoLeftTxtPro.setVisibility(View.GONE);

            } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.Sending.toString())) { //发送中
                // Progress is sendSize / fileSize as a double, truncated to a percentage. For
                // example, 512 of 2048 gives 0.25, so the bar shows 25 and the label "25%". A zero
                // size yields NaN for 0/0, which casts to 0, or Infinity, which casts to
                // Integer.MAX_VALUE.
                double pro = (double) pendTransferFile.getSendSize() / pendTransferFile.getFileSize();
                holderPhotoLeft.photoLeftProgress.setProgress((int) (pro * 100));
                holderPhotoLeft.photoLeftTxtPro.setVisibility(View.VISIBLE);
                holderPhotoLeft.photoLeftTxtPro.setText((int) (pro * 100) + "%");


            } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendSuccess_c2s.toString()) ||
                    imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendSuccess_c2c.toString())) { //发送完成
                // Both success states, cancel and failure all clear the progress and hide the
                // percentage; only Sending shows it.
                holderPhotoLeft.photoLeftProgress.setProgress(0);
                holderPhotoLeft.photoLeftTxtPro.setVisibility(View.GONE);

            } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.cancel.toString())) { //取消
                holderPhotoLeft.photoLeftProgress.setProgress(0);
                holderPhotoLeft.photoLeftTxtPro.setVisibility(View.GONE);

            } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendFail.toString())) { //失败
                holderPhotoLeft.photoLeftProgress.setProgress(0);
                holderPhotoLeft.photoLeftTxtPro.setVisibility(View.GONE);

            }

        }
        // Time and click wiring run for every photo row, including rows whose MIME type skipped
        // the image block.
        holderPhotoLeft.photoLeftTime.setVisibility(View.VISIBLE);
        holderPhotoLeft.photoLeftTime.setText(DateUtil.dateToString(imMessage.getMsgTime(), "HH:mm"));
        holderPhotoLeft.clickLayout.setTag(imMessage);
        holderPhotoLeft.clickLayout.setOnClickListener(new MsgClickImp());
    }


    /**
     * Outgoing photo rows build the File before the MIME check, so the path must be non-null for
     * any row bound here. When the blob gives no image, the local file is decoded through the
     * bitmap cache instead.
     */
    public void bindholderPhotoRight(ViewHolds.HolderPhotoRight holderPhotoRight) throws Exception {
        setChatTime(holderPhotoRight.chat_time);
        final String where = "msgId =" + "\"" + imMessage.getMsgId() + "\" ";
        final PendTransferFile pendTransferFile = PendTransferFile.getPendTransferFile(activity, where);
        final File file = new File(pendTransferFile.getFilePath());
        if (!TextUtils.isEmpty(pendTransferFile.getMimeType()) && pendTransferFile.getMimeType().startsWith("image/")) {
            holderPhotoRight.photoRightProgress.setVisibility(View.VISIBLE);
            holderPhotoRight.photoRightProgress.setTag(imMessage.getMsgId());
            //设置进度是图片方法
            setImgSnapshot(activity, holderPhotoRight.photoRightProgress, imMessage.getMsgId(), new Back() {
                @Override
                public void call(final ProgressBar progressBar, final BitmapDrawable bitmapDrawable, final String msgId) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Only a bar still tagged with this msgId receives the snapshot or
                                // the local fallback; any other bar gets a freshly decoded default
                                // image.
                                if (msgId.equals((String) progressBar.getTag())) {
                                    if (bitmapDrawable != null) {
                                        progressBar.setBackgroundDrawable(bitmapDrawable);
                                    } else {
                                        //从本地文件加载图片
                                        progressBar.setTag(file.getAbsolutePath());
                                        // Just before this call the tag is switched from msgId to
                                        // the file path, because the cache callback accepts the
                                        // bitmap only when the view's tag equals the source path.
                                        // displayBmp is passed 262144 and the class-level
                                        // callback.
                                        cache.displayBmp(progressBar, file.getAbsolutePath(), 262144, true, callback);
                                    }
                                } else {
                                    progressBar.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeResource(activity.getResources(), R.drawable.chat_item_photo_default)));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            });
            //初始化
            if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.init.toString())) {
                // On the right, init and c2s both show the c2s icon, c2c shows its own icon, and
                // cancel and failure share msg_unsend. The status icon is hidden only while
                // Sending, when the percentage appears.
                holderPhotoRight.photoRightStatus.setVisibility(View.VISIBLE);
                holderPhotoRight.photoRightStatus.setBackgroundResource(R.drawable.syrenia_msg_c2s);
                holderPhotoRight.photoRightProgress.setProgress(0);
                holderPhotoRight.photoRightTxtPro.setVisibility(View.GONE);

            } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.Sending.toString())) { //发送中
                holderPhotoRight.photoRightStatus.setVisibility(View.GONE);
                // Same ratio as the left side: for example, 300 of 1200 gives 25%.
                double pro = (double) pendTransferFile.getSendSize() / pendTransferFile.getFileSize();
                holderPhotoRight.photoRightProgress.setProgress((int) (pro * 100));
                holderPhotoRight.photoRightTxtPro.setVisibility(View.VISIBLE);
                holderPhotoRight.photoRightTxtPro.setText((int) (pro * 100) + "%");

            } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendSuccess_c2s.toString())) { //发送完成
                holderPhotoRight.photoRightStatus.setVisibility(View.VISIBLE);
                holderPhotoRight.photoRightStatus.setBackgroundResource(R.drawable.syrenia_msg_c2s);
                holderPhotoRight.photoRightProgress.setProgress(0);
                holderPhotoRight.photoRightTxtPro.setVisibility(View.GONE);

            } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendSuccess_c2c.toString())) { //发送完成
                holderPhotoRight.photoRightStatus.setVisibility(View.VISIBLE);
                holderPhotoRight.photoRightStatus.setBackgroundResource(R.drawable.syrenia_msg_c2c);
                holderPhotoRight.photoRightProgress.setProgress(0);
                holderPhotoRight.photoRightTxtPro.setVisibility(View.GONE);

            } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.cancel.toString())) { //取消
                holderPhotoRight.photoRightStatus.setVisibility(View.VISIBLE);
                holderPhotoRight.photoRightStatus.setBackgroundResource(R.drawable.msg_unsend);
                holderPhotoRight.photoRightProgress.setProgress(0);
                holderPhotoRight.photoRightTxtPro.setVisibility(View.GONE);

            } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendFail.toString())) { //失败
                holderPhotoRight.photoRightStatus.setVisibility(View.VISIBLE);
                holderPhotoRight.photoRightStatus.setBackgroundResource(R.drawable.msg_unsend);
                holderPhotoRight.photoRightProgress.setProgress(0);
                holderPhotoRight.photoRightTxtPro.setVisibility(View.GONE);

            }

        }
        holderPhotoRight.photoRightTime.setVisibility(View.VISIBLE);
        holderPhotoRight.photoRightTime.setText(DateUtil.dateToString(imMessage.getMsgTime(), "HH:mm"));
        holderPhotoRight.clickLayout.setTag(imMessage);
        holderPhotoRight.clickLayout.setOnClickListener(new MsgClickImp());
    }


    /**
     * Binds an incoming file card: file name, an icon from FileUtils.getMimeBgID, a formatted size
     * and an action label chosen by status, with the progress bar visible only while Sending. Here
     * the action label, not a layout, is tagged and receives clicks, so only the label starts
     * download, cancel or open.
     */
    public void bindholderFileLeft(ViewHolds.HolderFileLeft holderFileLeft) throws Exception {
        setChatTime(holderFileLeft.chat_time);
        final String where = "msgId =" + "\"" + imMessage.getMsgId() + "\" ";
        final PendTransferFile pendTransferFile = PendTransferFile.getPendTransferFile(activity, where);
        holderFileLeft.fileLeftMsgBody.setText(pendTransferFile.getFileName());

        if (imMessage.getMsgType() == 0) {
            holderFileLeft.fileLeftName.setVisibility(View.GONE);
            holderFileLeft.fileLeftIcon.setVisibility(View.GONE);
        } else if (imMessage.getMsgType() == 1) {
            holderFileLeft.fileLeftName.setVisibility(View.VISIBLE);
            holderFileLeft.fileLeftIcon.setVisibility(View.VISIBLE);
            IconLoader.getInstace(activity).RequestIcon(activity, imMessage.getMsgSenderId(), holderFileLeft.fileLeftIcon);
            holderFileLeft.fileLeftIcon.setTag(imMessage);
            holderFileLeft.fileLeftIcon.setOnClickListener(new IconClick());
            ImUnifyColleague imUnifyColleague = ImUnifyColleague.getRosterItemFromId(activity, imMessage.getMsgSenderId());
            holderFileLeft.fileLeftName.setText(imUnifyColleague.getName());
        }
        // The File is built only to choose an icon, so the path must be non-null; the file need
        // not exist.
        File file = new File(pendTransferFile.getFilePath());
        holderFileLeft.fileLeftFileIcon.setBackgroundResource(FileUtils.getMimeBgID(file));
        holderFileLeft.fileLeftSize.setText(FileUtils.FormetFileSize(pendTransferFile.getFileSize()));
        if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.init.toString())) {
            holderFileLeft.fileLeftStar.setText("下载文件");
            holderFileLeft.fileLeftProgressBar.setVisibility(View.GONE);
        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.Sending.toString())) { //发送中
            holderFileLeft.fileLeftStar.setText("取消下载");
            holderFileLeft.fileLeftProgressBar.setVisibility(View.VISIBLE);
            // Download progress uses the same ratio: 1000 of 4000 bytes gives 25.
            double pro = (double) pendTransferFile.getSendSize() / pendTransferFile.getFileSize();
            holderFileLeft.fileLeftProgressBar.setProgress((int) (pro * 100));

        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendSuccess_c2s.toString()) ||
                imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendSuccess_c2c.toString())) { //发送完成
            holderFileLeft.fileLeftStar.setText("查看文件");
            holderFileLeft.fileLeftProgressBar.setVisibility(View.GONE);

        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.cancel.toString())) { //取消
            holderFileLeft.fileLeftStar.setText("继续下载");
            holderFileLeft.fileLeftProgressBar.setVisibility(View.GONE);

        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendFail.toString())) { //失败
            holderFileLeft.fileLeftStar.setText("文件下载失败");
            holderFileLeft.fileLeftProgressBar.setVisibility(View.GONE);

        }
        holderFileLeft.fileLeftTime.setVisibility(View.VISIBLE);
        holderFileLeft.fileLeftTime.setText(DateUtil.dateToString(imMessage.getMsgTime(), "HH:mm"));
        holderFileLeft.fileLeftStar.setTag(imMessage);
        holderFileLeft.fileLeftStar.setOnClickListener(new MsgClickImp());
    }


    /**
     * Outgoing file card. Status picks the label and the status icon: c2s and c2c both read "查看文件"
     * but show different icons, while cancel and failure show msg_unsend. As on the left, only the
     * action label is clickable.
     */
    public void bindholderFileRight(ViewHolds.HolderFileRight holderFileRight) throws Exception {
        setChatTime(holderFileRight.chat_time);
        final String where = "msgId =" + "\"" + imMessage.getMsgId() + "\" ";
        final PendTransferFile pendTransferFile = PendTransferFile.getPendTransferFile(activity, where);
        holderFileRight.fileRightMsgBody.setText(pendTransferFile.getFileName());
        File file = new File(pendTransferFile.getFilePath());
        holderFileRight.fileRightFileIcon.setBackgroundResource(FileUtils.getMimeBgID(file));
        holderFileRight.fileRightSize.setText(FileUtils.FormetFileSize(pendTransferFile.getFileSize()));
        if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.init.toString())) {
            holderFileRight.fileRightStar.setText("下载文件");
            holderFileRight.fileRightProgressBar.setVisibility(View.GONE);
            holderFileRight.fileRightStatus.setVisibility(View.GONE);
        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.Sending.toString())) { //发送中
            holderFileRight.fileRightStar.setText("取消");
            holderFileRight.fileRightProgressBar.setVisibility(View.VISIBLE);
            holderFileRight.fileRightStatus.setVisibility(View.GONE);
            double pro = (double) pendTransferFile.getSendSize() / pendTransferFile.getFileSize();
            // Logs the raw ratio under the tag "Error" on every bind during Sending.
            Log.d("Error", "pro:" + pro);
            holderFileRight.fileRightProgressBar.setProgress((int) (pro * 100));

        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendSuccess_c2s.toString())) { //发送完成
            holderFileRight.fileRightStar.setText("查看文件");
            holderFileRight.fileRightProgressBar.setVisibility(View.GONE);
            holderFileRight.fileRightStatus.setVisibility(View.VISIBLE);
            holderFileRight.fileRightStatus.setBackgroundResource(R.drawable.syrenia_msg_c2s);

        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendSuccess_c2c.toString())) { //发送完成
            holderFileRight.fileRightStar.setText("查看文件");
            holderFileRight.fileRightProgressBar.setVisibility(View.GONE);
            holderFileRight.fileRightStatus.setVisibility(View.VISIBLE);
            holderFileRight.fileRightStatus.setBackgroundResource(R.drawable.syrenia_msg_c2c);

        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.cancel.toString())) { //取消
            holderFileRight.fileRightStar.setText("已经取消");
            holderFileRight.fileRightProgressBar.setVisibility(View.GONE);
            holderFileRight.fileRightStatus.setVisibility(View.VISIBLE);
            holderFileRight.fileRightStatus.setBackgroundResource(R.drawable.msg_unsend);

        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendFail.toString())) { //失败
            holderFileRight.fileRightStar.setText("文件发送失败");
            holderFileRight.fileRightProgressBar.setVisibility(View.GONE);
            holderFileRight.fileRightStatus.setVisibility(View.VISIBLE);
            holderFileRight.fileRightStatus.setBackgroundResource(R.drawable.msg_unsend);

        }
        holderFileRight.fileRightTime.setVisibility(View.VISIBLE);
        holderFileRight.fileRightTime.setText(DateUtil.dateToString(imMessage.getMsgTime(), "HH:mm"));
        holderFileRight.fileRightStar.setTag(imMessage);
        holderFileRight.fileRightStar.setOnClickListener(new MsgClickImp());
    }

    /**
     * 查询关闭
     *
     * @param extendHandlerCloseL
     */
    public void bindHolderExtendHandlerClose1(ViewHolds.HolderExtendHandlerCloseL extendHandlerCloseL) throws Exception {
        // Builds one notice line "  name-body   HH:mm" in 13sp with the sender's clickable avatar.
        // For example, sender "A", body "B" and time 09:05 give "  A-B   09:05". Only business
        // types 3 and 2 choose an icon; any other value leaves d null, and d.setBounds then throws
        // a NullPointerException that the throws clause passes to the caller.
        setChatTime(extendHandlerCloseL.chat_time);

        StringBuffer body = new StringBuffer();
        ImUnifyColleague imUnifyColleague = ImUnifyColleague.getRosterItemFromId(activity, imMessage.getMsgSenderId());
        body.append("  ").append(imUnifyColleague.getName()).append("-").append(imMessage.getMsgBody()).append("   ").append(DateUtil.dateToString(imMessage.getMsgTime(), "HH:mm"));
        extendHandlerCloseL.extendQueryClose_body_l.setTextColor(activity.getResources().getColor(R.color.recent_chat_item_msg));
        extendHandlerCloseL.extendQueryClose_body_l.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        extendHandlerCloseL.extendQueryClose_body_l.setText(body.toString());
        extendHandlerCloseL.extendQueryClose_icon.setVisibility(View.VISIBLE);
        IconLoader.getInstace(activity).RequestIcon(activity, imMessage.getMsgSenderId(), extendHandlerCloseL.extendQueryClose_icon);
        extendHandlerCloseL.extendQueryClose_icon.setTag(imMessage);
        extendHandlerCloseL.extendQueryClose_icon.setOnClickListener(new IconClick());
        Drawable d = null;
        if (imMessage.getMsgBusinessType() == 3) {
            d = activity.getResources().getDrawable(R.drawable.chat_close);
        } else if (imMessage.getMsgBusinessType() == 2) {
            d = activity.getResources().getDrawable(R.drawable.chat_querclose);
        }
        // Bounds must be set because setCompoundDrawables uses them; here the icon is 18x18 dp.
        d.setBounds(0, 0, PxUtil.dip2px(activity,18), PxUtil.dip2px(activity,18));
        extendHandlerCloseL.extendQueryClose_body_l.setCompoundDrawables(d, null, null, null);

    }


    /**
     * Right-hand form of the close notice: the same "  name-body   HH:mm" text and icon choice,
     * but no avatar. The same business-type 2 or 3 precondition applies, or d stays null.
     */
    public void bindHolderExtendHandlerCloser(ViewHolds.HolderExtendHandlerCloseR extendHandlerCloseR) throws Exception {
        setChatTime(extendHandlerCloseR.chat_time);
        StringBuffer body = new StringBuffer();
        ImUnifyColleague imUnifyColleague = ImUnifyColleague.getRosterItemFromId(activity, imMessage.getMsgSenderId());
        body.append("  ").append(imUnifyColleague.getName()).append("-").append(imMessage.getMsgBody()).append("   ").append(DateUtil.dateToString(imMessage.getMsgTime(), "HH:mm"));
        extendHandlerCloseR.extendQueryClose_body_r.setTextColor(activity.getResources().getColor(R.color.recent_chat_item_msg));
        extendHandlerCloseR.extendQueryClose_body_r.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        extendHandlerCloseR.extendQueryClose_body_r.setText(body.toString());
        Drawable d = null;
        if (imMessage.getMsgBusinessType() == 3) {
            d = activity.getResources().getDrawable(R.drawable.chat_close);
        } else if (imMessage.getMsgBusinessType() == 2) {
            d = activity.getResources().getDrawable(R.drawable.chat_querclose);
        }
        d.setBounds(0, 0, PxUtil.dip2px(activity,18), PxUtil.dip2px(activity,18));
        extendHandlerCloseR.extendQueryClose_body_r.setCompoundDrawables(d, null, null, null);
    }


    /**
     * 绑定通知
     *
     * @throws Exception
     */
    public void bindHolderExtendCenter(ViewHolds.HolderExtendCenter holderExtendCenter) throws Exception {
        // Centred notice text: an optional name prefix, then the body and the HH:mm time. msgType
        // 0 takes the name from msgOwn, and msgType 1 takes it from the sender only for business
        // types 1 and 2. For example, "B 09:05" without a name, or "A B 09:05" with one.
        setChatTime(holderExtendCenter.chat_time);
        StringBuffer body = new StringBuffer();
        // Starts from an empty colleague so the name check below works on paths that perform no
        // lookup.
        ImUnifyColleague imUnifyColleague = new ImUnifyColleague();
        if (imMessage.getMsgType() == 0) {
            imUnifyColleague = ImUnifyColleague.getRosterItemFromId(activity, imMessage.getMsgOwn());
        } else if (imMessage.getMsgType() == 1) {
            if (imMessage.getMsgBusinessType() == 1 || imMessage.getMsgBusinessType() == 2) {
                imUnifyColleague = ImUnifyColleague.getRosterItemFromId(activity, imMessage.getMsgSenderId());
            }
        }
        // An empty or null name adds no prefix and no leading space.
        if (!TextUtils.isEmpty(imUnifyColleague.getName())) {
            body.append(imUnifyColleague.getName()).append(" ");
        }
        body.append(imMessage.getMsgBody()).append(" ").append(DateUtil.dateToString(imMessage.getMsgTime(), "HH:mm"));
        holderExtendCenter.txtBody.setText(body.toString());

    }

    /**
     * Incoming location bubble. The body text comes from MessageBlob.getLoc for this msgId. The
     * name lookup sits in its own try, so a failed lookup only skips the name while the body, time
     * and click wiring still bind.
     */
    public void bindholderSendLocationLeft(ViewHolds.HolderSendLcoationLeft holderSendLcoationLeft) throws Exception {
        setChatTime(holderSendLcoationLeft.chat_time);
        if (imMessage.getMsgType() == 0) {
            holderSendLcoationLeft.locationLeftIcon.setVisibility(View.GONE);
            holderSendLcoationLeft.locationLeftName.setVisibility(View.GONE);

        } else if (imMessage.getMsgType() == 1) {
            holderSendLcoationLeft.locationLeftIcon.setVisibility(View.VISIBLE);
            IconLoader.getInstace(activity).RequestIcon(activity, imMessage.getMsgSenderId(), holderSendLcoationLeft.locationLeftIcon);
            holderSendLcoationLeft.locationLeftIcon.setTag(imMessage);
            holderSendLcoationLeft.locationLeftIcon.setOnClickListener(new IconClick());
            holderSendLcoationLeft.locationLeftName.setVisibility(View.VISIBLE);
            try {
                ImUnifyColleague imUnifyColleague = ImUnifyColleague.getRosterItemFromId(activity, imMessage.getMsgSenderId());
                holderSendLcoationLeft.locationLeftName.setText(imUnifyColleague.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        holderSendLcoationLeft.locationLeftMsgBody.setVisibility(View.VISIBLE);
        holderSendLcoationLeft.locationLeftMsgBody.setText(MessageBlob.getLoc(activity, imMessage.getMsgId()));
        holderSendLcoationLeft.locationLeftTime.setVisibility(View.VISIBLE);
        holderSendLcoationLeft.locationLeftTime.setText(DateUtil.dateToString(imMessage.getMsgTime(), "HH:mm"));
        holderSendLcoationLeft.clickLayout.setTag(imMessage);
        holderSendLcoationLeft.clickLayout.setOnClickListener(new MsgClickImp());
    }


    /**
     * Outgoing location bubble, with the same 15 dp / 18 dp status icon scheme as outgoing text;
     * statuses other than the four leave the previous icon.
     */
    public void bindholderSendLocationRight(ViewHolds.HolderSendLcoationRight holderSendLcoationRight) throws Exception {
        setChatTime(holderSendLcoationRight.chat_time);
        holderSendLcoationRight.locationRightMsgBody.setVisibility(View.VISIBLE);
        holderSendLcoationRight.locationRightMsgBody.setText(MessageBlob.getLoc(activity, imMessage.getMsgId()));
        holderSendLcoationRight.locationRightTime.setVisibility(View.VISIBLE);
        holderSendLcoationRight.locationRightStatus.setVisibility(View.VISIBLE);

        holderSendLcoationRight.locationRightTime.setText(DateUtil.dateToString(imMessage.getMsgTime(), "HH:mm"));
        ViewGroup.LayoutParams params = holderSendLcoationRight.locationRightStatus.getLayoutParams();
        params.width = PxUtil.dip2px(activity, 15);
        params.height = PxUtil.dip2px(activity, 15);
        holderSendLcoationRight.locationRightStatus.setLayoutParams(params);
        if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.Sending.toString())) {
            holderSendLcoationRight.locationRightStatus.setBackgroundResource(R.drawable.syrenia_msg_sending);
        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendSuccess_c2s.toString())) {
            holderSendLcoationRight.locationRightStatus.setBackgroundResource(R.drawable.syrenia_msg_c2s);
        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendSuccess_c2c.toString())) {
            params.width = PxUtil.dip2px(activity, 18);
            params.height = PxUtil.dip2px(activity, 15);
            holderSendLcoationRight.locationRightStatus.setLayoutParams(params);
            holderSendLcoationRight.locationRightStatus.setBackgroundResource(R.drawable.syrenia_msg_c2c);
        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendFail.toString())) {
            holderSendLcoationRight.locationRightStatus.setBackgroundResource(R.drawable.msg_unsend);
        }
        holderSendLcoationRight.clickLayout.setTag(imMessage);
        holderSendLcoationRight.clickLayout.setOnClickListener(new MsgClickImp());
    }


    /**
     * Incoming voice record. The MIME type must be exactly "audio/exsyschat" (a null type throws
     * here) for the play icon, unread dot, length label and bubble width to be set. The loading
     * spinner shows only while Sending.
     */
    public void bindholderRecordLeft(ViewHolds.HolderRecordLeft holderRecordLeft) throws Exception {
        setChatTime(holderRecordLeft.chat_time);
        String where = "msgId =" + "\"" + imMessage.getMsgId() + "\" ";
        PendTransferFile pendTransferFile = PendTransferFile.getPendTransferFile(activity, where);
        if (imMessage.getMsgType() == 0) {
            holderRecordLeft.recordLeftName.setVisibility(View.GONE);
            holderRecordLeft.recordLeftIcon.setVisibility(View.GONE);
        } else if (imMessage.getMsgType() == 1) {
            holderRecordLeft.recordLeftName.setVisibility(View.VISIBLE);
            holderRecordLeft.recordLeftIcon.setVisibility(View.VISIBLE);
            IconLoader.getInstace(activity).RequestIcon(activity, imMessage.getMsgSenderId(), holderRecordLeft.recordLeftIcon);
            holderRecordLeft.recordLeftIcon.setTag(imMessage);
            holderRecordLeft.recordLeftIcon.setOnClickListener(new IconClick());
            ImUnifyColleague imUnifyColleague = ImUnifyColleague.getRosterItemFromId(activity, imMessage.getMsgSenderId());
            holderRecordLeft.recordLeftName.setText(imUnifyColleague.getName());
        }

        if (pendTransferFile.getMimeType().equals("audio/exsyschat")) {
            // record_3 is the resting icon; playRecord's onChange later cycles record_1..record_3
            // on whichever ImageView it finds.
            holderRecordLeft.recordLeftProgress.setBackgroundResource(R.drawable.record_3);
            MessageBlob messageBlob = MessageBlob.getMessageBlob(activity, imMessage.getMsgId());
            Message message = messageBlob.getMsgBlob();
            // recordRead writes 1 into attribute 110 when the clip is played, so after a rebind
            // the dot stays hidden.
            if (message.getIntAttribute(110) == 1) {//已播放
                holderRecordLeft.recordLeftIsRead.setVisibility(View.GONE);
            } else {//未播放
                holderRecordLeft.recordLeftIsRead.setVisibility(View.VISIBLE);
            }
            int len = message.getIntAttribute(254);
            if (len > 0) {
                // A positive length shows as the number plus a double quote, so 12 shows as 12";
                // zero or negative shows a single space.
                holderRecordLeft.recordLeftLen.setText(len + "\"");
            } else {
                holderRecordLeft.recordLeftLen.setText(" ");
            }
            int width = 0;
            // Bubble width by length: under 30 gives 80 dp, 30 to 60 gives 100 dp and over 60
            // gives 150 dp, so 45 gives 100 dp. The three ranges cover every int, so width never
            // stays 0.
            if (len < 30) {
                width = PxUtil.dip2px(activity, 80);
            } else if (len >= 30 && len <= 60) {
                width = PxUtil.dip2px(activity, 100);
            } else if (len > 60) {
                width = PxUtil.dip2px(activity, 150);
            }
            // The cast requires the width container to sit inside a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holderRecordLeft.recordLefWidContr.getLayoutParams();
            params.width = width;
            holderRecordLeft.recordLefWidContr.setLayoutParams(params);
        }


        // Cancel matches no branch, so the spinner keeps its recycled visibility in that state.
        if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.init.toString())) { //初始化
            holderRecordLeft.recordLeftLoad.setVisibility(View.GONE);

        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendSuccess_c2s.toString()) || //发送完成
                imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendSuccess_c2c.toString())) {
            holderRecordLeft.recordLeftLoad.setVisibility(View.GONE);
        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendFail.toString())) { //失败
            holderRecordLeft.recordLeftLoad.setVisibility(View.GONE);
        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.Sending.toString())) { //发送中
            holderRecordLeft.recordLeftLoad.setVisibility(View.VISIBLE);
        }
        holderRecordLeft.recordLeftSendTime.setVisibility(View.VISIBLE);
        holderRecordLeft.recordLeftSendTime.setText(DateUtil.dateToString(imMessage.getMsgTime(), "HH:mm"));
        holderRecordLeft.clickLayout.setTag(imMessage);
        holderRecordLeft.clickLayout.setOnClickListener(new MsgClickImp());

    }

    /**
     * Outgoing voice record with the same MIME check and width buckets as the left. Status sets
     * the image (setImageResource) rather than the background: init and Sending share the sending
     * icon, and cancel leaves the image unchanged.
     */
    public void bindholderRecordRight(ViewHolds.HolderRecordRight holderRecordRight) throws Exception {
        setChatTime(holderRecordRight.chat_time);
        String where = "msgId =" + "\"" + imMessage.getMsgId() + "\" ";
        PendTransferFile pendTransferFile = PendTransferFile.getPendTransferFile(activity, where);
        if (pendTransferFile.getMimeType().equals("audio/exsyschat")) {
            holderRecordRight.recordRightProgress.setBackgroundResource(R.drawable.record_3);
            MessageBlob messageBlob = MessageBlob.getMessageBlob(activity, imMessage.getMsgId());
            int len = messageBlob.getMsgBlob().getIntAttribute(254);
            if (len > 0) {
                holderRecordRight.recordRightLen.setText(len + "\"");
            } else {
                holderRecordRight.recordRightLen.setText(" ");
            }
            int width = 0;
            if (len < 30) {
                width = PxUtil.dip2px(activity, 80);
            } else if (len >= 30 && len <= 60) {
                width = PxUtil.dip2px(activity, 100);
            } else if (len > 60) {
                width = PxUtil.dip2px(activity, 150);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holderRecordRight.recordRightWidContr.getLayoutParams();
            params.width = width;
            holderRecordRight.recordRightWidContr.setLayoutParams(params);
        }
        if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.init.toString())) { //初始化
            holderRecordRight.recordRightStatus.setImageResource(R.drawable.syrenia_msg_sending);

        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.Sending.toString())) { //发送中
            holderRecordRight.recordRightStatus.setImageResource(R.drawable.syrenia_msg_sending);

        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendSuccess_c2s.toString())) { //发送完成
            holderRecordRight.recordRightStatus.setImageResource(R.drawable.syrenia_msg_c2s);

        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendSuccess_c2c.toString())) { //发送完成
            holderRecordRight.recordRightStatus.setImageResource(R.drawable.syrenia_msg_c2c);

        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.cancel.toString())) { //取消
        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendFail.toString())) { //失败
            holderRecordRight.recordRightStatus.setImageResource(R.drawable.msg_unsend);
        }
        holderRecordRight.recordRightSendTime.setVisibility(View.VISIBLE);
        holderRecordRight.recordRightSendTime.setText(DateUtil.dateToString(imMessage.getMsgTime(), "HH:mm"));
        holderRecordRight.clickLayout.setTag(imMessage);
        holderRecordRight.clickLayout.setOnClickListener(new MsgClickImp());

    }


    /**
     * Incoming share card. The subject is the message body, the content comes from string
     * attribute 256 and the image from byte attribute 257, cropped from the top by cutTopBitMap.
     * All of this decoding runs synchronously on the calling thread, unlike the photo rows.
     */
    public void bindholderShareLeft(ViewHolds.HolderShareLeft holderShareLeft) throws Exception {
        setChatTime(holderShareLeft.chat_time);

        if (imMessage.getMsgType() == 0) {
            holderShareLeft.shareLeftName.setVisibility(View.GONE);
            holderShareLeft.shareLeftIcon.setVisibility(View.GONE);
        } else if (imMessage.getMsgType() == 1) {
            holderShareLeft.shareLeftName.setVisibility(View.VISIBLE);
            holderShareLeft.shareLeftIcon.setVisibility(View.VISIBLE);
            IconLoader.getInstace(activity).RequestIcon(activity, imMessage.getMsgSenderId(), holderShareLeft.shareLeftIcon);
            holderShareLeft.shareLeftIcon.setTag(imMessage);
            holderShareLeft.shareLeftIcon.setOnClickListener(new IconClick());
            ImUnifyColleague imUnifyColleague = ImUnifyColleague.getRosterItemFromId(activity, imMessage.getMsgSenderId());
            holderShareLeft.shareLeftName.setText(imUnifyColleague.getName());

        }

        holderShareLeft.shareLeftSubject.setText(imMessage.getMsgBody());
        MessageBlob messageBlob = MessageBlob.getMessageBlob(activity, imMessage.getMsgId());
        Message message = messageBlob.getMsgBlob();
        try {
            // If reading attribute 256 throws, the content view is cleared and hidden instead of
            // keeping recycled text.
            holderShareLeft.shareLeftCoutent.setText(message.getStringAttribute(256));
            holderShareLeft.shareLeftCoutent.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            holderShareLeft.shareLeftCoutent.setText("");
            holderShareLeft.shareLeftCoutent.setVisibility(View.GONE);
        }

        BitmapDrawable bitmapDrawable = null;
        try {
            byte[] thB = message.getByteArrayAttribute(257);
            if (thB != null && thB.length != 0) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(thB, 0, thB.length);
                if (bitmap != null) {
                    bitmap = BitmapCache.cutTopBitMap(bitmap);
                    bitmapDrawable = new BitmapDrawable(bitmap);
                }
            }
        } catch (Exception e) {


        } finally {
            // The finally block always decides thumbnail visibility, so a missing, empty or
            // undecodable image hides the view rather than leaving a recycled picture.
            if (bitmapDrawable == null) {
                holderShareLeft.shareLeftThumbnail.setVisibility(View.GONE);
            } else {
                holderShareLeft.shareLeftThumbnail.setVisibility(View.VISIBLE);
                holderShareLeft.shareLeftThumbnail.setBackgroundDrawable(bitmapDrawable);
            }
        }

        holderShareLeft.shareLeftTime.setVisibility(View.VISIBLE);
        holderShareLeft.shareLeftTime.setText(DateUtil.dateToString(imMessage.getMsgTime(), "HH:mm"));
        holderShareLeft.clickLayout.setTag(imMessage);
        holderShareLeft.clickLayout.setOnClickListener(new MsgClickImp());
    }


    /**
     * Outgoing share card: the same subject, content and thumbnail rules as the left, plus the
     * outgoing status icon and a long-click listener.
     */
    public void bindholderShareRight(ViewHolds.HolderShareRight holderShareRight) throws Exception {
        setChatTime(holderShareRight.chat_time);
        holderShareRight.shareRightSubject.setText(imMessage.getMsgBody());
        holderShareRight.shareRightTime.setVisibility(View.VISIBLE);
        holderShareRight.shareRightStatus.setVisibility(View.VISIBLE);
        holderShareRight.shareRightTime.setText(DateUtil.dateToString(imMessage.getMsgTime(), "HH:mm"));
        // Reset to 15x15 dp each bind because the c2c branch widens the icon to 18 dp.
        ViewGroup.LayoutParams params = holderShareRight.shareRightStatus.getLayoutParams();
        params.width = PxUtil.dip2px(activity, 15);
        params.height = PxUtil.dip2px(activity, 15);
        holderShareRight.shareRightStatus.setLayoutParams(params);
        if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.Sending.toString())) {
            holderShareRight.shareRightStatus.setBackgroundResource(R.drawable.syrenia_msg_sending);
        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendSuccess_c2s.toString())) {
            holderShareRight.shareRightStatus.setBackgroundResource(R.drawable.syrenia_msg_c2s);
        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendSuccess_c2c.toString())) {
            params.width = PxUtil.dip2px(activity, 18);
            params.height = PxUtil.dip2px(activity, 15);
            holderShareRight.shareRightStatus.setLayoutParams(params);
            holderShareRight.shareRightStatus.setBackgroundResource(R.drawable.syrenia_msg_c2c);
        } else if (imMessage.getMsgSendStatus().equals(MessageSendStatusEnum.SendFail.toString())) {
            holderShareRight.shareRightStatus.setBackgroundResource(R.drawable.msg_unsend);
        }
        MessageBlob messageBlob = MessageBlob.getMessageBlob(activity, imMessage.getMsgId());
        Message message = messageBlob.getMsgBlob();
        try {
            holderShareRight.shareRightCoutent.setText(message.getStringAttribute(256));
            holderShareRight.shareRightCoutent.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            holderShareRight.shareRightCoutent.setText("");
            holderShareRight.shareRightCoutent.setVisibility(View.GONE);
        }

        BitmapDrawable bitmapDrawable = null;
        try {
            byte[] thB = message.getByteArrayAttribute(257);
            if (thB != null && thB.length != 0) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(thB, 0, thB.length);
                if (bitmap != null) {
                    bitmap = BitmapCache.cutTopBitMap(bitmap);
                    bitmapDrawable = new BitmapDrawable(bitmap);
                }
            }
        } catch (Exception e) {


        } finally {
            if (bitmapDrawable == null) {
                holderShareRight.shareRightThumbnail.setVisibility(View.GONE);
            } else {
                holderShareRight.shareRightThumbnail.setVisibility(View.VISIBLE);
                holderShareRight.shareRightThumbnail.setBackgroundDrawable(bitmapDrawable);
            }

        }
        holderShareRight.clickLayout.setTag(imMessage);
        holderShareRight.clickLayout.setOnClickListener(new MsgClickImp());
        holderShareRight.clickLayout.setOnLongClickListener(new MsgLongClick());

    }

    /**
     * Click router. It reads the message from the view's tag, then branches on msgType and
     * business type. For msgType 1, the component-id prefix picks the table: location is business
     * type 2 for msgType 0, 1 under "groupchat." and 4 under "task.", while "notice." handles only
     * text and files. Unmatched combinations do nothing, and handler exceptions are only printed.
     */
    class MsgClickImp implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ImMessage msg = (ImMessage) v.getTag();
            if (msg != null) {
                try {
                    if (msg.getMsgType() == 0) {
                        if (msg.getMsgBusinessType() == 0) { //文字
                            txtClick(imMessage);
                        } else if (msg.getMsgBusinessType() == 2) {//位置
                            openLocation(imMessage);
                        } else if (msg.getMsgBusinessType() == 31) {//文件
                            clickFile(msg, v);
                        } else if (msg.getMsgBusinessType() == 30) {
                            handShareMsg(imMessage);
                        }
                    } else if (msg.getMsgType() == 1) {
                        String componentId = imMessage.getMsgComponentId();
                        // The component id is read without a null check; a null id throws and is
                        // caught below.
                        if (componentId.startsWith("groupchat.")) {//群聊

                            if (msg.getMsgBusinessType() == 0) {//文字
                                txtClick(msg);
                            } else if (msg.getMsgBusinessType() == 31) {//文件
                                clickFile(msg, v);
                            } else if (msg.getMsgBusinessType() == 1) {//位置
                                openLocation(imMessage);
                            } else if (msg.getMsgBusinessType() == 30) {

                                handShareMsg(imMessage);
                            }
                        } else if (componentId.startsWith("task.")) {//任务
                            if (msg.getMsgBusinessType() == 0) {//文字
                                txtClick(msg);
                            } else if (msg.getMsgBusinessType() == 4) {//位置
                                openLocation(imMessage);
                            } else if (msg.getMsgBusinessType() == 31) {//文件
                                clickFile(msg, v);
                            } else if (msg.getMsgBusinessType() == 30) {

                                handShareMsg(imMessage);
                            }
                        } else if (componentId.startsWith("notice.")) {//通知

                            if (msg.getMsgBusinessType() == 0) {//文字
                                txtClick(msg);
                            } else if (msg.getMsgBusinessType() == 31) {//文件
                                clickFile(msg, v);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //长按监听
    class MsgLongClick implements View.OnLongClickListener {

        /**
         * Offers the text menu only for business type 0 under the same msgType and prefix split as
         * clicks. Returning true consumes the long press, even when no menu opens, so the normal
         * click does not also fire.
         */
        @Override
        public boolean onLongClick(View v) {
            ImMessage msg = (ImMessage) v.getTag();
            if (msg != null) {
                try {
                    if (msg.getMsgType() == 0) {
                        if (msg.getMsgBusinessType() == 0) { //文字
                            txtLongClick(msg);
                        }
                    } else if (msg.getMsgType() == 1) {
                        String componentId = imMessage.getMsgComponentId();
                        if (componentId.startsWith("groupchat.")) {//群聊
                            if (msg.getMsgBusinessType() == 0) {//文字
                                txtLongClick(msg);
                            }
                        } else if (componentId.startsWith("task.")) {//任务
                            if (msg.getMsgBusinessType() == 0) {//文字
                                txtLongClick(msg);
                            }
                        } else if (componentId.startsWith("notice.")) {//通知
                            if (msg.getMsgBusinessType() == 0) {//文字
                                txtLongClick(msg);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    }

    /**
     * Does nothing for a null item or an empty body. Otherwise it shows a dialog whose first entry
     * copies the body with the text ClipboardManager and toasts. The resend entry is added only
     * when the stored status is SendFail.
     */
    public void txtLongClick(final ImMessage item) throws Exception {
        if (item != null && !TextUtils.isEmpty(item.getMsgBody())) {
            final ChatLongClickDialog dialogView = new ChatLongClickDialog(activity, R.style.Transparent);
            dialogView.setCanceledOnTouchOutside(true);
            dialogView.setTitle(item.getMsgBody());
            dialogView.showD();
            dialogView.lin1Click(activity.getResources().getString(R.string.clipboard), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText(item.getMsgBody());
                    if (dialogView != null && dialogView.isShowing()) {
                        dialogView.dismiss();
                    }
                    ToastUtil.showToast(activity,0,activity.getResources().getString(R.string.finish_clipboard));
                }
            });
            if (item.getMsgSendStatus().equals(MessageSendStatusEnum.SendFail.toString())) {
                dialogView.lin2Click(activity.getResources().getString(R.string.repeat_send), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Resend reuses the stored protocol Message from the blob rather than
                            // building a new one.
                            MessageBlob messageBlob = MessageBlob.getMessageBlob(activity, item.getMsgId());
                            Message msg = messageBlob.getMsgBlob();
                            ContentValues values = new ContentValues();
                            // The row's status is written as Sending and the adapter refreshed
                            // before the send, so the list shows the sending icon at once. Any
                            // failure shows the failure toast, and the dialog is dismissed in
                            // finally either way.
                            values.put("msgSendStatus", MessageSendStatusEnum.Sending.toString());
                            String where = CursorUtil.getWhere("msgId", item.getMsgId());
                            activity.getContentResolver().update(ImMessage.CONTENT_URI, values, where, null);
                            chatAdapter.notifyDataSetChanged();
                            // The destination is the stored message's own getTo.
                            ServiceUtils.sendMessage(activity,msg.getTo(),msg);
                            ToastUtil.showToast(activity,0,activity.getResources().getString(R.string.repeat_sending));
                        } catch (Exception e) {
                            ToastUtil.showToast(activity,0,activity.getResources().getString(R.string.toast_hand_fail));
                        } finally {
                            if (dialogView != null && dialogView.isShowing()) {
                                dialogView.dismiss();
                            }
                        }
                    }
                });
            }

        }
    }


    //点击处理分享消息
    private void handShareMsg(ImMessage imMessage) throws Exception {
        MessageBlob messageBlob = MessageBlob.getMessageBlob(activity, imMessage.getMsgId());
        Message message = messageBlob.getMsgBlob();
        Exception exception = null;
        try {
            String url = message.getStringAttribute(258);
            if (!TextUtils.isEmpty(url)) {
                new OpenUrlUtil(activity, url).open();
            } else {
                // A placeholder exception routes the empty-URL case into the same fallback as a
                // thrown one.
                exception = new Exception();
            }
        } catch (Exception e) {
            exception = e;
        } finally {
            if (exception != null) {
                String coutent = message.getStringAttribute(256);
                if (!TextUtils.isEmpty(coutent) && coutent.contains("http:")) {
                    new OpenUrlUtil(activity, coutent.substring(coutent.indexOf("http:"), coutent.length())).open();
                }
            }
        }
    }

    //点击文字弹出菜单
    private void txtClick(ImMessage msg) {
        // Constructs ImMsgClickPopupWind with the activity and the row's message; nothing else is
        // done with the instance here.
        new ImMsgClickPopupWind(activity, imMessage);
    }

    /**
     * 点击打开地图定位
     *
     * @param msg
     */
    public void openLocation(ImMessage msg) {
        // Reads int attributes 13 and 11 and string attribute 12 from the stored message and hands
        // them to LocationUtil.showMap. Any failure is printed and nothing opens.
        try {
            MessageBlob messageBlob = MessageBlob.getMessageBlob(activity, msg.getMsgId());
            int lat = messageBlob.getMsgBlob().getIntAttribute(13);
            int lon = messageBlob.getMsgBlob().getIntAttribute(11);
            String address = messageBlob.getMsgBlob().getStringAttribute(12);
            new LocationUtil(activity,lat,lon,address).showMap();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Avatar tap: opens ContactDetailsActivity with the sender id in the "imNumber" extra. It is
     * skipped when the tag is missing or the sender id is empty.
     */
    class IconClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ImMessage msg = (ImMessage) v.getTag();
            // The tag must be the ImMessage set by the binders; the cast fails for any other tag
            // type.
            if (msg != null && !TextUtils.isEmpty(msg.getMsgSenderId())) {
                try {
                    Intent intent = new Intent(activity, ContactDetailsActivity.class);
                    intent.putExtra("imNumber", msg.getMsgSenderId());
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * 图片、录音、文件点击处理
     */
    private void clickFile(ImMessage msg, View view) throws Exception {
        // Returns silently when FileUtils.isStorageCardRd reports false. Otherwise it dispatches
        // on transfer direction and MIME type: "image/" goes to handPhoto and "audio/exsyschat" to
        // handRecord, and everything else goes to the outgoing or incoming file handler. A
        // direction that is neither does nothing.
        if (!FileUtils.isStorageCardRd(activity)) {
            return;
        }
        // The transfer row is looked up by the row's own msgId.
        String where = "msgId =" + "\"" + imMessage.getMsgId() + "\" ";
        PendTransferFile pendTransferFile = PendTransferFile.getPendTransferFile(activity, where);
        String mimeType = pendTransferFile.getMimeType();
        if (pendTransferFile.getWay() == FileTransferInfo.FileTransferWay.Outgoing) {   //发信
            if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("image/")) {  //图片
                //点击图片处理
                handPhoto(msg, pendTransferFile);
            } else if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("audio/exsyschat")) {//录音
                //录音点击处理
                handRecord(msg, pendTransferFile, view);
            } else {//文件
                //文件点击处理
                handOutGoingFile(msg, pendTransferFile);
            }
        } else if (pendTransferFile.getWay() == FileTransferInfo.FileTransferWay.Incoming) {
            if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("image/")) {  //图片
                //点击图片处理
                handPhoto(msg, pendTransferFile);
            } else if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("audio/exsyschat")) {//录音
                //录音点击处理
                handRecord(msg, pendTransferFile, view);
            } else {//文件
                //文件点击处理
                handInComingFile(msg, pendTransferFile);
            }
        }
    }

    /**
     * 录音点击处理
     *
     * @param msg
     * @param pendTransferFile
     * @param view
     */
    private void handRecord(ImMessage msg, PendTransferFile pendTransferFile, View view) throws Exception {
        //标记已读
        recordRead(msg, view, pendTransferFile);

        // The play is marked read just before this point, so the dot disappears even if playback
        // fails. An outgoing clip plays whenever tapped, and the missing-file toast does not stop
        // the attempt. An incoming clip plays only after a c2s or c2c status; otherwise the tap
        // only marks it read.
        File file = new File(pendTransferFile.getFilePath());
        if (pendTransferFile.getWay() == FileTransferInfo.FileTransferWay.Outgoing) {
            if (!file.exists()) {
                ToastUtil.showToast(activity,0,"文件不存在");
            }
            playRecord(msg, position, view, true);

        } else if (pendTransferFile.getWay() == FileTransferInfo.FileTransferWay.Incoming) {
            if (msg.getMsgSendStatus().equals(MessageSendStatusEnum.SendSuccess_c2s.toString()) || msg.getMsgSendStatus().equals(MessageSendStatusEnum.SendSuccess_c2c.toString())) {
                if (!file.exists()) {
                    ToastUtil.showToast(activity,0,"文件不存在");
                }
                playRecord(msg, position, view, true);

            }
        }
    }

    /**
     * Two steps, each in its own try so a UI failure cannot skip the database write. For incoming
     * records it hides the unread dot inside the tapped row; the presence of the left progress
     * view identifies an incoming record layout. It then sets attribute 110 to 1 in the stored
     * message and writes the serialized bytes back to the blob row, but only when string attribute
     * 257 equals "audio/exsyschat".
     */
    private void recordRead(ImMessage msg, View view, PendTransferFile pendTransferFile) {
        //隐藏未读标记
        try {
            if (pendTransferFile.getWay() == FileTransferInfo.FileTransferWay.Incoming) {
                if (view.findViewById(R.id.chat_item_record_left_progress) != null) {
                    TextView readTxt = (TextView) view.findViewById(R.id.chat_item_record_left_isread);
                    if (readTxt != null) {
                        readTxt.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //更新数据库
        try {
            MessageBlob messageBlob = MessageBlob.getMessageBlob(activity, msg.getMsgId());
            Message message = messageBlob.getMsgBlob();
            // The write-back happens only when this attribute matches the record type; any other
            // value leaves the blob unchanged.
            String mimeType = message.getStringAttribute(257);
            if (!TextUtils.isEmpty(mimeType) && mimeType.equals("audio/exsyschat")) {
                message.setIntAttribute(110, 1);
                ContentValues cv = new ContentValues();
                cv.put("msgBlob", message.toByteArray());
                activity.getContentResolver().update(MessageBlob.CONTENT_URI, cv, CursorUtil.getWhere("msgId", msg.getMsgId()), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //播放录音
    private void playRecord(final ImMessage msg, final int playPosition, View view, final boolean clickInvork) throws Exception {
        // Remembered so that onCompletion will not chain to a queued record at the same position
        // that just played.
        lastPlatPosition = playPosition;
        String where = "msgId =" + "\"" + msg.getMsgId() + "\" ";
        PendTransferFile pendTransferFile = PendTransferFile.getPendTransferFile(activity, where);

        final File file = new File(pendTransferFile.getFilePath());
        ImageView tempImageView = null;
         // The ImageView to animate is searched inside the given row view; if the layout lacks it,
         // img stays null and the animation and reset calls skip it.
         if (pendTransferFile.getWay() == FileTransferInfo.FileTransferWay.Outgoing) {
            if (view.findViewById(R.id.chat_item_record_right_progress) != null) {
                tempImageView = (ImageView) view.findViewById(R.id.chat_item_record_right_progress);
            }

        } else if (pendTransferFile.getWay() == FileTransferInfo.FileTransferWay.Incoming) {
            if (view.findViewById(R.id.chat_item_record_left_progress) != null) {
                tempImageView = (ImageView) view.findViewById(R.id.chat_item_record_left_progress);
            }
        }
        final ImageView img = tempImageView;


        MediaPlayerUtil.PlayerInterf interf = new MediaPlayerUtil.PlayerInterf() {
            @Override
            public void onCompletionListener() {
                // On completion, on the UI thread: reset the icon, play the finish sound, then
                // chain. Each step has its own try, so a failed sound still lets the next clip
                // start.
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (img != null) {
                                    img.setBackgroundResource(R.drawable.record_3);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //播放音频提示
                            try {
                                SoundPoolUtil soundPoolUtil = new SoundPoolUtil();
                                soundPoolUtil.play(activity, R.raw.record_finish);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //播放接下来的音频
                            try {
                                Log.d("VoicePlay", "nextPlayRecordMsgId:" + (nextPlayRecord != null ? nextPlayRecord.getMsgId() : null)+"nextPlayPosition:"+nextPlayPosition);
                                // Chaining needs a queued message and a resolved row view from
                                // recordPoolBack, a position above 0, and a position different
                                // from the clip that just ended.
                                if (nextPlayRecord != null && nextPlayView != null && nextPlayPosition > 0&&lastPlatPosition!=nextPlayPosition) {
                                    // The player is stopped, reset and its callbacks removed
                                    // before re-entering playRecord. With clickInvork false, the
                                    // re-entry then marks the next clip read and may scroll to it.
                                    mediaPlayerUtil.getMediaPlayer().stop();
                                    mediaPlayerUtil.getMediaPlayer().reset();
                                    mediaPlayerUtil.removeCallbacks();
                                    //播放接下来的语音
                                    playRecord(nextPlayRecord, nextPlayPosition, nextPlayView, false);
                                    //标记已读
                                    String wh = "msgId =" + "\"" + nextPlayRecord.getMsgId() + "\" ";
                                    PendTransferFile pd = PendTransferFile.getPendTransferFile(activity, wh);
                                    recordRead(nextPlayRecord, nextPlayView, pd);
                                    //滚动listview 到正在播放的音频item，如果音频已经离屏幕较远，禁止滚动

                                    int lastVisiblePosition = mChatMsgListView.getLastVisiblePosition();
                                    // Scrolls only when the next clip is no more than 2 rows above
                                    // the last visible row. With rows 10..20 visible, next 19
                                    // gives 20 - 19 = 1, which scrolls to 19 - 5 = 14; next 30
                                    // gives -10 and scrolls to 25; next 15 gives 5 and does not
                                    // scroll.
                                    int firstVisiblePosition = mChatMsgListView.getFirstVisiblePosition();
                                    if (lastVisiblePosition - nextPlayPosition <= 2) {
                                        mChatMsgListView.setSelection(nextPlayPosition - (lastVisiblePosition - firstVisiblePosition) / 2);
                                    }
                                } else {
                                    // With nothing to chain, all queue state is cleared so a stale
                                    // record cannot start on a later completion.
                                    nextPlayRecord = null;
                                    nextPlayView = null;
                                    nextPlayPosition = 0;
                                    lastPlatPosition = 0;

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onChange(final int progress) {
                // Animation frames are posted to the UI thread because the player reports progress
                // from its own callbacks.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if (img != null) {
                                // Progress 0, 1 and 2 show record_1, record_2 and record_3; any
                                // other value shows record_3.
                                switch (progress) {
                                    case 0:
                                        img.setBackgroundResource(R.drawable.record_1);
                                        break;
                                    case 1:
                                        img.setBackgroundResource(R.drawable.record_2);
                                        break;
                                    case 2:
                                        img.setBackgroundResource(R.drawable.record_3);
                                        break;
                                    default:
                                        img.setBackgroundResource(R.drawable.record_3);
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onStar() {

            }

            @Override
            public void onError() {
                try {
                    // Playback errors only toast; the icon and queue state are left as they were.
                    ToastUtil.showToast(activity,0, "播放音频错误");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };


        try {
            // Acts as a toggle. The first play ever records this path as current. Tapping the clip
            // at the current path stops it if it is playing, or starts it if not. Tapping a
            // different clip stops any playing clip and starts the new one. Every start first asks
            // RecordPoolUtil to look up the next record, which reports back through
            // recordPoolBack.
            MediaPlayer mediaPlayer = mediaPlayerUtil.getMediaPlayer();
            if (TextUtils.isEmpty(mediaPlayerUtil.getCurrentPath())) {
                // Seeds the current path on first use, so the equality check below treats this
                // clip as the current one.
                mediaPlayerUtil.setCurrentPath(file.getAbsolutePath());
            }
            if (mediaPlayerUtil.getCurrentPath().equals(file.getAbsolutePath())) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayerUtil.removeCallbacks();

                } else {
                    Log.d("VoicePlay","new RecordPoolUtil 1");
                    // The lookup runs before playback starts so the next record can be queued
                    // before this clip completes.
                    new RecordPoolUtil(activity).loadUnReadRecord(msg, playPosition, recordPoolBack);
                    mediaPlayerUtil.paly(file.getAbsolutePath(), interf);
                }
            } else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayerUtil.removeCallbacks();

                }
                new RecordPoolUtil(activity).loadUnReadRecord(msg, playPosition, recordPoolBack);
                mediaPlayerUtil.paly(file.getAbsolutePath(), interf);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * An outgoing photo opens the local file through OpenFileUtil, and the missing-file toast does
     * not stop the attempt. An incoming photo re-reads the message from the database for a current
     * status: after c2s or c2c it opens the local file; otherwise it launches ShowImPicActivity
     * with the msgId in "img_msgId".
     */
    public void handPhoto(ImMessage msg, PendTransferFile pendTransferFile) throws Exception {
        File file = new File(pendTransferFile.getFilePath());
        if (pendTransferFile.getWay() == FileTransferInfo.FileTransferWay.Outgoing) {

            if (!file.exists()) {
                ToastUtil.showToast(activity,0,"文件不存在");
            }
            OpenFileUtil.openFile(activity, file);
        } else if (pendTransferFile.getWay() == FileTransferInfo.FileTransferWay.Incoming) {
            ImMessage tempMsg = ImMessage.getItemMsgFMsgId(activity, msg.getMsgId());
            if (tempMsg.getMsgSendStatus().equals(MessageSendStatusEnum.SendSuccess_c2s.toString()) || tempMsg.getMsgSendStatus().equals(MessageSendStatusEnum.SendSuccess_c2c.toString())) {
                if (!file.exists()) {
                    ToastUtil.showToast(activity,0,"文件不存在");
                }
                OpenFileUtil.openFile(activity, file);
            } else {
                Intent intent = new Intent(activity, ShowImPicActivity.class);
                intent.putExtra("img_msgId", tempMsg.getMsgId());
                activity.startActivity(intent);
            }
        }
    }

    /**
     * 文件点击处理
     *
     * @param msg
     * @param pendTransferFile
     * @throws Exception
     */
    private void handOutGoingFile(ImMessage msg, PendTransferFile pendTransferFile) throws Exception {
        // Tapping an outgoing file while Sending cancels the transfer, using the UUID parsed from
        // string attribute 258; a value that is not UUID text makes UUID.fromString throw. In any
        // other state an existing file opens and a missing one toasts; an empty path does nothing.
        if (msg.getMsgSendStatus().equals(MessageSendStatusEnum.Sending.toString())) { //取消发送
            MessageBlob messageBlob = MessageBlob.getMessageBlob(activity, msg.getMsgId());
            ServiceUtils.cancelOutgoingFileTransfer(activity, UUID.fromString(messageBlob.getMsgBlob().getStringAttribute(258)));
        } else if (!TextUtils.isEmpty(pendTransferFile.getFilePath())) {
            File file = new File(pendTransferFile.getFilePath());
            if (file.exists()) {
                OpenFileUtil.openFile(activity, file);
            } else {
                ToastUtil.showToast(activity,0,"文件不存在");
            }
        }
    }

    /**
     * The UUID is parsed before the status branches, so a malformed attribute 258 throws for every
     * state. init and cancel start or restart the download as Sending and refresh the list;
     * Sending cancels by the stored session id; c2s and c2c open the file; SendFail does nothing.
     */
    private void handInComingFile(ImMessage msg, PendTransferFile pendTransferFile) throws Exception {
        MessageBlob messageBlob = MessageBlob.getMessageBlob(activity, msg.getMsgId());
        UUID fileUuid = UUID.fromString(messageBlob.getMsgBlob().getStringAttribute(258));
        if (msg.getMsgSendStatus().equals(MessageSendStatusEnum.init.toString())) { //初始化
            receiveFile(activity, msg, fileUuid, pendTransferFile,MessageSendStatusEnum.Sending.toString());
            notif();
        } else if (msg.getMsgSendStatus().equals(MessageSendStatusEnum.Sending.toString())) { //取消接受
            ServiceUtils.cancelIncomingFileTransfer(activity, pendTransferFile.getSessionId());
        } else if (msg.getMsgSendStatus().equals(MessageSendStatusEnum.SendSuccess_c2s.toString()) ||
                msg.getMsgSendStatus().equals(MessageSendStatusEnum.SendSuccess_c2c.toString())) { //文件存在打开
            if (!TextUtils.isEmpty(pendTransferFile.getFilePath())) {
                File file = new File(pendTransferFile.getFilePath());
                if (file.exists()) {
                    OpenFileUtil.openFile(activity, file);
                } else {
                    ToastUtil.showToast(activity, 0, "文件不存在");
                }
            }
        } else if (msg.getMsgSendStatus().equals(MessageSendStatusEnum.cancel.toString())) {//取消下载  继续下载
            receiveFile(activity, msg, fileUuid, pendTransferFile,MessageSendStatusEnum.Sending.toString());
            notif();
        } else if (msg.getMsgSendStatus().equals(MessageSendStatusEnum.SendFail.toString())) {
        }
    }

    /**
     * Starts a receive through ServiceUtils.receiveFileMessage, with a fresh random UUID, a PeerId
     * built from two empty strings, and the stored name, size, MIME type and path. It then writes
     * the returned session id, the PeerId's id and component and the given status into the
     * transfer row, and the status into the message row, both matched by msgId. The stored session
     * id is what handInComingFile later passes to cancelIncomingFileTransfer.
     */
    public static UUID receiveFile(Activity activity, ImMessage msg, UUID fileUuid, PendTransferFile pendTransferFile, String receiveStatuse) {
        PeerId target = new PeerId("", "");
        UUID uuid = ServiceUtils.receiveFileMessage(activity, UUID.randomUUID(), target, fileUuid,
                pendTransferFile.getFileName(), pendTransferFile.getFileSize(), pendTransferFile.getMimeType(), new File(pendTransferFile.getFilePath()));
        ContentValues values = new ContentValues();
        values.put("sessionId", uuid.toString());
        values.put("target", target.getId());
        values.put("targetComponentId", target.getComponentId());
        values.put("transferStatuse", receiveStatuse);
        // The transfer row is updated before the message row; both use the same msgId where
        // clause.
        activity.getContentResolver().update(PendTransferFile.CONTENT_URI, values, CursorUtil.getWhere("msgId", msg.getMsgId()), null);

        ContentValues values2 = new ContentValues();
        values2.put("msgSendStatus", receiveStatuse);
        activity.getContentResolver().update(ImMessage.CONTENT_URI, values2, CursorUtil.getWhere("msgId", msg.getMsgId()), null);
        return uuid;
    }

    /**
     * Refreshes the whole list after a status change; a null adapter or a failed refresh is
     * ignored.
     */
    public void notif() {
        try {
            if (chatAdapter != null) {
                chatAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from setImgSnapshot's worker thread with the bar, the decoded drawable or null, and
     * the msgId; implementations must post UI changes to the main thread.
     */
    public interface Back {
        void call(ProgressBar progressBar, BitmapDrawable bitmapDrawable, String msgId);
    }

    /**
     * Receives bitmaps from cache.displayBmp and applies them on the UI thread. It applies the
     * bitmap only when the view is a ProgressBar, the bitmap is non-null and the view's tag still
     * equals the source path, which is the tag set just before displayBmp in the outgoing photo
     * binder.
     */
    BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(final View view, final Bitmap bitmap, final String sourcePath) {
            try {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (view != null && view instanceof ProgressBar && bitmap != null && !TextUtils.isEmpty(sourcePath) && sourcePath.equals((String) view.getTag())) {
                                ProgressBar progressBar = (ProgressBar) view;
                                BitmapDrawable bd = new BitmapDrawable(bitmap);
                                progressBar.setBackgroundDrawable(bd);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Next clip to chain after the current one ends. It is set by recordPoolBack and cleared by
     * onCompletion when no chain happens.
     */
    private ImMessage nextPlayRecord = null;
    /**
     * Row view of the queued clip, resolved 500 ms after queuing; chaining is skipped while it is
     * still null.
     */
    private View nextPlayView = null;
    private int nextPlayPosition = 0;
    /**
     * Position of the clip most recently started by playRecord; compared with nextPlayPosition so
     * the same row is not chained twice.
     */
    private int lastPlatPosition = 0;
    /**
     * Accepts a reported next record only when the list item at the reported position has the same
     * msgId; an out-of-range position throws and is caught. After 500 ms it maps the position to a
     * visible child: position 12 with first visible 8 gives child 4.
     */
    RecordPoolUtil.RecordPoolBack recordPoolBack = new RecordPoolUtil.RecordPoolBack() {
        @Override
        public void back(final ImMessage nextMsg, final int position) {
                Log.d("VoicePlay", "getMsgId:" + (nextMsg != null ? nextMsg.getMsgId() : null) + "position:" + position);
            if (nextMsg != null) {
                try {
                    if (!TextUtils.isEmpty(nextMsg.getMsgId())) {
                        if (list.get(position).getMsgId().equals(nextMsg.getMsgId())) {

                            nextPlayRecord = nextMsg;
                            // new Handler() binds to the calling thread's Looper, so this callback
                            // must arrive on a thread that has one.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    int nFirstPos = mChatMsgListView.getFirstVisiblePosition();
                                    int nWantedPos = position - nFirstPos;
                                    // The check allows an index equal to getChildCount(), where
                                    // getChildAt returns null, so nextPlayView ends up null and no
                                    // chaining happens.
                                    if (nWantedPos >= 0 && nWantedPos <= mChatMsgListView.getChildCount()) {
                                        nextPlayView = mChatMsgListView.getChildAt(nWantedPos);
                                    }
                                }
                            }, 500);
                            // The position is stored at once and the view only after the delay, so
                            // a completion in between finds nextPlayView still unset and does not
                            // chain.
                            nextPlayPosition = position;

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}

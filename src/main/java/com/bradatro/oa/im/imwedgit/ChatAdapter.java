/*
 * Feeds a chat ListView with rows built from a shared list of ImMessage objects, picking one of
 * sixteen row layouts for each message. getItemViewType sorts each message by its message type,
 * business type, conversation id prefix and direction; for file messages it also uses the MIME
 * type stored in the PendTransferFile row found by message id. getView then inflates or reuses a
 * ViewHolds layout for that type and passes the holder in the view's tag to a new
 * BindData2HoldView, which fills it. updateProgress refreshes transfer progress in place by
 * reloading one message and rebinding only its on-screen row, so setListView must be called before
 * it. The adapter also owns a BitmapCache and a MediaPlayerUtil, which it exposes through getters,
 * and release frees the player.
 */
package com.bradatro.oa.im.imwedgit;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bradatro.oa.R;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.im.imwedgit.ViewHolds.HolderExtendCenter;
import com.bradatro.oa.im.imwedgit.ViewHolds.HolderExtendHandlerCloseL;
import com.bradatro.oa.im.imwedgit.ViewHolds.HolderExtendHandlerCloseR;
import com.bradatro.oa.im.imwedgit.ViewHolds.HolderFileLeft;
import com.bradatro.oa.im.imwedgit.ViewHolds.HolderFileRight;
import com.bradatro.oa.im.imwedgit.ViewHolds.HolderPhotoLeft;
import com.bradatro.oa.im.imwedgit.ViewHolds.HolderPhotoRight;
import com.bradatro.oa.im.imwedgit.ViewHolds.HolderRecordLeft;
import com.bradatro.oa.im.imwedgit.ViewHolds.HolderRecordRight;
import com.bradatro.oa.im.imwedgit.ViewHolds.HolderSendLcoationLeft;
import com.bradatro.oa.im.imwedgit.ViewHolds.HolderSendLcoationRight;
import com.bradatro.oa.im.imwedgit.ViewHolds.HolderShareLeft;
import com.bradatro.oa.im.imwedgit.ViewHolds.HolderShareRight;
import com.bradatro.oa.im.imwedgit.ViewHolds.HolderTxtLeft;
import com.bradatro.oa.im.imwedgit.ViewHolds.HolderTxtRight;
import com.bradatro.oa.im.photomanage.BitmapCache;
import com.bradatro.oa.util.MediaPlayerUtil;

import java.util.ArrayList;

/**
 * Each row's layout is fixed by getItemViewType. getView and the update*Progress helpers cast a
 * view's tag straight to the holder class for that type, so the type chosen for a message and the
 * layout it was built with must always agree.
 */
public class ChatAdapter extends BaseAdapter {

    /**
     * Used as the Context for the PendTransferFile lookups and the BitmapCache, and passed to
     * every BindData2HoldView.
     */
    public Activity activity;
    public LayoutInflater mInflater;
    /**
     * Stored by reference, not copied, so changes the caller makes show up after setMessageList.
     * getCount, getItem and every binder read it, and updateProgress replaces entries in it.
     */
    public ArrayList<ImMessage> mMsgList;
    private MediaPlayerUtil mediaPlayerUtil;

    /**
     * Stays null until setListView is called. It is handed to each binder, and updateProgress uses
     * it to find the visible row to redraw.
     */
    private MsgListview mChatMsgListView;
    /**
     * One cache per adapter, created in the constructor and shared by all rows through
     * getBitmapCache.
     */
    private BitmapCache bitmapCache;
    /**
     * Row types run from 0 to 15, and getViewTypeCount returns 16, so a new type needs that count
     * raised. LEFT types are chosen when isMsgReceive is true and RIGHT types for sent messages.
     * EXTEND_TASK_FIRSTMSG never depends on direction, and EXTEND_CENTER only does in one case:
     * under message type 0 it is used only for received messages.
     */
    public static final int CHAT_TXT_LEFT = 0;
    public static final int CHAT_TXT_RIGHT = 1;
    public static final int CHAT_PHOTO_LEFT = 2;
    public static final int CHAT_PHOTO_RIGHT = 3;
    public static final int CHAT_FILE_LEFT = 4;
    public static final int CHAT_FILE_RIGHT = 5;
    public static final int EXTEND_QUERY_HANDLERCLOSE_L = 6;
    public static final int EXTEND_QUERY_HANDLERCLOSE_R = 7;
    public static final int EXTEND_CENTER = 8;
    /**
     * The one type getView inflates fresh on every call, with no holder and no binding.
     */
    public static final int EXTEND_TASK_FIRSTMSG = 9;
    public static final int CHAT_LOCATION_LEFT = 10;
    public static final int CHAT_LOCATION_RIGHT = 11;
    public static final int CHAT_RECORD_LEFT = 12;
    public static final int CHAT_RECORD_RIGHT = 13;
    public static final int CHAT_SHARE_LEFT = 14;
    public static final int CHAT_SHARE_RIGHT = 15;

    /**
     * Builds the inflater, bitmap cache and media player from the activity once, so every row and
     * binder created later shares the same instances.
     */
    public ChatAdapter(Activity activity, ArrayList<ImMessage> list) {
        this.mMsgList = list;
        this.mInflater = LayoutInflater.from(activity);
        this.activity = activity;
        bitmapCache = new BitmapCache(activity);
        mediaPlayerUtil = new MediaPlayerUtil(activity);
    }

    public BitmapCache getBitmapCache() {
        return bitmapCache;
    }

    public MediaPlayerUtil getMediaPlayerUtil() {
        return mediaPlayerUtil;
    }

    /**
     * Takes no list and only notifies the view. The caller must already have changed the shared
     * list passed to the constructor.
     */
    public void setMessageList() {
        notifyDataSetChanged();
    }

    /**
     * Must be called before updateProgress, which reads child rows from this list view.
     */
    public void setListView(MsgListview listView) {
        this.mChatMsgListView = listView;
    }

    // giai phong bo nho
    public void release() {
        // Any exception from the player is printed and not rethrown, so callers cannot tell
        // whether the release succeeded.
        try {
            mediaPlayerUtil.release();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Passes straight through to the player's method of the same name. Failures are printed and
     * swallowed, as in release.
     */
    public void reProximitySensor() {
        try {
            mediaPlayerUtil.reProximitySensor();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Same pass-through as reProximitySensor, with the same exception handling.
     */
    public void uReProximitySensor() {
        try {
            mediaPlayerUtil.uReProximitySensor();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    // them vao item moi
    public void upDateMsg(ImMessage inMsg) {
        // Appends, so the new message becomes the last row; notifyDataSetChanged then makes the
        // list redraw.
        mMsgList.add(inMsg);
        notifyDataSetChanged();
    }

    public int getCount() {
        return mMsgList.size();
    }

    public Object getItem(int position) {
        return mMsgList.get(position);
    }

    /**
     * The position doubles as the id, so ids shift whenever messages are inserted ahead of an
     * item.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of row-type constants (0 to 15). ListView keeps one recycle pool
        // per type and expects every getItemViewType result to be below this count.
        return 16;
    }

    /**
     * Chooses a row type by walking nested branches. First comes the message type (0 or 1); for
     * type 1, the prefix of the component id picks the group chat, task or notice table; then the
     * business type code, the receive flag and, for code 31, the file's MIME type decide. The same
     * business code means different things in each table: for example, location is 2 under message
     * type 0, 1 in group chat and 4 in tasks. Any combination with no branch drops to the default
     * at the end.
     */
    public int getItemViewType(int position) {
        try {
            if (mMsgList != null) {
                // A position past the end of the list skips classification and gets the default
                // type.
                if (position < mMsgList.size()) {
                    ImMessage msg = mMsgList.get(position);
                    // Under message type 0, codes 0, 1 and 3 all show as text, 2 as location, 31
                    // as a file, 4 as a centred notice and 30 as a share.
                    if (msg.getMsgType() == 0) {
                        if (msg.getMsgBusinessType() == 0 || msg.getMsgBusinessType() == 1
                                || msg.getMsgBusinessType() == 3) {
                            return msg.isMsgReceive() ? CHAT_TXT_LEFT : CHAT_TXT_RIGHT;
                        } else if (msg.getMsgBusinessType() == 2) {
                            return msg.isMsgReceive() ? CHAT_LOCATION_LEFT : CHAT_LOCATION_RIGHT;
                        } else if (msg.getMsgBusinessType() == 31) {// 文件
                            // File messages need a database lookup keyed by msgId to learn the
                            // MIME type. This runs on every call for such rows, including each
                            // getView. For example, a received file with "image/jpeg" becomes
                            // CHAT_PHOTO_LEFT, while an empty or null MIME type becomes a plain
                            // file row.
                            PendTransferFile ptf = PendTransferFile.getPendTransferFile(activity, CursorUtil.getWhere("msgId", msg.getMsgId()));
                            String mimetype = ptf.getMimeType();
                            if (msg.isMsgReceive()) {//文件是接收
                                if (!TextUtils.isEmpty(mimetype) && mimetype.startsWith("image/")) {//文件是图片
                                    return CHAT_PHOTO_LEFT;
                                } else if (!TextUtils.isEmpty(mimetype) && mimetype.equals("audio/exsyschat")) {
                                    return CHAT_RECORD_LEFT;
                                } else {
                                    return CHAT_FILE_LEFT;
                                }
                            } else {
                                if (!TextUtils.isEmpty(mimetype) && mimetype.startsWith("image/")) {//文件是图片
                                    return CHAT_PHOTO_RIGHT;
                                } else if (!TextUtils.isEmpty(mimetype) && mimetype.equals("audio/exsyschat")) {
                                    return CHAT_RECORD_RIGHT;
                                } else {
                                    return CHAT_FILE_RIGHT;
                                }
                            }
                        } else if (msg.getMsgBusinessType() == 4) {
                            // Only received code-4 messages get EXTEND_CENTER. A sent one matches
                            // nothing here and falls to the default type.
                            if (msg.isMsgReceive()) {
                                return EXTEND_CENTER;
                            }
                        } else if (msg.getMsgBusinessType() == 30) {
                            return msg.isMsgReceive() ? CHAT_SHARE_LEFT : CHAT_SHARE_RIGHT;
                        }
                    } else if (msg.getMsgType() == 1) {
                        // A null or empty component id is turned into "" so the startsWith checks
                        // below cannot throw; such a message matches no prefix and gets the
                        // default type.
                        String chatWith = msg.getMsgComponentId();
                        if (TextUtils.isEmpty(chatWith)) {
                            chatWith = "";
                        }
                        // Group chat codes are 0 for text, 31 for a file, 1 for location and 30
                        // for a share. Any other code falls to the default.
                        if (chatWith.startsWith("groupchat.")) { //群聊
                            if (msg.getMsgBusinessType() == 0) {
                                return msg.isMsgReceive() ? CHAT_TXT_LEFT : CHAT_TXT_RIGHT;
                            } else if (msg.getMsgBusinessType() == 31) {// 文件
                                PendTransferFile ptf = PendTransferFile.getPendTransferFile(activity, CursorUtil.getWhere("msgId", msg.getMsgId()));
                                String mimetype = ptf.getMimeType();
                                if (msg.isMsgReceive()) {//文件是接收
                                    if (!TextUtils.isEmpty(mimetype) && mimetype.startsWith("image/")) {//文件是图片
                                        return CHAT_PHOTO_LEFT;
                                    } else if (!TextUtils.isEmpty(mimetype) && mimetype.equals("audio/exsyschat")) {
                                        return CHAT_RECORD_LEFT;
                                    } else {
                                        return CHAT_FILE_LEFT;
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(mimetype) && mimetype.startsWith("image/")) {//文件是图片
                                        return CHAT_PHOTO_RIGHT;
                                    } else if (!TextUtils.isEmpty(mimetype) && mimetype.equals("audio/exsyschat")) {
                                        return CHAT_RECORD_RIGHT;
                                    } else {
                                        return CHAT_FILE_RIGHT;
                                    }
                                }
                            } else if (msg.getMsgBusinessType() == 1) {
                                return msg.isMsgReceive() ? CHAT_LOCATION_LEFT : CHAT_LOCATION_RIGHT;
                            } else if (msg.getMsgBusinessType() == 30) {
                                return msg.isMsgReceive() ? CHAT_SHARE_LEFT : CHAT_SHARE_RIGHT;
                            }
                        } else if (chatWith.startsWith("task.")) { //任务
                            if (msg.getMsgBusinessType() == 0) {
                                return msg.isMsgReceive() ? CHAT_TXT_LEFT : CHAT_TXT_RIGHT;
                            } else if (msg.getMsgBusinessType() == 1) {
                                return EXTEND_CENTER;
                            } else if (msg.getMsgBusinessType() == 2 || msg.getMsgBusinessType() == 3) {
                                return msg.isMsgReceive() ? EXTEND_QUERY_HANDLERCLOSE_L : EXTEND_QUERY_HANDLERCLOSE_R;
                            } else if (msg.getMsgBusinessType() == 10) {
                                return EXTEND_TASK_FIRSTMSG;
                            } else if (msg.getMsgBusinessType() == 4) {
                                return msg.isMsgReceive() ? CHAT_LOCATION_LEFT : CHAT_LOCATION_RIGHT;
                            } else if (msg.getMsgBusinessType() == 31) {
                                PendTransferFile ptf = PendTransferFile.getPendTransferFile(activity, CursorUtil.getWhere("msgId", msg.getMsgId()));
                                String mimetype = ptf.getMimeType();
                                if (msg.isMsgReceive()) {//文件是接收
                                    if (!TextUtils.isEmpty(mimetype) && mimetype.startsWith("image/")) {//文件是图片
                                        return CHAT_PHOTO_LEFT;
                                    } else if (!TextUtils.isEmpty(mimetype) && mimetype.equals("audio/exsyschat")) {
                                        return CHAT_RECORD_LEFT;
                                    } else {
                                        return CHAT_FILE_LEFT;
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(mimetype) && mimetype.startsWith("image/")) {//文件是图片
                                        return CHAT_PHOTO_RIGHT;
                                    } else if (!TextUtils.isEmpty(mimetype) && mimetype.equals("audio/exsyschat")) {
                                        return CHAT_RECORD_RIGHT;
                                    } else {
                                        return CHAT_FILE_RIGHT;
                                    }
                                }
                            } else if (msg.getMsgBusinessType() == 30) {
                                return msg.isMsgReceive() ? CHAT_SHARE_LEFT : CHAT_SHARE_RIGHT;
                            }
                        } else if (chatWith.startsWith("notice.")) { //通知
                            if (msg.getMsgBusinessType() == 0) {
                                return msg.isMsgReceive() ? CHAT_TXT_LEFT : CHAT_TXT_RIGHT;
                            } else if (msg.getMsgBusinessType() == 4) {
                                return msg.isMsgReceive() ? EXTEND_QUERY_HANDLERCLOSE_L : EXTEND_QUERY_HANDLERCLOSE_R;
                            } else if (msg.getMsgBusinessType() == 10 || msg.getMsgBusinessType() == 1) {
                                return EXTEND_TASK_FIRSTMSG;
                            } else if (msg.getMsgBusinessType() == 2) {
                                return EXTEND_CENTER;
                            } else if (msg.getMsgBusinessType() == 31) {// 文件
                                PendTransferFile ptf = PendTransferFile.getPendTransferFile(activity, CursorUtil.getWhere("msgId", msg.getMsgId()));
                                String mimetype = ptf.getMimeType();
                                // In notices only image and voice files get their own rows. Any
                                // other MIME type, received or sent, matches nothing and falls to
                                // the default type rather than a file row.
                                if (msg.isMsgReceive()) {//文件是接收
                                    if (!TextUtils.isEmpty(mimetype) && mimetype.startsWith("image/")) {//文件是图片
                                        return CHAT_PHOTO_LEFT;
                                    } else if (!TextUtils.isEmpty(mimetype) && mimetype.equals("audio/exsyschat")) {
                                        return CHAT_RECORD_LEFT;
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(mimetype) && mimetype.startsWith("image/")) {//文件是图片
                                        return CHAT_PHOTO_RIGHT;
                                    } else if (!TextUtils.isEmpty(mimetype) && mimetype.equals("audio/exsyschat")) {
                                        return CHAT_RECORD_RIGHT;
                                    }
                                }
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            // Any exception thrown while classifying, such as one from the file lookup, is
            // printed, and the message then gets the default type.
            e.printStackTrace();
        }
        // BaseAdapter's default returns 0, which is CHAT_TXT_LEFT, so every unmatched or failed
        // message is drawn as a received text row.
        return super.getItemViewType(position);
    }

    /**
     * Computes the row type, gets a view for it (new or recycled) and takes out its holder, then
     * binds the message at this position through a new BindData2HoldView. Holders are declared up
     * front and left null so that each switch sets only the one variable its type needs.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("Feng", position + "");
        View view = convertView;
        // The type is recomputed on every call, which for file messages means another
        // PendTransferFile lookup.
        int type = getItemViewType(position);
        HolderTxtLeft holderTxtLeft = null;
        HolderTxtRight holderTxtRight = null;
        HolderPhotoLeft holderPhotoLeft = null;
        HolderPhotoRight holderPhotoRight = null;
        HolderFileLeft holderFileLeft = null;
        HolderFileRight holderFileRight = null;
        HolderExtendHandlerCloseL holderExtendHandlerCloseL = null;
        HolderExtendHandlerCloseR holderExtendHandlerCloseR = null;
        HolderExtendCenter holderExtendCenter = null;
        HolderSendLcoationLeft holderLocationLeft = null;
        HolderSendLcoationRight holderLocationRight = null;
        HolderRecordLeft holderRecordLeft = null;
        HolderRecordRight holderRecordRight = null;
        HolderShareLeft holderShareLeft = null;
        HolderShareRight holderShareRight = null;
        if (type == EXTEND_TASK_FIRSTMSG) {
            // convertView is ignored and no holder is read or bound, so this row only ever shows
            // what the layout itself contains.
            view = mInflater.inflate(R.layout.extend_task_firstmsg, null);
        } else {
            if (view == null) {
                // A new ViewHolds builds the layout for this type, and the getter returns a view
                // whose tag is already the matching holder, which is then read back out.
                ViewHolds viewHolds = new ViewHolds(mInflater);
                switch (type) {
                    case CHAT_TXT_LEFT:
                        view = viewHolds.getHolderTxtLeft();
                        holderTxtLeft = (HolderTxtLeft) view.getTag();
                        break;
                    case CHAT_TXT_RIGHT:
                        view = viewHolds.getHolderTxtRight();
                        holderTxtRight = (HolderTxtRight) view.getTag();
                        break;
                    case CHAT_PHOTO_LEFT:
                        view = viewHolds.getHolderPhotoLeft();
                        holderPhotoLeft = (HolderPhotoLeft) view.getTag();
                        break;
                    case CHAT_PHOTO_RIGHT:
                        view = viewHolds.getHolderPhotoRight();
                        holderPhotoRight = (HolderPhotoRight) view.getTag();
                        break;
                    case CHAT_FILE_LEFT:
                        view = viewHolds.getHolderFileLeft();
                        holderFileLeft = (HolderFileLeft) view.getTag();
                        break;
                    case CHAT_FILE_RIGHT:
                        view = viewHolds.getHolderFileRight();
                        holderFileRight = (HolderFileRight) view.getTag();
                        break;
                    case EXTEND_QUERY_HANDLERCLOSE_L:
                        view = viewHolds.getHolderExtendQueryCloseL();
                        holderExtendHandlerCloseL = (HolderExtendHandlerCloseL) view.getTag();
                        break;
                    case EXTEND_QUERY_HANDLERCLOSE_R:
                        view = viewHolds.getHolderExtendQueryCloseR();
                        holderExtendHandlerCloseR = (HolderExtendHandlerCloseR) view.getTag();
                        break;
                    case EXTEND_CENTER:
                        view = viewHolds.getHolderExtendClose();
                        holderExtendCenter = (HolderExtendCenter) view.getTag();
                        break;
                    case CHAT_LOCATION_LEFT:
                        view = viewHolds.getHolderSendLocationLeft();
                        holderLocationLeft = (HolderSendLcoationLeft) view.getTag();
                        break;
                    case CHAT_LOCATION_RIGHT:
                        view = viewHolds.getHolderSendLocationRight();
                        holderLocationRight = (HolderSendLcoationRight) view.getTag();
                        break;
                    case CHAT_RECORD_LEFT:
                        view = viewHolds.getHolderRecordLeft();
                        holderRecordLeft = (HolderRecordLeft) view.getTag();
                        break;
                    case CHAT_RECORD_RIGHT:
                        view = viewHolds.getHolderRecordRight();
                        holderRecordRight = (HolderRecordRight) view.getTag();
                        break;
                    case CHAT_SHARE_LEFT:
                        view = viewHolds.getHoldShareLeft();
                        holderShareLeft = (HolderShareLeft) view.getTag();
                        break;
                    case CHAT_SHARE_RIGHT:
                        view = viewHolds.getHoldShareRight();
                        holderShareRight = (HolderShareRight) view.getTag();
                        break;
                    default:
                        break;
                }
            } else {
                // Because getItemViewType and getViewTypeCount are both overridden, ListView only
                // passes back a convertView that was built for the same type, so the tag cast here
                // matches the layout.
                switch (type) {
                    case CHAT_TXT_LEFT:
                        holderTxtLeft = (HolderTxtLeft) view.getTag();
                        break;
                    case CHAT_TXT_RIGHT:
                        holderTxtRight = (HolderTxtRight) view.getTag();
                        break;
                    case CHAT_PHOTO_LEFT:
                        holderPhotoLeft = (HolderPhotoLeft) view.getTag();
                        break;
                    case CHAT_PHOTO_RIGHT:
                        holderPhotoRight = (HolderPhotoRight) view.getTag();
                        break;
                    case CHAT_FILE_LEFT:
                        holderFileLeft = (HolderFileLeft) view.getTag();
                        break;
                    case CHAT_FILE_RIGHT:
                        holderFileRight = (HolderFileRight) view.getTag();
                        break;
                    case EXTEND_QUERY_HANDLERCLOSE_L:
                        holderExtendHandlerCloseL = (HolderExtendHandlerCloseL) view.getTag();
                        break;
                    case EXTEND_QUERY_HANDLERCLOSE_R:
                        holderExtendHandlerCloseR = (HolderExtendHandlerCloseR) view.getTag();
                        break;
                    case EXTEND_CENTER:
                        holderExtendCenter = (HolderExtendCenter) view.getTag();
                        break;
                    case CHAT_LOCATION_LEFT:
                        holderLocationLeft = (HolderSendLcoationLeft) view.getTag();
                        break;
                    case CHAT_LOCATION_RIGHT:
                        holderLocationRight = (HolderSendLcoationRight) view.getTag();
                        break;
                    case CHAT_RECORD_LEFT:
                        holderRecordLeft = (HolderRecordLeft) view.getTag();
                        break;
                    case CHAT_RECORD_RIGHT:
                        holderRecordRight = (HolderRecordRight) view.getTag();
                        break;
                    case CHAT_SHARE_LEFT:
                        holderShareLeft = (HolderShareLeft) view.getTag();
                        break;
                    case CHAT_SHARE_RIGHT:
                        holderShareRight = (HolderShareRight) view.getTag();
                        break;
                    default:
                        break;
                }
            }
            // A new binder is created for each call and given the shared list and position. It
            // reads the message itself instead of receiving it from here.
            BindData2HoldView bindUtil = new BindData2HoldView(this.activity, mChatMsgListView, this.mMsgList, position, this);
            try {
                switch (type) {
                    case CHAT_TXT_LEFT:
                        bindUtil.bindholderTxtLeft(holderTxtLeft);
                        break;
                    case CHAT_TXT_RIGHT:
                        bindUtil.bindholderTxtRight(holderTxtRight);
                        break;
                    case CHAT_PHOTO_LEFT:
                        bindUtil.bindholderPhotoLeft(holderPhotoLeft);
                        break;
                    case CHAT_PHOTO_RIGHT:
                        bindUtil.bindholderPhotoRight(holderPhotoRight);
                        break;
                    case CHAT_FILE_LEFT:
                        bindUtil.bindholderFileLeft(holderFileLeft);
                        break;
                    case CHAT_FILE_RIGHT:
                        bindUtil.bindholderFileRight(holderFileRight);
                        break;
                    case EXTEND_QUERY_HANDLERCLOSE_L:
                        bindUtil.bindHolderExtendHandlerClose1(holderExtendHandlerCloseL);
                        break;
                    case EXTEND_QUERY_HANDLERCLOSE_R:
                        bindUtil.bindHolderExtendHandlerCloser(holderExtendHandlerCloseR);
                        break;
                    case EXTEND_CENTER:
                        bindUtil.bindHolderExtendCenter(holderExtendCenter);
                        break;
                    case CHAT_LOCATION_LEFT:
                        bindUtil.bindholderSendLocationLeft(holderLocationLeft);
                        break;
                    case CHAT_LOCATION_RIGHT:
                        bindUtil.bindholderSendLocationRight(holderLocationRight);
                        break;
                    case CHAT_RECORD_LEFT:
                        bindUtil.bindholderRecordLeft(holderRecordLeft);
                        break;
                    case CHAT_RECORD_RIGHT:
                        bindUtil.bindholderRecordRight(holderRecordRight);
                        break;
                    case CHAT_SHARE_LEFT:
                        bindUtil.bindholderShareLeft(holderShareLeft);
                        break;
                    case CHAT_SHARE_RIGHT:
                        bindUtil.bindholderShareRight(holderShareRight);
                        break;
                    default:
                        break;
                }}catch (Exception e){
                e.printStackTrace();
            }
        }

        return view;
    }

    /**
     * Redraws one message's transfer progress without a full refresh. visiblePos is subtracted
     * from the list position to get the child index, e.g. wantSelectedPos 12 with visiblePos 9
     * gives child 3. Exceptions are passed on to the caller.
     */
    public void updateProgress(int wantSelectedPos, int visiblePos, String msgId) throws Exception {
        // Reloads the message from storage by id so the binder sees its latest state. This
        // replaces the list entry even when the row is off screen.
        mMsgList.set(wantSelectedPos, ImMessage.getItemMsgFMsgId(activity, msgId));
        // getChildAt returns null for an index outside the visible children. Each update helper
        // checks for a null view and then does nothing, so only the stored message changes.
        View view = mChatMsgListView.getChildAt(wantSelectedPos - visiblePos);
        updateFileProgress(wantSelectedPos, view);
    }

    /**
     * Repeats the file branches of getItemViewType, so that it calls the update helper whose
     * holder cast matches the layout the row was built with. Only code-31 file messages are
     * handled; any other message is left as it is.
     */
    public void updateFileProgress(int position, View view) throws Exception {
        ImMessage item = mMsgList.get(position);
        if (item.getMsgType() == 0) {
            if (item.getMsgBusinessType() == 31) {//文件类
                PendTransferFile ptf = PendTransferFile.getPendTransferFile(activity, CursorUtil.getWhere("msgId", item.getMsgId()));
                String mimetype = ptf.getMimeType();
                // Voice recordings ("audio/exsyschat") match the empty middle branch and get no
                // progress update. Anything that is neither an image nor voice, including a null
                // MIME type, is treated as a file row.
                if (item.isMsgReceive()) {
                    if (!TextUtils.isEmpty(mimetype) && mimetype.startsWith("image/")) {
                        updateLeftPhotoProgress(position, view);
                    } else if (!TextUtils.isEmpty(mimetype) && (mimetype.startsWith("image/") || mimetype.equals("audio/exsyschat"))) {
                        //文件是语音
                    } else {
                        updateLeftFileProgress(position, view);
                    }
                } else {
                    if (!TextUtils.isEmpty(mimetype) && mimetype.startsWith("image/")) {
                        updateRightPhotoProgress(position, view);
                    } else if (!TextUtils.isEmpty(mimetype) && (mimetype.startsWith("image/") || mimetype.equals("audio/exsyschat"))) {
                        //文件是语音
                    } else {
                        updateRightFileProgress(position, view);
                    }
                }
            }
        } else if (item.getMsgType() == 1) {
            // A null component id becomes "", so no prefix matches and nothing is updated.
            String chatWith = item.getMsgComponentId() == null ? "" : item.getMsgComponentId();
            if (chatWith.startsWith("groupchat.")) {
                if (item.getMsgBusinessType() == 31) {//文件类
                    PendTransferFile ptf = PendTransferFile.getPendTransferFile(activity, CursorUtil.getWhere("msgId", item.getMsgId()));
                    String mimetype = ptf.getMimeType();
                    if (item.isMsgReceive()) {
                        if (!TextUtils.isEmpty(mimetype) && mimetype.startsWith("image/")) {
                            updateLeftPhotoProgress(position, view);
                        } else if (!TextUtils.isEmpty(mimetype) && (mimetype.startsWith("image/") || mimetype.equals("audio/exsyschat"))) {
                            //文件是语音
                        } else {
                            updateLeftFileProgress(position, view);
                        }
                    } else {
                        if (!TextUtils.isEmpty(mimetype) && mimetype.startsWith("image/")) {
                            updateRightPhotoProgress(position, view);
                        } else if (!TextUtils.isEmpty(mimetype) && (mimetype.startsWith("image/") || mimetype.equals("audio/exsyschat"))) {
                            //文件是语音
                        } else {
                            updateRightFileProgress(position, view);
                        }
                    }
                }
            } else if (chatWith.startsWith("task.")) { //任务
                if (item.getMsgBusinessType() == 31) {//文件类
                    PendTransferFile ptf = PendTransferFile.getPendTransferFile(activity, CursorUtil.getWhere("msgId", item.getMsgId()));
                    String mimetype = ptf.getMimeType();
                    if (item.isMsgReceive()) {
                        if (!TextUtils.isEmpty(mimetype) && mimetype.startsWith("image/")) {
                            updateLeftPhotoProgress(position, view);
                        } else if (!TextUtils.isEmpty(mimetype) && (mimetype.startsWith("image/") || mimetype.equals("audio/exsyschat"))) {
                            //文件是语音
                        } else {
                            updateLeftFileProgress(position, view);
                        }
                    } else {
                        if (!TextUtils.isEmpty(mimetype) && mimetype.startsWith("image/")) {
                            updateRightPhotoProgress(position, view);
                        } else if (!TextUtils.isEmpty(mimetype) && (mimetype.startsWith("image/") || mimetype.equals("audio/exsyschat"))) {
                            //文件是语音
                        } else {
                            updateRightFileProgress(position, view);
                        }
                    }
                }

            } else if (chatWith.startsWith("notice.")) { //通知
                // Only notice images are refreshed. This matches getItemViewType, which gives
                // notices no plain file row.
                if (item.getMsgBusinessType() == 31) {//文件类
                    PendTransferFile ptf = PendTransferFile.getPendTransferFile(activity, CursorUtil.getWhere("msgId", item.getMsgId()));
                    String mimetype = ptf.getMimeType();
                    if (item.isMsgReceive()) {
                        if (!TextUtils.isEmpty(mimetype) && mimetype.startsWith("image/")) {
                            updateLeftPhotoProgress(position, view);
                        }
                    } else {
                        if (!TextUtils.isEmpty(mimetype) && mimetype.startsWith("image/")) {
                            updateRightPhotoProgress(position, view);
                        }
                    }
                }
            }
        }
    }

    /**
     * Redraws a received-file row. The view must be the one whose tag is HolderFileLeft, otherwise
     * the cast throws. A null view or a negative position does nothing.
     */
    public void updateLeftFileProgress(int position, View view) throws Exception {
        if (view != null && position >= 0) {
            HolderFileLeft holder = (HolderFileLeft) view.getTag();
            BindData2HoldView bindUtil = new BindData2HoldView(this.activity, mChatMsgListView, this.mMsgList, position, this);
            bindUtil.bindholderFileLeft(holder);
        }
    }

    /**
     * The same as updateLeftFileProgress, but for a sent-file row whose tag is HolderFileRight.
     */
    public void updateRightFileProgress(int position, View view) throws Exception {
        if (view != null && position >= 0) {
            HolderFileRight holder = (HolderFileRight) view.getTag();
            BindData2HoldView bindUtil = new BindData2HoldView(this.activity, mChatMsgListView, this.mMsgList, position, this);
            bindUtil.bindholderFileRight(holder);
        }
    }

    /**
     * Redraws a received-image row, which includes its progress. The view's tag must be a
     * HolderPhotoLeft, and a null view or negative position is ignored.
     */
    public void updateLeftPhotoProgress(int position, View view) throws Exception {
        if (view != null && position >= 0) {
            HolderPhotoLeft holder = (HolderPhotoLeft) view.getTag();
            BindData2HoldView bindUtil = new BindData2HoldView(this.activity, mChatMsgListView, this.mMsgList, position, this);
            bindUtil.bindholderPhotoLeft(holder);
        }
    }

    /**
     * The same as updateLeftPhotoProgress, but for a sent-image row whose tag is HolderPhotoRight.
     */
    public void updateRightPhotoProgress(int position, View view) throws Exception {
        if (view != null && position >= 0) {
            HolderPhotoRight holder = (HolderPhotoRight) view.getTag();
            BindData2HoldView bindUtil = new BindData2HoldView(this.activity, mChatMsgListView, this.mMsgList, position, this);
            bindUtil.bindholderPhotoRight(holder);
        }
    }

}

/*
 * Reads and writes sign records and their sign-in and sign-out entries through the app's content
 * provider, and sends an entry's photo over the IM service. A Sign carries at most one sign-in and
 * one sign-out SignInOut; stored entries are matched to their Sign by signId and told apart by
 * signType. setLocalFile links an in-memory Sign to its stored entries or creates them, getSign
 * rebuilds a Sign with its entries from the store, and uploadSignInOutPhoto starts a file transfer
 * and records it as pending.
 */
package com.bradatro.oa.im.imconnectionservice;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.imenum.SignType;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.bradatro.oa.im.improvider.Sign;
import com.bradatro.oa.im.improvider.SignInOut;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.eltetec.utils.DateUtil;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;
import java.util.UUID;

public class SignService {

    /**
     * Shared instance, created on the first newInstance call; that call's context is kept for all
     * later callers, whatever context they pass.
     */
    private static SignService SIGNSERVICE = null;
    private Context context;
    public static SignService newInstance(Context context) {
        if (SIGNSERVICE == null) {
            SIGNSERVICE = new SignService(context);
        }
        return SIGNSERVICE;
    }

    public SignService(Context context) {
        this.context = context;
    }

    /**
     * For each part present, looks up stored rows with the same signId and type, newest first by
     * _id, and copies that row's signInOutId and filePath onto the part when they are non-empty.
     * When no row exists and save is true, the part gets a fresh random id and is inserted; when
     * save is false it stays unchanged. Example: sign 42 with a sign-in, no stored sign-in row and
     * save true ends with one new row carrying the generated UUID.
     */
    public void setLocalFile(Sign sign,boolean save) throws Exception{
        if (sign.getSignIn() != null) {
            String where = CursorUtil.getWhere("signId", String.valueOf(sign.getSignId()));
            where += " and "+CursorUtil.getWhere("signType", SignType.signIn.toString());
            Cursor cursor = context.getContentResolver().query(SignInOut.CONTENT_URI, null, where, null, " _id Desc ");
            // Only the first row of the descending order is read, so older rows for the same sign
            // and type are ignored.
            if (cursor != null && cursor.moveToNext()) {
                if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("signInOutId")))){
                    sign.getSignIn().setSignInOutId(UUID.fromString(cursor.getString(cursor.getColumnIndex("signInOutId"))));
                }
                if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("filePath")))){
                    sign.getSignIn().setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
                }
            } else if (save) {
                sign.getSignIn().setSignInOutId(UUID.randomUUID());
                saveSignInOut(sign.getSignIn());
            }
            CursorUtil.close(cursor);
        }
        // Same steps as for the sign-in part, using the signOut type.
        if (sign.getSignOut() != null) {
            String where = CursorUtil.getWhere("signId", String.valueOf(sign.getSignId()));
            where += " and "+CursorUtil.getWhere("signType", SignType.signOut.toString());
            Cursor cursor = context.getContentResolver().query(SignInOut.CONTENT_URI, null, where, null, " _id Desc ");
            if (cursor != null && cursor.moveToNext()) {
                if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("signInOutId")))){
                    sign.getSignOut().setSignInOutId(UUID.fromString(cursor.getString(cursor.getColumnIndex("signInOutId"))));
                }
                if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("filePath")))){
                    sign.getSignOut().setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
                }
            } else if (save) {
                sign.getSignOut().setSignInOutId(UUID.randomUUID());
                saveSignInOut(sign.getSignOut());
            }
            CursorUtil.close(cursor);
        }
    }

    /**
     * Matches the row by signInOutId, which must be non-null; filePath is put into the values only
     * when it is non-empty.
     */
    public void updateFilePath(SignInOut signInOut) throws Exception {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(signInOut.getFilePath())) {
            values.put("filePath", signInOut.getFilePath());
        }
        context.getContentResolver().update(SignInOut.CONTENT_URI, values,
                CursorUtil.getWhere("signInOutId", signInOut.getSignInOutId().toString()), null);
    }
    /**
     * Stores signDate as a string only when it is set. Returns the new row id parsed from the
     * inserted URI, or -1 when the provider returns no URI.
     */
    public long saveSign(Sign sign) throws Exception {
        ContentValues values = new ContentValues();
        values.put("signId", sign.getSignId());
        values.put("name", sign.getName());
        if (sign.getSignDate() != null) {
            values.put("signDate", DateUtil.dateToString(sign.getSignDate()));
        }
        values.put("imNumber", sign.getImNumber());
        values.put("userId", sign.getUserId());
        Uri uri = context.getContentResolver().insert(Sign.CONTENT_URI, values);
        return uri != null ? ContentUris.parseId(uri) : -1;
    }

    /**
     * UUIDs are stored as strings and only when present, while signType and signTime are converted
     * every time, so signType must be non-null. Returns the row id, or -1, as saveSign does.
     */
    public long saveSignInOut(SignInOut signInOut) throws Exception {
        ContentValues values = new ContentValues();
        if (signInOut.getSignInOutId() != null) {
            values.put("signInOutId", signInOut.getSignInOutId().toString());
        }
        values.put("signId", signInOut.getSignId());
        values.put("place", signInOut.getPlace());
        values.put("signType", signInOut.getSignType().toString());
        values.put("signTime", DateUtil.dateToString(signInOut.getSignTime()));
        values.put("remark", signInOut.getRemark());
        values.put("x", signInOut.getX());
        values.put("y", signInOut.getY());
        values.put("filePath", signInOut.getFilePath());
        if (signInOut.getPhotoId() != null) {
            values.put("photoId", signInOut.getPhotoId().toString());
        }

        Uri uri = context.getContentResolver().insert(SignInOut.CONTENT_URI, values);
        return uri != null ? ContentUris.parseId(uri) : -1;
    }

    /**
     * Does nothing unless the recipient and the path are non-empty and the file exists. The file
     * is sent synchronously through ServiceUtils.sendFileMessage without recording. The returned
     * session id is then saved with the entry id as an outgoing pending transfer in Sending state,
     * so a send failure throws before any pending record is written.
     */
    public void uploadSignInOutPhoto(String to, UUID signInOutId, String filePath) throws Exception {
        if (!TextUtils.isEmpty(to) && !TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            File file = new File(filePath);
            PeerId target = new PeerId("", "");
            OaApplication application=(OaApplication) context.getApplicationContext();
            // The sender peer joins the given name with the company account domain held by the
            // application.
            PeerId user =new PeerId(to, application.getCompanyAccountMgr().getCompanyAccountDomain());
            UUID SessionId =	ServiceUtils.sendFileMessage(context, user, target, file,false);
            PendTransferFile.savePendTransferFileFSign(context, user,target,signInOutId,"image/",SessionId,file , MessageSendStatusEnum.Sending.toString(), FileTransferInfo.FileTransferWay.Outgoing);
        }
    }

    /**
     * Returns null when no row matches or when the first row has an empty signId; only the first
     * matching Sign row is used.
     */
    public Sign getSign(String where) throws Exception {
        Sign sign = null;
        Cursor cursor = context.getContentResolver().query(Sign.CONTENT_URI, null, where, null, null);
        if(cursor!=null&&cursor.moveToNext()){
            if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("signId")))){
                sign = new Sign();
                sign.setSignId(cursor.getLong(cursor.getColumnIndex("signId")));
                sign.setName(cursor.getString(cursor.getColumnIndex("name")));
                if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("signDate")))){
                    sign.setSignDate(DateUtil.stringToDate(cursor.getString(cursor.getColumnIndex("signDate"))));
                }
                sign.setImNumber(cursor.getString(cursor.getColumnIndex("imNumber")));
                sign.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                // Loads every entry for this signId and skips rows with an empty signInOutId; each
                // entry's type decides whether it fills the sign-in slot or the sign-out slot.
                Cursor cursor1 = context.getContentResolver().query(SignInOut.CONTENT_URI, null, CursorUtil.getWhere("signId", String.valueOf(sign.getSignId())), null, null);
                while (cursor1 != null && cursor1.moveToNext()) {
                    if (!TextUtils.isEmpty(cursor1.getString(cursor1.getColumnIndex("signInOutId")))) {
                        SignInOut signInOut = new SignInOut();
                        signInOut.setSignInOutId(UUID.fromString(cursor1.getString(cursor1.getColumnIndex("signInOutId"))));
                        signInOut.setSignId(sign.getSignId());
                        signInOut.setPlace(cursor1.getString(cursor1.getColumnIndex("place")));
                        if (!TextUtils.isEmpty(cursor1.getString(cursor1.getColumnIndex("signType")))) {
                            signInOut.setSignType(SignType.valueOf(cursor1.getString(cursor1.getColumnIndex("signType"))));
                        }
                        if (!TextUtils.isEmpty(cursor1.getString(cursor1.getColumnIndex("signTime")))) {
                            signInOut.setSignTime(DateUtil.stringToDate(cursor1.getString(cursor1.getColumnIndex("signTime"))));
                        }
                        signInOut.setRemark(cursor1.getString(cursor1.getColumnIndex("remark")));
                        signInOut.setX(cursor1.getInt(cursor1.getColumnIndex("x")));
                        signInOut.setY(cursor1.getInt(cursor1.getColumnIndex("y")));
                        signInOut.setFilePath(cursor1.getString(cursor1.getColumnIndex("filePath")));
                        if(!TextUtils.isEmpty(cursor1.getString(cursor1.getColumnIndex("photoId")))){
                            signInOut.setPhotoId(UUID.fromString(cursor1.getString(cursor1.getColumnIndex("photoId"))));
                        }
                        // When several rows share a type, each overwrites the one before, so the
                        // last row the cursor returns wins; rows without a type fill neither slot.
                        if (signInOut.getSignType() == SignType.signIn) {
                            sign.setSignIn(signInOut);
                        } else if (signInOut.getSignType() == SignType.signOut) {
                            sign.setSignOut(signInOut);
                        }
                    }
                }
                CursorUtil.close(cursor1);
            }
        }
        CursorUtil.close(cursor);
        return sign;
    }
}

/*
 * Reads and updates pending file-transfer rows through a content provider, finding a row by
 * message id or transfer session id. Status updates move a row out of Sending into success,
 * failure or cancel, and the sent size is recorded only while the row is still Sending. Every
 * update keeps the Sending condition in its where clause, so after a row has left Sending, later
 * updates for that session match nothing and return false. Instances come from the static factory
 * and hold the caller's Context for every resolver call.
 */
package com.bradatro.oa.im.imconnectionservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.bradatro.oa.im.imutil.CursorUtil;

import java.util.UUID;

public class FileTransferService {

    private Context context;

    private FileTransferService(Context context) {
        this.context = context;

    }

    public static FileTransferService newFileTransferService(Context context) {
        return new FileTransferService(context);
    }

    /**
     * Returns the first row whose msgId equals id, or null when no row matches; id is passed as a
     * bound selection argument, not spliced into the clause.
     */
    public PendTransferFile getPendTransferFile(String id) {
        Cursor c = null;
        String where = "msgId = ?";
        try {
            c = context.getContentResolver().query(
                    PendTransferFile.CONTENT_URI,
                    null,
                    where,
                    new String[]{id},
                    null);
            if (!c.moveToNext())
                return null;
            return PendTransferFile.getTransfer(c, false);
        } finally {
            // Runs on every exit, including the early null return, so the cursor is always closed.
            CursorUtil.close(c);
        }
    }


    /**
     * Unlike the message-id lookup, the session id's text is placed directly in double quotes
     * inside the where clause; a null sessionId throws NullPointerException before any query runs.
     */
    public PendTransferFile getPendTransferFile(UUID sessionId) {
        Cursor c = null;
        String where = "sessionId =\"" + sessionId.toString() + "\" ";
        try {
            c = context.getContentResolver().query(
                    PendTransferFile.CONTENT_URI,
                    null,
                    where,
                    null,
                    null);
            if (!c.moveToNext())
                return null;
            return PendTransferFile.getTransfer(c, false);
        } finally {
            CursorUtil.close(c);
        }
    }

    /**
     * Sets the status to SendSuccess_c2s only if the row is still Sending. A first call on a
     * Sending row updates one row and returns true; a repeat call finds the status already changed
     * and returns false.
     */
    public boolean updatePendTransferFileSuccess(UUID sessionId) {
        ContentValues values = new ContentValues();

        values.put("transferStatuse",
                MessageSendStatusEnum.SendSuccess_c2s.toString());

        String where = CursorUtil.getWhere("sessionId", sessionId.toString())
                + " AND " + CursorUtil.getWhere(
                "transferStatuse",
                MessageSendStatusEnum.Sending.toString());

        int count = context.getApplicationContext().getContentResolver().update(
                PendTransferFile.CONTENT_URI, values, where, null);

        return count > 0;
    }

    /**
     * Same guarded transition as the success update, but to SendFail; a row already completed or
     * cancelled is left untouched and false is returned.
     */
    public boolean updatePendTransferFileError(UUID sessionId) {
        ContentValues values = new ContentValues();

        values.put("transferStatuse",
                MessageSendStatusEnum.SendFail.toString());

        String where = CursorUtil.getWhere("sessionId", sessionId.toString())
                + " AND " + CursorUtil.getWhere(
                "transferStatuse",
                MessageSendStatusEnum.Sending.toString());

        int count = context.getApplicationContext().getContentResolver().update(
                PendTransferFile.CONTENT_URI, values, where, null);

        return count > 0;
    }

    /**
     * Same guarded transition, to cancel; it returns false once the row has already finished or
     * failed.
     */
    public boolean updatePendTransferFileCancel(UUID sessionId) {
        ContentValues values = new ContentValues();

        values.put("transferStatuse",
                MessageSendStatusEnum.cancel.toString());

        String where = CursorUtil.getWhere("sessionId", sessionId.toString())
                + " AND " + CursorUtil.getWhere(
                "transferStatuse",
                MessageSendStatusEnum.Sending.toString());

        int count = context.getApplicationContext().getContentResolver().update(
                PendTransferFile.CONTENT_URI, values, where, null);

        return count > 0;
    }

    /**
     * Records progress only while the row is Sending, so sendSize stays at its last value after
     * the transfer completes, fails or is cancelled.
     */
    public boolean updatePendTransferFileSentSize(
            UUID sessionId, long size) {
        ContentValues values = new ContentValues();

        values.put("sendSize", size);

        String where = CursorUtil.getWhere("sessionId", sessionId.toString())
                + " AND " + CursorUtil.getWhere(
                "transferStatuse",
                MessageSendStatusEnum.Sending.toString());

        int count = context.getApplicationContext().getContentResolver().update(
                PendTransferFile.CONTENT_URI, values, where, null);

        return count > 0;
    }
}

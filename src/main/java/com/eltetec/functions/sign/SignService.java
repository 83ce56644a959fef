/*
 * Reads and updates ImSign rows through the application's entity manager, and hands new signs to
 * the upload job executor. A new instance is made on every getInstance call and holds only the
 * context and application, so instances share no state beyond the database.
 */
package com.eltetec.functions.sign;

import android.content.ContentValues;
import android.content.Context;

import com.eltetec.db.PersistException;
import com.eltetec.entity.ImSign;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SignService {
    private Context context;
    private EltetecApplication application;

    public SignService(Context context) {
        this.context = context;
        application = (EltetecApplication) this.context.getApplicationContext();
    }

    public static SignService getInstance(Context context) {
        return new SignService(context);
    }

    /**
     * 获取待上传的签到
     */
    public List<ImSign> findWaitUploadSigns() {
        List<ImSign> list = null;
        try {
            // Selects rows whose STATE is init or finish_load_coord, the two states the upload
            // task still works on; a query failure yields an empty list instead of an exception,
            // and callers always get an unmodifiable list.
            list = application.getEntityManager().query(ImSign.class,
                    "STATE in ( ?,? ) ",
                    new Object[]{ImSignStateEnum.init.name(), ImSignStateEnum.finish_load_coord},
                    null);
            list = Collections.unmodifiableList(list);
        } catch (PersistException e) {
            list = Collections.unmodifiableList(new ArrayList<ImSign>());
        }
        return list;
    }

    /**
     * 标记为无效文件
     */
    public void invalidFile(String id) {
        // A null id is ignored; otherwise the row's STATE becomes error, which keeps it out of
        // findWaitUploadSigns, and a database failure is only printed.
        if (id == null) return;
        try {
            ContentValues values = new ContentValues();
            values.put("STATE", ImSignStateEnum.error.name());
            application.getEntityManager().update(ImSign.class, values,
                    QueryWhereUtil.toWhereClause("ID"), new Object[]{id});
        } catch (PersistException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新签到状态
     */
    public long updateSignState(String signId, ImSignStateEnum state) {
        // Returns the entity manager's update result, or -1 when an argument is null or the update
        // throws; callers treat any value of 0 or more as success.
        long l = -1;
        if (signId == null || state == null) {
            return l;
        }
        ContentValues values = new ContentValues();
        values.put("STATE", state.name());
        try {
            l = application.getEntityManager().update(ImSign.class, values,
                    QueryWhereUtil.toWhereClause("ID"), new Object[]{signId});
        } catch (PersistException e) {
            Logger.e(e.getMessage(), e);
        }
        return l;
    }

    public boolean uploadSign(ImSign imSign) {
        // Delegates to the executor registered under SignUploadJobExecutor.KEY and returns its
        // answer on whether a task was queued.
        SignUploadJobExecutor signJobExecutor = (SignUploadJobExecutor) application.getJobManager()
                .getJobExecutor(SignUploadJobExecutor.KEY);
        return signJobExecutor.uploadSign(imSign);
    }
}

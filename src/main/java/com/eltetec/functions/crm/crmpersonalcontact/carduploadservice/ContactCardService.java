/*
 * Reads and updates ContactCard rows through the application's entity manager, and hands cards to
 * the upload and download executors registered with the job manager. CARD_STATE holds each card's
 * progress: sending marks cards waiting to upload, and finish and error record the outcome. An
 * instance holds only the context and the application, and getInstance builds a new instance on
 * every call.
 */
package com.eltetec.functions.crm.crmpersonalcontact.carduploadservice;

import android.content.ContentValues;
import android.content.Context;

import com.eltetec.db.PersistException;
import com.eltetec.entity.ContactCard;
import com.eltetec.functions.crm.crmpersonalcontact.CardState;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactCardService {
    private Context context;
    private EltetecApplication application;

    public ContactCardService(Context pContext) {
        context = pContext;
        // The application context must be an EltetecApplication, since it supplies the entity
        // manager, job manager and file service used below.
        application = (EltetecApplication) context.getApplicationContext();
    }

    public static ContactCardService getInstance(Context pContext) {
        return new ContactCardService(pContext);
    }

    //查询等待上传的名片照片
    public List<ContactCard> findWaitUploadCards() {
        List<ContactCard> ret;
        try {
            List<ContactCard> list = application.getEntityManager()
                    .query(ContactCard.class,
                            QueryWhereUtil.toWhereClause("CARD_STATE"),
                            new Object[]{
                                    CardState.sending.name()},
                            null		);

            // A persistence error yields an empty list instead of null, so callers can iterate
            // without checks.
            ret = Collections.unmodifiableList(list);
        } catch (PersistException e) {
            ret = Collections.unmodifiableList(new ArrayList<ContactCard>());
        }
        return ret;
    }

    //失效名片照片
    public void invalidFile(String photoId) {
        if (photoId != null) {
            try {
                ContentValues pairs = new ContentValues();
                pairs.put("CARD_STATE", CardState.error.name());
                application.getEntityManager().update(ContactCard.class, pairs, QueryWhereUtil.toWhereClause("ID"), new Object[]{photoId});
            } catch (PersistException e) {
                e.printStackTrace();
            }
        }
    }

    //更新状态
    public long updateState(String photoId, CardState stateEnum) {
        // -1 means either an argument was null or the update threw; otherwise this is the value
        // update returns. The upload executor notifies listeners only when the result is at least
        // 0.
        long count = -1;
        if (photoId != null && stateEnum != null) {
            ContentValues pairs = new ContentValues();
            pairs.put("CARD_STATE", stateEnum.name());
            try {
                count = application.getEntityManager().update(ContactCard.class, pairs, QueryWhereUtil.toWhereClause("ID"), new Object[]{photoId});
            } catch (PersistException e) {
                Logger.e(e.getMessage(), e);
            }
        }
        return count;

    }

    //取本地文件路径和状态，本地已有则更新FILE_ID，否则保存名片
    public void setLocalFile(ContactCard pContactCard) {
        // Both id and file id are required; otherwise the call does nothing. For a card already
        // stored, the stored FILE_PATH and CARD_STATE are copied back onto pContactCard, and only
        // FILE_ID is written to the row.
        if (pContactCard != null && pContactCard.getId() != null && pContactCard.getFileId() != null) {
            try {
                ContactCard crm = application.getEntityManager().get(ContactCard.class, pContactCard.getId());
                if (crm != null) {
                    pContactCard.setFilePath(crm.getFilePath());
                    pContactCard.setCardState(crm.getCardState());
                    if (pContactCard.getFileId() != null) {
                        // This changes only the loaded object; the update below is what writes
                        // FILE_ID to the database.
                        crm.setFileId(pContactCard.getFileId());

                        ContentValues pairs = new ContentValues();
                        pairs.put("FILE_ID", pContactCard.getFileId());
                        application.getEntityManager().update(ContactCard.class, pairs, QueryWhereUtil.toWhereClause("ID"), new Object[]{pContactCard.getId()});
                    }

                } else {
                    // A card not yet stored is persisted as given, including whatever path and
                    // state it carries.
                    application.getEntityManager().persist(pContactCard);
                }
            } catch (PersistException e) {
                Logger.e(e.getMessage(), e);
            }
        }
    }

    public boolean uploadCard(ContactCard contactCard) {
        PersonalContactCardUploadJobExecutor executor = (PersonalContactCardUploadJobExecutor) application.getJobManager().getJobExecutor(PersonalContactCardUploadJobExecutor.KEY);
        // Returns false, with nothing queued, when the card lacks an id, file id, state or a
        // non-empty file.
        return executor.uploadCard(contactCard);
    }

    public void downloadCard(String id,String cardId,String cardName) {
        CardDownloadJobExecutor executor = (CardDownloadJobExecutor) application.getJobManager().getJobExecutor(CardDownloadJobExecutor.KEY);
        try {
            // The target file is created through the file service under cardName. Any exception,
            // including a missing executor, is printed, and no download is queued.
            executor.receiveCardImg(id,cardId,application.getFileService().creatImPhotoReceiveFile(cardName).getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

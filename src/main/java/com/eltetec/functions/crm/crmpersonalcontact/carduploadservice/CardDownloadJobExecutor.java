/*
 * Downloads contact card images through the inherited file download machinery, one task at a time.
 * receiveCardImg queues a download to a given local path under a fresh random UUID. When a
 * download completes, the card row whose ID equals cardId is marked finish, and its FILE_PATH is
 * set to the reported location.
 */
package com.eltetec.functions.crm.crmpersonalcontact.carduploadservice;

import android.content.ContentValues;

import com.eltetec.entity.ContactCard;
import com.eltetec.functions.crm.crmpersonalcontact.CardState;
import com.eltetec.services.filedownload.FileDownloadJobExecutor;
import com.eltetec.services.job.PoolTask;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 名片下载线程
 */
public class CardDownloadJobExecutor extends FileDownloadJobExecutor{
	public static final String KEY="CARD_DOWNLOAD_JOB";

	@Override
	protected List<PoolTask> load() {
		List<PoolTask> photoMessages = new ArrayList<PoolTask>();

		return photoMessages;
	}
	
	@Override
	protected int getMaxWorkingTasks() {
		return 1;
	}
	

	public void receiveCardImg(final String id,final String cardId,final String absolutePath) {
		
		receiveFile(id,cardId, absolutePath, UUID.randomUUID());
	}

	@Override
	protected void completeDownloadFile(String cardId, String originUrl) {
		if(cardId != null && originUrl != null){
			ContentValues pairs = new ContentValues();
			pairs.put("CARD_STATE", CardState.finish.name());
			pairs.put("FILE_PATH", originUrl);
			try {
				// An update error is only logged, and the row keeps its previous state.
				application.getEntityManager().update(ContactCard.class, pairs,QueryWhereUtil.toWhereClause("ID"), new Object[]{cardId});
			} catch (Exception e) {
				Logger.d(e.getMessage(),e);
			}
		}
	}

	@Override
	protected void failDownloadFile(String originUrl) {

	}
	
	
}

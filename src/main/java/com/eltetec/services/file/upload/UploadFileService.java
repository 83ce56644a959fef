/*
 * Reads and writes upload rows through the application's entity manager for two tables: rows for
 * single outgoing files and rows tied to chat messages. It offers status updates, sent-size
 * updates that apply only while a row is Sending, queries for Sending rows, and creation of a
 * message-linked row that replaces any earlier row with the same id. Failures come back as -1,
 * null or an empty list rather than as exceptions.
 */
package com.eltetec.services.file.upload;

import android.content.ContentValues;
import android.content.Context;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.db.PersistException;
import com.eltetec.entity.OutgoingFileTransferProperties;
import com.eltetec.entity.SingleOutgoingFileTransferProperties;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UploadFileService {

	private Context context;

	private EltetecApplication application;

	/**
	 * The application context must be an EltetecApplication, otherwise the cast throws
	 * ClassCastException.
	 */
	public UploadFileService(Context context) {
		this.context = context;
		this.application = (EltetecApplication) context.getApplicationContext();
	}

	/**
	 * Creates a new service on every call, so callers share no state through it.
	 */
	public static UploadFileService getInstance(Context context) {
		return new UploadFileService(context);
	}
	
	/**
	 * Returns the entity manager's update result, or -1 for a null argument or a persistence
	 * error, which is logged.
	 */
	public long updateSingleOutgoingFileTransferProperties(String id, OutogingFileStatus outogingFileStatus){
		long result = -1;
		if(id == null || outogingFileStatus == null){
			return result;
		}
		ContentValues values = new ContentValues();
		values.put("STATUS", outogingFileStatus.name());
		try {
			result = application.getEntityManager().update(SingleOutgoingFileTransferProperties.class, values, QueryWhereUtil.toWhereClause("ID"), new Object[] { id });
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
		return result;
	}
	
	public long updateOutgoingFileTransferProperties(String id, OutogingFileStatus outogingFileStatus){
		long result = -1;
		if(id == null || outogingFileStatus == null){
			return result;
		}
		ContentValues values = new ContentValues();
		values.put("STATUS", outogingFileStatus.name());
		try {
			result = application.getEntityManager().update(OutgoingFileTransferProperties.class, values, QueryWhereUtil.toWhereClause("ID"), new Object[] { id });
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * SENT changes only where both ID matches and STATUS is still Sending, so rows already Sent,
	 * Fail or Pause keep their value; a persistence error is swallowed and -1 returned.
	 */
	public long updateOutgoingTransferFileSentSize(String id,long sent){
		long result = -1;
		if (id == null || sent <= 0) {
			return result;
		}
		ContentValues properties = new ContentValues();
		properties.put("SENT", sent);
		try {
			result = application.getEntityManager().update(OutgoingFileTransferProperties.class, properties,
					QueryWhereUtil.toWhereClause("ID", "STATUS"),
					new Object[] { id, OutogingFileStatus.Sending.name() });
		} catch (PersistException e) {
		}
		return result;
	}
	
	/**
	 * Same rule as the message-linked variant, applied to the single-file table.
	 */
	public long updateSingleOutgoingTransferFileSentSize(String id,long sent){
		long result = -1;
		if (id == null || sent <= 0) {
			return result;
		}
		ContentValues properties = new ContentValues();
		properties.put("SENT", sent);
		try {
			result = application.getEntityManager().update(SingleOutgoingFileTransferProperties.class, properties,
					QueryWhereUtil.toWhereClause("ID", "STATUS"),
					new Object[] { id, OutogingFileStatus.Sending.name() });
		} catch (PersistException e) {
		}
		return result;
	}
	
	/**
	 * On a query error an empty unmodifiable list is returned, so callers can iterate without a
	 * null check but cannot modify the result.
	 */
	public List<OutgoingFileTransferProperties> findSendingFile() {
		List<OutgoingFileTransferProperties> list = null;
		try{
			list = Collections.unmodifiableList(application.getEntityManager().query(
							OutgoingFileTransferProperties.class, QueryWhereUtil.toWhereClause("STATUS"),
									new Object[] { OutogingFileStatus.Sending.name() }, null));
		}catch (PersistException e) {
			list = Collections.unmodifiableList(new ArrayList<OutgoingFileTransferProperties>());
		}
		return list;
	}
	
	public List<SingleOutgoingFileTransferProperties> findSingleSendingFile() {
		List<SingleOutgoingFileTransferProperties> list = null;
		try {
			list = Collections.unmodifiableList(application.getEntityManager().query(
							SingleOutgoingFileTransferProperties.class,
									QueryWhereUtil.toWhereClause("STATUS"),
											new Object[] { OutogingFileStatus.Sending.name() }, null));
		} catch (PersistException e) {
			list = Collections.unmodifiableList(new ArrayList<SingleOutgoingFileTransferProperties>());
		}
		return list;
	}

	/**
	 * Returns null when the path is null, the file does not exist or saving fails; the message's
	 * stored path is updated before the row is written.
	 */
	public OutgoingFileTransferProperties canUploadFile(Message message, String filePath) {
		//文件存在
		OutgoingFileTransferProperties properties = null;
		if (filePath != null) {
			File file = new File(filePath);
			if (file.exists()) {
				// 更新数据库
				application.getMessageService().updateFileMessagePath(message.getId().toString(), filePath);
				// 写入数据库文件信息
				properties = saveUploadFileTransferProperties(message, filePath);
			}
		}
		return properties;
	}

	/**
	 * Deletes any row keyed by the message id first, so a resent message starts again at 0 bytes;
	 * a failed delete is printed and the insert is still attempted. Name, size and MIME type come
	 * from message attributes 255, 256 and 257.
	 */
	private OutgoingFileTransferProperties saveUploadFileTransferProperties(Message message, String filePath) {
		try {
			// 文件传输记录覆盖逻辑
			application.getEntityManager().delete(OutgoingFileTransferProperties.class, message.getId().toString());
		} catch (PersistException e) {
			e.printStackTrace();
		}
		OutgoingFileTransferProperties properties = new OutgoingFileTransferProperties();
		properties.setId(message.getId().toString());
		properties.setOutogoingFileId(message.getId().toString());
		properties.setFileName(message.getStringAttribute(255));
		properties.setFilePath(filePath);
		properties.setFileSize(message.getLongAttribute(256));
		properties.setMimeType(message.getStringAttribute(257));
		properties.setOutogingFileStatus(OutogingFileStatus.Sending);
		properties.setSent(0L);
		try {
			long result = application.getEntityManager().persist(properties);
			if (result >= 0) {
				return properties;
			} else {
				return null;
			}
		} catch (PersistException e) {
			return null;
		}
	}

	// 将指定的文件传输记录置为fail
	public void invalidFile(String id) {
		// A null id does nothing, and a persistence error is only printed.
		if (id != null) {
			try {
				ContentValues values = new ContentValues();
				values.put("STATUS",OutogingFileStatus.Fail.name());
				application.getEntityManager().update(OutgoingFileTransferProperties.class, values, QueryWhereUtil.toWhereClause("ID"),new Object[] { id });
			} catch (PersistException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Used by load() for rows whose file is missing or empty; a null id does nothing and errors
	 * are only printed.
	 */
	public void invalidSingleFile(String id) {
		if (id != null) {
			try {
				ContentValues values = new ContentValues();
				values.put("STATUS", OutogingFileStatus.Fail.name());
				application.getEntityManager().update(SingleOutgoingFileTransferProperties.class, values, QueryWhereUtil.toWhereClause("ID"),new Object[] { id });
			} catch (PersistException e) {
				e.printStackTrace();
			}
		}
	}
}

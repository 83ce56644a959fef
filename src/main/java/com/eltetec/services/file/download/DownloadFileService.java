/*
 * Reads and writes download records (DownloadFileTransferProperties) through the application's
 * entity manager. It builds a record and a local target path from an incoming file message, finds
 * rows still Receiving, updates status and received size, and replies to the sender once a plain
 * file arrives. getInstance builds a new object on every call, so instances share nothing beyond
 * the application. Persistence failures mostly come back as -1, null or an empty list rather than
 * as exceptions.
 */
package com.eltetec.services.file.download;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.db.PersistException;
import com.eltetec.entity.DownloadFileTransferProperties;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DownloadFileService {
    private Context context;
    private EltetecApplication application;
    
    
    public DownloadFileService(Context context) {
    	this.context = context;
    	this.application = (EltetecApplication)context.getApplicationContext();
    }
    
    /**
     * Creates a new instance on each call; nothing is cached.
     */
    public static DownloadFileService getInstance(Context context) {
    	return new DownloadFileService(context);
    }

	/**
	 * A persistence error gives an empty list; in both cases the caller receives an unmodifiable
	 * list.
	 */
	public List<DownloadFileTransferProperties> finddownloadingFile(){
		List<DownloadFileTransferProperties> array;
		try {
			array = this.application.getEntityManager().query(DownloadFileTransferProperties.class,QueryWhereUtil.toWhereClause("STATUS"),
					new Object[] {DownLoadFileStatus.Receiving.name()},null);
			return Collections.unmodifiableList(array);
		} catch (PersistException e) {
			array = new ArrayList<DownloadFileTransferProperties>();
			return Collections.unmodifiableList(array);
		}
	}

    /**
     * Matches the row whose ID equals the message id; null arguments or a PersistException give
     * -1, otherwise the result comes from update.
     */
    public long updateDownloadFileTransferProperties(String messageId,DownLoadFileStatus downLoadFileStatus){
    	long result = -1;
    	if (messageId == null || downLoadFileStatus == null) {
    		return result;
    	}
    	ContentValues contentValues = new ContentValues();
    	contentValues.put("STATUS", downLoadFileStatus.name());
    	try {
    		result = application.getEntityManager().update(DownloadFileTransferProperties.class, contentValues, QueryWhereUtil.toWhereClause("ID"), new Object[] { messageId });
    	} catch (PersistException e) {
    		Logger.e(e.getMessage(), e);
    	}

        return result;
    }

    
    /**
     * Updates only a row whose STATUS is Receiving, so paused or finished rows keep their size;
     * sizes of zero or less return -1 without a write.
     */
    public long updateDownloadTransferFileRecieveSize(String messageId,long recievedSize){
    	long result = -1;
    	if (messageId == null || recievedSize <= 0) {
    		return result;
    	}
    	ContentValues contentValues = new ContentValues();
    	contentValues.put("RECEIVED_SIZE", recievedSize);
    	try {
    		 result = application.getEntityManager().update(DownloadFileTransferProperties.class, contentValues, QueryWhereUtil.toWhereClause("ID","STATUS"), new Object[] { messageId,DownLoadFileStatus.Receiving });
    	} catch (PersistException e) {
    		
    	}
        return result;
    }

	/**
	 * Picks the folder by MIME prefix: "image/" goes to the photo folder, "audio/exsyschat" to the
	 * record folder, and anything else, including a null type, to the general receive folder. Each
	 * path then passes through getUniqueFilename.
	 */
	public String getFilePathByMiMetype(String mimeType, String fileName) throws Exception {
		fileName = toBaseName(fileName);
		File file = null;
		if (mimeType != null) {
			if (mimeType.startsWith("image/")) {
				file = this.application.getFileService().creatImPhotoReceiveFile(fileName);
				file = FileUtils.getUniqueFilename(file);
			} else if (mimeType.startsWith("audio/exsyschat")) {
				file = this.application.getFileService().creatImRecord(fileName);
				file = FileUtils.getUniqueFilename(file);
			}
		}

		if (file == null) {
			file = this.application.getFileService().creatImFileReceiveFile(fileName);
			file = FileUtils.getUniqueFilename(file);
		}
		if (file == null) {
			return null;
		} else {
			return file.getAbsolutePath();
		}
	}

	/**
	 * Keeps only the part after the last '/' or '\\'; e.g. "a\\b/c.txt" gives "c.txt", and
	 * "dir/.." gives "..", which becomes "__".
	 */
	private static String toBaseName(String fileName) {
		if (fileName == null) {
			return null;
		}
		int index = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		String name = index >= 0 ? fileName.substring(index + 1) : fileName;
		if (name.equals(".") || name.equals("..")) {
			name = name.replace('.', '_');
		}
		return name;
	}


	/**
	 * The path is stored on the message before the record is saved, so an exception during saving
	 * returns null after the message path has already changed.
	 */
	public DownloadFileTransferProperties prepareDownloadFile(Message message) {
		try {
			// 257：附件类型，255：附件名称
			String filePath = getFilePathByMiMetype(message.getStringAttribute(257),
					message.getStringAttribute(255));
			application.getMessageService().updateFileMessagePath(message.getId().toString(), filePath);
			DownloadFileTransferProperties downloadFileTransferProperties = saveDownloadFileTransferProperties(message,filePath);
			return downloadFileTransferProperties;
		} catch (Exception e){
			//do nothing.
			return null;
		}
	}

	public DownloadFileTransferProperties saveDownloadFileTransferProperties(Message message) {
		return saveDownloadFileTransferProperties(message,null);
	}
	/**
	 * Any existing record for the message is deleted first, so the new row gets a fresh random
	 * session id and status init. Attributes 258, 256, 255 and 257 fill the file id, size, name
	 * and MIME type.
	 */
	public DownloadFileTransferProperties saveDownloadFileTransferProperties(Message message,String filePath) {
		try {
			application.getEntityManager().delete(DownloadFileTransferProperties.class, message.getId().toString());
		} catch (PersistException e) {
			e.printStackTrace();
		}
		DownloadFileTransferProperties downloadFileTransferProperties = new DownloadFileTransferProperties();
		downloadFileTransferProperties.setId(message.getId().toString());
		downloadFileTransferProperties.setDownloadSessionId(UUID.randomUUID().toString());
		downloadFileTransferProperties.setDownloadFileId(message
				.getStringAttribute(258));

		downloadFileTransferProperties.setDownLoadFileStatus(DownLoadFileStatus.init);
		downloadFileTransferProperties.setFileSize(message
				.getLongAttribute(256));
		downloadFileTransferProperties.setFileName(message.getStringAttribute(255));

		downloadFileTransferProperties.setMimeType(message.getStringAttribute(257));
		downloadFileTransferProperties.setFilePath(filePath);
		try {
			if(application.getEntityManager().persist(downloadFileTransferProperties)<0)
			return null;
		} catch (PersistException e) {
			return null;
		}
		return downloadFileTransferProperties;
	}

	/**
	 * Finds the record by download file id. A reply goes to the original sender only for a message
	 * from a client peer with an empty attribute 183, a MIME type that is neither image nor
	 * "audio/exsyschat", and a known sender id.
	 */
	public void sendFileReceivedReptMsg(String fileId) {
		DownloadFileTransferProperties downloadFileTransferProperties = null;
		try {
			downloadFileTransferProperties = application.getEntityManager().get(DownloadFileTransferProperties.class,
					QueryWhereUtil.toWhereClause("DOWNLOAD_FILEID"), new Object[] { fileId });
			if (downloadFileTransferProperties != null && downloadFileTransferProperties.getId() != null) {
				Message message = this.application.getMessageService().getMessage(downloadFileTransferProperties.getId());

				if (message != null && message.isFromClientPeer() && TextUtils.isEmpty(message.getStringAttribute(183))) {
					String mimiType = downloadFileTransferProperties.getMimeType();
					if (TextUtils.isEmpty(mimiType) || (!mimiType.startsWith("image/") && !mimiType.equals("audio/exsyschat"))) {
						MessageProperties messageProperties = application.getEntityManager().get(MessageProperties.class,
								downloadFileTransferProperties.getId());
						if (messageProperties != null && !TextUtils.isEmpty(messageProperties.getFromId())) {
							// 向发送方回复文件接收成功的消息
							Message messageRpt = this.application.getMessageService().getDefaultMessage("成功接收文件["
									+ downloadFileTransferProperties.getFileName() + "]",
									0,
									4, new PeerId(messageProperties
											.getFromId(), ""));
							this.application.getMessageService().sendMessagePerpetual(messageRpt);
						}
					}
				}
			}
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
	}

}

/*
 * Uploads contact card images over the IM connection's file transfer, one card at a time. Cards
 * enter as UploadCardTransferTask, either from load, which picks up rows in the sending state
 * whose file exists and is non-empty, or from uploadCard. In each task, initialize opens the file
 * and puts its MD5 hash into the negotiation packet. run reuses that open file to stream the data,
 * so it depends on initialize having run first. Success marks the card finish, a fatal failure
 * marks it error, and registered PersonalContactListener objects receive the card id in either
 * case.
 */
package com.eltetec.functions.crm.crmpersonalcontact.carduploadservice;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.syrenia.im.protocol.v2.packets.v4.CommandFileTransferType;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateUploadFile_V4;
import com.eltetec.client.filetransfer.FileTransferException;
import com.eltetec.client.filetransfer.FileTransferFatalException;
import com.eltetec.client.filetransfer.OutgoingFileTransfer;
import com.eltetec.entity.ContactCard;
import com.eltetec.functions.crm.crmpersonalcontact.CardState;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.file.upload.OutgoingFile;
import com.eltetec.services.file.upload.OutgoingFileTransferInfo;
import com.eltetec.services.job.AbstractPoolJobExecutor;
import com.eltetec.services.job.PoolTask;
import com.eltetec.services.job.TaskExecutionException;
import com.eltetec.utils.EventListenerList;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.invoke.CmdUrl;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 名片上传
 */
public class PersonalContactCardUploadJobExecutor extends AbstractPoolJobExecutor {
	public static final String KEY="PERSONAL_CONTACT_CARD_JOB";

	private EventListenerList<PersonalContactListener> listenerList = new EventListenerList<PersonalContactListener>();

	public void addListener(PersonalContactListener listener) {
		listenerList.addListener(listener);
	}

	public void removeListener(PersonalContactListener listener) {
		listenerList.removeListener(listener);
	}

	public void finish(final OutgoingFile outgoingFile) {
		// The card id and outgoing file id must both be present; a count of at least 0 means the
		// state update ran without error.
		if (outgoingFile != null && outgoingFile.getId() != null && outgoingFile.getOutgoingFileId() != null) {
			long count = ContactCardService.getInstance(application).updateState(outgoingFile.getId(), CardState.finish);
			if (count >= 0) {
				listenerList.fireListener(new EventListenerList.ListenerCallable<PersonalContactListener>() {
					@Override
					public void call(PersonalContactListener listener) {
						listener.finish(outgoingFile.getId());
					}
				});
			}
		}
	}

	public void fireTransferFailed(final OutgoingFile outgoingFile, Throwable throwable) {
		// Only a FileTransferFatalException changes the card to error and notifies listeners; any
		// other throwable passed here is ignored.
		if (outgoingFile != null && outgoingFile.getId() != null && outgoingFile.getOutgoingFileId() != null && throwable != null && throwable instanceof FileTransferFatalException) {
			long count = ContactCardService.getInstance(application).updateState(outgoingFile.getId(), CardState.error);
			if (count >= 0) {
				listenerList.fireListener(new EventListenerList.ListenerCallable<PersonalContactListener>() {
					@Override
					public void call(PersonalContactListener listener) {
						listener.fial(outgoingFile.getId());
					}
				});
			}
		}
	}

	@Override
	protected List<PoolTask> load() {
		List<ContactCard> list = ContactCardService.getInstance(application).findWaitUploadCards();
		List<PoolTask> uploadFileList = new ArrayList<PoolTask>();
		for (ContactCard contactCard : list) {
			// Rows missing an id, file id or state are skipped and left in the sending state.
			if (contactCard != null && contactCard.getId() != null && contactCard.getFileId() != null && contactCard.getCardState() != null) {
				if (contactCard.getFilePath() != null && new File(contactCard.getFilePath()).exists()
						&& new File(contactCard.getFilePath()).length() != 0) {
					uploadFileList.add(new UploadCardTransferTask(contactCard));
				} else {
					// A card whose file is missing or empty is marked error, so later loads stop
					// picking it up.
					ContactCardService.getInstance(application).invalidFile(contactCard.getId().toString());
				}
			}
		}
		return uploadFileList;
	}
	
	public boolean uploadCard(ContactCard contactCard){
		boolean isTrue=false;
		// Same checks as load, but a bad file only makes this return false, without marking the
		// card error.
		if (contactCard != null && contactCard.getId() != null && contactCard.getFileId() != null && contactCard.getCardState() != null) {
			if (contactCard.getFilePath() != null && new File(contactCard.getFilePath()).exists()
					&& new File(contactCard.getFilePath()).length() != 0) {
				addTask(new UploadCardTransferTask(contactCard));
				isTrue=true;
			}
		}
		return isTrue;
	}

	@Override
	protected int getMaxWorkingTasks() {
		return 1;
	}

	private class UploadCardTransferTask implements PoolTask {

		private ContactCard card;
		private OutgoingFileTransfer oft;
		private OutgoingFileTransferInfo info;
		private boolean initialized;
		private RandomAccessFile raf;
		private NegotiateUploadFile_V4 packet;

		/**
		 * The packet is built once here, and initialize later adds the hash. createPacket parses
		 * the file id as a UUID, so a malformed file id throws from this constructor.
		 */
		private UploadCardTransferTask(ContactCard contactCard) {
			this.card = contactCard;
			this.info = new OutgoingFileTransferInfo(contactCard.getId().toString(), contactCard.getFileId(), new File(
					contactCard.getFilePath()));
			this.packet = createPacket();
		}

		@Override
		public void run() {
			// A queued card that is no longer in the sending state is skipped without notice.
			if (card == null || card.getCardState() == null || card.getCardState() != CardState.sending) {
				return;
			}
			try {
				oft = application.getImService().getConnection().createOutgoingFileTransfer(packet);
				// 状态为2时不传输数据，直接按完成处理
				if (oft.getResult().getStatus() != 2) {
					oft.connect();
					// Seeks to the offset the transfer reports as already sent, so a resumed
					// transfer continues from there and does not resend from the start.
					raf.seek(oft.getSent());
					// Sends 10 KB chunks until the transfer reports complete or the file runs out,
					// when read returns -1.
					byte[] data = new byte[1024 * 10];
					while (!oft.isCompleted()) {
						int len = raf.read(data);
						if (len > 0) {
							oft.sendData(data, 0, len);
						} else {
							break;
						}
					}
				}
				card.setCardState(CardState.finish);
				// info carries the card id and file id, so finish can update the row and notify
				// listeners.
				finish(info);
				Logger.d("名片文件上传完成");
				Logger.d("job:文件上传完成:" + info.getFileName());
			} catch (IOException e) {
				// The IOException is dropped as the cause, so onError treats this as fatal and
				// marks the card error.
				throw new TaskExecutionException("文件读取错误");
			} catch (FileTransferException e) {
				// The FileTransferException is kept as the cause, so onError can decide by the
				// cause whether to reset.
				throw new TaskExecutionException(e.getMessage(), e);
			}
		}

		@Override
		public String getTaskId() {
			return info.getId();
		}

		@Override
		public String getTaskDescription() {
			return "Outgoing file card transfer for -- " + info.getFileName();
		}

		@Override
		public void initialize(EltetecApplication application) {
			MessageDigest md;
			try {
				raf = new RandomAccessFile(info.getFile(), "r");
				md = MessageDigest.getInstance("MD5");
				byte[] data = new byte[100 * 1024];
				int len = raf.read(data);
				// Reads the whole file in 100 KB blocks into the digest, until read returns -1 at
				// end of file.
				while (len >= 0) {
					md.update(data, 0, len);
					len = raf.read(data);
				}
				byte[] hash = md.digest();
				packet.setHash(hash);
				// Rewinds the file so run reads from the start; the handle stays open until
				// cleanup.
				raf.seek(0);
				initialized = true;
			} catch (IOException e) {
				throw new TaskExecutionException("计算文件Hash失败");
			} catch (NoSuchAlgorithmException e) {
				throw new TaskExecutionException("计算文件Hash失败");
			}

		}

		@Override
		public boolean isInitialized() {
			return initialized;
		}

		@Override
		public void cancel() {

		}

		@Override
		public void onCancelFromQueue() {

		}

		@Override
		public boolean onError(Throwable throwable) {
			boolean needReset = false;
			if (throwable instanceof FileTransferFatalException) {
				fireTransferFailed(info, throwable);
			} else if (throwable instanceof FileTransferException) {
				fireTransferFailed(info, throwable);
				needReset = true;
			} else if (throwable instanceof TaskExecutionException) {
				Throwable cause = throwable.getCause();
				if (cause == null) {
					fireTransferFailed(info, new FileTransferFatalException(throwable.getMessage(), throwable));
				} else {
					needReset = onError(cause);
				}
			} else {
				fireTransferFailed(info, new FileTransferFatalException(throwable.getMessage(), throwable));
			}
			return needReset;
		}

		@Override
		public void reset() {
			try {
				if (raf != null) {
					raf.seek(0);
				}
			} catch (IOException e) {
				Logger.w(e.getMessage(), e);
			}
			if (oft != null) {
				oft.close();
			}
			packet.setRelayTransfer(true);
		}

		@Override
		public void cleanup() {
			if (oft != null) {
				oft.close();
			}
			try {
				if (raf != null) {
					raf.close();
				}
			} catch (IOException e) {
				Logger.w(e.getMessage(), e);
			}
		}

		private NegotiateUploadFile_V4 createPacket() {
			NegotiateUploadFile_V4 packet = new NegotiateUploadFile_V4();
			// The command carries the name uploadContactCardPhoto as attribute 1 and a JSON object
			// with the card id as attribute 2.
			packet.setFileId(UUID.fromString(card.getFileId()));
			packet.setFileName(new File(card.getFilePath()).getName());
			packet.setFileSize(new File(card.getFilePath()).length());
			packet.setMimeType(FileUtils.getMimeType(new File(card.getFilePath())));
			packet.setRelayTransfer(true);
			Command cmd = new Command();
			cmd.setFrom(new PeerId(application.getUserPreference().getUserId()));
			cmd.setTo(new PeerId("", "personal"));
			cmd.setCommandType(0);
			cmd.setCommandId(255);
			cmd.setStringAttribute(1, CmdUrl.uploadContactCardPhoto.name());
			JSONObject params = JsonUtil.toJsonObject("id", Long.toString(card.getId()));
			cmd.setStringAttribute(2, params.toString());
			CommandFileTransferType type = new CommandFileTransferType();
			type.setCommand(cmd);
			packet.setType(type);
			return packet;
		}
	}
}

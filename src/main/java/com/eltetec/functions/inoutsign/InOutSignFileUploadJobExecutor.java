/*
 * Queues the photo files of sign-in and sign-out records and sends each one over the IM
 * connection. Waiting records come from InOutSignService through load() or one by one through
 * uploadInOutSign, and each becomes an UploadInOutSignTransferTask. The task's initialize hashes
 * the file into the negotiation packet, and run then streams the bytes. On success, finish() sets
 * the row to finish and notifies the listeners. onError sends failures to fireTransferFailed,
 * which only for fatal errors sets the row to error and calls fial on the listeners.
 */
package com.eltetec.functions.inoutsign;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.syrenia.im.protocol.v2.packets.v4.CommandFileTransferType;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateUploadFile_V4;
import com.eltetec.client.filetransfer.FileTransferException;
import com.eltetec.client.filetransfer.FileTransferFatalException;
import com.eltetec.client.filetransfer.OutgoingFileTransfer;
import com.eltetec.entity.SignInOut;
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

public class InOutSignFileUploadJobExecutor extends AbstractPoolJobExecutor {
	/**
	 * InOutSignService uses this key to look up this executor in the job manager.
	 */
	public static final String KEY = "INOUT_SIGNJOB_JOB";

	private EventListenerList<UploadSignInOutListener> listenerList = new EventListenerList<UploadSignInOutListener>();

	public void addUploadSignListener(UploadSignInOutListener signInOutListener) {
		listenerList.addListener(signInOutListener);
	}

	public void removeUploadSignListener(UploadSignInOutListener signInOutListener) {
		listenerList.removeListener(signInOutListener);
	}

	public void createNewInOutSign(final String id) {
		listenerList.fireListener(new EventListenerList.ListenerCallable<UploadSignInOutListener>() {
			public void call(UploadSignInOutListener listener) {
				listener.onSignCreate(id);
			}
		});
	}

	/**
	 * Only a file with both ids is marked finish. updateSignState returns -1 for a failed write,
	 * so that case notifies no one. A result of 0 rows still counts as done, so listeners are told
	 * even when no row matched.
	 */
	public void finish(final OutgoingFile outgoingFile) {
		if (outgoingFile != null && outgoingFile.getId() != null && outgoingFile.getOutgoingFileId() != null) {
			long rows = InOutSignService.getInstance(application).updateSignState(outgoingFile.getId(), SignStatus.finish);
			if (rows >= 0) {// 如果数据库修改完成
				listenerList.fireListener(new EventListenerList.ListenerCallable<UploadSignInOutListener>() {
					@Override
					public void call(UploadSignInOutListener listener) {
						listener.finish(outgoingFile.getId());
					}
				});
			}
		}
	}

	/**
	 * Only a FileTransferFatalException is written to the database. A plain FileTransferException
	 * passed in from onError leaves the row's status as it was.
	 */
	public void fireTransferFailed(final OutgoingFile outgoingFile, final Throwable e) {
		if (outgoingFile != null && outgoingFile.getId() != null && outgoingFile.getOutgoingFileId() != null && e != null && e instanceof FileTransferFatalException) {
			long rows = InOutSignService.getInstance(application).updateSignState(outgoingFile.getId(), SignStatus.error);
			if (rows >= 0) {// 如果数据库修改完成
				listenerList.fireListener(new EventListenerList.ListenerCallable<UploadSignInOutListener>() {
					@Override
					public void call(UploadSignInOutListener listener) {
						listener.fial(outgoingFile.getId());
					}
				});
			}
		}
	}

	@Override
	protected List<PoolTask> load() {
		List<SignInOut> list = InOutSignService.getInstance(application).findWaitUploadSigns();
		List<PoolTask> uploadFileList = new ArrayList<PoolTask>();

		for (SignInOut inOut : list) {
			// A record missing any required field is skipped without any change. If it is still
			// sending, it is read again on every load.
			if (inOut == null || inOut.getId() == null || inOut.getSignId() == null || inOut.getSignType() == null || inOut.getFileId() == null || inOut.getSignStatus() == null) {
				continue;
			}
			// A missing or empty file can never be uploaded, so the row is set to error instead of
			// being queued.
			if (inOut.getFilePath() == null || !new File(inOut.getFilePath()).exists() || new File(inOut.getFilePath()).length() == 0) {
				InOutSignService.getInstance(application).invalidFile(inOut.getId());
			} else {
				uploadFileList.add(new UploadInOutSignTransferTask(inOut));
			}
		}

		return uploadFileList;
	}

	/**
	 * Runs the same checks as load(), but a rejected record is left as it is and false is
	 * returned. On success the task is queued first, then listeners get onSignCreate. run() acts
	 * only on records whose status is sending.
	 */
	public boolean uploadInOutSign(SignInOut inOut) {
		boolean result = false;
		if (inOut != null && inOut.getId() != null && inOut.getSignId() != null && inOut.getSignType() != null && inOut.getFileId() != null && inOut.getSignStatus() != null
				&& inOut.getFilePath() != null && new File(inOut.getFilePath()).exists() && new File(inOut.getFilePath()).length() != 0) {
			addTask(new UploadInOutSignTransferTask(inOut));
			createNewInOutSign(inOut.getId());
			result = true;
		}
		return result;
	}

	@Override
	protected int getMaxWorkingTasks() {
		return 1;
	}

	/**
	 * Expected order: the constructor builds the packet, initialize opens the file and sets the
	 * hash, and run transfers the file. reset prepares a retry and cleanup closes everything. run
	 * reads through raf, which only initialize opens.
	 */
	private class UploadInOutSignTransferTask implements PoolTask {
		private SignInOut inOut;
		private RandomAccessFile raf;
		private OutgoingFileTransfer oft;
		private OutgoingFileTransferInfo info;
		private NegotiateUploadFile_V4 packet;
		private boolean initialized;

		private UploadInOutSignTransferTask(SignInOut inOut) {
			this.inOut = inOut;
			// The record id becomes the task id, and finish() uses it to update the matching row.
			info = new OutgoingFileTransferInfo(inOut.getId(), inOut.getFileId(), new File(inOut.getFilePath()));
			packet = createPacket();
		}

		@Override
		public void run() {
			// A record in any other state returns at once, with no database write and no listener
			// call.
			if (inOut != null && inOut.getSignStatus() != null && inOut.getSignStatus() == SignStatus.sending) {
				try {
					oft = application.getImService().getConnection().createOutgoingFileTransfer(packet);
					// status 2 means nothing needs to be sent
					if (oft.getResult().getStatus() != 2) {
						oft.connect();

						// Reading starts at the offset oft.getSent() gives, so a transfer that
						// already holds sent bytes carries on from there and does not start again
						// at zero.
						raf.seek(oft.getSent());

						byte[] data = new byte[10240];
						// Stops when the transfer reports completion or the file runs out. For
						// example, a 25,000-byte file goes out as 10240, 10240 and 4520 bytes.
						while (!oft.isCompleted()) {
							int len = raf.read(data);
							if (len <= 0) {
								break;
							}
							oft.sendData(data, 0, len);
						}
					}
					// Also reached when status 2 skips sending, so such a record is still marked
					// finish.
					inOut.setSignStatus(SignStatus.finish);
					finish(info);
					Logger.d("inout_sign 考勤上传完成");
					Logger.d("job:文件上传完成" + ":" + info.getFileName());

				} catch (IOException e) {
					// This is wrapped without a cause, so onError treats it as fatal and the row
					// is set to error.
					throw new TaskExecutionException("文件读取错误");
				} catch (FileTransferException e) {
					// The cause is kept so onError can unwrap it and return true for a non-fatal
					// FileTransferException.
					throw new TaskExecutionException(e.getMessage(), e);
				}
			}
		}

		@Override
		public String getTaskId() {
			return info.getId();
		}

		@Override
		public String getTaskDescription() {
			return "Outgoing file inout_sign transfer for -- " + info.getFileName();
		}

		@Override
		public void cancel() {

		}

		@Override
		public void onCancelFromQueue() {

		}

		@Override
		public void initialize(EltetecApplication application) {
			try {
				// The file stays open for run() and is closed only in cleanup().
				raf = new RandomAccessFile(info.getFile(), "r");

				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] data = new byte[10 * 10 * 1024];
				for (int len = raf.read(data); len >= 0; len = raf.read(data)) {
					md.update(data, 0, len);
				}
				byte[] hash = md.digest();

				packet.setHash(hash);

				// The hashing loop left the pointer at the end of the file, so it is moved back to
				// zero before run reads.
				raf.seek(0);

				initialized = true;
			} catch (IOException e) {
				// Either failure leaves initialized false.
				throw new TaskExecutionException("计算文件Hash失败");
			} catch (NoSuchAlgorithmException e) {
				throw new TaskExecutionException("计算文件Hash失败");
			}
		}

		@Override
		public boolean onError(Throwable t) {
			boolean result = false;
			if (t instanceof FileTransferFatalException) {
				InOutSignFileUploadJobExecutor.this.fireTransferFailed(info, t);
			} else if (t instanceof FileTransferException) {
				InOutSignFileUploadJobExecutor.this.fireTransferFailed(info, t);
				result = true;
			} else if (t instanceof TaskExecutionException) {
				Throwable t2 = t.getCause();
				if (t2 == null) {
					InOutSignFileUploadJobExecutor.this.fireTransferFailed(info, new FileTransferFatalException(t.getMessage(), t));
				} else {
					// Recurses on the cause, which unwraps nested TaskExecutionExceptions until it
					// reaches a different type or a null cause.
					result = onError(t2);
				}
			} else {
				InOutSignFileUploadJobExecutor.this.fireTransferFailed(info, new FileTransferFatalException(t.getMessage(), t));
			}

			return result;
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

		@Override
		public boolean isInitialized() {
			return initialized;
		}

		private NegotiateUploadFile_V4 createPacket() {
			NegotiateUploadFile_V4 packet = new NegotiateUploadFile_V4();

			// UUID.fromString throws on a fileId that is not a UUID. This runs from the
			// constructor, so the exception surfaces in load() or uploadInOutSign.
			packet.setFileId(UUID.fromString(inOut.getFileId()));
			packet.setFileName(new File(inOut.getFilePath()).getName());
			packet.setFileSize(new File(inOut.getFilePath()).length());
			packet.setMimeType(FileUtils.getMimeType(new File(inOut.getFilePath())));

			packet.setRelayTransfer(true);

			Command cmd = new Command();
			cmd.setFrom(new PeerId(application.getUserPreference().getUserId()));
			// Sent to the company account domain with an empty user part. Attribute 1 carries the
			// command name and attribute 2 carries the JSON below.
			cmd.setTo(new PeerId("", application.getUserPreference().getUserInfo().getCompanyAccountDomain()));
			cmd.setCommandType(0);
			cmd.setCommandId(255);
			cmd.setStringAttribute(1, CmdUrl.updatePersonSignPhoto.name());

			// For sign id 42 and a sign-in, this gives id "42" as a string, the fileId, and signIn
			// true. Any other type gives false.
			JSONObject obj = JsonUtil.toJsonObject("id", Long.toString(inOut.getSignId()), "fileId", inOut.getFileId(), "signIn", inOut.getSignType() == SignType.signIn ? true : false);
			cmd.setStringAttribute(2, obj.toString());

			CommandFileTransferType type = new CommandFileTransferType();
			type.setCommand(cmd);

			packet.setType(type);

			return packet;
		}
	}
}

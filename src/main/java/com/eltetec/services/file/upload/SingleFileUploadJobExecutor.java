/*
 * Runs uploads of single files as pool tasks and keeps one database row per upload, so that load()
 * can rebuild unfinished uploads from rows still marked Sending. sendFile builds the negotiation
 * packet and command, persists the row and queues a task. Each task hashes the whole file with MD5
 * in initialize, then run opens the transfer and streams the file from the offset the transfer
 * reports as already sent. Every fire method writes the row first and notifies listeners only when
 * that write does not return a negative result. onError decides whether a failed task is retried.
 */
package com.eltetec.services.file.upload;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.ext.v4.InterEntSessionBindExtension;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.syrenia.im.protocol.v2.packets.v4.CommandFileTransferType;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateUploadFile_V4;
import com.eltetec.client.filetransfer.FileTransferException;
import com.eltetec.client.filetransfer.FileTransferFatalException;
import com.eltetec.client.filetransfer.OutgoingFileTransfer;
import com.eltetec.db.PersistException;
import com.eltetec.entity.SingleOutgoingFileTransferProperties;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.job.AbstractPoolJobExecutor;
import com.eltetec.services.job.PoolTask;
import com.eltetec.services.job.TaskExecutionException;
import com.eltetec.utils.EventListenerList;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.Logger;
import com.eltetec.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SingleFileUploadJobExecutor extends AbstractPoolJobExecutor {
	
	public static final String KEY="SINGLE_OUTGOING_FILE_JOB"; 
	
	/**
	 * Listeners are called only after the matching row update has returned a non-negative result.
	 */
	private EventListenerList<OutgoingFileListener> listenerList = new EventListenerList<OutgoingFileListener>(); 
	
	public void addOutgoingFileListener(OutgoingFileListener outgoingFileListener) {
		this.listenerList.addListener(outgoingFileListener);
	}
	
	public void removeOutgoingFileListener(OutgoingFileListener outgoingFileListener) {
		this.listenerList.removeListener(outgoingFileListener);
	}
	
	/**
	 * Marks the row Sent before notifying listeners; a result of 0 from the update still notifies,
	 * only a negative one suppresses it.
	 */
	public void fireTransferComplete(final OutgoingFile outgoingFile){
		if(outgoingFile == null||outgoingFile.getId() == null || outgoingFile.getOutgoingFileId() == null  ){
			return ;
		}
		final long result = UploadFileService.getInstance(application).updateSingleOutgoingFileTransferProperties(outgoingFile.getId(), OutogingFileStatus.Sent);
		if(result<0){
			return;
		}
		listenerList.fireListener(new EventListenerList.ListenerCallable<OutgoingFileListener>() {
			@Override
			public void call(OutgoingFileListener listener) {
				listener.transferComplete(outgoingFile);
			}
		});
	}
	
	/**
	 * Only a FileTransferFatalException changes the row to Fail and reaches listeners; any other
	 * throwable, including null, returns with no effect.
	 */
	public void fireTransferFailed(final OutgoingFile outgoingFile,final Throwable throwable) {
		if(outgoingFile == null||outgoingFile.getId() == null || outgoingFile.getOutgoingFileId() == null || throwable == null || !(throwable instanceof FileTransferFatalException)){
			return;
		}
		final long result = UploadFileService.getInstance(application).updateSingleOutgoingFileTransferProperties(outgoingFile.getId(), OutogingFileStatus.Fail);
		if(result<0){
			return;
		}
		listenerList.fireListener(new EventListenerList.ListenerCallable<OutgoingFileListener>() {
			@Override
			public void call(OutgoingFileListener listener) {
				listener.transferFailed(outgoingFile);
			}
		});
	}
	
	/**
	 * A cancelled upload is stored as Pause rather than Fail, and since load() only picks up
	 * Sending rows, it is not resumed automatically.
	 */
	public void fireTransferCanceled(final OutgoingFile outgoingFile){
		if(outgoingFile == null||outgoingFile.getId() == null || outgoingFile.getOutgoingFileId() == null  ){
			return;
		}
		final long result = UploadFileService.getInstance(application).updateSingleOutgoingFileTransferProperties(outgoingFile.getId(), OutogingFileStatus.Pause);
		if(result<0){
			return;
		}
		listenerList.fireListener(new EventListenerList.ListenerCallable<OutgoingFileListener>() {
			@Override
			public void call(OutgoingFileListener listener) {
				listener.transferCanceled(outgoingFile);
			}
		});
	}
	
	/**
	 * The SENT write only succeeds while the row is still Sending, and a sent value of zero or
	 * less returns -1, so listeners hear nothing for it.
	 */
	public void fireTransferDataSending(final OutgoingFile outgoingFile,final long fileSize,final long sent){
		if(outgoingFile == null||outgoingFile.getId() == null || outgoingFile.getOutgoingFileId() == null  ){
			return ;
		}
		final long result = UploadFileService.getInstance(application).updateSingleOutgoingTransferFileSentSize(outgoingFile.getId(), sent);
		if(result<0){
			return;
		}
		listenerList.fireListener(new EventListenerList.ListenerCallable<OutgoingFileListener>() {
			@Override
			public void call(OutgoingFileListener listener) {
				listener.transferDataSending(outgoingFile, fileSize, sent);
			}
		});
	}

	@Override
	protected List<PoolTask> load() {
		UploadFileService uploadFileService = UploadFileService.getInstance(application);
		List<SingleOutgoingFileTransferProperties> sendingFiles = uploadFileService.findSingleSendingFile();
		List<PoolTask> uploadFileList = new ArrayList<PoolTask>();
		for(SingleOutgoingFileTransferProperties properties : sendingFiles) {
			// Rows without an id or file id are skipped but keep their Sending status, so they are
			// seen again on every load.
			if(properties == null || properties.getId() == null || properties.getFileId() == null){
				continue;
			}else if(properties.getFilePath() == null || !new File(properties.getFilePath()).exists() || new File(properties.getFilePath()).length()==0){
				UploadFileService.getInstance(application).invalidSingleFile(properties.getId());
				continue;
			}
			//创建文件协商包
			NegotiateUploadFile_V4 file_v4 = new NegotiateUploadFile_V4();
			file_v4.setFileId(UUID.fromString(properties.getFileId()));
			file_v4.setFileName(properties.getFileName());
			file_v4.setFileSize(properties.getFileSize());
			file_v4.setMimeType(properties.getMimeType());
			// Reloaded uploads go straight to relay transfer, while a fresh sendFile starts with
			// relay off.
			file_v4.setRelayTransfer(true);
			
			Command command = new Command();
			// Reusing the stored id keeps the task id, the command id and the row key identical,
			// so status updates hit the same row.
			command.setId(UUID.fromString(properties.getId()));
			command.setCommandId(255);
			command.setCommandType(0);
			command.setFrom(new PeerId(application.getUserPreference().getUserId()));
			command.setTo(new PeerId(properties.getToId(), properties.getToComponentId()));	
			
			if(!StringUtils.isEmpty(properties.getRequestAccountId())) {
				InterEntSessionBindExtension ext = new InterEntSessionBindExtension();
				ext.setRequestedAccountId(properties.getRequestAccountId());
				command.getExtensions().addExtension(7, ext);
			}
			// The row stores the command without its prefix, so "ext." is added again here exactly
			// as sendFile does.
			command.setStringAttribute(1, "ext." + properties.getCmd());
			command.setStringAttribute(2, properties.getArgs());
			command.setStringAttribute(3, properties.getBid());

			CommandFileTransferType ftt = new CommandFileTransferType();
			ftt.setCommand(command);
			
			file_v4.setType(ftt);
			
			OutgoingFileTransferInfo info = new OutgoingFileTransferInfo(properties.getId(), properties.getFileId(), new File(properties.getFilePath()));
			OutgoingFileTransferTask task = new OutgoingFileTransferTask(file_v4, info);
			uploadFileList.add(task);
		}
		
		return uploadFileList;
	}

	@Override
	protected int getMaxWorkingTasks() {
		return 5;
	}
	
	/**
	 * Returns the new row id, which is the command's id, or null when the path is not an existing
	 * regular file or the row cannot be persisted.
	 */
	public String sendFile(String filePath, String command, String args, String toComponentId, String toId, String bid, String requestedAccountId) {
		File file = new File(filePath);
		if(!file.exists() || !file.isFile()) {
			return null;
		}
		NegotiateUploadFile_V4 packet = new NegotiateUploadFile_V4();
		packet.setFileId(UUID.randomUUID());
		packet.setFileName(file.getName());
		packet.setFileSize(file.length());
		packet.setMimeType(FileUtils.getMimeType(file));
		// First attempt is direct; reset() switches the packet to relay transfer before any retry.
		packet.setRelayTransfer(false);
		
		Command cmd = new Command();
		cmd.setCommandId(255);
		cmd.setCommandType(0);
		cmd.setFrom(new PeerId(application.getUserPreference().getUserId()));
		cmd.setTo(new PeerId(toId, toComponentId));
		cmd.setStringAttribute(1, "ext." + command);
		cmd.setStringAttribute(2, args);
		cmd.setStringAttribute(3, bid);
		if(!StringUtils.isEmpty(requestedAccountId)) {
			InterEntSessionBindExtension ext = new InterEntSessionBindExtension();
			ext.setRequestedAccountId(requestedAccountId);
			cmd.getExtensions().addExtension(7, ext);
		}
    	
    	CommandFileTransferType ftt = new CommandFileTransferType();
    	ftt.setCommand(cmd);
    	
    	packet.setType(ftt);
    	
    	SingleOutgoingFileTransferProperties properties = new SingleOutgoingFileTransferProperties();
    	properties.setArgs(args);
    	properties.setBid(bid);
    	properties.setCmd(command);
    	properties.setFileId(packet.getFileId().toString());
    	properties.setFileName(packet.getFileName());
    	properties.setFilePath(filePath);
    	properties.setFileSize(packet.getFileSize());
    	properties.setId(cmd.getId().toString());
    	properties.setMimeType(packet.getMimeType());
    	// Storing Sending lets load() rebuild this upload if it is not finished when tasks are
    	// next loaded.
    	properties.setStatus(OutogingFileStatus.Sending);
    	properties.setSent(0L);
    	properties.setToComponentId(toComponentId);
    	properties.setToId(toId);
    	properties.setRequestAccountId(requestedAccountId);
    	// The row is persisted before the task is queued so that later status and progress updates
    	// have a row to change.
    	try {
    		application.getEntityManager().persist(properties);
    	} catch(PersistException e) {
    		return null;
    	}
    	
    	OutgoingFileTransferInfo info = new OutgoingFileTransferInfo(properties.getId(), properties.getFileId(), file);
    	OutgoingFileTransferTask task = new OutgoingFileTransferTask(packet, info);
    	super.addTask(task);
		return properties.getId();
	}
	
	
	/**
	 * Holds one upload's packet, file info, open file handle and live transfer across the pool
	 * lifecycle calls.
	 */
	private class OutgoingFileTransferTask implements PoolTask{
		
		/**
		 * Set only after the hash has been computed and the file rewound.
		 */
		private boolean initialized;
		
		private OutgoingFileTransfer oft;
		
		private RandomAccessFile raf;
		
		private NegotiateUploadFile_V4 packet;
		
		private OutgoingFileTransferInfo info;
		
		private OutgoingFileTransferTask(NegotiateUploadFile_V4 packet, OutgoingFileTransferInfo info){
			this.packet = packet;
			this.info = info;
		}
		
		@Override
		public void run() {
			try {
				// The packet must already carry the MD5 hash from initialize, and raf must be
				// open, or the seek below fails.
				oft = application.getImService().getConnection().createOutgoingFileTransfer(packet);
				// status 2: no data needs to be sent
				if(oft.getResult().getStatus() != 2){
					oft.connect();
					// Resumes at the offset the transfer reports; for example, with 30720 bytes
					// already sent, reading and the sent counter both start at 30720.
					raf.seek(oft.getSent());
					byte[] data = new byte[10240];
					long sent = oft.getSent();

					int count;
					long lastFired = -1;
					// Stops when the transfer reports completion or the file reaches its end,
					// where read returns -1.
					while (!oft.isCompleted() && (count = raf.read(data)) > 0) {
						oft.sendData(data, 0, count);
						sent += count;
						// Progress fires on the first chunk, then at most once per 1.5 seconds,
						// except that the chunk reaching the file size always fires. For a
						// 25600-byte file read as 10240, 10240 and 5120 bytes, the first fires,
						// the second is skipped if under 1.5 seconds later, and the third fires at
						// 25600.
						if (lastFired != -1 
								&& System.currentTimeMillis() - lastFired < 1500
								&& sent != oft.getFileSize()) {
							continue;
						} 
						fireTransferDataSending(info, oft.getFileSize(), sent);
						lastFired = System.currentTimeMillis();
						Logger.d("job:" + info.getFileName() + ":" + sent);
					}
				}
				// Also reached when status 2 skipped sending, so such uploads are recorded as Sent
				// too.
				fireTransferComplete(info);
				Logger.d("job:文件上传完成:" + info.getFileName());
			} catch (IOException e) {
				// Wrapped without a cause, so onError treats a read error as fatal and does not
				// retry.
				throw new TaskExecutionException("文件读取错误");
			}catch(FileTransferException e){
				// The cause is kept so onError can unwrap it and decide on a retry from the
				// original exception.
				throw new TaskExecutionException(e.getMessage(), e);
			}
		}

		@Override
		public String getTaskId() {
			return info.getId();
		}

		@Override
		public String getTaskDescription() {
			return "Outgoing file transfer for -- " + info.getFileName();
		}

		@Override
		public void initialize(EltetecApplication application) {
			try{
				raf = new RandomAccessFile(info.getFile(), "r");
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] buffer = new byte[100 * 1024];
				int read = 0;
				read = raf.read(buffer);
				
				while(read >= 0) {
					md.update(buffer, 0, read);
					read = raf.read(buffer);
				}
				byte[] hash = md.digest();
				this.packet.setHash(hash);
				raf.seek(0);
				initialized = true;
			}catch(IOException ie){
				throw new TaskExecutionException("计算文件Hash失败");
			} catch (NoSuchAlgorithmException e) {
				throw new TaskExecutionException("计算文件Hash失败");
			}
		}

		@Override
		public boolean onError(Throwable t) {
			boolean retry = false;
			if(t instanceof FileTransferFatalException){
				fireTransferFailed(this.info, t);
			}else if(t instanceof FileTransferException){
				fireTransferFailed(this.info, t);
				retry = true;
			}else if(t instanceof TaskExecutionException){
				Throwable cause = t.getCause();
				if(cause == null)
					fireTransferFailed(this.info, new FileTransferFatalException(t.getMessage(),  t));
				else
					retry = onError(cause);
			}else{
				fireTransferFailed(this.info, new FileTransferFatalException(t.getMessage(), t));
			}
			return retry;
		}

		@Override
		public void reset() {
			try {
				if(raf != null){
					raf.seek(0);
				}
			} catch (IOException e) {
				Logger.w(e.getMessage(), e);
			}
			if(oft != null){
				oft.close();
			}
			
			this.packet.setRelayTransfer(true);
		}

		@Override
		public void cleanup() {
			if(oft != null){
				oft.close();
			}
			try {
				if(raf != null){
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

		@Override
		public void cancel() {
		}

		@Override
		public void onCancelFromQueue() {
			fireTransferCanceled(info);
		}
	}
}

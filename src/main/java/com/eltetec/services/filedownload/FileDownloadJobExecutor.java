/*
 * Queues resumable file downloads as pool tasks and reports how each one ends. receiveFile creates
 * the target file if needed, builds a negotiation packet whose start offset is the file's current
 * length, and submits a DownloadFileTransferTask. The task's initialize hashes the bytes already
 * on disk with MD5; run then extends that same digest while appending the received data, and
 * compares the result with the hash the transfer reports. A match calls completeDownloadFile and
 * then the listeners. A mismatch empties the file and raises an error, which onError maps to
 * fireTransferFailed; reset moves the start offset to the file's new length for another attempt.
 */
package com.eltetec.services.filedownload;

import com.syrenia.im.protocol.v2.packets.v4.NegotiateDownloadFile_V4;
import com.eltetec.client.filetransfer.DownloadFileTransfer;
import com.eltetec.client.filetransfer.FileTransferException;
import com.eltetec.client.filetransfer.FileTransferFatalException;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.file.download.DownloadFileTransferInfo;
import com.eltetec.services.job.AbstractPoolJobExecutor;
import com.eltetec.services.job.PoolTask;
import com.eltetec.services.job.TaskExecutionException;
import com.eltetec.utils.EventListenerList;
import com.eltetec.utils.Logger;
import com.eltetec.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public abstract class FileDownloadJobExecutor extends AbstractPoolJobExecutor {
	
	/**
	 * Listeners called by the fire methods, after the subclass hook has run.
	 */
	private EventListenerList<FileDownloadListener> listenerList = new EventListenerList<FileDownloadListener>();

	public void addFileDownloadListener(FileDownloadListener fileDownloadListener) {
		listenerList.addListener(fileDownloadListener);
	}

	public void removeFileDownloadListener(FileDownloadListener fileDownloadListener) {
		listenerList.removeListener(fileDownloadListener);
	}
	
	/**
	 * completeDownloadFile runs before any listener is told, so the subclass has recorded the
	 * result by the time listeners react.
	 */
	public void fireTransferComplete(String id,String filePath) {
		completeDownloadFile(id, filePath);
	    listenerList.fireListener(new EventListenerList.ListenerCallable<FileDownloadListener>() {
	      @Override
	      public void call(FileDownloadListener listener) {
	        listener.fileDownloadFinish(id,filePath);
	      }
	    });
	  }
	
	  public void fireTransferFailed(String id,Throwable e) {
	    // Only a FileTransferFatalException reaches failDownloadFile and the listeners; any other
	    // throwable, or null, is dropped here.
	    if (e != null && e instanceof FileTransferFatalException) {
	    	failDownloadFile(id);
	      listenerList.fireListener(new EventListenerList.ListenerCallable<FileDownloadListener>() {
	        @Override
	        public void call(FileDownloadListener listener) {
	          listener.fileDownloadError(id);
	        }
	      });
	    }
	  }

	/**
	 * initialize must succeed before run, because it opens the file handle and seeds the digest
	 * with the bytes already on disk.
	 */
	public class DownloadFileTransferTask implements PoolTask {
		private NegotiateDownloadFile_V4 packet;
		private DownloadFileTransferInfo info;
		/**
		 * Set only after the whole existing file has been hashed without error.
		 */
		private boolean initialized;
		private DownloadFileTransfer dft;
		private RandomAccessFile raf;
		private MessageDigest messageDigest;

		public DownloadFileTransferTask(NegotiateDownloadFile_V4 packet,
				DownloadFileTransferInfo info) {
			this.packet = packet;
			this.info = info;
		}

		@Override
		public String getTaskId() {
			return info.getId();
		}

		@Override
		public String getTaskDescription() {
			return "download file transfer for -- "
					+ info.getFileName();
		}

		@Override
		public void run() {
			try {
				// Opens an incoming transfer on the application's IM connection for the negotiated
				// packet.
				dft = FileDownloadJobExecutor.this.application.getImService().getConnection()
						.createIncomingFileTransfer(packet);

				dft.connect();

				// Writing resumes at the packet's start offset, so bytes already on disk are kept
				// and are already in the digest. For example, a 4096-byte partial file is written
				// from byte 4096 onward.
				raf.seek(packet.getStartOffset());
				byte[] bytes = new byte[10240];
				int len = 0;
				// The loop ends when readData returns zero or a negative count.
				while ((len = dft.readData(bytes)) > 0) {
					raf.write(bytes, 0, len);

					messageDigest.update(bytes, 0, len);
				}

				// The digest now covers the whole file: the old bytes from initialize plus every
				// chunk written above.
				if (Utils.isBytesEquals(dft.getHash(), messageDigest.digest())) {
					// 下载成功
					Logger.d("job:文件下载完成:" + info.getDownloadFileId());
					fireTransferComplete(info.getId(),info.getFilePath());
				} else {
					Logger.d("文件下载失败 Hash不匹配：" + info.getDownloadFileId());
					// 下载失败，删除文件后重建空文件
					String filePath = info.getFile().getAbsolutePath();
					File file = new File(filePath);
					if(file.delete()) {
						   file = new File(filePath);
						   file.createNewFile();
						}
					// Caught just below and wrapped with itself as the cause, so onError takes its
					// non-fatal FileTransferException branch and returns true.
					throw new FileTransferException("Hash不匹配");
				}
			} catch (IOException e) {
				// No cause is attached, so onError wraps this in a FileTransferFatalException and
				// the download is reported as failed.
				throw new TaskExecutionException("文件读取错误");
			} catch (FileTransferException e) {
				// Keeping the original exception as the cause lets onError classify the failure by
				// it.
				throw new TaskExecutionException(e.getMessage(), e);
			}
		}

		@Override
		public void initialize(EltetecApplication application) {
			try {
				messageDigest = MessageDigest.getInstance("MD5");

				// Mode "rw" creates the file if it is absent and keeps the existing content.
				raf = new RandomAccessFile(info.getFile(), "rw");

				byte[] bytes = new byte[102400];

				// Feeds the whole current content into the digest in 100 KB chunks. A 250000-byte
				// file is read as 102400, 102400 and 45200 bytes, and then read returns -1.
				int len = raf.read(bytes);
				while (len >= 0) {
					messageDigest.update(bytes, 0, len);
					len = raf.read(bytes);
				}
				raf.seek(0);
				this.initialized = true;
			} catch (NoSuchAlgorithmException e) {
				throw new TaskExecutionException("计算文件Hash失败");
			} catch (IOException e) {
				// The handle is closed before the failure is raised, so a failed initialize does
				// not leave the file open.
				try {
					if (raf != null) {
						raf.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				throw new TaskExecutionException("计算文件Hash失败");
			}
		}

		@Override
		public void onCancelFromQueue() {
		}

		@Override
		public void cancel() {
		}

		/**
		 * Returns true only for a non-fatal FileTransferException, whether thrown directly or
		 * found as the cause. Every other path returns false.
		 */
		@Override
		public boolean onError(Throwable t) {
			boolean isCanceled = false;

			// A fatal error, direct or as the cause, is passed on as the fatal exception itself,
			// so fireTransferFailed reports it.
			if (t instanceof FileTransferFatalException
					|| (t.getCause() != null && t.getCause() instanceof FileTransferFatalException)) {
				fireTransferFailed(info.getId(),t instanceof FileTransferFatalException ? t : t.getCause());
			} else if (t instanceof FileTransferException
					|| (t.getCause() != null && t.getCause() instanceof FileTransferException)) {
				// Here t is not a FileTransferFatalException, so fireTransferFailed does nothing
				// and only the returned true has an effect. A hash mismatch in run takes this
				// branch as a TaskExecutionException whose cause is a FileTransferException.
				fireTransferFailed(info.getId(),t);
				isCanceled = true;
			} else if (t instanceof TaskExecutionException
					|| (t.getCause() != null && t.getCause() instanceof TaskExecutionException)) {
				Throwable cause = t.getCause();
				if (cause == null) {

					// A TaskExecutionException without a cause, such as a digest or read error
					// from initialize or run, is turned into a fatal failure.
					fireTransferFailed(info.getId(),new FileTransferFatalException(t.getMessage(),
							t));

				} else {

					// Classifies the wrapped cause instead, using the same rules.
					isCanceled = onError(cause);

				}
			} else {

				// Any other throwable is reported as a fatal failure.
				fireTransferFailed(info.getId(),new FileTransferFatalException(t.getMessage(), t));

			}
			return isCanceled;
		}

		@Override
		public void reset() {
			try {
				// cleanup has closed the file, so the next attempt writes through a new handle.
				raf = new RandomAccessFile(this.info.getFile(), "rw");
			} catch (IOException e) {
				Logger.w(e.getMessage(), e);
			}
			// The transfer is closed here; the next run opens a new one.
			if (dft != null) {
				dft.close();
			}
			// The next attempt asks for the data from the file's current length. If 8192 bytes
			// were written before the failure, the next run seeks to 8192 and requests the data
			// from there.
			this.packet.setStartOffset(this.info.getFile().length());
		}

		@Override
		public void cleanup() {
			// 关闭资源
			if (dft != null) {
				// Close errors on the file are only logged, so cleanup never throws an
				// IOException.
				dft.close();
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
	}
	
	/**
	 * Does nothing unless imNumber, attachId and savePath are all non-null. It returns silently if
	 * the file cannot be created. attachId must parse as a UUID string, or UUID.fromString throws.
	 */
	protected void receiveFile(String imNumber,String attachId,String savePath ,UUID downLoadsessionId){
		if(imNumber != null && attachId != null && savePath != null) {
			File file = new File(savePath);
			try {
				if(!file.exists()) {
					if(!file.createNewFile())
						return;
				}
			}catch(Exception e){
				e.printStackTrace();
				return;
			}
			NegotiateDownloadFile_V4 fileV4 = new NegotiateDownloadFile_V4();
			fileV4.setSessionId(downLoadsessionId);
			fileV4.setDownloadFileId(UUID.fromString(attachId));
			// A newly created file has length 0, so the download starts from the beginning. An
			// existing partial file resumes at its length.
			fileV4.setStartOffset(file.length());//开始下载的位置
			DownloadFileTransferInfo downloadFileTransferInfo = new DownloadFileTransferInfo(imNumber,downLoadsessionId.toString(),attachId,new File(savePath));
			DownloadFileTransferTask task = new DownloadFileTransferTask(fileV4, downloadFileTransferInfo);
			addTask(task);
		}
	}
	/**
	 * Called on a hash match, before the listeners are notified.
	 */
	protected abstract void completeDownloadFile(String id, String filePath);
	
	/**
	 * Called only for fatal failures, before the listeners are notified.
	 */
	protected abstract void failDownloadFile(String id);
}

/*
 * Runs file uploads as tasks in a pool job executor, records their status in the upload store and
 * reports progress to registered listeners. Tasks come from three paths: load rebuilds them from
 * persisted sending records, sendFile queues a caller-supplied negotiation packet, and
 * sendFileWithoutPersist builds one straight from a message. Each OutgoingFileTransferTask needs
 * initialize first, which opens the file and puts its MD5 into the packet; run then streams the
 * file and calls the fire methods. onError maps exceptions to a failure report and a retry
 * decision. Each fire method notifies listeners only after a store update returns a non-negative
 * value.
 */
package com.eltetec.services.file.upload;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.syrenia.im.protocol.v2.packets.v4.MessageFileTransferType;
import com.syrenia.im.protocol.v2.packets.v4.NegotiateUploadFile_V4;
import com.eltetec.client.filetransfer.FileTransferException;
import com.eltetec.client.filetransfer.FileTransferFatalException;
import com.eltetec.client.filetransfer.OutgoingFileTransfer;
import com.eltetec.db.PersistException;
import com.eltetec.entity.MessageContent;
import com.eltetec.entity.OutgoingFileTransferProperties;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.job.AbstractPoolJobExecutor;
import com.eltetec.services.job.PoolTask;
import com.eltetec.services.job.TaskExecutionException;
import com.eltetec.services.message.impl.MessageServiceImpl;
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
import java.util.concurrent.atomic.AtomicBoolean;

public class  OutgoingFileJobExecutor extends AbstractPoolJobExecutor
{
  public static final String KEY = "OUTGOING_FILE_JOB";
  /**
   * Shared by all tasks; the four fire methods notify it and the add and remove methods register
   * with it.
   */
  private EventListenerList<OutgoingFileListener> listenerList = new EventListenerList<OutgoingFileListener>();
  
  public void addOutgoingFileListener(OutgoingFileListener outgoingFileListener)
  {
    listenerList.addListener(outgoingFileListener);
  }

  public void removeOutgoingFileListener(OutgoingFileListener outgoingFileListener)
  {
    listenerList.removeListener(outgoingFileListener);
  }
  
  /**
   * Marks the record Sent, then passes the id as a UUID to processServerReceipt and notifies
   * listeners. If no MessageContent exists under the id, it returns before any listener is told. A
   * lookup or receipt exception, including a non-UUID id, is only logged, and listeners are still
   * notified.
   */
  public void fireTransferComplete(final OutgoingFile outgoingFile)
  {
    if(outgoingFile != null 
        && outgoingFile.getId() != null
        && outgoingFile.getOutgoingFileId() != null)
    {
      // update database
      long ret = UploadFileService.getInstance(application).updateOutgoingFileTransferProperties(outgoingFile.getId(), OutogingFileStatus.Sent);
      // A negative store result skips both the receipt step and listener notification.
      if(ret >= 0)
      {
        // 更新服务器发送状态 失败的不管
        MessageServiceImpl messageService = application.getMessageService();
        try
        {
          MessageContent messageContent = application.getEntityManager().get(MessageContent.class, outgoingFile.getId().toString());
          if(messageContent == null)
          {
            return;
          }          
          messageService.processServerReceipt(UUID.fromString(outgoingFile.getId()));
        }
        catch (Exception e)
        {
          Logger.e(e.getMessage(), e);
        }
              
        listenerList.fireListener(new EventListenerList.ListenerCallable<OutgoingFileListener>(){
          public void call(OutgoingFileListener listener)
          {
            listener.transferComplete(outgoingFile);
          }
        });
      }
    }
  }

  /**
   * Acts only on a FileTransferFatalException. A null or any other throwable returns before the
   * store is touched, so the retryable case from onError leaves the record and listeners as they
   * were. For a fatal error it marks the record Fail, reports the message as failed, and notifies
   * listeners. A missing MessageContent returns before notification, while persistence and
   * protocol errors are only logged.
   */
  public void fireTransferFailed(final OutgoingFile outgoingFile, Throwable t)
  {
    if(outgoingFile != null 
        && outgoingFile.getId() != null
        && outgoingFile.getOutgoingFileId() != null)
    {
      // filter
      if(t == null)
      {
        return;
      }
      
      if(!(t instanceof FileTransferFatalException))
      {
        return;
      }
      
      // update database
      long ret = UploadFileService.getInstance(application).updateOutgoingFileTransferProperties(outgoingFile.getId(), OutogingFileStatus.Fail);
      if(ret >= 0)
      {
        // 更新服务器发送状态 失败的不管
        MessageServiceImpl messageService = application.getMessageService();
        try
        {
          MessageContent messageContent = application.getEntityManager().get(MessageContent.class, outgoingFile.getId().toString());
          if(messageContent == null)
          {
            return;
          }
          messageService.notifyMessageSendFailed(messageContent.getMessage());
        }
        catch (PersistException e)
        {
          Logger.e(e.getMessage(), e);
        }
        catch (ProtocolException e)
        {
          Logger.e(e.getMessage(), e);
        }
        
        listenerList.fireListener(new EventListenerList.ListenerCallable<OutgoingFileListener>(){
          public void call(OutgoingFileListener listener)
          {
            listener.transferFailed(outgoingFile);
          }
        });
      }
    }
  }

  /**
   * A cancel is stored as Pause, not Fail; listeners hear of it only if that update succeeds.
   */
  public void fireTransferCanceled(final OutgoingFile outgoingFile)
  {
    if(outgoingFile != null 
        && outgoingFile.getId() != null
        && outgoingFile.getOutgoingFileId() != null)
    {      
      // update database
      long ret = UploadFileService.getInstance(application).updateOutgoingFileTransferProperties(outgoingFile.getId(), OutogingFileStatus.Pause);
      if(ret >= 0)
      {
        listenerList.fireListener(new EventListenerList.ListenerCallable<OutgoingFileListener>(){
          public void call(OutgoingFileListener listener)
          {
            listener.transferCanceled(outgoingFile);
          }
        });
      }
    }
  }

  /**
   * Persists the running byte count, then forwards the total size and the sent count to listeners.
   * run calls this on the first chunk, at most every 1.5 seconds after that, and when sent reaches
   * the file size.
   */
  public void fireTransferDataSending(final OutgoingFile outgoingFile, final long fileSize, final long sent)
  {
    if(outgoingFile != null 
        && outgoingFile.getId() != null
        && outgoingFile.getOutgoingFileId() != null)
    {
      // update database
      long ret = UploadFileService.getInstance(application).updateOutgoingTransferFileSentSize(outgoingFile.getId(), sent);
      if(ret >= 0)
      {
        listenerList.fireListener(new EventListenerList.ListenerCallable<OutgoingFileListener>(){
          public void call(OutgoingFileListener listener)
          {
            listener.transferDataSending(outgoingFile,fileSize,sent);
          }
          
        });
      }
    }
  }
  
  /**
   * 暂停发送文件
   * 
   * @param msgId 暂停消息ID
   */
  public void pauseSendFile(String msgId)
  {
    // msgId is matched against task ids, which are OutgoingFileTransferInfo.getId. A task made by
    // sendFileWithoutPersist has a random id, so a message id does not reach it.
    if(msgId != null)
    {
      this.cancelTask(msgId);
    }
  }
  
  @Override
  protected List<PoolTask> load()
  {
    UploadFileService uploadFileService = UploadFileService.getInstance(application);    
    
    List<OutgoingFileTransferProperties> list = uploadFileService.findSendingFile();

    List<PoolTask> uploadFileList = new ArrayList<PoolTask>();
    
    for(OutgoingFileTransferProperties properties : list)
    {
      // valid
      if(properties == null 
          || properties.getId() == null
          || properties.getOutogoingFileId() == null)
      {
        continue;
      }
      
      // A record with no path, a missing file or a zero-length file is marked invalid in the store
      // instead of being queued.
      if(properties.getFilePath() == null 
          || !new File(properties.getFilePath()).exists()
          || new File(properties.getFilePath()).length() == 0)
      {
        UploadFileService.getInstance(application).invalidFile(properties.getId());
        continue;
      }
      
      // 构造发送文件协商包
      NegotiateUploadFile_V4 file_v4 = new NegotiateUploadFile_V4();
      // This parse sits outside the try, so a malformed outgoing file id throws out of load and
      // ends the whole reload.
      file_v4.setFileId(UUID.fromString(properties.getOutogoingFileId()));
      file_v4.setFileName(properties.getFileName());
      file_v4.setFileSize(properties.getFileSize());
      file_v4.setMimeType(properties.getMimeType());
      // Reloaded uploads use relay mode from the start, the same mode that reset sets on a task.
      file_v4.setRelayTransfer(true);
      
      try
      {
        // 获取消息对象
        Message message = application.getEntityManager().get(MessageContent.class, properties.getId()).getMessage();
        if(message != null)
        {
          //如果消息存在
          MessageFileTransferType messageFileTransferType = new MessageFileTransferType();
          messageFileTransferType.setMessage(message);
          file_v4.setType(messageFileTransferType);
          // The record id becomes the task id, so the fire methods update the record this task was
          // built from.
          OutgoingFileTransferInfo info = new OutgoingFileTransferInfo(properties.getId(),properties.getOutogoingFileId(), new File(properties.getFilePath()));
          OutgoingFileTransferTask task = new OutgoingFileTransferTask(file_v4, info);
          uploadFileList.add(task);
        }
      }
      catch (Exception e)
      {
        Logger.e(e.getMessage(), e);
      }
    }
    return uploadFileList;
  }

  @Override
  protected int getMaxWorkingTasks()
  {
    return 5;
  }

  /**
   * 发送文件 file_id是消息id
   * 
   * @param message 消息
   * @param file    文件
   */
  public void sendFileWithoutPersist(Message message, File file)
  {
    // Null arguments, a missing file or an empty file return silently; any other failure is
    // logged, not thrown.
    try
    {
      if(message == null
          || file == null)
      {
        return;
      }
      
      // file valid
      if(!file.exists()
          || file.length() == 0)
      {
        return;
      }
      
      // 构造发送的消息
      NegotiateUploadFile_V4 file_v4 = new NegotiateUploadFile_V4();
      file_v4.setFileId(message.getId());
      file_v4.setFileName(file.getName());
      file_v4.setFileSize(file.length());
      file_v4.setMimeType(FileUtils.getMimeType(file));
      // Starts in direct mode; reset changes the packet to relay mode.
      file_v4.setRelayTransfer(false);
      MessageFileTransferType messageFileTransferType = new MessageFileTransferType();
      messageFileTransferType.setMessage(message);
      file_v4.setType(messageFileTransferType);
      
      // The task id is a fresh random UUID, while the outgoing file id is the message id.
      OutgoingFileTransferInfo info = new OutgoingFileTransferInfo(UUID.randomUUID().toString(), message.getId().toString(), file);
      OutgoingFileTransferTask task = new OutgoingFileTransferTask(file_v4,info);
      addTask(task);
    }
    catch (Exception e)
    {
      Logger.e(e.getMessage(), e);
    }
  }
  
  
  /**
   * 发送文件
   */
  public boolean sendFile(UploadFile uploadFile,String msgId)
  {
    // Invalid input throws instead of returning. The file's existence is not checked here; a
    // missing file fails later, when initialize opens it.
    if(uploadFile == null
        || uploadFile.getNegotiateUploadFile_v4() == null)
    {
      throw new IllegalStateException("invalid upload file");
    }
    
    if(StringUtils.isEmpty(uploadFile.getFilePath()))
    {
      throw new IllegalStateException("invalid upload file");
    }
    
    File file = new File(uploadFile.getFilePath());
    
    NegotiateUploadFile_V4 packet = uploadFile.getNegotiateUploadFile_v4();
    
    // msgId becomes the task id and the packet's file id becomes the outgoing id, the same way
    // load builds tasks from records.
    OutgoingFileTransferInfo info = new OutgoingFileTransferInfo(msgId, packet.getFileId().toString(), file);
    OutgoingFileTransferTask task = new OutgoingFileTransferTask(packet,info);
    
    addTask(task);
    return true;
  }
  
  /**
   * A single upload. initialize opens the file and hashes it, run negotiates and streams the data,
   * and cleanup closes the transfer and the file. cancel only sets a flag, which run checks after
   * connecting and before each chunk.
   */
  private class OutgoingFileTransferTask implements PoolTask
  {
    private NegotiateUploadFile_V4 packet;
    private RandomAccessFile raf;
    private OutgoingFileTransferInfo info;
    /**
     * A new transfer is created on each run; reset and cleanup close whichever one is current.
     */
    private OutgoingFileTransfer oft;
    private AtomicBoolean canceled = new AtomicBoolean(false);
    private boolean initialized;
    
    private OutgoingFileTransferTask(NegotiateUploadFile_V4 packet,OutgoingFileTransferInfo info)
    {
      this.packet = packet;
      this.info = info;
    }

    public void run()
    {
      try
      {
        // Create the file transfer
        oft = application.getImService().getConnection().createOutgoingFileTransfer(packet);
        
        // status 2: nothing left to send, report completion directly
        if(oft.getResult().getStatus() != 2)
        {
          oft.connect();
  
          // A cancel that arrived during connect is reported before any data is read.
          if(canceled.get())
          {
            fireTransferCanceled(info);
            return;
          }
          
          // Reading starts at oft.getSent(). A transfer that reports 4096 bytes as sent resumes at
          // byte 4096 instead of sending them again.
          raf.seek(oft.getSent());
          byte buff[] = new byte[1024*10];
          
          // sent starts at the same offset, so progress includes earlier bytes. A lastFired of -1
          // forces a report after the first chunk.
          long sent = oft.getSent(), lastFired = -1;
  
          while (!canceled.get() && !oft.isCompleted())
          {
            int count = raf.read(buff);
            // A non-empty buffer returns -1 only at end of file, which ends the loop.
            if (count <= 0)
            {
              break;
            }
            oft.sendData(buff, 0, count);
            sent += count;
            
            // Example: a 30,000-byte file sent from offset 0 fires after the first 10,240-byte
            // chunk, then only when 1.5 s have passed, and once more when sent equals 30,000.
            if(lastFired == -1
                ||(System.currentTimeMillis() - lastFired) >= 1500
                || sent == oft.getFileSize())
            {
              // 1500 ms callback
              fireTransferDataSending(info, oft.getFileSize(), sent);
              lastFired = System.currentTimeMillis();
              Logger.d("job:"+info.getFileName()+":"+sent);
            }
          }
  
          // Any exit other than a cancel, whether the transfer completed or end of file was
          // reached, falls through to the completion report.
          if (canceled.get())
          {
            fireTransferCanceled(info);
            return;
          }
        }

        fireTransferComplete(info);
        Logger.d("job:文件上传完成:"+info.getFileName());
      }
      catch (IOException e)
      {
        // The I/O exception is rethrown with no cause, so onError treats it as fatal. A transfer
        // exception keeps its cause, which onError unwraps.
        throw new TaskExecutionException("文件读取错误");
      }
      catch (FileTransferException ex)
      {
        throw new TaskExecutionException(ex.getMessage(), ex);
      }
    }

    public String getTaskId()
    {
      // This is the same id that pauseSendFile passes to cancelTask.
      return info.getId();
    }

    public String getTaskDescription()
    {
      return "Outgoing file transfer for -- " + info.getFileName();
    }

    public void initialize(EltetecApplication application)
    {
      // Reads the whole file once to put its MD5 into the packet, then rewinds raf and leaves it
      // open for run. initialized becomes true only if every step succeeded. A failure becomes a
      // TaskExecutionException with no cause, which onError reports as fatal.
      try
      {
        raf = new RandomAccessFile(info.getFile(), "r");
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte buff[] = new byte[1024*100];
        
        int c = raf.read(buff);
        
        while(c >= 0)
        {
          md.update(buff, 0, c);
          c = raf.read(buff);
        }
        
        byte hash[] = md.digest();
        packet.setHash(hash);
        raf.seek(0);
        this.initialized = true;
      }
      catch (IOException ex)
      {
        throw new TaskExecutionException("计算文件Hash失败");
      }
      catch (NoSuchAlgorithmException e)
      {
        throw new TaskExecutionException("计算文件Hash失败");
      }
    }

    public boolean onError(Throwable t)
    {
      // Returns whether to retry. A fatal exception, an unknown throwable, or a
      // TaskExecutionException with no cause is reported and not retried. A plain
      // FileTransferException asks for a retry. A TaskExecutionException with a cause is decided
      // by recursing on that cause.
      boolean doRetry = false;
      
      if(t instanceof FileTransferFatalException)
      {
        fireTransferFailed(info, t);
      }
      else if(t instanceof FileTransferException)
      {
        fireTransferFailed(info, t);
        doRetry = true;
      }
      else if(t instanceof TaskExecutionException)
      {
        Throwable c = t.getCause();
        if(c == null)
        {
          // Wrapping the error as fatal is what lets fireTransferFailed record the failure.
          fireTransferFailed(info, new FileTransferFatalException(t.getMessage(), t));
        }
        else
        {
          doRetry = onError(c);
        }
      }
      else
      {
        fireTransferFailed(info, new FileTransferFatalException(t.getMessage(), t));
      }
      return doRetry;
    }

    public void reset()
    {
      // Rewinds the file and closes the current transfer, so the next run builds a new transfer
      // and seeks to the offset it reports. A seek failure is only logged.
      try
      {
        if(raf != null)
        {
          raf.seek(0);
        }
      }
      catch (IOException e)
      {
        Logger.w(e.getMessage(), e);
      }
      
      if(oft != null)
      {
        oft.close();
      }
      
      // 变成中继模式
      packet.setRelayTransfer(true);
    }

    public void cleanup()
    {
      // Closes the transfer first, then the file. run cannot work again until initialize reopens
      // raf.
      if(oft != null)
      {
        oft.close();
      }
      try
      {
        if(raf != null)
        {
          raf.close();
        }
      }
      catch (IOException e)
      {
        Logger.w(e.getMessage(), e);
      }
    }

    public boolean isInitialized()
    {
      return this.initialized;
    }

    public void cancel()
    {
      // A running task notices this flag after connecting or at the next chunk boundary, and
      // reports the cancel itself.
      canceled.set(true);
    }

    public void onCancelFromQueue()
    {
      // Covers a task dropped from the queue before run ever started, so run never got to report
      // the cancel.
      fireTransferCanceled(info);
    }
  }

}

/*
 * Gives callers access to services held by the application object. execute casts the context's
 * application to EltetecApplication and hands it to a ServiceCallback. The helpers below wrap
 * one-line lookups in such callbacks. They return the IM service, or add and remove listeners on
 * the message service and on the outgoing-file and download-file job executors.
 */
package com.eltetec.utils;

import android.content.Context;

import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.connectservice.ImService;
import com.eltetec.services.file.download.DownloadFileJobExecutor;
import com.eltetec.services.file.download.DownloadFileListener;
import com.eltetec.services.file.upload.OutgoingFileJobExecutor;
import com.eltetec.services.file.upload.OutgoingFileListener;
import com.eltetec.services.message.MessageListener;

/**
 *  获取service服务，并调用服务
 */
public class ServiceUtils {
	
	/**
	 * The application context must be a EltetecApplication, or the cast throws ClassCastException.
	 */
	public static <T> T execute(Context context, ServiceCallback<T> serviceCallback) {
		EltetecApplication eltetecApplication = (EltetecApplication)context.getApplicationContext();
		// The callback runs on the caller's thread, and its result is returned unchanged.
		return serviceCallback.execute(eltetecApplication);
	}
	
	public static ImService getImService(Context context) {
		return ServiceUtils.execute(context, 	new ServiceCallback<ImService>() {
							
							@Override
							public ImService execute(EltetecApplication eltetecApplication) {
								return eltetecApplication.getImService();
							}
				});
	}
	
	public static void addMessageEventHandler(Context context, final MessageListener listener) {
		ServiceUtils.execute(context,  new ServiceCallback<Object>() {
					
					@Override
					public Object execute(EltetecApplication eltetecApplication) {
						// When the message service is null, the listener is dropped without error.
						if (eltetecApplication.getMessageService() != null) {
							eltetecApplication.getMessageService().addMessageListener(listener);
						}
						return null;
					}
		});
	}
	
	public static void removeMessageEventHandler(Context context, final MessageListener listener) {
		ServiceUtils.execute(context,  new ServiceCallback<Object>() {
					
					@Override
					public Object execute(EltetecApplication eltetecApplication) {
						// Uses the same null check as the add method, so removal also does nothing
						// without a message service.
						if (eltetecApplication.getMessageService() != null) {
							eltetecApplication.getMessageService().removeMessageListener(listener);
						}
						return null;
					}
		});
	}
	
	
	public static void addOutgoingFileListener(Context context, final OutgoingFileListener listener) {
		
		ServiceCallback<Object> serviceCallback = new ServiceCallback<Object>() {
			@Override
			public Object execute(EltetecApplication eltetecApplication) {
				
				// Looks up the executor under the key "OUTGOING_FILE_JOB" and casts it. This
				// assumes the job manager registered an OutgoingFileJobExecutor under that exact
				// key. Unlike the message helpers, there is no null check.
				OutgoingFileJobExecutor outgoingFileJobExecutor = (OutgoingFileJobExecutor)eltetecApplication.getJobManager().getJobExecutor("OUTGOING_FILE_JOB");
				outgoingFileJobExecutor.addOutgoingFileListener(listener);
				
				return null;
			}
		};
		
		ServiceUtils.execute(context, serviceCallback);
		
	}
	
	public static void removeOutgoingFileListener(Context contet, final OutgoingFileListener listener) {
		
		ServiceCallback<Object> serviceCallback = new ServiceCallback<Object>() {
			@Override
			public Object execute(EltetecApplication eltetecApplication) {
				// Uses the same key and cast as addOutgoingFileListener, so both must change
				// together.
				OutgoingFileJobExecutor outgoingFileJobExecutor = (OutgoingFileJobExecutor)eltetecApplication.getJobManager().getJobExecutor("OUTGOING_FILE_JOB");
				outgoingFileJobExecutor.removeOutgoingFileListener(listener);
				return null;
			}
		};
		
		ServiceUtils.execute(contet, serviceCallback);
	}
	
	public static void addDownloadFileListener(Context context, final DownloadFileListener downloadFileListener) {
		
		ServiceCallback<Object> serviceCallback = new ServiceCallback<Object>() {
			@Override
			public Object execute(EltetecApplication eltetecApplication) {
				
				// Looks up the executor under "DOWNLOAD_FILE_JOB" and casts it to
				// DownloadFileJobExecutor, with no null check.
				DownloadFileJobExecutor downloadFileJobExecutor = (DownloadFileJobExecutor)eltetecApplication.getJobManager().getJobExecutor("DOWNLOAD_FILE_JOB");
				downloadFileJobExecutor.addDownloadFileListener(downloadFileListener);
				
				return null;
			}
		};
		
		ServiceUtils.execute(context, serviceCallback);
		
	}
	
	public static void removeDownloadFileListener(Context contet, final DownloadFileListener downloadFileListener) {
		
		ServiceCallback<Object> serviceCallback = new ServiceCallback<Object>() {
			
			@Override
			public Object execute(EltetecApplication eltetecApplication) {
				// Must use the same key as addDownloadFileListener to reach the same executor.
				DownloadFileJobExecutor downloadFileJobExecutor = (DownloadFileJobExecutor)eltetecApplication.getJobManager().getJobExecutor("DOWNLOAD_FILE_JOB");
				downloadFileJobExecutor.removeDownloadFileListener(downloadFileListener);
				return null;
			}
		};
		
		ServiceUtils.execute(contet, serviceCallback);
	}
	
}

/*
 * Static entry points that hand work to the application's ConnectionService. Each method wraps its
 * work in a ServiceCallback and passes it to execute, which gets the service from the application
 * object and runs the callback at once on the caller's thread. Getter methods return
 * connection-bound objects only while the service reports a connection, and throw otherwise. The
 * two sending methods return at once and do their work on a daemon thread that checks for a
 * connection every five seconds before giving up. Handler and listener registration goes either to
 * the service itself or to MsgEventService.
 */
package com.bradatro.oa.im.imconnectionservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.im.imconnectionservice.connectnotification.ConnectTransferHandler;
import com.bradatro.oa.im.imnotices.NoticeManager;
import com.bradatro.oa.im.imtask.TaskManager;
import com.syrenia.im.client.ImConnection;
import com.syrenia.im.client.ImException;
import com.syrenia.im.client.PacketFilter;
import com.syrenia.im.client.filetransfer.OutgoingFileTransfer;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.MessageReceipt;
import com.syrenia.im.protocol.packet.Packet;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.UUID;

public class ServiceUtils {

	/**
	 * Logs in only when the service is not yet connected, so a repeated call while online does
	 * nothing. An ImException is rethrown as a RuntimeException that keeps its message and cause.
	 */
	public static void login(Context context,
							 final String host, final int port,
							 final String user, final String password) {
		execute(context, new ServiceCallback<Object>() {
			@Override
			public Object execute(ConnectionService service) {
				if (!service.isConnected()) {
					try {
						service.login(host, port, user, password);
					} catch (ImException e) {
						throw new RuntimeException(e.getMessage(), e);
					}
				}
				return null;
			}
		});
	}

	/**
	 * Returns the session id produced by the service's sendFile and passes the record flag through
	 * unchanged; an IOException reaches the caller as a RuntimeException.
	 */
	public static  UUID sendFileMessage(Context context,
									final PeerId user,
									final PeerId target,
									final File file ,final boolean record) {
		return execute(context, new ServiceCallback<UUID>() {
			@Override
			public UUID execute(ConnectionService service) {
				try {
					return service.sendFile(user, target, file, record);
				} catch (IOException e) {
					throw new RuntimeException(e.getMessage(), e);
				}
			}
		});
	}
	/**
	 * Passes the incoming transfer's details to the service and returns the id it yields; like
	 * sendFileMessage, this runs synchronously and wraps IOException.
	 */
	public static  UUID receiveFileMessage(Context context, final UUID sessionId, final PeerId user,
										final UUID fileId, final String networkAddress,
										final long size, final String fileType, final File file) {
		return execute(context, new ServiceCallback<UUID>() {
			@Override
			public UUID execute(ConnectionService service) {
				try {
					return  service.receivedFile(sessionId, user, fileId, networkAddress, size, fileType, file);
				} catch (IOException e) {
					throw new RuntimeException(e.getMessage(), e);
				}
			}
		});
	}

	public static void sendFile(Context context,
								 final PeerId user,
								 final PeerId target,
								 final File file , final OutgoingFileTransferCallback cb) {
		execute(context, new ServiceCallback<Object>() {
			@Override
			public Object execute(final ConnectionService service) {
				// The transfer is set up on a background thread so the caller returns at once; the
				// callback learns the outcome later, through a post to the main looper.
				Thread t = new Thread("File sending thread") {

					@Override
					public void run() {
						int time = 15000;
						// Checks the connection with 15000, 10000 and 5000 ms left and sleeps 5 s
						// after each failed check, so the thread waits about 15 s before giving
						// up; an interrupt is printed and the next check follows.
						for (;time > 0; time -= 5000) {
							if (!service.isConnected()) {
								try {
									Thread.sleep(5000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}else{
								final Handler h =new  Handler(Looper.getMainLooper());
								try {
									// Target comes before user in this call, and the MIME type is
									// guessed from the file name, which gives null for an unknown
									// extension.
									final OutgoingFileTransfer fileTransfer =service.getConnection().createOutgoingFileTransfer(target, user, file.getName(), file.length(), URLConnection.guessContentTypeFromName(file.getName()),new byte[0]);
									h.post(new Runnable() {
										@Override
										public void run() {
											cb.onSuccess(fileTransfer);
										}
									});
								} catch (Exception e) {
									// A failure while creating the transfer is reported the same
									// way as a timeout, through onConnectionBroken.
									h.post(new Runnable() {
										@Override
										public void run() {
											cb.onConnectionBroken();
										}
									});
								}
								// Returning here skips the timeout report below, so each call
								// posts exactly one callback.
								return;
							} 
						}
						if(time<=0){
							Handler h =new Handler(Looper.getMainLooper());
							h.post(new Runnable() {
								@Override
								public void run() {
									cb.onConnectionBroken();
								}
							});
						}					
					}
				};
				t.setDaemon(true);
				t.start();
				
				return null;
			}
		});
	}

	public static void sendMessage(Context context,
								 final PeerId to,
								 final Message message) {
		execute(context, new ServiceCallback<Object>() {
			@Override
			public Object execute(final ConnectionService service) {
				Thread t = new Thread("Message sending thread") {
					@Override
					public void run() {
						// Uses the same polling as sendFile but with six checks, about 30 s in
						// all; the recipient is set once before polling, and the sender is set
						// each time a connection is found.
						int time = 30000;
						message.setTo(to);
						for (;time > 0; time -= 5000) {
							if (!service.isConnected()) {
								try {
									Thread.sleep(5000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}								
							}else{
								message.setFrom(new PeerId(service.getConnection().getUser()));
								try {
									// Blocks this thread until the filter accepts a packet; only a
									// MessageReceipt whose message id equals this message's id
									// matches, so receipts for other messages are ignored.
									MessageReceipt r = (MessageReceipt) service.getConnection()
											.sendPacketAndWait(message, new PacketFilter() {										
												@Override
												public boolean accept(Packet packet) {
													if (packet instanceof MessageReceipt) {
														MessageReceipt mr = (MessageReceipt) packet;
														if (mr.getMessageId().equals(message.getId())) {
															return true;
														} else {
															return false;
														}
													} else {
														return false;
													}
												}
											});
									// A receipt status of 1 goes to the delivery-failure handler
									// and any other status goes to receipt processing; both
									// handlers run on this background thread, not on the main one.
									if (r.getStatus() == 1) {
										service.handDeliverFailed(message);
									} else {
										service.handProcessReceipt(message);
									}	
								} catch (Exception e) {
									// Any exception from sending, waiting or casting the reply
									// counts as a failed delivery.
									service.handDeliverFailed(message);
								}											
								return;
							}
						}
						if (time <= 0) {
							service.handDeliverFailed(message);
						}					
					}
				};
				t.setDaemon(true);
				t.start();
				
				return null;
			}
		});
	}

	/**
	 * Exposes the service handler only while connected; otherwise it throws, so callers must
	 * expect a RuntimeException.
	 */
	public static SyreniaServiceHandler getServiceHandler(Context context) {
		return execute(context, new ServiceCallback<SyreniaServiceHandler>() {
			@Override
			public SyreniaServiceHandler execute(ConnectionService service) {
				if (!service.isConnected()) {
					throw  new RuntimeException("连接已中断");
				}
				return service.getServiceHandler();
			}
		});
	}
	
	/**
	 * Each call builds a new TaskManager bound to the connection and service handler held at that
	 * moment.
	 */
	public static TaskManager createTaskManager(Context context) {
		return execute(context, new ServiceCallback<TaskManager>() {
			@Override
			public TaskManager execute(ConnectionService service) {
				if (!service.isConnected()) {
					throw  new RuntimeException("连接已中断");
				}
				return new TaskManager(service.getConnection(), service.getServiceHandler());
			}
		});
	}
	public static NoticeManager createNoticeManager(Context context) {
		return execute(context, new ServiceCallback<NoticeManager>() {
			@Override
			public NoticeManager execute(ConnectionService service) {
				if (!service.isConnected()) {
					throw  new RuntimeException("连接已中断");
				}
				return new NoticeManager(service.getConnection(), service.getServiceHandler());
			}
		});
	}

	public static ImConnection getConnection(Context context) {
		return execute(context, new ServiceCallback<ImConnection>() {
			@Override
			public ImConnection execute(ConnectionService service) {
				if (!service.isConnected()) {
					throw new RuntimeException("连接已中断");
				}
				return service.getConnection();
			}
		});
	}

	/**
	 * Tolerates a null service from the application and returns false instead of failing.
	 */
	public static boolean isConnected(Context context) {
		return execute(context, new ServiceCallback<Boolean>() {
			@Override
			public Boolean execute(ConnectionService service) {
				return service != null && service.isConnected();
			}
		});
	}

	/**
	 * Handlers are registered with MsgEventService rather than on the service; nothing happens
	 * while the application has no service.
	 */
	public static void addMessageEventHandler(final Context context, final EventMsgHandler handler) {
		execute(context, new ServiceCallback<Object>() {
			@Override
			public Object execute(ConnectionService service) {
				if(service!=null){
					MsgEventService.newInstance(context).addMessageEventHandler(handler);
				}
				return null;
			}
		});
	}

	/**
	 * Returns false without trying when there is no service; otherwise it returns the result of
	 * MsgEventService's cancel.
	 */
	public static boolean cancelIncomingFileTransfer(final Context context, final UUID sessionId) {
		return execute(context, new ServiceCallback<Boolean>() {
			@Override
			public Boolean execute(ConnectionService service) {
				if (service == null) {
					return false;
				}else {
					return MsgEventService.newInstance(context).cancelIncomingFileTransfer(sessionId);
				}

			}
		});
	}
	public static boolean  cancelOutgoingFileTransfer(final Context context, final UUID sessionId) {
		return execute(context, new ServiceCallback<Boolean>() {
			@Override
			public Boolean execute(ConnectionService service) {
				if (service == null) {
					return false;
				}else {
					return MsgEventService.newInstance(context).cancelOutgoingFileTransfer(sessionId);
				}

			}
		});
	}

	public static void removeMessageEventHandler(final Context context,  final EventMsgHandler handler) {
		execute(context, new ServiceCallback<Object>() {
			@Override
			public Object execute(ConnectionService service) {
				if(service!=null){
					MsgEventService.newInstance(context).removeMessageEventHandler(handler);
				}
				return null;
			}
		});
	}
	public static void addFileTransferListener(final Context context,  final FileTransferHandler listener) {
		execute(context, new ServiceCallback<Object>() {
			@Override
			public Object execute(ConnectionService service) {
				if(service!=null){
					MsgEventService.newInstance(context).addFileTransferListener(listener);
				}
				return null;
			}
		});
	}

	public static void removeFileTransferListener(final Context context,  final FileTransferHandler listener) {
		execute(context, new ServiceCallback<Object>() {
			@Override
			public Object execute(ConnectionService service) {
				if(service!=null){
					MsgEventService.newInstance(context).removeFileTransferListener(listener);
				}
				return null;
			}
		});
	}

	/**
	 * Connect listeners, unlike message handlers, are attached to the service object itself; with
	 * a null service the call does nothing.
	 */
	public static void addConnectListener(Context context,
										  final ConnectTransferHandler listener) {
		execute(context, new ServiceCallback<Object>() {
			@Override
			public Object execute(ConnectionService service) {
				if(service!=null){
					service.addConnectTransferHandlerListener(listener);
				}
				return null;
			}
		});
	}

	public static void removeConnectListener(Context context,
											 final ConnectTransferHandler listener) {
		execute(context, new ServiceCallback<Object>() {
			@Override
			public Object execute(ConnectionService service) {
				if(service!=null){
					service.removeConnectTransferHandlerListener(listener);
				}
				return null;
			}
		});
	}


	
	/**
	 * Runs the callback synchronously on the calling thread with whatever service the application
	 * holds, which may be null. The context's application must be an OaApplication, or the cast
	 * throws ClassCastException. Exceptions from the callback reach the caller unchanged.
	 */
	public static <T> T execute(Context context, ServiceCallback<T> callback) {
		OaApplication application = (OaApplication) context.getApplicationContext();
		return callback.execute(application.getService());
	}
	
}

/*
 * Binds one received voice-message chat row. The constructor inflates the row layout once. Each
 * bindMessage fills in the sender, the unread marker, a value from the adapter's protocol message
 * and the download state, and wires a click that either plays the voice through the adapter's
 * shared voice player or starts a file download. The handler registers itself for play events of
 * the bound id, and registers its wrapped form for download events. currentMsg and
 * currentDownloadVoiceFilepath carry state from bind and click into the download callbacks.
 * rebindMessage and destroy find the play registration to remove through the click layout's tag.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.entity.DownloadFileTransferProperties;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.file.download.DownLoadFileStatus;
import com.eltetec.services.file.download.DownloadFile;
import com.eltetec.services.file.download.DownloadFileListener;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ServiceUtils;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.utils.voice.VoiceAnimator;
import com.eltetec.utils.voice.VoicePlayer;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses decide whether the sender views show, and supply the sender name, the sender icon and
 * a prefix for the time text; the rest of the row logic is shared.
 */
public abstract class AbstractVoiceReceivedMessageViewHandler extends AbstractMessageViewHandler implements VoicePlayer.PlayEventListener, DownloadFileListener
{
	/**
	 * Adapter given at construction; the play and download callbacks and notifView use it because
	 * they receive no adapter parameter.
	 */
	private ChatMessageAdapter adapter;
	private VoiceAnimator voiceAnimator;
	/**
	 * Message of the latest bind; transferComplete and transferFailed compare its id with the
	 * download's id and ignore every other download.
	 */
	private MessageProperties currentMsg;
	/**
	 * Set only when this row's click starts a download; transferComplete autoplays only when the
	 * finished file's path equals it, so downloads begun elsewhere finish without playback.
	 */
	private String currentDownloadVoiceFilepath = null;
	/**
	 * Wrapped form of this handler, created lazily in bindMessage; the same instance goes to every
	 * add and remove so that removals match earlier registrations.
	 */
	private DownloadFileListener downloadFileListener;

	private ImageView progress;
	private RelativeLayout clickLayout;
	private ImageView senderIcon;
	private TextView messageTime, senderName, voiceLen, isRead;
	private ProgressBar loadingIndicator;
	private View convertView;

	public AbstractVoiceReceivedMessageViewHandler(ChatMessageAdapter adapter)
	{
		this.adapter = adapter;
		// Inflated without a parent, once per handler; getView returns this same view on every
		// call.
		convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_record_left, null);
		dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
		senderName = (TextView) convertView.findViewById(R.id.chat_item_record_left_name);
		senderIcon = (ImageView) convertView.findViewById(R.id.chat_item_record_left_icon);
		isRead = (TextView) convertView.findViewById(R.id.chat_item_record_left_isread);
		progress = (ImageView) convertView.findViewById(R.id.chat_item_record_left_progress);
		messageTime = (TextView) convertView.findViewById(R.id.chat_item_record_left_time);
		voiceLen = (TextView) convertView.findViewById(R.id.chat_item_record_left_seconds);
		clickLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_record_left_wid_rel);
		loadingIndicator = (ProgressBar) convertView.findViewById(R.id.chat_item_record_left_time_load);
		// The animator drives the progress image during playback, and onPlayEvent starts and stops
		// it.
		voiceAnimator = new VoiceAnimator(adapter.getActivity(), progress);
	}

	abstract public boolean isShowSender();

	abstract public String getSenderName(final MessageProperties message, final int position, final ChatMessageAdapter adapter);

	abstract public void getSenderIcon(final MessageProperties message, final int position, final ChatMessageAdapter adapter, final ImageView imageView);

	/**
	 * 时间前附加文本
	 */
	abstract public String appendExtraIndex();

	/**
	 * init and Receiving show the spinner and also register the download listener so that
	 * completion reaches this row; Received and any other status hide it. Example: a record still
	 * Receiving at bind time shows the spinner and subscribes.
	 */
	private void updateDownloadStatus(DownLoadFileStatus fileStatus)
	{
		switch (fileStatus)
		{
		case init:
		case Receiving:
			loadingIndicator.setVisibility(View.VISIBLE);
			ServiceUtils.addDownloadFileListener(activity, downloadFileListener);
			break;
		case Received:
		default:
			loadingIndicator.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void bindMessage(MessageProperties message, int position, ChatMessageAdapter adapter)
	{
		super.bindMessage(message, position, adapter);
		currentMsg = message;
		// The listener is wrapped on the first bind and reused, so the remove at the end of this
		// method finds the registration of an earlier bind.
		if (downloadFileListener == null)
		{
			downloadFileListener = UIListenerWrapper.wrap(DownloadFileListener.class, this);
		}
		try
		{
			// When false, both sender views are hidden, so a reused row never shows the sender
			// from a previous bind.
			if (isShowSender())
			{
				senderIcon.setVisibility(View.VISIBLE);
				senderIcon.setTag(message);
				// The tag hands the message to the icon click handler; a new click listener is
				// created on every bind.
				senderIcon.setOnClickListener(new IconClickImp());
				senderName.setVisibility(View.VISIBLE);
				String name = getSenderName(message, position, adapter);
				// A null name from the subclass is shown as empty text.
				senderName.setText(name == null ? "" : name);
				getSenderIcon(message, position, adapter, senderIcon);
			}
			else
			{
				senderIcon.setVisibility(View.GONE);
				senderName.setVisibility(View.GONE);
			}
			// Resets the animation image to its idle frame, because the handler may have been
			// animating for a previous message.
			progress.setBackgroundResource(R.drawable.record_3);
			// When the adapter has no protocol message for this position, all of the steps below
			// are skipped.
			Message m = adapter.getMessage(position);
			if (m != null)
			{
				// A positive short attribute 254 is shown with a trailing double quote, e.g. 7
				// shows as 7"; null or zero shows a single space.
				Integer len = m.getShortAttribute(254);
				if (len != null && len > 0)
				{
					voiceLen.setText(len + "\"");
				}
				else
				{
					voiceLen.setText(" ");
				}
				// The unread marker hides only when int attribute 253 equals VoicePlayer.read();
				// null or any other value shows it. onPlayEvent writes that value when playback
				// starts.
				Integer read = m.getIntAttribute(253);
				if (read != null && read == VoicePlayer.read())
				{
					isRead.setVisibility(View.GONE);
				}
				else
				{
					isRead.setVisibility(View.VISIBLE);
				}

				DownloadFileTransferProperties downloadFile = application.getEntityManager().get(DownloadFileTransferProperties.class, message.getId());
				// The time, click handler and listeners are set only when a download record with a
				// status exists; otherwise the time is hidden and the tag and click handler cleared.
				if (downloadFile != null && downloadFile.getDownLoadFileStatus() != null)
				{
					updateDownloadStatus(downloadFile.getDownLoadFileStatus());
					messageTime.setVisibility(View.VISIBLE);
					// Example: with prefix X and a message time of 14:05 the text is X14:05; a
					// null or empty prefix gives just 14:05.
					messageTime.setText((TextUtils.isEmpty(this.appendExtraIndex()) ? "" : this.appendExtraIndex()) + DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
					// rebindMessage and destroy also read this tag to find the id whose play
					// listener they remove.
					clickLayout.setTag(message);

					clickLayout.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View view)
						{
							try
							{
								// The message is reloaded from the entity manager so that the
								// current file path is checked; if the entity is missing, the
								// click does nothing.
								MessageProperties mi = (MessageProperties) view.getTag();
								MessageProperties messageProperties = application.getEntityManager().get(MessageProperties.class, mi.getId());
								if (messageProperties != null)
								{
									// A valid file is played together with the adapter's incoming
									// voice ids, collected from this message's position.
									if (FileUtils.validFile(messageProperties.getFilePath(), m.getLongAttribute(256)))
									{
										List<String> messageIds = adapter.getIncomingVoiceMessageIds(adapter.getPosition(messageProperties.getId()));
										adapter.getVoicePlayer().startPlay(messageIds);
									}
									else
									{

										DownloadFileTransferProperties downloadFile = application.getEntityManager()
												.get(DownloadFileTransferProperties.class, message.getId());
										if (downloadFile != null && downloadFile.getDownLoadFileStatus() != null)
										{
											// A download is restarted only when the record says
											// Received but the file failed validation; any other
											// status leaves the click with no effect.
											if (downloadFile.getDownLoadFileStatus() == DownLoadFileStatus.Received)
											{
												// On a non-null path, the path is stored on both the
												// bound message and currentMsg and remembered for
												// autoplay; the listener is added here, and
												// updateDownloadStatus adds it again.
												String fPath = application.getMessageService().startReceiveFile(messageProperties.getId());
												if (fPath != null)
												{
													currentDownloadVoiceFilepath = fPath;
													message.setFilePath(fPath);
													currentMsg.setFilePath(fPath);
													ServiceUtils.addDownloadFileListener(activity, downloadFileListener);
													updateDownloadStatus(DownLoadFileStatus.Receiving);
												}
												else
												{
													// A null path shows a toast, and nothing else
													// changes.
													ToastUtil.showToast(activity, "下载文件失败");
												}
											}
										}
									}
								}
							}
							catch (Exception e)
							{
								// Exceptions in the click are logged rather than passed to the
								// view system.
								Logger.e(e.getMessage(), e);
							}
						}
					});
					// Removing and then adding both listeners keeps a single registration for this
					// message id, even when the same message is bound again.
					ServiceUtils.removeDownloadFileListener(activity, downloadFileListener);
					adapter.getVoicePlayer().removePlayEventListener(message.getId(), this);
					ServiceUtils.addDownloadFileListener(activity, downloadFileListener);
					adapter.getVoicePlayer().addPlayEventListener(message.getId(), this);
				}
				else
				{
					// Without a download record the tag is cleared, so rebindMessage and destroy
					// skip play-listener removal for this row.
					messageTime.setVisibility(View.GONE);
					clickLayout.setTag(null);
					clickLayout.setOnClickListener(null);
				}
			}
		}
		catch (Exception e)
		{
			Logger.e(e.getMessage(), e);
		}
	}

	/**
	 * 文件有效时将消息id加入播放列表
	 */
	private void apendCtVoice(MessageProperties m, List<String> messageIds)
	{
		if (FileUtils.validFile(m.getFilePath(), m.getFileSize()))
		{
			messageIds.add(m.getId());
		}
	}

	@Override
	public void rebindMessage(MessageProperties message, int position, ChatMessageAdapter adapter)
	{
		// Stops any running animation and drops the play listener of the message in the tag,
		// reading the tag before super.rebindMessage runs.
		voiceAnimator.stop();
		MessageProperties old = (MessageProperties) clickLayout.getTag();
		if (old != null)
		{
			adapter.getVoicePlayer().removePlayEventListener(old.getId(), this);
		}
		super.rebindMessage(message, position, adapter);
	}

	@Override
	public void destroy()
	{
		// With a null tag, only the download listener is removed here.
		voiceAnimator.stop();
		MessageProperties message = (MessageProperties) clickLayout.getTag();
		if (message != null)
		{
			adapter.getVoicePlayer().removePlayEventListener(message.getId(), this);
		}
		ServiceUtils.removeDownloadFileListener(activity, downloadFileListener);
	}

	@Override
	public View getView()
	{
		return convertView;
	}

	@Override
	public void onPlayEvent(String messageId, int eventType)
	{
		// Event type 0 starts the animation and clears the unread marker; every other value stops
		// the animation.
		if (eventType == 0)
		{
			// 播放开始
			voiceAnimator.start();
			isRead.setVisibility(View.GONE);
			// The adapter's copy gets attribute 253 set only when the message service knows the
			// id, so later binds also hide the unread marker.
			Message message = application.getMessageService().getMessage(messageId);
			if (message != null)
			{
				adapter.getMessage(messageId).setIntAttribute(253, VoicePlayer.read());
			}
		}
		else
		{
			// 播放结束
			voiceAnimator.stop();
		}
	}

	@Override
	public void transferComplete(DownloadFile downloadFile)
	{
		// Only downloads whose id equals the bound message's id are handled.
		if (currentMsg.getId().equals(downloadFile.getId()))
		{
			Message message = application.getMessageService().getMessage(downloadFile.getId());
			if (message != null)
			{
				// Short attribute 254 is copied from the service's message into the adapter's
				// copy, so the next bind shows it; a null value is not copied.
				Integer len = message.getShortAttribute(254);
				Message m = adapter.getMessage(downloadFile.getId());
				if (m != null)
				{
					if (len != null)
					{
						adapter.getMessage(downloadFile.getId()).setShortAttribute(254, len);
					}
				}
			}
			// The listener is removed and the spinner hidden before playback; the single id is
			// played only if the finished path equals the one this row requested.
			ServiceUtils.removeDownloadFileListener(activity, downloadFileListener);
			this.updateDownloadStatus(DownLoadFileStatus.Received);
			List<String> messageIds = new ArrayList<String>();
			messageIds.add(downloadFile.getId());
			if (currentDownloadVoiceFilepath!=null && downloadFile.getFilePath() != null && currentDownloadVoiceFilepath.equals(downloadFile.getFilePath()))
			{
				playVoice(messageIds);
			}
		}
	}

	private void playVoice(List<String> messageIds)
	{
		try
		{
			// A failed start is logged, and the row stays in its Received state.
			adapter.getVoicePlayer().startPlay(messageIds);
		}
		catch (Exception e)
		{
			Logger.e(e.getMessage(), e);
		}
	}

	@Override
	public void transferFailed(DownloadFile downloadFile)
	{
		if (currentMsg.getId().equals(downloadFile.getId()))
		{
			// The listener is dropped, and the whole list is refreshed one second later.
			ServiceUtils.removeDownloadFileListener(activity, downloadFileListener);
			this.notifView();
		}
	}

	@Override
	public void transferCanceled(DownloadFile downloadFile)
	{
	}
	
	private void notifView()
	{
		// Posting to the main looper runs notifyDataSetChanged on the UI thread whichever thread
		// calls notifView; the refresh waits 1000 ms.
		Handler h = new Handler(Looper.getMainLooper());
		h.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				adapter.notifyDataSetChanged();
			}
		}, 1000);

	}

	@Override
	public void transferDataSending(DownloadFile downloadFile, long fileSize, long received)
	{
	}
}

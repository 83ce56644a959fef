/*
 * Keeps each contact's ContactIcon record and avatar file in step with the server. updateIcon
 * compares a server hash with the stored record, resets the record to INIT and queues a download
 * through DownloadIconJobExecutor. startDownLoadIcon sends the request and waits for the reply,
 * then saves the bytes to a new file and marks the record SET or NOT_SET. updateContactPhoto
 * stores bytes that are handed to it directly. Each stored change goes through postListener, which
 * refreshes the IconLoader entry and notifies listeners on the main thread, throttled to one
 * immediate notice per 3 seconds plus one trailing notice.
 */
package com.eltetec.icon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.client.PacketFilter;
import com.eltetec.db.PersistException;
import com.eltetec.entity.ContactIcon;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.bradatro.oa.model.IconHash;
import com.eltetec.services.contact.IconLoader;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.EventListenerList;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.ServiceUtils;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.AttributeInit;
import com.eltetec.utils.invoke.CmdId;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * 头像服务类 更新头像 下载头像
 * 
 */
public class IconService {
	public static final int ICON_CHANGE_HAND_TAG = 10;
	private IconLoader iconLoader;
	private EventListenerList<IconChangeListener> listeners = new EventListenerList<IconChangeListener>();
	/**
	 * Time of the last immediate notice; -1 means none has been sent yet.
	 */
	private long lastReceiveMsg = -1;
	/**
	 * Set when a change arrives and cleared when a notice goes out; the delayed check reads it to
	 * decide whether a trailing notice is needed.
	 */
	private boolean newMsg = false;
	private EltetecApplication application;

	public IconService(EltetecApplication app) {
		application = app;
		iconLoader = new IconLoader(app);
	}

	public IconLoader getIconLoader() {
		return iconLoader;
	}

	/**
	 * Posts to a new Handler on the main looper, so listeners always run on the UI thread whatever
	 * thread calls this; the message code is not read.
	 */
	@SuppressLint("HandlerLeak")
	private void fire() {
		/**
		 * 主线程中执行更改图标的操作
		 */
		new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				Logger.d("postListener icon");
				listeners.fireListener(new EventListenerList.ListenerCallable<IconChangeListener>() {
					@Override
					public void call(IconChangeListener listener) {
						listener.onIconChanged();
					}

				});

			}
		}.sendEmptyMessage(1000);
	}

	public void downloadIcon(String imNumber) {
		DownloadIconJobExecutor downloadIconJobExecutor = (DownloadIconJobExecutor) application
				.getJobManager().getJobExecutor(DownloadIconJobExecutor.KEY);
		downloadIconJobExecutor.downLoadIcon(imNumber);
	}

	/**
	 * 当监听消息来临，更改图片
	 */
	@SuppressLint("HandlerLeak")
	private void postListener(String imNumber) {
		// Set before the throttle test so a change that falls inside the 3 second window is still
		// picked up by the pending delayed check.
		newMsg = true;
		iconLoader.updateIcon(imNumber);
		// Example: a change at t=0 fires at once and schedules a check for t=3000; a change at
		// t=1000 only sets newMsg, so the check fires once at t=3000; a change at t=3500 is at
		// least 3000 after t=0 and fires at once.
		if (lastReceiveMsg == -1
				|| (System.currentTimeMillis() - lastReceiveMsg) >= 3000) {

			fire();
			lastReceiveMsg = System.currentTimeMillis();
			newMsg = false;
			/**
			 * 有新消息来时开启定时器(3s)，再3s后更新联系人列表中好友图标 无需3s执行一次postListener
			 * 减少统计过后有新消息的情况
			 */
			new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (newMsg) {
						fire();
						newMsg = false;
					}
				};
			}.sendEmptyMessageDelayed(1000, 3000);
		}
	}

	public void addIconListener(IconChangeListener listener) {
		listeners.addListener(listener);
	}

	public void removeIconListener(IconChangeListener listener) {
		listeners.removeListener(listener);
	}

	/**
	 * 查询status为INIT的头像
	 * 
	 * @return
	 */
	public List<ContactIcon> findWaitingDownloadIcons() {
		List<ContactIcon> notDownLoadIcons;
		try {
			// Matches records whose STATE column holds INIT's name; on a database error it logs
			// and returns an empty list, so callers never get null.
			notDownLoadIcons = Collections.unmodifiableList(application
					.getEntityManager().query(
							ContactIcon.class,
							QueryWhereUtil.toWhereClause("STATE"),
							new Object[] { ContactIconState.INIT.name() }, null));
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
			notDownLoadIcons = Collections.unmodifiableList(new ArrayList<ContactIcon>(0));
		}
		return notDownLoadIcons;
	}

	/**
	 * 发送消息至imserver。上传icon
	 * 
	 * @param activity
	 * @param filePath
	 */
	public void outogoingIcon(final Activity activity, final String filePath) {
		Invoke invoke = new Invoke(activity);
		invoke.getAccountCommandCall().commandInvoke(CmdId.upload_Icon,
				new AttributeInit() {
					@Override
					public void init(Command command) {
						// Attribute 1 carries the user's own IM number and attribute 2 the
						// compressed file bytes; if compression throws, an empty array is sent
						// instead.
						command.setStringAttribute(1,
								application.getContactService().getMyImNumber());
						byte[] jpgByte = new byte[0];
						try {
							jpgByte = BitmapUtil.compressFileToByte(filePath,
									30);
						} catch (Exception e) {
							e.printStackTrace();
						}
						command.setByteArrayAttribute(2,
								jpgByte);
					}
				},new SuccessCallback<Command>() {
					@Override
					public void onResult(Command command) {
						ToastUtil.showToast(activity,Toast.LENGTH_SHORT, activity.getResources().getString(R.string.icon_upload_succ));
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						ToastUtil.showToast(activity,Toast.LENGTH_SHORT, activity.getResources().getString(R.string.icon_upload_fail));
					}
				});
	}


	/**
	 * 从服务器上更新头像Crc及头像属性
	 * @param imNumber
	 * @param iconName
	 * @param bytes
	 */
	public void updateContactPhoto(String imNumber, String iconName, byte[] bytes) throws Exception{
		// A null name becomes "" so the equals call below cannot throw and the stored CRC is
		// empty.
		if (iconName == null) {
			iconName = "";
		}
		// Each call writes to a new file with a random UUID name; if the write fails, the database
		// is left untouched.
		File newIcon = application.getFileService().creatImPhotoIcon(
				UUID.randomUUID().toString());
		if (BitmapUtil.saveByte(newIcon.getAbsolutePath(), bytes)) {
			ContactIcon oldContactIcon = application.getEntityManager().get(
					ContactIcon.class, imNumber);
			// A contact with no record gets one created directly as SET with the new path and
			// name.
			if (oldContactIcon == null) {
				oldContactIcon = new ContactIcon();
				oldContactIcon.setImNumber(imNumber);
				oldContactIcon.setLocCrc(iconName);
				oldContactIcon.setState(ContactIconState.SET);
				oldContactIcon.setPhotoUrl(newIcon.getAbsolutePath());

				application.getEntityManager().persist(oldContactIcon);
				postListener(imNumber);
			} else {
				// An existing record changes only when the name differs from the stored CRC, and
				// listeners are notified only in that case.
				if (!iconName.equals(oldContactIcon.getLocCrc())) {// 有变化，则更新数据库并刷新界面
					ContentValues values = new ContentValues();
					values.put("LOC_CRC", iconName);
					values.put("PHOTO_URL", newIcon.getAbsolutePath());

					application
							.getEntityManager()
							.update(ContactIcon.class, values,
									QueryWhereUtil.toWhereClause("IM_NUMBER"),
									new Object[] { imNumber });
					postListener(imNumber);
				}
			}
		}
	}

	/**
	 * 根据服务器端的crc值，尝试更新本地头像 把数据库中IconCrc的值与从服务器上得来的IconCrc值比较
	 * 如果不相同，需要向服务器发送请求下载icon
	 * 如果数据库中没记录，需要新建记录，默认status为INIT，需要向服务器发送请求下载icon
	 * 
	 * @param iconHash
	 */
	public void updateIcon(IconHash iconHash) {
		// Does nothing without a user id and a non-empty hash.
		if (iconHash == null || TextUtils.isEmpty(iconHash.getUserId())
				|| TextUtils.isEmpty(iconHash.getHash())) {
			return;
		}

		try {
			ContactIcon oldContactIcon = application.getEntityManager().get(
					ContactIcon.class, iconHash.getUserId());
			DownloadIconJobExecutor downloadIconJobExecutor = (DownloadIconJobExecutor) application
					.getJobManager().getJobExecutor(
							DownloadIconJobExecutor.KEY);
			if (oldContactIcon == null) {
				ContactIcon newContactIcon = new ContactIcon();
				newContactIcon.setImNumber(iconHash.getUserId());
				newContactIcon.setState(ContactIconState.INIT);

				// A persist result of zero or more counts as success; only then is a download
				// queued.
				if (application.getEntityManager().persist(newContactIcon) >= 0) {
					downloadIconJobExecutor.downLoadIcon(iconHash.getUserId());
				}
			} else {
				// Resetting to INIT is what makes downLoadIcon accept the task, since
				// needDownLoadContactIcon passes only INIT records. The record stays INIT even
				// when no download is queued, so load in the executor can still pick it up.
				oldContactIcon.setState(ContactIconState.INIT);
				if (application.getEntityManager().update(oldContactIcon) > 0) {
					String imageUrl = oldContactIcon.getPhotoUrl();
					if (TextUtils.isEmpty(imageUrl)) {
						downloadIconJobExecutor.downLoadIcon(iconHash.getUserId());
					} else {
						File image = new File(imageUrl);
						// A download is queued when the file is missing or the path ends in .jpg;
						// otherwise only when the stored CRC is empty or differs from the server
						// hash.
						if (!image.exists() || imageUrl.endsWith(".jpg")) {
							downloadIconJobExecutor.downLoadIcon(iconHash.getUserId());
						} else {
							if(TextUtils.isEmpty(oldContactIcon.getLocCrc()) || !oldContactIcon.getLocCrc().equals(iconHash.getHash())){
								downloadIconJobExecutor.downLoadIcon(iconHash.getUserId());
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	/**
	 * 判断是否需要下载头像
	 * 
	 * @param imNumber
	 * @return
	 */
	public boolean needDownLoadContactIcon(String imNumber) {
		// A null number never needs a download.
		if (imNumber == null) {
			return false;
		}

		try {
			ContactIcon contactIcon = application.getEntityManager().get(
					ContactIcon.class, imNumber);
			// A contact with no record gets an INIT record, and a download is reported as needed
			// if the persist result is zero or more.
			if (contactIcon == null) {
				contactIcon = new ContactIcon();
				contactIcon.setImNumber(imNumber);
				contactIcon.setState(ContactIconState.INIT);

				if (application.getEntityManager().persist(contactIcon) >= 0) {
					return true;
				}

				return false;
			}

			// Only INIT needs a download; SET and NOT_SET return false, and so does any exception.
			if (ContactIconState.INIT == contactIcon.getState()) {
				return true;
			}

			return false;
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * 联系人插入时，需要向数据库中插入数据，向服务器请求下载头像
	 * 
	 * @param imNumber
	 */
	public void downLoadContactIcon(String imNumber) throws PersistException {
		// Runs the download on the calling thread instead of queuing it on the executor.
		if (needDownLoadContactIcon(imNumber)) {
			startDownLoadIcon(imNumber);
		}
	}

	/**
	 * 从IMServer下载imNumber的头像
	 * 
	 * @param imNumber
	 * @throws PersistException
	 */
	public void startDownLoadIcon(String imNumber) throws PersistException {// 默认状态为INIT，有时才需要向服务器请求下载头像

		// Stays true unless the reply has type 2 or an exception is thrown; on failure the finally
		// block changes nothing, so the record stays INIT.
		boolean succ = true;
		Command command = null;

		try {
			final Command cmd = new Command();
			// Request sent to the "accounts" peer with type 0, id 103 and the contact's IM number
			// as attribute 1.
			cmd.setCommandType(0);
			cmd.setCommandId(103);
			cmd.setFrom(new PeerId(application.getUserPreference()
					.getUserId()));
			cmd.setTo(new PeerId("", "accounts"));
			cmd.setStringAttribute(1, imNumber);

			command = (Command) ServiceUtils
					.getImService(application)
					.getConnection()
					.sendPacketAndWait(cmd, new PacketFilter() {
						@Override
						public boolean accept(Packet packet) {
							if (packet instanceof Command) {
								Command result = (Command) packet;
								return result.getId().toString()
										.equals(cmd.getId().toString());
							}
							return false;
						}
					}, 50000);
			if (command.getCommandType() == 2) {
				succ = false;
			}
		} catch (Exception e) {
			// 下载头像失败,什么也不做，确保status仍为INIT
			e.printStackTrace();
			succ = false;
		} finally {
			if (succ) {// 下载成功
				ContactIcon contactIcon = application.getEntityManager().get(ContactIcon.class, imNumber);
				if (contactIcon == null) {
					// If the record is gone by the time the reply arrives, the reply is dropped.
					return;
				}

				String iconName = command.getStringAttribute(2);
				// An empty icon name in attribute 2 marks the contact NOT_SET with no file;
				// otherwise the bytes come from attribute 1.
				if (TextUtils.isEmpty(iconName)) {
					contactIcon.setState(ContactIconState.NOT_SET);
					application.getEntityManager().update(contactIcon);
				} else {
					// SET is only set on the object here; it is written to the database after the
					// file is saved, so a failed save returns and leaves the stored record INIT.
					contactIcon.setState(ContactIconState.SET);
					byte[] jpgByte = command.getByteArrayAttribute(1);

					try {
						File newIcon = application.getFileService().creatImPhotoIcon(
								UUID.randomUUID().toString());
						if (!BitmapUtil.saveByte(newIcon.getAbsolutePath(), jpgByte)) {
							// 保存图片失败,什么也不做
							return;
						}
						contactIcon.setPhotoUrl(newIcon.getAbsolutePath());
						// The icon name is stored as the local CRC, which updateIcon compares with
						// the server hash next time.
						contactIcon.setLocCrc(iconName);

						application.getEntityManager().update(contactIcon);
						postListener(contactIcon.getImNumber());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}

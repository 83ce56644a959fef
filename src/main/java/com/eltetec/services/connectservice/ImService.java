/*
 * Builds the connection config once. The endpoint and network type are callbacks, so each connect
 * reads the current server settings and network, while device and version fields are fixed at
 * construction. Registered as the connection's packet listener, it routes packets: online messages
 * and notifications are acknowledged with a receipt after processing, and receipts are passed on
 * by direction. Offline batches are split into notifications and the rest, handled, and then
 * acknowledged per OfflineMessage. An ImException from any send is logged and drops the remaining
 * handling of that packet.
 */
package com.eltetec.services.connectservice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.bradatro.oa.util.DeviceInfo;
import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.syrenia.im.protocol.v2.packets.v3.MessageReceipt;
import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.syrenia.im.protocol.v2.packets.v3.NotificationReceipt;
import com.syrenia.im.protocol.v2.packets.v4.OfflineMessage;
import com.syrenia.im.protocol.v2.packets.v4.OfflineMessages_V4;
import com.syrenia.im.protocol.v2.packets.v4.OfflineNotification;
import com.syrenia.im.protocol.v2.packets.v4.OfflinePacket;
import com.eltetec.client.ConnectionConfig;
import com.eltetec.client.EndPointProvider;
import com.eltetec.client.ImConnection;
import com.eltetec.client.ImException;
import com.eltetec.client.NetworkTypeProvider;
import com.eltetec.client.PacketListener;
import com.eltetec.services.notification.NotificationService;
import com.eltetec.utils.Logger;
import com.eltetec.utils.NetworkType;
import com.eltetec.utils.ServerPortSPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the connection to the IM server set in ServerPortSPUtil (read at each connect) and hands every packet that
 * arrives on it to the service that handles it. Replies to commands reach the callers waiting in
 * ImConnection.sendPacketAndWait.
 */
public class ImService implements PacketListener {
	private EltetecApplication application;
	private ImConnection connection;
	private NotificationService notificationService;

	public ImService(final EltetecApplication application) {
		this.application = application;
		DeviceInfo deviceInfo = DeviceInfo.newDeviceInfo(application);
		ConnectionConfig config = new ConnectionConfig();
		config.setEndPointProvider(new EndPointProvider() {
			@Override
			public String getServer() {
				return new ServerPortSPUtil(application).getServerPort().getServer();
			}

			@Override
			public int getPort() {
				return new ServerPortSPUtil(application).getServerPort().getPort();
			}
		});
		// Version 4 is the protocol whose OfflineMessages_V4 batches processPacket handles.
		config.setProtocolVersion(4);
		// Requires the application's UserPreference to be built already.
		config.setDeviceId(application.getUserPreference().getDeviceId());
		config.setDeviceName(deviceInfo.deviceName);
		config.setDeviceOsVersion(deviceInfo.deviceOsVersion);
		config.setSystemVersion(deviceInfo.systemVersion);
		// If the package info cannot be read, the version fields stay unset and the connection is
		// still built.
		try {
			PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
			config.setClientVersionCode(info.versionCode);
			config.setClientVersionName(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(e.getMessage(), e);
		}
		config.setNetworkTypeProvider(new NetworkTypeProvider() {
			@Override
			public int getNetworkType() {
				// The enum's ordinal is what goes to the connection, so reordering NetworkType
				// changes the numbers sent.
				return currentNetworkType(application).ordinal();
			}
		});
		connection = new ImConnection(config, application);
		connection.addPacketListener(this);
		notificationService = new NotificationService(application);
	}

	public ImConnection getConnection() {
		return connection;
	}

	public boolean isConnected() {
		return connection.isConnected();
	}

	public boolean enableSSL() {
		return new ServerPortSPUtil(application).getServerPort().isEnableSSL();
	}

	@Override
	public void processPacket(ImConnection connection, Packet packet) {
		try {
			if (packet instanceof Message) {
				Message message = (Message) packet;
				// The receipt goes out only after processing returns; an exception other than
				// ImException escapes before it is sent.
				application.getMessageService().processIncomingMessage(message);
				MessageReceipt receipt = new MessageReceipt();
				receipt.setMessageId(message.getId());
				receipt.setWay(MessageReceipt.WAY_CLIENT_TO_SERVER);
				connection.sendPacket(receipt);
			} else if (packet instanceof MessageReceipt) {
				MessageReceipt receipt = (MessageReceipt) packet;
				// Server-to-client receipts mark a sent message as accepted by the server.
				// Client-to-client receipts mark it as received by the peer and are confirmed
				// back. Any other direction is ignored.
				if (receipt.getWay() == MessageReceipt.WAY_SERVER_TO_CLIENT) {
					application.getMessageService().processServerReceipt(receipt.getMessageId());
				} else if (receipt.getWay() == MessageReceipt.WAY_CLIENT_TO_CLIENT) {
					application.getMessageService().processClientReceipt(receipt);
					MessageReceipt confirm = new MessageReceipt();
					confirm.setMessageId(receipt.getMessageId());
					confirm.setWay(MessageReceipt.WAY_CLIENT_TO_CLIENT_CONFIRM);
					connection.sendPacket(confirm);
				}
			} else if (packet instanceof Notification) {
				Notification notification = (Notification) packet;
				notificationService.processNotification(notification);
				NotificationReceipt receipt = new NotificationReceipt();
				receipt.setNotificationId(notification.getId());
				connection.sendPacket(receipt);
			} else if (packet instanceof OfflineMessages_V4) {
				List<OfflineNotification> notifications = new ArrayList<OfflineNotification>();
				List<OfflinePacket> messages = new ArrayList<OfflinePacket>();
				for (OfflinePacket p : ((OfflineMessages_V4) packet).getMessages()) {
					if (p instanceof OfflineNotification) {
						notifications.add((OfflineNotification) p);
					} else {
						messages.add(p);
					}
				}
				// All notifications of a batch are handled before its messages, each group as one
				// array, possibly empty.
				notificationService.processNotifications(notifications.toArray(new OfflineNotification[notifications.size()]));
				application.getMessageService().processOfflineMessages(messages.toArray(new OfflinePacket[messages.size()]));
				// Only OfflineMessage entries get a receipt; other OfflinePacket kinds are
				// processed but not acknowledged here.
				for (OfflinePacket p : messages) {
					if (p instanceof OfflineMessage) {
						MessageReceipt receipt = new MessageReceipt();
						receipt.setMessageId(((Message) ((OfflineMessage) p).getMessage()).getId());
						receipt.setWay(MessageReceipt.WAY_CLIENT_TO_SERVER);
						connection.sendPacket(receipt);
					}
				}
			}
		} catch (ImException e) {
			// One failed send ends the loop: if the third of five receipts fails, the last two are
			// not sent.
			Logger.e(e.getMessage(), e);
		}
	}

	/**
	 * No connectivity manager or no active network gives NETWORK_UNKNOWN. Wi-Fi is decided by
	 * type, and any other network by its mobile subtype; subtypes not listed, such as HSPA, also
	 * give NETWORK_UNKNOWN.
	 */
	private static NetworkType currentNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null) {
			return NetworkType.NETWORK_UNKNOWN;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetworkType.NETWORK_WIFI;
		}
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return NetworkType.NETWORK_2G;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				return NetworkType.NETWORK_3G;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return NetworkType.NETWORK_4G;
			default:
				return NetworkType.NETWORK_UNKNOWN;
		}
	}
}

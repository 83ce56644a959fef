/*
 * Sends the two friend commands through Invoke with the caller's activity and callbacks, and keeps
 * received requests in the local entity store, one per requesting user. Each store change made
 * here ends with fireNewFriendListener, which posts the notice to the main looper so listeners may
 * touch views whatever thread the request arrived on.
 */
package com.eltetec.services.contact;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.packet.WaitContactInfo;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.db.PersistException;
import com.eltetec.entity.ImNewFriend;
import com.eltetec.functions.newfriend.NewFriendIncomingType;
import com.eltetec.functions.newfriend.NewFriendListener;
import com.eltetec.functions.newfriend.NewFriendState;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.EventListenerList;
import com.eltetec.utils.Logger;
import com.eltetec.utils.invoke.AttributeInit;
import com.eltetec.utils.invoke.CmdId;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend requests: sends them (command 200), accepts them (201), keeps the ones received in
 * IM_NEW_FRIEND, and tells the listeners on the main thread when that list changes.
 */
public class NewFriendService {
	private EltetecApplication application;
	private EventListenerList<NewFriendListener> listeners = new EventListenerList<NewFriendListener>();
	/**
	 * Bound to the main looper at construction, so posting works from any thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public NewFriendService(EltetecApplication application) {
		this.application = application;
	}

	public void addNewFriendtListener(NewFriendListener listener) {
		listeners.addListener(listener);
	}

	public void removeNewFriendListener(NewFriendListener listener) {
		listeners.removeListener(listener);
	}

	public void fireNewFriendListener() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listeners.fireListener(new EventListenerList.ListenerCallable<NewFriendListener>() {
					@Override
					public void call(NewFriendListener listener) {
						listener.onFriendsChanged();
					}
				});
			}
		});
	}

	public List<ImNewFriend> findFirnds() {
		try {
			// Null arguments load every row. On a store error the list is empty, so callers cannot
			// tell a failure from having no requests.
			return application.getEntityManager().query(ImNewFriend.class, null, null, null);
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
			return new ArrayList<ImNewFriend>();
		}
	}

	public void addFriend(Activity activity, final WaitContactInfo info, SuccessCallback<Command> success,
			FailureCallback failure) {
		new Invoke(activity).getDefaultCommandCall().commandInvoke(CmdId.add_Contact, new AttributeInit() {
			@Override
			public void init(Command command) {
				try {
					PacketBuffer buffer = new PacketBuffer();
					// The whole WaitContactInfo is encoded as bytes into attribute 1; an encoding
					// error is only logged, and init returns normally.
					info.encode(buffer);
					command.setByteArrayAttribute(1, buffer.toByteArray());
				} catch (ProtocolException e) {
					Logger.e(e.getMessage(), e);
				}
			}
		}, success, failure);
	}

	public void acceptFriendRequest(Activity activity, final String imNumber, SuccessCallback<Command> success,
			FailureCallback failure) {
		new Invoke(activity).getDefaultCommandCall().commandInvoke(CmdId.accept_Contact, new AttributeInit() {
			@Override
			public void init(Command command) {
				// The requester's IM number is the only attribute the accept command carries.
				command.setStringAttribute(1, imNumber);
			}
		}, success, failure);
	}

	/**
	 * Someone asks the user to be his friend: the request replaces any earlier row of that user
	 * and waits, unread, for the user's answer.
	 */
	public void friendRequestNotice(WaitContactInfo info) {
		ImNewFriend friend = new ImNewFriend();
		friend.setImNumber(info.getRequestUser());
		friend.setNickName(info.getRequestNickName());
		friend.setMobile(info.getRequestMobilePhone());
		friend.setPhoto(info.getRequestPhoto());
		friend.setRemark(info.getRequestRemark());
		friend.setState(NewFriendState.from);
		friend.setIncomingType(NewFriendIncomingType.incoming);
		friend.setUnread(true);
		try {
			// Delete then persist; listeners are told only when both steps succeed.
			application.getEntityManager().delete(ImNewFriend.class, info.getRequestUser());
			application.getEntityManager().persist(friend);
			fireNewFriendListener();
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
	}
}

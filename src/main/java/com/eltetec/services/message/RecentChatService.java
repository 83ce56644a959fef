/*
 * Keeps the recent-chat rows in the local entity store up to date. The constructor registers the
 * service with the message service. Every sent, received, offline or synchronized message then
 * runs through addMessage. addMessage asks the chat types in turn for the row a message belongs
 * to, merges that row into storage with save, and climbs to the parent summary rows. Queries turn
 * rows back into RecentChat objects by looking up each row's type. Every change ends with
 * fireChanged, which posts the listener calls to the main looper.
 */
package com.eltetec.services.message;

import android.os.Handler;
import android.os.Looper;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.syrenia.im.protocol.v2.packets.v4.OfflineMessage;
import com.syrenia.im.protocol.v2.packets.v4.OfflinePacket;
import com.syrenia.im.protocol.v2.packets.v4.SynchronizeMessage;
import com.eltetec.db.PersistException;
import com.eltetec.entity.RecentChatEntity;
import com.eltetec.entity.RecentChatId;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.impl.recentchattype.BoxApplyJoinGroupRecentChatType;
import com.eltetec.services.message.impl.recentchattype.BoxExpandCommentRecentChatType;
import com.eltetec.services.message.impl.recentchattype.BoxExpandCompInviteRecentChatType;
import com.eltetec.services.message.impl.recentchattype.BoxExpandFirstRegistRecentChatType;
import com.eltetec.services.message.impl.recentchattype.BoxExpandWebRecentChatType;
import com.eltetec.services.message.impl.recentchattype.BoxTopRecentChatType;
import com.eltetec.services.message.impl.recentchattype.BpmExpandRecentChatType;
import com.eltetec.services.message.impl.recentchattype.BpmTopRecentChatType;
import com.eltetec.services.message.impl.recentchattype.CompChatExpandRecentChatType;
import com.eltetec.services.message.impl.recentchattype.CompChatTopRecentChatType;
import com.eltetec.services.message.impl.recentchattype.CtExpandRecentChatType;
import com.eltetec.services.message.impl.recentchattype.CtTopRecentChatType;
import com.eltetec.services.message.impl.recentchattype.GroupRecentChatType;
import com.eltetec.services.message.impl.recentchattype.GxCustomerRecentChatType;
import com.eltetec.services.message.impl.recentchattype.GxServiceExpandRecentChatType;
import com.eltetec.services.message.impl.recentchattype.GxServiceTopRecentChatType;
import com.eltetec.services.message.impl.recentchattype.InterExpandRecentChatType;
import com.eltetec.services.message.impl.recentchattype.InterTopRecentChatType;
import com.eltetec.services.message.impl.recentchattype.NoticeExpandRecentChatType;
import com.eltetec.services.message.impl.recentchattype.NoticeTopRecentChatType;
import com.eltetec.services.message.impl.recentchattype.PublicAccountExpandRecentChatType;
import com.eltetec.services.message.impl.recentchattype.PublicAccountTopRecentChatType;
import com.eltetec.services.message.impl.recentchattype.SingleRecentChatType;
import com.eltetec.services.message.impl.recentchattype.TaskExpandRecentChatType;
import com.eltetec.services.message.impl.recentchattype.TaskTopRecentChatType;
import com.eltetec.services.message.impl.recentchattype.ZoneRecentChatType;
import com.eltetec.services.message.impl.recentchattype.tuoli.BoxExpandExt1RecentChatType;
import com.eltetec.utils.EventListenerList;
import com.eltetec.utils.Logger;
import com.eltetec.utils.share.ChooseContact;
import com.eltetec.utils.share.ShareTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The recent-chat list. Every message sent or received is offered to the chat types; the first
 * that takes it gives the entry it belongs to, and when that entry names a parent type the
 * message is offered again for the parent's summary entry. Listeners hear of changes on the main
 * thread.
 */
public class RecentChatService implements MessageListener {
	/**
	 * Sorts lower priority values first, and within one priority the newest last message first.
	 */
	private static final String ORDER = RecentChatEntity.PRIORITY + " ASC, " + RecentChatEntity.LAST_TIME + " DESC";
	/**
	 * The twelve type ids that removeCompanyChats deletes by exact match.
	 */
	private static final List<String> COMPANY_TYPES = Arrays.asList(TaskTopRecentChatType.TYPE_ID,
			TaskExpandRecentChatType.TYPE_ID, NoticeTopRecentChatType.TYPE_ID, NoticeExpandRecentChatType.TYPE_ID,
			BpmTopRecentChatType.TYPE_ID, BpmExpandRecentChatType.TYPE_ID, CtTopRecentChatType.TYPE_ID,
			CtExpandRecentChatType.TYPE_ID, CompChatTopRecentChatType.TYPE_ID, CompChatExpandRecentChatType.TYPE_ID,
			InterTopRecentChatType.TYPE_ID, InterExpandRecentChatType.TYPE_ID);

	private EltetecApplication application;
	/**
	 * Registration order matters: addMessage offers a message to the types in this insertion order
	 * and takes the first match.
	 */
	private Map<String, RecentChatType> types = new LinkedHashMap<String, RecentChatType>();
	private EventListenerList<RecentChatListener> listeners = new EventListenerList<RecentChatListener>();
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The chat currently shown on screen. An incoming message from this peer adds nothing to the
	 * unread counts.
	 */
	private ActivityChatUser activityChatUser;

	public RecentChatService(EltetecApplication application) {
		this.application = application;
		types.put(SingleRecentChatType.TYPE_ID, new SingleRecentChatType());
		types.put(GroupRecentChatType.TYPE_ID, new GroupRecentChatType());
		types.put(TaskExpandRecentChatType.TYPE_ID, new TaskExpandRecentChatType());
		types.put(TaskTopRecentChatType.TYPE_ID, new TaskTopRecentChatType());
		types.put(NoticeExpandRecentChatType.TYPE_ID, new NoticeExpandRecentChatType());
		types.put(NoticeTopRecentChatType.TYPE_ID, new NoticeTopRecentChatType());
		types.put(BpmExpandRecentChatType.TYPE_ID, new BpmExpandRecentChatType());
		types.put(BpmTopRecentChatType.TYPE_ID, new BpmTopRecentChatType());
		types.put(CtExpandRecentChatType.TYPE_ID, new CtExpandRecentChatType());
		types.put(CtTopRecentChatType.TYPE_ID, new CtTopRecentChatType());
		types.put(BoxApplyJoinGroupRecentChatType.TYPE_ID, new BoxApplyJoinGroupRecentChatType());
		types.put(BoxExpandCommentRecentChatType.TYPE_ID, new BoxExpandCommentRecentChatType());
		types.put(BoxExpandCompInviteRecentChatType.TYPE_ID, new BoxExpandCompInviteRecentChatType());
		types.put(BoxExpandFirstRegistRecentChatType.TYPE_ID, new BoxExpandFirstRegistRecentChatType());
		types.put(BoxExpandWebRecentChatType.TYPE_ID, new BoxExpandWebRecentChatType());
		types.put(BoxExpandExt1RecentChatType.TYPE_ID, new BoxExpandExt1RecentChatType());
		types.put(BoxTopRecentChatType.TYPE_ID, new BoxTopRecentChatType());
		types.put(GxServiceExpandRecentChatType.TYPE_ID, new GxServiceExpandRecentChatType());
		types.put(GxServiceTopRecentChatType.TYPE_ID, new GxServiceTopRecentChatType());
		types.put(GxCustomerRecentChatType.TYPE_ID, new GxCustomerRecentChatType());
		types.put(PublicAccountExpandRecentChatType.TYPE_ID, new PublicAccountExpandRecentChatType());
		types.put(PublicAccountTopRecentChatType.TYPE_ID, new PublicAccountTopRecentChatType());
		types.put(InterExpandRecentChatType.TYPE_ID, new InterExpandRecentChatType());
		types.put(InterTopRecentChatType.TYPE_ID, new InterTopRecentChatType());
		types.put(CompChatExpandRecentChatType.TYPE_ID, new CompChatExpandRecentChatType());
		types.put(CompChatTopRecentChatType.TYPE_ID, new CompChatTopRecentChatType());
		types.put(ZoneRecentChatType.TYPE_ID, new ZoneRecentChatType());
		// Registration comes last, so messages reach addMessage only after every type is in the
		// map. The message service must exist before this service is built.
		application.getMessageService().addMessageListener(this);
	}

	public void addRecentChatListener(RecentChatListener listener) {
		listeners.addListener(listener);
	}

	public void removeRecentChatListener(RecentChatListener listener) {
		listeners.removeListener(listener);
	}

	public ActivityChatUser getActivityChatUser() {
		return activityChatUser;
	}

	public void setActivityChatUser(ActivityChatUser activityChatUser) {
		this.activityChatUser = activityChatUser;
	}

	/**
	 * Pages through the rows flagged as top-level, using start and size, in ORDER.
	 */
	public List<RecentChat> findTopRecentChat(int start, int size) throws PersistException {
		return toRecentChats(application.getEntityManager().query(RecentChatEntity.class,
				RecentChatEntity.TOP_RECENT_CHAT + "=?", new Object[]{true}, ORDER, start, size));
	}

	/**
	 * Pages through the rows filed under the given parent type, in ORDER.
	 */
	public List<RecentChat> findSubRecentChat(String parentType, int start, int size) throws PersistException {
		return toRecentChats(application.getEntityManager().query(RecentChatEntity.class,
				RecentChatEntity.PARENT_TYPE + "=?", new Object[]{parentType}, ORDER, start, size));
	}

	/**
	 * The single and group chats of the list, as targets to share to.
	 */
	public List<ChooseContact> findShareRecentChat() {
		List<ChooseContact> result = new ArrayList<ChooseContact>();
		try {
			// A PersistException is logged and leaves the list empty.
			for (RecentChatEntity entity : application.getEntityManager().query(RecentChatEntity.class,
					RecentChatId.TYPE_ID + " IN (?, ?)", new Object[]{SingleRecentChatType.TYPE_ID, GroupRecentChatType.TYPE_ID}, ORDER)) {
				RecentChatId id = entity.getId();
				// Group chats are flagged 1 and single chats 0 in the ChooseContact.
				result.add(new ChooseContact(id.getChatId(), id.getChatComponentId(), entity.getSubject(),
						GroupRecentChatType.TYPE_ID.equals(id.getTypeId()) ? 1 : 0, ShareTarget.chat));
			}
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Puts the friends' circle entry into the list if it is not there yet.
	 */
	public void initRecnentZoneChat() {
		try {
			// The zone row is keyed by the zone type id, chat id "zone" and an empty component id,
			// so repeated calls find it and insert nothing.
			RecentChatId id = new RecentChatId(ZoneRecentChatType.TYPE_ID, "zone", "");
			if (application.getEntityManager().get(RecentChatEntity.class, id) == null) {
				RecentChatEntity entity = new RecentChatEntity();
				entity.setId(id);
				entity.setSubject(application.getResources().getString(R.string.gx_zone));
				entity.setContent("");
				entity.setLastTime(new Date());
				// It gets PRIORITY_MIN, and rows sort by ascending priority.
				entity.setPriority(RecentChatEntity.PRIORITY_MIN);
				entity.setTopRecentChat(true);
				application.getEntityManager().persist(entity);
				// Listeners are told only when a row was actually inserted.
				fireChanged();
			}
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
	}

	public void delRecentChat(RecentChatId id) {
		try {
			// fireChanged runs after any delete that throws nothing, even when no row had that id.
			application.getEntityManager().delete(RecentChatEntity.class, id);
			fireChanged();
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
	}

	public void removeRecentSingleChat(String contactId) {
		// Removes every single-chat row for that contact id, whatever its component id.
		deleteWhere(RecentChatId.TYPE_ID + "=? AND " + RecentChatId.CHAT_ID + "=?", new Object[]{SingleRecentChatType.TYPE_ID, contactId});
	}

	public void removeRecentGroupChat(String groupId) {
		deleteWhere(RecentChatId.TYPE_ID + "=? AND " + RecentChatId.CHAT_ID + "=?", new Object[]{GroupRecentChatType.TYPE_ID, groupId});
	}

	public void removeCompanyChats() {
		StringBuilder in = new StringBuilder();
		// Builds one placeholder per company type id, so twelve ids give "?, ?, …, ?" with twelve
		// marks.
		for (int i = 0; i < COMPANY_TYPES.size(); i++) {
			in.append(i == 0 ? "?" : ", ?");
		}
		List<Object> args = new ArrayList<Object>(COMPANY_TYPES);
		// The arguments follow the placeholders: twelve for IN, then these two LIKE patterns. In
		// SQL, _ matches any one character and % any run, so the patterns take ids that begin with
		// those two type ids followed by at least one more character.
		args.add(InterTopRecentChatType.TYPE_ID + "_%");
		args.add(CompChatTopRecentChatType.TYPE_ID + "_%");
		deleteWhere(RecentChatId.TYPE_ID + " IN (" + in + ") OR " + RecentChatId.TYPE_ID + " LIKE ? OR "
				+ RecentChatId.TYPE_ID + " LIKE ?", args.toArray());
	}

	public void updateRecentSubject(RecentChatId id, String subject) {
		try {
			RecentChatEntity entity = application.getEntityManager().get(RecentChatEntity.class, id);
			// A missing row is ignored, and listeners hear nothing.
			if (entity != null) {
				entity.setSubject(subject);
				application.getEntityManager().update(entity);
				fireChanged();
			}
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
	}

	public void updateChatPriority(RecentChatId id, int priority) {
		try {
			RecentChatEntity entity = application.getEntityManager().get(RecentChatEntity.class, id);
			if (entity != null) {
				// The stored priority survives later messages, because save copies it onto each
				// incoming entity.
				entity.setPriority(priority);
				application.getEntityManager().update(entity);
				fireChanged();
			}
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
	}

	public void initUnreadMessageCountWithEvent(RecentChatEntity entity) {
		// Listeners are told only when a row was found and cleared.
		if (clearUnread(entity)) {
			fireChanged();
		}
	}

	public void initUnreadMessageCountWithOutEvent(RecentChatEntity entity) {
		// Clears the counts the same way, but listeners are not told.
		clearUnread(entity);
	}

	private boolean clearUnread(RecentChatEntity entity) {
		try {
			RecentChatEntity stored = application.getEntityManager().get(RecentChatEntity.class, entity.getId());
			if (stored != null) {
				stored.setUnreadMessageCount(0);
				stored.setHoldMessageCount(0);
				application.getEntityManager().update(stored);
				// The parent summary row is keyed by its type id with empty chat and component
				// ids.
				RecentChatEntity parent = stored.getParentType() == null ? null
						: application.getEntityManager().get(RecentChatEntity.class, new RecentChatId(stored.getParentType(), "", ""));
				if (parent != null) {
					int unread = 0;
					// The parent's unread count is recomputed from its children after this child
					// was zeroed: children at 0, 2 and 5 give 7.
					for (RecentChatEntity child : application.getEntityManager().query(RecentChatEntity.class,
							RecentChatEntity.PARENT_TYPE + "=?", new Object[]{stored.getParentType()}, null)) {
						unread += child.getUnreadMessageCount();
					}
					parent.setUnreadMessageCount(unread);
					application.getEntityManager().update(parent);
				}
				// Returns true whenever the row existed, even if no parent row was found.
				return true;
			}
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
		return false;
	}

	private void deleteWhere(String where, Object[] args) {
		try {
			application.getEntityManager().delete(RecentChatEntity.class, where, args);
			fireChanged();
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
	}

	private List<RecentChat> toRecentChats(List<RecentChatEntity> entities) {
		List<RecentChat> chats = new ArrayList<RecentChat>();
		for (RecentChatEntity entity : entities) {
			String typeId = entity.getId().getTypeId();
			// the customer and inter-company chats' rows are filed under their group's parent id
			RecentChatType type = types.containsKey(typeId) ? types.get(typeId) : types.get(typeId.replaceFirst(
					"^(" + InterTopRecentChatType.TYPE_ID + "|" + CompChatTopRecentChatType.TYPE_ID + ")_.*", "$1"));
			// A type id with neither a registered type nor a matching prefix gives null, and that
			// row is left out of the result.
			if (type != null) {
				chats.add(new RecentChat(entity, type));
			}
		}
		return chats;
	}

	/**
	 * Files one message under its entry and the summary entries above it; true when any entry
	 * changed.
	 */
	private boolean addMessage(Message message, boolean incoming) {
		boolean changed = false;
		// A message counts as open only if it is incoming and its type, component id and sender id
		// all match the shown chat; outgoing messages never do.
		boolean open = incoming && activityChatUser != null && activityChatUser.toString().equals(
				new ActivityChatUser(message.getFrom().getId(), message.getFrom().getComponentId(), message.getMessageType()).toString());
		String parentType = null;
		// The first pass runs with no parent type. Each later pass asks for the parent summary row
		// of the row just saved, until a row has no parent or no type claims the message.
		do {
			RecentChat recentChat = null;
			for (RecentChatType type : types.values()) {
				try {
					recentChat = incoming ? type.getRecentChatFromIncomingMessage(application, message, parentType)
							: type.getRecentChatFromOutgoingMessage(application, message, parentType);
				} catch (RuntimeException e) {
					recentChat = null;
				}
				if (recentChat != null) {
					break;
				}
			}
			if (recentChat == null) {
				break;
			}
			RecentChatEntity entity = recentChat.getEntity();
			// open applies on every pass, so the summary rows above also get no unread count from
			// this message.
			if (open) {
				entity.setUnreadMessageCount(0);
			}
			save(entity, message);
			changed = true;
			parentType = entity.getParentType();
		} while (parentType != null);
		return changed;
	}

	private void save(RecentChatEntity entity, Message message) {
		try {
			if (entity.getLastTime() == null) {
				// A row without its own time takes the message's arrival time.
				entity.setLastTime(new Date(message.getArrivedTime()));
			}
			RecentChatEntity stored = application.getEntityManager().get(RecentChatEntity.class, entity.getId());
			if (stored == null) {
				application.getEntityManager().persist(entity);
			} else {
				// The entity carries only this message's increments: a stored unread count of 3
				// plus 1 gives 4.
				entity.setUnreadMessageCount(stored.getUnreadMessageCount() + entity.getUnreadMessageCount());
				entity.setHoldMessageCount(stored.getHoldMessageCount() + entity.getHoldMessageCount());
				// A priority already stored, for instance by updateChatPriority, overrides the one
				// the type proposed.
				if (stored.getPriority() != null) {
					entity.setPriority(stored.getPriority());
				}
				// When a type leaves the subject null, the stored subject is kept, such as one set
				// by updateRecentSubject.
				if (entity.getSubject() == null) {
					entity.setSubject(stored.getSubject());
				}
				application.getEntityManager().update(entity);
			}
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
	}

	private void fireChanged() {
		// Listeners run on the main thread after the caller has returned. Each call posts its own
		// notification, so several changes give several listener calls.
		handler.post(new Runnable() {
			@Override
			public void run() {
				listeners.fireListener(new EventListenerList.ListenerCallable<RecentChatListener>() {
					@Override
					public void call(RecentChatListener listener) {
						listener.onRecentChatChanged();
					}
				});
			}
		});
	}

	@Override
	public void onSendingMessage(Message message) {
		if (addMessage(message, false)) {
			fireChanged();
		}
	}

	@Override
	public void onReceiveMessage(Message message) {
		// Incoming messages go through the incoming path, the only one where an open chat is
		// checked.
		if (addMessage(message, true)) {
			fireChanged();
		}
	}

	@Override
	public void onReceiveSynchronizeMessage(Message message) {
		// Goes through the outgoing path, the same as a message sent from here.
		if (addMessage(message, false)) {
			fireChanged();
		}
	}

	@Override
	public void onReceivedOfflineMessages(List<OfflinePacket> offlinePackets) {
		boolean changed = false;
		// The LinkedHashSet drops packets equal to an earlier one and keeps their arrival order.
		for (OfflinePacket packet : new LinkedHashSet<OfflinePacket>(offlinePackets)) {
			if (packet instanceof OfflineMessage) {
				changed |= addMessage((Message) ((OfflineMessage) packet).getMessage(), true);
			} else if (packet instanceof SynchronizeMessage) {
				changed |= addMessage((Message) ((SynchronizeMessage) packet).getMessage(), false);
			}
		}
		// One notification covers the whole batch.
		if (changed) {
			fireChanged();
		}
	}

	@Override
	public void onSendFailed(Message message) {
	}

	@Override
	public void onReceiveClientReceipt(Message message) {
	}

	@Override
	public void onReceiveServerReceipt(Message message) {
	}
}

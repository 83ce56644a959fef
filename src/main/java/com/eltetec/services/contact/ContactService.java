/*
 * Keeps the local Contact table in step with server contact data and answers name, role and
 * visibility lookups from it. Server data arrives as ContactInfo arrays, either directly or inside
 * the refresh payload that refreshContactAndGroup(Command) unpacks, and each entry is merged by
 * addContact. addContact also computes the sorting head letter and closes any matching new-friend
 * entry. Most table changes end with fireContactListener, which posts onFriendsChanged to
 * registered listeners on the main thread. A row can be a workmate, a friend or both; the removal
 * methods clear one role and delete the row only when the other role is not set.
 */
package com.eltetec.services.contact;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.ContactInfo;
import com.syrenia.im.protocol.packet.GroupInfo;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.syrenia.im.protocol.v2.packets.v3.Notification;
import com.eltetec.db.PersistException;
import com.eltetec.entity.Contact;
import com.eltetec.entity.ImNewFriend;
import com.eltetec.entity.RecentChatId;
import com.eltetec.functions.newfriend.NewFriendState;
import com.eltetec.icon.IconService;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.EventListenerList;
import com.eltetec.utils.HeadLetterUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.ZipUtil;
import com.eltetec.utils.invoke.AttributeInit;
import com.eltetec.utils.invoke.CmdId;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.bradatro.oa.model.IconHash;

public class ContactService {
	/**
	 * IM numbers of valid contacts ordered by head letter; null until getContactImnumbers or
	 * updateContactImnumbers first runs.
	 */
	private List<String> contactImnumbers;
	private EltetecApplication application;
	private EventListenerList<ContactListener> listeners = new EventListenerList<ContactListener>();

	public ContactService(EltetecApplication application) {
		this.application = application;
	}

	public void addContactListener(ContactListener contactListener) {
		this.listeners.addListener(contactListener);
	}

	public void removeContactListener(ContactListener contactListener) {
		this.listeners.removeListener(contactListener);
	}

	/**
	 * Fills the list on first use; later calls return the same instance, which changes in place
	 * whenever updateContactImnumbers runs again.
	 */
	public List<String> getContactImnumbers() {
		if (contactImnumbers == null) {
			updateContactImnumbers();
		}
		return contactImnumbers;
	}

	/**
	 * 获取联系人列表
	 */
	public void updateContactImnumbers() {
		try {
			// The list is created before the query, so the field is non-null even if the query
			// throws, and a first-call failure yields an empty list.
			if (contactImnumbers == null) {
				contactImnumbers = new ArrayList<String>();
			}
			List<Contact> l = Collections.unmodifiableList(application
					.getEntityManager().query(
							Contact.class,
							QueryWhereUtil
									.toWhereClause("VALID"),
							new Object[] { Integer.valueOf(1) },
							"HEADLETTER"));
			// Clearing only after a successful query means a failed query leaves the previous
			// numbers in place.
			this.contactImnumbers.clear();
			for (Contact contact : l) {
				// Rows without an IM number are skipped, so the list can be shorter than the
				// number of valid rows.
				if ((contact != null) && (contact.getImNumber() != null)) {
					this.contactImnumbers.add(contact.getImNumber());
				}
			}
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
	}

	/**
	 * 保存联系人列表
	 */
	public void addContactsFromContactInfo(ContactInfo[] contacts) {
		// A contact that fails to save is logged and skipped so the rest of the batch is still
		// stored; listeners are notified once after the whole batch.
		for (ContactInfo packet : contacts) {
			try {
				addContact(packet);
			} catch (PersistException e) {
				Logger.e(e.getMessage(), e);
			}
		}
		fireContactListener();
	}

	private void fireContactListener() {
		// A new main-looper handler posts one message, so listeners run on the UI thread even when
		// this is reached from the daemon thread in refreshContactAndGroup(); callers return
		// before listeners run.
		new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				listeners.fireListener(new EventListenerList.ListenerCallable<ContactListener>() {
					public void call(ContactListener contactListener) {
						contactListener.onFriendsChanged(ContactService.this);
					}
				});
			}
		}.sendEmptyMessage(0);
	}

	/**
	 * 获取有效的联系人
	 */
	public List<Contact> findAvailableContact() {
		List<Contact> l;
		try {
			// Returns valid rows in ascending head-letter order; a query failure is logged and
			// gives an empty unmodifiable list.
			l = Collections.unmodifiableList(application.getEntityManager()
					.query(Contact.class,
							QueryWhereUtil.toWhereClause("VALID"),
							new Object[] { Integer.valueOf(1) },
							"HEADLETTER ASC "));
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
			l = Collections.unmodifiableList(new ArrayList<Contact>(0));
		}
		return l;
	}

	public List<String> findFriendIds() {
		List<String> rt;
		try {
			// No ordering is passed, so ids come back in whatever order the query returns; a
			// failure yields an empty unmodifiable list without logging.
			List<Contact> fs = application.getEntityManager().query(
					Contact.class,
					QueryWhereUtil.toWhereClause("FRIEND"),
					new Object[] { Integer.valueOf(1) }, null);
			rt = new ArrayList<String>();
			for (Contact c : fs) {
				if ((c != null) && (c.getImNumber() != null)) {
					rt.add(c.getImNumber());
				}
			}
		} catch (PersistException e) {
			rt = Collections.unmodifiableList(new ArrayList<String>(0));
		}
		return rt;
	}

	/**
	 * 获取有效的同事
	 */
	public List<Contact> findAvailableWorkmate() {
		List<Contact> l;
		try {
			// Both VALID and WORKMATE must equal 1; the two arguments bind in the same order as
			// the column names.
			l = Collections
					.unmodifiableList(application.getEntityManager().query(
							Contact.class,
							QueryWhereUtil.toWhereClause("VALID",
									"WORKMATE"),
							new Object[] { Integer.valueOf(1),
									Integer.valueOf(1) },
							"HEADLETTER"));
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
			l = Collections.unmodifiableList(new ArrayList<Contact>(0));
		}
		return l;
	}

	public boolean workmate(String contactId) {
		try {
			// A missing row and a lookup failure both give false.
			Contact contact = application.getEntityManager().get(Contact.class,
					contactId);
			if (contact != null && contact.getWorkmate()) {
				return true;
			}
		} catch (PersistException e) {
		}
		return false;
	}

	public boolean friend(String contactId) {
		try {
			Contact contact = application.getEntityManager().get(Contact.class,
					contactId);
			if (contact != null && contact.getFriend()) {
				return true;
			}
		} catch (PersistException e) {
		}
		return false;
	}

	/**
	 * 获取联系人名字
	 */
	public String getContactShowName(String contactId) {
		// A null id or a missing row gives "", while a lookup failure falls back to the id itself.
		String name = "";
		try {
			if (contactId == null) {
				return name;
			}
			Contact contact = application.getEntityManager().get(Contact.class,
					contactId);
			name = getContactShowName(contact);
		} catch (PersistException e) {
			name = contactId;
		}
		return name;
	}

	/**
	 * 获取联系人部门
	 */
	public String getContactOrgName(String contactId) {
		String name = "";
		try {
			// Like the show-name lookup, a null id or a missing row gives "" and a lookup failure
			// returns the id.
			if (contactId == null) {
				return name;
			}
			Contact contact = application.getEntityManager().get(Contact.class,
					contactId);
			if (contact == null)
				return name;
			name = contact.getGroupName();
		} catch (PersistException e) {
			name = contactId;
		}
		return name;
	}

	/**
	 * 通过imNumber获取联系人
	 */
	public Contact getContact(String contactId) throws PersistException {
		// PersistException is caught inside, so a failed lookup returns null just like a missing
		// row, despite the declared throws.
		if (contactId == null) {
			return null;
		}
		Contact contact = null;
		try {
			contact = application.getEntityManager().get(Contact.class,
					contactId);
			if (contact == null) {
				contact = null;
			}
		} catch (PersistException e) {
		}
		return contact;
	}

	public String getContactShowName(Contact contact) {
		// Workmates show their real name; other contacts show the remark when it is non-empty,
		// else the nickname. For example, a friend with remark "" and nickname "Tom" shows "Tom".
		if (contact == null) {
			return "";
		}
		if (contact.getWorkmate()) {
			return contact.getName();
		}
		if (TextUtils.isEmpty(contact.getRemark())) {
			return contact.getNickName();
		}
		return contact.getRemark();
	}

	public String getMyName() {
		String name;
		// Company accounts show the company user name; all other accounts fall back to the account
		// user name.
		if (application.getUserPreference().getUserInfo()
				.isEnableCompanyAccount()) {
			name = application.getUserPreference().getUserInfo()
					.getCompanyUserName();
		} else {
			name = getMyNickName();
		}
		return name;
	}

	public String getMyNickName() {
		// Any failure while reading the preference, including an Error, yields "".
		String userName = "";
		try {
			userName = application.getUserPreference().getUserInfo()
					.getUserName();
		} catch (Exception e) {
		} catch (Throwable e) {
		}
		return userName;
	}

	public String getMyImNumber() {
		return application.getUserPreference().getUserId();
	}

	public String getMyImNumberForShow() {
		String showNum = getMyImNumber();
		// Inserts a space after the fourth character for display, e.g. "12345678" becomes "1234
		// 5678"; ids of four characters or fewer are returned unchanged.
		if (showNum.length() > 4) {
			StringBuffer sfNum = new StringBuffer();
			sfNum.append(showNum.substring(0, 4));
			sfNum.append(" ");
			sfNum.append(showNum.substring(4, showNum.length()));
			showNum = sfNum.toString();
		}
		return showNum;
	}

	private void addContact(ContactInfo contactInfo) throws PersistException {
		// Merges one server entry into the table, then marks any pending new-friend entry for the
		// same id as finished.
		Contact contact = application.getEntityManager().get(Contact.class, contactInfo.getId());
		// For a row that already exists and is valid, only the fields of the incoming role are
		// overwritten and that role flag is set. A workmate who is then received as a friend
		// therefore keeps both roles.
		if ((contact != null) && (contact.getValid())) {
			contact.setValid(true);
			contact.setPhotoHash(contactInfo.getPhotoHash());
			if (contactInfo.isWorkmate()) {
				contact.setMobile(contactInfo.getMobilePhone());
				contact.setEmail(contactInfo.getEmail());
				contact.setWorkmate(true);
				contact.setDepartmentName(contactInfo.getGroup());
				contact.setName(contactInfo.getName());
			} else {
				contact.setFriend(true);
				contact.setNickName(contactInfo.getNickName());
				contact.setRemark(contactInfo.getRemarkName());
				contact.setMobile(contactInfo.getMobilePhone());
				contact.setEmail(contactInfo.getEmail());
			}
			// The head letter is recomputed from the row's show name after the name fields have
			// been set.
			contact.setHeadLetter(getHeadLetter(contact.getShowName()));
			application.getEntityManager().update(contact);
		} else {
			// A missing or invalid row has every field replaced from the packet, and the friend
			// and workmate flags are set as opposites. An invalid row keeps its key and is
			// updated, while a missing one is inserted.
			boolean exist = false;
			if (contact == null) {
				contact = new Contact();
			} else {
				exist = true;
			}
			contact.setImNumber(contactInfo.getId());
			contact.setDepartmentName(contactInfo.getGroup());
			contact.setEmail(contactInfo.getEmail());
			contact.setFriend(!contactInfo.isWorkmate());
			contact.setMobile(contactInfo.getMobilePhone());
			contact.setName(contactInfo.getName());
			contact.setNickName(contactInfo.getNickName());
			contact.setPhotoHash(contactInfo.getPhotoHash());
			contact.setRemark(contactInfo.getRemarkName());
			contact.setValid(true);
			contact.setWorkmate(contactInfo.isWorkmate());
			contact.setHeadLetter(getHeadLetter(contact.getShowName()));
			if (exist) {
				application.getEntityManager().update(contact);
			} else {
				application.getEntityManager().persist(contact);
			}
			Logger.d("Contact Added : " + contact.getImNumber());
		}
		// New-friend listeners fire only when the update changed at least one row; a failure here
		// is logged separately, so the contact save above still stands.
		try {
			ImNewFriend imNewFriend = application.getEntityManager().get(ImNewFriend.class,
					contactInfo.getId());
			if (imNewFriend != null) {
				imNewFriend.setState(NewFriendState.finish);
				imNewFriend.setUnread(false);
				if (application.getEntityManager().update(imNewFriend) > 0) {
					application.getNewFriendService().fireNewFriendListener();
				}
			}
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}

	}

	private String getHeadLetter(String showName) {
		// Returns "#" when the name is empty or HeadLetterUtil gives nothing for its first
		// character; otherwise returns the helper's result upper-cased, e.g. "a" becomes "A".
		String headLetter = "#";
		if (TextUtils.isEmpty(showName))
			return headLetter;
		if (showName.length() < 1)
			return headLetter;
		String firstLetter = showName.substring(0, 1);
		headLetter = HeadLetterUtil.getHeadLetter(firstLetter);
		if (!TextUtils.isEmpty(headLetter)) {
			headLetter = headLetter.toUpperCase();
		}
		if (TextUtils.isEmpty(headLetter)) {
			headLetter = "#";
		}
		return headLetter;
	}

	/**
	 * 移除好友联系人
	 */
	public void removeContactFromFriend(String contactId)
			throws PersistException {
		// Contacts that are only friends are deleted entirely through removeContact; workmates
		// keep their row with just the friend flag cleared. A missing row does nothing and
		// notifies no one.
		Contact contact = application.getEntityManager().get(Contact.class, contactId);
		if (contact == null)
			return;
		if (!contact.getWorkmate()) {
			removeContact(contactId);
		} else {
			contact.setFriend(false);
			application.getEntityManager().update(contact);
			fireContactListener();
		}
	}

	/**
	 * 移除同事
	 */
	public void removeContactFromColleague(String contactId)
			throws PersistException {
		// Counterpart of the friend removal: a row that is also a friend keeps its nickname and
		// remark, but its company name, department and workmate flag are cleared.
		Contact contact = application.getEntityManager().get(Contact.class, contactId);
		if (contact == null)
			return;
		if (!contact.getFriend()) {
			removeContact(contactId);
		} else {
			contact.setName(null);
			contact.setWorkmate(false);
			contact.setDepartmentName(null);
			application.getEntityManager().update(contact);
			fireContactListener();
		}
	}

	public void removeContact(String contactId) throws PersistException {
		// Deletes the row, notifies listeners, drops the single chat from recent chats, then
		// deletes the new-friend entry; an exception from any step skips the steps after it.
		application.getEntityManager().delete(Contact.class, contactId);
		fireContactListener();
		application.getRecentChatService().removeRecentSingleChat(contactId);
		application.getEntityManager().delete(ImNewFriend.class, contactId);
		application.getNewFriendService().fireNewFriendListener();
	}

	/**
	 * 修改昵称
	 */
	public void updateNickName(String contactId, String nickName)
			throws PersistException {
		// A missing contact is ignored; otherwise the nickname and head letter are written as a
		// column update keyed by IM number.
		Contact contact = application.getEntityManager().get(Contact.class, contactId);
		if (contact == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("NICK_NAME", nickName);
		// The head letter comes from the show name with the new nickname applied.
		contact.setNickName(nickName);
		values.put("HEADLETTER",
				getHeadLetter(contact.getShowName()));
		// Listeners fire only if a row changed, but the recent chat subject below is renamed
		// regardless.
		if (application.getEntityManager().update(Contact.class, values,
				QueryWhereUtil.toWhereClause("IM_NUMBER"),
				new Object[] { contactId }) > 0) {
			fireContactListener();
		}
		application.getRecentChatService().updateRecentSubject(
				new RecentChatId("S", "", contactId),
				nickName);
	}

	public void updatePersonalInfo(ContactInfo[] packets)
			throws PersistException {
		for (ContactInfo packet : packets) {
			// Only mobile and email are refreshed, and ids with no local row are skipped. An
			// exception ends the loop and skips the final notification.
			Contact contact = application.getEntityManager().get(Contact.class, packet.getId());
			if (contact == null) {
				continue;
			}
			contact.setMobile(packet.getMobilePhone());
			contact.setEmail(packet.getEmail());
			application.getEntityManager().update(contact);
			// When the packet describes the current user, the stored profile mobile is updated as
			// well.
			if (packet.getId().equals(getMyImNumber())) {
				application.getUserPreference().updateMobile(
						packet.getMobilePhone());
			}
		}
		this.fireContactListener();
	}

	public void removeColleagues() {
		try {
			// Deletes every row with WORKMATE set, including those that are also friends.
			application.getEntityManager().delete(Contact.class,
					QueryWhereUtil.toWhereClause("WORKMATE"),
					new Object[] { Integer.valueOf(1) });
			fireContactListener();
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
	}

	public void updateCompanyInfo(ContactInfo[] contacts)
			throws PersistException {
		for (ContactInfo contactInfo : contacts) {
			// Only rows that exist locally and are workmates are updated; friend-only rows are
			// left as they are.
			Contact contact = application.getEntityManager().get(Contact.class, contactInfo.getId());
			if ((contact == null) || (contactInfo == null)
					|| (contactInfo == null)) {
				continue;
			}
			if (!contact.getWorkmate()) {
				continue;
			}
			// The recent chat subject is renamed only when both the old and new names are non-null
			// and differ.
			if ((contactInfo.getName() != null)
					&& (contact.getName() != null)
					&& !contactInfo.getName().equals(contact.getName())) {
				application.getRecentChatService().updateRecentSubject(
						new RecentChatId("S", "",
								contact.getImNumber()), contactInfo.getName());
			}
			contact.setDepartmentName(contactInfo.getGroup());
			contact.setName(contactInfo.getName());
			application.getEntityManager().update(contact);
			// If the row is the current user's, the company name in the user preference follows
			// the new name.
			if (contact.getImNumber().equals(
					application.getUserPreference().getUserId())) {
				application.getUserPreference().updateCompanyName(
						contact.getName());
			}
		}
		fireContactListener();
	}

	public void refreshContactAndGroup(Command result) throws Exception {
		// Attribute 1 goes through ZipUtil.zip2Byte and is then read as three blocks, each an int
		// length followed by that many bytes: contacts, groups, then icon hashes. The buffer is
		// sequential, so the blocks must be read in this order.
		byte[] b = ZipUtil.zip2Byte(result.getByteArrayAttribute(1));
		PacketBuffer packetBuff = new PacketBuffer(b);
		int contactsByteLen = packetBuff.getInt();
		byte[] contactsByteData = packetBuff.getBytes(contactsByteLen);
		PacketBuffer contactsBuff = new PacketBuffer(contactsByteData);
		ContactInfo[] contacts = ContactInfo.decodeContacts(contactsBuff);
		if (contacts != null) {
			application.getContactService().addContactsFromContactInfo(contacts);
		}

		int groupsByteLen = packetBuff.getInt();
		byte[] groupsByteData = packetBuff.getBytes(groupsByteLen);
		GroupInfo[] groups = GroupInfo.decodeGroups(groupsByteData);
		if (groups != null) {
			application.getGroupService().addGroupsFromGroupInfos(groups);
		}

		int iconsByteLen = packetBuff.getInt();
		byte[] iconsByteData = packetBuff.getBytes(iconsByteLen);
		PacketBuffer iconsBuff = new PacketBuffer(iconsByteData);
		IconHash[] iconHashs = IconHash.decode(iconsBuff);
		IconService iconService = application.getIconService();
		// Icon entries with an empty user id or hash are skipped; the rest update the icon
		// service.
		for (IconHash iconHash : iconHashs) {
			if (iconHash == null
					|| TextUtils.isEmpty(iconHash.getUserId())
					|| TextUtils.isEmpty(iconHash.getHash())) {
				continue;
			}
			iconService.updateIcon(iconHash);
		}
	}

	public void refreshContactAndGroup() {
		// Parsing and database writes for a successful result run on a new daemon thread rather
		// than the callback thread; failures are only logged.
		application.getContactService().refreshContactAndGroup(
				new SuccessCallback<Command>() {
					public void onResult(final Command result) {
						Thread t = new Thread() {
							public void run() {
								try {
									application
											.getContactService()
											.refreshContactAndGroup(result);
								} catch (Exception e) {
									Logger.e(e.getMessage(), e);
								}
							}

						};
						t.setDaemon(true);
						t.start();
					}
				}, new FailureCallback() {
					public void onFailure(Throwable t) {
						Logger.e(t.getMessage(), t);
					}
				});
	}

	public void refreshContactAndGroup(SuccessCallback<Command> success,
			FailureCallback failure) {
		// Sends the refresh command with no attributes; the result is handled by the given
		// callbacks.
		Invoke invoke = new Invoke(application, null);
		invoke.getDefaultCommandCall().commandInvoke(
				CmdId.refresh_Contact_And_Groups, null, success, failure);
	}

	public void removeFriend(final String imNumber,
			SuccessCallback<Command> success, FailureCallback failure) {
		Invoke ci = new Invoke(application);
		// Only sends the request, with the IM number as attribute 1; the local row is not changed
		// here.
		ci.getDefaultCommandCall().commandInvoke(CmdId.remove_Contact,
				new AttributeInit() {
					@Override
					public void init(Command command) {
						command.setStringAttribute(1, imNumber);
					}
				}, success, failure);
	}

	public void updateFriendRemark(final String imNumber,
			final String remarkName, SuccessCallback<Command> success,
			FailureCallback failure) {
		Invoke ci = new Invoke(application);
		// Sends the IM number as attribute 1 and the new remark as attribute 2.
		ci.getDefaultCommandCall().commandInvoke(CmdId.update_Contact_Remark,
				new AttributeInit() {
					@Override
					public void init(Command command) {
						command.setStringAttribute(1, imNumber);
						command.setStringAttribute(2, remarkName);
					}
				}, success, failure);
	}

	public void getContactDetials(final Activity activity,
			final String imNumber, SuccessCallback<Command> success,
			FailureCallback failure) {
		// Uses the given activity as the Invoke context, whereas the other requests pass the
		// application.
		Invoke invoke = new Invoke(activity);
		invoke.getDefaultCommandCall().commandInvoke(CmdId.get_Contact,
				new AttributeInit() {
					@Override
					public void init(Command command) {
						command.setStringAttribute(1, imNumber);
					}
				}, success, failure);
	}

	public void initVisibiliContactInfo(Notification command) {
		// Attribute 1 is the current user's flag, where 1 means true. Attribute 2 holds a short
		// count followed by that many string and byte pairs, one per contact.
		int selfPremision = command.getByteAttribute(1);
		updateVCI(application.getContactService().getMyImNumber(),
				selfPremision == 1);
		byte[] contactPremision = command.getByteArrayAttribute(2);
		PacketBuffer buffer = new PacketBuffer(contactPremision);
		int contactCount = buffer.getShort();
		for (int i = 0; i < contactCount; i++) {
			try {
				String imNumber = buffer.getString();
				int premision = buffer.getByte();
				updateVCI(imNumber, premision == 1);
			} catch (ProtocolException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the flag by IM number; a null id is ignored, and an id with no row changes nothing.
	 * No listener is notified.
	 */
	private void updateVCI(String imNumber, boolean premision) {
		if (imNumber != null) {
			ContentValues values = new ContentValues();
			values.put("VISIBILI_CONTACT_INFO", premision);
			try {
				application.getEntityManager().update(Contact.class, values,
						QueryWhereUtil.toWhereClause("IM_NUMBER"),
						new Object[] { imNumber });
			} catch (PersistException e) {
				Logger.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * Returns false when the current user's row is missing or cannot be read.
	 */
	public boolean openMyVCI() {
		Contact contact = null;
		try {
			contact = application.getEntityManager().get(Contact.class,
					getMyImNumber());
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
		if (contact == null) {
			return false;
		}
		return contact.getVisibiliContactInfo();
	}
}

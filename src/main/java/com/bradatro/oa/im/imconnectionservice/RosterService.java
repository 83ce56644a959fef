/*
 * Keeps the local IM roster in step with the server and the signed-in user, and exposes lookups
 * over it. Queries and writes go through the content provider tables for unified contacts, pending
 * new contacts and icons, and each change sends a broadcast so views can reload. Methods that talk
 * to the server each build a Command from the current user's IM number and hand it to
 * ServiceInvokers, with results arriving through callbacks. The Command-decoding refresh method
 * feeds initContacts, GroupService and refIcon in turn. Icon downloads are queued on one shared
 * single-thread executor, so they run one at a time in the order submitted.
 */
package com.bradatro.oa.im.imconnectionservice;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imactivity.ChatActivity;
import com.bradatro.oa.im.imenum.ContactState;
import com.bradatro.oa.im.imiconmanage.IconInvoke;
import com.bradatro.oa.im.improvider.ImIcon;
import com.bradatro.oa.im.improvider.ImNewContact;
import com.bradatro.oa.im.improvider.ImUnifyContact;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.im.imutil.SharePUtil;
import com.bradatro.oa.model.IconHash;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.CommandCallback;
import com.bradatro.platform.service.FailureCallback;
import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.Command;
import com.syrenia.im.protocol.packet.ContactInfo;
import com.syrenia.im.protocol.packet.GroupInfo;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.packet.PeerId;
import com.syrenia.im.protocol.packet.WaitContactInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.buffer.IoBuffer;

public class RosterService {

    /**
     * Action of the general roster-change broadcast; the ATT_REMOVE_FRIEND and ATT_UPDATE_REMARK
     * extras mark which kind of change caused it.
     */
    public final static  String ROSTER_BROADCAST = "com.bradatro.oa.ROSTER_BROADCAST";

    /**
     * Action of the icon-change broadcast, which carries the affected IM numbers as a String array
     * under ATT_ROSTERS.
     */
    public final static String ROSTER_ICON_BROADCAST = "com.bradatro.oa.ROSTER_ICON_BROADCAST";

    /**
     * Marker extra, put with itself as both key and value, so receivers only need to test that it
     * is present.
     */
    public final static String ATT_REMOVE_FRIEND ="com.bradatro.oa.ROSTER_BROADCAST.remove_friend";

    public final static String ATT_ROSTERS = "com.bradatro.oa.ROSTER_ICON_BRORADCAST.rosters";

    public final static String ATT_UPDATE_REMARK = "com.bradatro.oa.ROSTER_BROADCAST.update_remark";

    /**
     * Sent whenever a pending new-contact row is added or closed.
     */
    public final static String NEW_CONTACT_BROADCAST = "com.bradatro.oa.NEW_CONTACT_BROADCAST";

    /**
     * The context from the first newInstance call; every query, update and broadcast in this class
     * goes through it.
     */
    private Context context = null;

    /**
     * Static and single-threaded, so icon download tasks from every caller run one after another
     * in submission order and never overlap.
     */
    private static ExecutorService photoDownloadService = Executors
            .newSingleThreadExecutor();

    /**
     * Lazily created single instance returned by newInstance.
     */
    private static RosterService ROSTERSERVICE = null;

    /**
     * Creates the instance on the first call only; later calls get the same object, and the
     * context they pass is ignored.
     */
    public static RosterService newInstance(Context context) {
        if (ROSTERSERVICE == null)
            ROSTERSERVICE = new RosterService(context);
        return ROSTERSERVICE;
    }

    private RosterService(Context context) {
        this.context = context;
    }

    /*********************************************************************
     * 当前登陆用户
     *********************************************************************/

    public String getMyImNumber() {
        // Starts empty so the finally block has a value to return even when both lookups fail.
        String user = "";
        try {
            try {
                // Prefers the live connection's user; any exception, such as having no service
                // handler or no connection, drops to the saved preference.
                user = ServiceUtils.getServiceHandler(context).getConnection()
                        .getUser();
            } catch (Exception e) {
                // Fallback reads the number stored under "uuid" in the "savepass" preferences.
                user = new SharePUtil(context,"savepass").getUser("uuid");
            }
        } finally {
            // Returning from finally discards any exception thrown by the fallback, so the caller
            // gets whatever value was last assigned.
            return user;
        }
    }

    public String getMyImNumberForShow() {
        String user = getMyImNumber();
        // Numbers of four characters or fewer come back unchanged.
        if (user.length() > 4) {
            StringBuffer sb = new StringBuffer();
            // Puts one space after the first four characters, e.g. "12345678" becomes "1234 5678".
            sb.append(user.substring(0, 4));
            sb.append(" ");
            sb.append(user.substring(4, user.length()));
            user = sb.toString();
        }
        return user;
    }

    public String getMyName() {
        OaApplication app = (OaApplication) context.getApplicationContext();
        String name = null;
        // With a company account enabled the company user name wins; otherwise the IM nickname is
        // used.
        if (app.getCompanyAccountMgr().isEnableCompanyAccount()) {
            name = app.getCompanyAccountMgr().getCompanyUserName();
        } else {
            name = this.getMyNickName();
        }
        return name;
    }

    public String getMyNickName() {
        String name = "";
        try {
            try {
                // Same pattern as getMyImNumber: live handler first, then the "userName"
                // preference, with the return in finally hiding any fallback exception.
                name = ServiceUtils.getServiceHandler(context).getNickName();
            } catch (Exception e) {
                SharePUtil sharePUtil = new SharePUtil(context,"savepass");
                name = sharePUtil.getNickName("userName");
            }
        } finally {
            return name;
        }
    }

    public String getMyMobilePhone() {
        String phone = "";
        try {
            try {
                // Live mobile number first, then the "mobile_phone" preference.
                phone = ServiceUtils.getServiceHandler(context).getMobile();
            } catch (Exception e) {
                SharePUtil sharePUtil = new SharePUtil(context,"savepass");
                phone = sharePUtil.getUser("mobile_phone");
            }
        } finally {
            return phone;
        }
    }

    /*********************************************************************
     * 运行时联系人信息
     *********************************************************************/

    /*** 获取所有好友IM号 */
    public ArrayList<String> getImFriendImNumber() {
        // Selects rows whose friend column is 1; contacts with an empty IM number are skipped when
        // the list is built.
        String where = CursorUtil.getWhere("friend","1");
        Cursor cursor = context.getContentResolver().query(ImUnifyContact.CONTENT_URI,null, where, null, null);
        ArrayList<ImUnifyContact> contacts = ImUnifyContact.getImUnifyContact(cursor);
        ArrayList<String> imnumbers = new ArrayList<String>();
        for (int i = 0; i < contacts.size(); i++) {
            if (!TextUtils.isEmpty(contacts.get(i).getImNumber())) {
                imnumbers.add(contacts.get(i).getImNumber());
            }
        }
        return imnumbers;
    }

    /*** 获取同事信息 */
    public List<ImUnifyContact> getImUnifyColleagues() {
        // Colleague rows only, i.e. those with colleague = 1; a contact can be both colleague and
        // friend.
        String where = CursorUtil.getWhere("colleague","1");
        Cursor cursor = context.getContentResolver().query(ImUnifyContact.CONTENT_URI,null, where, null, null);
        ArrayList<ImUnifyContact> contacts = ImUnifyContact.getImUnifyContact(cursor);
        return contacts;
    }

    /*** 获取所有联系人 */
    public List<ImUnifyContact> getImAllRoster() {
        // Every contact except those marked OVERDUE, which setUnVailableContacts uses to flag
        // contacts the server no longer reports.
        String where = "state" + " <>\"" + ContactState.OVERDUE.name() + "\" ";
        Cursor cursor = context.getContentResolver().query(ImUnifyContact.CONTENT_URI, null, where, null, null);
        ArrayList<ImUnifyContact> contacts = ImUnifyContact.getImUnifyContact(cursor);
        return contacts;
    }

    /***
     * 获取用户显示名称
     **/

    public String getContactShowName(String imNumber) {
        return getContactShowName(getImUnifyContact(imNumber));
    }

    /**
     * Returns null when no contact is given or none was found for the number.
     */
    public String getContactShowName(ImUnifyContact iuc) {
        if (iuc == null) {
            return null;
        } else {
            // A colleague always shows the company name. Otherwise a non-empty remark beats the
            // nickname: remark "Boss" with nickname "Tom" shows "Boss", and an empty remark shows
            // "Tom".
            return iuc.getColleague() ? iuc.getName() : TextUtils.isEmpty(iuc
                    .getRemark()) ? iuc.getNickName() : iuc.getRemark();
        }
    }

    /*** 获取联系人信息 */
    public ImUnifyContact getImUnifyContact(String imNumber) {
        // Only the first matching row is read, and the cursor is closed in finally on both paths.
        String where = CursorUtil.getWhere("imNumber", imNumber);
        Cursor cursor = context.getContentResolver().query(
                ImUnifyContact.CONTENT_URI, null, where, null, null);
        try {
            if (cursor.moveToNext()) {
                ImUnifyContact contact = ImUnifyContact.getItemContact(cursor);
                return contact;
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /***
     * 尝试是否可以发起新联系人请求
     **/
    public boolean tryAddNewContact(String imNumber) {
        // Type "I" marks a request received from that user, as written by addWaitAcceptContact.
        // While one is pending this returns false, so a new request is not started.
        ImNewContact newContact = ImNewContact.getImNewContact(context.getApplicationContext(), imNumber);
        return !newContact.getType().equals("I");
    }

    /*** 关闭新联系人的提示 */
    public void finishAddContact(String imnumber) {
        // Type "F" marks the request as finished. The row stays in the table, unlike
        // removeNewContact, which deletes it.
        String where = CursorUtil.getWhere("imNumber", imnumber);
        ContentValues cv = new ContentValues();
        cv.put("type","F");
        context.getContentResolver().update(ImNewContact.CONTENT_URI, cv,where, null);
        Intent intent = new Intent(NEW_CONTACT_BROADCAST);
        context.getApplicationContext().sendBroadcast(intent);
    }

    /*** 移除新联系人 */
    public void removeNewContact(String imnumber) {
        String where = CursorUtil.getWhere("imNumber", imnumber);
        context.getContentResolver().delete(ImNewContact.CONTENT_URI, where, null);
    }

    /***
     * 添加一个新联系人（当前登陆用户自己发起添加）
     * **/
    public boolean addNewContact(WaitContactInfo wci) {
        // Deleting any old row for the number first means each user has at most one pending row
        // written through this method.
        removeNewContact(wci.getToUser());
        ImNewContact imContact = new ImNewContact();
        imContact.setImNumber(wci.getToUser());
        imContact.setMobile(wci.getToMobilePhone());
        imContact.setNickName(wci.getToNickName());
        imContact.setPhoto(wci.getToPhoto());
        imContact.setRemark(wci.getRequestRemark());
        imContact.setUnread(false);
        // Type "O" marks a request the current user sent; it is saved as read because the user
        // started it.
        imContact.setType("O");
        imContact.save(context.getApplicationContext());
        Intent intent = new Intent(NEW_CONTACT_BROADCAST);
        context.getApplicationContext().sendBroadcast(intent);
        return true;
    }


    /*** 有人添加当前登录用户 */
    public boolean addWaitAcceptContact(WaitContactInfo wci){
        // Keyed by the requester instead of the target, since here the other user asked to add us.
        removeNewContact(wci.getRequestUser());
        ImNewContact imContact = new ImNewContact();
        imContact.setImNumber(wci.getRequestUser());
        imContact.setMobile(wci.getRequestMobilePhone());
        imContact.setNickName(wci.getRequestNickName());
        imContact.setPhoto(wci.getRequestPhoto());
        imContact.setRemark(wci.getRequestRemark());
        // Saved unread with type "I", which also makes tryAddNewContact return false for this user
        // until the request is closed.
        imContact.setUnread(true);
        imContact.setType("I");
        imContact.save(context.getApplicationContext());
        Intent intent = new Intent(NEW_CONTACT_BROADCAST);
        context.getApplicationContext().sendBroadcast(intent);
        return true;
    }

    /*** 保存联系人到本地数据库 */
    public void addContacts(ContactInfo[] cts) {
        // Inserts unknown contacts and merges known ones, then sends one ROSTER_BROADCAST for the
        // whole batch.
        for (ContactInfo contactInfo : cts) {
            ImUnifyContact contact = getImUnifyContact(contactInfo.getId());
            if (contact == null) {
                contact = new ImUnifyContact();
                contact.setDepartment(contactInfo.getGroup());
                contact.setImNumber(contactInfo.getId());
                contact.setName(contactInfo.getName());
                contact.setMobilePhone(contactInfo.getMobilePhone());
                contact.setEmail(contactInfo.getEmail());
                contact.setRemark(contactInfo.getRemarkName());
                contact.setType("");
                // A new row is either a colleague, when the server says workmate, or a friend,
                // never both. Merges below can later set both flags.
                contact.setFriend(!contactInfo.isWorkmate());
                contact.setColleague(contactInfo.isWorkmate());
                if (contactInfo.getState() != null) {
                    // Maps the protocol state onto ContactState by constant name, so both enums
                    // must share that name or valueOf throws.
                    contact.setState(ContactState.valueOf(contactInfo.getState().name()));
                }
                contact.setNickName(contactInfo.getNickName());
                contact.save(context.getApplicationContext());
            } else {
                // A workmate entry refreshes only company-side fields and sets colleague, leaving
                // the friend flag, remark and state as stored.
                if (contactInfo.isWorkmate()) {
                    contact.setEmail(contactInfo.getEmail());
                    contact.setMobilePhone(contactInfo.getMobilePhone());
                    contact.setName(contactInfo.getName());
                    contact.setNickName(contactInfo.getNickName());
                    contact.setColleague(true);
                    contact.setDepartment(contactInfo.getGroup());
                    contact.update(context.getApplicationContext());
                } else {
                    contact.setNickName(contactInfo.getNickName());
                    contact.setRemark(contactInfo.getRemarkName());
                    if (contactInfo.getState() != null) {
                        contact.setState(ContactState.valueOf(contactInfo.getState().name()));
                    }
                    contact.setFriend(true);
                    contact.update(context.getApplicationContext());
                }
            }
            // Re-read for every contact. Any pending request for this number is closed as
            // finished, since the server now lists the user as a contact.
            ArrayList<String> newContacts = ImNewContact.getAllImNewContactNumber(context);
            if (newContacts.contains(contactInfo.getId())) {
                this.finishAddContact(contactInfo.getId());
            }
        }
        Intent intent = new Intent(ROSTER_BROADCAST);
        context.getApplicationContext().sendBroadcast(intent);
    }

    /*** 初始化远程的联系人 */
    public void initContacts(ContactInfo[] cts) {
        // Order matters: rows are saved first so the following comparison sees the full local
        // roster, including contacts just added.
        addContacts(cts);
        setUnVailableContacts(cts);
    }

    /***
     * 与本地用户对比，当远程用户为空，标识为不可用状态
     */
    public void setUnVailableContacts(ContactInfo[] serviceContacts) {
        // getImAllRoster already leaves out OVERDUE rows, so contacts marked on an earlier call
        // are not examined again.
        List<ImUnifyContact> locContacts = RosterService.newInstance(context).getImAllRoster();
        for (ImUnifyContact locC : locContacts) {
            if (locC == null) continue;
            boolean exist = false;
            // Linear scan of the server list for each local contact; null entries on either side
            // are skipped.
            for (ContactInfo serC : serviceContacts) {
                if (serC == null) continue;
                if (locC.getImNumber().equals(serC.getId())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                notifContactAvailable(locC.getImNumber(), ContactState.OVERDUE);
                // Stops after the first missing contact. If three local contacts are absent on the
                // server, three calls are needed to mark them all.
                return;// 每次只通知一个
            }
        }
    }

    /*** 通知联系人的有效状态 */
    private void notifContactAvailable(String me, ContactState cs) {
        // Writes only the state column and sends no broadcast; initContacts has already sent one
        // through addContacts.
        String where = CursorUtil.getWhere("imNumber", me);
        ContentValues cv = new ContentValues();
        cv.put("state", cs.name());
        context.getContentResolver().update(ImUnifyContact.CONTENT_URI, cv, where, null);
    }

    /*** 是否是同事 */
    public boolean isColleague(String im) {
        ImUnifyContact c = getImUnifyContact(im);
        // An unknown number counts as not a colleague.
        return c == null ? false : c.getColleague();
    }

    /*** 是否是好友 */
    public boolean isFriend(String im) {
        ImUnifyContact c = getImUnifyContact(im);
        // An unknown number counts as not a friend.
        return c == null ? false : c.getFriend();
    }

    /*** 本地修改联系人的备注 */
    public void updateFriendCursorRemark(String userId, String remark) {
        // Changes only the local remark; nothing is sent to the server here. Any failure is logged
        // and swallowed.
        try {
            ContentValues cv = new ContentValues();
            cv.put("remark", remark);
            String where = CursorUtil.getWhere("imNumber", userId);
            context.getContentResolver().update(ImUnifyContact.CONTENT_URI, cv, where, null);
            Intent intent = new Intent(ROSTER_BROADCAST);
            // The extra tells roster receivers this was a remark change, and the second broadcast
            // lets the recent-chat list refresh the shown name.
            intent.putExtra(ATT_UPDATE_REMARK, ATT_UPDATE_REMARK);
            context.sendBroadcast(intent);
            intent = new Intent("broadcast_recentchat");
            context.sendBroadcast(intent);
        } catch (Exception e) {
            LogUtil.print(e);
        }
    }

    /*** 添加联系人请求 */
    public void addFriendRequest(Activity activity, WaitContactInfo wci, CommandCallback result, FailureCallback failure) throws Exception {
        Command cmd = new Command();
        // Every outgoing command in this class uses type 0, comes from the current user and goes
        // to an empty peer id.
        cmd.setCommandType(0);
        cmd.setFrom(new PeerId(this.getMyImNumber()));
        cmd.setTo(new PeerId(""));
        // The request info is encoded into a PacketBuffer. The bytes between the buffer's position
        // and limit are copied into an array and sent as byte attribute 1.
        PacketBuffer pb = new PacketBuffer();
        wci.encode(pb);
        IoBuffer buffer = pb.getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        cmd.setCommandId(200);
        cmd.setByteArrayAttribute(1, bytes);
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        // Runs against the given activity, which also supplies the loading text; results go
        // straight to the caller's callbacks.
        serviceInvokers.invoke(activity, cmd, activity.getResources().getString(R.string.loading), result, failure);
    }

    /*** 接受添加人请求处理 */
    public void acceptFriendRequest(final Activity activity, final ImNewContact imNewContact) throws Exception {
        Command cmd = new Command();
        cmd.setCommandType(0);
        cmd.setFrom(new PeerId(this.getMyImNumber()));
        cmd.setTo(new PeerId(""));
        cmd.setCommandId(201);
        // Carries only the requester's IM number.
        cmd.setStringAttribute(1, imNewContact.getImNumber());
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        // Invoked with the stored context, while the activity is only used to open the chat
        // afterwards.
        serviceInvokers.invoke(context, cmd, context.getResources().getString(R.string.loading), new CommandCallback() {
            @Override
            public void onResult(Command result) {
                try {
                    // Only a result of type 1 closes the pending request, shows success and opens
                    // ChatActivity with the contact as "msgOwn". Any other type does nothing.
                    if (result.getCommandType() == 1) {
                        RosterService.newInstance(context).finishAddContact(imNewContact.getImNumber());
                        ToastUtil.showToast(context, 0, context.getResources().getString(R.string.handler_success));
                        Intent intent = new Intent(activity, ChatActivity.class);
                        intent.putExtra("msgOwn", imNewContact.getImNumber());
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    LogUtil.print(e);
                }
            }
        }, new FailureCallback() {

            @Override
            public void onFailure(Throwable e) {
                // Any failure only shows a toast; the pending request row is left as it was.
                ToastUtil.showToast(context, 0, context.getResources().getString(R.string.toast_hand_fail));
            }
        });
    }

    /*** 联系人详情 */
    public void friendDetial(Context context, String im, CommandCallback result, FailureCallback failure) {
        Command cmd = new Command();
        cmd.setCommandType(0);
        cmd.setFrom(new PeerId(this.getMyImNumber()));
        cmd.setTo(new PeerId(""));
        // Sends the contact's IM number as string attribute 1; the reply is handled only by the
        // caller's callback.
        cmd.setCommandId(206);
        cmd.setStringAttribute(1, im);
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        serviceInvokers.invoke(context, cmd,
                context.getResources().getString(R.string.loading), result,
                failure);
    }

    /*** 修改联系人备注 */
    public void updateFriendRemark(Context context, String im,
                                   String newRemark, CommandCallback result, FailureCallback failure) {
        Command cmd = new Command();
        cmd.setCommandType(0);
        cmd.setFrom(new PeerId(this.getMyImNumber()));
        cmd.setTo(new PeerId(""));
        // Sends the contact number and new remark as attributes 1 and 2. No local row changes
        // here; updateFriendCursorRemark is the local counterpart.
        cmd.setCommandId(207);
        cmd.setStringAttribute(1, im);
        cmd.setStringAttribute(2, newRemark);
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        serviceInvokers.invoke(context, cmd,
                context.getResources().getString(R.string.loading), result,
                failure);
    }

    /*** 修改个人的名字 */

    public void updateMyNickName(String newName, CommandCallback result,
                                 FailureCallback failure) {
        Command cmd = new Command();
        cmd.setCommandType(0);
        cmd.setFrom(new PeerId(this.getMyImNumber()));
        cmd.setTo(new PeerId(""));
        // Sends the new nickname as attribute 1 and leaves local data unchanged.
        cmd.setCommandId(208);
        cmd.setStringAttribute(1, newName);
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        serviceInvokers.invoke(context, cmd,
                context.getResources().getString(R.string.loading), result,
                failure);
    }

    /*** 删除联系人 */
    public void removeFriend(String im, CommandCallback result,
                             FailureCallback failure) {
        Command cmd = new Command();
        cmd.setCommandType(0);
        cmd.setFrom(new PeerId(this.getMyImNumber()));
        cmd.setTo(new PeerId(""));
        // Asks the server to remove the contact. The local row is left as it is and is handled by
        // the removeContact* methods.
        cmd.setCommandId(209);
        cmd.setStringAttribute(1, im);
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        serviceInvokers.invoke(context, cmd,
                context.getResources().getString(R.string.loading), result,
                failure);
    }

    /*** 远程刷新联系人和群组 */
    public void refreshContactAndGroup(
            CommandCallback result, FailureCallback failure) {
        Command cmd = new Command();
        cmd.setCommandType(0);
        cmd.setFrom(new PeerId(this.getMyImNumber()));
        cmd.setTo(new PeerId(""));
        // Carries no attributes. The reply is passed to the caller's callback and can be decoded
        // by the one-argument overload below.
        cmd.setCommandId(214);
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        serviceInvokers.invoke(context, cmd, context.getResources().getString(R.string.loading), result, failure);
    }

    /*** 处理远程刷新联系人和群组 */
    public void refreshContactAndGroup(Command result) throws Exception {
        // 处理联系人
        byte[] dataContacts = (byte[]) result.getByteArrayAttribute(1);
        // Attribute 1 holds encoded contacts. A null decode result skips the roster step without
        // stopping groups and icons.
        PacketBuffer buffer = new PacketBuffer(dataContacts);
        ContactInfo[] contactArr = ContactInfo.decodeContacts(buffer);
        if (contactArr != null)
            RosterService.newInstance(context).initContacts(contactArr);
        // 处理群组
        byte dataInitGroup[] = (byte[]) result.getByteArrayAttribute(2);
        // Attribute 2 holds encoded groups, passed on to GroupService.
        GroupInfo[] groups = GroupInfo.decodeGroups(dataInitGroup);
        if (groups != null)
            GroupService.newGroupService(context).initGroups(groups);
        // 处理icon
        byte icons[] = (byte[]) result.getByteArrayAttribute(3);
        // Attribute 3 holds icon hashes. Each entry with both a user id and a hash goes through
        // refIcon, which decides whether a download is needed.
        IconHash[] iconHash = IconHash.decode(new PacketBuffer(icons));
        for (IconHash item : iconHash) {
            if (item != null && !TextUtils.isEmpty(item.getUserId())
                    && !TextUtils.isEmpty(item.getHash())) {
                refIcon(item);
            }
        }
    }

    /*** 移除同事 */
    public void removeColleagues(String domain) {
        // 移除同事并更新
        String where = CursorUtil.getWhere("colleague","1");
        // Deletes every colleague row, including contacts that are also friends, then tells the
        // roster to reload.
        context.getContentResolver().delete(ImUnifyContact.CONTENT_URI, where,null);
        Intent intent = new Intent(ROSTER_BROADCAST);
        context.getApplicationContext().sendBroadcast(intent);
    }

    /*** 从好友关系移除联系人 */
    public void removeContactFromFriend(String userId) {
        ImUnifyContact contact = this.getImUnifyContact(userId);
        if (contact != null) {
            // A pure friend is deleted outright. A contact who is also a colleague keeps the row
            // with the friend flag cleared.
            if (!contact.getColleague()) {
                this.removeContact(userId);
            } else {
                contact.setFriend(false);
                contact.update(context);
            }
            // Sent on both branches; the delete branch has already sent the same broadcast from
            // removeContact.
            Intent intent = new Intent(ROSTER_BROADCAST);
            intent.putExtra(ATT_REMOVE_FRIEND,ATT_REMOVE_FRIEND);
            context.getApplicationContext().sendBroadcast(intent);
        }
    }

    /*** 从同事关系移除联系人 */
    public void removeContactFromColleague(String userId) {
        ImUnifyContact contact = this.getImUnifyContact(userId);
        if (contact != null) {
            // The mirror of removeContactFromFriend. A contact who is still a friend keeps the row
            // but loses the name, department and colleague flag.
            if (!contact.getFriend()) {
                this.removeContact(userId);
            } else {
                contact.setName(null);
                contact.setColleague(false);
                contact.setDepartment(null);
                contact.update(context);
            }
            Intent intent = new Intent(ROSTER_BROADCAST);
            intent.putExtra(ATT_REMOVE_FRIEND,ATT_REMOVE_FRIEND);
            context.getApplicationContext().sendBroadcast(intent);
        }

    }

    /*** 从通讯表中移除一个联系人 */
    public void removeContact(String userId) {
        // 从联表中移除，从新连续表中移除 从消息联系人移除
        String where = CursorUtil.getWhere("imNumber", userId);
        // Deletes the unified contact row, broadcasts, then clears the recent chat and the pending
        // new-contact row for the same number, so no list still shows the user.
        context.getContentResolver().delete(ImUnifyContact.CONTENT_URI, where,null);

        Intent intent = new Intent(ROSTER_BROADCAST);
        intent.putExtra(ATT_REMOVE_FRIEND, ATT_REMOVE_FRIEND);
        context.getApplicationContext().sendBroadcast(intent);
        RecentChatService chatService = RecentChatService.newRecentChatService(context);
        chatService.removeContactChat(userId);
        ImNewContact.remove(context, userId);
    }

    /*** 更新公司信息 */
    public void updateCompanyInfo( ContactInfo[] contacts) {
        for (ContactInfo cinfo : contacts) {
            ImUnifyContact contact = getImUnifyContact(cinfo.getId());
            // Only existing colleague rows are updated; numbers with no row or non-colleague rows
            // are skipped.
            if (contact != null && contact.getColleague()) {
                contact.setDepartment(cinfo.getGroup());
                contact.setName(cinfo.getName());
                contact.update(context);
                // When the updated row is the current user's own, the company account name is
                // updated as well.
                if (contact.getImNumber().equals(getMyImNumber())) {
                    CompanyAccountMgr.updateCompanyName(context, contact.getImNumber(), contact.getName());
                }
            }
        }
        Intent intent = new Intent(ROSTER_BROADCAST);
        context.getApplicationContext().sendBroadcast(intent);
    }

    /*** 修改名字 */
    public void updateNickName(String userId, String nickName) {
        ImUnifyContact contact = this.getImUnifyContact(userId);
        // A number with no local row is ignored and no broadcast is sent.
        if (contact != null) {
            ContentValues cv = new ContentValues();
            // Only the nickname column is written, so remark, state and flags stay as they are.
            cv.put("nickName", nickName);
            String where = CursorUtil.getWhere("imNumber", userId);
            context.getContentResolver().update(ImUnifyContact.CONTENT_URI, cv,where, null);
            Intent intent = new Intent(ROSTER_BROADCAST);
            intent.putExtra(ATT_UPDATE_REMARK, ATT_UPDATE_REMARK);
            context.getApplicationContext().sendBroadcast(intent);
            intent = new Intent("broadcast_recentchat");
            context.sendBroadcast(intent);
        }
    }

    /*** 获取联系人的图片信息 */
    public ImIcon getContactIcon(String userId) {
        ImIcon icon = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ImIcon.CONTENT_URI, null, CursorUtil.getWhere("imNumber", userId),
                    null, null);
            // Returns null when the number has no icon row; only the first row is read.
            if (cursor.moveToNext()) {
                icon = new ImIcon();
                icon.setImNumber(cursor.getString(cursor
                        .getColumnIndex("imNumber")));
                icon.setLocCrc(cursor.getString(cursor
                        .getColumnIndex("locCrc")));
                String state = cursor.getString(cursor
                        .getColumnIndex("state"));
                // A missing or empty state is read as INIT; a non-empty value must match an
                // ImIcon.ContactIconState name.
                if (!TextUtils.isEmpty(state))
                    icon.setState(ImIcon.ContactIconState.valueOf(state));
                else
                    icon.setState(ImIcon.ContactIconState.INIT);
                icon.setPhotoUrl(cursor.getString(cursor
                        .getColumnIndex("photoUrl")));
                // A null CRC becomes empty so callers can compare it with equals without a null
                // check.
                if (icon.getLocCrc() == null)
                    icon.setLocCrc("");
            }
        } finally {
            CursorUtil.close(cursor);
        }
        return icon;
    }

    /*** 更新联系人照片 */
    public void updateContactPhoto(String userId,
                                   String crc, byte[] photoData) {
        // Normalised so the equals comparison below never runs on null.
        if (crc == null)
            crc = "";
        ImIcon icon = getContactIcon(userId);
        // With no row yet, the image is saved under a random UUID name and the row is marked SET,
        // which stops startContactIconDownload from downloading it again.
        if (icon == null) {
            icon = new ImIcon();
            icon.setImNumber(userId);
            icon.setLocCrc(crc);
            icon.setState(ImIcon.ContactIconState.SET);
            icon.setPhotoUrl(IconInvoke.saveIconBitmap(UUID.randomUUID().toString(), photoData));
            icon.save(context);
            Intent  intent = new Intent(ROSTER_ICON_BROADCAST);
            intent.putExtra(ATT_ROSTERS, new String[] { userId });
            context.getApplicationContext().sendBroadcast(intent);
        } else {
            // An existing icon is replaced only when the CRC differs. Same CRC means nothing is
            // written and no broadcast is sent. The state column is not changed here.
            if (!crc.equals(icon.getLocCrc())) {
                // NOTE 当CRC变化时，修改图片并标识文件URL
                ContentValues cv = new ContentValues();
                cv.put("locCrc", crc);
                cv.put("photoUrl", IconInvoke.saveIconBitmap(UUID.randomUUID().toString(), photoData));
                context.getContentResolver().update(ImIcon.CONTENT_URI, cv,CursorUtil.getWhere("imNumber", userId), null);
                // 图标修改后，清空图标缓存
                Intent it = new Intent("clear_icon_cash");
                it.putExtra("att_clear_icon_cash", userId);
                context.sendBroadcast(it);

                Intent   intent = new Intent(ROSTER_ICON_BROADCAST);
                intent.putExtra(ATT_ROSTERS, new String[] { userId });
                context.getApplicationContext().sendBroadcast(intent);
            }
        }
    }

    /*** 更新个人信息 */
    public void updatePersonalInfo(byte[] info) {
        try {
            // Each decoded entry updates mobile and email only on existing colleague rows.
            ContactInfo[] cinfos = ContactInfo.decodeContacts(new PacketBuffer(info));
            for (ContactInfo cinfo : cinfos) {
                ImUnifyContact contact = getImUnifyContact(cinfo.getId());
                if (contact != null && contact.getColleague()) {
                    contact.setMobilePhone(cinfo.getMobilePhone());
                    contact.setEmail(cinfo.getEmail());
                    contact.update(context);
                }
            }
            Intent   intent = new Intent(ROSTER_BROADCAST);
            context.getApplicationContext().sendBroadcast(intent);
        } catch (ProtocolException e) {
            LogUtil.print(e);
        }
    }

    /*** 下载图标 */
    public void downLoadNewContactIcon(String userId, boolean refRosterView) {
        // Same as downLoadIcon.
        downLoadIcon(userId, refRosterView);
    }

    public void startContactIconDownload(final String userId,
                                         final boolean refRosterView) {
        // The lookup and the decision both run on the download thread instead of the caller's.
        // Both callers in this class save an INIT row before queueing, so the lookup finds it.
        photoDownloadService.execute(new Runnable() {
            @Override
            public void run() {
                Log.d("RosterIcon", userId);
                ImIcon imIcon = getContactIcon(userId);
                // Any state other than SET starts a download, so INIT rows are fetched and an icon
                // already stored by updateContactPhoto is not.
                if (imIcon.getState() != ImIcon.ContactIconState.SET) {
                    IconInvoke.startDownLoadIcon(context, imIcon.getImNumber(),refRosterView);
                }
            }
        });
    }

    /**
     * Acts only when the user has no icon row at all; an existing row, in any state, is left
     * alone.
     */
    public void downLoadIcon(String userId, boolean refRosterView) {
        ImIcon imIcon = RosterService.newInstance(context).getContactIcon(userId);
        if (imIcon == null) {
            imIcon = new ImIcon();
            imIcon.setImNumber(userId);
            imIcon.setState(ImIcon.ContactIconState.INIT);
            // The INIT row is saved before the task is queued, so the task's lookup finds it.
            imIcon.save(context);
            startContactIconDownload(userId, refRosterView);
        }
    }

    public void refIcon(IconHash ih) {
        ImIcon ii = getContactIcon(ih.getUserId());
        // No row yet: create it as INIT and queue the state-checked download with roster refresh
        // on.
        if (ii == null) {
            ImIcon imIcon = new ImIcon();
            imIcon.setImNumber(ih.getUserId());
            imIcon.setState(ImIcon.ContactIconState.INIT);
            imIcon.save(context);
            startContactIconDownload(ih.getUserId(), true);
        } else {
            String filePath = ii.getPhotoUrl();
            // A row without a stored file path always gets a download.
            if (TextUtils.isEmpty(filePath)) {
                refIconItem(ih.getUserId());
            } else {
                // A stored file that exists and does not end in ".jpg" is re-fetched only when the
                // local CRC is empty or differs from the server hash. With local "a1" and server
                // "a1", nothing happens.
                if (new File(ii.getPhotoUrl()).exists()
                        && !filePath.endsWith(".jpg")) {
                    if (TextUtils.isEmpty(ii.getLocCrc())
                            || !ii.getLocCrc().equals(ih.getHash())) {
                        refIconItem(ih.getUserId());
                    }
                } else {
                    // A missing file, or one whose path ends in ".jpg", is always downloaded
                    // again.
                    refIconItem(ih.getUserId());
                }
            }
        }
    }

    /**
     * Queues a download on the shared executor without checking the icon state first, unlike
     * startContactIconDownload, and always asks for a roster refresh.
     */
    private void refIconItem(final String userId) {
        photoDownloadService.execute(new Runnable() {

            @Override
            public void run() {
                IconInvoke.startDownLoadIcon(context, userId, true);
            }
        });
    }

}

/*
 * Finds business messages that the server lists but the local database lacks, then asks for them.
 * findAbsentMessages sends a query command on a new thread. callMsgIds waits for the reply,
 * decodes the listed message ids and removes the ids stored locally for the owner and company.
 * sendCommand then requests whatever ids remain. Subclasses supply only the command id, which goes
 * into both commands.
 */
package com.eltetec.services.message.businessofflinemsg.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.client.ImException;
import com.eltetec.client.PacketFilter;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.businessofflinemsg.BusinessOfflineMsg;
import com.eltetec.utils.MyLog;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.invoke.Invoke;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public abstract  class  AbstractBusinessOfflineMsg  implements BusinessOfflineMsg{
	private EltetecApplication application;
	
	protected AbstractBusinessOfflineMsg(EltetecApplication application){
		this.application = application;
	}
	
	protected abstract int getCommandId();
	
	/**
	 * Returns at once, because the round trip and database work run on a new thread for each call;
	 * callMsgIds logs exceptions instead of passing them back to the caller.
	 */
	protected void findAbsentMessages(final String id,final String ownId, final String ownCompId) {
		final Command cmd = new Command();
		cmd.setCommandType(0);
		cmd.setFrom(new PeerId(application.getUserPreference().getUserId()));
		cmd.setTo(new PeerId("", "task-support"));
		cmd.setCommandId(getCommandId());
		// Attribute 1 carries the owner id and attribute 2 the id passed in; sendCommand repeats
		// this layout and adds attributes 3 and 4.
		cmd.setStringAttribute(1, ownId);
		cmd.setStringAttribute(2, id);
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				callMsgIds(cmd,id, ownId, ownCompId);
			}
		};

		Thread x = new Thread(runnable);
		x.start();
	}
	
	private void callMsgIds(final Command cmd ,String  id ,String ownId,String ownCompId) {
		try {
			// Blocks until a reply arrives whose packet id equals this command's id, so replies to
			// other packets are ignored.
			final Command ret = (Command) application.getImService().getConnection().sendPacketAndWait(cmd, new PacketFilter(){
				@Override
				public boolean accept(Packet packet) {
					if (packet instanceof Command) {
						Command r = (Command) packet;
						return r.getId().toString().equals(cmd.getId().toString());
					}
					return false;
				}
			});
			
			if (ret == null) {
				throw new ImException("callback commend is null");
			} else if (ret.getCommandType() == 2) {
				throw new ImException(ret.getStringAttribute(1));
			} else {
				// Attribute 1 holds the number of ids and attribute 2 the packed ids; a null or
				// zero count or an empty array ends the call with nothing sent.
				Integer count = ret.getShortAttribute(1);
				byte[] bytes = ret.getByteArrayAttribute(2);
				if (count != null && bytes != null && count != 0 && bytes.length != 0) {
					PacketBuffer buffer = new PacketBuffer(bytes);
					List<String> allMsgIds = new ArrayList<String>();
					// Reads exactly count UUIDs one after another, so a count of 3 reads three
					// UUIDs from the start of the buffer.
					for (int i = 0; i < count; i++) {
						String curId = buffer.getUUID().toString();
						allMsgIds.add(curId);
					}
					List<UUID> uuidList = findAbsentMsgByAllIds(allMsgIds, findLocalMsgIds(ownId, ownCompId));
					if (uuidList != null) {
						sendCommand(uuidList,id,ownId);
					}
				}
			}

		} catch (Exception e) {
			MyLog.print(application.getApplicationContext(),"find business msg error : COMMAND_ID = 60 "+ e.getMessage());
		}
	}
	
	/**
	 * Returns the server ids not found locally, in server order; for all [a, b, c] and local [b]
	 * it returns the UUIDs of a and c. Every id is compared against the whole local list, so cost
	 * grows with the product of both sizes.
	 */
	private List<UUID> findAbsentMsgByAllIds(List<String> allMsgIds, List<String> localMsgIds) {
		
		List<UUID> ret = new ArrayList<UUID>();
		
		int allSize = allMsgIds.size();
		int locSize = localMsgIds.size();

		for (int i = 0; i < allSize; i++) {
			boolean exit = false;
			for (int j = 0; j < locSize; j++) {
				if (allMsgIds.get(i).equals(localMsgIds.get(j))){
					exit = true;
					break;
				}
			}
			if (!exit){
				ret.add(UUID.fromString(allMsgIds.get(i)));
			}
		}
		return ret;
	}
	
	private void sendCommand(List<UUID> uuidList,String  id ,String ownId) {
		if(uuidList == null || uuidList.size() == 0) return ;
		
		PacketBuffer buffer = new PacketBuffer();
		for (UUID msgId : uuidList) {
			buffer.writeUUID(msgId);
		}
		Command cmd = new Command();
		cmd.setCommandType(0);
		cmd.setFrom(new PeerId(application.getUserPreference().getUserId()));
		cmd.setTo(new PeerId("", "task-support"));
		cmd.setCommandId(getCommandId());
		cmd.setStringAttribute(1, ownId);
		cmd.setStringAttribute(2, id);
		// Attribute 3 holds the UUID count and attribute 4 the UUIDs packed in list order.
		cmd.setShortAttribute(3, uuidList.size());
		cmd.setByteArrayAttribute(4, buffer.toByteArray());
		new Invoke(application.getApplicationContext()).sendCommand(cmd);
	}
	
	private List<String> findLocalMsgIds(String  ownId,String ownCompId)throws Exception {
		SQLiteOpenHelper db = application.getEntityManager().getDb();
		Cursor cursor = null;
		try {
			String whereClause = QueryWhereUtil.toWhereClause("OWN_ID","OWN_CMP_ID");
			Object[] whereArgs = new String[]{ownId,ownCompId};
			StringBuilder where = new StringBuilder();
			// The two extra slots hold the user id and login site, which appendUidAndSid places
			// ahead of the owner and company ids.
			String[] args = new String[whereArgs.length + 2];
			appendUidAndSid(whereClause, whereArgs, application, where, args);
			cursor = db.getReadableDatabase().query("MESSAGE_PROPS", new String[] { "MSG_ID" }, where.toString(), args, null, null, null, null);
			if (cursor == null) {
				return null;
			}
			List<String> tList = new ArrayList<String>();
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("MSG_ID"));
				if (id != null && id.length() > 0)
					tList.add(id);
			}
			return tList;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Fills args in placeholder order: user id, login site, then each whereArgs value from index 2
	 * onward, so args must be whereArgs.length + 2 long.
	 */
	private  void  appendUidAndSid(String whereClause, Object[] whereArgs,EltetecApplication  application ,StringBuilder where ,String[] args) {
		// UID, SID
		where.append(" UID =? AND SID =? ");

		//UID
		args[0] = application.getUserPreference().getUserId();
		//SID
		args[1] = application.getUserPreference().getLoginSite();

		if (!TextUtils.isEmpty(whereClause) && whereArgs != null) {
			 where.append(" AND ").append(whereClause);
			for (int i = 0; i < whereArgs.length; i++) {
				Object arg = whereArgs[i];
				args[i + 2] =  value2Arg(arg);
			}
		}
	}
	
	/**
	 * Turns a query argument into text: a Date becomes its epoch milliseconds and a Boolean
	 * becomes 1 or 0, so true gives 1.
	 */
	private String value2Arg(Object v) {
        return (v == null) ? null
        		: (v instanceof String) ? ((String) v)
        				: (v instanceof Date) ? String.valueOf(((Date) v).getTime())
        						: (v instanceof Number) ? v.toString()
        								: (v instanceof Boolean) ? (Boolean) v ? "1" : "0"
        										: v.toString();
	}
}

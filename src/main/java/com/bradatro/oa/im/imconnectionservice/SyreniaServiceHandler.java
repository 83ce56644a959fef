/*
 * Listens to every incoming packet on one ImConnection. An AuthenticateSuccess packet stores the
 * session extension, mobile and nickname, then releases a one-shot latch that getSessionBind and
 * getMobile wait on for up to 30 seconds. ServerTime packets are passed to the application object.
 * rpcCall sends a Command and blocks until the reply carrying the same packet id arrives. Because
 * the latch opens only once, reset must run before waiting on a new authentication.
 */
package com.bradatro.oa.im.imconnectionservice;

import android.content.Context;

import com.bradatro.oa.OaApplication;
import com.syrenia.im.client.ImConnection;
import com.syrenia.im.client.ImException;
import com.syrenia.im.client.PacketFilter;
import com.syrenia.im.client.PacketListener;
import com.syrenia.im.extension.packet.UserSessionPacketExtension;
import com.syrenia.im.protocol.packet.AuthenticateSuccess;
import com.syrenia.im.protocol.packet.Command;
import com.syrenia.im.protocol.packet.Packet;
import com.syrenia.im.protocol.packet.PeerId;
import com.syrenia.im.protocol.packet.ServerTime;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SyreniaServiceHandler implements
		PacketListener {

	/**
	 * Counted down once per authentication result; reset replaces it with a new closed latch.
	 */
	private CountDownLatch latch = new CountDownLatch(1);
	private boolean sessionBound = false;
	private ImConnection connection;
    private Context context;

    public SyreniaServiceHandler(ImConnection connection,Context context) {
		this.connection = connection;
        this.context=context;
        // Registered in the constructor, so packets are delivered from the moment the handler
        // exists.
        connection.addIncomingPacketListener(this);
	}

	public ImConnection getConnection() {
		return connection;
	}

	/**
	 * Only the latch and the bound flag are reset; session, mobile and nickName keep their
	 * previous values until the next authentication packet.
	 */
	public void reset() {
		latch = new CountDownLatch(1);
		sessionBound = false;
	}

	private UserSessionPacketExtension session;

	/**
	 * Waits up to 30 seconds for authentication to finish.
	 *
	 * @return the bound session, or null if none arrived in time
	 */
	public UserSessionPacketExtension getSessionBind() {
		UserSessionPacketExtension ret = null;
		try {
			if (latch.await(30, TimeUnit.SECONDS)) {
				ret = session;
			}
		} catch (InterruptedException ignored) {
		}
		return ret;
	}

	private String mobile;

	private String nickName;

	@Override
	public void processPacket(ImConnection connection, Packet packet) {
		if (packet instanceof AuthenticateSuccess) {
			AuthenticateSuccess result = (AuthenticateSuccess) packet;
			UserSessionPacketExtension session = (UserSessionPacketExtension) result
					.getPacketExtensions().getExtension(6);
			// Without the session extension the handler counts as unbound, but the latch is still
			// released so waiters return at once instead of waiting 30 seconds.
			if (session == null) {
				sessionBound = false;
				latch.countDown();
			} else {
				sessionBound = true;
				this.mobile = session.getMobile();
				nickName = result.getUserName();
				this.session = session;
				latch.countDown();
			}

		}else if (packet instanceof  ServerTime){
            ServerTime serverTime=(ServerTime)packet;
            // Assumes the application object is an OaApplication; any other type throws
            // ClassCastException here.
            OaApplication oaApplication=(OaApplication)context.getApplicationContext();
            oaApplication.saveServerTime(serverTime.getServerTime());
        }

	}

	/**
	 * Unlike getSessionBind, this returns the stored mobile even after a timeout or interrupt,
	 * which is null if no authentication has arrived.
	 */
	public String getMobile() {
		try {
			latch.await(30, TimeUnit.SECONDS);
		} catch (InterruptedException ignored) {
		}
		return mobile;
	}

	/**
	 * Does not wait on the latch, so it can return null before authentication completes.
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * Puts the command name in string attribute 1 and the optional arg in attribute 2, then blocks
	 * in sendPacketAndWait until the filter accepts a reply.
	 */
	public String rpcCall(String domain, final String command, String arg)
			throws ImException {

		final Command cmd = new Command();
		cmd.setFrom(new PeerId(connection.getUser()));
		cmd.setTo(new PeerId("", domain));
		cmd.setCommandType(0);
		cmd.setCommandId(255);

		cmd.setStringAttribute(1, command);

		if (arg != null) {
			cmd.setStringAttribute(2, arg);
		}

		Command ack = (Command) connection.sendPacketAndWait(cmd,
				new PacketFilter() {

					@Override
					public boolean accept(Packet packet) {
						if ((packet instanceof Command)) {
							Command ret = (Command) packet;
							// Replies are matched by the request's packet id, so other Commands
							// arriving on the connection are ignored.
							return ret.getId().equals(cmd.getId());
						}
						return false;
					}
				});

		// command type 2 marks an error reply
		if (ack.getCommandType() == 2) {
			// On error, attribute 1 carries the error text, the same slot that holds the result on
			// success.
			throw new ImException(ack.getStringAttribute(1));
		}

		return ack.getStringAttribute(1);
	}

	/**
	 * Resolves the target domain from the application's company account, then delegates to the
	 * three-argument call.
	 */
	public String rpcCall(String command, String arg) throws ImException {
		OaApplication oaApplication=(OaApplication)context.getApplicationContext();
		String domain=oaApplication.getCompanyAccountMgr().getCompanyAccountDomain();
		return this.rpcCall(domain,command,arg);
	}
}

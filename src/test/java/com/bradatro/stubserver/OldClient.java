/*
 * Builds the old client's connections to a stub server's v1 port for tests, plus two helpers for
 * the packets those tests send and await. connect fills a fresh ConnectionConfig and hooks an
 * optional listener that copies every incoming packet into the caller's collection. It then
 * records the connection for teardown, and only after that connects. encodedNewGroup gives the
 * byte payload of a one-member group, and answers gives a filter that pairs a reply with its
 * command by id.
 */
package com.bradatro.stubserver;

import com.syrenia.im.client.ConnectionConfig;
import com.syrenia.im.client.ImConnection;
import com.syrenia.im.client.PacketFilter;
import com.syrenia.im.client.PacketListener;
import com.syrenia.im.protocol.packet.Command;
import com.syrenia.im.protocol.packet.GroupInfo;
import com.syrenia.im.protocol.packet.GroupMember;
import com.syrenia.im.protocol.packet.GroupType;
import com.syrenia.im.protocol.packet.Packet;
import com.syrenia.im.protocol.packet.PacketBuffer;

import java.util.Collection;
import java.util.UUID;

/** Test helper: the old client's ImConnection to a stub server's v1 port. */
public final class OldClient {

	private OldClient() {
	}

	/**
	 * A connected ImConnection through host; the packets it hears go into received and the
	 * connection into open, for the test to disconnect, where they are given.
	 */
	public static ImConnection connect(StubServer server, String host, final Collection<? super Packet> received,
			Collection<? super ImConnection> open) throws Exception {
		// Each call gets a random device id, so two connections in one test never share one.
		ConnectionConfig config = new ConnectionConfig();
		config.setServer(host);
		config.setPort(server.v1.getPort());
		config.setDeviceId(UUID.randomUUID());
		config.setClientType(1);
		config.setClientVersion(2);
		config.setIdleTimeout(60);
		config.setPacketResponseTimeout(5000);
		ImConnection c = new ImConnection(config);
		// The listener goes on before connect, so packets that arrive right after connecting are
		// not missed; a null collection means no listener at all.
		if (received != null) {
			c.addIncomingPacketListener(new PacketListener() {
				public void processPacket(ImConnection connection, Packet packet) {
					received.add(packet);
				}
			});
		}
		// Recorded before connect, so a connection whose connect throws is still in open for the
		// test to close.
		if (open != null) {
			open.add(c);
		}
		c.connect();
		return c;
	}

	/** A new personal group named name with the one member, encoded as command 202 carries it. */
	public static byte[] encodedNewGroup(String name, String memberId) throws Exception {
		GroupInfo group = new GroupInfo();
		group.setId("");
		group.setName(name);
		group.setType(GroupType.P);
		GroupMember member = new GroupMember();
		member.setId(memberId);
		group.setMembers(new GroupMember[]{member});
		PacketBuffer encoded = new PacketBuffer();
		group.encode(encoded);
		return encoded.toByteArray();
	}

	/** The reply to cmd: the command of its id. */
	public static PacketFilter answers(final Command cmd) {
		return new PacketFilter() {
			public boolean accept(Packet p) {
				// Matches any Command whose id equals the sent command's id; packets of other
				// types never match.
				return p instanceof Command && ((Command) p).getId().equals(cmd.getId());
			}
		};
	}
}

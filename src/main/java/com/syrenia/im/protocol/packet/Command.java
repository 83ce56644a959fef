/*
 * Peer-to-peer command packet. After the from/to header it carries a one-byte command type, a
 * two-byte command id and a set of typed attributes. The typed getters and setters delegate to
 * that set. createResultCommand builds a reply that keeps the ids and swaps the endpoints.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

/**
 * 命令包
 */
public class Command extends PeerPacket {

	/**
	 * Values for commandType, sent as one byte by encodeBody.
	 */
	public static final int TYPE_CALL = 0;

	public static final int TYPE_RESULT = 1;

	public static final int TYPE_ERROR = 2;

	/**
	 * The packet type, separate from the commandType values above. getPacketType always returns
	 * it.
	 */
	public static final int TYPE_COMMAND = 5;

	/**
	 * The reply keeps the request's id and command id and swaps from and to, so it is addressed
	 * back to the sender. Its attributes start empty, and its type is TYPE_RESULT.
	 */
	public static Command createResultCommand(Command command) {
		Command ret = new Command();
		ret.setCommandId(command.getCommandId());
		ret.setId(command.getId());
		ret.setCommandType(Command.TYPE_RESULT);
		ret.setFrom(command.getTo());
		ret.setTo(command.getFrom());
		return ret;
	}

	private int commandId;

	private int commandType;

	private AttributeSupport attributes;

	public Command() {
		this.commandType = Command.TYPE_CALL;
		// attributes is never null after construction, so decodeBody can fill it and the
		// delegating accessors need no null check.
		this.attributes = new AttributeSupport();
	}

	public int getCommandId() {
		return commandId;
	}

	public void setCommandId(int commandId) {
		this.commandId = commandId;
	}

	public int getCommandType() {
		return commandType;
	}

	public void setCommandType(int commandType) {
		this.commandType = commandType;
	}

	public void setByteArrayAttribute(int key, byte[] value) {
		this.attributes.setByteArrayAttribute(key, value);
	}

	public void setStringAttribute(int key, String value) {
		this.attributes.setStringAttribute(key, value);
	}

	public void setLongAttribute(int key, long value) {
		this.attributes.setLongAttribute(key, value);
	}

	public void setIntAttribute(int key, int value) {
		this.attributes.setIntAttribute(key, value);
	}

	public void setShortAttribute(int key, int value) {
		this.attributes.setShortAttribute(key, value);
	}

	public void setByteAttribute(int key, int value) {
		this.attributes.setByteAttribute(key, value);
	}

	public String getStringAttribute(int key) {
		return this.attributes.getStringAttribute(key);
	}

	public Long getLongAttribute(int key) {
		return this.attributes.getLongAttribute(key);
	}

	public Integer getIntAttribute(int key) {
		return this.attributes.getIntAttribute(key);
	}

	public Integer getShortAttribute(int key) {
		return this.attributes.getShortAttribute(key);
	}

	public Integer getByteAttribute(int key) {
		return this.attributes.getByteAttribute(key);
	}

	public byte[] getByteArrayAttribute(int key) {
		return this.attributes.getByteArrayAttribute(key);
	}

	public void removeAttribute(int key) {
		this.attributes.removeAttribute(key);
	}

	@Override
	public int getPacketType() {
		return TYPE_COMMAND;
	}

	@Override
	public void decodeBody(PacketBuffer buffer) throws ProtocolException {
		decodeFromTo(buffer);
		// The order must match encodeBody: header, then the type byte, then the id short, then the
		// attributes.
		commandType = buffer.getByte();
		commandId = buffer.getShort();
		// decode merges into the existing attribute map, so decoding into a reused Command keeps
		// any earlier keys it does not overwrite.
		attributes.decode(buffer);
	}

	@Override
	public void encodeBody(PacketBuffer buffer) throws ProtocolException {
		encodeFromTo(buffer);
		buffer.writeByte(commandType);
		buffer.writeShort(commandId);
		attributes.encode(buffer);
	}

	/**
	 * The id and both endpoints must be set before this runs, or these dereferences throw
	 * NullPointerException.
	 */
	public void print() {
		System.out.println("ID   --> " + this.getId().toString());
		System.out.println("FROM --> " + this.getFrom().getId() + ", "
				+ this.getFrom().getComponentId());
		System.out.println("TO   --> " + this.getTo().getId() + ", "
				+ this.getTo().getComponentId());
		System.out.println("TYPE --> " + this.getCommandType());
		System.out.println("CMD  --> " + this.getCommandId());
		System.out.println("ATTR --> " + this.attributes.getCount());
		this.attributes.print();
	}
}

/*
 * Command packet for peer exchange: a command type, a command id and an attribute set travel
 * alongside the from/to addressing inherited from PeerPacket. The typed setters and getters pass
 * straight through to one AttributeSupport instance. CommandCodec reaches that instance through
 * the package-private getAttributes to write and read it. createResultCommand builds the reply to
 * a received command.
 */
package com.syrenia.im.protocol.v2.packets.v1;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.PeerPacket;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

public class Command extends PeerPacket {

	public static final int TYPE_CALL = 0;
	public static final int TYPE_RESULT = 1;
	public static final int TYPE_ERROR = 2;
	
	/**
	 * The reply keeps the command id and packet id, is marked TYPE_RESULT, and swaps from and to
	 * so it goes back to the sender. Its attributes start empty.
	 */
	public static Command createResultCommand(Command cmd) {
		Command ret = new Command();
		ret.setCommandId(cmd.getCommandId());
		ret.setId(cmd.getId());
		ret.setCommandType(TYPE_RESULT);
		ret.setFrom(cmd.getTo());
		ret.setTo(cmd.getFrom());
		return ret;
	}
	
	private int commandId;
	/**
	 * New commands default to TYPE_CALL until a setter or the decoder changes it.
	 */
	private int commandType = TYPE_CALL;
	private AttributeSupport attributes = new AttributeSupport();
	
	/**
	 * Package access lets CommandCodec encode and decode the attributes in place.
	 */
	AttributeSupport getAttributes(){
		return attributes;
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
	
	public void setByteArrayAttribute(int attribute, byte[] value) {
		attributes.setByteArrayAttribute(attribute, value);
	}
	
	public void setStringAttribute(int attribute, String value) {
		attributes.setStringAttribute(attribute, value);
	}
	
	public void setLongAttribute(int attribute, long value) {
		attributes.setLongAttribute(attribute, value);
	}

	public void setIntAttribute(int attribute, int value) {
		attributes.setIntAttribute(attribute, value);
	}

	public void setShortAttribute(int attribute, int value) {
		attributes.setShortAttribute(attribute, value);
	}

	public void setByteAttribute(int attribute, int value) {
		attributes.setByteAttribute(attribute, value);
	}

	public String getStringAttribute(int attribute) {
		return attributes.getStringAttribute(attribute);
	}

	public Long getLongAttribute(int attribute) {
		return attributes.getLongAttribute(attribute);
	}

	public Integer getIntAttribute(int attribute) {
		return attributes.getIntAttribute(attribute);
	}

	public Integer getShortAttribute(int attribute) {
		return attributes.getShortAttribute(attribute);
	}
	
	public Integer getByteAttribute(int attribute) {
		return attributes.getByteAttribute(attribute);
	}
	
	public byte[] getByteArrayAttribute(int attribute) {
		return attributes.getByteArrayAttribute(attribute);
	}

	public void removeAttribute(int attribute) {
		attributes.removeAttribute(attribute);
	}
	
	@Override
	public int getPacketType() {
		return PacketTypes.COMMAND;
	}

	@Override
	public int getPacketVersion() {
		return 1;
	}

	/**
	 * Version 1 reports no neighbouring version to convert to, in either direction.
	 */
	@Override
	public Packet previousVersion() {
		return null;
	}

	@Override
	public Packet nextVersion() {
		return null;
	}

	/**
	 * Writes the header fields and then each attribute to standard output.
	 */
	public void print() {
		System.out.println("ID   --> " + getId().toString());
		System.out.println("FROM --> " + getFrom().getId() + ", " + getFrom().getComponentId());
		System.out.println("TO   --> " + getTo().getId() + ", " + getTo().getComponentId());
		System.out.println("TYPE --> " + getCommandType());
		System.out.println("CMD  --> " + getCommandId());
		System.out.println("ATTR --> " + attributes.getCount());
		attributes.print();
	}
	
}

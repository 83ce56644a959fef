/*
 * Holds a set of typed values keyed by a short attribute number and converts them to and from a
 * PacketBuffer. Setters wrap each value in the nested AttributeValue, which records a type tag
 * plus one payload field. Getters return the value only when the stored tag matches, otherwise
 * null. encode writes a count followed by key/value pairs, and decode reads the same layout back
 * into the map. Embedded packets are first encoded by the codec of their own version, stored as
 * byte arrays, and their class is noted in a second map under the same key.
 */
package com.syrenia.im.protocol.v2.packets.v1;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.packet.PacketSupport;
import com.syrenia.im.protocol.v2.EmbedPacket;
import com.syrenia.im.protocol.v2.EmbedPacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;
import com.syrenia.im.protocol.v2.Version;
import com.syrenia.im.protocol.v2.VersionManager;

import java.util.HashMap;
import java.util.Map;

public class AttributeSupport {

	/**
	 * Maps attribute number to tagged value. Keys come from casting the int argument to short, so
	 * 65536 and 0 share one slot and 40000 is stored as -25536.
	 */
	private Map<Short, AttributeValue> map = new HashMap<Short, AttributeValue>();
	/**
	 * Records the class of each attribute set through setEmbedPacketAttribute; removeAttribute and
	 * getCopy keep it keyed the same way as map.
	 */
	private Map<Short, Class<? extends EmbedPacket>> typedAttributes = new HashMap<Short, Class<? extends EmbedPacket>>();
	
	public int getCount() {
		return map.size();
	}
	
	/**
	 * Integer-typed values print as their stored long, so a byte set from -1 prints 255; byte
	 * arrays print through the array's own toString.
	 */
	public void print() {
		for (Map.Entry<Short, AttributeValue> entry : map.entrySet()) {
			Object value = null;
			if ((entry.getValue().type == AttributeValue.BYTE_TYPE) ||
				(entry.getValue().type == AttributeValue.INT_TYPE) ||
				(entry.getValue().type == AttributeValue.SHORT_TYPE) ||
				(entry.getValue().type == AttributeValue.LONG_TYPE)) {
				value = entry.getValue().decimalValue;
			} else
				if (entry.getValue().type == AttributeValue.STRING_TYPE) {
					value = entry.getValue().stringValue;
				} else 
					if (entry.getValue().type == AttributeValue.BYTE_ARRAY_TYPE) {
						value = entry.getValue().byteArray;
					}
			System.out.println(entry.getKey() + " ----> " + value);
		}
	}
	
	public byte[] getByteArrayAttribute(int attribute) {
		AttributeValue value = map.get((short) attribute);
		if ((value != null) && (value.type == AttributeValue.BYTE_ARRAY_TYPE)) {
			return value.byteArray;
		}
		return null;
	}

	/**
	 * Returns null both when the key is absent and when it holds another type, so a key set with
	 * setIntAttribute reads back as null here.
	 */
	public Integer getByteAttribute(int attribute) {
		AttributeValue value = map.get((short) attribute);
		if ((value != null) && (value.type == AttributeValue.BYTE_TYPE)) {
			return (int) value.decimalValue;
		}
		return null;
	}

	public Integer getShortAttribute(int attribute) {
		AttributeValue value = map.get((short) attribute);
		if ((value != null) && (value.type == AttributeValue.SHORT_TYPE)) {
			return (int) value.decimalValue;
		}
		return null;
	}

	public Integer getIntAttribute(int attribute) {
		AttributeValue value = map.get((short) attribute);
		if ((value != null) && (value.type == AttributeValue.INT_TYPE)) {
			// The stored long holds the unsigned form, e.g. -1 is kept as 4294967295, and the int
			// cast turns it back into -1.
			return (int) value.decimalValue;
		}
		return null;
	}

	public Long getLongAttribute(int attribute) {
		AttributeValue value = map.get((short) attribute);
		if ((value != null) && (value.type == AttributeValue.LONG_TYPE)) {
			return value.decimalValue;
		}
		return null;
	}

	public String getStringAttribute(int attribute) {
		AttributeValue value = map.get((short) attribute);
		if ((value != null) && (value.type == AttributeValue.STRING_TYPE)) {
			return value.stringValue;
		}
		return null;
	}
	
	/**
	 * Each setter replaces whatever value and type the key held before.
	 */
	public void setByteAttribute(int attribute, int value) {
		map.put((short)attribute, AttributeValue.byteValue(value));
	}

	public void setShortAttribute(int attribute, int value) {
		map.put((short)attribute, AttributeValue.shortValue(value));
	}

	public void setIntAttribute(int attribute, int value) {
		map.put((short)attribute, AttributeValue.intValue(value));
	}
	
	public void setLongAttribute(int attribute, long value) {
		map.put((short)attribute, AttributeValue.longValue(value));
	}
	
	public void setStringAttribute(int attribute, String value) {
		map.put((short)attribute, AttributeValue.stringValue(value));
	}
	
	public void setByteArrayAttribute(int attribute, byte[] value) {
		map.put((short)attribute, AttributeValue.byteArrayValue(value));
	}
	
	/**
	 * Returns the field itself rather than a copy, so changes made by the caller show up in this
	 * object.
	 */
	public Map<Short, Class<? extends EmbedPacket>> getAllEmbedPackets() {
		return typedAttributes;
	}

	/**
	 * Null removes the attribute. Otherwise the value is encoded with the codec its version
	 * supplies, stored as a byte array under the same key, and its class is recorded. A missing
	 * version or codec throws ProtocolException before anything is stored.
	 */
	public void setEmbedPacketAttribute(int attribute, EmbedPacket value) throws ProtocolException {
		if (value == null) {
			removeAttribute(attribute);
		} else {
			Version ver = VersionManager.getInstance().getVersion(value.getPacketVersion());
			if (ver == null) {
				throw new ProtocolException("Unknown version " + value.getPacketVersion());
			}
			EmbedPacketCodec<EmbedPacket> codec = (EmbedPacketCodec<EmbedPacket>) ver.getEmbedPacketCodec(value.getClass());
			if (codec == null) {
				throw new ProtocolException("Unknown embed packet <" + value.getClass().getName()
						+ "> with version = " + value.getPacketVersion());
			}
			PacketBuffer buf = new PacketBuffer();
			codec.encode(value, buf, new PacketCodecContext(ver.getVersionCode()));
			setByteArrayAttribute(attribute, buf.toByteArray());
			typedAttributes.put((short)attribute, value.getClass());
		}
	}
	
	public void removeAttribute(int attribute) {
		map.remove((short)attribute);
		typedAttributes.remove((short)attribute);
	}
	
	/**
	 * Reads a count with getByte, then that many short keys, each followed by a tagged value.
	 * Entries go into the existing map, so keys already present that are not in the buffer remain,
	 * and only the value map is filled.
	 */
	public void decode(PacketBuffer buffer) throws ProtocolException{
		int attrCount = buffer.getByte();
		for (int i = 0; i < attrCount; i++) {
			short key = (short) buffer.getShort();
			AttributeValue value = new AttributeValue();
			value.decode(buffer);
			map.put(key, value);
		}
	}

	public void encode(PacketBuffer buffer) throws ProtocolException {
		int size = map.size();
		// More than 256 entries are refused before anything is written to the buffer.
		if (size > 256) {
			throw new ProtocolException("attribute size > 256");
		}
		buffer.writeByte(size);
		// Pairs are written in HashMap iteration order, so a reader must not rely on key order.
		for (Map.Entry<Short, AttributeValue> entry : map.entrySet()) {
			buffer.writeShort(entry.getKey() & ~0);
			entry.getValue().encode(buffer);
		}
	}
	
	/**
	 * Copies both maps' entries into a new object; the AttributeValue objects and byte arrays are
	 * shared with this one, not cloned.
	 */
	public AttributeSupport getCopy() {
		AttributeSupport ret = new AttributeSupport();
		ret.map.putAll(map);
		ret.typedAttributes.putAll(typedAttributes);
		return ret;
	}
	
	/**
	 * Type tag plus payload: decimalValue serves the four integer types, and stringValue and
	 * byteArray serve the other two. The tag is written first on encode and read first on decode
	 * to pick the payload.
	 */
	private static class AttributeValue implements PacketSupport {

		private static final int BYTE_TYPE = 0;
		private static final int SHORT_TYPE = 1;
		private static final int INT_TYPE = 2;
		private static final int LONG_TYPE = 3;
		private static final int STRING_TYPE = 4;
		private static final int BYTE_ARRAY_TYPE = 5;
		
		private int type;
		private long decimalValue;
		private String stringValue;
		private byte[] byteArray;
		
		public static AttributeValue byteArrayValue(byte[] value) {
			AttributeValue ret = new AttributeValue();
			ret.type = BYTE_ARRAY_TYPE;
			ret.byteArray = value;
			return ret;
		}
		
		public static AttributeValue byteValue(int value) {
			AttributeValue ret = new AttributeValue();
			ret.type = BYTE_TYPE;
			// Keeps only the low 8 bits as an unsigned number, so 300 becomes 44 and -1 becomes
			// 255.
			ret.decimalValue = value & 0xFFL;
			return ret;
		}

		public static AttributeValue shortValue(int value) {
			AttributeValue ret = new AttributeValue();
			ret.type = SHORT_TYPE;
			// Keeps the low 16 bits unsigned, so -1 becomes 65535.
			ret.decimalValue = value & 0xFFFFL;
			return ret;
		}

		public static AttributeValue intValue(int value) {
			AttributeValue ret = new AttributeValue();
			ret.type = INT_TYPE;
			ret.decimalValue = value & 0xFFFFFFFFL;
			return ret;
		}
		
		public static AttributeValue longValue(long value) {
			AttributeValue ret = new AttributeValue();
			ret.type = LONG_TYPE;
			ret.decimalValue = value;
			return ret;
		}

		public static AttributeValue stringValue(String value) {
			AttributeValue ret = new AttributeValue();
			ret.type = STRING_TYPE;
			// A null string is stored as empty text so that encode has text to write.
			ret.stringValue = value == null ? "" : value;
			return ret;
		}
		
		@Override
		public void encode(PacketBuffer buffer) throws ProtocolException {
			buffer.writeByte(type);
			switch (type) {
				case BYTE_TYPE: {
					buffer.writeByte((int) decimalValue);
					break;
				}
				case SHORT_TYPE: {
					buffer.writeShort((int) decimalValue);
					break;
				}
				case INT_TYPE: {
					buffer.writeInt((int) decimalValue);
					break;
				}
				case LONG_TYPE: {
					buffer.writeLong(decimalValue);
					break;
				}
				case STRING_TYPE: {
					buffer.writeString(stringValue);
					break;
				}
				case BYTE_ARRAY_TYPE: {
					buffer.writePrefixedBytes(byteArray);
					break;
				}
				default:
					throw new ProtocolException("Unknown value type = " + type);
			}
		}
		
		@Override
		public void decode(PacketBuffer buffer) throws ProtocolException {
			// The tag read here picks which payload field is filled. Only INT values are masked
			// back to unsigned; the other integer types keep what getByte, getShort or getLong
			// return.
			type = buffer.getByte();
			switch (type) {
				case BYTE_TYPE: {
					decimalValue = buffer.getByte();
					break;
				}
				case SHORT_TYPE: {
					decimalValue = buffer.getShort();
					break;
				}
				case INT_TYPE: {
					decimalValue = buffer.getInt() & 0xFFFFFFFFL;
					break;
				}
				case LONG_TYPE: {
					decimalValue = buffer.getLong();
					break;
				}
				case STRING_TYPE: {
					stringValue = buffer.getString();
					break;
				}
				case BYTE_ARRAY_TYPE: {
					byteArray = buffer.getPrefixedBytes();
					break;
				}
				default:
					throw new ProtocolException("Unknown value type = " + type);
			}
		}

	}

}

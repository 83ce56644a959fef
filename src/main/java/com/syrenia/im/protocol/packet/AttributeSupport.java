/*
 * Stores typed attributes keyed by short values and serializes them. The format is a count byte,
 * then for each entry a two-byte key, a one-byte type tag and a value encoded by type. Setters
 * wrap values in AttributeValue with the matching tag. Getters return null when a key is missing
 * or holds a different type. decode adds to the existing map rather than replacing it, and because
 * the map is a HashMap, the order of encoded entries is not fixed.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

import java.util.HashMap;
import java.util.Map;

public class AttributeSupport {

	/**
	 * Tagged union: type selects which of decimalValue, stringValue or byteArray is meaningful.
	 * encode and decode switch on it in the same way.
	 */
	private static class AttributeValue implements PacketSupport {

		/**
		 * Tags 0 to 5 are written as the type byte. Any other tag throws ProtocolException in both
		 * encode and decode.
		 */
		private static final int BYTE_TYPE = 0;

		private static final int SHORT_TYPE = 1;

		private static final int INT_TYPE = 2;

		private static final int LONG_TYPE = 3;

		private static final int STRING_TYPE = 4;

		private static final int BYTE_ARRAY_TYPE = 5;

		public static AttributeValue byteArrayValue(byte[] value) {
			AttributeValue v = new AttributeValue();
			v.type = BYTE_ARRAY_TYPE;
			v.byteArray = value;
			return v;
		}

		public static AttributeValue byteValue(int value) {
			AttributeValue v = new AttributeValue();
			v.type = BYTE_TYPE;
			// Keeps the low eight bits as an unsigned value. For example, -1 becomes 255 and 300
			// becomes 44.
			v.decimalValue = 0xff & 0xffffffffL & value;
			return v;
		}

		public static AttributeValue shortValue(int value) {
			AttributeValue v = new AttributeValue();
			v.type = SHORT_TYPE;
			// Keeps the low sixteen bits as an unsigned value. For example, -1 becomes 65535.
			v.decimalValue = 0xffff & 0xffffffffL & value;
			return v;
		}

		public static AttributeValue intValue(int value) {
			AttributeValue v = new AttributeValue();
			v.type = INT_TYPE;
			// Stored unsigned, so -1 becomes 4294967295. getIntAttribute casts back to int, which
			// restores -1.
			v.decimalValue = 0xffffffffL & value;
			return v;
		}

		public static AttributeValue longValue(long value) {
			AttributeValue v = new AttributeValue();
			v.type = LONG_TYPE;
			v.decimalValue = value;
			return v;
		}

		public static AttributeValue stringValue(String value) {
			AttributeValue v = new AttributeValue();
			v.type = STRING_TYPE;
			// A null argument is replaced so that encode always has a non-null string to write.
			v.stringValue = value == null ? "" : value;
			return v;
		}

		private int type;

		private long decimalValue;

		private String stringValue;

		private byte[] byteArray;

		@Override
		public void encode(PacketBuffer buffer) throws ProtocolException {
			buffer.writeByte(type);
			switch (type) {
			case BYTE_TYPE:
				buffer.writeByte((int) decimalValue);
				break;
			case SHORT_TYPE:
				buffer.writeShort((int) decimalValue);
				break;
			case INT_TYPE:
				buffer.writeInt((int) decimalValue);
				break;
			case LONG_TYPE:
				buffer.writeLong(decimalValue);
				break;
			case STRING_TYPE:
				buffer.writeString(stringValue);
				break;
			case BYTE_ARRAY_TYPE:
				buffer.writePrefixedBytes(byteArray);
				break;
			default:
				throw new ProtocolException("Unknown value type = " + type);
			}
		}

		@Override
		public void decode(PacketBuffer buffer) throws ProtocolException {
			type = buffer.getByte();
			switch (type) {
			case BYTE_TYPE:
				decimalValue = buffer.getByte();
				break;
			case SHORT_TYPE:
				decimalValue = buffer.getShort();
				break;
			case INT_TYPE:
				// The mask stores the decoded int as unsigned, the same way intValue stores it, so
				// the value matches after a round trip.
				decimalValue = 0xffffffffL & buffer.getInt();
				break;
			case LONG_TYPE:
				decimalValue = buffer.getLong();
				break;
			case STRING_TYPE:
				stringValue = buffer.getString();
				break;
			case BYTE_ARRAY_TYPE:
				byteArray = buffer.getPrefixedBytes();
				break;
			default:
				throw new ProtocolException("Unknown value type = " + type);
			}
		}

	}

	/**
	 * Every accessor narrows its key to short, so keys that differ by 65536 share one entry. For
	 * example, 1 and 65537 map to the same key.
	 */
	private Map<Short, AttributeValue> map;

	public AttributeSupport() {
		map = new HashMap<Short, AttributeSupport.AttributeValue>();
	}

	public int getCount() {
		return this.map.size();
	}

	/**
	 * Debug dump to standard output. Byte arrays print through string concatenation, which gives
	 * their identity string, not their contents.
	 */
	public void print() {
		for (Map.Entry<Short, AttributeValue> entry : this.map.entrySet()) {
			Object o = null;
			if (entry.getValue().type == AttributeValue.BYTE_TYPE
					|| entry.getValue().type == AttributeValue.INT_TYPE
					|| entry.getValue().type == AttributeValue.SHORT_TYPE
					|| entry.getValue().type == AttributeValue.LONG_TYPE) {
				o = entry.getValue().decimalValue;
			} else if (entry.getValue().type == AttributeValue.STRING_TYPE) {
				o = entry.getValue().stringValue;
			} else if (entry.getValue().type == AttributeValue.BYTE_ARRAY_TYPE) {
				o = entry.getValue().byteArray;
			}
			System.out.println(String.valueOf(entry.getKey()) + " ----> " + o);
		}
	}

	public byte[] getByteArrayAttribute(int key) {
		AttributeValue v = this.map.get((short) key);
		return (v == null) || (v.type != AttributeValue.BYTE_ARRAY_TYPE) ? null
				: (byte[]) v.byteArray;
	}

	public Integer getByteAttribute(int key) {
		AttributeValue v = this.map.get((short) key);
		return (v == null) || (v.type != AttributeValue.BYTE_TYPE) ? null
				: (int) v.decimalValue;
	}

	public Integer getShortAttribute(int key) {
		AttributeValue v = this.map.get((short) key);
		return (v == null) || (v.type != AttributeValue.SHORT_TYPE) ? null
				: (int) v.decimalValue;
	}

	public Integer getIntAttribute(int key) {
		AttributeValue v = this.map.get((short) key);
		return (v == null) || (v.type != AttributeValue.INT_TYPE) ? null
				: (int) v.decimalValue;
	}

	public Long getLongAttribute(int key) {
		AttributeValue v = this.map.get((short) key);
		return (v == null) || (v.type != AttributeValue.LONG_TYPE) ? null
				: v.decimalValue;
	}

	public String getStringAttribute(int key) {
		AttributeValue v = this.map.get((short) key);
		return (v == null) || (v.type != AttributeValue.STRING_TYPE) ? null
				: v.stringValue;
	}

	public void setByteAttribute(int key, int value) {
		this.map.put((short) key, AttributeValue.byteValue(value));
	}

	public void setShortAttribute(int key, int value) {
		this.map.put((short) key, AttributeValue.shortValue(value));
	}

	public void setIntAttribute(int key, int value) {
		this.map.put((short) key, AttributeValue.intValue(value));
	}

	public void setLongAttribute(int key, long value) {
		this.map.put((short) key, AttributeValue.longValue(value));
	}

	public void setStringAttribute(int key, String value) {
		this.map.put((short) key, AttributeValue.stringValue(value));
	}

	public void setByteArrayAttribute(int key, byte[] value) {
		this.map.put((short) key, AttributeValue.byteArrayValue(value));
	}

	public void removeAttribute(int key) {
		this.map.remove((short) key);
	}

	public void decode(PacketBuffer buffer) throws ProtocolException {
		// The count is one byte. Entries are merged into the existing map, so keys already present
		// are overwritten and all other keys are kept.
		int size = buffer.getByte();
		for (int i = 0; i < size; i++) {
			// The key is narrowed to short to match the map's key type.
			short key = (short) buffer.getShort();
			AttributeValue value = new AttributeValue();
			value.decode(buffer);
			map.put(key, value);
		}
	}

	public void encode(PacketBuffer buffer) throws ProtocolException {
		int size = this.map.size();
		// Sizes up to 256 pass this check before the count is written with writeByte.
		if (size > 256) {
			throw new ProtocolException("attribute size > 256");
		}
		buffer.writeByte(size);
		for (Map.Entry<Short, AttributeValue> entry : this.map.entrySet()) {
			// The & ~0 mask leaves the value unchanged. A negative short key arrives here
			// sign-extended to int.
			buffer.writeShort(entry.getKey() & ~0);
			entry.getValue().encode(buffer);
		}
	}

	/**
	 * Copies the map but shares the AttributeValue objects. A byte array stored in one instance is
	 * therefore the same array in the copy, though a later set in either instance does not affect
	 * the other.
	 */
	public AttributeSupport getCopy() {
		AttributeSupport copy = new AttributeSupport();
		copy.map.putAll(this.map);
		return copy;
	}
}

/*
 * Stores a small set of typed attributes keyed by short numbers and converts them to and from a
 * PacketBuffer. Each value is an AttributeValue tagged with one of six types, and the typed
 * getters return a value only when the stored tag matches. On the wire the set is a count byte,
 * then for each entry a short key, a type byte and a payload whose layout depends on the type.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.packet.PacketSupport;

import java.util.HashMap;
import java.util.Map;

public class AttributeSupport {

	/**
	 * Keys are narrowed to short by every accessor, so the int keys 5 and 65541 both map to entry
	 * 5.
	 */
	private Map<Short, AttributeValue> map = new HashMap<>();

	public int getCount() {
		return map.size();
	}

	/**
	 * Prints each entry to standard output. A byte array is joined into the string directly, so it
	 * prints as the array's identity text rather than its contents.
	 */
	public void print() {
		for (Map.Entry<Short, AttributeValue> entry : map.entrySet()) {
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
			System.out.println(entry.getKey() + " ----> " + o);
		}

	}

	/**
	 * Every typed getter returns null both when the key is absent and when the stored type
	 * differs; after setIntAttribute(5, 7), getLongAttribute(5) returns null.
	 */
	public byte[] getByteArrayAttribute(int key) {
		AttributeValue v = map.get((short) key);

		return v != null && v.type == AttributeValue.BYTE_ARRAY_TYPE ? v.byteArray
				: null;
	}

	public Integer getByteAttribute(int key) {
		AttributeValue v = map.get((short) key);
		// Byte, short and int values come back from the one long field narrowed to int, so an int
		// set as -1 (stored as 4294967295) returns -1 again.
		return v != null && v.type == AttributeValue.BYTE_TYPE ? (int) v.decimalValue
				: null;
	}

	public Integer getShortAttribute(int key) {
		AttributeValue v = map.get((short) key);
		return v != null && v.type == AttributeValue.SHORT_TYPE ? (int) v.decimalValue
				: null;
	}

	public Integer getIntAttribute(int key) {
		AttributeValue v = map.get((short) key);
		return v != null && v.type == AttributeValue.INT_TYPE ? (int) v.decimalValue
				: null;
	}

	public Long getLongAttribute(int key) {
		AttributeValue v = map.get((short) key);
		return v != null && v.type == AttributeValue.LONG_TYPE ? v.decimalValue
				: null;
	}

	public String getStringAttribute(int key) {
		AttributeValue v = map.get((short) key);
		return v != null && v.type == AttributeValue.STRING_TYPE ? v.stringValue
				: null;
	}

	/**
	 * Any setter replaces an existing entry under the same key, even one of a different type.
	 */
	public void setByteAttribute(int key, int value) {
		map.put((short) key, AttributeValue.byteValue(value));
	}

	public void setShortAttribute(int key, int value) {
		map.put((short) key, AttributeValue.shortValue(value));
	}

	public void setIntAttribute(int key, int value) {
		map.put((short) key, AttributeValue.intValue(value));
	}

	public void setLongAttribute(int key, long value) {
		map.put((short) key, AttributeValue.longValue(value));
	}

	public void setStringAttribute(int key, String value) {
		map.put((short) key, AttributeValue.stringValue(value));
	}

	public void setByteArrayAttribute(int key, byte[] value) {
		map.put((short) key, AttributeValue.byteArrayValue(value));
	}

	public void removeAttribute(int key) {
		map.remove((short) key);
	}

	/**
	 * Entries are added to the current map without clearing it first, so decoding into a non-empty
	 * instance merges the two sets, and a repeated key keeps the later value.
	 */
	public void decode(PacketBuffer buffer) throws ProtocolException {
		// The entry count is a single byte; a count of zero leaves the loop unrun and the map
		// unchanged.
		int size = buffer.getByte();
		for (int i = 0; i < size; i++) {
			short key = (short) buffer.getShort();

			AttributeValue value = new AttributeValue();
			value.decode(buffer);
			map.put(key, value);
		}
	}

	/**
	 * Sets larger than 256 entries are rejected with ProtocolException before anything is written.
	 */
	public void encode(PacketBuffer buffer) throws ProtocolException {
		int size = map.size();
		if (size > 256)
			throw new ProtocolException("attribute size > 256");

		buffer.writeByte(size);
		// HashMap iteration order decides the order of entries on the wire, which need not match
		// insertion order; decode keys every entry by its own key, so order does not affect the
		// result.
		for (Map.Entry<Short, AttributeValue> entry : map.entrySet()) {
			// The short key widens to int with sign extension, and the mask covers all 32 bits, so
			// the int reaches writeShort unchanged.
			buffer.writeShort(entry.getKey() & 0xFFFFFFFF);
			entry.getValue().encode(buffer);
		}
	}

	/**
	 * The copy gets its own map, so adding or removing keys in one does not touch the other. The
	 * AttributeValue objects, and any byte arrays they hold, stay shared with the original.
	 */
	public AttributeSupport getCopy() {
		AttributeSupport copy = new AttributeSupport();
		copy.map.putAll(map);
		return copy;
	}

	/**
	 * Tagged value: type chooses which of decimalValue, stringValue or byteArray holds the data,
	 * and the other fields go unused.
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

		/**
		 * The array is kept by reference, not copied, so later changes to the caller's array show
		 * up in the attribute.
		 */
		public static AttributeValue byteArrayValue(byte[] value) {
			AttributeValue v = new AttributeValue();
			v.type = BYTE_ARRAY_TYPE;
			v.byteArray = value;
			return v;
		}

		/**
		 * Masking keeps the low 8 bits as an unsigned number: -1 becomes 255, and 300 becomes 44.
		 */
		public static AttributeValue byteValue(int value) {
			AttributeValue v = new AttributeValue();
			v.type = BYTE_TYPE;
			v.decimalValue = 0xFF & value;
			return v;
		}

		/**
		 * Keeps the low 16 bits unsigned, so -1 is stored as 65535.
		 */
		public static AttributeValue shortValue(int value) {
			AttributeValue v = new AttributeValue();
			v.type = SHORT_TYPE;
			v.decimalValue = 0xFFFF & value;
			return v;
		}

		/**
		 * The long mask stores the int as unsigned 32-bit, so -1 becomes 4294967295. This matches
		 * the INT_TYPE branch of decode.
		 */
		public static AttributeValue intValue(int value) {
			AttributeValue v = new AttributeValue();
			v.type = INT_TYPE;
			v.decimalValue = 0xFFFFFFFFL & value;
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
			// A null string is stored as "", so writeString never receives null from this path.
			v.stringValue = value == null ? "" : value;
			return v;
		}

		@Override
		public void encode(PacketBuffer buffer) throws ProtocolException {
			// The type byte goes first so that decode can choose the payload layout before reading
			// the payload.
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
				// An unknown tag aborts with ProtocolException instead of writing an incomplete
				// entry.
				throw new ProtocolException("Unknown value type = " + type);
			}
		}

		@Override
		public void decode(PacketBuffer buffer) throws ProtocolException {
			type = buffer.getByte();
			switch (type) {
			case BYTE_TYPE:
				decimalValue = (long) buffer.getByte();
				break;
			case SHORT_TYPE:
				decimalValue = (long) buffer.getShort();
				break;
			case INT_TYPE:
				// The int is masked to an unsigned 32-bit value so the decoded value equals what
				// intValue stores for the same bits.
				decimalValue = 0xFFFFFFFFL & (long) buffer.getInt();
				break;
			case LONG_TYPE:
				decimalValue = (long) buffer.getLong();
				break;
			case STRING_TYPE:
				stringValue = buffer.getString();
				break;
			case BYTE_ARRAY_TYPE:
				byteArray = buffer.getPrefixedBytes();
				break;
			default:
				// An unknown type cannot be skipped, because its payload length is unknown, so
				// decoding of the whole set stops here.
				throw new ProtocolException("Unknown value type = " + type);
			}
		}
	}
}

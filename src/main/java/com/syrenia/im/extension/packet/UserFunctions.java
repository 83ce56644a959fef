/*
 * Encodes an array of UserFunction entries as a short count followed by each entry. decode
 * allocates a new array of exactly the count it reads and fills it in order.
 */
package com.syrenia.im.extension.packet;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;

public class UserFunctions {
	private UserFunction[] functions;

	public UserFunction[] getFunctions() {
		return functions;
	}

	public void setFunctions(UserFunction[] functions) {
		this.functions = functions;
	}
	
	public void encode(PacketBuffer buffer) throws ProtocolException {
		// functions must be set; an empty array writes only a count of 0.
		buffer.writeShort(functions.length);
		for (UserFunction fun : functions) {
			fun.encode(buffer);
		}
	}
	
	public void decode(PacketBuffer buffer) throws ProtocolException {
		int cnt = buffer.getShort();
		functions = new UserFunction[cnt];
		for (int i = 0; i < cnt; i++) {
			UserFunction fun = new UserFunction();
			fun.decode(buffer);
			functions[i] = fun;
		}
	}
}

/*
 * Holds an array of UserFunction entries and moves it to and from a PacketBuffer as a short count
 * followed by each entry's own encoding. copy builds new UserFunction objects that carry the same
 * id, name and company flag, so edits to the copy's entries do not reach the original.
 */
package com.syrenia.im.protocol.v2.packets.ext.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;

import java.io.Serializable;

public class UserFunctions implements Serializable {
    /**
     * Starts as an empty array, not null, so encode on a fresh instance writes a count of zero.
     */
    private UserFunction[] functions = new UserFunction[0];

    public UserFunctions copy(){
        UserFunction[] funs = new UserFunction[this.functions.length];
        for (int i = 0; i < this.functions.length; i++) {
            UserFunction function = functions[i];
            UserFunction fun = new UserFunction();
            fun.setId(function.getId());
            fun.setName(function.getName());
            fun.setCompany(function.isCompany());
            funs[i] = fun;
        }
        UserFunctions copy = new UserFunctions();
        copy.setFunctions(funs);
        return copy;
    }

    public UserFunction[] getFunctions() {
        return functions;
    }

    /**
     * Stores the given array itself, not a copy, so the caller and this object share it.
     */
    public void setFunctions(UserFunction[] functions) {
        this.functions = functions;
    }

    public void encode(PacketBuffer buffer) throws ProtocolException {
        buffer.writeShort(functions.length);
        for (UserFunction f : functions) {
            f.encode(buffer);
        }
    }

    public void decode(PacketBuffer buffer) throws ProtocolException {
        // decode replaces the whole array with one sized by this count, so earlier entries are
        // dropped; a count of zero leaves an empty array.
        int count = buffer.getShort();
        functions = new UserFunction[count];
        for (int i = 0; i < count; i++) {
            UserFunction f = new UserFunction();
            f.decode(buffer);
            functions[i] = f;
        }
    }
}

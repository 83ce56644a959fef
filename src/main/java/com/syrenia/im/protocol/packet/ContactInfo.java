/*
 * Converts contact records to and from a PacketBuffer. encodeContacts writes an int count and then
 * each record through encode, and decodeContacts reads that count and builds that many records
 * through decode. The buffer carries no field tags, so the write order in encode and the read
 * order in decode must match field for field. Most optional text fields are written as empty
 * strings when null, and decode turns empty or blank values back into null for several of them.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

import java.util.ArrayList;
import java.util.List;

public class ContactInfo {
    private String         group;
    private String         id;
    private String         name;
    private String         nickName;
    private String         remarkName;
    private AccountState   state;
    private String         photoHash;
    private boolean        workmate;
    private String         mobilePhone;
    private String         email;

    /**
     * The count is written as an int, so decodeContacts must read it with getInt. A null array or
     * a null element throws NullPointerException.
     */
    public static void encodeContacts(ContactInfo[] contacts, PacketBuffer buffer) throws ProtocolException {
        buffer.writeInt(contacts.length);
        for(ContactInfo c : contacts){
            c.encode(buffer);
        }
    }

    /**
     * A count of zero or less skips the loop and returns an empty array.
     */
    public static ContactInfo[] decodeContacts(PacketBuffer buffer) throws ProtocolException {
        List<ContactInfo> list = new ArrayList<>();
        int c = buffer.getInt();
        for(int i = 0;i < c;i++){
            ContactInfo info = new ContactInfo();
            info.decode(buffer);
            list.add(info);
        }
        return list.toArray(new ContactInfo[list.size()]);
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public AccountState getState() {
        return state;
    }

    public void setState(AccountState state) {
        this.state = state;
    }

    public String getPhotoHash() {
        return photoHash;
    }

    public void setPhotoHash(String photoHash) {
        this.photoHash = photoHash;
    }

    public boolean isWorkmate() {
        return workmate;
    }

    public void setWorkmate(boolean workmate) {
        this.workmate = workmate;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * id and nickName are written as they are, with no empty-string fallback. state must be
     * non-null because state.name() is called on it.
     */
    public void encode(PacketBuffer buffer) throws ProtocolException {
        buffer.writeString(id);
        buffer.writeString(nickName);
        buffer.writeString(name == null?"":name);
        buffer.writeString(remarkName == null?"":remarkName);
        buffer.writeString(group == null?"": group);
        // The state is sent as its enum constant name, so renaming a constant changes what is
        // written and what decode accepts.
        buffer.writeString(state.name());
        buffer.writeString(photoHash == null?"":photoHash);
        buffer.writeByte(workmate ? 1 : 0);
        buffer.writeString(mobilePhone == null? "" : mobilePhone);
        buffer.writeString(email ==null?"":email);
    }

    public void decode(PacketBuffer buffer) throws ProtocolException {
        id = buffer.getString();
        nickName = buffer.getString();
        name = buffer.getString();
        remarkName = buffer.getString();
        group = buffer.getString();
        // valueOf throws IllegalArgumentException for a name with no matching constant, and that
        // exception is not wrapped in ProtocolException.
        state = AccountState.valueOf(buffer.getString());
        photoHash = buffer.getString();
        // encode writes only 1 or 0, and decode reads any positive byte value as true.
        workmate = buffer.getByte() > 0;
        mobilePhone = buffer.getString();
        email = buffer.getString();
        // photoHash is checked by length without trimming, while the fields below are trimmed. A
        // name of "  " decodes to null, but a photoHash of " " stays " ". group and nickName are
        // never nulled here.
        if(photoHash.length() == 0){
            photoHash = null;
        }
        if(name.trim().length() == 0){
            name = null;
        }
        if(remarkName.trim().length() == 0){
            remarkName = null;
        }
        if(mobilePhone.trim().length() == 0 ){
            mobilePhone = null;
        }
        if(email.trim().length() == 0 ){
            email = null;
        }
    }
}

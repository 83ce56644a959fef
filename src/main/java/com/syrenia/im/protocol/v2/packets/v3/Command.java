/*
 * Represents a peer command packet of packet version 3. It carries a numeric command id, a
 * call/result/error type and a set of typed attributes keyed by integer codes. Every typed setter
 * and getter delegates to one AttributeSupport instance created in the constructor. CommandCodec
 * reads and writes that same instance through the package-private getAttributes.
 * createResultCommand turns a received command into its reply by reusing its ids and reversing its
 * addressing.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.PeerPacket;
import com.syrenia.im.protocol.v2.packets.ext.v4.ClusterAddressPacketExtension;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

public class Command
    extends PeerPacket
{

    /**
     * Builds the reply to source: it keeps the same command id and packet id, sets TYPE_RESULT and
     * swaps from and to so the reply goes back to the sender. The reply starts with no attributes,
     * so return values must be added afterwards.
     */
    public static Command createResultCommand(Command source)
    {
        Command ret = new Command();
        ret.setCommandId(source.getCommandId());
        ret.setId(source.getId());
        ret.setCommandType(TYPE_RESULT);
        ret.setFrom(source.getTo());
        ret.setTo(source.getFrom());
        // extension slot 8 holds the cluster address
        ClusterAddressPacketExtension ext = (ClusterAddressPacketExtension) source.getExtensions().getExtension(8);
        if (ext != null)
        {
            // The extension is deep-copied before its direction is changed to response, so the
            // extension on the source packet keeps its original direction.
            ClusterAddressPacketExtension ext2 = (ClusterAddressPacketExtension) ext.deepCopy();
            ext2.setDirection(ClusterAddressPacketExtension.DIR_RESP);
            ret.getExtensions().addExtension(8, ext2);
        }
        return ret;
    }

    /**
     * Created once in the constructor and never reassigned, so every accessor below and the codec
     * work on the same attribute set.
     */
    private AttributeSupport attributes;

    private int commandId;

    public final static int TYPE_CALL = 0;
    
    public final static int TYPE_RESULT = 1;
    
    public final static int TYPE_ERROR = 2;
    
    /**
     * Defaults to TYPE_CALL, so a newly built command is a call until setCommandType changes it;
     * the codec writes this value as a single byte.
     */
    private int commandType = TYPE_CALL;

    /**
     * Session Id
     */
    public final static int ATT_FILE_SESSION_ID = 0xFFFE;

    public Command()
    {
        attributes = new AttributeSupport();
    }

    @Override
    public int getPacketVersion()
    {
        return 3;
    }

    @Override
    public int getPacketType()
    {
        return PacketTypes.COMMAND;
    }

    /**
     * previousVersion and nextVersion both return null, so this packet offers no conversion to a
     * neighbouring version.
     */
    @Override
    public Packet previousVersion()
    {
        return null;
    }

    @Override
    public Packet nextVersion()
    {
        return null;
    }

    /**
     * @return the commandId
     */
    public int getCommandId()
    {
        return commandId;
    }

    /**
     * @param commandId the commandId to set
     */
    public void setCommandId(int commandId)
    {
        this.commandId = commandId;
    }

    /**
     * @return the commandType
     */
    public int getCommandType()
    {
        return commandType;
    }

    /**
     * @param commandType the commandType to set
     */
    public void setCommandType(int commandType)
    {
        this.commandType = commandType;
    }

    /**
     * Package-private so CommandCodec, in the same package, can encode and decode the attribute
     * block directly.
     */
    AttributeSupport getAttributes()
    {
        return attributes;
    }

    public void setByteArrayAttribute(int code, byte[] value)
    {
        attributes.setByteArrayAttribute(code, value);
    }

    public void setStringAttribute(int code, String value)
    {
        attributes.setStringAttribute(code, value);
    }

    public void setLongAttribute(int code, long value)
    {
        attributes.setLongAttribute(code, value);
    }

    public void setIntAttribute(int code, int value)
    {
        attributes.setIntAttribute(code, value);
    }

    /**
     * Short and byte values are passed as int; any narrowing to the stored width is left to
     * AttributeSupport.
     */
    public void setShortAttribute(int code, int value)
    {
        attributes.setShortAttribute(code, value);
    }

    public void setByteAttribute(int code, int value)
    {
        attributes.setByteAttribute(code, value);
    }

    /**
     * The getters return wrapper types rather than primitives, and Message tests them against null
     * to detect an absent code, so callers should expect null.
     */
    public String getStringAttribute(int code)
    {
        return attributes.getStringAttribute(code);
    }

    public Long getLongAttribute(int code)
    {
        return attributes.getLongAttribute(code);
    }

    public Integer getIntAttribute(int code)
    {
        return attributes.getIntAttribute(code);
    }

    public Integer getShortAttribute(int code)
    {
        return attributes.getShortAttribute(code);
    }

    public Integer getByteAttribute(int code)
    {
        return attributes.getByteAttribute(code);
    }

    public byte[] getByteArrayAttribute(int code)
    {
        return attributes.getByteArrayAttribute(code);
    }

    public void removeAttribute(int code)
    {
        attributes.removeAttribute(code);
    }
    
    /**
     * Prints the header fields and then every attribute to standard output. Id, from and to must
     * all be set, because each is dereferenced here.
     */
    public void print()
    {
        System.out.println("ID   --> " + getId().toString());
        System.out.println("FROM --> " + getFrom().getId() + ", " + getFrom().getComponentId());
        System.out.println("TO   --> " + getTo().getId() + ", " + getTo().getComponentId());
        System.out.println("TYPE --> " + getCommandType());
        System.out.println("CMD  --> " + getCommandId());
        System.out.println("ATTR --> " + attributes.getCount());
        attributes.print();
    }
    
}

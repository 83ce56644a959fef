/*
 * Holds a device UUID as an embeddable extension of packet version 3, with 0x04 as its ID
 * constant. previousVersion and nextVersion both return null.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.v2.EmbedPacket;

import java.util.UUID;

public class DeviceIdPacketExtension
    implements EmbedPacket
{

    public final static int ID = 0x04;

    /**
     * Left null by the no-argument constructor until setDeviceId or decoding fills it in.
     */
    private UUID deviceId;

    public DeviceIdPacketExtension(UUID deviceId)
    {
        this.deviceId = deviceId;
    }
    
    public DeviceIdPacketExtension()
    {
        
    }

    /**
     * @return the deviceId
     */
    public UUID getDeviceId()
    {
        return deviceId;
    }

    /**
     * @param deviceId the deviceId to set
     */
    public void setDeviceId(UUID deviceId)
    {
        this.deviceId = deviceId;
    }

    @Override
    public int getPacketVersion()
    {
        return 3;
    }

    @Override
    public EmbedPacket previousVersion()
    {
        return null;
    }

    @Override
    public EmbedPacket nextVersion()
    {
        return null;
    }

    @Override
    public EmbedPacket deepCopy()
    {
        // UUID is immutable, so sharing the same reference gives the copy a value that cannot
        // change underneath it.
        DeviceIdPacketExtension ret = new DeviceIdPacketExtension();
        ret.deviceId = deviceId;
        return ret;
    }
}

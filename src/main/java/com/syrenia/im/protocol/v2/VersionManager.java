/*
 * Builds the two supported protocol versions, 3 and 4, once when the class loads, and exposes them
 * through a singleton that looks them up by number. The static block registers each version's
 * extension types with their classes and codecs, so a version's tables are filled before
 * getVersion can return it. The two versions keep separate registries. Type 1 is registered in
 * both, types 2 to 6 only in V3, and types 7 to 9 only in V4.
 */
package com.syrenia.im.protocol.v2;

import com.syrenia.im.protocol.v2.packets.ext.v3.SessionBindExtension;
import com.syrenia.im.protocol.v2.packets.ext.v3.SessionBindExtensionCodec;
import com.syrenia.im.protocol.v2.packets.ext.v3.UserSessionPacketExtension;
import com.syrenia.im.protocol.v2.packets.ext.v3.UserSessionPacketExtensionCodec;
import com.syrenia.im.protocol.v2.packets.ext.v4.ClusterAddressPacketExtension;
import com.syrenia.im.protocol.v2.packets.ext.v4.ClusterAddressPacketExtensionCodec;
import com.syrenia.im.protocol.v2.packets.ext.v4.InterEntSessionBindExtension;
import com.syrenia.im.protocol.v2.packets.ext.v4.InterEntSessionBindExtensionCodec;
import com.syrenia.im.protocol.v2.packets.ext.v4.UploadFilePathPacketExtension;
import com.syrenia.im.protocol.v2.packets.ext.v4.UploadFilePathPacketExtensionCodec;
import com.syrenia.im.protocol.v2.packets.v3.AccountNotActivatePacketExtension;
import com.syrenia.im.protocol.v2.packets.v3.AccountNotActivatePacketExtensionCodec;
import com.syrenia.im.protocol.v2.packets.v3.ClientInfoPacketExtension;
import com.syrenia.im.protocol.v2.packets.v3.ClientInfoPacketExtensionCodec;
import com.syrenia.im.protocol.v2.packets.v3.DeviceIdPacketExtension;
import com.syrenia.im.protocol.v2.packets.v3.DeviceIdPacketExtensionCodec;
import com.syrenia.im.protocol.v2.packets.v3.ReconnectPacketExtension;
import com.syrenia.im.protocol.v2.packets.v3.ReconnectPacketExtensionCodec;
import com.syrenia.im.protocol.v2.packets.v3.Version_3;
import com.syrenia.im.protocol.v2.packets.v4.Version_4;

public final class VersionManager
{
    /**
     * getVersion does not read this value, so raising it alone does not add a version.
     */
    public static final int CURRENT_VERSION = 4;
    public static final Version V3 = new Version_3();
    public static final Version V4 = new Version_4();

    /**
     * Static initializers run in textual order, so this block sees V3 and V4 already assigned;
     * moving it above their declarations would call registerPacketExtension on null.
     */
    static
    {
        V3.registerPacketExtension(4, DeviceIdPacketExtension.class, new DeviceIdPacketExtensionCodec());
        V3.registerPacketExtension(5, ClientInfoPacketExtension.class, new ClientInfoPacketExtensionCodec());
        V3.registerPacketExtension(3, AccountNotActivatePacketExtension.class, new AccountNotActivatePacketExtensionCodec());
        V3.registerPacketExtension(2, ReconnectPacketExtension.class, new ReconnectPacketExtensionCodec());
        V3.registerPacketExtension(1, SessionBindExtension.class, new SessionBindExtensionCodec());
        V3.registerPacketExtension(6, UserSessionPacketExtension.class, new UserSessionPacketExtensionCodec());

        // V4 gets its own codec instance for type 1 instead of sharing V3's.
        V4.registerPacketExtension(1, SessionBindExtension.class, new SessionBindExtensionCodec());
        V4.registerPacketExtension(7, InterEntSessionBindExtension.class, new InterEntSessionBindExtensionCodec());
        V4.registerPacketExtension(8, ClusterAddressPacketExtension.class, new ClusterAddressPacketExtensionCodec());
        V4.registerPacketExtension(9,UploadFilePathPacketExtension.class,new UploadFilePathPacketExtensionCodec());
    }

    /**
     * Eagerly created, and class initialization, including the registrations above, completes
     * before getInstance can return it.
     */
    private static final VersionManager instance = new VersionManager();

    private VersionManager()
    {
    }

    public static VersionManager getInstance()
    {
        return instance;
    }

    /**
     * Returns null for any number other than 3 or 4, for example 2 or 5, so callers must check the
     * result.
     */
    public Version getVersion(int version)
    {
        Version v = null;
        switch (version)
        {
            case 3:
                v = V3;
                break;
            case 4:
                v = V4;
                break;
        }
        return v;
    }
}

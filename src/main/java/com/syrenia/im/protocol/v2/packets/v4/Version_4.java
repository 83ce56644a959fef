/*
 * Builds packets and their codecs for protocol version 4 from a type number. createPacket and
 * getPacketCodec check in the same order: a fixed set of V4 types first, then types added through
 * registerExtensionPacket, then whatever Version_3 provides. REGISTER_IOS_DEVICE is refused with a
 * ProtocolException in both. The two extension maps are the only state, and a type must be
 * registered before it is looked up, or the lookup goes on to Version_3.
 */
package com.syrenia.im.protocol.v2.packets.v4;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.packets.EmptyFileTransferType;
import com.syrenia.im.protocol.v2.packets.PacketTypes;
import com.syrenia.im.protocol.v2.packets.v3.Version_3;

import java.util.HashMap;
import java.util.Map;

public class Version_4 extends Version_3 {
    /**
     * Registered packet objects keyed by type; createPacket returns the stored object itself on
     * every lookup, not a new one.
     */
    private Map<Integer, Packet> extensionPacket = new HashMap<>();
    private Map<Integer, PacketCodec> extensionPacketCodec = new HashMap<>();

    /**
     * Stores packet and codec under the same key, replacing any earlier registration for that
     * type. A type that matches one of the built-in V4 types is stored but never reached, because
     * those branches are checked first. A null packet or codec counts as unregistered, and the
     * lookup goes on to Version_3.
     */
    public void registerExtensionPacket(int packType,Packet packet,PacketCodec packetCodec) throws ProtocolException {
        this.extensionPacket.put(packType,packet);
        this.extensionPacketCodec.put(packType,packetCodec);
    }

    @Override
    public int getVersionCode() {
        return 4;
    }

    @Override
    public Packet createPacket(int packetType) throws ProtocolException {
        Packet packet = null;
        if (packetType == PacketTypes.CLIENT_AUTH) {
            packet = new ClientAuthenticate_V4();
        } else if (packetType == PacketTypes.AUTH_SUCCESS) {
            packet = new AuthenticateSuccess_V4();
        } else if (packetType == PacketTypes.AUTH_FAILED) {
            packet = new AuthenticateFailed_V4();
        } else if (packetType == PacketTypes.REGISTER_IOS_DEVICE) {
            // This type is rejected outright here instead of being passed to the superclass.
            throw new ProtocolException("Unsupported packet for this version");
        } else if (packetType == PacketTypes.SET_MESSAGE_RECEIVER_READY) {
            packet = new SetMessageReceiverReady_V4();
        } else if (packetType == PacketTypes.OFFLINE_MESSAGES) {
            packet = new  OfflineMessages_V4();
        } else if (packetType == PacketTypes.NEGOTIATE_UPLOAD_FILE) {
            packet = new NegotiateUploadFile_V4();
        } else if (packetType == PacketTypes.NEGOTIATE_UPLOAD_FILE_RESULT) {
            packet = new NegotiateUploadFileResult_V4();
        } else if (packetType == PacketTypes.NEGOTIATE_DOWNLOAD_FILE) {
            packet = new NegotiateDownloadFile_V4();
        } else if (packetType == PacketTypes.NEGOTIATE_DOWNLOAD_FILE_RESULT) {
            packet = new NegotiateDownloadFileResult_V4();
        }else if(extensionPacket.get(packetType)!=null){
            packet = extensionPacket.get(packetType);
        }else {
            packet = super.createPacket(packetType);
        }

        return packet;
    }

    @Override
    public PacketCodec<?> getPacketCodec(int packetType) throws ProtocolException {
        PacketCodec packetCodec = null;
        if (packetType == PacketTypes.CLIENT_AUTH) {
            // The three auth codecs are shared INSTANCE objects, while the other V4 codecs are
            // created new on each call.
            packetCodec = ClientAuthenticate_V4Codec.INSTANCE;
        } else if (packetType == PacketTypes.AUTH_SUCCESS) {
            packetCodec = AuthenticateSuccess_V4Codec.INSTANCE;
        } else if (packetType == PacketTypes.AUTH_FAILED) {
            packetCodec = AuthenticateFailed_V4Codec.INSTANCE;
        } else if (packetType == PacketTypes.REGISTER_IOS_DEVICE) {
            throw new ProtocolException("Unsupported packet for this version");
        } else if (packetType == PacketTypes.SET_MESSAGE_RECEIVER_READY) {
            packetCodec = new SetMessageReceiverReady_V4Codec();
        } else if (packetType == PacketTypes.OFFLINE_MESSAGES) {
            packetCodec = new  OfflineMessages_V4Codec();
        } else if (packetType == PacketTypes.NEGOTIATE_UPLOAD_FILE) {
            packetCodec = new NegotiateUploadFile_V4Codec();
        } else if (packetType == PacketTypes.NEGOTIATE_UPLOAD_FILE_RESULT) {
            packetCodec = new NegotiateUploadFileResult_V4Codec();
        } else if (packetType == PacketTypes.NEGOTIATE_DOWNLOAD_FILE) {
            packetCodec = new NegotiateDownloadFile_V4Codec();
        } else if (packetType == PacketTypes.NEGOTIATE_DOWNLOAD_FILE_RESULT) {
            packetCodec = new NegotiateDownloadFileResult_V4Codec();
        }else if(extensionPacketCodec.get(packetType)!=null) {
            packetCodec = extensionPacketCodec.get(packetType);
        }else{
            packetCodec = super.getPacketCodec(packetType);
        }

        return packetCodec;
    }

    /**
     * Returns a new object for message, command and empty transfer types; any other type returns
     * null instead of going to Version_3, so a null result means the type is unknown here.
     */
    @Override
    public FileTransferType createFileTransferType(int type) throws ProtocolException {
        if (type == FileTransferType.TYPE_MESSAGE) {
            return new MessageFileTransferType();
        }else if (type == FileTransferType.TYPE_COMMAND) {
            return new CommandFileTransferType();
        }else if (type == FileTransferType.TYPE_EMPTY) {
            return new EmptyFileTransferType();
        }
        return null;
    }
}

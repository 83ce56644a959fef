/*
 * Integer codes for each packet kind, grouped as client packets from 0 to 22, component packets
 * from 100 to 103 and three control packets at the top; Ping reports PING from getPacketType.
 */
package com.syrenia.im.protocol.v2.packets;

public interface PacketTypes {

    int CLIENT_AUTH = 0;
    int AUTH_FAILED = 1;
    int AUTH_SUCCESS = 2;
    int MESSAGE = 3;
    int MESSAGE_RECEIPT = 4;
    int COMMAND = 5;
    int SET_MESSAGE_RECEIVER_READY = 6;
    int START_UPLOAD_FILE_TRANSFER = 7;
    int START_UPLOAD_FILE_TRANSFER_RESULT = 8;
    /**
     * The numbering skips 9 between 8 and 10, and no constant here uses it.
     */
    int START_DOWNLOAD_FILE_TRANSFER = 10;
    int START_DOWNLOAD_FILE_TRANSFER_RESULT = 11;
    int ACTIVATE_DOWNLOAD_FILE_TRANSFER = 12;
    int REGISTER_IOS_DEVICE = 13;
    int INNER_SEND_FILE_MESSAGE = 14;
    int NOTIFICATION = 15;
    int NOTIFICATION_RECEIPT = 16;
    int SERVER_TIME = 17;
    int OFFLINE_MESSAGES = 18;
    int NEGOTIATE_UPLOAD_FILE = 19;
    int NEGOTIATE_UPLOAD_FILE_RESULT = 20;
    int NEGOTIATE_DOWNLOAD_FILE = 21;
    int NEGOTIATE_DOWNLOAD_FILE_RESULT = 22;

    /**
     * Component codes start at 100, well apart from the client codes that end at 22.
     */
    int COMPONENT_AUTH = 100;
    int COMPONENT_AUTH_RESULT = 101;
    int COMPONENT_CONNECT = 102;
    int COMPONENT_CONNECT_RESULT = 103;

    int COMMON_RESULT = 253;
    int PING = 254;
    /**
     * 0xff is 255, so COMMON_RESULT, PING and HANDSHAKE fill 253 to 255, the top of the unsigned
     * byte range.
     */
    int HANDSHAKE = 0xff;
}

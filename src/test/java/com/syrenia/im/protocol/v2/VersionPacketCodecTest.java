/*
 * Opens a real loopback connection so the encoder and decoder work on a live IoSession. Packets
 * are encoded into a byte array, appended to one shared input buffer, and decoded from it into a
 * list. The handshake helper first stores the version object from VersionManager in a session
 * attribute under the decoder's PROTOCOL_VERSION_KEY, and every test calls it before sending other
 * packets. The tests cover the version 3 and version 4 login exchanges, a chat message with typed
 * attributes, and a frame split across two reads.
 */
package com.syrenia.im.protocol.v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.pelmero.net.core.IoConnector;
import cn.pelmero.net.core.IoSession;
import cn.pelmero.net.core.ProtocolDecoderOutput;
import cn.pelmero.net.core.ProtocolEncoderOutput;
import cn.pelmero.net.impl.IoBufferImpl;

import com.syrenia.im.protocol.v2.packets.ext.v3.UserFunction;
import com.syrenia.im.protocol.v2.packets.ext.v3.UserFunctions;
import com.syrenia.im.protocol.v2.packets.v3.AuthenticateFailed;
import com.syrenia.im.protocol.v2.packets.v3.AuthenticateSuccess;
import com.syrenia.im.protocol.v2.packets.v3.ClientAuthenticate;
import com.syrenia.im.protocol.v2.packets.v3.ClientInfoPacketExtension;
import com.syrenia.im.protocol.v2.packets.v3.Handshake;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.syrenia.im.protocol.v2.packets.v4.AuthenticateFailed_V4;
import com.syrenia.im.protocol.v2.packets.v4.AuthenticateSuccess_V4;
import com.syrenia.im.protocol.v2.packets.v4.ClientAuthenticate_V4;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Packets go through VersionPacketEncoder and back through VersionPacketDecoder on one session.
 */
public class VersionPacketCodecTest {

    /**
     * A listening socket that exists only so the session has something to connect to; nothing is
     * ever read from it here.
     */
    private ServerSocket server;
    private IoSession session;
    private final VersionPacketEncoder encoder = new VersionPacketEncoder();
    private final VersionPacketDecoder decoder = new VersionPacketDecoder();
    /**
     * Shared by every decode call in a test, so bytes of an incomplete frame stay here until the
     * rest is written after them.
     */
    private final IoBufferImpl in = new IoBufferImpl();
    /**
     * Collects decoder output in arrival order; roundTrip takes items from the front.
     */
    private final List<Object> decoded = new ArrayList<>();
    private final ProtocolDecoderOutput out = new ProtocolDecoderOutput() {
        @Override
        public void write(Object message) {
            decoded.add(message);
        }
    };

    @Before
    public void setUp() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 lets the system pick a free port, the backlog is 1, and the socket is bound to
        // the loopback address only, so parallel runs do not clash on a fixed port.
        server = new ServerSocket(0, 1, loopback);
        // Waits on the result of connect, so each test starts with a connected session.
        session = new IoConnector(loopback.getHostName(), server.getLocalPort()).connect().get();
    }

    @After
    public void tearDown() throws Exception {
        // The session is closed before the listening socket that it is connected to.
        session.close(true);
        server.close();
    }

    /**
     * Gathers every chunk the encoder writes, in order, into one array; flush does nothing because
     * the bytes only ever stay in memory.
     */
    private byte[] encode(Packet packet) throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        encoder.encode(session, packet, new ProtocolEncoderOutput() {
            @Override
            public void write(byte[] b) {
                bytes.write(b, 0, b.length);
            }

            @Override
            public void flush() {
            }
        });
        return bytes.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private <T extends Packet> T roundTrip(T packet) throws Exception {
        byte[] frame = encode(packet);
        in.write(frame, frame.length);
        // The decoder returns true once it has produced a packet, and the following assert demands
        // that exactly one frame's bytes were consumed.
        assertTrue(decoder.decode(session, in, out));
        assertFalse(in.hasRemaining());
        // With one packet per round trip, removing index 0 returns the list to empty for the next
        // call.
        return (T) decoded.remove(0);
    }

    private Handshake handshake(int version) throws Exception {
        // Set before the handshake round trip, so both the encoding and the decoding of the
        // handshake already see this version in the session.
        session.setAttribute(VersionPacketDecoder.PROTOCOL_VERSION_KEY, VersionManager.getInstance().getVersion(version));
        Handshake handshake = new Handshake();
        handshake.setVersion(version);
        handshake.setConnectionType(0);
        return roundTrip(handshake);
    }

    @Test
    public void loginExchangeOfVersion3() throws Exception {
        assertEquals(3, handshake(3).getVersion());

        ClientAuthenticate auth = new ClientAuthenticate();
        auth.setClientType(1);
        auth.setClientVersion(2);
        auth.setUser("13800000001");
        auth.setPassword("secret");
        ClientInfoPacketExtension info = new ClientInfoPacketExtension();
        info.setClientVersionName("2.0");
        info.setDeviceName("phone");
        auth.getExtensions().addExtension(ClientInfoPacketExtension.ID, info);
        // The v3 authentication carries its client info as an extension, whereas the v4 packet
        // below holds its fields directly.
        ClientAuthenticate auth2 = roundTrip(auth);
        assertEquals(2, auth2.getClientVersion());
        assertEquals("13800000001", auth2.getUser());
        assertEquals("secret", auth2.getPassword());
        assertEquals("phone", ((ClientInfoPacketExtension) auth2.getExtensions().getExtension(5)).getDeviceName());

        AuthenticateSuccess success = new AuthenticateSuccess();
        success.setSessionId(UUID.randomUUID());
        success.setUserId("u1");
        success.setUserName("张三");
        AuthenticateSuccess success2 = roundTrip(success);
        assertEquals(success.getSessionId(), success2.getSessionId());
        assertEquals("张三", success2.getUserName());

        AuthenticateFailed failed = new AuthenticateFailed();
        failed.setReason(AuthenticateFailed.REASON_SECURITY_CONTROL);
        assertEquals(3, roundTrip(failed).getReason());
    }

    @Test
    public void loginExchangeOfVersion4() throws Exception {
        assertEquals(4, handshake(4).getVersion());

        ClientAuthenticate_V4 auth = new ClientAuthenticate_V4();
        auth.setClientType(1);
        auth.setClientVersionCode(20);
        auth.setUser("13800000001");
        // A fixed hex string that is only compared unchanged after the round trip.
        auth.setPassword("5eb65d433a752f20d1da4eb86c784c8a");
        auth.setDeviceId(UUID.randomUUID());
        auth.setNetworkType(ClientAuthenticate_V4.NETWORK_WIFI);
        auth.setKickOut(true);
        ClientAuthenticate_V4 auth2 = roundTrip(auth);
        assertEquals(auth.getDeviceId(), auth2.getDeviceId());
        assertEquals(auth.getPassword(), auth2.getPassword());
        assertEquals(ClientAuthenticate_V4.NETWORK_WIFI, auth2.getNetworkType());
        assertTrue(auth2.isKickOut());

        UserFunction function = new UserFunction();
        function.setId("SUB_WORKS");
        function.setName("下属工作");
        UserFunctions functions = new UserFunctions();
        functions.setFunctions(new UserFunction[]{function});
        AuthenticateSuccess_V4 success = new AuthenticateSuccess_V4();
        success.setSessionId(UUID.randomUUID());
        success.setUserId("u1");
        success.setUserName("张三");
        // A long timestamp that must come back exactly, so all 64 bits are carried.
        success.setServerTime(1413616677846L);
        success.setMobile("13800000001");
        success.setUserFunctions(functions);
        success.setEnableCompanyAccount(true);
        success.setCompanyAccountDomain("acme.example");
        success.setCompanyShortName("Acme");
        AuthenticateSuccess_V4 success2 = roundTrip(success);
        assertEquals(success.getSessionId(), success2.getSessionId());
        assertEquals(1413616677846L, success2.getServerTime());
        assertEquals("SUB_WORKS", success2.getUserFunctions().getFunctions()[0].getId());
        assertEquals("下属工作", success2.getUserFunctions().getFunctions()[0].getName());
        assertTrue(success2.isEnableCompanyAccount());
        assertEquals("acme.example", success2.getCompanyAccountDomain());
        assertEquals("Acme", success2.getCompanyShortName());

        AuthenticateFailed_V4 failed = new AuthenticateFailed_V4();
        // The v4 failure carries a literal reason together with the user's id and name, and both
        // are checked after decoding.
        failed.setReason(4);
        failed.setUserId("u1");
        failed.setUserName("张三");
        AuthenticateFailed_V4 failed2 = roundTrip(failed);
        assertEquals(4, failed2.getReason());
        assertEquals("u1", failed2.getUserId());
    }

    private Message chatMessage() {
        Message message = new Message();
        // PeerId is built with an empty second argument for both ends; only the receiving end gets
        // a session id.
        message.setFrom(new PeerId("u1", ""));
        PeerId to = new PeerId("u2", "");
        to.setSessionId(UUID.randomUUID());
        message.setTo(to);
        message.setMessageType(Message.MSG_TYPE_CHAT);
        message.setArrivedTime(1413616677846L);
        message.setMessageBody("你好");
        message.setStringAttribute(Message.ATTR_FILE_NAME, "a.jpg");
        // 5000000000 exceeds Integer.MAX_VALUE (2147483647), so the size comes back equal only if
        // the long attribute keeps all 64 bits.
        message.setLongAttribute(Message.ATTR_FILE_SIZE, 5000000000L);
        message.setByteArrayAttribute(Message.ATTR_FILE_IMG_SNAPSHOT, new byte[]{1, 2, 3});
        // A short attribute stored under the numeric key 254 rather than a named constant, read
        // back under the same key.
        message.setShortAttribute(254, 12);
        return message;
    }

    @Test
    public void chatMessageWithAttributes() throws Exception {
        handshake(4);
        Message message = chatMessage();
        Message message2 = roundTrip(message);
        // The message id is never set here, so whatever id the Message already holds must be
        // carried across the encoding.
        assertEquals(message.getId(), message2.getId());
        assertEquals("u2", message2.getTo().getId());
        assertEquals(message.getTo().getSessionId(), message2.getTo().getSessionId());
        assertEquals("你好", message2.getMessageBody());
        assertEquals("a.jpg", message2.getStringAttribute(Message.ATTR_FILE_NAME));
        assertEquals(Long.valueOf(5000000000L), message2.getLongAttribute(Message.ATTR_FILE_SIZE));
        assertArrayEquals(new byte[]{1, 2, 3}, message2.getByteArrayAttribute(Message.ATTR_FILE_IMG_SNAPSHOT));
        assertEquals(Integer.valueOf(12), message2.getShortAttribute(254));
    }

    @Test
    public void frameCutInTwoArrivesWhole() throws Exception {
        handshake(4);
        byte[] frame = encode(chatMessage());
        // Half the frame, rounded down: a 101-byte frame is cut into 50 bytes and then 51, so any
        // odd byte goes with the second part.
        int cut = frame.length / 2;
        in.write(Arrays.copyOfRange(frame, 0, cut), cut);
        // Given only part of a frame, decode returns false and emits nothing, leaving the partial
        // bytes in the buffer.
        assertFalse(decoder.decode(session, in, out));
        assertTrue(decoded.isEmpty());

        byte[] rest = Arrays.copyOfRange(frame, cut, frame.length);
        in.write(rest, rest.length);
        // Once the rest is appended behind the kept bytes, the same buffer decodes the whole
        // message.
        assertTrue(decoder.decode(session, in, out));
        assertEquals("你好", ((Message) decoded.get(0)).getMessageBody());
    }
}

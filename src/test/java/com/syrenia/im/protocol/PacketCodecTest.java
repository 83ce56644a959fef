/*
 * Runs each login packet of the old protocol through the encoder of a PacketCodecFactory into a
 * MINA ProtocolCodecSession's output queue. That one frame is fed to the same factory's decoder,
 * and the decoded object is returned. Extension classes are registered once with the
 * ProviderManager instance before any test runs. The single test follows a login in order: a
 * handshake with a device id, a client authentication with reconnect and client info extensions, a
 * success carrying the user's functions, and a failure reason.
 */
package com.syrenia.im.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrenia.im.extension.packet.UserFunction;
import com.syrenia.im.extension.packet.UserFunctions;
import com.syrenia.im.extension.packet.UserSessionPacketExtension;
import com.syrenia.im.protocol.packet.AuthenticateFailed;
import com.syrenia.im.protocol.packet.AuthenticateSuccess;
import com.syrenia.im.protocol.packet.ClientAuthenticate;
import com.syrenia.im.protocol.packet.ClientInfoPacketExtension;
import com.syrenia.im.protocol.packet.DeviceIdPacketExtension;
import com.syrenia.im.protocol.packet.Handshake;
import com.syrenia.im.protocol.packet.Packet;
import com.syrenia.im.protocol.packet.ProviderManager;
import com.syrenia.im.protocol.packet.ReconnectPacketExtension;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Login packets of the old client go through PacketEncoder and back through PacketDecoder.
 */
public class PacketCodecTest {

    /**
     * JUnit creates a new test instance for each test method, so the session's encoder and decoder
     * queues start empty each time.
     */
    private final ProtocolCodecSession session = new ProtocolCodecSession();
    private final PacketCodecFactory codec = new PacketCodecFactory();

    @BeforeClass
    public static void registerExtensions() {
        ProviderManager.getInstance().registerPacketExtension(DeviceIdPacketExtension.ID, DeviceIdPacketExtension.class);
        ProviderManager.getInstance().registerPacketExtension(ReconnectPacketExtension.ID, ReconnectPacketExtension.class);
        ProviderManager.getInstance().registerPacketExtension(ClientInfoPacketExtension.ID, ClientInfoPacketExtension.class);
        ProviderManager.getInstance().registerPacketExtension(UserSessionPacketExtension.ID, UserSessionPacketExtension.class);
    }

    @SuppressWarnings("unchecked")
    private <T extends Packet> T roundTrip(T packet) throws Exception {
        codec.getEncoder(session).encode(session, packet, session.getEncoderOutput());
        // A single poll assumes the encoder writes one frame per packet, and the cast assumes that
        // frame is an IoBuffer.
        IoBuffer frame = (IoBuffer) session.getEncoderOutputQueue().poll();
        codec.getDecoder(session).decode(session, frame, session.getDecoderOutput());
        // The decoder must consume the whole frame; bytes left behind would mean the encoder wrote
        // more than the decoder reads for this packet.
        assertTrue(!frame.hasRemaining());
        // An unchecked cast to the caller's type: a decoded packet of another class fails with
        // ClassCastException at the caller's assignment, and an empty queue yields null.
        return (T) session.getDecoderOutputQueue().poll();
    }

    @Test
    public void loginExchange() throws Exception {
        Handshake handshake = new Handshake();
        handshake.setVersion(Handshake.VERSION);
        DeviceIdPacketExtension deviceId = new DeviceIdPacketExtension();
        deviceId.setDeviceId(UUID.randomUUID());
        handshake.getPacketExtensions().addExtension(DeviceIdPacketExtension.ID, deviceId);
        Handshake handshake2 = roundTrip(handshake);
        // The expected version is a literal and not Handshake.VERSION, so this pins that
        // constant's value as well as checking the round trip.
        assertEquals(3, handshake2.getVersion());
        // The extension is read back by a literal key rather than by DeviceIdPacketExtension.ID,
        // so this lookup and cast fail if the two ever differ; the same pattern repeats for the
        // reconnect, client info and user session extensions.
        assertEquals(deviceId.getDeviceId(),
                ((DeviceIdPacketExtension) handshake2.getPacketExtensions().getExtension(4)).getDeviceId());

        ClientAuthenticate auth = new ClientAuthenticate();
        auth.setClientType(1);
        auth.setClientVersion(2);
        auth.setUser("13800000001");
        auth.setPassword("secret");
        ReconnectPacketExtension reconnect = new ReconnectPacketExtension();
        reconnect.setSessionId(UUID.randomUUID());
        auth.getPacketExtensions().addExtension(ReconnectPacketExtension.ID, reconnect);
        ClientInfoPacketExtension info = new ClientInfoPacketExtension();
        info.setClientVersion("2.0");
        info.setDeviceName("phone");
        auth.getPacketExtensions().addExtension(ClientInfoPacketExtension.ID, info);
        // Two extensions ride on one packet here, so the round trip also checks that both survive
        // side by side and can be found by their keys.
        ClientAuthenticate auth2 = roundTrip(auth);
        assertEquals(1, auth2.getClientType());
        assertEquals(2, auth2.getClientVersion());
        assertEquals("13800000001", auth2.getUser());
        assertEquals("secret", auth2.getPassword());
        assertEquals(reconnect.getSessionId(),
                ((ReconnectPacketExtension) auth2.getPacketExtensions().getExtension(2)).getSessionId());
        assertEquals("phone", ((ClientInfoPacketExtension) auth2.getPacketExtensions().getExtension(5)).getDeviceName());

        UserFunction function = new UserFunction();
        function.setId("SUB_WORKS");
        function.setName("下属工作");
        UserFunctions functions = new UserFunctions();
        functions.setFunctions(new UserFunction[]{function});
        UserSessionPacketExtension userSession = new UserSessionPacketExtension();
        userSession.setMobile("13800000001");
        userSession.setUserFunctions(functions);
        AuthenticateSuccess success = new AuthenticateSuccess();
        success.setSessionId(UUID.randomUUID());
        success.setUserId("u1");
        success.setUserName("张三");
        success.getPacketExtensions().addExtension(UserSessionPacketExtension.ID, userSession);
        // The success packet nests the function array inside UserFunctions, inside the user
        // session extension, so reading the name back exercises three levels of nesting.
        AuthenticateSuccess success2 = roundTrip(success);
        assertEquals(success.getSessionId(), success2.getSessionId());
        assertEquals("u1", success2.getUserId());
        assertEquals("张三", success2.getUserName());
        UserSessionPacketExtension userSession2 = (UserSessionPacketExtension) success2.getPacketExtensions().getExtension(6);
        assertEquals("下属工作", userSession2.getUserFunctions().getFunctions()[0].getName());

        AuthenticateFailed failed = new AuthenticateFailed();
        failed.setReason(AuthenticateFailed.REASON_SECURITY_CONTROL);
        // The expected reason is a literal compared against the REASON_SECURITY_CONTROL constant
        // that was sent, so a change to that constant shows up here.
        assertEquals(3, ((AuthenticateFailed) roundTrip(failed)).getReason());
    }
}

package cn.pelmero.net.core;

/**
 * 协议编码器，用来将{@link IoSession#write(Object)}中的消息转换为字节编码，然后通过Socket将编码
 * 后的字节串传输出去
 */
public interface ProtocolEncoder {

    /**
     * 将消息变成字节编码
     *
     * @param session 底层会话
     * @param message 要编码的消息对象
     * @param out 将编码完成的输出到该对象中
     */
    void encode(IoSession session, Object message, ProtocolEncoderOutput out)
            throws Exception;

}

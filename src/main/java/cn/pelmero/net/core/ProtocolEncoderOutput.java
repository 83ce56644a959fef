package cn.pelmero.net.core;

/**
 * {@link ProtocolEncoder}的输出，协议编码器通过{@link #write}方法编写消息的编码结果
 */
public interface ProtocolEncoderOutput {

    /**
     * 由{@link ProtocolEncoder#encode}调用来编写消息的编码结果。
     */
    void write(byte[] b);

    /**
     * 将已写入的字节编码输出到实际的输出流。
     */
    void flush();
}

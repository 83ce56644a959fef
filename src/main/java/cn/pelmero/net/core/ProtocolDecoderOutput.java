package cn.pelmero.net.core;

/**
 * 解码器内容输出，接收解码后的消息。
 */
public interface ProtocolDecoderOutput {

    /**
     * 将解码后的每一条消息写进调用此方法的对象中。
     * 由{@link ProtocolDecoder#decode}调用。
     */
    void write(Object message);

}

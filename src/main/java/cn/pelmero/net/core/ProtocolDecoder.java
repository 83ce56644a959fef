package cn.pelmero.net.core;

/**
 * 协议解码器，将收到的字节流解码为消息对象。
 *
 * 使用者在{@link #decode}方法里应实现自己的解码算法，将解码后的消息通过
 * {@link ProtocolDecoderOutput#write}提交。
 */
public interface ProtocolDecoder {

    /**
     * 当正确解码出一条消息时返回true，不能解码一条消息时返回false。
     * 可调用{@link IoBuffer#remaining()}和{@link IoBuffer#hasRemaining()}检查数据，如果不够解码则直接返回
     */
    boolean decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception;

}

package cn.pelmero.net.core;

/**
 * {@link IoSession}当前的空闲状态。
 */
public enum IdleStatus {

    /**
     * 读空闲，表示一段时间内没有消息到达
     */
    READ_IDLE,

    /**
     * 写空闲，表示一段时间内没有消息发出
     */
    WRITE_IDLE,

    /**
     * 读写空闲，表示一段时间内既没有消息达到也没有消息发出
     */
    BOTH_IDLE
}

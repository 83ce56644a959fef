/*
 * Receives session events: creation, closing, idleness with a count of consecutive idle periods,
 * decoded and sent messages, and errors.
 */
package cn.pelmero.net.core;

public interface IoHandler {

    /**
     * 会话被打开时触发该事件
     */
    void onSessionCreated(IoSession session);

    /**
     * 会话关闭时触发该事件
     */
    void onSessionClosed(IoSession session);

    /**
     * 会话处于空闲状态时触发该事件
     */
    void onSessionIdle(IoSession session, IdleStatus status, int idleCount);

    /**
     * 当解码器将读到的字节流转换为消息后，这里使用者需要处理该消息
     */
    void onMessageReceived(IoSession session, Object message);

    /**
     * 当消息被编码器编码为字节流并发出后触发该事件
     */
    void onMessageSent(IoSession session, Object message);

    /**
     * 发生在网络IO过程中的未捕获的异常，交由使用者处理
     */
    void onException(IoSession session, Throwable throwable);
}

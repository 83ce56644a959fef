/*
 * Supplies an IoHandler whose six callbacks all do nothing, so every session, message, idle and
 * error event passed to it is dropped.
 */
package cn.pelmero.net.impl;

import cn.pelmero.net.core.IdleStatus;
import cn.pelmero.net.core.IoHandler;
import cn.pelmero.net.core.IoSession;

public class DefaultIoHandler implements IoHandler {

    /**
     * Shared instance. No method keeps or changes state, so one object can serve any number of
     * sessions.
     */
    public final static IoHandler INSTANCE = new DefaultIoHandler();

    @Override
    public void onSessionCreated(IoSession session) {

    }

    @Override
    public void onMessageReceived(IoSession session, Object message) {

    }

    @Override
    public void onMessageSent(IoSession session, Object message) {

    }

    @Override
    public void onSessionClosed(IoSession session) {

    }

    @Override
    public void onSessionIdle(IoSession session, IdleStatus status, int count) {

    }

    @Override
    public void onException(IoSession session, Throwable e) {

    }
}

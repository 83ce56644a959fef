package com.bradatro.oa.im.imconnectionservice.connectnotification;

/**
 * Reports the outcome of a connection attempt: success, or fail with the ConnectType that says
 * why.
 */
public interface ConnectTransferHandler {
    /**
     * 连接失败后的回调
     *
     * @param type 失败类型
     */
    void fail(ConnectType type);

    /**
     * 连接成功后的回调
     */
    void success();
}

/*
 * Send states of a message, from init through sending to success, cancel or failure.
 */
package com.bradatro.oa.im.imenum;

public enum MessageSendStatusEnum {
    init,
    Sending,
    SendSuccess_c2s,
    SendSuccess_c2c,
    cancel,
    SendFail
}

/*
 * Two notice states: processing and closed.
 */
package com.bradatro.oa.im.imenum;

public enum NoticeStateEnum {

    Processing,
    closed
}

/*
 * Three user states: normal, waiting and stopped.
 */
package com.bradatro.oa.im.imenum;

public enum SyreniaUserStateEnum {

    NORMAL, WAITING, STOPPED

}

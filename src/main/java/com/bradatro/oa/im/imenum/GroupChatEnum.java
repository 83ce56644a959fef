/*
 * Group chat kinds, one letter each, as explained below.
 */
package com.bradatro.oa.im.imenum;

public enum GroupChatEnum {
    /**
     * D-讨论组；G-固定群；P-临时群
     * */
    D, G, P
}

/*
 * The two sign directions, described by the comments below.
 */
package com.bradatro.oa.im.imenum;

public enum SignType {
    /**
     * 上班
     */
    signIn,
    /**
     * 退勤
     */
    signOut
}

/*
 * Two contact root kinds, E and C, used by name.
 */
package com.bradatro.oa.im.imenum;

public enum UserContactsRootEnum {

    E, C

}

/*
 * The two sex values a user record can hold.
 */
package com.bradatro.oa.im.imenum;

public enum SexEnum {
    Male,
    Female
}

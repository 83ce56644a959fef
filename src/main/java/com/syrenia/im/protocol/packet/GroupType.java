/*
 * Group kind that GroupInfo writes by constant name, so renaming a constant changes the value on
 * the wire.
 */
package com.syrenia.im.protocol.packet;

public enum GroupType {
    D,
    E,
    P;
}

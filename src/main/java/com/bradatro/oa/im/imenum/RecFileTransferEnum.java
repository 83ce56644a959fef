/*
 * Two actions on a received file transfer: load and open.
 */
package com.bradatro.oa.im.imenum;

public enum RecFileTransferEnum {

    load,
    open
}

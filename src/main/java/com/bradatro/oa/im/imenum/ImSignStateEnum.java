/*
 * Stages of a sign process, ending in finish or error.
 */
package com.bradatro.oa.im.imenum;

public enum ImSignStateEnum {
    init,
    finish_load_coord,
    finish_load_pic,
    finish,
    error
}

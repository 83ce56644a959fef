/*
 * Three contact states: normal, waiting and overdue.
 */
package com.bradatro.oa.im.imenum;

public enum ContactState {

	NORMAL, WAITING, OVERDUE

}

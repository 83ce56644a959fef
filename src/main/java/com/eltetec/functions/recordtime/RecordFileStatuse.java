/*
 * Four record-file states; nothing here enforces any order of transitions.
 */
package com.eltetec.functions.recordtime;

public enum RecordFileStatuse {

	init,

	sending,

	finish,

	error
}

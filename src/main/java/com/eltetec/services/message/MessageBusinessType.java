/*
 * Holds integer message business type constants, with a nested AA group.
 */
package com.eltetec.services.message;

public class MessageBusinessType {
	public static final int DEFAULT = 0;

	public class AA {
		public static final int ARRT_LOC = 1;
	}

}

package com.syrenia.im.protocol.packet;

/**
 * 账号状态
 * WAITING 正在等待审核
 * NORMAL  正常的
 *
 */
public enum AccountState {
	/**
	 * The order is significant if ordinals are ever used for storage or transport.
	 */
	WAITING, NORMAL
}

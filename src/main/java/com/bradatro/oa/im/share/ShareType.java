/*
 * ShareBuilder reads these names by their prefix and suffix, so renaming a constant changes how it
 * is shared.
 */
package com.bradatro.oa.im.share;

/**
 * 分享的内容（文字或文件）与去处（本应用会话、微信、QQ）
 */
public enum ShareType {
	text_2_gx, text_2_wx, text_2_qq, file_2_gx, file_2_wx, file_2_qq
}

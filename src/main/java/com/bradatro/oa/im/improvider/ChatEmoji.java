/*
 * Immutable pair of an emoji's drawable resource id and the text code that stands for it in
 * messages.
 */
package com.bradatro.oa.im.improvider;

/**
 * 表情：图片资源 id 与其文字代码（如 [微笑]）
 */
public class ChatEmoji {

	private int id;

	private String character;

	public ChatEmoji(int id, String character) {
		this.id = id;
		this.character = character;
	}

	public int getId() {
		return id;
	}

	public String getCharacter() {
		return character;
	}
}

/*
 * Picks which MessageViewTemplate shows a message and maps it to a view-type index. The index is
 * the template's position in the array given to the constructor.
 */
package com.bradatro.oa.im.imwedgit;

import com.bradatro.oa.im.improvider.ImMessage;

public class MessageViewTemplateList {

	private MessageViewTemplate[] templates;

	public int getViewTypeCount() {
		return templates.length;
	}

	public MessageViewTemplateList(MessageViewTemplate[] templates) {
		this.templates = templates;
	}

	/**
	 * Tries templates in array order and returns the first that accepts, so an earlier template
	 * wins over a later one that also fits. Results range from 0 to length - 1, matching
	 * getViewTypeCount. When none accepts, the result is -1.
	 */
	public int getItemViewType(ImMessage message, int position, ChatMessageAdapter mMessageAdapter) {
		for (int i = 0; i < templates.length; ++i) {
			MessageViewTemplate template = templates[i];
			if (template.accept(message, position, mMessageAdapter)) {
				return i;
			}
		}

		return -1;
	}

	public MessageViewTemplate getItemViewTemplate(ImMessage message, int position, ChatMessageAdapter mMessageAdapter) {
		int index = getItemViewType(message, position, mMessageAdapter);
		// Turns the -1 "no template" result into null rather than indexing the array.
		return index == -1 ? null : templates[index];
	}
}

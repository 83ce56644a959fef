/*
 * Callback that fills a Command's attributes before a command call sends it.
 */
package com.eltetec.utils.invoke;

import com.syrenia.im.protocol.v2.packets.v3.Command;

public interface AttributeInit {
	public void init(Command command) ;
}

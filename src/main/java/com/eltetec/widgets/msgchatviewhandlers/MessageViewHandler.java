/*
 * Contract for one chat row: bind or rebind a message at a position, expose the row View, and
 * release resources in destroy.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.view.View;

import com.eltetec.entity.MessageProperties;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public interface MessageViewHandler {
    public void bindMessage(MessageProperties messageVO,int position,ChatMessageAdapter adapter);
    public void rebindMessage(MessageProperties messageVO,int position,ChatMessageAdapter adapter);
    public void destroy();
    public View getView();
}

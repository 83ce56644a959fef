/*
 * Builds the row view for outgoing messages with business type 1 by inflating a dedicated layout
 * and handing it to AbstractInterDoActionSentMessageViewTemplate.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.view.View;

import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class InterDoFunctionSentMessageViewTemplate implements MessageViewTemplate {
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter)
    {
        // Inflated with no parent, so each handler gets its own fresh view and the layout_
        // attributes on the layout root are not applied here.
        View v = adapter.getActivity().getLayoutInflater().inflate(R.layout.ct_dofunction_item_right,null);
        return new AbstractInterDoActionSentMessageViewTemplate(v,adapter);
    }

    public boolean accept(MessageProperties messageVO,int position,ChatMessageAdapter adapter)
    {   
        return messageVO.getMsgBusinessType().intValue()==1 && 
        	messageVO.getWay()==MessageWay.Outgoing;
    }
}

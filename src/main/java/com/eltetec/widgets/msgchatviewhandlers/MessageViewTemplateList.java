/*
 * Maps each message to the first template in an ordered array that accepts it. The array index
 * serves as the view type and the array length as the type count.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import com.eltetec.entity.MessageProperties;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class MessageViewTemplateList {
    private MessageViewTemplate[] templates;
    public MessageViewTemplateList(MessageViewTemplate[] templates)
    {
        this.templates = templates;
    }
    
    public int getViewTypeCount()
    {
        return templates.length;
    }
   
    public int getItemViewType(MessageProperties messageVO,int position,ChatMessageAdapter adapter)
    {
        // Stays -1 when no template accepts. For templates [A, B, C] where B and C both accept,
        // the loop stops at B and returns 1.
        int viewType = -1;
        for( int i=0;i<templates.length;i++)
        {  
        	MessageViewTemplate t = templates[i];
            if( t.accept(messageVO, position, adapter) )
            {   
                viewType=i;
                break;
            }
        }
        return viewType;
    }

    public MessageViewTemplate getItemViewTemplate(MessageProperties messageVO,int position,ChatMessageAdapter adapter)
    {
        int type = getItemViewType(messageVO, position, adapter);
        // Returns null when no template matches, so callers must handle that case.
        return type == -1 ? null : templates[type];
    }
}

/*
 * Compose screen for a text reply to one IM number. With the imNumber extra it shows a title with
 * the contact's display name and prefills the editor from the optional title extra. The send
 * button sends the text to that number and closes the screen. Without the extra, no layout is set.
 */
package com.eltetec.chat.readonlychat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.res.R;
import com.eltetec.services.message.impl.MessageServiceImpl;
import com.eltetec.widgets.activitys.BaseActivity;

public class ReadOnlyChatReplyActivity extends BaseActivity {
    private String imNumber;
    protected MessageServiceImpl messageService;
    private String compId;

    private String msgOwn;

    private EditText contextET;

    private String replyContext = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("imNumber")) {
            imNumber = getIntent().getStringExtra("imNumber");
            if(getIntent().hasExtra("title")){
                replyContext = getIntent().getStringExtra("title");
            }
            // The reply goes to the same number this screen was opened for.
            msgOwn=imNumber;
            compId="";
            messageService = application.getMessageService();

            setContentView(R.layout.activity_read_only_chat_reply);
            initTopView("回复 "+application.getContactService().getContactShowName(imNumber), "发送", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is read at click time, so edits to the prefilled text are what gets
                    // sent.
                    replyContext = contextET.getText().toString();
                    // Empty text sends nothing and keeps the screen open.
                    if(!TextUtils.isEmpty(replyContext)){
                    Message message = messageService.getDefaultMessage(replyContext, 0, 0, new PeerId(msgOwn, compId));
                        messageService.sendMessage(message);
                        finish();
                    }

                }
            });
            contextET = (EditText)findViewById(com.bradatro.oa.R.id.comment_context);
            // The prefill is skipped when the title extra is absent or empty.
            if(!TextUtils.isEmpty(replyContext)){
                contextET.setText(replyContext);
            }
            
            
        }
    }



}

/*
 * Confirmation dialog with a title, a message, and sure and cancel buttons. The constructors only
 * store the texts and listeners; createView sets the layout and applies them, so the views are
 * filled only when createView runs.
 */
package com.eltetec.widgets;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltetec.res.R;

public class PopDialog extends BaseDialog {

    private String title;
    private String content;
    private View.OnClickListener sureClick;
    private View.OnClickListener cancelClick;

    public PopDialog(Activity context, String content, View.OnClickListener sureClick) {
        super(context);
        this.content = content;
        this.sureClick = sureClick;
        // The short constructor uses the fixed title 提示 and no cancel listener.
        this.title = "提示";
    }

    public PopDialog(Activity context, String title, String content, View.OnClickListener sureClick, View.OnClickListener cancelClick) {
        super(context);
        this.title = title;
        this.content = content;
        this.sureClick = sureClick;
        this.cancelClick = cancelClick;
    }

    @Override
    protected void createView() {
        setContentView(R.layout.dialog_view);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_text)).setText(content);

        ((Button) findViewById(R.id.dialog_sure)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before the dialog is dismissed.
                sureClick.onClick(v);
                dismissD();
            }
        });
        // Without a cancel listener the button just dismisses the dialog. A supplied listener
        // replaces that behaviour, so the dialog stays open unless the listener closes it.
        if (cancelClick == null) {
            ((Button) findViewById(R.id.dialog_cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissD();
                }
            });
        } else {
            ((Button) findViewById(R.id.dialog_cancel)).setOnClickListener(cancelClick);
        }

    }
}

/*
 * Builds a confirm dialog entirely in its constructor, which leaves createView with nothing to do.
 */
package com.eltetec.widgets;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltetec.res.R;

/**
 * 将基本的提示对话框封装
 */
public class PromptDialog extends BaseDialog {
    private TextView textTitle;
    private Button btnSure;
    private Button btnCancel;

    public interface OnClick {
        void click();
    }

    public PromptDialog(Activity context, String title, final OnClick onClick) {
        super(context);
        setContentView(R.layout.dialog_view);

        // The title argument goes into the dialog_text body view, while the dialog_title header
        // gets the fixed text 提示 through setTitle.
        textTitle = (TextView) findViewById(R.id.dialog_text);
        btnSure = (Button) findViewById(R.id.dialog_sure);
        btnCancel = (Button) findViewById(R.id.dialog_cancel);
        textTitle.setText(title);

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismissD, while the cancel button only dismisses.
                onClick.click();
                dismissD();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissD();
            }
        });
        setTitle("提示");
    }

    private void setTitle(String title) {
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
    }


    @Override
    protected void createView() {

    }
}

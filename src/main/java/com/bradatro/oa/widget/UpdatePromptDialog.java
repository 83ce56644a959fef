/*
 * Shows a modal prompt with a title, body text and two buttons, and reports the choice through
 * OnClick.update, true for the invoke button and false for cancel, before closing itself with
 * dismissD. The constructor only stores the texts and the callback; createView puts them into the
 * layout and wires the buttons. showD makes the dialog non-cancelable, shows it, and then sizes
 * its window as fractions of the display. It also consumes the Back key, so the two buttons are
 * the only way to close it.
 */
package com.bradatro.oa.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imwedgit.BaseDialog;

public class UpdatePromptDialog extends BaseDialog {
	public interface OnClick{
		public void update(boolean update);
	}
    private String title;
    private String content;
    private OnClick onClick;
    /**
     * onClick must be non-null, because both button handlers call it without a check.
     */
    public UpdatePromptDialog(Activity context,String title,String content,OnClick onClick) {
    	super(context);
    	this.title = title;
    	this.content = content;
    	this.onClick = onClick;
    }
    
    @Override
	protected void createView() {
		setContentView(R.layout.update_prompt_dialog_view);
		((TextView)findViewById(R.id.title)).setText(title);
		((TextView)findViewById(R.id.content)).setText(content);
		((Button)findViewById(R.id.invoke)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The callback runs before dismissD, so it still sees the dialog showing.
				onClick.update(true);
				dismissD();
			}
		});
		((Button)findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClick.update(false);
				dismissD();
			}
		});
	}




	@Override
	public void showD(double widthShale, double heightShale) {
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		// The dialog is shown first and is then resized by writing back its window attributes.
		this.show();
		final WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams windowLayParams = getWindow().getAttributes();
		if (widthShale > 0) {
			windowLayParams.width = (int) (display.getWidth() * widthShale);
		}
		if (heightShale > 0) {
			windowLayParams.height = (int) (display.getHeight() * heightShale);
		}
		getWindow().setAttributes(windowLayParams);
		// Returning true for KEYCODE_BACK swallows the key, so with setCancelable(false) Back
		// never closes the prompt; other keys get the default handling.
		setOnKeyListener(new DialogInterface.OnKeyListener() {  
            @Override  
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
                if (keyCode ==KeyEvent.KEYCODE_BACK) {  
                    return true;  
                } else {  
                    return false; //默认返回 false  
                }  
            }  
        });  
	}

    
}

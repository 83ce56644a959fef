/*
 * A dialog with a done/not-done checkbox, a label that mirrors it, and a confirm button. Callers
 * fetch the button with getBtnSure, wire it themselves, and read the choice with isCheck. The
 * constructor sets the starting state, and tapping the label flips the box and refreshes the
 * label. showD displays the dialog, stops outside taps from cancelling it, widens it, and makes
 * Back dismiss it.
 */
package com.eltetec.functions.report.week;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eltetec.res.R;

public class WeeklyFinishDialog extends Dialog {

    private Activity activity;
    private TextView switchTxt;
    private CheckBox switchBox;
    private Button btnSure;

    public WeeklyFinishDialog(Activity context, int theme, boolean isSelected) {
        super(context, theme);
        this.activity = context;
        setContentView(R.layout.weekly_finish_dialog_view);
        switchTxt = (TextView) this.findViewById(R.id.switch_txt);
        switchBox = (CheckBox) this.findViewById(R.id.switch_box);
        btnSure = (Button) this.findViewById(R.id.dialog_sure);
        switchBox.setChecked(isSelected);
        // Keeps the label text in step with the starting checkbox state.
        setswitchTxt(isSelected);
        switchTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean check = switchBox.isChecked();
                switchBox.setChecked(!check);
                // Reads the box again after the toggle, so the label follows the box's actual
                // state.
                setswitchTxt(switchBox.isChecked());
            }
        });
    }

    /**
     * True shows "状态 (已完成)" (status done), and false shows "状态 (未完成)" (status not done).
     */
    public void setswitchTxt(boolean state) {
        if (state) {
            switchTxt.setText("状态 (已完成)");
        } else {
            switchTxt.setText("状态 (未完成)");
        }
    }

    public Button getBtnSure() {
        return btnSure;
    }

    public boolean isCheck() {
        return switchBox.isChecked();
    }

    public void showD() {
        // Not cancelable, so outside taps and the default cancel path do nothing; the key listener
        // below still lets Back close it.
        setCancelable(false);
        show();
        // The width is set after show(); for example, a 1080 px screen gives (int) (1080 * 0.82) =
        // 885 px.
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 0.82); // 宽度
        getWindow().setAttributes(lp);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                boolean ret = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        // Back dismisses instead of cancelling, so a cancel listener is not
                        // called.
                        dismiss();
                        ret = true;
                        break;
                }
                return ret;
            }
        });
    }

    /**
     * Writes into the layout's dialog_title view rather than the window title.
     */
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
    }


}

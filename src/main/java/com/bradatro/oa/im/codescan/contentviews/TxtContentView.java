/*
 * Displays plain scanned text with a copy button, and builds the layout in code instead of
 * inflating it. Each viewCreate call creates a new vertical LinearLayout with the text above the
 * button. The button copies the full scanned string to the clipboard.
 */
package com.bradatro.oa.im.codescan.contentviews;

import android.app.Activity;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.util.PxUtil;
import com.bradatro.oa.util.ToastUtil;

public class TxtContentView extends AbstractContentView {

    public TxtContentView(Activity activity, String result) {
        super(activity, result);
    }

    @Override
    public View viewCreate() {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        final TextView textView = new TextView(getActivity());
        // One LayoutParams instance, with 15dp margins on every side, is shared by the text and
        // the button, so both span the full width with the same spacing.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int marg = PxUtil.dip2px(getActivity(), 15);
        params.setMargins(marg,marg,marg,marg);
        textView.setLayoutParams(params);


        Button button= new Button(getActivity());
        button.setLayoutParams(params);
        button.setBackgroundResource(R.drawable.login_btn);

        linearLayout.addView(textView);
        linearLayout.addView(button);

        textView.setText(getResult());
        button.setText("复 制");
        // The height is converted from 50dp to pixels, so the button keeps its physical size
        // across screen densities.
        button.setHeight(PxUtil.dip2px(getActivity(),50));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager =(ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                // Copies the original scanned string from getResult rather than reading it back
                // from the TextView.
                clipboardManager.setText(getResult());
                ToastUtil.showToast(getActivity(),0,getActivity().getResources().getString(R.string.finish_clipboard));
            }
        });
        return linearLayout;
    }
}

/*
 * Shows a scanned string that looks like a web address, with one button to copy it and one to open
 * it in whatever app handles the link. viewCreate inflates the layout and binds it straight away,
 * since this view needs no network step.
 */
package com.bradatro.oa.im.codescan.contentviews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.util.ToastUtil;

public class UrlContentView extends AbstractContentView {
    private View view;


    public UrlContentView(Activity activity, String result) {
        super(activity, result);
    }

    @Override
    public View viewCreate() {
        view = getActivity().getLayoutInflater().inflate(R.layout.scan_code_url, null);
        bindDate2View();
        return view;
    }

    private void bindDate2View(){
        // ContentViewBuilder never routes an empty string here. If the string were empty, the
        // layout would keep its default text and the buttons would have no handlers.
        if(!TextUtils.isEmpty(getResult())){
            ((TextView)view.findViewById(R.id.result)).setText(getResult());

            ((Button)view.findViewById(R.id.copy)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboardManager =(ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                    clipboardManager.setText(getResult());
                    ToastUtil.showToast(getActivity(),0,getActivity().getResources().getString(R.string.finish_clipboard));
                }
            });
            ((Button)view.findViewById(R.id.open)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        Uri uri = null;
                        if(getResult().startsWith("http://") || getResult().startsWith("https://")){
                             uri = Uri.parse(getResult());
                        }else{
                            uri = Uri.parse("http://"+getResult());
                        }
                        Intent it = new Intent(Intent.ACTION_VIEW,uri);
                        getActivity().startActivity(it);
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}

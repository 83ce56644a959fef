/*
 * Launches a scanner screen as soon as this activity is created, and when the scanner returns,
 * shows a view chosen from the scanned text. onCreate sets no layout. The layout and top bar are
 * set up only in onActivityResult, after a successful scan that carries a "result" extra, and
 * ContentViewBuilder picks the view that goes into the container. A cancelled or data-less return
 * finishes the activity instead.
 */
package com.bradatro.oa.im.codescan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.util.ToastUtil;
import com.zbar.lib.CaptureActivity;

public class CodeScanActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(CodeScanActivity.this,CaptureActivity.class);
        // Request code 12 must match the case checked in onActivityResult, or the result is never
        // shown.
        startActivityForResult(intent,12);
    }
    @Override
    protected void onActivityResult(int resultID,int stateID,Intent intent){
        // -1 is Activity.RESULT_OK; a cancelled scan or a missing intent goes to finish() below.
        if (intent != null && stateID == -1 ){
            switch (resultID){
                case 12:
                    if(intent != null && intent.hasExtra("result")){
                        // The layout must be set before initTopView and the findViewById calls,
                        // which would otherwise find no views.
                        setContentView(R.layout.activity_code_scan);
                        initTopView();

                        ContentView contentView = ContentViewBuilder.createContentView(this,intent.getStringExtra("result"));
                        if(contentView != null ){
                            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lin);
                            linearLayout.addView(contentView.viewCreate());
                        }else{
                            // A null view comes only from an empty result string, so the page
                            // keeps the failure title and shows no content.
                            TextView title = (TextView) findViewById(R.id.syrenia_topview_title);
                            title.setText("扫描失败");
                        }
                    }else{
                        // Returns before super.onActivityResult and leaves this activity open with
                        // only a toast.
                        ToastUtil.showToast(this,0,getResources().getString(R.string.toast_hand_fail));
                        return;
                    }
                    break;
            }
            super.onActivityResult(resultID, stateID, intent);
        }else{
            finish();
        }
    }

    /**
     * Makes the back image close the activity and hides the confirm button, which this screen does
     * not use.
     */
    private void initTopView() {
        ImageView backIm = (ImageView)findViewById(R.id.syrenia_topview_backimg);
        backIm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.syrenia_topview_title);
        title.setText("扫描结果");
        TextView ok = (TextView) findViewById(R.id.syrenia_topview_btnOk);
        ok.setVisibility(View.GONE);
    }
}

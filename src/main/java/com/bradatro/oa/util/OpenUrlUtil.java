/*
 * Asks the user, in a custom dialog that shows the text, whether to open it as a web address. On
 * confirmation it hands the address to whatever app views that URI, adding an http prefix when the
 * text has neither an http nor an https prefix. Nothing happens for null or empty text.
 */
package com.bradatro.oa.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bradatro.oa.R;
import com.bradatro.oa.widget.CustomDialog;

public class OpenUrlUtil {

	private String url;
	private Activity activity;
	public OpenUrlUtil(Activity activity,String url){
		this.url=url;
		this.activity=activity;
	}
	
	public void open(){
		// isEmpty treats null and the empty string alike, so neither one shows a dialog.
		if(!TextUtils.isEmpty(url)){
			try{
				
				
				final CustomDialog dialogView = new CustomDialog(activity,R.layout.dialog_view, R.style.Transparent);
				dialogView.setCanceledOnTouchOutside(true);
				  dialogView.setTitle("这可能是一个网址,是否打开?");
				// The dialog's title view shows the address itself, and the question is set
				// through setTitle.
				dialogView.getTextTitle().setText(url);
				dialogView.setCancelable(false);
				dialogView.showD();
				dialogView.getBtnSure().setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						dialogView.dismiss();
						try{
							Uri uri =null;
							if(url.startsWith("http://") || url.startsWith("https://")){
								uri = Uri.parse(url);
							}else{
								uri = Uri.parse("http://" + url);
							}
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							// A failure to start a viewer, for example when no app handles the
							// URI, is only printed.
							activity.startActivity(it);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});	
				dialogView.getBtnCancel().setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						dialogView.dismiss();
					}
				});
			}catch (Exception e) {
				// Only errors raised while building or showing the dialog reach this toast.
				Toast.makeText(activity, "打开失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}

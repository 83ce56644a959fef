/*
 * Shows an approval task read-only. The model loads as in HandleBpmActivityBuilder, but the
 * syrenia_topview_btnOk view and the menu are hidden and handle does nothing. It keeps its own
 * intent copy because the parent's is private.
 */
package com.bradatro.oa.ui.view.activity.builders;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.view.activity.EditViewActivity;

public class ShowBpmActivityBuilder extends HandleBpmActivityBuilder {

	private Intent intent;
	
	@Override
	protected Model modelCreate(EditViewActivity context, Intent intent) {
		this.intent = intent;
		((TextView) context.findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
		return super.modelCreate(context, intent);
	}
	
	@Override
	protected void handle(Model model) {
	}

	@Override
	protected void setTopviewText(TextView titleView, TextView menuView) {
		if (intent.hasExtra("view_edit_title"))
			titleView.setText(intent.getStringExtra("view_edit_title"));
		menuView.setVisibility(View.GONE);
	}

}

/*
 * Callback for a tap on a RecyclerView item, given its view and position.
 */
package com.eltetec.widgets.viewadapter;

import android.view.View;

public interface RecylerItemClick {
	public void OnItemClickListener(View view , int position);
}

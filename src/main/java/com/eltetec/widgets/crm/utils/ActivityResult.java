/*
 * Receives an activity's result: request code, result code and returned Intent.
 */
package com.eltetec.widgets.crm.utils;

import android.content.Intent;

public interface ActivityResult {
	void onResult(int requestCode, int resultCode, Intent i);
}

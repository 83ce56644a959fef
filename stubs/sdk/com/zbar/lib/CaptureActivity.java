// Stand-in for the ZBar scanner's CaptureActivity. There is no camera here: the code "scanned" is
// the launching intent's "result" extra, else nextResult (set by a test), else the system property
// "zbar.result"; it is returned at once as RESULT_OK with the "result" extra, as a scan is. With no
// code the screen closes as cancelled.
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
	public static String nextResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String code = getIntent().getStringExtra("result");
		if (code == null) {
			code = nextResult != null ? nextResult : System.getProperty("zbar.result");
		}
		if (code != null) {
			Intent data = new Intent();
			data.putExtra("result", code);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}

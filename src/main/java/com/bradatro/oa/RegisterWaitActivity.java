/*
 * Shows a configuration progress screen whose holdTime rises by ten each second, starting 10 ms
 * after onCreate. At 100 it finishes with RESULT_OK and the launching intent. Until then onKeyDown
 * swallows the back key.
 */
package com.bradatro.oa;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 等待界面
 * 
 */
public class RegisterWaitActivity extends BaseActivity {
	public final static int DO_LOGIN = 111;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_wait);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		handler.postDelayed(runnable, 10);
	}

	private ProgressBar progressBar;
	private int holdTime = 0;
	private Handler handler = new Handler();

	private void setPro() throws Exception {
		progressBar.setProgress(holdTime);
		((TextView) findViewById(R.id.progress_txt)).setText("系统正在为您配置参数 "
				+ holdTime + "%");
	}

	Runnable runnable = new Runnable() {
		public void run() {
			try {
				// Ten ticks take holdTime from 0 to 100, and the eleventh, about ten seconds in,
				// finishes the activity.
				if (holdTime >= 100) {
					handler.removeCallbacks(runnable);
					setResult(RESULT_OK, getIntent());
					finish();
				} else {
					handler.postDelayed(this, 1000);
					holdTime = holdTime + 10;
					setPro();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Once the count is done, back finishes the activity directly and returns false rather
			// than reporting the key as handled.
			if (holdTime >= 100) {
				finish();
				return false;
			} else {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}

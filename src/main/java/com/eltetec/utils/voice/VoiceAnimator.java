/*
 * Cycles a view's background through three recording drawables every half second on a daemon
 * thread until stopped. start sets the shared volatile flag and starts the thread; run picks each
 * frame under this object's monitor and posts it to the UI thread; stop clears the flag, wakes the
 * waiting thread with notifyAll and shows record_3.
 */
package com.eltetec.utils.voice;

import android.app.Activity;
import android.view.View;

import com.eltetec.res.R;

public class VoiceAnimator implements Runnable {

	private volatile boolean started = false;

	private Activity activity;

	private View view;

	private int index;

	public VoiceAnimator(Activity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	public void start() {
		synchronized (this) {
			started = true;
			Thread t = new Thread(this);
			t.setDaemon(true);
			t.start();
		}
	}

	public void stop() {
		synchronized (this) {
			started = false;
			this.notifyAll();
			this.view.setBackgroundResource(R.drawable.record_3);
		}
	}

	@Override
	public void run() {
		index = 0;
		synchronized (this) {
			while (started) {

				final int id;
				int nextIndex = 0;

				switch (index) {
				case 0:
					id = R.drawable.record_1;
					nextIndex = 1;
					break;
				case 1:
					id = R.drawable.record_2;
					nextIndex = 2;
					break;
				case 2:
					id = R.drawable.record_3;
					nextIndex = 0;
					break;
				default:
					id = 0;
					break;
				}
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Re-checks the flag on the UI thread so a frame posted just before stop
						// cannot overwrite the record_3 frame that stop sets.
						if (started) {
							view.setBackgroundResource(id);
						}
					}
				});

				try {
					// wait releases the monitor, so stop can enter its synchronized block, and its
					// notifyAll ends the pause early.
					wait(500);
				} catch (InterruptedException e) {

				}

				index = nextIndex;
			}

		}
	}

}

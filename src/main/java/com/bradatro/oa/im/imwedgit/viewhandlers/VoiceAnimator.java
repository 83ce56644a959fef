/*
 * Plays a three-frame animation on a view by swapping its background among record_1, record_2 and
 * record_3 every 500 ms. The frames are driven from a daemon thread, and each change is posted to
 * the UI thread. start launches the thread; stop clears the flag, wakes the waiting loop and
 * leaves the view on record_3.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.app.Activity;
import android.view.View;

import com.bradatro.oa.R;

public class VoiceAnimator implements Runnable {

    private View view;

    private Activity activity;

    private volatile boolean started = false;

    private int index;

    public VoiceAnimator(Activity activity, View view) {

        super();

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

            // This touches the view directly, so stop must be called on the UI thread.
            this.view.setBackgroundResource(R.drawable.record_3);

        }

    }

    public void run() {

        index = 0;

        // wait releases the monitor, so stop can enter, clear the flag and call notifyAll to end
        // the loop at once.
        synchronized (this) {

            while (started) {

                int resId = 0;

                int nextIndex = 0;

                switch (index) {

                    case 0:

                        resId = R.drawable.record_1;

                        nextIndex = 1;

                        break;

                    case 1:

                        resId = R.drawable.record_2;

                        nextIndex = 2;

                        break;

                    case 2:

                        resId = R.drawable.record_3;

                        nextIndex = 0;

                        break;

                }

                final int id = resId;

                activity.runOnUiThread(new Runnable() {

                    public void run() {

                        // Skips a frame that arrives after stop, so it cannot overwrite the
                        // resting record_3 background.
                        if (started) {

                            view.setBackgroundResource(id);

                        }

                    }

                });

                try {

                    this.wait(500);

                } catch (InterruptedException e) {

                }

                index = nextIndex;

            }

        }

    }

}

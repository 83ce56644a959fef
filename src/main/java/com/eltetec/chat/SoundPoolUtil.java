/*
 * Plays raw sound resources through a single SoundPool: play loads the resource and starts it from
 * the load-complete callback, and stop ends a stream and releases the pool. The loop count set in
 * the constructor applies to every play.
 */
package com.eltetec.chat;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

/**
 * SoundPool简单封装工具类
 */
public class SoundPoolUtil {
    private SoundPool soundPool;
    private int loop = 0;

    public SoundPoolUtil() {
        try {
            // Up to 10 streams at once on the system stream; if this fails soundPool stays null
            // and play later creates a pool on the music stream instead.
            soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SoundPoolUtil(int loop) {
        try {
            soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
            this.loop = loop;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放声音
     *
     * @param resId raw中的文件id
     */
    public void play(Activity activity, int resId) {
        try {
            if (soundPool == null) {
                soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            }
            // load is asynchronous, so playback cannot start here; the listener plays the sample
            // once loading finishes, at 0.8 volume on both channels, priority 0 and normal rate.
            // Each call replaces the previous listener.
            final int hitOkSfx = soundPool.load(activity, resId, 1);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    try {
                        Log.d("Kestrel", "onLoadComplete" + loop);
                        // loop is SoundPool's repeat count: 0 plays once and -1 repeats until
                        // stopped.
                        soundPool.play(hitOkSfx, 0.8f, 0.8f, 0, loop, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止播放并释放SoundPool
     *
     * @param streamID 唯一id
     */
    public void stop(int streamID) {
        try {
            if (soundPool != null) {
                // Releases the pool after stopping the stream; the finally block calls release
                // again whether or not these steps threw.
                soundPool.stop(streamID);
                soundPool.release();
                Log.d("Kestrel", "stop");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (soundPool != null) {
                    soundPool.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

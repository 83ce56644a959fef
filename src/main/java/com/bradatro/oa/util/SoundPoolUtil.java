/*
 * Plays raw sound resources through a SoundPool of up to 10 streams. play loads the resource and
 * starts playback only after the load-complete callback fires, repeating it `loop` extra times.
 * stop ends a stream and releases the pool.
 */
package com.bradatro.oa.util;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

/**
 * 播放声音资源
 * 
 *
 */
public class SoundPoolUtil {
	private SoundPool soundPool;
	/**
	 * Passed to SoundPool.play as its loop count: 0 plays once, and -1 repeats until stopped.
	 */
	private int loop  = 0;
	
	
	public SoundPoolUtil(){
		try {
			soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public SoundPoolUtil(int loop){
		try {
			soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
			this.loop = loop;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void play(final Activity activity,int id) {
		try {
			if(soundPool == null){
				// Reached only if the constructor's SoundPool creation threw. This fallback uses
				// the music stream rather than the system stream.
				soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
			}
			// Loading is asynchronous, so the returned sample id can't be played yet; playback
			// waits for the listener below.
			final int hitOkSfx = soundPool.load(activity, id, 1);
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					try {
						Log.d("OaDebug", "onLoadComplete"+loop);
						// Plays the sample loaded above at 80% volume on both channels and at
						// normal rate.
						soundPool.play(hitOkSfx, 0.8F, 0.8F, 0,loop, 1.0F);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stop(int id) {
		try {
			if(soundPool!=null){
				soundPool.stop(id);
				soundPool.release();
				Log.d("OaDebug", "stop");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(soundPool!=null){
					soundPool.release();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}

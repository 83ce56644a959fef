/*
 * Plays local audio files through one MediaPlayer and reports progress to a PlayerInterf callback.
 * The constructor creates the player and a Handler on the calling thread and registers a screen
 * broadcast receiver. paly requests audio focus, starts the file and posts a repeating one-second
 * tick. Completion, errors, screen-off and focus loss all stop the tick and notify the callback.
 * An optional proximity sensor switches the audio mode between normal and in-call and restarts
 * playback, and release frees the player and unregisters the receiver when done.
 */
package com.bradatro.oa.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.ClipboardManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

public class MediaPlayerUtil implements SensorEventListener{
	
	private MediaPlayer mediaPlayer = null;
	
	private PlayerInterf playerInterf = null;
	
	private Handler mHandler = null;
	
	private SensorManager mSensorManager;
	
	/**
	 * Holds the last proximity reading, in the sensor's own units.
	 */
	private float proximiny;
	
	private Sensor sensor;
	
	/**
	 * Path of the file most recently started by paly; it is left unchanged when the file is
	 * missing.
	 */
	private String currentPath = "";
	
	private Activity activity ;
	
	private AudioManager audioManager ;
	
	public String getCurrentPath() {
		return currentPath;
	}

	public void setCurrentPath(String currentPath) {
		this.currentPath = currentPath;
	}

	public MediaPlayer getMediaPlayer(){
		return mediaPlayer;
	}

	/**
	 * Removes the tick, frees the player, gives up audio focus and unregisters the screen
	 * receiver, with all steps in order inside one try. Afterwards the player is null, so paly
	 * creates a new one.
	 */
	public void release() {
		try {
			if (mHandler != null) {
				mHandler.removeCallbacks(runnable);
			}
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
				audioManager.abandonAudioFocus(afChangeListener);
			}
			activity.unregisterReceiver(mScreenReceiver);
		}catch (Exception e1) { 
			e1.printStackTrace();
		}
	}
	
	public MediaPlayerUtil(Activity ac){
		activity = ac;
		
		try {
			audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// new Handler() binds to the calling thread's Looper, so this object must be built on
			// a thread that has one, normally the UI thread. Ticks and replays then run on that
			// thread.
			mHandler = new Handler();
			mediaPlayer = new MediaPlayer();
		} catch (Exception e) {
			e.printStackTrace();
			try {
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
				mediaPlayer = new MediaPlayer(); 
			}
			} catch (Exception e1) {  
				e1.printStackTrace();
			} 
		}

		// The receiver acts only on screen-off; the other two actions arrive and are ignored.
		IntentFilter screenOff = new IntentFilter();
		screenOff.addAction("android.intent.action.SCREEN_ON");
		screenOff.addAction("android.intent.action.SCREEN_OFF");
		screenOff.addAction("android.intent.action.USER_PRESENT");
		activity.registerReceiver(mScreenReceiver, screenOff);
	}

	BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Screen-off ends playback: ticks stop, focus is given up unless the player loops, and
			// a playing player is stopped and reset to idle, so a new paly is needed to play
			// again.
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				try {
					removeCallbacks();
					if (!mediaPlayer.isLooping()) {
						audioManager.abandonAudioFocus(afChangeListener);
					}
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						mediaPlayer.reset();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	
	
  /**
   * Registers this object for proximity events only when the device has a proximity sensor;
   * uReProximitySensor undoes this.
   */
  public void reProximitySensor() {
	try {
			mSensorManager = (SensorManager) activity
					.getSystemService(Context.SENSOR_SERVICE);
			if (mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null) {
				sensor = mSensorManager
						.getDefaultSensor(Sensor.TYPE_PROXIMITY);
				if (mSensorManager == null) {
					return;
				}
				mSensorManager.registerListener(this, sensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Undoes reProximitySensor and also unregisters the screen receiver. If that throws, for
	 * example because the receiver was already unregistered, the player is rebuilt so later calls
	 * find a fresh instance.
	 */
	public void uReProximitySensor() {
		try {
			if (mSensorManager != null) {
				mSensorManager.unregisterListener(this);
				mSensorManager = null;
			}
			activity.unregisterReceiver(mScreenReceiver);
		}catch (Exception e) {
			e.printStackTrace();
			try {
				if (mediaPlayer != null) {
					mediaPlayer.reset();
					mediaPlayer.release();
					mediaPlayer = null;
					mediaPlayer = new MediaPlayer();
				}
			}catch (Exception e1) { 
				e1.printStackTrace();
			} 
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onSensorChanged(SensorEvent event) {
		if (event.sensor == null)
			return;
		try {
		// Sensor events are ignored unless audio is playing.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			proximiny = event.values[0];
			// A reading at or beyond the maximum range means nothing is near. With a range of 5.0,
			// a reading of 5.0 selects normal mode, while a reading of 0.0 selects in-call mode,
			// which routes audio as for a phone call.
			if (proximiny >= sensor.getMaximumRange()) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
				rePlay();
			} else {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				rePlay();
			}
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void rePlay() {
		try {
			// After 500 ms, if the player is still playing, it pauses, seeks to 1 ms and starts
			// again, which restarts the clip from near its beginning on the new route.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						mediaPlayer.seekTo(1);
						mediaPlayer.start();
					}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
						
			}, 500);
		} catch (Exception e) { 
		e.printStackTrace();
	}

	}
	
	/**
	 * Sends onChange(2) to the callback as the stop signal, then cancels the pending tick.
	 */
	public void removeCallbacks(){
		try {
			if (playerInterf != null) {
				playerInterf.onChange(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (mHandler != null&& runnable != null) {
				mHandler.removeCallbacks(runnable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * pause, resume and stop are called from the audio-focus listener, and each one checks first
	 * that the player has not been released.
	 */
	private void pause() throws Exception{
		if(mediaPlayer != null && mediaPlayer.isPlaying()){
			mediaPlayer.pause();
		}
	}
	
	private void resume() throws Exception{
		if(mediaPlayer != null){
			mediaPlayer.start();
		}
	}
	
	private void stop() throws Exception{
		if(mediaPlayer != null){
			mediaPlayer.stop();
		} 
	}
	  
	 /**
	  * Returns true only when focus is granted; when focus is denied, paly does nothing and fires
	  * no callback.
	  */
	 private boolean requestFocus(){
		 int result = audioManager.requestAudioFocus(afChangeListener,
	                // Use the music stream.
	                AudioManager.STREAM_MUSIC,
	                // Request permanent focus.
	                AudioManager.AUDIOFOCUS_GAIN);
	        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	 }
	 /** 
	  * 播放进度回调，每秒通知一次
	  */
	 int progress = 0;
	 
	 /**
	  * Each run increments progress, reports progress % 3 and reposts itself one second later. The
	  * callback therefore sees 1, 2, 0, 1 and so on until removeCallbacks or release cancels the
	  * tick. playerInterf must be set before the first post.
	  */
	 private Runnable runnable = new Runnable() { 
	            public void run() {
	            	 progress++;
	            	 playerInterf.onChange(progress%3);
		             mHandler.postDelayed(runnable, 1000); 
	             } 
	         };
		/**
		 * 音频焦点监听
		 */  
		AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
			// A transient loss pauses the player and a later gain resumes it. A permanent loss
			// gives focus back and stops the player, which then needs a new paly.
			public void onAudioFocusChange(int focusChange) {
				try {
					if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
						pause();
					} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
						resume();
					} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
						audioManager.abandonAudioFocus(afChangeListener);
						stop();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

	/**
	 * Plays the file at path from its start. The method requests focus first, recreates the player
	 * if it was released, and resets it so that it accepts a new data source. A missing file gives
	 * focus back and reports onError. Any exception copies its text to the clipboard and releases
	 * the player.
	 */
	public void paly(final String path,final PlayerInterf playerInterf) {
		try {
			if (requestFocus()) {
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
				}
				// reset returns the player to the idle state, which setDataSource requires after
				// an earlier play.
				mediaPlayer.reset();
				File file = new File(path);
				if (file != null && file.exists()) {
					FileInputStream fs = new FileInputStream(file);
					FileDescriptor fd = fs.getFD();
					mediaPlayer.setDataSource(fd);
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					currentPath = path;
					// prepare blocks until the file is ready, and start follows at once.
					mediaPlayer.prepare();
					mediaPlayer.start();
					// The callback is stored before the tick is posted because the tick calls it.
					this.playerInterf = playerInterf;
					playerInterf.onStar();
					
					// The first tick comes after 200 ms, and later ticks come every second.
					mHandler.postDelayed(runnable, 200); 
					
					mediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									try {
										removeCallbacks();
										// A looping player keeps focus for its next pass.
										if (!mediaPlayer.isLooping()) {
											audioManager
													.abandonAudioFocus(afChangeListener);
										}
										playerInterf.onCompletionListener();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
					mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							try { 
								playerInterf.onError();
								removeCallbacks();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Returning false makes MediaPlayer also call the completion listener,
							// so onError is followed by onCompletionListener, and focus is
							// abandoned there.
							return false;
						}
					});
					} else {
						audioManager.abandonAudioFocus(afChangeListener);
						playerInterf.onError();
					}
			}
		}catch (Exception e) {
			e.printStackTrace();
			// The exception text replaces whatever the user had on the clipboard.
			ClipboardManager cmE = (ClipboardManager) activity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cmE.setText("\u3010e"+e.getMessage() + "\u3011 -- \u3010" + e.toString() + "\u3011");
			try {
				if (mediaPlayer != null) {
					mediaPlayer.reset();
					mediaPlayer.release();
					mediaPlayer = null;
					removeCallbacks();  
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText("\u3010e1"+e.getMessage() + "\u3011 -- \u3010" + e.toString() + "\u3011");
			}
		}
	}

	/**
	 * Callback for one playback: onStar after start, onChange with tick values 0 to 2 and with 2
	 * on stop, onCompletionListener at the end, and onError when the file is missing or playback
	 * fails.
	 */
	public interface PlayerInterf{
		void onStar();

		void onCompletionListener();

		void onError();

		void onChange(int i);

	}
}

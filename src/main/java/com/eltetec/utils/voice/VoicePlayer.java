/*
 * Plays a queue of voice message files in order through one MediaPlayer, marks each played message
 * read and tells per-message listeners when it starts and stops. startPlay takes a wake lock and
 * audio focus, playCurrent plays the entry at currentPlayIndex, and onCompletion advances the
 * index until the last entry, then stops and plays a bundled finish sound. A proximity sensor
 * switches the audio mode between speaker and earpiece, and screen-off or permanent loss of audio
 * focus stops playback. destroy releases the player and unregisters the sensor listener and the
 * broadcast receiver that the constructor registers.
 */
package com.eltetec.utils.voice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.eltetec.entity.MessageProperties;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.Logger;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 语音播放类
 * 
 */
public class VoicePlayer implements MediaPlayer.OnCompletionListener, SensorEventListener, AudioManager.OnAudioFocusChangeListener {

	// 播放开始事件
	public final static int EVENT_START_PLAY = 0;
	// 播放结束事件
	public final static int EVENT_STOP_PLAY = 1;

	private EltetecApplication application;
	private Activity activity;
	private AudioManager audioManager;
	private SensorManager sensorManager;

	private MediaPlayer mediaPlayer = null;
	private ChatMessageAdapter chatMessageAdapter;
	private Sensor distanceSensor;
	private PowerManager.WakeLock wakeLock;

	/**
	 * -1 means nothing is playing; otherwise an index into messageIds, and stopPlayInternal resets
	 * both together.
	 */
	private int currentPlayIndex = -1;
	/**
	 * Queue given to startPlay; it is null after any stop, which lets onCompletion ignore late
	 * completions.
	 */
	private List<String> messageIds;
	// 屏幕状态广播接收
	BroadcastReceiver screenReceivers = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
				// Stops playback and releases the wake lock held by startPlay.
				stopPlay();
			}
		}
	};

	/**
	 * Listeners per message id; every access synchronizes on this map.
	 */
	private Map<String, List<PlayEventListener>> listeners = new HashMap<String, List<PlayEventListener>>();

	public VoicePlayer(final Activity activity, final ChatMessageAdapter chatMessageAdapter) {
		this.activity = activity;
		this.chatMessageAdapter = chatMessageAdapter;
		this.application = (EltetecApplication) activity.getApplication();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		// 开始监听
		audioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		sensorManager = (SensorManager) (activity.getApplicationContext()).getSystemService(Context.SENSOR_SERVICE);
		distanceSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// Stays registered until destroy.
		sensorManager.registerListener(this, distanceSensor, SensorManager.SENSOR_DELAY_NORMAL);

		// 注册屏幕锁屏监听
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON); // 开屏
		filter.addAction(Intent.ACTION_SCREEN_OFF); // 锁屏
		filter.addAction(Intent.ACTION_USER_PRESENT); // 解锁
		// The filter also carries screen-on and user-present, but onReceive acts only on
		// screen-off.
		activity.getApplicationContext().registerReceiver(screenReceivers, filter);

	}

	/**
	 * 开始播放多个语音
	 * 
	 * @param messageIds
	 * @throws Exception
	 */
	public void startPlay(List<String> messageIds) throws Exception {
		// Releases the lock from an earlier call first, so a second call does not leave an
		// acquired lock with no reference left to release it.
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		// 防止锁屏和关屏
		wakeLock = ((PowerManager) this.activity.getApplicationContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.ON_AFTER_RELEASE
				| PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "VOICE");
		wakeLock.acquire();

		// Must run before messageIds is replaced so STOP reaches the listeners of the message that
		// was playing; it also abandons focus, so the focus request comes after it.
		stopPlayInternal();
		this.messageIds = messageIds;
		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		startPlayInternal();

	}

	/**
	 * Shares the playback player, so its completion also calls onCompletion; both callers clear
	 * messageIds first, so that call returns at once.
	 */
	private void playNotifyVoice() throws IOException {
		AssetFileDescriptor fileDescriptor = this.activity.getApplicationContext().getAssets()
				.openFd("finish_play_voice.mp3");
		this.mediaPlayer.reset();
		this.mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
		this.mediaPlayer.prepare();
		this.mediaPlayer.start();
	}

	/**
	 * 停止播放
	 */
	public void stopPlay() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		// Unlike stopPlayInternal, this also drops the wake lock.
		stopPlayInternal();
	}

	/**
	 * The finally block still restores normal audio mode and abandons focus if an earlier step
	 * throws.
	 */
	public void destroy() {
		try {
			stopPlay();
			mediaPlayer.release();
			sensorManager.unregisterListener(this);

			activity.getApplicationContext().unregisterReceiver(screenReceivers);

		} finally {
			if (audioManager != null) {
				if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
					audioManager.setMode(AudioManager.MODE_NORMAL);
					Logger.d("切换为正常模式");
				}
			}
			audioManager.abandonAudioFocus(this);
		}
	}

	/**
	 * Values written as a voice message's read mark: read() is 1, unRead() is 0.
	 */
	public static int read() {
		return 1;
	}

	public static int unRead() {
		return 0;
	}

	private void startPlayInternal() {

		if (messageIds == null || messageIds.isEmpty()) {
			return;
		}

		// Playback always starts from the first id of the new queue.
		currentPlayIndex = 0;

		playCurrent();
	}

	private void playCurrent() {
		try {
			// 获取原来的语音消息
			MessageProperties messageProperties = chatMessageAdapter.getMessageProperties(messageIds.get(currentPlayIndex));
			if (messageProperties != null) {
				if (FileUtils.validFile(messageProperties.getFilePath(), messageProperties.getFileSize())) {
					final File file = new File(messageProperties.getFilePath());

					// Files under 10 bytes are not played: they are marked read, get START, and
					// completion is posted so the queue moves on.
					if (file.length() < 10L) {
						this.application.getMessageService().updateVoiceMessageReadMark(messageIds.get(currentPlayIndex), read());
						fireEvent(messageIds.get(currentPlayIndex), EVENT_START_PLAY);
						// 触发播放结束事件
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								onCompletion(mediaPlayer);
							}
						});
					} else {
						try {
							mediaPlayer.reset();
							mediaPlayer.setDataSource(file.getAbsolutePath());
							mediaPlayer.prepare();
							mediaPlayer.start();
							// The read mark is set only after start succeeds, so a file that fails
							// to load stays unread.
							application.getMessageService().updateVoiceMessageReadMark(messageIds.get(currentPlayIndex), read());
						} catch (IOException e) {
							e.printStackTrace();
							// A file that fails to play still gets START, then completes on the UI
							// thread so the list moves on.
							fireEvent(messageIds.get(currentPlayIndex), EVENT_START_PLAY);
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									onCompletion(mediaPlayer);
								}
							});
							return;
						}

						fireEvent(messageIds.get(currentPlayIndex), EVENT_START_PLAY);
					}
				} else {
					// A file that fails validation ends the whole queue; the index is cleared
					// first, so stopPlayInternal fires no STOP for this entry.
					currentPlayIndex = -1;
					stopPlayInternal();
					if (wakeLock != null) {
						wakeLock.release();
						wakeLock = null;
					}
					try {
						playNotifyVoice();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}

	}

	/**
	 * Fires STOP only when an entry is current, then clears the queue and gives up focus; it
	 * leaves the wake lock to its callers.
	 */
	private void stopPlayInternal() {
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();

			if (currentPlayIndex != -1) {
				fireEvent(messageIds.get(currentPlayIndex), EVENT_STOP_PLAY);
			}

			currentPlayIndex = -1;
			messageIds = null;
			audioManager.abandonAudioFocus(this);
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}

	}

	public void addPlayEventListener(String messageId, PlayEventListener playEventListener) {
		synchronized (listeners) {
			List<PlayEventListener> list = listeners.get(messageId);
			if (list == null) {
				list = new ArrayList<PlayEventListener>();
				listeners.put(messageId, list);
			}
			list.add(playEventListener);

			// If this message is playing now, the new listener is told START at once, so a
			// listener added mid-playback still learns of it.
			if (messageIds != null && currentPlayIndex != -1 && currentPlayIndex < messageIds.size()) {
				String mid = messageIds.get(currentPlayIndex);
				if (messageId.equals(mid)) {
					playEventListener.onPlayEvent(messageId, EVENT_START_PLAY);
				}
			}
		}

	}

	public void removePlayEventListener(String messageId, PlayEventListener playEventListener) {
		synchronized (listeners) {
			List<PlayEventListener> list = listeners.get(messageId);
			if (list != null) {
				list.remove(playEventListener);
				// Empty lists are dropped so the map keeps no ids without listeners.
				if (list.size() == 0) {
					listeners.remove(messageId);
				}
			}

		}
	}

	private void fireEvent(String messageId, int pEvent) {
		synchronized (listeners) {
			List<PlayEventListener> list = listeners.get(messageId);
			if (list != null) {
				// Listeners run synchronously on the caller's thread while the map lock is held.
				for (PlayEventListener event : list) {
					event.onPlayEvent(messageId, pEvent);
				}
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {

		// Null after any stop, so completions from the finish sound or after stop do nothing.
		if (messageIds == null) {
			return;
		}

		// Example with three ids: completions at index 0 and 1 advance; at index 2 (size - 1)
		// stopPlayInternal fires STOP for it and the finish sound plays.
		if (currentPlayIndex == messageIds.size() - 1) {
			stopPlayInternal();
			try {
				playNotifyVoice();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		} else {
			// 触发播放结束事件
			fireEvent(messageIds.get(currentPlayIndex), EVENT_STOP_PLAY);
			// STOP for the finished message goes out before the index moves, since playCurrent
			// then fires START for the next one.
			currentPlayIndex++;
			playCurrent();
		}

	}

	/**
	 * 根据距离感应器切换正常模式和听筒模式
	 */
	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		float[] values = sensorEvent.values;
		float value = values[0];
		try {
			// A reading equal to the sensor's maximum range means nothing is near (speaker,
			// MODE_NORMAL); any smaller reading selects the earpiece (MODE_IN_CALL).
			if (value == distanceSensor.getMaximumRange()) {
				// 距离为最大值，正常模式
				if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
					audioManager.setMode(AudioManager.MODE_NORMAL);
					Logger.d("切换为正常模式");

					boolean isPlayingFlag = false;
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						// Pausing, seeking to 1 ms and restarting replays the current message from
						// its start on the new route.
						mediaPlayer.seekTo(1);
						isPlayingFlag = true;
					}
					if (isPlayingFlag) {
						mediaPlayer.start();
					}
				}
			} else {
				// 靠近感应器，听筒模式
				if (audioManager.getMode() != AudioManager.MODE_IN_CALL) {
					audioManager.setMode(AudioManager.MODE_IN_CALL);

					boolean isPlayingFlag = false;
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						mediaPlayer.seekTo(1);
						isPlayingFlag = true;
						Logger.d("切换为听筒模式");
					}
					if (isPlayingFlag) {
						mediaPlayer.start();
					}
				}
			}

		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int i) {
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Only permanent loss stops playback; transient losses are ignored.
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS) { // 音频焦点已经被别的终端占用:
			stopPlay();
		}
	}

	/**
	 * 播放事件监听接口
	 */
	public interface PlayEventListener {

		/**
		 * pEvent is EVENT_START_PLAY or EVENT_STOP_PLAY.
		 */
		void onPlayEvent(String messageId, int pEvent);

	}
}

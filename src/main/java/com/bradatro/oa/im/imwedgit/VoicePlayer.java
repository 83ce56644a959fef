/*
 * Plays a queue of voice messages between two plays of a bundled notification sound,
 * record_finish.mp3. startPlay plays the sound first, and its completion starts the list at index
 * 0. Each later completion fires a stop event for the current id and plays the next one, and after
 * the last id the sound plays again. One MediaPlayer is reused for every clip. A currentPlayIndex
 * of -1 with messageIds null is the idle state that stopPlayInternal restores. A proximity sensor
 * switches the audio mode, screen-off and permanent focus loss stop playback, and destroy undoes
 * the constructor's registrations.
 */
package com.bradatro.oa.im.imwedgit;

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
import android.util.Log;

import com.bradatro.oa.im.imconnectionservice.FileTransferInfo;
import com.bradatro.oa.im.imconnectionservice.FileTransferService;
import com.bradatro.oa.im.imconnectionservice.MessageService;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.bradatro.oa.util.LogUtil;
import com.syrenia.im.protocol.packet.Message;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoicePlayer implements MediaPlayer.OnCompletionListener, SensorEventListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Held from startPlay until the queue ends or stopPlay runs; null when no lock is held.
     */
    private PowerManager.WakeLock wakeLock;
    private Activity activity;
    private MediaPlayer mediaPlayer = null;
    /**
     * Null whenever nothing is queued, which is how onCompletion tells the closing notification
     * sound apart from a queued clip.
     */
    private List<String> messageIds;
    private SensorManager sensorManager;
    private Sensor distanceSensor;
    private AudioManager audioManager;
    /**
     * Index of the queued clip now playing, or -1 when none is active; it is checked before the
     * list is read.
     */
    private int currentPlayIndex = -1;
    /**
     * True only while the opening notification sound plays, so that sound's completion starts the
     * queue instead of advancing it.
     */
    private boolean playingFirst = false;
    public static final int EVENT_START_PLAY = 0, EVENT_STOP_PLAY = 1;

    /**
     * Only screen-off acts, and it also releases the wake lock through stopPlay.
     */
    BroadcastReceiver screenReceivers = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                stopPlay();
            }
        }
    };

    /**
     * The sensor listener and the receiver are registered on the application context, and destroy
     * is the only place that unregisters them.
     */
    public VoicePlayer(Activity activity) {
        this.activity = activity;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        audioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) activity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        distanceSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(this, distanceSensor, SensorManager.SENSOR_DELAY_NORMAL);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        activity.getApplicationContext().registerReceiver(screenReceivers, filter);
    }

    /**
     * A new wake lock is acquired on every call after releasing one still held from an earlier
     * call.
     */
    public void startPlay(List<String> voices) throws Exception {
        if (wakeLock != null) {
            wakeLock.release();
        }
        PowerManager pm = (PowerManager) activity.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, "VOICE");
        wakeLock.acquire();
        // Runs before messageIds is assigned and before focus is requested, because it clears
        // messageIds and abandons audio focus.
        stopPlayInternal();
        this.messageIds = voices;
        playingFirst = true;
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            // If the sound cannot be opened, the intro is skipped and the queue starts at once.
            playNotifyVoice();
        } catch (IOException e) {
            e.printStackTrace();
            playingFirst = false;
            startPlayInternal();
        }
    }

    /**
     * The asset descriptor is passed with its offset and length, so the player reads only the
     * asset's bytes.
     */
    private void playNotifyVoice() throws IOException {
        AssetFileDescriptor afd = activity.getApplicationContext().getAssets().openFd("record_finish.mp3");
        FileDescriptor fd = afd.getFileDescriptor();
        // Reset first so the shared player can take a new source whatever state the previous clip
        // left it in.
        mediaPlayer.reset();
        mediaPlayer.setDataSource(fd, afd.getStartOffset(), afd.getLength());
        mediaPlayer.prepare();
        mediaPlayer.start();
    }

    /**
     * Unlike stopPlayInternal, this also releases the wake lock; a stop event still fires for an
     * active id.
     */
    public void stopPlay() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        stopPlayInternal();
    }

    /**
     * The finally block restores normal mode and abandons focus even if releasing the player or
     * unregistering throws.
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
                    Log.d("syrenia_log", "切换为正常模式");
                }
            }
            audioManager.abandonAudioFocus(this);
        }
    }

    /**
     * With a null or empty list it returns without playing anything.
     */
    private void startPlayInternal() {
        if (messageIds == null || messageIds.isEmpty()) {
            return;
        }
        currentPlayIndex = 0;
        playCurrent();
    }

    private void playCurrent() {
        // The clip plays only if the file is outgoing or its transfer status equals one of the two
        // SendSuccess names.
        PendTransferFile ptf = FileTransferService.newFileTransferService(activity.getApplicationContext()).getPendTransferFile(messageIds.get(currentPlayIndex));
        if(!ptf.getWay().equals(FileTransferInfo.FileTransferWay.Outgoing) && !ptf.getTransferStatuse().equals(MessageSendStatusEnum.SendSuccess_c2c.name()) && !ptf.getTransferStatuse().equals(MessageSendStatusEnum.SendSuccess_c2s.name())) {
            // Setting -1 first means stopPlayInternal fires no stop event, since no start was
            // fired for this id. The queue then ends: lock released, sound played, and messageIds
            // is already null, so the sound's completion does nothing.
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
            return;
        }
        File file = new File(ptf.getFilePath());
        // Incoming files under 10 bytes still get attribute 110 set to 1, and a start event fires
        // before completion advances. Example: with ids [a, b, c] and b at 5 bytes, start b and
        // stop b fire, then c plays.
        if (file.length() < 10) {//空白文件，跳过
            if (ptf.getWay().equals(FileTransferInfo.FileTransferWay.Incoming)) {
                MessageService ms = MessageService.newMessageService(activity.getApplicationContext());
                Message raw = ms.getRawMessage(messageIds.get(currentPlayIndex));
                Integer existRead = raw.getIntAttribute(110);
                if (existRead == null || existRead.intValue() != 1) {
                    raw.setIntAttribute(110, 1);
                    ms.saveRawMessage(raw);
                }
            }
            fireEvent(messageIds.get(currentPlayIndex), EVENT_START_PLAY);
            // Posted to the UI thread rather than called inline, so the advance runs after
            // playCurrent returns.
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
                // Attribute 110 is written only after start succeeds, and the message is saved
                // only when the value changes.
                if (ptf.getWay().equals(FileTransferInfo.FileTransferWay.Incoming)) {
                    MessageService ms = MessageService.newMessageService(activity.getApplicationContext());
                    Message raw = ms.getRawMessage(messageIds.get(currentPlayIndex));
                    Integer existRead = raw.getIntAttribute(110);
                    if (existRead == null || existRead.intValue() != 1) {
                        raw.setIntAttribute(110, 1);
                        ms.saveRawMessage(raw);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // The start event fires even when preparing the file failed; completion then runs
                // on the UI thread so the queue moves on.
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
    }

    /**
     * Any exception is logged and swallowed, so callers carry on; the wake lock is left for the
     * caller to release.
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
            LogUtil.print(e);
        }
    }

    private Map<String, List<PlayEventListener>> listeners = new HashMap<>();

    public void addPlayEventListener(String messageId, PlayEventListener listener) {
        synchronized (listeners) {
            List<PlayEventListener> ls = listeners.get(messageId);
            if (ls == null) {
                ls = new ArrayList<>();
                listeners.put(messageId, ls);
            }
            ls.add(listener);
            // A listener added for the id already playing gets a start event at once, since the
            // earlier one was fired before it existed.
            if (messageIds != null && currentPlayIndex != -1 && currentPlayIndex < messageIds.size()) {
                String mid = messageIds.get(currentPlayIndex);
                if (messageId.equals(mid)) {
                    listener.onPlayEvent(messageId, EVENT_START_PLAY);
                }
            }
        }
    }

    public void removePlayEventListener(String messageId, PlayEventListener listener) {
        synchronized (listeners) {
            List<PlayEventListener> ls = listeners.get(messageId);
            if (ls != null) {
                ls.remove(listener);
                if (ls.size() == 0) {
                    listeners.remove(messageId);
                }
            }
        }
    }

    /**
     * Listeners run on the calling thread while the map's lock is held; ids without listeners are
     * ignored.
     */
    private void fireEvent(String messageId, int playType) {
        synchronized (listeners) {
            List<PlayEventListener> ls = listeners.get(messageId);
            if (ls != null) {
                for (PlayEventListener listener : ls) {
                    listener.onPlayEvent(messageId, playType);
                }
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (messageIds != null) {
            if (playingFirst) {
                playingFirst = false;
                startPlayInternal();
            } else {
                // After the last clip, the stop event and idle state come first, then the sound,
                // then the lock release.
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
                    // The stop event for the finished id fires before the index moves on.
                    fireEvent(messageIds.get(currentPlayIndex), EVENT_STOP_PLAY);
                    currentPlayIndex++;
                    playCurrent();
                }
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // A reading equal to the sensor's maximum range selects normal mode; any smaller reading
        // selects in-call mode.
        float distance = sensorEvent.values[0];
        boolean isPlaying = false;
        try {
            if (distance == distanceSensor.getMaximumRange()) {
                if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    Log.d("syrenia_log", "切换为正常模式");
                    // During playback the clip is paused, moved to 1 ms and started again, so it
                    // replays almost from the start after the mode change.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        mediaPlayer.seekTo(1);
                        isPlaying = true;
                    }
                    if (isPlaying) {
                        mediaPlayer.start();
                    }
                }
            } else {
                if (audioManager.getMode() != AudioManager.MODE_IN_CALL) {
                    // The mode is switched only while something plays; when idle, it stays as it
                    // is.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        mediaPlayer.seekTo(1);
                        isPlaying = true;
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                        Log.d("syrenia_log", "切换为听筒模式");
                    }
                    if (isPlaying) {
                        mediaPlayer.start();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.print(e);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Transient focus losses are ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            stopPlay();
        }
    }


    public interface PlayEventListener {

        void onPlayEvent(String messageId, int playType);
    }
}

/*
 * Records microphone audio to an AMR-NB file through one MediaRecorder, which start creates and
 * stop releases, and estimates an AMR file's length from its size. start tears down any recorder
 * left from an earlier call before building a new one, so repeated calls are allowed. pause stops
 * recording but keeps the object until stop or the next start releases it. getAmrDuration is
 * static and works on any file, apart from the recorder.
 */
package com.eltetec.chat;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import com.eltetec.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SoundMeter {

    private MediaRecorder mediaRecorder = null;

    /**
     * Frame size in bytes, keyed by the header byte of an AMR frame; only the eight listed indexes
     * have sizes, and every other index is 0, which getAmrDuration refuses.
     */
    private static int[] FRAME_SIZE = new int[255];

    static {
        FRAME_SIZE[4] = 13;
        FRAME_SIZE[12] = 14;
        FRAME_SIZE[20] = 16;
        FRAME_SIZE[28] = 18;
        FRAME_SIZE[36] = 20;
        FRAME_SIZE[44] = 21;
        FRAME_SIZE[52] = 27;
        FRAME_SIZE[60] = 32;
    }

    public MediaRecorder getMediaRecorder() {
        return mediaRecorder;
    }

    public void start(File file, Context context) {

        // Without mounted external storage start does nothing and shows no message.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                if (mediaRecorder != null) {
                    try {
                        // stop throws IllegalStateException when the recorder was never started or
                        // has already stopped; catching it lets reset and release still run.
                        mediaRecorder.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    mediaRecorder.reset();
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
                mediaRecorder = new MediaRecorder();
                // Calls follow MediaRecorder's required order: source, output format, encoder,
                // output file, then prepare, then start.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

                mediaRecorder.setOutputFile(file.getAbsolutePath());

                mediaRecorder.prepare();
                mediaRecorder.start();
            } catch (Exception e) {
                e.printStackTrace();

                // A failure anywhere in setup or start releases the half-built recorder, leaves
                // mediaRecorder null and shows a 录音失败 toast.
                try {
                    if (mediaRecorder != null) {
                        mediaRecorder.reset();
                        mediaRecorder.release();
                        mediaRecorder = null;
                    }
                    ToastUtil.showToast(context, 0, "录音失败");
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

    }

    public void stop() {
        try {
            if (mediaRecorder != null) {
                try {
                    mediaRecorder.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        if (mediaRecorder != null) {
            // Does not reset or release, so mediaRecorder stays non-null until stop or start.
            mediaRecorder.stop();
        }
    }

    /**
     * 获取AMR文件时长,因为android AMR文件 帧率固定是50帧每秒
     *
     * @param file AMR文件
     * @return 时长（秒），不足1秒按1秒计
     */
    public static float getAmrDuration(File file) throws Exception {
        RandomAccessFile randomAccessFile = null;
        long frameCount;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            // 跳过6字节的文件头，读取第一帧的帧头
            randomAccessFile.seek(6);
            // read gives one byte as 0 to 255, or -1 at end of file; -1 and 255 fall outside the
            // 255-slot table and throw an index exception, which the catch below handles like any
            // other error.
            int frameType = randomAccessFile.read();
            int frameSize = FRAME_SIZE[frameType];
            if (frameSize == 0) {
                throw new IOException("Unknown amr file");
            }
            // Assumes every frame has the first frame's size: with size 13, a 1306-byte file gives
            // (1306 - 6) / 13 = 100 frames.
            frameCount = (randomAccessFile.length() - 6) / frameSize;
        } catch (Throwable e) {
            // On any error the file is closed before the throwable is rethrown.
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
            throw e;
        }
        // At 50 frames a second, 100 frames gives 2.0 s; 10 frames gives 0.2 s, which is raised to
        // 1, while 0 frames stays 0.
        float duration = frameCount / 50.0f;
        if (duration > 0 && duration < 1) {
            duration = 1;
        }
        if (randomAccessFile != null) {
            randomAccessFile.close();
        }
        return duration;
    }
}

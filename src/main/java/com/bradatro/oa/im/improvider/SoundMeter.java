/*
 * Records microphone audio into an AMR-NB file through one MediaRecorder, which start creates and
 * stop releases. It also estimates a finished file's length in seconds. start tears down any
 * recorder still held, so calls need no strict pairing. pause only stops the recorder and keeps
 * it, so stop must still run to release it.
 */
package com.bradatro.oa.im.improvider;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import com.bradatro.oa.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SoundMeter {

	private static int FRAME_SIZE[] = new int[255];

	// AMR-NB 帧头字节 -> 帧长度（字节）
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

	private MediaRecorder mediaRecorder = null;

	public SoundMeter() {

	}

	public MediaRecorder getMediaRecorder(){
		return mediaRecorder;
	}

	public void start(File audioFile,Context mContext) {
		// With no mounted external storage, start does nothing and shows no message.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				if (mediaRecorder != null) {
					try {
						// stop throws when the recorder never reached the recording state;
						// catching it lets reset and release still run.
						mediaRecorder.stop();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					mediaRecorder.reset();
					mediaRecorder.release();
					mediaRecorder = null;
				}

				mediaRecorder = new MediaRecorder();
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

				mediaRecorder
						.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mediaRecorder
						.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
				mediaRecorder.setOutputFile(audioFile.getAbsolutePath());

				mediaRecorder.prepare();
				/** 开始录音 */

				mediaRecorder.start();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					if (mediaRecorder != null) {
						mediaRecorder.reset();
						mediaRecorder.release();
						mediaRecorder = null;
					}
					ToastUtil.showToast(mContext, 0, "录音失败");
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
				} catch (Exception e1) {
					e1.printStackTrace();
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
			mediaRecorder.stop();
		}
	}

	/**
	 * Frame count is the bytes after the 6-byte header divided by the size looked up from the
	 * first frame's header byte, at 50 frames per second. For example, 1600 bytes of 16-byte
	 * frames give 100 frames, or 2.0 seconds, and 20 frames give 0.4, raised to 1. An empty body
	 * gives 0, and a header byte with no table entry throws IOException.
	 */
	public static float getAmrDuration(File file) throws Exception {
		RandomAccessFile randomAccessFile = null;
		try {
			randomAccessFile = new RandomAccessFile(file, "r");
			randomAccessFile.seek(6);// 跳过文件头
			int frameType = randomAccessFile.read();
			int frameSize = FRAME_SIZE[frameType];
			if (frameSize == 0) {
				throw new IOException("Unknown amr file");
			}
			long frameCount = (randomAccessFile.length() - 6) / frameSize;
			// 每帧 20ms，即每秒 50 帧
			float len = frameCount / 50.0f;
			if (len > 0 && len < 1) {
				len = 1;
			}
			return len;
		} finally {
			if (randomAccessFile != null) {
				randomAccessFile.close();
			}
		}
	}

}

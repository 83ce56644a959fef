// Stand-in for the Sharp card-recognition SDK's RecFromFileThread: recognises a card photo off the
// main thread and posts the outcome to the handler: what 0 with the OCRItems, or 3 when nothing was
// recognised.
package cn.sharp.android.ncr.thread;

import android.os.Handler;

import java.io.File;

import cn.sharp.android.ncr.ocr.OCRItems;
import cn.sharp.android.ncr.ocr.OCRManager;

public class RecFromFileThread extends Thread {
	private final Handler handler;
	private final OCRManager manager;
	private final File jpegFile;

	public RecFromFileThread(Handler handler, OCRManager manager, File jpegFile) {
		this.handler = handler;
		this.manager = manager;
		this.jpegFile = jpegFile;
	}

	@Override
	public void run() {
		OCRItems items = manager.recognize(jpegFile);
		if (items != null) {
			handler.obtainMessage(0, items).sendToTarget();
		} else {
			handler.sendEmptyMessage(3);
		}
	}
}

// Stand-in for the Sharp card-recognition SDK's OCRManager, the on-device recognition engine. The
// engine cannot be had here, so no card is ever recognised.
package cn.sharp.android.ncr.ocr;

import java.io.File;

public class OCRManager {
	/** The fields read from the card photo, or null when nothing was recognised. */
	public OCRItems recognize(File jpegFile) {
		return null;
	}
}

/*
 * Pairs a negotiation packet with the local path of the file it describes; both are set once in
 * the constructor and only read afterwards.
 */
package com.eltetec.services.file.upload;

import com.syrenia.im.protocol.v2.packets.v4.NegotiateUploadFile_V4;

public class UploadFile {
	private NegotiateUploadFile_V4 negotiateUploadFile_v4;
	private String filePath;
	

	public UploadFile(NegotiateUploadFile_V4 negotiateUploadFile_v4,
			String filePath) {
		this.negotiateUploadFile_v4 = negotiateUploadFile_v4;
		this.filePath = filePath;
	}
	public NegotiateUploadFile_V4 getNegotiateUploadFile_v4() {
		return negotiateUploadFile_v4;
	}
	public String getFilePath() {
		return filePath;
	}
}

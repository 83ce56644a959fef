// Stand-in for the OCR cloud SDK's client class HWCloudManager: holds the service key and runs the
// recognitions through the SDK's request classes in com.gardanex.ocrapi, which make the real HTTP
// call to the service host.
package com.gardanex;

import android.content.Context;

import com.gardanex.ocrapi.CardLanguage;

public class HWCloudManager {
	private final String apiKey;

	public HWCloudManager(Context context, String apiKey) {
		this.apiKey = apiKey;
	}

	/** Business-card recognition of the image file at path; the service's JSON answer, or null. */
	public String cardLanguage(String language, String path) {
		return CardLanguage.cardDiscern(language, path, apiKey, "");
	}
}

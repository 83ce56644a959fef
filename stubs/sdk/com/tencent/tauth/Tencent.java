// Stand-in for the QQ SDK's Tencent. QQ is not installed here: shareToQQ records the share
// parameters in sharedRequests and tells the listener's onError that QQ is missing.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {
	public static final List<Bundle> sharedRequests = Collections.synchronizedList(new ArrayList<Bundle>());

	/**
	 * Ignores appId and context, which the QQ SDK binds the instance to.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		sharedRequests.add(params);
		listener.onError(new UiError(-1, "QQ is not installed"));
	}
}

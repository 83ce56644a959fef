/*
 * Handles the plain sign-in flow. startSign always opens SignActivity in Sign mode, attaching the
 * bundle only when one is given. finishSign stores the sign through the entity manager and then
 * uploads it with SignService. The activity is closed only when the upload succeeds.
 */
package com.eltetec.functions.sign.builder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eltetec.db.PersistException;
import com.eltetec.entity.ImSign;
import com.eltetec.functions.sign.SType;
import com.eltetec.functions.sign.SignActivity;
import com.eltetec.functions.sign.SignService;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.ToastUtil;

public class DefaultSignInBuilder extends SignInBuilder {

	public DefaultSignInBuilder() {
		super();
	}

	public void startSign(Activity activity, Bundle bundle) {
		Intent intent = new Intent(activity, SignActivity.class);
		if (bundle != null) {
			intent.putExtra(SignInBuilder.BUNDLE, bundle);
		}
		intent.putExtra(SignInBuilder.TYPE, SType.Sign.name());
		activity.startActivity(intent);
	}

	public void finishSign(Activity activity, Bundle bundle, ImSign imSign) {
		EltetecApplication application = (EltetecApplication) activity.getApplication();
		try {
			// A negative persist result skips the upload silently. Only a non-negative result goes
			// on to SignService.
			if (application.getEntityManager().persist(imSign) >= 0) {
				SignService signService = SignService.getInstance(activity);
				// 保存签到信息
				if (signService.uploadSign(imSign)) {
					ToastUtil.showToast(activity, 0, activity.getResources().getString(R.string.load_sign_info));
					activity.finish();
				} else {
					ToastUtil.showToast(activity, 0, "签到失败");
				}
			}
		} catch (PersistException e) {
			e.printStackTrace();
		}
	}
}

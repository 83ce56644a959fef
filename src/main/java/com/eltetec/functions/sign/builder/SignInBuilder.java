/*
 * Base type and static registry for the sign-in builders. The static block creates one shared
 * instance per SType, and createSignIn hands that same instance to every caller.
 */
package com.eltetec.functions.sign.builder;

import android.app.Activity;
import android.os.Bundle;

import com.eltetec.entity.ImSign;
import com.eltetec.functions.sign.SType;

import java.util.HashMap;
import java.util.Map;

public abstract class SignInBuilder {
	/**
	 * These are the Intent extra keys that startSign implementations set for SignActivity.
	 */
	public static final String BUNDLE = "SIGN_BUNDLE", TYPE = "SIGN_TYPE";
	private static Map<SType, SignInBuilder> builders = new HashMap<SType, SignInBuilder>();
	static {
		builders.put(SType.Sign, new DefaultSignInBuilder());
		builders.put(SType.CtSign, new CtSignInBuilder());
	}

	public abstract void startSign(Activity activity, Bundle bundle);

	public abstract void finishSign(Activity activity, Bundle bundle, ImSign imSign);

	public static SignInBuilder createSignIn(SType sType) {
		// Returns null for any SType not registered in the static block.
		return builders.get(sType);
	}

}

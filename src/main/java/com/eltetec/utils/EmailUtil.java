/*
 * Builds a mailto: URI from the address and asks the system for a compose screen; startActivity
 * throws ActivityNotFoundException when no app handles it.
 */
package com.eltetec.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the mail app with a new mail to the address.
 */
public class EmailUtil {

	public static void sendEmail(Activity activity, CharSequence address) {
		activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
	}
}

package com.mw.commonutils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a message to other apps.
 */
public class NotifyClient {

	/** Opens the tweet composer with the text filled in. */
	public static void sendTwit(Activity activity, String text) {
		// Uri.encode escapes the text, so spaces, & and # stay part of the tweet.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text)));
		// Throws ActivityNotFoundException when nothing on the device can open the link.
		activity.startActivity(intent);
	}
}

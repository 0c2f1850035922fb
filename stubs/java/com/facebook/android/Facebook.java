// Stand-in for the old Facebook Android SDK's Facebook: session token, login dialog and wall post dialog.
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	/** The stand-in's own signed-in user. */
	static final String USER_ID = "100000000000001";
	static final String USER_NAME = "Player";

	/** A new token is valid for one hour. */
	private static final long TOKEN_LIFE = 60 * 60 * 1000L;

	/** Messages of the posts made through dialog, oldest first. */
	public static final List<String> posts = Collections.synchronizedList(new ArrayList<String>());

	private final String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	/** Expiry in ms since the epoch; 0 means the token never expires. */
	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/**
	 * Shows a login dialog: Log in starts a new session and answers onComplete with its token,
	 * Cancel (or Back) answers onCancel.
	 */
	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		show(activity, "Facebook", "Log in to Facebook?", "Log in", new Runnable() {
			public void run() {
				accessToken = UUID.randomUUID().toString();
				accessExpires = System.currentTimeMillis() + TOKEN_LIFE;
				Bundle values = new Bundle();
				values.putString("access_token", accessToken);
				values.putString("expires_in", String.valueOf(TOKEN_LIFE / 1000));
				listener.onComplete(values);
			}
		}, listener);
	}

	/** Login ends inside authorize's dialog, so no activity result is awaited. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Shows the post's message (from the "attachment" JSON parameter): Post keeps it in posts and
	 * answers onComplete with a new post_id, Cancel (or Back) answers onCancel.
	 */
	public void dialog(Context context, String action, Bundle parameters, final DialogListener listener) {
		final String message;
		try {
			message = new JSONObject(parameters.getString("attachment")).optString("message");
		} catch (JSONException e) {
			listener.onError(new DialogError(e.getMessage()));
			return;
		}
		show(context, "Post to your wall", message, "Post", new Runnable() {
			public void run() {
				Bundle values = new Bundle();
				synchronized (posts) {
					posts.add(message);
					values.putString("post_id", USER_ID + "_" + posts.size());
				}
				listener.onComplete(values);
			}
		}, listener);
	}

	/** A dialog whose button runs onOk; Cancel (or Back) answers the listener's onCancel. */
	private static void show(Context context, String title, String message, String ok, final Runnable onOk,
			final DialogListener listener) {
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					onOk.run();
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onCancel();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					listener.onCancel();
				}
			})
			.show();
	}
}

// Stand-in for the old Facebook Android SDK's AsyncFacebookRunner: Graph requests answered on a background thread.
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncFacebookRunner {

	private final Facebook fb;

	public interface RequestListener {
		public void onComplete(String response);

		public void onIOException(IOException e);

		public void onFileNotFoundException(FileNotFoundException e);

		public void onMalformedURLException(MalformedURLException e);

		public void onFacebookError(FacebookError e);
	}

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	/**
	 * Answers "me" with the signed-in user (id, name) and "me/friends" with an empty data list;
	 * any other path, or no valid session, gives onFacebookError.
	 */
	public void request(final String graphPath, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				if (!fb.isSessionValid()) {
					listener.onFacebookError(new FacebookError("An active access token must be used"));
					return;
				}
				try {
					if ("me".equals(graphPath)) {
						listener.onComplete(new JSONObject().put("id", Facebook.USER_ID).put("name", Facebook.USER_NAME).toString());
					} else if ("me/friends".equals(graphPath)) {
						listener.onComplete(new JSONObject().put("data", new JSONArray()).toString());
					} else {
						listener.onFacebookError(new FacebookError("Unknown path " + graphPath));
					}
				} catch (JSONException e) {
					listener.onFacebookError(new FacebookError(e.getMessage()));
				}
			}
		}.start();
	}
}

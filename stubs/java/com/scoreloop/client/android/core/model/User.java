// Stand-in for Scoreloop's User: the session user's display name; no picture.
package com.scoreloop.client.android.core.model;

public class User {

	private final String displayName;

	public User(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	/** The stand-in's users have no picture. */
	public String getImageUrl() {
		return null;
	}
}

// Stand-in for Scoreloop's ScreenDescription: what a ScreenActivity shows.
package com.scoreloop.client.android.ui.framework;

public class ScreenDescription {

	final String title;
	/** Only scores of this mode are listed; null lists every score and the awards too. */
	final Integer mode;

	public ScreenDescription(String title, Integer mode) {
		this.title = title;
		this.mode = mode;
	}
}

// Stand-in for Scoreloop's Factory: builds the description of the entry screen.
package com.scoreloop.client.android.ui.component.base;

import com.scoreloop.client.android.ui.framework.ScreenDescription;

public class Factory {

	/** The entry screen lists every score and award. */
	public ScreenDescription createEntryScreenDescription() {
		return new ScreenDescription("Leaderboard", null);
	}
}

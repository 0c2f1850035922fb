// Stand-in for Scoreloop's ScoreloopManagerSingleton: holds the one StandardScoreloopManager between init and destroy.
package com.scoreloop.client.android.ui;

import android.content.Context;

public class ScoreloopManagerSingleton {

	private static StandardScoreloopManager impl = null;

	public static void init(Context context) {
		impl = new StandardScoreloopManager();
	}

	public static void destroy() {
		impl = null;
	}

	/** Null before init and after destroy. */
	public static StandardScoreloopManager getImpl() {
		return impl;
	}
}

/*
 * Opens the Scoreloop leaderboards screen with the intent's "leaderboard" extra set to 3
 * beforehand.
 */
package com.zalveren.mwbb;

import android.os.Bundle;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

public class MWBBLeaderboardActivity extends LeaderboardsScreenActivity {

	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate, so the extra is already on the intent when the superclass's
		// onCreate runs.
		getIntent().putExtra("leaderboard", 3);
        super.onCreate(savedInstanceState);
	}
}

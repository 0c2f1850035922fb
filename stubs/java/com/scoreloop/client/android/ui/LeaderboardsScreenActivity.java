// Stand-in for Scoreloop's LeaderboardsScreenActivity: lists the scores of the mode in the intent extra "leaderboard".
package com.scoreloop.client.android.ui;

import android.os.Bundle;

import com.scoreloop.client.android.ui.framework.ScreenActivity;
import com.scoreloop.client.android.ui.framework.ScreenDescription;

public class LeaderboardsScreenActivity extends ScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int mode = getIntent().getIntExtra("leaderboard", 0);
		display(new ScreenDescription("Leaderboard " + mode, mode), savedInstanceState);
	}
}

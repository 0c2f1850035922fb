// Stand-in for Scoreloop's ScreenActivity: a plain screen with a title, one line per score and award, and the sl_bottom_ad banner area.
package com.scoreloop.client.android.ui.framework;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.ui.R;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.scoreloop.client.android.ui.component.base.ComponentActivity;
import com.scoreloop.client.android.ui.component.score.MWBBScoresAdapter;

import java.util.ArrayList;

public class ScreenActivity extends ComponentActivity {

	/**
	 * Shows the description's title, its game scores as the app's MWBBScoresAdapter rows (other scores
	 * as plain lines), then (for a
	 * description without a mode) one line per award reached.
	 */
	public void display(ScreenDescription description, Bundle savedState) {
		setContentView(R.layout.sl_screen);
		((TextView) findViewById(R.id.sl_title)).setText(description.title);
		LinearLayout list = (LinearLayout) findViewById(R.id.sl_list);

		ArrayList<Score> scores = new ArrayList<Score>();
		for (Score score : ScoreloopManagerSingleton.getImpl().getScores()) {
			if (description.mode == null || description.mode.equals(score.getMode())) {
				if (score.getMinorResult().intValue() == 0) {
					// neither a career nor a quick-match score (an owned count): a plain line
					TextView line = new TextView(this);
					line.setText("Leaderboard " + score.getMode() + ": " + score.getResult().intValue());
					list.addView(line);
				} else {
					scores.add(score);
				}
			}
		}
		MWBBScoresAdapter adapter = new MWBBScoresAdapter(this);
		adapter.add(scores);
		for (int i = 0; i < adapter.getCount(); i++) {
			list.addView(adapter.getView(i, null, list));
		}

		if (description.mode == null) {
			for (String award : ScoreloopManagerSingleton.getImpl().getAchievedAwards()) {
				TextView line = new TextView(this);
				line.setText("Award: " + award);
				list.addView(line);
			}
		}
	}
}

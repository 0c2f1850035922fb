// Stand-in for Scoreloop's StandardScoreloopManager: session, screen factory, and the scores and awards it is sent, kept in memory.
package com.scoreloop.client.android.ui;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.ui.component.base.Factory;

import java.util.ArrayList;
import java.util.List;

public class StandardScoreloopManager {

	private final Session session = new Session();
	private final Factory factory = new Factory();
	private final List<Score> scores = new ArrayList<Score>();
	private final List<String> achievedAwards = new ArrayList<String>();

	StandardScoreloopManager() {
	}

	public Session getSession() {
		return session;
	}

	public Factory getFactory() {
		return factory;
	}

	/** Keeps the score, after those sent before. */
	public void onGamePlayEnded(Score score) {
		scores.add(score);
	}

	/** Keeps the award id once. */
	public void achieveAward(String awardId) {
		if (!achievedAwards.contains(awardId)) {
			achievedAwards.add(awardId);
		}
	}

	public List<Score> getScores() {
		return scores;
	}

	public List<String> getAchievedAwards() {
		return achievedAwards;
	}
}

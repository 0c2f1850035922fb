/*
 * Adds the points scored in a game event to every cumulative-points achievement. Unlike the
 * games-played counters, it does not check whether the game has completed, so points from an
 * unfinished game count too.
 */
package com.zalveren.mwbb.scoreloop.awards;

import com.zalveren.mwbb.data.MWBBGameBank;
import com.zalveren.mwbb.scoreloop.AwardDataEvent;
import com.zalveren.mwbb.scoreloop.GameDataEvent;
import com.zalveren.mwbb.scoreloop.MWBBScoreloopManager;

public class NinjaRanksFilter extends AbstractAwardFilter
{

	@Override
	public void applyFilter(AwardDataEvent eventData, MWBBGameBank gameBank)
	{
		if (eventData == null || !(eventData instanceof GameDataEvent))
		{
			return;
		}

		GameDataEvent gameEvent = (GameDataEvent) eventData;

		// allow the achievement progress, even if game is not yet completed.
		if (gameEvent.getPointsScored() > 0)
		{
			// The same point total goes to all seven counters. For example, 12,000 points advances
			// each achievement from 10k to 1m by 12,000. Only positive totals are sent, so zero or
			// negative points change nothing.
			MWBBScoreloopManager.incrementAchievement("achievement_scoredpoints_10k",
					gameEvent.getPointsScored(), gameBank);
			MWBBScoreloopManager.incrementAchievement("achievement_scoredpoints_25k",
					gameEvent.getPointsScored(), gameBank);
			MWBBScoreloopManager.incrementAchievement("achievement_scoredpoints_50k",
					gameEvent.getPointsScored(), gameBank);
			MWBBScoreloopManager.incrementAchievement("achievement_scoredpoints_100k",
					gameEvent.getPointsScored(), gameBank);
			MWBBScoreloopManager.incrementAchievement("achievement_scoredpoints_250k",
					gameEvent.getPointsScored(), gameBank);
			MWBBScoreloopManager.incrementAchievement("achievement_scoredpoints_500k",
					gameEvent.getPointsScored(), gameBank);
			MWBBScoreloopManager.incrementAchievement("achievement_scoredpoints_1m",
					gameEvent.getPointsScored(), gameBank);
		}
	}

}

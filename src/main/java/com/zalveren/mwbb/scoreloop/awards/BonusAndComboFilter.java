/*
 * Turns one game event into achievement progress. A X4 multiplier sets one achievement outright.
 * Each nonzero per-event tally of bonuses, combos, rockets, high shots, swishes and bank shots is
 * added to its own counting achievement through MWBBScoreloopManager. Events that are not
 * GameDataEvent are ignored.
 */
package com.zalveren.mwbb.scoreloop.awards;

import com.zalveren.mwbb.data.MWBBGameBank;
import com.zalveren.mwbb.data.MWBBGlobalData;
import com.zalveren.mwbb.scoreloop.AwardDataEvent;
import com.zalveren.mwbb.scoreloop.GameDataEvent;
import com.zalveren.mwbb.scoreloop.MWBBScoreloopManager;

public class BonusAndComboFilter extends AbstractAwardFilter
{

	@Override
	public void applyFilter(AwardDataEvent eventData, MWBBGameBank gameBank)
	{
		// Shop events and null carry none of these counts, so they are skipped; instanceof is
		// already false for null.
		if (eventData == null || !(eventData instanceof GameDataEvent))
		{
			return;
		}

		GameDataEvent gameEvent = (GameDataEvent) eventData;

		if (gameEvent.getMultiplier() == MWBBGlobalData.Multiplier.X4)
		{
			MWBBScoreloopManager.updateAchievement("achievement_multiplierscored_4x", true,
					gameBank);
		}

		// Zero counts make no call at all. The count itself is the increment, so an event with 3
		// bonuses adds 3 to the bonus achievement.
		if (gameEvent.getBonusesScored() > 0)
		{
			MWBBScoreloopManager.incrementAchievement("achievement_bonusscored_100",
					gameEvent.getBonusesScored(), gameBank);
		}

		if (gameEvent.getCombosScored() > 0)
		{
			MWBBScoreloopManager.incrementAchievement("achievement_comboscored_30",
					gameEvent.getCombosScored(), gameBank);
		}

		if (gameEvent.getRocketsScored() > 0)
		{
			MWBBScoreloopManager.incrementAchievement("achievement_rocketbonus_10",
					gameEvent.getRocketsScored(), gameBank);
		}

		if (gameEvent.getHighShotsScored() > 0)
		{
			MWBBScoreloopManager.incrementAchievement("achievement_highshotbonus_100",
					gameEvent.getHighShotsScored(), gameBank);
		}

		if (gameEvent.getSwishesScored() > 0)
		{
			MWBBScoreloopManager.incrementAchievement("achievement_swishbonus_100",
					gameEvent.getSwishesScored(), gameBank);
		}

		if (gameEvent.getBankshotsScored() > 0)
		{
			MWBBScoreloopManager.incrementAchievement("achievement_bankshotbonus_100",
					gameEvent.getBankshotsScored(), gameBank);
		}
	}

}

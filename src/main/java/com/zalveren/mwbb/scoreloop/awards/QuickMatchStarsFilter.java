/*
 * Unlocks a per-duration achievement when a quick-match game event reports three stars. The
 * 30-second, 1-minute and 2-minute modes each have their own achievement.
 */
package com.zalveren.mwbb.scoreloop.awards;

import com.zalveren.mwbb.data.MWBBGameBank;
import com.zalveren.mwbb.data.MWBBGlobalData;
import com.zalveren.mwbb.game.GameConfigManager;
import com.zalveren.mwbb.scoreloop.AwardDataEvent;
import com.zalveren.mwbb.scoreloop.GameDataEvent;
import com.zalveren.mwbb.scoreloop.MWBBScoreloopManager;

public class QuickMatchStarsFilter extends AbstractAwardFilter
{

	@Override
	public void applyFilter(AwardDataEvent eventData, MWBBGameBank gameBank)
	{
		if (eventData == null || !(eventData instanceof GameDataEvent))
		{
			return;
		}

		GameDataEvent gameEvent = (GameDataEvent) eventData;
		GameConfigManager.GameModeData gameModeData = gameEvent.getGameModeData();
		// Both the mode check and the star check return early, so only a three-star quick match
		// reaches the duration branch.
		if (!GameConfigManager.isQuickMatchMode(gameModeData))
		{
			return;
		}

		if (gameEvent.getGameStars() != MWBBGlobalData.GameStars.THREE_STARS)
		{
			return;
		}

		// The else-if chain picks at most one duration. A quick-match mode that matches none of
		// the three sets nothing.
		if (GameConfigManager.isQuickMatch30secMode(gameModeData))
		{
			MWBBScoreloopManager.updateAchievement("achievement_modeplayed_qm30_3stars", true,
					gameBank);
		}
		else if (GameConfigManager.isQuickMatch1minMode(gameModeData))
		{
			MWBBScoreloopManager.updateAchievement("achievement_modeplayed_qm60_3stars", true,
					gameBank);
		}
		else if (GameConfigManager.isQuickMatch2minMode(gameModeData))
		{
			MWBBScoreloopManager.updateAchievement("achievement_modeplayed_qm120_3stars", true,
					gameBank);
		}
	}
}

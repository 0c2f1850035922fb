/*
 * Unlocks level-milestone achievements when a career-mode game event reports the player's current
 * level at or beyond 15 or 25.
 */
package com.zalveren.mwbb.scoreloop.awards;

import com.zalveren.mwbb.data.MWBBGameBank;
import com.zalveren.mwbb.game.GameConfigManager;
import com.zalveren.mwbb.scoreloop.AwardDataEvent;
import com.zalveren.mwbb.scoreloop.GameDataEvent;
import com.zalveren.mwbb.scoreloop.MWBBScoreloopManager;

public class CareerLevelsFilter extends AbstractAwardFilter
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
        // Only career mode counts; every other mode returns before any level check.
        if (!GameConfigManager.isCareerMode(gameModeData))
        {
            return;
        }

        // These checks are independent rather than else-if. At level 30 both achievements are set,
        // and at level 20 only the level-15 one is set.
        if (gameEvent.getCurrentLevel() >= 15)
        {
            MWBBScoreloopManager.updateAchievement("achievement_finishedlevels_15", true, gameBank);
        }
        if (gameEvent.getCurrentLevel() >= 25)
        {
            MWBBScoreloopManager.updateAchievement("achievement_finishedlevels_25", true, gameBank);
        }
    }
}

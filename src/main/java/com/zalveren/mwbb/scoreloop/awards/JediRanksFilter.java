/*
 * Records per-game achievements, but only for completed games. A completed tutorial sets the
 * tutorial achievement, and every completed game, tutorial included, adds one to each games-played
 * counter.
 */
package com.zalveren.mwbb.scoreloop.awards;

import com.zalveren.mwbb.data.MWBBGameBank;
import com.zalveren.mwbb.game.GameConfigManager;
import com.zalveren.mwbb.scoreloop.AwardDataEvent;
import com.zalveren.mwbb.scoreloop.GameDataEvent;
import com.zalveren.mwbb.scoreloop.MWBBScoreloopManager;

public class JediRanksFilter extends AbstractAwardFilter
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

        if (!gameEvent.isGameCompleted())   // if game is not completed, don't progress any of these achievements.
        {
            return;
        }
        
        // Tutorial completion is set in addition to the counters, not instead of them, so a
        // completed tutorial game also adds to the games-played counts below.
        if (GameConfigManager.isTutorialMode(gameModeData))
        {
            MWBBScoreloopManager.updateAchievement("achievement_modeplayed_tutorial", true, gameBank);
        }

        // Each of the four counters gets the same +1, so one completed game advances all four
        // together.
        MWBBScoreloopManager.incrementAchievement("achievement_gamesplayed_10", 1, gameBank);
        MWBBScoreloopManager.incrementAchievement("achievement_gamesplayed_20", 1, gameBank);
        MWBBScoreloopManager.incrementAchievement("achievement_gamesplayed_30", 1, gameBank);
        MWBBScoreloopManager.incrementAchievement("achievement_gamesplayed_500", 1, gameBank);
    }
}

package com.zalveren.mwbb.scoreloop;

/**
 * Base of the events that MWBBScoreloopManager.updateAchievements hands to every award filter;
 * each filter picks the event type it understands.
 */
public abstract class AwardDataEvent {
}

/*
 * Defines the single hook every award filter implements to turn an event into achievement updates.
 */
package com.zalveren.mwbb.scoreloop.awards;

import com.zalveren.mwbb.data.MWBBGameBank;
import com.zalveren.mwbb.scoreloop.AwardDataEvent;

public abstract class AbstractAwardFilter
{
	public abstract void applyFilter(AwardDataEvent eventData, MWBBGameBank gameBank);
}

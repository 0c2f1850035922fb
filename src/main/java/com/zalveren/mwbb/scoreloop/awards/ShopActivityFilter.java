/*
 * Counts shop purchases toward a shopping achievement, adding one for each shop event that reports
 * a bought item.
 */
package com.zalveren.mwbb.scoreloop.awards;

import com.zalveren.mwbb.data.MWBBGameBank;
import com.zalveren.mwbb.scoreloop.AwardDataEvent;
import com.zalveren.mwbb.scoreloop.MWBBScoreloopManager;
import com.zalveren.mwbb.scoreloop.ShopDataEvent;

public class ShopActivityFilter extends AbstractAwardFilter
{

	@Override
	public void applyFilter(AwardDataEvent eventData, MWBBGameBank gameBank)
	{
		if (eventData == null || !(eventData instanceof ShopDataEvent))
		{
			return;
		}
		
		ShopDataEvent shopEvent = (ShopDataEvent) eventData;

		// Each purchase event adds exactly 1, whatever the item. Shop events without a purchase
		// are ignored.
		if (shopEvent.isItemBought())
		{
			MWBBScoreloopManager.incrementAchievement("achievement_shopper_100", 1, gameBank);
		}
	}

}

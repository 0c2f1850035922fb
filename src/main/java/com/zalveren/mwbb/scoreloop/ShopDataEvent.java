package com.zalveren.mwbb.scoreloop;

/**
 * What happened in the shop, for the award filters.
 */
public class ShopDataEvent extends AwardDataEvent {

	/**
	 * False unless set, so an event with no purchase leaves the shopper count as it was.
	 */
	private boolean itemBought = false;

	public boolean isItemBought() {
		return itemBought;
	}

	public void setItemBought(boolean itemBought) {
		this.itemBought = itemBought;
	}
}

package com.zalveren.mwbb.shop;

import android.view.Gravity;
import android.widget.Toast;

import com.zalveren.mwbb.data.DataException;
import com.zalveren.mwbb.data.MWBBActivity;
import com.zalveren.mwbb.utils.ErrorHandler;

/**
 * Static helpers that the game calls to read equipped shop items. Each eval* call with the item
 * equipped also uses up one game of it, so call each one once per game.
 */
public class ShopDataManager {

	/**
	 * Checks if the shop item represented by the INTERNALID_TRAJECTORY is equipped.
	 * Also, decrements the games left of the shop item.
	 * 
	 * @param shopItemsAdapter
	 * @return true if the shop item is equipped, false otherwise.
	 */
	public static boolean evalTrajectoryOn(ShopItemsAdapter shopItemsAdapter) {
		final ShopItem shopItem = shopItemsAdapter.getItem(INTERNALID_TRAJECTORY);
		boolean isTrajectory = false;
		try {
			if(isEquipped(shopItem)) {
				isTrajectory = true;
				useShopItem(shopItem);
			}
		} catch (DataException e) {
			ErrorHandler.handleException(e);
		} catch (Exception e) {
		}
		return isTrajectory;
	}
	
	/**
	 * Checks if the shop item represented by the INTERNALID_MULTIPLIER_2X is equipped.
	 * Also, decrements the games left of the shop item.
	 * 
	 * @param shopItemsAdapter
	 * @return true if the shop item is equipped, false otherwise.
	 */
	public static boolean eval2XMultiplier(ShopItemsAdapter shopItemsAdapter) {
		final ShopItem shopItem = shopItemsAdapter.getItem(INTERNALID_MULTIPLIER_2X);
		boolean isMultiplier = false;
		try {
			if(isEquipped(shopItem)) {
				isMultiplier = true;
				useShopItem(shopItem);
			}
		} catch (DataException e) {
			ErrorHandler.handleException(e);
		} catch (Exception e) {
		}
		return isMultiplier;
	}
	
	/**
	 * Checks if the shop item represented by the INTERNALID_MULTIPLIER_3X is equipped.
	 * Also, decrements the games left of the shop item.
	 * 
	 * @param shopItemsAdapter
	 * @return true if the shop item is equipped, false otherwise.
	 */
	public static boolean eval3XMultiplier(ShopItemsAdapter shopItemsAdapter) {
		final ShopItem shopItem = shopItemsAdapter.getItem(INTERNALID_MULTIPLIER_3X);
		boolean isMultiplier = false;
		try {
			if(isEquipped(shopItem)) {
				isMultiplier = true;
				useShopItem(shopItem);
			}
		} catch (DataException e) {
			ErrorHandler.handleException(e);
		} catch (Exception e) {
		}
		return isMultiplier;
	}
	
	/**
	 * Checks if the shop item represented by the INTERNALID_MULTIPLIER_4X is equipped.
	 * Also, decrements the games left of the shop item.
	 * 
	 * @param shopItemsAdapter
	 * @return true if the shop item is equipped, false otherwise.
	 */
	public static boolean eval4XMultiplier(ShopItemsAdapter shopItemsAdapter) {
		final ShopItem shopItem = shopItemsAdapter.getItem(INTERNALID_MULTIPLIER_4X);
		boolean isMultiplier = false;
		try {
			if(isEquipped(shopItem)) {
				isMultiplier = true;
				useShopItem(shopItem);
			}
		} catch (DataException e) {
			ErrorHandler.handleException(e);
		} catch (Exception e) {
		}
		return isMultiplier;
	}

	/**
	 * Checks if the shop item represented by the INTERNALID_NOSLIDERS is equipped.
	 * Also, decrements the games left of the shop item.
	 * 
	 * @param shopItemsAdapter
	 * @return true if the shop item is equipped, false otherwise.
	 */
	public static boolean evalNoSliders(ShopItemsAdapter shopItemsAdapter) { 
		final ShopItem shopItem = shopItemsAdapter.getItem(INTERNALID_NOSLIDERS);
		boolean isNoSlider = false;
		try {
			if(isEquipped(shopItem)) {
				isNoSlider = true;
				useShopItem(shopItem);
			}
		} catch (DataException e) {
			ErrorHandler.handleException(e);
		} catch (Exception e) {
		}
		return isNoSlider;
	}

	/**
	 * Checks if the shop item represented by the INTERNALID_EXTRATIME is equipped, and returns its weight as the additional time.
	 * Also, decrements the games left of the shop item.
	 * 
	 * @param shopItemsAdapter
	 * @return extraTime the weight of the shopItem if it is equipped, 0 otherwise.
	 */
	public static int evalExtraTime(ShopItemsAdapter shopItemsAdapter) {
		final ShopItem shopItem = shopItemsAdapter.getItem(INTERNALID_EXTRATIME);
		int extraTime = 0;
		try {
			if(isEquipped(shopItem)) {
				// The item's weight is returned as the extra time; it is 0 when the item is not
				// equipped or when a lookup fails.
				extraTime = shopItem.getWeight();	
				useShopItem(shopItem);
			}
		} catch (DataException e) {
			ErrorHandler.handleException(e);
		} catch (Exception e) {
		}
		return extraTime;
	}
	
	/**
	 * Checks if the shop item represented by the INTERNALID_LEVELUP is equipped.
	 * Also, decrements the games left of the shop item.
	 * 
	 * @param shopItemsAdapter
	 * @return true if the shop item is equipped, false otherwise.
	 */
	public static boolean evalSkipLevel(ShopItemsAdapter shopItemsAdapter) {
		final ShopItem shopItem = shopItemsAdapter.getItem(INTERNALID_LEVELUP);
		boolean isLevelUp = false;
		try {
			if(isEquipped(shopItem)) {
				isLevelUp = true;	
				useShopItem(shopItem);
			}
		} catch (DataException e) {
			ErrorHandler.handleException(e);
		} catch (Exception e) {
		}
		return isLevelUp;
	}

	/**
	 * These ids are positions in ShopItemsAdapter and must match the items' internal ids there.
	 */
	private final static int INTERNALID_TRAJECTORY = 0;
	private final static int INTERNALID_MULTIPLIER_2X = 1;
	private final static int INTERNALID_MULTIPLIER_3X = 2;
	private final static int INTERNALID_MULTIPLIER_4X = 3;
	private final static int INTERNALID_NOSLIDERS = 4;
	private final static int INTERNALID_EXTRATIME = 5;
	private final static int INTERNALID_LEVELUP = 6;

	private static boolean isEquipped(ShopItem shopItem) throws DataException {
		return (shopItem.getEquipedStatus()==ShopItem.EquipedStatus.EQUIPED);
	}

	/**
	 * Only the level-up item can be refused; every other item is always buyable here.
	 */
	public static boolean isBuyable(ShopItem shopItem, MWBBActivity ownerActivity, boolean showToast) throws DataException {
		boolean buyable = true;
		if(shopItem.getInternalId()==INTERNALID_LEVELUP) {
			// The next level to unlock is the achieved count plus one. For example, with 10 levels
			// available and 9 achieved, this gives 10 and the purchase is refused.
			int unlockedLevels = ((MWBBActivity)ownerActivity).getMWBBData().getAchievedLevels()+1;
			if(unlockedLevels>=((MWBBActivity)ownerActivity).getLevelController().getLevelsAvailable()) {
				buyable = false;
				if(showToast) {
					Toast toast = Toast.makeText(ownerActivity,"No more Levels to unlock! You have unlocked all "+unlockedLevels+" levels.",Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}
		return buyable;
	}
	
	private static void useShopItem(ShopItem shopItem) throws DataException {
		// Items whose validity is 0 or less are never used up.
		int validity = shopItem.getValidity();
		if(validity>0) {
			int gamesLeft = shopItem.getGamesLeft(); 
			if(gamesLeft>0) {
				shopItem.setGamesLeft(--gamesLeft);
				// When the last game is used, the item goes back to not owned and not equipped, so
				// it can be bought again.
				if(gamesLeft<=0) {
					shopItem.setOwnedStatus(ShopItem.OwnedStatus.NOT_OWNED);
					shopItem.setEquipedStatus(ShopItem.EquipedStatus.NOT_EQUIPED);
				}
			}
		}
	}
}

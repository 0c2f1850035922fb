/*
 * Wraps one shop item's JSONObject and reads or writes its fields by fixed keys. Each getter falls
 * back to a default when its key is missing or can't be converted, so callers always get a value.
 * Setters write into the same JSONObject they read from. getCurrentOwned and setCurrentOwned use
 * the internal id to pick which per-type owned counter in MWBBData to read or write.
 */
package com.zalveren.mwbb.shop;

import android.content.Context;

import com.zalveren.mwbb.R;
import com.zalveren.mwbb.data.DataException;
import com.zalveren.mwbb.data.MWBBData;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopItem {

	/* JSON keys for each field of a shop item */
	protected static final String SHOPITEM_INTERNALID = "internalId"; 
	protected static final String SHOPITEM_NAME = "name"; 
	protected static final String SHOPITEM_DESC = "description"; 
	protected static final String SHOPITEM_ICONID = "iconResId"; 
	protected static final String SHOPITEM_OWNEDSTATUS = "ownedStatus"; 
	protected static final String SHOPITEM_EQUIPEDSTATUS = "equipedStatus"; 
	protected static final String SHOPITEM_VALIDITY = "validity"; 
	protected static final String SHOPITEM_GAMESLEFT = "gamesLeft"; 
	protected static final String SHOPITEM_BUYPRICE = "buyPrice"; 
	protected static final String SHOPITEM_SCORELOOPID = "scoreloopid";
	protected static final String SHOPITEM_WEIGHT = "weight";

	/**
	 * Held by reference, not copied: setters change the caller's object, and getJSONObject returns
	 * this same instance with those changes.
	 */
	final JSONObject shopItemData;

	public ShopItem(JSONObject shopItemObject) {
		shopItemData = shopItemObject;
	}

	public JSONObject getJSONObject() {
		return shopItemData;
	}
	
	
	public int getInternalId() throws DataException {
		int val = 0;
		try {
			// A missing or non-integer key leaves 0, which no case in getCurrentOwned handles.
			val = shopItemData.getInt(SHOPITEM_INTERNALID);
		} catch (JSONException e) {
		}
		return val;
	}
	
	public String getName() throws DataException {
		String val = "";
		try {
			val = shopItemData.getString(SHOPITEM_NAME);
		} catch (JSONException e) {
		}
		return val;
	}
	
	public String getDescription() throws DataException {
		String val = "";
		try {
			val = shopItemData.getString(SHOPITEM_DESC);
		} catch (JSONException e) {
		}
		return val;
	}
	
	// The JSON stores the drawable resource name, which is resolved to an id here
	public int getIconResId(Context ctx) throws DataException {
		// This fallback applies only when the key is missing; a name that matches no drawable
		// makes getIdentifier return 0 instead.
		int val = R.drawable.shopitem_trajectory;
		try {
			String iconIdStr = shopItemData.getString(SHOPITEM_ICONID);
			val = ctx.getResources().getIdentifier(iconIdStr, "drawable", ctx.getPackageName());
		} catch (JSONException e) {
		}
		return val;
	}

	public OwnedStatus getOwnedStatus() throws DataException {
		OwnedStatus val;
		try {
			// A missing key gives NOT_OWNED, and so does any stored number other than 1, for
			// example 2.
			val = OwnedStatus.valueOf(shopItemData.getInt(SHOPITEM_OWNEDSTATUS));
		} catch (JSONException e) {
			val = OwnedStatus.NOT_OWNED;
		}
		return val;
	}

	public void setOwnedStatus(OwnedStatus valObj) throws DataException {
		try {
			// Stored as 0 or 1 so that getOwnedStatus can read it back with getInt.
			shopItemData.put(SHOPITEM_OWNEDSTATUS, valObj.getIntVal());
		} catch (JSONException e) {
		}
		return;
	}


	public EquipedStatus getEquipedStatus() throws DataException {
		EquipedStatus val;
		try {
			val = EquipedStatus.valueOf(shopItemData.getInt(SHOPITEM_EQUIPEDSTATUS));
		} catch (JSONException e) {
			val = EquipedStatus.NOT_EQUIPED;
		}
		return val;
	}

	public void setEquipedStatus(EquipedStatus valObj) throws DataException {
		try {
			shopItemData.put(SHOPITEM_EQUIPEDSTATUS, valObj.getIntVal());
		} catch (JSONException e) {
		}
		return;
	}
	
	public int getValidity() throws DataException {
		int val = 0;
		try {
			val = shopItemData.getInt(SHOPITEM_VALIDITY);
		} catch (JSONException e) {
		}
		return val;
	}
	
	public int getGamesLeft() throws DataException {
		int val = 0;
		try {
			val = shopItemData.getInt(SHOPITEM_GAMESLEFT);
		} catch (JSONException e) {
		}
		return val;
	}

	public void setGamesLeft(int valObj) throws DataException {
		try {
			shopItemData.put(SHOPITEM_GAMESLEFT, valObj);
		} catch (JSONException e) {
		}
		return;
	}
	
	public int getBuyPrice() throws DataException {
		// A missing price falls back to 1000000.
		int val = 1000000;
		try {
			val = shopItemData.getInt(SHOPITEM_BUYPRICE);
		} catch (JSONException e) {
		}
		return val;
	}
	
	public int getScoreloopId() throws DataException {
		// A missing key falls back to 5.
		int val = 5;
		try {
			val = shopItemData.getInt(SHOPITEM_SCORELOOPID);
		} catch (JSONException e) {
		}
		return val;
	}

	public int getWeight() throws DataException {
		int val = 0;
		try {
			val = shopItemData.getInt(SHOPITEM_WEIGHT);
		} catch (JSONException e) {
		}
		return val;
	}
	
	/**
	 * Maps the internal id to one MWBBData counter. For example, id 9 returns getTotalLimoOwned().
	 * Ids outside 7 to 15, including the 0 from a missing id, return 0.
	 */
	public int getCurrentOwned(MWBBData data) throws DataException {
		int val = 0;
		switch (getInternalId()) {
		case 13:
			val = data.getTotalPrivatejetOwned();
			break;
		case 11:
			val = data.getTotalMansionOwned();
			break;
		case 9:
			val = data.getTotalLimoOwned();
			break;
		case 10:
			val = data.getTotalYachtOwned();
			break;
		case 8:
			val = data.getTotalPendantOwned();
			break;
		case 7:
			val = data.getTotalRolexOwned();
			break;
		case 12:
			val = data.getTotalGolfcourseOwned();
			break;
		case 14:
			val = data.getTotalIslandOwned();
			break;
		case 15:
			val = data.getTotalShuttleOwned();
			break;
			
		default:
			break;
		}
		return val;
	}
	
	/**
	 * Uses the same id-to-counter mapping as getCurrentOwned, so change both switches together.
	 * For any other id, nothing is written.
	 */
	public void setCurrentOwned(MWBBData data, int valObj) throws DataException {

		switch (getInternalId()) {
		case 13:
			data.setTotalPrivatejetOwned(valObj);
			break;
		case 11:
			data.setTotalMansionOwned(valObj);
			break;
		case 9:
			data.setTotalLimoOwned(valObj);
			break;
		case 10:
			data.setTotalYachtOwned(valObj);
			break;
		case 8:
			data.setTotalPendantOwned(valObj);
			break;
		case 7:
			data.setTotalRolexOwned(valObj);
			break;
		case 12:
			data.setTotalGolfcourseOwned(valObj);
			break;
		case 14:
			data.setTotalIslandOwned(valObj);
			break;
		case 15:
			data.setTotalShuttleOwned(valObj);
			break;
			
		default:
			break;
		}
		return;
	}

	public enum OwnedStatus {
		NOT_OWNED(0),
		OWNED(1);

		private final int intVal;

		OwnedStatus(int intVal) {
			this.intVal = intVal;
		}

		public int getIntVal() {
			return intVal;
		}

		@Override
		public String toString() {
			return String.valueOf(intVal);
		}

		/**
		 * An int overload next to the enum's built-in valueOf(String). Only 1 maps to OWNED.
		 */
		public static OwnedStatus valueOf(int ownedStatus) {
			if (OWNED.getIntVal()==ownedStatus)
				return OWNED ;
			else
				return NOT_OWNED;
		}
	}
	
	public enum EquipedStatus {
		NOT_EQUIPED(0),
		EQUIPED(1);

		private final int intVal;

		EquipedStatus(int intVal) {
			this.intVal = intVal;
		}

		public int getIntVal() {
			return intVal;
		}

		@Override
		public String toString() {
			return String.valueOf(intVal);
		}

		/**
		 * Only 1 maps to EQUIPED; any other number gives NOT_EQUIPED.
		 */
		public static EquipedStatus valueOf(int equipedStatus) {
			if (EQUIPED.getIntVal()==equipedStatus)
				return EQUIPED ;
			else
				return NOT_EQUIPED;
		}
	}

}

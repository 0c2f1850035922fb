/*
 * Builds a single shared list of ShopItem wrappers from the "shopItem" array in the shop JSON. The
 * list is filled once, in the constructor. Each ShopItem wraps the array's own element objects, so
 * ShopItem setters change the JSON returned by getJSONObject.
 */
package com.zalveren.mwbb.shop;

import com.zalveren.mwbb.data.DataException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopItemsAdapter {

	/* JSON keys in the shop data */
	protected static final String ALL_SHOPITEMS = "shopItem"; 
	/**
	 * Same key string as ALL_SHOPITEMS.
	 */
	protected static final String SHOPITEM = "shopItem"; 
	private ArrayList<ShopItem> shopItems = new ArrayList<ShopItem>();
	public static int TOTAL_GAME_RELATED_SHOPITEMS = 7;
    
	private final JSONObject shopDataObject;

    private ShopItemsAdapter(JSONObject shopDataObject) throws DataException {
    	this.shopDataObject = shopDataObject;
    	loadItems();
    }
    
    private static ShopItemsAdapter selfInstance = null;
    public static ShopItemsAdapter getInstance(JSONObject shopDataObject) throws DataException{
    	// The JSON is only used on the first call. Later calls return the existing instance and
    	// ignore their argument.
    	if (selfInstance == null)
    		selfInstance = new ShopItemsAdapter(shopDataObject);
    	return selfInstance;
    }
    
	public JSONObject getJSONObject() {
		return shopDataObject;
	}
    
    
	private void loadItems() throws DataException {
		try {
			// If the array is missing, nothing is loaded. A non-object element stops the loop,
			// keeping only the items added before it.
			JSONArray allItemsArray = shopDataObject.getJSONArray(
					ALL_SHOPITEMS);
			for (int i=0; i<allItemsArray.length();i++) {
				JSONObject jsonObject = allItemsArray.getJSONObject(i);
				shopItems.add(new ShopItem(jsonObject));
			}
		} catch (JSONException e) {
		}
	}

	public int getCount() {
		return shopItems.size();
	}

	public ShopItem getItem(int position) {
		return shopItems.get(position);
	}

	/**
	 * The position serves as the id.
	 */
	public long getItemId(int position) {
		return position;
	}

	

}

/*
 * Parses a level description into an ordered list of LevelItem objects at construction and serves
 * them by 1-based level number.
 */
package com.zalveren.mwbb.data;

import com.zalveren.mwbb.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MWBBLevelController {
	
	public int current_level = 1;

	public Hashtable achievedLevelProgress = new Hashtable();

	private ArrayList<LevelItem> levelItems = new ArrayList<LevelItem>();

	private JSONObject levelsInfo;

	public MWBBLevelController(JSONObject levels) {
		this.levelsInfo = levels;
		initLevels();
	}

	public void initLevels() {

		try {
			JSONArray levelsArray = levelsInfo.getJSONArray("Levels");
			JSONObject levels = null;
			JSONObject levelData;
			for (int i = 0; i < levelsArray.length(); i++) {

				levels = levelsArray.getJSONObject(i);
				// Element i must hold its object under "Level" plus i+1, so index 0 needs key
				// "Level1"; any mismatch stops parsing, keeping the items already added.
				levelData = levels.getJSONObject("Level" + (i + 1));
				LevelItem levelItem = new LevelItem(levelData);
				levelItems.add(levelItem);
			}

		} catch (JSONException e) {
			ErrorHandler.handleException(e);
		} catch (DataException e) {
			ErrorHandler.handleException(e);
		} catch (Exception e) {
		}

	}

	public int getLevelsAvailable() {
		return levelItems.size(); 
	}

	public LevelItem getLevelData(int selectedLevel) {

		// Level 1 maps to index 0; 0 or a number above getLevelsAvailable() throws
		// IndexOutOfBoundsException.
		return levelItems.get(selectedLevel-1);
	}
}

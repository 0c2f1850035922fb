/*
 * Parses one level's JSON record into typed fields plus parallel lists of rule tables and
 * objective texts, all read once by the constructor. Each entry of "objs" yields one rule table
 * and one objective string at the same index. The source object is kept, so setBestScore and
 * setBestTime update both the field and that JSON.
 */
package com.zalveren.mwbb.data;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelItem {
	
	/**
	 * Holds the same object passed to the constructor, so the best-score and best-time writes land
	 * in the caller's JSON.
	 */
	final JSONObject levelItemData;
	
	/**
	 * One table per rule set, mapping each rule's key to its integer target; index i matches index
	 * i of levelObjectivesArray.
	 */
	private ArrayList<Hashtable> levelRulesSetArray = new ArrayList();
	private ArrayList<String> levelObjectivesArray = new ArrayList();
	private int maxTime;
	private String starParam;
	private int starParamVal;
	private int bestScore;
	private int bestTime;
	private String levelTip;
	
	
	public LevelItem (JSONObject levelItemObject) throws DataException{
		
		levelItemData = levelItemObject;
		initLevel();
		
	}
	
	@SuppressWarnings("unchecked")
	private void initLevel() throws DataException{
		
		try {
			maxTime = levelItemData.getInt("TIME");
			starParam = levelItemData.getString("starParam");
			// The threshold is stored under the key that starParam names: if starParam is "score",
			// the int at "score" is read.
			starParamVal = levelItemData.getInt(starParam);
			bestScore = levelItemData.getInt("bestScore");
			bestTime = levelItemData.getInt("bestTime");
			levelTip = levelItemData.getString("TIP");
			JSONArray currentLevelRulesSetArray = levelItemData.getJSONArray("objs");
			int numRuleSets = currentLevelRulesSetArray.length();
			for (int i=0; i<numRuleSets; i++) {
				// A missing or mistyped key anywhere aborts the whole constructor through the
				// catch below.
				JSONArray rulesArray = currentLevelRulesSetArray.getJSONObject(i).getJSONArray("setobj");
				int rulesLength = rulesArray.length();
				Hashtable rulesSet = new Hashtable();
				String obj = null;
				for (int j=0; j<rulesLength; j++) {
					JSONObject rule = rulesArray.getJSONObject(j);
					String key = rule.getString("C");
					// The value sits under the key named by "C"; a key repeated within one set
					// overwrites the earlier value.
					int value = rule.getInt(key);
					rulesSet.put(key, value);
					String ruleObj = rule.getString("msg");
					// Messages are joined with " or ": rules with msg "A" and "B" give "A or B";
					// an empty set adds null.
					if (obj == null) {
						obj = ruleObj;
					}else {
						obj = obj + " or "+ ruleObj;
					}
				}
				levelRulesSetArray.add(rulesSet);
				levelObjectivesArray.add(obj);
			}
			
		}
		
		catch (JSONException e) {
			// The JSONException is not attached, so callers see only a bare DataException.
			throw new DataException();
		}

	}
	
	public ArrayList<String> getObjectivesArray(){
		return levelObjectivesArray;
	}
	
	public ArrayList<Hashtable> getRulesSetArray(){
		return levelRulesSetArray;
	}
	
	public int getMaxTime(){
		return maxTime;
	}
	
	public String getStarParam(){
		return starParam;
	}
	
	public int getStarParamVal(){
		return starParamVal;
	}
	
	public int getBestScore(){
		return bestScore;
	}
	
	public int getBestTime(){
		return bestTime;
	}
	
	public String getLevelTip(){
		return levelTip;
	}
	
	public void setBestScore(int levelBestScore) throws DataException{
		try {
			// The field is set before put, so it holds the new value even if the JSON write fails.
			bestScore = levelBestScore;
			levelItemData.put("bestScore", levelBestScore);
		}
		
		catch (JSONException e) {
		}

	}
	
	public void setBestTime(int levelBestTime) throws DataException{
		try {
			bestTime = levelBestTime;
			levelItemData.put("bestTime", levelBestTime);
		}
		
		catch (JSONException e) {
		}

	}
}

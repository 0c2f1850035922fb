/*
 * Drives the career level-select grid. Each cell shows a level number and an icon state that
 * depends on how many levels the player has unlocked. Tapping a cell either launches GameScreen in
 * career mode for that level or shows a locked toast. The unlocked count is read fresh from the
 * owner activity's data on every use, as achieved levels plus one. reInitialize must be called
 * before the grid is usable: it first applies any shop skip-level purchase, then either installs
 * the adapter and click listener or redraws the existing cells.
 */
package com.zalveren.mwbb.game;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveren.mwbb.R;
import com.zalveren.mwbb.data.DataException;
import com.zalveren.mwbb.data.LevelItem;
import com.zalveren.mwbb.data.MWBBActivity;
import com.zalveren.mwbb.data.MWBBLevelController;
import com.zalveren.mwbb.shop.ShopDataManager;
import com.zalveren.mwbb.shop.ShopItemsAdapter;
import com.zalveren.mwbb.utils.ErrorHandler;
import com.zalveren.mwbb.utils.TextUtils;

/**
 * GameLevelManager controls layout and behavior of the level list as presented for the career game mode
 */
public class GameLevelManager {
	
	private GridView levelSelectView;
	private MWBBActivity ownerActivity;
	private MWBBLevelController levelController;
	/**
	 * Built once with a centered position and reused for every tap on a locked level.
	 */
	private Toast levelLockedToast;
	/**
	 * Tells the first reInitialize, which installs the adapter and listener, apart from later
	 * calls that only redraw.
	 */
	private boolean isInitialized = false;

	/**
	 * Instantiates a new game level manager
	 * 
	 * @param gridView GridView widget of the owner activity 
	 * @param ownerActivity MWBBActivity owner of the GridView widget
	 */
	public GameLevelManager(GridView gridView, MWBBActivity ownerActivity) {
		super();
		
		this.levelSelectView = gridView;
		this.ownerActivity = ownerActivity;
		levelController = ownerActivity.getLevelController();
		
		levelLockedToast = Toast.makeText(ownerActivity, R.string.game_levelselect_locked_toast, Toast.LENGTH_SHORT);
		levelLockedToast.setGravity(Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Reinitializes the level manager, checks for previously unlocked levels if applicable
	 * and refreshes the corresponding user-interface
	 */
	public void reInitialize() {
		
		// Runs before the grid is built or redrawn, so a purchased level skip has already raised
		// the unlocked count that the cells are drawn from.
		applyShopData();
		
		// On later calls, invalidateViews makes every visible cell run getView again and pick up
		// the new unlocked count.
		if (!isInitialized) {
			initGridView();
			isInitialized = true; 
		}
		else levelSelectView.invalidateViews();
		
	}
	
	/**
	 * Automatically scrolls to the most recently unlocked level in the levels view
	 */
	public void showLevels() {
		// Positions are zero-based while levels start at 1: with 4 achieved levels, 5 are unlocked
		// and position 4 (level 5) is selected.
		levelSelectView.setSelection(getLevelsUnlocked() - 1);
	}
	
	private void initGridView() {
		levelSelectView.setAdapter(new LevelsAdapter(ownerActivity));
		
		final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click sound plays only when both the saved sound-effects setting and the
				// global audio flag are on. Each click creates a new MediaPlayer, which the
				// completion or error listener releases.
				if (MWBBActivity.getGameSettingsData().isSoundEffectsOn() && MWBBActivity.globalAudio) {
					try {
						final MediaPlayer buttonClickedSound = 
							MediaPlayer.create(ownerActivity, R.raw.buttonclick);
						buttonClickedSound.start();
						buttonClickedSound.setOnCompletionListener(completeListener);
						buttonClickedSound.setOnErrorListener(errorListener);
					} catch (IllegalStateException e) {
						ErrorHandler.handleException(e);
					}
					catch (Exception e) {
						ErrorHandler.handleException(e);
					}
				}
				
				// Grid position 0 is level 1. With 2 achieved levels, levels 1 to 3 launch and
				// level 4 shows the locked toast.
				int selectedLevel = position + 1;
				
				if (selectedLevel <= getLevelsUnlocked()) {
					launchGame(selectedLevel);
				}
				else {
					levelLockedToast.show();
				}
			}
		};
		
		levelSelectView.setOnItemClickListener(onItemClickListener);
		
	}

	
	private void launchGame(int selectedLevel) {
		// GameScreen receives the career game type and the one-based level through these extras.
		final Intent careerIntent = new Intent(ownerActivity, GameScreen.class);
		careerIntent.putExtra("gameType", GameScreen.CAREER);
		careerIntent.putExtra("level", selectedLevel);
		ownerActivity.startActivity(careerIntent);
	}
			
	public MediaPlayer.OnCompletionListener completeListener = new MediaPlayer.OnCompletionListener () {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			try {
				mp.release();
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
		}
		
	};
		
	public MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			try {
				mp.release();
				// Returning true reports the error as handled, so the MediaPlayer does not go on
				// to call the completion listener for a player already released here.
				return true;
			} catch (Exception e) {
				return true;
			}
		}
	};
	
	private void applyValues(int level, ViewGroup bgView) {
		
		final TextView labelView = (TextView) bgView.findViewById(R.id.levelValue);
		
		labelView.setText(String.valueOf(level));
		
		// Levels below the unlocked count are completed: the number is shown without the greyed or
		// lock icon, and a star or empty star is chosen from the level's saved results.
		if (level < getLevelsUnlocked()) {
			
			labelView.setVisibility(View.VISIBLE);
			bgView.findViewById(R.id.levelicon_greyed).setVisibility(View.INVISIBLE);
			bgView.findViewById(R.id.levelicon_lock).setVisibility(View.INVISIBLE);
			
			final LevelItem levelItem = levelController.getLevelData(level);
			
			// STAR_POINTS earns the star when the best score reaches the threshold. STAR_TIME
			// earns it when the best time is at or under the threshold; for example, a threshold
			// of 60 with a best time of 55 shows the star.
			if (levelItem.getStarParam().equals("STAR_POINTS")) {
				
				if (levelItem.getBestScore() >= levelItem.getStarParamVal()) {
					bgView.findViewById(R.id.levelicon_star).setVisibility(View.VISIBLE);
					bgView.findViewById(R.id.levelicon_nostar).setVisibility(View.INVISIBLE);
				}
				else {
					bgView.findViewById(R.id.levelicon_star).setVisibility(View.INVISIBLE);
					bgView.findViewById(R.id.levelicon_nostar).setVisibility(View.VISIBLE);
				}
			}
			else if (levelItem.getStarParam().equals("STAR_TIME")) {
				
				if (levelItem.getBestTime() <= levelItem.getStarParamVal()) {
					bgView.findViewById(R.id.levelicon_star).setVisibility(View.VISIBLE);
					bgView.findViewById(R.id.levelicon_nostar).setVisibility(View.INVISIBLE);
				}
				else {
					bgView.findViewById(R.id.levelicon_star).setVisibility(View.INVISIBLE);
					bgView.findViewById(R.id.levelicon_nostar).setVisibility(View.VISIBLE);
				}
			}
		}
		else if (level == getLevelsUnlocked()) {
			
			// The level equal to the unlocked count is the next one to play: its number shows over
			// the greyed icon, with no lock and no star.
			labelView.setVisibility(View.VISIBLE);
			
			bgView.findViewById(R.id.levelicon_greyed).setVisibility(View.VISIBLE);
			bgView.findViewById(R.id.levelicon_lock).setVisibility(View.INVISIBLE);
			bgView.findViewById(R.id.levelicon_star).setVisibility(View.INVISIBLE);
			bgView.findViewById(R.id.levelicon_nostar).setVisibility(View.INVISIBLE);
		}
		else {
			// Levels above the unlocked count hide their number and show the greyed and lock
			// icons.
			labelView.setVisibility(View.INVISIBLE);
			bgView.findViewById(R.id.levelicon_greyed).setVisibility(View.VISIBLE);
			bgView.findViewById(R.id.levelicon_lock).setVisibility(View.VISIBLE);
			bgView.findViewById(R.id.levelicon_star).setVisibility(View.INVISIBLE);
			bgView.findViewById(R.id.levelicon_nostar).setVisibility(View.INVISIBLE);
		}
		
		TextUtils.applyGameScreenFont(ownerActivity, labelView);
		
	}
	
	
	private class LevelsAdapter extends BaseAdapter {
		
		private Context mContext;
		
		public LevelsAdapter(Context c) {
			mContext = c;
		}
		
		@Override
		public int getCount() {
			// The grid lists every available level, locked ones included; locking is handled only
			// when drawing and clicking.
			return levelController.getLevelsAvailable();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int level = position + 1;
			// A recycled convertView still shows the icons of its previous level, so applyValues
			// runs on both paths to set the icons for the new level.
			if (convertView == null) {
				final ViewGroup bgView = (ViewGroup) LayoutInflater.from(mContext).
													 inflate(R.layout.gamelevelitem, parent, false);
				applyValues(level, bgView);
				return bgView;
			}
			else {
				final ViewGroup bgView = (ViewGroup) convertView;
				applyValues(level, bgView);
				return bgView;
			}
		}
	}

	/*
	 * Returns available number of unlocked levels
	 */
	private int getLevelsUnlocked() {
		// Falls back to 1 when the data can't be read, so level 1 stays playable; a DataException
		// is reported and any other exception is ignored.
		int levels = 1;
		
		try {
			levels = ownerActivity.getMWBBData().getAchievedLevels() + 1;
		}
		catch (DataException e) {
			ErrorHandler.handleException(e);
		}
		catch (Exception e) {
			// ignore
		}
		
		return levels;
	}
	
	private void applyShopData() {
		try {
			final ShopItemsAdapter shopDataAdapter = 
				ShopItemsAdapter.getInstance(ownerActivity.getMWBBData().getShopData());
			// When evalSkipLevel returns true, the stored achieved-level count rises by one, which
			// unlocks one more level in the grid.
			if (ShopDataManager.evalSkipLevel(shopDataAdapter)) {
				final int achievedLevels = ownerActivity.getMWBBData().getAchievedLevels();
				ownerActivity.getMWBBData().setAchievedLevels(achievedLevels + 1);
			}
			
		} catch (DataException e) {
			
			ErrorHandler.handleException(e);
		} catch (Exception e) {
			// ignore
		}
		
	}
}

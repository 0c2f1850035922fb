/*
 * Runs one basketball game session for tutorial, quick match or career play, filling in the hooks
 * of AbstractGameModeActivity. Start-up is a chain of calls: onCreate shows the loading dialog,
 * onPrepareDialog starts loadGame, and the GAMELOAD message on gameHandler dismisses the dialog
 * and calls gameStart. gameStart reseeds the progress table and sets up the mode's timer and
 * dialogs, and the countdown animation ends in onPlayButton, which starts the clock. Each shot
 * goes through onShotBegin, then onBasket, then ballReached. ballReached updates the shared
 * Hashtable mAchievedLevelProgress, scores points through the streak multiplier, banks earned
 * time, checks career targets and reports per-shot deltas against the lastLevelProgress snapshot.
 * gameSave commits a game's results once, guarded by isGameSaved, whether play ends by restart,
 * time-up or exit.
 */
package com.zalveren.mwbb.game;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveren.mwbb.MWBBHomeScreenActivity;
import com.zalveren.mwbb.R;
import com.zalveren.mwbb.data.DataException;
import com.zalveren.mwbb.data.LevelItem;
import com.zalveren.mwbb.data.MWBBActivity;
import com.zalveren.mwbb.data.MWBBGlobalData;
import com.zalveren.mwbb.data.MWBBGlobalData.ComboType;
import com.zalveren.mwbb.data.MWBBGlobalData.GameStars;
import com.zalveren.mwbb.data.MWBBGlobalData.Game_Status;
import com.zalveren.mwbb.data.MWBBGlobalData.Multiplier;
import com.zalveren.mwbb.data.MWBBGlobalData.ShotType;
import com.zalveren.mwbb.data.MWBBLevelController;
import com.zalveren.mwbb.game.GameConfigManager.GameModeData;
import com.zalveren.mwbb.game.TutorialInstructor.TutorialGameStateInjector;
import com.zalveren.mwbb.game.events.ComboShot;
import com.zalveren.mwbb.game.events.GameEvent;
import com.zalveren.mwbb.game.events.ShotManager;
import com.zalveren.mwbb.game.events.ShotManager.ShotData;
import com.zalveren.mwbb.scoreloop.GameDataEvent;
import com.zalveren.mwbb.scoreloop.MWBBScoreloopManager;
import com.zalveren.mwbb.shop.ShopDataManager;
import com.zalveren.mwbb.shop.ShopItemsAdapter;
import com.zalveren.mwbb.utils.ErrorHandler;
import com.zalveren.mwbb.utils.RollingDigitsTextHandler;
import com.zalveren.mwbb.utils.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Contains code for game screen. Specifically added for MW Basketball.
 */
public class GameScreen
		extends AbstractGameModeActivity
		implements TutorialGameStateInjector {
	
	/**
	 * Intent extra keys read by buildGameData; the type takes QUICK_MATCH, CAREER or TUTORIAL and
	 * the level is a 1-based career level.
	 */
	public static final String GAME_TYPE_PARAM = "gameType";
	public static final String GAME_LEVEL_PARAM = "level";
	
	private ViewGroup addedPointsLayout;
	private TextView addedPointsView;
	private ImageView addedPointsViewBackground;
	private ViewGroup addedTimeLayout;
	private TextView addedTimeView;
	private ImageView addedTimeViewBackground;
	
	private ViewGroup multiplierLayout;
	private TextView multiplierView;
	/**
	 * Guards every use of counter. gameStart turns it off for quick match, and setCounterParams
	 * turns it back on once the quick match dialog has been built.
	 */
	private boolean isCounterEnabled = true;
	/**
	 * Camera-reset penalty state: the reset button sets the flag and zeroes the count, and
	 * ballReached counts shots until the penalty lapses.
	 */
	private boolean halfThePointsScored=false;
	private int shotCountToHalfTheScore=0;
	private final int CAMERASWITCH_FREQUENCY=3;
	private final int TOTAL_CAMERA_POS=5;
	/**
	 * Recomputed after every shot by resetIsCameraAtCenter from shotCounterToGetCameraPos, which
	 * onShotBegin increments and gameStart or the reset button zero.
	 */
	private boolean isCameraAtCenter=true;
	private int shotCounterToGetCameraPos=0;
	
	/**
	 * Values for GAME_TYPE_PARAM; any value other than TUTORIAL or QUICK_MATCH is treated as
	 * career.
	 */
	public static final int QUICK_MATCH = 0;
	public static final int CAREER = 1;
	public static final int TUTORIAL = 2;
	
	/**
	 * Earned time in milliseconds that is not yet on the clock. ballReached and onPlayButton add
	 * to it, and onTimerEnded applies it through updateTime when the clock runs out.
	 */
	public static int timegainedtobeaddedtothecounter = 0;
	
	/**
	 * A new counter replaces this one whenever time is added or play resumes; the old one is
	 * cancelled first.
	 */
	private MWCountDownTimer counter;
	private int extraTime;
	private GameDataEvent gameDataEvent;
	private boolean hasGameStarted = false;
	/**
	 * Milliseconds taken to meet the career target, set at level-up as timeElapsed minus
	 * gameTimeLeft.
	 */
	private int levelCompletedInTime = 0;
	private boolean isNewBestScore = false;
	private int bestScore = 0;
	private boolean isNewBestTime = false;
	/**
	 * gameStart replaces this with the level's stored best time in career mode.
	 */
	private int bestTime = 6000000; //Dummy initial value
	/**
	 * starParam selects how getGameStars rates the game, either "STAR_POINTS" or "STAR_TIME", and
	 * starParamVal is the target it is measured against.
	 */
	private String starParam;
	private int starParamVal = 0;
	/**
	 * Best score as it stood before this game. The dialogs show it because gameSave overwrites
	 * bestScore when a new best is set.
	 */
	private int previousBestScore = 0; 
	/**
	 * Chooses the summary dialog over the time-up dialog in gameEnd. Career sets it when the
	 * target is met; quick match and tutorial set it at start.
	 */
	private boolean isLevelUp = false;
	/**
	 * True while there is nothing to commit. onPlayButton and gameReset clear it and gameSave sets
	 * it, so one game's results are written once.
	 */
	private boolean isGameSaved = true;
	/**
	 * Decides whether a basket extends the streak count or starts it again at 1.
	 */
	private boolean isLastBallABasket = false;
	/**
	 * Bonus-type lists of up to the last three baskets, oldest first, matched against combo
	 * patterns. A plain basket, a miss or a completed combo empties it.
	 */
	private ArrayList<List<ShotType>> consecutiveShots = new ArrayList<List<ShotType>>();
	private int gameDuration = 0;
	/**
	 * useMultiplier is the base multiplier bought in the shop. oldMultiplier is the one shown and
	 * applied on the last shot, and it supplies the factor on a shot that reaches a new tier.
	 */
	private Multiplier useMultiplier = Multiplier.X1;
	private Multiplier oldMultiplier = Multiplier.X1;
	private MWBBLevelController mLevelctlr;
	/**
	 * mAchievedLevelProgress is the level controller's own table, keyed by status, shot, combo and
	 * multiplier ids. lastLevelProgress is a shallow clone taken before each shot, so differences
	 * between the two give that shot's gains.
	 */
	private Hashtable mAchievedLevelProgress; 
	private Hashtable lastLevelProgress;
	private LevelItem currentLevelData;
	private int mCurrentLevel;
	private TutorialInstructor tutInstructor = null;
	/**
	 * Tutorial only: bonus types not in this list are stripped from each shot, and while it is
	 * null every bonus type is stripped.
	 */
	private List<ShotType> filterShotTypes = null;
	/**
	 * heartbeatstarted is set when the last-five-seconds clip begins and heartbeatpaused while a
	 * pause holds it. The clip length in milliseconds is used to reseek it when time is added.
	 */
	private boolean heartbeatstarted = false;
	private boolean heartbeatpaused = false;
	private final int heartbeatsoundlength = 5000;
	/**
	 * Chooses between the two MWCountDownTimer constructors; the longer one, with gameDuration as
	 * an extra argument, is used until the tip has been shown.
	 */
	private boolean tipShown = false;
	
	/**
	 * Id for the loading dialog. isProgressDialogDismissed gates the cleanup in onPause until
	 * loading has finished.
	 */
	static final int PROGRESS_DIALOG= 0;
	public boolean isProgressDialogDismissed = false;
	private ProgressDialog progressDialog;
	private TextView mCountdownTime;
	/**
	 * One flag per career rules set, in the same order as the rules and objective arrays, latched
	 * true once that set is met.
	 */
	private boolean[] rulesSetAchievedStatus;
	
	/**
	 * Static touch gate: false while a shot is in flight or the camera is being reset, and true
	 * again when the shot ends.
	 */
	public static boolean HANLDE_TOUCH_EVENT = true;
	/**
	 * Remaining clock time in milliseconds, static, set by setCounterParams and raised by
	 * updateTime.
	 */
	public static int gameTimeLeft = 0;
	private Button resetCameraButton;
	@Override
	protected GameModeData buildGameData() {
		// Career level comes from the intent, defaulting to 1; a value below 1, such as 0 or -3,
		// is clamped to 1. Other modes leave mCurrentLevel unchanged.
		final Intent intent = getIntent();
		int gameType = intent.getIntExtra(GAME_TYPE_PARAM, CAREER);
		GameModeData gameData;
		if(gameType == TUTORIAL) {			
			gameData = GameConfigManager.getTutorialMode();
		} else if(gameType == QUICK_MATCH) {
			gameData = GameConfigManager.getQuickMatchMode();
		} else {
			gameData = GameConfigManager.getCareerMode();
			
			//Initialize Level data
			final int passedLevel = intent.getIntExtra(GAME_LEVEL_PARAM, 1);
			if(passedLevel >= 1) {
				mCurrentLevel = passedLevel;
			} else {
				mCurrentLevel = 1;
			}
		}
		return gameData;
	}

	@Override
	protected void onBuildGameScreen() {
		// The instructor gets this activity as its TutorialGameStateInjector, so the
		// requestGameState, requestGameSound and requestShotFilter callbacks below come from it.
		tutInstructor = new TutorialInstructor(this, getGameTutorialContainer(), this);
	}

	@Override
	protected void onBuildHeadUpDisplay() {
		// Some HUD views are found in the HUD view and others in the activity layout; the
		// added-points, added-time and multiplier views get the game font.
		mCountdownTime = (TextView) findViewById(R.id.countdown_gamescreen);
		
		addedPointsView = (TextView) getGameHudView().findViewById(R.id.addedPointsView);
		TextUtils.applyGameScreenFont(GameScreen.this, addedPointsView);
		addedPointsViewBackground = (ImageView) getGameHudView().findViewById(R.id.addedPointsViewBackground);
		addedPointsLayout = (ViewGroup) getGameHudView().findViewById(R.id.gamescreen_addedPointsLayout);
		
		addedTimeView = (TextView) findViewById(R.id.timeGainedView);
		TextUtils.applyGameScreenFont(GameScreen.this, addedTimeView);
		addedTimeViewBackground = (ImageView) findViewById(R.id.timeGainedViewBackground);
		addedTimeLayout = (ViewGroup) findViewById(R.id.timeGainedLayout);

		multiplierView = (TextView) findViewById(R.id.multiplierView);
		TextUtils.applyGameScreenFont(GameScreen.this, multiplierView);
		multiplierLayout = (ViewGroup) findViewById(R.id.multiplierLayout);
		
		resetCameraButton=(Button)getGameHudView().findViewById(R.id.resetCameraButton);
		resetCameraButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				// The reset turns touch off, moves the camera to center, starts the halving
				// penalty and zeroes the camera shot counter, so the off-center cycle starts
				// again.
				HANLDE_TOUCH_EVENT = false;
				getGameSurfaceView().resetCameraToCenter();
				halfThePointsScored=true;
				shotCountToHalfTheScore=0;
				isCameraAtCenter=true;
				shotCounterToGetCameraPos=0;
				// The button shrinks out and is hidden only when the zoom-out animation ends.
				Animation animation = AnimationUtils.loadAnimation(GameScreen.this,  R.anim.zoomout);
				animation.setAnimationListener(new AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) 
					{
						
					}
					@Override
					public void onAnimationRepeat(Animation animation) 
					{
						
					}
					@Override
					public void onAnimationEnd(Animation animation) 
					{
						resetCameraButton.setVisibility(View.INVISIBLE);
					}
				});
				resetCameraButton.setAnimation(animation);
				Toast toast = Toast.makeText(GameScreen.this,"Changing position to the Center " +
								"halves the points earned for next three shots.", Toast.LENGTH_SHORT);
				toast.show();
				// Density converts the 150 dp offset to pixels; for example a density of 2.0 gives
				// 300 px below the top.
				float scale = getResources().getDisplayMetrics().density;
				toast.setGravity(Gravity.TOP,0,(int)(150*scale));
			}});
	}
	
	@Override
	protected void onBuildQMStartDialog() {
		
	}
	
	@Override
	protected void onBuildQMDialog2() {
		//Init QM Dialog
		((TextView) getGameObjectivesContainer().findViewById(R.id.bestscore_value)).setText(String.valueOf(bestScore));
		// Mode ids other than the three quick match ids leave the mode label as it is.
		switch (getGameModeData().getModeId()) {
			case GameConfigManager.GAMEMODEID_QUICK_30SEC: 
				((TextView) getGameObjectivesView().findViewById(R.id.mode_value)).setText("30 Sec");
				break;
			case GameConfigManager.GAMEMODEID_QUICK_1MIN:
				((TextView) getGameObjectivesView().findViewById(R.id.mode_value)).setText("60 Sec");
				break;
			case GameConfigManager.GAMEMODEID_QUICK_2MIN:
				((TextView) getGameObjectivesView().findViewById(R.id.mode_value)).setText("120 Sec");
				break;
		}
		
		((TextView)getGameObjectivesView().findViewById(R.id.qmtext2)).setText("Score as much as you can to beat your best score.");
		// Enables and primes the clock, which is what lets a quick match game be timed at all.
		setCounterParams();
	}

	@Override
	protected void onBuildObjectivesDialog() {
		loadObjectives(getGameObjectivesContainer());
		
		((TextView) getGameObjectivesContainer().findViewById(R.id.bestscore_value)).setText(String.valueOf(previousBestScore));
	}

	@Override
	protected void onBuildPauseDialog() {
		// Quick match shows points and mode, tutorial hides the objectives block, and career lists
		// the objectives with their achieved bullets.
		if(GameConfigManager.isQuickMatchMode(getGameModeData())) {
			getGamePauseView().findViewById(R.id.obj_title).setVisibility(View.INVISIBLE);
			((TextView) getGamePauseView().findViewById(R.id.points_value)).setText(String.valueOf(getPoints()));
			((TextView) getGamePauseView().findViewById(R.id.level_lable)).setText("Mode: ");
			switch (getGameModeData().getModeId()) {
				case GameConfigManager.GAMEMODEID_QUICK_30SEC: 
					((TextView) getGamePauseView().findViewById(R.id.level_value)).setText("30 Sec");
					break;
				case GameConfigManager.GAMEMODEID_QUICK_1MIN:
					((TextView) getGamePauseView().findViewById(R.id.level_value)).setText("60 Sec");
					break;
				case GameConfigManager.GAMEMODEID_QUICK_2MIN:
					((TextView) getGamePauseView().findViewById(R.id.level_value)).setText("120 Sec");
					break;
			}
		} else if(GameConfigManager.isTutorialMode(getGameModeData())) {			
			getGamePauseView().findViewById(R.id.objRelContentLayout).setVisibility(View.INVISIBLE);
		} else {
			loadObjectives(getGamePauseContainer());
			((TextView) getGamePauseContainer().findViewById(R.id.points_value)).setText(String.valueOf(getPoints()));
		}
	}

	@Override
	protected void onBuildLevelUpDialog() {
		loadObjectives(getGameLevelUpContainer());
	}

	@Override
	protected void onBuildTimeUpDialog() {
		loadObjectives(getGameTimeUpContainer());
	}

	@Override
	protected void onBuildSummaryDialog() {
		if(GameConfigManager.isQuickMatchMode(getGameModeData())) {
			((TextView) getGameSummaryView().findViewById(R.id.level_lable)).setText("");
			((TextView) getGameSummaryView().findViewById(R.id.level_lable)).setVisibility(View.INVISIBLE);
			switch (getGameModeData().getModeId()) {
			case GameConfigManager.GAMEMODEID_QUICK_30SEC: 
				((TextView) getGameSummaryView().findViewById(R.id.level_value)).setText("30 Sec");
				break;
			case GameConfigManager.GAMEMODEID_QUICK_1MIN:
				((TextView) getGameSummaryView().findViewById(R.id.level_value)).setText("60 Sec");
				break;
			case GameConfigManager.GAMEMODEID_QUICK_2MIN:
				((TextView) getGameSummaryView().findViewById(R.id.level_value)).setText("120 Sec");
				break;
		}
		} else {
			((TextView) getGameSummaryView().findViewById(R.id.level_value)).setText(String.valueOf(mCurrentLevel));
		}
		
		// Both counters roll up to their final values through RollingDigitsTextHandler.
		final TextView pointsView = (TextView) getGameSummaryView().findViewById(R.id.pointsvalue);
		final RollingDigitsTextHandler rollingPointsHandler = new RollingDigitsTextHandler(pointsView, getPoints());
		
		final TextView bestscoreValueView = (TextView) getGameSummaryView().findViewById(R.id.bestscore_value);
		bestscoreValueView.setText(String.valueOf(previousBestScore));
		
		final TextView coinsValueView = (TextView) getGameSummaryView().findViewById(R.id.coinsvalue);
		final int coinsInBank = getGameBank().getCoins();
		// addPoints credits one coin per point, so the bank minus this game's points gives the
		// starting balance; for example a bank of 500 after scoring 120 rolls from 380 to 500.
		final int gameBeginCoins = coinsInBank - getCoins();
		final RollingDigitsTextHandler rollingCoinsHandler = new RollingDigitsTextHandler(coinsValueView, coinsInBank, gameBeginCoins);

		final TextView basketsValueView = (TextView) getGameSummaryView().findViewById(R.id.basketsvalue);
		basketsValueView.setText(String.valueOf(getSuccesfulBaskets()));
		
		// Gained time is kept in milliseconds and shown in whole seconds, so 4500 ms shows as 4.
		int timeGained = getTimeGained()/1000;
		final TextView timeValueView = (TextView) getGameSummaryView().findViewById(R.id.timegainvalue);
		timeValueView.setText(String.valueOf(timeGained));
		loadBonusStars(getGameSummaryView());
	}
	
	/**
	 * Shows zero to three stars from getGameStars and pops in the visible ones in order. When the
	 * level was completed with a new best score, it also stamps a badge on the dialog.
	 */
	protected void loadBonusStars(ViewGroup dialogContainer) {
		if(dialogContainer != null) {
			final ViewGroup starContainer = (ViewGroup) dialogContainer.findViewById(R.id.gamedialog_star_container);
			
			final ImageView starA = (ImageView) starContainer.findViewById(R.id.gamedialog_star_a);
			final ImageView starB = (ImageView) starContainer.findViewById(R.id.gamedialog_star_b);
			final ImageView starC = (ImageView) starContainer.findViewById(R.id.gamedialog_star_c);
			
			final Animation starA_anim = AnimationUtils.loadAnimation(this, R.anim.zoomin_fadein_fast);
			final Animation starB_anim = AnimationUtils.loadAnimation(this, R.anim.zoomin_fadein_fast);
			final Animation starC_anim = AnimationUtils.loadAnimation(this, R.anim.zoomin_fadein_fast);
			
			GameStars gameStars = getGameStars();
			switch(gameStars) {
			case ONE_STAR:
				starA.setVisibility(View.VISIBLE);
				starB.setVisibility(View.INVISIBLE);
				starC.setVisibility(View.INVISIBLE);
			break;
			case TWOS_STARS:
				starA.setVisibility(View.VISIBLE);
				starB.setVisibility(View.VISIBLE);
				starC.setVisibility(View.INVISIBLE);
			break;
			case THREE_STARS:
				starA.setVisibility(View.VISIBLE);
				starB.setVisibility(View.VISIBLE);
				starC.setVisibility(View.VISIBLE);
				break;
			case NO_STARS:
				starA.setVisibility(View.INVISIBLE);
				starB.setVisibility(View.INVISIBLE);
				starC.setVisibility(View.INVISIBLE);
			}

			if(starA.getVisibility() == View.VISIBLE) {
				try {
				// Offsets of 500, 900 and 1300 ms stagger the stars so they appear one after
				// another.
				starA_anim.setStartOffset(500);					
				starA.startAnimation(starA_anim);
				} catch(Exception e) { }
			} else {
				try {
				starA.clearAnimation();
				} catch(Exception e) { }
			}
			if(starB.getVisibility() == View.VISIBLE) {
				try {
				starB_anim.setStartOffset(900);					
				starB.startAnimation(starB_anim);
				} catch(Exception e) { }
			} else {
				try {
				starB.clearAnimation();
				} catch(Exception e) { }
			}
			if(starC.getVisibility() == View.VISIBLE) {
				try {
				starC_anim.setStartOffset(1300);					
				starC.startAnimation(starC_anim);
				} catch(Exception e) { }
			} else {
				try {
			    starC.clearAnimation();
				} catch(Exception e) { }
			}
			
			// The badge needs both flags, so a record score in a career level that was not
			// completed gets no badge.
			if(this.isLevelUp && this.isNewBestScore) {				
				final ImageView summaryBadge = (ImageView) dialogContainer.findViewById(R.id.summarybadge_newbest);
				summaryBadge.setVisibility(View.VISIBLE);
				
				try {
				final Animation newBestScore_anim = AnimationUtils.loadAnimation(this, R.anim.stickon_stamp_from_right);
				newBestScore_anim.setStartOffset(0);					
				summaryBadge.startAnimation(newBestScore_anim);
				} catch(Exception e) { }
			}
		}
	}
	
	/**
	 * Adds one row per objective of currentLevelData, with a green bullet for each rules set
	 * already met, and then sets the level number. It needs gameStart to have loaded
	 * currentLevelData and sized rulesSetAchievedStatus, with one flag per objective. Each call
	 * appends rows to the container.
	 */
	protected void loadObjectives(ViewGroup dialogContainer) {
		if(dialogContainer != null) {
			final LinearLayout objContentLayout = (LinearLayout) dialogContainer.findViewById(R.id.gameobjtext_container);
			for(int index = 0 ; index < this.currentLevelData.getObjectivesArray().size() ; index++) {
				ViewGroup objectiveItemContainer = (ViewGroup) getLayoutInflater().inflate(R.layout.gameobjective_item, objContentLayout, false);
				
				final TextView objectiveText = (TextView) objectiveItemContainer.findViewById(R.id.objective_item_text);
				objectiveText.setText(this.currentLevelData.getObjectivesArray().get(index));
				
				if(this.rulesSetAchievedStatus[index] == true) {
					objectiveItemContainer.findViewById(R.id.bullet_icon_red).setVisibility(View.INVISIBLE);
					objectiveItemContainer.findViewById(R.id.bullet_icon_green).setVisibility(View.VISIBLE);
				}
				objContentLayout.addView(objectiveItemContainer);
			}
			((TextView) dialogContainer.findViewById(R.id.level_value)).setText(String.valueOf(mCurrentLevel));
		}
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id)  
	{
		// Only PROGRESS_DIALOG is built here; any other id returns null.
		Dialog dialog = null;
		switch(id) { 
			case PROGRESS_DIALOG:  
				progressDialog = new ProgressDialog(this);  
				progressDialog.setMessage("Loading...");
				// Indeterminate and not cancelable, so the player waits on it until GAMELOAD
				// dismisses it.
				progressDialog.setIndeterminate(true);  
				progressDialog.setCancelable(false); 
				dialog = progressDialog;
				break;  
		} 
		return dialog;  
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case PROGRESS_DIALOG:
			progressDialog.setProgress(0);
			// Loading starts each time the dialog is shown; when it finishes, gameHandler receives
			// GAMELOAD.
			loadBBGame();  
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// showDialog builds the dialog through onCreateDialog and then calls onPrepareDialog,
		// which starts the load.
		showDialog(PROGRESS_DIALOG);
	}

	protected void loadBBGame()
	{
		loadGame();
	}
	
	@Override
	protected void applySplParams() {
		
	}
	/**
	 * Empties the shared progress table and seeds every status, multiplier, combo and shot counter
	 * with zero, using a Double for accuracy. The seeding is needed because ballReached casts
	 * these entries to Integer and adds to them without null checks.
	 */
	private void initCurrentGameProgress() {
		if(mLevelctlr == null) {
			// Fetched once and kept for the activity's life.
			mLevelctlr = this.getLevelController();
		}
		mAchievedLevelProgress = mLevelctlr.achievedLevelProgress;
		if(!mAchievedLevelProgress.isEmpty()) {
			mAchievedLevelProgress.clear();
		}
		//init all
		mAchievedLevelProgress.put(Game_Status.SUCCESSFULBASKETS.getId(), 0);
		mAchievedLevelProgress.put(Game_Status.CONTINOUSSUCCESSFULBASKETS.getId(), 0);
		mAchievedLevelProgress.put(Game_Status.POINTS.getId(), 0);
		mAchievedLevelProgress.put(Game_Status.TOTALBALLSTHROWN.getId(), 0);
		mAchievedLevelProgress.put(Game_Status.TOTALGAINEDTIME.getId(), 0);
		mAchievedLevelProgress.put(Game_Status.ACCURACY.getId(), new Double(0));
		
		mAchievedLevelProgress.put(Multiplier.X1.getId(), 0);
		mAchievedLevelProgress.put(Multiplier.X2.getId(), 0);
		mAchievedLevelProgress.put(Multiplier.X3.getId(), 0);
		mAchievedLevelProgress.put(Multiplier.X4.getId(), 0);
		
		mAchievedLevelProgress.put(ComboType.A_COMBO.getId(), 0);
		mAchievedLevelProgress.put(ComboType.CHEETHA.getId(), 0);
		mAchievedLevelProgress.put(ComboType.COBRA.getId(), 0);
		mAchievedLevelProgress.put(ComboType.DOLPHIN.getId(), 0);
		mAchievedLevelProgress.put(ComboType.EAGLE.getId(), 0);
		mAchievedLevelProgress.put(ComboType.HORSE.getId(), 0);
		mAchievedLevelProgress.put(ComboType.PENGUIN.getId(), 0);
		mAchievedLevelProgress.put(ComboType.SHARK.getId(), 0);
		mAchievedLevelProgress.put(ComboType.WOLF.getId(), 0);
		
		mAchievedLevelProgress.put(ShotType.A_BONUS.getId(), 0);
		mAchievedLevelProgress.put(ShotType.AIR_BALL.getId(), 0);
		mAchievedLevelProgress.put(ShotType.BANK_SHOT.getId(), 0);
		mAchievedLevelProgress.put(ShotType.FIRE_SHOT.getId(), 0);
		mAchievedLevelProgress.put(ShotType.HIGH_SHOT.getId(), 0);
		mAchievedLevelProgress.put(ShotType.MISSILE_SHOT.getId(), 0);
		mAchievedLevelProgress.put(ShotType.MOVING_SHOT.getId(), 0);
		mAchievedLevelProgress.put(ShotType.SWISH_SHOT.getId(), 0);
		
		// Snapshot taken after seeding, so the first shot's deltas are measured from zero.
		lastLevelProgress=(Hashtable) mAchievedLevelProgress.clone();
		consecutiveShots.clear();
		// An argument of 0 refreshes the HUD numbers without the scale animation.
		updatePoints(0);
		updateBaskets(0);
	}
	
	/**
	 * Each getter below reads one counter by id and returns 0 when it is absent. The Last variants
	 * read the pre-shot snapshot, and submitScoreloopAchievements subtracts the two to report a
	 * shot's gains.
	 */
	private int getBonusesScored() {
		Integer bonus = (Integer) mAchievedLevelProgress.get(ShotType.A_BONUS.getId());
		return (bonus==null?0:bonus);
	}
	private int getLastBonusesScored() {
		Integer bonus = (Integer) lastLevelProgress.get(ShotType.A_BONUS.getId());
		return (bonus==null?0:bonus);
	}
	private int getCombosScored() {
		Integer bonus = (Integer) mAchievedLevelProgress.get(ComboType.A_COMBO.getId());
		return (bonus==null?0:bonus);
	}
	private int getLastCombosScored() {
		Integer bonus = (Integer) lastLevelProgress.get(ComboType.A_COMBO.getId());
		return (bonus==null?0:bonus);
	}
	private int getHighshotsScored() {
		Integer bonus = (Integer) mAchievedLevelProgress.get(ShotType.HIGH_SHOT.getId());
		return (bonus==null?0:bonus);
	}
	private int getLastHighshotsScored() {
		Integer bonus = (Integer) lastLevelProgress.get(ShotType.HIGH_SHOT.getId());
		return (bonus==null?0:bonus);
	}
	private int getBankshotsScored() {
		Integer bonus = (Integer) mAchievedLevelProgress.get(ShotType.BANK_SHOT.getId());
		return (bonus==null?0:bonus);
	}
	private int getLastBankshotsScored() {
		Integer bonus = (Integer) lastLevelProgress.get(ShotType.BANK_SHOT.getId());
		return (bonus==null?0:bonus);
	}
	private int getRocketshotsScored() {
		Integer bonus = (Integer) mAchievedLevelProgress.get(ShotType.MISSILE_SHOT.getId());
		return (bonus==null?0:bonus);
	}
	private int getLastRocketshotsScored() {
		Integer bonus = (Integer) lastLevelProgress.get(ShotType.MISSILE_SHOT.getId());
		return (bonus==null?0:bonus);
	}
	private int getSwishshotScored() {
		Integer bonus = (Integer) mAchievedLevelProgress.get(ShotType.SWISH_SHOT.getId());
		return (bonus==null?0:bonus);
	}
	private int getLastSwishshotScored() {
		Integer bonus = (Integer) lastLevelProgress.get(ShotType.SWISH_SHOT.getId());
		return (bonus==null?0:bonus);
	}
	
	private int getFireballsScored() {
		Integer bonus = (Integer) mAchievedLevelProgress.get(ShotType.FIRE_SHOT.getId());
		return (bonus==null?0:bonus);
	}
	private int getLastFireballsScored() {
		Integer bonus = (Integer) lastLevelProgress.get(ShotType.FIRE_SHOT.getId());
		return (bonus==null?0:bonus);
	}
	
	private int getSlidersScored() {
		Integer bonus = (Integer) mAchievedLevelProgress.get(ShotType.MOVING_SHOT.getId());
		return (bonus==null?0:bonus);
	}
	private int getLastSlidersScored() {
		Integer bonus = (Integer) lastLevelProgress.get(ShotType.MOVING_SHOT.getId());
		return (bonus==null?0:bonus);
	}
	
	private int getPoints() {
		Integer points = (Integer) mAchievedLevelProgress.get(Game_Status.POINTS.getId());
		return (points==null?0:points);
	}
	private int getLastPoints() {
		Integer points = (Integer) lastLevelProgress.get(Game_Status.POINTS.getId());
		return (points==null?0:points);
	}
	private void addPoints(int points) {
		// Each point earned also adds one coin to the bank, which is why getCoins returns the
		// points.
		getGameBank().addPoints(points);
		getGameBank().addCoins(points);
		int currentPoints = getPoints();
		mAchievedLevelProgress.put(Game_Status.POINTS.getId(), currentPoints+points);
	}
	private int getTimeGained() {
		Integer timeGained = (Integer) mAchievedLevelProgress.get(Game_Status.TOTALGAINEDTIME.getId());
		return (timeGained==null?0:timeGained);
	}
	private int getLastTimeGained() {
		Integer timeGained = (Integer) lastLevelProgress.get(Game_Status.TOTALGAINEDTIME.getId());
		return (timeGained==null?0:timeGained);
	}
	/**
	 * Adds to the game's total gained time statistic only; the clock is extended through
	 * timegainedtobeaddedtothecounter.
	 */
	private void addTime(int time) {
		int timeadded = getTimeGained();
		mAchievedLevelProgress.put(Game_Status.TOTALGAINEDTIME.getId(), timeadded+time);
	}
	private int getCoins() {
		return getPoints();
	}
	
	private int getAccuracy() {
		Double accuracy = (Double) mAchievedLevelProgress.get(Game_Status.ACCURACY.getId());
		// Accuracy is kept as a percentage Double and truncated here, so 66.7 becomes 66.
		return (accuracy==null?0:accuracy.intValue());
	}
	
	private int getLevelCompletedInTime() {
		return this.levelCompletedInTime;
	}
	
	/**
	 * Rates the game as a ratio to starParamVal. With STAR_POINTS the ratio is points over target:
	 * 130 points against 200 gives 0.65, which is two stars. With STAR_TIME it is target over
	 * completion time: 40000 against 50000 ms gives 0.8, also two stars. At 1.0 or more the game
	 * gets three stars, above 0.60 two, above 0.30 one. starParam must have been set by gameStart
	 * or setQMdetails. Float division by zero gives Infinity (three stars), and 0/0 gives NaN,
	 * which falls through to no stars.
	 */
	private GameStars getGameStars() {
		float percentScored = 1.0f; //Three stars unless a star parameter applies
		if(this.starParam.equals("STAR_POINTS")) {
			percentScored = ((float)getPoints()/starParamVal);
		} else if(this.starParam.equals("STAR_TIME")) {	
			percentScored = ((float)starParamVal/getLevelCompletedInTime());
		}
		GameStars gameStars = null;
		if(percentScored >= 1.0f) {
			gameStars = GameStars.THREE_STARS;
		} else if(percentScored > 0.60) {
			gameStars = GameStars.TWOS_STARS;
		} else if(percentScored > 0.30) {
			gameStars = GameStars.ONE_STAR;
		} else {
			gameStars = GameStars.NO_STARS;
		}
		return gameStars;
	}
	
	private int getSuccesfulBaskets() {
		Integer successfulBaskets = (Integer) mAchievedLevelProgress.get(Game_Status.SUCCESSFULBASKETS.getId());
		return (successfulBaskets==null?0:successfulBaskets);
	}
	
	private int getTotalBallsThrown() {
		Integer totalBalls = (Integer) mAchievedLevelProgress.get(Game_Status.TOTALBALLSTHROWN.getId());
		return (totalBalls==null?0:totalBalls);
	}
	
	private void updatePoints(int animate) {
		int points = getPoints();
		final TextView gamePointsView = (TextView) getGameHudContainer().findViewById(R.id.points_gamescreen);
		gamePointsView.setText(" "+String.valueOf(points));
		// Any nonzero amount triggers the pulse, including negative amounts.
		if(animate != 0) {
			final Animation scaleupanddown = AnimationUtils.loadAnimation(this, R.anim.scaleupanddown);
			gamePointsView.setAnimation(scaleupanddown);
		}
		// A new best is flagged once per game. The popup is skipped when there was no earlier best
		// (bestScore 0), so a first game is flagged silently.
		if(!isNewBestScore && points > bestScore) {
			isNewBestScore = true;
			if(bestScore > 0) {
				ShotManager.doNewHighScoreAnimation(getGamePopupContainer());
			}
		}
	}
	private int timeElapsed=0;
	/**
	 * Moves banked time onto the clock. It is called only from onTimerEnded, so at that point the
	 * counter has run out and a fresh counter is built for the new remaining time.
	 */
	private void updateTime(int time) {
		if(isCounterEnabled) {
			// timeElapsed and gameTimeLeft both grow by the same amount, so their difference, used
			// for the completion time, is unchanged by extensions.
			timeElapsed += time;
			gameTimeLeft += time;
			timegainedtobeaddedtothecounter=0;
			this.counter.cancel();
			counter = new MWCountDownTimer(gameTimeLeft, 1000, mCountdownTime, GameScreen.this);
			this.counter.start();
			if(heartbeatstarted) {
				// The heartbeat clip is 5000 ms long. If the extension takes the clock back above
				// 5 s, the clip stops. Otherwise it is reseeked so that it still ends as the clock
				// reaches zero. For example, 2000 ms left gives seekTo 5000-2000 = 3000 ms.
				if(gameTimeLeft > heartbeatsoundlength) {
					stopHeartBeatSound();
				} else {
					startHeartBeatSoundFrom(heartbeatsoundlength-gameTimeLeft);
				}
			}
		}
	}
	private void updateBaskets(int animate) {
		getSuccesfulBasketsView().setText(" "+String.valueOf(getSuccesfulBaskets()));
		if(animate != 0) {
			final Animation scaleupanddown = AnimationUtils.loadAnimation(this, R.anim.scaleupanddown);
			getSuccesfulBasketsView().setAnimation(scaleupanddown);
		}
	}
	
	/***Callback overriden method***/
	@Override
	protected void onTimeToShowTip() {
		// An empty tip shows nothing, but tipShown is still set, which switches later timers to
		// the shorter constructor.
		if(!currentLevelData.getLevelTip().equals(""))
			buildGameTip(currentLevelData.getLevelTip());
		tipShown=true;
	}
	
	/**
	 * Prepares a new game. It resets audio, the touch gate, camera state and the progress table
	 * before the mode branch, because the dialogs the branch builds read that state.
	 */
	private void gameStart() {
		setAudioSettings();
		tipShown=false;
		halfThePointsScored=false;
		this.levelCompletedInTime = 0;
		timegainedtobeaddedtothecounter=0;
		timegainedtobeaddedtothecounter=0;
		this.gameDataEvent = new GameDataEvent();
		this.gameDataEvent.setGameModeData(getGameModeData());
		
		HANLDE_TOUCH_EVENT = true;
		// Length of the camera cycle used by resetIsCameraAtCenter.
		divider=12;
		shotCounterToGetCameraPos = 0;
		resetCameraButton.setVisibility(View.INVISIBLE);
		stopMenuMusic();
		if(getGameSettingsData().isGameMusicOn() && MWBBActivity.globalAudio) {
			GameSoundsManager.startGameBackgroundSound(0.4f);
		}
		this.initCurrentGameProgress();
		// In tutorial mode the instructor drives play and the clock is primed at once.
		if(GameConfigManager.isTutorialMode(getGameModeData())) {
			GameConfigManager.resetTutorialModeProperties(getGameModeData());

			tipShown=true;
			
			this.gameDuration = getGameModeData().getTimeMilliSecs();
			this.isLevelUp = true;
			tutInstructor.init();
			this.setCounterParams();
		} else if(GameConfigManager.isQuickMatchMode(getGameModeData())) {			
			GameConfigManager.resetQuickMatchModeProperties(getGameModeData());

			tipShown=true;
			
			this.isLevelUp = true;
			this.isNewBestScore = false;
			this.buildQMStartDialog();
			// Quick match leaves the clock off until onBuildQMDialog2 calls setCounterParams.
			this.isCounterEnabled = false;
		} else {
			GameConfigManager.resetCareerModeProperties(getGameModeData());
			
			// Level data must be loaded and rulesSetAchievedStatus sized before
			// buildObjectivesDialog, because loadObjectives reads both.
			currentLevelData = mLevelctlr.getLevelData(mCurrentLevel);
			rulesSetAchievedStatus = new boolean[currentLevelData.getRulesSetArray().size()];
			//All elements has been initialized to false by default.
			Arrays.fill(rulesSetAchievedStatus, Boolean.FALSE);
			bestScore = currentLevelData.getBestScore();
			bestTime = currentLevelData.getBestTime();
			starParam = currentLevelData.getStarParam();
			starParamVal = currentLevelData.getStarParamVal();
			isNewBestScore = false;
			isNewBestTime = false;
			// Kept before gameSave can overwrite bestScore, for display in the dialogs.
			this.previousBestScore = this.bestScore; 
			this.gameDuration = currentLevelData.getMaxTime();
			this.isLevelUp = false;
			this.buildObjectivesDialog();
			this.setCounterParams();
		}
		// Runs after the mode's reset so that shop purchases override the defaults, and the
		// surface is reset last with those flags passed as 1 or 0.
		applySplParamsFromShop();
		int isSliderEnabled = getGameModeData().isSliderballEnabled() == true ? 1:0;
		int trajectory = getGameModeData().isTrajectoryEnabled() == true ? 1:0;
		getGameSurfaceView().resetVariables(isSliderEnabled, trajectory);
	}

	/**
	 * Shop items can only switch trajectory on and slider balls off; a DataException is reported
	 * and any other failure is ignored.
	 */
	private void applySplParamsFromShop() {
		try {
			final ShopItemsAdapter shopItemsAdapter = ShopItemsAdapter.getInstance(getMWBBData().getShopData());
			if (ShopDataManager.evalTrajectoryOn(shopItemsAdapter)) {
				this.getGameModeData().setTrajectoryEnabled(true);
			}
			if (ShopDataManager.evalNoSliders(shopItemsAdapter)) {
				this.getGameModeData().setSliderballEnabled(false);
			}
		} catch (DataException e) {
			ErrorHandler.handleException(e);
		} catch (Exception e) {
		}
	}
	
	/**
	 * The best multiplier owned wins, checked in the order 4x, 3x, 2x, else X1. showMultiplier
	 * also makes it the current oldMultiplier.
	 */
	private void applyShopData() {
		try {
			final ShopItemsAdapter shopItemsAdapter = ShopItemsAdapter.getInstance(getMWBBData().getShopData());
			if (ShopDataManager.eval4XMultiplier(shopItemsAdapter)) {
				useMultiplier = Multiplier.X4;
			} else if (ShopDataManager.eval3XMultiplier(shopItemsAdapter)) {
				useMultiplier = Multiplier.X3;
			} else if (ShopDataManager.eval2XMultiplier(shopItemsAdapter)) {
				useMultiplier = Multiplier.X2;
			} else {
				useMultiplier = Multiplier.X1;
			}
			showMultiplier(useMultiplier);
			
			final int extraTime = ShopDataManager.evalExtraTime(shopItemsAdapter);
			// A zero or negative extra-time result stores 0, so onPlayButton adds nothing.
			if (extraTime > 0) { 
				this.extraTime = extraTime;
			} else {
				this.extraTime = 0;
			}
		} catch (DataException e) {
			ErrorHandler.handleException(e);
		} catch (Exception e) {
		}
	}

	/**
	 * Resets both clock values to the full duration and draws the starting time with one onTick
	 * call; the counter itself is started later by onPlayButton or requestGameState.
	 */
	private void setCounterParams() {
		this.isCounterEnabled = true;
		gameTimeLeft = gameDuration;
		timeElapsed = gameDuration;
		if(tipShown) {
			counter = new MWCountDownTimer(gameDuration, 1000, mCountdownTime, GameScreen.this);
		} else {
			counter = new MWCountDownTimer(gameDuration, 1000, mCountdownTime, GameScreen.this, gameDuration);
		}
		
		counter.onTick(gameDuration);
	}
	
	/**
	 * Saves the game unless this is the tutorial, clears it, plays the flash and starts the next
	 * game after the flash's duration. The flash container is clickable meanwhile so that touches
	 * do not reach the game.
	 */
	protected void gameRestart() {
		if(!GameConfigManager.isTutorialMode(getGameModeData())) {
			gameSave();
		}
		gameReset();
		
		getGameFlashContainer().setClickable(true);
		long delayMillis = flashAnimateGameScreen();

		final Runnable restartRunnable = new Runnable() {
			@Override
			public void run() {
				if(GameConfigManager.isTutorialMode(getGameModeData())) {
					tutInstructor.restart();
				} else {
					gameStart();
				}
				getGameFlashContainer().setClickable(false);
			}
		};
		delayedEventsHandler.postDelayed(restartRunnable, delayMillis);
	}
	
	/**
	 * Does nothing once the game is saved. Otherwise it commits the bank, stores a new best score
	 * in the quick match slot for the mode or on the career level, stores a career best time,
	 * submits the score locally, adds the points to the mode's total and the all-modes total, and
	 * sends end-of-game achievements. isGameSaved is set even when a step throws.
	 */
	protected void gameSave() {
		if(!isGameSaved) {
			
			try {
				getGameBank().commitBank();
				// bestScore takes this game's points only here, which is why the dialogs use
				// previousBestScore.
				if(isNewBestScore) {
					bestScore = getPoints();
					if(GameConfigManager.isQuickMatch30secMode(getGameModeData())) {
						getMWBBData().setQM30SecHighScore(bestScore);
					} else if(GameConfigManager.isQuickMatch1minMode(getGameModeData())) {
						getMWBBData().setQM1MinHighScore(bestScore);
					} else if(GameConfigManager.isQuickMatch2minMode(getGameModeData())) {
						getMWBBData().setQM2MinHighScore(bestScore);
					} else {
						currentLevelData.setBestScore(bestScore);
					}
				}
				if(isNewBestTime) {
					bestTime = getLevelCompletedInTime();
					if(GameConfigManager.isCareerMode(getGameModeData())) {
						currentLevelData.setBestTime(bestTime);
					}
				}
				
				MWBBScoreloopManager.submitScoreLocally(getPoints(), mCurrentLevel, getGameModeData(), this);
				
				if(GameConfigManager.isQuickMatch30secMode(getGameModeData())) {
					getMWBBData().setTotalScoreQM30sec(getMWBBData().getTotalScoreQM30sec()+getPoints());
				} else if(GameConfigManager.isQuickMatch1minMode(getGameModeData())) {
					getMWBBData().setTotalScoreQM1min(getMWBBData().getTotalScoreQM1min()+getPoints());
				} else if(GameConfigManager.isQuickMatch2minMode(getGameModeData())) {
					getMWBBData().setTotalScoreQM2min(getMWBBData().getTotalScoreQM2min()+getPoints());
				} else if(GameConfigManager.isCareerMode(getGameModeData())) {
					getMWBBData().setTotalScoreCareer(getMWBBData().getTotalScoreCareer()+getPoints());
				}
				getMWBBData().setTotalScoreAllModes(getMWBBData().getTotalScoreAllModes()+getPoints());
				submitScoreloopAchievements(true);				
				
			} catch (DataException e) {
				ErrorHandler.handleException(e);
			} catch (Exception e) {
			}
			isGameSaved = true;
		}
	}
	
	/**
	 * Sends a GameDataEvent to the achievements manager. Per shot, it fills the event with the
	 * shot's gains, current minus snapshot; for example 340 points now against 300 before reports
	 * 40. At game end it uses a fresh event carrying completion, level and stars.
	 */
	private void submitScoreloopAchievements(boolean isGameEnd) throws DataException {
		if(isGameEnd) {
			// A fresh event, so the last shot's counts are not reported again
			this.gameDataEvent = new GameDataEvent();
			this.gameDataEvent.setGameModeData(getGameModeData());
		}
		if(isGameEnd && isLevelUp) {
			this.gameDataEvent.setGameCompleted(true); //Object is initialized in gameStart()
		}
		if(!GameConfigManager.isTutorialMode(getGameModeData())) {
			if(isGameEnd) {
				this.gameDataEvent.setCurrentLevel(mCurrentLevel);
				if(isLevelUp) {
					this.gameDataEvent.setGameStars(getGameStars());
				}
			} else {
				this.gameDataEvent.setPointsScored(getPoints() - getLastPoints());
				this.gameDataEvent.setBonusesScored(getBonusesScored() - getLastBonusesScored());
				this.gameDataEvent.setCombosScored(getCombosScored() - getLastCombosScored());
				this.gameDataEvent.setBankshotsScored(getBankshotsScored() - getLastBankshotsScored());
				this.gameDataEvent.setHighShotsScored(getHighshotsScored() - getLastHighshotsScored());
				this.gameDataEvent.setRocketsScored(getRocketshotsScored() - getLastRocketshotsScored());
				this.gameDataEvent.setSwishesScored(getSwishshotScored() - getLastSwishshotScored());
			}
		}
		MWBBScoreloopManager.updateAchievements(this.gameDataEvent, getGameBank());
	}
	
	/**
	 * Clears popups and the multiplier display, stops the clock and heartbeat, and marks the game
	 * unsaved.
	 */
	protected void gameReset() {
		ShotManager.cleanupShotPopups(getGamePopupContainer());
		ShotManager.cleanupComboPopups(getGamePopupContainer());
		showMultiplier(Multiplier.X1);
		
		if(isCounterEnabled) {
			counter.cancel();
			if(heartbeatstarted) {
				stopHeartBeatSound();
			}
		}
		this.isGameSaved = false;
	}
	
	/**
	 * Stops the clock and keeps gameTimeLeft for gameResume, lowers the music and holds the
	 * heartbeat at its position.
	 */
	protected void gamePause() {
		hasGameStarted = false;
		if(isCounterEnabled) {
			counter.cancel();
		}
		if(getGameSettingsData().isGameMusicOn() && MWBBActivity.globalAudio) {
			try {
				GameSoundsManager.getGameBackgroundSound().setVolume(0.2f, 0.2f); //lowVolume	
			} catch(Exception e){}
		}
		
		if(heartbeatstarted) {
			pauseHeartBeatSound();
		}
	}
	
	/**
	 * Builds a new counter from gameTimeLeft, using the same constructor choice as
	 * setCounterParams, and restores music volume. The heartbeat resumes only if it was running
	 * when paused.
	 */
	protected void gameResume() {
		hasGameStarted = true;
		if(isCounterEnabled) {
			if(tipShown) {
				counter = new MWCountDownTimer(gameTimeLeft, 1000, mCountdownTime, GameScreen.this);
			} else {
				counter = new MWCountDownTimer(gameTimeLeft, 1000, mCountdownTime, GameScreen.this, gameDuration);
			}
			counter.start();
		} 
		
		if(getGameSettingsData().isGameMusicOn() && MWBBActivity.globalAudio) {
			try {
				GameSoundsManager.getGameBackgroundSound().setVolume(0.8f, 0.8f); //HighVolume	
			} catch(Exception e){}
		}
		if(heartbeatpaused && heartbeatstarted) {
			resumeHearBeatSound();
		}
	}
	
	@Override
	protected void onLast5SecLeft() {
		// The heartbeat flag is set only when sound effects are on, so with sound off only the
		// countdown blinks.
		if(getGameSettingsData().isSoundEffectsOn() && MWBBActivity.globalAudio) {
			try {
				playPlayer(GameSoundsManager.getHeartBeatSound(), 0);
			} catch(Exception e) {}
			heartbeatstarted = true;
		}
		Animation anim = AnimationUtils.loadAnimation(GameScreen.this, R.anim.blink_infinite);
		mCountdownTime.setAnimation(anim);
	}
	
	@Override
	protected void stopHeartBeatSound() {
		try {
			GameSoundsManager.getHeartBeatSound().pause();
			GameSoundsManager.getHeartBeatSound().seekTo(0);
			heartbeatstarted = false;
		} catch (IllegalStateException e) {
			ErrorHandler.handleException(e);
		} catch(Exception e) {
			ErrorHandler.handleException(e);
		}
		mCountdownTime.clearAnimation();
	}
	
	/**
	 * Pauses without rewinding, so resumeHearBeatSound carries on from the same point.
	 */
	protected void pauseHeartBeatSound() {
		try {
			GameSoundsManager.getHeartBeatSound().pause();
			heartbeatpaused = true;
		} catch (IllegalStateException e) {
			ErrorHandler.handleException(e);
		} catch(Exception e) {
			ErrorHandler.handleException(e);
		}
		mCountdownTime.clearAnimation();
	}
	
	protected void resumeHearBeatSound() {
		try {
			playPlayer(GameSoundsManager.getHeartBeatSound(), 0);
		} catch(Exception e) {}
		heartbeatpaused = false;
		Animation anim = AnimationUtils.loadAnimation(GameScreen.this, R.anim.blink_infinite);
		mCountdownTime.setAnimation(anim);
	}
	
	/**
	 * playPlayer seeks only when the player is already playing, so the offset is applied to a
	 * running clip.
	 */
	protected void startHeartBeatSoundFrom(int seekTo) {
		try {
			playPlayer(GameSoundsManager.getHeartBeatSound(), seekTo);
		} catch(Exception e) {}
		Animation anim = AnimationUtils.loadAnimation(GameScreen.this, R.anim.blink_infinite);
		mCountdownTime.setAnimation(anim);
	}
	
	@Override
	public void onTimerEnded() {
		// When the clock runs out with banked time, that time becomes the new clock instead of
		// ending the game; for example 3000 ms banked gives three more seconds. Otherwise the
		// tutorial just stops timing, and other modes end with the buzzer.
		if(timegainedtobeaddedtothecounter!=0) {
			updateTime(timegainedtobeaddedtothecounter);
		} else {
		mCountdownTime.clearAnimation();
		if(isCounterEnabled) {
			counter.cancel();
			if(heartbeatstarted) {
				stopHeartBeatSound();
			}
			if(GameConfigManager.isTutorialMode(getGameModeData())) {
				this.isCounterEnabled = false;
			} else {
				this.gameEnd(true);
			}
		}
	}}
	
	/**
	 * Career target met: play pauses behind the level-up dialog rather than ending.
	 */
	protected void gameLevelUp() {
		this.gamePause();
		this.buildLevelUpDialog();
	}
	
	protected void gameEnd(boolean playBuzzer) {
		// The buzzer sounds only for a time-up, from onTimerEnded; the stop button passes false.
		if(playBuzzer) {
			try {
				GameSoundsManager.getGameBackgroundSound().setVolume(0.2f, 0.2f); //lowVolume	
			} catch(Exception e){}
			
			if(getGameSettingsData().isSoundEffectsOn() && MWBBActivity.globalAudio) {
				playGenericAudio(R.raw.buzzer);
			}
		}
		
		this.hasGameStarted = false;
		
		// Saves before choosing the dialog; a completed level gets the summary and level-up sound,
		// otherwise the time-up dialog.
		this.gameSave();
		
		if(this.isLevelUp) {
			if(getGameSettingsData().isSoundEffectsOn()) {
				this.playGenericAudio(R.raw.levelup);
			}
			this.buildSummaryDialog();
		} else {
			this.buildTimeUpDialog();
		}
		commitData();
	}
	
	/**
	 * Saves unless this is the tutorial, shuts down the GL view, commits data and finishes. It
	 * then asks AlarmManager to open the home screen one second later through a one-shot
	 * PendingIntent and ends the process with System.exit(2), so the app comes back as a new
	 * process on the home screen.
	 */
	protected void gameExit() 
	{
		if (!GameConfigManager.isTutorialMode(getGameModeData()))
		{
			gameSave();
		}
		getGameSurfaceView().onPause();		
		GL2View.CloseApp();
		commitData();	
		finish();
		try 
		{
			Intent intent = new Intent(this, MWBBHomeScreenActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pop_intent = PendingIntent.getActivity(this, 192837, intent, PendingIntent.FLAG_ONE_SHOT);
			AlarmManager for_closing; 
			for_closing = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			for_closing.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, pop_intent);
			System.exit(2);
		} catch(Exception e) 
		{
		}
	}
	
	@Override
	protected void setQMdetails() {
		// Quick match is always rated on points against the mode's star score, and its best is the
		// stored high score for the 30 s, 1 min or 2 min mode.
		getGameHudView().findViewById(R.id.gamescreen_rightbottom_time_container).setVisibility(View.VISIBLE);
		gameDuration = getGameModeData().getTimeMilliSecs();
		this.starParam = "STAR_POINTS";
		try {
			if(GameConfigManager.isQuickMatch30secMode(getGameModeData())) {
				bestScore = getMWBBData().getQM30SecHighScore();
				this.starParamVal = getMWBBData().getQM30SecStarScore();
			} else if(GameConfigManager.isQuickMatch1minMode(getGameModeData())) {
				bestScore = getMWBBData().getQM1MinHighScore();
				this.starParamVal = getMWBBData().getQM1MinStarScore();
			} else if(GameConfigManager.isQuickMatch2minMode(getGameModeData())) {
				bestScore = getMWBBData().getQM2MinHighScore();
				this.starParamVal = getMWBBData().getQM2MinStarScore();
			}
		} catch (DataException e) {
			ErrorHandler.handleException(e);
		} catch (Exception e) {
		}
		this.previousBestScore = this.bestScore;
		// Leads on to onBuildQMDialog2, which enables and primes the clock.
		this.buildQMDiaglog2();
	}
	/**
	 * Step of the pre-game countdown, 0 to 6; the listener set in startCountDown calls
	 * doCountDownAnimation after each step's animation.
	 */
	private int count = 0;
	private Animation.AnimationListener countDownAnimListener=null;
	
	/**
	 * After six steps the overlay is removed and onPlayButton starts play. Otherwise the next step
	 * is posted to setupAnimation as a message, so it starts from the message loop rather than
	 * inside the animation callback.
	 */
	public void doCountDownAnimation(Animation.AnimationListener listener) {
		if(count >= 6) {
			//Collapse CountDown Scren
			getGameCountDownContainer().setClickable(false);
			cleanCountDownParentContainer();
			this.onPlayButton();
		} else {
			setupAnimation.sendEmptyMessage(0);
		}
	}
	
	@Override
	public void startCountDown() {
		getGameCountDownContainer().setClickable(true);
		(((ImageView)(getGameCountDownContainer().findViewById(R.id.countdownimage2)))).setVisibility(View.VISIBLE);
		
		countDownAnimListener = new Animation.AnimationListener() {
			@Override
		    public void onAnimationEnd(Animation animation) {
				GameScreen.this.doCountDownAnimation(this);                
		    }
		    @Override
		    public void onAnimationRepeat(Animation animation) {
		    	//Do nothing
		    }
		    @Override
		    public void onAnimationStart(Animation animation) {
		        
		    }
		};
		// Restarting at 0 lets the countdown replay on every game.
		count = 0;
		doCountDownAnimation(countDownAnimListener);
	}
	
	// Even steps fade an image in, odd steps fade it out: 2, 1, then GO
	private Handler setupAnimation = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int res;
			// Step 4 uses the GO animation and blows the whistle. Traced: 0 and 1 fade the "2"
			// image in and out, 2 and 3 the "1" image, 4 and 5 the GO image, and 6 starts play.
			if(count==4) {
				res = R.anim.fadeingo;
			} else {
				res = R.anim.fadeinstick;
			}
			if(count==4) {
				playWhistle();
			}
			if(count%2==0) {
				Animation anim = AnimationUtils.loadAnimation(GameScreen.this, res);
				anim.setAnimationListener(countDownAnimListener);
				if(count==0) {
					getGameCountDownContainer().findViewById(R.id.countdownimage2).startAnimation(anim);
				}
				else if(count==2) {
					getGameCountDownContainer().findViewById(R.id.countdownimage1).startAnimation(anim);
				}
				else if(count==4) {
					getGameCountDownContainer().findViewById(R.id.countdownimagego).startAnimation(anim);
				}
				count++;								
			}
			else if(count%2==1) {
				Animation anim = AnimationUtils.loadAnimation(GameScreen.this, R.anim.fadeout_slow);
				anim.setAnimationListener(countDownAnimListener);
				if(count==1) {
					getGameCountDownContainer().findViewById(R.id.countdownimage2).startAnimation(anim);
				}
				else if(count==3) {
					getGameCountDownContainer().findViewById(R.id.countdownimage1).startAnimation(anim);
				}
				else if(count==5) {
					getGameCountDownContainer().findViewById(R.id.countdownimagego).startAnimation(anim);
				}
				count++;								
			}
		}};
		
	
	/**
	 * The whistle needs both the sound-effects setting and global audio on.
	 */
	protected void playWhistle() {
		if(getGameSettingsData().isSoundEffectsOn() && MWBBActivity.globalAudio) {
			this.playGenericAudio(R.raw.whistle);
		} 
	}
	
	@Override
	protected void onPlayButton() {
		// Marks the game as running and unsaved. Career sets the power bar and surface adjustment
		// to the level, while other modes use 1. Career and quick match apply shop items, and shop
		// extra time is banked, reaching the clock when it first runs out.
		this.hasGameStarted = true;
		this.isGameSaved = false;
		if(GameConfigManager.isCareerMode(getGameModeData())) {
			this.getPowerBarView().setAdjustSxFactor(mCurrentLevel);
			this.getGameSurfaceView().resetAdjustSX(mCurrentLevel);
			this.applyShopData();
			if(extraTime > 0) {
				this.showAddedTime(extraTime);
				timegainedtobeaddedtothecounter+=extraTime;
			}
		} else {
			if(GameConfigManager.isQuickMatchMode(getGameModeData())) {				
				this.applyShopData();
				if(extraTime > 0) {
					this.showAddedTime(extraTime);
					timegainedtobeaddedtothecounter+=extraTime;
				}
			}
			this.getPowerBarView().setAdjustSxFactor(1);
			this.getGameSurfaceView().resetAdjustSX(1);
		}
		try {
			GameSoundsManager.getGameBackgroundSound().setVolume(0.8f, 0.8f); //HighVolume	
		} catch(Exception e){}
		getGameSurfaceContainer().setClickable(true);
        // The quick match clock stays off until its dialog has enabled it.
        if(isCounterEnabled) {
        	counter.start();
        }
	}
	
	@Override   
	protected void onPauseButton() {
		// The pause dialog is built before pausing, so it shows the points as they stood.
		this.buildPauseDialog();
		this.gamePause();
	}

	@Override
	protected void onExitButton() {
		this.gameExit();
	}
	
	@Override
	protected void onReplayLevelButton() {
		this.gameRestart();
	}

	@Override
	protected void onResumeButton() {
		this.gameResume();
	}
	
	@Override
	protected void onStopLevelButton() {
		this.gameEnd(false);
	}
	
	@Override
	protected void onNextLevelButton() {
		// At the last available level the same level is replayed.
		if(mCurrentLevel < getLevelController().getLevelsAvailable()) {
			mCurrentLevel++;
		}
		this.gameRestart();
	}

	@Override
	protected void onRestartButton() {
		this.gameRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Menu music is stopped and game music restarted each time the activity returns.
		if(getGameSettingsData().isGameMusicOn() && MWBBActivity.globalAudio) {
			this.stopMenuMusic();
			GameSoundsManager.startGameBackgroundSound(0.4f);
		}
		
		// hasGameStarted is not cleared by onPause, so a game that was running resumes here with a
		// new counter.
		if(this.hasGameStarted) {
			this.gameResume();
		}
	}
	
	@Override
	protected void onPause() {
		// Cleanup waits for loading to finish, since the counter and views are set up only after
		// GAMELOAD.
		if(this.isProgressDialogDismissed) {
			if(this.isCounterEnabled) {
				counter.cancel();
				if(heartbeatstarted) {
					stopHeartBeatSound();
				}
			}
			if(this.getGameSettingsData().isGameMusicOn() && MWBBActivity.globalAudio) {
				GameSoundsManager.stopGameMusic();
			}
			if(this.getGameSettingsData().isSoundEffectsOn() && MWBBActivity.globalAudio) {
				GameSoundsManager.stopAll();
			}
		}
		
		super.onPause();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// All game sounds are released before the activity is destroyed.
		GameSoundsManager.releaseAll();
		super.onDestroy();
	}
	
	@Override
	protected void onCollisionWithRing() {
		if(getGameSettingsData().isSoundEffectsOn() && MWBBActivity.globalAudio) {
			try {
				playPlayer(GameSoundsManager.getRingTouchedSound(), 0);
			} catch(Exception e) {}
		} 
	}
	
	@Override
	protected void onCollisionWithBoard() {
		if(getGameSettingsData().isSoundEffectsOn() && MWBBActivity.globalAudio) {
			try {
				playPlayer(GameSoundsManager.getBoardTouchedSound(), 0);
			} catch(Exception e) {}
		} 
	}
	
	@Override
	protected void onBallBounced() {
		if(getGameSettingsData().isSoundEffectsOn() && MWBBActivity.globalAudio) {
			try {
				playPlayer(GameSoundsManager.getBounceSound(), 0);
			} catch(Exception e) {}
		} 
	}


	/**
	 * Starts a shot. It closes the touch gate, counts the shot for the camera cycle, shrinks away
	 * the reset button if the camera is off-center, clears last shot's popups and drops the
	 * multiplier display when there is no shop multiplier and the streak is under 3. Each block
	 * catches Throwable so that a failure in one does not stop the rest.
	 */
	@Override
	public void onShotBegin() {
		//Player has clicked and shooting has started
		HANLDE_TOUCH_EVENT = false;
		shotCounterToGetCameraPos++;
		if(!GameConfigManager.isTutorialMode(getGameModeData())) {
			if(!isCameraAtCenter) {
				Animation animation = AnimationUtils.loadAnimation(GameScreen.this,  R.anim.zoomout);
				animation.setAnimationListener(new AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) 
					{
						
					}
					@Override
					public void onAnimationRepeat(Animation animation) 
					{
						
					}
					@Override
					public void onAnimationEnd(Animation animation) 
					{
						resetCameraButton.setVisibility(View.INVISIBLE);
					}
				});
				resetCameraButton.setAnimation(animation);
			}
		}
		if(getGameSettingsData().isSoundEffectsOn() && MWBBActivity.globalAudio) {
			try {
				playPlayer(GameSoundsManager.getLaunchBallSound(), 0);
			} catch(Exception e) {}
		} 
		
		try {
			ShotManager.cleanupShotPopups(getGamePopupContainer());
			
			addedPointsView.setVisibility(View.INVISIBLE);
			addedPointsViewBackground.setVisibility(View.INVISIBLE);
			addedTimeView.setVisibility(View.INVISIBLE);
			addedTimeViewBackground.setVisibility(View.INVISIBLE);
		} catch(Throwable e) { }
		
		try {
			if(useMultiplier == Multiplier.X1) {
				if(((Integer)(mAchievedLevelProgress.get(Game_Status.CONTINOUSSUCCESSFULBASKETS.getId()))).intValue() < 3) {
					this.resetMultiplier();
				}
			}
		} catch(Throwable e) { }
		try {
			if(GameConfigManager.isTutorialMode(getGameModeData())) {
				tutInstructor.notifyShotBegin();
			}
		} catch (Throwable e) { }
	}
	
	@Override
	public void onCollision(String objectId) {
		
	}
	
	@Override
	public void onBasket(String shotDatastring) {
		// The engine reports a shot as a string; ShotManager parses out whether it scored and its
		// bonus types.
		ShotData shotData = ShotManager.parseShotData(shotDatastring);
		ballReached(shotData.isBasket, shotData.shotList);
		
	}
	
	/**
	 * With divider 12, a shot count whose remainder is 0, 1 or 2 counts as centered; for example
	 * shots 12, 13 and 14 are centered and shots 3 to 11 are not.
	 */
	public void resetIsCameraAtCenter() {
		if(shotCounterToGetCameraPos % divider == 0 || shotCounterToGetCameraPos % divider == 1 || shotCounterToGetCameraPos % divider == 2) {
			isCameraAtCenter=true;
		} else {
			isCameraAtCenter=false;
		}
	}
	private int divider;
	@Override
	public void onShotEnded() {
		// Reopens the touch gate. Outside the tutorial, the reset button appears only when the
		// camera is off-center, the button is hidden and camera rotation is on in settings.
		HANLDE_TOUCH_EVENT = true;
		resetIsCameraAtCenter();
		if(GameConfigManager.isTutorialMode(getGameModeData())) {
			tutInstructor.notifyShotEnd();
		} else {
			if(!isCameraAtCenter && resetCameraButton.getVisibility() == View.INVISIBLE) {
				if(getGameSettingsData().isCameraRotationOn()) {
					resetCameraButton.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(GameScreen.this,  R.anim.zoomin);
					resetCameraButton.setAnimation(animation);
				}
			}
		}
		drawPowerBar = true;
	}
	
	@Override
	public void onGameEvent(GameEvent gameEvent) {
	
	}
	
	@Override
	protected void onMotionEvent(MotionEvent motionEvent) {
		// Touches reach the tutorial instructor only in tutorial mode, and only down and up
		// actions.
		if(GameConfigManager.isTutorialMode(getGameModeData())) {
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				tutInstructor.playTouchActionDown();
				break;
			
			case MotionEvent.ACTION_UP:
				tutInstructor.playTouchActionUp();
				break;
			}
		}
	}
	
	/**
	 * Scores one finished shot and does nothing unless the game is running. It snapshots progress
	 * first so that the gains reported at the end are this shot's alone. It then counts the throw,
	 * handles basket or miss, applies the multiplier and penalties, banks time, and checks the
	 * career target.
	 */
	public void ballReached(boolean isBasket, List<ShotType> shotBonusTypes) {
		if(hasGameStarted) {
			lastLevelProgress= (Hashtable) mAchievedLevelProgress.clone();
			boolean isRunningTutorialMode = GameConfigManager.isTutorialMode(getGameModeData());
			/***Filter shot types***/
			if(isRunningTutorialMode) {
				if(filterShotTypes == null) {
					// The filter changes the caller's list in place, iterating over a copy so that
					// removals are allowed.
					shotBonusTypes.clear(); 
				} else {
					for (ShotType shotType : new ArrayList<ShotType>(shotBonusTypes)) {
						if(!filterShotTypes.contains(shotType)) {
							shotBonusTypes.remove(shotType);
						}
					}
				}
			}
			/***Filter shot types***/
			
			int totalPointsAddedForThisSuccesfulShot = 0;
			int totalTimeAddedForThisSuccesfulShot = 0;
			ShotManager.cleanupComboPopups(getGamePopupContainer());
			
			// Every shot counts as thrown, basket or not, which is the accuracy denominator.
			mAchievedLevelProgress.put(Game_Status.TOTALBALLSTHROWN.getId(), ((Integer)(mAchievedLevelProgress.get(Game_Status.TOTALBALLSTHROWN.getId()))).intValue()+1);
			boolean playedShotSound = false; //To avoid multiple sound.
			
			
			// The halving penalty from resetting the camera covers this shot and the next ones.
			// The counter, set to 0 by the reset, is checked before it is incremented, so the
			// flag clears on the fourth shot after the reset.
			if(halfThePointsScored==true)
			{
				if(shotCountToHalfTheScore>=3)
				{
					shotCountToHalfTheScore=0;
					halfThePointsScored=false;
					isCameraAtCenter=false;
				}
				shotCountToHalfTheScore++;
			}
					
			
			
			if(isBasket) {
				if(!isRunningTutorialMode) {
					this.handleShotSound(true);
				}
				mAchievedLevelProgress.put(Game_Status.SUCCESSFULBASKETS.getId(), ((Integer)(mAchievedLevelProgress.get(Game_Status.SUCCESSFULBASKETS.getId()))).intValue()+1);
				updateBaskets(1);				
				// Accuracy is baskets over throws as a percentage; for example 7 of 10 gives 70.0.
				double acr = ((Integer)(mAchievedLevelProgress.get(Game_Status.SUCCESSFULBASKETS.getId()))).doubleValue()/((Integer)(mAchievedLevelProgress.get(Game_Status.TOTALBALLSTHROWN.getId()))).doubleValue()*100;
				mAchievedLevelProgress.put(Game_Status.ACCURACY.getId(), new Double(acr));
				// The streak continues only after a basket; otherwise it restarts at 1.
				if(isLastBallABasket) {
					mAchievedLevelProgress.put(Game_Status.CONTINOUSSUCCESSFULBASKETS.getId(), ((Integer)(mAchievedLevelProgress.get(Game_Status.CONTINOUSSUCCESSFULBASKETS.getId()))).intValue()+1);
				} else {
					mAchievedLevelProgress.put(Game_Status.CONTINOUSSUCCESSFULBASKETS.getId(), 1);
				}
				totalPointsAddedForThisSuccesfulShot += ShotType.SIMPLE_SHOT.getGainPoints(); 
				
				// Keeps a window of three: the oldest entry is dropped before the new one is
				// added.
				if(consecutiveShots.size()>=3) {
					consecutiveShots.remove(0); //Remove the first element in the List
				}
				// A basket with no bonus breaks any combo chain.
				if(shotBonusTypes.isEmpty()) {
					consecutiveShots.clear();
				} else {
					consecutiveShots.add(shotBonusTypes);
					// Each bonus type adds to its own counter and to the A_BONUS total, and adds
					// its points and time.
					for (ShotType shot : shotBonusTypes) {
						if(mAchievedLevelProgress.containsKey(shot.getId())) {
							mAchievedLevelProgress.put(shot.getId(), (((Integer)mAchievedLevelProgress.get(shot.getId())).intValue()+1));
						} else {
							mAchievedLevelProgress.put(shot.getId(), 1);
						} 
						if(mAchievedLevelProgress.containsKey(ShotType.A_BONUS.getId())) {
							mAchievedLevelProgress.put(ShotType.A_BONUS.getId(), (((Integer)mAchievedLevelProgress.get(ShotType.A_BONUS.getId())).intValue()+1));
						} else {
							mAchievedLevelProgress.put(ShotType.A_BONUS.getId(), 1);
						}
						totalPointsAddedForThisSuccesfulShot += shot.getGainPoints();
						totalTimeAddedForThisSuccesfulShot += shot.getGainTime();
					}
				}
				//Show the combo prediction and the shot popups
				ShotManager.predictComboShot(consecutiveShots, getGamePopupContainer());
				ShotManager.doShotPopupAnimation(shotBonusTypes, getGamePopupContainer());
				
				//Check the last three shots for a combo
				boolean isaCombo = false;
				
				// A combo needs three entries, where list i contains the pattern's shot at
				// position i. The first matching pattern scores and the rest are skipped.
				if(consecutiveShots.size() == 3) {
					for (ComboShot combo : ShotManager.getComboShotTypes()) {
						int i = 0;
						boolean comboMatched = true;
						for (List<ShotType> shot : consecutiveShots) {
							if(!shot.contains(combo.getShotAt(i))) {
								comboMatched = false;
							}
							i++;
						}
						if(comboMatched) {
							isaCombo = true;
							ComboType comboType = combo.getComboType(); 
							if(mAchievedLevelProgress.containsKey(comboType.getId())) {
								mAchievedLevelProgress.put(comboType.getId(), (((Integer)mAchievedLevelProgress.get(comboType.getId())).intValue()+1));
							} else {
								mAchievedLevelProgress.put(comboType.getId(), 1);
							} 
							totalPointsAddedForThisSuccesfulShot += comboType.getGainPoints();
							totalTimeAddedForThisSuccesfulShot += comboType.getGainTime();
							break;
						}
					}
					// A combo empties the chain, so the next combo needs three new qualifying
					// baskets, and its sound replaces the bonus sound.
					if(isaCombo) {
						ShotManager.comboPredictionShowing = false;
						if(!isRunningTutorialMode && !playedShotSound) {
							this.handleComboSound(true);
							playedShotSound = true;
						}
						consecutiveShots.clear();
						if(mAchievedLevelProgress.containsKey(ComboType.A_COMBO.getId())) {
							mAchievedLevelProgress.put(ComboType.A_COMBO.getId(), (((Integer)mAchievedLevelProgress.get(ComboType.A_COMBO.getId())).intValue()+1));
						} else {
							mAchievedLevelProgress.put(ComboType.A_COMBO.getId(), 1);
						} 
						ShotManager.doComboPopupAnimation(getGamePopupContainer());
					}
				}
				if(!isRunningTutorialMode && !shotBonusTypes.isEmpty() && !playedShotSound) {
					this.handleBonusSound(false);
				}
				
				isLastBallABasket = true;
			}
			else {
				// A miss still shows its popups, clears the chain and resets the streak to 0; its
				// bonus types, such as an air ball, still add their points and time.
				ShotManager.doShotPopupAnimation(shotBonusTypes, getGamePopupContainer());
				ShotManager.comboPredictionShowing = false;
				if(!isRunningTutorialMode) {
					this.handleShotSound(false);
				}
				consecutiveShots.clear();
			
				double acr = ((double) getSuccesfulBaskets()/getTotalBallsThrown())*100;
				mAchievedLevelProgress.put(Game_Status.ACCURACY.getId(), new Double(acr));
				mAchievedLevelProgress.put(Game_Status.CONTINOUSSUCCESSFULBASKETS.getId(), 0);
				isLastBallABasket = false;
				
				if(!shotBonusTypes.isEmpty()) {
					if(shotBonusTypes.contains(ShotType.AIR_BALL)) {
						if(mAchievedLevelProgress.containsKey(ShotType.AIR_BALL.getId())) {
							mAchievedLevelProgress.put(ShotType.AIR_BALL.getId(), (((Integer)mAchievedLevelProgress.get(ShotType.AIR_BALL.getId())).intValue()+1));
							if(!isRunningTutorialMode) {
								handleBonusSound(true);
							}
						} else {
							mAchievedLevelProgress.put(ShotType.AIR_BALL.getId(), 1);
						} 
					}
					for (ShotType shotType : shotBonusTypes) {
						totalPointsAddedForThisSuccesfulShot += shotType.getGainPoints();
						totalTimeAddedForThisSuccesfulShot += shotType.getGainTime();
					}
				}
				
			}
			
			//Calculate Points with Multiplier first
			boolean playMultiplierSound = false;
			// Picks the multiplier from the streak. With no shop multiplier and a streak under 3
			// the display is dropped. Otherwise the tier is streak/3, giving base +1, +2 or +3,
			// capped at 4. A shop base higher than the result is kept; for example shop X3 with a
			// streak of 1 stays X3.
			int noOfSucBaskets = ((Integer)(mAchievedLevelProgress.get(Game_Status.CONTINOUSSUCCESSFULBASKETS.getId()))).intValue();
			if(noOfSucBaskets < 3 && useMultiplier == Multiplier.X1 ) {
				this.resetMultiplier();
			} else {
				Multiplier muliplier = Multiplier.X1;
				boolean newMultiplier = false;
				
				int baseFactor = useMultiplier.getFactor();
				
				if(noOfSucBaskets/3 == 1) {
					if(baseFactor < 4) {
						if(noOfSucBaskets%3 == 0) {
							playMultiplierSound=true;
						}
						muliplier = MWBBGlobalData.getMultiplierForFactor(baseFactor+1);
					} else {
						muliplier = MWBBGlobalData.getMultiplierForFactor(4);
					}
				} else if(noOfSucBaskets/3 == 2) {
					if((baseFactor+1) < 4) {
						if(noOfSucBaskets%3 == 0) {
							playMultiplierSound=true;
						}
						muliplier = MWBBGlobalData.getMultiplierForFactor(baseFactor+2);
					} else {
						muliplier = MWBBGlobalData.getMultiplierForFactor(4);
					}
				} else if(noOfSucBaskets/3 >= 3) {
					if((baseFactor+2) < 4) {
						if(noOfSucBaskets == 9) {
							playMultiplierSound=true;
						}
						muliplier = MWBBGlobalData.getMultiplierForFactor(baseFactor+3);
					} else {
						muliplier = MWBBGlobalData.getMultiplierForFactor(4);
					}
				}
				
				int factor;
				// On the shot that reaches a tier (streak a multiple of 3), or after X4, the
				// previous factor still applies. Traced from base X1: the basket making a streak
				// of 3 shows X2 but scores x1, and a streak of 4 scores x2.
				if(baseFactor > muliplier.getFactor()) {
					factor = baseFactor;
					muliplier = useMultiplier;
				} else {
					factor = muliplier.getFactor();
					newMultiplier = true;
					if(this.oldMultiplier == Multiplier.X4 || noOfSucBaskets%3 == 0) {
						factor = oldMultiplier.getFactor();
					}
				}
				
				totalPointsAddedForThisSuccesfulShot *= factor;
				// Only baskets count toward a multiplier's statistic, and it is the multiplier
				// whose factor was used that is counted.
				if(isBasket) {
					if(newMultiplier) {
						if(this.oldMultiplier != Multiplier.X4 && noOfSucBaskets%3 > 0) {
							mAchievedLevelProgress.put(muliplier.getId(), ((Integer) mAchievedLevelProgress.get(muliplier.getId())).intValue() + 1);
						} else {
							mAchievedLevelProgress.put(oldMultiplier.getId(), ((Integer) mAchievedLevelProgress.get(oldMultiplier.getId())).intValue() + 1);
						}
					} else {
						mAchievedLevelProgress.put(oldMultiplier.getId(), ((Integer) mAchievedLevelProgress.get(oldMultiplier.getId())).intValue() + 1);
					}
				}
				
				showMultiplier(muliplier);
				this.oldMultiplier = muliplier;
			}
			
			
			addTime(totalTimeAddedForThisSuccesfulShot);
			// Earned time goes into the statistic and into the bank that onTimerEnded puts on the
			// clock.
			timegainedtobeaddedtothecounter+=totalTimeAddedForThisSuccesfulShot;
			//Points are halved when camera rotation is off or the camera was reset to the center
			if(getGameSettingsData().isCameraRotationOn()==false || halfThePointsScored==true)
			{
				// Integer division truncates, so 25 points become 12.
				totalPointsAddedForThisSuccesfulShot=totalPointsAddedForThisSuccesfulShot/2;
			}
			addPoints(totalPointsAddedForThisSuccesfulShot);
			updatePoints(totalPointsAddedForThisSuccesfulShot);
			// A negative total shows with a minus sign. The multiplier sound plays only on
			// tier-reaching shots that also changed the score.
			if(totalPointsAddedForThisSuccesfulShot != 0) {
				if(totalPointsAddedForThisSuccesfulShot > 0) {
					addedPointsView.setText("+"+String.valueOf(totalPointsAddedForThisSuccesfulShot));
				} else {
					addedPointsView.setText("-"+String.valueOf(Math.abs(totalPointsAddedForThisSuccesfulShot)));
				}
				try {
					Animation transAnim = AnimationUtils.loadAnimation(this, R.anim.translate_in_from_left_and_fadeout);
					addedPointsView.setVisibility(View.VISIBLE);
					addedPointsViewBackground.setVisibility(View.VISIBLE);
					addedPointsLayout.startAnimation(transAnim);
				} catch(Exception e) { }
				try {
					if(playMultiplierSound && !isRunningTutorialMode) {
						if(getGameSettingsData().isSoundEffectsOn() && MWBBActivity.globalAudio) {
							playPlayer(GameSoundsManager.getMultiplierSound(), 0);
						}
					}
				} catch(Exception e) { }
				
			}
			if(totalTimeAddedForThisSuccesfulShot != 0) {
				showAddedTime(totalTimeAddedForThisSuccesfulShot);
			}
			
			// The tutorial instructor checks basket and high-shot results from these flags instead
			// of level targets.
			if(isRunningTutorialMode) {
				if(isBasket) {
					tutInstructor.setWasBasket(true);
				} else {
					tutInstructor.setWasBasket(false);
				}
				if(shotBonusTypes.contains(ShotType.HIGH_SHOT)) {
					tutInstructor.setWasHighShot(true);
				} else {
					tutInstructor.setWasHighShot(false);
				}
				tutInstructor.setWasNotified(true);
			} else {
				// Career modes reach this with isLevelUp false, so the target is checked until it
				// is first met, and completion time and best time are recorded at that moment.
				if((!this.isLevelUp) && isLevelTargetReached()) {
					try {
						this.getMWBBData().setAchievedLevels(mCurrentLevel);
					} catch (DataException e) {
						ErrorHandler.handleException(e);
					} catch (Exception e) {
					}
					this.isLevelUp = true;
	
					this.levelCompletedInTime = timeElapsed-gameTimeLeft;
					if(levelCompletedInTime < bestTime) {
						isNewBestTime = true;
					}
					this.gameLevelUp();
				}
			}
			
			try {
				// Sends this shot's gains; failures are reported or ignored so scoring goes on.
				this.submitScoreloopAchievements(false);
			} catch (DataException e) {
				ErrorHandler.handleException(e);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A basket vibrates for 300 ms and plays the net swish. The crowd cheers a basket or groans at
	 * a miss, and each effect has its own setting.
	 */
	private void handleShotSound(boolean isBasket) {
		try {
			if(getGameSettingsData().isVibrationOn() && isBasket) {
				((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(300L);
			} 
			if(getGameSettingsData().isSoundEffectsOn() && MWBBActivity.globalAudio) {
				if(isBasket) {
					playPlayer(GameSoundsManager.getNetSwishSound(), 0);
				}
			}
			if(getGameSettingsData().isCrowdEffectsOn() && MWBBActivity.globalAudio) {
				if(isBasket) {
					playPlayer(GameSoundsManager.getCrowdApplauseSound(), 0);
				} else {
					playPlayer(GameSoundsManager.getCrowdOohhSound(), 0);
				}
			}
		} catch (IllegalStateException e) {
			ErrorHandler.handleException(e);
		} catch(Exception e) {
		}
	}
	
	/**
	 * Builds a new MediaPlayer for each call, with the inherited completion and error listeners
	 * attached, then plays it from the start.
	 */
	public void playGenericAudio(int res) {
		try {
	        MediaPlayer mp = MediaPlayer.create(this, res);
	        mp.setOnCompletionListener(completeListener);
	        mp.setOnErrorListener(errorListener);
	        playPlayer(mp, 0);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}
	
	/**
	 * A failed prepare is logged and playback is still tried. seekTo takes effect only on a player
	 * that is already playing.
	 */
	public void playPlayer(MediaPlayer p, int seekTo) {
		try {
			try {
				p.prepare();
			} catch (Exception pe) {
				ErrorHandler.handleException(pe);
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
			return;
		}
		try {
			if(p.isPlaying()) {
				p.seekTo(seekTo);
			}
			try {
				p.start();
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}
	
	private void handleComboSound(boolean isCombo) {
		if(getGameSettingsData().isSoundEffectsOn() && MWBBActivity.globalAudio) {
			this.playGenericAudio(R.raw.combo);
		}
	}

	/**
	 * An air ball has its own sound; every other bonus uses the shared bonus sound.
	 */
	private void handleBonusSound(boolean isAirBall) {
		try {
			if(getGameSettingsData().isSoundEffectsOn() && MWBBActivity.globalAudio) {
				if(isAirBall ) {
					playPlayer(GameSoundsManager.getAirballSound(), 0);
				} else {
					playPlayer(GameSoundsManager.getBonusSound(), 0);
				}
			} 
		} catch(Exception e) { }
	}

	/**
	 * Makes the given multiplier current and records it on gameDataEvent, which gameStart must
	 * have created. X1 hides the badge. Other values show it, zooming in only when it was hidden.
	 */
	private void showMultiplier(MWBBGlobalData.Multiplier multiplier) {
		this.oldMultiplier = multiplier;
		if(multiplier == Multiplier.X1) {
			this.resetMultiplier();
		} else {
			multiplierView.setText(" "+multiplier.getId()+" ");
			multiplierView.clearAnimation();
			if(multiplierView.getVisibility() == View.INVISIBLE) {
				multiplierView.setVisibility(View.VISIBLE);
				try {
					Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoomin);
					multiplierView.startAnimation(anim);
				} catch(Exception e) { }
			}
		}
		this.gameDataEvent.setMultiplier(multiplier);
	}

	/**
	 * Falls back to the shop base; the badge shrinks out and is hidden and cleared when the
	 * animation ends.
	 */
	private void resetMultiplier() {
		oldMultiplier = useMultiplier;
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoomout);
		anim.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) { }
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
				multiplierView.setVisibility(View.INVISIBLE);
				multiplierView.setText("");
			}
		});
		multiplierView.setAnimation(anim);
	}

	/**
	 * Formats milliseconds as seconds with tenths truncated: 3000 shows "+3 sec", 2550 shows "+2.5
	 * s", and -1500 shows "-1.5 sec ".
	 */
	private void showAddedTime(int addtimeMills) {
		if(addtimeMills > 0) {
			if(addtimeMills%1000 == 0) {
				addedTimeView.setText("+"+String.valueOf(addtimeMills/1000)+" sec");
			} else {
				addedTimeView.setText("+"+String.valueOf(addtimeMills/1000)+"."+String.valueOf(addtimeMills%1000/100)+" s");
			}
		} else {
			addedTimeView.setText("-"+String.valueOf(Math.abs(addtimeMills)/1000)+"."+String.valueOf(Math.abs(addtimeMills)%1000/100)+" sec ");
		}
		try {
			Animation transAnim = AnimationUtils.loadAnimation(this, R.anim.translate_in_from_right_and_fadeout);
			addedTimeView.setVisibility(View.VISIBLE);
			addedTimeViewBackground.setVisibility(View.VISIBLE);
			addedTimeLayout.startAnimation(transAnim);
		} catch(Exception e) { }
	}

	@Override
	public void requestGameState(int what) {
		// Tutorial hooks: reset empties the combo chain, timer begin starts play and the clock,
		// and the power bar can be cleared. The combo demo seeds two HIGH_SHOT entries, the same
		// list twice, so that the prediction popup appears.
		if(what == GAME_STATE_RESET) {
			//Reset the achieved consecutive shots
			consecutiveShots.clear();
			ShotManager.cleanupComboPopups(getGamePopupContainer());
		} else if(what == GAME_STATE_TIMER_BEGIN) {
			//Allow the game timer
			this.hasGameStarted = true;
			this.counter.start();
		} else if(what == CLEAR_POWERBAR) {
			//Reset the power bar index
			getPowerBar().resetIndexes();
		} else if(what == EXPLAIN_COMBO_STATE) {
			//Demo a combo shot
			consecutiveShots.clear();
			final List<ShotType> shotList = new ArrayList<ShotType>();
			shotList.add(ShotType.HIGH_SHOT);
			consecutiveShots.add(shotList);
			consecutiveShots.add(shotList);
			ShotManager.cleanupComboPopups(getGamePopupContainer());
			ShotManager.predictComboShot(consecutiveShots, getGamePopupContainer());
		}
	}

	@Override
	public void requestGameSound(boolean isBasket, boolean isBonusShot, boolean isComboShot) {
		// A combo sound takes priority over a bonus sound; a miss gets only the shot sound.
		if(isBasket) {
			this.handleShotSound(true);
			if(isComboShot) {
				this.handleComboSound(true);
			} else if(isBonusShot) {
				this.handleBonusSound(false);
			}
		} else {
			this.handleShotSound(false);
		}
	}
	
	@Override
	public void requestShotFilter(List<ShotType> shotTypes) {
		// Ignored outside the tutorial.
		if(GameConfigManager.isTutorialMode(getGameModeData())) {
			filterShotTypes = shotTypes;
		}
	}

	@Override
	public void notifyTutorialEnded() {
		if(GameConfigManager.isTutorialMode(getGameModeData())) {
			// Acts only once the instructor reports it has ended; it marks the tutorial complete,
			// sends end-of-game achievements and exits.
			if(tutInstructor.isEnded()) {
				try {
					this.isLevelUp = true;
					this.submitScoreloopAchievements(true);
				} catch (DataException e) {
					ErrorHandler.handleException(e);
				} catch(Exception e) { }
				this.gameExit();
			}
		}
	}
	
	/**
	 * Non-career modes always count as reached. In career, each rules set is met when any one of
	 * its rules reaches its threshold, and the level is reached when every set is met. For example
	 * a set {POINTS:200, SUCCESSFULBASKETS:10} is met by 10 baskets with 150 points. A met set is
	 * latched and toasted once, and a rule whose key is absent from progress never counts.
	 */
	public boolean isLevelTargetReached() {
		boolean reached = true;
		if(!GameConfigManager.isCareerMode(getGameModeData())) {
			reached = true;
		} else {
			Iterator <Hashtable> rulesSetArrItr = currentLevelData.getRulesSetArray().iterator();
			int index = 0;
			while (rulesSetArrItr.hasNext()) {
				Hashtable currentRulesSet = rulesSetArrItr.next();
				if(!rulesSetAchievedStatus[index]) { //A Objective that has been achieved shouldn't be checked again and again
					Iterator currentRulesSetItr = currentRulesSet.entrySet().iterator();
					boolean achievedSet = false;
					while (currentRulesSetItr.hasNext()) {
						Map.Entry rule = (Map.Entry)currentRulesSetItr.next();
						if(mAchievedLevelProgress.get(rule.getKey()) != null && ((Integer)mAchievedLevelProgress.get(rule.getKey())).intValue() >= ((Integer) rule.getValue()).intValue()) {
							achievedSet = true;
							rulesSetAchievedStatus[index] = true;
							String text = currentLevelData.getObjectivesArray().get(index);
							buildObjectiveToast(text);
							break;
						}
					}
					if(achievedSet == false) {
						reached = false;
					}
				}
				index++;
			}
		}
		return reached;
	}
	
	private boolean isGamePausedByKeyDown = false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back closes the pause menu and resumes if it is showing. Otherwise it asks for
		// confirmation and pauses a running game behind the dialog, and No or cancel resumes only
		// a game this handler paused.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(pauseMenuInDisplay) {
				rollUpAnimatePauseDialog();
				getGameParentView().invalidate();
				gameResume();
			} else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			      
				if(GameConfigManager.isTutorialMode(getGameModeData())) {
					alertDialogBuilder.setTitle("Leaving Tutorial");	
					alertDialogBuilder.setMessage("Would you like to end the Tutorial?");
				} else {
					alertDialogBuilder.setTitle("Leaving Game");	      
					alertDialogBuilder.setMessage("Would you like to end the game?");
				}				
			      
				//Yes
				alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() { 
			          @Override
			          public void onClick(DialogInterface dialog,int id) { 
			        	  gameExit();
			          } 
			        });
			      
				alertDialogBuilder.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if(isGamePausedByKeyDown) {
							gameResume();
							isGamePausedByKeyDown = false;
						}
					}
				});
			      
			    alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() { 
			          @Override
					  public void onClick(DialogInterface dialog, int which) {
						  if(isGamePausedByKeyDown) {
								gameResume();
								isGamePausedByKeyDown = false;
						  }
						  dialog.cancel();
			          } 
			    });
			      
				AlertDialog alert = alertDialogBuilder.create();
				alert.show();
				
				// The dialog is shown before pausing; isGamePausedByKeyDown records that the pause
				// came from here.
				if(hasGameStarted) {
					gamePause();
					isGamePausedByKeyDown = true;
				}
			}
		} else { 
			//We have to override it as we are overriding onKeyDown() method. 
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected Handler getGameHandler() {
		return gameHandler;
	}
	
	private Handler gameHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// POWERBAR redraws the power bar. GAMELOAD ends loading, dismissing the dialog,
			// enabling onPause cleanup and starting the game.
			if (msg.what == POWERBAR){
				getPowerBar().invalidate();
			} else if (msg.what == GAMELOAD){
				getGameScreenLoadingView().setVisibility(View.INVISIBLE);
				try {
					dismissDialog(PROGRESS_DIALOG);
				} catch (IllegalArgumentException e) {
					ErrorHandler.handleException(e);
				} catch (Exception e) {
					ErrorHandler.handleException(e);
				}
				isProgressDialogDismissed = true;
				gameStart();
			}
		}};
	/**
	 * Message codes for gameHandler.
	 */
	public static int POWERBAR = 1;
	public static int GAMELOAD = 2;
}

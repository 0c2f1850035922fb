/*
 * Base activity for every screen. It builds the shared game data once per process and drives menu
 * music across screen changes. initialize, run from onCreate, loads the saved JSON from shared
 * preferences and seeds defaults on first run. It then builds the bank, recent scores and level
 * controller into static fields that all subclass instances share. onPause schedules every sound
 * to stop two seconds later, and the next screen's onResume cancels that, so music keeps playing
 * between screens. commitData, onStop and onDestroy write the bank back into the data.
 */
package com.zalveren.mwbb.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.mw.activity.BaseInterface;
import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWDeviceGlobals;
import com.zalveren.mwbb.MWBBException;
import com.zalveren.mwbb.R;
import com.zalveren.mwbb.game.GameScreen;
import com.zalveren.mwbb.game.GameSoundsManager;
import com.zalveren.mwbb.settings.SettingsData;
import com.zalveren.mwbb.utils.ErrorHandler;
import com.zalveren.mwbb.utils.MWBBAnimUtils;
import com.scoreloop.client.android.core.model.Score;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MWBBActivity extends MWActivity implements BaseInterface{
	
	/**
	 * Static and shared by every subclass instance; initialize loads it only while it is still
	 * null.
	 */
	private static MWBBData mwbbData = null;
	private static MWBBGameBank mwbbGameBank = null;
	private static MWBBGlobalData mwbbGlobalData = null;
	private static MWBBLevelController mwbbLevelController = null;
	private static SettingsData gameSettingsData = null;
	/**
	 * Newest score first, trimmed to 200 entries by addScoreItemToLocalScores; null until
	 * initialize has run.
	 */
	private static ArrayList<Score> localScoresList;
	/**
	 * Checked in onResume; clearing it keeps music from restarting when a screen returns.
	 */
	private static boolean allowMusicOnResume = true;
	private static boolean playingMenuMusic = false;
	private static MediaPlayer menuMusicPlayer = null;
	private GameSoundsManager gameSoundsManager = null;
	private static TimerTask stopSoundTimerTask = null;
	private static Timer stopSoundTimer = null;
	private static Timer interstitialtimer = null;
	private static TimerTask interstitialtimerTask = null;
	private static long lastInterstitialTime=System.currentTimeMillis()-20000;
	public static boolean interstitial=true;
	public static boolean globalAudio=true;
	Handler interstitialuihandler = new Handler();
	
	/**
	 * Releases a player as soon as it finishes, so a one-shot player needs no further cleanup.
	 */
	public MediaPlayer.OnCompletionListener completeListener = new MediaPlayer.OnCompletionListener() {
	    public  void onCompletion(MediaPlayer mp) {
	    	try {
	    		mp.release();
	    	} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
	    	
	    }
	};
	
	/**
	 * Returning true marks the error as handled, so MediaPlayer does not also call the completion
	 * listener.
	 */
	public MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
	          public boolean onError(MediaPlayer mp,int what, int extra) {
	        	  try {mp.release();}catch(Exception e) {};
	              return true;
	          }
	      };
	
	/**
	* Public constructor for user launched activity
	*/
	public MWBBActivity() {
		
		super();
		
		//Do MWBB specific startup stuff
		initDeviceGlobals();
	}

	public MWBBData getMWBBData() {
		return mwbbData;
	}
	
	public MWBBGameBank getGameBank() {
		return mwbbGameBank;
	}
	
	public MWBBGlobalData getGlobalData() {
		return mwbbGlobalData;
	}
	
	public MWBBLevelController getLevelController() {
		return mwbbLevelController;
	}
	
	public boolean isAllowMusicOnResume() {
		return allowMusicOnResume;
	}

	public void setAllowMusicOnResume(boolean allowMusicOnResume) {
		MWBBActivity.allowMusicOnResume = allowMusicOnResume;
	}
	
	public static SettingsData getGameSettingsData(){
		return gameSettingsData;
	}
		
	public static void removeElements(ArrayList<Score> list,int fromIndex)
	{
		// Removes from the end down to fromIndex so the remaining indices never shift: size 203
		// with fromIndex 200 removes 202, 201, then 200.
		for(int i=list.size(); i>fromIndex; i--)
		{
		  list.remove(i-1);
		}
		
	}
	
	public static void addScoreItemToLocalScores(Score score){
		
		// Adding at the front and trimming the tail drops the oldest entry: a 201st score leaves
		// 200.
		localScoresList.add(0, score);
		if(localScoresList.size()>200)
		{
			removeElements(localScoresList, 200);
		}
				
	}
	
	public ArrayList getLocalScores(){
		return localScoresList;
	}
	
	public static void stopAllSounds(){
		
		stopMenuMusic();
		GameSoundsManager.stopGameMusic();
		GameSoundsManager.stopAll();
	}
	
	public void stopAllSoundsDelayed(){
		
		// Any earlier pending stop is replaced, so only the latest pause counts and the two
		// seconds restart from now.
		cancelStopSoundTimer();
		stopSoundTimerTask = new TimerTask() {
			
			@Override
			public void run() {
				
				// Each cancel has its own try because either timer may be null; the task then
				// clears both and stops all sound.
				try { interstitialtimerTask.cancel(); } catch (Throwable t) { }
				try { interstitialtimer.cancel(); } catch (Throwable t) { }
				interstitialtimer=null;
				interstitialtimerTask=null;
				stopAllSounds();
			}
		};
		stopSoundTimer = new Timer();
		stopSoundTimer.schedule(stopSoundTimerTask, 2000);
		
	}
	
	public void storeTOSstatusBI(boolean status) {
		this.getMWBBData().setTOS(status);
	}
	
	public boolean getTOSstatusBI() {
		return this.getMWBBData().getTOS();
	}
	
	public void cancelStopSoundTimer(){
		
		// Task and timer are cancelled in separate tries, so a failure with the first still lets
		// the second be cancelled.
		try{
			if(stopSoundTimerTask != null){
				stopSoundTimerTask.cancel();
				stopSoundTimerTask = null;
			}
		
		}catch(Exception e){
			ErrorHandler.handleException(e);
		}
		
		
		try{
			if(stopSoundTimer != null){
				stopSoundTimer.cancel();
				stopSoundTimer = null;
			}
		
		}catch(Exception e){
			ErrorHandler.handleException(e);
		}
		
	}
	
	public static synchronized void startMenuMusic() {
		// Returns early when music is off in settings, is already playing, or global audio is
		// disabled; gameSettingsData must already be set by initialize.
		if ((!gameSettingsData.isGameMusicOn()) || (playingMenuMusic) ||  globalAudio==false) {
			return;
		}
		try {
				if (menuMusicPlayer==null) {
					try {
						// Created lazily against the foreground activity recorded in onResume. If
						// create returns null, start throws, the error is logged and
						// playingMenuMusic stays false.
						menuMusicPlayer = MediaPlayer.create((Context)currentKnownBaseActivity, R.raw.menumusicto);
					}
					catch(Exception e) {
						ErrorHandler.handleException(e);
					}
				}
			menuMusicPlayer.start();
			menuMusicPlayer.setLooping(true);
			menuMusicPlayer.setVolume(0.5f, 0.5f);
			playingMenuMusic = true;
		}
		catch (IllegalStateException exp) {
			ErrorHandler.handleException(exp);
		}
		catch(Exception e) {
			ErrorHandler.handleException(e);
		}
	}
	
	public static synchronized void stopMenuMusic() {
		try {
			// Releasing and dropping the player makes the next start create a fresh one; with no
			// player, the call throws, is logged, and the flag is left unchanged.
			menuMusicPlayer.release();
			menuMusicPlayer = null;
			playingMenuMusic = false;
		}
		catch (IllegalStateException e) {
			ErrorHandler.handleException(e);
		}
		catch(Exception e) {
			ErrorHandler.handleException(e);
		}
	}
	
	
	
	public void initialize() {
		
		//Initialize game settings in main menu i.e. if not already done
			if(gameSettingsData == null){
					gameSettingsData = SettingsData.getInstance(this);
				}
			if(gameSoundsManager == null){
				gameSoundsManager = GameSoundsManager.getInstance(this);
			}
		try {
		// Loaded only by the first activity of the process; later ones reuse the static objects.
		if (mwbbData==null) {
			//Initialize MWBB data in application class if data was not existing previously
				mwbbData = this.fetchSavedData();
				
				// First launch: defaults for data, settings, levels and shop are seeded, and the
				// flag stops this block once the data has been saved.
				if (!mwbbData.isInitalized()) {
					prepareUUID();
					prepareGameData();
					prepareGameSettings();
					prepareLevelData();
					prepareShopData();
					mwbbData.setIntialized(true);
					}
			// The config must be set before prepareUUID reads the stored id from it, so on every
			// launch the id is read back here, after the first-run block.
			MWDeviceGlobals.config = mwbbData.getJSONObject();
			prepareUUID();
			prepareGameBank();
			//Copy of high score list data is fetched from bb data vault
			localScoresList = mwbbData.getRecentlyPlayed();
			
				//Initialize MWBB Level Controller
			prepareLevelController();
			
		}
		}
		catch(MWBBException exp) {
			// Each of the three handlers logs the error and then ends the app, since every screen
			// relies on these static objects.
			ErrorHandler.handleException(exp);
			ErrorHandler.terminateApplication(this);
		}
		catch(DataException exp) {
			ErrorHandler.handleException(exp);
			ErrorHandler.terminateApplication(this);
		}
		catch(Exception exp)
		{
			ErrorHandler.handleException(exp);
			ErrorHandler.terminateApplication(this);
		}
	}
	
	
	
	protected MWBBData fetchSavedData() throws MWBBException {
		
		// All saved state is one JSON string under this preference file and key; when absent, "{}"
		// gives an empty object to start from.
		SharedPreferences sharedPrefs = getSharedPreferences("_SurrogateActivityFile_", MODE_PRIVATE);
		String fileString =  sharedPrefs.getString("_SurrogateActivityFile_", "{}");
		try {
			JSONObject jsonObject = new JSONObject(fileString);
			return new MWBBData(jsonObject);
		}
		catch(JSONException e) {
			throw new MWBBException("Error reading shared preferences string", e);
		}
	}
	
	protected void prepareUUID() {
		
		try {
			// A missing key throws, which is logged and leaves UUID unchanged, so the fallbacks
			// below still run.
			MWDeviceGlobals.UUID = MWDeviceGlobals.config.getString("##uuidkey##");
		} catch (JSONException e) {
			ErrorHandler.handleException(e);
		}
		
		//If UUID is still null, read the Android Device ID
		if(MWDeviceGlobals.UUID == null){
			MWDeviceGlobals.UUID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			
		}
		
		//Fall back to a generated id
		if(MWDeviceGlobals.UUID == null){
			// Last resort built from the current millis and a random int below 100000, shaped like
			// "GEN<millis>RAND4242".
			MWDeviceGlobals.UUID = "GEN"+System.currentTimeMillis()+"RAND"+(int)(Math.random()*100000);
			
			}
		
		try {
			// Stored in the data so the same id is read back from the config on later launches.
			mwbbData.setUUID(MWDeviceGlobals.UUID);
		} catch (DataException e) {
			ErrorHandler.handleException(e);
		}
		catch(Exception e){}
		
	}
	
	/**
	 * @throws MWBBException
	 */
	protected void prepareGameSettings() throws MWBBException {
		try {
			mwbbData.setMyFirstTime(true);
		} catch (DataException e) {
			throw new MWBBException("Error preparing game settings", e);
		}
		catch(Exception e){}
	}
	
	/**
	 * @throws MWBBException
	 */
	protected void prepareGameData() throws MWBBException {
		try {
			mwbbData.setCoins(0);
			mwbbData.setPoints(0);
			mwbbData.setHighScore(0);
			mwbbData.setQM30SecHighScore(0);
			mwbbData.setQM1MinHighScore(0);
			mwbbData.setQM2MinHighScore(0);
			// Quick-mode star thresholds start at 5000, 10000 and 25000; every other counter
			// starts at zero.
			mwbbData.setQM30SecStarScore(5000);
			mwbbData.setQM1MinStarScore(10000);
			mwbbData.setQM2MinStarScore(25000);
			mwbbData.setTotalScoreCareer(0);
			mwbbData.setTotalScoreQM30sec(0);
			mwbbData.setTotalScoreQM1min(0);
			mwbbData.setTotalScoreQM2min(0);
			mwbbData.setTotalScoreAllModes(0);
			mwbbData.setAchievedLevels(0);
		} catch (DataException e) {
			throw new MWBBException("Error preparing game data", e);
		}
		catch(Exception e){}
	}
	
	/**
	 * @throws MWBBException
	 */
	protected void prepareGameBank() throws MWBBException {
		try {
			//Initialize MWBB Game Bank
			mwbbGameBank = new MWBBGameBank(mwbbData);
		} catch (DataException e) {
			throw new MWBBException("Error preparing game bank", e);
		}
		catch(Exception e){}
	}
	
	/**
	 * @throws MWBBException
	 */
	protected void prepareLevelController() throws MWBBException {
		try {
			//Initialize MWBB Level Controller
			mwbbLevelController = new MWBBLevelController(mwbbData.getLevelData());
		} catch (DataException e) {
			throw new MWBBException("Error preparing Level Controller", e);
		}
		catch(Exception e){}
	}
	
	/**
	 * @throws MWBBException
	 */
	protected void prepareShopData() throws MWBBException {
		try {
			//Initialize MWBB Shop Data from JSON file
			String shopitemsdata = "";
			try {
				InputStream is = getAssets().open("shopitemsdata.txt");
		
				// available() is taken as the full asset size and read in one call; new String
				// decodes with the platform default charset.
				int size = is.available();
		
				// Read the entire asset into a local byte buffer.
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
		
				// Convert the bytes in the asset to a valid string.
				shopitemsdata = new String(buffer);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			catch(Exception e){}
			JSONObject shopData = new JSONObject(shopitemsdata);
			mwbbData.setShopData(shopData);
			mwbbData.setTotalRolexOwned(0);
			mwbbData.setTotalPendantOwned(0);
			mwbbData.setTotalLimoOwned(0);
			mwbbData.setTotalYachtOwned(0);
			mwbbData.setTotalMansionOwned(0);
			mwbbData.setTotalGolfcourseOwned(0);
			mwbbData.setTotalPrivatejetOwned(0);
			mwbbData.setTotalIslandOwned(0);
			mwbbData.setTotalShuttleOwned(0);
			
			
		} catch (JSONException e) {
			throw new MWBBException("Error preparing shop data", e);
		} catch (DataException e) {
			throw new MWBBException("Error preparing shop data", e);
		}
		catch(Exception e){}
	}
	
	/**
	 * @throws MWBBException
	 */
	protected void prepareLevelData() throws MWBBException {
		
		//Initialize MWBB Level Data from JSON file
		try {
			String levelsInfo = "";
			try {
				// Read the same way as the shop asset, then parsed and stored whole in the data.
				InputStream is = getAssets().open("levelsdata.txt");
		
				int size = is.available();
		
				// Read the entire asset into a local byte buffer.
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
		
				// Convert the bytes in the asset to a valid string.
				levelsInfo = new String(buffer);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			catch(Exception e){}
			JSONObject levelData = new JSONObject(levelsInfo);
			mwbbData.setLevelData(levelData);
		} catch (JSONException e) {
			throw new MWBBException("Error preparing Level data", e);
		} catch (DataException e) {
			throw new MWBBException("Error preparing Level data", e);
		}
		catch(Exception e){}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A window feature must be requested before any content view is set, so it follows
		// super.onCreate directly.
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//Initialize application on creation
		initialize();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The two-second stop scheduled by the previous screen's onPause is cancelled, and this
		// activity becomes the context for creating the music player.
		cancelStopSoundTimer();
		currentKnownBaseActivity = this;
		if(allowMusicOnResume) startMusic();
		
	}
	
	/**
	 * Method for allowing the sub classes to start appropriate music
	 */
	@Override
	public void startMusic() {
		// Game screens do not start menu music here.
		if(!(this instanceof GameScreen))
				MWBBActivity.startMenuMusic();
	}
	
	@Override
	public void commitData() {
		// The bank and the recent scores list are put back into the data before the base class
		// saves it.
		mwbbGameBank.commitBank();
		mwbbData.putRecentlyPlayed(localScoresList);
		super.commitData();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stopping is delayed so that moving to another screen of the app, whose onResume cancels
		// it, does not cut the music.
		stopAllSoundsDelayed();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The bank is committed on both stop and destroy; a DataException ends the app, while any
		// other exception is ignored.
		try {
			mwbbGameBank.commitBank();
		} catch (DataException e) {
			ErrorHandler.handleException(e);
			ErrorHandler.terminateApplication(this);
		}
		catch(Exception e){}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			mwbbGameBank.commitBank();
		} catch (DataException e) {
			ErrorHandler.handleException(e);
			ErrorHandler.terminateApplication(this);
		}
		catch(Exception e){}
	}
	
	/**
	 * Override finish() method to apply fade animation
	 */
	@Override
	public void finish() {
		super.finish();
		
		if(android.os.Build.VERSION.SDK_INT >= 5) {
			//Perform fade animation only if ver >= 2.0
			MWBBAnimUtils.myOverridePendingTransition(this, R.anim.fadein, R.anim.fadeout);		
		}
	}
	
	public static void toggleMenuMusic(){
		
		// Toggles from playingMenuMusic alone, so starting can still return early because of the
		// settings or globalAudio.
		if(playingMenuMusic){
			stopMenuMusic();
			}
		else{
			MWBBActivity.startMenuMusic();
			}
		
	}
	
	public boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // Any active network counts as available; whether it is actually connected is not checked.
	    return activeNetworkInfo != null;
	}
	
	public void showNoInternetDialog() {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			// set title
			alertDialogBuilder.setTitle("No Internet Connection!");

			// set dialog message
			alertDialogBuilder
				.setMessage("Please check your Internet connection to use these awesome features.")
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// OK only dismisses the dialog; it takes no other action.
						dialog.cancel();
					}
				});

			// create alert dialog
			AlertDialog noInternetAlert = alertDialogBuilder.create();

			// show it
			noInternetAlert.show();
		
	}
	
	public static void initDeviceGlobals() {
		// APPID marks whether the globals have been set, so these assignments happen at most once
		// per process and keep any values set earlier.
		if(MWDeviceGlobals.APPID == null)
		{
			MWDeviceGlobals.FLURRY_ID = "YOUR_FLURRY_API_KEY";
			MWDeviceGlobals.DEFAULT_ADMOB_ID = "YOUR_ADMOB_PUBLISHER_ID";
			MWDeviceGlobals.DEFAULT_ADWHIRL_ID = null;
			MWDeviceGlobals.CLIENT_VERSION = "1.0";
			MWDeviceGlobals.APPID = "MW_BB_ANDROID";
			MWDeviceGlobals.PACKAGE_NAME = "com.zalveren.mwbb";			
		}
		
	}
	
	public static void setGlobalAudio(boolean status) {
		// A false value makes startMenuMusic return early but does not stop music that is already
		// playing.
		globalAudio=status;
	}
		
}

package com.mw.commonutils;

import android.app.Activity;
import android.content.SharedPreferences;

import com.mw.activity.BaseInterface;

/**
 * Base screen of the library: saves MWDeviceGlobals.config on pause, tracks the current screen, and
 * holds the settings the library's screens read.
 */
public class MWActivity extends Activity {

	/**
	 * Used both as the preferences file name and as the key inside it.
	 */
	private static final String SAVE_FILE = "_SurrogateActivityFile_";

	/** Page MWWebViewer shows. */
	public static String WEB_URL = null;
	/** Text ShareOnFacebook posts. */
	public static String SHARE_MSG = null;

	/** Leaderboard settings, set by the caller before it opens MWLeaderBoard; index 0 is the hall of fame. */
	public static String DOMAIN = null;
	public static String[] scoreTypes = null;
	public static Integer[] scoreTypeIms = null;
	public static long[] scores = null;
	public static String playStartDay = null;

	/** The running save of ImageDownloader's cache, or null. */
	public static Thread savingThread = null;

	/** The current game screen (set by it on resume); the sound and terms statics reach it. */
	public static BaseInterface currentKnownBaseActivity = null;
	private static MWActivity currentKnownActivity = null;

	public AdManager adMgr = new AdManager();

	/** The last resumed MWActivity. */
	public static MWActivity getCurrentKnownActivity() {
		return currentKnownActivity;
	}

	public static void startBBMusic() {
		// These statics throw NullPointerException until a game screen has set
		// currentKnownBaseActivity.
		currentKnownBaseActivity.startMusic();
	}

	public static void stopSoundsDelayed() {
		currentKnownBaseActivity.stopAllSoundsDelayed();
	}

	public static void cancelSoundTimer() {
		currentKnownBaseActivity.cancelStopSoundTimer();
	}

	public static void storeTOSstatus(boolean status) {
		currentKnownBaseActivity.storeTOSstatusBI(status);
	}

	public static boolean getTOSstatus() {
		return currentKnownBaseActivity.getTOSstatusBI();
	}

	/** Saves MWDeviceGlobals.config as JSON text in the private preferences. */
	public void commitData() {
		SharedPreferences.Editor editor = getSharedPreferences(SAVE_FILE, MODE_PRIVATE).edit();
		editor.putString(SAVE_FILE, MWDeviceGlobals.config.toString());
		// commit writes synchronously, so the config is on disk before onPause returns.
		editor.commit();
	}

	/** Id of the drawable called name in packageName, 0 when there is none. */
	public int getResourceIdForDrawable(String packageName, String name) {
		return getResources().getIdentifier(name, "drawable", packageName);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// It is only set here and never cleared, so after a pause it can still name a screen that
		// has gone away.
		currentKnownActivity = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause keeps the config if the process is killed while in the background.
		commitData();
	}
}

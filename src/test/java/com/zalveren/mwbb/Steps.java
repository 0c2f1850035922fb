package com.zalveren.mwbb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWDeviceGlobals;
import com.zalveren.mwbb.data.MWBBActivity;
import com.zalveren.mwbb.game.Player;
import com.zalveren.mwbb.shop.ShopItemsAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shared test steps: plays the host's media part (every sound gets media info, an hour long, so
 * MediaPlayer.create works, and the players the app creates are kept to hear what sounds), and
 * waits for the clock or the app's background work; finds what the player taps; turns the shop's page;
 * starts a new process.
 */
public class Steps {

	private static final List<ShadowMediaPlayer> players = new ArrayList<>();

	public static void installSounds() {
		players.clear();
		// Every data source gets an hour-long media info, so no sound finishes during a test.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		// Every player the app creates is recorded, for playing() and created().
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
	}

	/** Whether a player of that raw sound is playing. */
	public static boolean playing(int resId) {
		for (ShadowMediaPlayer p : players) {
			// Only STARTED counts; paused, stopped or released players do not.
			if (p.getSourceResId() == resId && p.getState() == ShadowMediaPlayer.State.STARTED) return true;
		}
		return false;
	}

	/** How many players of that raw sound were created. */
	public static int created(int resId) {
		int n = 0;
		for (ShadowMediaPlayer p : players) {
			if (p.getSourceResId() == resId) n++;
		}
		return n;
	}

	/** The view showing that text, as the player finds it on the screen. */
	public static View view(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case, so
		// an exact match is picked from the results below.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (((TextView) v).getText().toString().equals(text)) return v;
		}
		throw new AssertionError("no view shows " + text);
	}

	/** Presses and lets go the Back key. */
	public static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The switch of that title on a settings screen. */
	public static Preference pref(PreferenceActivity a, String title) {
		ListView list = a.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			Preference p = (Preference) list.getItemAtPosition(i);
			if (title.equals(p.getTitle().toString())) return p;
		}
		throw new AssertionError("no switch " + title);
	}

	/** Taps the switch's row in the list. */
	public static void tap(PreferenceActivity a, String title) {
		ListView list = a.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// getChildAt(i) lines up with position i only while the list shows all its rows
			// unscrolled.
			if (list.getItemAtPosition(i) == pref(a, title)) list.performItemClick(list.getChildAt(i), i, i);
		}
	}

	/**
	 * Clicks the shop's next-page arrow. Robolectric's ViewFlipper shows the page without its animation:
	 * the host's part, the in-animation on the page shown, is played here.
	 */
	public static void flipNext(Host host) throws Exception {
		Activity shop = host.current();
		shop.findViewById(R.id.shop_button_flip_next).performClick();
		ViewFlipper flipper = shop.findViewById(R.id.shopItemsflipper);
		// Starting the in-animation by hand lets code waiting on it run.
		flipper.getCurrentView().startAnimation(flipper.getInAnimation());
		host.idle(600);
	}

	/** Leaves the game by Back and Yes; the OS refuses the game's System.exit. */
	public static void leaveGame(Host host, Activity game) throws Exception {
		Player.NoExit.during(() -> {
			back(game);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			host.idle(500);
		});
	}

	/** How many refreshes the screen's ad loop has queued. */
	public static int adRefreshes(Activity a) {
		Handler h = ReflectionHelpers.getField(a, "adHandler");
		int n = 0;
		// Walks the main looper's queued messages through their private fields, counting those for
		// the screen's adHandler.
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
			if (m.getTarget() == h) n++;
		}
		return n;
	}

	/** The ad network answers the screen's banner with no ad. */
	public static void adFails(Activity a) {
		View banner = a.getWindow().getDecorView().findViewWithTag("AdTag");
		((AdListener) ReflectionHelpers.getField(banner, "listener")).onAdFailedToLoad(3);
	}

	/** Moves the clock to the given uptime (drawn frames move it a little more than asked). */
	public static void idleUntil(Host host, long uptime) throws Exception {
		while (SystemClock.uptimeMillis() < uptime) {
			// Moves at most 100 ms at a time; drawn frames can overshoot, so the remaining time is
			// measured again each round.
			host.idle(Math.min(100, uptime - SystemClock.uptimeMillis()));
		}
	}

	/** Runs the main looper (clock held) until the condition holds, for up to 10 s. */
	public static void await(String what, BooleanSupplier done) throws InterruptedException {
		// 500 rounds of 20 ms sleep gives up to 10 s of wall time; the looper's clock does not
		// move.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/**
	 * A new process: the statics the app keeps its state in are fresh (data, bank, levels, settings,
	 * recent scores, menu music, shop adapter, globals), then the Application is set up again; the
	 * saved preferences stay.
	 */
	public static void newProcess() {
		// Nulled statics make the app build its state again from the saved preferences.
		for (String f : new String[] { "mwbbData", "mwbbGameBank", "mwbbLevelController", "gameSettingsData",
				"localScoresList", "menuMusicPlayer" }) {
			ReflectionHelpers.setStaticField(MWBBActivity.class, f, null);
		}
		// Flags set back to their starting values.
		ReflectionHelpers.setStaticField(MWBBActivity.class, "playingMenuMusic", false);
		ReflectionHelpers.setStaticField(MWBBActivity.class, "allowMusicOnResume", true);
		MWBBActivity.interstitial = true;
		MWBBActivity.globalAudio = true;
		ReflectionHelpers.setStaticField(ShopItemsAdapter.class, "selfInstance", null);
		ReflectionHelpers.setStaticField(MWActivity.class, "currentKnownActivity", null);
		MWActivity.currentKnownBaseActivity = null;
		MWDeviceGlobals.config = new JSONObject();
		MWDeviceGlobals.UUID = null;
		MWDeviceGlobals.APPID = null;
		// onTerminate then onCreate runs the Application's setup again in this process.
		Host.app().onTerminate();
		Host.app().onCreate();
	}
}

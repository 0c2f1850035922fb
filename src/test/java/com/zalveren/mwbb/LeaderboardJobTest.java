package com.zalveren.mwbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdView;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.TermsOfService;
import com.scoreloop.client.android.ui.EntryScreenActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.scoreloop.client.android.ui.StandardScoreloopManager;
import com.zalveren.mwbb.data.MWBBActivity;
import com.zalveren.mwbb.game.GameConfigManager;
import com.zalveren.mwbb.game.GameScreen;
import com.zalveren.mwbb.game.Player;
import com.zalveren.mwbb.shop.ShopItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import studio.StudioServer;

/**
 * The awards a quick match reached and the owned count of a counted item bought with its coins
 * reach the Scoreloop stand-in and show on the entry screen opened from home, with its banner and its
 * terms-of-service state; MWBBLeaderboardActivity shows leaderboard 3.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardJobTest {

	private final Host host = new Host();
	private final Player p = new Player(host);

	private Activity click(int id) throws Exception {
		return host.click(id, 1000);
	}

	private static void texts(View v, ArrayList<String> out) {
		if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}

	/** The texts the screen shows, in order. */
	private static ArrayList<String> texts(Activity a) {
		ArrayList<String> out = new ArrayList<>();
		texts(a.getWindow().getDecorView(), out);
		return out;
	}

	/** Opens the leaderboard from home on that network (null: none); returns the terms state it leaves. */
	private TermsOfService.Status leaderboard(NetworkInfo network) throws Exception {
		shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
		Activity entry = click(R.id.home_leaderboard);
		assertTrue(entry instanceof EntryScreenActivity);
		TermsOfService.Status status = ScoreloopManagerSingleton.getImpl().getSession().getUsersTermsOfService().getStatus();
		entry.onBackPressed();
		host.idle(500);
		return status;
	}

	@Test
	public void leaderboard() throws Exception {
		StudioServer.start();
		host.launchHome();
		StandardScoreloopManager scoreloop = ScoreloopManagerSingleton.getImpl();

		// a quick match of 30 s: 22 baskets in a row, each a high and swish shot
		click(R.id.home_play);
		click(R.id.button_playtutorial_no);
		click(R.id.play_quickmatch);
		GameScreen game = p.surface();
		host.idle(900);
		click(R.id.time30sec);
		click(R.id.continuetogame2);
		host.idle(5000);
		// flicks straight up, 300 px: no move is sampled, as the game times a swipe's moves by the real
		// clock, which would make rocket shots depend on the machine's speed
		for (int i = 0; i < 22; i++) p.swipe(160, 400, 160, 100, -1, 400);
		p.until(() -> game.findViewById(R.id.gotomenu) != null, 200000);
		host.idle(2000);
		assertEquals(Arrays.asList("achievement_multiplierscored_4x", "achievement_scoredpoints_10k",
				"achievement_modeplayed_qm30_3stars"), scoreloop.getAchievedAwards());
		MWBBActivity player = game;
		// the game's score, in the leaderboard of its mode
		Score played = scoreloop.getScores().get(0);
		assertEquals(GameConfigManager.SCORELOOP_GAMEMODEID_QUICK_30SEC, played.getMode().intValue());
		assertEquals(player.getMWBBData().getQM30SecHighScore(), played.getResult().intValue());
		// progress kept in the bank: 22 high shots, the points scored, one game played
		assertEquals(22, player.getGameBank().getAwardCount("achievement_highshotbonus_100"));
		assertEquals(player.getMWBBData().getTotalScoreAllModes(), player.getGameBank().getAwardCount("achievement_scoredpoints_10k"));
		assertEquals(1, player.getGameBank().getAwardCount("achievement_gamesplayed_10"));

		// Menu ends the process (refused here, as the OS would end it) and its alarm reopens home
		Player.NoExit.during(() -> click(R.id.gotomenu));
		Player.alarm().send();
		host.settle();
		assertTrue(host.current() instanceof MWBBHomeScreenActivity);
		int coins = player.getGameBank().getCoins();
		assertTrue(coins >= 10000);

		// the shop's second page: buy a Rolex with the coins won
		click(R.id.home_shop);
		Steps.flipNext(host);
		ViewFlipper flipper = host.current().findViewById(R.id.shopItemsflipper);
		for (View v : flipper.getCurrentView().getTouchables()) {
			if (v.getTag() instanceof ShopItem && ((ShopItem) v.getTag()).getInternalId() == 7) v.performClick();
		}
		host.idle(1000);
		click(R.id.shopdialog_buy);
		assertEquals("You have just spent $10000 to buy a Rolex. You are left with $" + (coins - 10000) + ".",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Score owned = scoreloop.getScores().get(1);
		assertEquals(1, owned.getResult().intValue());
		assertEquals(6, owned.getMode().intValue());
		assertEquals(1, player.getGameBank().getAwardCount("achievement_shopper_100"));
		assertFalse(player.getGameBank().isAwardAchieved("achievement_shopper_100"));
		click(R.id.cancel_shopitem);
		host.current().onBackPressed();
		host.idle(1000);

		// the entry screen lists them under its banner; the new user's terms of service are pending
		Activity entry = click(R.id.home_leaderboard);
		assertEquals(Arrays.asList("Leaderboard", "Leaderboard 6: 1", "Player", played.getResult().intValue() + " in Quick Match(30 sec)", "Award: achievement_multiplierscored_4x",
				"Award: achievement_scoredpoints_10k", "Award: achievement_modeplayed_qm30_3stars"), texts(entry));
		assertTrue(((ViewGroup) entry.findViewById(R.id.sl_bottom_ad)).getChildAt(0) instanceof AdView);
		assertEquals(TermsOfService.Status.PENDING, scoreloop.getSession().getUsersTermsOfService().getStatus());
		// a failed ad is retried in place of the next refresh; none is left once the screen closes
		Steps.adFails(entry);
		assertEquals(1, Steps.adRefreshes(entry));
		entry.onBackPressed();
		host.idle(500);
		assertEquals(0, Steps.adRefreshes(entry));

		// rejected while offline (and so flagged), pending again once online
		NetworkInfo online = ((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		assertEquals(TermsOfService.Status.REJECTED, leaderboard(null));
		assertTrue(player.getMWBBData().getTOS());
		assertEquals(TermsOfService.Status.PENDING, leaderboard(online));
		assertFalse(player.getMWBBData().getTOS());

		// MWBBLeaderboardActivity: leaderboard 3 only
		Activity lb = host.start(new Intent(Host.app(), MWBBLeaderboardActivity.class));
		assertEquals(Arrays.asList("Leaderboard 3"), texts(lb));
	}
}

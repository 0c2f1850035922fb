package com.zalveren.mwbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalveren.mwbb.data.MWBBActivity;
import com.zalveren.mwbb.game.GameScreen;
import com.zalveren.mwbb.game.Player;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import studio.StudioServer;

/**
 * The shop's pages and item screen (buy, equip, games left, counted items, refused level
 * unlock), then a quick match that the equipped items act on.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobTest {

	private final Host host = new Host();
	private final Player p = new Player(host);

	@Test
	public void shopItemsActInTheNextGame() throws Exception {
		// The studio server is started before launch so the app's config request gets an answer.
		StudioServer.start();
		Activity home = host.launchHome();
		// coins set through the app's bank before the shop opens: earning 15000 by play would take many games
		((MWBBActivity) home).getGameBank().addCoins(15000);
		Activity shop = host.click(R.id.home_shop, 500);
		assertEquals("15000", text(shop, R.id.shopHudCoins));
		// Four items per page, in this order, on the first page.
		assertEquals(List.of("Trajectory", "2x Multiplier", "3x Multiplier", "4x Multiplier"), page(shop));

		Activity item = open(shop, "2x Multiplier");
		assertEquals("Buy: $2000", text(item, R.id.shopdialog_buy));
		assertFalse(item.findViewById(R.id.shopdialog_equip).isEnabled());
		item.findViewById(R.id.shopdialog_buy).performClick();
		// 15000 - 2000 leaves 13000.
		assertEquals("You have just spent $2000 to buy a 2x Multiplier. You are left with $13000.", ShadowToast.getTextOfLatestToast());
		// A bought multiplier starts with 3 games; the match below takes it to 2.
		assertEquals("Games Left: 3", text(item, R.id.shopItemOwnStatus));
		// Buy stays disabled while the item is owned.
		assertFalse(item.findViewById(R.id.shopdialog_buy).isEnabled());
		item.findViewById(R.id.shopdialog_equip).performClick();
		assertEquals("Unequip", text(item, R.id.shopdialog_equip));
		item.findViewById(R.id.shopdialog_equip).performClick();
		assertEquals("Equip", text(item, R.id.shopdialog_equip));
		// The third click leaves it equipped, so the match below uses it.
		item.findViewById(R.id.shopdialog_equip).performClick();
		close(shop, item);
		// Exactly one ad refresh is queued while the shop is open; once it is closed none should
		// be.
		assertEquals("one ad loop", 1, Steps.adRefreshes(shop));
		assertEquals("13000", text(shop, R.id.shopHudCoins));
		assertEquals(View.VISIBLE, itemView(shop, "2x Multiplier").findViewById(R.id.shopitem_status_owned).getVisibility());
		assertEquals(View.VISIBLE, itemView(shop, "2x Multiplier").findViewById(R.id.shopitem_status_equiped).getVisibility());

		Steps.flipNext(host);
		assertEquals(List.of("No Sliders", "Extra Time", "Level Unlock", "Rolex"), page(shop));
		item = open(shop, "Extra Time");
		item.findViewById(R.id.shopdialog_buy).performClick();
		item.findViewById(R.id.shopdialog_equip).performClick();
		assertEquals("Unequip", text(item, R.id.shopdialog_equip));
		close(shop, item);

		// every level already unlocked (clearing them all by play is out of reach here)
		MWBBActivity app = (MWBBActivity) shop;
		// Achieved levels of one less than those available already counts as all unlocked.
		app.getMWBBData().setAchievedLevels(app.getLevelController().getLevelsAvailable() - 1);
		item = open(shop, "Level Unlock");
		item.findViewById(R.id.shopdialog_buy).performClick();
		assertEquals("No more Levels to unlock! You have unlocked all " + app.getLevelController().getLevelsAvailable() + " levels.",
				ShadowToast.getTextOfLatestToast());
		// The refused unlock took nothing: 13000 less Extra Time's 3000 leaves 10000.
		assertEquals(10000, app.getGameBank().getCoins());
		close(shop, item);

		item = open(shop, "Rolex");
		item.findViewById(R.id.shopdialog_buy).performClick();
		// This purchase is confirmed in an alert dialog rather than a toast, and it spends all
		// 10000.
		assertEquals("You have just spent $10000 to buy a Rolex. You are left with $0.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(text(item, R.id.shopItemDesc).startsWith("You own 1 Rolex(s)"));
		assertEquals("1", text(item, R.id.shopitem_status_validity));
		close(shop, item);
		// The shop's own view shows the new count only because close() hands it the item screen's
		// result.
		assertEquals("1", text(itemView(shop, "Rolex"), R.id.shopitem_status_validity));

		Steps.flipNext(host);
		item = open(shop, "Pendant");
		item.findViewById(R.id.shopdialog_buy).performClick();
		// With 0 coins left, the buy is refused.
		assertEquals("Not Enough Coins to Buy!", ShadowToast.getTextOfLatestToast());
		close(shop, item);
		shop.onBackPressed();
		host.idle(500);
		assertEquals("no ad refresh once closed", 0, Steps.adRefreshes(shop));

		// a quick match of 30 s: the first Play offers the tutorial, which is declined
		host.click(R.id.home_play, 100);
		host.click(R.id.button_playtutorial_no, 600);
		host.click(R.id.play_quickmatch, 600);
		GameScreen game = p.surface();
		host.idle(100);
		host.click(R.id.time30sec, 600);
		host.click(R.id.continuetogame2, 4000);
		// The x2 comes from the equipped multiplier and the +10 sec from the equipped Extra Time.
		assertEquals(" x2 ", text(game, R.id.multiplierView));
		assertEquals("+10 sec", text(game, R.id.timeGainedView));

		// a plain basket (no bonus, no move sampled) pays 60 points at the base factor 2
		p.swipe(160, 400, 170, 280, -1, 100);
		// The score text keeps its leading space.
		assertEquals(" 120", text(game, R.id.points_gamescreen));

		// the extra 10 s: the game goes on after its 30 s and ends 10 s later
		ViewGroup summary = (ViewGroup) game.findViewById(R.id.gamescreen_summarydialog);
		// 31 s is just past the plain 30 s, and no summary is shown yet.
		host.idle(31000);
		assertEquals(0, summary.getChildCount());
		// At 41 s the extra time is over and the summary is shown.
		host.idle(10000);
		assertEquals(1, summary.getChildCount());

		// back to the shop: the game took one use off the multiplier
		Player.NoExit.during(() -> host.click(R.id.gotomenu, 600));
		host.current().onBackPressed();
		host.idle(500);
		shop = host.click(R.id.home_shop, 500);
		item = open(shop, "2x Multiplier");
		// One game took it from 3 to 2, and it stays equipped.
		assertEquals("Games Left: 2", text(item, R.id.shopItemOwnStatus));
		assertEquals("Unequip", text(item, R.id.shopdialog_equip));
	}

	/** The names of the items on the shop's current page. */
	private static List<String> page(Activity shop) {
		// The current page is taken to hold rows, each row holding item views; names come row by
		// row.
		ViewGroup screen = (ViewGroup) ((ViewFlipper) shop.findViewById(R.id.shopItemsflipper)).getCurrentView();
		List<String> names = new ArrayList<>();
		for (int r = 0; r < screen.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) screen.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++) names.add(text(row.getChildAt(i), R.id.shopitem_name));
		}
		return names;
	}

	/** The view of the named item on the shop's current page. */
	private static View itemView(Activity shop, String name) {
		ViewGroup screen = (ViewGroup) ((ViewFlipper) shop.findViewById(R.id.shopItemsflipper)).getCurrentView();
		for (int r = 0; r < screen.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) screen.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++) {
				if (text(row.getChildAt(i), R.id.shopitem_name).equals(name)) return row.getChildAt(i);
			}
		}
		// Failing here, rather than returning null, makes a misnamed item fail at the lookup.
		throw new AssertionError(name + " not on the page");
	}

	private Activity open(Activity shop, String name) throws Exception {
		itemView(shop, name).performClick();
		// The wait lets the item screen start; the screen now current is returned.
		return host.idle(300);
	}

	/** Closes the item screen; the OS's part that Host leaves out, its result to the shop, is played here. */
	private void close(Activity shop, Activity item) throws Exception {
		item.findViewById(R.id.cancel_shopitem).performClick();
		host.idle(300);
		// Without this result the shop would not refresh its coins and item statuses.
		shadowOf(shop).receiveResult(item.getIntent(), shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}

/*
 * Plays career mode through the UI from the level grid's first tile. Level 1 shows its objective
 * and its tip near half time, and three high swishes clear it and stop the clock. The summary
 * shows 510 points, three stars and a new best, and these are saved. Next Level starts level 2,
 * which is left to time out, and Menu returns to the same menu. Tile 1 is then starred, tile 2
 * unlocked and tile 3 locked. Finally, with 29 levels achieved, Next Level after the last level
 * plays level 30 again.
 */
package com.zalveren.mwbb.game;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zalveren.mwbb.Host;
import com.zalveren.mwbb.MWBBPlayActivity;
import com.zalveren.mwbb.R;
import com.zalveren.mwbb.Steps;
import com.zalveren.mwbb.data.LevelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Career levels from the level grid: objectives, tip, level cleared, next level, time up. */
@RunWith(RobolectricTestRunner.class)
public class CareerJobTest {

	@Test
	public void career() throws Exception {
		Host host = new Host();
		MWBBPlayActivity menu = (MWBBPlayActivity) host.start(new Intent(Host.app(), MWBBPlayActivity.class));
		Player p = new Player(host);
		host.click(R.id.play_career, 500);
		GridView grid = menu.findViewById(R.id.gamelevelselectview);
		// Position 0 is level 1.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		host.settle();
		GameScreen game = p.surface();
		assertEquals("1", p.text(R.id.level_value));
		assertEquals("Score 3 baskets", objective(p, 0).getText().toString());
		p.countdown(R.id.continuetogame);

		// Waits up to 35 s for the tip.
		p.until(() -> p.shown(R.id.gameTip), 35000);
		String half = p.text(R.id.countdown_gamescreen);
		// The tip is expected with 27 to 30 s left on level 1's 60 s clock, around half time.
		assertTrue(half, half.matches("00:(2[7-9]|30)"));
		assertEquals("TIP: Swipe up from the ball towards the hoop to shoot.", p.text(R.id.gameTip));
		p.swipe(0, 300, false); // high shot and swish: 150
		p.swipe(0, 300, false);
		assertFalse(p.shown(R.id.gotonextlevel));
		p.swipe(0, 300, false); // third basket, a Dolphin combo: 150 + 60
		assertEquals("Score 3 baskets", p.text(R.id.objective_item_text)); // the objective's toast
		assertTrue(p.shown(R.id.gotonextlevel)); // Level Cleared!
		assertEquals(1, game.getMWBBData().getAchievedLevels());
		int left = GameScreen.gameTimeLeft; // the clock stops
		String clock = p.text(R.id.countdown_gamescreen);
		host.idle(2000);
		assertEquals(clock, p.text(R.id.countdown_gamescreen));

		host.click(R.id.gotonextlevel, 1000); // End Level: the summary
		// 150 + 150 + 210 from the three swipes gives 510.
		assertEquals("510", p.text(R.id.pointsvalue));
		assertEquals("3", p.text(R.id.basketsvalue));
		assertTrue(p.shown(R.id.gamedialog_star_c)); // 510 of 240 points: three stars
		assertTrue(p.shown(R.id.summarybadge_newbest));
		LevelItem level1 = game.getLevelController().getLevelData(1);
		assertEquals(510, level1.getBestScore());
		// The best time is the time taken in ms: 60000 minus the time left when the level cleared.
		assertEquals(60000 - left, level1.getBestTime());
		// Reads the saved JSON straight from shared preferences. The "" fallback makes a missing
		// save fail the assertion below instead of throwing.
		String saved = Host.app().getSharedPreferences("_SurrogateActivityFile_", 0).getString("_SurrogateActivityFile_", "");
		assertTrue(saved.contains("\"bestScore\":510"));

		host.click(R.id.gotonextlevel, 2000); // Next Level
		assertEquals("2", p.text(R.id.level_value));
		assertEquals("Score 5 baskets", objective(p, 0).getText().toString());
		p.countdown(R.id.continuetogame);
		// Level 2 needs 5 baskets and none are shot, so the 65 s wait ends on Time Up's Replay.
		p.until(() -> p.shown(R.id.replay), 65000); // Time Up!
		host.click(R.id.replay, 2000);
		assertEquals("Score 5 baskets", objective(p, 0).getText().toString());
		// Menu is clicked inside Player.NoExit.during, and the status it captures must be 2.
		assertEquals(2, Player.NoExit.during(() -> host.click(R.id.gotomenu, 1000)).status);

		assertSame(menu, host.current());
		host.click(R.id.play_career, 500);
		// Only level 1 was cleared, so level 2 is open and level 3 still locked.
		assertTrue(grid.getChildAt(0).findViewById(R.id.levelicon_star).isShown());
		assertFalse(grid.getChildAt(1).findViewById(R.id.levelicon_lock).isShown());
		assertTrue(grid.getChildAt(2).findViewById(R.id.levelicon_lock).isShown());

		// the last level (all unlocked, as the shop's Level Unlock does): Next Level plays it again
		menu.getMWBBData().setAchievedLevels(29);
		Steps.back(menu);
		host.click(R.id.play_career, 500);
		// Opening the grid scrolls it so that the last tile, position 29, is visible.
		assertEquals(29, grid.getLastVisiblePosition()); // scrolled to it
		// Position 29 is level 30; no view is passed.
		grid.performItemClick(null, 29, 0);
		host.settle();
		p.surface();
		p.countdown(R.id.continuetogame);
		// At most 20 shots, so the loop ends even if the level never clears.
		for (int i = 0; i < 20 && !p.shown(R.id.gotonextlevel); i++) p.swipe(0, 300, false);
		// The first click opens the summary, the second is Next Level; with no level after 30, it
		// plays 30 again.
		host.click(R.id.gotonextlevel, 1000);
		host.click(R.id.gotonextlevel, 2000);
		assertEquals("30", p.text(R.id.level_value));
	}

	/**
	 * Returns the text view of the i-th objective row in the current activity's objective list.
	 */
	private static TextView objective(Player p, int i) {
		ViewGroup list = p.host.current().findViewById(R.id.gameobjtext_container);
		return list.getChildAt(i).findViewById(R.id.objective_item_text);
	}
}

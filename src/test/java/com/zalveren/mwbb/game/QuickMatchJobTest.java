package com.zalveren.mwbb.game;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import com.zalveren.mwbb.Host;
import com.zalveren.mwbb.MWBBPlayActivity;
import com.zalveren.mwbb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A quick match from the play menu, its summary, replay and menu. */
@RunWith(RobolectricTestRunner.class)
public class QuickMatchJobTest {

	@Test
	public void quickMatch() throws Exception {
		Host host = new Host();
		host.start(new Intent(Host.app(), MWBBPlayActivity.class));
		Player p = new Player(host);
		host.click(R.id.play_quickmatch, 100);
		p.surface();
		host.click(R.id.time30sec, 600);
		assertEquals("30 Sec", p.text(R.id.mode_value));
		assertEquals("0", p.text(R.id.bestscore_value));
		p.countdown(R.id.continuetogame2);
		// After the 5 s countdown, the 30 s clock shows between 20 and 29 s.
		assertTrue(p.text(R.id.countdown_gamescreen).matches("00:2[0-9]"));

		p.swipe(0, 300, false); // high shot and swish: 60 + 30 + 60
		assertEquals("150", p.text(R.id.points_gamescreen));
		assertEquals("+150", p.text(R.id.addedPointsView));
		// The 1750 ms gained is shown cut to one decimal place.
		assertEquals("+1.7 s", p.text(R.id.timeGainedView));
		p.swipe(15, 200, false); // plain basket
		p.swipe(30, 200, false); // bank shot, third basket in a row: x2 from the next one
		// The bank shot adds 80: 290 − 150 − 60.
		assertEquals("290", p.text(R.id.points_gamescreen));
		assertEquals("x2", p.text(R.id.multiplierView));
		p.swipe(0, 300, true); // high shot, rocket and swish, at x2: 380
		p.swipe(0, 300, true);
		p.swipe(0, 300, true); // the third in a row: a Cheetah combo (+100), still at x2
		// 290 + 3 × 380 + 2 × 100 = 1630; the combo bonus is doubled too.
		assertEquals("1630", p.text(R.id.points_gamescreen));
		assertEquals("6", p.text(R.id.gamescreen_sucballs));
		// An air ball scores nothing and adds no basket.
		p.swipe(30, 60, false); // air ball
		assertEquals("1630", p.text(R.id.points_gamescreen));
		assertEquals("6", p.text(R.id.gamescreen_sucballs));

		// the clock runs out, then the 12.75 s gained are played
		p.until(() -> p.shown(R.id.summaryButtonsLayout), 50000);
		assertEquals("1630", p.text(R.id.pointsvalue));
		assertEquals("1630", p.text(R.id.coinsvalue));
		assertEquals("6", p.text(R.id.basketsvalue));
		// The 12.75 s gained is shown in whole seconds.
		assertEquals("12", p.text(R.id.timegainvalue));
		assertEquals("30 Sec", p.text(R.id.level_value));
		// 1630 of 5000 points is one star.
		assertTrue(p.shown(R.id.gamedialog_star_a)); // 1630 of 5000 points: one star
		assertFalse(p.shown(R.id.gamedialog_star_b));
		assertTrue(p.shown(R.id.summarybadge_newbest));

		// Replay, here a 2 min match; Menu leaves the game
		host.click(R.id.replay, 2000);
		host.click(R.id.time2min, 600);
		assertEquals("120 Sec", p.text(R.id.mode_value));
		assertEquals("02:00", p.text(R.id.countdown_gamescreen));
		// Best scores are kept per match length; the 2 min match has none yet.
		assertEquals("0", p.text(R.id.bestscore_value));
		assertEquals(2, Player.NoExit.during(() -> host.click(R.id.gotomenu2, 600)).status);
		assertTrue(host.current() instanceof MWBBPlayActivity);

		// the next 30 s match shows the best score
		host.click(R.id.play_quickmatch, 100);
		p.surface();
		host.click(R.id.time30sec, 600);
		assertEquals("1630", p.text(R.id.bestscore_value));
	}
}

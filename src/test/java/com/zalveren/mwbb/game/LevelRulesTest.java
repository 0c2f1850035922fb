/*
 * Checks level rules at three layers. MWBBLevelController reads a hand-written Levels JSON. A
 * career level 10 game is driven through ballReached, and its private star grading is checked.
 * MWCountDownTimer's events are checked on a main looper advanced by hand. The star helper writes
 * private fields and calls getGameStars by reflection, so renaming starParam, starParamVal,
 * levelCompletedInTime or getGameStars breaks it at run time.
 */
package com.zalveren.mwbb.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalveren.mwbb.Host;
import com.zalveren.mwbb.R;
import com.zalveren.mwbb.data.LevelItem;
import com.zalveren.mwbb.data.MWBBGlobalData.GameStars;
import com.zalveren.mwbb.data.MWBBGlobalData.ShotType;
import com.zalveren.mwbb.data.MWBBLevelController;
import com.zalveren.mwbb.game.events.GameEventListener;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Level data, level targets and stars, and the game clock's events. */
@RunWith(RobolectricTestRunner.class)
public class LevelRulesTest {

	@Test
	public void levelData() throws Exception {
		// Single quotes are swapped for double quotes to make valid JSON. The entries are Level1,
		// Level3, Level3, so no Level2 follows Level1.
		JSONObject levels = new JSONObject(("{'Levels':[{'Level1':{'TIME':50000,'starParam':'STAR_TIME','STAR_TIME':30000,"
				+ "'bestScore':0,'bestTime':6000000,'TIP':'Aim','objs':[{'setobj':[{'C':'B_HGH','B_HGH':3,'msg':'Score 3 high shots'},"
				+ "{'C':'B_SWH','B_SWH':2,'msg':'2 swishes'}]},{'setobj':[{'C':'SUC_BKT','SUC_BKT':8,'msg':'Score 8 baskets'}]}]}},"
				+ "{'Level3':{}},{'Level3':{}}]}").replace('\'', '"'));
		MWBBLevelController levelController = new MWBBLevelController(levels);
		assertEquals(1, levelController.getLevelsAvailable()); // reading stops at an entry out of order
		LevelItem level = levelController.getLevelData(1);
		assertEquals(50000, level.getMaxTime());
		assertEquals(30000, level.getStarParamVal());
		assertEquals("Aim", level.getLevelTip());
		// Each setobj becomes one objective: its messages are joined with " or ", so either rule
		// in the set meets it.
		assertEquals(Arrays.asList("Score 3 high shots or 2 swishes", "Score 8 baskets"), level.getObjectivesArray());
		Map<String, Integer> set0 = new Hashtable<>();
		set0.put("B_HGH", 3);
		set0.put("B_SWH", 2);
		// A rule set maps each rule id to its count; the C and msg keys are not part of it.
		assertEquals(set0, level.getRulesSetArray().get(0));
		level.setBestScore(700);
		level.setBestTime(25000);
		// A second controller built from the same levels object reads 700 and 25000, so the
		// setters' values outlive the first LevelItem.
		LevelItem reread = new MWBBLevelController(levels).getLevelData(1);
		assertEquals(700, reread.getBestScore());
		assertEquals(25000, reread.getBestTime());
	}

	@Test
	public void targetsAndStars() throws Exception {
		Host host = new Host();
		Player p = new Player(host);
		// gameType 1 is the career mode that the level grid starts.
		host.start(new Intent(Host.app(), GameScreen.class).putExtra("gameType", 1).putExtra("level", 10));
		GameScreen game = p.surface();
		p.countdown(R.id.continuetogame);
		// level 10: 3 high shots or 3 swishes; and 8 baskets
		for (int i = 0; i < 3; i++) game.ballReached(true, new ArrayList<>(Arrays.asList(ShotType.SWISH_SHOT)));
		assertEquals("Score 3 high shots or 3 swishes", p.text(R.id.objective_item_text));
		View toast = game.findViewById(R.id.objective_item_text);
		// Four plain baskets bring the total to 7, one short of 8.
		for (int i = 0; i < 4; i++) game.ballReached(true, new ArrayList<>());
		assertSame(toast, game.findViewById(R.id.objective_item_text)); // a met objective is told once
		assertFalse(p.shown(R.id.gotonextlevel));
		// The eighth basket meets the last objective, which clears the level and records level 10
		// as achieved.
		game.ballReached(true, new ArrayList<>());
		assertEquals("Score 8 baskets", p.text(R.id.objective_item_text));
		assertTrue(p.shown(R.id.gotonextlevel));
		assertEquals(10, game.getMWBBData().getAchievedLevels());

		// stars: the share of the points target, or of the target time over the time taken
		ReflectionHelpers.setField(game, "starParamVal", 1000);
		assertEquals(Arrays.asList(GameStars.THREE_STARS, GameStars.TWOS_STARS, GameStars.ONE_STAR, GameStars.NO_STARS),
				stars(game, "STAR_POINTS", "POINTS", 1000, 700, 400, 250));
		// For time the ratio is target over time taken: 1000/900 ≈ 1.11, 1000/1500 ≈ 0.67, 0.4 and
		// 0.25.
		assertEquals(Arrays.asList(GameStars.THREE_STARS, GameStars.TWOS_STARS, GameStars.ONE_STAR, GameStars.NO_STARS),
				stars(game, "STAR_TIME", null, 900, 1500, 2500, 4000));
	}

	/**
	 * For each value, writes it as POINTS progress when points is non-null, otherwise as
	 * levelCompletedInTime, then grades it.
	 */
	private static List<GameStars> stars(GameScreen game, String param, String points, int... values) {
		ReflectionHelpers.setField(game, "starParam", param);
		List<GameStars> stars = new ArrayList<>();
		for (int v : values) {
			if (points != null) game.getLevelController().achievedLevelProgress.put(points, v);
			else ReflectionHelpers.setField(game, "levelCompletedInTime", v);
			stars.add(ReflectionHelpers.callInstanceMethod(game, "getGameStars"));
		}
		return stars;
	}

	@Test
	public void clockEvents() throws Exception {
		List<String> events = new ArrayList<>();
		// The proxy records the name of each listener method the timer calls, in order.
		GameEventListener listener = (GameEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {GameEventListener.class}, (proxy, m, args) -> events.add(m.getName()));
		TextView clock = new TextView(Host.app());
		// A 10 s timer with 1 s ticks; the last argument, a 10 s game length, is what enables the
		// half-time tip.
		new MWCountDownTimer(10000, 1000, clock, listener, 10000).start();
		run(5000);
		assertEquals(Arrays.asList("postTimeToShowTip"), events); // at half time
		// 6 s have passed and 4 s are left, so the last-5-seconds event fires here.
		run(1000);
		assertEquals(Arrays.asList("postTimeToShowTip", "postLast5SecLeft"), events);
		run(4000);
		assertEquals(Arrays.asList("postTimeToShowTip", "postLast5SecLeft", "postTimerEvent"), events);
		assertEquals("00:00", clock.getText().toString());

		// without a game length there is no tip; gained time still to come counts as time left
		events.clear();
		// The gained time is a static field, so it must be reset at the end or it leaks into other
		// tests.
		GameScreen.timegainedtobeaddedtothecounter = 3000;
		new MWCountDownTimer(10000, 1000, clock, listener).start();
		// 2 s on the timer plus 3 s gained reads 00:05, and no last-5 event has fired yet.
		run(8000);
		assertEquals("00:05", clock.getText().toString());
		assertEquals(Arrays.asList(), events);
		// 1 + 3 = 4 s left, under 5, so the event fires now.
		run(1000);
		assertEquals(Arrays.asList("postLast5SecLeft"), events);
		GameScreen.timegainedtobeaddedtothecounter = 0;
	}

	private static void run(long ms) {
		// Advances Robolectric's main looper by ms, running every timer callback that falls due in
		// that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}

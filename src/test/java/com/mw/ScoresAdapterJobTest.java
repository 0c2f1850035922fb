/*
 * Checks two things. Scores handed to the Scoreloop client reappear as rows formatted by the
 * game's adapter in the leaderboard entry screen opened from the home screen. LogPrint.print
 * writes its text to System.out in chunks of at most 1024 characters, one line each, and returns
 * the same string.
 */
package com.mw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.server.LogPrint;
import com.scoreloop.client.android.ui.EntryScreenActivity;
import com.scoreloop.client.android.ui.R;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.zalveren.mwbb.Host;
import com.zalveren.mwbb.MWBBHomeScreenActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import studio.StudioServer;

/** The game's score rows (MWBBScoresAdapter) in the Scoreloop leaderboard screen; LogPrint. */
@RunWith(RobolectricTestRunner.class)
public class ScoresAdapterJobTest {

	@Test
	public void scoreRowsInTheLeaderboardScreen() throws Exception {
		StudioServer.start();
		// scores Scoreloop holds: a career level, then quick matches of 30 s, 1 min and 2 min
		score(350, 4, 4, 1);
		score(120, -1, 0, 2);
		score(200, -2, 0, 3);
		score(480, -3, 0, 4);
		Host host = new Host();
		Activity a = host.launchHome();
		assertTrue(a instanceof MWBBHomeScreenActivity);
		// Lets the home screen settle before its leaderboard button is clicked.
		host.idle(1000);
		a.findViewById(com.zalveren.mwbb.R.id.home_leaderboard).performClick();
		host.settle();
		assertTrue(host.current() instanceof EntryScreenActivity);
		List<String> rows = new ArrayList<>();
		ViewGroup list = host.current().findViewById(R.id.sl_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Only children holding a score result view count as score rows; any other child of
			// the list is skipped.
			if (row.findViewById(R.id.sl_list_item_score_result) != null)
				rows.add(LeaderBoardLibJobTest.text(row.findViewById(R.id.sl_list_item_score_title)) + ": "
						+ LeaderBoardLibJobTest.text(row.findViewById(R.id.sl_list_item_score_result)));
		}
		assertEquals("[Player: 350 in level 4(Career), Player: 120 in Quick Match(30 sec), "
				+ "Player: 200 in Quick Match(1 Min), Player: 480 in Quick Match(2 Mins)]", rows.toString());
	}

	private static void score(double result, double minor, int level, int mode) {
		Score s = new Score(result);
		s.setMinorResult(minor);
		s.setLevel(level);
		s.setMode(mode);
		// Each score goes through onGamePlayEnded, the path a finished game takes.
		ScoreloopManagerSingleton.getImpl().onGamePlayEnded(s);
	}

	@Test
	public void logPrintPrintsChunksOf1024() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes everything printed reach the buffer before System.out is restored.
		System.setOut(new PrintStream(printed, true));
		// 2500 characters: two full chunks of 1024 and a last one of 452, each ending on its own
		// line.
		String text = "a".repeat(1024) + "b".repeat(1024) + "c".repeat(452);
		try {
			// assertSame requires the very instance passed in to be returned.
			assertSame(text, LogPrint.print(text));
			// Exactly 1024 characters print as one line, and an empty string prints nothing, so
			// the expected output ends right after the d's.
			LogPrint.print("d".repeat(1024));
			LogPrint.print("");
		} finally {
			System.setOut(out);
		}
		// Built with the platform separator, as println ends each chunk.
		String nl = System.lineSeparator();
		assertEquals("a".repeat(1024) + nl + "b".repeat(1024) + nl + "c".repeat(452) + nl + "d".repeat(1024) + nl, printed.toString());
	}
}

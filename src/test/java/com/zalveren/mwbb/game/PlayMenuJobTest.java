/*
 * Drives MWBBPlayActivity's buttons. With level 1 cleared at 300 points, Career switches to a
 * 30-tile grid. A locked tile only toasts, Back returns to the mode buttons, and an open tile
 * starts GameScreen with the chosen level. Quick match, tutorial, help and share each open the
 * expected activity, which p.close reads back. The ad refresh count checks that leaving for Help
 * after a failed ad starts no second refresh loop.
 */
package com.zalveren.mwbb.game;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ViewSwitcher;

import com.zalveren.mwbb.Host;
import com.zalveren.mwbb.MWBBHelpActivity;
import com.zalveren.mwbb.MWBBPlayActivity;
import com.zalveren.mwbb.MWBBShareActivity;
import com.zalveren.mwbb.R;
import com.zalveren.mwbb.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The play menu and its career level grid. */
@RunWith(RobolectricTestRunner.class)
public class PlayMenuJobTest {

	@Test
	public void playMenu() throws Exception {
		Host host = new Host();
		MWBBPlayActivity menu = (MWBBPlayActivity) host.start(new Intent(Host.app(), MWBBPlayActivity.class));
		Player p = new Player(host);
		// a player who cleared level 1 with 300 points (its star needs 240)
		menu.getMWBBData().setAchievedLevels(1);
		menu.getLevelController().getLevelData(1).setBestScore(300);

		host.click(R.id.play_career, 500);
		ViewSwitcher switcher = menu.findViewById(R.id.play_modeselect_viewswitcher);
		// Child 1 of the switcher is the level grid, and child 0 holds the mode buttons.
		assertEquals(1, switcher.getDisplayedChild());
		GridView grid = menu.findViewById(R.id.gamelevelselectview);
		assertEquals(30, grid.getCount());
		assertTrue(grid.getChildAt(0).findViewById(R.id.levelicon_star).isShown());
		assertFalse(grid.getChildAt(1).findViewById(R.id.levelicon_lock).isShown());
		assertTrue(grid.getChildAt(1).findViewById(R.id.levelValue).isShown());
		assertTrue(grid.getChildAt(2).findViewById(R.id.levelicon_lock).isShown());

		// Position 2 is level 3; only level 1 is achieved, so it is locked.
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		host.settle();
		assertEquals("This level is locked. Clear the levels before it first.", ShadowToast.getTextOfLatestToast());
		assertSame(menu, host.current());

		// Back leaves the grid, not the menu
		Steps.back(menu);
		host.settle();
		assertEquals(0, switcher.getDisplayedChild());
		assertFalse(menu.isFinishing());

		host.click(R.id.play_career, 500);
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		host.settle();
		// Position 1 starts level 2 in gameType 1, career.
		Intent game = p.close(GameScreen.class);
		assertEquals(1, game.getIntExtra("gameType", -1));
		assertEquals(2, game.getIntExtra("level", -1));
		// Starting a game also switches the menu back to the mode buttons.
		assertEquals(0, switcher.getDisplayedChild());

		host.click(R.id.play_quickmatch, 100);
		// Quick match is gameType 0 and the tutorial is gameType 2.
		assertEquals(0, p.close(GameScreen.class).getIntExtra("gameType", -1));
		host.click(R.id.play_tutorial, 100);
		assertEquals(2, p.close(GameScreen.class).getIntExtra("gameType", -1));
		Steps.adFails(menu);
		assertEquals(1, Steps.adRefreshes(menu));
		host.click(R.id.play_help, 100);
		p.close(MWBBHelpActivity.class);
		assertEquals("one ad loop", 1, Steps.adRefreshes(menu));
		host.click(R.id.play_share, 100);
		p.close(MWBBShareActivity.class);
		assertSame(menu, host.current());
	}
}

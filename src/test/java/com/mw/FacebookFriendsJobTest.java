package com.mw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.mw.activity.FBCallBack;
import com.mw.activity.ShareOnFacebook;
import com.mw.commonutils.MWDeviceGlobals;
import com.zalveren.mwbb.Host;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** ShareOnFacebook.initialiseAndReturn's friends query for a caller screen. */
@RunWith(RobolectricTestRunner.class)
public class FacebookFriendsJobTest {

	/** A screen of a caller: it gets the friends list (or the failed login) back. */
	public static class Caller extends Activity implements FBCallBack {
		/**
		 * Copy-on-write, because the callbacks add from the request's thread while the test thread
		 * reads the list.
		 */
		final List<String> told = new CopyOnWriteArrayList<>();

		public void friendsData(String data) {
			told.add("friends " + data);
		}

		public void loginFailed() {
			told.add("login failed");
		}
	}

	@Test
	public void friendsQuery() throws Exception {
		Host host = new Host();
		Caller caller = (Caller) host.start(new Intent(Host.app(), Caller.class));
		// no session yet: the login screen opens; logging in sends the query and closes it
		new ShareOnFacebook().initialiseAndReturn(caller);
		host.settle();
		assertTrue(host.current() instanceof ShareOnFacebook);
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Log in to Facebook?", shadowOf(login).getMessage().toString());
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		// Logging in closes the login screen, which leaves the caller on top again.
		assertSame(caller, host.current());
		awaitTold(caller, 1);
		assertEquals("friends {\"data\":[]}", caller.told.get(0));
		// The id may be saved after the friends answer arrives, so this polls for up to about a
		// second (100 × 10 ms).
		for (int i = 0; i < 100 && !MWDeviceGlobals.config.has("#s_fbid_s#"); i++) Thread.sleep(10);
		assertEquals("100000000000001", MWDeviceGlobals.config.getString("#s_fbid_s#"));

		// the saved session: the query goes at once, with no login screen
		new ShareOnFacebook().initialiseAndReturn(caller);
		host.settle();
		assertSame(caller, host.current());
		awaitTold(caller, 2);
		assertEquals("friends {\"data\":[]}", caller.told.get(1));
	}

	/** The answers come on the request's own thread. */
	private static void awaitTold(Caller caller, int count) throws Exception {
		// Polls for up to about two seconds (200 × 10 ms). If the count is off, the assert prints
		// everything that was told.
		for (int i = 0; i < 200 && caller.told.size() < count; i++) Thread.sleep(10);
		assertEquals(caller.told.toString(), count, caller.told.size());
	}
}

package com.mw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mw.activity.MWLeaderBoard;
import com.mw.activity.R;
import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWDeviceGlobals;
import com.zalveren.mwbb.Host;
import com.zalveren.mwbb.data.MWBBActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import studio.StudioServer;

/** MWLeaderBoard for a caller that set MWActivity's leaderboard settings, against the studio server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded as the platform does
public class LeaderBoardLibJobTest {

	/** The picker's answer: the media row naming the picked picture's file. */
	public static class Pictures extends ContentProvider {
		/**
		 * Static, because Robolectric makes the provider instance; null means the pick has no
		 * media row.
		 */
		static String path;

		public boolean onCreate() { return true; }

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			// With no path the cursor has no rows, which the last pick in the test relies on.
			if (path != null) c.addRow(new Object[] { path });
			return c;
		}

		public String getType(Uri uri) { return "image/jpeg"; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void leaderboardForACaller() throws Exception {
		StudioServer.start();
		// another player, in another country, who took the name Ace and scored 300 points
		lb("uniq=Ace&uuid=other&appid=X");
		// The other player is in country zz, so the caller's country view holds only the caller.
		lb("un=Ace&put=Y&uuid=other&isocc=zz&scores=" + URLEncoder.encode("points<<>>300", "UTF-8"));
		callerSettings("http://configservice.example/lb?");
		Host host = new Host();
		MWLeaderBoard a = (MWLeaderBoard) host.start(new Intent(Host.app(), MWLeaderBoard.class));

		// no name yet: the name dialog; a taken name gets the server's suggestion
		nameDialog("Ace");
		waitFor(host, () -> text(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ldbd_info_view)).startsWith("The name is already used"));
		// The suggestion is the taken name with 1 added, already put into the field.
		assertEquals("Ace1", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.username_edit)).getText().toString());
		// null keeps the suggested Ace1.
		nameDialog(null);
		// a free name is kept, the scores are put, then the hall of fame: the best of each type
		waitFor(host, () -> a.findViewById(R.id.hof_gallery) != null);
		assertEquals("Ace1", MWDeviceGlobals.config.getString("##usnm##"));
		// The two players are the other player and the caller.
		assertEquals("Hall of Fame: 2 leaders among 2 players.", text(a.findViewById(R.id.msgView)));
		assertTrue(text(a.findViewById(R.id.hof_infoView)).startsWith("POINTS : ACE leads with 300"));

		// the points list, world-wide then in the player's country
		host.idle(200);
		// Tag "1" opens the points list; tag "0" below goes back to the hall of fame.
		a.findViewById(R.id.ldbd_gridview).findViewWithTag("1").performClick();
		waitFor(host, () -> text(a.findViewById(R.id.ldbd_rank_view)).equals("You Stand - 2/2"));
		host.idle(200);
		ListView list = a.findViewById(R.id.ldbd_listview);
		assertEquals("1 Ace 300", row(list, 0));
		// The caller's 120 comes from scores[1] in callerSettings.
		assertEquals("2 Ace1 120", row(list, 1));
		Button toggle = a.findViewById(R.id.ldbd_world_local_toggle);
		toggle.performClick();
		assertEquals("Country-Wise", toggle.getText().toString());
		waitFor(host, () -> text(a.findViewById(R.id.ldbd_rank_view)).equals("You Stand - 1/1"));
		host.idle(200);
		// Only the caller's row, since the other player is in country zz.
		assertEquals(1, list.getChildCount());
		assertEquals("1 Ace1 120", row(list, 0));

		// back to world-wide, hall of fame (kept answers): the player's own tile asks for a picture
		toggle.performClick();
		a.findViewById(R.id.ldbd_gridview).findViewWithTag("0").performClick();
		host.idle(200);
		Gallery g = a.findViewById(R.id.hof_gallery);
		assertEquals("Upload Your Pic", text(g.getAdapter().getView(1, null, g).findViewById(R.id.hof_item_tv)));
		g.performItemClick(null, 1, 1);
		host.settle();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// The started intent is a chooser; the actual request is its EXTRA_INTENT.
		Intent get = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("image/*", get.getType());

		// the host's part: a picture in the gallery, picked
		File jpg = new File(a.getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Pictures.path = jpg.getPath();
		// Registered under the authority that the picked URI names.
		Robolectric.buildContentProvider(Pictures.class).create("test.pictures");
		Intent picked = new Intent().setData(Uri.parse("content://test.pictures/images/7"));
		// the upload is made off the UI thread, as the platform refuses network calls on it
		Thread ui = Thread.currentThread();
		boolean[] uploadOnUi = { false };
		// The security manager sees every connect, so it can tell which thread opened the upload.
		System.setSecurityManager(new SecurityManager() {
			public void checkConnect(String name, int port) {
				if (Thread.currentThread() == ui && name.equals("upload-server.example")) uploadOnUi[0] = true;
			}
			// Allows everything else, including setting the manager back to null afterwards.
			public void checkPermission(Permission perm) {
			}
		});
		try {
			shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked);
			host.idle(200);
		} finally {
			// Removed even if the result throws, so later code runs without it.
			System.setSecurityManager(null);
		}
		assertFalse(uploadOnUi[0]);
		// cropped to 150 px in the player's tile, and uploaded
		ImageView im = g.getAdapter().getView(1, null, g).findViewById(R.id.hof_item_im);
		// The 300×200 picture shows as a 150 px wide tile.
		assertEquals(150, ((BitmapDrawable) im.getDrawable()).getBitmap().getWidth());
		waitFor(host, () -> {
			try {
				// The upload counts as done once the server has a non-empty picture for this
				// device's uuid.
				HttpURLConnection c = (HttpURLConnection) new URL("http://upload-server.example/img?uuid=test-device").openConnection();
				return c.getResponseCode() == 200 && c.getInputStream().readAllBytes().length > 0;
			} catch (Exception e) {
				return false;
			}
		});

		// a file that is no picture: the upload's error; a pick the provider has no row for: nothing
		File txt = new File(a.getCacheDir(), "notes.txt");
		try (FileOutputStream out = new FileOutputStream(txt)) {
			out.write("no picture".getBytes());
		}
		Pictures.path = txt.getPath();
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		host.idle(200);
		assertEquals("Unable to upload picture.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		Pictures.path = null;
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		host.idle(200);
		// With no row the pick is ignored and the screen stays open.
		assertFalse(a.isFinishing());
	}

	/** The name check with the server unreachable: the spinner goes, and the name dialog says why. */
	@Test
	public void nameCheckOffline() throws Exception {
		// Nothing answers on this host, so the name check fails.
		callerSettings("http://offline.example/lb?");
		Host host = new Host();
		host.start(new Intent(Host.app(), MWLeaderBoard.class));
		nameDialog("Ace");
		waitFor(host, () -> text(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ldbd_info_view)).startsWith("Please Check"));
		// The spinner is a separate ProgressDialog, so every dialog shown is checked.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse("spinner still shown", d instanceof ProgressDialog && d.isShowing());
		}
	}

	/** The caller's settings (ids as the app sets them), with no name chosen yet. */
	private static void callerSettings(String domain) {
		MWBBActivity.initDeviceGlobals();
		// A fresh config with no ##usnm##, so the screen opens with the name dialog.
		MWDeviceGlobals.config = new JSONObject();
		MWDeviceGlobals.UN = "";
		MWDeviceGlobals.UUID = "test-device";
		MWActivity.DOMAIN = domain;
		MWActivity.scoreTypes = new String[] { "fame", "points", "coins" };
		MWActivity.scoreTypeIms = new Integer[] { R.drawable.star_on, R.drawable.star_off, R.drawable.icon };
		// One score per type above: fame 0, points 120, coins 45.
		MWActivity.scores = new long[] { 0, 120, 45 };
		MWActivity.playStartDay = "20240301";
	}

	/** Types name (null keeps the suggestion) into the name dialog and presses Ok. */
	private static void nameDialog(String name) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please Choose a Display Name", shadowOf(d).getTitle().toString());
		if (name != null) ((EditText) d.findViewById(R.id.username_edit)).setText(name);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static String text(View tv) {
		return ((TextView) tv).getText().toString();
	}

	private static String row(ListView list, int i) {
		View v = list.getChildAt(i);
		return text(v.findViewById(R.id.ldbd_rank)) + " " + text(v.findViewById(R.id.ldbd_un)) + " " + text(v.findViewById(R.id.ldbd_score));
	}

	/** Another player's query to the leaderboard server. */
	private static void lb(String query) throws Exception {
		try (InputStream in = new URL("http://configservice.example/lb?" + query).openStream()) {
			in.readAllBytes();
		}
	}

	/** Moves the clock until the answers of the background requests are shown. */
	static void waitFor(Host host, BooleanSupplier shown) throws Exception {
		// Up to 100 rounds of a 20 ms sleep plus 100 ms of clock; the final assert reports a
		// timeout.
		for (int i = 0; i < 100 && !shown.getAsBoolean(); i++) {
			Thread.sleep(20);
			host.idle(100);
		}
		assertTrue(shown.getAsBoolean());
	}
}

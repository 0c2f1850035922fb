/*
 * Tests MWHttpConnection's callback contract against the studio server, and MWDeviceGlobals.MD5.
 * Each test starts the server and fetches through the shared cb. cb appends one line per answer to
 * told, so answers are checked by id and order. A fetch answers as text or as a byte array with
 * its length, depending on binary. Failures report a status code, and a connection stopped right
 * after fetch reports nothing.
 */
package com.mw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mw.commonutils.MWDeviceGlobals;
import com.mw.commonutils.MWHttpCallback;
import com.mw.commonutils.MWHttpConnection;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import studio.StudioServer;

/** The rules MWLeaderBoard and the image downloaders rest on: MWHttpConnection's answers, and MD5. */
@RunWith(RobolectricTestRunner.class)
public class HttpRulesTest {

	/** What the callbacks were told, in order, with the connection's id. */
	private final List<String> told = new ArrayList<>();
	/**
	 * Each callback writes one line led by the connection's id, so a test can check which request
	 * answered, in what form and in what order.
	 */
	private final MWHttpCallback cb = new MWHttpCallback() {
		public void connectionSuccessful(MWHttpConnection conn, String data) {
			told.add(conn.id + " text " + data);
		}

		public void connectionSuccessful(MWHttpConnection conn, byte[] data, int len) {
			// Only the first len bytes are decoded, so a buffer larger than the answer adds
			// nothing to the line.
			told.add(conn.id + " bytes " + len + " " + new String(data, 0, len));
		}

		public void connectionFailed(MWHttpConnection conn, int httpStatus, String message) {
			told.add(conn.id + " failed " + httpStatus);
		}
	};

	/**
	 * id and binary are set before fetch, so the answer comes back tagged and shaped by them.
	 */
	private void fetch(int id, String url, boolean binary) {
		MWHttpConnection c = new MWHttpConnection(url, cb);
		c.id = id;
		c.binary = binary;
		c.fetch();
	}

	/**
	 * Polls up to 200 times at 10 ms, idling the main looper each round so anything posted there
	 * runs; the count must match exactly, and the failure message lists what was told.
	 */
	private void await(int count) throws Exception {
		for (int i = 0; i < 200 && told.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(told.toString(), count, told.size());
	}

	@Test
	public void answersAsTextOrBytes() throws Exception {
		StudioServer.start();
		// The expected body is the server's own data file read as UTF-8, so the text answer must
		// equal it exactly.
		String config = new String(Files.readAllBytes(Paths.get(StudioServer.DATA_FILE)), "UTF-8");
		fetch(1, "http://config.example/config", false);
		fetch(2, "http://config.example/config", true);
		await(2);
		assertEquals("1 text " + config, told.get(0));
		assertEquals("2 bytes " + config.length() + " " + config, told.get(1));
	}

	@Test
	public void failuresAreReported() throws Exception {
		StudioServer.start();
		fetch(1, "http://config.example/nothing", false);
		// A missing path gives the server's 404, while a port nothing answers on gives -1 instead
		// of an HTTP code.
		fetch(2, "http://config.example:81/config", false);
		await(2);
		assertEquals("1 failed 404", told.get(0));
		assertEquals("2 failed -1", told.get(1));
	}

	@Test
	public void noAnswerAfterStop() throws Exception {
		StudioServer.start();
		MWHttpConnection c = new MWHttpConnection("http://config.example/config", cb);
		c.fetch();
		// Stopped right after fetch; fetch 2 shows later requests still work, and the extra sleep
		// and idle give a late answer from the stopped one time to arrive before the single line
		// is checked.
		c.stopAndCleanup();
		fetch(2, "http://config.example/config", false);
		await(1);
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, told.size());
		assertTrue(told.get(0).startsWith("2 text"));
	}

	@Test
	public void md5KeepsLeadingZeros() {
		// The expected digest starts with zeros, so a hex conversion that dropped leading zeros
		// would give a shorter string; the second line checks empty input.
		assertEquals("0000000018e6137ac2caab16074784a6", MWDeviceGlobals.MD5("jk8ssl"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MWDeviceGlobals.MD5(""));
	}
}

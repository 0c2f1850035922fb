/*
 * Starts a loopback HttpServer with two generated PNGs before each test and stops it after. It
 * then checks that SeqImageDownloader fetches a Vector of ImObj one at a time in order, leaving bm
 * null where the server has no picture. ImageDownloader, given a hall-of-fame answer, fetches the
 * latest entry's picture first and serves bitmaps by user id. It saves them on reset so a fresh
 * downloader reads them back without asking, and keeps each picture with its entry when a newer
 * answer arrives mid-download. asked records request paths and changed counts the downloaders'
 * change callbacks.
 */
package com.mw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.mw.commonutils.ImageDownloader;
import com.mw.commonutils.ImageDownloader.ImObj;
import com.mw.commonutils.MWActivity;
import com.mw.commonutils.SeqImageDownloader;
import com.sun.net.httpserver.HttpServer;
import com.zalveren.mwbb.Host;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SeqImageDownloader and ImageDownloader fetch pictures in order; ImageDownloader keeps its cache. */
@RunWith(RobolectricTestRunner.class)
public class ImageDownloadJobTest {

	private HttpServer server;
	private String base;
	/** Paths asked of the picture server, in order. */
	private final List<String> asked = new CopyOnWriteArrayList<>();
	/**
	 * Incremented by the change callback handed to every downloader here; await polls it.
	 */
	private final AtomicInteger changed = new AtomicInteger();

	/** A loopback picture server: /a.png (8 px, slow to come) and /c.png (16 px) are pictures, anything else is missing. */
	@Before
	public void pictures() throws Exception {
		// 8 << i gives sides of 8 and 16, so pictures[0] is 8 px wide and pictures[1] 16 px; the
		// last test tells the pictures apart by these widths.
		byte[][] pictures = new byte[2][];
		for (int i = 0; i < 2; i++) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			Bitmap.createBitmap(8 << i, 8 << i, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
			pictures[i] = png.toByteArray();
		}
		// Port 0 lets the system pick a free port, which is read back into base once the server
		// starts.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets a request be served while the slow /a.png handler sleeps.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			asked.add(path);
			boolean found = path.equals("/a.png") || path.equals("/c.png");
			// Any path other than /a.png picks pictures[1], but a body is only sent when found is
			// true.
			byte[] picture = pictures[path.equals("/a.png") ? 0 : 1];
			try {
				// The 300 ms delay keeps /a.png in flight long enough for the last test to deliver
				// a newer answer during its download.
				if (path.equals("/a.png")) Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			// A length of -1 tells HttpExchange there is no body, which the 404 case needs.
			ex.sendResponseHeaders(found ? 200 : 404, found ? picture.length : -1);
			if (found) ex.getResponseBody().write(picture);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void seqImageDownloaderFetchesInOrder() throws Exception {
		// /b.png is missing on the server, so it sits between the two pictures that exist.
		Vector<ImObj> v = new Vector<>(Arrays.asList(new ImObj(base + "/a.png"), new ImObj(base + "/b.png"), new ImObj(base + "/c.png")));
		new SeqImageDownloader(changed::incrementAndGet).start(v);
		// Two change callbacks are expected, one for each picture found.
		await(2);
		// Though /a.png is slow, it is asked first and /c.png last, so each request waits for the
		// one before it.
		assertEquals(Arrays.asList("/a.png", "/b.png", "/c.png"), asked);
		assertNotNull(v.get(0).bm);
		assertNull(v.get(1).bm);
		assertNotNull(v.get(2).bm);
	}

	@Test
	public void imageDownloaderKeepsItsCache() throws Exception {
		Host host = new Host();
		MWActivity screen = (MWActivity) host.start(new Intent(Host.app(), MWActivity.class));
		// Fields are split by <<>>; the fifth is the id later passed to getBitmap and the sixth
		// the picture's URL.
		String hallOfFame = "{\"sd\":{\"msg\":\"\",\"data\":[\"Ann<<>>us<<>>300<<>>points<<>>u1<<>>" + base
				+ "/a.png\",\"Bob<<>>de<<>>45<<>>coins<<>>u2<<>>" + base + "/c.png\"]}}";
		ImageDownloader d = new ImageDownloader(11, changed::incrementAndGet, screen);
		d.setResponse(hallOfFame);
		await(2);
		// the latest entry first
		assertEquals(Arrays.asList("/c.png", "/a.png"), asked);
		assertNotNull(d.getBitmap("u1"));
		assertNotNull(d.getBitmap("u2"));

		// saved when the screen leaves; the next downloader reads them back and asks for nothing
		d.reset();
		// Waits up to about 2 s for MWActivity.savingThread to go null, taken here to mean the
		// save that reset started is done.
		for (int i = 0; i < 200 && MWActivity.savingThread != null; i++) Thread.sleep(10);
		ImageDownloader next = new ImageDownloader(11, changed::incrementAndGet, screen);
		next.setResponse(hallOfFame);
		// The bitmaps are there right after setResponse, with no wait, so they come from the saved
		// cache.
		assertNotNull(next.getBitmap("u1"));
		assertNotNull(next.getBitmap("u2"));
		// Gives any stray request time to reach the server before asked is checked to still hold
		// only the first two paths.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, asked.size());
	}

	@Test
	public void aNewerAnswerDuringADownloadKeepsEachPictureWithItsEntry() throws Exception {
		Host host = new Host();
		MWActivity screen = (MWActivity) host.start(new Intent(Host.app(), MWActivity.class));
		ImageDownloader d = new ImageDownloader(11, changed::incrementAndGet, screen);
		d.setResponse("{\"sd\":{\"msg\":\"\",\"data\":[\"Ann<<>>us<<>>300<<>>points<<>>u1<<>>" + base
				+ "/a.png\",\"Bob<<>>de<<>>45<<>>coins<<>>u2<<>>" + base + "/c.png\"]}}");
		// The first callback is for /c.png, the latest entry, while /a.png is still delayed by the
		// server.
		await(1);
		// while /a.png comes, a newer answer moves it in front of /c.png
		d.setResponse("{\"sd\":{\"msg\":\"\",\"data\":[\"Ann<<>>us<<>>310<<>>points<<>>u1<<>>" + base + "/a.png\"]}}");
		await(3);
		// The widths show u1 kept the 8 px /a.png and u2 the 16 px /c.png, though the newer answer
		// reordered the queue mid-download.
		assertEquals(8, d.getBitmap("u1").getWidth());
		assertEquals(16, d.getBitmap("u2").getWidth());
	}

	/** Waits until the callback was told of count pictures. */
	private void await(int count) throws Exception {
		// Up to 200 rounds of 10 ms, idling the main looper so posted callbacks run; the count
		// must match exactly.
		for (int i = 0; i < 200 && changed.get() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, changed.get());
	}
}

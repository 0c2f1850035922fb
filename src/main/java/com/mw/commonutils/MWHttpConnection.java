package com.mw.commonutils;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * GETs a URL in the background and hands the answer to its callback on the UI thread. Connections
 * run one after another, in the order fetch was called.
 */
public class MWHttpConnection extends AsyncTask<Void, Void, Boolean> {

	/** Free for the caller, e.g. the index of what is being fetched. */
	public int id;
	/** When true the body is delivered as bytes, otherwise as text. */
	public boolean binary = false;

	public final String url;
	private MWHttpCallback cb;
	private int status = -1;
	private String message;
	private byte[] body;

	public MWHttpConnection(String url, MWHttpCallback cb) {
		this.url = url;
		this.cb = cb;
	}

	public void fetch() {
		// AsyncTask.execute runs tasks one at a time on a shared serial executor, and a task can
		// be executed only once.
		execute();
	}

	/** Stops the request; no callback follows. */
	public void stopAndCleanup() {
		cb = null;
		// cb is cleared first, so onPostExecute drops the answer even when the request has already
		// finished.
		cancel(true);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			// getResponseCode opens the connection and sends the GET; an exception before this
			// point leaves status at -1.
			status = c.getResponseCode();
			// status is kept, so connectionFailed gets the real code for a non-2xx answer.
			if (status < 200 || status > 299) {
				message = c.getResponseMessage();
				return false;
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) {
				out.write(b, 0, n);
			}
			in.close();
			body = out.toByteArray();
			return true;
		} catch (Exception e) {
			// The exception text becomes the message; status is the code if one came, otherwise
			// -1.
			message = e.toString();
			return false;
		} finally {
			if (c != null)
				c.disconnect();
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (cb == null)
			return;
		if (!ok)
			cb.connectionFailed(this, status, message);
		else if (binary)
			cb.connectionSuccessful(this, body, body.length);
		else
			cb.connectionSuccessful(this, new String(body, StandardCharsets.UTF_8));
	}
}

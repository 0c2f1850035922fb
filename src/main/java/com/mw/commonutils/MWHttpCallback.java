package com.mw.commonutils;

/**
 * Answers of an MWHttpConnection, called on the UI thread.
 */
public interface MWHttpCallback {

	/** The body as text, when the connection is not binary. */
	public void connectionSuccessful(MWHttpConnection conn, String data);

	/** The body's bytes, when the connection is binary. */
	public void connectionSuccessful(MWHttpConnection conn, byte[] data, int len);

	/** A failure or a non-2xx answer; httpStatus is -1 when no answer came. */
	public void connectionFailed(MWHttpConnection conn, int httpStatus, String message);

}

/*
 * Checked exception for the app with four constructors, each passing its message, cause or both
 * straight to Exception.
 */
package com.zalveren.mwbb;

public class MWBBException extends Exception {
	private static final long serialVersionUID = 1L;

	public MWBBException() {
		super();
	}

	public MWBBException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public MWBBException(String detailMessage) {
		super(detailMessage);
	}

	public MWBBException(Throwable throwable) {
		super(throwable);
	}

}

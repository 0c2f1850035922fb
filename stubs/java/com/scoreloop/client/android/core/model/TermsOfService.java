// Stand-in for Scoreloop's TermsOfService: the user's terms-of-service state, PENDING for a new user.
package com.scoreloop.client.android.core.model;

public class TermsOfService {

	public enum Status {
		PENDING, ACCEPTED, REJECTED
	}

	private Status status = Status.PENDING;

	public Status getStatus() {
		return status;
	}

	/** Sets the state. */
	public void a(Status status) {
		this.status = status;
	}
}

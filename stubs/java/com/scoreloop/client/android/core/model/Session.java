// Stand-in for Scoreloop's Session: the local user and their terms of service.
package com.scoreloop.client.android.core.model;

public class Session {

	private final User user = new User("Player");
	private final TermsOfService usersTermsOfService = new TermsOfService();

	public User getUser() {
		return user;
	}

	public TermsOfService getUsersTermsOfService() {
		return usersTermsOfService;
	}
}

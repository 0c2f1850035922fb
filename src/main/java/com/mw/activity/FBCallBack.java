package com.mw.activity;

/**
 * Answer to ShareOnFacebook.initialiseAndReturn: the friends list (null on failure) or a failed login.
 */
public interface FBCallBack {

	public void friendsData(String data);

	/**
	 * Called in place of friendsData when the login itself did not succeed.
	 */
	public void loginFailed();

}

/*
 * Starts the Scoreloop client with this application in onCreate and tears it down again in
 * onTerminate.
 */
package com.zalveren.mwbb;

import android.app.Application;

import com.zalveren.mwbb.scoreloop.MWBBScoreloopManager;

public class MWBBApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		MWBBScoreloopManager.initScoreloop(this);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		MWBBScoreloopManager.destroyScoreloop();
	}
}

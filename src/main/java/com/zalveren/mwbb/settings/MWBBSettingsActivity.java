/*
 * Shows the game's preference screen under a custom title bar and ties music to the screen's
 * visibility. Leaving the screen schedules sounds to stop, and returning cancels that stop and
 * restarts music.
 */
package com.zalveren.mwbb.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.mw.commonutils.MWActivity;
import com.zalveren.mwbb.R;

public class MWBBSettingsActivity extends PreferenceActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// requestWindowFeature has to run before any content is set, so it comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settingstitlebar);

		addPreferencesFromResource(R.xml.settings);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		MWActivity.stopSoundsDelayed();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Cancelling here keeps the delayed stop scheduled in onPause from silencing the music
		// restarted below.
		MWActivity.cancelSoundTimer();

		MWActivity.startBBMusic();
	}
}

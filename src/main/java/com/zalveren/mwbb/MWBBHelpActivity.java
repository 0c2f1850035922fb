package com.zalveren.mwbb;

import android.os.Bundle;

import com.zalveren.mwbb.data.MWBBActivity;

/**
 * Help screen: the rules of the game as one scrolling text. Back closes it.
 */
public class MWBBHelpActivity extends MWBBActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The help text is held in the help layout itself.
		setContentView(R.layout.help);
	}
}

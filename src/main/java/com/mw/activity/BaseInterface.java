package com.mw.activity;

/**
 * What the library's statics in MWActivity ask of the current screen: its music, the delayed stop of
 * its sounds, and the kept terms-of-service state.
 */
public interface BaseInterface {

	public void startMusic();

	/**
	 * Asks the current screen to stop its sounds later; cancelStopSoundTimer is the way to call
	 * that off.
	 */
	public void stopAllSoundsDelayed();

	public void cancelStopSoundTimer();

	/**
	 * The screen keeps this value; MWActivity.storeTOSstatus and getTOSstatus only pass through to
	 * it.
	 */
	public void storeTOSstatusBI(boolean status);

	public boolean getTOSstatusBI();

}

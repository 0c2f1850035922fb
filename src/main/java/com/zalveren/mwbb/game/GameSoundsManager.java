/*
 * Loads game sound clips into shared static MediaPlayer fields and offers static calls to check,
 * rewind, loop and release them. getInstance first releases whatever the fields hold and then runs
 * the constructor, which creates twelve players from raw resources. The whistle, buzzer and combo
 * players are made only by their create methods. The stop methods pause each player and seek it to
 * the start, so the next start replays from the beginning, and releaseAll frees the native players
 * and nulls the fields. The gamebackgroundsoundstarted flag ties startGameBackgroundSound,
 * stopGameMusic and releaseAll together. Most player calls sit in try blocks that report failures
 * to ErrorHandler or drop them, so a missing or broken player does not throw to the caller.
 */
package com.zalveren.mwbb.game;

import android.content.Context;
import android.media.MediaPlayer;

import com.zalveren.mwbb.R;
import com.zalveren.mwbb.utils.ErrorHandler;

public class GameSoundsManager {
	 
	/**
	 * All players are static, so every instance and every static method shares one set, and an
	 * instance itself holds no state. A field can be null after releaseAll, or when
	 * MediaPlayer.create failed, since create returns null rather than throwing in many failure
	 * cases.
	 */
	private static MediaPlayer buttonClickSound;
	private static MediaPlayer gameBackgroundSound1;
	private static MediaPlayer launchBallSound;
	private static MediaPlayer whisleSound;
	private static MediaPlayer buzzerSound;
	private static MediaPlayer heartBeatSound;
	private static MediaPlayer boardTouchedSound;
	private static MediaPlayer crowdNoiseSound;
	private static MediaPlayer crowdOohhSound;
	private static MediaPlayer crowdApplauseSound;
	private static MediaPlayer netSwishSound;
	private static MediaPlayer ringTouchedSound;
	private static MediaPlayer bounceSound;
	private static MediaPlayer bonusSound;
	private static MediaPlayer airballSound;
	private static MediaPlayer comboSound;
	private static MediaPlayer multiplierSound;
	
	/**flag that guards against starting the looping background music more than once*/
	public static boolean gamebackgroundsoundstarted = false;

	
	/**
	 * Each clip is loaded in its own try block, so a failure on one resource is reported and the
	 * rest still load. MediaPlayer.create returns players that are already prepared, so callers
	 * can start them without a prepare call.
	 */
	private GameSoundsManager(final Context context ) {
 		try
		{
			// This player is stored in the same static field that getGameBackgroundSound()
			// returns; getInstance releases the old one first.
			gameBackgroundSound1 = MediaPlayer.create(context, R.raw.gamemusicto);
		}
		catch(Exception ex)
		{
			// The exception is only handed to ErrorHandler, so the field keeps its previous value,
			// which is null when getInstance has just run releaseAll.
			ErrorHandler.handleException(ex);
		}
		
		try
		{
			heartBeatSound = MediaPlayer.create(context, R.raw.gameendingto);
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		
		try
		{
			launchBallSound = MediaPlayer.create(context, R.raw.balllaunch);
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		
		try
		{
			ringTouchedSound = MediaPlayer.create(context, R.raw.ringhitto);
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		
		try
		{
			boardTouchedSound = MediaPlayer.create(context, R.raw.backboardhit);
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		
		try
		{
			bounceSound = MediaPlayer.create(context, R.raw.bounce);
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		
		try
		{
			crowdApplauseSound = MediaPlayer.create(context, R.raw.crowdcheering2b3d);
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		
		try
		{
			crowdOohhSound = MediaPlayer.create(context, R.raw.boo_b3d);
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		
		try
		{
			netSwishSound = MediaPlayer.create(context, R.raw.netswish);
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		
		try
		{
			bonusSound = MediaPlayer.create(context, R.raw.bonus);
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		
		try
		{
			multiplierSound = MediaPlayer.create(context, R.raw.multiplier);
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		
		try
		{
			airballSound = MediaPlayer.create(context, R.raw.airball);
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		
	}
	
	/**
	 * Returns a new instance on every call rather than a cached one; each call releases the
	 * players held, then reloads the sounds and reassigns the shared static fields.
	 */
	public static GameSoundsManager getInstance(Context context) {
		 
		// The old players must be released before the constructor overwrites the fields. Otherwise
		// they would be dropped without release and keep their native resources.
		releaseAll();
		return new GameSoundsManager(context);
	}
	
	/**
	 * Creates the whistle player on demand and stores it in the shared field, releasing any player
	 * already held there. If creation throws, the released previous value, which may be null, is
	 * returned.
	 */
	public static MediaPlayer createWhistleMediaPlayer(Context context)
	{
 		try
		{
			// Releasing the old player first means repeated calls, for example one per whistle,
			// hold at most one whistle player at a time.
			if (whisleSound != null) whisleSound.release();
			whisleSound = MediaPlayer.create(context, R.raw.whistle);
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		// The returned player is the one held in whisleSound, so stopAll, stopSoundEffects and
		// releaseAll act on it as well, and a caller must not use it once releaseAll has freed it.
		return whisleSound;
	}
	
	/**
	 * Uses the same release-then-create steps as the whistle method, for the buzzer clip. If
	 * create throws, the already released previous player stays in the field and is returned.
	 */
	public static MediaPlayer createBuzzerMediaPlayer(Context context)
	{
 		try
		{
			if (buzzerSound != null) buzzerSound.release();
			buzzerSound = MediaPlayer.create(context, R.raw.buzzer);
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		return buzzerSound;
	}
	
	/**
	 * Uses the same steps for the combo clip. stopAll and stopSoundEffects null-check comboSound,
	 * which stays null until this runs.
	 */
	public static MediaPlayer createComboMediaPlayer(Context context)
	{
 		try
		{
			if (comboSound != null) comboSound.release();
			comboSound = MediaPlayer.create(context, R.raw.combo);
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		return comboSound;
	}

	public static MediaPlayer getButtonClickSound() {
		return buttonClickSound;
	}
	/**
	 * Returns the field as it is, so the result is null after releaseAll or a failed load. The
	 * start, stop and playing-check methods for the music call through here and rely on their
	 * catch blocks for that case.
	 */
	public static MediaPlayer getGameBackgroundSound() {
		return gameBackgroundSound1;
	}

	public static MediaPlayer getLaunchBallSound() {
		return launchBallSound;
	}
	public static MediaPlayer getwhisleSound()
	{
		return whisleSound;
	}
	public static MediaPlayer getBuzzerSound()
	{
		return buzzerSound;
	}

	public static MediaPlayer getHeartBeatSound() {
		return heartBeatSound;
	}

	public static MediaPlayer getRingTouchedSound() {
		return ringTouchedSound;
	}

	public static MediaPlayer getBoardTouchedSound() {
		return boardTouchedSound;
	}
	public static MediaPlayer getBounceSound() {
		return bounceSound;
	}
	public static MediaPlayer getCrowdNoiseSound() {
		return crowdNoiseSound;
	}
	public static MediaPlayer getCrowdApplauseSound() {
		return crowdApplauseSound;
	}
	public static MediaPlayer getCrowdOohhSound() {
		return crowdOohhSound;
	}
	public static MediaPlayer getNetSwishSound() {
		return netSwishSound;
	}
	public static MediaPlayer getBonusSound() {
		return bonusSound;
	}
	public static MediaPlayer getAirballSound() {
		return airballSound;
	}
	public static MediaPlayer getComboSound() {
		return comboSound;
	}
	public static MediaPlayer getMultiplierSound() {
		return multiplierSound;
	}

	/**
	 * Every is...Playing check follows this shape. A null field throws NullPointerException and a
	 * released player throws IllegalStateException; both are caught and reported, so false means
	 * either not playing or not usable.
	 */
	public static boolean  isButtonClickSoundPlaying() {
		try
		{
			return buttonClickSound.isPlaying();
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		return false;
	}
	/**
	 * A null or released background player reports false here, so callers cannot tell that case
	 * apart from paused music.
	 */
	public static boolean  isGameBackgroundSoundPlaying() {
		try
		{
			return getGameBackgroundSound().isPlaying();
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		return false;
	}

	public static boolean  isLaunchBallSoundPlaying() {
		try
		{
			return launchBallSound.isPlaying();
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		return false;
	}
	public static boolean  iswhisleSoundPlaying()
	{
		try
		{
		// whisleSound is null until createWhistleMediaPlayer runs, and again after releaseAll, so
		// false is returned with a reported exception in those states.
		return whisleSound.isPlaying();
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		return false;
	}
	public static boolean isBuzzerSoundPlaying()
	{
		try
		{
			// Unlike stopAll, this has no null check. A buzzer that was never created goes through
			// the catch and is reported before false is returned.
			return buzzerSound.isPlaying();
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		return false;
	}

	public static boolean isHeartBeatSoundPlaying() {
		try
		{
			return heartBeatSound.isPlaying();
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		 return false;
	}
	public static boolean isRingTouchedSoundPlaying() {
		
		try
		{
			return ringTouchedSound.isPlaying();
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		 return false;
	}

	public static boolean isBoardTouchedSoundPlaying() {
		try
		{
			return boardTouchedSound.isPlaying();
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		 return false;
	}
	public static boolean isBounceSoundPlaying() {
		try
		{
			return bounceSound.isPlaying();
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		 return false;
	}
	public static boolean isCrowdNoiseSoundPlaying() {
		try
		{
			return crowdNoiseSound.isPlaying();
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		 return false;
	}
	public static boolean isCrowdApplauseSoundPlaying() {
		try
		{
			return crowdApplauseSound.isPlaying();
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		 return false;
	}
	public static boolean isCrowdOohhSoundPlaying() {
		try
		{
			return crowdOohhSound.isPlaying();
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		 return false;
	}
	public static boolean isNetSwishSoundPlaying() {
		try
		{
			return netSwishSound.isPlaying();
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		 return false;
	}
	public static boolean isBonusSoundPlaying() {
		try
		{
			return bonusSound.isPlaying();
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		 return false;
	}
	/**
	 * comboSound exists only after createComboMediaPlayer, so before that this reports an
	 * exception and returns false.
	 */
	public static boolean isComboSoundPlaying() {
		try
		{
			return comboSound.isPlaying();
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		 return false;
	}
	public static boolean isMultiplierSoundPlaying() {
		try
		{
			return multiplierSound.isPlaying();
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		 return false;
	}
	public static boolean isAirballSoundPlaying() {
		try
		{
			return airballSound.isPlaying();
		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
		}
		 return false;
	}
	/**
	 * Releases each created player and sets its field to null, so a later call does nothing for
	 * that sound. The flag gamebackgroundsoundstarted is reset too, so the music of the next
	 * instance can start.
	 */
	public static void  releaseAll() {

		// The flag is cleared before the releases, so it is already false even if one of the
		// unwrapped release calls below throws.
		gamebackgroundsoundstarted = false;
		if (gameBackgroundSound1 != null)
		{
			// Nulling the field after release matters. A released player left in place would throw
			// IllegalStateException on a later pause or start, whereas a null is skipped by the
			// null checks or caught as NullPointerException.
			gameBackgroundSound1.release();
			gameBackgroundSound1 = null;
		}
		if (launchBallSound != null)
		{
			launchBallSound.release();
			launchBallSound = null;
		}
		if (whisleSound != null)
		{
			whisleSound.release();
			whisleSound = null;
		}
		if (buzzerSound != null)
		{
			buzzerSound.release();
			buzzerSound = null;
		}
		if (heartBeatSound != null)
		{ 
			heartBeatSound.release();
			heartBeatSound = null;
		}
		if (ringTouchedSound != null)
		{
			ringTouchedSound.release();
			ringTouchedSound = null;
		}
		if (boardTouchedSound != null)
		{
			boardTouchedSound.release();
			boardTouchedSound = null;
		}
		if (bounceSound != null)
		{
			bounceSound.release();
			bounceSound = null;
		}
		if (crowdApplauseSound != null)
		{
			crowdApplauseSound.release();
			crowdApplauseSound = null;
		}
		if (crowdOohhSound != null)
		{
			crowdOohhSound.release();
			crowdOohhSound = null;
		}
		if (netSwishSound != null)
		{
			netSwishSound.release();
			netSwishSound = null;
		}
		if (bonusSound != null)
		{
			bonusSound.release();
			bonusSound = null;
		}
		// The on-demand whistle, buzzer and combo players are released here too, so after
		// getInstance they exist again only once their create methods are called.
		if (comboSound != null)
		{
			comboSound.release();
			comboSound = null;
		}
		if (multiplierSound != null)
		{
			multiplierSound.release();
			multiplierSound = null;
		}
		if (airballSound != null)
		{
			airballSound.release();
			airballSound = null;
		}
 
	}

	/**
	 * Pauses and rewinds every effect player, including both crowd clips. It leaves the background
	 * music and gamebackgroundsoundstarted untouched; stopGameMusic handles those.
	 */
	public static void  stopAll() 
	{
  
		try
		{
			// The seekTo(0) after pause rewinds the clip so its next start plays from the
			// beginning. If pause throws, seekTo is skipped and the position stays where it was.
			// Each player has its own try, so one failing player does not keep the rest from
			// stopping.
			launchBallSound.pause();
			launchBallSound.seekTo(0);
		}
		catch(IllegalStateException e)
		{
			ErrorHandler.handleException(e);
 		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
  		}
		
		// The whistle and buzzer are null until their create methods run, so they are checked
		// here. The unchecked players below rely on the catch instead.
		if (whisleSound != null)
		{
			try
			{
				whisleSound.pause();
				whisleSound.seekTo(0);
			}
			catch(IllegalStateException e)
			{
				ErrorHandler.handleException(e);
	 		}
			catch(Exception ex)
			{
				ErrorHandler.handleException(ex);
			}
		}
		if (buzzerSound != null)
		{
			try
			{
				buzzerSound.pause();
				buzzerSound.seekTo(0);
			}
			catch(IllegalStateException e)
			{
				ErrorHandler.handleException(e);
	 		}
			catch(Exception ex)
			{
				ErrorHandler.handleException(ex);
			}
		}
		
		try
		{
			heartBeatSound.pause();
			heartBeatSound.seekTo(0);
		}
		catch(IllegalStateException e)
		{
			ErrorHandler.handleException(e);
 		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
  		}
		
		try
		{
			ringTouchedSound.pause();
			ringTouchedSound.seekTo(0);
		}
		catch(IllegalStateException e)
		{
			ErrorHandler.handleException(e);
 		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
  		}
		
		try
		{
			boardTouchedSound.pause();
			boardTouchedSound.seekTo(0);
		}
		catch(IllegalStateException e)
		{
				ErrorHandler.handleException(e);
 		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
  		}
		
		try
		{
			bounceSound.pause();
			bounceSound.seekTo(0);
		}
		catch(IllegalStateException e)
		{
				ErrorHandler.handleException(e);
 		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
  		}
		
		
		
		try
		{
			crowdApplauseSound.pause();
			crowdApplauseSound.seekTo(0);
		}
		catch(IllegalStateException e)
		{
				ErrorHandler.handleException(e);
 		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
  		}
		
		try
		{
			crowdOohhSound.pause();
			crowdOohhSound.seekTo(0);
		}
		catch(IllegalStateException e)
		{
				ErrorHandler.handleException(e);
 		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
  		}
 
		
		try
		{
			netSwishSound.pause();
			netSwishSound.seekTo(0);
		}
		catch(IllegalStateException e)
		{
				ErrorHandler.handleException(e);
 		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
  		}
	 
	 
		
		try
		{
			bonusSound.pause();
			bonusSound.seekTo(0);
		}
		catch(IllegalStateException e)
		{
				ErrorHandler.handleException(e);
 		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
  		}
		
		if (comboSound != null)
		{
			try
			{
				comboSound.pause();
				comboSound.seekTo(0);
			}
			catch(IllegalStateException e)
			{
					ErrorHandler.handleException(e);
	 		}
			catch(Exception ex)
			{
				ErrorHandler.handleException(ex);
	  		}
		}
		
		try
		{
			multiplierSound.pause();
			multiplierSound.seekTo(0);
		}
		catch(IllegalStateException e)
		{
				ErrorHandler.handleException(e);
 		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
  		}
		
		try
		{
			airballSound.pause();
			airballSound.seekTo(0);
		}
		catch(IllegalStateException e)
		{
				ErrorHandler.handleException(e);
 		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
  		}

	}
	/**
	 * Pauses and rewinds only crowdApplauseSound and crowdOohhSound, leaving every other player
	 * and the music flag as they are.
	 */
	public static void  stopCrowdSounds() 
	{
		 
		try
		{
			crowdApplauseSound.pause();
			crowdApplauseSound.seekTo(0);
		}
		catch(IllegalStateException e)
		{
				ErrorHandler.handleException(e);
 		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
  		}
		
		try
		{
			crowdOohhSound.pause();
			crowdOohhSound.seekTo(0);
		}
		catch(IllegalStateException e)
		{
				ErrorHandler.handleException(e);
 		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
  		}
			
	}
	
	/**
	 * Pauses and rewinds the background music along with the effect players, but skips
	 * crowdApplauseSound and crowdOohhSound. It does not clear gamebackgroundsoundstarted, so
	 * startGameBackgroundSound then does nothing until stopGameMusic or releaseAll resets the
	 * flag.
	 */
	public static void  stopSoundEffects() 
	{
	  
		try
		{
			gameBackgroundSound1.pause();
			gameBackgroundSound1.seekTo(0);
		}
		catch(IllegalStateException e)
		{
			ErrorHandler.handleException(e);
 		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
  		}
		
		try
		{
			launchBallSound.pause();
			launchBallSound.seekTo(0);
		}
		catch(IllegalStateException e)
		{
			ErrorHandler.handleException(e);
 		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
  		}
		
		if (whisleSound != null)
		{
			try
			{
				whisleSound.pause();
				whisleSound.seekTo(0);
			}
			catch(IllegalStateException e)
			{
				ErrorHandler.handleException(e);
	 		}
			catch(Exception ex)
			{
				ErrorHandler.handleException(ex);
			}
		}
		if (buzzerSound != null)
		{
			try
			{
				buzzerSound.pause();
				buzzerSound.seekTo(0);
			}
			catch(IllegalStateException e)
			{
				ErrorHandler.handleException(e);
	 		}
			catch(Exception ex)
			{
				ErrorHandler.handleException(ex);
			}
		}
		
		try
		{
			heartBeatSound.pause();
			heartBeatSound.seekTo(0);
		}
		catch(IllegalStateException e)
		{
			ErrorHandler.handleException(e);
 		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
  		}
		
		
		try
		{
			ringTouchedSound.pause();
			ringTouchedSound.seekTo(0);
		}
		catch(IllegalStateException e)
		{
				ErrorHandler.handleException(e);
 		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
  		}
		
		try
		{
			boardTouchedSound.pause();
			boardTouchedSound.seekTo(0);
		}
		catch(IllegalStateException e)
		{
				ErrorHandler.handleException(e);
 		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
  		}
		
		try
		{
			bounceSound.pause();
			bounceSound.seekTo(0);
		}
		catch(IllegalStateException e)
		{
				ErrorHandler.handleException(e);
 		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
  		}
		
		
		
		
		
 
		
		try
		{
			netSwishSound.pause();
			netSwishSound.seekTo(0);
		}
		catch(IllegalStateException e)
		{
				ErrorHandler.handleException(e);
 		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
  		}
	 
	 
		
		try
		{
			bonusSound.pause();
			bonusSound.seekTo(0);
		}
		catch(IllegalStateException e)
		{
				ErrorHandler.handleException(e);
 		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
  		}
		
		if (comboSound != null)
		{
			try
			{
				comboSound.pause();
				comboSound.seekTo(0);
			}
			catch(IllegalStateException e)
			{
					ErrorHandler.handleException(e);
	 		}
			catch(Exception ex)
			{
				ErrorHandler.handleException(ex);
	  		}
		}
		
		try
		{
			multiplierSound.pause();
			multiplierSound.seekTo(0);
		}
		catch(IllegalStateException e)
		{
				ErrorHandler.handleException(e);
 		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
  		}
		
		try
		{
			airballSound.pause();
			airballSound.seekTo(0);
		}
		catch(IllegalStateException e)
		{
				ErrorHandler.handleException(e);
 		}
		catch(Exception ex)
		{
			ErrorHandler.handleException(ex);
  		}

	}


	/**start the game background music, looping at the given volume, unless it is already started
	 * */
	public static void startGameBackgroundSound(float soundvolume)
	{
		// The flag is set before start is tried, so if start fails the flag stays true. Later
		// calls then skip the music until stopGameMusic or releaseAll clears it.
		if (!gamebackgroundsoundstarted)
		{
			gamebackgroundsoundstarted = true;
			try
			{
				getGameBackgroundSound().start();
			}
			catch (IllegalStateException e)
			{
				ErrorHandler.handleException(e);
			}
			// any other exceptions not enlisted earlier
			
			catch (Exception exParam)
			{
				// ignored to avoid app crashes
			}
			// Looping and volume are set after start, each in a try whose failure is dropped
			// without a report. If one fails, the music may play only once, or at its default
			// volume.
			try
			{
				getGameBackgroundSound().setLooping(true);
			}
			catch (Exception erParam)
			{
				//don't freeak out here if this is not working 
			}
			
			
			try
			{
				// The same value goes to the left and right channels, and MediaPlayer reads it as
				// a scalar from 0.0 to 1.0.
				getGameBackgroundSound().setVolume(soundvolume, soundvolume);
			}
			catch(Exception er)
			{
				//don't freeak out here if this is not working 
			}
		}
	}

	/**stop the game screen music
	 * */
	public static void stopGameMusic()
	{
		try
		{
			getGameBackgroundSound().pause();
			getGameBackgroundSound().seekTo(0);
			// The flag is cleared only after pause and seekTo succeed. If the player is null or
			// throws, the flag stays set and startGameBackgroundSound will not restart the music.
			gamebackgroundsoundstarted=false;
		}
		catch (IllegalStateException e)
		{
			 ErrorHandler.handleException(e);
  		}
		// any other exceptions not enlisted earlier
		
		catch (Exception exParam)
		{
			// handler exception to avoid app crashes
			 ErrorHandler.handleException(exParam);
  		}
		
	}
}

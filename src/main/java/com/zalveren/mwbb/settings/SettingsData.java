/*
 * Wraps the app's default SharedPreferences with typed on/off getters, setters and toggles for
 * music, sound effects, crowd effects, vibration and camera rotation. Getters read straight from
 * preferences with a per-key default. Setters write one key and commit, and toggles read and then
 * write through those. Callers can register listeners to hear changes.
 */
package com.zalveren.mwbb.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsData
{
	public static final String KEY_GAMEMUSIC = "settings_gamemusic";
	public static final String KEY_SOUNDEFFECTS = "settings_soundEffects";
	public static final String KEY_CROWDEFFECTS = "settings_crowdEffects";
	private static final String KEY_VIBRATION = "settings_vibration";
	public static final String KEY_CAMERA_ROTATION = "settings_camera_rotation";

	public enum ControlMethod
	{
		STROKE_LENGTH, STROKE_SPEED
	};

	private SharedPreferences preferences;

	/**
	 * Returns a new wrapper on every call rather than a shared instance. Wrappers built from the
	 * same context all read the same default preferences, so they see the same values.
	 */
	public static SettingsData getInstance(Context context)
	{
		return new SettingsData(context);
	}

	private SettingsData(Context context)
	{
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	private SettingsData(SharedPreferences settings)
	{
		preferences = settings;
	}

	/**
	 * Register and remove with the same listener object. SharedPreferences holds registered
	 * listeners weakly, so the caller must keep its own reference or callbacks can stop.
	 */
	public void setChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
	{
		preferences.registerOnSharedPreferenceChangeListener(listener);
	}

	public void removeChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
	{
		preferences.unregisterOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * Compares by reference, so a change listener can check whether a callback's SharedPreferences
	 * is the one this wrapper reads.
	 */
	public boolean isSameSharedPreference(SharedPreferences pref)
	{
		return preferences == pref;
	}

	public boolean isGameMusicOn()
	{
		// Defaults to true when the key has never been written. Vibration is the only setting here
		// that defaults to false.
		return preferences.getBoolean(KEY_GAMEMUSIC, true);
	}

	public void setGameMusicOn(boolean value)
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(KEY_GAMEMUSIC, value);
		// commit writes synchronously and returns whether it succeeded; that result is ignored
		// here.
		editor.commit();
	}

	public void toggleGameMusic()
	{
		// Flips the stored value, falling back to the default when the key is unset, so on a fresh
		// install the first toggle turns music off.
		if (this.isGameMusicOn())
			this.setGameMusicOn(false);
		else
			this.setGameMusicOn(true);
	}

	public boolean isSoundEffectsOn()
	{
		return preferences.getBoolean(KEY_SOUNDEFFECTS, true);
	}

	public void setSoundEffectsOn(boolean value)
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(KEY_SOUNDEFFECTS, value);
		editor.commit();
	}

	public void toggleSoundEffects()
	{
		if (this.isSoundEffectsOn())
			this.setSoundEffectsOn(false);
		else
			this.setSoundEffectsOn(true);
	}

	public boolean isCrowdEffectsOn()
	{
		return preferences.getBoolean(KEY_CROWDEFFECTS, true);
	}

	public void setCrowdEffectsOn(boolean value)
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(KEY_CROWDEFFECTS, value);
		editor.commit();
	}

	public void toggleCrowdEffects()
	{
		if (this.isCrowdEffectsOn())
			this.setCrowdEffectsOn(false);
		else
			this.setCrowdEffectsOn(true);
	}

	public boolean isVibrationOn()
	{
		// Unlike the other settings, vibration starts off, so the first toggleVibration on a fresh
		// install turns it on.
		return preferences.getBoolean(KEY_VIBRATION, false);
	}

	public void setVibrationOn(boolean value)
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(KEY_VIBRATION, value);
		editor.commit();
	}

	public void toggleVibration()
	{
		if (this.isVibrationOn())
			this.setVibrationOn(false);
		else
			this.setVibrationOn(true);
	}

	public boolean isCameraRotationOn()
	{
		return preferences.getBoolean(KEY_CAMERA_ROTATION, true);
	}

	public void setCameraRotationOn(boolean value)
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(KEY_CAMERA_ROTATION, value);
		editor.commit();
	}

	public void toggleCameraRotation()
	{
		if (this.isCameraRotationOn())
			this.setCameraRotationOn(false);
		else
			this.setCameraRotationOn(true);
	}
}

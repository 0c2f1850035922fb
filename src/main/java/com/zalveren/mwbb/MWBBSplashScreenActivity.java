/*
 * Splash screen: onCreate starts a config fetch and slides in two logo texts. onStart schedules a
 * swap to the game logo with music at 2.5 seconds and a jump to the home screen at 4 seconds, and
 * onStop cancels whatever is still pending. When the fetch succeeds, the callback stores the JSON,
 * replaces the level data while keeping the player's bests, rebuilds the level controller and sets
 * the interstitial flag.
 */
package com.zalveren.mwbb;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.mw.commonutils.MWDeviceGlobals;
import com.mw.commonutils.MWHttpCallback;
import com.mw.commonutils.MWHttpConnection;
import com.zalveren.mwbb.data.MWBBActivity;
import com.zalveren.mwbb.utils.AndroidUtils;
import com.zalveren.mwbb.utils.ErrorHandler;
import com.zalveren.mwbb.utils.MWBBAnimUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MWBBSplashScreenActivity extends MWBBActivity implements MWHttpCallback 
{
	/**
	 * Both delayed runnables go through this one handler, so a single
	 * removeCallbacksAndMessages(null) cancels them together.
	 */
	private final Handler delayedHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashlayout_a);
		// Music stays off until the second splash turns it on.
		setAllowMusicOnResume(false);
		
		MWHttpConnection mh = new MWHttpConnection("http://config.example/config?appid=YOUR_APP_ID&cv="+MWDeviceGlobals.CLIENT_VERSION, this);
		mh.fetch();
		loadSplashAnimations2();
	}
	
	private void loadSplashAnimations2()
	{
		View mw_txt        = findViewById(R.id.splash_a_textmywavia); 
		View mw_studio_txt = findViewById(R.id.splash_a_textstudios);
		Animation inAnim1 = null;
		Animation inAnim2 = null;
		
		try
		{
			inAnim1 = AnimationUtils.loadAnimation(this, R.anim.splashlogo_slipleft);
			// Each text begins moving 400 ms after startAnimation.
			inAnim1.setStartOffset(400);
			mw_txt.startAnimation(inAnim1);
		}
		catch(Exception e)
		{
		}
		
		try
		{
			inAnim2 = AnimationUtils.loadAnimation(this, R.anim.splashlogo_slipright);
			inAnim2.setStartOffset(400);
			mw_studio_txt.startAnimation(inAnim2);
		}
		catch(Exception e)
		{
		}
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();	
		// Both timers are posted again on every onStart; onStop drops the ones still pending.
		launchSecondSplashDelayed(2500);
		launchHomeScreenDelayed(4000);
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		delayedHandler.removeCallbacksAndMessages(null);
	}
	
	private void launchSecondSplashDelayed(long delayed)
	{
		final Runnable runnable = new Runnable()
		{
			@Override
			public void run() 
			{
				findViewById(R.id.splash_mwlogocontianer).setVisibility(View.GONE);
				ImageView splashMWBBLogo = (ImageView) findViewById(R.id.splashimageview);						
				splashMWBBLogo.setVisibility(View.VISIBLE);
				setAllowMusicOnResume(true);
				startMusic();
				
				AndroidUtils.adjustBackgroundView(MWBBSplashScreenActivity.this, splashMWBBLogo);
			}
		};
		
		delayedHandler.postDelayed(runnable, delayed);
	}
		
	private void launchHomeScreenDelayed(long delayed)
	{
		final Runnable runnable = new Runnable()
		{
			@Override
			public void run() 
			{
				final Intent homeIntent = new Intent(MWBBSplashScreenActivity.this, MWBBHomeScreenActivity.class);
				startActivity(homeIntent);
				// The transition helper is only called from API level 5, where
				// overridePendingTransition exists.
				if (Build.VERSION.SDK_INT>=5)
				{
					MWBBAnimUtils.myOverridePendingTransition(MWBBSplashScreenActivity.this, R.anim.fadein, R.anim.fadeout);
				}
				// Finishing takes the splash off the back stack, so back from the home screen does
				// not return here.
				finish();
			}
		};
		
		delayedHandler.postDelayed(runnable, delayed);
	}

	@Override
	public void connectionSuccessful(MWHttpConnection conn, String data) 
	{
		try {
			// If the text is not valid JSON, the handler logs it and the block below still runs on
			// whatever "cfg_net" was stored before.
			JSONObject obj = new JSONObject(data);
			if(obj != null)
			{
				MWDeviceGlobals.config.put("cfg_net", obj);
			}
		} catch (JSONException e) {
			ErrorHandler.handleException(e);
		}

		try
		{
			JSONObject netCfg     = MWDeviceGlobals.config.getJSONObject("cfg_net");
			JSONObject cfg        = netCfg.getJSONObject("cfg");
			JSONObject leveldata  = cfg.getJSONObject("level_data");
			// The fetched levels replace the stored ones, so the player's best score and time of
			// each level are carried over into them first.
			JSONArray newLevels = leveldata.getJSONArray("Levels");
			// Both counts bound the loop; with 30 fetched levels and 20 available, only the first
			// 20 get bests. Levels are numbered from 1, so index i is read under the key "Level" +
			// (i + 1).
			for (int i = 0; i < newLevels.length() && i < getLevelController().getLevelsAvailable(); i++) {
				JSONObject newLevel = newLevels.getJSONObject(i).getJSONObject("Level" + (i + 1));
				newLevel.put("bestScore", getLevelController().getLevelData(i + 1).getBestScore());
				newLevel.put("bestTime", getLevelController().getLevelData(i + 1).getBestTime());
			}
			getMWBBData().setLevelData(leveldata);
			
			prepareLevelController();
			
			// The flag defaults to on; a missing or non-string "interstitial" throws into the
			// empty catch and leaves it on, and any value other than "Y" turns it off.
			this.interstitial = true;
			try
			{
				boolean interstitial_on = cfg.getString("interstitial").equals("Y");
				if(!interstitial_on)
				{
					this.interstitial = false;
				}
			}
			catch(Throwable t)
			{
			}
		} catch (JSONException e) {
			ErrorHandler.handleException(e);
		}
		catch (NullPointerException e)
		{
			ErrorHandler.handleException(e);
		}
		catch (Exception e)
		{
			ErrorHandler.handleException(e);
		}

	}

	/**
	 * A failed fetch changes nothing, so the stored config and level data stay in use.
	 */
	@Override
	public void connectionFailed(MWHttpConnection conn, int httpStatus, String errorMsg) 
	{
	}
	/**
	 * Byte responses are ignored; only the string callback is handled.
	 */
	@Override
	public void connectionSuccessful(MWHttpConnection conn, byte[] buf, int len){}
}

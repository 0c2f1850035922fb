/*
 * Shows the play menu, where quick match and tutorial start the game screen, help and share open
 * their own activities, and career flips a ViewSwitcher to a level grid that GameLevelManager
 * fills. The back key and onResume flip the switcher back to the menu. A Handler runs a banner ad
 * refresh loop: onStart sends the first message, and each message destroys the old ad, requests a
 * new one and reposts itself after 35 seconds until onStop sets stopped. The flags dialogEnabled
 * and nextActivityEnabled block repeat launches until onResume clears them, and onStart reads them
 * first to decide whether the menu slides in.
 */
package com.zalveren.mwbb;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.mw.commonutils.MWActivity;
import com.zalveren.mwbb.data.MWBBActivity;
import com.zalveren.mwbb.game.GameLevelManager;
import com.zalveren.mwbb.game.GameScreen;
import com.zalveren.mwbb.utils.AndroidUtils;
import com.zalveren.mwbb.utils.ErrorHandler;
import com.zalveren.mwbb.utils.MWBBAnimUtils;
import com.zalveren.mwbb.utils.MWBBAnimationListener;

public class MWBBPlayActivity extends MWBBActivity implements View.OnClickListener
{
	/**
	 * Child 0 holds the menu buttons and child 1 holds the level grid.
	 */
	private ViewSwitcher viewSwitcher                              = null;
	private LinearLayout main_content_container                    = null;
	private GameLevelManager gameLevelManager                      = null;
	private Animation inAnim,outAnim                               = null;
	private GridView levelSelectorView                             = null;
	/**
	 * Set when help or share is opened; it blocks a second launch and, on return, stops the
	 * slide-in animation.
	 */
	boolean dialogEnabled                                          = false;
	/**
	 * Set when a game screen is started; both onResume and the back key clear it.
	 */
	private boolean nextActivityEnabled                            = false;
	
	/**
	 * Holds the ad from the latest request, which the next handler message destroys and replaces.
	 */
	public AdView nextAdView                                       = null;
	/**
	 * True from onStop until onStart, and while true no further refresh message is queued.
	 */
	boolean stopped                                                = false;
	/**
	 * The ad container; any shown ad sits in it under the tag "AdTag".
	 */
	RelativeLayout layout                                          = null;
	
	/**
	 * Each message is one refresh cycle; every message is sent with the default what of 0, which
	 * is what removeMessages(0) clears.
	 */
	private Handler adHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			try
			{
				// Pause and destroy each have their own try, so a failure in one still lets the
				// other run and the field be reset.
				if(nextAdView != null)
				{
					try 
					{
						nextAdView.pause();
					}
					catch(Throwable e) {}
					
					try
					{
						nextAdView.destroy();
					}
					catch(Throwable e) {}
					
					nextAdView = null;
				}
			}
			catch (Exception e) {
			}
			
			try 
			{
				// The new ad is requested through the ad manager of the current known activity,
				// and the listener attaches it to layout only once it has loaded.
				nextAdView = MWActivity.getCurrentKnownActivity().adMgr.getAd(MWBBPlayActivity.this, new AdListener()
				{
					@Override
					public void onAdLoaded() 
					{
						super.onAdLoaded();
						
						try
						{
							// A view can have only one parent, so addView below would throw if the
							// ad were still attached somewhere.
							if(nextAdView != null && nextAdView.getParent() != null)
							{
								((ViewGroup) nextAdView.getParent()).removeView(nextAdView);
							}
							
							// Check it once again for null before attaching
							if(nextAdView != null && nextAdView.getParent() == null)
							{
								// The tagged view is the ad shown before; removing it and tagging
								// the new one keeps at most one ad in the layout.
								final AdView adv = (AdView) layout.findViewWithTag("AdTag");
								
								float scale = getResources().getDisplayMetrics().density;
								// Converts a 320 by 50 dp banner to pixels, with +0.5f rounding to
								// nearest; at density 2.0 this gives 640 by 100 px.
								RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (320 * scale + 0.5f), (int) (50*scale + 0.5f));
								lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
								
								if(adv != null)
								{
									layout.removeView(adv);
								}
								layout.addView(nextAdView, lp);
								nextAdView.setTag("AdTag");
							}
						}
						catch(Throwable e)
						{
							e.printStackTrace();
						}
					}
					
					@Override
					public void onAdFailedToLoad(int errorCode) 
					{
						super.onAdFailedToLoad(errorCode);
						
						try
						{
							// A failed load retries after 10 seconds in place of the regular
							// 35-second repost, so one message stays queued.
							if(!stopped)
							{
								adHandler.removeMessages(0);
								final Message msg = new Message();
								adHandler.sendMessageDelayed(msg, 10000);
							}
						}
						catch(Throwable e)
						{
							e.printStackTrace();
						}
					}
				});
				MWActivity.getCurrentKnownActivity().adMgr.loadAd(nextAdView);
			}
			catch (Exception e) {
			}
			
			// The regular repost, which the failure branch later replaces with its shorter delay.
			if(!stopped)
			{
				final Message nextMsg = new Message();
				adHandler.sendMessageDelayed(nextMsg, 35000);
			}
		}
	};
	
	@Override
	public void onStop() 
	{
		// The queued message is dropped, so onStart begins the only loop again.
		System.gc();
		super.onStop();
		stopped = true;
		adHandler.removeMessages(0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// layout is found here, and onCreate runs before onStart sends the first ad message, so
		// the load listener finds it set.
		setContentView(R.layout.playlayout);	
		
		viewSwitcher = (ViewSwitcher) findViewById(R.id.play_modeselect_viewswitcher);
		main_content_container = (LinearLayout) findViewById(R.id.play_modeselect_container);
		
		levelSelectorView = (GridView) viewSwitcher.findViewById(R.id.gamelevelselectview);
		gameLevelManager  = new GameLevelManager(levelSelectorView, this);
		
		inAnim  = AnimationUtils.loadAnimation(this, R.anim.zoomin_fadein);
		outAnim = AnimationUtils.loadAnimation(this, R.anim.zoomout_fadeout);
		
		Button quickMatch = (Button) findViewById(R.id.play_quickmatch);
		quickMatch.setOnClickListener(MWBBPlayActivity.this);
		
		Button career = (Button)  findViewById(R.id.play_career);
		career.setOnClickListener(MWBBPlayActivity.this);
		
		Button tutorial = (Button)  findViewById(R.id.play_tutorial);
		tutorial.setOnClickListener(MWBBPlayActivity.this);

		Button help = (Button) findViewById(R.id.play_help);
		help.setOnClickListener(MWBBPlayActivity.this);
		
		Button share = (Button) findViewById(R.id.play_share);
		share.setOnClickListener(MWBBPlayActivity.this);
		
		ImageView background_img = (ImageView) findViewById(R.id.background_img_play);
		AndroidUtils.adjustBackgroundView(MWBBPlayActivity.this, background_img);
		
		layout = (RelativeLayout) findViewById(R.id.play_bottom_ad);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		stopped = false;
		
		// The first refresh runs at once instead of waiting 35 seconds.
		final Message msg = new Message();
		adHandler.sendMessage(msg);
		
		// onStart runs before onResume clears the flags, so they still describe what was launched.
		// Returning from help or share (dialogEnabled true, nextActivityEnabled false) skips the
		// animation, while the first start or a return from a game plays it.
		if(!dialogEnabled || nextActivityEnabled)
		{
			LayoutAnimationController controller = getPlayAnimation();
			main_content_container.setLayoutAnimation(controller);
		}
	}
	
	private LayoutAnimationController getPlayAnimation()
	{
		// Each child starts one of its own widths to the right and slides to its place over 300
		// ms.
		Animation translate = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,1.0f, Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,0.0f
		);
		translate.setDuration(300);
		
		Animation.AnimationListener listener = new MWBBAnimationListener(main_content_container, true, true);
		translate.setAnimationListener(listener);
		
		// A delay of 0.25 starts each child 0.25 × 300 = 75 ms after the one before.
		LayoutAnimationController controller = new LayoutAnimationController(translate, 0.25f); 
		return controller;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		try
		{
			if(nextAdView != null)
			{
				nextAdView.resume();
			}
		}
		catch(Exception e)
		{
		}
		
		dialogEnabled     = false;
		nextActivityEnabled = false;
		// Clearing both flags here reopens every button after any return to this screen.
		gameLevelManager.reInitialize();
		
		if(viewSwitcher.getDisplayedChild() > 0)
		{
			viewSwitcher.setDisplayedChild(0);
		}
	}
	
	@Override
	protected void onPause() 
	{
		try
		{
			if(nextAdView != null)
			{
				nextAdView.pause();
			}
		}
		catch(Exception e)
		{
		}
		
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		try
		{
			if(nextAdView != null)
			{
				nextAdView.destroy();
				nextAdView = null;
			}
		}
		catch(Exception e)
		{
		}
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
	{
		boolean returnCode = false;
		if(KeyEvent.KEYCODE_BACK == keyCode)
		{
			// Back from the level grid returns to the menu and consumes the key; from the menu it
			// falls through to the default handling.
			if(viewSwitcher.getDisplayedChild() > 0)
			{
				nextActivityEnabled = false;
				viewSwitcher.setDisplayedChild(0);
				returnCode = true;
			}
			else
			{
				returnCode = super.onKeyDown(keyCode, keyEvent);
			}
		}
		else
		{
			returnCode = super.onKeyDown(keyCode, keyEvent);
		}
		
		return returnCode;
	}
	
	@Override
	public void onClick(View v) 
	{
		MediaPlayer buttonClickedSound;
		int currentApiVersion = Build.VERSION.SDK_INT;
		
		if(getGameSettingsData().isSoundEffectsOn() && globalAudio)
		{
			try
			{
				// A new MediaPlayer is made for each click, and the listeners from the superclass
				// are attached to it.
				buttonClickedSound = MediaPlayer.create(this, R.raw.buttonclick); 
				buttonClickedSound.start();
				buttonClickedSound.setOnCompletionListener(completeListener);
				buttonClickedSound.setOnErrorListener(errorListener);
			}
			catch(IllegalStateException e)
			{
				ErrorHandler.handleException(e);
			}
			catch(Exception e)
			{
				ErrorHandler.handleException(e);
			}
		}
		
		Intent intent = null;
		switch(v.getId())
		{
			case R.id.play_help:
				if(!dialogEnabled)
				{
					dialogEnabled = true;
					intent = new Intent(this, MWBBHelpActivity.class);
					startActivity(intent);
				}
				break;
				
			case R.id.play_share:
				if(!dialogEnabled)
				{
					dialogEnabled = true;
					intent = new Intent(this, MWBBShareActivity.class);
					startActivity(intent);
				}
				break;
				
			case R.id.play_quickmatch:
				if(!nextActivityEnabled)
				{
					nextActivityEnabled = true;
					intent = new Intent(this, GameScreen.class);
					// The extra gameType is 0 for quick match and 2 for the tutorial.
					intent.putExtra("gameType", 0);
					startActivity(intent);
				}
				break;
				
			// Career starts no activity and leaves nextActivityEnabled unset; it only zooms the
			// level grid in.
			case R.id.play_career:
				if(!nextActivityEnabled)
				{
					viewSwitcher.setInAnimation(inAnim);
					viewSwitcher.setOutAnimation(null);
					viewSwitcher.setDisplayedChild(1);
					gameLevelManager.showLevels();
				}
				break;
				
			case R.id.play_tutorial:
				if(!nextActivityEnabled)
				{
					nextActivityEnabled = true;
					intent = new Intent(this, GameScreen.class);
					intent.putExtra("gameType", 2);
					startActivity(intent);
				}
				break;
		}
		
		// The swoosh plays after any click, including clicks whose guard started nothing.
		if(getGameSettingsData().isSoundEffectsOn()&& globalAudio)
		{
			try
			{
				MediaPlayer scrTransitionSound = MediaPlayer.create(this, R.raw.swoosh); 
				scrTransitionSound.start();
				scrTransitionSound.setOnCompletionListener(completeListener);
				scrTransitionSound.setOnErrorListener(errorListener);
			}
			catch(IllegalStateException e)
			{
				ErrorHandler.handleException(e);
			}
			catch(Exception e)
			{
				ErrorHandler.handleException(e);
			}
		}
		
		// overridePendingTransition exists from API level 5, so the helper is only called there.
		if (currentApiVersion>=5)
		{
			MWBBAnimUtils.myOverridePendingTransition(MWBBPlayActivity.this, R.anim.fadein, R.anim.fadeout);
		}
	}
}

/*
 * Runs the main menu: a button tap may play click and swoosh sounds and open another screen, and
 * dialogEnabled and nextActivityEnabled block repeat launches until onResume clears them. On a
 * first-time Play, a tutorial prompt is placed under the Play button; its buttons or Back start a
 * 400 ms exit animation, after which a delayed task removes it and, for the buttons, opens the
 * tutorial or the game. adHandler runs a banner loop from onStart to onStop, replacing the ad
 * every 35 s or retrying after 10 s on failure. The TOGGLE_ statics link onResume to
 * onSharedPreferenceChanged's handling of globalAudio.
 */
package com.zalveren.mwbb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.mw.activity.MWWebViewer;
import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWDeviceGlobals;
import com.zalveren.mwbb.data.DataException;
import com.zalveren.mwbb.data.MWBBActivity;
import com.zalveren.mwbb.game.GameScreen;
import com.zalveren.mwbb.settings.MWBBSettingsActivity;
import com.zalveren.mwbb.shop.MWBBShopActivity;
import com.zalveren.mwbb.utils.AndroidUtils;
import com.zalveren.mwbb.utils.ErrorHandler;
import com.zalveren.mwbb.utils.MWBBAnimUtils;
import com.zalveren.mwbb.utils.MWBBAnimationListener;
import com.scoreloop.client.android.ui.EntryScreenActivity;

public class MWBBHomeScreenActivity extends MWBBActivity implements
		View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * When one of these flags is false, the next change event for its setting only sets the flag
	 * back to true instead of turning globalAudio on; onResume clears all three when global audio
	 * is off.
	 */
	public static boolean TOGGLE_MENU_MUSIC = true;
	public static boolean TOGGLE_CROWD_EFFECTS = true;
	public static boolean TOGGLE_SOUND_EFFECTS = true;
	/**
	 * Overlay parent for the tutorial prompt; it is made clickable while the prompt shows and set
	 * unclickable on every dismissal path.
	 */
	private ViewGroup floatingDialogContainer;
	/**
	 * Fixed length in milliseconds that both dialog animation helpers report; callers wait this
	 * long before removing the dialog.
	 */
	private static final long FLASH_ANIM_DURATION = 400;
	private LinearLayout main_content_container;
	/**
	 * Set by the Help and Share taps, while nextActivityEnabled is set by Profile, Shop,
	 * Leaderboard and the play or tutorial launch; both stop a second launch until onResume resets
	 * them, and onStart reads them to decide whether to replay the slide-in.
	 */
	private boolean dialogEnabled;
	private boolean nextActivityEnabled;
	private boolean activityCreated;
	/**
	 * True from the moment the tutorial prompt is shown until a dismissal runs; the Back key
	 * checks it to dismiss the prompt instead of offering to quit.
	 */
	private boolean isMyFirstTimeDialogVisible;
	/**
	 * Banner currently owned by this screen; adHandler replaces it on each refresh, and the
	 * lifecycle methods pause, resume and destroy it.
	 */
	public AdView nextAdView = null;
	/**
	 * Set in onStop and cleared in onStart; while it is true, adHandler schedules no further
	 * refresh or retry.
	 */
	boolean stopped = false;
	/**
	 * Bottom ad container; the banner on show is found in it by the tag "AdTag".
	 */
	private RelativeLayout layout = null;
	/**
	 * Runs the post-animation removals of the tutorial prompt on the main thread.
	 */
	private Handler delayedEventsHandler = new Handler();

	public MWBBHomeScreenActivity() {
		dialogEnabled = false;
		nextActivityEnabled = false;
		activityCreated = false;
		isMyFirstTimeDialogVisible = false;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activityCreated = true;

		setContentView(R.layout.homelayout);
		main_content_container = (LinearLayout) findViewById(R.id.main_content_container);

		// All seven menu buttons route to this activity's onClick, which dispatches on the view
		// id.
		Button exploreMoreButton = (Button) findViewById(R.id.home_explore_more);
		exploreMoreButton.setOnClickListener(this);

		Button playButton = (Button) findViewById(R.id.home_play);
		playButton.setOnClickListener(this);

		Button profileButton = (Button) findViewById(R.id.home_profile);
		profileButton.setOnClickListener(this);

		Button shopButton = (Button) findViewById(R.id.home_shop);
		shopButton.setOnClickListener(this);

		Button leaderboardButton = (Button) findViewById(R.id.home_leaderboard);
		leaderboardButton.setOnClickListener(this);

		Button helpButton = (Button) findViewById(R.id.home_help);
		helpButton.setOnClickListener(this);
		Button shareButton = (Button) findViewById(R.id.home_share);
		shareButton.setOnClickListener(this);

		// ensure background is sized properly for specific device
		AndroidUtils
				.adjustBackgroundView(this,
						(ImageView) findViewById(R.id.background_img_home));
		AndroidUtils.adjustImageViewHeight(this,
				(ImageView) findViewById(R.id.home_title_logo_bg));
		AndroidUtils.adjustImageViewHeight(this,
				(ImageView) findViewById(R.id.home_title_logo_img));

		// register the preferences change listener
		getGameSettingsData().setChangeListener(this);
		this.floatingDialogContainer = (ViewGroup) this
				.findViewById(R.id.floating_dialog_container);
		layout = (RelativeLayout) this.findViewById(R.id.home_bottom_ad);
	}

	protected void onStart() {
		super.onStart();
		stopped = false;
		// A fresh Message has what 0, so onStop's removeMessages(0) and the failure retry match it
		// and every later refresh message.
		Message adMsg = new Message();
		adHandler.sendMessage(adMsg);

		// slide the menu content in from the right
		if (!dialogEnabled || nextActivityEnabled) {
			// Moves from one full own width to the right (1.0) to the laid-out place (0.0) over
			// 300 ms, with no vertical motion.
			Animation anim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			anim.setDuration(300);
			MWBBAnimationListener animListener = new MWBBAnimationListener(
					main_content_container, true, true);
			anim.setAnimationListener(animListener);

			// Wrapped in a layout animation, so it applies to the container's children on their
			// next layout pass.
			LayoutAnimationController controller = new LayoutAnimationController(
					anim);
			main_content_container.setLayoutAnimation(controller);
		}

	}

	public void onStop() {
		System.gc();
		super.onStop();
		// Ends the ad refresh loop and drops the message already queued.
		stopped = true;
		adHandler.removeMessages(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Exceptions from the ad view are swallowed, so the rest of onResume still runs.
		try {
			if (nextAdView != null) {
				nextAdView.resume();
			}
		} catch (Exception e) {

		}

		// Clearing both launch guards here lets the menu buttons work again after returning from
		// any screen.
		dialogEnabled = false;
		nextActivityEnabled = false;
		// With global audio off, the three TOGGLE_ flags are cleared before each setting is
		// switched off, so a change event for these keys only re-arms its flag and does not turn
		// globalAudio back on.
		if (!MWBBActivity.globalAudio) {
			MWBBHomeScreenActivity.TOGGLE_CROWD_EFFECTS = false;
			MWBBHomeScreenActivity.TOGGLE_SOUND_EFFECTS = false;
			MWBBHomeScreenActivity.TOGGLE_MENU_MUSIC = false;
			getGameSettingsData().setCrowdEffectsOn(false);
			getGameSettingsData().setSoundEffectsOn(false);
			getGameSettingsData().setGameMusicOn(false);
		}
	}

	@Override
	protected void onPause() {
		// The ad is paused before super.onPause, and any exception from the ad view is dropped, so
		// the superclass call still happens.
		try {
			if (nextAdView != null) {
				nextAdView.pause();
			}
		} catch (Exception e) {

		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		try {
			if (nextAdView != null) {
				nextAdView.destroy();
				// Cleared after destroy so that adHandler and the resume and pause paths skip the
				// dead view.
				nextAdView = null;
			}
		} catch (Exception e) {

		}
		// Pairs with setChangeListener in onCreate, so settings changes no longer reach this
		// destroyed activity.
		getGameSettingsData().removeChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always reported as handled, so the default Back handling never runs here; other
		// keys go to the superclass.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the tutorial prompt shows, Back only dismisses it. The exit animation starts
			// now and the view is removed after the returned 400 ms. The first-time flag is not
			// saved, so the prompt appears again on the next Play.
			if (isMyFirstTimeDialogVisible) {
				final View launchDialog = floatingDialogContainer
						.findViewById(R.id.playTutorialDialog);
				final long duration = cleanAnimateDialog(launchDialog);
				delayedEventsHandler.postDelayed(new Runnable() {
					public void run() {
						MWBBHomeScreenActivity.this.isMyFirstTimeDialogVisible = false;
						MWBBHomeScreenActivity.this.floatingDialogContainer
								.setClickable(false);
						MWBBHomeScreenActivity.this.floatingDialogContainer
								.removeView(launchDialog);
					}
				}, duration);
			} else {
				// Otherwise Back opens a three-way dialog: Rate Game opens a market: details URI
				// for this package, Yes finishes the activity, and No just closes the dialog.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						this);

				// set title
				alertDialogBuilder.setTitle("Leaving Application");

				// set dialog message
				alertDialogBuilder.setMessage("Would you like to leave now?");

				alertDialogBuilder.setPositiveButton("Rate Game",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent goToMarket = null;
								goToMarket = new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id="
												+ "com.zalveren.mwbb"));
								startActivity(goToMarket);
							}
						});

				alertDialogBuilder.setNeutralButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});

				alertDialogBuilder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});

				AlertDialog quitAlert = alertDialogBuilder.create();

				quitAlert.show();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public void onClick(View v) {

		// A new MediaPlayer is made for each tap. MediaPlayer.create returns null when loading
		// fails, and the NullPointerException from start() lands in the generic catch.
		if (getGameSettingsData().isSoundEffectsOn() && globalAudio) {
			try {
				MediaPlayer buttonClickedSound = MediaPlayer.create(this,
						R.raw.buttonclick);
				buttonClickedSound.start();
				buttonClickedSound.setOnCompletionListener(completeListener);
				buttonClickedSound.setOnErrorListener(errorListener);
			} catch (IllegalStateException ise) {
				ErrorHandler.handleException(ise);
			} catch (Exception e) {
				// ignore
			}
		}
		// Read once, both for the choice of USB-debugging message and for the transition override
		// at the end.
		int currentApiVersion = Build.VERSION.SDK_INT;

		switch (v.getId()) {

		case R.id.home_help:
			// Help and Share share the dialogEnabled guard, so once one opens, neither opens again
			// until onResume.
			if (!dialogEnabled) {
				dialogEnabled = true;
				Intent helpIntent = new Intent(MWBBHomeScreenActivity.this,
						MWBBHelpActivity.class);
				startActivity(helpIntent);
			}

			break;
		
		case R.id.home_share:
			if (!dialogEnabled) {
				dialogEnabled = true;
				Intent shareIntent = new Intent(MWBBHomeScreenActivity.this,
						MWBBShareActivity.class);
				startActivity(shareIntent);
			}

			break;

		case R.id.home_explore_more:
			// Without a network the web viewer is not started; otherwise the shared static WEB_URL
			// is set, with the device APPID appended, before the viewer starts.
			if (this.isNetworkAvailable()) {
				MWActivity.WEB_URL = "http://configservice.example/more?appid="
						+ MWDeviceGlobals.APPID;
				startActivity(new Intent(MWBBHomeScreenActivity.this,
						MWWebViewer.class));
			}
			else showNoInternetDialog();
			break;

		case R.id.home_play:
			// Play sets no guard itself; launchPlayActivity and launchTutorialActivity set
			// nextActivityEnabled when they actually start a screen.
			if (!nextActivityEnabled) {
				// Stays 0 when the setting cannot be read, so a missing ADB_ENABLED entry lets
				// play go on.
				int adbEnabled = 0;
				try {
					adbEnabled = Settings.Secure.getInt(getContentResolver(),
							Settings.Secure.ADB_ENABLED);
				} catch (Settings.SettingNotFoundException e) {
					ErrorHandler.handleException(e);
				} catch (Exception e) {
					// ignore
				}
				// A value of 1 means USB debugging is on. Play is refused with an alert whose path
				// text depends on the API level (14 and above names Developer Options). The break
				// leaves the switch, so the swoosh and transition below still run.
				if (adbEnabled == 1) {
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								this);

						// set title
						alertDialogBuilder.setTitle("Alert!");

						// set dialog message

						if (currentApiVersion >= 14) {
							alertDialogBuilder
									.setMessage("Please disable USB debugging (Settings -> Developer Options) on your device to continue to the play area.");
						} else {
							alertDialogBuilder
									.setMessage("Please disable USB debugging (Settings -> Applications -> Development) on your device to continue to the play area.");
						}
						alertDialogBuilder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
						AlertDialog debugAlert = alertDialogBuilder.create();
						debugAlert.show();
					}
					break;
				}
				// A first-time player gets the tutorial prompt instead of the game; the prompt's
				// buttons clear the flag.
				if (getMWBBData().isMyFirstTime()) {
					this.buildTryTutorialDialog();
				} else {
					this.launchPlayActivity();
				}
			}
			break;

		case R.id.home_profile:
			if (!nextActivityEnabled) {
				nextActivityEnabled = true;
				Intent profileIntent = new Intent(MWBBHomeScreenActivity.this,
						MWBBSettingsActivity.class);
				startActivity(profileIntent);
			}
			break;

		case R.id.home_shop:
			if (!nextActivityEnabled) {
				nextActivityEnabled = true;
				Intent shopIntent = new Intent(MWBBHomeScreenActivity.this,
						MWBBShopActivity.class);
				startActivity(shopIntent);
			}
			break;

		case R.id.home_leaderboard:
			if (!nextActivityEnabled) {
				nextActivityEnabled = true;
				Intent leaderboardIntent = new Intent(
						MWBBHomeScreenActivity.this,
						EntryScreenActivity.class);
				startActivity(leaderboardIntent);
			}
			break;
		}

		// Checked after every tap, including taps that opened nothing because a guard was set or
		// play was refused.
		if (getGameSettingsData().isSoundEffectsOn() && globalAudio) {
			try {
				MediaPlayer scrTransitionSound = MediaPlayer.create(this,
						R.raw.swoosh);
				scrTransitionSound.start();
				scrTransitionSound.setOnCompletionListener(completeListener);
				scrTransitionSound.setOnErrorListener(errorListener);

			} catch (IllegalStateException ise) {
				ErrorHandler.handleException(ise);
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
		}

		// overridePendingTransition exists from API level 5, so the fade pair replaces the default
		// transition for the screen just started only on such devices.
		if (currentApiVersion >= 5)
			MWBBAnimUtils.myOverridePendingTransition(this, R.anim.fadein,
					R.anim.fadeout);
		return;
	}

	/**
	 * Show a floating dialog offering the tutorial to first-time players
	 */
	private void buildTryTutorialDialog() {
		// Inflated against the container with attachToRoot false, so it gets the container's
		// layout params, which the margin code below needs; it is added explicitly further down.
		final ViewGroup launchDialog = (ViewGroup) getLayoutInflater()
				.inflate(R.layout.play_tutorial_firsttime_dialog,
						floatingDialogContainer, false);

		launchDialog.setBackgroundDrawable(this.buildSpecialShape());

		launchDialog.findViewById(R.id.button_playtutorial_yes)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The Yes handler clears the visibility flag and clickability at once, so
						// Back pressed during the exit animation falls through to the quit dialog.
						MWBBHomeScreenActivity.this.isMyFirstTimeDialogVisible = false;
						MWBBHomeScreenActivity.this.floatingDialogContainer
								.setClickable(false);
						// the first-time prompt has been answered
						try {
							// With first-time saved as false, the next Play tap goes straight to
							// the game.
							MWBBHomeScreenActivity.this.getMWBBData()
									.setMyFirstTime(false);
						} catch (DataException de) {
							ErrorHandler.handleException(de);
						} catch (Exception e) {
							// Die silently
						}
						// Looked up by id rather than taken from the outer launchDialog, so the
						// inflated root must carry R.id.playTutorialDialog; the Back path relies
						// on the same id.
						final View launchDialog = MWBBHomeScreenActivity.this.floatingDialogContainer
								.findViewById(R.id.playTutorialDialog);
						final long duration = MWBBHomeScreenActivity.this
								.cleanAnimateDialog(launchDialog);
						// The view is removed and the tutorial started only after the 400 ms exit
						// animation, so the animation is seen before the screen changes.
						MWBBHomeScreenActivity.this.delayedEventsHandler
								.postDelayed(new Runnable() {
									public void run() {
										MWBBHomeScreenActivity.this.isMyFirstTimeDialogVisible = false;
										MWBBHomeScreenActivity.this.floatingDialogContainer
												.setClickable(false);
										MWBBHomeScreenActivity.this.floatingDialogContainer
												.removeView(launchDialog);
										MWBBHomeScreenActivity.this
												.launchTutorialActivity();
									}
								}, duration);
					}
				});

		launchDialog.findViewById(R.id.button_playtutorial_no)
				.setOnClickListener(new View.OnClickListener() {
					// Matches the Yes path, except that the visibility flag stays set until the
					// delayed task runs and that task opens the game instead of the tutorial.
					public void onClick(View v) {
						// the first-time prompt has been answered
						try {
							MWBBHomeScreenActivity.this.getMWBBData()
									.setMyFirstTime(false);
						} catch (DataException de) {
							ErrorHandler.handleException(de);
						} catch (Exception e) {

							// ignore
						}
						final View launchDialog = MWBBHomeScreenActivity.this.floatingDialogContainer
								.findViewById(R.id.playTutorialDialog);
						final long duration = MWBBHomeScreenActivity.this
								.cleanAnimateDialog(launchDialog);
						MWBBHomeScreenActivity.this.delayedEventsHandler
								.postDelayed(new Runnable() {
									public void run() {
										MWBBHomeScreenActivity.this.isMyFirstTimeDialogVisible = false;
										MWBBHomeScreenActivity.this.floatingDialogContainer
												.setClickable(false);
										MWBBHomeScreenActivity.this.floatingDialogContainer
												.removeView(launchDialog);
										MWBBHomeScreenActivity.this
												.launchPlayActivity();
									}
								}, duration);
					}
				});

		// add the local view to the parent
		this.floatingDialogContainer.addView(launchDialog);

		// position the dialog relative to the play button
		Button playButton = (Button) this.main_content_container
				.findViewById(R.id.home_play);
		// get the location of the button, so we can set the dialog below the
		// button instead of over it
		int[] playButtonPos = new int[2];// x,y
		playButton.getLocationOnScreen(playButtonPos);
		// The top edge sits three quarters of the way down the button: a button at screen y 600
		// with height 80 gives 600 + 60 = 660 as the top margin, so the dialog overlaps the
		// button's lower quarter.
		int yOffset = playButtonPos[1] + ((int) (playButton.getHeight() * 0.75));

		// The margin is applied only when the generated params support margins; otherwise the
		// dialog keeps its default position.
		if (launchDialog.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) launchDialog.getLayoutParams()).topMargin = yOffset;

		}
		// Clickable, so the container itself takes taps that the dialog does not handle.
		this.floatingDialogContainer.setClickable(true);

		// now animate it
		this.flashAnimateDialog(launchDialog);

		// Set last, after the view is added and animating, so Back only ever sees a prompt that is
		// in place.
		isMyFirstTimeDialogVisible = true;
	}

	/**
	 * Show the dialog with a flash-in animation.
	 * 
	 * @param dialogView
	 *            the dialog view to animate
	 * @return the animation duration in milliseconds
	 */
	protected long flashAnimateDialog(View dialogView) {
		try {
			// Made visible first so the scale-in plays on a shown view; failures are swallowed and
			// the constant is still returned.
			dialogView.setVisibility(View.VISIBLE);
			Animation appearAnim = AnimationUtils.loadAnimation(this,
					R.anim.scalein_flash_fast);
			dialogView.startAnimation(appearAnim);
		} catch (Exception e) {

		}
		// Returns the constant rather than the loaded animation's duration; the delayed removals
		// wait exactly this long, whatever the animation resource says.
		return FLASH_ANIM_DURATION;
	}

	/**
	 * Start the flash-out animation of the dialog.
	 * 
	 * @param dialogView
	 *            the dialog view to animate
	 * @return the animation duration in milliseconds
	 */
	protected long cleanAnimateDialog(View dialogView) {
		// Only starts the animation; the view stays attached, and callers remove it after the
		// returned delay.
		try {
			Animation disappearAnim = AnimationUtils.loadAnimation(this,
					R.anim.scaleout_flash_fast);
			dialogView.startAnimation(disappearAnim);
		} catch (Exception e) {

		}
		return FLASH_ANIM_DURATION;
	}

	/**
	 * Builds the dialog background as two layers in a 12 by 6 unit box that PathShape scales to
	 * the drawable's bounds: a 70 percent opaque black pentagon (alpha 180 of 255) with its peak
	 * at the top center, and the same outline stroked on top.
	 */
	private Drawable buildSpecialShape() {
		Path path = new Path();
		// The points sit 0.2 units inside the box edges, which keeps the 0.12-unit border stroke
		// (0.06 on each side) within the bounds.
		path.moveTo(6.0f, .2f);
		path.lineTo(11.8f, 2.0f);
		path.lineTo(11.8f, 5.8f);
		path.lineTo(.2f, 5.8f);
		path.lineTo(.2f, 2.0f);
		path.lineTo(6.0f, .2f);
		path.close();
		PathShape pathShape = new PathShape(path, 12.0f, 6.0f);

		Paint paint = new Paint();
		paint.setColor(Color.argb(180, 0, 0, 0));
		paint.setStrokeWidth(0.0f);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// Radius 1 rounds the corners; the border copies this paint, so its corners match.
		paint.setPathEffect(new CornerPathEffect(1));
		paint.setAntiAlias(true);

		ShapeDrawable shapeDrawable = new ShapeDrawable(pathShape);
		shapeDrawable.getPaint().set(paint);

		Path borderPath = new Path();
		borderPath.moveTo(6.0f, .2f);
		borderPath.lineTo(11.8f, 2.0f);
		borderPath.lineTo(11.8f, 5.8f);
		borderPath.lineTo(.2f, 5.8f);
		borderPath.lineTo(.2f, 2.0f);
		borderPath.lineTo(6.0f, .2f);
		borderPath.close();
		PathShape borderShape = new PathShape(borderPath, 12.0f, 6.0f);

		// Copies antialiasing, the corner effect and the joins from the fill paint, then switches
		// to a stroke in its own color.
		Paint borderPaint = new Paint(paint);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(.12f);
		borderPaint.setColor(Color.argb(255, 214, 73, 57));

		ShapeDrawable borderDrawable = new ShapeDrawable(borderShape);
		borderDrawable.getPaint().set(borderPaint);

		// Array order is drawing order: the fill first, then the border over it.
		Drawable[] layers = new Drawable[] { shapeDrawable, borderDrawable };
		LayerDrawable layerDrawable = new LayerDrawable(layers);

		return layerDrawable;
	}

	private void launchPlayActivity() {
		// Set before startActivity, so another Play, Profile, Shop or Leaderboard tap is ignored
		// until onResume.
		nextActivityEnabled = true;
		Intent playIntent = new Intent(MWBBHomeScreenActivity.this,
				MWBBPlayActivity.class);
		startActivity(playIntent);
	}

	/**
	 * Opens GameScreen rather than MWBBPlayActivity, and sets the same launch guard.
	 */
	private void launchTutorialActivity() {
		nextActivityEnabled = true;
		Intent tutorialIntent = new Intent(MWBBHomeScreenActivity.this,
				GameScreen.class);
		// game type 2 starts the tutorial
		tutorialIntent.putExtra("gameType", 2);
		startActivity(tutorialIntent);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Events from any other SharedPreferences instance are ignored.
		if (this.getGameSettingsData().isSameSharedPreference(sharedPreferences)) {
			if (key.equals("settings_gamemusic")) {
				// With the flag set, a music change turns globalAudio on and calls
				// toggleMenuMusic. With the flag clear, the change only sets the flag again, so
				// one event is passed over each time the flag is cleared.
				if (MWBBHomeScreenActivity.TOGGLE_MENU_MUSIC) {
					globalAudio = true;
					toggleMenuMusic();
				} else {
					MWBBHomeScreenActivity.TOGGLE_MENU_MUSIC = true;
				}
			}
			// The crowd and sound keys follow the same rule, without the music call.
			if (key.equals("settings_crowdEffects")) {
				if (MWBBHomeScreenActivity.TOGGLE_CROWD_EFFECTS) {
					globalAudio = true;
				} else {
					MWBBHomeScreenActivity.TOGGLE_CROWD_EFFECTS = true;
				}
			}
			if (key.equals("settings_soundEffects")) {
				if (MWBBHomeScreenActivity.TOGGLE_SOUND_EFFECTS) {
					globalAudio = true;
				} else {
					MWBBHomeScreenActivity.TOGGLE_SOUND_EFFECTS = true;
				}
			}
			// The warning shows only when camera rotation is switched off, not when it is turned
			// on.
			if (key.equals("settings_camera_rotation")
					&& !getGameSettingsData().isCameraRotationOn()) {
				Toast toast = Toast
						.makeText(
								MWBBHomeScreenActivity.this,
								"Ball position doesn't change. Your scores will be halved.",
								Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	/**
	 * Each message tears down the current banner and asks adMgr of
	 * MWActivity.getCurrentKnownActivity() for a new one. It then starts the load and queues the
	 * next refresh in 35 s; if the load fails, that queued message is replaced by a 10 s retry.
	 */
	private Handler adHandler = new Handler() {
		public void handleMessage(Message message) {
			try {
				if (nextAdView != null) {
					try {
						// Paused and destroyed in separate try blocks, so a failure in pause still
						// lets destroy run, and the field is cleared either way.
						nextAdView.pause();
					} catch (Throwable t) {
						// Sink the Errors silently
					}
					try {
						nextAdView.destroy();
					} catch (Throwable t) {
						// Sink the Errors silently
					}
					nextAdView = null;
				}
			} catch (Exception e) {
				// sink silently
			}
			try {
				// The new banner is stored before loading, so the callbacks below can reach it
				// through nextAdView.
				nextAdView = MWActivity.getCurrentKnownActivity().adMgr.getAd(
						MWBBHomeScreenActivity.this, new AdListener() {
							@Override
							public void onAdLoaded() {
								super.onAdLoaded();
								try {
									// Detached from any current parent first, since a view can be
									// added to only one parent.
									if (nextAdView != null
											&& nextAdView.getParent() != null) {
										ViewGroup vp = (ViewGroup) nextAdView
												.getParent();
										vp.removeView(nextAdView);
									}
									if (nextAdView != null
											&& nextAdView.getParent() == null) {
										// The size is 320 by 50 dp converted to pixels and
										// rounded: at density 1.5 that is 480.5, giving 480, by
										// 75.5, giving 75.
										final AdView adv = (AdView) layout
												.findViewWithTag("AdTag");
										final float scale = MWBBHomeScreenActivity.this
												.getResources()
												.getDisplayMetrics().density;
										final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
												(int) (320 * scale + 0.5f),
												(int) (50 * scale + 0.5f));
										// Pinned to the top of the bottom ad container.
										lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
										// The old banner, found by its "AdTag" tag, is removed
										// before the new one is added and given the same tag, so
										// the next load can find and remove this one.
										if (adv != null) {
											layout.removeView(adv);
										}
										layout.addView(nextAdView, lp);
										nextAdView.setTag("AdTag");
									}
								} catch (Throwable t) {
									t.printStackTrace();
								}
							}

							@Override
							public void onAdFailedToLoad(int errorCode) {
								super.onAdFailedToLoad(errorCode);
								try {
									// After onStop a failure queues no retry, so the loop stays
									// ended.
									if (!stopped) {
										// the retry takes the place of the queued 35 s refresh
										adHandler.removeMessages(0);
										final Message m = new Message();
										adHandler
												.sendMessageDelayed(m, 10000);
									}
								} catch (Throwable t) {
									t.printStackTrace();
								}
							}
						});
				MWActivity.getCurrentKnownActivity().adMgr.loadAd(nextAdView);
			} catch (Exception e) {
				// ignore
			}
			// Queued whether or not getting or loading the ad threw, unless onStop has set
			// stopped.
			if (!stopped) {
				final Message m = new Message();
				adHandler.sendMessageDelayed(m, 35000);
			}

		}

	};

}

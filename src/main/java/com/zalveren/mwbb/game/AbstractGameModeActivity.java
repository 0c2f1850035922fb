/*
 * Base activity for a game screen that hosts the engine's GL view, a head-up display, a
 * swipe-driven power bar and a set of inflated dialogs (pause, objectives, level cleared, time up,
 * summary), toasts and tips. loadGame must run first: it builds the mode data, initialises the
 * engine singleton, registers this activity as its listener, and only then builds the screen,
 * because the surface step takes its view from the engine. Engine callbacks are forwarded to
 * abstract hooks on the UI thread through runOnUiThread. Dialog buttons play a click sound, start
 * an exit animation, clear their container, and post the chosen action on delayedEventsHandler
 * after the returned animation time, so subclasses see the action only after the dialog has gone.
 */
package com.zalveren.mwbb.game;

import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveren.mwbb.MWBBHelpActivity;
import com.zalveren.mwbb.MWBBHomeScreenActivity;
import com.zalveren.mwbb.MWBBShareActivity;
import com.zalveren.mwbb.R;
import com.zalveren.mwbb.data.MWBBActivity;
import com.zalveren.mwbb.game.events.GameEvent;
import com.zalveren.mwbb.game.events.GameEventListener;
import com.zalveren.mwbb.game.events.TimerEvent;
import com.zalveren.mwbb.utils.ErrorHandler;
import com.zalveren.mwbb.utils.MWBBAnimationListener;
import com.zalveren.mwbb.utils.TextUtils;

public abstract class AbstractGameModeActivity extends MWBBActivity implements
		GameEventListener {

	/**
	 * Duration of the pause roll-down and fade animations. It is also the base of the delay that
	 * dialog buttons wait before running their action.
	 */
	private static final long FLASH_EFFECT_ANIM_TIMEMILLS = 400;
	/**
	 * Added to the flash time by flashAnimateGameDialog and cleanAnimateGameDialog, so posted
	 * actions run 400 + 100 = 500 ms after the click, just past the 400 ms animation.
	 */
	private static final long FLASH_EFFECT_ANIM_BUFFERMILLS = 100;
	/**
	 * Value returned by flashAnimateGameScreen for the two shutter halves closing in.
	 */
	private static final long SHUTTER_ANIM_TIMEMILLS = 1000;

	/**
	 * Root of R.layout.gameparentlayout; each pause button makes it non-clickable when tapped.
	 */
	private ViewGroup gameParentContainer;
	private ViewGroup gameScreenLoadingView;
	private ViewGroup gameTutorialContainer;
	private ViewGroup gameSurfaceContainer;
	/**
	 * Obtained from the engine in buildGameSurface, so it is null until loadGame has initialised
	 * the engine.
	 */
	private GL2View gameSurfaceView;
	private ViewGroup gamePopupContainer;

	private ViewGroup powerbarContainer;

	private ViewGroup gameHudContainer;
	private ViewGroup gameHudView;
	private ViewGroup gamePauseContainer;
	private ViewGroup gamePauseView;
	/**
	 * Parent slot found by id. gameCountDownContainer below is the layout inflated into it;
	 * repeated loads add more children until cleanCountDownParentContainer empties the parent.
	 */
	private ViewGroup gameCountDownParentContainer;
	private ViewGroup gameCountDownContainer;
	/**
	 * The quick-match start dialog, the second quick-match dialog and the objectives dialog all
	 * use this one container and view field, so the last dialog built overwrites the reference.
	 */
	private ViewGroup gameObjectivesContainer;
	private ViewGroup gameObjectivesView;
	/**
	 * The level-up, time-up and summary containers are all looked up by the same id,
	 * gamescreen_summarydialog, so they are the same view under three fields.
	 */
	private ViewGroup gameLevelUpContainer;
	private ViewGroup gameToastContainer;
	private ViewGroup gameToastView;
	private ViewGroup gameTipContainer;
	private ViewGroup gameTipView;
	private ViewGroup gameLevelUpView;
	private ViewGroup gameTimeUpContainer;
	private ViewGroup gameTimeUpView;
	private ViewGroup gameSummaryContainer;
	private ViewGroup gameSummaryView;

	/**
	 * Built by the subclass in loadGame. It stays null before that call, and GameConfigManager
	 * updates it in place when a quick-match duration is chosen.
	 */
	private GameConfigManager.GameModeData gameModeData;
	private GameEngine gameEngine;
	/**
	 * Gates power bar updates during a swipe. ACTION_DOWN clears it, the first upward ACTION_MOVE
	 * sets it, and ACTION_UP clears it again after the last draw.
	 */
	protected boolean drawPowerBar = true;

	private TextView successfulBaskets;

	/**
	 * Set when the pause dialog is built and cleared by rollUpAnimatePauseDialog. This class only
	 * writes it and leaves reading it to subclasses.
	 */
	protected boolean pauseMenuInDisplay = false;

	/**
	 * Created along with the activity, so it is bound to the main thread's looper. Every delayed
	 * dialog action and toast dismissal is posted here.
	 */
	public Handler delayedEventsHandler = new Handler();

	private ViewGroup gameFlashContainer;
	private CustomPowerBarView powerbar;
	
	private MediaPlayer mMediaPlayer;
	
	public MediaPlayer getMediaPlayer() {
	   return mMediaPlayer;
	}

	public void setMediaPlayer(MediaPlayer mp) {
	   this.mMediaPlayer = mp;
	}
	
	/**
	 * Returns the same object as getPowerBar.
	 */
	public CustomPowerBarView getPowerBarView() {
		return powerbar;
	}

	public GameConfigManager.GameModeData getGameModeData() {
		return gameModeData;
	}

	public GameEngine getGameEngine() {
		return gameEngine;
	}

	public ViewGroup getGameParentView() {
		return gameParentContainer;
	}

	public ViewGroup getGameScreenLoadingView() {
		return gameScreenLoadingView;
	}

	public ViewGroup getGameTutorialContainer() {
		return gameTutorialContainer;
	}

	public ViewGroup getGameSurfaceContainer() {
		return gameSurfaceContainer;
	}

	public GL2View getGameSurfaceView() {
		return gameSurfaceView;
	}

	public ViewGroup getGamePopupContainer() {
		return gamePopupContainer;
	}

	public ViewGroup getGameHudContainer() {
		return gameHudContainer;
	}

	public ViewGroup getGameHudView() {
		return gameHudView;
	}

	public ViewGroup getGamePauseContainer() {
		return gamePauseContainer;
	}

	public ViewGroup getGamePauseView() {
		return gamePauseView;
	}

	public ViewGroup getGameCountDownContainer() {
		return gameCountDownContainer;
	}

	public ViewGroup getGameObjectivesContainer() {
		return gameObjectivesContainer;
	}

	public ViewGroup getGameObjectivesView() {
		return gameObjectivesView;
	}

	public ViewGroup getGameLevelUpContainer() {
		return gameLevelUpContainer;
	}

	public ViewGroup getGameToastContainer() {
		return gameToastContainer;
	}

	public ViewGroup getGameToastView() {
		return gameToastView;
	}

	public ViewGroup getGameTipContainer() {
		return gameTipContainer;
	}

	public ViewGroup getGameTipView() {
		return gameTipView;
	}

	public ViewGroup getGameLevelUpView() {
		return gameLevelUpView;
	}

	public ViewGroup getGameTimeUpContainer() {
		return gameTimeUpContainer;
	}

	public ViewGroup getGameTimeUpView() {
		return gameTimeUpView;
	}

	public ViewGroup getGameSummaryContainer() {
		return gameSummaryContainer;
	}

	public ViewGroup getGameSummaryView() {
		return gameSummaryView;
	}

	public TextView getSuccesfulBasketsView() {
		return successfulBaskets;
	}

	public CustomPowerBarView getPowerBar() {
		return powerbar;
	}

	public ViewGroup getGameFlashContainer() {
		return gameFlashContainer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Only acts when crowd effects, sound effects and game music are all off. It then turns global
	 * audio off, clears the three home-screen toggles, and switches all three stored settings back
	 * on. After that, muting is held by globalAudio and the toggles, not by the per-setting flags.
	 */
	protected void setAudioSettings() {
		if (!getGameSettingsData().isCrowdEffectsOn()
				&& !getGameSettingsData().isSoundEffectsOn()
				&& !getGameSettingsData().isGameMusicOn()) {
			setGlobalAudio(false);
			MWBBHomeScreenActivity.TOGGLE_CROWD_EFFECTS = false;
			getGameSettingsData().setCrowdEffectsOn(true);

			MWBBHomeScreenActivity.TOGGLE_SOUND_EFFECTS = false;
			getGameSettingsData().setSoundEffectsOn(true);

			MWBBHomeScreenActivity.TOGGLE_MENU_MUSIC = false;
			getGameSettingsData().setGameMusicOn(true);
		}

	}

	/**
	 * Entry point subclasses call to start the game. The order matters: buildGameData, engine
	 * init, listener registration, then the screen, whose surface step needs gameEngine.
	 */
	protected void loadGame() {
		gameModeData = buildGameData();
		// A process-wide singleton, so a new game reuses the same engine object, and initGame
		// receives this activity and the fresh mode data.
		gameEngine = GameEngine.getInstance();
		gameEngine.initGame(this, gameModeData);

		// From here on, engine callbacks reach the post* methods below.
		gameEngine.setGameEventListener(this);

		initGameScreen();

	}

	/**
	 * setContentView must come first so that every findViewById in the build steps resolves
	 * against the game layout. The power bar is built last.
	 */
	protected void initGameScreen() {
		setContentView(R.layout.gameparentlayout);
		// Add generic Views to the Content View
		gameParentContainer = (ViewGroup) findViewById(R.id.gameparent);
		gameScreenLoadingView = (ViewGroup) findViewById(R.id.gamescreen_loading);
		buildTutorialContainer();
		buildGameSurface();
		buildGamePopupsContainer();
		buildHeadUpDisplay();
		buildPowerBarContainter();
	}

	protected void buildTutorialContainer() {
		gameTutorialContainer = (ViewGroup) findViewById(R.id.gamescreen_tutorialcontainer);
	}

	/**
	 * The engine's GL view is attached before onBuildGameScreen runs, so the subclass hook can
	 * rely on the surface being in place.
	 */
	protected void buildGameSurface() {
		gameSurfaceView = gameEngine.getGameView();
		gameSurfaceContainer = (ViewGroup) findViewById(R.id.gamescreen_surface);
		gameSurfaceContainer.addView(gameSurfaceView);
		// Holds the two shutter halves that flashAnimateGameScreen animates.
		gameFlashContainer = (ViewGroup) findViewById(R.id.restartGameShutter);

		onBuildGameScreen();
	}

	protected void buildGamePopupsContainer() {
		gamePopupContainer = (ViewGroup) findViewById(R.id.gamescreen_popupsurface);
	}

	protected ViewGroup getPowerBarContainer() {
		return powerbarContainer;
	}

	/**
	 * Creates the custom power bar with its container and adds it to fill that container in both
	 * directions. publishMotionEvent later feeds it the swipe values.
	 */
	public void buildPowerBarContainter() {
		powerbarContainer = (ViewGroup) findViewById(R.id.gamescreen_powerbar);
        
		powerbar = new CustomPowerBarView(this,powerbarContainer);
        
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                 LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        powerbarContainer.addView(powerbar, p);

	}

	/**
	 * Plays only when sound effects are enabled and global audio is on. A new MediaPlayer is
	 * created for each click and releases itself on completion. MediaPlayer.create returns null
	 * when it fails, and the resulting exception is caught and passed to ErrorHandler along with
	 * any other failure.
	 */
	protected void playButtonClickSound() {
		if (getGameSettingsData().isSoundEffectsOn() && globalAudio) {
			try {
				MediaPlayer buttonClickedSound = MediaPlayer.create(this,
						R.raw.buttonclick);
				buttonClickedSound.start();
				buttonClickedSound
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								try {
									mp.release();
								} catch (Exception e) {
									ErrorHandler.handleException(e);
								}
							}
						});
			} catch (IllegalStateException e) {
				ErrorHandler.handleException(e);
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
		}
	}

	/**
	 * The HUD layout is inflated with its container as parent but not attached, so its layout
	 * params apply, and it is then added explicitly. The subclass hook runs last, after fonts are
	 * applied and the baskets counter is found.
	 */
	protected void buildHeadUpDisplay() {
		gameHudContainer = (ViewGroup) findViewById(R.id.gamescreen_hud);
		gameHudView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.gamehudlayout, gameHudContainer, false);

		gameHudContainer.addView(gameHudView);

		((Button) gameHudView.findViewById(R.id.gamescreen_pause_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playButtonClickSound();
				onPauseButton();
			}
		});
		TextUtils.applyGameScreenFont(this, gameHudView);
		successfulBaskets = (TextView) gameHudView.findViewById(R.id.gamescreen_sucballs);

		onBuildHeadUpDisplay();
	}

	/**
	 * Inflated with a null parent, so layout params on the root of gamepauselayout are not
	 * applied. The pause view must be assigned before toggleSoundButtonState, which reads it. The
	 * roll-down runs last, after the hook and fonts, so it animates the finished dialog.
	 */
	protected void buildPauseDialog() {
		pauseMenuInDisplay = true;
		gamePauseContainer = (ViewGroup) findViewById(R.id.gamescreen_pausemenu);
		gamePauseView = (ViewGroup) getLayoutInflater().inflate(R.layout.gamepauselayout,null);

		gamePauseContainer.addView(gamePauseView);


		toggleSoundButtonState();
		

		((Button) gamePauseView.findViewById(R.id.game_quit))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playButtonClickSound();
						gameParentContainer.setClickable(false);
						rollUpAnimatePauseDialog();
                        onExitButton();
					}
				});
		((Button) gamePauseView.findViewById(R.id.game_help))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playButtonClickSound();
						gameParentContainer.setClickable(false);
						onHelpButton();
					}
				});
		((Button) gamePauseView.findViewById(R.id.game_share))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playButtonClickSound();
						gameParentContainer.setClickable(false);
						onShareButton();
					}
				});
		((Button) gamePauseView.findViewById(R.id.game_sound))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playButtonClickSound();
						gameParentContainer.setClickable(false);
						onSoundButton();
					}
				});
		((Button) gamePauseView.findViewById(R.id.game_resume))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playButtonClickSound();
						gameParentContainer.setClickable(false);
						rollUpAnimatePauseDialog();
						onResumeButton();
					}
				});
		((Button) gamePauseView.findViewById(R.id.game_restart))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playButtonClickSound();
						gameParentContainer.setClickable(false);
						long durationMills = rollUpAnimatePauseDialog();
						Runnable delayedRunnable = new Runnable() {
							@Override
							public void run() {
								onRestartButton();
							}
						};
						delayedEventsHandler.postDelayed(delayedRunnable,
								durationMills);
					}
				});
		// A clickable view consumes the touches that land on it, so taps on the pause panel do not
		// fall through to the game beneath.
		gamePauseView.setClickable(true);

		onBuildPauseDialog();
		TextUtils.applyGameScreenFont(this, gamePauseView);

		rollDownAnimatePauseDialog();
	}



	/**
	 * Shows the quick-match duration choice. Each of the three buttons animates out, empties the
	 * container, and updates the mode data to 30 s, 1 min or 2 min. setQMdetails then runs 500 ms
	 * later, so it sees the updated duration.
	 */
	protected void buildQMStartDialog() {
		gameObjectivesContainer = (ViewGroup) findViewById(R.id.gamescreen_objectivesdialog);
		gameObjectivesView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.quickmatchstartdialoglayout, gameObjectivesContainer,
				false);
		gameObjectivesContainer.addView(gameObjectivesView);

		((Button) gameObjectivesView.findViewById(R.id.time30sec))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playButtonClickSound();
						final long durationMills = cleanAnimateGameDialog(gameObjectivesContainer);
						gameObjectivesContainer.removeAllViews();
						gameObjectivesContainer.setClickable(false);
						GameConfigManager
								.updateToQuick30SecMode(getGameModeData());
						Runnable delayedRunnable = new Runnable() {
							@Override
							public void run() {
								setQMdetails();
							}
						};

						delayedEventsHandler.postDelayed(delayedRunnable,
								durationMills);
					}
				});
		((Button) gameObjectivesView.findViewById(R.id.time1min))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playButtonClickSound();
						final long durationMills = cleanAnimateGameDialog(gameObjectivesContainer);
						gameObjectivesContainer.removeAllViews();
						gameObjectivesContainer.setClickable(false);
						GameConfigManager
								.updateToQuick1MinMode(getGameModeData());
						Runnable delayedRunnable = new Runnable() {
							@Override
							public void run() {						
								setQMdetails();
							}
						};

						delayedEventsHandler.postDelayed(delayedRunnable,
								durationMills);
					}
				});
		((Button) gameObjectivesView.findViewById(R.id.time2min))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playButtonClickSound();
						final long durationMills = cleanAnimateGameDialog(gameObjectivesContainer);
						gameObjectivesContainer.removeAllViews();
						gameObjectivesContainer.setClickable(false);
						GameConfigManager
								.updateToQuick2MinMode(getGameModeData());
						Runnable delayedRunnable = new Runnable() {
							@Override
							public void run() {						
								setQMdetails();
							}
						};

						delayedEventsHandler.postDelayed(delayedRunnable,
								durationMills);
					}
				});

		// The HUD time display stays hidden while the duration is being chosen. This method does
		// not make it visible again.
		getGameHudView().findViewById(R.id.gamescreen_rightbottom_time_container).setVisibility(View.INVISIBLE);
		TextUtils.applyGameScreenFont(this, gameObjectivesView);

		flashAnimateGameDialog(gameObjectivesView);

		gameObjectivesContainer.setClickable(true);
		onBuildQMStartDialog();
	}

	
	/**
	 * Empties the countdown parent 2000 ms after the call. The Handler is kept in a field so that
	 * onStop can drop the pending message (what = 0). Because it is created with no looper
	 * argument, it must be called on a thread that has one, such as the UI thread.
	 */
	protected void cleanCountDownParentContainer() {
		imViewRemHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				gameCountDownParentContainer.removeAllViews();
			}
		};
		imViewRemHandler.sendEmptyMessageDelayed(0, 2000);
	}
	
	Handler imViewRemHandler = null;
	
    /**
     * Every call inflates one more countdown layout into the parent. Both buildQMDiaglog2 and
     * buildObjectivesDialog call it before showing their dialog, so the countdown is ready for
     * startCountDown.
     */
    protected void loadCountDownContainer() {
    	gameCountDownParentContainer = (ViewGroup) findViewById(R.id.gamescreen_countdowncontainer);
    	gameCountDownContainer = (ViewGroup) getLayoutInflater().inflate(R.layout.gamescreen_countdownlayout,gameCountDownParentContainer,false);
    	gameCountDownParentContainer.addView(gameCountDownContainer);

    }
	
	/**
	 * Menu leads to onExitButton and continue leads to startCountDown, each 500 ms after the
	 * click. This builder and buildObjectivesDialog follow the same pattern, differing only in the
	 * layout and the order of hook, font and flash.
	 */
	protected void buildQMDiaglog2() {
		loadCountDownContainer();
		gameObjectivesContainer = (ViewGroup) findViewById(R.id.gamescreen_objectivesdialog);
		gameObjectivesView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.quickmatchdialog2layout, gameObjectivesContainer,
				false);
		gameObjectivesContainer.addView(gameObjectivesView);

		((Button) gameObjectivesView.findViewById(R.id.gotomenu2))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playButtonClickSound();
						final long durationMills = cleanAnimateGameDialog(gameObjectivesContainer);

						gameObjectivesContainer.removeAllViews();
						gameObjectivesContainer.setClickable(false);
						Runnable delayedRunnable = new Runnable() {
							@Override
							public void run() {								
								onExitButton();
							}
						};
						delayedEventsHandler.postDelayed(delayedRunnable,
								durationMills);

					}
				});

		((Button) gameObjectivesView.findViewById(R.id.continuetogame2))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playButtonClickSound();
						final long durationMills = cleanAnimateGameDialog(gameObjectivesContainer);
						gameObjectivesContainer.removeAllViews();
						gameObjectivesContainer.setClickable(false);
						Runnable delayedRunnable = new Runnable() {
							@Override
							public void run() {
								startCountDown();
							}
						};
						delayedEventsHandler.postDelayed(delayedRunnable,
								durationMills);
					}
				});

		TextUtils.applyGameScreenFont(this, gameObjectivesView);

		flashAnimateGameDialog(gameObjectivesView);

		gameObjectivesContainer.setClickable(true);
		onBuildQMDialog2();
	}

	/**
	 * Here the hook runs before fonts are applied, so views the subclass adds in
	 * onBuildObjectivesDialog also get the game font.
	 */
	protected void buildObjectivesDialog() {
		loadCountDownContainer();
		gameObjectivesContainer = (ViewGroup) findViewById(R.id.gamescreen_objectivesdialog);
		gameObjectivesView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.gameobjectives, gameObjectivesContainer, false);
		gameObjectivesContainer.addView(gameObjectivesView);
		((Button) gameObjectivesView.findViewById(R.id.gotomenu))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playButtonClickSound();
						final long durationMills = cleanAnimateGameDialog(gameObjectivesContainer);

						gameObjectivesContainer.removeAllViews();
						gameObjectivesContainer.setClickable(false);
						Runnable delayedRunnable = new Runnable() {
							@Override
							public void run() {						
								onExitButton();
							}
						};
						delayedEventsHandler.postDelayed(delayedRunnable,
								durationMills);

					}
				});

		((Button) gameObjectivesView.findViewById(R.id.continuetogame))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playButtonClickSound();
						final long durationMills = cleanAnimateGameDialog(gameObjectivesContainer);
						gameObjectivesContainer.removeAllViews();
						gameObjectivesContainer.setClickable(false);
						Runnable delayedRunnable = new Runnable() {
							@Override
							public void run() {
								startCountDown();
							}
						};
						delayedEventsHandler.postDelayed(delayedRunnable,
								durationMills);
					}
				});

		gameObjectivesContainer.setClickable(true);

		onBuildObjectivesDialog();
		TextUtils.applyGameScreenFont(this, gameObjectivesView);

		flashAnimateGameDialog(gameObjectivesView);
	}

	/**
	 * Resume leads to onResumeButton and next level leads to onStopLevelButton, each posted 500 ms
	 * after the click.
	 */
	protected void buildLevelUpDialog() {
		gameLevelUpContainer = (ViewGroup) findViewById(R.id.gamescreen_summarydialog);

		gameLevelUpView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.gamelevelclearedlayout, gameLevelUpContainer, false);
		gameLevelUpContainer.addView(gameLevelUpView);
		((Button) gameLevelUpView.findViewById(R.id.game_resume))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playButtonClickSound();
						final long durationMills = cleanAnimateGameDialog(gameLevelUpContainer);
						gameLevelUpContainer.removeAllViews();
						gameLevelUpContainer.setClickable(false);
						Runnable delayedRunnable = new Runnable() {
							@Override
							public void run() {								
								onResumeButton();
							}
						};
						delayedEventsHandler.postDelayed(delayedRunnable,
								durationMills);

					}
				});
		((Button) gameLevelUpView.findViewById(R.id.gotonextlevel))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playButtonClickSound();
						final long durationMills = cleanAnimateGameDialog(gameLevelUpContainer);
						gameLevelUpContainer.removeAllViews();
						gameLevelUpContainer.setClickable(false);
						Runnable delayedRunnable = new Runnable() {
							@Override
							public void run() {								
								onStopLevelButton();
							}
						};
						delayedEventsHandler.postDelayed(delayedRunnable,
								durationMills);

					}
				});
		gameLevelUpContainer.setClickable(true);

		onBuildLevelUpDialog();
		TextUtils.applyGameScreenFont(this, gameLevelUpView);

		flashAnimateGameDialog(gameLevelUpView);
	}

	/**
	 * Menu leads to onExitButton and replay leads to onReplayLevelButton, both delayed by the 500
	 * ms exit animation.
	 */
	protected void buildTimeUpDialog() {
		gameTimeUpContainer = (ViewGroup) findViewById(R.id.gamescreen_summarydialog);

		gameTimeUpView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.gametimeuplayout, gameTimeUpContainer, false);
		gameTimeUpContainer.addView(gameTimeUpView);
		((Button) gameTimeUpView.findViewById(R.id.gotomenu))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playButtonClickSound();
						final long durationMills = cleanAnimateGameDialog(gameTimeUpContainer);
						gameTimeUpContainer.removeAllViews();
						gameTimeUpContainer.setClickable(false);
						Runnable delayedRunnable = new Runnable() {
							@Override
							public void run() {						
								onExitButton();
							}
						};
						delayedEventsHandler.postDelayed(delayedRunnable,
								durationMills);

					}
				});
		((Button) gameTimeUpView.findViewById(R.id.replay))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playButtonClickSound();
						final long durationMills = cleanAnimateGameDialog(gameTimeUpContainer);
						gameTimeUpContainer.removeAllViews();
						gameTimeUpContainer.setClickable(false);
						Runnable delayedRunnable = new Runnable() {
							@Override
							public void run() {								
								onReplayLevelButton();
							}
						};
						delayedEventsHandler.postDelayed(delayedRunnable,
								durationMills);

					}
				});
		gameTimeUpContainer.setClickable(true);

		onBuildTimeUpDialog();
		TextUtils.applyGameScreenFont(this, gameTimeUpView);

		flashAnimateGameDialog(gameTimeUpView);
	}

	/**
	 * The button row depends on the mode. Only the career branch wires gotonextlevel. The gotomenu
	 * and replay lookups run in both branches, so both button layouts must contain those ids, or
	 * findViewById returns null and setOnClickListener throws.
	 */
	protected void buildSummaryDialog() {
		gameSummaryContainer = (ViewGroup) findViewById(R.id.gamescreen_summarydialog);

		gameSummaryView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.gamesummarylayout, gameSummaryContainer, false);
		gameSummaryContainer.addView(gameSummaryView);

		ViewGroup summaryButtonsContainer = (ViewGroup) gameSummaryView
				.findViewById(R.id.summaryButtonsLayout);
		if (GameConfigManager.isQuickMatchMode(getGameModeData())) {
			summaryButtonsContainer.addView(getLayoutInflater().inflate(
					R.layout.gamesummarybuttonsqmlayout,
					summaryButtonsContainer, false));
		} else {
			summaryButtonsContainer.addView(getLayoutInflater().inflate(
					R.layout.gamesummarybuttonscareerlayout,
					summaryButtonsContainer, false));

			((Button) gameSummaryView.findViewById(R.id.gotonextlevel))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							playButtonClickSound();
							final long durationMills = cleanAnimateGameDialog(gameSummaryContainer);
							gameSummaryContainer.removeAllViews();
							gameSummaryContainer.setClickable(false);
							Runnable delayedRunnable = new Runnable() {
								@Override
								public void run() {							
									onNextLevelButton();
								}
							};
							delayedEventsHandler.postDelayed(delayedRunnable,
									durationMills);

						}
					});
		}
		((Button) gameSummaryView.findViewById(R.id.gotomenu))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playButtonClickSound();
						final long durationMills = cleanAnimateGameDialog(gameSummaryContainer);
						gameSummaryContainer.removeAllViews();
						gameSummaryContainer.setClickable(false);
						Runnable delayedRunnable = new Runnable() {
							@Override
							public void run() {						
								onExitButton();
							}
						};
						delayedEventsHandler.postDelayed(delayedRunnable,
								durationMills);

					}
				});
		((Button) gameSummaryView.findViewById(R.id.replay))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playButtonClickSound();
						final long durationMills = cleanAnimateGameDialog(gameSummaryContainer);
						gameSummaryContainer.removeAllViews();
						gameSummaryContainer.setClickable(false);
						Runnable delayedRunnable = new Runnable() {
							@Override
							public void run() {								
								onReplayLevelButton();
							}
						};
						delayedEventsHandler.postDelayed(delayedRunnable,
								durationMills);

					}
				});
		gameSummaryContainer.setClickable(true);

		onBuildSummaryDialog();
		TextUtils.applyGameScreenFont(this, gameSummaryView);

		flashAnimateGameDialog(gameSummaryView);
	}

	/**
	 * Clears the toast container first so only one toast shows at a time, then flashes it in and
	 * starts its exit animation 3000 ms later. The view itself is not removed here; the next
	 * call's removeAllViews removes it.
	 */
	protected void buildObjectiveToast(String title) {
		gameToastContainer = (ViewGroup) findViewById(R.id.gamescreen_toastcontainer);
		gameToastContainer.removeAllViews();
		gameToastView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.gameobjective_achievedtoast, gameToastContainer, false);
		gameToastContainer.addView(gameToastView);

		TextView textView = (TextView) gameToastView
				.findViewById(R.id.objective_item_text);
		textView.setText(title);
		TextUtils.applyGameScreenFont(this, textView);

		flashAnimateGameDialog(gameToastView);

		Runnable delayedRunnable = new Runnable() {
			@Override
			public void run() {
				cleanAnimateGameDialog(gameToastView);
			}
		};
		delayedEventsHandler.postDelayed(delayedRunnable, 3000);

	}

	/**
	 * Same show-then-dismiss-after-3000-ms pattern as the objective toast. The tip is appended to
	 * a green "TIP:" prefix and the whole string goes through Html.fromHtml, so any markup inside
	 * the tip is rendered as HTML too.
	 */
	protected void buildGameTip(String tip) {
		gameTipContainer = (ViewGroup) findViewById(R.id.gameTipContainer);
		gameTipContainer.removeAllViews();
		gameTipView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.gametip_toast, gameTipContainer, false);
		gameTipContainer.addView(gameTipView);

		TextView tipTextView = (TextView) gameTipView.findViewById(R.id.gameTip);
		TextUtils.applyGameScreenFont(this, tipTextView);
		tipTextView.setText(Html.fromHtml("<font color=\"green\"> TIP: </font>"
				+ tip));

		flashAnimateGameDialog(gameTipView);

		Runnable delayedRunnable = new Runnable() {
			@Override
			public void run() {
				cleanAnimateGameDialog(gameTipView);
			}
		};
		delayedEventsHandler.postDelayed(delayedRunnable, 3000);
	}

	/**
	 * Looks for a flash container among dialogView and its descendants and starts the scale-in on
	 * it. If the id is missing, the null lookup throws, the exception is swallowed, and the fixed
	 * 500 ms is still returned. The value is a constant, not the actual length of the loaded
	 * animation.
	 */
	protected long flashAnimateGameDialog(View dialogView) {
		try {
			ViewGroup flashEffectContainer = (ViewGroup) dialogView
					.findViewById(R.id.gameflasheffect_container);
			Animation appearAnim = AnimationUtils.loadAnimation(this,
					R.anim.scalein_flash_large);
			flashEffectContainer.startAnimation(appearAnim);
		} catch (Exception e) {
			// No worries
		}
		return FLASH_EFFECT_ANIM_TIMEMILLS + FLASH_EFFECT_ANIM_BUFFERMILLS;

	}

	/**
	 * Same lookup, exception handling and fixed 500 ms return as flashAnimateGameDialog, but with
	 * the scale-out animation. Callers usually pass the container and call removeAllViews on it
	 * right after this returns.
	 */
	protected long cleanAnimateGameDialog(View dialogView) {
		try {
			ViewGroup flashEffectContainer = (ViewGroup) dialogView
					.findViewById(R.id.gameflasheffect_container);
			Animation disappearAnim = AnimationUtils.loadAnimation(this,
					R.anim.scaleout_flash_large);
			flashEffectContainer.startAnimation(disappearAnim);
		} catch (Exception e) {
			// No worries
		}
		return FLASH_EFFECT_ANIM_TIMEMILLS + FLASH_EFFECT_ANIM_BUFFERMILLS;

	}

	/**
	 * Starts the top shutter closing down and the bottom shutter closing up together. It returns
	 * the 1000 ms shutter time even if a lookup fails and the exception is swallowed.
	 */
	protected long flashAnimateGameScreen() {
		try {
			View upShutter = gameFlashContainer
					.findViewById(R.id.restartGameShutterUp);
			Animation topShutterAnimation = AnimationUtils.loadAnimation(this,
					R.anim.shutter_closein_from_top);
			upShutter.startAnimation(topShutterAnimation);

			View downShutter = gameFlashContainer
					.findViewById(R.id.restartGameShutterDown);
			Animation bottomShutterAnimation = AnimationUtils.loadAnimation(
					this, R.anim.shutter_closein_from_bottom);
			downShutter.startAnimation(bottomShutterAnimation);
		} catch (Exception e) {
			// No worries
		}
		return SHUTTER_ANIM_TIMEMILLS;

	}

	/**
	 * Slides the button column from one full own-height above its place down to its place over 400
	 * ms, and fades the full-screen backdrop from 0 to 1 over the same time. fillAfter keeps both
	 * end states. setAnimation attaches each animation to start on the view's next drawn frame.
	 * The ids are found from the activity root, so the pause view must already be added.
	 */
	protected long rollDownAnimatePauseDialog() {
		Animation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		animation.setDuration(FLASH_EFFECT_ANIM_TIMEMILLS);
		animation.setFillAfter(true);
		animation.setFillEnabled(true);
		LinearLayout pauseScreenButtonsLayout = (LinearLayout) findViewById(R.id.pausescreenbuttons_container);
		pauseScreenButtonsLayout.setAnimation(animation);

		animation.setAnimationListener(new MWBBAnimationListener(pauseScreenButtonsLayout,true));

		Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setDuration(FLASH_EFFECT_ANIM_TIMEMILLS);
		fadeInAnimation.setFillAfter(true);
		fadeInAnimation.setFillEnabled(true);
		LinearLayout alphaPauseScreen = (LinearLayout) findViewById(R.id.fullpausescreen_alpha);

		alphaPauseScreen.setAnimation(fadeInAnimation);
		// Making the backdrop clickable lets it consume touches, so the game below does not
		// receive them while paused.
		alphaPauseScreen.setClickable(true);
		return FLASH_EFFECT_ANIM_TIMEMILLS;

	}

	/**
	 * Clears the pause flag first. It returns 400 ms even though nothing is animated, so the
	 * restart button still waits that long before acting.
	 */
	protected long rollUpAnimatePauseDialog() {
		pauseMenuInDisplay = false;		
		MWBBAnimationListener animListener = new MWBBAnimationListener(getGamePauseContainer(),false);
		animListener.setClickableTo(getGamePauseContainer(), false);
		// Hide the pause menu right away instead of animating it out
		animListener.onAnimationEnd(null);
		return FLASH_EFFECT_ANIM_TIMEMILLS;

	}

	/**
	 * Picks the normal or the mute selector from globalAudio. It reads gamePauseView, so it may
	 * only run after buildPauseDialog has assigned it.
	 */
	protected void toggleSoundButtonState() {
		if (globalAudio) {
			gamePauseView.findViewById(R.id.game_sound).setBackgroundResource(
					R.drawable.sound_selector);
		} else {
			gamePauseView.findViewById(R.id.game_sound).setBackgroundResource(
					R.drawable.sound_mute_selector);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Drops the pending countdown-clear message, if cleanCountDownParentContainer ever created the
	 * handler.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if ( null != imViewRemHandler  ) {
			imViewRemHandler.removeMessages(0);
		}
	}

	/**
	 * Unlike the other callbacks, init completion goes through the subclass's game handler as a
	 * GAMELOAD message, not through runOnUiThread. Being final, it cannot be overridden.
	 */
	@Override
	public final void postInitEnded() {
		getGameHandler().sendEmptyMessage(GameScreen.GAMELOAD);
	}

	/**
	 * The engine callbacks below are final and only marshal to the UI thread. runOnUiThread runs
	 * the hook at once when already on the UI thread, and otherwise queues it.
	 */
	@Override
	public final void postCollisionWithRingEvent() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onCollisionWithRing();
			}
		});
	}

	@Override
	public final void postCollisionWithBoardEvent() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onCollisionWithBoard();
			}
		});
	}

	@Override
	public final void postBallBouncedEvent() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onBallBounced();
			}
		});
	}

	@Override
	public final void postUIShotBegin() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onShotBegin();
			}
		});
	}

	/**
	 * objectData is captured as a final value, so the string passed later to onCollision is the
	 * one given here.
	 */
	@Override
	public final void postUICollision(final String objectData) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onCollision(objectData);
			}
		});
	}

	@Override
	public final void postUIShotEnded() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onShotEnded();
			}
		});
	}

	@Override
	public final void postUIBasket(final String shotData) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onBasket(shotData);
			}
		});
	}

	@Override
	public final void postUIGameEvent(final GameEvent gameEvent) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onGameEvent(gameEvent);
			}
		});
	}

	/**
	 * Only TIMER_ENDED reaches a hook; every other timer event type is dropped on the UI thread.
	 */
	@Override
	public void postTimerEvent(final TimerEvent.TimerEventType timerEventType) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (timerEventType == TimerEvent.TimerEventType.TIMER_ENDED) {
					onTimerEnded();
				}
			}
		});

	}

	@Override
	public void postTimeToShowTip() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onTimeToShowTip();
			}
		});

	}

	@Override
	public void postLast5SecLeft() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onLast5SecLeft();
			}
		});
	}

	@Override
	public void stopHeartBeat() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stopHeartBeatSound();
			}
		});
	}
	
	/**
	 * Swipe state shared across touch events: the down point and time, and the latest point and
	 * time. Screen y grows downward, so an upward swipe has current.y < start.y.
	 */
	private Point start = new Point();
	private Point current = new Point();
	private long starttime = 0;
	private long currtime = 0;
	
	/**
	 * Runs for every touch the engine publishes. It tracks a single upward swipe, updates the
	 * power bar sizes, asks the game handler to redraw, and finally forwards the event to
	 * onMotionEvent. getAction() is compared unmasked, so any other action value falls to default
	 * and only the shared tail runs.
	 */
	@Override
	public final void publishMotionEvent(final MotionEvent motionEvent) {
	
		boolean actionUp = false;
		
		switch (motionEvent.getAction()) 
	    {
	       case MotionEvent.ACTION_DOWN: 
	       {
	    	   // A new touch resets the engine's swipe period and disables the bar until the
	    	   // finger moves upward. current is set equal to start, so no movement is seen yet.
	    	   GameEngine.peroidOfSwipe=0;
	    	   drawPowerBar = false;
	    	   start.set((int) motionEvent.getX(0),(int) motionEvent.getY(0));
	    	   current.x=start.x;
	    	   current.y=start.y;
		       starttime = System.currentTimeMillis();
	    	   break;
	       }
	       case MotionEvent.ACTION_UP: 
	       {
	   	      // On release, the last point and time are recorded but not applied to the sizes,
	   	      // because the size updates below are skipped when actionUp is set.
	   	      current.set((int) motionEvent.getX(0),(int) motionEvent.getY(0));
	   	   	  currtime = System.currentTimeMillis();
	   	   	  actionUp = true;
	          break;
	       }
	       case MotionEvent.ACTION_MOVE: 
	       {
	    	  current.set((int) motionEvent.getX(0),(int) motionEvent.getY(0));
	    	  currtime = System.currentTimeMillis();
	    	  // Upward movement enables the bar only once per swipe, and resetIndexes clears the
	    	  // previous swipe's values first. Sideways or downward moves leave it off.
	    	  if ((!drawPowerBar) && ( current.y < start.y )) {
	    		 powerbar.resetIndexes();
	    		 drawPowerBar = true;
	    	  }
	    	  break;
	       }
	       
	       default: 		  
	    }		
		
	// Skipped entirely when the swipe has not gone upward since the last down, or when the
	// previous up already ended the swipe.
	if (drawPowerBar) {
	
		if ( current.y < start.y) {
		
			if (!actionUp ) {
				// Vertical travel converted to inches by dividing by the screen's vertical dpi.
				// For example, 300 px at 300 dpi gives 1 inch for the height index.
				float lengthInInches = ((start.y - current.y) / GL2View.ydpi);
				powerbar.setSZHeightIndex(lengthInInches);			 
				 			 
				// Scale against a 200 dpi baseline. A 400 dpi screen gives 2.0, so the same
				// physical swipe yields a similar speed on different densities.
				float baseydpi =200.0f;				
				float scalenew = GL2View.ydpi/baseydpi;
									
				float length = start.y - current.y;
				int peroidofswipe = (int) Math.max(1, currtime - starttime);    
				// The engine reads the swipe period through this static field. ACTION_DOWN resets
				// it to 0 for each new touch.
				GameEngine.peroidOfSwipe = peroidofswipe;
				// The value is sqrt(length / scale) / period in ms. For example, 400 px at a scale
				// of 2.0 over 100 ms gives sqrt(200)/100, about 0.141. A move in the same
				// millisecond as the down counts as 1 ms, so the speed stays finite.
				float speed = (float) (Math.sqrt((double) length/scalenew)/peroidofswipe);
				powerbar.setSXHeightIndex(speed);
			}
		
		 
			// Sent for every event where the finger is above the start point, including the final
			// up, so the handler redraws with the last values set.
			getGameHandler().sendEmptyMessage(GameScreen.POWERBAR);		   
		}
		// On release the bar is told this is its last draw and disabled. This happens even if the
		// finger came back below the start point, in which case no POWERBAR message is sent.
		if (actionUp) {
			powerbar.setLastDrawCall(true);
			drawPowerBar=false;
		
		}
	}
	// Every event is forwarded, whether or not the power bar changed. The handling above runs on
	// the caller's thread, and only this hook is moved to the UI thread.
	runOnUiThread(new Runnable() {
		@Override
		public void run() {
			onMotionEvent(motionEvent);
		}
	});
  }	

	protected abstract void applySplParams();

	protected void onHelpButton() {
		startActivity(new Intent(this, MWBBHelpActivity.class));
	}
	
	protected void onShareButton() {
		startActivity(new Intent(this, MWBBShareActivity.class));
	}
	
	/**
	 * Toggles global audio: it stops game music when turning off, and when turning on it calls
	 * startGameBackgroundSound with 0.2f. The pause menu's sound button background is then
	 * refreshed to match.
	 */
	protected void onSoundButton() {
		if (globalAudio) {
			GameSoundsManager.stopGameMusic();
			globalAudio = false;
		} else {
			globalAudio = true;
			GameSoundsManager.startGameBackgroundSound(0.2f);
		}
		toggleSoundButtonState();
	}

	/**
	 * Called once per loadGame. The result is kept in gameModeData and passed to the engine.
	 */
	protected abstract GameConfigManager.GameModeData buildGameData();

	protected abstract void onBuildGameScreen();

	protected abstract void onBuildHeadUpDisplay();

	protected abstract void onBuildPauseDialog();

	protected abstract void onBuildQMStartDialog();

	protected abstract void onBuildObjectivesDialog();

	protected abstract void onBuildLevelUpDialog();

	protected abstract void onBuildTimeUpDialog();

	protected abstract void onBuildQMDialog2();
	
	protected abstract void onBuildSummaryDialog();

	protected abstract void onPlayButton();

	protected abstract void onPauseButton();

	protected abstract void onResumeButton();

	protected abstract void onRestartButton();

	protected abstract void onNextLevelButton();

	protected abstract void onStopLevelButton();

	protected abstract void onReplayLevelButton();

	protected abstract void onExitButton();

	/**
	 * Called 500 ms after a quick-match duration button, once the mode data has been updated.
	 */
	protected abstract void setQMdetails();
	
	/**
	 * Called 500 ms after a continue button on either objectives dialog, once the countdown layout
	 * has been loaded.
	 */
	protected abstract void startCountDown();

	/**
	 * Receives GAMELOAD from postInitEnded and POWERBAR from publishMotionEvent, so it must be
	 * non-null before the engine finishes init.
	 */
	protected abstract Handler getGameHandler();

	/**
	 * This hook and the other event hooks after it are invoked on the UI thread through
	 * runOnUiThread by the matching post method above.
	 */
	protected abstract void onCollisionWithRing();

	protected abstract void onCollisionWithBoard();

	protected abstract void onBallBounced();

	protected abstract void onShotBegin();

	protected abstract void onCollision(String objectData);

	protected abstract void onShotEnded();

	protected abstract void onTimerEnded();

	protected abstract void onTimeToShowTip();

	protected abstract void onBasket(String shotData);

	protected abstract void onGameEvent(GameEvent gameEvent);

	protected abstract void onLast5SecLeft();

	protected abstract void onMotionEvent(MotionEvent motionEvent);
	
	protected abstract void stopHeartBeatSound();
	

}

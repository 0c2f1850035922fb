/*
 * Runs a step-by-step tutorial overlay on top of the game screen. It shows text and images for
 * each step and asks the host game, through a TutorialGameStateInjector, for game states, shot
 * filters and sounds. playNext is the state machine: instructionIndex picks the step, and
 * isWaiting splits each task step into a pass that starts the task and a later pass that judges
 * it. The game reports results by setting wasBasket, wasHighShot and wasNotified and then calling
 * notifyShotEnd, which moves the steps on only when notified. Taps on the overlay, the six
 * navigation buttons and restart all lead back into playNext, so init must run once before any of
 * them.
 */
package com.zalveren.mwbb.game;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveren.mwbb.R;
import com.zalveren.mwbb.data.MWBBGlobalData.ShotType;
import com.zalveren.mwbb.game.anims.FlashAnimListener;
import com.zalveren.mwbb.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor and init each create a Handler with no Looper argument, so each binds to the
 * calling thread's Looper and its messages and posted runnables run on that thread.
 */
public class TutorialInstructor {
	
	/**
	 * Callback contract the host game implements; the int constants are the only values this class
	 * passes to requestGameState.
	 */
	protected interface TutorialGameStateInjector {
		int GAME_STATE_RESET = 0;
		int GAME_STATE_TIMER_BEGIN = 1;
		int CLEAR_POWERBAR = 2;
		int EXPLAIN_COMBO_STATE = 4;
		void requestGameState(int state);
		void requestShotFilter(List<ShotType> shotTypes);
		void requestGameSound(boolean soundShoot, boolean soundBonus, boolean soundDolphin);
		void notifyTutorialEnded();
	}

	/**
	 * Message codes for ProgressHandler: msg.what selects playTap, playGame or playNext.
	 */
	private final static int PLAY_TAP = 0;
	private final static int PLAY_GAME = 1;
	private final static int PLAY_NEXT = 2;
	
	
	private Context context;
	private ViewGroup parentView;
	private TutorialGameStateInjector gameStateInjector;
	
	/**
	 * Step index from 0 to 8. Task steps 1, 3, 5 and 7 keep the index while a task is pending and
	 * increment it only on success. Any value above 8 ends the tutorial in playNext's default
	 * branch.
	 */
	private int instructionIndex;
	private boolean tutorialEnded = false;
	/**
	 * Lets playNavigationIn and playNavigationOut animate only on a real change of state.
	 */
	private boolean isNavigationViewOut = false;
	/**
	 * True from the pass of playNext that starts a task until the pass that finds the task done.
	 */
	private boolean isWaiting = false;
	/**
	 * Set by the game before notifyShotEnd; if still false then, the shot ends without judging the
	 * step.
	 */
	private boolean wasNotified = false;
	/**
	 * Shot result flags set by the game. playNext clears them at the end of every pass, so a
	 * result counts only for the next pass.
	 */
	private boolean wasBasket = false;
	private boolean wasHighShot = false;
	/**
	 * A single list is reused: each step clears and refills it before handing it to
	 * requestShotFilter.
	 */
	private List<ShotType> filterShotTypes = new ArrayList<ShotType>();
	
	private ViewGroup contentView;
	private ViewGroup instructionsContainer;
	private ImageView instructionFullImage;
	private ImageView instructionCenterImage;
	private TextView instructionTextColored;
	private TextView instructionTextPlain;
	private TextView tapToContinueText;
	private View navigationView;
	private View navigationViewInner;
	private Animation fadeinAnim;
	private Animation fadeoutAnim;
	private Animation blinkAnim;
	private Animation outAlphaAnim;
	private Animation inAlphaAnim;
	private Animation inTransAnim4Nav;
	private Animation outTransAnim4Nav;
	/**
	 * Listeners that flash the inner navigation content around the scale animations; new ones are
	 * made on each show or hide.
	 */
	private FlashAnimListener inAnimListener; 
	private FlashAnimListener outAnimListener;
	private TapListener tapListener;
	
	private Handler progressHandler;
	/**
	 * Posts the delayed blink runnables started by playInstructionsIn.
	 */
	private final Handler delayedHandler;
	
	/**
	 * Only stores references; every view and animation field stays null until init runs.
	 */
	public TutorialInstructor(Context context, ViewGroup parentView, TutorialGameStateInjector gameStateInjector) {
		this.context = context;
		this.parentView = parentView;
		this.gameStateInjector = gameStateInjector;
		delayedHandler = new Handler();
	}
	
	public void setWasBasket(boolean wasBasket) {
		this.wasBasket = wasBasket;
	}

	public void setWasHighShot(boolean wasHighShot) {
		this.wasHighShot = wasHighShot;
	}

	public void setWasNotified(boolean wasNotified) {
		this.wasNotified = wasNotified;
	}

	
	public void init() {
		// setup 
		instructionIndex = 0;
		
		// inflate views
		contentView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.tutorialinstructions, parentView, false);
		// The inflate call passes attachToRoot false so the layout params come from parentView,
		// and the view is then added explicitly.
		parentView.addView(contentView);
		
		// setup views
		instructionsContainer = (ViewGroup)contentView.findViewById(R.id.tutorialInstructionContainer);
		instructionTextColored = (TextView)contentView.findViewById(R.id.tutorialInstructionTextA);
		instructionTextPlain = (TextView)contentView.findViewById(R.id.tutorialInstructionTextB);
		instructionFullImage = (ImageView)contentView.findViewById(R.id.tutorial_image_fullscreen);
		instructionCenterImage = (ImageView)contentView.findViewById(R.id.tutorial_image_center);
		tapToContinueText = (TextView)contentView.findViewById(R.id.tutorialTapToContinue);
		navigationView = contentView.findViewById(R.id.tutorial_navcontainer);
		navigationViewInner = contentView.findViewById(R.id.tutorial_navcontainer_innercontent);
		// Marks the navigation as hidden so the first playNavigationIn animates it in. Step 0
		// calls playNavigationOut, which does nothing while this is true.
		isNavigationViewOut = true;
		
		// setup animators;
		fadeinAnim = AnimationUtils.loadAnimation(context, R.anim.fadein);
		fadeoutAnim = AnimationUtils.loadAnimation(context, R.anim.fadeout);
		// Fill-after keeps faded-out views transparent until clearAnimations or a new animation
		// replaces the effect.
		outAlphaAnim = new AlphaAnimation(1.0f, 0);
		outAlphaAnim.setDuration(200);
		outAlphaAnim.setFillAfter(true);
		inAlphaAnim = new AlphaAnimation(0.2f, 1.0f);
		inAlphaAnim.setDuration(200);
		inAlphaAnim.setFillAfter(true);
		inTransAnim4Nav = AnimationUtils.loadAnimation(context, R.anim.scalein_flash);
		inTransAnim4Nav.setFillAfter(true);
		outTransAnim4Nav = AnimationUtils.loadAnimation(context, R.anim.scaleout_flash);
		outTransAnim4Nav.setFillAfter(true);
		
		blinkAnim = AnimationUtils.loadAnimation(context, R.anim.blink_actionrequired);
		
		// setup handlers and listeners;
		progressHandler = new ProgressHandler();
		tapListener = new TapListener();
		// One listener serves all six step buttons and picks the target step from the clicked
		// view's id.
		NavigationListener navigationListener = new NavigationListener();
		((Button)contentView.findViewById(R.id.tutorialnav_step1_button)).setOnClickListener(navigationListener);
		((Button)contentView.findViewById(R.id.tutorialnav_step2_button)).setOnClickListener(navigationListener);
		((Button)contentView.findViewById(R.id.tutorialnav_step3_button)).setOnClickListener(navigationListener);
		((Button)contentView.findViewById(R.id.tutorialnav_step4_button)).setOnClickListener(navigationListener);
		((Button)contentView.findViewById(R.id.tutorialnav_step5_button)).setOnClickListener(navigationListener);
		((Button)contentView.findViewById(R.id.tutorialnav_step6_button)).setOnClickListener(navigationListener);
		
		
		// apply font
		TextUtils.applyGameScreenFont(context, contentView);
		
		// let's startup
		playNext();
	}
	
	/**
	 * Starts again at step 0 with all flags cleared and reuses the views and listeners that init
	 * already built.
	 */
	public void restart() {
		instructionIndex = 0;
		resetFlags();
		playNext();
	}
	
	public int getInstructionIndex() {
		return instructionIndex;
	}
	
	public boolean isEnded() {
		return tutorialEnded;
	}

	/**
	 * Hides the navigation while a shot is in progress.
	 */
	public void notifyShotBegin() {
		// hide menu
		playNavigationOut();
	}
	
	/**
	 * Brings the navigation back. If the game set wasNotified, the current step is judged through
	 * playNext. Otherwise the instructions only fade back in and the tap text blinks, with the
	 * step unchanged.
	 */
	public void notifyShotEnd() {
		playNavigationIn();

		if (wasNotified) playNext(); // enable next if notified
		else playInstructionsIn(false, true);
	}
	
	/**
	 * Acts only when the navigation is shown. Before starting the scale-out animation on the
	 * container, it arms a flash listener for the inner content on the scale-in animation. Any
	 * exception is swallowed, and the flag still becomes hidden.
	 */
	private void playNavigationOut() {
		
		if (isNavigationViewOut == false) {
			
			try {
				inAnimListener = new FlashAnimListener(navigationViewInner, true);
				inTransAnim4Nav.setAnimationListener(inAnimListener);
				navigationView.startAnimation(outTransAnim4Nav);	
			}
			catch (Exception e) { }
			
			isNavigationViewOut = true;
		}
	}

	/**
	 * Mirror of playNavigationOut. It acts only when the navigation is hidden, arms the listener
	 * on the scale-out animation and starts the scale-in animation. The flag becomes shown even if
	 * the start throws.
	 */
	private void playNavigationIn() {
		
		if (isNavigationViewOut == true) {

			
			try {
				outAnimListener = new FlashAnimListener(navigationViewInner, false);
				outTransAnim4Nav.setAnimationListener(outAnimListener);
				navigationView.startAnimation(inTransAnim4Nav);
			}
			catch (Exception e) {}
			
			isNavigationViewOut = false;
		}
		
	}
	
	/**
	 * Starts or judges the current step. It first blanks the overlay, so each step builds its
	 * screen from nothing. For example, at step 3 with isWaiting false it shows the basket task,
	 * sets isWaiting and turns off tap handling. The game shoots, sets wasBasket and wasNotified,
	 * and calls notifyShotEnd, which calls back here. With wasBasket true the index moves to 4,
	 * DONE shows and taps are re-armed. With wasBasket false the game resets, TRY AGAIN shows and
	 * the index stays at 3.
	 */
	private void playNext() {
		
		clearAnimations();
		clearInstructions();
		// While a task is pending the overlay's listener stays attached. Otherwise taps are
		// detached, and only steps that call playTap attach them again.
		if (!isWaiting) clearListeners(); // don't touch listeners while waiting
		
		switch(instructionIndex) {
		case 0:
			// hud explanation
			playExplainHud();
			hideNavigator();
			selectNavigator();
			playTap();
			// The index is incremented after selectNavigator, so the highlight matches the step
			// just shown.
			instructionIndex++;
			break;
		case 1:
			// shoot action
			if (isWaiting) 
			{
				// done with wait, so just proceed
				isWaiting = false;
				instructionIndex++;
				gameStateInjector.requestGameSound(true, false, false);
				playStatus("DONE. ", Color.GREEN, "Tap to continue");
				// Re-arms taps so the next tap on the overlay runs step 2.
				playTap();
			}
			else if (!isWaiting) 
			{
				// shoot action explanation
				isWaiting = true;
				playExplainShoot();
				selectNavigator();
				playNavigationIn();
				playGame();
			}
			break;
		case 2:
			// powerbar control
			playExplainControls();
			selectNavigator();
			playNavigationIn();
			playTap();
			instructionIndex++;
			break;
		case 3:
			// scoring basket
			if (isWaiting && wasBasket) 
			{
				// done with wait, so just proceed
				isWaiting = false;
				instructionIndex++;
				gameStateInjector.requestGameSound(true, false, false);
				playStatus("DONE. ", Color.GREEN, "Tap to continue");
				playTap();
			}
			else if (!isWaiting) 
			{
				// basket scoring task
				isWaiting = true;
				playScoreBasket();
				selectNavigator();
				playNavigationIn();
				playGame();
			}
			else
			{
				gameStateInjector.requestGameSound(false, false, false);
				gameStateInjector.requestGameState(TutorialGameStateInjector.GAME_STATE_RESET);
				playStatus("TRY AGAIN. ", Color.RED, "Score a BASKET");
			}
			break;
		case 4:
			// highshot bonus explanation
			playExplainBonus();
			selectNavigator();
			playNavigationIn();
			playTap();
			instructionIndex++;
			break;
		case 5:
			// score 1 highshot
			if (isWaiting && wasBasket && wasHighShot) 
			{
				// done with wait, so just proceed
				isWaiting = false;
				instructionIndex++;
				gameStateInjector.requestGameSound(true, true, false);
				// Unlike steps 1 and 3, success here also resets the game state.
				gameStateInjector.requestGameState(TutorialGameStateInjector.GAME_STATE_RESET);
				playStatus("DONE. ", Color.GREEN, "Tap to continue");
				playTap();
			}
			else if (!isWaiting) 
			{
				// highshot bonus task
				isWaiting = true;
				playScoreBonus();
				selectNavigator();
				playNavigationIn();
				playGame();
			}
			else
			{
				gameStateInjector.requestGameSound(false, false, false);
				gameStateInjector.requestGameState(TutorialGameStateInjector.GAME_STATE_RESET);
				playStatus("TRY AGAIN. ", Color.RED, "SCORE a HIGHSHOT bonus");
			}
			break;
		case 6:
			// combo explanation
			playExplainCombo();
			selectNavigator();
			playNavigationIn();
			playTap();
			instructionIndex++;
			break;
		case 7:
			// score 1 combo finisher highshot
			if (isWaiting && wasBasket && wasHighShot) 
			{
				// done with wait, so just proceed
				isWaiting = false;
				instructionIndex++;
				gameStateInjector.requestGameSound(true, true, true);
 				// Steps straight into step 8 with no DONE tap. isWaiting has just been cleared, so
 				// case 8's guard passes in this nested call.
 				playNext();
			}
			else if (!isWaiting) 
			{
				// combo task
				isWaiting = true;
				playScoreCombo();
				selectNavigator();
				playNavigationIn();
				playGame();
			}
			else
			{
				gameStateInjector.requestGameSound(false, false, false);
				// A retry restores the combo setup state rather than a plain reset, so the earlier
				// combo shots set up in step 6 are available again.
				gameStateInjector.requestGameState(TutorialGameStateInjector.EXPLAIN_COMBO_STATE);
				playStatus("TRY AGAIN. ", Color.RED, "SCORE a DOLPHIN Combo. [Do HIGHSHOT]");
			}
			break;
		case 8:
			// Runs only when no task is pending; otherwise this pass changes nothing but the
			// cleared overlay.
			if (!isWaiting)
			{
				playFinish();
				selectNavigator();
				playNavigationIn();
				playTap();
				instructionIndex++;
			}
			break;
		// Reached when the finish screen's tap runs with index 9, and for any larger index.
		default:
			endTutorial();
		}
		
		// Clears the one-shot results. This also runs after the nested playNext call in step 7,
		// which is harmless because that call has already cleared them.
		wasNotified = false; // reset
		wasBasket = false;
		wasHighShot = false;
	}

	private void hideNavigator() {
		playNavigationOut();
	}
	
	/**
	 * Resets all six buttons to their plain selectors and then highlights one. Each explanation
	 * step and its task share a button: for example index 5 lights step 4, and index 8 lights step
	 * 6.
	 */
	private void selectNavigator() {
		((Button)contentView.findViewById(R.id.tutorialnav_step1_button)).setBackgroundResource(R.drawable.tutorialnav_step1_selector);
		((Button)contentView.findViewById(R.id.tutorialnav_step2_button)).setBackgroundResource(R.drawable.tutorialnav_step2_selector);
		((Button)contentView.findViewById(R.id.tutorialnav_step3_button)).setBackgroundResource(R.drawable.tutorialnav_step3_selector);
		((Button)contentView.findViewById(R.id.tutorialnav_step4_button)).setBackgroundResource(R.drawable.tutorialnav_step4_selector);
		((Button)contentView.findViewById(R.id.tutorialnav_step5_button)).setBackgroundResource(R.drawable.tutorialnav_step5_selector);
		((Button)contentView.findViewById(R.id.tutorialnav_step6_button)).setBackgroundResource(R.drawable.tutorialnav_step6_selector);

		switch(instructionIndex) {
		case 0:
			((Button)contentView.findViewById(R.id.tutorialnav_step1_button)).setBackgroundResource(R.drawable.tutorialnav_step1_selected);
			break;
		case 1:
			((Button)contentView.findViewById(R.id.tutorialnav_step2_button)).setBackgroundResource(R.drawable.tutorialnav_step2_selected);
			break;
		case 2:
		case 3:
			((Button)contentView.findViewById(R.id.tutorialnav_step3_button)).setBackgroundResource(R.drawable.tutorialnav_step3_selected);
			break;
		case 4:
		case 5:
			((Button)contentView.findViewById(R.id.tutorialnav_step4_button)).setBackgroundResource(R.drawable.tutorialnav_step4_selected);
			break;
		case 6:
		case 7:
			((Button)contentView.findViewById(R.id.tutorialnav_step5_button)).setBackgroundResource(R.drawable.tutorialnav_step5_selected);
			break;
		case 8:
			((Button)contentView.findViewById(R.id.tutorialnav_step6_button)).setBackgroundResource(R.drawable.tutorialnav_step6_selected);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Drops any pending task and result. The navigation buttons and restart call this so a
	 * jumped-to step starts fresh.
	 */
	private void resetFlags() {
		isWaiting = false;
		wasNotified = false; 
		wasBasket = false;
		wasHighShot = false;
	}
	
	/**
	 * On touch, fades the instructions away so they don't cover play, and shows the navigation.
	 */
	public void playTouchActionDown() {
		playInstructionsOut();
		playNavigationIn();
	}
	
	public void playTouchActionUp() {
		
	}
	
	/**
	 * Only views that are visible animate. The fill-after alpha leaves them transparent while they
	 * keep their visibility.
	 */
	private void playInstructionsOut() {
		if (instructionFullImage.getVisibility() == View.VISIBLE)
		try { instructionFullImage.startAnimation(outAlphaAnim); } catch(Exception e) {} 
		if (instructionCenterImage.getVisibility() == View.VISIBLE)
		try { instructionCenterImage.startAnimation(outAlphaAnim); } catch(Exception e) {} 
		if (instructionsContainer.getVisibility() == View.VISIBLE)
		try { instructionsContainer.startAnimation(outAlphaAnim); } catch(Exception e) {} 
		if (tapToContinueText.getVisibility() == View.VISIBLE)
		try { tapToContinueText.startAnimation(outAlphaAnim); } catch(Exception e) {} 
	}
	
	/**
	 * The flags schedule a blink 500 ms after the fade-in starts, on the container or on the tap
	 * text. The delay lets the fade-in begin first. These posted runnables are not cancelled here.
	 */
	private void playInstructionsIn(boolean flashInstructions, boolean flashTapText) {
		
		
		if (instructionFullImage.getVisibility() == View.VISIBLE)
		try { instructionFullImage.startAnimation(fadeinAnim); } catch(Exception e) {} 
		if (instructionCenterImage.getVisibility() == View.VISIBLE)
		try { instructionCenterImage.startAnimation(fadeinAnim); } catch(Exception e) {} 
		if (instructionsContainer.getVisibility() == View.VISIBLE) {
			try { instructionsContainer.startAnimation(fadeinAnim); } catch(Exception e) {}
			if (flashInstructions)
			delayedHandler.postDelayed(new Runnable() { 
				public void run() {
					try { 
						instructionsContainer.startAnimation(blinkAnim);
					} catch(Exception e) {}
				}
			}, 500);
		}
		if (tapToContinueText.getVisibility() == View.VISIBLE) {
			try { tapToContinueText.startAnimation(fadeinAnim); } catch(Exception e) {}
			if (flashTapText)
			delayedHandler.postDelayed(new Runnable() { 
				public void run() {
					try { 
						tapToContinueText.startAnimation(blinkAnim);
					} catch(Exception e) {}
				}
			}, 500);
		}
	}


	/**
	 * Removes both images and hides the container and the tap text; INVISIBLE keeps their layout
	 * space. The two text views go GONE, and the coloured text returns to white for the next
	 * status.
	 */
	private void clearInstructions() {
		instructionFullImage.setImageResource(0);
		instructionCenterImage.setImageResource(0);
		instructionsContainer.setVisibility(View.INVISIBLE);
		instructionTextColored.setText("");
		instructionTextColored.setTextColor(Color.WHITE);
		instructionTextColored.setVisibility(View.GONE);
		instructionTextPlain.setText("");
		instructionTextPlain.setVisibility(View.GONE);
		tapToContinueText.setVisibility(View.INVISIBLE);
		
	}

	private void clearListeners() {
		contentView.setOnClickListener(null);
	}
	
	/**
	 * Removing the animations also drops the filled alpha effects, so views faded out by a touch
	 * show again once a step makes them visible.
	 */
	private void clearAnimations() {
		instructionsContainer.clearAnimation();
		tapToContinueText.clearAnimation();
		contentView.clearAnimation();
	}
	
	/**
	 * Makes the whole overlay a tap target whose clicks run playNext through TapListener.
	 */
	private void playTap() {
		contentView.setClickable(true);
		contentView.setOnClickListener(tapListener);
	}

	/**
	 * Skips a null or empty part and shows the container if either part is present. It fades in
	 * with no blink.
	 */
	private void playStatus(String messageColor, int color, String messagePlain) {
		if (messageColor != null && !messageColor.equals("")) {
			instructionTextColored.setText(messageColor);
			instructionTextColored.setTextColor(color);
			instructionTextColored.setVisibility(View.VISIBLE);
			instructionsContainer.setVisibility(View.VISIBLE);
		}
		
		if (messagePlain != null && !messagePlain.equals("")) {
			instructionTextPlain.setText(messagePlain);
			instructionTextPlain.setVisibility(View.VISIBLE);
			instructionsContainer.setVisibility(View.VISIBLE);
		}
		
		playInstructionsIn(false, false);
	}
	
	/**
	 * Stops the overlay from acting as a clickable target while the player shoots; any listener
	 * left attached stays in place.
	 */
	private void playGame() {
		contentView.setClickable(false);
	}
	
	/**
	 * Step 0 explanation: the HUD image and text, a game reset and a blinking prompt to tap.
	 */
	private void playExplainHud() {
		instructionFullImage.setImageResource(R.drawable.tutorial_hud_explain);
		instructionCenterImage.setVisibility(View.VISIBLE);
		instructionTextPlain.setText("1 - The game screen displays these items at all times.");
		instructionTextPlain.setVisibility(View.VISIBLE);
		instructionsContainer.setVisibility(View.VISIBLE);
		gameStateInjector.requestGameState(TutorialGameStateInjector.GAME_STATE_RESET);
		tapToContinueText.setText("Tap to continue");
		tapToContinueText.setVisibility(View.VISIBLE);
		
		playInstructionsIn(false, true);
	}
	
	/**
	 * Step 1 task: reset and then timer start, in that order. The shot filter passed is null,
	 * while the later scoring tasks pass the list.
	 */
	private void playExplainShoot() {
		instructionCenterImage.setImageResource(R.drawable.tutorial_image_thumb);
		instructionCenterImage.setVisibility(View.VISIBLE);
		instructionTextPlain.setText("2 - SWIPE the ball towards the basket to shoot.");
		instructionTextPlain.setVisibility(View.VISIBLE);
		instructionsContainer.setVisibility(View.VISIBLE);
		gameStateInjector.requestGameState(TutorialGameStateInjector.GAME_STATE_RESET);
		gameStateInjector.requestGameState(TutorialGameStateInjector.GAME_STATE_TIMER_BEGIN);
		gameStateInjector.requestShotFilter(null);
		
		playInstructionsIn(false, true);
	}
	
	/**
	 * Step 2 explanation: the powerbar image, with the powerbar cleared in the game.
	 */
	private void playExplainControls() {
		instructionFullImage.setImageResource(R.drawable.tutorial_powerbar_explain);
		instructionFullImage.setVisibility(View.VISIBLE);
		instructionTextPlain.setText("3A - The Powerbar on the left will help your score better.");
		instructionTextPlain.setVisibility(View.VISIBLE);
		instructionsContainer.setVisibility(View.VISIBLE);
		gameStateInjector.requestGameState(TutorialGameStateInjector.CLEAR_POWERBAR);
		tapToContinueText.setText("Tap to continue");
		tapToContinueText.setVisibility(View.VISIBLE);
		
		playInstructionsIn(false, true);
	}
	
	/**
	 * Step 3 task: clears the powerbar and sends an empty filter list.
	 */
	private void playScoreBasket() {
		instructionTextPlain.setText("3B - SCORE a BASKET.\nTip : Try to MATCH the ORANGE bar with the RED marker.");
		instructionTextPlain.setVisibility(View.VISIBLE);
		instructionsContainer.setVisibility(View.VISIBLE);
		gameStateInjector.requestGameState(TutorialGameStateInjector.CLEAR_POWERBAR);
		filterShotTypes.clear();
		gameStateInjector.requestShotFilter(filterShotTypes);
		
		playInstructionsIn(false, false);
	}
	
	/**
	 * Step 4 explanation of bonus shots, with a game reset.
	 */
	private void playExplainBonus() {
		instructionTextPlain.setText("4A - A BONUS is a special shot. Scoring a BONUS gives you extra TIME and POINTS.\n");
		instructionTextPlain.setVisibility(View.VISIBLE);
		instructionsContainer.setVisibility(View.VISIBLE);
		gameStateInjector.requestGameState(TutorialGameStateInjector.GAME_STATE_RESET);
		tapToContinueText.setText("Tap to continue");
		tapToContinueText.setVisibility(View.VISIBLE);
		
		playInstructionsIn(false, true);
	}
	
	/**
	 * Step 5 task: the filter list holds only HIGH_SHOT.
	 */
	private void playScoreBonus() {
		instructionTextPlain.setText("4B - SCORE a HIGHSHOT bonus.\nTip : Try to SWIPE LONGER such that the white bar (power bar) is taller.");
		instructionTextPlain.setVisibility(View.VISIBLE);
		instructionsContainer.setVisibility(View.VISIBLE);
		gameStateInjector.requestGameState(TutorialGameStateInjector.GAME_STATE_RESET);
		filterShotTypes.clear();
		filterShotTypes.add(ShotType.HIGH_SHOT);
		gameStateInjector.requestShotFilter(filterShotTypes);
		
		playInstructionsIn(false, false);
	}
 
	/**
	 * Step 6 explanation; it puts the game in the combo state that step 7 relies on.
	 */
	private void playExplainCombo() {
		instructionTextPlain.setText("5A - A COMBO is a specific sequence of 3 BONUS shots.\nExample: A sequence of HIGHSHOT > HIGHSHOT > HIGHSHOT scores a DOLPHIN COMBO.");
		instructionTextPlain.setVisibility(View.VISIBLE);
		instructionsContainer.setVisibility(View.VISIBLE);
		gameStateInjector.requestGameState(TutorialGameStateInjector.EXPLAIN_COMBO_STATE);
		tapToContinueText.setText("Tap to continue");
		tapToContinueText.setVisibility(View.VISIBLE);
		
		playInstructionsIn(false, true);
	}
	
	/**
	 * Step 7 task: makes no game state request. Step 7 is reached only from step 6's tap, so the
	 * combo state that step 6 set still holds.
	 */
	private void playScoreCombo() {
		instructionTextPlain.setText("5.B - Score a DOLPHIN combo.\nTip: The first 2 HIGHSHOTs are already done, just finish the 3rd HIGHSHOT.");
		instructionTextPlain.setVisibility(View.VISIBLE);
		instructionsContainer.setVisibility(View.VISIBLE);
		filterShotTypes.clear();
		filterShotTypes.add(ShotType.HIGH_SHOT);
		gameStateInjector.requestShotFilter(filterShotTypes);
		
		playInstructionsIn(false, false);
	}
	
	/**
	 * Step 8: sends an empty filter, and the tap here leads to index 9, which ends the tutorial.
	 */
	private void playFinish() {
		instructionTextPlain.setText("Excellent! So long and thanks for all the shots.");
		instructionTextPlain.setVisibility(View.VISIBLE);
		instructionsContainer.setVisibility(View.VISIBLE);
		filterShotTypes.clear();
		gameStateInjector.requestShotFilter(filterShotTypes);
		tapToContinueText.setText("Tap to Exit");
		tapToContinueText.setVisibility(View.VISIBLE);		

		playInstructionsIn(false, true);
	}
	
	/**
	 * Detaches the overlay, marks the tutorial ended and tells the host game.
	 */
	public void endTutorial() {
		parentView.removeView(contentView);
		tutorialEnded = true;
		gameStateInjector.notifyTutorialEnded();
	}
	

	/**
	 * Every tap on the overlay, when armed by playTap, runs the next pass of playNext.
	 */
	private class TapListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			playNext();
		}
	}
	
	private class ProgressHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			
			
			if (msg.what == PLAY_TAP) {
				playTap();
			}
			else if (msg.what == PLAY_GAME) {
				playGame();
			}
			else if (msg.what == PLAY_NEXT) {
				playNext();
			}
		}
	}
	
	/**
	 * Maps each button to the explanation step that opens its section: 0, 1, 2, 4, 6 or 8. An
	 * unknown id leaves the index unchanged, but the flags are still reset and the step is
	 * replayed.
	 */
	private class NavigationListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.tutorialnav_step1_button: instructionIndex = 0; break;
			case R.id.tutorialnav_step2_button: instructionIndex = 1; break;
			case R.id.tutorialnav_step3_button: instructionIndex = 2; break;
			case R.id.tutorialnav_step4_button: instructionIndex = 4; break;
			case R.id.tutorialnav_step5_button: instructionIndex = 6; break;
			case R.id.tutorialnav_step6_button: instructionIndex = 8; break;
			}
			
			resetFlags();
			playNext();
		}

	}
}

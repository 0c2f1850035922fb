package com.zalveren.mwbb.game.events;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveren.mwbb.data.MWBBGlobalData.ComboType;
import com.zalveren.mwbb.data.MWBBGlobalData.ShotType;
import com.zalveren.mwbb.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the engine's shot reports, knows the combos, and shows the shot, combo and high score
 * popups. Each group of popups is a full-size layer added to the game's popup container, so the
 * container should let its children overlap (a FrameLayout or RelativeLayout over the game
 * surface). The layers are not clickable, so touches still reach the surface below.
 */
public class ShotManager {

	/**
	 * True while a combo hint of predictComboShot is on screen. cleanupComboPopups clears it.
	 */
	public static boolean comboPredictionShowing = false;

	/**
	 * These tags decide what removePopups takes out; the high score layer shares the shot tag.
	 */
	private static final String SHOT_POPUP_TAG = "shotmanager_shotpopup";
	private static final String COMBO_POPUP_TAG = "shotmanager_combopopup";

	private static final long POPUP_IN_MILLS = 300;
	private static final long POPUP_STAY_MILLS = 1500;
	private static final long POPUP_OUT_MILLS = 500;

	/**
	 * Built once by getComboShotTypes and then shared, so callers must not change the list.
	 */
	private static List<ComboShot> comboShots = null;

	// The combo that the last window given to predictComboShot completes, named by
	// doComboPopupAnimation.
	private static ComboType completedCombo = null;

	/**
	 * One shot as the engine reported it. shotList may be changed by the caller.
	 */
	public static class ShotData {
		public boolean isBasket;
		/**
		 * The list starts empty, so a shot with no bonus ids has an empty list, never null.
		 */
		public List<ShotType> shotList = new ArrayList<ShotType>();
	}

	/**
	 * Reads "1" (basket) or "0" (miss) followed by comma-separated ShotType ids, for example
	 * "1,B_HGH,B_SWH". Ids that match no ShotType are skipped.
	 */
	public static ShotData parseShotData(String shotDataString) {
		final ShotData shotData = new ShotData();
		// A text without commas gives a single part, so only the flag is read; an empty text
		// counts as a miss.
		final String[] parts = shotDataString.split(",");
		// Anything other than "1" counts as a miss.
		shotData.isBasket = parts[0].trim().equals("1");
		for (int i = 1; i < parts.length; i++) {
			final String id = parts[i].trim();
			// Repeated ids in the text are each added, so the list can hold a type twice.
			for (ShotType shotType : ShotType.values()) {
				if (shotType.getId().equals(id)) {
					shotData.shotList.add(shotType);
					break;
				}
			}
		}
		return shotData;
	}

	/**
	 * Every combo except A_COMBO, which only counts combos, in ComboType order.
	 */
	public static List<ComboShot> getComboShotTypes() {
		// This is not synchronized; a race between threads would only build an equal list twice.
		if (comboShots == null) {
			final List<ComboShot> combos = new ArrayList<ComboShot>();
			for (ComboType comboType : ComboType.values()) {
				if (comboType != ComboType.A_COMBO) {
					combos.add(new ComboShot(comboType));
				}
			}
			comboShots = combos;
		}
		return comboShots;
	}

	/**
	 * True when the count shots of consecutiveShots from index from hold the first count shots of
	 * the combo.
	 */
	private static boolean matchesCombo(ComboShot combo, List<List<ShotType>> consecutiveShots,
			int from, int count) {
		for (int i = 0; i < count; i++) {
			// contains is used because one shot may carry several bonus types, and any one of them
			// can fill the combo's step.
			if (!consecutiveShots.get(from + i).contains(combo.getShotAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * consecutiveShots is the window of the last bonus shots, oldest first, at most three. When
	 * all three make a combo, the combo is kept for doComboPopupAnimation and no hint is shown.
	 * Otherwise the longest run of last shots (two or one) that starts a combo is looked for, and
	 * a hint names each combo it starts with the shots still missing.
	 */
	public static void predictComboShot(List<List<ShotType>> consecutiveShots, ViewGroup container) {
		// Both are reset on every call, so a combo found earlier but not yet shown is dropped
		// here.
		completedCombo = null;
		comboPredictionShowing = false;
		final int size = consecutiveShots.size();
		// Only a full window can complete a combo, and the first match in ComboType order wins.
		if (size == 3) {
			for (ComboShot combo : getComboShotTypes()) {
				if (matchesCombo(combo, consecutiveShots, 0, 3)) {
					completedCombo = combo.getComboType();
					return;
				}
			}
		}

		final List<String> hints = new ArrayList<String>();
		// The last two shots are tried before the last one, and once any hint is found the shorter
		// run is skipped. For example, with BANK then SWISH last, a combo with id C_BSR matches,
		// and its hint lists ROCKET.
		for (int count = Math.min(size, 2); count >= 1 && hints.isEmpty(); count--) {
			for (ComboShot combo : getComboShotTypes()) {
				if (matchesCombo(combo, consecutiveShots, size - count, count)) {
					StringBuilder hint = new StringBuilder(combo.getComboType().name()).append(": ");
					for (int i = count; i < combo.getShotCount(); i++) {
						// The separator goes only between missing shots, e.g. "HIGHSHOT > SWISH"
						// when one shot of a three-shot combo has been matched.
						if (i > count) {
							hint.append(" > ");
						}
						hint.append(getShotName(combo.getShotAt(i)));
					}
					hints.add(hint.toString());
				}
			}
		}
		// When no combo starts with the recent shots, nothing is shown and comboPredictionShowing
		// stays false.
		if (hints.isEmpty()) {
			return;
		}

		// Earlier hint layers are not removed here, so they stack unless cleanupComboPopups has
		// run.
		final LinearLayout layer = buildLayer(container, COMBO_POPUP_TAG,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL, 70);
		addText(layer, "COMBO CHANCE", 20, Color.rgb(255, 200, 0));
		for (String hint : hints) {
			addText(layer, hint, 16, Color.WHITE);
		}
		final Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(POPUP_IN_MILLS);
		// With fill after, the hint stays at full alpha until it is removed; it never fades out.
		fadeIn.setFillAfter(true);
		layer.startAnimation(fadeIn);
		comboPredictionShowing = true;
	}

	/**
	 * One popup for each bonus type of the shot, named on screen. Nothing is shown for an empty
	 * list.
	 */
	public static void doShotPopupAnimation(List<ShotType> shotTypes, ViewGroup container) {
		if (shotTypes.isEmpty()) {
			return;
		}
		final LinearLayout layer = buildLayer(container, SHOT_POPUP_TAG, Gravity.CENTER, 0);
		for (ShotType shotType : shotTypes) {
			// AIR_BALL is shown in red and every other bonus in orange.
			final int color = (shotType == ShotType.AIR_BALL) ? Color.rgb(255, 80, 80) : Color.rgb(255, 170, 30);
			addText(layer, getShotName(shotType) + "!", 30, color);
		}
		layer.startAnimation(buildPopupAnimation());
	}

	/**
	 * Names the combo that the window last given to predictComboShot completed. Any combo hint
	 * still on screen is removed first.
	 */
	public static void doComboPopupAnimation(ViewGroup container) {
		// The hint and the combo both sit at the same top spot, so they would overlap otherwise.
		removePopups(container, COMBO_POPUP_TAG);
		final LinearLayout layer = buildLayer(container, COMBO_POPUP_TAG,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL, 70);
		// Without a completed combo, only "COMBO!" is shown.
		if (completedCombo != null) {
			addText(layer, completedCombo.name(), 36, Color.rgb(80, 220, 255));
		}
		addText(layer, "COMBO!", 30, Color.rgb(80, 220, 255));
		layer.startAnimation(buildPopupAnimation());
		// Cleared so a second call does not name the same combo again.
		completedCombo = null;
	}

	/**
	 * Removed with the shot popups.
	 */
	public static void doNewHighScoreAnimation(ViewGroup container) {
		final LinearLayout layer = buildLayer(container, SHOT_POPUP_TAG,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0);
		// This also sets the top padding to 0; 110 dp lifts the text clear of the bottom edge.
		layer.setPadding(0, 0, 0, dpToPx(container.getContext(), 110));
		addText(layer, "NEW HIGH SCORE!", 28, Color.rgb(120, 255, 120));
		layer.startAnimation(buildPopupAnimation());
	}

	public static void cleanupShotPopups(ViewGroup container) {
		removePopups(container, SHOT_POPUP_TAG);
	}

	public static void cleanupComboPopups(ViewGroup container) {
		removePopups(container, COMBO_POPUP_TAG);
		comboPredictionShowing = false;
	}

	private static void removePopups(ViewGroup container, String tag) {
		// Going backwards keeps the removals from shifting the children still to be checked.
		for (int i = container.getChildCount() - 1; i >= 0; i--) {
			final View child = container.getChildAt(i);
			if (tag.equals(child.getTag())) {
				// Without this a removed view keeps drawing until its animation ends.
				child.clearAnimation();
				container.removeViewAt(i);
			}
		}
	}

	/**
	 * A layer the size of the container that places its lines by gravity.
	 */
	private static LinearLayout buildLayer(ViewGroup container, String tag, int gravity, int paddingTopDp) {
		final LinearLayout layer = new LinearLayout(container.getContext());
		layer.setOrientation(LinearLayout.VERTICAL);
		layer.setGravity(gravity);
		layer.setPadding(0, dpToPx(container.getContext(), paddingTopDp), 0, 0);
		layer.setTag(tag);
		// Added last, so it draws above the earlier layers in the container.
		container.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return layer;
	}

	private static void addText(LinearLayout layer, String text, float sizeSp, int color) {
		final TextView textView = new TextView(layer.getContext());
		textView.setTag(TextUtils.STYLE_MARKER_TAG_GAME);
		TextUtils.applyGameScreenFont(layer.getContext(), textView);
		textView.setText(text);
		// The one-argument setTextSize takes sp.
		textView.setTextSize(sizeSp);
		textView.setTextColor(color);
		// A black shadow of radius 3, offset 2 px right and down, keeps the text readable over the
		// game.
		textView.setShadowLayer(3, 2, 2, Color.BLACK);
		textView.setGravity(Gravity.CENTER);
		layer.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Grows in, stays, then fades out and stays invisible until the popup is cleaned up.
	 */
	private static Animation buildPopupAnimation() {
		// With false, each animation keeps its own interpolator.
		final AnimationSet set = new AnimationSet(false);
		// Scales about the layer's centre, from 30% to full size.
		final Animation scaleIn = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleIn.setDuration(POPUP_IN_MILLS);
		set.addAnimation(scaleIn);
		final Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		// The fade starts at 1800 ms (300 in plus 1500 stay) and ends at 2300 ms.
		fadeOut.setStartOffset(POPUP_IN_MILLS + POPUP_STAY_MILLS);
		fadeOut.setDuration(POPUP_OUT_MILLS);
		set.addAnimation(fadeOut);
		// The layer stays in the container at alpha 0 until it is removed.
		set.setFillAfter(true);
		return set;
	}

	private static String getShotName(ShotType shotType) {
		switch (shotType) {
		case SIMPLE_SHOT:
			return "BASKET";
		case BANK_SHOT:
			return "BANKSHOT";
		case HIGH_SHOT:
			return "HIGHSHOT";
		case MISSILE_SHOT:
			return "ROCKET";
		case SWISH_SHOT:
			return "SWISH";
		case AIR_BALL:
			return "AIRBALL";
		case FIRE_SHOT:
			return "FIREBALL";
		case MOVING_SHOT:
			return "SLIDER";
		// Any other type is shown as BONUS.
		default:
			return "BONUS";
		}
	}

	private static int dpToPx(Context context, int dp) {
		// The result is truncated: 70 dp at density 1.5 gives 105 px, and 110 dp at 0.75 gives 82
		// px.
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}
}

package com.zalveren.mwbb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the OS's part for the launcher and the tests: starts the activities the app asks for, pauses
 * and stops the ones they cover, destroys finished ones, and moves the main looper's clock.
 */
public class Host {

	private final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the activity the manifest's MAIN/LAUNCHER intent names. */
	public Activity launch() throws Exception {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return start(intent);
	}

	/** Starts the launcher's activity and lets the clock run until the home screen shows (10 s at most). */
	public Activity launchHome() throws Exception {
		Activity a = launch();
		for (int i = 0; i < 100 && !(a instanceof MWBBHomeScreenActivity); i++) a = idle(100);
		return a;
	}

	/** Starts the activity of an explicit intent on top of the current one. */
	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (top != null) top.pause();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(c);
		c.setup();
		if (top != null) top.stop();
		settle();
		return current();
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Clicks the view with that id in the current screen, then lets the clock run ms. */
	public Activity click(int id, long ms) throws Exception {
		current().findViewById(id).performClick();
		return idle(ms);
	}

	/** Moves the clock by ms in small steps, starting and finishing activities as the app asks. */
	public Activity idle(long ms) throws Exception {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
			settle();
			if (current() != null) draw(current());
		}
		return current();
	}

	/** Handles started intents and finished activities until nothing more is asked. */
	public void settle() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		boolean changed = true;
		while (changed) {
			changed = false;
			for (int i = stack.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> c = stack.get(i);
				if (c.get().isFinishing()) {
					boolean wasTop = i == stack.size() - 1;
					if (wasTop) c.pause();
					c.stop().destroy();
					stack.remove(i);
					if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
					changed = true;
				}
			}
			Intent next = shadowOf(app()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				start(next);
				changed = true;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Draws one frame of the activity's window, as the display would (layout animations move on). */
	public static Bitmap draw(Activity a) {
		View root = a.getWindow().getDecorView().getRootView();
		// the frame's time, which the window's draw pass would set, so view animations move on
		Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
		if (attachInfo != null) ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
		Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		return bm;
	}

	/** Writes a PNG of the activity's window. */
	public static void screenshot(Activity a, String file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			draw(a).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

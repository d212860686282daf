package com.zalvalio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import java.time.Duration;

import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's Robolectric tests: the app starts with its manifest's Application (Page).
 * Connect answers on the main looper, which Robolectric keeps paused: await() idles it until
 * the answer has landed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	public interface Condition {
		boolean done();
	}

	/** Idles the main looper until the condition holds; fails after 30 seconds. */
	protected static void await(Condition condition) {
		// The deadline uses the wall clock, since idle() does not move the looper's clock.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// This runs only the tasks already due; answers posted later by other threads are
			// caught on a later pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.done()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting on the main looper");
			}
			try {
				// Gives background threads time to post their answers between passes.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Plays the display until the condition holds: the main looper's clock runs a frame (16 ms) at a
	 * time and the screen is drawn, as the lists start their refresh from a scroll animation.
	 */
	protected static void frames(final Activity a, final Condition c) {
		final Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		await(new Condition() {
			public boolean done() {
				// Each check plays one more frame, so the looper's clock moves only while the
				// condition is unmet.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
				a.getWindow().getDecorView().draw(canvas);
				return c.done();
			}
		});
	}

	/** Waits until a toast with this text has been shown. */
	protected static void awaitToast(final String message) {
		await(new Condition() {
			public boolean done() {
				// Only the latest toast is compared, so a toast with the same text left from an
				// earlier step satisfies this at once.
				return message.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}

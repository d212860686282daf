package com.zalvalio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.runner.RunWith;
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
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.done()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting on the main looper");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}

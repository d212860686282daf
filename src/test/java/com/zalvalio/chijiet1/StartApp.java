package com.zalvalio.chijiet1;

import static org.robolectric.Shadows.shadowOf;

import Fast.Adapter.V2Adapter;
import Fast.View.MyListViewV1;
import Fast.View.MyTextFlowIndicator;
import Fast.View.MyViewFlow;

import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalvalio.JobTestBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The app's start, with Robolectric as the phone: the server stand-in on loopback, Picture
 * launched with Page, its 1.5 s let pass, then MainActivity, and what its Home tab shows.
 * README: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends JobTestBase {

	/** Picture, then the MainActivity it opens, once the Home tab has its banner and cases. */
	static MainActivity start() {
		Picture picture = open(Picture.class);
		// The app is given 1.5 s of main-looper time to run Picture's start of MainActivity;
		// next() then takes the activity it started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		final MainActivity main = next(picture, MainActivity.class);
		// Both the banner and the case list load on their own. Waiting for only one would let
		// callers read the other while it is still empty.
		frames(main, new Condition() {
			public boolean done() {
				return banners(main) > 0 && cases(main).size() > 0;
			}
		});
		return main;
	}

	static int banners(MainActivity main) {
		MyViewFlow flow = (MyViewFlow) main.findViewById(R.id.banner3).findViewById(R.id.viewflow);
		// A flow with no adapter yet counts as zero banners, so the wait in start() can poll
		// before anything has loaded.
		return flow.getAdapter() == null ? 0 : ((V2Adapter<?>) flow.getAdapter()).getTrueCount();
	}

	static List<String> tabs(MainActivity main, int indicatorId) {
		List<String> l = new ArrayList<String>();
		for (TextView t : ((MyTextFlowIndicator) main.findViewById(indicatorId)).getListText()) {
			l.add(t.getText().toString());
		}
		return l;
	}

	/** Each case row of the first tab as the list draws it: title, doctor, category, time. */
	static List<String> cases(MainActivity main) {
		List<String> l = new ArrayList<String>();
		MyListViewV1 list = (MyListViewV1) main.findViewById(R.id.mylistViewHomeId);
		// A missing list or adapter gives an empty result instead of an exception, so start()
		// keeps polling.
		if (list == null || list.getAdapter() == null) {
			return l;
		}
		// Unwrapping the header adapter makes index i the i-th case, with headers not counted.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			// For example: "隐形矫正一年半，告别龅牙 | 张明华 发布了… | category time".
			l.add(text(row, "title") + " | " + text(row, "full_name") + " " + text(row, "案例数") + " | " + text(row, "category") + " "
					+ text(row, "add_time"));
		}
		return l;
	}

	private static String text(View row, String tag) {
		return ((TextView) row.findViewWithTag(tag)).getText().toString();
	}

	@Test
	public void run() {
		MainActivity main = start();
		System.out.println("Tab bar: " + tabs(main, R.id.myTextFlowIndicator1));
		System.out.println("Home: city " + ((TextView) main.findViewById(R.id.Left).findViewWithTag("城市")).getText() + ", cart "
				+ ((TextView) main.findViewById(R.id.card)).getText() + ", banner images " + banners(main));
		System.out.println("Case tabs: " + tabs(main, R.id.myTextFlowIndicator));
		List<String> cases = cases(main);
		System.out.println("Cases (" + cases.size() + "):");
		for (String c : cases) {
			System.out.println("  " + c);
		}
	}
}

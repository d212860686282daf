package com.zalvalio.chijiet_Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Fast.View.MyTextFlowIndicator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.zalvalio.JobTestBase;
import com.zalvalio.chijiet1.MainActivity;
import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Mine.Mine_Project_Xiangqing;
import com.zalvalio.chijiet_ZiXun.ShowImageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The Home area's jobs from the app's main screen, against the server stand-in. */
public class HomeJobsTest extends JobTestBase {

	/** Plays the display until the condition holds: the looper, its clock and frames (lists start their refresh from an animation). */
	static void settle(final Activity a, final Condition c) {
		final Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		await(new Condition() {
			public boolean done() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
				a.getWindow().getDecorView().draw(canvas);
				return c.done();
			}
		});
	}

	/** The rows of a list (past its headers and footers). */
	static Adapter rows(AbsListView list) {
		Adapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static int count(Activity a, int listId) {
		AbsListView list = (AbsListView) a.findViewById(listId);
		return list == null || list.getAdapter() == null ? 0 : rows(list).getCount();
	}

	/** What row i of the list shows under this tag or id. */
	static String cell(AbsListView list, int i, Object tagOrId) {
		View row = rows(list).getView(i, null, list);
		return ((TextView) (tagOrId instanceof String ? row.findViewWithTag(tagOrId) : row.findViewById((Integer) tagOrId))).getText().toString();
	}

	/** Taps row i (a data index) of a list. */
	static void tapRow(AbsListView list, int i) {
		int p = i + (list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount() : 0);
		list.performItemClick(null, p, list.getItemIdAtPosition(p));
	}

	static AbsListView list(Activity a, int id) {
		return (AbsListView) a.findViewById(id);
	}

	/** MainActivity on its Home tab, once the case list of the first case tab has loaded. */
	MainActivity home() {
		final MainActivity main = open(MainActivity.class);
		settle(main, new Condition() {
			public boolean done() {
				return count(main, R.id.mylistViewHomeId) > 0;
			}
		});
		return main;
	}

	/** The case list on page i of the Home tab's case tabs. */
	static AbsListView casePage(MainActivity main, int i) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.myViewPager);
		HomeBaseFrament page = (HomeBaseFrament) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
		return page.getView() == null ? null : (AbsListView) page.getView().findViewById(R.id.mylistViewHomeId);
	}

	@Test
	public void homeTabShowsTheCartCountAndTheCasesOfTheChosenCategory() {
		logIn();
		final MainActivity main = home();
		settle(main, new Condition() {
			public boolean done() {
				return "4".equals(text(main, R.id.card));
			}
		});
		MyTextFlowIndicator tabs = (MyTextFlowIndicator) main.findViewById(R.id.myTextFlowIndicator);
		assertEquals("种植牙", tabs.getListText().get(4).getText().toString());
		tabs.getChildView(4).performClick();
		settle(main, new Condition() {
			public boolean done() {
				AbsListView l = casePage(main, 4);
				return l != null && l.getAdapter() != null && rows(l).getCount() > 0;
			}
		});
		AbsListView l = casePage(main, 4);
		assertEquals(1, rows(l).getCount());
		assertEquals("缺牙三年，种植后终于能好好吃饭", cell(l, 0, "title"));
		assertEquals("种植牙", cell(l, 0, "category"));
	}

	@Test
	public void followOnACaseRowRestylesThatRowOnly() {
		MainActivity main = home();
		AbsListView l = casePage(main, 0);
		// the first row as the list shows it, and the third as the list makes it
		Button first = (Button) l.getChildAt(1).findViewWithTag("关注");
		Button second = (Button) rows(l).getView(2, null, l).findViewWithTag("关注");
		second.performClick();
		assertEquals("医生关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已关注", second.getText().toString());
		assertEquals("关注", first.getText().toString());
		first.performClick();
		assertEquals("医生关注成功", ShadowToast.getTextOfLatestToast());
		second.performClick();
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals("关注", second.getText().toString());
	}
}

/*
 * For each test, builds an Activity and a V1Adapter over the app's coupon row layout, fills the
 * adapter with generated coupons, and drives lists and grids by drawing frames on the main looper.
 * One test checks how rows are bound by tag and how a clicked position maps to a data index past
 * the headers. The other runs refresh and load-more through a listener that answers the way a
 * screen does.
 */
package Fast.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.View.MyStatusView.Status;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zalvalio.AppTestBase;
import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Mine.Mine_Wealth_YouHui_1.root.info_StrArray;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** V1Adapter rows and clicks, and MyListViewV1 paging, driven the way the app's list screens drive them. */
public class MyListViewV1Test extends AppTestBase {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final V1Adapter<info_StrArray> data = new V1Adapter<info_StrArray>(activity, R.layout.mine_wealth_youhui_1_item);
	private final List<String> clicks = new ArrayList<String>();

	/**
	 * Makes count coupons numbered prefix plus i, priced 10 plus i; coupons(3, "A") gives A0, A1
	 * and A2, priced 10, 11 and 12.
	 */
	private static List<info_StrArray> coupons(int count, String prefix) {
		List<info_StrArray> list = new ArrayList<info_StrArray>();
		for (int i = 0; i < count; i++) {
			info_StrArray c = new info_StrArray();
			c.no = prefix + i;
			c.price = (10 + i) + "";
			c.coupon_content = "满100减" + (10 + i);
			list.add(c);
		}
		return list;
	}

	/** Plays the display: runs the main looper and draws frames, which run the lists' scroll animations. */
	private void frames(int ms) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		// Steps the clock 16 ms per frame, so frames(16) plays one frame and frames(1500) plays
		// 94.
		for (int t = 0; t < ms; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			activity.getWindow().getDecorView().draw(canvas);
		}
	}

	private void bindRows() {
		data.bindListener(new V1Adapter.V1AdapterListener<info_StrArray>() {
			@Override
			public void Item_View(ViewHolder view, info_StrArray src, int position) {
				data.viewBinding.set(view.convertView, src);
			}

			@Override
			public void Item_Click(ViewHolder view, info_StrArray src, int position) {
				// Records the position, the model's no and the text shown in the row's view tagged
				// no, so a wrong binding or a wrong index shows up in the string.
				clicks.add(position + ":" + src.no + ":" + view.getText("no"));
			}
		});
	}

	private static void click(AbsListView list, int position) {
		// Child indexes count from the first visible position, so the list position is turned into
		// a child index before the click.
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(child, position, list.getItemIdAtPosition(position));
	}

	@Test
	public void rowsShowTheModelByTagAndClicksGiveTheDataIndexPastTheHeaders() {
		MyListViewV1 list = new MyListViewV1(activity);
		TextView head = new TextView(activity);
		list.addHeaderView(head);
		activity.setContentView(list);
		data.bindTo(list);
		bindRows();
		data.add(coupons(3, "A"));
		data.notifyDataSetChanged();
		frames(16);

		// list positions: the refresh header, the screen's header, then the rows
		View row = list.getChildAt(3);
		assertEquals("11", ((TextView) row.findViewWithTag("price")).getText().toString());
		assertEquals("满100减11", ((TextView) row.findViewWithTag("coupon_content")).getText().toString());
		click(list, 3);
		// Position 1 is the screen's own header, which gives no Item_Click, so only the first
		// click is recorded, as data index 1.
		click(list, 1);
		assertEquals("[1:A1:A1]", clicks.toString());

		MyGridViewV1 grid = new MyGridViewV1(activity);
		grid.setNumColumns(2);
		grid.addHeaderView(new TextView(activity));
		activity.setContentView(grid);
		grid.setAdapter(data);
		frames(16);
		// grid cells: two per header row (the refresh header and the screen's), then the rows
		click(grid, 6);
		// Positions 0 to 3 are the header cells, so position 6 is data index 2, coupon A2.
		assertEquals("[1:A1:A1, 2:A2:A2]", clicks.toString());
	}

	@Test
	public void listPagesThroughRefreshLoadMoreAndNoMoreData() {
		final MyListViewV1 list = new MyListViewV1(activity);
		activity.setContentView(list);
		bindRows();
		list.setAdapter(data);
		final List<Integer> pages = new ArrayList<Integer>();
		final int[] answer = new int[1];
		// Like a screen: ask the page, and when the answer lands clear on refresh, add it and stop.
		final Runnable answered = new Runnable() {
			@Override
			public void run() {
				if (list.isRefresh()) {
					data.clear();
				}
				List<info_StrArray> page = coupons(answer[0], "P" + list.getPageIndex() + "-");
				// A page shorter than the page size is the last one: the first answer of 12 leaves
				// more to load, and the second answer of 5 ends paging, as the asserts below show.
				list.nextPage(page.size() >= list.getPageSize());
				data.add(page);
				data.notifyDataSetChanged();
				list.setDone();
			}
		};
		list.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pages.add(list.getPageIndex());
				// Posting delivers the answer on a later looper turn, after the listener has
				// returned, as a network answer would arrive.
				new Handler().post(answered);
			}

			@Override
			public void onLoadMore() {
				pages.add(list.getPageIndex());
				new Handler().post(answered);
			}
		});
		MyStatusView more = list.getMoreView();

		answer[0] = 12;
		list.setDoRefreshing();
		frames(1500);
		assertEquals("[1]", pages.toString());
		assertEquals(12, data.getCount());
		assertEquals(Status.NORMAL, list.getRefreshView().getStatus());
		assertEquals(Status.NORMAL, more.getStatus());

		answer[0] = 5;
		more.performClick();
		// a second tap while that page loads asks for nothing
		more.performClick();
		frames(500);
		assertEquals("[1, 2]", pages.toString());
		// The 12 rows from the refresh plus the 5 rows of page 2.
		assertEquals(17, data.getCount());
		assertTrue(list.isPageLast());
		assertEquals(Status.NOMORE, more.getStatus());
		assertEquals("没有更多了", ((TextView) ((android.view.ViewGroup) more.getChildAt(0)).getChildAt(1)).getText().toString());
		more.performClick();
		frames(500);
		// Once the last page is reached, a tap on the more view asks for no page.
		assertEquals("[1, 2]", pages.toString());

		answer[0] = 0;
		list.setDoRefreshing();
		frames(1500);
		// The refresh asks for page 1 again, and its empty answer clears the rows and leaves the
		// more view showing no data.
		assertEquals("[1, 2, 1]", pages.toString());
		assertEquals(0, data.getCount());
		assertEquals(Status.NODATA, more.getStatus());
	}
}

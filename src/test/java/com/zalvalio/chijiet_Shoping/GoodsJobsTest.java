package com.zalvalio.chijiet_Shoping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalvalio.JobTestBase;
import com.zalvalio.chijiet1.MainActivity;
import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Mine.Mine_Goods_Xiangqing;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The 全球购 tab and the goods lists by category and by country, with their sorting. */
public class GoodsJobsTest extends JobTestBase {

	@Test
	public void shoppingTabShowsCategoriesCountriesActivitiesAndTheCartCount() {
		logIn();
		MainActivity main = open(MainActivity.class);
		final View shop = shoppingTab(main);
		// Only the activities grid is awaited; the category and country grids are read straight
		// after.
		await(new Condition() {
			public boolean done() {
				return rows(shop, R.id.myGridView3shopping).size() == 3;
			}
		});
		assertEquals("[牙刷, 牙膏, 漱口水, 牙线, 冲牙器, 儿童护理]", rows(shop, R.id.myGridViewshopping, "good_name").toString());
		assertEquals("[日本馆, 韩国馆, 德国馆, 美国馆]", rows(shop, R.id.myGridView, "国家").toString());
		assertEquals("[口腔护理节, 电动牙刷专场, 儿童护齿季]", rows(shop, R.id.myGridView3shopping, "name").toString());
		// The seeded user's cart holds two goods and two projects.
		assertEquals("4", ((TextView) shop.findViewById(R.id.card)).getText().toString());

		shop.findViewWithTag("更多商品").performClick();
		Shopping_Goods all = next(main, Shopping_Goods.class);
		assertRows("[软毛护龈牙刷, 美白防蛀牙膏, 牙线棒, 竹炭细毛牙刷, 草本护龈牙膏, 薄荷漱口水, 儿童软毛牙刷, 抗敏感牙膏, 儿童防蛀牙膏, 扁平牙线, "
				+ "声波电动牙刷, 无酒精漱口水]", all, R.id.myListViewGoodsV1);
	}

	@Test
	public void categoryGoodsSortBySalesFirstThenByTheChosenPrice() {
		MainActivity main = open(MainActivity.class);
		final View shop = shoppingTab(main);
		await(new Condition() {
			public boolean done() {
				return rows(shop, R.id.myGridViewshopping, "good_name").size() == 6;
			}
		});
		// Row 0 is 牙刷.
		clickRow(shop, R.id.myGridViewshopping, 0);
		Shopping_Goods goods = next(main, Shopping_Goods.class);
		// 牙刷: the first load asks for the best sellers first.
		assertRows("[软毛护龈牙刷, 竹炭细毛牙刷, 声波电动牙刷]", goods, R.id.myListViewGoodsV1);

		click(goods, "价格");
		// Item 2 is 价格由低到高 and item 0 is 智能排序.
		clickRow(popup(), R.id.listView1, 2);
		assertEquals("价格由低到高", text(goods, "文本2"));
		assertRows("[竹炭细毛牙刷, 软毛护龈牙刷, 声波电动牙刷]", goods, R.id.myListViewGoodsV1);
		// 智能排序 is the first load's order again
		click(goods, "价格");
		clickRow(popup(), R.id.listView1, 0);
		assertRows("[软毛护龈牙刷, 竹炭细毛牙刷, 声波电动牙刷]", goods, R.id.myListViewGoodsV1);

		clickRow(goods.getWindow().getDecorView(), R.id.myListViewGoodsV1, 2);
		// Row 2 in the restored order is 声波电动牙刷, whose goods_id is 1.
		assertEquals(1, shadowOf(goods).getNextStartedActivity().getExtras().getInt("goods_id"));
	}

	@Test
	public void countryGoodsSortByNewestFirstThenByTheChosenSales() {
		MainActivity main = open(MainActivity.class);
		final View shop = shoppingTab(main);
		await(new Condition() {
			public boolean done() {
				return rows(shop, R.id.myGridView, "国家").size() == 4;
			}
		});
		clickRow(shop, R.id.myGridView, 0);
		Shopping_Words_Goods goods = next(main, Shopping_Words_Goods.class);
		// 日本馆: the first load asks for the newest first.
		assertRows("[无酒精漱口水, 儿童软毛牙刷, 扁平牙线, 软毛护龈牙刷]", goods, R.id.myListViewGoodsV1);

		click(goods, "销量");
		clickRow(popup(), R.id.listView1, 2);
		assertEquals("销量由低到高", text(goods, "文本3"));
		// Sales from low to high swaps 扁平牙线 and 儿童软毛牙刷.
		assertRows("[无酒精漱口水, 扁平牙线, 儿童软毛牙刷, 软毛护龈牙刷]", goods, R.id.myListViewGoodsV1);
		click(goods, "销量");
		clickRow(popup(), R.id.listView1, 0);
		assertRows("[无酒精漱口水, 儿童软毛牙刷, 扁平牙线, 软毛护龈牙刷]", goods, R.id.myListViewGoodsV1);

		clickRow(goods.getWindow().getDecorView(), R.id.myListViewGoodsV1, 3);
		// Row 3 is 软毛护龈牙刷, whose goods_id is 2.
		assertEquals(2, shadowOf(goods).getNextStartedActivity().getExtras().getInt("goods_id"));
	}

	/** The 全球购 tab's view, once MainActivity shows it. */
	public static View shoppingTab(MainActivity main) {
		((Fast.View.MyTextFlowIndicator) main.findViewById(R.id.myTextFlowIndicator1)).getChildView(3).performClick();
		// Runs the work the tab switch posted, so the tab's views exist before they are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		View v = main.findViewById(R.id.myGridViewshopping);
		assertNotNull(v);
		// Climbs from the grid to the direct child of myFrameLayout, so lookups stay within this
		// tab; the grid must sit under that frame.
		while (((View) v.getParent()).getId() != R.id.myFrameLayout) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** The text under this tag of each row of a grid or list, as its adapter draws it. */
	public static List<String> rows(View root, int listId, String tag) {
		List<String> l = new ArrayList<String>();
		AbsListView list = (AbsListView) root.findViewById(listId);
		ListAdapter a = adapter(list);
		// A list with no adapter yet gives no rows, so waits on the size stay false until it
		// loads. Every row must hold a TextView with the tag.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			l.add(((TextView) a.getView(i, null, list).findViewWithTag(tag)).getText().toString());
		}
		return l;
	}

	public static List<String> rows(View root, int listId) {
		return rows(root, listId, "name");
	}

	public static ListAdapter adapter(AbsListView list) {
		ListAdapter a = list.getAdapter();
		// Unwrapped, so the count leaves out header views.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The content of the popup window shown last. */
	public static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Taps a row of a grid or list as the user does. */
	public static void clickRow(View root, int listId, int index) {
		AbsListView list = (AbsListView) root.findViewById(listId);
		ListAdapter a = list.getAdapter();
		// index counts data rows only; the headers before them are added, so with one header, row
		// 2 is position 3.
		int position = index + (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getHeadersCount() : 0);
		list.performItemClick(a.getView(position, null, list), position, a.getItemId(position));
	}

	/**
	 * Plays frames (the lists refresh from their first ones) until the list's rows show these
	 * names, then checks them.
	 */
	public static void assertRows(String expected, android.app.Activity screen, int listId) {
		assertRows(expected, screen, listId, "name");
	}

	public static void assertRows(String expected, android.app.Activity screen, int listId, String tag) {
		View root = screen.getWindow().getDecorView();
		// If the wait throws, the finally check runs first, so a mismatch is reported with the
		// expected and actual rows in place of the wait's error.
		try {
			frames(screen, () -> rows(root, listId, tag).toString().equals(expected));
		} finally {
			assertEquals(expected, rows(root, listId, tag).toString());
		}
	}
}

/*
 * Drives the 齿街 tab, the Chijie_Service project list, the project detail and Home_YaChi under
 * Robolectric against the server at server.url(), and checks what each screen shows and which
 * screen, dialog or toast each tap leads to. The static helpers are shared by the tests. until
 * moves the main looper in 0.1 s steps and redraws the window before each check. rows reads
 * adapter rows into strings by tag or id, expectRows waits on rows, and clickRow taps a data row
 * past any headers. Lists fill asynchronously, so most checks on list contents wait through until
 * or expectRows instead of reading once. detail opens project 1's page and waits for its name; the
 * collect, cart and share tests start from it.
 */
package com.zalvalio.chijiet_ChiJie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Fast.Adapter.V2Adapter;
import Fast.View.MyTextFlowIndicator;
import Fast.View.MyViewFlow;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.tauth.Tencent;
import com.zalvalio.JobTestBase;
import com.zalvalio.chijiet1.LoginActivity;
import com.zalvalio.chijiet1.MainActivity;
import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Home.Home_Project;
import com.zalvalio.chijiet_Home.Home_YaChi;
import com.zalvalio.chijiet_Home.Shopping_Cart;
import com.zalvalio.chijiet_Mine.Mine_Project_Xiangqing;
import com.zalvalio.utils.CommonUtily;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The 齿街 tab, the project lists, a project's detail, collecting, the cart popup and sharing. */
public class ProjectsJobsTest extends JobTestBase {

	/**
	 * A 10×10 bitmap is enough because only the views' draw pass has to run and the pixels are
	 * never read; every until call shares this one canvas.
	 */
	private static final Canvas CANVAS = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));

	/** Lets frames of 0.1 s pass (lists start their refresh from a scroll animation) until the condition holds. */
	static void until(final Activity a, final Condition c) {
		// Each check that await makes first advances the clock 100 ms and draws the whole window,
		// then asks c; await itself decides how often to check and when to give up.
		await(new Condition() {
			public boolean done() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				// Drawing is what moves the animation-driven refresh forward; idling the looper
				// alone runs no onDraw.
				a.getWindow().getDecorView().draw(CANVAS);
				return c.done();
			}
		});
	}

	/** The rows of a list or grid, each as the texts of the views asked for (by tag, or by id). */
	static List<String> rows(AdapterView<?> list, Object... tags) {
		List<String> l = new ArrayList<String>();
		// Header and footer wrappers are unwrapped so that index 0 is the first data row and added
		// headers never appear in the result.
		ListAdapter a = (ListAdapter) list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		// A list with no adapter yet gives an empty result instead of failing, so a wait can poll
		// it before anything has loaded.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Each row is built fresh with no convertView from the adapter's current data, whether
			// or not the list has drawn it.
			View row = a.getView(i, null, list);
			StringBuilder s = new StringBuilder();
			for (Object t : tags) {
				// Integer keys look views up by id and anything else by tag; a key that finds no
				// TextView ends the call with an exception, not an empty text.
				View v = t instanceof Integer ? row.findViewById((Integer) t) : row.findViewWithTag(t);
				// Texts are joined by single spaces with none in front, so the tags name,
				// app_value and market_value give "【洗牙】超声波洁牙 128.00 300.00".
				s.append(s.length() > 0 ? " " : "").append(((TextView) v).getText());
			}
			l.add(s.toString());
		}
		return l;
	}

	/** Waits until the list shows these rows; on time-out says what it shows. */
	static void expectRows(Activity a, final AdapterView<?> list, final List<String> expected, final Object... tags) {
		try {
			// Polls until the freshly built rows equal expected, compared in order by List.equals.
			until(a, new Condition() {
				public boolean done() {
					return rows(list, tags).equals(expected);
				}
			});
		} catch (AssertionError e) {
			// On time-out the wait's AssertionError is dropped and a plain assertEquals is made
			// instead, so the failure shows expected and actual rows side by side; if the rows
			// match by this moment, the test goes on.
			assertEquals(expected, rows(list, tags));
		}
	}

	/** Clicks data row i of a list or grid as a tap on its view would. */
	static void clickRow(AdapterView<?> list, int i) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		// performItemClick counts positions with headers included, so data row i is shifted by the
		// header count; with one header, i = 0 becomes position 1.
		i += a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getHeadersCount() : 0;
		// The view handed over is a freshly built row, not the on-screen child, and the id is
		// taken from the adapter at the shifted position.
		list.performItemClick(a.getView(i, null, list), i, a.getItemId(i));
	}

	static List<String> tabs(Activity a, int indicator) {
		List<String> l = new ArrayList<String>();
		// Labels come in the indicator's own order, so index 0 is its first tab.
		for (TextView t : ((MyTextFlowIndicator) a.findViewById(indicator)).getListText()) {
			l.add(t.getText().toString());
		}
		return l;
	}

	static AdapterView<?> list(Activity a, int id) {
		return (AdapterView<?>) a.findViewById(id);
	}

	/** The project detail of item 1 (隐适美隐形矫正, collected by the seeded user), once loaded. */
	static Mine_Project_Xiangqing detail() {
		// Project 1 is opened directly by intent, not through a list.
		final Mine_Project_Xiangqing d = open(Mine_Project_Xiangqing.class, new Intent().putExtra("project_id", 1));
		until(d, new Condition() {
			public boolean done() {
				// The name stays empty until the detail request has answered, so a non-empty name
				// marks the page as loaded.
				return text(d, "项目名称").length() > 0;
			}
		});
		return d;
	}

	String post(String endpoint, String form) throws IOException {
		// setDoOutput makes HttpURLConnection send the form as a POST to the server's /SER/ path.
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/SER/" + endpoint).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token; an empty body throws NoSuchElementException.
			return in.useDelimiter("\\A").next();
		}
	}

	static int drawn(ImageView v) {
		// Robolectric records the resource a drawable was made from, so icons are compared by
		// resource id and not by pixels.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void chijieTabShowsBannerTilesCategoriesAndHotShares() {
		logIn();
		MainActivity main = open(MainActivity.class);
		// Index 2 of the bottom bar is the 齿街 tab; the label may not hold the click listener
		// itself, so the loop climbs parents to the first view that does.
		View tab = ((MyTextFlowIndicator) main.findViewById(R.id.myTextFlowIndicator1)).getListText().get(2);
		while (!tab.hasOnClickListeners()) {
			tab = (View) tab.getParent();
		}
		tab.performClick();
		// Runs the tasks the click posted, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
		// the tab's own views: Home's hidden tab has a banner, a cart and lists of the same ids
		View c = (View) main.findViewById(R.id.scrollableLayout3).getParent();
		// The grid shows ten categories at first and all twelve once expanded.
		AdapterView<?> grid = list(main, R.id.myGridView);
		expectRows(main, grid, Arrays.asList("隐形矫正", "金属托槽", "陶瓷托槽", "种植牙", "烤瓷牙", "活动假牙", "牙齿美白", "洗牙", "贴面", "窝沟封闭"),
				"item_category");
		// The banner is read inside this tab's container c, so Home's banner with the same ids is
		// not counted.
		assertEquals(2, ((V2Adapter<?>) ((MyViewFlow) c.findViewById(R.id.banner3).findViewById(R.id.viewflow)).getAdapter()).getTrueCount());
		click(main, "上下拉伸");
		// Counts are read at once after each toggle, since expectRows already waited for the
		// categories.
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals("收起全部", text(main, R.id.textView_sx));
		click(main, "上下拉伸");
		assertEquals(10, grid.getAdapter().getCount());
		assertEquals("展开更多", text(main, R.id.textView_sx));
		// The badge is read from c, because main.findViewById(R.id.card) could return the hidden
		// Home tab's copy.
		until(main, () -> "4".equals(((TextView) c.findViewById(R.id.card)).getText().toString()));
		c.findViewById(R.id.Right).performClick();
		assertEquals(Shopping_Cart.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.image2).performClick();
		Intent tile = started(main, Home_Project.class);
		assertEquals(2, tile.getIntExtra("项目活动id", 0));

		List<String> hot = tabs(main, R.id.myTextFlowIndicator3);
		assertEquals(13, hot.size());
		assertEquals(Arrays.asList("热门分享", "隐形矫正"), hot.subList(0, 2));
		AdapterView<?> shares = (AdapterView<?>) c.findViewById(R.id.mylistViewHomeId);
		// Waiting for exactly 12 rows makes a half-loaded list fail the wait rather than the next
		// assertion.
		until(main, () -> rows(shares, "name").size() == 12);
		assertEquals("【洗牙】超声波洁牙 128.00 300.00", rows(shares, "name", "app_value", "market_value").get(0));
		// Tapping the first share row opens that project's detail with its id in project_id.
		clickRow(shares, 0);
		assertEquals(10, shadowOf(main).getNextStartedActivity().getIntExtra("project_id", 0));
	}

	@Test
	public void theCategoryToggleWaitsForTheCategories() {
		CommonUtily.url = "http://127.0.0.1:1";
		// yema 2 opens MainActivity straight on the tab with the category grid, as the next test
		// also does.
		MainActivity main = open(MainActivity.class, new Intent().putExtra("yema", 2));
		// With no categories loaded, the toggle changes nothing and the label stays 展开更多.
		click(main, "上下拉伸");
		assertEquals("展开更多", text(main, R.id.textView_sx));
	}

	@Test
	public void projectListFromTheGridFiltersBySortAndArea() {
		MainActivity main = open(MainActivity.class, new Intent().putExtra("yema", 2));
		AdapterView<?> grid = list(main, R.id.myGridView);
		// The grid fills asynchronously; clicking before it has rows would find nothing to click.
		until(main, () -> grid.getAdapter().getCount() > 0);
		clickRow(grid, 0);
		// Row 0, 隐形矫正, opens Chijie_Service titled with that category.
		Chijie_Service s = next(main, Chijie_Service.class);
		assertEquals("隐形矫正", text(s, R.id.title));
		AdapterView<?> v1 = list(s, R.id.myListViewServiceV1);
		// By default a (28000.00) comes before b (23000.00), and they are this category's only
		// rows.
		String a = "【隐形矫正】隐适美隐形矫正 张明华 无锡美齿口腔医院 28000.00", b = "【隐形矫正】青少年隐形矫正 刘洋 苏州姑苏口腔门诊 23000.00";
		Object[] tags = {"name", "full_name", "hospital", "app_value"};
		expectRows(s, v1, Arrays.asList(a, b), tags);

		// 销量 opens the sort panel; its row 1 sorts by price from low to high, which puts b
		// (23000.00) before a (28000.00).
		click(s, "销量");
		assertTrue(s.popuWindow3.isShowing());
		clickRow((AdapterView<?>) s.popuWindow3.__.get(R.id.listView1), 1);
		assertEquals("价格由低到高", text(s, "文本3"));
		expectRows(s, v1, Arrays.asList(b, a), tags);

		click(s, "地区");
		AdapterView<?> areas = (AdapterView<?>) s.popuWindow1.__.get(R.id.listView1);
		// A count above one is taken to mean that the server's areas have arrived.
		until(s, () -> areas.getAdapter().getCount() > 1);
		assertEquals(Arrays.asList("无锡市", "锡山区", "惠山区", "滨湖区", "梁溪区", "新吴区"), rows(areas, "title"));
		// Row 4, 梁溪区, has no projects in this category, so the list empties.
		clickRow(areas, 4);
		assertEquals("梁溪区", text(s, "文本1"));
		expectRows(s, v1, Arrays.asList(), tags);
		// Row 0, 无锡市, brings both rows back still in price order, so the sort chosen earlier
		// survives the change of area.
		clickRow(areas, 0);
		expectRows(s, v1, Arrays.asList(b, a), tags);
		// After the sort, row 1 is a, which is project 1.
		clickRow(v1, 1);
		assertEquals(1, shadowOf(s).getNextStartedActivity().getIntExtra("project_id", 0));
	}

	/** Taps the 状态 line of row i of a panel list. */
	static void tapLine(AdapterView<?> list, int i) {
		((ListAdapter) list.getAdapter()).getView(i, null, list).findViewWithTag("状态").performClick();
	}

	@Test
	public void projectListFromHomeNarrowsByTheThreeCategoryLevels() {
		MainActivity main = open(MainActivity.class);
		// With no category chosen, the list shows all projects and fetches them a page at a time.
		click(main, "项目");
		Chijie_Service s = next(main, Chijie_Service.class);
		assertEquals("全部项目", text(s, R.id.title));
		AdapterView<?> v1 = list(s, R.id.myListViewServiceV1);
		// the first page of the 16 projects, best-selling first
		until(s, () -> rows(v1, "name").size() == 12);
		assertEquals("【洗牙】超声波洁牙", rows(v1, "name").get(0));

		click(s, "项目");
		// The project panel has a first-level list whose rows each hold their own second-level
		// list, and a separate third-level list.
		AdapterView<?> firsts = (AdapterView<?>) s.popuWindow2.__.get(R.id.listView11);
		AdapterView<?> thirds = (AdapterView<?>) s.popuWindow2.__.get(R.id.listView22);
		// Five first-level categories are shown once they have loaded.
		until(s, () -> firsts.getAdapter().getCount() == 5);
		// 种植修复 > 种植牙 > 全部项目, then > 全口种植
		tapLine((AdapterView<?>) ((ListAdapter) firsts.getAdapter()).getView(2, null, firsts).findViewById(R.id.goods_listView_2ji), 1);
		assertEquals(Arrays.asList("全部项目", "单颗种植", "全口种植"), rows(thirds, R.id.textView3ji));
		// Third-level index 0, 全部项目, keeps the label at the second-level name and lists both
		// implant projects; index 2 narrows the list to one.
		tapLine(thirds, 0);
		assertEquals("种植牙", text(s, "文本2"));
		expectRows(s, v1, Arrays.asList("【种植牙】单颗种植牙", "【种植牙】全口种植"), "name");
		tapLine(thirds, 2);
		assertEquals("全口种植", text(s, "文本2"));
		expectRows(s, v1, Arrays.asList("【种植牙】全口种植"), "name");
	}

	@Test
	public void projectDetailShowsTheProjectItsDoctorReviewsAndPrepayNote() {
		// Opens the list straight on item 11 of first category 1, without going through the grid.
		Chijie_Service s = open(Chijie_Service.class, new Intent().putExtra("item_id", 11).putExtra("first_category", 1).putExtra("item_name", "隐形矫正"));
		AdapterView<?> v1 = list(s, R.id.myListViewServiceV1);
		until(s, () -> rows(v1, "name").size() == 2);
		clickRow(v1, 0);
		Mine_Project_Xiangqing d = next(s, Mine_Project_Xiangqing.class);
		until(d, () -> text(d, "项目名称").length() > 0);
		assertEquals("【隐形矫正】隐适美隐形矫正", text(d, "项目名称"));
		assertEquals("28000.00 32000.00 张明华 主任医师", text(d, "app_value") + " " + text(d, "market_value") + " " + text(d, "医生名字") + " "
				+ text(d, "医生职称"));
		// Without logIn the star shows the uncollected icon, even for a project that
		// collectingAProjectTogglesItsStar sees as collected when logged in.
		assertEquals(R.drawable.iconshoucang2x, drawn((ImageView) d.findViewById(R.id.soucang)));
		assertEquals(Arrays.asList("详细介绍", "用户评价", "购买须知"), tabs(d, R.id.myTextFlowIndicator2));
		AdapterView<?> reviews = list(d, R.id.mylistViewEvaluateId);
		expectRows(d, reviews, Arrays.asList("阿杰 2016-08-29 标准疗程 张医生很耐心，矫正效果很满意。"), "nickname", "time", "item_specification_name",
				"evaluation");
		// A review row is built from the wrapped adapter to read its star image, which rows cannot
		// do because it reads only texts.
		View row = ((HeaderViewListAdapter) reviews.getAdapter()).getWrappedAdapter().getView(0, null, reviews);
		assertEquals(R.drawable.star_full, drawn((ImageView) row.findViewById(R.id.image5)));

		// 预付款 opens an explanation dialog, and its left button closes it.
		click(d, "预付款");
		Dialog note = ShadowDialog.getLatestDialog();
		assertEquals("什么是预付款?", ((TextView) note.findViewById(R.id.tv_header)).getText().toString());
		note.findViewById(R.id.btn_left).performClick();
		assertFalse(note.isShowing());
		// Logged out, 购物车 answers with a login prompt instead of the cart.
		click(d, "购物车");
		assertEquals("您还未登陆，请先登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_header)).getText().toString());
	}

	@Test
	public void collectingAProjectTogglesItsStar() {
		logIn();
		// detail() runs after logIn, so the page loads with the user's collected state.
		Mine_Project_Xiangqing d = detail();
		ImageView star = (ImageView) d.findViewById(R.id.soucang);
		assertEquals(R.drawable.icon_shoucang_s, drawn(star));
		// Project 1 starts collected, so the first tap removes it and the second adds it back;
		// each tap waits for its toast before the icon is checked.
		click(d, "收藏");
		awaitToast("取消收藏成功");
		assertEquals(R.drawable.iconshoucang2x, drawn(star));
		click(d, "收藏");
		awaitToast("收藏成功");
		assertEquals(R.drawable.icon_shoucang_s, drawn(star));
	}

	@Test
	public void addingAProjectToTheCartWithAChosenSpecification() throws IOException {
		logIn();
		Mine_Project_Xiangqing d = detail();
		// The badge has to read 4 first, so that the later 5 shows this add was counted.
		until(d, () -> "4".equals(text(d, R.id.card)));
		click(d, "加入购物车");
		// The popup is found as the application's latest PopupWindow, not through the activity.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		AdapterView<?> specs = (AdapterView<?>) pop.getContentView().findViewById(R.id.guige_id);
		TextView money = (TextView) pop.getContentView().findViewById(R.id.tv_money);
		// the first specification is chosen once the popup has drawn them
		until(d, () -> "预付款：¥2000.00".equals(money.getText().toString()));
		assertEquals(Arrays.asList("标准疗程 28000.00元", "轻度疗程 18000.00元"), rows(specs, R.id.button));
		// The button is tapped on the list's drawn child, not on a freshly built row, so the
		// popup's own listener runs.
		specs.getChildAt(1).findViewById(R.id.button).performClick();
		until(d, () -> "预付款：¥1000.00".equals(money.getText().toString()));
		// layout_sure_p confirms the chosen specification.
		pop.getContentView().findViewById(R.id.layout_sure_p).performClick();
		awaitToast("加入购物车成功");
		until(d, () -> "5".equals(text(d, R.id.card)));
		assertFalse(pop.isShowing());
		// The cart is read straight from the server, so the check covers what was stored and not
		// what the screen shows.
		String cart = post("get_shopping_cart2", "user_name=" + PHONE + "&password=" + PASSWORD);
		assertTrue(cart, cart.contains("\"name\":\"隐适美隐形矫正\",\"yufu_price\":1000,\"item_specification_id\":12"));

		// The same specification again: the server refuses it.
		click(d, "加入购物车");
		// The popup opens again; waiting for two drawn children makes sure getChildAt(1) exists
		// before it is tapped.
		until(d, () -> specs.getChildCount() == 2);
		specs.getChildAt(1).findViewById(R.id.button).performClick();
		until(d, () -> "预付款：¥1000.00".equals(money.getText().toString()));
		pop.getContentView().findViewById(R.id.layout_sure_p).performClick();
		awaitToast("该项目已在购物车中");
	}

	@Test
	public void loggedOutTheCartPopupAndTheCollectAskForLogin() {
		Mine_Project_Xiangqing d = detail();
		click(d, "加入购物车");
		// Logged out, confirming in the cart popup starts LoginActivity.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_sure_p).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		click(d, "收藏");
		awaitToast("请先登录");
	}

	@Test
	public void sharingAProjectToQqAndCopyingItsLink() {
		Mine_Project_Xiangqing d = detail();
		Tencent.setNextShare(null);
		// R.id.right on the detail page opens the share dialog.
		click(d, R.id.right);
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		// Share targets are found by tag on the dialog's decor view.
		share.getWindow().getDecorView().findViewWithTag("QQ好友").performClick();
		awaitToast("正在分享到QQ好友");
		assertEquals("【牙乐】牙问题  上牙乐", Tencent.getLastShare().getString("title"));
		share.getWindow().getDecorView().findViewWithTag("复制链接").performClick();
		awaitToast("复制链接成功");
		ClipboardManager clip = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://download.example:8008/down/down.html", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void homeYaChiShowsItsRowsAndItsThreePanels() {
		Home_YaChi y = open(Home_YaChi.class);
		AdapterView<?> v1 = list(y, R.id.myListViewServiceV1);
		// The nine rows are counted right after opening, with no wait.
		assertEquals(9, ((HeaderViewListAdapter) v1.getAdapter()).getWrappedAdapter().getCount());
		click(y, "地区");
		PopupWindow area = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// While the area panel is open, its tab shows icon_rise.
		assertEquals(R.drawable.icon_rise, drawn((ImageView) y.findViewById(R.id.tabImageId11)));
		// Row 1 of the area panel, 苏州, sets the tab label and closes the panel.
		clickRow((AdapterView<?>) area.getContentView().findViewById(R.id.listView1), 1);
		assertEquals("苏州", text(y, "文本1"));
		assertFalse(area.isShowing());
		click(y, "项目");
		PopupWindow project = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Row 4 of the first level, then row 1 of the second level, which is 旺庄.
		clickRow((AdapterView<?>) project.getContentView().findViewById(R.id.listView11), 4);
		clickRow((AdapterView<?>) project.getContentView().findViewById(R.id.listView22), 1);
		assertEquals("旺庄", text(y, "文本2"));
		click(y, "销量");
		// Row 2 of the sort panel is 发布时间最新.
		clickRow((AdapterView<?>) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView1), 2);
		assertEquals("发布时间最新", text(y, "文本3"));
	}
}

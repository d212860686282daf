/*
 * Walks the main screen's Home area and the screens it opens, such as case lists and details,
 * encyclopedia words, the children's dental school, daily posts, city choice and search, against a
 * local ApiServer seeded with fixed data. Each test asserts the rows and text shown and the extras
 * each tap passes on. Static helpers read lists as a user sees them: rows() strips header and
 * footer wrapping, cell() builds a fresh row view and reads a tagged or id'd TextView, and
 * tapRow() calls the item listener with a data index. Tests wait on screen conditions with
 * frames(), follow taps with next() and call logIn() before actions that need a user, which
 * otherwise draw 请先登录.
 */
package com.zalvalio.chijiet_Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Fast.View.MyListViewV1;
import Fast.View.MyStatusView;
import Fast.View.MyTextFlowIndicator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.amap.api.location.AMapLocationClient;
import com.zalvalio.JobTestBase;
import com.zalvalio.chijiet1.MainActivity;
import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Mine.Mine_Goods_Xiangqing;
import com.zalvalio.chijiet_Mine.Mine_GuanZhu;
import com.zalvalio.chijiet_Mine.Mine_Project_Xiangqing;
import com.zalvalio.chijiet_ChiJie.City_LocationActivity;
import com.zalvalio.chijiet_ZiXun.ShowImageActivity;
import com.zalvalio.chijiet_ZiXun.Zixun_BaiKe;
import com.zalvalio.chijiet_ZiXun.Zixun_BaiKe_All;
import com.zalvalio.chijiet_ZiXun.Zixun_Doctor_details;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.Keywords_VER;
import com.zalvalio.utils.User_Common;
import com.zalvalio.utils.User_Model;

import server.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The Home area's jobs from the app's main screen, against the server stand-in. */
public class HomeJobsTest extends JobTestBase {

	/** The rows of a list (past its headers and footers). */
	static Adapter rows(AbsListView list) {
		// ListView wraps its adapter in a WrapperListAdapter once headers or footers are added;
		// unwrapping leaves only data rows, so positions match data indexes.
		Adapter a = list.getAdapter();
		return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
	}

	static int count(Activity a, int listId) {
		AbsListView list = (AbsListView) a.findViewById(listId);
		// Returns 0 while the list is missing or has no adapter yet, so it can be polled before a
		// screen has loaded.
		return list == null || list.getAdapter() == null ? 0 : rows(list).getCount();
	}

	/** What row i of the list shows under this tag or id. */
	static String cell(AbsListView list, int i, Object tagOrId) {
		// Builds a fresh row with no convertView rather than reading an on-screen child, so rows
		// that are off screen or not yet laid out can be read. A String is looked up as a view
		// tag, and any other value is cast to an Integer id.
		View row = rows(list).getView(i, null, list);
		return ((TextView) (tagOrId instanceof String ? row.findViewWithTag(tagOrId) : row.findViewById((Integer) tagOrId))).getText().toString();
	}

	/** Taps row i (a data index) of a list. */
	static void tapRow(AbsListView list, int i) {
		// Calls the click listener directly with position and id both set to i, so header rows
		// never shift the index.
		list.getOnItemClickListener().onItemClick(list, rows(list).getView(i, null, list), i, i);
	}

	static AbsListView list(Activity a, int id) {
		return (AbsListView) a.findViewById(id);
	}

	/** MainActivity on its Home tab, once the case list of the first case tab has loaded. */
	MainActivity home() {
		final MainActivity main = open(MainActivity.class);
		frames(main, () -> count(main, R.id.mylistViewHomeId) > 0);
		return main;
	}

	/** The case list on page i of the Home tab's case tabs. */
	static AbsListView casePage(MainActivity main, int i) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.myViewPager);
		// Asks the pager's adapter for page i; the page's view is null until the pager has created
		// it, which is why callers poll until the result is non-null.
		HomeBaseFrament page = (HomeBaseFrament) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
		return page.getView() == null ? null : (AbsListView) page.getView().findViewById(R.id.mylistViewHomeId);
	}

	@Test
	public void homeTabShowsTheCartCountAndTheCasesOfTheChosenCategory() {
		logIn();
		final MainActivity main = home();
		// After login the cart badge waits for 4 from the seeded data.
		frames(main, () -> "4".equals(text(main, R.id.card)));
		MyTextFlowIndicator tabs = (MyTextFlowIndicator) main.findViewById(R.id.myTextFlowIndicator);
		assertEquals("种植牙", tabs.getListText().get(4).getText().toString());
		// Tab 4, 种植牙, moves the pager to page 4, whose list is polled until it has rows.
		tabs.getChildView(4).performClick();
		frames(main, new Condition() {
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
	public void homeWithNoActivityRunningStillShowsItsCases() throws Exception {
		// Copies the seed data with an empty activities array into a temporary folder and restarts
		// ApiServer on a free port with server.data pointing there. The property is cleared
		// straight after start, and CommonUtily.url follows the new port; home() waiting for case
		// rows is the check itself.
		File data = Files.createTempDirectory("server").toFile();
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data/seed.json").toPath()), "UTF-8"));
		Files.write(new File(data, "seed.json").toPath(), seed.put("activities", new JSONArray()).toString().getBytes("UTF-8"));
		server.stop();
		System.setProperty("server.data", data.getPath());
		server = ApiServer.start(0);
		System.clearProperty("server.data");
		CommonUtily.url = server.url();
		home();
	}

	@Test
	public void followOnACaseRowFollowsItsDoctorOnTheServer() {
		logIn();
		MainActivity main = home();
		AbsListView l = casePage(main, 0);
		// the first row as the list shows it (张明华, followed), and the second (李静) as the list makes it
		Button followed = (Button) l.getChildAt(1).findViewWithTag("关注");
		Button other = (Button) rows(l).getView(1, null, l).findViewWithTag("关注");
		assertEquals("已关注", followed.getText().toString());
		assertEquals("关注", other.getText().toString());
		// Each click toggles the follow on the server together with the button text, and the
		// follows screen then lists 2 doctors with the newly followed one first.
		other.performClick();
		awaitToast("关注成功");
		assertEquals("已关注", other.getText().toString());
		followed.performClick();
		awaitToast("取消关注成功");
		assertEquals("关注", followed.getText().toString());
		Mine_GuanZhu follows = open(Mine_GuanZhu.class);
		frames(follows, () -> count(follows, R.id.mylistViewID) > 0);
		assertEquals(2, count(follows, R.id.mylistViewID));
		assertEquals("李静", cell(list(follows, R.id.mylistViewID), 0, "full_name"));
	}

	@Test
	public void caseDetailShowsTheCaseItsRecordsAndProjectsAndZoomsAPicture() {
		MainActivity main = home();
		tapRow(casePage(main, 0), 0);
		final HomeBaseFrament_XiangQing d = next(main, HomeBaseFrament_XiangQing.class);
		// The wait covers both lists and the name label, so none of the assertions below runs
		// before its part has loaded.
		frames(d, () -> count(d, R.id.mylistViewv1) > 0 && count(d, R.id.mylistView_head2) > 0 && !text(d, "名字").isEmpty());
		assertEquals("张明华", text(d, "名字"));
		assertEquals("发布了2个案例", text(d, "案例"));
		assertEquals("隐形矫正一年半，告别龅牙", text(d, "标题"));
		assertEquals("共3条记录", text(d, "记录"));
		AbsListView records = list(d, R.id.mylistView_head2);
		assertEquals(3, rows(records).getCount());
		assertEquals("复诊：佩戴第十二副矫治器，前突明显改善。", cell(records, 1, "标题"));
		AbsListView projects = list(d, R.id.mylistViewv1);
		assertEquals(2, rows(projects).getCount());
		assertEquals("【隐形矫正】隐适美隐形矫正", cell(projects, 0, "name"));

		// The after-picture opens ShowImageActivity with an image URL built on the server address,
		// and a tap on the large picture finishes it.
		click(d, R.id.image_after);
		ShowImageActivity big = next(d, ShowImageActivity.class);
		assertEquals(server.url() + "/img/after.png", big.getIntent().getStringExtra("imgUrl"));
		click(big, R.id.imageView1);
		assertTrue(big.isFinishing());
		tapRow(projects, 1);
		assertEquals(2, shadowOf(d).getNextStartedActivity().getExtras().getInt("project_id"));
	}

	@Test
	public void followTheCaseDoctorAndUnfollow() {
		// Opened straight from an intent with 案例id 2 and no user, so the first follow click only
		// draws 请先登录 and the button stays 关注.
		Intent i = new Intent();
		i.putExtra("案例id", 2);
		final HomeBaseFrament_XiangQing d = open(HomeBaseFrament_XiangQing.class, i);
		frames(d, () -> !text(d, "名字").isEmpty());
		click(d, "关注");
		awaitToast("请先登录");
		assertEquals("关注", text(d, "关注"));
		logIn();
		click(d, "关注");
		awaitToast("关注成功");
		assertEquals("已关注", text(d, "关注"));
		click(d, "关注");
		awaitToast("取消关注成功");
		assertEquals("关注", text(d, "关注"));
	}

	/** The screen a tap on this Home control opens, once its list has rows. */
	<T extends Activity> T fromHome(Object control, Class<T> screen, final int listId) {
		MainActivity main = home();
		// A String control goes to the tag overload of click and an Integer to the id overload;
		// each call opens a fresh main screen.
		if (control instanceof String) {
			click(main, (String) control);
		} else {
			click(main, (Integer) control);
		}
		final T s = next(main, screen);
		frames(s, () -> count(s, listId) > 0);
		return s;
	}

	@Test
	public void baikeListPagesThroughEveryWord() {
		Home_Baike b = fromHome("百科", Home_Baike.class, R.id.mylistViewID);
		assertEquals("共14条", text(b, R.id.tv_zixun_sousuo_num));
		final AbsListView l = list(b, R.id.mylistViewID);
		assertEquals(12, rows(l).getCount());
		assertEquals("牙周炎", cell(l, 0, R.id.tv_sousuo_name));
		// The last item of the wrapped adapter is the footer, so clicking it loads the next page
		// and the word count goes from 12 to 14.
		l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).performClick();
		frames(b, () -> rows(l).getCount() == 14);
		tapRow(l, 13);
		// Row 13, the last word, sends biake_word_id 14.
		assertEquals(14, shadowOf(b).getNextStartedActivity().getIntExtra("biake_word_id", 0));
	}

	@Test
	public void goodsActivityShowsItsPicturesAndGoods() {
		MainActivity main = home();
		click(main, "活动详情");
		final Home_Goods g = next(main, Home_Goods.class);
		frames(g, () -> count(g, R.id.myGridViewV1shopping) > 0);
		assertEquals("口腔护理节", text(g, R.id.title));
		assertEquals(2, g.data_list.getCount());
		AbsListView grid = list(g, R.id.myGridViewV1shopping);
		assertEquals(5, rows(grid).getCount());
		assertEquals("【牙膏】美白防蛀牙膏", cell(grid, 1, "name"));
		tapRow(grid, 1);
		assertEquals(4, shadowOf(g).getNextStartedActivity().getExtras().getInt("goods_id"));
	}

	@Test
	public void projectActivityFromTheChijieTab() {
		MainActivity main = open(MainActivity.class);
		// The third tab's label has no click listener of its own, so the loop climbs the parents
		// until it reaches a view that has one.
		View tab = ((MyTextFlowIndicator) main.findViewById(R.id.myTextFlowIndicator1)).getListText().get(2);
		while (!tab.hasOnClickListeners()) {
			tab = (View) tab.getParent();
		}
		tab.performClick();
		// Waits until the tab's content exists and has wired its image2 click.
		frames(main, () -> main.findViewById(R.id.image2) != null && main.findViewById(R.id.image2).hasOnClickListeners());
		click(main, R.id.image2);
		Home_Project p = next(main, Home_Project.class);
		frames(p, () -> count(p, R.id.myGridViewV1shopping) > 0);
		assertEquals("矫正开学季", text(p, R.id.title));
		AbsListView grid = list(p, R.id.myGridViewV1shopping);
		assertEquals(6, rows(grid).getCount());
		assertEquals("【隐形矫正】隐适美隐形矫正", cell(grid, 0, "name"));
		tapRow(grid, 0);
		assertEquals(1, shadowOf(p).getNextStartedActivity().getExtras().getInt("project_id"));
		// image4 on the same main screen opens a second project activity with a different title.
		click(main, R.id.image4);
		assertEquals("儿童护齿月", text(next(main, Home_Project.class), R.id.title));
	}

	/** The page a web screen loads, once it has loaded. */
	static String page(Home_WebView w) {
		// getLastLoadedUrl gives the last URL passed to loadUrl, so it can be read as soon as the
		// screen has called it.
		return shadowOf((android.webkit.WebView) w.findViewById(R.id.webViewID)).getLastLoadedUrl();
	}

	@Test
	public void schoolHomeListsTagsAndNewsAndOpensANews() {
		final Home_School h = fromHome("儿牙学校", Home_School.class, R.id.mylistViewHome_SchoolId);
		frames(h, new Condition() {
			public boolean done() {
				Adapter a = ((Fast.View.MyViewFlow) h.findViewById(R.id.viewflow)).getAdapter();
				// Waits until the view flow holds exactly 2 real items.
				return a != null && ((Fast.Adapter.V2Adapter<?>) a).getTrueCount() == 2;
			}
		});
		AbsListView tags = list(h, R.id.type_gridview);
		assertEquals(6, rows(tags).getCount());
		assertEquals("所有标签", cell(tags, 5, "type_name"));
		AbsListView news = list(h, R.id.mylistViewHome_SchoolId);
		assertEquals(10, rows(news).getCount());
		tapRow(news, 1);
		Home_WebView w = next(h, Home_WebView.class);
		assertEquals("宝宝第一颗牙怎么护理", text(w, R.id.title));
		assertEquals(server.url() + "/page/news.html?id=2", page(w));
	}

	@Test
	public void schoolTagsListTheirNewsAndAllTagsLeadToEachTag() {
		Home_School h = fromHome("儿牙学校", Home_School.class, R.id.mylistViewHome_SchoolId);
		tapRow(list(h, R.id.type_gridview), 5);
		final Home_scholl_category all = next(h, Home_scholl_category.class);
		frames(all, () -> count(all, R.id.mylistview) > 0);
		assertEquals(5, count(all, R.id.mylistview));
		// The error layout stays GONE once the tags have loaded.
		assertEquals(View.GONE, all.findViewById(R.id.TAG_newErrorLayout).getVisibility());
		// the tags come whole: there is no more to load
		MyStatusView more = ((MyListViewV1) list(all, R.id.mylistview)).getMoreView();
		// The tags arrive in full, so clicking more must end its refreshing state without adding
		// rows.
		more.performClick();
		frames(all, () -> more.getStatus() != MyStatusView.Status.REFRESHING);
		assertEquals(5, count(all, R.id.mylistview));
		tapRow(list(all, R.id.mylistview), 3);
		final Home_School_itme tag = next(all, Home_School_itme.class);
		frames(tag, () -> count(tag, R.id.mylistview) > 0);
		assertEquals("刷牙方法", text(tag, R.id.title));
		AbsListView news = list(tag, R.id.mylistview);
		assertEquals(2, rows(news).getCount());
		assertEquals("巴氏刷牙法图解", cell(news, 0, "news_title"));
		tapRow(news, 1);
		Home_WebView w = next(tag, Home_WebView.class);
		assertEquals("资讯详情", text(w, R.id.title));
		assertEquals(server.url() + "/page/news.html?id=8", page(w));

		// Back on the school screen, tag 1 passes its name 换牙期 on as type_name.
		tapRow(list(h, R.id.type_gridview), 1);
		assertEquals("换牙期", next(h, Home_School_itme.class).getIntent().getStringExtra("type_name"));
	}

	@Test
	public void dailyPostsPageAndOpenAPost() {
		Home_Tiezi t = fromHome("每日一贴", Home_Tiezi.class, R.id.mylistViewHome_TieziId);
		final AbsListView l = list(t, R.id.mylistViewHome_TieziId);
		assertEquals(12, rows(l).getCount());
		assertEquals("早晚刷牙各两分钟", cell(l, 0, "news_title"));
		// Clicking the footer loads the next page, taking 12 rows to 13.
		l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).performClick();
		frames(t, () -> rows(l).getCount() == 13);
		tapRow(l, 2);
		Home_WebView w = next(t, Home_WebView.class);
		assertEquals("牙刷三个月换一次", text(w, R.id.title));
		assertEquals(server.url() + "/page/daily.html?id=3", page(w));
	}

	@Test
	public void aCityFromTheListIsStoredAndTheCasesFollowIt() {
		City_LocationActivity c = fromHome(R.id.Left, City_LocationActivity.class, R.id.city_list);
		AbsListView cities = list(c, R.id.city_list);
		assertEquals(4, rows(cities).getCount());
		assertEquals("苏州市", cell(cities, 1, "name"));
		// Tapping 苏州市 stores city code 320500 and goes back to the main screen, whose case list
		// then holds that city's single case.
		tapRow(cities, 1);
		assertEquals("320500", User_Common.getcity(c).city_code);
		final MainActivity main = next(c, MainActivity.class);
		frames(main, () -> count(main, R.id.mylistViewHomeId) > 0);
		assertEquals("苏州市", text(main, "城市"));
		assertEquals(1, count(main, R.id.mylistViewHomeId));
		assertEquals("全口种植案例分享", cell(list(main, R.id.mylistViewHomeId), 0, "title"));
	}

	@Test
	public void theLocatedCityIsStoredAndWithGpsOffTheSettingsOpen() {
		// Makes location answer 南京市; the finally block resets it to null even if an assertion
		// fails.
		AMapLocationClient.setCity("南京市");
		try {
			final City_LocationActivity c = open(City_LocationActivity.class);
			frames(c, () -> "南京市".equals(text(c, "定位")));
			assertEquals("320100", User_Common.getcity(c).city_code);
			click(c, "定位");
			// Tapping the located city opens MainActivity with yema 0.
			assertEquals(0, next(c, MainActivity.class).getIntent().getIntExtra("yema", -1));
		} finally {
			AMapLocationClient.setCity(null);
		}
		// With GPS switched off, opening the screen toasts 您的GPS未打开 and starts the location source
		// settings.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		City_LocationActivity c = open(City_LocationActivity.class);
		assertEquals("您的GPS未打开", ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(c).getNextStartedActivity().getAction());
	}

	static List<String> history() {
		// Collects the stored search keywords in the order that User_Common.getYunY returns them.
		List<String> l = new ArrayList<String>();
		for (User_Model.YunY y : User_Common.getYunY(RuntimeEnvironment.getApplication(), "")) {
			l.add(y.keywords);
		}
		return l;
	}


	@Test
	public void searchByWordOrHotWordKeepsEachKeywordOnceAndHistoryOpensTheBaikeResults() {
		SouSuo s = fromHome(R.id.Sousuo, SouSuo.class, R.id.myGrideViewSouSuo);
		AbsListView hot = list(s, R.id.myGrideViewSouSuo);
		assertEquals(12, rows(hot).getCount());
		assertEquals("隐形矫正", cell(hot, 1, R.id.texthot));
		((TextView) s.findViewById(R.id.edit)).setText("牙");
		click(s, "搜索");
		assertEquals("牙", started(s, Zixun_BaiKe_All.class).getStringExtra("keyword"));
		tapRow(hot, 1);
		assertEquals("隐形矫正", started(s, Zixun_BaiKe_All.class).getStringExtra("keyword"));
		// The third search repeats an earlier keyword, yet the history still holds just two
		// entries.
		click(s, "搜索");
		assertEquals("[牙, 隐形矫正]", history().toString());

		Intent i = new Intent();
		// sousuo=1 opens the screen showing its history list.
		i.putExtra("sousuo", 1);
		s = open(SouSuo.class, i);
		AbsListView past = list(s, R.id.myListViewSouSuo);
		assertEquals("牙", cell(past, 0, "历史"));
		tapRow(past, 0);
		final SouSuo_Result r = next(s, SouSuo_Result.class);
		frames(r, () -> count(r, R.id.mylistView_sousuo) > 0);
		assertEquals("共13条", text(r, R.id.tv_zixun_sousuo_num));
		final AbsListView words = list(r, R.id.mylistView_sousuo);
		assertEquals(12, rows(words).getCount());
		Spanned name = (Spanned) ((TextView) rows(words).getView(0, null, words).findViewById(R.id.tv_sousuo_name)).getText();
		assertEquals("牙周炎", name.toString());
		// The highlight span starts at index 0 of 牙周炎, where the keyword 牙 appears.
		assertEquals(0, name.getSpanStart(name.getSpans(0, name.length(), ForegroundColorSpan.class)[0]));
		((TextView) r.findViewById(R.id.edit)).setText("智齿");
		click(r, "搜索");
		// A new search for 智齿 must bring both the total and the list down to a single row, whose
		// tap sends biake_word_id 3.
		frames(r, () -> "共1条".equals(text(r, R.id.tv_zixun_sousuo_num)) && rows(words).getCount() == 1);
		tapRow(words, 0);
		assertEquals(3, started(r, Zixun_BaiKe.class).getIntExtra("biake_word_id", 0));
	}

	@Test
	public void clearingTheHistoryAsksFirst() {
		User_Model.YunY y = new User_Model.YunY();
		y.keywords = "洗牙";
		new Keywords_VER(RuntimeEnvironment.getApplication()).save(y);
		Intent i = new Intent();
		i.putExtra("sousuo", 1);
		SouSuo s = open(SouSuo.class, i);
		click(s, "清除所有");
		Dialog d = ShadowDialog.getLatestDialog();
		// btn_left cancels and leaves the history as it was; btn_right confirms and empties both
		// the stored history and the on-screen list.
		d.findViewById(R.id.btn_left).performClick();
		assertEquals("[洗牙]", history().toString());
		click(s, "清除所有");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		assertEquals("[]", history().toString());
		assertEquals(0, count(s, R.id.myListViewSouSuo));
	}

	/** The search-all screen for this keyword on tab i, once that tab's list has rows. */
	static View resultTab(final Zixun_BaiKe_All all, int i, final int listId) {
		((MyTextFlowIndicator) all.findViewById(R.id.myTextFlowIndicatorAll)).getChildView(i).performClick();
		// Waits until that tab's list has rows, then returns the tab fragment's view so filter
		// tags can be found inside it.
		frames(all, () -> count(all, listId) > 0);
		return tab(all, i).getView();
	}

	@SuppressWarnings("unchecked")
	static <T extends android.support.v4.app.Fragment> T tab(Zixun_BaiKe_All all, int i) {
		// The unchecked cast lets each caller choose the fragment type it expects for page i.
		return (T) ((android.support.v4.app.FragmentPagerAdapter) ((ViewPager) all.findViewById(R.id.myViewPagerAll)).getAdapter()).getItem(i);
	}

	static Zixun_BaiKe_All searchAll(String keyword) {
		Intent i = new Intent();
		i.putExtra("keyword", keyword);
		return open(Zixun_BaiKe_All.class, i);
	}

	/** Opens the filter tab's panel, picks its row, and waits until the list shows the rows asked for. */
	static void filter(Activity a, View page, String tab, Fast.Dialog.BasePopupWindow panel, int row, Condition shown) {
		// The panel is opened by its tab tag, and its list is given at least 3 rows before the
		// tap, so row indexes up to 2 are sure to exist.
		page.findViewWithTag(tab).performClick();
		AbsListView l = (AbsListView) panel.__.get(R.id.listView1);
		frames(a, () -> rows(l).getCount() >= 3);
		tapRow(l, row);
		frames(a, shown);
	}

	@Test
	public void projectResultsFollowTheAreaTheSortAndTheKind() {
		Zixun_BaiKe_All all = searchAll("牙");
		View page = resultTab(all, 0, R.id.myListViewServiceV1);
		AbsListView l = list(all, R.id.myListViewServiceV1);
		assertEquals(9, rows(l).getCount());
		assertEquals("【洗牙】超声波洁牙", cell(l, 0, R.id.tv_baike_item));
		SouSuo_Result_Service s = tab(all, 0);
		// Area row 4, 梁溪区, cuts the 9 projects down to 6; sorting by 销量 with row 1 keeps the 6 and
		// puts 儿童涂氟 first.
		filter(all, page, "地区", s.popuWindow1, 4, () -> rows(l).getCount() == 6);
		assertEquals("梁溪区", ((TextView) page.findViewWithTag("文本1")).getText().toString());
		filter(all, page, "销量", s.popuWindow3, 1, () -> cell(l, 0, R.id.tv_baike_item).equals("【涂氟】儿童涂氟"));
		assertEquals(6, rows(l).getCount());
		// 项目: 美白护理's 洗牙, all of its kinds
		page.findViewWithTag("项目").performClick();
		AbsListView firsts = (AbsListView) s.popuWindow2.__.get(R.id.listView11);
		frames(all, () -> rows(firsts).getCount() == 5);
		// First-level row 3 holds its own second-level list, and the 状态 view of that list's item 2
		// fills the third-level list.
		AbsListView seconds = (AbsListView) rows(firsts).getView(3, null, firsts).findViewById(R.id.goods_listView_2ji);
		rows(seconds).getView(2, null, seconds).findViewWithTag("状态").performClick();
		AbsListView thirds = (AbsListView) s.popuWindow2.__.get(R.id.listView22);
		assertEquals("[全部项目, 超声波洁牙, 喷砂洁牙]", "[" + cell(thirds, 0, R.id.textView3ji) + ", " + cell(thirds, 1, R.id.textView3ji) + ", "
				+ cell(thirds, 2, R.id.textView3ji) + "]");
		// 全部项目, item 0 of the third level, narrows the list to a single project whose tap sends
		// project_id 10.
		rows(thirds).getView(0, null, thirds).findViewWithTag("状态").performClick();
		frames(all, () -> rows(l).getCount() == 1);
		assertEquals("洗牙", ((TextView) page.findViewWithTag("文本2")).getText().toString());
		tapRow(l, 0);
		assertEquals(10, started(all, Mine_Project_Xiangqing.class).getExtras().getInt("project_id"));
	}

	@Test
	public void doctorResultsFollowTheProjectAndTheSort() {
		Zixun_BaiKe_All all = searchAll("");
		View page = resultTab(all, 1, R.id.myListViewDoctorsV1);
		AbsListView l = list(all, R.id.myListViewDoctorsV1);
		assertEquals(6, rows(l).getCount());
		SouSuo_Result_Doctors d = tab(all, 1);
		// Project row 3, 种植牙, cuts the 6 doctors to 2; sort row 2 then puts the doctor with one
		// case first, whose tap sends id_doctor 5.
		filter(all, page, "项目", d.popuWindow2, 3, () -> rows(l).getCount() == 2);
		assertEquals("种植牙", ((TextView) page.findViewWithTag("文本2")).getText().toString());
		assertEquals("李静", cell(l, 0, R.id.tv_doctorList_fullname));
		filter(all, page, "排序", d.popuWindow3, 2, () -> cell(l, 0, R.id.tv_doctorList_fullname).equals("刘洋"));
		assertEquals("1案例", cell(l, 0, R.id.tv_doctorList_anli));
		tapRow(l, 0);
		assertEquals(5, started(all, Zixun_Doctor_details.class).getIntExtra("id_doctor", 0));
	}

	@Test
	public void goodsResultsFollowThePriceOrder() {
		Zixun_BaiKe_All all = searchAll("牙");
		View page = resultTab(all, 2, R.id.myListViewGoodsV1);
		AbsListView l = list(all, R.id.myListViewGoodsV1);
		assertEquals(12, rows(l).getCount());
		// The explicit type witness is needed because tab()'s type cannot be inferred from a field
		// access, and without it popuWindow2 would not be visible.
		filter(all, page, "价格", HomeJobsTest.<SouSuo_Result_Goods>tab(all, 2).popuWindow2, 2, () -> cell(l, 0, R.id.tv_baike_item).equals("[牙线]牙线棒"));
		assertEquals("价格由低到高", ((TextView) page.findViewWithTag("文本2")).getText().toString());
		assertEquals("[牙刷]竹炭细毛牙刷", cell(l, 1, R.id.tv_baike_item));
		tapRow(l, 0);
		assertEquals(10, started(all, Mine_Goods_Xiangqing.class).getExtras().getInt("goods_id"));
	}

	@Test
	public void aSchoolTagListThatFailsShowsTheErrorWhoseTapReloads() {
		// With nothing serving on that port the load fails and the error layout shows; once the
		// URL is restored, tapping the error reloads the 5 tags and hides it.
		CommonUtily.url = "http://127.0.0.1:1";
		Home_scholl_category c = open(Home_scholl_category.class);
		View error = c.findViewById(R.id.TAG_newErrorLayout);
		frames(c, () -> error.getVisibility() == View.VISIBLE);
		CommonUtily.url = server.url();
		error.performClick();
		frames(c, () -> count(c, R.id.mylistview) == 5);
		assertEquals(View.GONE, error.getVisibility());
	}
}

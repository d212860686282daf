/*
 * Robolectric tests of the seeded user's wealth and settings screens, each reached through the
 * Mine tab after logging in or opened directly. The helpers cooperate: page selects a pager page
 * and finds its list, rows waits until that list holds exactly n rows and renders each one, and
 * words flattens a rendered row into one line of text. Several tests change static state that
 * later code reads: CommonUtily.url, the server address, and WXAPIFactory's installed flag and
 * last request. Withdrawals change the balance on the server, and the expected sums are worked
 * from 268.50.
 */
package com.zalvalio.chijiet_Mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Fast.Adapter.MyFragmentPagerAdapter;
import Fast.View.MyCheckBoxView;
import Fast.View.MyListViewV1;
import Fast.View.MyViewPager;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvalio.JobTestBase;
import com.zalvalio.chijiet1.LoginActivity;
import com.zalvalio.chijiet1.MainActivity;
import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Home.Home_WebView;
import com.zalvalio.page.Page;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The seeded user's cash, withdrawals, commission, points and coupons, from 我的财富. */
public class WealthJobsTest extends JobTestBase {

	/** The Mine tab's 我的财富, then its entry with this word, opened. */
	<T extends Activity> T wealth(String entry, Class<T> screen) {
		// Logs in first so the wealth screens load the seeded user's data.
		logIn();
		MainActivity main = MineJobsTest.mine();
		click(main, "我的财富");
		Mine_Wealth w = next(main, Mine_Wealth.class);
		click(w, entry);
		// Each step follows the activity started by the previous click.
		return next(w, screen);
	}

	/** The list of page i of the pager, shown. */
	static MyListViewV1 page(Activity a, int pager, int i, int list) {
		MyViewPager p = (MyViewPager) a.findViewById(pager);
		// Selects the page, then reaches its list through the fragment the adapter returns for i.
		p.setCurrentItem(i);
		return (MyListViewV1) ((MyFragmentPagerAdapter) p.getAdapter()).getItem(i).getView().findViewById(list);
	}

	/** The words of each row once n rows have loaded. */
	static List<String> rows(Activity a, final MyListViewV1 list, final int n) {
		// Waits until the adapter is set, no refresh is running and the wrapped count is exactly
		// n; any other count never satisfies the wait.
		frames(a, () -> list.getAdapter() != null && !list.isRefresh() && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == n);
		List<String> l = new ArrayList<String>();
		for (int k = 0; k < n; k++) {
			// Each row is rendered fresh with no recycled view. words prefixes every text with a
			// space, so " 退款 2016-08-28 09:30 39.90" trims to "退款 2016-08-28 09:30 39.90".
			l.add(words(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(k, null, list)).trim());
		}
		return l;
	}

	/**
	 * Depth-first, each non-empty TextView adds a space and its trimmed text; empty texts add
	 * nothing.
	 */
	static String words(View v) {
		if (v instanceof TextView) {
			String s = ((TextView) v).getText().toString().trim();
			return s.isEmpty() ? "" : " " + s;
		}
		String s = "";
		// The instanceof test in the loop condition makes any other view yield "".
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += words(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	@Test
	public void cashBalanceAndRecords() {
		Mine_Wealth_XianJin x = wealth("我的现金", Mine_Wealth_XianJin.class);
		assertEquals("[提现失败 2016-08-30 16:00 80.00, 退款 2016-08-28 09:30 39.90, 提现 2016-08-25 09:00 100.00, "
				+ "购物 2016-08-20 20:31 67.70, 佣金 2016-08-15 10:00 50.00]",
				rows(x, (MyListViewV1) x.findViewById(R.id.mylistViewXianJinID), 5).toString());
		assertEquals("268.50", text(x, R.id.sum));
	}

	@Test
	public void withdrawToAlipayThenTheCashScreenShowsIt() {
		logIn();
		// Built with a controller so the screen can later be paused and resumed in place.
		ActivityController<Mine_Wealth_XianJin> c = Robolectric.buildActivity(Mine_Wealth_XianJin.class).setup();
		final Mine_Wealth_XianJin x = c.get();
		final MyListViewV1 list = (MyListViewV1) x.findViewById(R.id.mylistViewXianJinID);
		// Waits for the first load before withdrawing, so the balance has arrived.
		rows(x, list, 5);
		click(x, R.id.tixian);
		TiXianActivity t = next(x, TiXianActivity.class);
		click(t, R.id.tv_zfb);
		Mine_Zfb_Tixian z = next(t, Mine_Zfb_Tixian.class);
		assertEquals("268.50元", text(z, R.id.tv_sum_zfb));
		click(z, R.id.bt_tixian_zfb);
		// With every field empty, the name is the first thing asked for.
		awaitToast("请填写支付宝姓名");
		type(z, R.id.et_zfb_name, "王小丽");
		type(z, R.id.et_zfb_zhanghao, "wxl@example.com");
		type(z, R.id.et_zfb_jine, "100");
		click(z, R.id.bt_tixian_zfb);
		awaitToast("提取成功");
		assertTrue(z.isFinishing());
		// Resuming reloads the screen: 268.50 − 100 gives the 168.50 awaited next.
		c.pause().resume();
		frames(x, () -> text(x, R.id.sum).equals("168.50"));
		// Six rows now, with the new withdrawal first; its date and time may be anything.
		assertTrue(rows(x, list, 6).get(0).matches("提现 \\S+ \\S+ 100.00"));
	}

	@Test
	public void withdrawToABankCard() {
		Mine_Wealth_XianJin x = wealth("我的现金", Mine_Wealth_XianJin.class);
		rows(x, (MyListViewV1) x.findViewById(R.id.mylistViewXianJinID), 5);
		click(x, R.id.tixian);
		TiXianActivity t = next(x, TiXianActivity.class);
		click(t, R.id.tv_yhk);
		Mine_yhk_Tixian y = next(t, Mine_yhk_Tixian.class);
		assertEquals("268.50元", text(y, R.id.tv_mine_yhk_amt));
		type(y, R.id.et_yhk_name, "招商银行");
		type(y, R.id.et_yhk_fullname, "王小丽");
		type(y, R.id.et_yhk_jine, "60");
		click(y, R.id.bt_tixian_yhk);
		// Every field but the card number is filled, so this prompt is the one reached.
		awaitToast("请填写卡号");
		type(y, R.id.et_yhk_kahao, "6225880012345678");
		click(y, R.id.bt_tixian_yhk);
		awaitToast("提取成功");
		final Mine_Wealth_XianJin again = open(Mine_Wealth_XianJin.class);
		// A fresh screen shows 268.50 − 60 = 208.50.
		frames(again, () -> text(again, R.id.sum).equals("208.50"));
	}

	@Test
	public void commissionAndItsSettlements() {
		final Mine_Wealth_YongJin y = wealth("我的佣金", Mine_Wealth_YongJin.class);
		frames(y, () -> text(y, R.id.commission_sum).equals("200.00"));
		// Unsettled 120.00 plus settled 80.00 makes the 200.00 total; the two rows on page 1 add
		// up to 30.00 + 50.00 = 80.00, the settled figure.
		assertEquals("120.00 80.00", text(y, R.id.commission_no_clear) + " " + text(y, R.id.commission_is_clear));
		assertEquals("[周宁 13700002222 2016-08-28 10:00:00 30.00, 李华 13900001111 2016-08-15 10:00:00 50.00]",
				rows(y, page(y, R.id.myViewPagerYongJin, 1, R.id.mylistViewYongjin), 2).toString());
	}

	@Test
	public void pointsAndTheirRecords() {
		final Mine_Wealth_JiFen j = wealth("我的积分", Mine_Wealth_JiFen.class);
		// 221 + 329 + 500 = 1050 earned on page 1, less the 200 spent on page 2, gives 850.
		frames(j, () -> text(j, R.id.point).equals("850"));
		assertEquals("[购物赠送 购买软毛护龈牙刷 2016-08-20 20:31:00 +221, 购物赠送 购买便携冲牙器 2016-08-10 11:02:00 +329, "
				+ "注册赠送 新用户注册 2016-08-01 09:00:00 +500]",
				rows(j, page(j, R.id.myViewPagerYouHui, 1, R.id.mylistview), 3).toString());
		assertEquals("[积分抵扣 订单G201609030002抵扣 2016-09-03 15:40:00 -200]",
				rows(j, page(j, R.id.myViewPagerYouHui, 2, R.id.mylistview), 1).toString());
	}

	@Test
	public void couponsByState() {
		Mine_Wealth_YouHui y = wealth("我的优惠券", Mine_Wealth_YouHui.class);
		// Page 0 holds the two coupons expiring in 2030; pages 1 and 2 hold one each, both ending
		// in 2016.
		assertEquals("[20.00 满200元可用 C2016090101 2030-12-31 23:59:59, 50.00 种植项目满5000元可用 C2016090102 2030-12-31 23:59:59]",
				rows(y, page(y, R.id.myViewPagerYouHui, 0, R.id.mylistViewYouHui), 2).toString());
		assertEquals("[10.00 全场通用 C2016080103 2016-12-31 23:59:59]",
				rows(y, page(y, R.id.myViewPagerYouHui, 1, R.id.mylistViewYouHui), 1).toString());
		assertEquals("[30.00 满300元可用 C2016060104 2016-08-01 23:59:59]",
				rows(y, page(y, R.id.myViewPagerYouHui, 2, R.id.mylistViewYouHui), 1).toString());
	}

	@Test
	public void loggedOutTheCashScreenShowsNothingAndAsksForLogin() {
		// With no login, the balance shows 0.00 and withdrawing sends the user to log in.
		final Mine_Wealth_XianJin x = open(Mine_Wealth_XianJin.class);
		frames(x, () -> text(x, R.id.sum).equals("0.00"));
		click(x, R.id.tixian);
		awaitToast("请先登录账户");
		Intent i = started(x, LoginActivity.class);
		// The flags must be exactly these two, with no others set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());
	}

	@Test
	public void aWithdrawalThatTheServerRefusesOrDoesNotReachSaysSo() {
		logIn();
		Mine_yhk_Tixian y = open(Mine_yhk_Tixian.class, new Intent().putExtra("sum", "268.50"));
		type(y, R.id.et_yhk_name, "招商银行");
		type(y, R.id.et_yhk_fullname, "王小丽");
		type(y, R.id.et_yhk_kahao, "6225880012345678");
		// 300 exceeds the 268.50 balance.
		type(y, R.id.et_yhk_jine, "300");
		click(y, R.id.bt_tixian_yhk);
		awaitToast("提取失败");
		// The first pass keeps the current server, which refuses the request; the second points at
		// a local port where no connection is expected, so the request never arrives.
		for (String url : new String[] { CommonUtily.url, "http://127.0.0.1:1" }) {
			Mine_Zfb_Tixian z = open(Mine_Zfb_Tixian.class, new Intent().putExtra("sum", "268.50"));
			type(z, R.id.et_zfb_name, "王小丽");
			type(z, R.id.et_zfb_zhanghao, "wxl@example.com");
			type(z, R.id.et_zfb_jine, "300");
			// Changed only after the fields are typed, just before the request goes out.
			CommonUtily.url = url;
			// Clears earlier toasts so the wait sees the one from this click.
			ShadowToast.reset();
			click(z, R.id.bt_tixian_zfb);
			awaitToast("提取失败");
			assertTrue(z.isFinishing());
		}
	}

	/** 设置 as the Mine tab opens it, for its result (kept in request[0]). */
	static Mine_Set settings(MainActivity main, IntentForResult[] request) {
		click(main, R.id.mine_set);
		return MineJobsTest.forResult(main, Mine_Set.class, request);
	}

	static Mine_Set settings() {
		return open(Mine_Set.class, new Intent().putExtra("checkbox", false));
	}

	@Test
	public void thePushSwitchIsKeptByTheMineTab() {
		logIn();
		MainActivity main = MineJobsTest.mine();
		// A one-element array carries the started request back out of settings().
		IntentForResult[] request = new IntentForResult[1];
		Mine_Set set = settings(main, request);
		MyCheckBoxView push = (MyCheckBoxView) set.findViewById(R.id.chk1);
		assertFalse(push.getCheckBoxState());
		push.performClick();
		assertTrue(push.getCheckBoxState());
		click(set, R.id.left);
		assertTrue(set.isFinishing());
		// The result is handed to the Mine tab by hand, as the caller of startActivityForResult.
		shadowOf(main).receiveResult(request[0].intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		// Reopened from the Mine tab, the switch comes back on, so the tab passed the kept state
		// along.
		assertTrue(((MyCheckBoxView) settings(main, request).findViewById(R.id.chk1)).getCheckBoxState());
	}

	@Test
	public void shareTheAppToWeChatMomentsAndCopyItsLink() {
		// Clears the request and flag left by earlier tests before marking the app as installed.
		WXAPIFactory.reset();
		WXAPIFactory.setWXAppInstalled(true);
		Mine_Set set = settings();
		click(set, R.id.fengxiang);
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		share.getWindow().getDecorView().findViewWithTag("微信朋友圈").performClick();
		awaitToast("正在分享到微信朋友圈");
		// The request is sent asynchronously after the toast.
		await(() -> WXAPIFactory.getLastReq() != null);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
		// Reset after capture, so the later wait sees only the second share's request.
		WXAPIFactory.reset();
		assertEquals("【齿街】牙问题  上齿街 " + SendMessageToWX.Req.WXSceneTimeline, req.message.title + " " + req.scene);
		share.getWindow().getDecorView().findViewWithTag("复制链接").performClick();
		awaitToast("复制链接成功");
		ClipboardManager clip = (ClipboardManager) set.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://app.example:8008/down/down.html", clip.getPrimaryClip().getItemAt(0).getText().toString());
		// a picture that can't be had leaves the share without it
		CommonUtily.url = server.url() + "/gone";
		// Set again because the reset above cleared it.
		WXAPIFactory.setWXAppInstalled(true);
		click(settings(), R.id.fengxiang);
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("微信好友").performClick();
		await(() -> WXAPIFactory.getLastReq() != null);
	}

	@Test
	public void clearTheCacheKeepsTheLogin() throws Exception {
		logIn();
		File cached = new File(Page.getInstance().getCurrUrlDir(), "page.html");
		// 2048 zero bytes, which the size check reports as "2KB".
		Files.write(cached.toPath(), new byte[2048]);
		assertEquals("2KB", Page.getInstance().getCurrAppCacheDirSize());
		Mine_Set set = settings();
		click(set, R.id.clean);
		OrdersJobsTest.confirm("删除缓存可能需要一些时间");
		awaitToast("清除缓存完毕");
		assertFalse(cached.exists());
		assertEquals("0B", Page.getInstance().getCurrAppCacheDirSize());
		// PHONE is the logged-in account, still stored after the cache is cleared.
		assertEquals(PHONE, User_Common.getVerify(set).user_name);
	}

	@Test
	public void theStatementsOpenInTheWebView() {
		final Mine_Set set = settings();
		// Each entry is a button id, the title expected on the web page screen and the path it
		// loads from the server.
		Object[][] statements = { { R.id.changjian_wenti, "常见问题", "/page/faq.html" }, { R.id.shenhe_biaozhi, "审核标注", "/page/review.html" },
				{ R.id.shouhou_fuwu, "售后服务", "/page/service.html" } };
		for (Object[] st : statements) {
			click(set, (Integer) st[0]);
			// Waits until the click has started an activity before following it.
			await(() -> shadowOf(set).peekNextStartedActivity() != null);
			Home_WebView page = next(set, Home_WebView.class);
			assertEquals(st[1] + " " + server.url() + st[2],
					text(page, R.id.title) + " " + shadowOf((WebView) page.findViewById(R.id.webViewID)).getLastLoadedUrl());
		}
	}
}

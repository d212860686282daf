/*
 * Runs the cart end to end under Robolectric: the goods and project pages of Shopping_Cart,
 * ticking lines and changing quantities with the totals that follow, deleting lines, the two order
 * confirmation screens with points and address, and paying through Alipay and WeChat answers that
 * the test sets beforehand. The helpers build on each other. cart logs in and opens the cart from
 * Home, page and lines pick a pager page and wait for its rows, and goodsOrder, projectOrder and
 * goodsPay each carry a flow one screen further. Some tests also read or change the server
 * directly through get with the USER query, to check stored orders or to empty the cart or the
 * addresses before a screen opens.
 */
package com.zalvalio.chijiet_Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Fast.Adapter.MyFragmentPagerAdapter;
import Fast.View.MyTextFlowIndicator;
import Fast.View.MyViewPager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvalio.JobTestBase;
import com.zalvalio.chijiet1.LoginActivity;
import com.zalvalio.chijiet1.MainActivity;
import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet1.wxapi.WXPayEntryActivity;
import com.zalvalio.chijiet_Mine.Mine_Address2;
import com.zalvalio.chijiet_Mine.Mine_GoodsOrder;
import com.zalvalio.chijiet_Mine.Mine_ProjectOrder;
import com.zalvalio.chijiet_Mine.Pay_Goods;
import com.zalvalio.chijiet_Mine.Pay_Play;
import com.zalvalio.chijiet_Mine.Pay_Project;
import com.zalvalio.chijiet_Shoping.Coupon_Choose;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The cart of the seeded user (two goods lines, two project lines), its order confirmations and payments. */
public class CartJobsTest extends JobTestBase {

	/** Answers the confirm dialog's question with its right button. */
	static void confirm(String question) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Checking the header makes sure the dialog being answered is the one asked about, not an
		// older one.
		assertEquals(question, ((TextView) d.findViewById(R.id.tv_header)).getText().toString());
		// The right button is the confirming one in these dialogs.
		d.findViewById(R.id.btn_right).performClick();
	}

	/** The cart, opened from Home's cart icon. */
	Shopping_Cart cart() {
		// Logs in first, because a logged-out tap on the cart icon brings a login prompt instead.
		logIn();
		MainActivity main = open(MainActivity.class);
		// R.id.Right is Home's cart icon.
		click(main, R.id.Right);
		return next(main, Shopping_Cart.class);
	}

	/** Page i (0 goods, 1 projects) of the cart, shown. */
	static View page(Shopping_Cart cart, int i) {
		MyViewPager p = (MyViewPager) cart.findViewById(R.id.myViewPagerSC);
		// The page is made current before its fragment's view is read.
		p.setCurrentItem(i);
		// The root view comes from the fragment the adapter returns for i; it is null if that
		// fragment has no view yet.
		return ((MyFragmentPagerAdapter) p.getAdapter()).getItem(i).getView();
	}

	/** The lines of page i once loaded (count of them given), as the adapter makes them. */
	static List<View> lines(Shopping_Cart cart, int i, final int count) {
		// Page 0 holds the goods list and page 1 the project list, each under its own id.
		final ListView list = (ListView) page(cart, i).findViewById(i == 0 ? R.id.mylistViewSCGoodsGoodsId : R.id.mylistViewSCGoodsId);
		// Waits until the wrapped adapter has exactly count rows, so lines(cart, 1, 0) waits for
		// an emptied list.
		frames(cart, () -> list.getAdapter() != null && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == count);
		ListAdapter ad = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<View> rows = new ArrayList<View>();
		for (int k = 0; k < ad.getCount(); k++) {
			// Rows are built fresh with no convertView; taps on them reach the listeners that the
			// adapter sets.
			rows.add(ad.getView(k, null, list));
		}
		return rows;
	}

	/** Taps the second line of the list (id) on the page; the screen this opens. */
	static Intent opened(Shopping_Cart cart, View page, int id, View line) {
		ListView list = (ListView) page.findViewById(id);
		// The position is the header count plus one, which is the second data row, with id 1; the
		// line passed in is handed to the listener as the clicked view, so callers pass the second
		// line to match.
		list.performItemClick(line, list.getHeaderViewsCount() + 1, 1);
		// The started intent is read from the cart, since item clicks start their screen from it.
		return shadowOf(cart).getNextStartedActivity();
	}

	static String shown(View v, String tag) {
		return ((TextView) v.findViewWithTag(tag)).getText().toString();
	}

	static void tap(View v, String tag) {
		v.findViewWithTag(tag).performClick();
	}

	/** Opens the order confirmation of both goods lines (¥213.00). */
	Shopping_Cart_Goods_Goods_Order goodsOrder() {
		Shopping_Cart cart = cart();
		lines(cart, 0, 2);
		// 全选 ticks both goods lines, which makes the ¥213.00 total.
		tap(page(cart, 0), "全选");
		tap(page(cart, 0), "结算");
		return next(cart, Shopping_Cart_Goods_Goods_Order.class);
	}

	/** Opens the order confirmation of the project line i (0: ¥50.00, 1: ¥800.00). */
	Shopping_Cart_Goods_Project_Order projectOrder(int i) {
		Shopping_Cart cart = cart();
		final View p = page(cart, 1);
		// Project lines are ticked one at a time; the wait on the total confirms the chosen line
		// before 结算.
		tap(lines(cart, 1, 2).get(i), "选择付款");
		// i = 0 gives ¥50.00 and i = 1 gives ¥800.00.
		frames(cart, () -> shown(p, "总价").equals(i == 0 ? "¥50.00" : "¥800.00"));
		tap(p, "结算");
		return next(cart, Shopping_Cart_Goods_Project_Order.class);
	}

	/** Submits the goods order (both lines, points used: ¥205.00) and opens its payment. */
	Pay_Goods goodsPay() {
		final Shopping_Cart_Goods_Goods_Order o = goodsOrder();
		// 积分 reads 850 once the points have loaded; only then does ticking chk11 deduct ¥8.00,
		// taking 213.00 to 205.00.
		await(() -> text(o, "积分").equals("850"));
		click(o, R.id.chk11);
		click(o, "提交订单");
		awaitToast("提交订单成功");
		return next(o, Pay_Goods.class);
	}

	String get(String path) throws Exception {
		// A plain GET against the server; \A returns the whole body as one token.
		try (InputStream in = new URL(server.url() + path).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	/**
	 * %s takes the endpoint, and the trailing & lets callers append more parameters, e.g.
	 * String.format(USER, "get_myGoodList") + "state=1&pageIndex=1" gives
	 * "/SER/get_myGoodList?user_name=…&password=…&state=1&pageIndex=1".
	 */
	static final String USER = "/SER/%s?user_name=" + PHONE + "&password=" + PASSWORD + "&";

	/** Pays with Alipay, which answers paid only when the test says so, and waits for the app to read the answer. */
	public static void alipay(Activity pay, boolean paid) {
		if (paid) {
			PayTask.setNextPaid();
		}
		// The AliPay log count is taken before paying, so the wait ends on this payment's entry
		// and get(before) reads exactly that entry, not one left by an earlier call in the same
		// test.
		final int before = ShadowLog.getLogsForTag("AliPay").size();
		click(pay, "支付宝");
		click(pay, "支付");
		await(() -> ShadowLog.getLogsForTag("AliPay").size() > before);
		assertEquals(paid ? "PayResult->9000" : "PayResult->6001", ShadowLog.getLogsForTag("AliPay").get(before).msg);
	}

	/** Pays with WeChat, which answers unpaid unless the test says paid; the result page it opens. */
	public static WXPayEntryActivity wechat(final Activity pay, boolean paid) {
		if (paid) {
			// With ERR_OK set as the next answer, the WeChat payment reports success.
			WXAPIFactory.setNextAnswer(BaseResp.ErrCode.ERR_OK, null);
		}
		click(pay, "微信");
		click(pay, "支付");
		// Waits until the payment has queued a screen start, then checks that the screen is
		// WXPayEntryActivity.
		await(() -> shadowOf(pay).peekNextStartedActivity() != null);
		return next(pay, WXPayEntryActivity.class);
	}

	@Test
	public void theCartIconAsksALoggedOutUserToLogInAndOpensTheCartOnceLoggedIn() {
		// Logged out, the cart icon shows the confirm dialog, and confirming it starts
		// LoginActivity.
		MainActivity main = open(MainActivity.class);
		click(main, R.id.Right);
		confirm("您还未登陆，请先登录");
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// cart() logs in and opens the cart again within the same test.
		Shopping_Cart cart = cart();
		List<String> tabs = new ArrayList<String>();
		for (TextView t : ((MyTextFlowIndicator) cart.findViewById(R.id.myTextFlowIndicatorSC)).getListText()) {
			tabs.add(t.getText().toString());
		}
		assertEquals("[商品, 项目]", tabs.toString());
	}

	@Test
	public void goodsLinesAreChosenAndTheirQuantitiesChangeTheTotal() {
		Shopping_Cart cart = cart();
		View goods = page(cart, 0);
		List<View> l = lines(cart, 0, 2);
		assertEquals("软毛护龈牙刷 四支装 ¥89.00 2", shown(l.get(0), "good_name") + " " + shown(l.get(0), "good_specification_name") + " "
				+ shown(l.get(0), "app_value") + " " + shown(l.get(0), "amount"));
		tap(l.get(0), "选择付款");
		assertEquals("¥178.00", shown(goods, "总价"));
		tap(l.get(1), "数量加");
		assertEquals("¥248.00", shown(goods, "总价"));
		tap(l.get(1), "数量减");
		tap(l.get(1), "数量减");
		awaitToast("购买商品不得小于1件");
		assertEquals("¥213.00", shown(goods, "总价"));
		// 全选 twice ticks every line and then clears them all, leaving ¥0.0.
		tap(goods, "全选");
		tap(goods, "全选");
		assertEquals("¥0.0", shown(goods, "总价"));
		// a line is taken out of 全选 and its total
		tap(goods, "全选");
		tap(lines(cart, 0, 2).get(0), "选择付款");
		assertEquals("¥35.00", shown(goods, "总价"));
		// The second line's item click carries goods_id 4.
		assertEquals(4, opened(cart, goods, R.id.mylistViewSCGoodsGoodsId, l.get(1)).getIntExtra("goods_id", 0));
	}

	@Test
	public void aGoodsLineIsDeletedOnceConfirmed() {
		Shopping_Cart cart = cart();
		View goods = page(cart, 0);
		List<View> l = lines(cart, 0, 2);
		tap(goods, "全选");
		assertEquals("¥213.00", shown(goods, "总价"));
		// Deleting asks first, and only the confirmation sends it.
		tap(l.get(0), "删除");
		confirm("确定删除商品?");
		awaitToast("删除成功");
		// lines waits for the reload down to one line, the other product.
		assertEquals("美白防蛀牙膏", shown(lines(cart, 0, 1).get(0), "good_name"));
		// the reloaded list starts with nothing ticked
		assertEquals("¥0.0", shown(goods, "总价"));
		// With nothing ticked, checkout is refused by a toast.
		tap(goods, "结算");
		awaitToast("您还没有选择商品");
	}

	@Test
	public void checkingOutGoodsNeedsAChosenLineAndTakesTheChosenOnes() {
		Shopping_Cart cart = cart();
		View goods = page(cart, 0);
		List<View> l = lines(cart, 0, 2);
		tap(goods, "结算");
		awaitToast("您还没有选择商品");
		tap(l.get(1), "选择付款");
		tap(goods, "结算");
		Intent i = started(cart, Shopping_Cart_Goods_Goods_Order.class);
		assertEquals(35f, i.getFloatExtra("totalMoney", 0), 0);
		assertEquals(1, ((List<?>) i.getSerializableExtra("shoplist")).size());
	}

	@Test
	public void aGoodsOrderTakesTheChosenAddressAndPointsAndOpensItsPayment() throws Exception {
		final Shopping_Cart_Goods_Goods_Order o = goodsOrder();
		// The points have to load before their checkbox is used.
		await(() -> text(o, "积分").equals("850"));
		// Before the points are used: the default address, an ¥8.00 deduction on offer and the
		// full 213.00.
		assertEquals("王小丽 13812345678 ¥ 8.00 213.00", text(o, "receive_name") + " " + text(o, "phone") + " " + text(o, "积分抵扣") + " " + text(o, "总金额"));
		assertEquals(2, ((ListView) o.findViewById(R.id.order_list)).getAdapter().getCount());
		click(o, R.id.chk11);
		assertEquals("- ¥ 8.00 205.00", text(o, "优惠") + " " + text(o, "总金额"));
		click(o, "添加收货地址1");
		// The address picker is started for a result; receiveResult feeds back code 2 with the
		// name, phone, address and address id keys that the order screen reads.
		Intent pick = shadowOf(o).getNextStartedActivityForResult().intent;
		assertEquals(Mine_Address2.class.getName(), pick.getComponent().getClassName());
		shadowOf(o).receiveResult(pick, 2, new Intent().putExtra("姓名", "王大明").putExtra("电话", "13911112222").putExtra("地址", "江苏省苏州市姑苏区人民路88号").putExtra("地址id", 2));
		assertEquals("王大明 江苏省苏州市姑苏区人民路88号", text(o, "receive_name") + " " + text(o, "地址"));
		click(o, "提交订单");
		awaitToast("提交订单成功");
		Pay_Goods pay = next(o, Pay_Goods.class);
		assertEquals("支付 ¥205.00", text(pay, "支付"));
		// The first order of state 1 is read from the server: it must be this order at 205, with
		// the new address, and the cart's goods list must now be empty.
		JSONObject made = new JSONObject(get(String.format(USER, "get_myGoodList") + "state=1&pageIndex=1")).getJSONArray("info").getJSONObject(0);
		assertEquals(pay.getIntent().getStringExtra("order_no") + " 205", made.getString("order_no") + " " + made.getInt("payment_price"));
		assertTrue(get(String.format(USER, "get_myGood_detail") + "good_order_id=" + made.getInt("good_order_id")).contains("王大明"));
		assertEquals("[]", new JSONObject(get(String.format(USER, "get_shopping_cart2"))).getJSONObject("info").getJSONArray("goodlist").toString());
	}

	@Test
	public void aGoodsOrderWithoutAnAddressIsRefused() throws Exception {
		get(String.format(USER, "delete_addr") + "delivery_address_id=1");
		get(String.format(USER, "delete_addr") + "delivery_address_id=2");
		// Both addresses were deleted on the server just before, so the order screen opens without
		// any.
		Shopping_Cart_Goods_Goods_Order o = goodsOrder();
		assertEquals(View.VISIBLE, o.getWindow().getDecorView().findViewWithTag("添加收货地址").getVisibility());
		click(o, "提交订单");
		// The refusal comes as a dialog shown after the tap, and the wait covers its appearance.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("您还未选择收货地址，不能下单哦", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void projectLinesAreChosenOneAtATimeAndThePrepaymentIsExplained() {
		Shopping_Cart cart = cart();
		final View p = page(cart, 1);
		List<View> l = lines(cart, 1, 2);
		// Opening the project page ticks the first line, so ¥50.00 shows without any tap.
		assertEquals("超声波洁牙 全口洁牙 ¥50.00", shown(l.get(0), "name") + " " + shown(l.get(0), "item_specification_name") + " " + shown(p, "总价"));
		tap(l.get(1), "选择付款");
		frames(cart, () -> shown(p, "总价").equals("¥800.00"));
		// The second line opens project 6.
		assertEquals(6, opened(cart, p, R.id.mylistViewSCGoodsId, l.get(1)).getIntExtra("project_id", 0));
		// 预付款 on a line opens the same explanation dialog as on the detail page.
		tap(l.get(0), "预付款");
		assertEquals("什么是预付款?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_header)).getText().toString());
	}

	@Test
	public void aProjectLineIsDeletedOnceConfirmed() {
		Shopping_Cart cart = cart();
		final View p = page(cart, 1);
		List<View> l = lines(cart, 1, 2);
		tap(l.get(1), "选择付款");
		frames(cart, () -> shown(p, "总价").equals("¥800.00"));
		tap(l.get(1), "删除");
		confirm("确定删除订单?");
		awaitToast("删除成功");
		// the reloaded list chooses its first line again, as on opening
		assertEquals("超声波洁牙", shown(lines(cart, 1, 1).get(0), "name"));
		assertEquals("¥50.00", shown(p, "总价"));
		tap(lines(cart, 1, 1).get(0), "删除");
		confirm("确定删除订单?");
		// After the last delete the list empties and the total reads ¥0.00.
		lines(cart, 1, 0);
		assertEquals("¥0.00", shown(p, "总价"));
		tap(p, "结算");
		awaitToast("您还没有选择服务项目");
	}

	@Test
	public void checkingOutAProjectTakesTheChosenOneAndNeedsOne() throws Exception {
		Shopping_Cart_Goods_Project_Order o = projectOrder(1);
		assertEquals("800.00", text(o, "总金额"));
		ArrayList<?> chosen = (ArrayList<?>) o.getIntent().getSerializableExtra("project_list");
		assertEquals(1, chosen.size());
		get(String.format(USER, "delete_item_cart") + "item_shopping_id=1");
		get(String.format(USER, "delete_item_cart") + "item_shopping_id=2");
		// With both project lines deleted on the server, a fresh cart shows an empty project page
		// and checkout is refused.
		Shopping_Cart cart = cart();
		lines(cart, 1, 0);
		tap(page(cart, 1), "结算");
		awaitToast("您还没有选择服务项目");
	}

	@Test
	public void aProjectOrderUsesThePointsAndOpensItsPayment() {
		final Shopping_Cart_Goods_Project_Order o = projectOrder(1);
		await(() -> text(o, "积分").equals("850"));
		// chk111 uses the points on the project order: 800 − 8 = 792.
		click(o, R.id.chk111);
		assertEquals("- ¥ 8.00 792.00", text(o, "优惠") + " " + text(o, "总金额"));
		click(o, "提交订单");
		awaitToast("下单成功");
		Pay_Project pay = next(o, Pay_Project.class);
		assertEquals("支付 792.00", text(pay, "支付"));
	}

	@Test
	public void theCouponPageOpensFromAnOrderAndGoesBack() {
		Shopping_Cart_Goods_Goods_Order o = goodsOrder();
		click(o, "使用优惠券");
		Coupon_Choose c = next(o, Coupon_Choose.class);
		assertEquals("选择优惠券", text(c, R.id.title));
		// R.id.left finishes the coupon page.
		click(c, R.id.left);
		assertTrue(c.isFinishing());
	}

	@Test
	public void aNewGoodsOrderIsPaidWithAlipayOnceTheUserPays() {
		Pay_Goods pay = goodsPay();
		// Paying with no method chosen gives a toast and nothing more.
		click(pay, "支付");
		awaitToast("请选择支付方式");
		// An unpaid Alipay answer starts no screen; only the paid one opens Pay_Play.
		alipay(pay, false);
		assertNull(shadowOf(pay).getNextStartedActivity());
		alipay(pay, true);
		Pay_Play play = next(pay, Pay_Play.class);
		assertEquals("支付成功", text(play, R.id.title));
		click(play, "返回首页");
		Intent home = shadowOf(play).getNextStartedActivity();
		// 返回首页 asks MainActivity for page 3 through yema and finishes the result page.
		assertEquals(3, home.getIntExtra("yema", 0));
		assertTrue(play.isFinishing());
	}

	@Test
	public void aNewProjectOrderIsPaidWithWeChatOnceTheUserPaysOrWithAlipay() {
		Shopping_Cart_Goods_Project_Order o = projectOrder(0);
		click(o, "提交订单");
		awaitToast("下单成功");
		Pay_Project pay = next(o, Pay_Project.class);
		String no = pay.getIntent().getStringExtra("order_no");
		// An unpaid WeChat answer opens WXPayEntryActivity reading 支付失败, and the request carried
		// prepayId "wx" followed by the order number.
		assertEquals("支付失败", text(wechat(pay, false), R.id.tv_pay));
		assertEquals("wx" + no, ((PayReq) WXAPIFactory.getLastReq()).prepayId);
		// The same order is then paid with Alipay from the same pay screen.
		alipay(pay, true);
		Pay_Play play = next(pay, Pay_Play.class);
		// The result page consumes the back key.
		assertTrue(play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		click(play, "查看订单");
		assertEquals(Mine_ProjectOrder.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
		assertTrue(server.pay(no));
	}

	@Test
	public void theWeChatResultPageShowsPaidAndLeadsHomeOrToTheOrders() {
		// goodsPay, then a paid WeChat answer.
		WXPayEntryActivity wx = wechat(goodsPay(), true);
		assertEquals("支付成功", text(wx, R.id.tv_pay));
		assertEquals(R.drawable.icon_done, shadowOf(((ImageView) wx.findViewById(R.id.iv_pay)).getDrawable()).getCreatedFromResId());
		assertTrue(wx.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		click(wx, R.id.showoder_bt);
		assertEquals(Mine_GoodsOrder.class.getName(), shadowOf(wx).getNextStartedActivity().getComponent().getClassName());
		click(wx, R.id.back_home_bt);
		Intent home = shadowOf(wx).getNextStartedActivity();
		// back_home_bt starts MainActivity at yema 3 and nothing else.
		assertEquals(MainActivity.class.getName() + " 3", home.getComponent().getClassName() + " " + home.getIntExtra("yema", 0));
		assertNull(shadowOf(wx).getNextStartedActivity());
		assertTrue(wx.isFinishing());
	}
}

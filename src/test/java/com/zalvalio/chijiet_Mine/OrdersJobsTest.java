/*
 * Drives the goods and project order screens under Robolectric as the logged-in seeded user, and
 * checks tab counts, row labels, dialogs, toasts and the screens that get started. Helpers pick a
 * pager page, wait until its wrapped adapter has rows, and build each row view fresh from that
 * adapter, so tests can read labels and click buttons by view tag. Tests that change an order then
 * wait for the tab counts to change, or they reload the page, to see the server's new state.
 * Several tests also read or seed server data directly over HTTP with get().
 */
package com.zalvalio.chijiet_Mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Fast.Adapter.MyFragmentPagerAdapter;
import Fast.View.MyListViewV1;
import Fast.View.MyTextFlowIndicator;
import Fast.View.MyViewPager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.udesk.UdeskSDKManager;

import com.zalvalio.JobTestBase;
import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The goods and project orders of the seeded user (one order in each state), from the order screens. */
public class OrdersJobsTest extends JobTestBase {

	/**
	 * Each constant is the view id of a pager and also chooses which indicator tabs() reads.
	 */
	static final int GOODS = R.id.myViewPager2Order, PROJECTS = R.id.myViewPagerOrder;

	static String tabs(Activity a, int pager) {
		List<String> l = new ArrayList<String>();
		// Any id other than GOODS maps to the project indicator.
		int id = pager == GOODS ? R.id.myTextFlowIndicator2Order : R.id.myTextFlowIndicatorOrder;
		for (TextView t : ((MyTextFlowIndicator) a.findViewById(id)).getListText()) {
			l.add(t.getText().toString());
		}
		// List.toString gives the "[a, b]" form that the callers compare against.
		return l.toString();
	}

	Mine_GoodsOrder goods() {
		logIn();
		final Mine_GoodsOrder g = open(Mine_GoodsOrder.class);
		// Waits until the tab titles carry the seeded counts, so every test starts from, for
		// example, 未付款(1).
		frames(g, () -> tabs(g, GOODS).equals("[全部, 未付款(1), 待收货(1), 待评价(1), 已完成(1)]"));
		return g;
	}

	Mine_ProjectOrder projects() {
		logIn();
		final Mine_ProjectOrder p = open(Mine_ProjectOrder.class);
		frames(p, () -> tabs(p, PROJECTS).equals("[全部, 未付款(1), 未消费(2), 已消费(5), 退款单(1)]"));
		return p;
	}

	/** The list of page i of the pager, shown. */
	static MyListViewV1 list(Activity a, int pager, int i) {
		MyViewPager p = (MyViewPager) a.findViewById(pager);
		// The page is made current before its fragment's view is searched for the list.
		p.setCurrentItem(i);
		return (MyListViewV1) ((MyFragmentPagerAdapter) p.getAdapter()).getItem(i).getView().findViewById(R.id.mylistViewOrder1Id);
	}

	/** The rows of page i of the pager once it has loaded, as its adapter makes them. */
	static List<View> rows(Activity a, int pager, int i) {
		final MyListViewV1 list = list(a, pager, i);
		// The wrapped count must be above zero, so a page whose list loads empty never meets this
		// condition.
		frames(a, () -> list.getAdapter() != null && !list.isRefresh() && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
		return rows(list);
	}

	static List<View> rows(MyListViewV1 list) {
		// The wrapped adapter counts only order rows and skips the list's header and footer views.
		ListAdapter ad = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<View> rows = new ArrayList<View>();
		for (int k = 0; k < ad.getCount(); k++) {
			// A null convertView makes the adapter build a new view for each row, so the rows
			// share no view; aRecycledRow… tests reuse separately.
			rows.add(ad.getView(k, null, list));
		}
		return rows;
	}

	/** The rows of page i once it has refreshed again. */
	static List<View> reloaded(Activity a, int pager, int i) {
		final MyListViewV1 list = list(a, pager, i);
		// Waits for the new refresh to start, then rows() waits for it to end, so the rows
		// returned come from the new load and not the one already shown.
		frames(a, () -> list.isRefresh());
		return rows(a, pager, i);
	}

	/** Each row's shown words: name, state label and buttons. */
	static List<String> shown(List<View> rows) {
		List<String> l = new ArrayList<String>();
		for (View r : rows) {
			String s = "";
			// The tag order fixes the word order, and hidden, absent or empty views are skipped;
			// an unpaid project row gives "冷光美白 关闭订单 支付" from name, 按钮1 and 按钮2.
			for (String tag : new String[] { "name", "完成状态", "编辑", "结算尾款", "按钮1", "按钮2" }) {
				View v = r.findViewWithTag(tag);
				if (v != null && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
					s += (s.isEmpty() ? "" : " ") + ((TextView) v).getText();
				}
			}
			l.add(s);
		}
		return l;
	}

	static void tap(View row, String tag) {
		// If the row has no view with this tag, findViewWithTag returns null and the click fails
		// with a NullPointerException.
		row.findViewWithTag(tag).performClick();
	}

	/** Answers the confirm dialog's question with its right button. */
	static void confirm(String question) {
		// Only the newest dialog is read, so this must follow straight after the tap that opens
		// it.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(question, ((TextView) d.findViewById(R.id.tv_header)).getText().toString());
		d.findViewById(R.id.btn_right).performClick();
	}

	static void setText(Activity a, String tag, String text) {
		((TextView) a.getWindow().getDecorView().findViewWithTag(tag)).setText(text);
	}

	String get(String path) throws Exception {
		// "\\A" matches only the start of input, so next() returns the whole body; an empty body
		// makes next() throw NoSuchElementException.
		try (InputStream in = new URL(server.url() + path).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void goodsOrdersShowTheirTabCountsAndEachStatesButtons() {
		Mine_GoodsOrder g = goods();
		List<View> all = rows(g, GOODS, 0);
		assertEquals("[关闭订单 支付, 申请退款 确认收货, 退款中, 评价, 已完成, 已关闭]", shown(all).toString());
		// Row 1 is the awaiting-receipt order, which has two goods totalling 92.00.
		assertEquals("合计： ¥92.00", ((TextView) all.get(1).findViewWithTag("合计")).getText().toString());
		assertEquals(2, ((AdapterView<?>) all.get(1).findViewById(R.id.listid)).getAdapter().getCount());
		assertEquals("[评价]", shown(rows(g, GOODS, 3)).toString());
		assertEquals("[已完成]", shown(rows(g, GOODS, 4)).toString());
	}

	@Test
	public void closingAnUnpaidGoodsOrderEmptiesTheUnpaidTab() {
		final Mine_GoodsOrder g = goods();
		// On the unpaid row, 按钮1 is 关闭订单, as the labels on the 全部 page show.
		tap(rows(g, GOODS, 1).get(0), "按钮1");
		confirm("确定取消订单?");
		awaitToast("订单已取消");
		frames(g, () -> tabs(g, GOODS).contains("未付款(0)"));
	}

	@Test
	public void aRefundTakesTheOrderOutOfAwaitingReceipt() {
		final Mine_GoodsOrder g = goods();
		// On the awaiting-receipt row, 按钮1 is 申请退款 and 按钮2 is 确认收货.
		tap(rows(g, GOODS, 2).get(0), "按钮1");
		confirm("确定要退款?");
		awaitToast("退款成功，款项已退回现金账户");
		frames(g, () -> tabs(g, GOODS).contains("待收货(0)"));
	}

	@Test
	public void confirmingReceiptMovesTheOrderToBeReviewed() {
		final Mine_GoodsOrder g = goods();
		tap(rows(g, GOODS, 2).get(0), "按钮2");
		awaitToast("确认收货成功");
		frames(g, () -> tabs(g, GOODS).contains("待收货(0)"));
		// A newly opened screen loads all counts again, so 待评价 shows that it rose from 1 to 2.
		final Mine_GoodsOrder again = open(Mine_GoodsOrder.class);
		frames(again, () -> tabs(again, GOODS).equals("[全部, 未付款(1), 待收货(0), 待评价(2), 已完成(1)]"));
	}

	@Test
	public void aGoodsOrderDetailShowsItsTotalsAndPaysWhenUnpaid() {
		Mine_GoodsOrder g = goods();
		rows(g, GOODS, 2).get(0).findViewById(R.id.doodsorder_item_id).performClick();
		final Mine_GoodsOrder_Detail paid = next(g, Mine_GoodsOrder_Detail.class);
		frames(paid, () -> text(paid, "实际支付").length() > 0);
		assertEquals("货运单号：SF1001200300", text(paid, "货运单号"));
		// The total of 92.00 minus a points deduction of 2.00 gives the 90.00 actually paid.
		assertEquals("¥92.00 2.00 ¥90.00", text(paid, "合计") + " " + text(paid, "积分抵扣") + " " + text(paid, "实际支付"));
		assertEquals(2, ((AdapterView<?>) paid.findViewById(R.id.list_goods)).getAdapter().getCount());
		// The pay bar is hidden for a paid order; for the unpaid order below it is clicked.
		assertEquals(View.GONE, paid.findViewById(R.id.LL_id).getVisibility());

		// Row 0 of 全部 is the unpaid order, so its detail page offers payment.
		rows(g, GOODS, 0).get(0).findViewById(R.id.doodsorder_item_id).performClick();
		final Mine_GoodsOrder_Detail unpaid = next(g, Mine_GoodsOrder_Detail.class);
		frames(unpaid, () -> text(unpaid, "实际支付").length() > 0);
		assertEquals("货运单号：暂无", text(unpaid, "货运单号"));
		assertEquals("订单编号：G201609050001", text(unpaid, R.id.oder_no));
		assertEquals(View.GONE, unpaid.findViewById(R.id.pay_time).getVisibility());
		click(unpaid, R.id.LL_id);
		Intent pay = started(unpaid, Pay_Pay_Pay_Goods.class);
		assertEquals("G201609050001", pay.getStringExtra("order_no"));
	}

	@Test
	public void theReviewTabOpensTheGoodsReviewWhoseSubmitCloses() {
		Mine_GoodsOrder g = goods();
		tap(rows(g, GOODS, 3).get(0), "按钮2");
		Mine_GoodsOrder_Evaluate e = next(g, Mine_GoodsOrder_Evaluate.class);
		click(e, R.id.right);
		// Submitting with the right button finishes the review screen.
		assertTrue(e.isFinishing());
	}

	@Test
	public void projectOrdersShowTheirTabCountsAndEachStatesButtons() {
		Mine_ProjectOrder p = projects();
		assertEquals("[冷光美白 关闭订单 支付, 超声波洁牙 申请退款 预约申请, 单颗种植牙 取消预约 已预约, 隐适美隐形矫正 已消费 结算尾款, "
				+ "陶瓷自锁矫正 已消费 编辑, 全瓷冠修复 已消费 已结算, 喷砂洁牙 已退款, 儿童涂氟 已关闭, 窝沟封闭 已完成 已结算 评价, "
				+ "瓷贴面 已完成 已评价, 传统金属托槽矫正 退款中]", shown(rows(p, PROJECTS, 0)).toString());
	}

	@Test
	public void projectTabsListTheirStatesAndADetailPaysAnUnpaidOrder() {
		Mine_ProjectOrder p = projects();
		// Page 2 holds two rows, matching the tab count 未消费(2).
		assertEquals("[超声波洁牙 申请退款 预约申请, 单颗种植牙 取消预约 已预约]", shown(rows(p, PROJECTS, 2)).toString());
		// Page 3 also lists 已完成 orders, so its five rows match 已消费(5).
		assertEquals("[隐适美隐形矫正 已消费 结算尾款, 陶瓷自锁矫正 已消费 编辑, 全瓷冠修复 已消费 已结算, 窝沟封闭 已完成 已结算 评价, 瓷贴面 已完成 已评价]",
				shown(rows(p, PROJECTS, 3)).toString());
		List<View> refunds = rows(p, PROJECTS, 4);
		assertEquals("[喷砂洁牙 已退款]", shown(refunds).toString());
		// mine_pay opens the detail page for a refunded row too, and that page shows no pay bar.
		refunds.get(0).findViewById(R.id.mine_pay).performClick();
		Mine_ProjectOrder_Detail refunded = next(p, Mine_ProjectOrder_Detail.class);
		assertEquals("喷砂洁牙 全口喷砂", text(refunded, "name") + " " + text(refunded, "item_specification_name"));
		assertEquals(View.GONE, refunded.findViewById(R.id.LL_id).getVisibility());

		List<View> unpaid = rows(p, PROJECTS, 1);
		assertEquals("[冷光美白 关闭订单 支付]", shown(unpaid).toString());
		unpaid.get(0).findViewById(R.id.mine_pay).performClick();
		Mine_ProjectOrder_Detail detail = next(p, Mine_ProjectOrder_Detail.class);
		// the deposit, as the row shows and its 支付 charges
		assertEquals("订单编号：P201609050001 ¥200.00", text(detail, R.id.oder_no) + " " + text(detail, "app_value"));
		click(detail, R.id.LL_id);
		Pay pay = next(detail, Pay.class);
		assertEquals("P201609050001 支付 ¥200.00", pay.getIntent().getStringExtra("order_no") + " " + text(pay, "支付"));
	}

	@Test
	public void aRecycledRowKeepsNoButtonOfTheOrderItShowedBefore() {
		Mine_ProjectOrder p = projects();
		// Loads page 0 first so the adapter holds its rows before views are built by hand.
		rows(p, PROJECTS, 0);
		MyListViewV1 l = list(p, PROJECTS, 0);
		ListAdapter ad = ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
		// 冷光美白's row view now shows 超声波洁牙, whose 申请退款 has no handler
		View row = ad.getView(1, ad.getView(0, null, l), l);
		// View.performClick returns false when no click listener ran.
		assertFalse(row.findViewWithTag("按钮1").performClick());
	}

	@Test
	public void theConsumedTabLoadsMoreAfterAFullPage() {
		Mine_ProjectOrder p = projects();
		rows(p, PROJECTS, 3);
		final MyListViewV1 l = list(p, PROJECTS, 3);
		// With a page size of 2, the refreshed first load fills one page of 2 rows, and loading
		// more appends the next 2, making 4.
		l.setPageSize(2);
		l.setDoRefreshing();
		frames(p, () -> !l.isRefresh() && rows(l).size() == 2);
		l.getMoreView().performClick();
		frames(p, () -> rows(l).size() == 4);
	}

	@Test
	public void anUnlockedConsumedOrderIsEdited() {
		Mine_ProjectOrder p = projects();
		// Row 1 of page 3 is 陶瓷自锁矫正, the only row showing 编辑.
		tap(rows(p, PROJECTS, 3).get(1), "编辑");
		Mine_ProjectOrder_Edit edit = next(p, Mine_ProjectOrder_Edit.class);
		assertEquals("编辑 陶瓷自锁矫正", text(edit, R.id.title) + " " + text(edit, "name"));
		((TextView) edit.findViewById(R.id.pingjia)).setText("托槽舒适，牙齿排齐了");
		click(edit, R.id.right);
		awaitToast("评价成功");
		assertTrue(edit.isFinishing());
	}

	@Test
	public void aPaidProjectIsBookedOnceNameAndSexAreGiven() {
		Mine_ProjectOrder p = projects();
		tap(rows(p, PROJECTS, 2).get(0), "按钮2");
		final Mine_ProjectOrder_Subscription s = next(p, Mine_ProjectOrder_Subscription.class);
		// Submitting is held back until the screen's position field has been set.
		frames(s, () -> s.position != null);
		// The name is checked before the sex, so each toast names the first missing field.
		click(s, R.id.right);
		awaitToast("请输入患者姓名");
		setText(s, "患者姓名", "李明");
		click(s, R.id.right);
		awaitToast("请选择患者性别");
		click(s, "性别选择");
		// Item 0 of the sex list is 男.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("男", text(s, "性别"));
		click(s, R.id.right);
		awaitToast("预约申请已提交，请等待审核");
		assertTrue(s.isFinishing());
		Mine_ProjectOrder again = open(Mine_ProjectOrder.class);
		// The booked 超声波洁牙 now shows the same buttons as 单颗种植牙.
		assertEquals("[超声波洁牙 取消预约 已预约, 单颗种植牙 取消预约 已预约]", shown(rows(again, PROJECTS, 2)).toString());
	}

	@Test
	public void cancellingABookingOpensTheCustomerServiceChat() {
		// Resetting makes the launched-chat count start at zero for this test.
		UdeskSDKManager.reset();
		Mine_ProjectOrder p = projects();
		// Row 2 of 全部 is 单颗种植牙, whose 按钮1 is 取消预约.
		tap(rows(p, PROJECTS, 0).get(2), "按钮1");
		confirm("确定取消预约?");
		assertEquals(1, UdeskSDKManager.getInstance().getChatsLaunched());
		assertEquals(PHONE, UdeskSDKManager.getInstance().getUserInfo().get("sdk_token"));
	}

	@Test
	public void closingAnUnpaidProjectOrderMarksItClosed() throws Exception {
		// a second unpaid order, as the cart makes one: the newest comes first
		get("/SER/add_item_order?user_name=" + PHONE + "&password=" + PASSWORD + "&item_id=10&item_specification_id=101");
		// Logging in after seeding the order lets the screen load the new unpaid order with the
		// rest.
		logIn();
		Mine_ProjectOrder p = open(Mine_ProjectOrder.class);
		// The new order comes first, so closing it leaves only 冷光美白 unpaid.
		tap(rows(p, PROJECTS, 1).get(0), "按钮1");
		awaitToast("订单已关闭");
		assertEquals("[冷光美白 关闭订单 支付]", shown(reloaded(p, PROJECTS, 1)).toString());
		// Clears the earlier toast so the next awaitToast cannot match the first close.
		ShadowToast.reset();
		// On 全部, row 0 is now the closed new order and row 1 is 冷光美白.
		tap(rows(p, PROJECTS, 0).get(1), "按钮1");
		awaitToast("订单已关闭");
		assertEquals("[超声波洁牙 已关闭, 冷光美白 已关闭]", shown(reloaded(p, PROJECTS, 0)).subList(0, 2).toString());
	}

	/** A photo picked from the gallery, cropped and uploaded. */
	static void addPhoto(Mine_ProjectOrder_Evaluate e, File png) {
		click(e, "添加照片");
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("从相册选择").performClick();
		// The gallery pick is answered with the PNG file, as the gallery app would answer it.
		Intent pick = shadowOf(e).getNextStartedActivityForResult().intent;
		shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
	}

	static File png() throws Exception {
		// Reuses one cache file name, so each call overwrites the previous tooth.png.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tooth.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	@Test
	public void aFinishedProjectIsReviewedWithStarsTextAPhotoAndAnonymously() throws Exception {
		Mine_ProjectOrder p = projects();
		// Row 8 of 全部 is 窝沟封闭, whose 按钮2 is 评价.
		tap(rows(p, PROJECTS, 0).get(8), "按钮2");
		final Mine_ProjectOrder_Evaluate e = next(p, Mine_ProjectOrder_Evaluate.class);
		// The fourth star gives the "point":4 checked in the stored review.
		click(e, R.id.image4);
		click(e, R.id.un_check);
		((TextView) e.findViewById(R.id.pingjia)).setText("很好");
		click(e, R.id.right);
		// "很好" has 2 characters, which is fewer than the 5 required, so the first submit is
		// refused.
		awaitToast("评价内容不得少于5个字");
		addPhoto(e, png());
		frames(e, () -> ((AdapterView<?>) e.findViewById(R.id.photo)).getCount() == 1);
		((TextView) e.findViewById(R.id.pingjia)).setText("医生很专业，不疼");
		click(e, R.id.right);
		awaitToast("评价成功");
		assertTrue(e.isFinishing());
		String review = get("/SER/get_item_evaluation?item_id=13&pageSize=12&pageIndex=1");
		// The body is the failure message, so a mismatch shows what the server stored.
		assertTrue(review, review.contains("\"point\":4") && review.contains("\"no_name\":2") && review.contains("\"pic\":\"upload\\/"));
	}

	@Test
	public void reviewPhotosStopAtFiveAreRemovedFromTheGalleryAndAFailedUploadSaysSo() throws Exception {
		Mine_ProjectOrder p = projects();
		tap(rows(p, PROJECTS, 0).get(8), "按钮2");
		final Mine_ProjectOrder_Evaluate e = next(p, Mine_ProjectOrder_Evaluate.class);
		final AdapterView<?> grid = (AdapterView<?>) e.findViewById(R.id.photo);
		String png = png().getPath();
		for (int i = 0; i < 5; i++) {
			final int n = i + 1;
			// Calls upimg directly, skipping the picker, and waits for each upload to add a grid
			// child.
			e.upimg(png);
			frames(e, () -> grid.getChildCount() == n);
		}
		click(e, "添加照片");
		awaitToast("最多只能上传5张图片哦");
		// Tapping a photo opens the dialog that holds the image pager.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.myViewPager1).isShown());
		grid.getChildAt(0).findViewById(R.id.remove).performClick();
		frames(e, () -> grid.getCount() == 4);
		// Points uploads at a local port with no server, so the next upload fails.
		CommonUtily.url = "http://127.0.0.1:1";
		e.upimg(png);
		awaitToast("图片上传失败");
	}
}

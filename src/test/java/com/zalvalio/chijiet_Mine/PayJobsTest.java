/*
 * Pays the seeded user's unpaid orders and a project's balance from the order screens, using the
 * shared wechat and alipay helpers to choose whether each payment succeeds. Each test checks the
 * amounts the pay screen shows and the result or next screen, then asks the test server about the
 * paid order's number.
 */
package com.zalvalio.chijiet_Mine;

import static com.zalvalio.chijiet_Home.CartJobsTest.alipay;
import static com.zalvalio.chijiet_Home.CartJobsTest.wechat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.zalvalio.JobTestBase;
import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet1.wxapi.WXPayEntryActivity;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;

/** Paying the seeded user's unpaid orders and a project's balance from the order screens. */
public class PayJobsTest extends JobTestBase {

	@Test
	public void anUnpaidProjectOrderIsPaidFromItsRow() {
		logIn();
		Mine_ProjectOrder p = open(Mine_ProjectOrder.class);
		// On the unpaid project row, 按钮2 is 支付.
		OrdersJobsTest.tap(OrdersJobsTest.rows(p, OrdersJobsTest.PROJECTS, 1).get(0), "按钮2");
		Pay pay = next(p, Pay.class);
		assertEquals("冷光美白 已选择：单次 200.00 支付 ¥200.00", text(pay, "name") + " " + text(pay, "规格") + " " + text(pay, "app_value") + " " + text(pay, "支付"));
		// A failed WeChat payment shows 支付失败; Alipay is then tried on the same screen.
		assertEquals("支付失败", text(wechat(pay, false), R.id.tv_pay));
		alipay(pay, true);
		assertEquals(1, next(pay, Pay_Play.class).getIntent().getIntExtra("交易", -1));
		assertTrue(server.pay("P201609050001"));
	}

	@Test
	public void anUnpaidGoodsOrderShowsItsAmountAndIsPaidWithWeChatOnceTheUserPays() {
		logIn();
		Mine_GoodsOrder g = open(Mine_GoodsOrder.class);
		OrdersJobsTest.tap(OrdersJobsTest.rows(g, OrdersJobsTest.GOODS, 1).get(0), "按钮2");
		final Pay_Pay_Pay_Goods pay = next(g, Pay_Pay_Pay_Goods.class);
		await(() -> text(pay, "支付").contains("¥"));
		assertEquals("支付  ¥399.00", text(pay, "支付"));
		assertEquals(1, ((ListView) pay.findViewById(R.id.list_goods_pay)).getAdapter().getCount());
		alipay(pay, false);
		// A failed Alipay payment starts no screen.
		assertNull(shadowOf(pay).getNextStartedActivity());
		WXPayEntryActivity wx = wechat(pay, true);
		assertEquals("支付成功", text(wx, R.id.tv_pay));
		assertTrue(server.pay("G201609050001"));
		// then a project: each result page acts for its own payment only
		click(wx, R.id.back_home_bt);
		// The goods result page sends yema 3 home, while the balance page at the end sends 2.
		assertEquals(3, shadowOf(wx).getNextStartedActivity().getIntExtra("yema", 0));
		// Exactly one screen is started by each button.
		assertNull(shadowOf(wx).getNextStartedActivity());
		Mine_ProjectOrder p = open(Mine_ProjectOrder.class);
		OrdersJobsTest.tap(OrdersJobsTest.rows(p, OrdersJobsTest.PROJECTS, 1).get(0), "按钮2");
		wx = wechat(next(p, Pay.class), false);
		click(wx, R.id.showoder_bt);
		assertEquals(Mine_ProjectOrder.class.getName(), shadowOf(wx).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(wx).getNextStartedActivity());
	}

	@Test
	public void aProjectsBalanceGetsItsOwnOrderAndIsPaidInFull() {
		logIn();
		final Mine_ProjectOrder p = open(Mine_ProjectOrder.class);
		OrdersJobsTest.tap(OrdersJobsTest.rows(p, OrdersJobsTest.PROJECTS, 3).get(0), "结算尾款");
		// The tap starts no screen at once, so the test waits until one is queued.
		await(() -> shadowOf(p).peekNextStartedActivity() != null);
		Pay_WeiKuan pay = next(p, Pay_WeiKuan.class);
		String no = pay.getIntent().getStringExtra("order_no");
		assertEquals("结算尾款 隐适美隐形矫正 已选择：标准疗程 2000.00 支付 ¥26000.00",
				text(pay, R.id.title) + " " + text(pay, "name") + " " + text(pay, "规格") + " " + text(pay, "app_value") + " " + text(pay, "支付"));
		WXPayEntryActivity wx = wechat(pay, false);
		// The WeChat request's prepayId is "wx" followed by this balance order's number.
		assertEquals("支付失败 wx" + no, text(wx, R.id.tv_pay) + " " + ((PayReq) WXAPIFactory.getLastReq()).prepayId);
		click(wx, R.id.back_home_bt);
		assertEquals(2, shadowOf(wx).getNextStartedActivity().getIntExtra("yema", 0));
		alipay(pay, true);
		// The Alipay info carries the full 26000 balance.
		assertTrue(PayTask.getLastPayInfo(), PayTask.getLastPayInfo().contains("&total_fee=\"26000.0\""));
		assertEquals(1, next(pay, Pay_Play.class).getIntent().getIntExtra("交易", -1));
		assertTrue(server.pay(no));
	}
}

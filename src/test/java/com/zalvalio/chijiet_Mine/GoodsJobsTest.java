/*
 * Drives the goods detail screen under Robolectric. Each test reaches the detail by clicking the
 * third row of a category list, either logged in or logged out. It then works the collect button,
 * the add-to-cart popup and the tabs, and checks the toasts, icons and counts that follow. The
 * private helpers at the end read state back: text and icon read views, frame advances the main
 * looper, and post and cart ask the server for the cart over HTTP. That way the cart is checked on
 * the server as well as on screen.
 */
package com.zalvalio.chijiet_Mine;

import static com.zalvalio.chijiet_Shoping.GoodsJobsTest.assertRows;
import static com.zalvalio.chijiet_Shoping.GoodsJobsTest.clickRow;
import static com.zalvalio.chijiet_Shoping.GoodsJobsTest.popup;
import static com.zalvalio.chijiet_Shoping.GoodsJobsTest.rows;
import static com.zalvalio.chijiet_Shoping.GoodsJobsTest.shoppingTab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import Fast.View.MyTextFlowIndicator;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvalio.JobTestBase;
import com.zalvalio.chijiet1.LoginActivity;
import com.zalvalio.chijiet1.MainActivity;
import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Shoping.Shopping_Goods;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A goods detail with its tabs, collecting it, adding it to the cart, its share control. */
public class GoodsJobsTest extends JobTestBase {

	/** The detail of 声波电动牙刷 (good 1, limit 5, specs 白色 399 / 粉色 409), opened from its category's list. */
	private Mine_Goods_Xiangqing detail() {
		Shopping_Goods goods = open(Shopping_Goods.class, new Intent().putExtra("goods_id", 1));
		assertRows("[软毛护龈牙刷, 竹炭细毛牙刷, 声波电动牙刷]", goods, R.id.myListViewGoodsV1);
		// Index 2 is the third row, the toothbrush the tests expect; next returns the activity
		// that this click started.
		clickRow(goods.getWindow().getDecorView(), R.id.myListViewGoodsV1, 2);
		final Mine_Goods_Xiangqing d = next(goods, Mine_Goods_Xiangqing.class);
		// The name fills in only after the detail loads, so waiting for non-empty text keeps the
		// asserts from racing the load.
		await(() -> text(d, "商品名称").length() > 0);
		return d;
	}

	@Test
	public void detailShowsTheGoodsAndItsFourTabs() {
		logIn();
		Mine_Goods_Xiangqing d = detail();
		assertEquals("【牙刷】声波电动牙刷", text(d, "商品名称"));
		assertEquals("399.00", text(d, "app_value"));
		assertEquals("599.00", text(d, "market_value"));
		// The filled icon means the logged-in user already collected this good, which is why the
		// collect test's first click cancels it.
		assertEquals(R.drawable.icon_shoucang_s, icon(d));
		// The cart badge fills separately, so it is awaited rather than read once.
		await(() -> "4".equals(text(d, R.id.card)));
		// The share control is hidden.
		assertEquals(View.INVISIBLE, d.findViewById(R.id.right).getVisibility());

		WebView web = (WebView) d.findViewById(R.id.webViewID);
		assertEquals(server.url() + "/page/good_detail.html", shadowOf(web).getLastLoadedUrl());
		// The last argument is a tag, so each review is read from the view tagged evaluation in
		// its row.
		assertRows("[震动有点大，适应几天就好了。, 刷得很干净，续航也长。]", d, R.id.mylistViewEvaluateId, "evaluation");
		((MyTextFlowIndicator) d.findViewById(R.id.myTextFlowIndicator2)).getChildView(3).performClick();
		View root = d.getWindow().getDecorView();
		// Clicking tab index 3 loads the related-goods grid later, so the test waits for exactly
		// three rows before reading them.
		await(() -> rows(root, R.id.myGridView).size() == 3);
		assertEquals("[便携冲牙器, 家用冲牙器, 软毛护龈牙刷]", rows(root, R.id.myGridView).toString());
		clickRow(root, R.id.myGridView, 0);
		assertEquals(11, shadowOf(d).getNextStartedActivity().getExtras().getInt("goods_id"));
	}

	@Test
	public void collectTogglesTheIconWithTheServersWord() {
		logIn();
		Mine_Goods_Xiangqing d = detail();
		click(d, "收藏");
		awaitToast("取消收藏成功");
		assertEquals(R.drawable.iconshoucang2x, icon(d));
		click(d, "收藏");
		awaitToast("收藏成功");
		assertEquals(R.drawable.icon_shoucang_s, icon(d));
	}

	@Test
	public void addToCartWithTheChosenSpecAndCount() throws Exception {
		logIn();
		Mine_Goods_Xiangqing d = detail();
		click(d, "加入购物车");
		View pop = popup();
		GridView specs = (GridView) pop.findViewById(R.id.guige_id);
		// The chosen spec's id is taken as the grid draws its row: play frames.
		await(() -> frame() && specs.getChildCount() == 2);
		TextView spec = (TextView) specs.getChildAt(1).findViewById(R.id.button);
		assertEquals("粉色 409.00元", spec.getText().toString());
		spec.performClick();
		// The chosen cell is marked by redrawing its background from button_radius1, so frames are
		// played until that drawable appears.
		await(() -> frame() && shadowOf(specs.getChildAt(1).findViewById(R.id.button).getBackground()).getCreatedFromResId() == R.drawable.button_radius1);
		pop.findViewById(R.id.tx_right).performClick();
		assertEquals("2", ((TextView) pop.findViewById(R.id.tx_center)).getText().toString());
		pop.findViewById(R.id.layout_sure).performClick();
		awaitToast("加入购物车成功");
		// The badge rises by one, from 4 to 5, though the amount added is 2.
		await(() -> "5".equals(text(d, R.id.card)));
		// The cart screen's list: the new line comes after the seeded two.
		JSONObject line = cart().getJSONObject(2);
		// app_value is read as a double, so 409 prints as 409.0 in the joined string.
		assertEquals("声波电动牙刷 粉色 409.0 x2", line.getString("good_name") + " " + line.getString("good_specification_name") + " "
				+ line.getDouble("app_value") + " x" + line.getInt("amount"));
		// The shopping tab of a fresh MainActivity reads the badge on its own, so it must also
		// reach 5.
		View shop = shoppingTab(open(MainActivity.class));
		await(() -> "5".equals(text(shop, R.id.card)));
	}

	@Test
	public void addToCartChecksTheCountAndTheLogin() throws Exception {
		// No logIn here, so the detail opens logged out.
		Mine_Goods_Xiangqing d = detail();
		// Collecting logged out: the server's word, and the icon stays off.
		click(d, "收藏");
		awaitToast("请先登录");
		assertEquals(R.drawable.iconshoucang2x, icon(d));

		click(d, "加入购物车");
		View pop = popup();
		TextView count = (TextView) pop.findViewById(R.id.tx_center);
		assertEquals("5", text(pop, R.id.tv_num));
		// The count starts at 1, so decrementing is refused and the count stays 1.
		pop.findViewById(R.id.tx_left).performClick();
		awaitToast("购买商品数量不得少于1件");
		assertEquals("1", count.getText().toString());
		// Five increments from 1 would reach 6; the last one is refused at the limit of 5.
		for (int i = 0; i < 5; i++) {
			pop.findViewById(R.id.tx_right).performClick();
		}
		awaitToast("超过购买限制");
		assertEquals("5", count.getText().toString());
		pop.findViewById(R.id.layout_sure).performClick();
		// Confirming while logged out starts the login screen instead of adding.
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		logIn();
		// Setting 9 directly, past the limit of 5, still shows the limit toast.
		count.setText("9");
		awaitToast("超过购买限制");
		pop.findViewById(R.id.layout_sure).performClick();
		awaitToast("商品件数有误");
		count.setText("");
		// Clearing the recorded toasts makes the next wait see only the toast from the next click,
		// since the message repeats.
		ShadowToast.reset();
		pop.findViewById(R.id.layout_sure).performClick();
		awaitToast("商品件数有误");
		count.setText("99999999999");
		ShadowToast.reset();
		pop.findViewById(R.id.layout_sure).performClick();
		awaitToast("商品件数有误");
		// None of the refused confirms reached the server: the cart still holds its two earlier
		// lines.
		assertEquals(2, cart().length());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private JSONArray cart() throws Exception {
		// Sends the test credentials as a form body and returns info.goodlist, the cart lines.
		return new JSONObject(post("get_shopping_cart2", "user_name=" + PHONE + "&password=" + PASSWORD)).getJSONObject("info").getJSONArray("goodlist");
	}

	private static boolean frame() {
		// Runs main-looper tasks due in the next 16 ms, about one display frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		return true;
	}

	private static int icon(Mine_Goods_Xiangqing d) {
		// Identifies the collect icon by the drawable resource it was created from.
		return shadowOf(((ImageView) d.findViewById(R.id.soucang)).getDrawable()).getCreatedFromResId();
	}

	private String post(String endpoint, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/SER/" + endpoint).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next returns the whole body
			// as one token; an empty body throws NoSuchElementException.
			return s.useDelimiter("\\A").next();
		}
	}
}

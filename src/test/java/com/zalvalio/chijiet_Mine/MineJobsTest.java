/*
 * Exercises the Mine tab and the screens its menu opens under Robolectric, logging in first
 * through fromMine when a screen needs a user. The list screens wrap their adapters in a
 * HeaderViewListAdapter. So the static helpers read rows from the wrapped adapter, offset clicks
 * by the header count, and let load wait for an expected row count before reading. Screens started
 * for a result are built with forResult, and their results are handed back with receiveResult.
 * After saving, tests ask the server through api to check what was stored.
 */
package com.zalvalio.chijiet_Mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Fast.View.MyTextFlowIndicator;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalvalio.JobTestBase;
import com.zalvalio.chijiet1.LoginActivity;
import com.zalvalio.chijiet1.MainActivity;
import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet1.UpdatePassword;
import com.zalvalio.chijiet_Home.Choose_Address;
import com.zalvalio.chijiet_ZiXun.Zixun_Doctor_details;
import com.zalvalio.utils.User_Common;
import com.zalvalio.utils.User_Model;
import com.zalvalio.utils.User_VER;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The Mine tab and the screens its menu opens, against the server stand-in's seeded user. */
public class MineJobsTest extends JobTestBase {

	/** The text of the view (by tag, or by id) of each data row of a list. */
	static List<String> rows(Activity a, int list, Object key) {
		AbsListView l = (AbsListView) a.findViewById(list);
		// The cast needs the header wrapper; a list with a plain adapter would throw
		// ClassCastException.
		ListAdapter data = ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < data.getCount(); i++) {
			// Rows are built fresh with a null convertView, so every data row is read even if the
			// list has not laid it out, and header rows are skipped.
			View row = data.getView(i, null, l);
			// A String key is looked up as a view tag, and any other key is cast to an Integer id.
			texts.add(((TextView) (key instanceof String ? row.findViewWithTag(key) : row.findViewById((Integer) key))).getText().toString());
		}
		return texts;
	}

	/** Waits until the list shows this many rows and answers the texts of key. */
	static List<String> load(final Activity a, final int list, final int count, Object key) {
		frames(a, new Condition() {
			public boolean done() {
				AbsListView l = (AbsListView) a.findViewById(list);
				// The null checks let the wait begin before the list or its adapter exists; the
				// count must match exactly, so a list holding more rows never meets the condition.
				return l != null && l.getAdapter() != null && ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount() == count;
			}
		});
		return rows(a, list, key);
	}

	/** A data row of a shown list, as the list lays it out. */
	static View row(Activity a, int list, int index) {
		AbsListView l = (AbsListView) a.findViewById(list);
		int headers = ((HeaderViewListAdapter) l.getAdapter()).getHeadersCount();
		// Children are only the laid-out rows, so the header count is added and the first visible
		// position subtracted. For example, with one header and the top showing, data row 1 is
		// child 2. A row out of view gives null.
		return l.getChildAt(headers + index - l.getFirstVisiblePosition());
	}

	static void clickRow(Activity a, int list, int index) {
		AbsListView l = (AbsListView) a.findViewById(list);
		// performItemClick takes the adapter position, which counts headers, so it uses headers
		// plus index, the same row that row returns.
		int position = ((HeaderViewListAdapter) l.getAdapter()).getHeadersCount() + index;
		l.performItemClick(row(a, list, index), position, l.getItemIdAtPosition(position));
	}

	static void type(Activity a, Object key, String text) {
		// Tags are searched from the decor view so fields anywhere in the window are found.
		View v = key instanceof String ? a.getWindow().getDecorView().findViewWithTag(key) : a.findViewById((Integer) key);
		((EditText) v).setText(text);
	}

	static Dialog dialog() {
		// Returns whichever dialog was shown last, so each use must come right after the click
		// that opens the wanted dialog.
		return ShadowDialog.getLatestDialog();
	}

	/** The Mine tab as MainActivity opens it on page 4. */
	static MainActivity mine() {
		return open(MainActivity.class, new Intent().putExtra("yema", 4));
	}

	/** The logged-in Mine tab, then the screen its menu entry opens. */
	<T extends Activity> T fromMine(String entry, Class<T> screen) {
		// Logging in first makes the Mine tab build in its logged-in form.
		logIn();
		MainActivity main = mine();
		click(main, entry);
		return next(main, screen);
	}

	JSONObject api(String call) throws Exception {
		// The credentials go into the query string unencoded, and the whole body is parsed as one
		// JSON object.
		Scanner in = new Scanner(new URL(server.url() + "/SER/" + call + "?user_name=" + PHONE + "&password=" + PASSWORD).openStream(), "UTF-8");
		return new JSONObject(in.useDelimiter("\\A").next());
	}

	@Test
	public void mineTabAsksToLogInThenShowsTheProfileMenuAndGuesses() {
		// the tab bar's 我 opens the tab; later tests open MainActivity on its page 4 as the app does
		final MainActivity main = open(MainActivity.class);
		// The tab labels fill in after start, so the test waits for all five before taking the
		// fifth.
		frames(main, new Condition() {
			public boolean done() {
				return ((MyTextFlowIndicator) main.findViewById(R.id.myTextFlowIndicator1)).getListText().size() == 5;
			}
		});
		View tab = ((MyTextFlowIndicator) main.findViewById(R.id.myTextFlowIndicator1)).getListText().get(4);
		// The label has no click listener itself, so the loop climbs its parents to the view that
		// has one.
		while (!tab.hasOnClickListeners()) {
			tab = (View) tab.getParent();
		}
		tab.performClick();
		// Running pending main-looper tasks lets the tab switch finish before the name is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您还没有登录，请登录", text(main, R.id.name));
		// While logged out, the header opens the login screen.
		click(main, R.id.title_layout);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		logIn();
		final MainActivity in = mine();
		frames(in, new Condition() {
			public boolean done() {
				return text(in, R.id.name).equals("小白牙");
			}
		});
		// The guess list must reach 12 rows; its first name starts with the bracket that also
		// prefixes the goods name on the detail screen.
		List<String> guesses = load(in, R.id.mylistViewId, 12, "name");
		assertTrue(guesses.get(0), guesses.get(0).startsWith("【"));
		// Each entry pairs a menu label or view id with the screen it must start; labels are
		// clicked by text and ids by id.
		Object[][] menu = {{"个人信息", Mine_Informathion.class}, {"我的收藏", Mine_SouCang.class}, {"我的关注", Mine_GuanZhu.class},
				{"我的足迹", Mine_ZuJi.class}, {"项目订单", Mine_ProjectOrder.class}, {"商品订单", Mine_GoodsOrder.class},
				{"护齿档案", Mine_File.class}, {"齿时齿刻", Mine_ChiShiChiKe.class}, {"我的财富", Mine_Wealth.class},
				{"我的预约", Mine_YuYue.class}, {"地址管理", Mine_Address.class}, {R.id.mine_message, Mine_Message.class},
				{R.id.mine_set, Mine_Set.class}};
		for (Object[] entry : menu) {
			if (entry[0] instanceof String) {
				click(in, (String) entry[0]);
			} else {
				click(in, (Integer) entry[0]);
			}
			// getNextStartedActivity removes the intent it returns, so each assert sees only what
			// its own click started.
			assertEquals(((Class<?>) entry[1]).getName(), shadowOf(in).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void systemMessagesNewestFirst() {
		// No logIn here: the system messages load without a user.
		MainActivity main = mine();
		click(main, R.id.mine_message);
		Mine_Message messages = next(main, Mine_Message.class);
		assertEquals("系统消息", text(messages, R.id.title));
		// The newest message comes first, so row 0 holds the latest time, checked next.
		assertEquals(Arrays.asList("系统升级通知", "预约规则调整", "中秋活动预告", "欢迎使用齿街"), load(messages, R.id.mylistViewID, 4, R.id.tv_title));
		assertEquals("2016-09-06 18:00:00", rows(messages, R.id.mylistViewID, R.id.tv_time).get(0));
	}

	/** The screen that the activity started for a result, built; the request stays in request[0]. */
	static <T extends Activity> T forResult(Activity from, Class<T> screen, IntentForResult[] request) {
		// Takes the pending start-for-result request; the array hands it back so the caller can
		// return the result to the right request.
		request[0] = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(screen.getName(), request[0].intent.getComponent().getClassName());
		// setup runs create, start and resume, so the screen is ready for typing.
		return Robolectric.buildActivity(screen, request[0].intent).setup().get();
	}

	/** Types into the one field of Mine_NikeName / Mine_FullName, saves, and hands the result back. */
	static void editName(Activity info, String entry, Class<? extends Activity> screen, String value) {
		click(info, entry);
		IntentForResult[] request = new IntentForResult[1];
		Activity edit = forResult(info, screen, request);
		// Both name screens use the et_nikename field id.
		type(edit, R.id.et_nikename, value);
		click(edit, R.id.right);
		assertTrue(edit.isFinishing());
		// Passing back the request intent lets the info screen match the result to the request it
		// made.
		shadowOf(info).receiveResult(request[0].intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	@Test
	public void profileEditsEachFieldAndTheAvatarThenSaves() throws Exception {
		final Mine_Informathion info = fromMine("个人信息", Mine_Informathion.class);
		await(new Condition() {
			public boolean done() {
				return text(info, "昵称").length() > 0;
			}
		});
		assertEquals("王小丽 1990-06-15 女", text(info, "真实姓名") + " " + text(info, "出生年月") + " " + text(info, "性别"));

		editName(info, "选择用户昵称", Mine_NikeName.class, "");
		// An empty nickname gets through the edit screen, but the info screen's save refuses it.
		click(info, R.id.right);
		awaitToast("用户昵称不能为空");
		editName(info, "选择用户昵称", Mine_NikeName.class, "大白牙");
		editName(info, "选择真实姓名", Mine_FullName.class, "王丽");
		click(info, "性别选择");
		// Item 0 of the sex dialog gives the value checked below as 男.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		click(info, "年月选择");
		// Confirming the date dialog as opened gives 2015-5-1, shown unpadded here and stored as
		// 2015-05-01 00:00:00 further down.
		dialog().findViewById(R.id.btnOK).performClick();
		assertEquals("大白牙 王丽 2015-5-1 男", text(info, "昵称") + " " + text(info, "真实姓名") + " " + text(info, "出生年月") + " "
				+ text(info, "性别"));

		// the gallery answers with a picture the test provides; the crop keeps a square of it
		File picked = File.createTempFile("picked", ".png");
		// The avatar is copied to a temp file so the pick result has a file URI of its own.
		Files.copy(new File("stubs/server/data/files/img/avatar.png").toPath(), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
		click(info, "头像选择");
		dialog().getWindow().getDecorView().findViewWithTag("从相册选择").performClick();
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The gallery result comes back as a file URI with RESULT_OK; the crop dialog's okBtn then
		// starts the upload.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		dialog().findViewById(R.id.okBtn).performClick();
		// The latest dialog after the crop is the upload one, and the wait ends when it closes.
		final Dialog uploading = dialog();
		await(new Condition() {
			public boolean done() {
				return !uploading.isShowing();
			}
		});
		click(info, R.id.right);
		await(new Condition() {
			public boolean done() {
				return info.isFinishing();
			}
		});
		JSONObject user = api("get_userInfo").getJSONObject("info");
		assertEquals("大白牙 王丽 2015-05-01 00:00:00 男", user.getString("nickname") + " " + user.getString("full_name") + " "
				+ user.getString("birthday") + " " + user.getString("sex"));
		// The stored path has the form upload/<digits>/1.jpg, so the crop is saved as JPEG even
		// though the pick was PNG.
		assertTrue(user.getString("head_portrait"), user.getString("head_portrait").matches("upload/\\d+/1\\.jpg"));
		// The locally saved user record is updated as well as the server's.
		assertEquals("大白牙", User_Common.getVerify(info).nickname);

		click(info, "修改密码");
		assertEquals(UpdatePassword.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void favouritesListProjectsAndGoodsAndOpenTheirDetails() {
		Mine_SouCang favourites = fromMine("我的收藏", Mine_SouCang.class);
		// Projects and goods are two separate lists, and each is loaded on its own.
		assertEquals(Arrays.asList("冷光美白", "隐适美隐形矫正"), load(favourites, R.id.mylistViewSouCang1Id, 2, "name"));
		assertEquals(Arrays.asList("美白防蛀牙膏", "声波电动牙刷"), load(favourites, R.id.mylistViewSouCang2Id, 2, "name"));
		clickRow(favourites, R.id.mylistViewSouCang1Id, 0);
		Intent project = started(favourites, Mine_Project_Xiangqing.class);
		// Row 0 of the project list opens project 9, and row 1 of the goods list opens good 1.
		assertEquals(9, project.getIntExtra("project_id", 0));
		clickRow(favourites, R.id.mylistViewSouCang2Id, 1);
		Intent goods = started(favourites, Mine_Goods_Xiangqing.class);
		assertEquals(1, goods.getIntExtra("goods_id", 0));
	}

	@Test
	public void followedDoctorsOpenTheDoctorPage() {
		Mine_GuanZhu follows = fromMine("我的关注", Mine_GuanZhu.class);
		assertEquals(Arrays.asList("王磊", "张明华"), load(follows, R.id.mylistViewID, 2, "full_name"));
		// case_num shows the count with its unit after it.
		assertEquals("2案例", rows(follows, R.id.mylistViewID, "case_num").get(0));
		clickRow(follows, R.id.mylistViewID, 1);
		Intent doctor = started(follows, Zixun_Doctor_details.class);
		assertEquals(1, doctor.getIntExtra("id_doctor", 0));
	}

	@Test
	public void footprintsListViewedProjectsAndGoods() {
		Mine_ZuJi footprints = fromMine("我的足迹", Mine_ZuJi.class);
		assertEquals(Arrays.asList("单颗种植牙", "超声波洁牙"), load(footprints, R.id.mylistViewZuJi1Id, 2, "name"));
		assertEquals(Arrays.asList("薄荷漱口水", "软毛护龈牙刷"), load(footprints, R.id.mylistViewZuJi2Id, 2, "name"));
		clickRow(footprints, R.id.mylistViewZuJi2Id, 0);
		// Goods rows pass goods_id; project rows, checked next, pass project_id.
		assertEquals(7, shadowOf(footprints).getNextStartedActivity().getIntExtra("goods_id", 0));
		clickRow(footprints, R.id.mylistViewZuJi1Id, 1);
		assertEquals(10, shadowOf(footprints).getNextStartedActivity().getIntExtra("project_id", 0));
	}

	@Test
	public void dentalRecordsOpenTheirDetailAndPictures() {
		Mine_File records = fromMine("护齿档案", Mine_File.class);
		// The rows show only the date; the detail below shows the full time.
		assertEquals(Arrays.asList("2016-08-30", "2016-07-20"), load(records, R.id.mylistViewFileId, 2, R.id.visit_time));
		clickRow(records, R.id.mylistViewFileId, 0);
		Mine_File_Xiangqing record = next(records, Mine_File_Xiangqing.class);
		assertEquals("2016-08-30 09:30:00 上颌前牙 隐适美隐形矫正", text(record, R.id.visit_time) + " " + text(record, R.id.position) + " "
				+ text(record, R.id.item_name));
		assertEquals("每天佩戴22小时以上，两周更换一副。", text(record, R.id.doctor_advice));
		frames(record, new Condition() {
			public boolean done() {
				return ((AbsListView) record.findViewById(R.id.mygridview)).getChildCount() == 2;
			}
		});
		AbsListView grid = (AbsListView) record.findViewById(R.id.mygridview);
		// The grid has no header wrapper, so its index 1 is also its position; the picture pager
		// opens on that same picture, page 1 of 2.
		grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
		ViewPager pager = (ViewPager) dialog().findViewById(R.id.myViewPager1);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void diaryListsTheNotesNewestFirst() {
		Mine_ChiShiChiKe diary = fromMine("齿时齿刻", Mine_ChiShiChiKe.class);
		assertEquals(Arrays.asList("今天复诊换了新的矫治器，有点紧，晚上喝粥。", "开始用冲牙器，牙缝清爽多了，坚持每天用。"),
				load(diary, R.id.mylistViewCHCKID, 2, "record_content"));
		assertEquals("2016-08-30 20:00:00", rows(diary, R.id.mylistViewCHCKID, "record_time").get(0));
	}

	@Test
	public void addsADiaryEntryOfTenCharactersOrMore() {
		logIn();
		// The list is built through a controller so it can be paused and resumed below, which
		// reloads it.
		ActivityController<Mine_ChiShiChiKe> list = Robolectric.buildActivity(Mine_ChiShiChiKe.class).setup();
		click(list.get(), R.id.right);
		Mine_ChiShiChiKe_TianJia add = next(list.get(), Mine_ChiShiChiKe_TianJia.class);
		// Five characters is fewer than the ten the screen requires.
		type(add, R.id.edittext_tv1, "牙齿有点酸");
		click(add, R.id.rightText);
		awaitToast("描述不少于10字");
		type(add, R.id.edittext_tv1, "今天换了软毛牙刷，刷牙不出血了。");
		click(add, R.id.rightText);
		awaitToast("保存成功。");
		assertTrue(add.isFinishing());
		// After pause and resume the list reloads, with the new note first among three rows.
		list.pause().resume();
		assertEquals("今天换了软毛牙刷，刷牙不出血了。", load(list.get(), R.id.mylistViewCHCKID, 3, "record_content").get(0));
	}

	@Test
	public void diaryTabScreenIsDeclaredAndShowsItsTitle() throws Exception {
		ComponentName tab = new ComponentName(RuntimeEnvironment.getApplication(), Mine_ChiShiChiKe_TianJia_Tab.class);
		// Throws NameNotFoundException, failing the test, if the screen is not declared in the
		// manifest.
		RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(tab, 0);
		Mine_ChiShiChiKe_TianJia_Tab screen = open(Mine_ChiShiChiKe_TianJia_Tab.class);
		assertEquals("齿时齿刻", text(screen, R.id.title));
		click(screen, R.id.left);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void appointmentsShowTheirStateAndTheAgreedOnesCode() {
		Mine_YuYue appointments = fromMine("我的预约", Mine_YuYue.class);
		// Row 1 is the agreed appointment, and rows 0 and 2 are the pending and refused ones.
		assertEquals(Arrays.asList("审核中", "同意", "未同意"), load(appointments, R.id.mylistViewYuYueId, 3, R.id.state));
		assertEquals("2016-08-26", rows(appointments, R.id.mylistViewYuYueId, R.id.apply_time).get(1));
		clickRow(appointments, R.id.mylistViewYuYueId, 1);
		final Mine_YuYue_Xiangqing agreed = next(appointments, Mine_YuYue_Xiangqing.class);
		await(new Condition() {
			public boolean done() {
				return text(agreed, R.id.item_name).length() > 0;
			}
		});
		assertEquals("已预约 预约验证码：6823 隐适美隐形矫正", text(agreed, R.id.state) + " " + text(agreed, R.id.contact_no) + " "
				+ text(agreed, R.id.item_name));
		// The agreed appointment shows the code and the clinic name.
		assertEquals(View.VISIBLE, agreed.findViewById(R.id.zhengsuo_name).getVisibility());
		clickRow(appointments, R.id.mylistViewYuYueId, 0);
		final Mine_YuYue_Xiangqing waiting = next(appointments, Mine_YuYue_Xiangqing.class);
		await(new Condition() {
			public boolean done() {
				return text(waiting, R.id.item_name).length() > 0;
			}
		});
		assertEquals("审核中", text(waiting, R.id.state));
		// A pending appointment hides the code row.
		assertEquals(View.GONE, waiting.findViewById(R.id.contact_no_layout).getVisibility());
		clickRow(appointments, R.id.mylistViewYuYueId, 2);
		final Mine_YuYue_Xiangqing refused = next(appointments, Mine_YuYue_Xiangqing.class);
		await(() -> text(refused, R.id.item_name).length() > 0);
		assertEquals("未同意", text(refused, R.id.state));
		// Id 99 has no record, so the detail shows the failure toast.
		open(Mine_YuYue_Xiangqing.class, new Intent().putExtra("id", 99).putExtra("state", 2));
		awaitToast("获取详细信息失败。");
	}

	@Test
	public void addressesSetTheDefaultAndDeleteOne() {
		final Mine_Address book = fromMine("地址管理", Mine_Address.class);
		assertEquals(Arrays.asList("王小丽", "王大明"), load(book, R.id.mylistViewAddressId, 2, "receive_name"));
		assertEquals("江苏省无锡市滨湖区蠡湖大道100号3幢201", rows(book, R.id.mylistViewAddressId, "地址").get(0));
		assertEquals(Arrays.asList("默认地址", "设置默认"), rows(book, R.id.mylistViewAddressId, R.id.tv_add));
		// On row 1 the set-default button carries the tag 默认地址; that address then moves to the top
		// after the reload.
		row(book, R.id.mylistViewAddressId, 1).findViewWithTag("默认地址").performClick();
		awaitToast("设置默认地址成功");
		frames(book, new Condition() {
			public boolean done() {
				return rows(book, R.id.mylistViewAddressId, "receive_name").get(0).equals("王大明");
			}
		});
		row(book, R.id.mylistViewAddressId, 1).findViewWithTag("删除地址").performClick();
		// Deleting asks first, and btn_right confirms.
		assertEquals("确定删除地址?", ((TextView) dialog().findViewById(R.id.tv_header)).getText().toString());
		dialog().findViewById(R.id.btn_right).performClick();
		awaitToast("删除地址成功");
		assertEquals(Arrays.asList("王大明"), load(book, R.id.mylistViewAddressId, 1, "receive_name"));
	}

	@Test
	public void addsAnAddressWithItsProvinceCityAndArea() throws Exception {
		Mine_Address book = fromMine("地址管理", Mine_Address.class);
		click(book, R.id.right);
		Mine_Address_Add add = next(book, Mine_Address_Add.class);
		click(add, R.id.right);
		awaitToast("请填写收货人姓名");
		type(add, "收货人姓名", "李雷");
		// A seven-digit number is refused as a phone number.
		type(add, "手机号码", "1391111");
		click(add, R.id.right);
		awaitToast("请输入正确的手机号");
		type(add, "手机号码", "13911113333");
		type(add, "邮政编码", "100000");
		type(add, "地区", "长安街1号");
		click(add, "选择省市区");
		// Confirming the region dialog as opened picks its first entries, which are checked next.
		dialog().findViewById(R.id.btnOK).performClick();
		assertEquals("北京市北京市东城区", text(add, "省市区"));
		click(add, R.id.right);
		awaitToast("添加地址成功");
		assertTrue(add.isFinishing());
		// The new address comes third, after the two earlier ones.
		JSONObject added = api("get_delivery_address").getJSONArray("info").getJSONObject(2);
		assertEquals("李雷 北京市东城区 长安街1号", added.getString("receive_name") + " " + added.getString("city_name") + added.getString("area_name")
				+ " " + added.getString("street"));
	}

	@Test
	public void editsAnAddressAlsoFromTheOrdersAddressList() throws Exception {
		logIn();
		Mine_Address2 pick = open(Mine_Address2.class);
		load(pick, R.id.mylistViewAddressId, 2, "receive_name");
		// Rows in this list carry an edit button tagged 编辑地址.
		row(pick, R.id.mylistViewAddressId, 1).findViewWithTag("编辑地址").performClick();
		Mine_Address_Update edit = next(pick, Mine_Address_Update.class);
		assertEquals("王大明 13911112222 江苏省苏州市姑苏区 人民路88号", text(edit, "收货人姓名") + " " + text(edit, "手机号码") + " "
				+ text(edit, "省市区") + " " + text(edit, "地区"));
		// An empty postcode is refused before saving.
		type(edit, "邮政编码", "");
		click(edit, R.id.right);
		awaitToast("请填写邮政编码");
		type(edit, "邮政编码", "215001");
		type(edit, "收货人姓名", "王明");
		click(edit, R.id.right);
		awaitToast("修改地址成功");
		assertTrue(edit.isFinishing());
		JSONObject changed = api("get_delivery_address").getJSONArray("info").getJSONObject(1);
		// area_code keeps the old region's code because the region was not changed.
		assertEquals("王明 215001 320508", changed.getString("receive_name") + " " + changed.getString("postcode") + " "
				+ changed.getString("area_code"));
	}

	@Test
	public void listsTheAddressesOfAUserWhosePasswordHasUrlCharacters() throws Exception {
		// Uri.encode escapes & and + so the password reaches the server intact; the list below
		// loads only if the app sends it the same way.
		String user = "user_name=13900003333&password=" + Uri.encode("ab&c+12");
		new URL(server.url() + "/SER/Register?" + user).openStream().close();
		new URL(server.url() + "/SER/add_delivery_address?" + user + "&receive_name=Li&phone=13900003333&street=x").openStream().close();
		User_Model.Verify ver = new User_Model.Verify();
		ver.user_name = "13900003333";
		ver.password = "ab&c+12";
		// Saving this verify record makes the app act as this user.
		new User_VER(RuntimeEnvironment.getApplication()).save(ver);
		Mine_Address2 pick = open(Mine_Address2.class);
		assertEquals("[Li]", load(pick, R.id.mylistViewAddressId, 1, "receive_name").toString());
	}

	@Test
	public void picksAnAddressForTheOrder() {
		logIn();
		// as the goods order confirmation asks for it: startActivityForResult(Mine_Address2, 2)
		Mine_Address2 pick = open(Mine_Address2.class);
		load(pick, R.id.mylistViewAddressId, 2, "receive_name");
		clickRow(pick, R.id.mylistViewAddressId, 1);
		assertTrue(pick.isFinishing());
		// The result code is 2, and the extras carry name, phone, the joined address and the
		// address id.
		assertEquals(2, shadowOf(pick).getResultCode());
		Intent chosen = shadowOf(pick).getResultIntent();
		assertEquals("王大明 13911112222 江苏省苏州市姑苏区人民路88号 2", chosen.getStringExtra("姓名") + " " + chosen.getStringExtra("电话") + " "
				+ chosen.getStringExtra("地址") + " " + chosen.getIntExtra("地址id", 0));

		// the same choice again, in the screen nothing opens
		Choose_Address again = open(Choose_Address.class);
		load(again, R.id.mylistView, 2, "receive_name");
		// Only the default address row shows the 默认地址 marker.
		assertEquals(View.VISIBLE, row(again, R.id.mylistView, 0).findViewWithTag("默认地址").getVisibility());
		assertEquals(View.GONE, row(again, R.id.mylistView, 1).findViewWithTag("默认地址").getVisibility());
		clickRow(again, R.id.mylistView, 0);
		// Row 0 is address id 1, the default.
		assertEquals(1, shadowOf(again).getResultIntent().getIntExtra("地址id", 0));
		assertTrue(again.isFinishing());
	}
}

/*
 * Robolectric tests that register a fresh account on the test server and store its credentials on
 * the device, then check what the Mine screens show to it. The @Before step runs ahead of each
 * test, so every test starts with that same account saved. The profile test waits for the nickname
 * before reading any field. The list test walks a table of screen-and-list pairs. The camera test
 * drives the avatar picker twice through a shadowed activity result.
 */
package com.zalvalio.chijiet_Mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.HeaderViewListAdapter;

import Fast.View.MyListViewV1;

import com.edmodo.cropper.CropImageView;
import com.zalvalio.JobTestBase;
import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.User_Model;
import com.zalvalio.utils.User_VER;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** What the Mine screens show to a user who has just registered: nothing filled in, nothing listed; the avatar from the camera. */
public class MineRulesTest extends JobTestBase {

	@Before
	public void registerAndLogIn() throws Exception {
		// Registers over plain HTTP; the "\\A" delimiter matches only the start of input, so
		// next() returns the whole response body.
		Scanner in = new Scanner(new URL(server.url() + "/SER/Register?user_name=13900002222&password=abc123").openStream(), "UTF-8");
		// The body must report state 0 before the same credentials are saved locally.
		assertTrue(in.useDelimiter("\\A").next().contains("\"state\":0"));
		User_Model.Verify ver = new User_Model.Verify();
		ver.user_name = "13900002222";
		ver.password = "abc123";
		// This nickname is what the profile test expects in its first field.
		ver.nickname = "用户2222";
		new User_VER(RuntimeEnvironment.getApplication()).save(ver);
	}

	@Test
	public void theProfileShowsTheNameAsNotFilledAndTheSexAsMale() {
		final Mine_Informathion info = open(Mine_Informathion.class);
		// Blocks until the nickname field has text, so the other fields are read only after the
		// screen has filled them.
		await(new Condition() {
			public boolean done() {
				return text(info, "昵称").length() > 0;
			}
		});
		// The three fields are joined into one string, so a mismatch shows all of them at once.
		assertEquals("用户2222 未填写 男", text(info, "昵称") + " " + text(info, "真实姓名") + " " + text(info, "性别"));
		// The birth date is expected to default to today in yyyy-MM-dd form.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(info, "出生年月"));
	}

	/** Each list ends its first page with no rows, where it puts its empty view. */
	@Test
	public void everyListIsEmpty() {
		// Each pair is a screen class and a list id; Mine_SouCang and Mine_ZuJi appear twice, once
		// for each of their two lists.
		Object[][] lists = {{Mine_SouCang.class, R.id.mylistViewSouCang1Id}, {Mine_SouCang.class, R.id.mylistViewSouCang2Id},
				{Mine_GuanZhu.class, R.id.mylistViewID}, {Mine_ZuJi.class, R.id.mylistViewZuJi1Id}, {Mine_ZuJi.class, R.id.mylistViewZuJi2Id},
				{Mine_File.class, R.id.mylistViewFileId}, {Mine_ChiShiChiKe.class, R.id.mylistViewCHCKID}, {Mine_YuYue.class, R.id.mylistViewYuYueId},
				{Mine_Address.class, R.id.mylistViewAddressId}};
		for (Object[] l : lists) {
			@SuppressWarnings("unchecked")
			final Activity screen = open((Class<? extends Activity>) l[0]);
			final int id = (Integer) l[1];
			frames(screen, new Condition() {
				public boolean done() {
					MyListViewV1 list = (MyListViewV1) screen.findViewById(id);
					return list != null && list.isPageLast();
				}
			});
			MyListViewV1 list = (MyListViewV1) screen.findViewById(id);
			// The list wraps its adapter for header and footer views, so the count is read from
			// the wrapped adapter; the class name is the failure message, showing which list had
			// rows.
			assertEquals(l[0].toString(), 0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		}
	}

	/** The camera writes its picture where PhotoHelper asked; a camera that wrote none leaves the crop nothing to show. */
	@Test
	public void theCamerasPictureGoesToTheCropAndAMissingOneIsSaid() throws Exception {
		Mine_Informathion info = open(Mine_Informathion.class);
		// The first round writes no picture and the second writes one, so the toast comes from the
		// first and the crop dialog from the second.
		for (boolean written : new boolean[] {false, true}) {
			click(info, "头像选择");
			ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("拍照").performClick();
			IntentForResult shot = shadowOf(info).getNextStartedActivityForResult();
			assertEquals("android.media.action.IMAGE_CAPTURE", shot.intent.getAction());
			Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// The output must be a content URI, so the picture is written through the content
			// resolver rather than a file path.
			assertEquals("content", out.getScheme());
			if (written) {
				try (OutputStream o = info.getContentResolver().openOutputStream(out)) {
					Files.copy(new File("stubs/server/data/files/img/avatar.png").toPath(), o);
				}
			}
			// The result carries no data intent, so the screen can only find the picture at the
			// output URI it asked for.
			shadowOf(info).receiveResult(shot.intent, Activity.RESULT_OK, null);
		}
		awaitToast("没有找到图片");
		Dialog crop = ShadowDialog.getLatestDialog();
		assertTrue(crop.isShowing());
		assertNotNull(((CropImageView) crop.findViewById(R.id.CropImageView)).getCroppedImage());
	}
}

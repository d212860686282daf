/*
 * Checks that User_Common reads the user and city from the local tables: empty tables give a user
 * without a name and the default city 无锡市 with code 320200, and a saved user is read back until
 * its row is deleted.
 */
package com.zalvalio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalvalio.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class User_CommonTest extends AppTestBase {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void emptyTablesGiveALoggedOutUserAndWuxi() {
		assertTrue(CommonUtily.isNull(User_Common.getVerify(ctx).user_name));
		assertEquals("无锡市", User_Common.getcity(ctx).city_name);
		assertEquals("320200", User_Common.getcity(ctx).city_code);
	}

	@Test
	public void savedUserIsReadBackUntilDeleted() {
		User_Model.Verify ver = new User_Model.Verify();
		ver.user_name = "13800000000";
		// The apostrophe checks that a quote survives the save and the read back.
		ver.password = "it's";
		ver.flg = 1;
		User_VER user_ver = new User_VER(ctx);
		// The condition 1=1 matches every row, so the saved user is the only one.
		user_ver.deleteWhere("1=1");
		user_ver.save(ver);

		User_Model.Verify read = User_Common.getVerify(ctx);
		assertEquals("13800000000", read.user_name);
		assertEquals("it's", read.password);
		assertEquals(1, read.flg);

		new User_VER(ctx).deleteWhere("1=1");
		assertTrue(CommonUtily.isNull(User_Common.getVerify(ctx).user_name));
	}
}

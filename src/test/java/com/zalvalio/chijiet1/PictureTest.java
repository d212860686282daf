/*
 * Checks the app's first screens end to end: StartApp.start goes from Picture into MainActivity,
 * and the test compares the bottom tab bar, the banner count, the case tabs and the Home tab's
 * case rows with the seeded data.
 */
package com.zalvalio.chijiet1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvalio.JobTestBase;

import java.util.List;

import org.junit.Test;

public class PictureTest extends JobTestBase {

	@Test
	public void pictureOpensMainWhoseHomeTabListsTheBannersAndCases() {
		MainActivity main = StartApp.start();
		assertEquals(5, StartApp.tabs(main, R.id.myTextFlowIndicator1).size());
		assertEquals(3, StartApp.banners(main));
		// StartApp.cases reads the rows of the first of these tabs.
		List<String> tabs = StartApp.tabs(main, R.id.myTextFlowIndicator);
		assertEquals("案例分享", tabs.get(0));
		assertEquals(13, tabs.size());
		List<String> cases = StartApp.cases(main);
		// The seed's seven Wuxi cases, newest first.
		assertEquals(7, cases.size());
		assertTrue(cases.get(0), cases.get(0).startsWith("隐形矫正一年半，告别龅牙 | 张明华 发布了"));
		assertTrue(cases.get(6), cases.get(6).startsWith("瓷贴面改善四环素牙"));
	}
}

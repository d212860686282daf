/*
 * Drives the 咨询 screens under Robolectric and checks their text, intent extras and list filters
 * against the expected test data, using the open, wait and start helpers of JobTestBase. The
 * static helpers at the end read an AbsListView by asking its adapter for a fresh view of every
 * position, so rows count whether or not they have been laid out. awaitRows polls frame by frame
 * until the row texts match, while pick and clickRow drive drop-down panels and rows as a tap
 * would; ConsultRulesTest reuses awaitRows.
 */
package com.zalvalio.chijiet_ZiXun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Fast.View.MyTextFlowIndicator;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalvalio.JobTestBase;
import com.zalvalio.chijiet1.MainActivity;
import com.zalvalio.chijiet1.LoginActivity;
import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Home.HomeBaseFrament_XiangQing;
import com.zalvalio.chijiet_Home.Home_Baike;
import com.zalvalio.chijiet_Home.SouSuo;
import com.zalvalio.chijiet_Mine.Mine_Project_Xiangqing;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The 咨询 tab, the doctor list, a doctor's page, a 百科 word and the conversation page. */
public class ConsultJobsTest extends JobTestBase {

	@Test
	public void consultTabShowsDoctorsAndWordsAndLeadsOn() {
		MainActivity main = open(MainActivity.class);
		((MyTextFlowIndicator) main.findViewById(R.id.myTextFlowIndicator1)).getChildView(1).performClick();
		final AbsListView doctors = awaitRows(main, R.id.myGridView2, R.id.tv_Doctor);
		AbsListView words = awaitRows(main, R.id.myGridView22, R.id.tv_baike);
		assertEquals("张明华", rows(doctors, R.id.tv_Doctor).get(0));
		assertEquals("牙周炎", rows(words, R.id.tv_baike).get(0));
		// Position 1 must start the page with id 2, not 1, so passing the row position instead of
		// the doctor's id would fail here.
		clickRow(doctors, 1);
		Zixun_Doctor_details doctor = next(main, Zixun_Doctor_details.class);
		assertEquals(2, doctor.getIntent().getIntExtra("id_doctor", 0));
		clickRow(words, 0);
		assertEquals(1, next(main, Zixun_BaiKe.class).getIntent().getIntExtra("biake_word_id", 0));
		// The tab's own search is the 百科 word search.
		View tab = doctors;
		// Climbs from the doctor grid to the first ancestor that holds a Sousuo view, so the
		// search tapped is this tab's and not another tab's.
		while (tab.findViewById(R.id.Sousuo) == null) {
			tab = (View) tab.getParent();
		}
		tab.findViewById(R.id.Sousuo).performClick();
		assertEquals(2, started(main, SouSuo.class).getIntExtra("sousuo", 0));
		click(main, "更多医生");
		next(main, Zixun_Doctors.class);
		click(main, "更多百科");
		next(main, Home_Baike.class);
		click(main, "会话");
		Zixun_Huihua talk = next(main, Zixun_Huihua.class);
		assertEquals("会话", text(talk, R.id.title));
		// The left title button finishes the conversation page.
		click(talk, R.id.left);
		assertTrue(talk.isFinishing());
	}

	@Test
	public void doctorListFiltersByAreaProjectAndOrder() {
		MainActivity main = open(MainActivity.class);
		click(main, "医生");
		Zixun_Doctors screen = next(main, Zixun_Doctors.class);
		// Most cases first, from every city: the first area row (the city itself) has no code.
		AbsListView list = awaitRows(screen, R.id.myListViewDoctorsV1, R.id.tv_doctorList_fullname, "[张明华, 李静, 王磊, 陈晓, 刘洋, 赵婷]");
		assertEquals("2案例", rows(list, R.id.tv_doctorList_anli).get(0));
		pick(screen, "项目", "种植牙");
		// The view tagged 文本2 must now read the picked project.
		assertEquals("种植牙", text(screen, "文本2"));
		awaitRows(screen, R.id.myListViewDoctorsV1, R.id.tv_doctorList_fullname, "[李静, 刘洋]");
		// Each pick narrows or reorders the rows already filtered: 种植牙 leaves 李静 and 刘洋, and
		// fewest cases first swaps them.
		pick(screen, "排序", "案例数最少");
		awaitRows(screen, R.id.myListViewDoctorsV1, R.id.tv_doctorList_fullname, "[刘洋, 李静]");
		pick(screen, "地区", "滨湖区");
		list = awaitRows(screen, R.id.myListViewDoctorsV1, R.id.tv_doctorList_fullname, "[李静]");
		// Only 李静 is listed, yet position 1 is clicked: position 0 is a header row without a name
		// view, which rows skips, so 李静 sits at adapter position 1 and opens id 2.
		clickRow(list, 1);
		assertEquals(2, next(screen, Zixun_Doctor_details.class).getIntent().getIntExtra("id_doctor", 0));
	}

	@Test
	public void doctorPageShowsProfileProjectsAndCasesAndFollows() {
		Zixun_Doctors doctors = open(Zixun_Doctors.class);
		// Position 1 is past the list's header, so the first doctor, 张明华, opens.
		clickRow(awaitRows(doctors, R.id.myListViewDoctorsV1, R.id.tv_doctorList_fullname), 1);
		final Zixun_Doctor_details page = next(doctors, Zixun_Doctor_details.class);
		AbsListView projects = awaitRows(page, R.id.myGridViewDoctor, R.id.tv_doctor_detail_name_category, "[隐适美隐形矫正, 传统金属托槽矫正, 陶瓷自锁矫正]");
		assertEquals("张明华", text(page, R.id.tv_doctor_fullname));
		assertEquals("主任医师  无锡美齿口腔医院", text(page, R.id.tv_doctor_detail_name));
		assertTrue(text(page, R.id.tv_docotor_detail_profile).startsWith("从事口腔正畸二十年"));
		assertEquals("项目(3)", text(page, R.id.tv_doctor_detail_xiangmu));
		// The price is shown with ¥ and two decimals.
		assertEquals("¥28000.00", rows(projects, R.id.tv_doctor_detail_app_value).get(0));
		clickRow(projects, 0);
		assertEquals(1, started(page, Mine_Project_Xiangqing.class).getIntExtra("project_id", 0));
		click(page, R.id.tv_doctor_detail_anli);
		// Tapping 案例 hides the project block before the case list is read.
		assertEquals(View.GONE, page.findViewById(R.id.ll_project).getVisibility());
		AbsListView cases = awaitRows(page, R.id.myListViewDoctorsDetail, R.id.tv_doctor_case_title, "[隐形矫正一年半，告别龅牙, 金属托槽矫正地包天]");
		clickRow(cases, 1);
		assertEquals(5, started(page, HomeBaseFrament_XiangQing.class).getIntExtra("案例id", 0));
		// Logged out, 关注 asks for the login; the seeded user follows this doctor already.
		assertEquals("关注", text(page, "关注"));
		click(page, "关注");
		started(page, LoginActivity.class);
		logIn();
		// A new page is opened from a copy of the first page's intent, so the same doctor is
		// loaded again now that the user is logged in.
		final Zixun_Doctor_details again = open(Zixun_Doctor_details.class, new Intent(page.getIntent()));
		await(new Condition() {
			public boolean done() {
				return "已关注".equals(text(again, "关注"));
			}
		});
		// Each tap flips the follow state and toasts: 已关注 becomes 关注 and back.
		click(again, "关注");
		awaitToast("取消关注成功");
		assertEquals("关注", text(again, "关注"));
		click(again, "关注");
		awaitToast("关注成功");
		assertEquals("已关注", text(again, "关注"));
	}

	@Test
	public void baikeWordShowsItsBriefAndProjects() {
		// As Home_Baike and SouSuo_Result rows open it.
		Zixun_BaiKe word = open(Zixun_BaiKe.class, new Intent().putExtra("biake_word_id", 5));
		// The word's four projects fill the list under the word's name and brief.
		AbsListView list = awaitRows(word, R.id.mylistViewBaiKeId, R.id.tv_baike_item, "[隐适美隐形矫正, 青少年隐形矫正, 传统金属托槽矫正, 自锁托槽矫正]");
		assertEquals("隐形矫正", text(word, R.id.tv_baike_wordname));
		assertTrue(text(word, R.id.tv_baike_brirf).startsWith("用透明矫治器"));
		assertEquals("刘洋", rows(list, R.id.tv_baike_fullname).get(1));
		assertEquals(View.VISIBLE, word.findViewById(R.id.ll_baike_item).getVisibility());
		// The position is counted back from the adapter's end, so a header row at the top does not
		// shift it; that row's project id is 4.
		clickRow(list, list.getAdapter().getCount() - 2);
		assertEquals(4, started(word, Mine_Project_Xiangqing.class).getIntExtra("project_id", 0));
		// 全部 passes the word's own name as the keyword of the full list.
		click(word, R.id.tv_baike_quanbu);
		assertEquals("隐形矫正", started(word, Zixun_BaiKe_All.class).getStringExtra("keyword"));
	}

	/** The list or grid of this id once the views textId of its rows read as expected (or, with no words, once two rows have them). */
	static AbsListView awaitRows(final Activity screen, final int id, final int textId, final String expected) {
		// If frames gives up, the comparison is made again with assertEquals so the failure shows
		// the rows actually read; with no expected words it compares null to that text and always
		// fails.
		try {
			frames(screen, new Condition() {
				public boolean done() {
					AbsListView l = (AbsListView) screen.findViewById(id);
					// The view may not exist yet while the screen loads, hence the null check.
					return l != null && (expected == null ? rows(l, textId).size() > 1 : rows(l, textId).toString().equals(expected));
				}
			});
		} catch (AssertionError e) {
			assertEquals(expected, rows((AbsListView) screen.findViewById(id), textId).toString());
		}
		return (AbsListView) screen.findViewById(id);
	}

	/**
	 * Waits only until more than one row has the text view, whatever its words.
	 */
	static AbsListView awaitRows(Activity screen, int id, int textId) {
		return awaitRows(screen, id, textId, null);
	}

	/** Taps the tab with this tag, then the row of its drop-down panel that shows this word. */
	static void pick(Activity screen, String tab, String word) {
		click(screen, tab);
		// The panel is the latest popup window Robolectric recorded, which is the one the tab's
		// click just opened.
		AbsListView panel = (AbsListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView1);
		int at = rows(panel, R.id.textView1000).indexOf(word);
		// The word is the assertion message, so a missing option names itself.
		assertTrue(word, at >= 0);
		clickRow(panel, at);
	}


	static int count(AbsListView list) {
		ListAdapter a = list.getAdapter();
		// A list without an adapter counts as empty, so rows gives an empty list and awaitRows
		// keeps waiting.
		return a == null ? 0 : a.getCount();
	}

	/** Taps the row at this adapter position (list headers included), as a finger would. */
	static void clickRow(AbsListView list, int position) {
		// A fresh row view is built for the position, and performItemClick hands it with the
		// adapter's item id to the list's item click listener.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	static List<String> rows(AbsListView list, int id) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < count(list); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Rows without the view, such as headers, are skipped, so an index in this list can be
			// smaller than the adapter position of that row.
			if (row.findViewById(id) != null) {
				l.add(((TextView) row.findViewById(id)).getText().toString());
			}
		}
		return l;
	}
}

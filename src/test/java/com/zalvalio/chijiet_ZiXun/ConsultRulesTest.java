/*
 * Checks the consult screens when an answer fails or names nothing: an offline tab shows its error
 * layer and a tap on it loads again, a word without projects hides its project bar, and unknown
 * word and doctor ids are answered with a toast.
 */
package com.zalvalio.chijiet_ZiXun;

import static com.zalvalio.chijiet_ZiXun.ConsultJobsTest.awaitRows;
import static org.junit.Assert.assertEquals;

import Fast.View.MyTextFlowIndicator;

import android.content.Intent;
import android.view.View;

import com.zalvalio.JobTestBase;
import com.zalvalio.chijiet1.MainActivity;
import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** What the consult screens do when an answer fails or names nothing. */
public class ConsultRulesTest extends JobTestBase {

	@Test
	public void consultTabOfflineShowsTheErrorLayerWhoseTapLoadsAgain() {
		String url = CommonUtily.url;
		// A closed port on the local host makes every request fail without a server.
		CommonUtily.url = "http://127.0.0.1:1";
		MainActivity main = open(MainActivity.class);
		((MyTextFlowIndicator) main.findViewById(R.id.myTextFlowIndicator1)).getChildView(1).performClick();
		await(new Condition() {
			public boolean done() {
				View error = errorLayer(main);
				return error != null && error.getVisibility() == View.VISIBLE;
			}
		});
		// The address is restored before the tap, so the reload reaches the working server.
		CommonUtily.url = url;
		errorLayer(main).performClick();
		awaitRows(main, R.id.myGridView2, R.id.tv_Doctor);
		assertEquals(View.GONE, errorLayer(main).getVisibility());
	}

	/** The error layer of the 咨询 tab (Home has its own). */
	private static View errorLayer(MainActivity main) {
		View v = main.findViewById(R.id.myGridView2);
		// Climbs from the doctor grid until an ancestor holds the error layer; at the root
		// getParent is no View, so the loop ends with null.
		while (v != null && v.findViewById(R.id.TAG_newErrorLayout) == null) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		return v == null ? null : v.findViewById(R.id.TAG_newErrorLayout);
	}

	@Test
	public void aWordWithoutProjectsHidesItsBarAndAMissingWordOrDoctorIsTold() {
		final Zixun_BaiKe word = open(Zixun_BaiKe.class, new Intent().putExtra("biake_word_id", 1));
		frames(word, new Condition() {
			public boolean done() {
				return "牙周炎".equals(text(word, R.id.tv_baike_wordname));
			}
		});
		assertEquals(View.GONE, word.findViewById(R.id.ll_baike_item).getVisibility());
		// Id 99 names no word, and only the toast is awaited.
		final Zixun_BaiKe none = open(Zixun_BaiKe.class, new Intent().putExtra("biake_word_id", 99));
		frames(none, new Condition() {
			public boolean done() {
				return "词条不存在".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		open(Zixun_Doctor_details.class, new Intent().putExtra("id_doctor", 99));
		awaitToast("医生不存在");
	}
}

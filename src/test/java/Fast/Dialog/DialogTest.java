/*
 * Robolectric tests of two dialogs. The first shows a BasePopupWindow under an anchor view, checks
 * where its window sits, and counts hide-listener calls for a mask tap, a hide() and a close().
 * The second sets MyDateDialog's wheels to a leap-year February and checks the year, month and day
 * that its select listener gets when OK is pressed.
 */
package Fast.Dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Fast.Helper.DateTimeHelper;
import Fast.View.Wheel.WheelView;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.beltadex.R;
import com.zalvalio.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DialogTest extends AppTestBase {

	@Test
	public void popupShowsBelowItsAnchorAndTellsEveryHide() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		// A 100-pixel spacer above the 2-pixel anchor, so the anchor is not at the window's top.
		root.addView(new View(activity), -1, 100);
		View anchor = new View(activity);
		root.addView(anchor, -1, 2);
		activity.setContentView(root);
		shadowOf(Looper.getMainLooper()).idle();

		BasePopupWindow win = new BasePopupWindow(activity, android.R.layout.simple_list_item_1, -1, -1);
		win.setWindowAnimations(BaseAnimationStyle.Top_In_Out);
		win.showMask(true);
		final int[] hides = { 0 };
		win.setOnHideListener(new BasePopupWindow.OnHideListener() {
			@Override
			public void onFinish() {
				hides[0]++;
			}
		});

		win.show(anchor, Gravity.TOP, 0, 1);
		assertTrue(win.isShowing());
		int[] at = new int[2];
		anchor.getLocationInWindow(at);
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) win.currView.getRootView().getLayoutParams();
		// The expected y is the anchor's top, plus its height of 2, plus the y offset of 1 given
		// to show; with the anchor's top at 100 that is 103.
		assertEquals(at[1] + 2 + 1, lp.y);

		// a tap on the mask hides
		((ViewGroup) win.currView.getParent()).getChildAt(0).performClick();
		assertFalse(win.isShowing());
		assertEquals(1, hides[0]);

		win.show(anchor, Gravity.TOP, 0, 1);
		win.hide();
		assertFalse(win.isShowing());
		assertEquals(2, hides[0]);
		// close on a popup that is already hidden adds no listener call, so the count stays at 2.
		win.close();
		assertEquals(2, hides[0]);
	}

	@Test
	public void dateDialogDeliversTheChosenDay() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final MyDateDialog dlg = new MyDateDialog(activity);
		dlg.setCurrentDate(DateTimeHelper.formatStrToDate("2015-05", "yyyy-MM"));
		final int[] picked = new int[3];
		dlg.setOnSelectListener(new MyDateDialog.OnSelectListener() {
			@Override
			public void onSelected(int year, int month, int day) {
				picked[0] = year;
				picked[1] = month;
				picked[2] = day;
			}
		});
		dlg.show();
		assertTrue(dlg.isShowing());

		// 2016-02 has 29 days
		((WheelView) dlg.getViewYear()).setCurrentItem(2016 - 1970);
		((WheelView) dlg.getViewMonth()).setCurrentItem(1);
		WheelView day = (WheelView) dlg.getViewDay();
		assertEquals(29, day.getViewAdapter().getItemsCount());
		// Item 28 of a list that starts at day 1 is day 29; the listener gets month 2 for month
		// item 1, so months reach it counted from 1.
		day.setCurrentItem(28);

		dlg.__.get(R.id.btnOK).performClick();
		assertEquals(2016, picked[0]);
		assertEquals(2, picked[1]);
		assertEquals(29, picked[2]);
		assertFalse(dlg.isShowing());
	}
}

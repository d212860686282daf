/*
 * Bottom-sheet dialog with year, month and day wheels that returns the chosen date as three
 * integers. The year wheel spans 1970 to 2099 and the month wheel 1 to 12. The day wheel is
 * rebuilt whenever the year or month changes, using the day count DateTimeHelper gives for that
 * pair. The dialog starts on today's date, and setCurrentDate can move it to another date; a value
 * outside a wheel's range leaves that wheel where it was. Confirm reads each wheel through its
 * adapter's getValue and hands the numbers to the listener before hiding.
 */
package Fast.Dialog;

import Fast.Helper.DateTimeHelper;
import Fast.Helper.StrHelper;
import Fast.View.Wheel.Adapter.AbstractWheelTextAdapter;
import Fast.View.Wheel.OnWheelChangedListener;
import Fast.View.Wheel.WheelView;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;

import com.beltadex.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyDateDialog extends BaseDialog implements OnClickListener, OnWheelChangedListener {

	private WheelView mViewYear, mViewMonth, mViewDay;
	private View mBtnConfirm, mbtnCancel;
	
	private OnSelectListener mOnSelectListener = null;
	
	public MyDateDialog(Context context) {
		super(context, R.layout.fast_dialog_mydatedialog, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		super.setWindowAnimations(BaseAnimationStyle.Bottom_In_Out);
	}
	
	@Override
	public void _OnInit() {
		initViews();
		initEvents();
		initData();
	}

	private void initViews() {
		mViewYear = (WheelView)__.get(R.id.id_year);
		mViewMonth = (WheelView)__.get(R.id.id_month);
		mViewDay = (WheelView)__.get(R.id.id_day);
		mBtnConfirm = (View)__.get(R.id.btnOK);
		mbtnCancel = (View)__.get(R.id.btnCancel);
	}

	private void initEvents() {
		mViewYear.addChangingListener(this);
		mViewMonth.addChangingListener(this);
		mViewDay.addChangingListener(this);
		mBtnConfirm.setOnClickListener(this);
		mbtnCancel.setOnClickListener(this);
	}

	private void initData() {
		// 130 entries, where a year's index is the year minus 1970; for example 2000 is index 30,
		// which setCurrentDate relies on.
		mViewYear.setViewAdapter(new YearAdapter(currContext, 1970, 2099));
		mViewYear.setVisibleItems(7);
		
		mViewMonth.setViewAdapter(new MonthAdapter(currContext));
		mViewMonth.setVisibleItems(7);
		
		// The day wheel gets no adapter here; setCurrentDate builds it through updateDays.
		mViewDay.setVisibleItems(7);
		
		setCurrentDate(new Date());
	}
	
	public void setCurrentDate(Date value){
		// Each field is formatted to text and parsed back, with 1 as the fallback if parsing
		// fails.
		int year = StrHelper.toInt(DateTimeHelper.formatDateToStr(value,"yyyy"),1);
		int month = StrHelper.toInt(DateTimeHelper.formatDateToStr(value,"MM"),1);
		int day = StrHelper.toInt(DateTimeHelper.formatDateToStr(value,"dd"),1);
		
		setCurrentDate(year,month,day);
	}
	
	public void setCurrentDate(int year,int month,int day){
		// The loop only acts on an exact match, so a year outside 1970 to 2099 leaves the year
		// wheel unchanged; the month loop behaves the same for values outside 1 to 12.
		for (int i=1970;i<=2099;i++) {
			if (i==year) mViewYear.setCurrentItem(i-1970);
		}
		
		for (int i=1;i<=12;i++) {
			if (i==month) mViewMonth.setCurrentItem(i-1);
		}
		
		// The days are rebuilt before the day is chosen, so the count matches the new year and
		// month. A day beyond that count matches no item and leaves the day wheel where the
		// rebuild put it.
		updateDays();
		
		for (int i=1;i<=mViewDay.getViewAdapter().getItemsCount();i++) {
			if (i==day) mViewDay.setCurrentItem(i-1);
		}
	}

	/**
	 * Day changes are ignored here because the day is only read when the user confirms.
	 */
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewYear) {
			updateDays();
		} else if (wheel == mViewMonth) {
			updateDays();
		}
	}

	private void updateDays() {
		int year = 0;
		try {
			// If the cast or index lookup fails, year stays 0 and is still passed to DayAdapter;
			// month is handled the same way below.
			year = ((YearAdapter)mViewYear.getViewAdapter()).getValue(mViewYear.getCurrentItem());
		} catch(Exception e) {}
		
		int month = 0;
		try {
			month = ((MonthAdapter)mViewMonth.getViewAdapter()).getValue(mViewMonth.getCurrentItem());
		} catch(Exception e) {}
		
		// The day wheel gets a new adapter; its index is moved to the last day if it exceeds
		// the new day count.
		mViewDay.setViewAdapter(new DayAdapter(currContext, year, month));
	}

	private void showSelectedResult() {
		// Any wheel that can't be read reports 0, so the listener may receive 0 for year, month or
		// day.
		int year = 0;
		try {
			year = ((YearAdapter)mViewYear.getViewAdapter()).getValue(mViewYear.getCurrentItem());
		} catch(Exception e) {}
		
		int month = 0;
		try {
			month = ((MonthAdapter)mViewMonth.getViewAdapter()).getValue(mViewMonth.getCurrentItem());
		} catch(Exception e) {}
		
		int day = 0;
		try {
			day = ((DayAdapter)mViewDay.getViewAdapter()).getValue(mViewDay.getCurrentItem());
		} catch(Exception e) {}
 
        try {
            if (mOnSelectListener != null) {
            	mOnSelectListener.onSelected(year, month, day);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog hides even if the listener throws, since that exception is caught above.
        hide();
	}

	public class YearAdapter extends AbstractWheelTextAdapter {
		private List<Integer> years = new ArrayList<Integer>();

		protected YearAdapter(Context context, int startYear, int endYear) {
			super(context);
			for (int i=startYear; i<=endYear; i++) {
				years.add(i);
			}
		}
		
		/**
		 * An out-of-range index throws here; every caller shown wraps this in a try.
		 */
		public Integer getValue(int index) {
			return years.get(index);
		}

		@Override
		public int getItemsCount() {
			return years.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Each label is the number followed by a unit character; getValue returns only the
			// number.
			return String.valueOf(years.get(index)) + " 年";
		}
	}
	
	public class MonthAdapter extends AbstractWheelTextAdapter {
		private List<Integer> months = new ArrayList<Integer>();

		protected MonthAdapter(Context context) {
			super(context);
			for (int i=1; i<=12; i++) {
				months.add(i);
			}
		}
		
		public Integer getValue(int index) {
			return months.get(index);
		}

		@Override
		public int getItemsCount() {
			return months.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return String.valueOf(months.get(index)) + " 月";
		}
	}

	public class DayAdapter extends AbstractWheelTextAdapter {
		private List<Integer> days = new ArrayList<Integer>();

		protected DayAdapter(Context context, int year, int month) {
			super(context);
			// A count of 0 or less leaves the list empty, so the day wheel shows nothing.
			int dayCount = DateTimeHelper.getDayCountByYearMonth(year, month);
			for (int i=1; i<=dayCount; i++) {
				days.add(i);
			}
		}
		
		public Integer getValue(int index) {
			return days.get(index);
		}

		@Override
		public int getItemsCount() {
			return days.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			
			return String.valueOf(days.get(index)) + " 日";
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnOK) {
			showSelectedResult();
		}
		if (v.getId() == R.id.btnCancel) {
			hide();
		}
	}
	
	@Override
	public void show() {
		show(Gravity.BOTTOM);
	}
	
	public View getViewYear() {
		return mViewYear;
	}
	
	public View getViewMonth() {
		return mViewMonth;
	}
	
	public View getViewDay() {
		return mViewDay;
	}
	
	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}
	
	public interface OnSelectListener {
		public void onSelected(int year, int month, int day);
	}
}

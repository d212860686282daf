/*
 * Opens Android date and time picker dialogs bound to one view whose text holds the value. Each
 * dialog method first reads the view's text and parses it with its pattern into mCalendar, which
 * then seeds the dialog's initial fields. When the text is missing or unparsable, mCalendar keeps
 * its previous value, which is the current time on first use. On selection the chosen value is
 * formatted, written back into the view and passed to the listener stored by that call. setTitle
 * must be called before a dialog method for its title to apply; otherwise a fixed default title is
 * used.
 */
package Fast.Helper;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期帮助类
 */
public class DatePickerHelper {

	/** 日志标记 */
	private static final String TAG = "DatePickerHelper";

	/**
	 * 日期选择回调接口
	 */
	public interface OnDatePickerListener {
		void onSelected(String dateTime);
	}

	/**
	 * 日期选择回调
	 */
	private OnDatePickerListener _OnDatePickerListener;

	/** 标题文本 */
	private String mTitle;

	/** 上下文 */
	private Context mContext;

	/**
	 * Shared by all dialog methods and never reset, so a later dialog opens at whatever the last
	 * successful parse, or the last selection in the format-based dialog, left in it.
	 */
	private Calendar mCalendar = null;

	/** 被选择的文本框 */
	private View mText = null;

	/**
	 * Holds the last text read from the view; it keeps its previous value, null at first, when the
	 * view cannot be read as a TextView.
	 */
	private String textStr;

	private Date textDate;

	/**
	 * 日期选择帮助类
	 * 
	 * @param context
	 *            上下文
	 * @param text
	 *            被选择的文本框
	 */
	public DatePickerHelper(Context context, View text) {
		mCalendar = Calendar.getInstance();
		mContext = context;
		mText = text;
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 *            title文本
	 */
	public void setTitle(String title) {
		mTitle = title;
	}

	/**
	 * 获取文本框值
	 */
	private void getTextValue() {
		// Cast failures are swallowed, so a view that is not a TextView leaves textStr unchanged;
		// because EditText extends TextView, the second cast succeeds exactly when the first one
		// does.
		try {
			textStr = ((TextView) mText).getText().toString();
		} catch (Exception e) {
		}
		try {
			textStr = ((EditText) mText).getText().toString();
		} catch (Exception e) {
		}
	}

	/**
	 * 设置文本框值
	 * 
	 * @param value
	 *            文本值
	 */
	private void setTextValue(String value) {
		try {
			((TextView) mText).setText(value);
		} catch (Exception e) {
		}
		try {
			((EditText) mText).setText(value);
		} catch (Exception e) {
		}
	}

	/**
	 * 日期选择框
	 * 
	 * @param DatePickerListener
	 *            事件回调
	 */
	public void DatePickerDialog(OnDatePickerListener DatePickerListener) {
		_OnDatePickerListener = DatePickerListener;
		try {
			getTextValue();
			// Any exception from reading, parsing or setTime is swallowed, leaving mCalendar as it
			// was, so the dialog still opens.
			textDate = DateTimeHelper.formatStrToDate(textStr, "yyyy-MM-dd");
			mCalendar.setTime(textDate);
		} catch (Exception e) {
		}
		DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
				// DatePicker months are zero-based, hence month + 1; neither month nor day is
				// zero-padded, so month index 2 and day 5 give "-3-5" after the year.
				String valueString = new StringBuilder().append(year).append("-").append((month + 1)).append("-")
						.append(dayOfMonth).toString();
				setTextValue(valueString);
				if (_OnDatePickerListener != null) {
					_OnDatePickerListener.onSelected(valueString);
				}
			}
		}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
		if (mTitle != null && !mTitle.isEmpty()) {
			datePickerDialog.setTitle(mTitle);
		} else {
			datePickerDialog.setTitle("日期选择");
		}
		datePickerDialog.show();
	}

	/**
	 * 日期选择框
	 * 
	 * @param fmt
	 *            日期格式
	 * @param DatePickerListener
	 *            事件回调
	 */
	public void DatePickerDialog_Fmt(final String fmt, OnDatePickerListener DatePickerListener) {
		_OnDatePickerListener = DatePickerListener;
		try {
			getTextValue();
			textDate = DateTimeHelper.formatStrToDate(textStr, fmt);
			mCalendar.setTime(textDate);
		} catch (Exception e) {
		}
		Dialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
				// Unlike the plain date dialog, the choice is stored in mCalendar before
				// formatting, so the next dialog from this helper opens on it even if the text
				// cannot be parsed.
				mCalendar.set(year, month, dayOfMonth);
				String valueString = DateTimeHelper.formatDateToStr(mCalendar.getTime(), fmt);
				setTextValue(valueString);
				if (_OnDatePickerListener != null) {
					_OnDatePickerListener.onSelected(valueString);
				}
			}
		}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
		if (mTitle != null && !mTitle.isEmpty()) {
			datePickerDialog.setTitle(mTitle);
		} else {
			datePickerDialog.setTitle("日期选择");
		}
		datePickerDialog.show();
		// Must run after show(), since the view tree exists only once the dialog is displayed.
		// Columns are looked up by their platform id and skipped when the layout lacks them.
		ViewGroup parentView = (ViewGroup) datePickerDialog.getWindow().getDecorView();
		DatePicker pickerView = findDatePicker(parentView);
		// The pattern's length, not its content, decides which columns stay: a 4-character pattern
		// such as "yyyy" hides month and day, 5 to 7 characters such as "yyyy-MM" hide only the
		// day, and longer patterns keep all three.
		if (fmt.length() == 4) {
			pickerView.setCalendarViewShown(false);
			hideSpinner(pickerView, "month");
			hideSpinner(pickerView, "day");
		} else if (fmt.length() > 4 && fmt.length() <= 7) {
			pickerView.setCalendarViewShown(false);
			hideSpinner(pickerView, "day");
		}
	}

	private void hideSpinner(DatePicker picker, String name) {
		// getIdentifier returns 0 when the platform has no id with that name, and then nothing is
		// hidden.
		int id = Resources.getSystem().getIdentifier(name, "id", "android");
		View view = id != 0 ? picker.findViewById(id) : null;
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * 时间选择框
	 * 
	 * @param DatePickerListener
	 *            事件回调
	 */
	public void TimePickerDialog(OnDatePickerListener DatePickerListener) {
		_OnDatePickerListener = DatePickerListener;
		try {
			getTextValue();
			// Only hour and minute of mCalendar seed this dialog, and the final true argument puts
			// it in 24-hour mode.
			textDate = DateTimeHelper.formatStrToDate(textStr, "HH:mm");
			mCalendar.setTime(textDate);
		} catch (Exception e) {
		}
		TimePickerDialog timePickerDialog = new TimePickerDialog(mContext,
				new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Minutes are padded to two digits but hours are not: hour 9 and minute 5
						// give "9:05".
						String valueString = new StringBuilder().append(hourOfDay)
								.append(":") //
								.append((minute < 10) ? ("0" + minute) : minute).toString();
						setTextValue(valueString);
						if (_OnDatePickerListener != null) {
							_OnDatePickerListener.onSelected(valueString);
						}
					}
				}, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true);
		if (mTitle != null && !mTitle.isEmpty()) {
			timePickerDialog.setTitle(mTitle);
		} else {
			timePickerDialog.setTitle("时间选择");
		}
		timePickerDialog.show();
	}

	/**
	 * 查找日期选择控件
	 * 
	 * @param group
	 *            父容器
	 * @return 日期选择控件
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		// Depth-first search through the dialog's views that returns the first DatePicker it
		// meets, or null when there is none or group is null.
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

}

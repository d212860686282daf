/*
 * Static conversions between Date, formatted strings and the /Date(ms)/ JSON form, plus the number
 * of days in a month; each call builds its own SimpleDateFormat.
 */
package Fast.Helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*******************************************************************
 * 内容： 日期时间辅助类
 *******************************************************************/
public class DateTimeHelper {

	/**
	 * The pattern captures an optional minus sign and the digits; anything after them up to the
	 * closing parenthesis, such as an offset like +0800, is ignored, so the result is the raw
	 * milliseconds.
	 */
	private static final Pattern CSHARP_DATE = Pattern.compile("/Date\\((-?\\d+)[^)]*\\)/");

	/*
	 * C#的日期格式"/Date(1417053148000)/"转为Date，格式不对时抛出异常
	 */
	public static Date formatCsharpStrToDate(String value) {
		// A null value throws a NullPointerException here.
		Matcher m = CSHARP_DATE.matcher(value);
		if (!m.find()) {
			throw new IllegalArgumentException("not a /Date(ms)/ value: " + value);
		}
		return new Date(Long.parseLong(m.group(1)));
	}

	/*
	 * Date按格式转为字符串，date为空时返回""
	 */
	public static String formatDateToStr(Date date, String fmt) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(fmt, Locale.getDefault()).format(date);
	}

	/*
	 * 字符串按格式转为Date，无法解析时返回null
	 */
	public static Date formatStrToDate(String value, String fmt) {
		if (value == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(fmt, Locale.getDefault()).parse(value);
		} catch (Exception e) {
			return null;
		}
	}

	/*
	 * 某年某月(1-12)的天数，月份不在1-12时返回0
	 */
	public static int getDayCountByYearMonth(int year, int month) {
		if (month < 1 || month > 12) {
			return 0;
		}
		Calendar c = Calendar.getInstance();
		// clear() resets the day to the 1st, so setting the month cannot roll over into the next
		// month from a date like the 31st; February of a leap year gives 29.
		c.clear();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}

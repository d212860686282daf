/*
 * Static string helpers: split cuts text on a separator and feeds the format checks and
 * toStrArray, regex checks validate whole-string input, and the to* converters turn text into
 * numbers, arrays and booleans with a default instead of an exception.
 */
package Fast.Helper;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 *字符串帮助类
 * 获得字符串等相关一系列操作
 */
public class StrHelper {
	private static final String mImageFmt = "png,jpg,jpeg,gif";
	private static final String mVideoFmt = "mp4,mkv,avi,3gp,rmvb,mov,flv";
	private static final String mHttpFmt = "http:,https:";

	// 拆分字符串
	public static String[] split(String value, String strSplit) {
		String[] arrRtn = null;
		int iSplit = -1;
		int iCount = 0;

		// 计算分段数量
		iCount = 0;
		// Counts segments as separator hits plus one: for "a,b,,c" commas are found at 1, 3 and 4,
		// giving 4 segments ("a", "b", "", "c"); an empty value still yields one empty segment.
		do {
			iCount += 1;
			iSplit++;
			iSplit = value.indexOf(strSplit, iSplit);
		} while (iSplit != -1);
		arrRtn = new String[iCount];

		// 逐段取出
		iCount = 0;
		iSplit = 0;
		for (int i = 0; i < arrRtn.length; i++) {
			iSplit = value.indexOf(strSplit, iCount);
			if (iSplit == -1) {
				arrRtn[i] = value.substring(iCount);
			} else {
				arrRtn[i] = value.substring(iCount, iSplit);
			}
			iCount = iSplit + 1;
		}

		return arrRtn;
	}
	
	//判断文件类型是否视频格式 -- 支持格式如下mp4,mkv,avi,3gp,rmvb,mov,flv
	public static boolean isVideoFmt(String value){
		boolean rtn  = false;
		String[] vfmt = split(mVideoFmt,",");
		for(String fmt : vfmt){
			// Case-sensitive substring test, not a suffix test: "clip.mp4.txt" counts as video
			// while "clip.MP4" does not.
			if(value.indexOf("."+fmt)==-1) continue;
			if(isEmpty(fmt)) continue;
			rtn = true;
			break;
		}
		return rtn;
	}
	
	//判断文件类型是否图片格式 -- 支持格式如下png,jpg,jpeg,gif
	public static boolean isImageFmt(String value){
		boolean rtn  = false;
		String[] vfmt = split(mImageFmt,",");
		for(String fmt : vfmt){
			if(value.indexOf("."+fmt)==-1) continue;
			if(isEmpty(fmt)) continue;
			rtn = true;
			break;
		}
		return rtn;
	}
	
	//判断文件类型是否http -- 支持格式如下http:,https:
	public static boolean isHttp(String value){
		boolean rtn  = false;
		String[] vfmt = split(mHttpFmt,",");
		for(String fmt : vfmt){
			// "https:" does not contain "http:", so both entries are needed; the prefix may appear
			// anywhere in the value.
			if(value.indexOf(fmt)==-1) continue;
			if(isEmpty(fmt)) continue;
			rtn = true;
			break;
		}
		return rtn;
	}

	// 判断email格式是否正确
	public static boolean isEmail(String email) {
		String str = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	// 判断手机格式是否正确
	public static boolean isMobile(String mobile) {
		// Eleven digits starting 13x, 15x or 18x; the class [^4,\D] excludes a 4 after 15, so
		// "15812345678" passes and "15412345678" fails.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobile);
		return m.matches();
	}

	// 判断是否为整数
	public static boolean isInt(String str) {
		// Digits only, no sign; the star also accepts the empty string.
		Pattern p = Pattern.compile("[0-9]*");
		Matcher m = p.matcher(str);
		if (m.matches())
			return true;
		else
			return false;
	}

	// 判断是否为字母
	public static boolean isAbcd(String str) {
		// The pattern covers exactly one character, so "a" passes and "ab" fails; isChina behaves
		// the same way.
		Pattern p = Pattern.compile("[a-zA-Z]");
		Matcher m = p.matcher(str);
		if (m.matches())
			return true;
		else
			return false;
	}

	// 判断是否为中文
	public static boolean isChina(String str) {
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		if (m.matches())
			return true;
		else
			return false;
	}

	// 判断是否为空值
	public static boolean isEmpty(String str) {
		// Null, blank and the literal text "null" (after trimming) all count as empty.
		if (str == null || "".equals(str) || "null".equals(str)
				|| "".equals(str.trim()) || "null".equals(str.trim())) {
			return true;
		} else {
			return false;
		}
	}

	// 获得float 或 string 的 big decimal
	public static BigDecimal toDecimal(String value, int point) {
		BigDecimal aa = new BigDecimal(value);
		// ROUND_HALF_UP with point 2 turns "2.345" into 2.35; a non-numeric string throws
		// NumberFormatException.
		aa = aa.setScale(point, BigDecimal.ROUND_HALF_UP);
		return aa;
	}

	public static BigDecimal toDecimal(float value, int point) {
		// Going through Float.toString keeps 0.1f as 0.1 rather than its binary expansion.
		BigDecimal aa = new BigDecimal(Float.toString(value));
		aa = aa.setScale(point, BigDecimal.ROUND_HALF_UP);
		return aa;
	}

	public static BigDecimal toDecimal(double value, int point) {
		BigDecimal aa = BigDecimal.valueOf(value);
		aa = aa.setScale(point, BigDecimal.ROUND_HALF_UP);
		return aa;
	}

	// 转换工具
	public static String[] toStrArray(String value, String split, int splitCnt) {
		String[] array = new String[splitCnt];
		String[] tempArray = split(value, split);
		// Missing segments become "" and segments beyond splitCnt are dropped.
		for (int i = 0; i < splitCnt; i++) {
			try {
				array[i] = tempArray[i];
			} catch (Exception e) {
				array[i] = "";
			}
		}
		return array;
	}

	public static int[] toIntArray(String value, String split, int splitCnt) {
		int[] array = new int[splitCnt];
		// String.split takes a regular expression, unlike split above, so "." or "|" act as
		// patterns; "1,x" with splitCnt 3 gives 1, 0, 0.
		String[] tempArray = value.split(split);
		for (int i = 0; i < splitCnt; i++) {
			try {
				array[i] = toInt(tempArray[i], 0);
			} catch (Exception e) {
				array[i] = 0;
			}
		}

		return array;
	}

	/**
	 * Returns defvalue when parsing fails, including for null or " 5".
	 */
	public static int toInt(String value, int defvalue) {
		try {
			defvalue = Integer.parseInt(value);
		} catch (Exception e) {
		}
		return defvalue;
	}

	public static long toLong(String value, int defvalue) {
		long defvalueLong = defvalue;
		try {
			defvalueLong = Long.parseLong(value);
		} catch (Exception e) {
		}
		return defvalueLong;
	}
	
	public static double toDouble(String value, int defvalue) {
		double defvalueLong = defvalue;
		try {
			defvalueLong = Double.parseDouble(value);
		} catch (Exception e) {
		}
		return defvalueLong;
	}
	
	public static float toFloat(String value, int defvalue) {
		float defvalueLong = defvalue;
		try {
			defvalueLong = Float.parseFloat(value);
		} catch (Exception e) {
		}
		return defvalueLong;
	}
	
	// 转换工具
	public static boolean toBool(String value) {
		boolean rtn = false;
		try {
			// parseBoolean never throws; only "true" in any letter case gives true.
			rtn = Boolean.parseBoolean(value);
		} catch (Exception e) {
		}
		return rtn;
	}
}

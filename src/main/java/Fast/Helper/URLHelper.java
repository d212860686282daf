/*
 * Percent-encodes a parameter value as UTF-8, mapping null to an empty string.
 */
package Fast.Helper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 网址工具
 */
public class URLHelper {

	/**
	 * 按UTF-8编码网址参数
	 * 
	 * @param value：参数值，null按空字符串
	 */
	public static String toUTF8(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the unencoded value if UTF-8 is reported unsupported.
			return value;
		}
	}
}

/*
 * Ordered POST parameters. File values are kept as files for multipart upload, every other value
 * is stored as its toString() text, and insertion order sets the order in which fields are sent.
 */
package Fast.Http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/*******************************************************************
 * 内容： POST参数：值为File时按文件上传，其它值按文字（toString）发送
 *******************************************************************/
public class HttpParams {

	private final LinkedHashMap<String, Object> mParams = new LinkedHashMap<String, Object>();

	/*
	 * 加入参数，同名时替换；null按""发送
	 */
	public void put(String key, Object value) {
		// Values become text at put time, so later changes to a mutable value are not sent.
		// Putting an existing key again replaces its value but keeps its original position in the
		// LinkedHashMap.
		mParams.put(key, value instanceof File ? value : (value == null ? "" : value.toString()));
	}

	Map<String, Object> getParams() {
		return mParams;
	}

	/*
	 * 是否有文件（需要multipart上传）
	 */
	boolean hasFile() {
		// A single File value switches the whole request to multipart.
		for (Object value : mParams.values()) {
			if (value instanceof File) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return mParams.toString();
	}
}

/*
 * Blocking HTTP GET helpers. open() connects with 15-second connect and read timeouts and turns
 * any non-2xx status into an IOException. get() then reads the whole body as UTF-8 text, while
 * download() streams it into a sibling .tmp file and renames that onto the destination. copy()
 * drains a stream in 8 KB chunks and closes the input, and each public method disconnects its
 * connection in a finally block.
 */
package Fast.Helper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*******************************************************************
 * 内容： 同步的HTTP请求，须在后台线程中调用；失败时抛出异常
 *******************************************************************/
public class HttpHelper {

	/**
	 * Used for both the connect timeout and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;

	/*
	 * GET请求，返回UTF-8文本
	 */
	public static String get(String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(conn.getInputStream(), out);
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/*
	 * 下载到文件，失败时删除不完整的文件
	 */
	public static void download(String url, File dest) throws IOException {
		HttpURLConnection conn = open(url);
		// The body is written next to dest with a .tmp suffix, so dest is only replaced once the
		// copy has finished. The finally block deletes the temp file, which no longer exists after
		// a successful rename.
		File temp = new File(dest.getPath() + ".tmp");
		try {
			if (dest.getParentFile() != null) {
				dest.getParentFile().mkdirs();
			}
			OutputStream out = new FileOutputStream(temp);
			try {
				copy(conn.getInputStream(), out);
			} finally {
				out.close();
			}
			if (!temp.renameTo(dest)) {
				throw new IOException("cannot write " + dest);
			}
		} finally {
			temp.delete();
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// getResponseCode() performs the request, so callers only get back a connection whose
		// status is 2xx. For example, a 404 throws "HTTP 404 <url>" after disconnecting.
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			conn.disconnect();
			throw new IOException("HTTP " + code + " " + url);
		}
		return conn;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
	}
}

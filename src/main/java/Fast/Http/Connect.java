/*
 * Asynchronous HTTP client. get() and post() hand a request to a shared cached thread pool, where
 * it is sent and its body read. The outcome is posted to the main looper as success for 2xx or
 * fail otherwise, followed by finish in every case. A non-null HttpParams marks a POST, whose body
 * writeBody encodes as a URL-encoded form or, when any value is a File, as multipart/form-data.
 * Upload and download progress also reach the listener on the main thread.
 */
package Fast.Http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*******************************************************************
 * 内容： 异步HTTP请求：在后台线程中请求，success或fail之后总是finish，
 *       所有回调都在UI线程中执行
 *******************************************************************/
public class Connect {

	/**
	 * Callbacks for one request. All of them run on the main thread through mHandler, in the order
	 * they were posted: progress reports, then success or fail, then finish.
	 */
	public interface HttpListener {
		// 请求成功（HTTP 2xx），返回内容
		void success(String result);

		// 请求失败：HTTP状态码和返回内容；没有连上服务器时状态码为0
		void fail(int statusCode, String message);

		// 上传（POST）或下载的进度，total未知时为-1
		void progress(int current, int total);

		// success或fail之后执行
		void finish();
	}

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	/**
	 * Multipart delimiter. It goes in the Content-Type header and before each part, with a
	 * trailing -- after the last part.
	 */
	private static final String BOUNDARY = "----FastConnectBoundary7MA4YWxkTrZu0gW";
	/**
	 * Shared by all Connect instances. A cached pool starts a new thread when none is idle, so
	 * concurrent requests are not queued behind each other.
	 */
	private static final ExecutorService mExecutor = Executors.newCachedThreadPool();

	/**
	 * Bound to the main looper so callbacks can touch views regardless of which thread created the
	 * Connect.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	// 回调总在UI线程中执行，不需要保存context
	public Connect(Context context) {
	}

	/*
	 * GET请求，url自带参数
	 */
	public void get(String url, HttpListener listener) {
		request(url, null, listener);
	}

	/*
	 * POST请求：表单按UTF-8编码；有File参数时按multipart上传，文件的字段名就是参数名
	 */
	public void post(String url, HttpParams params, HttpListener listener) {
		// request() uses a non-null params to choose POST, so an empty HttpParams still sends a
		// POST with an empty form body.
		request(url, params == null ? new HttpParams() : params, listener);
	}

	private void request(final String url, final HttpParams params, final HttpListener listener) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(CONNECT_TIMEOUT);
					conn.setReadTimeout(READ_TIMEOUT);
					// GET when params is null: no body and the default method.
					if (params != null) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						writeBody(conn, params, listener);
					}
					int code = conn.getResponseCode();
					// Status 400 and above read the error stream, which can be null; the body then
					// stays empty.
					InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					if (in != null) {
						// getContentLength() is -1 when the length is unknown, and that -1 becomes
						// the total passed to progress.
						copy(in, out, conn.getContentLength(), listener);
					}
					// Decodes with the charset named in Content-Type, e.g. "text/html;
					// charset=GBK" decodes as GBK; otherwise UTF-8.
					String body = out.toString(charset(conn.getContentType()));
					if (code >= 200 && code < 300) {
						postSuccess(listener, body);
					} else {
						// An empty error body falls back to the status line's reason phrase, e.g.
						// a 404 with no body reports "Not Found" when the server sent that text.
						postFail(listener, code, body.length() > 0 ? body : conn.getResponseMessage());
					}
				} catch (Exception e) {
					// Connection failures, timeouts and decoding errors report status 0 with the
					// exception text.
					postFail(listener, 0, e.toString());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
					// Posted from finally, so finish follows success or fail even after an
					// exception, because the handler runs posts in order.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.finish();
						}
					});
				}
			}
		});
	}

	/*
	 * 写入POST内容
	 */
	private void writeBody(HttpURLConnection conn, HttpParams params, HttpListener listener) throws IOException {
		// 各段内容：byte[]或File
		List<Object> parts = new ArrayList<Object>();
		if (params.hasFile()) {
			// Each field becomes a part: a boundary line, a Content-Disposition header, a blank
			// line, then the value, followed by CRLF. File fields also get a filename and a
			// Content-Type, and their bytes are streamed from disk later.
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			for (Map.Entry<String, Object> entry : params.getParams().entrySet()) {
				String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"";
				if (entry.getValue() instanceof File) {
					File file = (File) entry.getValue();
					// The content type is guessed from the file extension, defaulting to
					// application/octet-stream.
					String type = URLConnection.guessContentTypeFromName(file.getName());
					parts.add((head + "; filename=\"" + file.getName() + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
					parts.add(file);
				} else {
					parts.add((head + "\r\n\r\n" + entry.getValue()).getBytes("UTF-8"));
				}
				parts.add("\r\n".getBytes("UTF-8"));
			}
			// The closing delimiter ends the multipart body.
			parts.add(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} else {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, Object> entry : params.getParams().entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Keys and values are URL-encoded, e.g. name "a b" and q "x&y" become
				// name=a+b&q=x%26y.
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
			}
			parts.add(sb.toString().getBytes("UTF-8"));
		}

		// Fixed-length streaming sends Content-Length up front, so the sum of all parts must equal
		// the bytes written. File sizes come from File.length().
		long total = 0;
		for (Object part : parts) {
			total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
		}
		conn.setFixedLengthStreamingMode(total);
		OutputStream out = conn.getOutputStream();
		try {
			int written = 0;
			for (Object part : parts) {
				if (part instanceof File) {
					// Progress for a file part counts on from the bytes already written, so the
					// listener sees one running total across all parts.
					written += copy(new FileInputStream((File) part), out, (int) total, written, listener);
				} else {
					out.write((byte[]) part);
					written += ((byte[]) part).length;
					// Progress is also posted after each in-memory part.
					postProgress(listener, written, (int) total);
				}
			}
		} finally {
			out.close();
		}
	}

	/**
	 * Download progress starts from zero.
	 */
	private int copy(InputStream in, OutputStream out, int total, HttpListener listener) throws IOException {
		return copy(in, out, total, 0, listener);
	}

	/*
	 * 复制数据流并报告进度，返回复制的字节数
	 */
	private int copy(InputStream in, OutputStream out, int total, int done, HttpListener listener) throws IOException {
		int count = 0;
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				count += len;
				// One progress callback per read. With full 8 KB reads, a 20000-byte stream
				// reports done+8192, done+16384 and done+20000.
				postProgress(listener, done + count, total);
			}
		} finally {
			// The input is closed here, including the file streams that writeBody opens.
			in.close();
		}
		return count;
	}

	// 返回内容的编码，默认UTF-8
	private static String charset(String contentType) {
		if (contentType != null) {
			for (String param : contentType.split(";")) {
				param = param.trim();
				if (param.toLowerCase().startsWith("charset=")) {
					// Strips the 8-character prefix "charset=" and any quotes, e.g.
					// charset="utf-8" gives utf-8.
					return param.substring(8).replace("\"", "");
				}
			}
		}
		return "UTF-8";
	}

	/**
	 * Hands the result to the main thread; the final parameters are captured by the posted
	 * Runnable.
	 */
	private void postSuccess(final HttpListener listener, final String result) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.success(result);
			}
		});
	}

	private void postFail(final HttpListener listener, final int statusCode, final String message) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.fail(statusCode, message);
			}
		});
	}

	private void postProgress(final HttpListener listener, final int current, final int total) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.progress(current, total);
			}
		});
	}
}

/*
 * Tests Connect against a local JDK HTTP server that echoes each request's method, Content-Type
 * and body. run() sends a GET when it gets no params and a POST otherwise, idles the main looper
 * until finish() arrives, and checks that every callback came on the main thread. Answer records
 * the success and fail calls in order, so each test compares the whole sequence as one string.
 */
package Fast.Http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalvalio.AppTestBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ConnectTest extends AppTestBase {

	private HttpServer server;
	private String base;

	/** Records the answers in order, and whether each came on the main thread. */
	static class Answer implements Connect.HttpListener {
		final List<String> calls = new ArrayList<String>();
		boolean onMain = true;
		boolean finished = false;

		private void add(String call) {
			// The &= keeps onMain false once any callback runs off the main looper.
			onMain &= Looper.myLooper() == Looper.getMainLooper();
			calls.add(call);
		}

		public void success(String result) {
			add("success " + result);
		}

		public void fail(int statusCode, String message) {
			add("fail " + statusCode);
		}

		/**
		 * Progress is left out of calls, so the lists hold only success, fail and finish; it still
		 * takes part in the main-thread check.
		 */
		public void progress(int current, int total) {
			onMain &= Looper.myLooper() == Looper.getMainLooper();
		}

		public void finish() {
			add("finish");
			finished = true;
		}
	}

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free loopback port, which is read back into base below.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// answers "<method> <content type>\n<body>"; /error answers 500
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = exchange.getRequestBody();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body.toString("UTF-8")).getBytes("UTF-8");
				// The status depends on the path alone: /error gives 500 and every other path 200,
				// whatever the method.
				exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/error") ? 500 : 200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private Answer run(String url, HttpParams params) {
		final Answer answer = new Answer();
		Connect connect = new Connect(RuntimeEnvironment.getApplication());
		if (params == null) {
			connect.get(url, answer);
		} else {
			connect.post(url, params, answer);
		}
		await(new Condition() {
			public boolean done() {
				return answer.finished;
			}
		});
		assertTrue(answer.onMain);
		return answer;
	}

	@Test
	public void getDeliversTheAnswerToSuccessThenFinish() {
		Answer answer = run(base + "/list?page=1", null);
		// A GET sends no Content-Type header and no body, so the echo reads "GET null" and then an
		// empty line.
		assertEquals("[success GET null\n, finish]", answer.calls.toString());
	}

	@Test
	public void postSendsUtf8FormFieldsAndFilesAsMultipart() throws Exception {
		HttpParams params = new HttpParams();
		params.put("user_name", "张三");
		params.put("page", 2);
		Answer answer = run(base + "/login", params);
		// The two-character name goes out as six percent-encoded UTF-8 bytes, and the int 2 as its
		// decimal text.
		assertEquals("[success POST application/x-www-form-urlencoded; charset=UTF-8\nuser_name=%E5%BC%A0%E4%B8%89&page=2, finish]", answer.calls.toString());

		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write("JPEG".getBytes("UTF-8"));
		out.close();
		params = new HttpParams();
		params.put("note", "好");
		params.put("pic", file);
		// With a File among the params the body becomes multipart; the first recorded call holds
		// the whole echoed body.
		String sent = run(base + "/upload", params).calls.get(0);
		assertTrue(sent, sent.startsWith("success POST multipart/form-data; boundary="));
		assertTrue(sent, sent.contains("name=\"note\"\r\n\r\n好\r\n"));
		assertTrue(sent, sent.contains("name=\"pic\"; filename=\"a.jpg\"\r\nContent-Type: image/jpeg\r\n\r\nJPEG\r\n"));
	}

	@Test
	public void errorStatusAndRefusedConnectionGiveFailThenFinish() throws Exception {
		assertEquals("[fail 500, finish]", run(base + "/error", null).calls.toString());

		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = closed.getLocalPort();
		// Closing the socket leaves a port that nothing listens on, so the connection is refused,
		// and that failure reaches fail with status code 0.
		closed.close();
		assertEquals("[fail 0, finish]", run("http://127.0.0.1:" + port + "/", null).calls.toString());
	}
}

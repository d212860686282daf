package com.zalvalio;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Model;
import com.zalvalio.utils.User_VER;

import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * Base of the job tests: each test gets a fresh server stand-in (seeded user 13812345678 / 123456),
 * with the app, the SMS gateway's host and WeChat's sign-in host pointed at it.
 */
public abstract class JobTestBase extends AppTestBase {

	protected static final String PHONE = "13812345678";
	protected static final String PASSWORD = "123456";

	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, so the URL and proxy settings below must be
		// read from the server.
		server = ApiServer.start(0);
		CommonUtily.url = server.url();
		// These JVM-wide proxy properties route http and https requests for any host to the local
		// server. Each test sets them again for its own port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.port()));
		// This must follow the server's start, since the certificate comes from the running
		// server.
		trustWeChatStandIn();
	}

	/** Trusts the certificate that the server stand-in shows as api.weixin.qq.com (stubs/server/data/weixin.p12). */
	private void trustWeChatStandIn() throws Exception {
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		// load(null, null) makes the keystore empty and usable; setCertificateEntry on an unloaded
		// keystore throws.
		trusted.load(null, null);
		trusted.setCertificateEntry("api.weixin.qq.com", server.weChatCertificate());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The resulting trust managers trust only this one certificate.
		tmf.init(trusted);
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(null, tmf.getTrustManagers(), null);
		// This is the process-wide default for HttpsURLConnection. It applies to connections
		// opened afterwards and is not restored after the test.
		HttpsURLConnection.setDefaultSSLSocketFactory(c.getSocketFactory());
	}

	@After
	public void stopServer() {
		// The proxy properties and the default SSL factory are left as they were set.
		server.stop();
	}

	/** Stores the seeded user as LoginActivity does after a phone login. */
	protected void logIn() {
		User_Model.Verify ver = new User_Model.Verify();
		ver.user_name = PHONE;
		ver.password = PASSWORD;
		ver.nickname = PHONE;
		new User_VER(RuntimeEnvironment.getApplication()).save(ver);
	}

	/** Starts a screen (created, started and resumed) with the given intent's extras. */
	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Setting the component targets the screen class while keeping the caller's extras.
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent());
	}

	/** Clicks the view with this tag (a control the code finds by its word). */
	protected static void click(Activity activity, String tag) {
		View v = activity.getWindow().getDecorView().findViewWithTag(tag);
		assertNotNull("no view tagged " + tag, v);
		v.performClick();
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		assertNotNull("no view " + id, v);
		v.performClick();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, String tag) {
		return ((TextView) activity.getWindow().getDecorView().findViewWithTag(tag)).getText().toString();
	}

	/** The intent of the screen the activity started last, which must be this screen. */
	protected static Intent started(Activity from, Class<?> screen) {
		// getNextStartedActivity takes the intent off the queue, so each started screen can be
		// checked only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		// Compares by class name, so a different screen fails here rather than later at a cast.
		org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The screen the activity started last, built and resumed. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}
}

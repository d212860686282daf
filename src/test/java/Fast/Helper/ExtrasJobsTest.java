/*
 * Drives the update, music, notification and date/time picker helpers the way a calling screen
 * would, and checks the dialogs, toasts, broadcasts, notifications and written text each one
 * produces. A throwaway HTTP server on a free loopback port serves whatever bytes a test places in
 * the shared files map, so each test registers its content through serve() and hands the resulting
 * URL to the code under test. Started services are not run by themselves here: deliver() passes
 * the queued start intents to a MusicPlayerService built from its controller. The server is
 * started before each test and stopped after it, and the receiver export-flag property that one
 * test sets is cleared at the same time.
 */
package Fast.Helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Fast.Helper.MusicServiceHelper.ConstUtil;
import Fast.Helper.MusicServiceHelper.MusicInfo;
import Fast.Helper.MusicServiceHelper.MusicPlayerService;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalvalio.AppTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The framework's helpers that no screen calls, driven as a caller would: update, music, notification, pickers. */
public class ExtrasJobsTest extends AppTestBase {

	/**
	 * A plain Activity taken through create, start and resume, used as the Context and owner of
	 * every helper; JUnit builds a new one for each test method.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Path-to-body table that the handler reads on every request. A path mapped to null, or never
	 * put, answers 404, so a test can make a download fail and later make it succeed by filling
	 * the same path in.
	 */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private HttpServer http;

	@Before
	public void startFiles() throws Exception {
		// Port 0 lets the system pick a free port, so serve() must read the real one back from
		// getAddress(); a backlog of 0 means the system default.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			byte[] body = files.get(ex.getRequestURI().getPath());
			// A length of -1 tells HttpServer that no body follows, which the 404 case needs; a
			// 200 sends the exact byte count of the stored body.
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				ex.getResponseBody().write(body);
			}
			// Closing the exchange completes the response, so the client's read reaches end of
			// stream.
			ex.close();
		});
		http.start();
	}

	@After
	public void stopFiles() {
		http.stop(0);
		// Cleared after every test so the export-flag validation switched on by the music test
		// does not carry over to later tests in the same JVM.
		System.clearProperty("robolectric.validateReceiverExportFlags");
	}

	/**
	 * Stores or replaces the body and returns its full URL. Because the map is read on each
	 * request, a later serve() on the same path changes what the next download gets, and the retry
	 * test depends on this.
	 */
	private String serve(String path, byte[] body) {
		files.put(path, body);
		return "http://127.0.0.1:" + http.getAddress().getPort() + path;
	}

	/**
	 * Fills the array with a repeating but non-uniform pattern, each byte being i*31 cut to 8
	 * bits: index 3 gives 93 and index 9 gives 279, which becomes 23. A byte-for-byte compare
	 * therefore catches any truncation or reordering.
	 */
	private static byte[] bytes(int size) {
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++) {
			b[i] = (byte) (i * 31);
		}
		return b;
	}


	/**
	 * Waits until the latest AlertDialog has exactly this title and then returns it. Matching on
	 * the title, not only on non-null, stops an earlier alert such as a previous 版本升级 from being
	 * taken for a later 下载失败.
	 */
	private static AlertDialog awaitAlert(final String title) {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// A newer version in the XML → 版本升级 → the APK is downloaded and handed to the installer
	@Test
	public void updateDownloadsTheNewApkAndOpensTheInstaller() throws Exception {
		byte[] apk = bytes(20000);
		String apkUrl = serve("/chijiet-2.0.apk", apk);
		String xml = serve("/update.xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><info><version>2.0</version><url>" + apkUrl
				+ "</url><description>修复问题</description></info>").getBytes("UTF-8"));

		// The loading dialog is already showing when CheckVersion returns, so its text can be
		// asserted before anything is fetched; the 版本升级 alert, carrying the XML's description as
		// its message, comes only after the XML has been read.
		new UpdateApkHelper(activity).CheckVersion(xml);
		assertEquals("正在检查更新", ((TextView) ShadowDialog.getLatestDialog().findViewById(com.beltadex.R.id.sf_tv_progress_dialog_loading)).getText().toString());
		AlertDialog dialog = awaitAlert("版本升级");
		assertEquals("修复问题", shadowOf(dialog).getMessage().toString());
		// The positive button starts the download of the URL taken from the XML.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		awaitToast("安装中");
		// The installer is started as an ACTION_VIEW activity with the APK MIME type, and its data
		// URI points at the saved file, which is read back to prove that all 20000 bytes were
		// written.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, read(new File(install.getData().getPath()).toURI().toURL()));
	}

	// The update check's other answers: same version, no XML, and a download that fails (then 下载失败 retries)
	@Test
	public void updateTellsTheLatestVersionAFailedCheckAndAFailedDownload() throws Exception {
		// This XML gives version 1.0 and no url, and it draws only the 已是最新版本 toast.
		String same = serve("/same.xml", "<info><version>1.0</version></info>".getBytes("UTF-8"));
		new UpdateApkHelper(activity).CheckVersion(same);
		awaitToast("已是最新版本");

		// A null body makes the XML request answer 404, which is the 获取服务器更新信息失败 path.
		new UpdateApkHelper(activity).CheckVersion(serve("/none.xml", null));
		awaitToast("获取服务器更新信息失败");

		// The APK path is registered as null, so the first download gets a 404, followed by 更新失败
		// and the 下载失败 alert; the path is then given 100 bytes, and the alert's retry downloads it
		// as far as 安装中.
		String missing = serve("/gone.apk", null);
		new UpdateApkHelper(activity).CheckVersion(serve("/new.xml", ("<info><version>1.1</version><url>" + missing + "</url></info>").getBytes("UTF-8")));
		awaitAlert("版本升级").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast("更新失败");
		AlertDialog retry = awaitAlert("下载失败");
		serve("/gone.apk", bytes(100));
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast("安装中");
	}

	// Two songs from the web through the caching proxy; play, pause, seek, and what the broadcasts tell
	@Test
	public void musicPlaysThroughTheProxyPausesSeeksAndReports() throws Exception {
		// Android 14 refuses a receiver that does not say whether other apps may send to it
		System.setProperty("robolectric.validateReceiverExportFlags", "true");
		byte[] song = bytes(60000);
		File lyric = new File(app.getFilesDir(), "二.lrc");
		java.nio.file.Files.write(lyric.toPath(), "[00:05.00]第一句\n[00:10.00]第二句\n[00:15.00]第三句\n".getBytes("UTF-8"));
		ArrayList<MusicInfo> songs = new ArrayList<MusicInfo>();
		for (String name : new String[] { "一", "二" }) {
			MusicInfo m = new MusicInfo();
			m.song_name = name;
			// Each song gets its own URL named by its list position, 0.mp3 and 1.mp3, and both
			// serve the same 60000 bytes.
			m.media_url = serve("/" + songs.size() + ".mp3", song);
			m.lyric_path = new File(app.getFilesDir(), name + ".mp3").getPath();
			songs.add(m);
		}
		// the player plays the proxy's address for the second song (30 s long)
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8080/1.mp3"), new ShadowMediaPlayer.MediaInfo(30000, 0));
		// Each listener callback appends a short token, such as the song name with its state in
		// hex or "at 12/30" for 12000 of 30000 ms, so the waits below test membership rather than
		// order.
		final List<String> heard = new ArrayList<String>();
		MusicServiceHelper helper = new MusicServiceHelper(activity, MusicPlayerService.class);
		helper.setMusicPlayServiceListener(new MusicServiceHelper.MusicPlayServiceListener() {
			public void onPlayInfo(MusicInfo model, int state, int mode) {
				heard.add(model.song_name + ":" + Integer.toHexString(state));
			}

			public void onPlayBuffer(int progress, int maxProgress) {
			}

			public void onPlayProgress(int progress, int maxProgress) {
				heard.add("at " + progress / 1000 + "/" + maxProgress / 1000);
			}

			public void onLyricIndex(int lyricIndex) {
				heard.add("line " + lyricIndex);
			}
		});
		helper.loadMusicInfo(songs);
		// The service is created but never started by the system; deliver() hands it the start
		// intents the helper has queued.
		ServiceController<MusicPlayerService> service = Robolectric.buildService(MusicPlayerService.class).create();
		// Index 1 selects the second song, 二, whose proxy address has the 30 s media registered.
		helper.play(1);
		deliver(service.get());
		await(() -> heard.contains("二:102"));
		// Reading through the fixed-port proxy returns the test server's exact bytes, which shows
		// the proxy relays the origin content unchanged.
		assertArrayEquals(song, read(new URL("http://127.0.0.1:8080/1.mp3")));

		helper.seekToNotify();
		helper.seekTo(12000);
		// 12000 of 30000 ms is reported as at 12/30, and the wait needs the lyric index 1 as well,
		// so both the progress report and the lyric report must follow the seek.
		await(() -> heard.contains("at 12/30") && heard.contains("line 1"));
		helper.pause();
		deliver(service.get());
		await(() -> heard.contains("二:103"));
		service.destroy();
		await(() -> { // the proxy gives up its port (its accepting thread closes it)
			// try-with-resources closes the probe socket at once, so a passing check does not
			// itself keep the port taken.
			try (ServerSocket port = new ServerSocket(8080, 8, InetAddress.getLoopbackAddress())) {
				return true;
			} catch (java.io.IOException e) {
				return false;
			}
		});
		helper.destroy();
	}

	// The music service's modes at a song's end: 列表循环 goes round to the first song, 顺序播放 stops after the last
	@Test
	public void musicModesChooseWhatFollowsTheEnd() {
		// Both songs are local paths with 1000 ms of media registered, so each one plays to its
		// end within one second of looper time.
		ArrayList<MusicInfo> songs = new ArrayList<MusicInfo>();
		for (String name : new String[] { "a", "b" }) {
			MusicInfo m = new MusicInfo();
			m.song_name = name;
			m.media_path = new File(app.getFilesDir(), name + ".mp3").getPath();
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m.media_path), new ShadowMediaPlayer.MediaInfo(1000, 0));
			songs.add(m);
		}
		final List<String> heard = new ArrayList<String>();
		MusicServiceHelper helper = new MusicServiceHelper(activity, MusicPlayerService.class);
		helper.setMusicPlayServiceListener(new MusicServiceHelper.MusicPlayServiceListener() {
			// Keeps only play and stop states and drops an entry equal to the last one, so
			// repeated reports for the same song shrink to a single token.
			public void onPlayInfo(MusicInfo model, int state, int mode) {
				String now = model.song_name + (state == ConstUtil.STATE_STOP ? " stop" : "");
				boolean told = state == ConstUtil.STATE_PLAY || state == ConstUtil.STATE_STOP;
				if (told && (heard.isEmpty() || !heard.get(heard.size() - 1).equals(now))) {
					heard.add(now);
				}
			}

			public void onPlayBuffer(int progress, int maxProgress) {
			}

			public void onPlayProgress(int progress, int maxProgress) {
			}

			public void onLyricIndex(int lyricIndex) {
			}
		});
		helper.addAllMusic(songs);
		ServiceController<MusicPlayerService> service = Robolectric.buildService(MusicPlayerService.class).create();
		// All-loop is set before play(1), so when b ends after 1000 ms the service wraps round to
		// a.
		helper.changeMode(ConstUtil.MODE_ALL_LOOP);
		helper.play(1);
		deliver(service.get());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Sequence mode is set while a plays. In the next 2000 ms a ends and goes on to b, then b,
		// the last song, stops, which gives b, a, b, b stop.
		helper.changeMode(ConstUtil.MODE_SEQUENCE);
		deliver(service.get());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals("[b, a, b, b stop]", heard.toString());
		service.destroy();
		helper.destroy();
	}

	// The service runs in its own process: the helper keeps the index that its status reports, and a sticky restart's null intent only reports
	@Test
	public void theMusicServiceInItsOwnProcess() {
		MusicServiceHelper helper = new MusicServiceHelper(activity, MusicPlayerService.class);
		// A GET_SERVICE_INFO broadcast carrying music_index 3, as the service's process would send
		// it; the helper stores the index once the main looper delivers it.
		activity.sendBroadcast(new Intent(ConstUtil.Music_ACTION).putExtra("control", ConstUtil.GET_SERVICE_INFO).putExtra("music_index", 3));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, helper.getMusicIndex());
		ServiceController<MusicPlayerService> service = Robolectric.buildService(MusicPlayerService.class).create();
		// A null intent with flags 0 and startId 2; the test passes if the call returns without
		// throwing.
		service.get().onStartCommand(null, 0, 2);
		service.destroy();
		helper.destroy();
	}

	// One notification with its own view that opens the given screen; clear removes it
	@Test
	public void notificationShowsItsTextOpensTheScreenAndClears() {
		NotifyHelper notify = new NotifyHelper(activity);
		notify.setIcon(com.beltadex.R.drawable.fast_img);
		notify.setContent("订单已发货");
		notify.setClassActivity(activity.getClass());
		notify.show();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up under id 1.
		Notification shown = shadowOf(manager).getNotification(1);
		// contentView is a RemoteViews, and applying it inflates a real View whose title and
		// content TextViews can then be read.
		View view = shown.contentView.apply(app, null);
		assertEquals("您有新短消息，请注意查收", ((TextView) view.findViewById(com.beltadex.R.id.title)).getText().toString());
		assertEquals("订单已发货", ((TextView) view.findViewById(com.beltadex.R.id.content)).getText().toString());
		assertEquals(activity.getClass().getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue("Android 12+ needs a mutability flag", shadowOf(shown.contentIntent).isImmutable());
		assertTrue("Android 8+ needs a channel", manager.getNotificationChannel(shown.getChannelId()) != null);
		notify.clear();
		// clear() must cancel it and leave the manager holding no notifications at all.
		assertEquals(0, shadowOf(manager).size());
	}

	// The pickers open on the field's date and time and write back what is set; a yyyy-MM picker hides the day
	@Test
	@Config(qualifiers = "zh-rCN")
	public void pickersOpenOnTheFieldAndWriteTheChoiceBack() {
		final TextView field = new TextView(activity);
		final List<String> chosen = new ArrayList<String>();
		// The helper is bound to field: it reads the starting value from the field's text and
		// writes the chosen value back into it, besides passing that value to the callback.
		DatePickerHelper helper = new DatePickerHelper(activity, field);
		field.setText("2024-03-05");
		helper.DatePickerDialog(chosen::add);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Folds year, month and day into one number for a single compare. DatePicker months start
		// at 0, so 2024-03-05 appears as month 2, that is 20240205.
		assertEquals(2024 * 10000 + 2 * 100 + 5, date.getDatePicker().getYear() * 10000 + date.getDatePicker().getMonth() * 100 + date.getDatePicker().getDayOfMonth());
		date.updateDate(2025, 0, 9);
		ok(date);
		// Month and day are written without zero padding: 2025, 0, 9 becomes 2025-1-9.
		assertEquals("2025-1-9", field.getText().toString());

		field.setText("09:30");
		helper.TimePickerDialog(chosen::add);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Hour and minute are folded into minutes, so 09:30 is 570.
		assertEquals(9 * 60 + 30, shadowOf(time).getHourOfDay() * 60 + shadowOf(time).getMinute());
		time.updateTime(14, 5);
		ok(time);
		// Minutes are zero-padded here: 14 and 5 become 14:05.
		assertEquals("14:05", field.getText().toString());

		helper.DatePickerDialog_Fmt("yyyy-MM", chosen::add);
		date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		List<Integer> columns = new ArrayList<Integer>();
		shownColumns(date.getDatePicker(), columns);
		// Only visible NumberPickers are collected: the year column with a maximum of 2100 and the
		// month column with a maximum of 11, and no day column.
		assertEquals("year and month only", "[2100, 11]", columns.toString());
		date.updateDate(2026, 5, 1);
		ok(date);
		// The yyyy-MM choice pads the month, so 2026 with month index 5 is written as 2026-06.
		assertEquals("[2025-1-9, 14:05, 2026-06]", chosen.toString());
	}

	/** The largest value of each picker column that shows. */
	private static void shownColumns(View view, List<Integer> out) {
		if (view instanceof NumberPicker && view.isShown()) {
			out.add(((NumberPicker) view).getMaxValue());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			shownColumns(((ViewGroup) view).getChildAt(i), out);
		}
	}

	/**
	 * Runs the main looper after the click so the dialog's listener has written the field and
	 * called back before the caller asserts.
	 */
	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Drains every service start the application has recorded since the last call and passes each
	 * intent to onStartCommand with startId 1, because Robolectric records startService calls
	 * rather than running them.
	 */
	private void deliver(MusicPlayerService service) {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			service.onStartCommand(i, 0, 1);
		}
	}

	/**
	 * Copies the stream in 8 KB reads until end of stream, writing only the n bytes each read
	 * returned, since a read may fill less than the buffer.
	 */
	private static byte[] read(URL url) throws Exception {
		InputStream in = url.openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}

/*
 * Exercises the custom views for picking files, taking photos, showing image grids, the waterfall
 * list, the sliding-menu screen, the video preview and a voice popup, building each on a plain
 * activity while the test plays the camera, surfaces, touches and frames. backCamera() registers a
 * back camera and a high-quality recording profile, surfaces() calls the holder callbacks a
 * display would, and during() and frames() advance the main looper in small steps. Dialog parts
 * are found by view tag in the latest dialog's decor view, so each step acts on whichever dialog
 * opened last.
 */
package Fast.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Fast.Activity.BaseSlidingActivity;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.beltadex.R;
import com.zalvalio.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The framework's views that no screen uses, driven as a caller would, the test playing the camera and the display. */
public class ExtrasViewJobsTest extends AppTestBase {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Compresses a blank bitmap of the given size to JPEG at quality 90, giving a decodable photo
	 * to write where the camera app was asked to save.
	 */
	private static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Lets the clock run in frames (an animation repeats while the button is held) until the condition holds; 10 s at most. */
	private static void during(Condition condition) throws InterruptedException {
		// With the choreographer paused, frame callbacks run only as the looper clock is stepped;
		// the finally block un-pauses it even after a timeout so later tests get normal frames.
		ShadowChoreographer.setPaused(true);
		try {
			// Real time bounds the loop at 10 s. Each pass advances the virtual clock by 10 ms and
			// also sleeps 10 ms of wall time, which lets background threads such as a recorder
			// make progress.
			for (long end = System.currentTimeMillis() + 10000; !condition.done(); Thread.sleep(10)) {
				assertTrue("timed out", System.currentTimeMillis() < end);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			}
		} finally {
			ShadowChoreographer.setPaused(false);
		}
	}

	/** The device has a back camera that records in high quality. */
	private static void backCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera id 0 faces back, which is what the recorder and the photo view look for when they
		// open a camera.
		ShadowCamera.addCameraInfo(0, info);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
				ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_HIGH, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
	}

	/** The display creates (or destroys) the surface of each SurfaceView under the root. */
	private static void surfaces(View root, boolean create) {
		if (root instanceof SurfaceView) {
			SurfaceHolder holder = ((SurfaceView) root).getHolder();
			for (SurfaceHolder.Callback c : shadowOf((SurfaceView) root).getFakeSurfaceHolder().getCallbacks()) {
				if (create) {
					c.surfaceCreated(holder);
					c.surfaceChanged(holder, 0, 480, 800);
				} else {
					c.surfaceDestroyed(holder);
				}
			}
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				surfaces(((ViewGroup) root).getChildAt(i), create);
			}
		}
	}

	private static View dialogView(String tag) {
		// Only the most recently shown dialog is searched, so a tag refers to whichever dialog
		// opened last.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(tag);
	}

	/**
	 * Idles first so the list has laid out its children. The child index is the position minus the
	 * first visible position, because getChildAt counts only rows that are on screen.
	 */
	private static void clickItem(AbsListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	private static void touch(View view, int action) {
		// A single-pointer event at (1, 1) with down time and event time both 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	// MyMultipleFile: a photo from the camera app, then a short video recorded, previewed and kept
	@Test
	public void multipleFileTakesAPhotoAndRecordsAShortVideo() throws Exception {
		backCamera();
		MyMultipleFile grid = new MyMultipleFile(activity);
		grid.setNumColumns(3);
		activity.setContentView(grid);
		grid.setAddVideo(true);
		final List<String> picked = new ArrayList<String>();
		grid.setMultipleFileListener((type, index, path) -> picked.add(type + ":" + index));

		// A tap on item 0 opens a dialog with a 拍照 option, which starts an activity for result
		// whose intent carries EXTRA_OUTPUT.
		clickItem(grid, 0);
		dialogView("拍照").performClick();
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The JPEG is written to the URI the camera intent asked for, and the result is then given
		// to grid.mPhoto directly with request code 1 and no data, as a camera app that honours
		// EXTRA_OUTPUT returns.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		OutputStream photo = activity.getContentResolver().openOutputStream(out);
		photo.write(jpeg(8, 8));
		photo.close();
		grid.mPhoto.onActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(1, grid.getFileList().size());

		// With one photo added, position 2 opens the recorder dialog, and the listener later
		// reports the recording as Video:2.
		clickItem(grid, 2);
		Dialog recorder = ShadowDialog.getLatestDialog();
		// The recorder's SurfaceView gets its surface before the record button is pressed.
		surfaces(recorder.getWindow().getDecorView(), true);
		touch(dialogView("record"), MotionEvent.ACTION_DOWN);
		final TextView seconds = (TextView) recorder.findViewById(R.id.textView1);
		// Keeps the button held until the seconds label, with its 秒 suffix removed, reads 2.1 or
		// more.
		during(() -> Float.parseFloat(seconds.getText().toString().replace("秒", "")) >= 2.1f);
		touch(dialogView("record"), MotionEvent.ACTION_UP);
		// The first ok keeps the recording, and the next one is the preview's.
		dialogView("ok").performClick();
		dialogView("ok").performClick(); // the preview's
		assertTrue(!recorder.isShowing());
		assertEquals("[Image:0, Video:2]", picked.toString());
		// The stored photo keeps the file name from the camera's output URI, so the grid holds the
		// file that the camera app wrote.
		assertEquals(out.getLastPathSegment(), new File(grid.getFileList().get(0).fileLocalAddress).getName());
		assertTrue(grid.getFileList().get(1).fileLocalAddress.endsWith(".mp4"));
	}

	// MyTakePhotoView: the camera opens with the surface, and take() saves the picture in the output folder
	@Test
	public void takePhotoSavesThePictureOnceTheCameraRuns() {
		backCamera();
		MyTakePhotoView view = new MyTakePhotoView(activity);
		activity.setContentView(view);
		final List<String> saved = new ArrayList<String>();
		view.setOutputDir(new File(activity.getFilesDir(), "shots").getPath());
		view.setTakePhotoListener(new MyTakePhotoView.MyTakePhotoListener() {
			public void onSuccess(String path) {
				saved.add(path);
			}

			public void onFail(String error) {
				saved.add("fail " + error);
			}
		});
		view.take(); // no camera yet: nothing happens
		assertEquals(0, saved.size());
		// Creating the surface lets the view open the camera, so the second take() saves a
		// picture; the surface is destroyed again before the result is checked.
		surfaces(view, true);
		view.take();
		surfaces(view, false);
		// The saved path must lie inside the shots folder and point at a non-empty file; the
		// assertion message shows the whole list, including any fail entry.
		assertTrue(saved.toString(), saved.get(0).startsWith(new File(activity.getFilesDir(), "shots").getPath()) && new File(saved.get(0)).length() > 0);
	}

	// MyGridImageView: one picture fills the single panel; a video and four pictures take the nine-slot panel, video first
	@Test
	public void gridImageShowsThePanelThatFitsAndTellsTheTappedPicture() {
		MyGridImageView grid = new MyGridImageView(activity);
		activity.setContentView(grid);
		final List<String> taps = new ArrayList<String>();
		grid.setGridImageListener((url, position) -> taps.add(position + " " + url));
		grid.addImageUrl("http://127.0.0.1:9/a.jpg");
		grid.addImageUrl("notes.txt");
		grid.notifyDataSetChanged();
		// After these two additions the one-picture panel is the one shown.
		assertEquals(View.VISIBLE, grid.findViewById(R.id.MyGridImage_1).getVisibility());

		// Three more pictures and a video make five filled slots, so the nine-slot panel takes
		// over and the single panel goes GONE.
		grid.addImageUrl(java.util.Arrays.asList("http://127.0.0.1:9/b.png", "http://127.0.0.1:9/c.jpg", "http://127.0.0.1:9/d.jpg"));
		grid.addVideoUrl("http://127.0.0.1:9/v.jpg", "http://127.0.0.1:9/v.mp4");
		grid.notifyDataSetChanged();
		View nine = grid.findViewById(R.id.MyGridImage_9);
		assertEquals(View.GONE, grid.findViewById(R.id.MyGridImage_1).getVisibility());
		assertEquals(View.VISIBLE, nine.getVisibility());
		View video = nine.findViewById(R.id.myGridImage_box0);
		// Box 0 holds the video, so its video part shows and its image part is hidden.
		assertEquals(View.VISIBLE, video.findViewById(R.id.videoPancelView).getVisibility());
		assertEquals(View.GONE, video.findViewById(R.id.imagePancelView).getVisibility());
		// Five filled slots end in the middle of the second row: box5 stays INVISIBLE so the row
		// keeps its shape, while box6 is GONE.
		assertEquals(View.INVISIBLE, nine.findViewById(R.id.myGridImage_box5).getVisibility());
		assertEquals(View.GONE, nine.findViewById(R.id.myGridImage_box6).getVisibility());
		// Box 0 is the video and box 1 is a.jpg, so box 2 is b.png and the listener reports
		// position 2 with that URL.
		nine.findViewById(R.id.myGridImage_box2).performClick();
		assertEquals("[2 http://127.0.0.1:9/b.png]", taps.toString());
	}

	/** Plays the display for a while: runs the main looper and draws frames, which run the scroll animations. */
	private void frames(int ms) {
		// Each step advances 16 ms, about one 60 Hz frame, and draws the decor view into a 10x10
		// canvas so draw-driven scrolling runs; ms is taken in whole steps, so 32 gives 2 steps
		// and 1000 gives 63.
		android.graphics.Canvas canvas = new android.graphics.Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		for (int t = 0; t < ms; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			activity.getWindow().getDecorView().draw(canvas);
		}
	}

	// MyWaterfall: items fall into two columns, a tap gives the data index, refresh and load-more page through
	@Test
	public void waterfallFillsTwoColumnsAndPagesThroughRefreshAndMore() {
		final MyWaterfall fall = new MyWaterfall(activity);
		activity.setContentView(fall);
		final List<String> events = new ArrayList<String>();
		// simple_list_item_1's root is a TextView, which is why Item_View casts convertView
		// straight to TextView.
		final V1Adapter<String> data = new V1Adapter<String>(activity, android.R.layout.simple_list_item_1);
		data.bindListener(new V1Adapter.V1AdapterListener<String>() {
			public void Item_View(ViewHolder view, String src, int position) {
				((TextView) view.convertView).setText(src);
			}

			public void Item_Click(ViewHolder view, String src, int position) {
				events.add("tap " + position + src);
			}
		});
		data.add(java.util.Arrays.asList("a", "b", "c"));
		fall.setAdapter(data);
		fall.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				events.add("refresh");
			}

			public void onLoadMore() {
				events.add("more " + fall.getPageIndex());
			}
		});
		frames(32);
		// The items a, b and c sit at children 1 to 3, so child 0 is some other view.
		View a = fall.getChildAt(1), b = fall.getChildAt(2), c = fall.getChildAt(3);
		assertEquals("a b c", ((TextView) a).getText() + " " + ((TextView) b).getText() + " " + ((TextView) c).getText());
		// b starts at half the width, in the second column, and c returns to the first column
		// directly under a.
		assertEquals(fall.getWidth() / 2, b.getLeft());
		assertEquals(a.getBottom(), c.getTop());
		// A down and an up at the same point inside b count as a tap, and Item_Click gets data
		// index 1, recorded as tap 1b.
		fall.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, b.getLeft() + 5, b.getTop() + 5, 0));
		fall.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, b.getLeft() + 5, b.getTop() + 5, 0));

		// setDoRefreshing produces the single refresh event, and the 1000 ms of frames let its
		// scroll animation finish before paging starts.
		fall.setDoRefreshing();
		frames(1000);
		// nextPage(true) says more pages follow, so the first more-view click calls onLoadMore and
		// reads page index 2; after nextPage(false) the second click adds no event and the view
		// shows 没有更多了.
		fall.nextPage(true);
		fall.setDone();
		fall.getMoreView().performClick();
		fall.nextPage(false);
		fall.setDone();
		fall.getMoreView().performClick();
		assertEquals("[tap 1b, refresh, more 2]", events.toString());
		assertEquals("没有更多了", text(fall.getMoreView()));
	}

	/**
	 * Depth-first search that returns the text of the first TextView found, or null when the
	 * subtree has none.
	 */
	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String t = text(((ViewGroup) view).getChildAt(i));
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** A caller's screen on BaseSlidingActivity: its content, and a menu fragment behind it. */
	public static class Slider extends BaseSlidingActivity {
		@Override
		protected void _OnInit() {
			TextView content = new TextView(this);
			content.setText("内容");
			setContentView(content);
			setSlidingMenu(new Menu());
		}

		@Override
		protected void _OnResume() {
		}

		@Override
		protected void _OnActivityResult(int requestCode, int resultCode, Intent intent) {
		}
	}

	public static class Menu extends android.support.v4.app.Fragment {
		@Override
		public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, android.os.Bundle state) {
			TextView menu = new TextView(getActivity());
			menu.setText("菜单");
			return menu;
		}
	}

	// BaseSlidingActivity: the menu fragment sits behind the content; a sideways drag opens it, a tap on the content closes it
	@Test
	public void slidingScreenOpensItsMenuByDragAndClosesByTap() {
		Slider screen = Robolectric.buildActivity(Slider.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View menu = screen.findViewById(R.id.frame_menu);
		assertEquals("菜单", text(menu));
		assertTrue(!menu.isShown());
		View sliding = screen.getSlidingMenu();
		// Down at x 10, moves to 60 and then 300, and up at 300, all at y 100, make a sideways
		// drag on the sliding view.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 300 } }) {
			sliding.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], 100, 0));
		}
		assertTrue(menu.isShown());
		// The opened menu is as wide as the sliding view minus 100, and the tap at x 300 that
		// follows lands on the content and closes the menu.
		assertEquals(sliding.getWidth() - 100, menu.getWidth());
		sliding.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		sliding.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 100, 0));
		assertTrue(!menu.isShown());

		// With double-press exit on, the first back press is consumed, so onKeyDown returns true
		// and only the 再按一次退出程序 toast appears.
		screen.setDbclickExitApp(true);
		assertTrue(screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	// The preview screen opened by its start() plays the video full screen; a tap leaves; no path shows 无效参数
	@Test
	public void videoPreviewPlaysTheGivenVideoAndLeavesOnTap() throws Exception {
		File video = new File(activity.getFilesDir(), "clip.mp4");
		// An empty file is enough, because ShadowMediaPlayer plays whatever is registered for the
		// path, here 5000 ms of media.
		new FileOutputStream(video).close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every player the screen creates is captured so its state and data source can be read
		// later.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		com.beltadex.VideoPreviewActivity.start(activity, video.getPath());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// start() only launches an intent, so the screen is built from that intent to receive the
		// path extra.
		org.robolectric.android.controller.ActivityController<com.beltadex.VideoPreviewActivity> screen = Robolectric.buildActivity(com.beltadex.VideoPreviewActivity.class, intent).setup();
		com.beltadex.VideoPreviewActivity preview = screen.get();
		// Window focus is given by hand before the player is checked.
		preview.onWindowFocusChanged(true);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertEquals(DataSource.toDataSource(video.getPath()), players.get(0).getDataSource());
		// back from the background it plays again
		screen.pause().resume();
		preview.onWindowFocusChanged(true);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		preview.getWindow().getDecorView().findViewWithTag("轻触退出").performClick();
		assertTrue(preview.isFinishing());
		screen.pause().destroy();
		// Finishing and destroying the screen releases the player, leaving it in END.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

		// Built without the path extra, the screen toasts 无效参数 and finishes at once.
		preview = Robolectric.buildActivity(com.beltadex.VideoPreviewActivity.class).setup().get();
		assertEquals("无效参数", ShadowToast.getTextOfLatestToast());
		assertTrue(preview.isFinishing());
	}

	// The voice popup shows the level, the cancel and too-short hints, and calls back after 60 seconds
	@Test
	public void voiceWindowShowsItsStatesAndEndsAfterAMinute() {
		final List<String> over = new ArrayList<String>();
		// The lambda is the callback the popup calls when its 60 s limit runs out.
		cn.udesk.widget.UdeskPopVoiceWindow win = new cn.udesk.widget.UdeskPopVoiceWindow(activity, () -> over.add("over"));
		View anchor = new View(activity);
		activity.setContentView(anchor);
		// The anchor is attached and laid out before the popup is shown against it.
		shadowOf(Looper.getMainLooper()).idle();
		win.show(activity, anchor);
		View popup = win.getContentView();
		TextView hint = (TextView) popup.findViewById(com.zalvalio.chijiet1.R.id.udesk_im_record_hint);
		// Level 3 shows the recording4 image.
		win.updateRecordStatus(3);
		assertEquals(com.zalvalio.chijiet1.R.drawable.udesk_im_recording4, shadowOf(((android.widget.ImageView) popup.findViewById(com.zalvalio.chijiet1.R.id.udesk_im_record_state)).getDrawable()).getCreatedFromResId());
		win.readyToCancelRecord();
		assertEquals("松开手指，取消发送", hint.getText().toString());
		assertEquals(View.VISIBLE, popup.findViewById(com.zalvalio.chijiet1.R.id.udesk_im_record_cancle).getVisibility());
		win.readyToContinue();
		assertEquals("手指上滑，取消发送", hint.getText().toString());
		// Sixty seconds of looper time reach the limit: the callback fires once and getVideoTime
		// reads 60.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("[over]", over.toString());
		assertEquals(60, win.getVideoTime());
		win.showTooShortHint();
		assertEquals("说话时间太短", hint.getText().toString());
		// The too-short hint closes the popup within 600 ms of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(!win.isShowing());
	}
}

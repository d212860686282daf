/*
 * Robolectric test of BaseActivity's loading and error layers. Screen sets a frame holding a text
 * and a Part fragment as its content. The test finds that content inside a wrapper beside a
 * loading layer and an error layer, both hidden at first. It then shows the loading layer,
 * switches to the error layer with a listener, and checks that a click on the error layer calls
 * that listener once.
 */
package Fast.Activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beltadex.R;
import com.zalvalio.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BaseLoadingTest extends AppTestBase {

	/** A screen whose layout holds a fragment that has its own loading and error layers. */
	public static class Screen extends BaseActivity {
		int retries = 0;
		Part part = new Part();

		@Override
		protected void _OnInit() {
			FrameLayout content = new FrameLayout(this);
			content.setId(0x7e000001);
			TextView text = new TextView(this);
			text.setText("内容");
			content.addView(text);
			setContentView(content);
			getSupportFragmentManager().beginTransaction().add(0x7e000001, part).commit();
			// Runs the commit at once, so the fragment's view exists by the end of setup and the
			// test can look inside it.
			getSupportFragmentManager().executePendingTransactions();
		}

		@Override
		protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		}

		@Override
		protected void _OnResume() {
		}
	}

	public static class Part extends BaseFragment {
		@Override
		public void _OnInit(View currView) {
		}

		@Override
		public void _OnRefresh() {
		}

		@Override
		public int _InLayoutId() {
			return R.layout.fast_dialog_mysfprogrssdialog;
		}

		@Override
		public void _OnResume() {
		}
	}

	@Test
	public void layoutShowsInsideLoadingAndErrorLayersAndRetryCallsTheListener() {
		final Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		// The set content is wrapped: child 0 holds the content, 1 is the loading layer and 2 the
		// error layer, as the id checks below confirm.
		ViewGroup wrapper = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		View loading = wrapper.getChildAt(1), error = wrapper.getChildAt(2);
		// The fragment's own loading layer, which must stay hidden while the screen shows its
		// loading layer.
		View partLoading = screen.part.getView().findViewById(R.id.TAG_newLoadingLayout);
		assertEquals(R.id.TAG_newLoadingLayout, loading.getId());
		assertEquals(R.id.TAG_newErrorLayout, error.getId());
		assertEquals(View.VISIBLE, screen.findViewById(0x7e000001).getVisibility());
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals(View.GONE, error.getVisibility());

		screen.showLoadingLayout();
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertEquals(View.GONE, partLoading.getVisibility());

		screen.showErrorLayout(new BaseLoading.LayoutListener() {
			@Override
			public void onClick() {
				screen.retries++;
			}
		});
		screen.hideLoadingLayout();
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals("加载失败", ((TextView) error.findViewById(R.id.TAG_newErrorDefaultTitle)).getText().toString());

		error.performClick();
		assertEquals(1, screen.retries);
		screen.hideErrorLayout();
		assertEquals(View.GONE, error.getVisibility());
	}
}

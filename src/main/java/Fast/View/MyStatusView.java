/*
 * Shows one pull status of a list, as an icon and a text, either as a header or as a footer whose
 * visible height the list controls through padding. The constructor inflates the content, takes
 * its first two children as icon and text, and measures the content height once. changeStatus,
 * initStatusTexts and setViewType all end in updateView, which redraws the icon, its animation and
 * the text for mStatus. refreshViewStatus then parks the view by padding, so a list calls
 * changeStatus while dragging and refreshViewStatus when the gesture settles.
 */
package Fast.View;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltadex.R;

/*******************************************************************
 * 内容： 列表的状态栏：下拉刷新的头部（HEADER）、加载更多的底部（FOOTER）
 * 
 * 控件功能：
 * 【1】按状态显示图标和文字：箭头（松开时翻转）、刷新中旋转、完成打勾、没有更多/暂无数据只有文字；
 * 【2】列表用padding拉出、收起状态栏：padding为-getStatusHeight()时高度为0。
 * 
 * 注意事项：
 * 【1】refreshViewStatus按状态设置停放的padding：头部在NONE、NORMAL、DONE时收起，底部在NONE时收起；
 * 【2】hide()只隐藏内容，changeStatus为NONE以外的状态和refreshViewStatus会重新显示；
 * 【3】changeText(null)保留状态的默认文字。
 *******************************************************************/
public class MyStatusView extends LinearLayout {

	public enum Status {
		NONE, NORMAL, RELEASE_TO_REFRESH, REFRESHING, DONE, NOMORE, NODATA
	}

	public enum ViewType {
		HEADER, FOOTER
	}

	private View mContent;
	private ImageView mIcon;
	private TextView mText;
	private Status mStatus = Status.NONE;
	private ViewType mViewType = ViewType.HEADER;
	// 与Status的NORMAL、RELEASE_TO_REFRESH、REFRESHING、DONE、NOMORE、NODATA对应
	private String[] mTexts = { "", "", "", "", "", "" };
	/**
	 * Natural content height in px, filled by initLayout in the constructor and not updated when
	 * the text or icon change later.
	 */
	private int mStatusHeight = 0;

	public MyStatusView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		mContent = View.inflate(context, R.layout.fast_view_mystatusview, null);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The layout must keep the icon as child 0 and the text as child 1, or these casts throw.
		mIcon = (ImageView) ((ViewGroup) mContent).getChildAt(0);
		mText = (TextView) ((ViewGroup) mContent).getChildAt(1);
		initLayout();
	}

	public void initStatusTexts(String normal, String release, String refreshing, String done, String noMore,
			String noData) {
		mTexts = new String[] { normal, release, refreshing, done, noMore, noData };
		// Redraws at once, so new texts show without waiting for a status change.
		updateView(mStatus);
	}

	public void setViewType(ViewType viewType) {
		mViewType = viewType;
		updateView(mStatus);
	}

	public Status getStatus() {
		return mStatus;
	}

	public void changeStatus(Status status) {
		if (status != Status.NONE) {
			show();
		}
		// The same status skips updateView, so a running arrow or spinner animation is not
		// restarted, while show() above still brings hidden content back. NONE neither shows nor
		// hides the content.
		if (status != mStatus) {
			Status old = mStatus;
			mStatus = status;
			updateView(old);
		}
	}

	// 替换当前状态的文字，null时不变
	public void changeText(String text) {
		if (text != null) {
			mText.setText(text);
		}
	}

	// 状态栏内容的高度
	public int getStatusHeight() {
		return mStatusHeight;
	}

	// 测量状态栏内容的高度
	public void initLayout() {
		// UNSPECIFIED in both directions gives the content's own height regardless of the parent,
		// which is the amount the padding must take away to collapse it.
		mContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mStatusHeight = mContent.getMeasuredHeight();
	}

	// 显示状态，并停放在状态对应的位置
	public void refreshViewStatus() {
		show();
		updateView(mStatus);
		if (mViewType == ViewType.HEADER) {
			boolean folded = mStatus == Status.NONE || mStatus == Status.NORMAL || mStatus == Status.DONE;
			setPadding(0, folded ? -mStatusHeight : 0, 0, 0);
		} else {
			setPadding(0, 0, 0, mStatus == Status.NONE ? -mStatusHeight : 0);
		}
	}

	public void hide() {
		mContent.setVisibility(View.GONE);
	}

	public void show() {
		mContent.setVisibility(View.VISIBLE);
	}

	/*
	 * 按状态设置图标和文字；old为之前的状态，箭头在NORMAL和RELEASE_TO_REFRESH之间翻转
	 */
	private void updateView(Status old) {
		boolean header = mViewType == ViewType.HEADER;
		// Every call starts from a still, visible arrow (down for a header, up for a footer), and
		// the switch below only changes what differs.
		mIcon.clearAnimation();
		mIcon.setVisibility(View.VISIBLE);
		mIcon.setImageResource(header ? R.drawable.fast_view_pulltorefresh_down : R.drawable.fast_view_pulltorefresh_up);
		int anim = 0;
		switch (mStatus) {
		case NORMAL:
			// The reverse animation plays only when coming back from RELEASE_TO_REFRESH, so
			// entering NORMAL from NONE or DONE shows a plain arrow.
			if (old == Status.RELEASE_TO_REFRESH) {
				anim = header ? R.anim.fast_view_pulltorefresh_reverse_down_anim : R.anim.fast_view_pulltorefresh_reverse_up_anim;
			}
			break;
		case RELEASE_TO_REFRESH:
			anim = header ? R.anim.fast_view_pulltorefresh_rotating_down_anim : R.anim.fast_view_pulltorefresh_rotating_up_anim;
			break;
		case REFRESHING:
			anim = R.anim.fast_view_pulltorefresh_rotating_anim;
			break;
		case DONE:
			mIcon.setImageResource(R.drawable.fast_view_pulltorefresh_succeed);
			break;
		// NONE, NOMORE and NODATA hide the icon.
		default:
			mIcon.setVisibility(View.GONE);
			break;
		}
		// Resource ids from R are never 0, so 0 here means no animation.
		if (anim != 0) {
			mIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), anim));
		}
		// mTexts has no slot for NONE, so ordinal - 1 maps the others: NORMAL (ordinal 1) reads
		// mTexts[0] and NODATA (ordinal 6) reads mTexts[5].
		mText.setText(mStatus == Status.NONE ? "" : mTexts[mStatus.ordinal() - 1]);
	}
}

/*
 * Shows an inflated layout as a drop-down PopupWindow below an anchor, laid over a full-size mask
 * view inside a FrameLayout that serves as the popup content. Tapping the mask calls hide(), and
 * the dismiss listener set in the constructor passes every dismissal on to the optional
 * OnHideListener. The animation style and the mask flag are kept in fields and applied again on
 * each show, because close() sets the popup's style to 0 so that it closes without animation.
 */
package Fast.Dialog;

import Fast.Activity.BaseView;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.beltadex.R;

/**
 * 下拉弹出窗口
 * 
 * 注意事项：
 * 【1】布局放在遮罩上面，点击遮罩关闭窗口；
 * 【2】hide()带动画关闭，close()立即关闭，未显示时调用无影响；
 * 【3】每次关闭（hide、close、点击遮罩、返回键）都回调OnHideListener.onFinish()，在UI线程中执行。
 */
public class BasePopupWindow {

	public interface OnHideListener {
		void onFinish();
	}

	/**
	 * Translucent black is used for the mask when showMask(true) is set; 0 leaves the mask fully
	 * transparent.
	 */
	private static final int MASK_COLOR = 0x99000000;

	public Context currContext;
	public View currView;
	public BaseView __;

	private PopupWindow mPopupWindow;
	private View mMaskView;
	private int mHeight;
	private int mAnimationStyle = 0;
	private boolean isShowMask = false;
	private OnHideListener mOnHideListener = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param layoutResID：布局
	 * @param width：窗口宽度
	 * @param height：窗口高度，MATCH_PARENT时占满anchor以下的屏幕
	 */
	public BasePopupWindow(Context context, int layoutResID, int width, int height) {
		currContext = context;
		mHeight = height;

		FrameLayout frame = new FrameLayout(context);
		mMaskView = new View(context);
		mMaskView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		frame.addView(mMaskView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Inflating against frame with attachToRoot false turns the root's layout attributes into
		// FrameLayout params, and the next line adds the view by hand.
		currView = LayoutInflater.from(context).inflate(layoutResID, frame, false);
		// 点击内容不穿透到遮罩
		currView.setClickable(true);
		frame.addView(currView);
		__ = new BaseView(currView);

		// The final true makes the popup focusable, so it receives key events such as back while
		// it is shown.
		mPopupWindow = new PopupWindow(frame, width, height, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mOnHideListener != null) {
					mOnHideListener.onFinish();
				}
			}
		});
	}

	/**
	 * 设置窗口进出动画
	 * 
	 * @param resID：BaseAnimationStyle中的样式
	 */
	public void setWindowAnimations(int resID) {
		mAnimationStyle = resID;
		mPopupWindow.setAnimationStyle(resID);
	}

	/**
	 * 是否显示半透明遮罩
	 */
	public void showMask(boolean isShow) {
		isShowMask = isShow;
		// Only the colour changes: the mask view stays in the layout and keeps catching taps even
		// when it is transparent.
		mMaskView.setBackgroundColor(isShow ? MASK_COLOR : 0);
	}

	/**
	 * 在anchor下方显示
	 * 
	 * @param anchor
	 * @param gravity：与anchor的水平对齐方式
	 * @param x：水平偏移
	 * @param y：垂直偏移
	 */
	public void show(View anchor, int gravity, int x, int y) {
		if (mHeight == LayoutParams.MATCH_PARENT) {
			// 高度取anchor以下的可见区域，避免窗口放不下时翻到anchor上方
			Rect frame = new Rect();
			anchor.getWindowVisibleDisplayFrame(frame);
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);
			// Example: a visible frame bottom of 1920, anchor top 200, anchor height 100 and y 20
			// give a height of 1600; a result of 0 or less falls back to MATCH_PARENT.
			int height = frame.bottom - location[1] - anchor.getHeight() - y;
			mPopupWindow.setHeight(height > 0 ? height : LayoutParams.MATCH_PARENT);
		}
		// The stored style is applied again because an earlier close() may have set it to 0.
		mPopupWindow.setAnimationStyle(mAnimationStyle);
		// This showAsDropDown overload, which takes a gravity, needs API level 19 or higher.
		mPopupWindow.showAsDropDown(anchor, x, y, gravity);
		if (isShowMask) {
			// The mask runs its fade-in only when it has a visible colour.
			mMaskView.startAnimation(AnimationUtils.loadAnimation(currContext, R.anim.fast_mask_in));
		}
	}

	/**
	 * 带动画关闭
	 */
	public void hide() {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * 立即关闭
	 */
	public void close() {
		if (mPopupWindow.isShowing()) {
			// The style is set to 0 and update() is called before dismiss, so no exit animation
			// plays; mAnimationStyle is kept for the next show.
			mPopupWindow.setAnimationStyle(0);
			mPopupWindow.update();
			mPopupWindow.dismiss();
		}
	}

	public boolean isShowing() {
		return mPopupWindow.isShowing();
	}

	public void setOnHideListener(OnHideListener listener) {
		mOnHideListener = listener;
	}
}

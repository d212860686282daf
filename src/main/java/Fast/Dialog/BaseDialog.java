/*
 * Wraps an Android Dialog whose content is a layout inflated once in the constructor, shown with a
 * transparent background, no decor padding and dimming behind it. The constructor builds the
 * dialog, creates the view helper, sets a tap-to-hide listener on the root view and calls the
 * _OnInit hook last. Because Java runs the superclass constructor before a subclass's field
 * initializers, an _OnInit override cannot rely on fields that the subclass initializes in their
 * declarations. Every show overload sends gravity, offsets and the stored size to the private
 * showAt, which writes them into the window attributes and then shows the dialog.
 */
package Fast.Dialog;

import Fast.Activity.BaseView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 弹出窗口的基类
 * 
 * 注意事项：
 * 【1】构造时载入布局到currView，再执行_OnInit()，派生类在_OnInit()中绑定控件；
 * 【2】点击布局根视图时关闭窗口，派生类可用currView.setOnClickListener(null)取消；
 * 【3】show的各个重载互不调用，派生类可以放心覆盖其中任意一个。
 */
public class BaseDialog {

	protected Context currContext;
	protected View currView;
	protected BaseView __;

	private Dialog mDialog;
	private int mWidth;
	private int mHeight;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param layoutResID：布局
	 * @param width：窗口宽度，可为LayoutParams.MATCH_PARENT、WRAP_CONTENT
	 * @param height：窗口高度
	 */
	public BaseDialog(Context context, int layoutResID, int width, int height) {
		currContext = context;
		mWidth = width;
		mHeight = height;

		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The view is inflated with a null parent, so the layout_width and layout_height of the
		// layout's root are not applied; the window size comes from mWidth and mHeight in showAt.
		currView = LayoutInflater.from(context).inflate(layoutResID, null);
		mDialog.setContentView(currView);

		Window window = mDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// With the decor padding cleared, a MATCH_PARENT size reaches the window edges.
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		__ = new BaseView(currView);

		// 点击背景关闭
		currView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});

		// This call comes after currView, __ and the background listener exist, so an override can
		// use them or replace the listener.
		_OnInit();
	}

	/**
	 * 初始化，在构造函数的最后执行
	 */
	public void _OnInit() {
	}

	/**
	 * 设置窗口进出动画
	 * 
	 * @param resID：BaseAnimationStyle中的样式
	 */
	public void setWindowAnimations(int resID) {
		mDialog.getWindow().setWindowAnimations(resID);
	}

	/**
	 * 设置背后变暗的程度，0为不变暗，1为全黑
	 */
	public void setWindowDimAmount(float amount) {
		mDialog.getWindow().setDimAmount(amount);
	}

	/**
	 * 居中显示
	 */
	public void show() {
		showAt(Gravity.CENTER, 0, 0);
	}

	/**
	 * 按对齐方式显示，如Gravity.BOTTOM
	 */
	public void show(int gravity) {
		showAt(gravity, 0, 0);
	}

	/**
	 * 按对齐方式显示，x、y为偏移
	 */
	public void show(int gravity, int x, int y) {
		showAt(gravity, x, y);
	}

	/**
	 * 在parent下方显示，x、y为相对parent左下角的偏移（gravity不使用）
	 */
	public void show(View parent, int gravity, int x, int y) {
		// Example: a parent at screen (100, 300) with height 50 and x = y = 0 puts the dialog's
		// top-left corner at (100, 350), just below the parent.
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		showAt(Gravity.LEFT | Gravity.TOP, location[0] + x, location[1] + parent.getHeight() + y);
	}

	private void showAt(int gravity, int x, int y) {
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Under the chosen gravity, x and y are offsets from that edge; width and height are
		// written again on every show.
		lp.gravity = gravity;
		lp.x = x;
		lp.y = y;
		lp.width = mWidth;
		lp.height = mHeight;
		window.setAttributes(lp);
		mDialog.show();
	}

	/**
	 * 关闭窗口，可再次show
	 */
	public void hide() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	public boolean isShowing() {
		return mDialog.isShowing();
	}
}

/*
 * Holds window enter/exit animation style resource ids as int constants, for the
 * setWindowAnimations methods of BaseDialog and BasePopupWindow; the class exposes only these
 * constants and is never instantiated.
 */
package Fast.Dialog;

import com.beltadex.R;

/**
 * 窗口进出动画样式
 * 
 * 用于BaseDialog、BasePopupWindow的setWindowAnimations。
 */
public final class BaseAnimationStyle {

	/**
	 * The private constructor keeps this a constant holder with no instances.
	 */
	private BaseAnimationStyle() {
	}

	/** 从底部进入 */
	public static final int Bottom_In = R.style.fast_dialog_basedialog_bottom_in;
	/** 从底部进入，向底部退出 */
	public static final int Bottom_In_Out = R.style.fast_dialog_basedialog_bottom_in_out;
	/** 从顶部进入 */
	public static final int Top_In = R.style.fast_dialog_basedialog_top_in;
	/** 从顶部进入，向顶部退出 */
	public static final int Top_In_Out = R.style.fast_dialog_basedialog_top_in_out;
	/** 从中心放大进入，缩小退出 */
	public static final int Center_In_Out = R.style.fast_dialog_basedialog_center_in_out;
	/** 从左边进入，向左边退出 */
	public static final int Left_In_Out = R.style.fast_dialog_basedialog_left_in_out;
	/** 从右边进入，向右边退出 */
	public static final int Right_In_Out = R.style.fast_dialog_basedialog_right_in_out;
}

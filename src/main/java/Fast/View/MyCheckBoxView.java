package Fast.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 自定义图片选框
 * 
 * 注意事项：
 * 【1】点击不会自动切换状态，由调用者在自己的点击事件中执行setCheckBoxToggle()；
 * 【2】默认为非选中状态。
 */
public class MyCheckBoxView extends ImageView {

	private int mOffResId = 0; // 非选中图片
	private int mOnResId = 0; // 选中图片
	private boolean mState = false; // 选中状态

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public MyCheckBoxView(Context context) {
		super(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public MyCheckBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置选框图片
	 * 
	 * @param offResId：非选中图片
	 * @param onResId：选中图片
	 */
	public void setCheckBoxResource(int offResId, int onResId) {
		mOffResId = offResId;
		mOnResId = onResId;
		refreshState();
	}

	/**
	 * 切换选中状态
	 */
	public void setCheckBoxToggle() {
		mState = !mState;
		refreshState();
	}

	/**
	 * 获取选中状态
	 * 
	 * @return false为非选中状态，true为选中状态
	 */
	public boolean getCheckBoxState() {
		return mState;
	}

	private void refreshState() {
		int resId = mState ? mOnResId : mOffResId;
		// A resource id of 0 means no image was set for this state. The current image is then kept
		// rather than cleared, so toggling before setCheckBoxResource changes only the state.
		if (resId != 0) {
			setImageResource(resId);
		}
	}
}

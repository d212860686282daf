/*
 * A thin static wrapper around AnimationUtils.loadAnimation, which inflates an animation resource
 * for the given context.
 */
package Fast.Helper;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * 动画工具
 */
public class AnimationHelper {

	/**
	 * 载入动画资源
	 * 
	 * @param context
	 * @param animResId：R.anim.xxx
	 */
	public static Animation loadAnimation(Context context, int animResId) {
		return AnimationUtils.loadAnimation(context, animResId);
	}
}

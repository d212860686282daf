/*
 * Wraps a content layout in a LoadingLayout frame and stacks two hidden, full-size white layers
 * above it. One layer shows a progress image and text. The other shows an error image, title and
 * description, and calls a retry listener when tapped. Each public show, hide and set method takes
 * a root view and finds the nearest wrapper breadth-first. It then toggles a layer or swaps its
 * contents, and does nothing if no wrapper is found, so newLayout must have placed the wrapper
 * inside that root first.
 */
package Fast.Activity;

import com.beltadex.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;

/*******************************************************************
 * 内容： Loading-Error-Content布局：把内容布局包在一个FrameLayout中，
 *       上面叠加"加载中"和"加载失败"两层，两层默认隐藏
 *******************************************************************/
public final class BaseLoading {

	/*
	 * 点击加载失败视图（重试）时回调
	 */
	public interface LayoutListener {
		/**
		 * Runs from the error layer's click handler on the UI thread, and only while the wrapper
		 * holds a non-null listener.
		 */
		void onClick();
	}

	/*
	 * 包装布局，记住自己的两层
	 */
	private static class LoadingLayout extends FrameLayout {
		/**
		 * Assigned by addLayers right after construction; the public methods reach the layers
		 * through these references, not by id.
		 */
		FrameLayout loadingLayer;
		FrameLayout errorLayer;
		ImageView loadingBar;
		/**
		 * Null until showErrorLayout runs; it is read at tap time, so each showErrorLayout
		 * replaces the callback a tap reaches.
		 */
		LayoutListener listener;

		LoadingLayout(Context context) {
			super(context);
		}
	}

	private BaseLoading() {
	}

	/***************************************************************************
	 * 新建布局
	 **************************************************************************/
	public static View newLayout(Context context, int layoutResID) {
		LoadingLayout layout = new LoadingLayout(context);
		// attachToRoot true adds the content as the wrapper's first child, so the layers added
		// afterwards are drawn above it.
		LayoutInflater.from(context).inflate(layoutResID, layout, true);
		addLayers(context, layout);
		return layout;
	}

	public static View newLayout(Context context, View view) {
		LoadingLayout layout = new LoadingLayout(context);
		// A view built in code without params fills the wrapper; params already set on the view
		// are kept.
		if (view.getLayoutParams() == null) {
			layout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			layout.addView(view);
		}
		addLayers(context, layout);
		return layout;
	}

	// 两层加在内容之后，显示在内容之上
	private static void addLayers(Context context, final LoadingLayout layout) {
		// 加载中
		layout.loadingLayer = newLayer(context, R.id.TAG_newLoadingLayout);
		LinearLayout loading = newDefaultLayout(context, R.id.TAG_newLoadingDefaultLayout);
		layout.loadingBar = new ImageView(context);
		// setLoadingAnimation animates this only if the resulting drawable is an
		// AnimationDrawable.
		layout.loadingBar.setImageResource(R.anim.fast_activity_baseloading_bar);
		loading.addView(layout.loadingBar);
		// The id lets showLoadingLayout replace this text later; 14 is a size in sp.
		loading.addView(newText(context, R.id.TAG_newLoadingDefaultText, R.string.newLoadingDefaultText, R.color.newLoadingDefaultTextColor, 14));
		layout.loadingLayer.addView(loading);
		layout.addView(layout.loadingLayer);

		// 加载失败，点击时重试
		layout.errorLayer = newLayer(context, R.id.TAG_newErrorLayout);
		LinearLayout error = newDefaultLayout(context, R.id.TAG_newErrorDefaultLayout);
		ImageView image = new ImageView(context);
		image.setId(R.id.TAG_newErrorDefaultImage);
		error.addView(image);
		error.addView(newText(context, R.id.TAG_newErrorDefaultTitle, R.string.newErrorDefaultTitle, R.color.newErrorDefaultTitleColor, 16));
		error.addView(newText(context, R.id.TAG_newErrorDefaultContent, R.string.newErrorDefaultContent, R.color.newErrorDefaultContentColor, 13));
		layout.errorLayer.addView(error);
		// The handler reads layout.listener at tap time instead of capturing one. With no listener
		// the tap does nothing, while the clickable layer still keeps the tap from reaching the
		// content.
		layout.errorLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (layout.listener != null) {
					layout.listener.onClick();
				}
			}
		});
		// Added last, so when both layers are visible the error layer is drawn on top.
		layout.addView(layout.errorLayer);
	}

	// 盖住内容并拦截点击的一层
	private static FrameLayout newLayer(Context context, int id) {
		FrameLayout layer = new FrameLayout(context);
		layer.setId(id);
		layer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The opaque background hides the content and the clickable flag consumes touches, so
		// nothing underneath responds while a layer is shown.
		layer.setBackgroundColor(Color.WHITE);
		layer.setClickable(true);
		layer.setVisibility(View.GONE);
		return layer;
	}

	/**
	 * Builds the default centered column; its id lets setCustomLayout hide it once a custom layout
	 * replaces it.
	 */
	private static LinearLayout newDefaultLayout(Context context, int id) {
		LinearLayout layout = new LinearLayout(context);
		layout.setId(id);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return layout;
	}

	private static TextView newText(Context context, int id, int textId, int colorId, int sp) {
		TextView text = new TextView(context);
		text.setId(id);
		text.setText(textId);
		text.setTextColor(context.getResources().getColor(colorId));
		text.setTextSize(sp);
		text.setGravity(Gravity.CENTER);
		// setPadding takes pixels, so the gap above the text changes with screen density.
		text.setPadding(0, 8, 0, 0);
		return text;
	}

	/*
	 * root是activity的DecorView或fragment的包装布局。按层次从浅到深找最近的包装布局，
	 * 不用深度优先的findViewById，否则会先找到activity内嵌fragment的包装布局
	 */
	private static LoadingLayout findLayout(View root) {
		LinkedList<View> queue = new LinkedList<View>();
		// A null root or a tree without a wrapper yields null, which every public method treats as
		// nothing to do.
		if (root != null) {
			queue.add(root);
		}
		while (!queue.isEmpty()) {
			View view = queue.removeFirst();
			if (view instanceof LoadingLayout) {
				return (LoadingLayout) view;
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					queue.add(group.getChildAt(i));
				}
			}
		}
		return null;
	}

	// 换上自定义布局，隐藏默认布局
	private static void setCustomLayout(Context context, FrameLayout layer, int defaultId, int customId, int layoutResID) {
		// Removing the earlier custom view keeps at most one custom child per layer, so repeated
		// calls replace it rather than stack views.
		View old = layer.findViewById(customId);
		if (old != null) {
			layer.removeView(old);
		}
		// With attachToRoot false, the XML root gets params from the layer but is not added yet,
		// so its id can be set before addView.
		View custom = LayoutInflater.from(context).inflate(layoutResID, layer, false);
		custom.setId(customId);
		layer.addView(custom);
		layer.findViewById(defaultId).setVisibility(View.GONE);
	}

	private static void setLoadingAnimation(LoadingLayout layout, boolean start) {
		Drawable drawable = layout.loadingBar.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			if (start) {
				((AnimationDrawable) drawable).start();
			} else {
				((AnimationDrawable) drawable).stop();
			}
		}
	}

	/***************************************************************************
	 * 加载中
	 **************************************************************************/
	public static void setLoadingLayout(Context context, View root, int layoutResID) {
		LoadingLayout layout = findLayout(root);
		if (layout != null) {
			setCustomLayout(context, layout.loadingLayer, R.id.TAG_newLoadingDefaultLayout, R.id.TAG_newLoadingCustomLayout, layoutResID);
		}
	}

	public static void showLoadingLayout(Context context, View root) {
		// Passes the default text explicitly, because an earlier call with custom text would
		// otherwise leave that text on the view.
		showLoadingLayout(context, root, context.getString(R.string.newLoadingDefaultText));
	}

	public static void showLoadingLayout(Context context, View root, String text) {
		LoadingLayout layout = findLayout(root);
		if (layout == null) {
			return;
		}
		((TextView) layout.loadingLayer.findViewById(R.id.TAG_newLoadingDefaultText)).setText(text);
		layout.loadingLayer.setVisibility(View.VISIBLE);
		setLoadingAnimation(layout, true);
	}

	public static void hideLoadingLayout(View root) {
		LoadingLayout layout = findLayout(root);
		if (layout != null) {
			// Stopped on hide so the animation does not keep running unseen.
			layout.loadingLayer.setVisibility(View.GONE);
			setLoadingAnimation(layout, false);
		}
	}

	/***************************************************************************
	 * 加载失败
	 **************************************************************************/
	public static void setErrorLayout(Context context, View root, int layoutResID) {
		LoadingLayout layout = findLayout(root);
		if (layout != null) {
			setCustomLayout(context, layout.errorLayer, R.id.TAG_newErrorDefaultLayout, R.id.TAG_newErrorCustomLayout, layoutResID);
		}
	}

	public static void showErrorLayout(Context context, View root, LayoutListener listener) {
		// Falls back to the bundled warning image and the default title and description strings.
		showErrorLayout(context, root, listener, R.drawable.fast_activity_baseloading_warning, context.getString(R.string.newErrorDefaultTitle),
				context.getString(R.string.newErrorDefaultContent));
	}

	/*
	 * imageResId：图片，text：标题，text2：说明
	 */
	public static void showErrorLayout(Context context, View root, LayoutListener listener, int imageResId, String text, String text2) {
		LoadingLayout layout = findLayout(root);
		if (layout == null) {
			return;
		}
		((ImageView) layout.errorLayer.findViewById(R.id.TAG_newErrorDefaultImage)).setImageResource(imageResId);
		((TextView) layout.errorLayer.findViewById(R.id.TAG_newErrorDefaultTitle)).setText(text);
		((TextView) layout.errorLayer.findViewById(R.id.TAG_newErrorDefaultContent)).setText(text2);
		// The last caller's listener is the one that every later tap reaches.
		layout.listener = listener;
		layout.errorLayer.setVisibility(View.VISIBLE);
	}

	public static void hideErrorLayout(View root) {
		LoadingLayout layout = findLayout(root);
		if (layout != null) {
			// The listener stays set after hiding and is only replaced by the next
			// showErrorLayout.
			layout.errorLayer.setVisibility(View.GONE);
		}
	}
}

/*
 * Wraps a root view and looks up or changes its descendants by id or by tag. Most operations come
 * as a pair. The overload without a view argument searches currView, and the other searches the
 * view it is given. All lookups funnel into get. Missing views and views of the wrong type are
 * skipped without error, and the setters return this so that calls can be chained.
 */
package Fast.Activity;

import Fast.jQuery.jQ;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseView 
{
	/**
	 * Default root for every overload without a view parameter; it is not null-checked, so a null
	 * root fails inside the lookup.
	 */
	public View currView;


	
	//构造函数
	public BaseView(View currView)
	{
		this.currView = currView;
	}
	
	
	
	//获得jQ
	public jQ jQuery(View view)
	{
		// A new jQ is made on each call, wrapping the given view rather than currView.
		return new jQ(view);
	}
	
	
		
	//通过ID获得控件
	public synchronized <T extends View> T get(int viewID)
	{
		return get(currView, viewID);
	}
	
	/**
	 * The cast is unchecked, so a mismatched T is not caught here; instead it throws
	 * ClassCastException where the caller assigns the result. Null comes back when nothing
	 * matches. The method is synchronized on this BaseView, so lookups from several threads run
	 * one at a time.
	 */
	public synchronized <T extends View> T get(View view, int viewID)
	{
		T t = (T) view.findViewById(viewID);
		return t;
	}	
	
	//通过Tag获得控件
	public synchronized <T extends View> T get(String viewTag)
	{
		return get(currView, viewTag);
	}
	
	public synchronized <T extends View> T get(View view, String viewTag)
	{
		// findViewWithTag compares tags with equals, so the string must match the view's tag
		// exactly.
		T t = (T) view.findViewWithTag(viewTag);
		return t;
	}
	
	
	
	//设置控件文本
	public BaseView setText(int viewID, String text)
	{
		return setText(currView, viewID, text);
	}
	
	public BaseView setText(View view, int viewID, String text)
	{
		View v = get(view, viewID);
		return setText(v, text);
	}
	
	public BaseView setText(String viewTag, String text)
	{
		return setText(currView, viewTag, text);
	}
	
	public BaseView setText(View view, String viewTag, String text)
	{
		View v = get(view, viewTag);
		return setText(v, text);
	}
	
	/**
	 * Anything that is not a TextView, null included, is ignored, so a wrong id or tag leaves the
	 * screen unchanged without an error.
	 */
	public BaseView setText(View view, String text)
	{
		if(view instanceof TextView)
			((TextView) view).setText(text);
		
		return this;
	}
	
	
	
	//获得控件文本
	public String getText(int viewID)
	{
		return getText(currView, viewID);
	}
	
	public String getText(View view, int viewID)
	{
		// An empty string rather than null is returned when the view is missing or is not a
		// TextView, such as the id of an ImageView.
		String retval = "";
		
		view = get(view, viewID);
		if(view != null && view instanceof TextView)
			retval = ((TextView) view).getText().toString();  
		
		return retval;
	}	
	
	public String getText(String viewTag)
	{
		return getText(currView, viewTag);
	}
	
	public String getText(View view, String viewTag)
	{
		String retval = "";
		
		view = get(view, viewTag);
		// instanceof is false for null, so this also covers the missing-view case without a
		// separate check.
		if(view instanceof TextView)
			retval = ((TextView) view).getText().toString();
		
		return retval;
	}
	
	
	
	//设置图片
	public BaseView setImageResource(int viewID, int resID)
	{
		return setImageResource(currView, viewID, resID);
	}
	
	public BaseView setImageResource(View view, int viewID, int resID)
	{
		// Non-image views and lookups that find nothing are skipped without error.
		view = get(view, viewID);
		if(view instanceof ImageView)
			((ImageView) view).setImageResource(resID);
		
		return this;
	}
	
	public BaseView setImageResource(String viewTag, int resID)
	{
		return setImageResource(currView, viewTag, resID);
	}
	
	public BaseView setImageResource(View view, String viewTag, int resID)
	{
		view = get(view, viewTag);
		if(view instanceof ImageView)
			((ImageView) view).setImageResource(resID);
		
		return this;
	}
	
	
	
	//设置图片
	public BaseView setImageDrawable(int viewID, Drawable drawable)
	{
		return setImageDrawable(currView, viewID, drawable);
	}
	
	public BaseView setImageDrawable(View view, int viewID, Drawable drawable)
	{
		view = get(view, viewID);
		if(view instanceof ImageView)
			((ImageView) view).setImageDrawable(drawable);
		
		return this;
	}
	
	public BaseView setImageDrawable(String viewTag, Drawable drawable)
	{
		return setImageDrawable(currView, viewTag, drawable);
	}
	
	public BaseView setImageDrawable(View view, String viewTag, Drawable drawable)
	{
		view = get(view, viewTag);
		if(view instanceof ImageView)
			((ImageView) view).setImageDrawable(drawable);
		
		return this;
	}
	
	
	
	//获得图片
	public ImageView getImage(int viewID)
	{
		return getImage(currView, viewID);
	}
	
	public ImageView getImage(View view, int viewID)
	{
		view = get(view, viewID);
		// Narrows the result to ImageView or null, so callers get null both when nothing matches
		// and when the match is another kind of view.
		view = (view instanceof ImageView) ? (ImageView) view : null;
		
		return (ImageView) view;
	}
	
	public ImageView getImage(String viewTag)
	{
		return getImage(currView, viewTag);
	}
	
	public ImageView getImage(View view, String viewTag)
	{
		view = get(view, viewTag);
		view = (view instanceof ImageView) ? (ImageView) view : null;
		
		return (ImageView) view;
	}
	
	
	
	//设置背景资源
	public BaseView setBackgroundResource(int viewID, int resID)
	{
		return setBackgroundResource(currView, viewID, resID);
	}
	
	public BaseView setBackgroundResource(View view, int viewID, int resID)
	{
		view = get(view, viewID);
		// Every view type accepts a background, so only the null check is needed here.
		if(view != null)
			view.setBackgroundResource(resID);
		
		return this;
	}
	
	public BaseView setBackgroundResource(String viewTag, int resID)
	{
		return setBackgroundResource(currView, viewTag, resID);
	}
	
	public BaseView setBackgroundResource(View view, String viewTag, int resID)
	{
		view = get(view, viewTag);
		if(view != null) view.setBackgroundResource(resID);
		
		return this;
	}
	
	
	//控件显示
	public BaseView show(int viewID)
	{
		return show(currView, viewID);
	}
	
	public BaseView show(View view, int viewID)
	{
		view = get(view, viewID);
		if(view != null)
			view.setVisibility(View.VISIBLE);
		
		return this;
	}
	
	public BaseView show(String viewTag)
	{
		return show(currView, viewTag);
	}
	
	public BaseView show(View view, String viewTag)
	{
		view = get(view, viewTag);
		if(view != null)
			view.setVisibility(View.VISIBLE);
		
		return this;
	}
	
	
	
	//控件隐藏
	public BaseView hide(int viewID)
	{
		return hide(currView, viewID);
	}
	
	public BaseView hide(View view, int viewID)
	{
		view = get(view, viewID);
		// GONE takes the view out of layout, so neighbouring views move into its space; hideIn
		// uses INVISIBLE instead, which keeps the space.
		if(view != null)
			view.setVisibility(View.GONE);
		
		return this;
	}	
	
	public BaseView hide(String viewTag)
	{
		return hide(currView, viewTag);
	}
	
	public BaseView hide(View view, String viewTag)
	{
		view = get(view, viewTag);
		if(view != null)
			view.setVisibility(View.GONE);
		
		return this;
	}
	
	
	
	//控件显示
	public BaseView show(int viewID, boolean visible)
	{
		return show(currView, viewID, visible);
	}
	
	public BaseView show(View view, int viewID, boolean visible)
	{
		view = get(view, viewID);
		// True gives VISIBLE and false gives GONE, matching show and hide rather than hideIn.
		if(view != null)
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		
		return this;
	}
	
	public BaseView show(String viewTag, boolean visible)
	{
		return show(currView, viewTag, visible);
	}
	
	public BaseView show(View view, String viewTag, boolean visible)
	{
		view = get(view, viewTag);
		if(view != null)
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		
		return this;
	}
	
	
	
	//控件隐藏
	public BaseView hideIn(int viewID)
	{
		return hideIn(currView, viewID);
	}
	
	public BaseView hideIn(View view, int viewID)
	{
		view = get(view, viewID);
		if(view != null)
			view.setVisibility(View.INVISIBLE);
		
		return this;
	}	
	
	public BaseView hideIn(String viewTag)
	{
		return hideIn(currView, viewTag);
	}
	
	public BaseView hideIn(View view, String viewTag)
	{
		view = get(view, viewTag);
		if(view != null)
			view.setVisibility(View.INVISIBLE);
		
		return this;
	}
}

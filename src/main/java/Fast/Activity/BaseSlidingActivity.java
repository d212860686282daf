/*
 * Base for screens with a slide-out side menu. onCreate hides the title bar and configures the
 * menu. It then builds the shared helpers and a BaseView over the window's decor view, and only
 * then hands off to the subclass through _OnInit. Each layout passed to setContentView is wrapped
 * by BaseLoading and has its fonts set by BaseFont. Resume, activity-result and back-key handling
 * run shared steps first and then the subclass hooks. currContext and the helpers are assigned in
 * onCreate, so the protected helpers only work after that point.
 */
package Fast.Activity;

import Fast.D3.OAuth.SinaWeibo;
import Fast.Helper.AlertHelper;
import Fast.Helper.AppHelper;
import Fast.Helper.ImageHelper;
import Fast.Helper.MobileHelper;
import Fast.Helper.ModelHepler;
import Fast.Helper.ResourceHelper;
import Fast.Helper.UtilHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.beltadex.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public abstract class BaseSlidingActivity extends SlidingFragmentActivity 
{
	//Private	
	private long exitTime = 0;
	/**
	 * When true, onKeyDown turns the back key into a two-press exit; it is false by default, so
	 * back behaves normally unless a subclass enables it.
	 */
	private boolean DbclickExit = false;
	private DisplayMetrics _displayMetrics;
	
	//Protected
	protected BaseView __;
	/**
	 * Set to this activity in onCreate and null before then, so helper calls made earlier would
	 * pass null through.
	 */
	protected Context currContext;
	protected View currView;
	protected SlidingMenu _slidingMenu;
	/**
	 * Pixel size of the display, filled in by _initHelper; both stay 0 until onCreate has run.
	 */
	protected int _screenWitdh = 0;
	protected int _screenHeight = 0;
	protected ModelHepler _viewBinding;
	protected ImageHelper _imageHelper;
	protected ResourceHelper _resourceHelper;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// This has to come before super.onCreate and before any content is set, since Android
		// refuses window features requested after content exists.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		currView = this.getWindow().getDecorView();
		currContext = this;
		
		// The menu comes from the superclass, which sets it up during super.onCreate, so this call
		// must follow that call.
		_initSlidingMenu();
		_initHelper();
		// Also called from onResume, so the static helpers are given this context again each time
		// the screen returns to the front.
		_resumeHelper();
		
		__ = new BaseView(currView);
		// Runs last, so the subclass finds the menu, the helpers, the screen size and __ already
		// set.
		_OnInit();
	}

	
	
	//初始化帮助函数
	private void _initHelper()
	{
		_viewBinding = new ModelHepler(currContext);
		_imageHelper = new ImageHelper(currContext);
		_resourceHelper = new ResourceHelper(currContext);
		
		//获得当前分辨率
		_displayMetrics = MobileHelper.getDisplayMetrics(currContext);
		_screenWitdh = _displayMetrics.widthPixels;
		_screenHeight = _displayMetrics.heightPixels;
	}
	
	//唤醒帮助函数
	private void _resumeHelper()
	{
		AppHelper.registerActivity(currContext);
		AlertHelper.register(currContext);
		UtilHelper.register(currContext);
	}
	
	//初始化侧滑菜单
	private void _initSlidingMenu()
	{
		_slidingMenu = getSlidingMenu();
		// Fixed values that do not use the measured screen size; the full-screen touch mode lets
		// the menu be dragged open from anywhere on the content.
		_slidingMenu.setBehindWidth(400);
		_slidingMenu.setShadowWidth(0);
		_slidingMenu.setShadowDrawable(R.drawable.fast_activity_baseslidingactivity_shadow);
		_slidingMenu.setBehindOffset(100);
		_slidingMenu.setFadeDegree(0.3f);
		_slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}
	
	//设置侧滑菜单
	public void setSlidingMenu(Fragment menu)
	{
		// The frame layout goes behind first so the fragment has a frame_menu container to go
		// into; commit is asynchronous, so the fragment is attached on a later main-loop pass, not
		// when this returns.
		setBehindContentView(R.layout.fast_activity_baseslidingactivity_frame_menu);
        FragmentTransaction transaction = this.getSupportFragmentManager()
			.beginTransaction();
        transaction.replace(R.id.frame_menu, menu);
		transaction.commit();
		setSlidingActionBarEnabled(false);
	}
	
	
	
	
	@Override
	public void setContentView(int layoutResID)
	{
		// The layout is wrapped by BaseLoading before it reaches the window. Afterwards BaseFont
		// is applied to everything under android.R.id.content. This relies on currContext, so it
		// should be called after onCreate has assigned it, for example from _OnInit.
		super.setContentView(BaseLoading.newLayout(currContext, layoutResID));
		
		ViewGroup view = (ViewGroup) currView.findViewById(android.R.id.content);
		new BaseFont(currContext, view).initSystemFont();
	}	
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		// Same wrap-then-font sequence as the resource overload, with the given layout params
		// applied to the wrapper.
		super.setContentView(BaseLoading.newLayout(currContext, view), params);	

		ViewGroup viewGroup = (ViewGroup) currView.findViewById(android.R.id.content);
		new BaseFont(currContext, viewGroup).initSystemFont();
	}

	@Override
	public void setContentView(View view) 
	{
		super.setContentView(BaseLoading.newLayout(currContext, view));
		
		ViewGroup viewGroup = (ViewGroup) currView.findViewById(android.R.id.content);
		new BaseFont(currContext, viewGroup).initSystemFont();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        super.onActivityResult(requestCode, resultCode, data);       
        // Every result goes to the Sina Weibo callback first and then to the subclass hook,
        // whatever the request code.
        SinaWeibo.authorizeCallBack(requestCode, resultCode, data);
        _OnActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		_resumeHelper();
		_OnResume();
	}	
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Stops work queued through _imageHelper once the screen is destroyed.
		_imageHelper.cancelTasks();
	}

	
	
	//设置加载布局
	protected void setLoadingLayout(int layoutResID)
	{
		// All the loading and error methods below give BaseLoading the window's decor view
		// together with the context.
		BaseLoading.setLoadingLayout(currContext, currView, layoutResID);
	}
		
	//显示加载布局
	protected void showLoadingLayout()
	{
		BaseLoading.showLoadingLayout(currContext, currView);
	}	
	
	//显示加载布局
	protected void showLoadingLayout(String message)
	{
		BaseLoading.showLoadingLayout(currContext, currView, message);
	}
	
	//隐藏加载布局
	protected void hideLoadingLayout()
	{
		BaseLoading.hideLoadingLayout(currView);
	}
	
	//设置错误布局
	protected void setErrorLayout(int layoutResID)
	{
		BaseLoading.setErrorLayout(currContext, currView, layoutResID);
	}
	
	//显示错误布局
	protected void showErrorLayout(BaseLoading.LayoutListener layoutListener)
	{
		BaseLoading.showErrorLayout(currContext, currView, layoutListener);
	}
		
	//显示错误布局
	protected void showErrorLayout(BaseLoading.LayoutListener layoutListener, int resID, String description, String button)
	{
		BaseLoading.showErrorLayout(currContext, currView, layoutListener, resID, description, button);
	}
	
	//隐藏错误布局
	protected void hideErrorLayout()
	{
		BaseLoading.hideErrorLayout(currView);
	}

	
	
    protected void showToast(String message)
    {
		UtilHelper.showToast(message);
    }
	    
	protected void showToast(Context context, String message)
	{
		UtilHelper.showToast(context, message);
	}
	
	protected void showProgrssDialog(String message)
	{
		UtilHelper.showProgrssDialog(message);
	}
	
	protected void showProgrssDialog(Context context, String message)
	{
		UtilHelper.showProgrssDialog(context, message);
	}

	protected void hideProgressDialog()
	{
		UtilHelper.hideProgressDialog();
	}
	
	protected void showLogDebug(String tag, String message)
	{
		UtilHelper.showLogDebug(tag, message);
	}
	
	protected void showLogError(String tag, String message)
	{
		UtilHelper.showLogError(tag, message);
	}

	
	
	protected void startActivity(Class<?> clss)
	{
		Intent cIntent = new Intent();
		cIntent.setClass(currContext, clss);	
		super.startActivity(cIntent);
	}

	protected void startActivity(Class<?> clss, Bundle extras)
	{
		Intent cIntent = new Intent();
		cIntent.setClass(currContext, clss);
		// Null extras are allowed and simply skipped.
		if (extras != null)
			cIntent.putExtras(extras);	
		super.startActivity(cIntent);
	}
	
	public void startActivityForResult(Class<?> clss, Bundle extras, int requestCode)
	{
		Intent cIntent = new Intent();	
		cIntent.setClass(currContext, clss);
		if (extras != null)
			cIntent.putExtras(extras);	
		super.startActivityForResult(cIntent, requestCode);
	}

	
	public void setDbclickExitApp(boolean dbclickExit)
	{
		DbclickExit = dbclickExit;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) 
	{
		// Only back-key presses are intercepted, and only when double-press exit is on; any other
		// key goes to the superclass unchanged.
		if (DbclickExit && keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) 
		{
	        // Two presses within 2000 ms exit. With exitTime at 10000, a press at 11500 gives 1500
	        // and exits. A press at 12500 gives 2500, shows the prompt and moves exitTime to
	        // 12500. Since exitTime starts at 0, the first press always shows the prompt.
	        if(System.currentTimeMillis() - exitTime > 2000) 
	        {
	        	UtilHelper.showToast("再按一次退出程序");
	            exitTime = System.currentTimeMillis();
	        } 
	        else 
	        {
	        	AppHelper.exitActivity(this);
	        }

	        // The back event is consumed in both branches, so the default back handling never
	        // finishes the activity while this mode is on.
	        return true;
	    } 
		else 
		{
	        return super.onKeyDown(keyCode, keyEvent);
	    }
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Activity.onTouchEvent only receives touches that no view consumed, so tapping empty
		// space closes the soft keyboard.
		MobileHelper.hideSoftInput(currContext);
		return super.onTouchEvent(event);
	}
    
    
    
    
    //由子类实现
    protected abstract void _OnInit();
    /**
     * _OnInit runs at the end of onCreate, _OnResume after each onResume re-registers the helpers,
     * and _OnActivityResult after the Sina Weibo callback.
     */
    protected abstract void _OnResume();
    protected abstract void _OnActivityResult(int requestCode, int resultCode, Intent intent);
    
}

/*
 * Supplies the shared base for the app's screens. onCreate removes the title bar, keeps the
 * window's decor view and context, builds the per-screen helpers and screen size, registers the
 * screen with the global helpers, and only then calls the subclass's _OnInit. Each setContentView
 * variant wraps the layout through BaseLoading and runs BaseFont over the content view. The
 * loading and error shortcuts work on that wrapped layout through the decor view. Lifecycle
 * callbacks do the shared work first and then forward to the abstract _OnResume and
 * _OnActivityResult hooks. The back key can be switched to a press-twice-to-exit mode.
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

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/*******************************************************************
 * 内容： Activity的基础类
 *******************************************************************/
@SuppressLint("Registered")
public abstract class BaseActivity extends FragmentActivity{

	// Context协助
	protected Context currContext;
	// View协助
	protected View currView;
	/**
	 * Wraps the decor view in a BaseView. It is set in onCreate, so it is null before that.
	 */
	protected BaseView __;

	// 本地资源协助
	protected ResourceHelper _resourceHelper;
	// 列表视图协助
	protected ModelHepler _viewBinding;
	// 图片地址协助
	protected ImageHelper _imageHelper;

	/**
	 * Time in milliseconds of the last back press that showed the exit toast. Because it starts at
	 * 0, the first press always shows the toast.
	 */
	private long exitTime = 0;
	/**
	 * Off by default, so the back key behaves normally until setDbclickExitApp(true) is called.
	 */
	private boolean DbclickExit = false;

	// 显示尺寸
	private DisplayMetrics _displayMetrics;
	/**
	 * Pixel sizes copied once from the display metrics in onCreate. This class never updates them
	 * afterwards.
	 */
	protected int _screenWitdh = 0;
	protected int _screenHeight = 0;
	
	/***************************************************************************
	 * 纯虚方法实现，具体派生类要实现的函数
	 **************************************************************************/
	/*
	 *  初始化时执行
	 */
	protected abstract void _OnInit();

	/*
	 *  被回调时执行
	 */
	protected abstract void _OnActivityResult(int requestCode, int resultCode, Intent data);

	/*
	 *  当布局被修改并激活时执行
	 */
	protected abstract void _OnResume();

	/**
	 * The order matters here. requestWindowFeature has to come before any content is added, which
	 * is why it precedes super.onCreate. The decor view is read only after super.onCreate has run.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//去标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		//获得当前窗体根节点
		currView = this.getWindow().getDecorView();
		currContext = this;

		//动态加载
		__ = new BaseView(currView);
		this._initHelper();
		// Helpers are registered both here and in onResume, so a newly created activity is
		// registered twice; BaseApplication keeps it in its activity list only once.
		this._resumeHelper();
		// Runs last, so the subclass can already use the helpers, the screen sizes and __. A
		// setContentView call made from here goes through the overrides below.
		this._OnInit();
	}

	/**
	 * Overridden without calling super, so neither the activity nor its views write anything into
	 * outState.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 不保存任何状态
	}

	/*
	 * 初始化Helper
	 */
	private void _initHelper(){
		// Each activity gets its own helper instances bound to itself. _imageHelper is the one
		// whose tasks onDestroy cancels.
		this._viewBinding = new ModelHepler(currContext);
		this._imageHelper = new ImageHelper(currContext);
		this._resourceHelper = new ResourceHelper(currContext);
		this._displayMetrics = MobileHelper.getDisplayMetrics(this.currContext);
		this._screenWitdh = this._displayMetrics.widthPixels;
		this._screenHeight = this._displayMetrics.heightPixels;
	}
	/*
	 * 激活Helper
	 */
	private void _resumeHelper(){
		// Because this runs on every resume, the current screen's context is passed to the global
		// helpers again each time the screen returns to the front.
		AppHelper.registerActivity(currContext);
		AlertHelper.register(currContext);
		UtilHelper.register(currContext);
	}


	/***************************************************************************
	 * 重写layout，添加了对Loading-Error-Content布局的支持
	 **************************************************************************/	
	@Override
	public void setContentView(int layoutResID) {
		// The resource is first wrapped by BaseLoading.newLayout. BaseFont then walks
		// android.R.id.content, so the font reaches the wrapper and everything inside it.
		super.setContentView(BaseLoading.newLayout(currContext, layoutResID));
		ViewGroup mContent = (ViewGroup) this.currView.findViewById(android.R.id.content);
		new BaseFont(currContext, mContent).initSystemFont();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// The params apply to the wrapper returned by BaseLoading, not directly to view.
		super.setContentView(BaseLoading.newLayout(currContext,view), params);
		ViewGroup mContent = (ViewGroup)this.currView.findViewById(android.R.id.content);
		new BaseFont(currContext, mContent).initSystemFont();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(BaseLoading.newLayout(currContext, view));
		ViewGroup mContent = (ViewGroup)this.currView.findViewById(android.R.id.content);
		new BaseFont(currContext, mContent).initSystemFont();
	}

	/***************************************************************************
	 * 激活事件，关闭事件
	 **************************************************************************/	
	@Override   
	public void onActivityResult(int requestCode, int resultCode, Intent data){ 
		// super runs first so the FragmentActivity can route results to its fragments. SinaWeibo
		// then sees every result whatever its request code, and the subclass hook runs last.
		super.onActivityResult(requestCode, resultCode, data);  
		// 新浪微博
		SinaWeibo.authorizeCallBack(requestCode, resultCode, data);
		this._OnActivityResult(requestCode, resultCode, data);
	} 

	@Override
	protected void onResume() {
		// The helpers are registered again before _OnResume, so the subclass can rely on them
		// pointing at this screen.
		super.onResume();
		this._resumeHelper();
		this._OnResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels this screen's image tasks once it is destroyed.
		this._imageHelper.cancelTasks();
	}

	/***************************************************************************
	 * 显示加载中，加载错误和正常情况下的布局
	 **************************************************************************/	
	// 设置加载中的试图
	protected void setLoadingLayout(int layoutResID){
		// These shortcuts pass BaseLoading the whole decor view rather than the content view.
		BaseLoading.setLoadingLayout(currContext, currView, layoutResID);
	}

	// 显示加载中视图
	protected void showLoadingLayout(){
		BaseLoading.showLoadingLayout(currContext, currView);
	}

	// 显示加载中视图
	protected void showLoadingLayout(String text){
		BaseLoading.showLoadingLayout(currContext, currView, text);
	}

	// 关闭加载中视图
	protected void hideLoadingLayout(){
		BaseLoading.hideLoadingLayout(currView);
	}

	// 设置加载失败视图
	protected void setErrorLayout(int layoutResID){
		BaseLoading.setErrorLayout(currContext, currView, layoutResID);
	}

	// 显示加载失败视图
	protected void showErrorLayout(BaseLoading.LayoutListener mLayoutListener){
		BaseLoading.showErrorLayout(currContext, currView, mLayoutListener);
	}

	// 显示加载失败视图
	protected void showErrorLayout(BaseLoading.LayoutListener mLayoutListener, int _errorImageId, String _errorText, String _errorDtText){
		BaseLoading.showErrorLayout(currContext, currView, mLayoutListener, _errorImageId, _errorText, _errorDtText);
	}

	// 关闭加载失败视图
	protected void hideErrorLayout(){
		BaseLoading.hideErrorLayout(currView);
	}

	/***************************************************************************
	 * 常用快捷方法库
	 **************************************************************************/	
	/*
	 *显示Toast 
	 */
	protected void showToast(String message) {
		UtilHelper.showToast(message);
	}
	protected void showToast(Context context, String message) {
		UtilHelper.showToast(context, message);
	}

	/*
	 *显示 ProgrssDialog 
	 */
	protected void showProgrssDialog(String message) {
		UtilHelper.showProgrssDialog(message);
	}
	protected void showProgrssDialog(Context context, String message) {
		UtilHelper.showProgrssDialog(context, message);
	}
	/*
	 *隐藏 ProgrssDialog 
	 */
	protected void hideProgressDialog() {
		UtilHelper.hideProgressDialog();
	}
	/*
	 *显示日志 
	 */
	protected void showLogDebug(String tag, String msg) {
		UtilHelper.showLogDebug(tag, msg);
	}
	protected void showLogError(String tag, String msg) {
		UtilHelper.showLogError(tag, msg);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/*
	 * 新建一个activity
	 */
	protected void startActivity(Class<?> clss) {
		// Builds an explicit intent for the given class, with no extras.
		Intent intent = new Intent();
		intent.setClass(currContext, clss);
		super.startActivity(intent);
	}

	protected void startActivity(Class<?> clss, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(currContext, clss);
		// A null bundle is accepted and simply starts the activity without extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		super.startActivity(intent);
	}

	/**
	 * The result comes back through onActivityResult, and then _OnActivityResult, with the same
	 * requestCode.
	 */
	public void startActivityForResult(Class<?> clss, Bundle bundle, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(currContext, clss);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		super.startActivityForResult(intent, requestCode);
	}

	/*
	 * 双击退出设置
	 */
	public void setDbclickExitApp(boolean dbclickExit){
		this.DbclickExit = dbclickExit;
	}

	/*
	 * 返回键被按下处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the double-press mode is on, every back key is consumed here. All other keys, and
		// the back key when the mode is off, go to the default handling.
		boolean flag = false;
		if(this.DbclickExit){
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
				// Example: a press at 10000 ms shows the toast and stores 10000. The next press at
				// 11500 ms gives a gap of 1500, which is not over 2000, so the app exits. A press
				// at 12500 ms instead gives 2500, so the toast shows again and the timer resets.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					UtilHelper.showToast("再按一次退出程序");
					exitTime = System.currentTimeMillis();
				} else {
					// The second press inside the window hands this activity to
					// AppHelper.exitActivity.
					AppHelper.exitActivity(this);
				}
				flag = true;
			}else{
				flag = super.onKeyDown(keyCode, event);
			}
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Activity.onTouchEvent only receives touches that no view consumed, so tapping empty space
	 * hides the keyboard before the default handling.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//每个Activity的点击事件，会自动触发隐藏输入键盘事件
		MobileHelper.hideSoftInput(currContext);
		return super.onTouchEvent(event);
	}
}

/*
 * Gives fragments a shared setup that is built once per instance. The first onCreateView builds
 * the layout from _InLayoutId through BaseLoading, creates the helpers, registers the host
 * activity with the global helpers, applies fonts and calls _OnInit. The view is kept in currView
 * and returned again on later onCreateView calls. onDestroyView detaches it from its old parent so
 * it can be added again. onResume repeats the registration and calls _OnResume once that first
 * setup has run, and the loading, error, toast and navigation shortcuts match BaseActivity's.
 */
package Fast.Activity;

import Fast.Helper.AlertHelper;
import Fast.Helper.AppHelper;
import Fast.Helper.ImageHelper;
import Fast.Helper.LogHelper;
import Fast.Helper.MobileHelper;
import Fast.Helper.ModelHepler;
import Fast.Helper.ResourceHelper;
import Fast.Helper.UtilHelper;
import Fast.View.MyScrollableHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/*******************************************************************
 * 内容： Fragment的基础类
 *******************************************************************/
public abstract class BaseFragment extends Fragment implements View.OnTouchListener, MyScrollableHelper.ScrollableContainer{

	public abstract void _OnInit(View currView);
	/**
	 * Not called anywhere in this class.
	 */
	public abstract void _OnRefresh();
	/**
	 * Read only in the first onCreateView, because the built view is reused after that.
	 */
	public abstract int _InLayoutId();
	public abstract void _OnResume();

	private final String TAG = "BaseFragment";
	/**
	 * The subclass's simple name, used only to tag the lifecycle log lines.
	 */
	private final String name = this.getClass().getSimpleName();

	/**
	 * Cached root view. While it is non-null, onCreateView skips all setup.
	 */
	protected View currView = null;
	protected Context currContext = null;
	protected BaseView __ = null;

	// 图片地址协助
	protected ImageHelper _imageHelper;
	// 本地资源协助
	protected ResourceHelper _resourceHelper;
	// 列表视图协助
	protected ModelHepler _viewBinding;

	// 显示尺寸
	private DisplayMetrics _displayMetrics;
	/**
	 * Pixel sizes copied once, during the first onCreateView.
	 */
	protected int _screenWitdh = 0;
	protected int _screenHeight = 0;
	// 延时操作
	private final int _delayed_time = 500;
	// 是否已经初始化
	protected boolean _isHasInitOnce = false;
	// 消息处理
	private Handler _mHandler = new Handler();

	/**
	 * A public no-argument constructor lets the framework recreate the fragment.
	 */
	public BaseFragment() {
	}

	// 绑定
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	// 初始化
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (currView == null) {
			// 创建View
			LogHelper.d(TAG, name + "----------------onCreateView");
			// The host activity at first creation. It is not updated if the fragment is later
			// attached to another activity.
			currContext = this.getActivity();
			currView = BaseLoading.newLayout(currContext, this._InLayoutId());
			currView.setOnTouchListener(this);
			this._initHelper();
			// Registers the host activity, not the fragment, with the global helpers.
			this._resumeHelper();
			__ = new BaseView(currView);
			new BaseFont(this.currContext, currView).initSystemFont();
			// Set before _OnInit, so onResume's guard already passes on the resume that follows
			// the first view creation.
			_isHasInitOnce = true;
			this._OnInit(currView);
		}
		return currView;
	}
	/*
	 * 初始化Helper
	 */
	private void _initHelper(){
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
		AppHelper.registerActivity(this.currContext);
		AlertHelper.register(this.currContext);
		UtilHelper.register(currContext);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A resume before the first view creation skips both steps, because currContext and the
		// helpers do not exist yet.
		if(this._isHasInitOnce){
			this._resumeHelper();
			this._OnResume();			
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This relies on _imageHelper having been created by the first onCreateView. The same
		// helper is reused if the cached view is shown again.
		_imageHelper.cancelTasks();
		if (currView != null) {
			LogHelper.d(TAG, name + "----------------onDestroyView");
			ViewGroup parent = (ViewGroup) currView.getParent();
			// The cached view is detached from its old container, so the next onCreateView can
			// hand it to a new parent. A view that has no parent at this point is left as it is.
			if (parent != null) {
				parent.removeView(currView);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A null token removes every pending callback and message posted to this handler.
		this._mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/***************************************************************************
	 * 触摸Fragment视图时自动隐藏输入法
	 **************************************************************************/	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes touches that reach the root view itself. Touches already handled
		// by child views never arrive here.
		MobileHelper.hideSoftInput(this.currContext);
		return true;
	}

	@Override
	public View getScrollableView() {
		// The base returns no view. Subclasses can override this to give MyScrollableHelper a view
		// that scrolls.
		return null;
	}

	/***************************************************************************
	 * 显示加载中，加载错误和正常情况下的布局
	 **************************************************************************/	
	// 设置加载中的试图
	protected void setLoadingLayout(int layoutResID){
		// The fragment's shortcuts work on its own root view, not on the activity window.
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

	/*
	 * 新建一个activity
	 */
	protected void startActivity(Class<?> clss) {
		// Goes through Fragment.startActivity, so the fragment must be attached to an activity.
		Intent intent = new Intent();
		intent.setClass(currContext, clss);
		super.startActivity(intent);
	}

	protected void startActivity(Class<?> clss, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(currContext, clss);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		super.startActivity(intent);
	}

	/**
	 * Because this uses Fragment.startActivityForResult, the result is delivered to this
	 * fragment's onActivityResult.
	 */
	public void startActivityForResult(Class<?> clss, Bundle bundle, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(currContext, clss);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		super.startActivityForResult(intent, requestCode);
	}

}

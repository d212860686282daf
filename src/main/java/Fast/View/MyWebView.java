package Fast.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页控件
 * 
 * 开启JavaScript，页面内的链接在本控件中打开，不跳转到外部浏览器。
 */
public class MyWebView extends WebView {

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public MyWebView(Context context) {
		super(context);
		initThis();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initThis();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initThis() {
		if (isInEditMode()) {
			return;
		}
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// 设置了WebViewClient后链接在本控件中加载
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
		setWebChromeClient(new WebChromeClient());
	}
}

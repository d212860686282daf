/*
 * Shows a web page in a MyWebView. The URL is built in the constructor and loaded in _OnInit.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseFragment;
import Fast.View.MyWebView;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;

@SuppressLint("ValidFragment")
public class Mine_Goods_Xiangqing_Jieshao extends BaseFragment {
    String URL;
    
	public Mine_Goods_Xiangqing_Jieshao(String url) {
		// The base url and the given path are joined with no separator added between them.
		this.URL=CommonUtily.url+url;
		Log.d("网站", "网站="+URL);
	}
	
	@Override 
	public int _InLayoutId() {
		return R.layout.mine_goods_xiangqing_jieshao;
	}

	@Override
	public void _OnInit(View rootView) {
		MyWebView myWebView = (MyWebView)__.get(R.id.webViewID);
		myWebView.loadUrl(URL);
	}

	@Override
	public void _OnRefresh() {

	}

	@Override
	public void _OnResume() {

	}

}

/*
 * Displays one web page inside the app, titled and addressed by the extras of the launching
 * intent, with a back button that closes the screen.
 */
package com.zalvalio.chijiet_Home;

import Fast.Activity.BaseActivity;
import Fast.View.MyWebView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;

public class Home_WebView extends BaseActivity
{

	private MyWebView mywebview;
	@Override
	protected void _OnInit()
	{
		super.setContentView(R.layout.webview);
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		// The launching intent must carry extras; both list screens put the page path under this
		// key.
		final String url=bundle.getString("网址");
		String title=bundle.getString("title");
		__.setText(com.beltadex.amap.R.id.title, title);
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		mywebview=(MyWebView) __.get(R.id.webViewID);
		// The base URL is prefixed here, so the extra must be a path relative to the server.
		mywebview.loadUrl(CommonUtily.url+url);
	}

	@Override
	protected void _OnResume()
	{
		
	}
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
}

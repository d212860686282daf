/*
 * Shows the conversation screen: it sets the layout and the title 会话, and the left header button
 * closes the activity; the result and resume hooks do nothing.
 */
package com.zalvalio.chijiet_ZiXun;

import Fast.Activity.BaseActivity;

import android.content.Intent;
import android.view.View;

import com.zalvalio.chijiet1.R;

/**
 * 会话
 *
 */
public class Zixun_Huihua extends BaseActivity {
	@Override
	protected void _OnInit() {
		setContentView(R.layout.zixun_huihua);
		__.setText(com.beltadex.amap.R.id.title,"会话");
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			finish();
		}});

	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	@Override
	protected void _OnResume() {
		
	}
}

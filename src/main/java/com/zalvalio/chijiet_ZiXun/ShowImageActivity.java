package com.zalvalio.chijiet_ZiXun;

import Fast.Activity.BaseActivity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.zalvalio.chijiet1.R;

/**
 * One picture on the whole screen; the extra "imgUrl" is its complete address. A tap closes it.
 */
public class ShowImageActivity extends BaseActivity {

	@Override
	protected void _OnInit() {
		setContentView(R.layout.activity_show_image);
		// imgUrl is used as given, without the CommonUtily.url prefix that list images get.
		_imageHelper.displayImage((ImageView) __.get(R.id.imageView1), getIntent().getStringExtra("imgUrl"));
		// Tapping anywhere on the picture closes the screen.
		__.get(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void _OnResume() {

	}
}

/*
 * Edits the user's real name and returns it to the caller. The current name arrives in the
 * "fullname" extra and the cursor is placed at its end. The save button sends the edited text back
 * under the same key with result code 3 and then closes, while the back button closes without
 * setting a result.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zalvalio.chijiet1.R;

public class Mine_FullName extends BaseActivity {
	private EditText et;
	@Override
	protected void _OnInit() {
		setContentView(R.layout.mine_nikename);
		__.setText(com.beltadex.amap.R.id.title, "真实姓名");
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//接收传值
		String name = getIntent().getStringExtra("fullname");
		__.setText(R.id.et_nikename, name);
		et = (EditText) findViewById(R.id.et_nikename);
		et.setSelection(et.getText().length());
		
		// 响应保存按钮
		__.get(com.beltadex.R.id.right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				//传值
				Intent resultIntent = new Intent();
				resultIntent.putExtra("fullname", __.getText(R.id.et_nikename));
				setResult(3, resultIntent);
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

/*
 * Shows the password-recovery screen with its title set and a back button that closes it; no other
 * behavior is wired up.
 */
package com.zalvalio.chijiet1;

import Fast.Activity.BaseActivity;

import android.content.Intent;
import android.view.View;

public class ForgetPasswordActivity extends BaseActivity {
	@Override
	protected void _OnActivityResult(int arg0, int arg1, Intent arg2) {
		
	}
	
	@Override
	protected void _OnInit() {
		setContentView(R.layout.forgetpassword);
		__.setText(R.id.title, "找回密码");
		__.get(R.id.left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void _OnResume() {
		
	}
}

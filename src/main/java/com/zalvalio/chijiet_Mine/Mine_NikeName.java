/*
 * Edits the nickname. The field opens filled with the nikename extra and the cursor at the end,
 * and the right-hand button returns the edited text as nikename with result code 2, which the
 * profile screen matches on.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zalvalio.chijiet1.R;

public class Mine_NikeName extends BaseActivity {

    private EditText et;

    @Override
    protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void _OnInit() {
        setContentView(R.layout.mine_nikename);
        __.setText(R.id.title,"用户昵称");
        __.get(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes without setting a result, so the caller's nickname field stays as it
                // was.
                finish();
            }
        });
        String nikename = getIntent().getStringExtra("nikename");
        __.setText(R.id.et_nikename,nikename);
        //光标设置到末尾
        et=(EditText) findViewById(R.id.et_nikename);
        // The cursor moves to the end so that typing continues after the existing name.
        et.setSelection(et.getText().length());
        __.get(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("nikename",__.getText(R.id.et_nikename));//回传的值
                setResult(2,resultIntent);//回传resultCode=2
                finish();
            }
        });
    }

    @Override
    protected void _OnResume() {

    }
}

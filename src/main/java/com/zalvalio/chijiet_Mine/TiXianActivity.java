/*
 * Offers two ways to withdraw. It reads the amount string "sum" from the launching extras and
 * forwards it unchanged to either the Alipay or the bank-card withdrawal screen, closing itself
 * after starting either one.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvalio.chijiet1.R;

/**
 * 选择提现方式
 */
public class TiXianActivity extends BaseActivity implements View.OnClickListener {

    private String sum;

    @Override
    protected void _OnInit() {
        setContentView(R.layout.tixian);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // If the intent has no extras, getExtras returns null and this line throws.
        sum = bundle.getString("sum");
        __.setText(com.beltadex.amap.R.id.title, "提现");

        __.get(R.id.tv_zfb).setOnClickListener(this);
        __.get(R.id.tv_yhk).setOnClickListener(this);
        __.get(com.beltadex.R.id.left).setOnClickListener(this);
    }

    @Override
    protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void _OnResume() {

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // One listener serves all three views and dispatches on the clicked view's id.
        switch (v.getId()) {
            case com.beltadex.R.id.left:
                this.finish();
                break;
            case R.id.tv_zfb:
                intent = new Intent(this, Mine_Zfb_Tixian.class);
                intent.putExtra("sum",sum);
                startActivity(intent);
                // Finishing after startActivity removes this chooser from the back stack, so going
                // back from the next screen skips it.
                finish();
                break;
            case R.id.tv_yhk:
                intent = new Intent(this, Mine_yhk_Tixian.class);
                intent.putExtra("sum",sum);
                startActivity(intent);
                finish();
                break;
        }
    }
}

/*
 * Collects bank, cardholder, card number and amount for a bank-card withdrawal, checks that each
 * field is non-empty, then posts a withdrawal request with the stored user credentials. _OnInit
 * binds the views and shows the balance passed in by the caller. onClick either closes the screen
 * or validates the fields and calls tiXian. The server reply only drives a toast, and the
 * listener's finish callback closes the activity.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;
import Fast.Helper.JsonHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

public class Mine_yhk_Tixian extends BaseActivity implements View.OnClickListener {
    /**
     * Balance text handed in by the launching screen; it is only displayed and never compared with
     * the entered amount.
     */
    private String sum;

    private EditText mEtYhkName,mEtYhkFullName,mEtYhkZh,mEtYhkJine;

    @Override
    protected void _OnActivityResult(int arg0, int arg1, Intent arg2) {
    }
    @Override
    protected void _OnInit() {
        setContentView(R.layout.chijie_mine_yhk_tixian);
        // The launching intent must carry extras, since getExtras() is dereferenced directly; a
        // missing "sum" key yields null, which the label would render as "null" before the unit.
        sum = getIntent().getExtras().getString("sum");
        mEtYhkName = (EditText) __.get(R.id.et_yhk_name);
        mEtYhkFullName = (EditText) __.get(R.id.et_yhk_fullname);
        mEtYhkZh = (EditText) __.get(R.id.et_yhk_kahao);
        mEtYhkJine = (EditText) __.get(R.id.et_yhk_jine);
        __.get(R.id.bt_tixian_yhk).setOnClickListener(this);
        __.setText(com.beltadex.amap.R.id.title,"银行卡");
        __.setText(R.id.tv_mine_yhk_amt,sum+"元");
        __.get(com.beltadex.R.id.left).setOnClickListener(this);
    }

    @Override
    protected void _OnResume() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.beltadex.R.id.left:
                finish();
                break;
            case R.id.bt_tixian_yhk:
                // Checks run in field order and stop at the first empty one, so each tap shows at
                // most one prompt.
                if (TextUtils.isEmpty(mEtYhkName.getText().toString())){
                    showToast("请填写银行");
                }else if (TextUtils.isEmpty(mEtYhkFullName.getText().toString())){
                    showToast("请填写持卡人姓名");
                }else if (TextUtils.isEmpty(mEtYhkZh.getText().toString())){
                    showToast("请填写卡号");
                }else if (TextUtils.isEmpty(mEtYhkJine.getText().toString())){
                    showToast("请填写提取金额");
                }else {

                    tiXian();
                }
                break;

        }
    }

    private void tiXian() {
        HttpParams params = new HttpParams();
        params.put("user_name", User_Common.getVerify(currContext).user_name);
        params.put("password",User_Common.getVerify(currContext).password);
        // Only the amount is trimmed; the other fields are sent exactly as typed.
        params.put("money",mEtYhkJine.getText().toString().trim());
        params.put("withdraw_account",mEtYhkZh.getText().toString());
        params.put("withdraw_to",1);
        // The bank name travels in the remarks parameter.
        params.put("remarks",mEtYhkName.getText().toString());
        Connect connect = new Connect(currContext);
        connect.post(CommonUtily.url + "/SER/apply_withdraw", params, new Connect.HttpListener() {
            @Override
            public void success(String result) {
                Mine_Address_Add.Info info = new Mine_Address_Add.Info();
                JsonHelper.JSON(info, result);
                // Only the parsed state field is read, and a state of 0 is reported as success.
                showToast(info.state == 0 ? "提取成功" : "提取失败");
            }

            @Override
            public void fail(int statusCode, String result) {
                showToast("提取失败");

            }

            @Override
            public void finish() {
                // Qualified with the outer class because a plain finish() here would call this
                // listener method itself and recurse.
                Mine_yhk_Tixian.this.finish();
            }

            @Override
            public void progress(int bytesWritten, int totalSize) {

            }
        });
    }
}

/*
 * Lets the user type a record and save it to the server. onClick checks the text length and then
 * calls addConttext, which posts the text with the stored credentials. A reply whose state is 0
 * closes the screen; the list screen reloads in its own _OnResume.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;
import Fast.Helper.JsonHelper;
import Fast.Helper.StrHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;

import android.content.Intent;
import android.view.View;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

/**
 * 齿时齿刻
 */
public class Mine_ChiShiChiKe_TianJia extends BaseActivity implements View.OnClickListener
{
	@Override
	protected void _OnInit()
	{
		setContentView(R.layout.mine_chishichike_tianjia);
		__.setText(com.beltadex.amap.R.id.title, "齿时齿刻");
		__.setText(R.id.rightText, "保存");
		__.get(R.id.rightText).setOnClickListener(this);
		__.get(com.beltadex.R.id.left).setOnClickListener(this);

	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data)
	{

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case com.beltadex.R.id.left:
				finish();
				break;
			case R.id.rightText:
				// The check counts the characters of the field text: 9 characters gives a toast
				// and sends no request, while 10 or more go on to addConttext.
				if(__.getText(R.id.edittext_tv1).length()<10)
				{
					showToast("描述不少于10字");
				}
				else
				{
					addConttext();
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void _OnResume()
	{


	}

	private void addConttext()
	{
		String content = __.getText(R.id.edittext_tv1);
		if (StrHelper.isEmpty(content))
		{
			showToast("内容不能为空！");
			return;
		}

		HttpParams params = new HttpParams();
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		params.put("record_content", content);
		new Connect(currContext).post(CommonUtily.url + "/SER/add_chishichike", params, new Connect.HttpListener()
		{
			@Override
			public void success(String response)
			{
				root back = new root();
				JsonHelper.JSON(back, response);

				// A state of 0 in the reply means the record was stored. Any other value keeps the
				// screen open with the typed text intact, so the user can try again.
				if (back.state == 0)
				{
					showToast("保存成功。");
					guanbi();
				}
				else
				{
					showToast("保存失败。");
				}

			}

			@Override
			public void progress(int progress, int max)
			{
			}

			@Override
			public void finish()
			{
			}

			@Override
			public void fail(int code, String msg)
			{
			}
		});
	}


	private void guanbi()
	{
		finish();
	}

	public static class root
	{
		public int state = 0;
		public String info = "";
	}
}

/*
 * Shows a titled screen from its layout, where the only wired control is the back button that
 * closes it, and both lifecycle hooks do nothing.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;

import android.content.Intent;
import android.view.View;

import com.zalvalio.chijiet1.R;

/**
 * 齿时齿刻
 */
public class Mine_ChiShiChiKe_TianJia_Tab extends BaseActivity
{
	@Override
	protected void _OnInit()
	{
		setContentView(R.layout.mine_chishichike_tianjia_tab);
		__.setText(com.beltadex.amap.R.id.title, "齿时齿刻");
		__.get(com.beltadex.R.id.left).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data)
	{

	}

	@Override
	protected void _OnResume()
	{


	}

}

/*
 * Shows one case's details and a grid of its pictures, using the row and the picture list that
 * Mine_File puts in the Intent under "user" and "user_pic". _OnInit fills the text fields from the
 * row and item_band_pic builds the grid. Tapping a picture opens a gallery of all of them.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Dialog.MyGalleryDialog;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;

import java.util.ArrayList;
import java.util.List;

/**
 * 病例详情
 */
public class Mine_File_Xiangqing extends BaseActivity implements View.OnClickListener
{
	private Mine_File.root.info_StrArray src;
	private List<Mine_File.root.info_StrArray.pic_StrArray> src_pic = new ArrayList<Mine_File.root.info_StrArray.pic_StrArray>();

	@SuppressWarnings("unchecked")
	@Override
	protected void _OnInit()
	{
		setContentView(R.layout.mine_file_xiangqing);
		__.setText(com.beltadex.amap.R.id.title, "病例详情");
		__.get(com.beltadex.R.id.left).setOnClickListener(this);

		//接收传值
		src = (Mine_File.root.info_StrArray) getIntent().getSerializableExtra("user");
		src_pic = (List<Mine_File.root.info_StrArray.pic_StrArray>) getIntent().getExtras().getSerializable("user_pic");
		//修改UI
		__.setText(R.id.visit_time, src.visit_time);
		__.setText(R.id.position, src.position);
		__.setText(R.id.item_name, src.item_name);
		__.setText(R.id.detail, src.detail);
		__.setText(R.id.doctor_advice, src.doctor_advice);

		//绑定图片控件
		item_band_pic(src_pic);
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	@Override
	protected void _OnResume()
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

			default:
				break;
		}
	}
	//绑定图片控件
	public void item_band_pic(final List<Mine_File.root.info_StrArray.pic_StrArray> list)
	{
		// The adapter takes its rows once from the passed list and is then bound to the grid; the
		// same list is kept for building the gallery on tap.
		final V1Adapter<Mine_File.root.info_StrArray.pic_StrArray> data = new V1Adapter<Mine_File.root.info_StrArray.pic_StrArray>(currContext, R.layout.item_gridview_img);
		data.bindListener(new V1Adapter.V1AdapterListener<Mine_File.root.info_StrArray.pic_StrArray>()
		{
			@Override
			public void Item_Click(ViewHolder view, Mine_File.root.info_StrArray.pic_StrArray src, int position)
			{
				// 弹出图片
				MyGalleryDialog picDlg = new MyGalleryDialog(currContext);
				// The gallery gets the tapped index and then every picture URL in list order, so
				// the index and the URLs line up with the grid.
				picDlg.setSelection(position);
				for (int i = 0; i < list.size(); i++)
				{
					picDlg.addImageUrl(CommonUtily.url + list.get(i).pic);
				}
				picDlg.show();
			}

			@Override
			public void Item_View(ViewHolder view, Mine_File.root.info_StrArray.pic_StrArray src, int position)
			{
				data.viewBinding.set(view.convertView, src);
				
				Log.d("xxx","加载图片路径"+src.pic);
				data.imageHelper.setDefaultImageResId(R.drawable.default_img);
				// Picture paths are relative and get the server base URL in front, the same prefix
				// the gallery uses.
				data.imageHelper.displayImage(view.getImage(R.id.item_img), CommonUtily.url + src.pic);
			}
		});
		data.add(list);
		data.bindTo(__.get(R.id.mygridview));	
	}
}

/*
 * Runs the review screen for one ordered item: it shows the item passed in the launching intent,
 * collects a 1–5 star rating, an anonymous flag, review text and up to five photos, and posts them
 * to the server. Each photo goes through PhotoHelper, then a square crop dialog, then upimg, which
 * scales it, uploads it and adds the returned server path to the grid adapter. On submit,
 * add_evaluation_item rebuilds the comma-joined photo list from the adapter and sends it with the
 * rating and text. The adapter `data`, the helper `mPhoto` and the fields point, type and xiangce
 * are shared state between the click handlers and the network callbacks.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Dialog.MyCropImageDialog;
import Fast.Dialog.MyGalleryDialog;
import Fast.Helper.BitmapHelper;
import Fast.Helper.JsonHelper;
import Fast.Helper.NetworkHelper;
import Fast.Helper.PhotoHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.View.MyGridView;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalvalio.chijiet1.R;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_Common;

import java.io.File;

public class Mine_ProjectOrder_Evaluate extends BaseActivity {

	/**
	 * Item being reviewed, read from the "shoplist" extra; item_id, item_specification_name and
	 * the header views are all filled from it.
	 */
	Mine_ProjectOrder_1.Info.Info_Goods.Ordor oder;
	public String item_order_no="",item_specification_name;
	public int item_id=0,point;
	/**
	 * Comma-separated server paths of the uploaded photos; add_evaluation_item rebuilds it from
	 * the adapter before sending, so edits made elsewhere last only until submit.
	 */
	public String xiangce="";
	private MyGridView myGridView;
	private V1Adapter<Pics> data;
	private PhotoHelper mPhoto;
	/**
	 * Anonymous flag sent as "no_name": 0 by default, 1 while the check icon shows choose_do.
	 */
	public int type=0;
	public String imgpath;
	@Override
	protected void _OnInit() {
		setContentView(R.layout.mine_projectorder_evaluate);
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		item_order_no=bundle.getString("item_order_no");
		// The extras must hold a Serializable Ordor under "shoplist"; its fields are read straight
		// after this cast.
		oder=(Mine_ProjectOrder_1.Info.Info_Goods.Ordor) bundle.getSerializable("shoplist");
		item_id=oder.item_id;
		item_specification_name=oder.item_specification_name;
		
		__.setText(R.id.title, "发表评论");
		__.setText(R.id.rightText, "提交");
		_imageHelper.displayImage((ImageView) __.get(R.id.image),CommonUtily.url+"/"+oder.pic);
		__.setText("name", oder.name);
		__.setText("item_specification_name", oder.item_specification_name);
		__.setText("app_value", CommonUtily.calculation(oder.app_value));
		__.setText("market_value", oder.market_value+"");
		__.get(R.id.left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		__.get(R.id.right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String evaluation=__.getText(R.id.pingjia);
				// Review text must be at least 5 characters; shorter text only shows a toast and
				// nothing is sent.
				if(evaluation.length()<5){
					showToast("评价内容不得少于5个字");
					return;
				}
		
				add_evaluation_item(evaluation);;
			}
		});
		// Each star handler fills the stars up to its own and empties the rest, then sets point to
		// that count. Tapping image3, for example, fills 1–3, empties 4–5 and sets point=3. If no
		// star is tapped, point keeps its default 0 and 0 is sent.
		__.get(R.id.image1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				__.setImageResource(R.id.image1, R.drawable.star_full);
				__.setImageResource(R.id.image2, R.drawable.star_empty);
				__.setImageResource(R.id.image3, R.drawable.star_empty);
				__.setImageResource(R.id.image4, R.drawable.star_empty);
				__.setImageResource(R.id.image5, R.drawable.star_empty);
				point=1;
			}
		});
		__.get(R.id.image2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				__.setImageResource(R.id.image1, R.drawable.star_full);
				__.setImageResource(R.id.image2, R.drawable.star_full);
				__.setImageResource(R.id.image3, R.drawable.star_empty);
				__.setImageResource(R.id.image4, R.drawable.star_empty);
				__.setImageResource(R.id.image5, R.drawable.star_empty);
				point=2;
			}
		});
		__.get(R.id.image3).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				__.setImageResource(R.id.image1, R.drawable.star_full);
				__.setImageResource(R.id.image2, R.drawable.star_full);
				__.setImageResource(R.id.image3, R.drawable.star_full);
				__.setImageResource(R.id.image4, R.drawable.star_empty);
				__.setImageResource(R.id.image5, R.drawable.star_empty);
				point=3;
			}
		});
		__.get(R.id.image4).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				__.setImageResource(R.id.image1, R.drawable.star_full);
				__.setImageResource(R.id.image2, R.drawable.star_full);
				__.setImageResource(R.id.image3, R.drawable.star_full);
				__.setImageResource(R.id.image4, R.drawable.star_full);
				__.setImageResource(R.id.image5, R.drawable.star_empty);
				point=4;
			}
		});
		__.get(R.id.image5).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				__.setImageResource(R.id.image1, R.drawable.star_full);
				__.setImageResource(R.id.image2, R.drawable.star_full);
				__.setImageResource(R.id.image3, R.drawable.star_full);
				__.setImageResource(R.id.image4, R.drawable.star_full);
				__.setImageResource(R.id.image5, R.drawable.star_full);
				point=5;
			}
		});
		// Toggles the anonymous flag sent as "no_name"
		__.get(R.id.un_check).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {


				type=type==0?1:0;
		
				if(type==1){
					__.setImageResource(R.id.un_check, R.drawable.choose_do);
				}
				else if (type==0) {
					__.setImageResource(R.id.un_check, R.drawable.choose_un);
				}
			}
		});
		__.get("添加照片").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The limit is five photos. The check compares the adapter size with 5, because
				// every successful upload adds one entry.
				if(data.getList().size()==5){
					showToast("最多只能上传5张图片哦");
					return;
				}
				mPhoto.show();
			}
		});
		// Both calls must finish before the first tap, because the photo and grid handlers above
		// use mPhoto and data, which are created only here.
		bindPhoto();
		Projict_Data();
	}
	/**
	 * Binds the photo grid to a V1Adapter of Pics. Item clicks open a gallery, and each cell's
	 * remove button deletes that entry.
	 */
	private void Projict_Data() {
		myGridView=(MyGridView)__.get(R.id.photo);
		data=new V1Adapter<Pics>(currContext,R.layout.item_photo);
		data.imageHelper.setImageSize(800, 600);
		data.bindTo(myGridView);
		data.bindListener(new V1Adapter.V1AdapterListener<Pics>() {

			@Override
			public void Item_Click(ViewHolder holder, final Pics src,final int position) {


					// The gallery gets the URLs of every uploaded photo and opens at the tapped
					// position.
					MyGalleryDialog picDlg = new MyGalleryDialog(currContext);
					picDlg.setSelection(position);
					for (int i = 0; i < data.getList().size(); i++) {
						picDlg.addImageUrl(CommonUtily.url+data.getList().get(i).path);
					}
					picDlg.show();
				
			}
			@Override
			public void Item_View(ViewHolder view, final Pics src, final int position) {
				view.get(R.id.remove).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						data.remove(position);
						data.notifyDataSetChanged();
						String s=src.path;
						
						// Removes the path from xiangce as well as the adapter. The adapter list
						// is still what add_evaluation_item uses on submit.
						xiangce=xiangce.replace(s, "");
						
					}
				});
				// Binds the Pics fields to the cell's views, then loads the thumbnail from the
				// server URL plus the stored path.
				data.viewBinding.set(view.convertView, src);
				data.imageHelper.displayImage((ImageView) view.get(R.id.image_id),CommonUtily.url+"/"+src.path); 
			}
		});
		myGridView.setFocusable(false);
	}
	private void bindPhoto(){
		// Picking a photo closes the picker popup, opens a crop dialog on the chosen file, and
		// sends the cropped result to upimg.
		mPhoto=PhotoHelper.getInstance(currContext);
		mPhoto.setOnPhotoListener(new PhotoHelper.OnPhotoListener() {
			@Override
			public void onSelected(String filePath){

				mPhoto.exitPopup();
				Log.d("xxx", "图片路径1"+filePath);
				
				final MyCropImageDialog crop = new MyCropImageDialog(Mine_ProjectOrder_Evaluate.this.currContext);
				
				crop.setCropImagePath(filePath);

				crop.setCropMode(2);
				// A 300 by 300 ratio makes the crop square.
				crop.setCropRatioX(300);
				crop.setCropRatioY(300);
				crop.setCropImageListener(new MyCropImageDialog.MyCropImageListener() {
					@Override
					public void onSuccess(String CropImagePath) {
						crop.hide();
						upimg(CropImagePath);
					}
				});
				crop.show();
				
			}
		});
	}
	
	@Override
	protected void _OnResume() {
		
	}
	@Override
	protected void _OnActivityResult(
			int requestCode, int resultCode, Intent data) {
		// Passes camera and gallery results to PhotoHelper so that the onSelected listener set in
		// bindPhoto is called.
		PhotoHelper.getInstance(currContext).onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Parsed server reply: state 0 means success, and info holds the message shown to the user.
	 */
	public static class Info_E{
		public int state;
		public String info;
	}
	/**
	 * Sends the login credentials, order number, item id, rating, text, photo paths, anonymous
	 * flag and specification name in one POST.
	 */
	public void add_evaluation_item(String evaluation){
		showProgrssDialog("正在提交");
		HttpParams params = new HttpParams();
		params.put("user_name", User_Common.getVerify(currContext).user_name);
		params.put("password", User_Common.getVerify(currContext).password);
		params.put("item_order_no", item_order_no);
		params.put("item_id", item_id);
		params.put("point", point);
		params.put("evaluation", evaluation);
		// Clears xiangce so that the loop below starts from an empty string.
		if(!TextUtils.isEmpty(xiangce)){
			xiangce="";
		}
		// Each path is joined with a trailing comma; for example, "a.jpg" and "b.jpg" become
		// "a.jpg,b.jpg,", and the check below cuts the last comma. With no photos xiangce stays ""
		// and is sent empty.
		for (int i = 0; i < data.getList().size(); i++) {
			xiangce+=data.getList().get(i).path+",";
		}
		
		if(xiangce.length()>4){
			xiangce=xiangce.substring(0, xiangce.length()-1);
		}
		Log.d("相册", "相册="+xiangce);
		params.put("pic", xiangce);
		params.put("no_name", type);
		params.put("item_specification_name", item_specification_name);
		Connect connect = new Connect(currContext);
		connect.post(CommonUtily.url + "/SER/add_evaluation_item", params, new Connect.HttpListener() {
			
			@Override
			public void success(String json) {
				Info_E info=new Info_E();
				JsonHelper.JSON(info, json);
				// The screen closes only when state is 0, but the server message is shown whatever
				// the state.
				if(info.state==0){
					Mine_ProjectOrder_Evaluate.this.finish();
				}
				showToast(info.info);
				
			}
			
			@Override
			public void progress(int current, int total) {
			}
			
			@Override
			public void finish() {
				hideProgressDialog();
				// finish runs after either outcome: it hides the progress dialog and adds a
				// network hint when the device is offline.
				if (!NetworkHelper.isNetworkConnected(currContext)) {
					showToast("请检查网络是否连接!");
					return;
				}
				
			}
			
			@Override
			public void fail(int code, String message) {
				showToast("评价提交失败");
			}
		});
	}
	public static class RegisterBack {
		public String code = "";
		public String data = "";
	}
	public static class root{
		public int state;
		public String info;
	}
	/**
	 * One grid entry: path holds the server-relative path returned by the upload.
	 */
	public static class Pics{
		public int isAdd=0;
		public String path="";
		public Pics() {
		}
		public Pics(int isAdd) {
			this.isAdd = isAdd;
		}
		public Pics(String path) {
			this.isAdd=0;
			this.path = path;
		}
	}
	/**
	 * Scales the image at path to the given width and saves it next to the original with "_temp"
	 * before the extension; for example, "/x/a.jpg" becomes "/x/a_temp.jpg". A path without a dot
	 * writes no file and returns "".
	 */
	public static String getZoomImagePath(String path, int width) {
		String newZoomFilePath = "";
		int pos = path.lastIndexOf(".");
		if (pos != -1) {
			String part1 = path.substring(0, pos);
			String part2 = path.substring(pos, path.length());
			newZoomFilePath = part1 + "_temp" + part2;
			Bitmap bmp = BitmapHelper.getBitmapZoomInWidth(path, width);
			BitmapHelper.saveBitmap(newZoomFilePath, bmp, 100);
		}
		return newZoomFilePath;
	}
	public void upimg(String path) {
		showProgrssDialog(currContext,"正在上传图片");
		final HttpParams params = new HttpParams();
		// Uploads the 300-wide scaled copy, not the cropped file itself.
		String saveFile = getZoomImagePath(path, 300);
		params.put("file", new File(saveFile));
		Connect connect = new Connect(currContext);
		connect.post(CommonUtily.url + "/SER/getUpload",
				params, new Connect.HttpListener() {
					@Override
					public void success(String json) {
						root back=new root();
						JsonHelper.JSON(back, json);
						// When state is 0, info holds the stored server path, which becomes a new
						// grid entry; any other state adds nothing and shows nothing.
						if(back.state==0){
							imgpath=back.info;
							data.add(new Pics(imgpath));
							data.notifyDataSetChanged();
						}

					}

					@Override
					public void progress(int current, int total) {

					}

					@Override
					public void finish() {

						hideProgressDialog();

					}

					@Override
					public void fail(int code, String message) {
						// On failure it closes the picker popup and shows a short toast.
						mPhoto.exitPopup();
						Toast.makeText(currContext, "图片上传失败", 0).show();
					}
				});

	}
	public static class Image {
		public String path = "";
	}

}

/*
 * Settings screen that keeps a toggle in step with the check flag and returns that flag to its
 * caller. The flag starts from the launching intent's checkbox extra and comes back as the
 * checkbox extra with result code 0 when the user leaves by the left button or the back key. Other
 * buttons open a share dialog, clear the app cache after confirmation, or fetch a statement URL by
 * code and open it in Home_WebView. Logout deletes the stored user rows, clears the push alias,
 * stops push, and opens the login screen.
 */
package com.zalvalio.chijiet_Mine;

import Fast.Activity.BaseActivity;
import Fast.D3.D3Platform;
import Fast.D3.D3ShareListener;
import Fast.Dialog.MyShareDialog;
import Fast.Helper.JsonHelper;
import Fast.Http.Connect;
import Fast.View.MyCheckBoxView;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.zalvalio.chijiet1.LoginActivity;
import com.zalvalio.chijiet1.R;
import com.zalvalio.chijiet_Home.Home_WebView;
import com.zalvalio.page.Page;
import com.zalvalio.utils.CommonUtily;
import com.zalvalio.utils.User_VER;
import com.zalvalio.view.MakeSureDialog;

public class Mine_Set extends BaseActivity  implements View.OnClickListener {
	MyCheckBoxView view;
	/**
	 * Mirrors the toggle's state: it is toggled once at start when true, and the flag and toggle
	 * flip together on every click.
	 */
	private boolean check=false;
	@Override
	protected void _OnInit() {
		setContentView(R.layout.mine_set);
		// The launching intent must carry extras, and a missing checkbox key reads as false.
		check=this.getIntent().getExtras().getBoolean("checkbox");
		__.setText(R.id.title, "设置");
		__.get(R.id.left).setOnClickListener(this);
		__.get(R.id.zhuxiao).setOnClickListener(this);
		__.get(R.id.fengxiang).setOnClickListener(this);
		__.get(R.id.clean).setOnClickListener(this);
		__.get(R.id.changjian_wenti).setOnClickListener(this);
		__.get(R.id.shenhe_biaozhi).setOnClickListener(this);
		__.get(R.id.shouhou_fuwu).setOnClickListener(this);
		view=(MyCheckBoxView)findViewById(R.id.chk1);
		view.setCheckBoxResource(R.drawable.test__fast_view_mycheckboxview_toggle_off, R.drawable.test__fast_view_mycheckboxview_toggle_on);
		if(check){
		    view.setCheckBoxToggle();
		}
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.chk1) {
					// The flag and the toggle always change together, so the flag returned on exit
					// matches what the user sees.
					if(check){
					    check=false;
					    view.setCheckBoxToggle();
					}else{
					    check=true;
					    view.setCheckBoxToggle();
					}
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.left:
    		Intent iset=new Intent();
	   		// Result code 0 carries the current flag, the same as the back-key path.
	   		iset.putExtra("checkbox",this.check);
	   		setResult(0,iset);
    		this.finish();
    		break;
    	case R.id.fengxiang:
    		fenxiang();
    		break;
    	case R.id.clean:
    		final MakeSureDialog dialog=new MakeSureDialog(currContext);
    		dialog.show();
    		dialog.setTitleVisiable(View.GONE);
    		dialog.setHeaderText("删除缓存可能需要一些时间");
    		dialog.setOnLeftBtnClickListener(new View.OnClickListener() {
    		    public void onClick(View v) {
    		        dialog.dismiss();
    		    }
    		});
    		dialog.setOnRightBtnClickListener(new View.OnClickListener() {
    		    public void onClick(View v) {
    		    	// Only the right button clears the cache; the left one just closes the dialog.
    		    	Page.getInstance().deleteCurrAppCacheDir();
    		        dialog.dismiss();
    		        showToast("清除缓存完毕");
    		    }
    		});
    		break;
    	case R.id.changjian_wenti:
    		// The same code string is sent as the request's code parameter and used as the web
    		// view's title.
    		String code="常见问题";
    		getUrl(code);
    		break;
    	case R.id.shenhe_biaozhi:
    		String code1="审核标注";
    		getUrl(code1);
    		break;
    	case R.id.shouhou_fuwu:
    		String code2="售后服务";
    		getUrl(code2);
    		break;
    	case R.id.zhuxiao:
    		// The condition 1=1 matches every row, so all stored user records are removed before
    		// the push alias is cleared and push is stopped.
    		new User_VER(currContext).deleteWhere("1=1");
    		JPushInterface.setAliasAndTags(currContext, "", null, null);
    		JPushInterface.stopPush(getApplicationContext());
    		startActivity(new Intent(currContext, LoginActivity.class));
    	default:
			break;
		}
	}
    private void getUrl(final String code){
    	String url="/SER/get_statement?code="+code;
    	new Connect(currContext) .get(CommonUtily.url+url,new Connect.HttpListener() {
    	    public void success(String result) {
    	    	root back = new root();
    	    	JsonHelper.JSON(back, result);
    	    	// Only state 0 opens the page; other states and failed requests do nothing
    	    	// visible.
    	    	if (back.state == 0) {
    	    		root.info_StrModel info=new root.info_StrModel();
    	    		JsonHelper.JSON(info,back.info);
    	    		Intent intent=new Intent(currContext,Home_WebView.class);
    	    		// The URL is passed under the extra key 网址 and the code under title.
    	    		intent.putExtra("网址",info.url);
    	    	    intent.putExtra("title",code);
    	    		startActivity(intent);
    	    	}
    	    }
    	    public void progress(int bytesWritten, int totalSize) {
    	    }
    	    public void finish() {
    	    }
    	    public void fail(int statusCode, String result) {
    	    }
     });
    }
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	protected void _OnResume() {
		
	}
	//解析用类
	public static class root{
		public int state=-1;
		public String info="";
		public static class info_StrModel{
		   public String url="";
		}
	}
	
	//分享
	private void fenxiang() {
	    
	    final MyShareDialog dlg = new MyShareDialog(currContext);
	    dlg.setImageUrl(CommonUtily.url + "/upload/20160906/201609061818000000.jpg");
	    dlg.setUrl("http://app.example:8008/down/down.html");
	    dlg.setTitle("【齿街】牙问题  上齿街");
	    dlg.setDescription("下载APP并注册，得1000元大礼包，名额有限，先到先得");
	    dlg.setD3ShareListener(new D3ShareListener() {
	    	@Override
	    	public void onError(D3Platform platform, String err) {
	    		Log.d("xxx", "onError:" + platform.name() + "," + err);
	    	}
	    	@Override
	    	public void onComplete(D3Platform platform) {
	    		Log.d("xxx", "onComplete:" + platform.name());
	    	}
	    	@Override
	    	public void onCancel(D3Platform platform) {
	    		Log.d("xxx", "onCancel:" + platform.name());
	    	}
	    });
	    // After the first share, the button's listener is replaced so later taps reopen this same
	    // dialog instead of calling fenxiang again.
	    __.get(R.id.fengxiang).setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v) {
	        dlg.show();
	      }
	    });
	    dlg.show();
	  }	
	//处理返回事件
		public boolean onKeyDown(int keyCode, KeyEvent arg1) {
		    boolean result=false;
		    // Only the first back press, with a repeat count of 0, returns the flag and finishes;
		    // other keys and repeats go to the default handling.
		    if (keyCode == KeyEvent.KEYCODE_BACK && arg1.getRepeatCount() == 0) {
		    	Intent iset=new Intent();
		   		iset.putExtra("checkbox",this.check);
		   		setResult(0,iset);
	    		this.finish();
			       result=true;
		    
		    }else{
			 result=super.onKeyDown(keyCode, arg1);
		    }
		    return result;
		}		
}

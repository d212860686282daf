/*
 * Shares a link card to QQ or Qzone through the Tencent SDK and relays the outcome to a
 * D3ShareListener. getInstance builds a fresh instance on each call, while the listener sits in a
 * static field shared by all instances. doShare picks a Bundle builder by ShareType, and each
 * builder passes a BaseUiListener that forwards cancel, complete and error.
 */
package Fast.D3.Share;

import Fast.Config.AppConfig;
import Fast.D3.D3Platform;
import Fast.D3.D3ShareListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QQ {
	public enum ShareType {
		QQ, Qzone
	}
	
	/**
	 * Reassigned on each getInstance call, so it holds only the latest instance.
	 */
	private static QQ instance = null;
	private static D3ShareListener _d3ShareListener = null;
	private static D3Platform _d3Platform = D3Platform.QQ; 

	private final String TAG = "QQ - Share";

	private final Context mContext;
	private final Fast.Const.QQ mQQ;
	private final Tencent mTencent;

	private QQ(Context context) {
		mContext = context;
		mQQ = AppConfig.get(context).QQ;
		mTencent = Tencent.createInstance(mQQ.getApp_ID(), mContext);
	}

	public static QQ getInstance(Context context) {
		instance = new QQ(context);
		return instance;
	}
	
	public void setD3ShareListener(D3ShareListener d3ShareListener) {
		_d3ShareListener = d3ShareListener;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	
	private void doToQQ(String url, String title, String description, String pic_url, String app_name) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", description);
		// For a null or empty url, targetUrl is left out rather than set to an empty value.
		if (url != null && !"".equals(url)) {
			params.putString("targetUrl", url);
		}
		params.putString("imageUrl", pic_url);
		params.putString("appName", app_name);
		// mContext must be an Activity for this cast to succeed.
		mTencent.shareToQQ((Activity) mContext, params, new BaseUiListener());
	}
	
	private void doToQzone(String url, String title, String description, String pic_url,  String app_name) {
		ArrayList<String> imageUrls = new ArrayList<String>();
		// Qzone takes a list of image URLs; a null or empty pic_url yields an empty list rather
		// than a list holding a blank entry.
		if (pic_url != null && !pic_url.isEmpty()) {
			imageUrls.add(pic_url);
		}
		
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", description);
		if (url != null && !"".equals(url)) {
			params.putString("targetUrl", url);
		}
		params.putStringArrayList("imageUrl", imageUrls);
		params.putString("appName", app_name);
		params.putInt("cflag", 1);
		mTencent.shareToQzone((Activity) mContext, params, new BaseUiListener());
	}

	public void doShare(ShareType _shareType, String url, String title, String description, String pic_url) {
		switch (_shareType) {
		case QQ:
             // The app name comes from the BaseApplication caption on every share.
             this.doToQQ(url, title, description, pic_url, AppConfig.get(mContext).getAppCaption());
			break;
		case Qzone:
             this.doToQzone(url, title, description, pic_url, AppConfig.get(mContext).getAppCaption());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each share gets its own listener object, but all of them report to the static
	 * _d3ShareListener, so whichever listener was set last receives the callback.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onCancel() {
			if (_d3ShareListener != null) {
				_d3ShareListener.onCancel(_d3Platform);
			}
		}

		@Override
		public void onComplete(Object response) {
			if (_d3ShareListener != null) {
				_d3ShareListener.onComplete(_d3Platform);
		    }
		}

		@Override
		public void onError(UiError e) {
	    	// Packs the error fields into one string, for example "code:3, msg:x, detail:y".
	    	String err = "code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail;
			if (_d3ShareListener != null) {
				_d3ShareListener.onError(_d3Platform, err);
		    }
		}
	}
}

/*
 * Shares a web page card, optionally with a picture, to Weibo and reports the outcome to a
 * D3ShareListener. Every field is static, so each getInstance call rebuilds the AuthInfo and share
 * API from BaseApplication settings, replacing whatever earlier instances set. doShare builds a
 * WeiboMultiMessage, loads the picture when a URL is given, and then calls sendRequest, which
 * attaches any stored access token. The final result arrives through onResponse, which maps the
 * SDK error code to a listener callback.
 */
package Fast.D3.Share;

import Fast.Config.AppConfig;
import Fast.Const.SinaWeiBo;
import Fast.D3.D3Platform;
import Fast.D3.D3ShareListener;
import Fast.Helper.BitmapHelper;
import Fast.Helper.ImageHelper;
import Fast.Helper.StrHelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

public class SinaWeibo {
	private static final String TAG = "SinaWeibo - Share";

	private static SinaWeibo instance = null;
	private static D3ShareListener _d3ShareListener = null;
	private static D3Platform _d3Platform = D3Platform.SinaWeiBo;

	/**
	 * Static, so it keeps the last Context passed in; sendRequest casts it to Activity.
	 */
	private static Context mContext;
	private static AuthInfo mAuthInfo;
	/**
	 * Shared by doShare and sendRequest; a new doShare replaces it, so an image load that finishes
	 * after a second doShare attaches to the newer message.
	 */
	private static WeiboMultiMessage weiboMessage;
	private static IWeiboShareAPI mWeiboShareAPI;
	private static SinaWeiBo mSinaWeiBo;
	private final String SCOPE = "email,direct_messages_read,direct_messages_write," + "friendships_groups_read,friendships_groups_write,statuses_to_me_read," + "follow_app_official_microblog,"
			+ "invitation_write";

	private SinaWeibo(Context context) {
		mContext = context;
		mSinaWeiBo = AppConfig.get(mContext).SinaWeiBo;

		mAuthInfo = new AuthInfo(mContext, mSinaWeiBo.getApp_KEY(), mSinaWeiBo.getRedirect_URL(), SCOPE);

		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, mSinaWeiBo.getApp_KEY());
		// Registration happens in the constructor, so the API is registered before any share.
		mWeiboShareAPI.registerApp();
	}

	public static SinaWeibo getInstance(Context context) {
		instance = new SinaWeibo(context);
		return instance;
	}

	public void setD3ShareListener(D3ShareListener d3ShareListener) {
		_d3ShareListener = d3ShareListener;
	}

	public void doShare(int logoResId, String url, String title, String description, String imageUrl) {

		weiboMessage = new WeiboMultiMessage();
		weiboMessage.mediaObject = newWebpageObject(logoResId, url, title, description);

		// With an image URL, the request is sent from the load callback and doShare returns before
		// sending; without one, it sends at once.
		if (!StrHelper.isEmpty(imageUrl)) {
			new ImageHelper(mContext).loadImage(imageUrl, 600, 600, new ImageHelper.OnImageLoadListener() {

				@Override
				public void onLoadingStarted(String imageUrl) {

				}

				@Override
				public void onLoadingFailed(String imageUrl, ImageHelper.FailReason failReason) {
					sendRequest();
				}

				@Override
				public void onLoadingComplete(String path, int width, int height, int inSreenHeight) {
					// The downloaded file is decoded through BitmapHelper with a 600 by 600 bound
					// before it is attached.
					weiboMessage.imageObject = newImageObject(path);
					sendRequest();
				}
			});
		} else {
			sendRequest();
		}
	}

	private ImageObject newImageObject(final String path) {
		ImageObject imageObject = new ImageObject();
		Bitmap bitmap = BitmapHelper.getBitmap(path, 600, 600);
		imageObject.setImageObject(bitmap);
		return imageObject;
	}

	private WebpageObject newWebpageObject(int logoResId, String url, String title, String description) {

		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID gives each web page object its own identify value.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = description;

		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), logoResId);
		// The logo resource is scaled by BitmapHelper to a 90 by 90 thumbnail.
		Bitmap thumb90x90 = BitmapHelper.getBitmapZoom(bitmap, 90, 90);

		mediaObject.setThumbImage(thumb90x90);
		mediaObject.actionUrl = url;
		mediaObject.defaultText = "";

		return mediaObject;
	}

	private void sendRequest() {

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		Oauth2AccessToken mAccessToken = Fast.D3.OAuth.SinaWeibo.AccessTokenKeeper.readAccessToken(mContext);
		// With no stored token, an empty string is passed instead.
		String token = "";
		if (mAccessToken != null) {
			token = mAccessToken.getToken();
		}

		mWeiboShareAPI.sendRequest((Activity) mContext, request, mAuthInfo, token, new WeiboAuthListener() {

			@Override
			public void onWeiboException(WeiboException e) {

			}

			@Override
			public void onComplete(Bundle bundle) {
				// A sign-in during the send yields a new token, which is saved through
				// AccessTokenKeeper for later shares.
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				Fast.D3.OAuth.SinaWeibo.AccessTokenKeeper.writeAccessToken(mContext, newToken);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	public void onResponse(BaseResponse baseResp) {
		// Error codes other than the three cases below produce no callback.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			if (_d3ShareListener != null) {
				_d3ShareListener.onComplete(_d3Platform);
			}
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			if (_d3ShareListener != null) {
				_d3ShareListener.onCancel(_d3Platform);
			}
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			if (_d3ShareListener != null) {
				_d3ShareListener.onError(_d3Platform, baseResp.errMsg);
			}
			break;
		}
	}
}

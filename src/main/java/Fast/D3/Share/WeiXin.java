/*
 * Shares a web page link to WeChat, either to a chat or to the timeline, and reports the outcome
 * to a listener. doShare builds a webpage message and can load a remote image to attach as a 90x90
 * thumbnail. sendRequest then sets the scene and a transaction tag from the stored share type and
 * hands the request to the SDK. The SDK's reply must be passed to onResp, which matches the
 * "share" tag and maps the error code to the listener's complete, cancel or error callback. The
 * listener is static, so one set through any instance receives replies handled by every instance.
 */
package Fast.D3.Share;

import Fast.Config.AppConfig;
import Fast.D3.D3Platform;
import Fast.D3.D3ShareListener;
import Fast.Helper.BitmapHelper;
import Fast.Helper.ImageHelper;
import Fast.Helper.StrHelper;
import Fast.Helper.UtilHelper;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeiXin {
	
	private static final String TAG = "WeiXin - Share";
	
	private static WeiXin instance = null;
	
	public enum ShareType{
		HaoYou,
		PengYouQuan,
	}
	
	private final Context mContext;
	private final Fast.Const.WeiXin mWeiXin;
	private final IWXAPI wxApi;
	/**
	 * Set by doShare and read by sendRequest, which may run later from inside the image-load
	 * callback rather than during doShare itself.
	 */
	private WXMediaMessage msg;
	
	private ShareType shareType;
	
	private static D3ShareListener _d3ShareListener = null;
	private static D3Platform _d3Platform = D3Platform.WeiXin;
	
	/**
	 * The API object is created and registered with the configured app ID here, so a new instance
	 * can send without a separate setup call.
	 */
	private WeiXin(Context context) {
		mContext = context;
		mWeiXin = AppConfig.get(mContext).WeiXin;
		wxApi = WXAPIFactory.createWXAPI(context, mWeiXin.getApp_ID());
		wxApi.registerApp(mWeiXin.getApp_ID());
	}

	/**
	 * Each call builds and registers a fresh instance and overwrites the static field; an earlier
	 * instance is not reused.
	 */
	public static WeiXin getInstance(Context context) {
		instance = new WeiXin(context);
		return instance;
	}
	
	public void setD3ShareListener(D3ShareListener d3ShareListener) {
		_d3ShareListener = d3ShareListener;
	}
	
	/**
	 * Nothing is sent unless the WeChat app is installed; the user only gets a toast otherwise. An
	 * empty url leaves webpageUrl at its default.
	 */
	public void doShare(ShareType _shareType, String url, String title, String description, String imageUrl) {
		if (!wxApi.isWXAppInstalled()) {
			UtilHelper.showToast(mContext, "请安装微信客户端");
		} else {
			shareType = _shareType;
			WXWebpageObject webpage = new WXWebpageObject();
			if (!StrHelper.isEmpty(url)) {
				webpage.webpageUrl = url;
			}
			
			msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = description;
			
			if (!StrHelper.isEmpty(imageUrl)) {
				final ImageHelper imageHelper = new ImageHelper(mContext);
				// The image is loaded at up to 600x600, and the request is sent from the callback,
				// so the send can happen after doShare has returned.
				imageHelper.loadImage(imageUrl, 600, 600, new ImageHelper.OnImageLoadListener() {

					@Override
					public void onLoadingStarted(String imageUri) {
					}

					@Override
					public void onLoadingFailed(String imageUri, ImageHelper.FailReason failReason) {
						// A failed image load still sends the message, just without a thumbnail.
						sendRequest();
					}

					@Override
					public void onLoadingComplete(String imageUri, int width, int height, int inSreenHeight) {
						// The bitmap is decoded again from imageUri; if that gives null, the
						// message goes out without a thumbnail.
						Bitmap bitmap = BitmapHelper.getBitmap(imageUri, 600, 600);
						if (bitmap != null) {
							Bitmap thumb90x90 = BitmapHelper.getBitmapZoom(bitmap, 90, 90);
							msg.setThumbImage(thumb90x90);
						}
						sendRequest();
					}
				});
			} else {
				sendRequest();
			}
		}
	}
	
	private void sendRequest() {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		// Both transaction tags begin with "share", which is what onResp looks for to recognise
		// its own replies.
		switch (shareType) {
			case HaoYou:
				req.scene = SendMessageToWX.Req.WXSceneSession;
				req.transaction = "share,分享到好友";
				break;
			case PengYouQuan:
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				req.transaction = "share,分享到朋友圈";
				break;
			default:
				break;
		}
		wxApi.sendReq(req);
	}
	
	public void onResp(BaseResp resp) {
		// 2: response to a send-message-to-WeChat request
		if(resp.getType() == 2){
			{
				// A null transaction is treated as empty, so that reply fails the "share" check
				// and is ignored.
				String tran = resp.transaction == null ? "" : resp.transaction;
				if (tran.indexOf("share") != -1) {
					// Only these three codes reach the listener; any other code is dropped
					// silently, and only the auth-denied case passes the error text.
					switch (resp.errCode) {
						case BaseResp.ErrCode.ERR_OK:
							if (_d3ShareListener != null) {
								_d3ShareListener.onComplete(_d3Platform);
							}
							break;
						case BaseResp.ErrCode.ERR_USER_CANCEL:
							if (_d3ShareListener != null) {
								_d3ShareListener.onCancel(_d3Platform);
							}
							break;
						case BaseResp.ErrCode.ERR_AUTH_DENIED:
							if (_d3ShareListener != null) {
								_d3ShareListener.onError(_d3Platform, resp.errStr);
							}
							break;
						default:
							break;
					}
				}
			}
		}
	}
}

/*
 * Bottom sheet that shares one link to QQ friends, Qzone, WeChat friends, WeChat Moments or Sina
 * Weibo, or copies it to the clipboard. Callers set the URL, title, description, image URL and
 * logo through the setters before the user taps. _OnInit attaches this dialog as the click
 * listener of six views. onClick then picks the action by comparing the tapped view's tag with six
 * fixed strings. The no-argument show is routed to show(Gravity.BOTTOM).
 */
package Fast.Dialog;

import Fast.D3.D3ShareListener;
import Fast.D3.Share.QQ;
import Fast.D3.Share.SinaWeibo;
import Fast.D3.Share.WeiXin;
import Fast.Helper.UtilHelper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;

import com.beltadex.R;

public class MyShareDialog extends BaseDialog implements View.OnClickListener {
	/**
	 * These fields are public and replaceable, which is why onClick null-checks each service
	 * before sharing.
	 */
	public WeiXin mWeiXin = null;
	public SinaWeibo mSinaWeibo = null;
	public QQ mQQ = null;

	private int mLogoResId = 0;
	private String mUrl = "";// 链接
	private String mTitle = "";// 标题
	private String mDescription = "";// 描述
	private String mImageUrl = "";// 图片地址

	private Context mContext;

	public MyShareDialog(Context context) {
		super(context, R.layout.fast_dialog_mysharedialog, -1, -2);
		super.setWindowAnimations(BaseAnimationStyle.Bottom_In_Out);
		mContext = context;
		mQQ = QQ.getInstance(context);
		mWeiXin = WeiXin.getInstance(context);
		mSinaWeibo = SinaWeibo.getInstance(context);
	}

	/**
	 * One listener is shared by all three services, so it receives results from QQ, WeChat and
	 * Weibo alike.
	 */
	public void setD3ShareListener(D3ShareListener d3ShareListener) {
		mQQ.setD3ShareListener(d3ShareListener);
		mWeiXin.setD3ShareListener(d3ShareListener);
		mSinaWeibo.setD3ShareListener(d3ShareListener);
	}

	public void setLogo(int logoResId) {
		mLogoResId = logoResId;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	@Override
	public void _OnInit() {
		__.get("QQ好友").setOnClickListener(this);
		__.get("QQ空间").setOnClickListener(this);
		__.get("微信好友").setOnClickListener(this);
		__.get("微信朋友圈").setOnClickListener(this);
		__.get("新浪微博").setOnClickListener(this);
		__.get("复制链接").setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private void copy(String text) {
		// API 12 and up use ClipData with the content ClipboardManager. API 11 and below fall back
		// to the deprecated text ClipboardManager.
		if(Build.VERSION.SDK_INT > 11) {
			ClipboardManager clipboard = (ClipboardManager)
					mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText("newPlainTextLabel", text);
			clipboard.setPrimaryClip(clipData);
		} else {
			android.text.ClipboardManager c = (android.text.ClipboardManager)
					mContext.getSystemService(Context.CLIPBOARD_SERVICE); //获取系统的剪贴板
			c.setText(text);//把文本数据添加到剪贴板
		}
	}

	@Override
	public void onClick(View view) {
		Object tag = view.getTag();
		// Views without a tag are ignored. The six strings differ, so at most one branch runs per
		// tap, and any other tag does nothing.
		if(tag != null) {
			// QQ好友
			if(tag.equals("QQ好友"))
				if(mQQ != null) {
					// The toast text is built from the tag itself, so it names the chosen target.
					UtilHelper.showToast(mContext, "正在分享到" + tag);
					mQQ.doShare(QQ.ShareType.QQ, mUrl, mTitle, mDescription, mImageUrl);
				}
			// QQ空间
			if(tag.equals("QQ空间"))
				if(mQQ != null) {
					UtilHelper.showToast(mContext, "正在分享到" + tag);
					mQQ.doShare(QQ.ShareType.Qzone, mUrl, mTitle, mDescription, mImageUrl);
				}
			// 微信好友
			if(tag.equals("微信好友"))
				if(mWeiXin != null) {
					UtilHelper.showToast(mContext, "正在分享到" + tag);
					mWeiXin.doShare(WeiXin.ShareType.HaoYou, mUrl, mTitle, mDescription, mImageUrl);
				}
			// 微信朋友圈
			if(tag.equals("微信朋友圈"))
				if(mWeiXin != null) {
					UtilHelper.showToast(mContext, "正在分享到" + tag);
					mWeiXin.doShare(WeiXin.ShareType.PengYouQuan, mUrl, mTitle, mDescription, mImageUrl);
				}
			// 新浪微博
			if(tag.equals("新浪微博"))
				if(mSinaWeibo != null) {
					UtilHelper.showToast(mContext, "正在分享到" + tag);
					// Weibo takes the logo resource id in place of a share type. The id stays 0
					// unless setLogo was called.
					mSinaWeibo.doShare(mLogoResId, mUrl, mTitle, mDescription, mImageUrl);
				}
			// 复制链接
			if(tag.equals("复制链接")) {
				// Copies mUrl as it stands. The success toast follows without checking the result.
				copy(mUrl);
				UtilHelper.showToast(mContext, "复制链接成功");
			}
		}
	}

	@Override
	public void show() {
		this.show(Gravity.BOTTOM);
	}

}

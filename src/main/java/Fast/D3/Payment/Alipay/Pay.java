/*
 * Builds a signed Alipay order string from values set on the instance, hands it to PayTask on a
 * worker thread, and reports the result to a D3PayListener. The constructor copies merchant
 * settings from BaseApplication into static fields, so the most recently built Pay supplies them
 * to every instance. The setters, including setOrderNo, must be called before submit. The result
 * comes back through mHandler, which reads the status code from PayResult.
 */
package Fast.D3.Payment.Alipay;

import Fast.Config.AppConfig;
import Fast.Const.Alipay;
import Fast.D3.Payment.D3PayListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Pay {
	public static String TAG = "AliPay";

	// 商户PID
	private static String PARTNER = "";
	// 商户收款账号
	private static String SELLER = "";
	// 商户私钥
	private static String RSA_PRIVATE = "";
	// 支付宝公钥
	private static String RSA_PUBLIC = "";
	// 支付宝回调URL
	private static String NOTIFY_URL = "";

	private final Context mContext;
	private final Alipay alipay;
	
	// 订单总价格
	private double mTotalFee = 0;
	// 订单名称
	private String mSubject = "";
	// 订单描述
	private String mBody = "";
	// 订单号
	private String mOrderNo = null;

	private static final int SDK_PAY_FLAG = 1;
	
	/**
	 * Stored by submit and read by mHandler when the payment result arrives.
	 */
	private D3PayListener _d3PayListener = null;

	public Pay(Context context) {
		mContext = context;
		alipay = AppConfig.get(context).Alipay;
		
		PARTNER = alipay.getPartner();
		SELLER = alipay.getSeller();
		RSA_PRIVATE = alipay.getRSA_Private();
		RSA_PUBLIC = alipay.getRSA_Public();
		NOTIFY_URL = alipay.getNotifyUrl();
	}

	public void setOrderNo(String orderNo) {
		this.mOrderNo = orderNo;
	}

	public void setSubject(String subject) {
		mSubject = subject;
	}

	public void setBody(String body) {
		mBody = body;
	}
	
	public void setTotalFee(double totalFee){
		mTotalFee = totalFee;
	}

	public void submit(D3PayListener d3PayListener) {

		_d3PayListener = d3PayListener;
		
		// The listener is already stored at this point, but a null order number returns here with
		// no callback.
		if (mOrderNo == null) {
			Log.d(TAG, "OrderNo is null");
			return;
		}

		// 订单
		String orderInfo = getOrderInfo(mSubject, mBody, mTotalFee);

		// 对订单做RSA 签名
		String sign = sign(orderInfo);
		// If encoding throws, the unencoded signature is kept; UTF-8 is a charset every Java
		// runtime must provide.
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

		// Runs on payThread; mContext must be an Activity because PayTask is built from a cast to
		// it.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask((Activity) mContext);

				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;

				// The result string travels in msg.obj, and SDK_PAY_FLAG lets the handler skip any
				// other message.
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	public void getSDKVersion() {
		// Also needs mContext to be an Activity; the version is shown as a short toast.
		PayTask payTask = new PayTask((Activity) mContext);
		String version = payTask.getVersion();
		Toast.makeText(mContext, version, Toast.LENGTH_SHORT).show();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SDK_PAY_FLAG: {

				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿下列出由商家自己进行验签
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					if (_d3PayListener != null) {
						_d3PayListener.onPaySuccess(mOrderNo);
					}
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
					} else {
						// Any status other than 9000 and 8000 is reported as onPayFail; 8000 gets
						// no callback at all.
						if (_d3PayListener != null) {
							_d3PayListener.onPayFail(mOrderNo);
						}
					}
				}

				Log.d(TAG, "PayResult->" + resultStatus);
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Joins key="value" pairs with & in a fixed order, and this exact text is what gets signed, so
	 * submit appends to it unchanged. total_fee is the double's string form: 12.5 gives "12.5",
	 * and 10 gives "10.0".
	 */
	private String getOrderInfo(String subject, String body, double price) {

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + mOrderNo + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + NOTIFY_URL + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=" + "\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=" + "\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=" + "\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	private String sign(String content) {
		// Uses the private key copied in the constructor; submit then URL-encodes the result.
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}
}

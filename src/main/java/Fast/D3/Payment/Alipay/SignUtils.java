/*
 * Turns the key text into a PrivateKey through KeyFactory and signs the UTF-8 bytes of the
 * content. It logs and returns an empty string when the key is absent or any step fails.
 */
package Fast.D3.Payment.Alipay;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 订单签名：RSA（SHA1），私钥为Base64的PKCS#8格式
 */
public class SignUtils {

	private static final String TAG = "SignUtils";

	/**
	 * 签名
	 * 
	 * @param content：待签名的订单信息
	 * @param rsaPrivate：商户私钥
	 * @return Base64的签名；私钥为空或无效时返回空字符串
	 */
	public static String sign(String content, String rsaPrivate) {
		if (content == null || rsaPrivate == null || rsaPrivate.trim().length() == 0) {
			Log.e(TAG, "sign: no private key");
			return "";
		}
		try {
			byte[] keyBytes = Base64.decode(rsaPrivate, Base64.DEFAULT);
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP leaves out the line breaks that DEFAULT encoding inserts into long output.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(TAG, "sign: " + e);
			return "";
		}
	}
}

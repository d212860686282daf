/*
 * Parses the key={value} pairs of a raw payment result string with one regular expression and
 * keeps resultStatus, result and memo. Unknown keys are skipped, and keys that are missing keep
 * their initial values. toString rebuilds the string with the keys in a fixed order.
 */
package Fast.D3.Payment.Alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果
 * 
 * 结果字符串形如 resultStatus={9000};memo={...};result={...}，
 * resultStatus：9000 支付成功，8000 等待确认，其它为失败或取消。
 */
public class PayResult {

	// key={value}，value到下一个 ;key={ 或字符串末尾为止（value中可以有;和}）
	private static final Pattern PART = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|;?$)", Pattern.DOTALL);

	private String resultStatus = "";
	private String result = "";
	private String memo = "";

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		Matcher matcher = PART.matcher(rawResult.trim());
		// Example: resultStatus={9000};memo={ok};result={a;b} gives 9000, ok and a;b, because the
		// lazy value only ends before ;key={ or the end of the string.
		while (matcher.find()) {
			String key = matcher.group(1);
			if ("resultStatus".equals(key)) {
				resultStatus = matcher.group(2);
			} else if ("result".equals(key)) {
				result = matcher.group(2);
			} else if ("memo".equals(key)) {
				memo = matcher.group(2);
			}
		}
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	/**
	 * 状态码
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	/**
	 * 支付宝返回的订单信息及签名
	 */
	public String getResult() {
		return result;
	}
}

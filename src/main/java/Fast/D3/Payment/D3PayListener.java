/*
 * Callbacks that each receive the order number of a payment attempt.
 */
package Fast.D3.Payment;

public interface D3PayListener {
	public void onPaySuccess(String orderNo);
	public void onPayFail(String orderNo);
	public void onPayCancel(String orderNo);
	public void onPayError(String orderNo);
}

package Fast.D3;

/**
 * 第三方分享结果
 */
public interface D3ShareListener {
	/** 分享成功 */
	void onComplete(D3Platform platform);

	/** 用户取消 */
	void onCancel(D3Platform platform);

	/** 分享出错 */
	void onError(D3Platform platform, String err);
}

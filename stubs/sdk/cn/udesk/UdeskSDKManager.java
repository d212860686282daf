// Stand-in for Udesk's UdeskSDKManager (customer chat service, not rebuilt): keeps the api key and the
// user it is told, and counts the chats launched; no chat screen opens.
package cn.udesk;

import android.content.Context;

import java.util.Map;

public class UdeskSDKManager {
	private static UdeskSDKManager instance = null;

	private String domain;
	private String secretKey;
	private String sdkToken;
	private Map<String, String> userInfo;
	private int chatsLaunched = 0;

	private UdeskSDKManager() {
	}

	public static synchronized UdeskSDKManager getInstance() {
		if (instance == null) {
			instance = new UdeskSDKManager();
		}
		return instance;
	}

	public void initApiKey(Context context, String domain, String secretKey) {
		this.domain = domain;
		this.secretKey = secretKey;
	}

	public void setUserInfo(Context context, String sdkToken, Map<String, String> info) {
		this.sdkToken = sdkToken;
		this.userInfo = info;
	}

	public void toLanuchChatAcitvity(Context context) {
		chatsLaunched++;
	}

	/** For tests: the domain given to initApiKey, or null. */
	public String getDomain() {
		return domain;
	}

	/** For tests: the secret key given to initApiKey, or null. */
	public String getSecretKey() {
		return secretKey;
	}

	/** For tests: the user's sdk token, or null. */
	public String getSdkToken() {
		return sdkToken;
	}

	/** For tests: the user info, or null. */
	public Map<String, String> getUserInfo() {
		return userInfo;
	}

	/** For tests: how many times the chat was launched. */
	public int getChatsLaunched() {
		return chatsLaunched;
	}

	/** For tests: a fresh manager, told nothing. */
	public static synchronized void reset() {
		instance = null;
	}
}

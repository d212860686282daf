/*
 * Holds one signed-in user's profile and token; every field defaults to an empty string.
 */
package Fast.D3;

public class D3UserInfo {
	public String name = "";
	public String access_token = "";
	public String openid = "";
	public String expires = "";
	public String nickname = "";
	public String avatar = "";
	public String sex = "";
	public String birthday = "";
}

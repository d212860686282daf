/*
 * Plain row types for the local SQLite tables (the logged-in user, the chosen city and saved
 * search keywords), each read through its DbModel class and User_Common.
 */
package com.zalvalio.utils;

/**
 * 本地数据库中保存的数据
 */
public class User_Model {

	/** 登录的用户 */
	public static class Verify {
		public String user_name = "";
		public String password = "";
		public String birthday = "";
		public String head_portrait = "";
		public String nickname = "";
		public String sum = "";
		/**
		 * Amounts and points are kept as text, in the same form as stored.
		 */
		public String commission = "";
		public String point = "";
		public String phone = "";
		/** 1：手机号登录，0：第三方登录或修改资料 */
		public int flg = 0;
	}

	/** 选择的城市 */
	public static class City_Code {
		public String city_code = "";
		public String city_name = "";
	}

	/** 搜索历史 */
	public static class YunY {
		public String keywords = "";
	}
}

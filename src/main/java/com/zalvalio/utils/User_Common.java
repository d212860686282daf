/*
 * Reads the first row of each local table and returns a default object instead of null when a
 * table is empty, so callers can read fields without checks.
 */
package com.zalvalio.utils;

import android.content.Context;

import java.util.ArrayList;

/**
 * 读取本地数据库中的用户、城市和搜索历史
 */
public class User_Common {

	/**
	 * 登录的用户（第一行）；没有登录时是user_name为空的Verify，不会是null
	 */
	public static User_Model.Verify getVerify(Context ctx) {
		// where("1=1") returns every row; only the first one is taken as the logged-in user.
		ArrayList<User_Model.Verify> list = new User_VER(ctx).where("1=1");
		return list.size() > 0 ? list.get(0) : new User_Model.Verify();
	}

	/**
	 * 选择的城市；没有选择过时是无锡市
	 */
	public static User_Model.City_Code getcity(Context ctx) {
		ArrayList<User_Model.City_Code> list = new City_Code_VER(ctx).where("1=1");
		if (list.size() > 0) {
			return list.get(0);
		}
		User_Model.City_Code city = new User_Model.City_Code();
		city.city_code = "320200";
		city.city_name = "无锡市";
		return city;
	}

	/**
	 * 搜索历史（所有保存过的关键字，不分用户）
	 */
	public static ArrayList<User_Model.YunY> getYunY(Context ctx, String user_name) {
		// Returns every stored keyword row; the user_name argument does not narrow the query.
		return new Keywords_VER(ctx).where("1=1");
	}
}

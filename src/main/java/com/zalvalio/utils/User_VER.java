/*
 * Table access for the stored login row; User_Common.getVerify takes its first row as the user.
 */
package com.zalvalio.utils;

import Fast.SQLite.DbModel;

import android.content.Context;

/**
 * 登录用户表
 */
public class User_VER extends DbModel<User_Model.Verify> {
	public User_VER(Context ctx) {
		super(ctx);
	}
}

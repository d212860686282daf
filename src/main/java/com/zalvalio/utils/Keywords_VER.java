/*
 * Table access for saved search keywords; User_Common.getYunY returns every row.
 */
package com.zalvalio.utils;

import Fast.SQLite.DbModel;

import android.content.Context;

/**
 * 搜索历史表
 */
public class Keywords_VER extends DbModel<User_Model.YunY> {
	public Keywords_VER(Context ctx) {
		super(ctx);
	}
}

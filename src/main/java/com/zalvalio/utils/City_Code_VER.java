/*
 * Table access for the chosen city rows, which User_Common.getcity reads.
 */
package com.zalvalio.utils;

import Fast.SQLite.DbModel;

import android.content.Context;

/**
 * 城市表
 */
public class City_Code_VER extends DbModel<User_Model.City_Code> {
	public City_Code_VER(Context ctx) {
		super(ctx);
	}
}

/*
 * Configures the application at start-up: the app name and caption, plus the SQLite database name
 * and source; getInstance casts the base singleton to this class.
 */
package com.zalvalio.page;

import Fast.Activity.BaseApplication;

import com.zalvalio.chijiet1.R;

/**
 * 应用程序类（清单中的Application）
 */
public class Page extends BaseApplication {

	@Override
	protected void _OnInit() {
		// 应用目录及分享时显示的应用名
		setAppName("chijiet1");
		setAppCaption(getString(R.string.app_name));
		// 数据库放在应用自己的目录中
		setSqliteDbName("chijiet1");
		setSqliteDbFrom(0);
	}

	public static Page getInstance() {
		return (Page) BaseApplication.getInstance();
	}
}

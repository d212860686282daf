/*
 * Returns the application object as a BaseApplication, and throws IllegalStateException when the
 * app context is any other type.
 */
package Fast.Config;

import Fast.Activity.BaseApplication;

import android.content.Context;

public class AppConfig {

	public static BaseApplication get(Context ctx) {
		if (!(ctx.getApplicationContext() instanceof BaseApplication)) {
			throw new IllegalStateException("You need use the fast framework");
		}
		return (BaseApplication) ctx.getApplicationContext();
	}
}

/*
 * Wraps a Context handed to its constructor and kept in mContext.
 */
package Fast.Helper;

import android.content.Context;

/*******************************************************************
 * 内容： 本地资源协助
 *******************************************************************/
public class ResourceHelper {
	private Context mContext;

	public ResourceHelper(Context context) {
		this.mContext = context;
	}
}

// Stand-in for JPush's TagAliasCallback: told when an alias and tags were set (responseCode 0: done).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}

/*
 * Stand-in for JPush's TagAliasCallback (not the real push service): the answer to
 * JPushInterface.setAliasAndTags, as MainActivity implements it (0 means done).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}

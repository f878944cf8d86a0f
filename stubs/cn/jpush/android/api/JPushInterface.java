// Stand-in for the JPush push SDK's JPushInterface: no push service; setAlias records the alias
// and answers success (0) at once.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static String alias;

	/** There is no push service to start. */
	public static void init(Context context) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		// Calls back before returning, unlike the SDK, which answers asynchronously.
		callback.gotResult(0, alias, null);
	}

	/** The alias last set (not part of the SDK: lets a test see what the app registered). */
	public static String getAlias() {
		return alias;
	}
}

// Stand-in for an AdBuddiz SDK internal class: no ad is ever served. Not the real SDK.
package com.purplebrain.adbuddiz.sdk.i;

import android.content.Context;

public final class ae {
	public static String a(Context context, String s) {
		return null;
	}
}

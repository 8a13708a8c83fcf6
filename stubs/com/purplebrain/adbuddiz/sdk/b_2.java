// Stand-in for the AdBuddiz ad SDK: no ad is ever served. Not the real SDK.
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;

public final class b_2 {
	private b_2() {
	}

	/** Called after a reward; does nothing. */
	public static void a(Activity activity) {
	}
}

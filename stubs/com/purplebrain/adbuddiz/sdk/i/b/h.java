// Stand-in for an AdBuddiz SDK internal class: no ad is ever served. Not the real SDK.
package com.purplebrain.adbuddiz.sdk.i.b;

import android.content.Context;

public final class h {
	public static void a(Context context, com.purplebrain.adbuddiz.sdk.f.a.c ad) {
	}
}

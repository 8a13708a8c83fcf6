// Stand-in for an AdBuddiz SDK internal class: no ad is ever served. Not the real SDK.
package com.purplebrain.adbuddiz.sdk.e;

import android.content.Context;

import java.io.InputStream;

public final class k {
	public static InputStream a(Context context, com.purplebrain.adbuddiz.sdk.f.a.a.c creative) {
		return null;
	}
}

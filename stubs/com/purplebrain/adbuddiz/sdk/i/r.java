// Stand-in for an AdBuddiz SDK internal class: no ad is ever served. Not the real SDK.
package com.purplebrain.adbuddiz.sdk.i;

public final class r {
	public static void a(String where, com.purplebrain.adbuddiz.sdk.f.a.c ad, Throwable t) {
	}
}

// Stand-in for an AdBuddiz SDK internal class: no ad is ever served. Not the real SDK.
package com.purplebrain.adbuddiz.sdk.i;

public final class d {
	public static com.purplebrain.adbuddiz.sdk.f.a.a.c a(com.purplebrain.adbuddiz.sdk.f.a.c ad,
			com.purplebrain.adbuddiz.sdk.f.a.a.e type, com.purplebrain.adbuddiz.sdk.f.f info) {
		return null;
	}
}

// Stand-in for an AdBuddiz SDK internal class: no ad is ever served. Not the real SDK.
package com.purplebrain.adbuddiz.sdk.e;

public final class i {
	public static i a() {
		return new i();
	}

	public com.purplebrain.adbuddiz.sdk.f.b b() {
		return new com.purplebrain.adbuddiz.sdk.f.b();
	}
}

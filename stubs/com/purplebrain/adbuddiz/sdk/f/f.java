// Stand-in for an AdBuddiz SDK internal class: no ad is ever served. Not the real SDK.
package com.purplebrain.adbuddiz.sdk.f;

public class f {
	public String e;

	public static f b(f info) {
		return info;
	}
}

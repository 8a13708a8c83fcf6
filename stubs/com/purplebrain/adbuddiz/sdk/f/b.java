// Stand-in for an AdBuddiz SDK internal class: no ad is ever served. Not the real SDK.
package com.purplebrain.adbuddiz.sdk.f;

public class b {
	public long w;
}

// Stand-in for an AdBuddiz SDK internal class: no ad is ever served. Not the real SDK.
package com.purplebrain.adbuddiz.sdk.i;

public final class u {
	public static void a(String message, Throwable t) {
	}

	public static void b(String message) {
	}
}

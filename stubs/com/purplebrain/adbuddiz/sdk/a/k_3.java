// Stand-in for an AdBuddiz SDK internal class: no ad is ever served. Not the real SDK.
package com.purplebrain.adbuddiz.sdk.a;

import com.purplebrain.adbuddiz.sdk.f.a.a_2;

final class k_3 {
	static void a(a_2 callback, String zoneId, boolean b) {
	}
}

// Stand-in for the AdBuddiz ad SDK: no ad is ever served. Not the real SDK.
package com.purplebrain.adbuddiz.sdk;

/** Rewarded video delegate: a() fetched, a(l) fetch failed, b() watched to the end, c() not completed. */
public interface k_2 {
	void a();

	void a(l error);

	void b();

	void c();
}

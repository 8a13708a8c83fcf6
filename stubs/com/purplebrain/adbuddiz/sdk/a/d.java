// Stand-in for an AdBuddiz SDK internal class: no ad is ever served. Not the real SDK.
package com.purplebrain.adbuddiz.sdk.a;

final class d implements Runnable {
	d(b listener) {
	}

	@Override
	public void run() {
	}
}

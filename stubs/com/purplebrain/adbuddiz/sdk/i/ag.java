// Stand-in for an AdBuddiz SDK internal class: no ad is ever served. Not the real SDK.
package com.purplebrain.adbuddiz.sdk.i;

import android.content.Context;

public class ag {
	public Object b;
	public ag c;

	public ag(Context context) {
	}

	public void a() {
	}

	public void a(boolean b) {
	}

	public void a(String s) {
	}
}

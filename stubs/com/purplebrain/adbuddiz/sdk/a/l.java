// Stand-in for an AdBuddiz SDK internal class: no ad is ever served. Not the real SDK.
package com.purplebrain.adbuddiz.sdk.a;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.purplebrain.adbuddiz.sdk.f.a.a_2;
import com.purplebrain.adbuddiz.sdk.i.ag;

/** Displayer base: shows nothing. */
public abstract class l {
	protected Activity d_3;
	protected com.purplebrain.adbuddiz.sdk.f.a.c e_3;
	protected View i_3;
	protected ag j_3;
	protected Object p_2;

	public View a(Activity activity, Bundle savedInstanceState, a_2 callback, String zoneId) {
		d_3 = activity;
		return null;
	}

	protected void a() {
	}

	protected abstract View b();

	protected com.purplebrain.adbuddiz.sdk.f.f l() {
		return new com.purplebrain.adbuddiz.sdk.f.f();
	}

	boolean p() {
		return false;
	}

	boolean q() {
		return false;
	}

	void r() {
	}
}

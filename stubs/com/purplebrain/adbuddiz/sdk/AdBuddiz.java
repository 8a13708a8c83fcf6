// Stand-in for the AdBuddiz ad SDK: no ad is ever served. Not the real SDK.
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;

public final class AdBuddiz {
	static String publisherKey;

	private AdBuddiz() {
	}

	public static void setPublisherKey(String key) {
		publisherKey = key;
	}

	public static void onDestroy() {
		RewardedVideo.delegate = null;
	}

	public static final class RewardedVideo {
		static k_2 delegate;
		static boolean ready;

		private RewardedVideo() {
		}

		public static void fetch(Activity activity) {
			k_2 d = delegate;
			if (d == null) {
				return;
			}
			if (ready) {
				d.a();
			} else {
				d.a(l.NO_AD_AVAILABLE);
			}
		}

		public static void setDelegate(k_2 d) {
			delegate = d;
		}

		public static boolean isReadyToShowAd(Activity activity) {
			return ready;
		}

		/** Grants (delegate b()) only for a video a test made ready; that video is then used up. */
		public static void show(Activity activity) {
			k_2 d = delegate;
			boolean watched = ready;
			ready = false;
			if (d == null) {
				return;
			}
			if (watched) {
				d.b();
			} else {
				d.c();
			}
		}

		/** TEST ONLY: makes a video ready (or not). The app must never call this. */
		public static void setReadyForTest(boolean r) {
			ready = r;
		}
	}
}

// Stand-in for the AdBuddiz ad SDK: no ad is ever served. Not the real SDK.
package com.purplebrain.adbuddiz.sdk;

/** Fetch error. */
public enum l {
	NO_AD_AVAILABLE
}

/*
 * Builds an ad view showing a decoded image: b() asks c() for a bitmap and wraps it in an
 * ImageView, attaching click handler b only when decoding worked. Field a receives the ag that b
 * creates on a click, and a() calls a() on that ag's c field when both are set.
 */
package com.purplebrain.adbuddiz.sdk.a;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.purplebrain.adbuddiz.sdk.f.a.a_2;
import com.purplebrain.adbuddiz.sdk.i.ag;

import java.io.InputStream;

public final class a extends l {
	/**
	 * Null until a click in b stores a new ag; a() checks it before use.
	 */
	protected ag a = null;
	
	////////////////////////////////////////////////////////////////////////////
	// METHODS - Bitmaps
	////////////////////////////////////////////////////////////////////////////
	private Bitmap c() {
		Bitmap bitmap = null;
		InputStream is = null;
		com.purplebrain.adbuddiz.sdk.f.f adInfo = l();
		com.purplebrain.adbuddiz.sdk.f.a.a.c creative = com.purplebrain.adbuddiz.sdk.i.d.a(this.e_3, com.purplebrain.adbuddiz.sdk.f.a.a.e.MEDIA, adInfo);
		if (creative == null) {
			// IN CASE OF NO MATCHING CREATIVES LOAD THE FALLBACK PICTURE
			com.purplebrain.adbuddiz.sdk.i.u.b("No matching creative available for '" + adInfo.e + "' orientation.");
			com.purplebrain.adbuddiz.sdk.i.u.b("Please check that your app has the following orientation on the AdBuddiz publisher portal: '" + adInfo.e + "' or 'Both'.");
			com.purplebrain.adbuddiz.sdk.f.f fallbackAdInfo = com.purplebrain.adbuddiz.sdk.f.f.b(adInfo);
			// With no creative for adInfo, the lookup is repeated once with f.f.b(adInfo) in its
			// place.
			creative = com.purplebrain.adbuddiz.sdk.i.d.a(this.e_3, com.purplebrain.adbuddiz.sdk.f.a.a.e.MEDIA, fallbackAdInfo);
		}		
		// Any throwable while opening or decoding leads to calls to i.b.h.a and n_2.a, then a null
		// return.
		try {
			is = com.purplebrain.adbuddiz.sdk.e.k.a(this.d_3, creative);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Throwable e) {
			com.purplebrain.adbuddiz.sdk.i.u.a("ABAdBuddizAdDisplayer.getBitmap() : Cannot decode bitmap.", e);
			com.purplebrain.adbuddiz.sdk.i.b.h.a(this.d_3, this.e_3);
			n_2.a(e);
			return null;
		} finally {
			// If the open call threw, is is still null and close throws as well; the empty catch
			// absorbs that so the original failure path goes on.
			try {
				is.close();
			} catch (Throwable e) {}
		}
		
		// A null result gets the same two calls as a thrown error, but the method still reaches
		// the final return with the null bitmap.
		if (bitmap == null) {
			com.purplebrain.adbuddiz.sdk.i.u.b("ABAdBuddizAdDisplayer.getBitmap() : Decode returned null.");
			com.purplebrain.adbuddiz.sdk.i.b.h.a(this.d_3, this.e_3);
			n_2.a(new Exception("Bitmap returned null."));
		}
			
		return bitmap;
	}

	////////////////////////////////////////////////////////////////////////////
	// METHODS - Layouts
	////////////////////////////////////////////////////////////////////////////
	@Override
	public final View a(Activity activity, Bundle savedInstanceState, a_2 callback, String zoneId) {
		View ad = super.a(activity, savedInstanceState, callback, zoneId);
		k_3.a(callback,zoneId, true);
		return ad;
	}
	
	@Override
	protected final void a() {
		super.a();
		if (this.a != null) {
			ag adView = this.a;
			if (adView.c != null) {
				adView.c.a();
			}
		}
	}	

	@Override
	protected final View b() {
		Bitmap bitmap = this.c();
		
		ImageView image = new ImageView(this.d_3);
		RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		image.setLayoutParams(imageLayoutParams);
		// Without a bitmap the ImageView is returned empty and without a click listener, so a
		// failed decode yields a blank view that does nothing when tapped.
		if (bitmap != null) {
			image.setAdjustViewBounds(true);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setImageBitmap(bitmap);
			image.setOnClickListener(new b(this));
		}
			
		return image;
	}
}

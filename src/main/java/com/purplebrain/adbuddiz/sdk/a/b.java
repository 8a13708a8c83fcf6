/*
 * Click listener for the ad image. When p() and q() both hold, it stores a new ag in the
 * displayer's field a and passes it the string from ae.a. It then posts d to run after config.w
 * milliseconds on the clicking thread's Handler.
 */
package com.purplebrain.adbuddiz.sdk.a;

import android.os.Handler;
import android.view.View;

import com.purplebrain.adbuddiz.sdk.i.ag;

final class b implements View.OnClickListener
{
    final a a;

    b(a displayer)
    {
        a = displayer;
    }

    @Override
    public final void onClick(View view)
    {
        try
        {
            if(a.p() && a.q())
            {
                a.r();
                // 0 is View.VISIBLE.
                a.i_3.setVisibility(0);
                a.j_3.a(false);
                String s = com.purplebrain.adbuddiz.sdk.i.ae.a(a.d_3, ((com.purplebrain.adbuddiz.sdk.f.a.c)a.e_3).j_3);
                a.a = new ag(a.d_3);
                a.a.b = new c(this);
                a.a.a(s);
                com.purplebrain.adbuddiz.sdk.f.b config = com.purplebrain.adbuddiz.sdk.e.i.a().b();
                (new Handler()).postDelayed(new d(this), config.w);
            }
        }
        catch(Throwable throwable)
        {
            // Any throwable, including a ClassCastException when e_3 is not an f.a.c, clears p_2
            // and goes to r.a and u.a instead of escaping onClick.
            a.p_2 = null;
            com.purplebrain.adbuddiz.sdk.i.r.a("ABAdBuddizAdDisplayer.createAdView.onClick", a.e_3, throwable);
            com.purplebrain.adbuddiz.sdk.i.u.a("ABAdDisplayer.createAdView().onClick() Ad Exception : ", throwable);
        }
    }
}

/*
 * Base fragment that stores the hosting MainActivity, inflates the layout chosen by getLayoutId
 * and passes the saved state and the new view to initViews.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvitia.bluetoothmessenger.MainActivity;

public abstract class BaseChatFragment extends Fragment {
    protected MainActivity activity;

    protected abstract int getLayoutId();
    protected abstract void initViews(Bundle bundle , View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // activity is assigned before initViews, so subclasses can use it there.
        activity = (MainActivity)getActivity();
        View view = inflater.inflate(getLayoutId(), null);
        initViews(savedInstanceState,view);
        return view;
    }
}

/*
 * Keeps the chat list's parent from taking over drags. On a move it asks the parent not to
 * intercept, and it still returns false so the RecyclerView handles every touch itself.
 */
package com.calvitia.bluetoothmessenger.chat;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    final RoomFragment chat;

    RecyclerTouchListener(RoomFragment chat) {
        this.chat = chat;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE :
                // This lets a scroll inside the list continue when the list sits inside another
                // scrolling parent.
                rv.getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}

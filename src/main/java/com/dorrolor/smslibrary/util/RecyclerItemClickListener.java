/*
 * Turns single taps on RecyclerView rows into onItemClick calls with the tapped row's position.
 */
package com.dorrolor.smslibrary.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener{

    public interface ItemClickCallback {
        void onItemClick(int position);
    }

    private ItemClickCallback listener;

    GestureDetector gestureDetector;
    public RecyclerItemClickListener(Context ctx, ItemClickCallback callback) {
        this.listener = callback;
        // The detector reports true only when a single tap is released, so scrolls and long
        // presses pass on to the RecyclerView.
        gestureDetector = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
            @Override public final boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }
    @Override
    public final boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        View childView = rv.findChildViewUnder(e.getX(), e.getY());
        // Taps on empty space are not intercepted, and neither is anything when no callback is
        // set; a handled tap returns true, so this listener claims the event.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(rv.getChildPosition(childView));
            return true;
        }
        return false;
    }

    @Override public final void onTouchEvent(RecyclerView rv, MotionEvent e) {}

    @Override public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
}

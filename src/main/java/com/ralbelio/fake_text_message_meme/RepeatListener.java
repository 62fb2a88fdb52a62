/*
 * Repeats a click while a view is held: onTouch and the posted Runnable share the Handler and
 * touchedView, the Runnable requeues itself at normalInterval before each click, and UP or CANCEL
 * removes it.
 */
package com.ralbelio.fake_text_message_meme;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Runs a click at once when a view is touched, then again after initialInterval ms and every
 * normalInterval ms while the finger stays down; lifting it or a cancelled touch stops it.
 */
public class RepeatListener implements View.OnTouchListener {

    /**
     * Binds to the building thread's Looper, so build the listener on a thread that has one, such
     * as the main thread.
     */
    private final Handler handler = new Handler();
    private final int initialInterval;
    private final int normalInterval;
    private final View.OnClickListener clickListener;
    private View touchedView;

    private final Runnable handlerRunnable = new Runnable() {
        @Override
        public void run() {
            // Requeued before the click, so with initialInterval 400 and normalInterval 100 clicks
            // fall at 0, 400, 500, 600 ms while held.
            handler.postDelayed(this, normalInterval);
            clickListener.onClick(touchedView);
        }
    };

    public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Drops a repeat left queued, so two chains never run at once.
                handler.removeCallbacks(handlerRunnable);
                handler.postDelayed(handlerRunnable, initialInterval);
                touchedView = view;
                clickListener.onClick(view);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(handlerRunnable);
                touchedView = null;
                return true;
        }
        // MOVE and other actions leave the repeat running; only UP or CANCEL stops it.
        return false;
    }
}

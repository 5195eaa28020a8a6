/*
 * Re-posts one Runnable on the given Handler every periodMillis. Each tick is delivered through
 * dispatchMessage, so handleMessage runs synchronously in the tick rather than as a queued
 * message. The running flag and removeCallbacks together make stop take effect at once.
 */
package com.melrafen.heartiedu;

import android.os.Handler;
import android.os.Message;

/**
 * Periodic timer: while started, it sends a Message with what == TICK to its handler once every
 * period. It can be started again after stop().
 */
public class SH_Timer {

    public static final int TICK = 3;

    private final Handler handler;
    private final long periodMillis;
    private boolean running;

    private final Runnable tick = new Runnable() {
        public void run() {
            if (!running)
                return;
            // The next tick is queued first, so a handler that stops the timer also cancels it.
            handler.postDelayed(this, periodMillis);
            handler.dispatchMessage(handler.obtainMessage(TICK));
        }
    };

    public SH_Timer(Handler handler, double seconds) {
        this.handler = handler;
        // Rounded to whole milliseconds with a floor of 1. For example, 1.5 s gives 1500 ms, and
        // 0.0004 s, which rounds to 0, becomes 1 ms.
        this.periodMillis = Math.max(1, Math.round(seconds * 1000));
    }

    public void start() {
        // Without this guard a second start would queue a second chain of ticks.
        if (running)
            return;
        running = true;
        handler.postDelayed(tick, periodMillis);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}

package com.example.dxmarketaide.custom;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown on the main looper that can be paused: start() runs millisInFuture, onTick gets the
 * time left every countDownInterval (the first at once), onFinish comes at the end. cancel() stops
 * without onFinish; pause(true) stops and keeps the time left, pause(false) goes on from it.
 */
public abstract class CountDownTimerUtil {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long millisInFuture;
    private final long countDownInterval;
    private long stopTimeInFuture;
    private long millisLeft;
    private boolean running = false;
    private boolean paused = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = stopTimeInFuture - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                onFinish();
                return;
            }
            long tickStart = SystemClock.elapsedRealtime();
            onTick(left);
            if (!running) {
                return; // cancelled or paused inside onTick
            }
            long tickDuration = SystemClock.elapsedRealtime() - tickStart;
            long delay;
            if (left < countDownInterval) {
                delay = Math.max(left - tickDuration, 0);
            } else {
                delay = countDownInterval - tickDuration;
                while (delay < 0) {
                    delay += countDownInterval;
                }
            }
            handler.postDelayed(this, delay);
        }
    };

    public CountDownTimerUtil(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public void start() {
        handler.removeCallbacks(tick);
        paused = false;
        running = true;
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.post(tick);
    }

    public void cancel() {
        handler.removeCallbacks(tick);
        running = false;
        paused = false;
    }

    public void pause(Boolean isPause) {
        if (isPause) {
            if (running) {
                handler.removeCallbacks(tick);
                millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
                running = false;
                paused = true;
            }
        } else if (paused) {
            paused = false;
            running = true;
            stopTimeInFuture = SystemClock.elapsedRealtime() + millisLeft;
            handler.post(tick);
        }
    }

    /**
     * The length of the next start().
     */
    public void setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
    }
}

package cn.com.obrafen.views.listening.service;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Schedule a countdown until a time in the future, with
 * regular notifications on intervals along the way.
 * <p>
 * Example of showing a 30 second countdown in a text field:
 * <p>
 * <pre class="prettyprint">
 * new CountDownTimer2(30000, 1000) {
 * <p>
 * public void onTick(long millisUntilFinished) {
 * mTextField.setText("seconds remaining: " + millisUntilFinished / 1000);
 * }
 * <p>
 * public void onFinish() {
 * mTextField.setText("done!");
 * }
 * }.start();
 * </pre>
 * <p>
 * The calls to {@link #onTick(long)} are synchronized to this object so that
 * one call to {@link #onTick(long)} won't ever occur before the previous
 * callback is complete.  This is only relevant when the implementation of
 * {@link #onTick(long)} takes an amount of time to execute that is significant
 * compared to the countdown interval.
 */
public abstract class CountDownTimer2 {

    /**
     * Duration of the countdown in millis.
     */
    private final long millisInFuture;

    /**
     * The interval in millis that the user receives callbacks
     */
    private final long countDownInterval;

    /**
     * Absolute deadline on the elapsedRealtime clock, which keeps counting through sleep and
     * ignores wall-clock changes.
     */
    private long stopTimeMillis;
    private boolean cancelled = false;

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public CountDownTimer2(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    /**
     * Cancel the countdown.
     */
    public synchronized final void cancel() {
        // removeMessages drops the pending tick. The flag also stops a tick that is already being
        // handled, since both paths lock this object.
        cancelled = true;
        handler.removeMessages(WHAT_TICK);
    }

    /**
     * Start the countdown.
     */
    public synchronized final CountDownTimer2 start() {
        cancelled = false;
        // A zero or negative duration calls onFinish synchronously inside start(), with no tick.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        stopTimeMillis = SystemClock.elapsedRealtime() + millisInFuture;
        // The first tick is sent immediately, so onTick fires at once with nearly the full
        // duration.
        handler.sendMessage(handler.obtainMessage(WHAT_TICK));
        return this;
    }


    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();


    private static final int WHAT_TICK = 1;

    /**
     * This Handler has no Looper argument, so it binds to the constructing thread's looper. The
     * timer must be built on a looper thread, and callbacks run there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            synchronized (CountDownTimer2.this) {
                if (cancelled) {
                    return;
                }

                final long millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();
                long delay = 0;

                if (millisLeft <= 0) {
                    onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long tickDuration = SystemClock.elapsedRealtime() - lastTickStart;

                    // Final partial interval: wait only the remainder, so the next message lands
                    // on the deadline and calls onFinish. With 300 ms left and a 20 ms onTick, the
                    // delay is 280.
                    if (millisLeft < countDownInterval) {
                        long remaining = millisLeft - tickDuration;
                        if (remaining >= 0)
                            delay = remaining;
                    } else {
                        // With a 1000 ms interval and a 2500 ms onTick, next goes -1500, -500,
                        // 500. Missed ticks are dropped, not replayed.
                        long next = countDownInterval - tickDuration;

                        // special case: user's onTick took more than interval to
                        // complete, skip to next interval
                        while (next < 0)
                            next += countDownInterval;
                        delay = next;
                    }

                    sendMessageDelayed(obtainMessage(WHAT_TICK), delay);
                }
            }
        }
    };


}

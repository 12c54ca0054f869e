/*
 * Runs timed auto-scrolling on a Handler's message queue, while subclasses decide what a tick, a
 * start and a stop do. scheduleNext clears pending messages and posts a tick 5000 ms later. While
 * running, each tick calls onScrollTick only if AdStat allows it, then reschedules itself. The
 * loop repeats until pauseScroll clears the queue and sets running to false. Each instance
 * registers itself with the shared registry when it is built.
 */
package cn.com.obrafen.views.index.head;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.com.obrafen.util.AdStat;
import cn.com.obrafen.views.ViewsApplication;

public abstract class AutoScrollHandler extends Handler {

    /**
     * Message codes: a timed tick, and immediate start and stop requests that are passed on to the
     * subclass.
     */
    private static final int PAGE_SCROLL_START = 1;
    private static final int START_SCROLL = 2;
    private static final int STOP_SCROLL = 3;
    private static final int SCROLL_INTERVAL = 5000; // 间隔

    private Context context;
    private boolean running;

    public AutoScrollHandler(Context context) {
        this.context = context;
        ViewsApplication.headHelper.register(this);
        running = true;
    }

    public synchronized void sendStartMessage() {
        sendEmptyMessageDelayed(START_SCROLL, 0);
    }

    public synchronized void sendStopMessage() {
        sendEmptyMessageDelayed(STOP_SCROLL, 0);
    }

    public boolean isRunning() {
        return running;
    }

    public abstract void onScrollTick();

    public abstract void onStartScroll();

    public abstract void onStopScroll();

    public synchronized void scheduleNext() {
        // Clearing first leaves at most one pending tick, so repeated calls don't stack timers; it
        // also drops any queued start or stop message.
        this.removeCallbacksAndMessages(null);
        running = true;
        sendEmptyMessageDelayed(PAGE_SCROLL_START, SCROLL_INTERVAL);
    }

    public synchronized void pauseScroll() {
        this.removeCallbacksAndMessages(null);
        running = false;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == PAGE_SCROLL_START) { // 自动滚动
            if (running) {
                if (AdStat.canAutoScroll(context)) {
                    onScrollTick();
                }
                // Rescheduled even when AdStat refuses, so the check runs again after the next
                // interval.
                scheduleNext();
            }
        } else if (msg.what == START_SCROLL) { // 开始滚动
            onStartScroll();
        } else if (msg.what == STOP_SCROLL) { // 停止滚动
            onStopScroll();
        }
    }

}

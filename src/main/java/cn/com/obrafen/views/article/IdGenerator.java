/*
 * Hands out int ids from 1 up to 0x00ffffff, then wraps back to 1. A compare-and-set loop keeps
 * concurrent callers from receiving the same value within one cycle.
 */
package cn.com.obrafen.views.article;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 生成唯一id
 */

public class IdGenerator {
    private static int MAX_ID = 0x00ffffff;
    private static final AtomicInteger nextId = new AtomicInteger(1);

    public static int generateId() {
        while (true) {
            int result = nextId.get();
            int newValue = result + 1;
            if (newValue > MAX_ID) { // 超过最大值
                newValue = 1; // 重置
            }
            // If another thread moved the counter first, the CAS fails and the loop retries. At
            // 0x00ffffff the caller gets that value and the counter resets to 1.
            if (nextId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}

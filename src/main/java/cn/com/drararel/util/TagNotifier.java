/*
 * Sends a tag to java.util.Observer instances; publish calls setChanged first because
 * notifyObservers delivers nothing otherwise.
 */
package cn.com.drararel.util;

import java.util.Observable;

public class TagNotifier extends Observable {

    public final static int FLAG_1 = 1;

    public final static int FLAG_2 = 2;

    public final static int FLAG_3 = 3;

    public void publish(Object tag) {
        setChanged();
        notifyObservers(tag);
    }
}

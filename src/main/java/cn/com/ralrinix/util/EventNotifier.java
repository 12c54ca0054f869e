package cn.com.ralrinix.util;

import java.util.Observable;

/**
 * Tells the registered observers of the user module's events.
 */
public class EventNotifier extends Observable {
    /** Marks the state changed first: Observable tells no one otherwise. */
    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }
}

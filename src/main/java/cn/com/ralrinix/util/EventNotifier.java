package cn.com.ralrinix.util;

import java.util.Observable;

/**
 * Tells the registered observers of the user module's events.
 */
public class EventNotifier extends Observable {
}

/*
 * Holds a list of listeners of type T under a read-write lock. fireListener calls a
 * caller-supplied callback for each listener. Adding ignores nulls and duplicates, judged by
 * equals.
 */
package com.eltetec.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class EventListenerList<T> {

    private List<T> listeners = new ArrayList<T>();
    ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public void addListener(T l) {
        lock.writeLock().lock();
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
        lock.writeLock().unlock();
    }

    public void removeListener(T l) {
        lock.writeLock().lock();
        if (l != null && listeners.contains(l)) {
            listeners.remove(l);
        }
        lock.writeLock().unlock();
    }

    public void fireListener(ListenerCallable<T> callable) {
        List<T> snapshot;
        lock.readLock().lock();
        try {
            // The listeners are copied under the read lock, and the lock is released before any
            // callback runs. A listener can therefore add or remove listeners during a fire
            // without deadlock, and the change takes effect on the next fire.
            snapshot = new ArrayList<T>(listeners);
        } finally {
            lock.readLock().unlock();
        }
        for (T l : snapshot) {
            if (l != null) {
                callable.call(l);
            }
        }
    }

    public static interface ListenerCallable<T> {
        void call(T listener);
    }
}

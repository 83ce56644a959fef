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
        lock.readLock().lock();
        try {
            for (T l : listeners) {
                if (l != null) {
                    callable.call(l);
                }
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    public static interface ListenerCallable<T> {
        void call(T listener);
    }
}

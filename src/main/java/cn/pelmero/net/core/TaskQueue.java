/*
 * Unbounded task queue guarded by its own monitor, with a front insert for urgent tasks and a
 * close flag after which both inserts do nothing. A single consumer blocks in peek, which removes
 * the head, until an insert calls notifyAll.
 */
package cn.pelmero.net.core;

import java.util.ArrayList;

/**
 * 简单的队列，不限制大小，提供基本操作，不支持迭代操作
 */
class TaskQueue {

    private boolean closed;

    /**
     * 队列元素，可从尾部追加，也可放到最前端
     */
    private ArrayList<IoTask> elements;

    /**
     * Create a new message queue object
     */
    public TaskQueue() {
        elements = new ArrayList<>();
    }

    /**
     * 放入队列最前端，队列关闭后忽略
     */
    public void putToFront(IoTask task) {
        synchronized (this) {
            if (!closed) {
                // Front inserts stack: putting A and then B runs B before A.
                elements.add(0, task);
                notifyAll();
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * 关掉队列，拒绝入队
     */
    public void close() {
        synchronized (this) {
            closed = true;
        }
    }

    /**
     * 取出并移除队首第一个对象
     * 如果队列里没有对象，那么此方法将阻塞直到有一个新的对象入队列
     */
    public IoTask peek() {
        synchronized (this) {
            // Interrupts are swallowed and the wait resumes; only an insert ends it.
            while (elements.isEmpty()) {
                try {
                    wait();
                } catch (InterruptedException ignored) {
                    // Try one more time
                }
            }
            IoTask task = elements.get(0);
            elements.remove(0);
            return task;
        }
    }

    /**
     * 将对象附加在队列尾部，队列关闭后忽略
     */
    public void offer(IoTask task) {
        synchronized (this) {
            if (!closed) {
                elements.add(task);
                notifyAll();
            }
        }
    }

}

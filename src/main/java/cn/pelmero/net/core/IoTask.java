/*
 * One unit of session work; returning true stops the worker thread.
 */
package cn.pelmero.net.core;

/**
 * I/O任务。
 * 任务按顺序通过队列传递给工作线程执行，返回true时工作线程终止。
 */
public interface IoTask {

    boolean execute();

}

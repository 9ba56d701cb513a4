package com.taltevel.ads.internal;

import android.os.SystemClock;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 带时间戳的  lock
 */
final public class TimedLock {
    private Lock lock;
    /**
     * Uses elapsedRealtime, so wall-clock changes do not matter. acquire returns true when a
     * release happened after the caller began waiting.
     */
    private long acquiredAt;
    /**
     * release must run on the thread holding the lock, or ReentrantLock throws
     * IllegalMonitorStateException.
     */
    private long releasedAt;

    public TimedLock() {
        lock = new ReentrantLock();
    }

    /**
     * 记录请求加锁的时间戳，和上次释放锁的时间比较, 返回是否过期
     *
     * @return true : 请求发生在上一次释放锁之前
     */
    final public boolean acquire() {
        // 对请求加锁的时间戳进行赋值. Kept in a local until the lock is held, so waiters do not
        // overwrite each other's time.
        long requestedAt = SystemClock.elapsedRealtime();

        // 进行加锁
        this.lock.lock();
        acquiredAt = requestedAt;
        // 判断当前是否过期, 当前的请求是发生在 非加锁操作之前, 即是过期的
        return acquiredAt < releasedAt;
    }

    /**
     * 记录释放锁的时间, 并解锁
     */
    final public void release() {
        // 记录释放锁的时间戳
        releasedAt = SystemClock.elapsedRealtime();
        // 释放锁
        this.lock.unlock();
    }
}

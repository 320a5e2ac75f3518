// Stand-in for litesuits-go's SmartExecutor: at most coreSize tasks run at once, up to queueSize wait, ordered and overflowed by policy.
package com.litesuits.go;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

public class SmartExecutor implements Executor {

    private static final AtomicInteger threadCount = new AtomicInteger();
    /** Shared daemon threads; the limits below are enforced per SmartExecutor. */
    private static final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "SmartExecutor-" + threadCount.incrementAndGet());
        t.setDaemon(true);
        return t;
    });

    private final ArrayDeque<Runnable> waiting = new ArrayDeque<>();
    private int running;
    private int coreSize;
    private int queueSize;
    private SchedulePolicy schedulePolicy = SchedulePolicy.FirstInFistRun;
    private OverloadPolicy overloadPolicy = OverloadPolicy.DiscardOldTaskInQueue;

    public SmartExecutor() {
        this(Math.max(2, Runtime.getRuntime().availableProcessors()), 32);
    }

    public SmartExecutor(int coreSize, int queueSize) {
        this.coreSize = Math.max(1, coreSize);
        this.queueSize = Math.max(0, queueSize);
    }

    public synchronized void setCoreSize(int coreSize) {
        this.coreSize = Math.max(1, coreSize);
        while (running < this.coreSize && !waiting.isEmpty()) {
            startLocked(next());
        }
    }

    public synchronized void setQueueSize(int queueSize) {
        this.queueSize = Math.max(0, queueSize);
    }

    public synchronized void setSchedulePolicy(SchedulePolicy policy) {
        if (policy != null) {
            this.schedulePolicy = policy;
        }
    }

    public synchronized void setOverloadPolicy(OverloadPolicy policy) {
        if (policy != null) {
            this.overloadPolicy = policy;
        }
    }

    @Override
    public void execute(Runnable task) {
        if (task == null) {
            throw new NullPointerException("task");
        }
        synchronized (this) {
            if (running < coreSize) {
                startLocked(task);
                return;
            }
            if (waiting.size() < queueSize) {
                waiting.addLast(task);
                return;
            }
            switch (overloadPolicy) {
                case DiscardNewTaskInQueue:
                    if (waiting.pollLast() != null) {
                        waiting.addLast(task);
                    }
                    return;
                case DiscardOldTaskInQueue:
                    if (waiting.pollFirst() != null) {
                        waiting.addLast(task);
                    }
                    return;
                case DiscardCurrentTask:
                    return;
                case ThrowException:
                    throw new RejectedExecutionException("SmartExecutor is full");
                case CallerRun:
                default:
                    break;
            }
        }
        task.run();
    }

    private Runnable next() {
        return schedulePolicy == SchedulePolicy.LastInFirstRun ? waiting.pollLast() : waiting.pollFirst();
    }

    private void startLocked(Runnable first) {
        running++;
        threads.execute(() -> {
            Runnable task = first;
            while (task != null) {
                try {
                    task.run();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                synchronized (SmartExecutor.this) {
                    task = running <= coreSize ? next() : null;
                    if (task == null) {
                        running--;
                    }
                }
            }
        });
    }
}

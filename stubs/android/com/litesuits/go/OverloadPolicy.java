// Stand-in for litesuits-go's OverloadPolicy: what SmartExecutor does with a task when all threads are busy and the queue is full.
package com.litesuits.go;

public enum OverloadPolicy {
    /** Drop the newest waiting task and queue the new one. */
    DiscardNewTaskInQueue,
    /** Drop the oldest waiting task and queue the new one. */
    DiscardOldTaskInQueue,
    /** Drop the new task. */
    DiscardCurrentTask,
    /** Run the new task on the caller's thread. */
    CallerRun,
    /** Throw RejectedExecutionException. */
    ThrowException
}

// Stand-in for litesuits-go's SchedulePolicy: which waiting task SmartExecutor runs next.
package com.litesuits.go;

public enum SchedulePolicy {
    /** Oldest waiting task first (FIFO). */
    FirstInFistRun,
    /** Newest waiting task first (LIFO). */
    LastInFirstRun
}

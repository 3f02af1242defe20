package com.lannevel.union.sdk.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One thread pool per key (a slot id), made on first use.
 */
public class ExecutorServiceFactory {
    private static final Map<Long, ExecutorService> pools = new ConcurrentHashMap<>();

    public static ExecutorService getThreadPool(long key, int threads) {
        return pools.computeIfAbsent(key, k -> Executors.newFixedThreadPool(threads, new NamedThreadFactory("union_pool_" + k)));
    }
}

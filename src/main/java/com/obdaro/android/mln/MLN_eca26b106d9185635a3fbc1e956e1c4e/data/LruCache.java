/*
 * Keeps a bounded map where each value has a size from a SizeEstimator and the running total is
 * held in current. put and remove keep that total in step. get marks a hit as newest by removing
 * it and putting it back. The map's eviction hook drops the oldest entry once the total passes
 * max.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.data;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<K, V> {

    private final SizeEstimator<V> estimator;
    /**
     * The map keeps insertion order. Its eviction hook runs after each put and drops at most one
     * eldest entry, subtracting that entry's size. If a lone value exceeds max, the eldest is the
     * value just put.
     */
    private LinkedHashMap<K, V> cacheMap = new LinkedHashMap<K, V>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            if (current > max) {
                int size = estimator.sizeOf(eldest.getValue());
                Logger.logDebug("LruCache - Peak reached at " + size() + " items, size: " + current + ">" + max + ", removing: [" + eldest.getKey() + ", " + eldest.getValue() + "] to gain:" + size);
                current -= size;
                return true;
            }
            return false;
        }
    };
    private long max;
    private long current;


    public LruCache(long max, SizeEstimator<V> estimator) {
        this.max = max;
        this.estimator = estimator;
    }

    /**
     * Every value counts as 1, so max is an item count: with 20, the 21st distinct key makes
     * current 21 and evicts the oldest.
     */
    public LruCache(final long maxCount) {
        this(maxCount, new UniformItemEsimator<V>());
    }

    public V put(K key, V value) {
        V old = remove(key);
        current += estimator.sizeOf(value);
        cacheMap.put(key, value);
        return old;
    }

    /**
     * Net size is unchanged, since remove subtracts and put adds the same amount.
     */
    public V get(K key) {
        final V oldVal = remove(key); //to move it to the head
        if (null != oldVal) {
            put(key, oldVal); //puts it back in the cache to the head, no size change
        }
        return oldVal;
    }

    /**
     * Reads without moving the entry, so eviction order is unaffected.
     */
    public V justGet(K key) {
        return cacheMap.get(key);
    }

    public V remove(K key) {
        V old = cacheMap.remove(key);
        if (null != old) {
            current -= estimator.sizeOf(old);
        }
        return old;
    }


    public long cacheSize() {
        return current;
    }

    public int size() {
        return cacheMap.size();
    }

    public void clear() {
        cacheMap.clear();
        current = 0l;
    }


    public static interface SizeEstimator<V> {
        public int sizeOf(V object);
    }

    public static class UniformItemEsimator<V> implements SizeEstimator<V> {
        @Override
        public int sizeOf(V object) {
            return 1;
        }
    }
}

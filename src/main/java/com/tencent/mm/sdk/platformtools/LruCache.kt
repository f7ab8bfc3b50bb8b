/*
 * Bounds a map by entry count and drops the least recently used entry once an insertion pushes the
 * size past maxSize.
 */
package com.tencent.mm.sdk.platformtools

/**
 * Holds at most maxSize entries; once more are put, the least recently used one is dropped.
 */
class LruCache<K, V>(private val maxSize: Int) {

    /**
     * Access order true moves each get or put entry to the end, so the eldest entry is always the
     * least recently used one.
     */
    private val map = object : LinkedHashMap<K, V>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean {
            return size > maxSize
        }
    }

    fun check(key: K): Boolean {
        return map.containsKey(key)
    }

    fun get(key: K): V? {
        return map[key]
    }

    fun put(key: K, value: V) {
        map[key] = value
    }
}

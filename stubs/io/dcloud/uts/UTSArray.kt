// Stand-in for the app runtime hosting the plug-in (io.dcloud.uts, in no registry):
// JS-style array, Map, _uA and String.split.
package io.dcloud.uts

import kotlin.text.split as ktSplit

/**
 * Mimics the runtime's JavaScript-style array, the _uA builder, String.split and an
 * insertion-ordered Map, built on ArrayList and LinkedHashMap.
 */
class UTSArray<E> : ArrayList<E> {
    constructor() : super()
    constructor(items: Collection<E>) : super(items)

    val length: Number get() = size

    fun push(vararg items: E): Number {
        addAll(items)
        return size
    }

    fun includes(item: E): Boolean = any { numberEquals(it, item) }

    fun filter(callback: (item: E, index: Number) -> Boolean): UTSArray<E> {
        val kept = UTSArray<E>()
        forEachIndexed { i, e -> if (callback(e, i)) kept.add(e) }
        return kept
    }

    operator fun get(index: Number): E = get(index.toInt())
}

fun <E> _uA(vararg items: E): UTSArray<E> = UTSArray(items.asList())

fun String.split(separator: String): UTSArray<String> =
    UTSArray(if (separator.isEmpty()) map { it.toString() } else ktSplit(separator))

class Map<K, V> {
    private val entries = LinkedHashMap<K, V>()

    fun set(key: K, value: V): Map<K, V> {
        entries[key] = value
        return this
    }

    operator fun get(key: K): V? = entries[key]

    internal fun pairs(): List<Pair<String, Any?>> = entries.map { "${it.key}" to it.value }
}

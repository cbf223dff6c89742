// Stand-in for the app runtime hosting the plug-in (io.dcloud.uts, in no registry):
// objects read/written by property name, JSON, JsonNotNull, UTSCallback.
package io.dcloud.uts

import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

annotation class JsonNotNull

abstract class UTSCallback {
    abstract fun invoke(vararg args: Any?): Any?
}

private val getterCache = ConcurrentHashMap<Class<*>, kotlin.collections.Map<String, Method>>()
private val baseClasses = setOf(UTSObject::class.java, UTSJSONObject::class.java, Any::class.java)

private fun propertyName(m: String) = when {
    m.matches(Regex("get[A-Z].*")) -> m[3].lowercaseChar() + m.substring(4)
    m.matches(Regex("is[A-Z].*")) -> m
    else -> null
}

// Bean getters declared below UTSObject, by property name, sorted so the order is stable.
private fun getters(c: Class<*>) = getterCache.getOrPut(c) {
    c.methods.filter {
        it.parameterCount == 0 && it.returnType != Void.TYPE && it.declaringClass !in baseClasses &&
            !Modifier.isStatic(it.modifiers) && !it.isBridge && !it.isSynthetic
    }.mapNotNull { m -> propertyName(m.name)?.let { it to m } }.toMap(TreeMap())
}

private fun isFunction(v: Any?) = v is Function<*> || v is UTSCallback

private fun isFunctionType(t: Class<*>) = Function::class.java.isAssignableFrom(t) || UTSCallback::class.java.isAssignableFrom(t)

private fun coerce(v: Any?, t: Class<*>): Any? = if (v !is Number) v else when (t.kotlin.javaObjectType) {
    Int::class.javaObjectType -> v.toInt()
    Long::class.javaObjectType -> v.toLong()
    Double::class.javaObjectType -> v.toDouble()
    Float::class.javaObjectType -> v.toFloat()
    else -> v
}

open class UTSObject {
    internal val own = LinkedHashMap<String, Any?>()

    operator fun get(key: String): Any? = getters(javaClass)[key].let { if (it != null) it.invoke(this) else own[key] }

    operator fun set(key: String, value: Any?) {
        val name = "set" + if (key.startsWith("is") && propertyName(key) != null) key.substring(2) else key.replaceFirstChar { it.uppercaseChar() }
        val setter = javaClass.methods.firstOrNull { it.name == name && it.parameterCount == 1 && !Modifier.isStatic(it.modifiers) }
        if (setter != null) setter.invoke(this, coerce(value, setter.parameterTypes[0])) else own[key] = value
    }

    internal fun jsonEntries(): List<Pair<String, Any?>> =
        getters(javaClass).filter { !isFunctionType(it.value.returnType) }.map { it.key to it.value.invoke(this) }
            .plus(own.map { it.key to it.value }).filter { !isFunction(it.second) }
}

open class UTSJSONObject : UTSObject() {
    companion object {
        fun keys(obj: UTSJSONObject): UTSArray<String> =
            UTSArray(LinkedHashSet(obj.jsonEntries().map { it.first } + obj.own.keys))
    }
}

object JSON {
    fun stringify(value: Any?): String = StringBuilder().also { write(it, value) }.toString()

    fun parse(text: String): Any? {
        val tokener = JSONTokener(text)
        // org.json's tokener is lenient, so single-quoted strings and unquoted names parse here,
        // where JavaScript's JSON.parse throws a SyntaxError on them.
        val value = tokener.nextValue()
        if (tokener.nextClean() != '\u0000') throw JSONException("Unexpected text after JSON value")
        return fromOrgJson(value)
    }

    private fun fromOrgJson(v: Any?): Any? = when (v) {
        null, JSONObject.NULL -> null
        is JSONObject -> UTSJSONObject().also { o -> v.keys().forEach { o.own[it] = fromOrgJson(v.opt(it)) } }
        is JSONArray -> UTSArray<Any?>().also { a -> for (i in 0 until v.length()) a.add(fromOrgJson(v.opt(i))) }
        is Int, is Long -> v
        is Number -> v.toDouble()
        else -> v
    }

    private fun write(sb: StringBuilder, v: Any?) {
        when (v) {
            null -> sb.append("null")
            is String -> quote(sb, v)
            is Double, is Float -> sb.append(number(v.toDouble()))
            is Number, is Boolean -> sb.append(v)
            is Function<*>, is UTSCallback -> sb.append("null")
            is UTSObject -> writeObject(sb, v.jsonEntries())
            is Collection<*> -> {
                sb.append('[')
                v.forEachIndexed { i, e -> if (i > 0) sb.append(','); write(sb, e) }
                sb.append(']')
            }
            is kotlin.collections.Map<*, *> -> writeObject(sb, v.map { "${it.key}" to it.value })
            is Map<*, *> -> writeObject(sb, v.pairs())
            else -> quote(sb, v.toString())
        }
    }

    private fun writeObject(sb: StringBuilder, entries: List<Pair<String, Any?>>) {
        sb.append('{')
        entries.filter { !isFunction(it.second) }.forEachIndexed { i, (k, v) ->
            if (i > 0) sb.append(',')
            quote(sb, k)
            sb.append(':')
            write(sb, v)
        }
        sb.append('}')
    }

    /**
     * Non-integral values, and integral ones of 1e15 or more, use Java's Double text: 12345678.5
     * gives 1.23456785E7 and 1e15 gives 1.0E15, where JavaScript writes 12345678.5 and
     * 1000000000000000.
     */
    private fun number(d: Double) = when {
        d.isNaN() || d.isInfinite() -> "null"
        d == Math.floor(d) && Math.abs(d) < 1e15 -> d.toLong().toString()
        else -> d.toString()
    }

    private fun quote(sb: StringBuilder, s: String) {
        sb.append('"')
        for (c in s) sb.append(when (c) {
            '"', '\\' -> "\\$c"
            '\n' -> "\\n"
            '\r' -> "\\r"
            '\t' -> "\\t"
            else -> if (c < ' ') String.format("\\u%04x", c.code) else c
        })
        sb.append('"')
    }
}

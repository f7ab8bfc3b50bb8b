/*
 * Reads XML as a flat key-to-value map and builds XML from dotted paths; the two sides share no
 * state. Reading takes defaultMap, or parses xml once and caches the map by its raw text in a
 * 500-entry LRU shared by every instance. Building grows PrintXmlTag trees in tagMap through tag,
 * and toXml prints them.
 */
package com.tencent.mm.sdk.platformtools.xmlbuild

import com.tencent.mm.sdk.platformtools.LruCache
import com.tencent.mm.sdk.platformtools.XmlParser

class XmlBuilderParser(xml: String? = null, tag: String = "", defaultMap: Map<String, String>? = null) {

    /**
     * Holds the root tags, keyed by the first segment of each path.
     */
    val tagMap = HashMap<String, PrintXmlTag>()
    var map: Map<String, String>? = null

    init {
        if (defaultMap != null) {
            map = defaultMap
        } else if (!xml.isNullOrEmpty()) {
            // A null parse result is not cached, and map stays null.
            map = if (lruCache.check(xml)) {
                lruCache.get(xml)!!
            } else {
                XmlParser.parseXml(xml, tag, null)?.also { lruCache.put(xml, it) }
            }
        }
    }

    companion object {
        // 缓存
        val lruCache: LruCache<String, Map<String, String>> = LruCache(500)
    }

    fun get(key: String): String? {
        return map?.get(key)
    }

    fun tag(tag: String, property: Any?) {
        val keyChain = tag.split(".")
        var front: PrintXmlTag? = null
        val sb = StringBuffer()
        // Index 0 is skipped, so paths must start with a dot: ".msg.appmsg.title" splits into "",
        // "msg", "appmsg", "title", and a path with no dot adds nothing.
        for (i in 1 until keyChain.size) {
            val name = keyChain[i]
            sb.append(if (sb.isNotEmpty()) ".$name" else name)
            if (front == null && !tagMap.containsKey(name)) {
                tagMap[name] = PrintXmlTag(sb.toString(), name)
            }
            if (front == null) {
                front = tagMap[name]
            }
            if (i == keyChain.size - 1) {
                // 如果标签的属性就这样读取   .tag$attr
                if (name.indexOf("$") > -1) {
                    val subName = name.split("$")
                    val attrName = subName[1]
                    front!!.attr[attrName] = property
                } else if (front!!.fullName == sb.toString()) {
                    // A one-segment key such as ".msg" is the root's own text.
                    front.property = property
                } else {
                    // Children are matched by name, so repeating a path overwrites that node's
                    // value instead of adding a sibling.
                    var next = front.child.firstOrNull { it.name == name }
                    if (next == null) {
                        next = PrintXmlTag(sb.toString(), name)
                        front.child.add(next)
                    }
                    next.property = property
                }
            } else {
                if (front!!.fullName != sb.toString()) {
                    var next = front.child.firstOrNull { it.name == name }
                    if (next == null) {
                        next = PrintXmlTag(sb.toString(), name)
                        front.child.add(next)
                    }
                    front = next
                }
            }
        }
    }

    fun toXml(isTrim: Boolean): String {
        val xml = StringBuffer()
        // Roots are joined with newlines in HashMap iteration order, not in the order tag created
        // them.
        for (item in tagMap.entries) {
            xml.append(if (xml.isNotEmpty()) "\n" else "").append(toXml(item.value, isTrim))
        }
        return xml.toString()
    }
}

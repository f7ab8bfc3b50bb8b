/*
 * Provides the string helpers used by the XML builder: number parsers that log and fall back to
 * zero or false instead of throwing, an escaper for text and attribute values, and the recursive
 * printer that turns a PrintXmlTag subtree into markup.
 */
@file:JvmName("XmlBuilderParserKt")

package com.tencent.mm.sdk.platformtools.xmlbuild

import com.tencent.mm.sdk.platformtools.Log

/**
 * Non-numeric or out-of-range text, e.g. "abc" or "40000", is logged and gives 0.
 */
fun String.toSafeShort(): Short {
    return try {
        this.toShort()
    } catch (e: Exception) {
        Log.e("MicroMsg.XmlBuilderParser", "parserShort error $this")
        0
    }
}

fun String.toSafeFloat(): Float {
    return try {
        this.toFloat()
    } catch (e: Exception) {
        Log.e("MicroMsg.XmlBuilderParser", "parserFloat error $this")
        0f
    }
}

// 字符串转换double
fun String.toSafeDouble(): Double {
    return try {
        this.toDouble()
    } catch (e: Exception) {
        Log.e("MicroMsg.XmlBuilderParser", "parserDouble error $this")
        0.0
    }
}

fun String.toSafeLong(): Long {
    return try {
        this.toLong()
    } catch (e: Exception) {
        Log.e("MicroMsg.XmlBuilderParser", "parserLong error $this")
        0L
    }
}

fun String.toSafeInt(): Int {
    return try {
        this.toInt()
    } catch (e: Exception) {
        Log.e("MicroMsg.XmlBuilderParser", "parserInt error $this")
        0
    }
}

fun String.toBoolean(): Boolean {
    return try {
        // Only text that parses to 1 is true: "1" gives true, "0" or "2" gives false, and
        // non-numeric text is logged and gives false.
        this.toInt() == 1
    } catch (e: Exception) {
        Log.e("MicroMsg.XmlBuilderParser", "parserInt error $this")
        false
    }
}

// 把字符转义成xml可用的字符
fun String.toEscapeXml(): String {
    // Whitespace is escaped as well, so "a b<" becomes "a&#x20;b&lt;".
    val sb = StringBuffer()
    val len = this.length
    for (i in 0 until len) {
        val c = this[i]
        var isValid = true
        for (k in INVALID.indices.reversed()) { //倒序寻找自己
            if (INVALID[k] == c) {
                sb.append(VALID[k])
                isValid = false
                break
            }
        }
        // 末尾的高位代理字符不输出
        if (i == len - 1 && Character.isHighSurrogate(c)) {
            isValid = false
        }
        if (isValid) {
            sb.append(c)
        }
    }
    return sb.toString()
}

private val LOWER_RANGE = 32.toChar() // ' '
// 需要转义的字符
private val INVALID = charArrayOf('<', '>', '"', '\'', '&', '\r', '\n', ' ', '\t')
// 转义后的字符串
private val VALID = arrayOf("&lt;", "&gt;", "&quot;", "&apos;", "&amp;", "&#x0D;", "&#x0A;", "&#x20;", "&#x09;")

/**
 * Children are printed first so their output can decide whether an empty tag survives trimming;
 * the order is open tag, children, then the tag's own escaped text, e.g. <appmsg
 * type="5"><title>a&lt;b</title></appmsg>.
 */
internal fun toXml(tag: PrintXmlTag, isTrim: Boolean): String {
    val xml = StringBuffer()
    val children = StringBuffer()
    for (item in tag.child) {
        children.append(toXml(item, isTrim))
    }
    // With isTrim, a tag with no printed children, no attributes and null or empty text returns an
    // empty string; a non-empty attr map keeps the tag even if every value is skipped below.
    if (!isTrim || children.isNotEmpty() || tag.attr.isNotEmpty() || tag.property != null && tag.property.toString().isNotEmpty()) {
        val attr = StringBuffer()
        for (a in tag.attr) {
            // Null or empty attribute values are left out rather than printed as empty quotes.
            if (a.value != null && a.value.toString().isNotEmpty()) {
                attr.append(" ${a.key}=\"${a.value.toString().toEscapeXml()}\"")
            }
        }
        xml.append(if (attr.isEmpty()) "<${tag.name}>" else "<${tag.name}$attr>")
        if (children.isNotEmpty()) {
            xml.append(children)
        }
        if (tag.property != null) {
            xml.append(tag.property.toString().toEscapeXml())
        }
        xml.append("</${tag.name}>")
    }
    return xml.toString()
}

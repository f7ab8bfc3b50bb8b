/*
 * Turns an xml string into a flat, ordered map of dotted path keys, using a SAX handler. The
 * handler keeps three parallel stacks with one entry per open element: its key, its own text so
 * far and how often each child name has appeared. startElement pushes onto all three, characters
 * appends to the top text, and endElement pops and stores the result. Any parse or charset error
 * is logged and gives null.
 */
package com.tencent.mm.sdk.platformtools

import org.xml.sax.Attributes
import org.xml.sax.InputSource
import org.xml.sax.helpers.DefaultHandler
import java.io.ByteArrayInputStream
import javax.xml.parsers.SAXParserFactory

object XmlParser {

    /**
     * Reads xml from the first "<" + tag into a map in document order: ".msg.appmsg.title" holds an
     * element's own trimmed text, ".msg.appmsg.$type" an attribute. The second and third sibling of
     * one name are ".msg.item1" and ".msg.item2". No such element or text that does not parse: null.
     */
    fun parseXml(xml: String, tag: String, encode: String?): Map<String, String>? {
        val start = xml.indexOf("<$tag")
        if (start < 0) {
            return null
        }
        val map = LinkedHashMap<String, String>()
        val keys = ArrayDeque<String>()
        val texts = ArrayDeque<StringBuilder>()
        val counts = ArrayDeque<HashMap<String, Int>>()
        val handler = object : DefaultHandler() {
            override fun startElement(uri: String?, localName: String?, qName: String, attributes: Attributes) {
                // 同名兄弟从第二个起加上计数
                val count = counts.lastOrNull()?.let { val n = it[qName] ?: 0; it[qName] = n + 1; n } ?: 0
                // A parent key is joined with the name, plus the earlier-sibling count when it is
                // above zero; the third item under .msg has count 2 and becomes ".msg.item2".
                val key = (keys.lastOrNull() ?: "") + "." + qName + (if (count > 0) count else "")
                // The placeholder fixes the element's place before its attributes and children,
                // and overwriting it in endElement keeps that place.
                map[key] = ""
                for (i in 0 until attributes.length) {
                    map["$key.$" + attributes.getQName(i)] = attributes.getValue(i)
                }
                keys.addLast(key)
                texts.addLast(StringBuilder())
                counts.addLast(HashMap())
            }

            override fun characters(ch: CharArray, start: Int, length: Int) {
                // Text can arrive in several chunks and goes only to the innermost open element,
                // so a child's text never joins its parent's.
                texts.lastOrNull()?.append(ch, start, length)
            }

            override fun endElement(uri: String?, localName: String?, qName: String) {
                map[keys.removeLast()] = texts.removeLast().toString().trim()
                counts.removeLast()
            }
        }
        return try {
            val charset = encode ?: "UTF-8"
            // Everything before the tag is cut off, and the bytes are encoded and declared with
            // the same charset, so the parser decodes them back unchanged.
            val source = InputSource(ByteArrayInputStream(xml.substring(start).toByteArray(charset(charset))))
            source.encoding = charset
            SAXParserFactory.newInstance().newSAXParser().parse(source, handler)
            map
        } catch (e: Exception) {
            Log.e("MicroMsg.SDK.XmlParser", "parse xml error $e")
            null
        }
    }
}

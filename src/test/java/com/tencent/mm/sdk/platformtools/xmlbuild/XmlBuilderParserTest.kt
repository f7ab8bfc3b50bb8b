/*
 * Tests building xml from dotted keys, safe text conversion, escaping, parsing into keys, the
 * default map, the shared parse cache and LRU eviction.
 */
package com.tencent.mm.sdk.platformtools.xmlbuild

import com.tencent.mm.sdk.platformtools.LruCache
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class XmlBuilderParserTest {

    @Test
    fun buildsXmlFromKeys() {
        val builder = XmlBuilderParser()
        builder.tag(".msg.appmsg.title", "Hi & bye")
        builder.tag(".msg.appmsg.\$type", 5)
        builder.tag(".msg.appmsg.des", "")
        // toXml(true) leaves out the empty des element and toXml(false) keeps it; spaces are
        // written as &#x20;.
        assertEquals("<msg><appmsg type=\"5\"><title>Hi&#x20;&amp;&#x20;bye</title></appmsg></msg>", builder.toXml(true))
        assertEquals("<msg><appmsg type=\"5\"><title>Hi&#x20;&amp;&#x20;bye</title><des></des></appmsg></msg>", builder.toXml(false))
        val root = XmlBuilderParser()
        root.tag(".msg", "Hi")
        assertEquals("<msg>Hi</msg>", root.toXml(true))
    }

    @Test
    fun convertsTextSafely() {
        assertEquals(12, "12".toSafeInt())
        assertEquals(2.5f, "2.5".toSafeFloat())
        // 40000 does not fit in a Short, so the conversion gives 0 instead of throwing.
        assertEquals(0, "40000".toSafeShort())
        assertEquals(0L, "x".toSafeLong())
        assertEquals(0.0, "abc".toSafeDouble())
        assertTrue("1".toBoolean())
        // Only "1" counts as true here, so the word "true" reads as false.
        assertFalse("true".toBoolean())
    }

    @Test
    fun escapesXml() {
        assertEquals("a&#x20;b&lt;&quot;&apos;&amp;", "a b<\"'&".toEscapeXml())
        // A lone high surrogate is dropped, but a complete surrogate pair is kept.
        assertEquals("x", "x\uD83D".toEscapeXml())
        assertEquals("x\uD83D\uDE00", "x\uD83D\uDE00".toEscapeXml())
    }

    @Test
    fun readsValues() {
        val xml = "<msg><appmsg type=\"5\"><title>Hi</title><item>1</item><item>2</item></appmsg></msg>"
        // With tag "msg", the text before the first "<msg" is skipped, so both parsers see the
        // same keys.
        for (parser in listOf(XmlBuilderParser(xml), XmlBuilderParser("user1:\n$xml", "msg"))) {
            assertEquals("Hi", parser.get(".msg.appmsg.title"))
            assertEquals("5", parser.get(".msg.appmsg.\$type"))
            assertEquals("1", parser.get(".msg.appmsg.item"))
            assertEquals("2", parser.get(".msg.appmsg.item1"))
            assertNull(parser.get(".msg.nothing"))
        }
        assertNull(XmlBuilderParser("<msg><a>").get(".msg"))
        assertNull(XmlBuilderParser("<other/>", "msg").get(".other"))
    }

    @Test
    fun readsOwnTextAndRepeatsUnderTheirParent() {
        // The text " a " and the CDATA "<b>" join to "a <b>" after trimming, and .msg.i stays
        // empty because its only text is inside n.
        val parser = XmlBuilderParser("<msg> a <![CDATA[<b>]]><i><n>1</n></i><i><n>2</n><n>3</n></i></msg>")
        assertEquals("a <b>", parser.get(".msg"))
        assertEquals("", parser.get(".msg.i"))
        // Sibling counts are kept per parent, so the n elements under i1 start again at .n and
        // .n1.
        assertEquals("2", parser.get(".msg.i1.n"))
        assertEquals("3", parser.get(".msg.i1.n1"))
    }

    @Test
    fun roundTripsParsedMap() {
        val xml = "<msg><appmsg type=\"5\"><title>Hi</title><des>x</des></appmsg></msg>"
        val builder = XmlBuilderParser()
        // The parsed map is ordered by document order, so feeding its entries back in rebuilds the
        // same xml.
        for ((key, value) in XmlBuilderParser(xml).map!!) {
            builder.tag(key, value)
        }
        assertEquals(xml, builder.toXml(true))
    }

    @Test
    fun defaultMapWins() {
        // A value in the default map overrides the parsed one for the same key.
        assertEquals("d", XmlBuilderParser("<msg><a>x</a></msg>", "", mapOf(".msg.a" to "d")).get(".msg.a"))
        assertNull(XmlBuilderParser().get(".msg.a"))
    }

    @Test
    fun servesSameXmlFromCache() {
        val xml = "<msg><cached>1</cached></msg>"
        val first = XmlBuilderParser(xml)
        assertTrue(XmlBuilderParser.lruCache.check(xml))
        // The cache is keyed by the raw xml string, and a second parser gets the very same map
        // instance; xml that fails to parse is not cached.
        assertSame(first.map, XmlBuilderParser(xml).map)
        XmlBuilderParser("<msg><broken>")
        assertFalse(XmlBuilderParser.lruCache.check("<msg><broken>"))
    }

    @Test
    fun dropsLeastRecentlyUsed() {
        val cache = LruCache<String, String>(2)
        cache.put("a", "1")
        cache.put("b", "2")
        // Reading "a" makes it recent, so putting "c" evicts "b".
        cache.get("a")
        cache.put("c", "3")
        assertTrue(cache.check("a"))
        assertTrue(cache.check("c"))
        assertFalse(cache.check("b"))
    }
}

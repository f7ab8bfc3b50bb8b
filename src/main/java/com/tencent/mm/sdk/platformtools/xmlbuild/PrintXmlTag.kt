/*
 * A plain node for one xml element: its names, attributes in insertion order, its child nodes and
 * a text value.
 */
package com.tencent.mm.sdk.platformtools.xmlbuild

/**
 * One element built by XmlBuilderParser.tag. attr keeps insertion order, so attributes are
 * written in the order they were set.
 */
class PrintXmlTag(val fullName: String, val name: String) {
    val attr = LinkedHashMap<String, Any?>()
    val child = ArrayList<PrintXmlTag>()
    var property: Any? = null
}

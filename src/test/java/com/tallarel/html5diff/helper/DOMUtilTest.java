/*
 * Builds a small DOM by hand and checks how DOMUtil.getHTML serializes it, and what moveChildren
 * and emptyNode do to it.
 */
package com.tallarel.html5diff.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

class DOMUtilTest {

    @Test
    void serializesPagesAndMovesOrEmptiesChildren() throws Exception {
        var document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        var html = document.createElement("html");
        document.appendChild(html);
        html.appendChild(document.createElement("head"));
        var body = document.createElement("body");
        html.appendChild(body);
        var from = document.createElement("div");
        body.appendChild(from);
        from.appendChild(document.createTextNode("a"));
        from.appendChild(document.createElement("br"));
        var to = document.createElement("section");
        body.appendChild(to);

        var page = DOMUtil.getHTML(html);
        // Serializing the html element adds the doctype in front and adds no META element.
        assertTrue(page.startsWith("<!DOCTYPE html><html>"), page);
        assertFalse(page.contains("META"), page);
        // Any other element is serialized alone, and br gets no end tag.
        assertEquals("<div>a<br></div>", DOMUtil.getHTML(from));

        // The children keep their order in the target, and the source is left empty.
        DOMUtil.moveChildren(from, to);
        assertEquals("<section>a<br></section>", DOMUtil.getHTML(to));
        assertFalse(from.hasChildNodes());

        DOMUtil.emptyNode(to);
        assertEquals("<section></section>", DOMUtil.getHTML(to));
    }
}

/*
 * DOM helpers used by DiffUtil. getHTML serializes a node to an HTML string with a JAXP identity
 * transformer. emptyNode and moveChildren clear or move a node's children while the diff target
 * and its stash template are prepared.
 */
package com.tallarel.html5diff.helper;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DOMUtil {

    private DOMUtil() {
    }

    /**
     * Return the HTML fragment represented by the given Node.
     *
     * @param node The Node to serialize to HTML.
     */
    public static String getHTML(Node node) throws SAXException {
        var dom = new DOMSource(node);
        Transformer transformer;
        try {
            transformer = TransformerFactory.newDefaultInstance().newTransformer();
        } catch (TransformerConfigurationException e) {
            // Configuration failures are rethrown as SAXException, the one checked type getHTML
            // declares.
            throw new SAXException(e);
        }
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "no");
        transformer.setOutputProperty(OutputKeys.METHOD, "html");
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        var writer = new StringWriter();
        try {
            transformer.transform(dom, new StreamResult(writer));
        } catch (TransformerException e) {
            throw new SAXException(e);
        }
        var html = writer.toString();
        // Line breaks are normalized to LF where the platform separator is CRLF.
        if ("\r\n".equals(System.lineSeparator())) {
            html = html.replaceAll("\r\n", "\n");
        }
        if ("html".equals(node.getNodeName())) {
            // For a whole document, the first upper-case META tag is dropped; that is the form in
            // which the html output method adds a content-type META to head. The doctype is then
            // added by hand, followed by a line break only when the output has "<head>" followed
            // by one.
            html = html.replaceFirst("<META [^>]+>", "");
            html = "<!DOCTYPE html>" + (html.contains("<head>\n") ? "\n" : "") + html;
        }
        // Trailing whitespace is removed, so any final newline is left to the caller.
        return html.stripTrailing();
    }

    /**
     * Empty the specified Node. Basically, this turns a tag like
     * <tag attr="..">text</tag> into <tag attr=".."></tag> .
     *
     * @param node			The node to empty.
     */
    public static void emptyNode(Node node) {
        var childNodes = node.getChildNodes();
        // Counting down matters because the child list is live: removing from index 0 upward would
        // shift the items and skip every other child.
        for (int i=childNodes.getLength()-1; i>=0; i--) {
            node.removeChild(childNodes.item(i));
        }
    }

    public static void moveChildren(Node from, Node to) {
        Node firstChild;
        // appendChild moves the node out of from, so the loop ends once from is empty, and the
        // children keep their order.
        while ((firstChild = from.getFirstChild()) != null) {
            to.appendChild(firstChild);
        }
    }
}

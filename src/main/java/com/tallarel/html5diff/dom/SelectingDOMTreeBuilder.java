/*
 * SAX handler that passes the daisydiff DomTreeBuilder only the content inside the first element
 * matching a Selector, so the diff covers that subtree alone. When given a Document, it also
 * copies the elements, attributes and text of the whole input into it and records the copy of the
 * matched element, which DiffUtil later fills with the diff output. The currentElement cursor
 * follows start and end events, and selectingNodeDepth counts the elements open inside the
 * selection, the match included.
 */
package com.tallarel.html5diff.dom;

import java.util.Objects;

import org.outerj.daisy.diff.html.dom.DomTreeBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SelectingDOMTreeBuilder extends DomTreeBuilder {
    private final Selector selector;
    private final Document document;
    /**
     * Cursor into the DOM copy: null before the first element, then the node that new elements and
     * text are appended to.
     */
    private Node currentElement;
    private Node selectedNode;
    private boolean selecting = false;
    /**
     * It is 1 while only the matched element is open; inside <body><p> with body selected it is 2.
     */
    private int selectingNodeDepth = 0;

    public SelectingDOMTreeBuilder(String selector) {
        this(Selector.parse(selector), null);
    }

    public SelectingDOMTreeBuilder(Selector selector) {
        this(selector, null);
    }

    public SelectingDOMTreeBuilder(String selector, Document document) {
        this(Selector.parse(selector), document);
    }

    public SelectingDOMTreeBuilder(Selector selector, Document document) {
        this.selector = selector;
        this.document = document;
    }

    public Node getSelectedNode() {
        return selectedNode;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (document != null) {
            var element = document.createElement(qName);
            for (int i = 0, len = attributes.getLength(); i < len; i++) {
                element.setAttribute(attributes.getQName(i), attributes.getValue(i));
            }
            // The first element hangs off the Document itself, and later ones hang off the element
            // currently open.
            Objects.requireNonNullElse(currentElement, document).appendChild(element);
            currentElement = element;
        }
        if (!selecting) {
            // The matching element itself is not forwarded; only its descendants reach the diff
            // tree. After the match closes, selecting turns false and later matching elements can
            // start a new selection, but DomTreeBuilder takes no content after bodyEnded, so the
            // first match is the one recorded.
            if ((selecting = selector.matches(localName, attributes.getValue("class"), attributes.getValue("id")))) {
                // selectedNode is set only when a Document is given, so without one
                // getSelectedNode always returns null.
                if (document != null && selectedNode == null) selectedNode = currentElement;
                // The matched element takes the role of body for the base builder, whose own body
                // flag is set here.
                super.bodyStarted = true;
                selectingNodeDepth++;
            }
        } else {
            selectingNodeDepth++;
            super.startElement(uri, localName, qName, attributes);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (document != null) {
            // strip trailing line terminator if selected element is closed
            if (selecting && selectingNodeDepth == 1) {
                var lastChild = currentElement.getLastChild();
                if (lastChild != null && lastChild.getNodeType() == Node.TEXT_NODE) {
                    // Only the DOM copy is trimmed; a final text "Hello\r\n" becomes "Hello".
                    lastChild.setNodeValue(lastChild.getNodeValue().replaceFirst("\r?\n$", ""));
                }
            }
            // Once the root closes, the cursor is the Document.
            currentElement = currentElement.getParentNode();
        }
        if (!selecting) return;
        // Reaching 0 means the matched element closed, and like its start tag, its end tag is not
        // forwarded.
        if (--selectingNodeDepth == 0) {
            selecting = false;
            super.bodyEnded = true;
        } else {
            super.endElement(uri, localName, qName);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (document != null) {
            var text = new String(ch, start, length);
            // Text is copied wherever it appears, so the DOM copy keeps the whole page, but only
            // text inside the selection goes on to the diff.
            if (!text.isEmpty()) {
                currentElement.appendChild(document.createTextNode(text));
            }
        }
        if (selecting) super.characters(ch, start, length);
    }
}

/*
 * Wraps the daisydiff NekoHtmlParser, handing it HTML input so the parsed SAX events reach a
 * caller-supplied ContentHandler.
 */
package com.tallarel.html5diff.parsers;

import java.io.IOException;

import org.outerj.daisy.diff.helper.NekoHtmlParser;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class NekoHTMLParser {
    private final NekoHtmlParser delegate;

    public NekoHTMLParser() {
        this.delegate = new NekoHtmlParser();
    }

    /**
     * Every call reuses the single delegate built in the constructor, and any IOException or
     * SAXException it throws propagates unchanged.
     */
    public void parse(InputSource input, ContentHandler consumer) throws IOException, SAXException {
        delegate.parse(input, consumer);
    }

}

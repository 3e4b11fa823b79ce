/*
 * Stand-in for the DaisyDiff class of this name, written for html5diff: the DaisyDiff library is
 * served by no registry that this project reaches.
 */
package org.outerj.daisy.diff.helper;

import java.io.IOException;

import org.cyberneko.html.parsers.SAXParser;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses HTML with NekoHTML and hands the SAX events to a ContentHandler, element names in lower
 * case.
 */
public class NekoHtmlParser {

    public void parse(InputSource input, ContentHandler consumer) throws IOException, SAXException {
        var parser = new SAXParser();
        parser.setProperty("http://cyberneko.org/html/properties/names/elems", "lower");
        parser.setContentHandler(consumer);
        parser.parse(input);
    }
}

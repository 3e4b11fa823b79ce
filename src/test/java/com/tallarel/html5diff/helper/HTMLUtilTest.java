/*
 * detectIndent returns the number of spaces that each nesting level adds.
 */
package com.tallarel.html5diff.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HTMLUtilTest {

    @Test
    void detectsTheIndentOfNestedTags() {
        assertEquals(4, HTMLUtil.detectIndent("<html>\n    <head></head>\n    <body></body>\n</html>"));
        // An indent made of tabs counts as 0.
        assertEquals(0, HTMLUtil.detectIndent("<html>\n\t<head></head>\n\t<body></body>\n</html>"));
        assertEquals(2, HTMLUtil.detectIndent("<div>\n  <p>one</p>\n</div>"));
    }
}

/*
 * Selector.parse splits a selector into tag, class and id, and matches compares these with an
 * element's tag, class attribute and id.
 */
package com.tallarel.html5diff.dom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SelectorTest {

    @Test
    void parsesAndMatchesTagClassAndId() {
        assertEquals(new Selector("article", "doc", null), Selector.parse("article.doc"));
        // An id-only selector gets the tag "*", which matches any tag.
        assertEquals(new Selector("*", null, "content"), Selector.parse("#content"));

        assertTrue(Selector.parse("main").matches("main", null, null));
        // The selector "main" checks the tag only, so an id of "main" does not match it.
        assertFalse(Selector.parse("main").matches("div", null, "main"));
        assertTrue(Selector.parse("article.doc").matches("article", "x doc", null));
        // The class must equal a whole word of the class list, so "docs" does not match "doc".
        assertFalse(Selector.parse("article.doc").matches("article", "x docs", null));
        assertFalse(Selector.parse("article.doc").matches("article", null, null));
        assertTrue(Selector.parse("#content").matches("section", null, "content"));
        assertFalse(Selector.parse("#content").matches("section", null, "other"));
    }
}

/*
 * Runs the html5diff command line in-process through HTML5DiffCommand.mainNoExit and checks its
 * exit codes, the files it writes and the text it prints. Each test writes its input pages into a
 * fresh JUnit temporary directory and calls run. run swaps standard input, output and error for a
 * UTF-8 buffer, restores them afterwards and leaves the captured text in out. The assertions
 * expect exit code 0 on success, 1 when a selector matches nothing and 2 for a usage error.
 */
package com.tallarel.html5diff.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HTML5DiffCommandTest {
    /**
     * The pages differ in three ways: "old" becomes "new", the list item "two" is removed, and a
     * paragraph is added.
     */
    private static final String OLD_PAGE = "<html><body><p>Hello old world</p><ul><li>one</li><li>two</li></ul></body></html>";
    private static final String NEW_PAGE = "<html><body><p>Hello new world</p><ul><li>one</li></ul><p>Added para</p></body></html>";
    /**
     * The documents differ both in the header and inside the article, so a selector test can show
     * that only the article gets marks.
     */
    private static final String OLD_DOC = "<html><body><header>Top old</header><article class=\"x doc\"><p>First text</p></article></body></html>";
    private static final String NEW_DOC = "<html><body><header>Top new</header><article class=\"x doc\"><p>First new text</p></article></body></html>";

    /**
     * A new directory for each test, so the count of files in readsNewPageFromStandardInput starts
     * from the inputs alone.
     */
    @TempDir
    Path dir;

    /** Standard output and standard error of the last run. */
    private String out;

    /**
     * Returns the resolved path, which the tests pass to the command as a string.
     */
    private Path write(String name, String content) throws IOException {
        return Files.writeString(dir.resolve(name), content);
    }

    private int run(InputStream in, String... args) {
        var previousIn = System.in;
        var previousOut = System.out;
        var previousErr = System.err;
        var buffer = new ByteArrayOutputStream();
        // Output and error share this one autoflushing stream, so a message on either stream ends
        // up in out.
        var stream = new PrintStream(buffer, true, StandardCharsets.UTF_8);
        System.setIn(in);
        System.setOut(stream);
        System.setErr(stream);
        // The finally block restores the streams and fills out even when mainNoExit throws.
        try {
            return HTML5DiffCommand.mainNoExit(args);
        } finally {
            System.setIn(previousIn);
            System.setOut(previousOut);
            System.setErr(previousErr);
            out = buffer.toString(StandardCharsets.UTF_8);
        }
    }

    /**
     * Runs that read no standard input keep the current System.in.
     */
    private int run(String... args) {
        return run(System.in, args);
    }

    @Test
    void marksAddedAndRemovedWordsInPageBesideNewFile() throws IOException {
        var oldFile = write("old.html", OLD_PAGE);
        var newFile = write("new.html", NEW_PAGE);

        // Without -o, the result goes beside the new file with ".diff" put before the extension,
        // so new.html gives new.diff.html.
        assertEquals(0, run(oldFile.toString(), newFile.toString()));

        var html = Files.readString(dir.resolve("new.diff.html"));
        assertTrue(html.startsWith("<!DOCTYPE html>"), html);
        // Ids count from 0 separately for each kind, and the removed word comes before the added
        // word at the same place.
        assertTrue(html.contains("<p>Hello <span class=\"diff-html-removed\" id=\"removed-diff-0\">old</span>"
                + "<span class=\"diff-html-added\" id=\"added-diff-0\">new</span> world</p>"), html);
        // Formatting puts each list item on its own line, and the removed item keeps its li with
        // only the word marked.
        assertTrue(html.contains("<ul>\n<li>one</li>\n<li><span class=\"diff-html-removed\" id=\"removed-diff-1\">two</span></li>\n</ul>"), html);
        assertTrue(html.contains("<p><span class=\"diff-html-added\" id=\"added-diff-1\">Added para</span></p>"), html);

        var htmFile = write("new.htm", NEW_PAGE);
        assertEquals(0, run(oldFile.toString(), htmFile.toString()));
        // The input file is left unchanged, and new.htm keeps its own extension in the diff name
        // new.diff.htm.
        assertEquals(NEW_PAGE, Files.readString(htmFile));
        assertTrue(Files.readString(dir.resolve("new.diff.htm")).contains("id=\"added-diff-1\">Added para</span>"));
    }

    @Test
    void writesToOutputFileOrStandardOutput() throws IOException {
        var oldFile = write("old.html", OLD_PAGE).toString();
        var newFile = write("new.html", NEW_PAGE).toString();
        var outFile = dir.resolve("out.html");

        assertEquals(0, run("-o", outFile.toString(), oldFile, newFile));
        assertTrue(Files.readString(outFile).contains("id=\"added-diff-1\">Added para</span>"));

        // "-o -" writes to standard output. Diffing a file against itself gives no spans and
        // writes no file beside it.
        assertEquals(0, run("-o", "-", oldFile, oldFile));
        assertTrue(out.startsWith("<!DOCTYPE html>") && out.contains("<li>two</li>"), out);
        assertFalse(out.contains("<span"), out);
        assertFalse(Files.exists(dir.resolve("old.diff.html")));
    }

    @Test
    void readsNewPageFromStandardInput() throws IOException {
        var oldFile = write("old.html", OLD_PAGE);

        // "-" as the new file reads standard input, and the result is printed because no file name
        // can be derived from it.
        assertEquals(0, run(new ByteArrayInputStream(NEW_PAGE.getBytes(StandardCharsets.UTF_8)), oldFile.toString(), "-"));

        assertTrue(out.contains("<p><span class=\"diff-html-added\" id=\"added-diff-1\">Added para</span></p>"), out);
        try (var files = Files.list(dir)) {
            // Only old.html is in the directory, so nothing was written to disk.
            assertEquals(1, files.count());
        }
    }

    @Test
    void diffsOnlyTheSelectedElement() throws IOException {
        var oldFile = write("old.html", OLD_DOC).toString();
        var newFile = write("new.html", NEW_DOC).toString();

        assertEquals(0, run("--selector", "article.doc", "-o", "-", oldFile, newFile));

        // Outside the selected article the new content is copied without marks, even where it
        // changed.
        assertTrue(out.contains("<header>Top new</header>"), out);
        assertTrue(out.contains("<p>First <span class=\"diff-html-added\" id=\"added-diff-0\">new</span> text</p>"), out);

        // A selector that matches nothing gives exit code 1.
        assertEquals(1, run("--selector", "#missing", "-o", "-", oldFile, newFile));
        assertTrue(out.contains("The selector '#missing' matches no element in the new input."), out);
    }

    @Test
    void stashesTheDiffOrTheChangedContentInATemplate() throws IOException {
        var oldFile = write("old.html", OLD_DOC).toString();
        var newFile = write("new.html", NEW_DOC).toString();
        var added = "<p>First <span class=\"diff-html-added\" id=\"added-diff-0\">new</span> text</p>";

        assertEquals(0, run("--stash", "diff", "--selector", "article", "-o", "-", oldFile, newFile));
        // With "diff", the article keeps the plain new content and a template placed after it
        // holds the marked content.
        assertTrue(out.contains("<article class=\"x doc\">\n<p>First new text</p>\n</article>\n"
                + "<template class=\"html5diff-stash\" data-selector=\"article\" data-view=\"diff\">\n" + added + "\n</template>"), out);

        assertEquals(0, run("--stash", "changed", "--selector", "article", "-o", "-", oldFile, newFile));
        // With "changed", the roles swap: the article holds the marked content and the template
        // holds the plain new content.
        assertTrue(out.contains("<article class=\"x doc\">\n" + added + "\n</article>\n"
                + "<template class=\"html5diff-stash\" data-selector=\"article\" data-view=\"changed\">\n<p>First new text</p>\n</template>"), out);

        // An unknown stash value is a usage error with code 2, and no output file is written.
        assertEquals(2, run("--stash", "all", oldFile, newFile));
        assertTrue(out.contains("Invalid value for option '--stash'"), out);
        assertFalse(Files.exists(dir.resolve("new.diff.html")));
    }

    @Test
    void formatsWithTheGivenOrDetectedIndent() throws IOException {
        var oldFile = write("old.html", "<html>\n    <body>\n        <div><p>caf\u00e9</p></div>\n    </body>\n</html>").toString();
        // Both inputs are the same file, so the output shows only formatting and no marks.
        var newFile = oldFile;

        assertEquals(0, run("-o", "-", oldFile, newFile));
        // By default each line starts without indent, a head element is added, and é becomes a hex
        // character reference.
        assertTrue(out.startsWith("<!DOCTYPE html>\n<html>\n<head></head>\n<body>\n<div>\n<p>caf&#xe9;</p>"), out);

        assertEquals(0, run("--indent", "2", "-o", "-", oldFile, newFile));
        assertTrue(out.contains("\n  <body>\n    <div>\n      <p>caf&#xe9;</p>"), out);

        // An indent of -1 uses the indent found in the input, four spaces here.
        assertEquals(0, run("--indent", "-1", "-o", "-", oldFile, newFile));
        assertTrue(out.contains("\n    <body>\n        <div>\n            <p>caf&#xe9;</p>"), out);

        assertEquals(0, run("--no-format", "-o", "-", oldFile, newFile));
        // Without formatting, the input's own line breaks and spaces stay, and é is written as a
        // named entity.
        assertTrue(out.contains("<body>\n        <div><p>caf&eacute;</p></div>"), out);
    }

    @Test
    void printsHelpAndVersionAndRefusesAMissingNewFile() {
        assertEquals(0, run("--help"));
        for (var option : new String[] {"--[no-]format", "--indent", "--output-file", "--selector", "--stash", "--help", "--version"}) {
            assertTrue(out.contains(option), out);
        }

        assertEquals(0, run("--version"));
        assertEquals("html5diff 1.0", out.strip());

        // A single path leaves NEW_FILE missing, which is a usage error with code 2.
        assertEquals(2, run("old.html"));
        assertTrue(out.contains("Missing required parameter: 'NEW_FILE'") && out.contains("Usage: html5diff"), out);
    }
}

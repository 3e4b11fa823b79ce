/*
 * Command-line entry point that picocli fills from the arguments before call runs. It diffs the
 * selected element of OLD_FILE against NEW_FILE through DiffUtil.diffHTML, reformats the result
 * with HTMLUtil when formatting is on, and writes it to standard output or to a file. NEW_FILE and
 * the output path may be "-" for standard input and standard output.
 */
package com.tallarel.html5diff.cli;

import com.tallarel.html5diff.helper.DiffUtil;
import com.tallarel.html5diff.helper.HTMLUtil;

import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.xml.sax.InputSource;

import picocli.CommandLine;

@CommandLine.Command(
        name = "html5diff",
        mixinStandardHelpOptions = true,
        version = "html5diff 1.0",
        description = "Creates a visual diff of pairs of HTML files and writes them to disk using the specified strategy.")
class HTML5DiffCommand implements Callable<Integer> {
    /**
     * --no-format turns formatting off; without either flag it stays on.
     */
    @CommandLine.Option(
            names = "--format",
            negatable = true,
            defaultValue = "true",
            fallbackValue = "true",
            description = "Specifies whether to format the output HTML. (default: true)")
    boolean format;

    /**
     * Only a negative value, given explicitly, makes call detect the indent from NEW_FILE; the
     * default 0 is used as is.
     */
    @CommandLine.Option(
            names = "--indent",
            defaultValue = "0",
            fallbackValue = "0",
            description = "Specifies how many spaces to indent nested HTML tags when format is enabled. (default: 0)")
    int indent;

    @CommandLine.Option(
            names = "--selector",
            defaultValue = "body",
            fallbackValue = "body",
            description = "Specifies the root tag to diff. The value can be a tag name (e.g., article) with an optional CSS class (e.g., article.doc) or an ID selector (e.g., #content). (default: body)")
    String selector;

    @CommandLine.Option(
            names = {"--output-file", "-o"},
            paramLabel = "<path>",
            description = "Specifies the file to which to write the HTML containing the visual diff.")
    String outPath;

    /**
     * Null unless --stash is given; picocli turns the argument into one of the two constants.
     */
    @CommandLine.Option(
            names = "--stash",
            paramLabel = "<version>",
            description = "Specifies a version of the content to stash (changed or diff) in a sibling template tag. If not specified, nothing is stashed.")
    StashCandidate stash;

    @CommandLine.Parameters(
            paramLabel = "OLD_FILE",
            index = "0",
            description = "The path of the old file to compare with the new file.")
    String oldPath;

    @CommandLine.Parameters(
            paramLabel = "NEW_FILE",
            index = "1",
            description = "The path of the new file to compare with the old file.")
    String newPath;

    @Override
    public Integer call() throws Exception {
        var leftSource = new InputSource(new FileReader(oldPath));
        // "-" reads the new input from standard input, while the old input always comes from a
        // file.
        var rightSource = new InputSource("-".equals(newPath) ? new InputStreamReader(System.in) : new FileReader(newPath));
        // Detection needs the raw text, so the new input is read fully into a string before any
        // parsing.
        if (format && indent < 0) {
            var rightSourceString = inputSourceToString(rightSource);
            indent = HTMLUtil.detectIndent(rightSourceString);
            // inputSourceToString used up the reader, so a fresh source over the same text goes to
            // the diff.
            rightSource = new InputSource(new StringReader(rightSourceString));
        }
        var stashVal = stash == null ? null : stash.value();
        var htmlWithDiffs = DiffUtil.diffHTML(leftSource, rightSource, selector, stashVal);
        if (format) {
            htmlWithDiffs = HTMLUtil.formatHTML(htmlWithDiffs, indent);
        }
        // && binds tighter than ||, so output goes to stdout when -o is "-", or when no -o is
        // given and the new input came from stdin, which leaves no file name to derive one from.
        if ("-".equals(outPath) || outPath == null && "-".equals(newPath)) {
            System.out.print(htmlWithDiffs);
        } else {
            // With no -o, the output name comes from NEW_FILE with ".diff" put before the file
            // name's extension, e.g. "page.html" gives "page.diff.html", "page.htm" gives
            // "page.diff.htm" and "page" gives "page.diff".
            var toFile = new File(outPath == null ? newPath.replaceFirst("(\\.[^./\\\\]*)?$", ".diff$1") : outPath);
            // Only file output gets a final newline appended; stdout output is printed without
            // one.
            Files.writeString(toFile.toPath(), htmlWithDiffs + "\n");
        }
        return 0;
    }

    /**
     * Drains the source's character stream in 1024-character chunks, so it needs a source built
     * from a Reader, as both sources in call are.
     */
    private static String inputSourceToString(InputSource inputSource) throws Exception {
        var reader = inputSource.getCharacterStream();
        var sb = new StringBuilder();
        var buffer = new char[1024];
        int length;
        while ((length = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, length);
        }
        return sb.toString();
    }

    public static void main(String... args) {
        System.exit(mainNoExit(args));
    }

    /**
     * Returns picocli's exit code without ending the JVM; main passes that code to System.exit.
     */
    static int mainNoExit(String... args) {
        return new CommandLine(new HTML5DiffCommand()).execute(args);
    }
}

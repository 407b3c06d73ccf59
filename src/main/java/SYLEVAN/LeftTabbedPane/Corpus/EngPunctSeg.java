/*
 * Splits punctuation and English clitics off words in text files, writing one output file per
 * input. The constructor loads a list of prefixes from a file. doEngSegment reads each input into
 * the shared segments builder and rewrites it through wordsFiltering, which calls doFiltering for
 * each space-separated token and then doFormating on the joined result. The result is written as
 * UTF-8. The builder is instance state that is replaced for each file and at each stage.
 */
package SYLEVAN.LeftTabbedPane.Corpus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

public class EngPunctSeg {
    private StringBuilder segments;
    private final ArrayList<String> preFixList;
    /**
     * These are regex forms: backslashes are removed to get the literal used for equality and
     * startsWith/endsWith checks, while the regex form is what replaceFirst receives. The order
     * matters because each removal restarts the scan from the first entry.
     */
    private final String[] regexMarkers = {"\"", "'", "\\(", "\\[", "\\{",
        ",", ":", ";", "\\?", "!", "\\)", "]", "}",
        "\\.", "'s", "'re", "'m", "'d", "'ll", "'ve"};

    public EngPunctSeg(String namePreFixPath) {
        File namePreFixFile = new File(namePreFixPath);
        // The prefix file is split on CRLF or bare LF line ends.
        preFixList = new ArrayList<>(Arrays.asList(getFileToString(namePreFixFile).split("\r?\n")));
    }

    /**
     * Inputs and outputs are paired by index, so outputPaths needs at least as many entries as
     * inputPaths.
     */
    public void doEngSegment(ArrayList<String> inputPaths, ArrayList<String> outputPaths) {

        for (int i = 0; i < inputPaths.size(); i++) {
            segments = new StringBuilder();
            segments.append(getFileToString(new File(inputPaths.get(i))));
            wordsFiltering();
            // Ideographic full-width spaces become ASCII spaces only here, after filtering, so
            // they do not split tokens.
            writeFile(new File(outputPaths.get(i)), segments.toString().replace("　", " "));
        }
    }

    private void wordsFiltering() {

        // Each line break (CRLF or LF) becomes two spaces. After the split this leaves an empty
        // token, and "a  b" comes out as "a  b ", which doFormating turns into a blank line
        // between a and b.
        String buf = segments.toString().replaceAll("\\t", " ").replaceAll("\\r?\\n", "  ").replaceAll("[’`‘]", "'").replaceAll("[“”]", "\"");
        segments = new StringBuilder();

        for (String seg : buf.split(" ")) {
            doFiltering(seg);
        }       
        segments = new StringBuilder(doFormating(segments.toString()));
    }

    private void doFiltering(String seg) {
        StringBuilder startStringBuilder = new StringBuilder();
        StringBuilder endStringBuilder = new StringBuilder();

        // Strip leading and trailing markers; restart the scan after each removal
        for (int i = 0; i < regexMarkers.length; i++) {
            String strMarker = regexMarkers[i].replace("\\", "");
            // A token that is exactly a marker stays whole; a lone "," is emitted as ",".
            if (seg.equals(strMarker)) {
                break;
            }

            // Prefix entries are tried only when the scan reaches the "." marker. A match is moved
            // into the start or end builder with no trailing space, so it stays attached to the
            // word.
            if (strMarker.equals(".")) {
                for (String fix : preFixList) {
                    if (seg.startsWith(fix)) {
                        startStringBuilder.append(fix);
                        seg = seg.replaceFirst(fix, "");
                    }
                    if (seg.endsWith(fix)) {
                        endStringBuilder.append(new StringBuilder(fix).reverse());
                        seg = replaceLast(seg, fix, "");
                    }
                }
            }

            if (seg.startsWith(strMarker)) {
                seg = seg.replaceFirst(regexMarkers[i], "");
                startStringBuilder.append(strMarker).append(" ");
                // Setting i to -1 makes the loop increment restart at the first marker, so stacked
                // markers such as an opening quote followed by "(" are all peeled.
                i = -1;
            }

            if (seg.endsWith(strMarker)) {
                seg = replaceLast(seg, strMarker, "");
                // End pieces are stored reversed and the whole builder is reversed after the loop,
                // which restores their order. For "word)." the scan removes "." and then ")",
                // building ". ) ". Reversed, that becomes " ) .", and the output is "word ) . ".
                endStringBuilder.append(new StringBuilder(strMarker).reverse()).append(" ");
                i = -1;
            }
        }

        endStringBuilder = endStringBuilder.reverse();
        segments.append(startStringBuilder).append(seg).append(endStringBuilder).append(" ");
    }

    private String doFormating(String stream) {
        // Double spaces from line breaks become a blank line, and ". ", "? " and "! " tokens end
        // the line. ", : ;" get an extra space, which a later double-space pass does not see. For
        // example, "end . next" becomes "end . \r\nnext".
        return stream.replace("  ", "\r\n\r\n").replace(" . ", " . \r\n").replace(" ? ", " ? \r\n").replace(" ! ", " ! \r\n").replace(" , ", " ,  ").replace(" : ", " :  ").replace(" ; ", " ;  ");
    }

    private static String replaceLast(String string, String toReplace, String replacement) {
        // Replaces the last literal occurrence, not a regex match; if the text is absent, the
        // string is returned unchanged.
        int pos = string.lastIndexOf(toReplace);
        if (pos > -1) {
            return string.substring(0, pos) + replacement + string.substring(pos + toReplace.length());
        }
        return string;
    }

    /**
     * Write errors are printed and not rethrown, so the caller cannot tell whether the output
     * exists.
     */
    private static void writeFile(File file, String content) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(content.getBytes(StandardCharsets.UTF_8));
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getFileToString(File file) {
        // Returns an empty text when reading fails, and strips any byte order mark.
        String sFile = "";

        try {
            FileInputStream fin = new FileInputStream(file.getPath());
            byte[] ba = new byte[fin.available()];
            fin.read(ba);
            sFile = new String(ba, StandardCharsets.UTF_8);
            sFile = sFile.replace("\uFEFF", "");
            fin.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sFile;
    }

}

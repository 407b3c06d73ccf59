/*
 * Applies the word segmentation corrections listed in the correction panel to each corpus file of
 * the main and the reference corpus frames. doCorrection walks both frames in order and reloads
 * the correction pairs into two parallel lists for each frame. It then rewrites each file's
 * original segmentation text by replacing whole words between separators, and writes the result
 * over the file's segmented output through writeOutCorrectedSeg. Because the input is the original
 * segmentation rather than the output, a rerun rebuilds the output instead of correcting it a
 * second time.
 */
package SYLEVAN.RightTabbedPane.WsegCorrection;

import SYLEVAN.LeftTabbedPane.Corpus.CorpusFile;
import SYLEVAN.LeftTabbedPane.Corpus.CorpusFrame;
import SYLEVAN.Librarys;
import SYLEVAN.MainFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RunCorrection {
    /**
     * Parallel lists: the entry at index i of allOriSeg is replaced by the entry at index i of
     * allNewSeg, in the order the panel lists them.
     */
    private final ArrayList<String> allOriSeg = new ArrayList<>();
    private final ArrayList<String> allNewSeg = new ArrayList<>();
    private ArrayList<WsegCorrection.WsegCorrectionList> mWords;
    /**
     * Frames that doCorrection processes, the main corpus first and then the reference corpus.
     */
    private final ArrayList<CorpusFrame> mCorpusType = new ArrayList<>();

    public RunCorrection() {
        mCorpusType.add(MainFrame.mCorpusFrame);
        mCorpusType.add(MainFrame.mReferenceCorpusFrame);
    }

    private void refreshWsegCorrectionList() {
        mWords = MainFrame.mWsegCorrection.mWords;
    }

    private void getAllCorrections() {
        // Each corpus starts from the current list, so no correction is applied twice.
        allOriSeg.clear();
        allNewSeg.clear();
        if (mWords == null || mWords.size() == 0)
            return;

        for (WsegCorrection.WsegCorrectionList mWord : mWords) {
            allOriSeg.add(mWord.getOriWords());
            allNewSeg.add(mWord.getNewWords());
        }
    }

    public void doCorrection() {
        // Separators that bound a token in the segmented text. A match needs one on each side, so
        // a word inside a longer token is left alone: with "AB" corrected to "A B", the token
        // "ABC" is not changed.
        String[] fixer = {" ", "\r\n", "\n"};

        for (CorpusFrame cf : mCorpusType) {
            ArrayList<CorpusFile> mCorpusFileList = cf.getCorpusFileList();
            refreshWsegCorrectionList();
            getAllCorrections();
            for (CorpusFile cff : mCorpusFileList) {
                // Files imported as segmented or segmented as English have no original
                // segmentation; their wSeg file is already final.
                if (!cff.getSegOrgFile().exists()) continue;
                MainFrame.mMainFrame.getCorpusFrame().changeStatue("修正斷詞：" + cff.getSegOrgFile().getName());
                String article = Librarys.getFileToString(cff.getSegOrgFile());
                for (int i = 0; i < allOriSeg.size(); i++) {
                    for (String aFixer : fixer) {
                        // A word at the very start has no separator before it, so it is checked
                        // against the start of the text. Pattern.quote and
                        // Matcher.quoteReplacement keep characters such as '.' or '$' in the words
                        // literal.
                        if (article.startsWith(allOriSeg.get(i) + aFixer)) {
                            article = article.replaceFirst(Pattern.quote(allOriSeg.get(i) + aFixer), Matcher.quoteReplacement(allNewSeg.get(i) + aFixer));
                        }
                    }
                    // replace the word wherever it is enclosed by any pair of separators
                    for (int count = 0; count < fixer.length * fixer.length; count++) {
                        // count % 3 picks the left separator and count / 3 the right one. For
                        // example, count 1 is "\r\n" before and " " after.
                        article = article.replace(fixer[count % fixer.length] + allOriSeg.get(i) + fixer[count / fixer.length], fixer[count % fixer.length] + allNewSeg.get(i) + fixer[count / fixer.length]);
                    }
                }
                writeOutCorrectedSeg(article, cff.getSegFile());
            }
        }
    }

    /**
     * Errors are printed rather than thrown, so a file that cannot be written does not stop
     * doCorrection from moving on to the next file.
     */
    private void writeOutCorrectedSeg(String article, File outputPath) {
        if (outputPath.exists()) {
            try {
                outputPath.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(outputPath);
            fileOutputStream.write(article.getBytes(StandardCharsets.UTF_8));
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

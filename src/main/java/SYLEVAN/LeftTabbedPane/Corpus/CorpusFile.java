/*
 * Describes one corpus document: its source path, a category, a token flag and a numeric code.
 * Three workspace output files (plain, seg and segOrg) are derived from the category and the code.
 * The code-taking constructor derives them at once. The token-taking one leaves them null and the
 * code at 0 until setCode is called.
 */
package SYLEVAN.LeftTabbedPane.Corpus;

import SYLEVAN.MainFrame;

import java.io.File;

public class CorpusFile {
    File mSourceFile;
    File mPlainFile;
    File mSegFile;
    File mSegOrgFile;
    String mCategory;
    Boolean isToken;
    int mCode;

    /**
     * The category is assigned before setCode runs because setCode reads it to choose the folders;
     * the token flag is forced to true.
     */
    public CorpusFile(String source, int code, String category) {
        mCategory = category;
        mSourceFile = new File(source);
        setCode(code);
        isToken = true;
    }

    /**
     * setCode is not called here, so the three derived files stay null and the code stays 0 until
     * setCode runs.
     */
    public CorpusFile(String source, Boolean token, String category) {
        mSourceFile = new File(source);
        isToken = token;
        mCategory = category;
    }

    public void setCode(int code) {
        mCode = code;
        // Each name is the category folder path followed directly by the code and .txt, with no
        // separator added, so code 7 gives a name ending in 7.txt.
        mPlainFile = new File(String.format("%s%d.txt", MainFrame.mWorkspaceManager.getPlainPath(mCategory), mCode));
        mSegFile = new File(String.format("%s%d.txt", MainFrame.mWorkspaceManager.getSegPath(mCategory), mCode));
        mSegOrgFile = new File(String.format("%s%d.txt", MainFrame.mWorkspaceManager.getSegOrginPath(mCategory), mCode));
    }

    public File getSourceFile() {
        return mSourceFile;
    }

    public File getPlainFile() {
        return mPlainFile;
    }

    public File getSegFile() {
        return mSegFile;
    }

    public File getSegOrgFile() {
        return mSegOrgFile;
    }

    public Boolean isToken() {
        return isToken;
    }

    /**
     * Can only set the flag to true; nothing clears it after construction.
     */
    public void setToken() {
        isToken = true;
    }

    public int getCode() {
        return mCode;
    }
}

/*
 * Holds one stop word with its enabled status and source label. The word is fixed at construction,
 * while status and source can change, and toString returns just the word.
 */
package SYLEVAN.RightTabbedPane.StopWords;

public class StopWordsList {
	private final String mStopWords;
	private String mSource;
	private boolean mStatus;
	public StopWordsList(String stopWords, String source, boolean status) {
		mStopWords = stopWords;
		mSource = source;
		mStatus = status;
	}
	public void setStatus(boolean b) {
		mStatus = b;
	}
	public String getStopWords() {
		return mStopWords;
	}
	public String getSource() {
		return mSource;
	}
	public boolean getStatus() {
		return mStatus;
	}
	public void setSource(String source) {
		mSource = source;
	}
	public String toString() {
		return mStopWords;
	}
}

/*
 * Immutable pair of a word and its frequency count, both set once in the constructor.
 */
package SYLEVAN.LeftTabbedPane.Keyness;

/**
 * ターム頻度のデータを保持するためのクラスです。
 */
public class TermFreqData {

	private final String word;
	private final int termFreq;
	
	public TermFreqData(String word, int termFreq){
		this.word = word;
		this.termFreq = termFreq;
	}
	
	public String getWord(){
		return word;
	}
	
	public int getTermFreq(){
		return termFreq;
	}
}

/*
 * One word row of the term frequency tree, holding the word, its term frequency, its document
 * frequency and a link to the row that contains it. TermFrequencyCategory and
 * TermFrequencyObjectRoot extend it and override the frequency getters, so counts should be read
 * through getTermFreq and getDocFreq.
 */
package SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrepuencyData;

public class TermFrequencyObject {  // Term Frequency 的「個別項目」
    private String word;
    private int termFreq;
    private int docFreq;
    /**
     * Null until set; RootMaker sets it when placing the row under a category or a root.
     */
    private TermFrequencyObject parent;
    public TermFrequencyObject(){
        word = "";
        termFreq = 0;
        docFreq = 0;
    }
    public TermFrequencyObject(String word, int termFreq, int docFreq){
        this.word = word;
        this.termFreq = termFreq;
        this.docFreq = docFreq;
    }
    public void setWord(String s){
        this.word = s;
    }
    /**
     * TermFrequencyCategory overrides this to ignore the value.
     */
    public void setTermFreq(int i){
        this.termFreq = i;
    }
    public void setDocFreq(int i){
        this.docFreq = i;
    }
    public void setParent(TermFrequencyObject parent){ this.parent = parent; }
    public String getWord(){
        return this.word;
    }
    public int getTermFreq(){
        return this.termFreq;
    }
    public int getDocFreq(){ return this.docFreq; }
    public String getCategoryInfo() { return ""; }
    public String toString() { return getWord(); }
    public TermFrequencyObject getParent(){ return parent; }
}

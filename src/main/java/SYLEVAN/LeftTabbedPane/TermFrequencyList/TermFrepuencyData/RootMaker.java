/*
 * Builds and reshapes the two-level tree shown in the term frequency list: a
 * TermFrequencyObjectRoot whose rows are TermFrequencyCategory groups and loose
 * TermFrequencyObject words. readFreqFile loads a word-to-document-id table into wordToDocID. The
 * countDocFreq helpers turn that table into document frequencies by counting distinct documents,
 * so it must be loaded before makeRoot or ignoreEngMorph, or those counts come out 0.
 * ignoreEngMorph merges word forms into lemma rows in the flat map, makeRoot groups that map by
 * category, and filtStopWord and generateSearchResult each derive a filtered tree from a given
 * root.
 */
package SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrepuencyData;

import SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyList;
import SYLEVAN.RightTabbedPane.Category.Category.Category;
import SYLEVAN.RightTabbedPane.Category.Category.CategoryWord;
import SYLEVAN.RightTabbedPane.StopWords.StopWordsList;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

public class RootMaker {
    /**
     * Maps each word to the set of document ids it occurs in, and readFreqFile replaces it
     * wholesale. Because each word has a set, a document listed twice for one word counts once,
     * and so does a document shared by two words of one group.
     */
    private final HashMap<String, HashSet<Integer>> wordToDocID = new HashMap<>();
    /**
     * @return Root object group by Categories
     */
    public TermFrequencyObjectRoot makeRoot (LinkedHashMap<String, TermFrequencyObject> TFOMap, ArrayList<Category> CList) {
        // Working copy of the words not yet placed. Each word taken into a category is removed, so
        // the loop after the categories adds only the leftovers as loose rows.
        ArrayList<String> keys = new ArrayList<>(TFOMap.keySet());
        TermFrequencyObjectRoot root = new TermFrequencyObjectRoot();
        for (Category c : CList) {
            TermFrequencyCategory tempTFC = new TermFrequencyCategory(c.getName());
            tempTFC.setParent(root);
            for (CategoryWord cw : c.getCategoryWordsArrayList()) {
                // Category words missing from the map are skipped. A word listed in two categories
                // is added to both, and its parent ends as the later one; the second keys.remove
                // finds nothing to remove.
                TermFrequencyObject t = TFOMap.get(cw.getName());
                if (t != null) {
                    keys.remove(t.getWord());
                    t.setParent(tempTFC);
                    tempTFC.add(t);
                }
            }
            // The category is added even when none of its words were found, so it can appear with
            // no children.
            root.add(tempTFC);
        }
        // Leftover words go directly under the root, after all categories, in the map's insertion
        // order.
        for (String key: keys){
            TermFrequencyObject t = TFOMap.get(key);
            t.setParent(root);
            root.add(t);
        }
        // Only category rows are recomputed here; loose words keep the document frequency they
        // carried in the map.
        countDocFreq(root);
        return root;
    }
    /**
     * Replaces the forms of each lemma with one lemma row and returns the same map it was given,
     * now changed; each lemma must be a key of engMorphMap. The forms listed for the lemma are
     * looked up, their term frequencies summed and the form rows removed. Example: if lemma run
     * lists forms run (4) and ran (2), the map gets a row run with term frequency 6. Its document
     * frequency is the number of distinct documents of run and ran in wordToDocID.
     */
    public LinkedHashMap<String, TermFrequencyObject> ignoreEngMorph(LinkedHashMap<String, TermFrequencyObject> TFOMap, LinkedHashMap<String, ArrayList<String>> engMorphMap, ArrayList<String> lemmaList){
        LinkedHashMap<TermFrequencyObject, ArrayList<TermFrequencyObject>> root = new LinkedHashMap<>();
        for (String lemma: lemmaList){
                ArrayList<TermFrequencyObject> objList = new ArrayList<>();
                int termFreq = 0;
                for (String morph: engMorphMap.get(lemma)){
                    TermFrequencyObject obj = TFOMap.get(morph);
                    if(obj != null) {
                        objList.add(obj);
                        termFreq += obj.getTermFreq();
                        // Each form is removed as it is counted, so a form listed under two lemmas
                        // is counted only by the first. A lemma listed twice finds its forms gone
                        // on the second pass, and that later entry, with total 0, is the one put
                        // back into the map.
                        TFOMap.remove(obj.getWord());
                    }
                }
                // A lemma with no form in the map still gets a row, with term frequency 0.
                // Document frequency starts at 0 and is filled in below from the collected forms.
                root.put(new TermFrequencyObject(lemma, termFreq, 0), objList);
        }
        root.forEach(this::countDocFreq);
        // Lemma rows are put back only after all removals, so a lemma that is also one of its own
        // forms is not lost. New keys go to the end of the map's order; a key already present
        // keeps its place.
        root.keySet().forEach(obj -> TFOMap.put(obj.getWord(), obj));
        return TFOMap;

    }
    /**
     * Returns a new root without the rows whose word is a key of SWMap, checking both top-level
     * rows and category children. Kept objects are the same instances as in the input tree, with
     * their parent repointed to the new tree. Each category row is rebuilt, with its document
     * frequency copied.
     */
    public TermFrequencyObjectRoot filtStopWord(TermFrequencyObjectRoot root, LinkedHashMap<String, StopWordsList> SWMap) {
        if (SWMap == null) //沒停用詞檔
            return root;
        TermFrequencyObjectRoot newRoot = new TermFrequencyObjectRoot();
        for (TermFrequencyObject tfr: root.getTermFrequencyRowList()) {
            if (SWMap.get(tfr.getWord()) == null) {
                if (tfr instanceof TermFrequencyCategory) {
                    TermFrequencyCategory tfc = new TermFrequencyCategory(tfr.getWord());
                    tfc.setParent(newRoot);
                    tfc.setDocFreq(tfr.getDocFreq());
                    for (TermFrequencyObject tfo: ((TermFrequencyCategory) tfr).getTermFrequencyObjectList()) {
                        if (SWMap.get(tfo.getWord()) == null) {
                            tfo.setParent(tfc);
                            tfc.add(tfo);
                        }
                        else{
                            // A removed child's term frequency is folded into the new category's
                            // basic count, so the category total stays as before. The new category
                            // starts at zero, so the input category's own basic count is not
                            // carried over. Example: children a (5) and stop word b (3) leave
                            // child a, basic count 3, total 8.
                            tfc.addBasicFreq(tfo.getTermFreq());
                        }
                    }
                    // A category whose children were all stop words, or that had none, is dropped.
                    if(!tfc.isEmpty())
                        newRoot.add(tfc);
                }
                else {
                    tfr.setParent(newRoot);
                    newRoot.add(tfr);
                }
            }
        }
        for(TermFrequencyObject tfo: newRoot.getTermFrequencyRowList()){
            if(tfo instanceof TermFrequencyCategory){
                for (TermFrequencyObject tfo2: ((TermFrequencyCategory) tfo).getTermFrequencyObjectList()){
                    System.out.println(tfo2.getWord());
                }
            }
        }
        return newRoot;
    }
    /**
     * Filters the top-level rows of root by one column: 1 is the word, 2 term frequency and 3
     * document frequency. An empty searchValue returns root itself. Otherwise a new root is built,
     * and loose rows added to it keep their old parent, which is not reset.
     */
    public TermFrequencyObjectRoot generateSearchResult(TermFrequencyObjectRoot root, String searchValue, int targetColumn, String condition) {
        TermFrequencyObjectRoot newRoot = new TermFrequencyObjectRoot();
        if (searchValue.length() == 0)
            return root;
        // Word conditions are compared with ==, so condition must be the very String object held
        // in sSearchCondition[1]; an equal copy, or an unknown condition, yields an empty root.
        // Only top-level rows are tested, so a category matches by its own name and its children
        // are never searched.
        if (targetColumn == 1 ) { //target -> 字詞
            if (condition == TermFrequencyList.sSearchCondition[1][0]) {
                for(TermFrequencyObject tfo: root.getTermFrequencyRowList())
                    if(searchValue.equals(tfo.getWord())) {
                        newRoot.add(tfo);
                        break;
                    }
            } else if(condition == TermFrequencyList.sSearchCondition[1][1]) {
                for (TermFrequencyObject tfo: root.getTermFrequencyRowList()) {
                    if (tfo.getWord().contains(searchValue))
                        newRoot.add(tfo);
                }
            } else if (condition == TermFrequencyList.sSearchCondition[1][2]) {
                for (TermFrequencyObject tfo: root.getTermFrequencyRowList()) {
                    if (tfo.getWord().startsWith(searchValue))
                        newRoot.add(tfo);
                }
            } else if (condition == TermFrequencyList.sSearchCondition[1][3]) {
                for (TermFrequencyObject tfo: root.getTermFrequencyRowList()) {
                    if (tfo.getWord().endsWith(searchValue))
                        newRoot.add(tfo);
                }
            }
        }
        else { //target-> 數字!!
            // Text that is not an integer becomes -1, and any value of 0 or less returns root
            // unfiltered, so a search for 0 shows every row. A targetColumn other than 1, 2 or 3
            // gives an empty root.
            int value;
            try {
                value = Integer.parseInt(searchValue);
            }
            catch (NumberFormatException e) {
                value = -1;
            }
            if (value <= 0)
                return root;
            if (condition.equals(TermFrequencyList.sSearchCondition[0][0])) { //大於
                if (targetColumn == 2) { //詞頻
                    for (TermFrequencyObject tfo: root.getTermFrequencyRowList()) {
                        if (tfo.getTermFreq() > value) {
                            // A category passes on its total and is then rebuilt. Passing children
                            // are kept, and the others' term frequency goes into the basic count,
                            // keeping the total that getCategoryInfo compares against. Example: ">
                            // 5" on children 8 and 3 keeps total 11, child 8 and basic count 3.
                            // The category is added even if no child passes, and its own basic
                            // count is not copied.
                            if (tfo instanceof TermFrequencyCategory) {
                                TermFrequencyCategory newtfc = new TermFrequencyCategory(tfo.getWord());
                                newtfc.setDocFreq(tfo.getDocFreq());
                                for (TermFrequencyObject o: ((TermFrequencyCategory) tfo).getTermFrequencyObjectList()) {
                                    if (o.getTermFreq() > value)
                                        newtfc.add(o);
                                    else
                                        newtfc.addBasicFreq(o.getTermFreq());
                                }
                                newRoot.add(newtfc);
                            }
                            else {
                                newRoot.add(tfo);
                            }
                        }
                    }
                }
                else if (targetColumn == 3) { //文件頻率
                    for (TermFrequencyObject tfo: root.getTermFrequencyRowList()) {
                        if (tfo.getDocFreq() > value) {
                            if (tfo instanceof TermFrequencyCategory) {
                                TermFrequencyCategory newtfc = new TermFrequencyCategory(tfo.getWord());
                                newtfc.setDocFreq(tfo.getDocFreq());
                                for (TermFrequencyObject o: ((TermFrequencyCategory) tfo).getTermFrequencyObjectList()) {
                                    // In document-frequency mode a failing child still adds its
                                    // term frequency, not its document frequency, to the basic
                                    // count.
                                    if (o.getDocFreq() > value)
                                        newtfc.add(o);
                                    else
                                        newtfc.addBasicFreq(o.getTermFreq());
                                }
                                newRoot.add(newtfc);
                            }
                            else {
                                newRoot.add(tfo);
                            }
                        }
                    }
                }
            }
            else if (condition.equals(TermFrequencyList.sSearchCondition[0][1])) { //等於
                if (targetColumn == 2) { //詞頻
                    for (TermFrequencyObject tfo: root.getTermFrequencyRowList()) {
                        // The category's total is tested first, so a category appears only when
                        // that total equals value, even if one of its children alone would match.
                        if (tfo.getTermFreq() == value) {
                            if (tfo instanceof TermFrequencyCategory) {
                                TermFrequencyCategory newtfc = new TermFrequencyCategory(tfo.getWord());
                                newtfc.setDocFreq(tfo.getDocFreq());
                                for (TermFrequencyObject o: ((TermFrequencyCategory) tfo).getTermFrequencyObjectList()) {
                                    if (o.getTermFreq() == value)
                                        newtfc.add(o);
                                    else
                                        newtfc.addBasicFreq(o.getTermFreq());
                                }
                                newRoot.add(newtfc);
                            }
                            else {
                                newRoot.add(tfo);
                            }
                        }
                    }
                }
                else if (targetColumn == 3) { //文件頻率
                    for (TermFrequencyObject tfo: root.getTermFrequencyRowList()) {
                        if (tfo.getDocFreq() == value) {
                            if (tfo instanceof TermFrequencyCategory) {
                                TermFrequencyCategory newtfc = new TermFrequencyCategory(tfo.getWord());
                                newtfc.setDocFreq(tfo.getDocFreq());
                                for (TermFrequencyObject o: ((TermFrequencyCategory) tfo).getTermFrequencyObjectList()) {
                                    if (o.getDocFreq() == value)
                                        newtfc.add(o);
                                    else
                                        newtfc.addBasicFreq(o.getTermFreq());
                                }
                                newRoot.add(newtfc);
                            }
                            else {
                                newRoot.add(tfo);
                            }
                        }
                    }
                }
            }
            else if (condition.equals(TermFrequencyList.sSearchCondition[0][2])) { //小於
                if (targetColumn == 2) { //詞頻
                    for (TermFrequencyObject tfo: root.getTermFrequencyRowList()) {
                        if (tfo.getTermFreq() < value) {
                            if (tfo instanceof TermFrequencyCategory) {
                                TermFrequencyCategory newtfc = new TermFrequencyCategory(tfo.getWord());
                                newtfc.setDocFreq(tfo.getDocFreq());
                                for (TermFrequencyObject o: ((TermFrequencyCategory) tfo).getTermFrequencyObjectList()) {
                                    if (o.getTermFreq() < value)
                                        newtfc.add(o);
                                    else
                                        newtfc.addBasicFreq(o.getTermFreq());
                                }
                                newRoot.add(newtfc);
                            }
                            else {
                                newRoot.add(tfo);
                            }
                        }
                    }
                }
                else if (targetColumn == 3) { //文件頻率
                    for (TermFrequencyObject tfo: root.getTermFrequencyRowList()) {
                        if (tfo.getDocFreq() < value) {
                            if (tfo instanceof TermFrequencyCategory) {
                                TermFrequencyCategory newtfc = new TermFrequencyCategory(tfo.getWord());
                                newtfc.setDocFreq(tfo.getDocFreq());
                                for (TermFrequencyObject o: ((TermFrequencyCategory) tfo).getTermFrequencyObjectList()) {
                                    if (o.getDocFreq() < value)
                                        newtfc.add(o);
                                    else
                                        newtfc.addBasicFreq(o.getTermFreq());
                                }
                                newRoot.add(newtfc);
                            }
                            else {
                                newRoot.add(tfo);
                            }
                        }
                    }
                }
            }
        }
        return newRoot;
    }


    /**
     * Replaces wordToDocID from a UTF-8 file of tab-separated lines. The first field is the word;
     * in each later field, only the text before the first space is read, as a document id.
     * Example: fields apple, "3 2" and "7 1" map apple to {3, 7}. A later line for the same word
     * replaces the earlier one.
     */
    public void readFreqFile(String path){
        wordToDocID.clear();
        // Read failures are swallowed, so the map keeps the lines read before the failure. If the
        // file cannot be opened the map stays empty, and every computed document frequency is 0.
        try {
            BufferedReader mbr = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
            while(mbr.ready()){
                String[] line = mbr.readLine().split("\t");
                String word = line[0];
                HashSet<Integer> temp = new HashSet<>();
                for(int i = 1 ;i < line.length ; i++){
                    String[] s = line[i].split(" ");
                    try {
                        temp.add(Integer.parseInt(s[0]));
                    } catch (Exception e) {
                        // When a field does not start with an integer, the rest of that line is
                        // skipped, but ids already read for the word are kept.
                        e.printStackTrace();
                        break;
                    }
                }
                wordToDocID.put(word, temp);
            }
            mbr.close();
        }
        catch (IOException ignored) {
        }
    }
    /**
     * Sets each category's document frequency to the number of distinct documents across its
     * children; loose words keep their own value. Children absent from wordToDocID, such as a
     * lemma that never occurs itself, add no documents.
     */
    private void countDocFreq(TermFrequencyObjectRoot root){
        for (TermFrequencyObject t : root.getTermFrequencyRowList()){
            if(t instanceof TermFrequencyCategory){
                // Example: children with documents {1, 2} and {2, 3} give the category a document
                // frequency of 3, not 4.
                HashSet<Integer> temp = new HashSet<>();
                for(TermFrequencyObject tt : ((TermFrequencyCategory) t).getTermFrequencyObjectList()){
                    if(wordToDocID.containsKey(tt.getWord())) {
                        temp.addAll(wordToDocID.get(tt.getWord()));
                    }
                }
                t.setDocFreq(temp.size());
            }
        }
    }
    /**
     * Same union count for one object over an explicit list, which ignoreEngMorph uses for each
     * lemma row and its form rows. An empty list sets 0.
     */
    private void countDocFreq(TermFrequencyObject root, ArrayList<TermFrequencyObject> source){
        HashSet<Integer> temp = new HashSet<>();
        for(TermFrequencyObject obj: source){
            if(wordToDocID.containsKey(obj.getWord())) {
                temp.addAll(wordToDocID.get(obj.getWord()));
            }
        }
        root.setDocFreq(temp.size());
    }
}

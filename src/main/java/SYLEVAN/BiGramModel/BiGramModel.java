/*
 * Splits the text of each input file into words separated by spaces and writes the result to a
 * matching output file, choosing among dictionary words first by fewest words and then by summed
 * bigram scores. A generate call reads a file, breaks each line after splitter tokens, deals the
 * lines out to one worker thread per processor and then merges the results back in their first
 * order. For each piece, generateCombinations builds per-position lists of candidate words
 * carrying bigram scores. fillCombination then searches every path through them, or for pieces
 * over 25 characters fillCombinationSegV2 cuts the piece into chunks that no candidate spans and
 * joins the best chunk results. The filter and splitter sets and the dictionary are read by all
 * worker threads; clear empties them and makes the next generate call reload them.
 */
package SYLEVAN.BiGramModel;

import SYLEVAN.MainFrame;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class BiGramModel {

    /**
     * Gives word lookups, bigram scores and word indexes used when building and ranking
     * candidates.
     */
    private Dictionary dictionary;

    /**
     * A run of these characters becomes one token that gives no bigram scores to the word after
     * it; loaded from filter.txt, with tab and newline added.
     */
    private HashSet<String> filters;
    /**
     * A line is broken after each of these tokens, and each piece is segmented separately.
     */
    private HashSet<String> splitters;

    private SpecialWordValidator specialWordValidator;

    /**
     * Number of line buckets and worker threads used for each file.
     */
    private static final int ThreadCount = Runtime.getRuntime().availableProcessors();

    /**
     * Set by clear; the generate methods then call init before doing any work.
     */
    private boolean needInit;

    public BiGramModel() {
        init();
    }

    private void init() {

        this.needInit = false;

        String dictDir=Library.fixPath(System.getProperty("user.dir"))+"dict/";

        // Carriage returns are removed before splitting, so no entry keeps a trailing \r.
        this.filters = new HashSet<>(Arrays.asList(Library.getFileToString(dictDir+"filter.txt").replace("\r", "").split("\n")));
        // Tab and newline count as filter characters, so a run of tabs becomes a single token.
        this.filters.add("\t");
        this.filters.add("\n");
        this.splitters = new HashSet<>(Arrays.asList(Library.getFileToString(dictDir+"splitter.txt").replace("\r", "").split("\n")));

        dictionary = new Dictionary();

        specialWordValidator = new SpecialWordValidator();

    }

    /**
     * Inputs and outputs are matched by index, so outputs needs at least as many entries as
     * inputs. Each file is processed fully, with all threads joined, before the next one starts.
     */
    public void generate(ArrayList<String> inputs, ArrayList<String> outputs) {

        if (needInit)
            init();

        for (int fileI = 0; fileI < inputs.size(); fileI++) {

            // Needs MainFrame.mMainFrame to be set up, since each file's status is shown on its
            // corpus frame.
            MainFrame.mMainFrame.getCorpusFrame().changeStatue("斷詞中： " + Paths.get(inputs.get(fileI)).getFileName().toString());

            final String content = Library.getFileToString(inputs.get(fileI)).replace("\r", "");
            ArrayList<ArrayList<String>> lines = new ArrayList<>();
            ArrayList<ArrayList<String>> outputList = new ArrayList<>();
            for (int i = 0; i < ThreadCount; i++) {
                lines.add(new ArrayList<>());
                outputList.add(new ArrayList<>());
            }
            String[] split = content.split("\n");

            for (int i = 0; i < split.length; i++) {
                String line = split[i];
                // Each splitter gets a space before it and a newline after it: 'ab，cd' becomes 'ab
                // ，\ncd', so processMT segments 'ab ，' and 'cd' apart.
                for (String tok : this.splitters) {
                    line = line.replace(tok, " " + tok + "\n");
                }
                lines.get(i % ThreadCount).add(line);
            }

            ArrayList<Thread> threads = new ArrayList<>();

            for (int i = 0; i < lines.size(); i++) {
                int finalI = i;
                Thread thread = new Thread(() -> this.processMT(lines.get(finalI), outputList.get(finalI)));
                threads.add(thread);
                thread.start();
            }
            // Every worker must finish before merging, since the merge reads every output list.
            for (Thread t : threads) {
                try {
                    t.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            String[] lineEndTok = {"。", "？", "！"};

            ArrayList<String> output = new ArrayList<>();
            int index = 0;
            boolean merging = true;
            while (merging) {
                merging = false;
                for (ArrayList<String> strings : outputList) {

                    if (index < strings.size()) {
                        String sentence = strings.get(index).trim();
                        // A newline goes after each sentence mark, so every sentence sits on its
                        // own output line.
                        for (String tok : lineEndTok) {
                            if (sentence.contains(tok)) {
                                sentence = sentence.replace(tok, tok + "\n");
                            }
                        }
                        // A line that does not end with a mark, such as "a 。 b", still ends with
                        // a newline, so the next line does not run on.
                        if (!sentence.endsWith("\n"))
                            sentence += "\n";

                        output.add(sentence);
                        merging = true;
                    }
                }
                index++;
            }

            try {
                Library.writeFile(outputs.get(fileI), output);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Each output goes under outDir with the same file name as its input.
     */
    public void generate(ArrayList<String> inputs, String outDir) {
        if (needInit)
            init();
        outDir = Library.fixPath(outDir);
        ArrayList<String> outputs = new ArrayList<>();
        for (String in : inputs)
            outputs.add(outDir + Paths.get(in).getFileName().toString());
        generate(inputs, outputs);
    }

    /**
     * Segments every file listed in dir and writes the results to its out/ subfolder.
     */
    public void generate(String dir) {
        if (needInit)
            init();
        dir = Library.fixPath(dir);
        generate(Library.getFileList(dir), dir + "out/");
    }

    /**
     * The model does no segmenting until a generate call reinitializes it. The sets are emptied in
     * place.
     */
    public void clear() {
        this.needInit = true;
        this.filters.clear();
        this.splitters.clear();
        this.dictionary.clear();
        System.gc();
    }

    /**
     * Runs on a worker thread. Adds one result per line to output, so output slots match content
     * slots for the merge step. Pieces over 25 characters take the chunked search, because
     * fillCombination walks every complete path, and their count can grow very fast with length.
     */
    private void processMT(ArrayList<String> content, ArrayList<String> output) {

        for (String line : content) {

            final StringBuilder stringBuilder = new StringBuilder();

            for (final String sentence : line.split("\n")) {
                String result;
                if (sentence.length() > 25)
                    result = this.fillCombinationSegV2(sentence, this.generateCombinations(sentence));
                else
                    result = this.fillCombination(sentence, this.generateCombinations(sentence));
                // Null comes back only for an empty piece, which adds nothing.
                if (result != null && result.length() > 0)
                    stringBuilder.append(result);
            }

            output.add(stringBuilder.toString());
        }
    }


    /**
     * Returns one list per character position of processStr, so its size equals the string length;
     * each list holds the candidate words that start there. Positions inside a foreign string,
     * special word or filter run get empty lists, and the first position of that span gets the
     * whole span as its only candidate, so no path lands inside it.
     */
    private ArrayList<ArrayList<CombLenObj>> generateCombinations(final String processStr) {

        ArrayList<ArrayList<CombLenObj>> strLenList = new ArrayList<>();

        for (int i = 0; i < processStr.length(); i++) {

            ArrayList<CombLenObj> list = new ArrayList<>();

            // Foreign strings are tried first, then special words, then filter runs. The first
            // match wins, and the loop skips past it.
            int fLen = this.specialWordValidator.matchForeignStr(processStr.substring(i));
            if (fLen > 0) {
                list.add(new CombLenObj(processStr.substring(i, i + fLen)));
                strLenList.add(list);
                for (int k = 0; k < fLen - 1; k++)
                    strLenList.add(new ArrayList<>());
                // Jumps to the last covered position; the loop's i++ then moves past the span.
                i = i + fLen - 1;
                continue;
            }

            final int len = this.specialWordValidator.matchAllLongest(processStr.substring(i));
            if (len > 0) {
                list.add(new CombLenObj(processStr.substring(i, i + len)));
                strLenList.add(list);
                for (int k = 0; k < len - 1; k++)
                    strLenList.add(new ArrayList<>());
                i = i + len - 1;
                continue;
            }

            if (this.filters.contains(processStr.substring(i, i + 1))) {
                int j;
                for (j = i + 1; j < processStr.length(); j++) {
                    if (!this.filters.contains(processStr.substring(j, j + 1)))
                        break;
                }

                list.add(new CombLenObj(processStr.substring(i, j)));
                strLenList.add(list);
                for (int k = 0; k < j - i - 1; k++)
                    strLenList.add(new ArrayList<>());
                i = j - 1;
                continue;
            }

            // Candidates are listed longest first. A single character is always a candidate, so
            // every path can reach the end.
            for (int j = processStr.length(); j > i; j--) {
                String seg = processStr.substring(i, j);
                if (this.dictionary.contains(seg) || seg.length() == 1) {
                    CombLenObj obj = new CombLenObj(seg);
                    list.add(obj);
                }
            }

            strLenList.add(list);
        }

        this.fillProbability(strLenList);

        return strLenList;
    }

    /**
     * Stores on each candidate the score for each possible preceding word, keyed by that word's
     * length, so a path can look up its bigram score from the length of the word before it.
     * Candidates at position 0 also get the line-start score under key -1.
     */
    private void fillProbability(ArrayList<ArrayList<CombLenObj>> lenList) {
        for (int lenIndex = 0; lenIndex < lenList.size() - 1; lenIndex++) {

            ArrayList<CombLenObj> list = lenList.get(lenIndex);
            // Empty positions and filter or splitter tokens give no scores to the words after
            // them, so those words keep the -9999 default for that predecessor.
            if (list.size() == 0 || this.filters.contains(list.get(0).word) || this.splitters.contains(list.get(0).word))
                continue;

            if (lenIndex == 0)
                for (CombLenObj obj : list)
                    obj.probability.put(-1, this.dictionary.getProbability("[LineStart] " + obj.word));

            for (CombLenObj obj : list) {
                // A word that reaches the end of the string has no following word.
                if (obj.len + lenIndex == lenList.size())
                    continue;
                // For 'AB' at offset 0, each candidate X at offset 2 gets key 2 set to the score
                // of 'AB X'.
                for (CombLenObj o : lenList.get(obj.len + lenIndex))
                    o.probability.put(obj.len, this.dictionary.getProbability(obj.word + " " + o.word));
            }
        }
    }

    /**
     * Depth-first search over every segmentation. position holds each word's start offset by
     * depth, indexes the chosen candidate at each start offset, and curPoint the depth. The kept
     * path has the fewest words, with ties going to the higher summed score; bestRecord holds its
     * choice at each offset.
     */
    private String fillCombination(String processStr, ArrayList<ArrayList<CombLenObj>> lenList) {
        if (lenList.size() <= 0)
            return null;

        int[] indexes = new int[lenList.size()];
        int[] bestRecord = new int[lenList.size()];
        for (int i = 0; i < lenList.size(); i++)
            indexes[i] = -1;
        int curPoint = 0;
        int[] position = new int[lenList.size()];
        int minLen = Integer.MAX_VALUE;
        while (curPoint >= 0) {
            // Tries the next candidate at this depth. Past the last one, it resets to -1 and goes
            // back one level.
            indexes[position[curPoint]]++;
            if (indexes[position[curPoint]] >= lenList.get(position[curPoint]).size()) {
                indexes[position[curPoint]] = -1;
                curPoint--;
            } else {
                // If the word ends before the string does, the search goes one level deeper at the
                // word's end offset; otherwise the path is complete.
                if (position[curPoint] + lenList.get(position[curPoint]).get(indexes[position[curPoint]]).len < processStr.length()) {
                    position[curPoint + 1] = position[curPoint] + lenList.get(position[curPoint]).get(indexes[position[curPoint]]).len;
                    curPoint++;
                } else {
                    int nowPoint = 0;
                    int wordCount = 0;
                    while (nowPoint < processStr.length()) {
                        CombLenObj obj = lenList.get(nowPoint).get(indexes[nowPoint]);
                        nowPoint += obj.len;
                        wordCount++;
                    }
                    // On the first complete path minLen is MAX_VALUE, so that path is taken
                    // without scoring the all-zero bestRecord.
                    if (minLen > wordCount || (minLen == wordCount && this.getSentenceProb(indexes, lenList, processStr.length()) > this.getSentenceProb(bestRecord, lenList, processStr.length()))) {
                        minLen = wordCount;
                        System.arraycopy(indexes, 0, bestRecord, 0, lenList.size());
                    }
                }
            }
        }

        int nowPoint = 0;
        final StringBuilder stringBuilder = new StringBuilder();
        while (nowPoint < processStr.length()) {
            try {
                final ArrayList<CombLenObj> combList = lenList.get(nowPoint);
                // This branch inserts the character just before the builder's last character and
                // then appends a space.
                if (combList.size() == 0) {
                    stringBuilder.insert(stringBuilder.length() - 1, processStr.charAt(nowPoint)).append(" ");
                    nowPoint++;
                } else {
                    final CombLenObj obj = combList.get(bestRecord[nowPoint]);
                    final String toAdd = processStr.substring(nowPoint, nowPoint + obj.len);
                    // A lone space token is dropped, so spaces in the text do not double the
                    // separators.
                    if (!toAdd.equals(" "))
                        stringBuilder.append(toAdd).append(" ");
                    nowPoint += obj.len;
                }
            } catch (Exception ex) {
                System.err.println("[ERROR] [BiGramModel] Exception while filling combinatoins.");
                System.err.println(nowPoint);
                System.err.println(processStr);
                System.err.println(processStr.length());
                System.err.println(Arrays.toString(bestRecord));
                System.err.println(lenList);
                System.err.println(lenList.get(nowPoint));
                ex.printStackTrace();
                System.err.println("\n");
            }

        }

        return stringBuilder.toString();
    }


    /**
     * Passes each word the length of the word before it, or -1 for the first word, so each lookup
     * matches a key set by fillProbability.
     */
    private double getSentenceProb(int[] indexes, ArrayList<ArrayList<CombLenObj>> lenList, int len) {
        double prob = 0;

        int nowPoint = 0;
        int preLen = -1;
        while (nowPoint < len) {
            final CombLenObj obj = lenList.get(nowPoint).get(indexes[nowPoint]);
            prob += obj.getProbability(preLen);
            preLen = obj.len;
            nowPoint += obj.len;
        }

        return prob;
    }


    /**
     * Runs the same search as fillCombination, but keeps the best path for each pair of dictionary
     * indexes of first and last word, so mergeSegNodes can later score the bigram across a chunk
     * boundary. Each result's text has a space after every word.
     */
    private ArrayList<SegNode> fillCombinationInNodes(String processStr, ArrayList<ArrayList<CombLenObj>> lenList) {
        if (lenList.size() <= 0)
            return null;

        int[] indexes = new int[lenList.size()];
        for (int i = 0; i < lenList.size(); i++)
            indexes[i] = -1;
        int curPoint = 0;
        int[] position = new int[lenList.size()];
        HashMap<IDPair, SegNode> segNodeMap = new HashMap<>();
        while (curPoint >= 0) {
            indexes[position[curPoint]]++;
            if (indexes[position[curPoint]] >= lenList.get(position[curPoint]).size()) {
                indexes[position[curPoint]] = -1;
                curPoint--;
            } else {
                if (position[curPoint] + lenList.get(position[curPoint]).get(indexes[position[curPoint]]).len < processStr.length()) {
                    position[curPoint + 1] = position[curPoint] + lenList.get(position[curPoint]).get(indexes[position[curPoint]]).len;
                    curPoint++;
                } else {
                    int nowPoint = 0;
                    double curProb = 0;
                    int curLen = 0;
                    int preLen = -1;
                    String startStr = "";
                    String endStr = "";
                    while (nowPoint < processStr.length()) {
                        CombLenObj obj = lenList.get(nowPoint).get(indexes[nowPoint]);
                        curProb += obj.getProbability(preLen);
                        curLen ++;
                        if (nowPoint == 0)
                            startStr = processStr.substring(0, obj.len);
                        preLen = obj.len;
                        nowPoint += obj.len;
                        if (nowPoint >= processStr.length())
                            endStr = processStr.substring(processStr.length() - obj.len);
                    }
                    IDPair pair = new IDPair(this.dictionary.getIndex(startStr),this.dictionary.getIndex(endStr));
                    // Replaces the stored node when this path has fewer words, or as many words
                    // and a higher score.
                    if (segNodeMap.get(pair) == null || (segNodeMap.get(pair) != null && (segNodeMap.get(pair).segLength > curLen || (segNodeMap.get(pair).segLength == curLen && curProb > segNodeMap.get(pair).segScore)))) {
                        int pointing = 0;
                        final StringBuilder stringBuilder = new StringBuilder();
                        while (pointing < processStr.length()) {
                            try {
                                final CombLenObj obj = lenList.get(pointing).get(indexes[pointing]);
                                final String toAdd = processStr.substring(pointing, pointing + obj.len);
                                if (!toAdd.equals(" "))
                                    stringBuilder.append(toAdd).append(" ");
                                pointing += obj.len;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        segNodeMap.put(pair, new SegNode(pair, stringBuilder.toString(), curProb, curLen));
                    }
                }
            }
        }
        return new ArrayList<>(segNodeMap.values());
    }


    /**
     * breakPoint[k] stays true only when no candidate word covers both k and k+1, and the sentence
     * is cut after every such k. For 'ABCD' with 'AB' at 0 and 'BC' at 1, offsets 0 and 1 are
     * cleared, giving chunks 'ABC' and 'D'. The last offset is never cleared, so the final chunk
     * is always closed.
     */
    private String fillCombinationSegV2(String sentence, ArrayList<ArrayList<CombLenObj>> lenList){

        if (lenList.size() <= 0)
            return null;

        boolean[] breakPoint = new boolean [sentence.length()];
        for (int i=0;i<breakPoint.length;i++)
            breakPoint[i] = true;
        for (int i=0;i<lenList.size();i++)
            for (CombLenObj o:lenList.get(i))
                for (int j=0;j<o.len-1;j++)
                    breakPoint[i+j] = false;

        ArrayList<String> strSeg = new ArrayList<>();
        ArrayList<ArrayList<ArrayList<CombLenObj>>> combSeg = new ArrayList<>();
        int curStart = 0;
        for (int i = 0;i<breakPoint.length;i++)
            if (breakPoint[i]){
                strSeg.add(sentence.substring(curStart,i+1));
                // The slice is indexed from the chunk start, matching the offsets of the chunk
                // string.
                combSeg.add(new ArrayList<>(lenList.subList(curStart,i+1)));
                curStart = i+1;
            }

        ArrayList<ArrayList<SegNode>> segNodes = new ArrayList<>();

        for (int i=0;i<strSeg.size();i++)
            segNodes.add(fillCombinationInNodes(strSeg.get(i),combSeg.get(i)));

        return mergeSegNodes(segNodes);
    }

    /**
     * Joins chunks left to right. Every kept node is merged with every node of the next chunk, and
     * only the better result is kept for each first-word and last-word pair. The best remaining
     * node gives the sentence text.
     */
    private String mergeSegNodes(ArrayList<ArrayList<SegNode>> segNodes){
        ArrayList<SegNode> leadingNodes = segNodes.get(0);
        for (int i=1;i<segNodes.size();i++){
            ArrayList<SegNode> rearNodes = segNodes.get(i);
            HashMap<IDPair, SegNode> nodeMap = new HashMap<>();
            for (SegNode frontNode: leadingNodes)
                for (SegNode rearNode:rearNodes) {
                    SegNode newNode = this.mergeNode(frontNode, rearNode);
                    if (nodeMap.get(newNode.idPair) == null || (this.isBetter(newNode,nodeMap.get(newNode.idPair))))
                        nodeMap.put(newNode.idPair,newNode);
                }
            leadingNodes = new ArrayList<>(nodeMap.values());
        }

        // On a tie isBetter returns false, so the later node replaces pickNode.
        SegNode pickNode = leadingNodes.get(0);
        for (int i=1;i<leadingNodes.size();i++)
            pickNode = this.isBetter(pickNode,leadingNodes.get(i)) ? pickNode : leadingNodes.get(i);

        return pickNode.wSeg;
    }

    private SegNode mergeNode(SegNode node1, SegNode node2){
        if (node1 == null)
            return node2;
        if (node2 == null)
            return node1;

        IDPair pair = new IDPair(node1.idPair.startID,node2.idPair.endID);
        // Adds the dictionary score of node1's last word followed by node2's first word to both
        // chunk scores.
        double prob = this.dictionary.getProbability(node1.idPair.endID,node2.idPair.startID,null) + node1.segScore + node2.segScore;
        String wSeg = node1.wSeg + node2.wSeg;
        // Each merge subtracts one from the summed word count of every node it makes, so nodes
        // built at the same step still rank by their real word counts.
        return new SegNode(pair,wSeg,prob,node1.segLength + node2.segLength - 1);
    }

    /**
     * Fewer words wins, then the higher score; an exact tie returns false.
     */
    private boolean isBetter(SegNode nodeA, SegNode nodeB){
        if (nodeA.segLength < nodeB.segLength)
            return true;
        if (nodeA.segLength > nodeB.segLength)
            return false;
        return nodeA.segScore > nodeB.segScore;
    }

    /**
     * One candidate word at a position; probability maps the preceding word's length, or -1 for
     * line start, to the bigram score.
     */
    class CombLenObj {
        int len;
        String word;
        HashMap<Integer, Double> probability;

        CombLenObj(String word) {
            this.word = word;
            this.len = word.length();
            this.probability = new HashMap<>();
        }

        double getProbability(int preLen) {
            // Pairs with no stored score get -9999, so paths through them rank below scored ones.
            if (this.probability.get(preLen) == null)
                return -9999;
            else
                return this.probability.get(preLen);
        }

        @Override
        public String toString() {
            return "CombLenObj{" +
                    "len=" + len +
                    ", word='" + word + '\'' +
                    ", probability=" + probability +
                    '}';
        }
    }

    /**
     * Holds the ids of the first and last word of a segmented chunk; equals and hashCode use both
     * ids, so it works as a HashMap key.
     */
    class IDPair {
        int startID, endID;

        IDPair(int startID, int endID) {
            this.startID = startID;
            this.endID = endID;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            IDPair idPair = (IDPair) o;
            if (startID != idPair.startID) return false;
            return endID == idPair.endID;
        }

        @Override
        public int hashCode() {
            int result = startID;
            result = 31 * result + endID;
            return result;
        }
    }

    /**
     * A segmented chunk or group of chunks: wSeg is the text with spaces, segScore the summed
     * score and segLength the word count used for ranking.
     */
    class SegNode {
        IDPair idPair;
        double segScore;
        String wSeg;
        int segLength;

        SegNode(IDPair pair, String wSeg, double segScore, int len) {
            this.idPair = pair;
            this.segScore = segScore;
            this.wSeg = wSeg;
            this.segLength = len;
        }
    }

}

/*
 * Counts how often pairs of frequent words share a section of the segmented corpus, then scores
 * each pair with a chosen measure and hands the pairs back sorted by score. generateCoOccurrence
 * does all the work on a worker thread. In phase one, words are indexed and the shared word matrix
 * is filled in parallel through addToWordMatrix. In phase two, the matrix becomes pair counts,
 * single-word counts are loaded from the word-frequency file, and each pair is scored. A monitor
 * thread polls the progress counters while isRunning holds. StatusObj records the settings of the
 * last count so pair counts can be reused when only scoring options change.
 */
package SYLEVAN.LeftTabbedPane.CoOccurrence;

import SYLEVAN.CoOccurrenceScoreCalculator;
import SYLEVAN.LeftTabbedPane.CoWord.CoWordAnalysis;
import SYLEVAN.Librarys;
import SYLEVAN.LoadingFrame;
import SYLEVAN.MainFrame;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JLabel;

class CoOccurrenceGenerator {
    /**
     * Pairs whose chosen score passes the threshold; emptied by clear() on every run.
     */
    private final HashMap<String, Double> coOccurrenceMap;
    /**
     * Raw pair counts keyed "smaller larger" word, kept between runs when autoClear keeps the
     * cache, so phase two can rescore without recounting.
     */
    private final HashMap<String, Integer> coOccurrenceBiMap;
    /**
     * Row and column of each counted word, or category name, in wordMatrix, following the
     * ascending order of the word list.
     */
    private final HashMap<String, Integer> wordToIndexMap;
    /**
     * Only cells with row below column are filled; each holds the number of sections containing
     * both words.
     */
    private int[][] wordMatrix;

    private final LoadingFrame loadingFrame;
    private final JLabel display;
    /**
     * Progress counters: total1/current1 count segmented files in phase one, total2/current2 count
     * pair keys in phase two; clear() resets all four.
     */
    private long total1;
    private long total2;
    private long current1;
    private long current2;

    /**
     * Read by the monitor thread while the worker sets it.
     */
    private volatile boolean isRunning = false;

    /**
     * Settings of the last full count, compared by shouldClear to decide whether cached counts
     * still apply.
     */
    private final StatusObj status;

    CoOccurrenceGenerator(JLabel infoDisplay) {
        //Deal with Share Objects
        display = infoDisplay;
        coOccurrenceMap = new HashMap<>();
        coOccurrenceBiMap = new HashMap<>();
        wordToIndexMap = new HashMap<>();

        //Make Loading frame.
        loadingFrame = new LoadingFrame(null);
        loadingFrame.setAlwaysOnTop(true);

        // init status obj
        status = new StatusObj();
    }


    /**
     * The callback receives the sorted map with true on success, an empty map with true when no
     * word-frequency file exists, or null with false when only observation or stop-word settings
     * changed since the cached count. op indexes the score array from calcScores, and opThreshold
     * filters on absolute score.
     */
    void generateCoOccurrence(int tfThreshold, int opThreshold,
                              int op,
                              int sectionCode,
                              int obsSelectionCode,
                              boolean isStopWordSelected,
                              boolean categorySelected,
                              CoOccurrenceCallback callback) {
        loadingFrame.setVisible(true);
        File wordFreqFile = new File(MainFrame.mCorpusFrame.WordFreqFile);
        // Without a corpus there is no word-frequency file and nothing to count.
        if (!wordFreqFile.exists()) {
            loadingFrame.setVisible(false);
            callback.callback(new LinkedHashMap<>(), true);
            return;
        }
        // The work runs on its own thread, and a second thread reports progress from the counters.
        // This leaves the calling thread free after the loading frame is shown. A worker that
        // fails still stops the monitor and hides the loading frame.
        Thread worker = new Thread(() -> {
            isRunning = true;
            new Thread(this::monitor).start();
            // A recount happens when the corpus file, threshold, section, category choice or
            // category list changed, or when autoClear finds memory low; otherwise
            // coOccurrenceBiMap is reused.
            if (autoClear(shouldClear(wordFreqFile, tfThreshold, sectionCode, categorySelected))) {
                setCurrentStatus(wordFreqFile.lastModified(), tfThreshold, sectionCode, categorySelected);
                // These results are filtered with the current options, so only a later change of
                // them alone is reported without a new scoring.
                status.obsStatus = obsSelectionCode;
                status.stopWordStatus = isStopWordSelected;
                //Fetch All Qualified Word in term freq map by threshold
                ArrayList<String> baseWordList = new ArrayList<>();
                MainFrame.mTermFreqList.getTermFreqMap().forEach((k, v) -> {
                    // Strictly greater: with threshold 5, a word of frequency 5 is left out.
                    if (v.getTermFreq() > tfThreshold) {
                        baseWordList.add(k);
                    }
                });
                //Replace all with category
                ArrayList<String> wordList;
                if (categorySelected) {
                    // A set, so several words of the same category collapse into one entry named
                    // after that category.
                    HashSet<String> wordSet = new HashSet<>();
                    baseWordList.forEach(w -> {
                        String tag1 = MainFrame.mCategoryList.getCategoryNameByWord(w);
                        wordSet.add((tag1 == null) ? w : tag1);
                    });
                    wordList = new ArrayList<>(wordSet);
                } else {
                    wordList = new ArrayList<>(baseWordList);
                }
                baseWordList.clear(); //For mem-release

                // Sort list according to char order (Ascending order)
                wordList.sort(Comparator.comparing(c -> c));
                //Generate Index Cache for all words
                for (int i = 0; i < wordList.size(); i++) {
                    wordToIndexMap.put(wordList.get(i), i);
                }
                //Calculate all frequencies
                total1 = MainFrame.mCorpusFrame.getSegFileList().size();
                wordMatrix = new int[wordToIndexMap.size()][wordToIndexMap.size()];
                for (String f : MainFrame.mCorpusFrame.getSegFileList()) {
                    String[][] sections = Librarys.getSegmentWords(Librarys.getFileToString(f), sectionCode);
                    //Replace all with category
                    if (categorySelected) {
                        // Section words are swapped for category names too, so they match the keys
                        // of wordToIndexMap, which were built from category names.
                        for (int i = 0; i < sections.length; i++) {
                            for (int j = 0; j < sections[i].length; j++) {
                                String tag = MainFrame.mCategoryList.getCategoryNameByWord(sections[i][j]);
                                if (tag != null) {
                                    sections[i][j] = tag;
                                }
                            }
                        }
                    }

                    //Spilt into multi-thread
                    int logicThreads = Runtime.getRuntime().availableProcessors();
                    ArrayList<ArrayList<String[]>> lists = new ArrayList<>();
                    for (int i = 0; i < logicThreads; i++) {
                        lists.add(new ArrayList<>());
                    }
                    for (int i = 0; i < sections.length; i++) {
                        // Round-robin split: with 4 processors and 10 sections, thread 0 gets
                        // sections 0, 4 and 8.
                        lists.get(i % logicThreads).add(sections[i]);
                    }
                    //Generate thread-list
                    ArrayList<Thread> threads = new ArrayList<>();
                    for (int i = 0; i < logicThreads; i++) {
                        //each thread processes its own share of the sections
                        int localI = i;
                        threads.add(new Thread(() -> calcBiGramFreqMT(lists.get(localI))));
                    }

                    //Start
                    for (Thread t : threads) {
                        t.start();
                    }
                    //Join
                    for (Thread t : threads) {
                        try {
                            t.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    //End
                    current1++;
                }//ALL Bi-Gram Done

                //Generate Co-Bi-Gram String from the final matrix
                for (int i = 0; i < wordToIndexMap.size() - 1; i++) {
                    String word1 = wordList.get(i);
                    for (int j = i + 1; j < wordToIndexMap.size(); j++) {
                        String word2 = wordList.get(j);
                        // With the sorted list and i < j the key comes out as "word1 word2", the
                        // form the scoring loop splits on the space.
                        String key = word1.compareTo(word2) > 0 ? (word2 + " " + word1) : (word1 + " " + word2);
                        coOccurrenceBiMap.put(key, wordMatrix[i][j]);
                    }
                }
                //Finished
            } else {
                //Cached counts are still valid; report when only observation or stop-word settings changed
                if (status.obsStatus != obsSelectionCode || status.stopWordStatus != isStopWordSelected) {
                    status.obsStatus = obsSelectionCode;
                    status.stopWordStatus = isStopWordSelected;
                    callback.callback(null, false);
                    isRunning = false;
                    loadingFrame.setVisible(false);
                    return;
                }
            }

            // Second phase, reported as 第二階段: score each counted pair
            total2 = coOccurrenceBiMap.size();
            HashMap<String, Integer> mUniWords = new HashMap<>();
            String[] uniFile = Librarys.getFileToString(wordFreqFile).split("\n"); //Fetch and Convert File
            String[] uniGramHeader = uniFile[0].split("\t");
            // N comes from the header line's column 2 + sectionCode; with sectionCode 0 that is
            // the third tab-separated field. Lines below use the same column for each word's
            // count, keyed by the first field.
            int N = Integer.parseInt(uniGramHeader[2 + sectionCode].replaceAll("\r", ""));

            //Convert to HashMap
            if (categorySelected) {
                LinkedHashMap<String, String> categoryHash = new LinkedHashMap<>();
                // putIfAbsent keeps the first category listed for a word that appears in several
                // categories.
                MainFrame.mCategoryList.getCategoryList().forEach(c -> c.getCategoryWordStringArrayList().forEach(w -> categoryHash.putIfAbsent(w, c.getName())));
                mUniWords = CoWordAnalysis.replaceWords(uniFile, (2 + sectionCode), categoryHash);
            } else {
                for (int i = 1; i < uniFile.length; i++) {
                    String[] oneUniGram = uniFile[i].split("\t");
                    oneUniGram[2 + sectionCode] = oneUniGram[2 + sectionCode].replaceAll("\r", ""); // pre clear
                    oneUniGram[2 + sectionCode] = oneUniGram[2 + sectionCode].replaceAll("\n", "");
                    mUniWords.put(oneUniGram[0], Integer.parseInt(oneUniGram[2 + sectionCode]));
                }
            }
            for (String key : coOccurrenceBiMap.keySet()) {
                String[] words = key.split(" ");
                // A word of the live list that the word-frequency file lacks, such as a lemma
                // under 忽略變形, has no count and so no score.
                if (mUniWords.get(words[0]) == null || mUniWords.get(words[1]) == null) {
                    current2++;
                    continue;
                }
                Double[] result = calcScores(mUniWords.get(words[0]), mUniWords.get(words[1]), coOccurrenceBiMap.get(key), N);
                // A score is kept only if finite and its absolute value exceeds opThreshold, so
                // strongly negative scores pass as well: threshold 3 keeps -4.2 and drops 2.9.
                if (Math.abs(result[op]) > opThreshold && Double.isFinite(result[op])) {
                    coOccurrenceMap.put(key, result[op]);
                }

                current2++;
            }

            //Sort (from big to small)
            ArrayList<Map.Entry<String, Double>> entries = new ArrayList<>(coOccurrenceMap.entrySet());
            // Negating the value sorts the largest scores first; the LinkedHashMap keeps that
            // order for the callback.
            entries.sort(Comparator.comparingDouble(e -> -e.getValue()));
            LinkedHashMap<String, Double> resultMap = new LinkedHashMap<>();
            for (Map.Entry<String, Double> entry : entries) {
                resultMap.put(entry.getKey(), entry.getValue());
            }
            callback.callback(resultMap, true);


            //Finished
            isRunning = false;
            loadingFrame.setVisible(false);
        });
        worker.setUncaughtExceptionHandler((t, e) -> {
            e.printStackTrace();
            // The counts may be incomplete, so the next run counts again.
            status.lastCorpusTimestamp = 0;
            isRunning = false;
            loadingFrame.setVisible(false);
        });
        worker.start();
    }

    /**
     * Runs before counting, so a later call with the same settings finds the cache valid.
     */
    private void setCurrentStatus(long lastModified, int tfThreshold, int sectionCode, boolean categorySelected) {
        status.lastCorpusTimestamp = lastModified;
        status.sectionStatus = sectionCode;
        status.categoryStatus = categorySelected;
        status.tfThreshold = tfThreshold;
        status.lastCategoryTimestamp = MainFrame.mCategoryList.getCategoryTimeStamp().getTime();
    }

    private boolean shouldClear(File wordFreqFile, int tfThreshold, int sectionCode, boolean categorySelected) {
        return status.lastCorpusTimestamp != wordFreqFile.lastModified() ||
                status.tfThreshold != tfThreshold ||
                status.sectionStatus != sectionCode ||
                status.categoryStatus != categorySelected ||
                status.lastCategoryTimestamp != MainFrame.mCategoryList.getCategoryTimeStamp().getTime();
    }

    /**
     * Runs on one of the per-file threads, only reading wordToIndexMap and writing the matrix
     * through addToWordMatrix. Words missing from the index are ignored, and a repeated word
     * counts once per section: "a b a" adds one to pair (a, b).
     */
    private void calcBiGramFreqMT(ArrayList<String[]> sections) {
        //Process one file with many section
        for (String[] section : sections) {
            //Generate All WordVector
            boolean[] wordVector = new boolean[wordToIndexMap.size()]; //true if the section contains the word
            for (String w : section) {
                Integer index = wordToIndexMap.get(w);

                //Concat and CutOff
                if (index != null && !wordVector[index]) {
                    wordVector[index] = true;
                }
            }
            //Increase matrix
            for (int i = 0; i < wordVector.length - 1; i++) {
                for (int j = i + 1; j < wordVector.length; j++) {
                    if (wordVector[i] && wordVector[j]) {
                        addToWordMatrix(i, j);
                    }
                }
            }
        }
    }

    /**
     * Synchronized on this generator so concurrent increments of one cell from the per-file
     * threads are not lost.
     */
    private synchronized void addToWordMatrix(int i, int j) {
        wordMatrix[i][j]++;
    }

    /**
     * Refreshes the label every 200 ms until isRunning turns false, then shows the ready text.
     * Phase one is shown while current1 differs from total1. The percentage is truncated to two
     * decimals: 3 of 7 files gives 42.85%.
     */
    private void monitor() {
        while (isRunning) {
            display.setText((current1 == total1 && current2 == total2) ? "就緒" :
                    "目前進度：" +
                            ((current1 != total1) ? "第一階段" : "第二階段") + " " +
                            ((current1 != total1) ? (current1 + " / " + total1) : (current2 + " / " + total2)) +
                            " (" + ((int) ((current1 != total1 ? ((double) current1 / total1) : ((double) current2 / total2)) * 10000) / 100.0) + "%)");
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        display.setText("就緒");
    }

    private Double[] calcScores(int cw1, int cw2, int oa, int N) {
        // The Double[9] argument is filled when the calculator returns nine or fewer scores; op
        // must be a valid index into the result.
        return CoOccurrenceScoreCalculator.calculateToList(N, cw1, cw2, oa).toArray(new Double[9]);
    }

    /**
     * Resets progress, scored results and the index, but keeps coOccurrenceBiMap, the cached pair
     * counts.
     */
    private void clear() {
        total1 = 0;
        total2 = 0;
        current1 = 0;
        current2 = 0;
        coOccurrenceMap.clear();
        wordToIndexMap.clear();
        wordMatrix = null;
    }

    /**
     * Also drops the cached pair counts, so the next phase two must follow a recount.
     */
    private void releaseMem() {
        clear();
        coOccurrenceBiMap.clear();
        System.gc();
    }

    /**
     * Returns true when the caller must recount. Available memory is free heap plus heap not yet
     * allocated; below 15% of the maximum, the cache is dropped. Example: max 1000 MB, total 900
     * MB and free 40 MB give 140 MB, under 150 MB, so it releases; free 60 MB keeps it.
     */
    boolean autoClear(boolean force) {
        if (force) {
            releaseMem();
            return true;
        }

        long maxMemory = Runtime.getRuntime().maxMemory();
        long totalMemory = Runtime.getRuntime().totalMemory();
        long freeMemory = Runtime.getRuntime().freeMemory();
        if (freeMemory + (maxMemory - totalMemory) < maxMemory * 0.15) {
            releaseMem();
            return true;
        } else {
            //enough memory left: keep the bi-gram cache
            clear();
            return false;
        }
    }

    private class StatusObj {
        /**
         * Starting values of -1 make a first call with a non-negative threshold and section code
         * find shouldClear true.
         */
        int sectionStatus = -1;
        int obsStatus = -1;
        boolean stopWordStatus = false;
        boolean categoryStatus = false;
        int tfThreshold = -1;
        long lastCorpusTimestamp = 0;
        long lastCategoryTimestamp = 0;
    }

}

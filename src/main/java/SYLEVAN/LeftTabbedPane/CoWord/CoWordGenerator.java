/*
 * Counts how often each combination of nGNum distinct words occurs within a window inside each
 * text section of a list of files, and writes the counts as tab-separated lines. Generate first
 * estimates the heap the count map would need. When the map fits, every file feeds one shared map,
 * which is written sorted by descending count; for pairs, a second thread also writes an index
 * file and a binary offset file from the same map. GenerateFile instead counts one file at a time
 * into key-sorted temporary files and hands them to CoWordFileProcessor to merge and then sort.
 * Words can first be replaced through the English morph map and then through the category map.
 */
package SYLEVAN.LeftTabbedPane.CoWord;

import SYLEVAN.SylevanMain;
import SYLEVAN.Librarys;
import SYLEVAN.MainFrame;
import SYLEVAN.RightTabbedPane.Category.Category.Category;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

class CoWordGenerator {
    private final String mNGramFile;
    private final String mNGIndexPath;
    private final String mNGLocPath;
    private final String uniPath;
    private final String tmpPath;
    private final String nGFileUnSorted;
    private final ArrayList<String> mFileList;
    private final int mIndex;
    private final int nGNum;
    private final int wSize;
    private final boolean categoryEnable;
    private final boolean engMorphEnable;
    private LinkedHashMap<String,String> categoryHash;
    private LinkedHashMap<String,String> morphMap;
    /**
     * Shared count map: each key is the nGNum words of a combination in ascending order joined by
     * single spaces, and each value is its count. makeNGramHash fills it and the writers only read
     * it.
     */
    private final LinkedHashMap<String,Integer> nGramHash;
    private int totalFileLineCount;
    private int currentProcessedLineCount;
    private int currentMergingStage;
    /**
     * Read by the spinner thread started in GenerateFile; clearing it ends that thread's loop.
     */
    private boolean isGeneratingFile;
    /**
     * The value -1 hides the [n/total] suffix in the spinner text.
     */
    private int currentGeneratingProgress;

    /**
     * The unit type of the tab that asked for the counts; it is also part of the file name.
     */
    int unitType;

    CoWordGenerator(String ngFileName, String ngIndexName, String ngLocFileName, ArrayList<String> fileList, String uni, int index, int nGramNum, int wSize, String tmpPath, String unSorted, boolean isCategoryChecked, boolean isEngMorphEnable) {
        this.mNGramFile = ngFileName;
        this.mNGIndexPath = ngIndexName;
        this.mNGLocPath = ngLocFileName;
        this.mFileList = fileList;
        this.uniPath = uni;
        this.tmpPath = tmpPath;
        this.mIndex = index;
        this.wSize = wSize;
        this.nGNum = nGramNum;
        this.categoryEnable = isCategoryChecked;
        this.engMorphEnable = isEngMorphEnable;
        this.nGFileUnSorted = unSorted;
        // morphMap is loaded before getCategoryHash runs, because that method looks up words in
        // morphMap when morph is enabled and would hit a null map otherwise.
        if (this.engMorphEnable)
            this.morphMap = MainFrame.mEngSameWordDiffTense.getEngMorphMapKeyByMorph();
        if (this.categoryEnable)
            this.categoryHash = getCategoryHash();
        nGramHash = new LinkedHashMap<>();
    }

    /**
     * Throws OutOfMemoryError before any counting when hasEnoughMemory says the shared map will
     * not fit. Both writer threads only read the finished map, and joining both keeps the ready
     * status from showing before the files are complete.
     */
    void Generate() {
        System.gc();
        if (!hasEnoughMemory(mFileList))
            throw new OutOfMemoryError("Expect memory not enough.");
        MainFrame.mCoWord.setStatsText("使用記憶體計算中...");
        for (String path : mFileList) {
            makeNGramHash(path);
        }
        System.out.println("Real cmb: " + nGramHash.size());
        Thread writeNG = new Thread(()-> writeNGFile(mNGramFile));
        Thread writeIndexAndLoc = new Thread(this::writeIndexAndLocFile);
        // The index and offset files are written only for pairs.
        if (nGNum == 2)
            writeIndexAndLoc.start();
        writeNG.start();
        try {
            if (nGNum == 2)
                writeIndexAndLoc.join();
            writeNG.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        testMemory();
        MainFrame.mCoWord.setStatsText("就緒");
    }

    /**
     * nGramHash is cleared before each file, so only one file's counts are held at a time. A
     * spinner thread rewrites the status every 200 ms until isGeneratingFile is cleared.
     */
    void GenerateFile() {
        isGeneratingFile = true;
        currentGeneratingProgress = -1;
        new Thread(() -> {
            while (isGeneratingFile) {
                String currentProgress = currentGeneratingProgress != -1 ? String.format(" [%d/%d]", currentGeneratingProgress, mFileList.size()) : "";
                try {
                    MainFrame.mCoWord.setStatsText("記憶體不足，生成獨立檔案計算中 -" + currentProgress);
                    Thread.sleep(200);
                    MainFrame.mCoWord.setStatsText("記憶體不足，生成獨立檔案計算中 \\" + currentProgress);
                    Thread.sleep(200);
                    MainFrame.mCoWord.setStatsText("記憶體不足，生成獨立檔案計算中 |" + currentProgress);
                    Thread.sleep(200);
                    MainFrame.mCoWord.setStatsText("記憶體不足，生成獨立檔案計算中 /" + currentProgress);
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        ArrayList<String> tmpFileList = new ArrayList<>();
        // Zero-padding to the digit count of the file total keeps the temp names in order as text;
        // for example, 12 files give coWord01 through coWord12.
        int digits = Integer.toString(mFileList.size()).length();
        String formatStr = "%0" + digits + "d";
        int index = 1;
        for (String path : mFileList) {
            nGramHash.clear();
            makeNGramHash(path);
            String p = tmpPath + "/coWord" + String.format(formatStr, index++);
            // Temporary files are written in key order rather than by count.
            writeNGFile(p, true);
            tmpFileList.add(p);
            // After the increment, this is the number of the next file, which the spinner shows as
            // [n/total].
            currentGeneratingProgress = index;
        }
        currentGeneratingProgress = -1;
        isGeneratingFile = false;
        System.gc();
        // The spinner checks the flag only after four 200 ms sleeps, so it can keep writing for up
        // to about 800 ms after the flag is cleared; waiting one second lets this message come
        // after its last write.
        new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            MainFrame.mCoWord.setStatsText("生成獨立檔案完成，合併檔案中...");
        }).start();
        try {
            String tmpFolder = tmpPath + "Temp/";
            Files.createDirectories(Paths.get(tmpFolder));
            // Merges the temp files into the output file, sorts that by frequency into a .sorted
            // file, moves it over the output, and finally removes the Temp folder. An IOException
            // at any step is only printed, and the later steps do not run.
            CoWordFileProcessor.MergeCoWordFileToOutput(tmpFileList, tmpFolder, mNGramFile, nGNum == 2);
            MainFrame.mCoWord.setStatsText("合併檔案完成，共現頻率排序中...");
            String sortedFile = mNGramFile + ".sorted";
            Path sortedFilePath = Paths.get(sortedFile);
            CoWordFileProcessor.sortCoWordFreq(mNGramFile, sortedFile, tmpFolder);
            Files.move(sortedFilePath,Paths.get(mNGramFile),StandardCopyOption.REPLACE_EXISTING);
            Files.deleteIfExists(sortedFilePath);
            FileUtils.deleteDirectory(new File(tmpFolder));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shell sort in ascending compareTo order with gaps 1, 4, 13, 40 and so on. The first loop
     * grows the gap past the array length, and each pass divides it by 3 before use. For length 10
     * the gap grows to 13, then passes run with 4 and 1; the last pass with gap 0 compares each
     * element only with itself and moves nothing.
     */
    private void sortWords(String[] sWords) {
        int nGap = 1;
        while (nGap < sWords.length)
            nGap = 3*nGap+1;
        while (nGap > 0) {
            nGap /= 3;
            for (int i = nGap; i < sWords.length; i++) {
                String s = sWords[i];
                int j = i;
                while ((j >= nGap) && (sWords[j-nGap].compareTo(s) > 0)) {
                    sWords[j] = sWords[j-nGap];
                    j -= nGap;
                }
                sWords[j] = s;
            }
        }
    }

    /**
     * Returns C(a, nGNum) as a falling product over nGNum factorial; for a=5 and nGNum=2 that is
     * 5*4/(1*2)=10. When a is smaller than nGNum, one factor is zero, so the result is 0.
     */
    private int getCombinationCount(int a) {
        int n = 1;
        int m = 1;
        for (int i = 0; i < nGNum; i++) {
            n *= (a - i);
            m *= (i + 1);
        }
        return n / m;
    }
    /**
     * Counts 40 bytes per entry, 4 per bucket, and the key and value bytes per entry. Capacity is
     * the smallest power of two whose load-factor share exceeds size. For 100 entries at 0.75, 128
     * gives 96, which is too small, so capacity is 256 and the cost is 4000 + 1024 + (keySize +
     * valSize) * 100.
     */
    private long calcLinkedHashMapMemoryCost(long size, double loadFactor, int keySize, int valSize) {
        long capacity = 1;
        while (capacity * loadFactor <= size) {
            capacity *= 2;
        }
        return 40L * size + 4L * capacity + ((long) keySize + valSize) * size;
    }

    private boolean hasEnoughMemory(ArrayList<String> files) {
        // When the flag is set, the estimate is skipped and the in-memory path is taken.
        if (SylevanMain.forceMemoryCalculation)
            return true;
        long totalCombinations = 0;
        for (String path : files) {
            // Combinations are counted from the raw segment lengths, before replacement and with
            // repeated words included, so the total is not smaller than the number of combinations
            // the counting loop enumerates.
            for (String[] seg : Librarys.getSegmentWords(Librarys.getFileToString(path), mIndex)) {
                totalCombinations += getCombinationCount(seg.length);
            }
        }
        long heapSize = Runtime.getRuntime().totalMemory();
        long heapMaxSize = Runtime.getRuntime().maxMemory();
        long heapFreeSize = Runtime.getRuntime().freeMemory();
        System.out.println("Current heapSize: " + heapSize);
        testMemory();
        double loadFactor = 0.75;
        // The key size comes from getStringSize, and each value is counted as 16 bytes.
        long expectHashSize = calcLinkedHashMapMemoryCost(totalCombinations, loadFactor, getStringSize(), 16);
        System.out.println("Expect cmb: " + totalCombinations);
        System.out.println("Expect hash size: " + expectHashSize);
        // The cast applies to the chosen multiplier, making it 3 for pairs and 2 otherwise.
        // Subtracting free heap and adding the current heap gives the heap expected after the map
        // grows; the result must be positive and below the maximum heap.
        long expectSize = expectHashSize * (long) (nGNum == 2 ? 3.5 : 2) - heapFreeSize + heapSize;
        System.out.println("Expect total memory: [" + expectSize + "] Max memory size: [" + heapMaxSize + "]");
        return expectSize > 0 && heapMaxSize > expectSize ;
    }

    /**
     * True when the free heap already covers size, or when the part beyond free heap still keeps
     * the total under the maximum heap.
     */
    private boolean hasEnoughMemory(long size) {
        long heapSize = Runtime.getRuntime().totalMemory();
        long heapMaxSize = Runtime.getRuntime().maxMemory();
        long heapFreeSize = Runtime.getRuntime().freeMemory();
        return size - heapFreeSize <= 0 || size - heapFreeSize + heapSize < heapMaxSize ;
    }

    private void testMemory() {
        long heapSize = Runtime.getRuntime().totalMemory();
        long heapMaxSize = Runtime.getRuntime().maxMemory();
        long heapFreeSize = Runtime.getRuntime().freeMemory();
        System.out.println("heapSize:[" + heapSize + "] heapMaxSize:[" + heapMaxSize + "] heapFreeSize:[" + heapFreeSize + "]");
    }

    /**
     * For each section, this replaces words, records every position of each distinct word, lists
     * the distinct words in ascending order, then enumerates every combination of nGNum of them
     * and counts how often their occurrences fit in the window.
     */
    private void makeNGramHash(String path) {
        String[][] file = Librarys.getSegmentWords(Librarys.getFileToString(path), mIndex);
        LinkedHashMap<String, ArrayList<Integer>> tmpWordIndexHash = new LinkedHashMap<>();
        for (String[] section : file) {
            if (engMorphEnable) {
                section = filterSection(morphMap, section);
            }
            if (categoryEnable) {
                section = filterSection(categoryHash, section);
            }
            // A window of zero or less means the whole section.
            int windowSize = wSize;
            if (windowSize <= 0)
                windowSize = section.length;
            tmpWordIndexHash.clear();
            for (int i = 0; i < section.length; i++) {
                if (tmpWordIndexHash.get(section[i]) == null) {
                    tmpWordIndexHash.put(section[i], new ArrayList<>());
                }
                tmpWordIndexHash.get(section[i]).add(i);
            }
            ArrayList<String> words = new ArrayList<>(tmpWordIndexHash.keySet());
            // Ascending order makes the same set of words always form the same key.
            words.sort(Comparator.comparing(t -> t));
            // index[] holds strictly increasing positions into words, and idxptr is the depth
            // being advanced; a deeper slot starts at its parent's value and is incremented before
            // use. For words a, b, c and nGNum 2 this yields (a,b), (a,c), (b,c). When index[0]
            // runs past the end, idxptr drops to -1 and the loop ends.
            int index[] = new int[nGNum];
            int idxptr = 0;
            index[0] = -1;
            while (index[0] < words.size()) {
                index[idxptr]++;
                if (index[idxptr] >= words.size()) {
                    idxptr--;
                    continue;
                }
                if (idxptr == nGNum - 1) {
                    // windex[i] points into the ascending position list of the i-th word of the
                    // combination.
                    int windex[] = new int[nGNum];
                    boolean flag = true;
                    int lloc;
                    int rloc;
                    while (flag) {
                        int lidx = 0;
                        lloc = tmpWordIndexHash.get(words.get(index[0])).get(windex[0]);
                        rloc = lloc;
                        for (int i = 1; i < nGNum; i++) {
                            int loc = tmpWordIndexHash.get(words.get(index[i])).get(windex[i]);
                            if (loc < lloc) {
                                lloc = loc;
                                lidx = i;
                            }
                            if (rloc < loc) {
                                rloc = loc;
                            }
                        }
                        // If the current occurrences span at most windowSize positions, the match
                        // is counted and every pointer moves on, so no occurrence is reused;
                        // otherwise only the leftmost pointer moves. With window 2, a at 0 and 5
                        // and b at 3: the span of 3 fails, so a moves to 5; the span of 2 counts
                        // once; then both lists run out.
                        if (rloc - lloc <= windowSize) {
                            String ngramStr = words.get(index[0]);
                            for (int i = 1; i < nGNum; i++) {
                                ngramStr += " " + words.get(index[i]);
                            }
                            nGramHash.merge(ngramStr, 1, (a, b) -> a + b);
                            // With unitType 1, a combination is counted at most once per section.
                            if (unitType == 1)
                                flag = false;
                            for (int i = 0; i < nGNum; i++)
                                windex[i]++;
                        } else {
                            windex[lidx]++;
                        }
                        // The walk stops as soon as any word runs out of occurrences.
                        for (int i = 0; i < nGNum; i++) {
                            if (windex[i] >= tmpWordIndexHash.get(words.get(index[i])).size()) {
                                flag = false;
                            }
                        }
                    }
                } else {
                    index[idxptr + 1] = index[idxptr];
                    idxptr++;
                    continue;
                }
            }
        }
    }

    /**
     * Replaces mapped words in the given array itself and returns that same array; words missing
     * from the map stay unchanged.
     */
    private String[] filterSection(LinkedHashMap<String, String> map, String[] section) {
        for (int i = 0; i < section.length; i++)
            if (map.get(section[i]) != null)
                section[i] = map.get(section[i]);
        return section;
    }

    /**
     * Maps each category word to its category name, with both passed through morphMap first when
     * morph is enabled, matching the morph-then-category order used in makeNGramHash. putIfAbsent
     * keeps the first category in list order for a word that appears in several categories.
     */
    private LinkedHashMap<String, String> getCategoryHash() {
        LinkedHashMap<String, String> categoryHash = new LinkedHashMap<>();
        for (Category category : MainFrame.mCategoryList.getCategoryList()) {
            for (String cWord : category.getCategoryWordStringArrayList()) {
                if (engMorphEnable)
                    categoryHash.putIfAbsent(morphMap.get(cWord) != null ? morphMap.get(cWord) : cWord, morphMap.get(category.getName()) != null ? morphMap.get(category.getName()) : category.getName());
                else
                    categoryHash.putIfAbsent(cWord, category.getName());
            }
        }
        return categoryHash;
    }

    private void writeNGFile(String path) {
        writeNGFile(path, false);
    }

    /**
     * Sorts by key for temporary files, otherwise by count from highest to lowest. The sort is
     * stable, so ties keep map insertion order. Each line is key, tab, count and CRLF, in UTF-8.
     */
    private void writeNGFile(String path, boolean orderByKey) {
        ArrayList<Map.Entry<String, Integer>> hashList = new ArrayList<>(nGramHash.entrySet());
        if (orderByKey)
            hashList.sort(Map.Entry.comparingByKey());
        else
            hashList.sort(Comparator.comparing(t -> t.getValue() * -1));
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(new File(path));
            for (Map.Entry<String, Integer> entry : hashList) {
                fileOutputStream.write((entry.getKey() + "\t" + entry.getValue().toString() + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes every key variant from getHashWithReverseKey, in key order, to the index file as key,
     * tab, count and LF in UTF-8. For each run of keys sharing their first two characters, the
     * offset file gets those characters in UTF-16BE, the run's start byte offset in the index file
     * and, at the start of the next record, the run's end offset.
     */
    private void writeIndexAndLocFile() {
        ArrayList<Map.Entry<String, Integer>> hashList = new ArrayList<>(getHashWithReverseKey(nGramHash).entrySet());
        hashList.sort(Comparator.comparing(Map.Entry::getKey));
        try {
            // Both files are written anew, so records of an earlier run never stay in front.
            FileChannel fcIndex = FileChannel.open(FileSystems.getDefault().getPath(mNGIndexPath), StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE);
            FileChannel fcLoc = FileChannel.open(FileSystems.getDefault().getPath(mNGLocPath), StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE);
            String currentLocWord = "";
            boolean hasStart = false;
            for (Map.Entry<String, Integer> entry : hashList) {
                // The empty starting word makes the first key always open a run.
                if (!hasSameFirstAndSecondChar(entry.getKey(), currentLocWord)) {
                    currentLocWord = entry.getKey();
                    ByteBuffer byteBuffer = ByteBuffer.allocate(20);
                    // The previous run ends where this one starts, so the current index position
                    // serves as both its end and this run's start.
                    if (hasStart) {
                        byteBuffer.putLong(fcIndex.position());
                    }
                    // Two UTF-16BE characters take 4 bytes, so a full record is 8 + 4 + 8 = 20
                    // bytes.
                    byteBuffer.put(currentLocWord.substring(0, 2).getBytes(StandardCharsets.UTF_16BE));
                    byteBuffer.putLong(fcIndex.position());
                    hasStart = true;
                    byteBuffer.flip();
                    while (byteBuffer.hasRemaining()) {
                        fcLoc.write(byteBuffer);
                    }
                }
                fcIndex.write(ByteBuffer.wrap((entry.getKey() + "\t" + entry.getValue().toString() + "\n").getBytes(StandardCharsets.UTF_8)));
            }
            // The last run's end offset closes the file.
            ByteBuffer byteBuffer = ByteBuffer.allocate(8);
            byteBuffer.putLong(fcIndex.position());
            byteBuffer.flip();
            while (byteBuffer.hasRemaining()) {
                fcLoc.write(byteBuffer);
            }
            fcIndex.close();
            fcLoc.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps every key variant built from getCodeTable to the original key's count.
     */
    private LinkedHashMap<String, Integer> getHashWithReverseKey(LinkedHashMap<String, Integer> hashMap) {
        LinkedHashMap<String, Integer> returnMap = new LinkedHashMap<>();
        ArrayList<ArrayList<Integer>> codeTable = new ArrayList<>();
        getCodeTable(codeTable);
        for (Map.Entry<String, Integer> set : hashMap.entrySet()){
            returnMap.putAll(getAllCombination(set.getKey(), set.getValue(), codeTable));
        }
        return returnMap;
    }

    /**
     * Splits the key on spaces and rebuilds it once per code-table row in that row's word order;
     * every variant gets val.
     */
    private LinkedHashMap<String, Integer> getAllCombination(String key, int val, ArrayList<ArrayList<Integer>> codeTable) {
        LinkedHashMap<String, Integer> gramsHash = new LinkedHashMap<>();
        String[] grams = key.split(" ");
        StringBuilder stringBuilder = new StringBuilder();
        for (ArrayList<Integer> codes : codeTable) {
            stringBuilder.append(grams[codes.get(0)]);
            for (int i = 1; i < codes.size(); i++) {
                stringBuilder.append(" ").append(grams[codes.get(i)]);
            }
            gramsHash.put(stringBuilder.toString(), val);
            stringBuilder = new StringBuilder();
        }
        return gramsHash;
    }

    /**
     * Adds one row per position i: i first, then the other positions in ascending order. For nGNum
     * 3 the rows are [0,1,2], [1,0,2] and [2,0,1], so each word leads exactly one variant.
     */
    private void getCodeTable(ArrayList<ArrayList<Integer>> codeTable) {
        for (int i = 0 ; i < nGNum; i++) {
            ArrayList<Integer> tmpList = new ArrayList<>();
            tmpList.add(i);
            for (int j = 0; j < nGNum; j++) {
                if (!tmpList.contains(j))
                    tmpList.add(j);
            }
            codeTable.add(tmpList);
        }
    }

    /**
     * Returns false when either string is empty; otherwise it compares the first two characters.
     */
    private boolean hasSameFirstAndSecondChar(String first, String second){
        if (first.isEmpty() || second.isEmpty())
            return false;
        return first.substring(0, 2).equals(second.substring(0, 2));
    }

    /**
     * Per-key byte estimate: 12 bytes per word, raised to the next multiple of 8 (a full 8 is
     * added when it is already a multiple), plus 16. nGNum 2 gives 24, then 32, then 48; nGNum 3
     * gives 36, then 40, then 56.
     */
    private int getStringSize() {
        int stringSize = (nGNum * 3 + nGNum) * 3;
        stringSize += 8 - stringSize % 8;
        stringSize += 8 * 2;
        return stringSize;
    }

    /**
     * Counts newline bytes in 1024-byte chunks; returns 0 for an empty file and 1 for a non-empty
     * file with no newline. The first loop handles full reads, and the second handles the first
     * shorter read and everything after it.
     */
    static int countLines(String filename) throws IOException {
        InputStream is = new BufferedInputStream(new FileInputStream(filename));
        try {
            byte[] c = new byte[1024];
            int readChars = is.read(c);
            if (readChars == -1) {
                // bail out if nothing to read
                return 0;
            }

            int count = 0;
            while (readChars == 1024) {
                for (int i=0; i<1024;) {
                    if (c[i++] == '\n') {
                        ++count;
                    }
                }
                readChars = is.read(c);
            }

            // count remaining characters
            while (readChars != -1) {
                for (int i=0; i<readChars; ++i) {
                    if (c[i] == '\n') {
                        ++count;
                    }
                }
                readChars = is.read(c);
            }

            return count == 0 ? 1 : count;
        } finally {
            is.close();
        }
    }
}

/*
 * Builds a map from a normalized key to the corpus words that share it. On first use, the
 * tab-separated pattern/replacement pairs in dict/filterList.txt are loaded. Each build then
 * rereads the reference corpus word list, merges it with the term-frequency keys and sorts the
 * result. Every word containing any pattern has all replacements applied and is lowercased, then
 * grouped under that key. getHalfLowerCaseList returns the keys of the most recent build.
 */
package SYLEVAN.RightTabbedPane.EngSameWordDiffTense;

import SYLEVAN.BiGramModel.Library;
import SYLEVAN.Librarys;
import SYLEVAN.MainFrame;
import SYLEVAN.RightTabbedPane.Category.Category.Category;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

class EngSWDTListMaker {
	/**
	 * Pattern-to-replacement pairs; insertion order follows the file, and replacements are applied
	 * in that order.
	 */
	private LinkedHashMap<String, String> WordSetMap;
	private ArrayList<String> refWordsList;
	private LinkedHashMap<String, ArrayList<String>> wordsMap;
	private final String listPath;
	/**
	 * Makes the filter list load only once per instance.
	 */
	private Boolean initialized;

	EngSWDTListMaker() {
		listPath = Library.fixPath(System.getProperty("user.dir")) + "dict/filterList.txt";
		initialized = false;
		initialize();
	}

	private void initialize() {
		WordSetMap = new LinkedHashMap<>();
		refWordsList = new ArrayList<>();
		wordsMap = new LinkedHashMap<>();
	}

	LinkedHashMap<String, ArrayList<String>> getEngSameWordDiffTenseTreeList(){
		if (!initialized) {
			getFilterList();
			initialized = true;
		}
		// The same map object is cleared and refilled on each call, so a previously returned
		// reference changes with it.
		wordsMap.clear();
		getWordsMap();

		return wordsMap;
	}

	private void getFilterList() {
		File file = new File(listPath);
		if (!file.exists()) {
			System.out.println("File not found at path:\n" + listPath);
			return;
		}

		String filterList = Librarys.getFileToString(file);
		// Lines must end with "\r\n". A line without a tab throws when reading tmpStr[1]; the
		// exception is caught and printed, and that line is skipped.
		String[] buf = filterList.split("\r\n");
		for (String buff : buf) {
			String[] tmpStr = buff.split("\t");
			try {
				WordSetMap.put(tmpStr[0], tmpStr[1]);
			} catch (Exception e) {
				System.out.println("Problem splitting filterList!!");
				e.printStackTrace();
			}
		}
	}
	private void getRefWordList() {
		String path = MainFrame.mReferenceCorpusFrame.WordFreqFile;
		if(Files.notExists(Paths.get(path))) {
			refWordsList.clear();
			return;
		}
		try {
			BufferedReader mbr = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
			// The first line is skipped as a header, and the first tab-separated column of each
			// later line is taken as the word.
			mbr.readLine();
			while(mbr.ready()){
				String[] s1 = mbr.readLine().split("\\t");
				refWordsList.add(s1[0]);
			}
			mbr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getWordsMap() {
		getRefWordList();
		ArrayList<String> words = new ArrayList<>(MainFrame.mTermFreqList.getTermFreqMap().keySet());
		words.addAll(refWordsList);
		words.sort(Comparator.comparing(t -> t));
		for (String word : words) {
			for (String oriWord : WordSetMap.keySet()) {
				// A word is processed once, on the first pattern it contains, but every pair is
				// then applied to it, not only the matching one.
				if (word.contains(oriWord)) {
					String filteredWord = word;
					for (Map.Entry<String, String> sets : WordSetMap.entrySet()) {
						filteredWord = filteredWord.replace(sets.getKey(), sets.getValue());
					}
					insertToMap(wordsMap, filteredWord.toLowerCase(), word);
					break;
				}
			}
		}
	}
	/**
	 * A key gets a new list on its first value; later values are added only if not already
	 * present.
	 */
	private void insertToMap(LinkedHashMap<String, ArrayList<String>> map, String key, String value) {
		if (map.containsKey(key)) {
			if (!map.get(key).contains(value)) {
				map.get(key).add(value);
			}
		} else {
			map.put(key, new ArrayList<>(Collections.singletonList(value)));
		}
	}
	/**
	 * True when no category in the category list reports the word as present.
	 */
	boolean notInCategory(String word) {
		ArrayList<Category> categoryList = MainFrame.mCategoryList.getCategoryList();
		for (Category category : categoryList) {
			if (category.isExist(word)) {
				return false;
			}
		}
		return true;
	}
	ArrayList<String> getHalfLowerCaseList() {
		return new ArrayList<>(wordsMap.keySet());
	}
}

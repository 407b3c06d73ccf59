/*
 * Groups English word forms under a shared base form. The constructor loads four part-of-speech
 * index files, the sense index, suffix rules and irregular-form exception lists. doFilter takes a
 * map of keys to variant tokens plus the term-frequency words. It maps each key to a base form
 * through the exception lists, a base-form lookup or the suffix rules, and merges chained groups.
 * It then expands each group with the variants of its members. Ungrouped keys with at least two
 * variants are kept as their own groups.
 */
package SYLEVAN.RightTabbedPane.EngSameWordDiffTense;

import SYLEVAN.BiGramModel.Library;
import SYLEVAN.Librarys;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class EngTenseFilter {
	/**
	 * Index 0 to 3 hold the noun, verb, adjective and adverb headwords, matching the order of
	 * filterRules.
	 */
	private ArrayList<ArrayList<String>> wordDictList;
	private ArrayList<String> totalDictList;
	private ArrayList<String> originWordList;
	/**
	 * Parallel to originWordList: the irregular form at index i has the base form at index i
	 * there.
	 */
	private ArrayList<String> exceptionWordList;
	private LinkedHashMap<String, ArrayList<String>> wordMap;
	/**
	 * Each rule is {suffix to test, text whose last occurrence is replaced, replacement}.
	 */
	private ArrayList<String[][]> filterRules;

	EngTenseFilter() {
		init();
		initRules();
		makeWordDict();
	}

	private void init() {
		String totalDictPath =
				Library.fixPath(System.getProperty("user.dir")) + "dict/index.sense";
		String[] dictPath = {
				Library.fixPath(System.getProperty("user.dir")) + "dict/index.noun",
				Library.fixPath(System.getProperty("user.dir")) + "dict/index.verb",
				Library.fixPath(System.getProperty("user.dir")) + "dict/index.adj",
				Library.fixPath(System.getProperty("user.dir")) + "dict/index.adv"
		};
		ArrayList<String> nounDictList = new ArrayList<String>(Arrays.asList(
				Librarys.getFileToString(new File(dictPath[0])).split("\n")));
		ArrayList<String> verbDictList = new ArrayList<String>(Arrays.asList(
				Librarys.getFileToString(new File(dictPath[1])).split("\n")));
		ArrayList<String> adjDictList = new ArrayList<String>(Arrays.asList(
				Librarys.getFileToString(new File(dictPath[2])).split("\n")));
		ArrayList<String> advDictList = new ArrayList<String>(Arrays.asList(
				Librarys.getFileToString(new File(dictPath[3])).split("\n")));
		wordDictList = new ArrayList<>(Arrays.asList(
				nounDictList, verbDictList, adjDictList, advDictList));
		totalDictList = new ArrayList<String>(Arrays.asList(
				Librarys.getFileToString(new File(totalDictPath)).split("\n")));
		wordMap = new LinkedHashMap<>();
		originWordList = new ArrayList<>();
		exceptionWordList = new ArrayList<>();
	}

	private void initRules() {
		// For example, {"ies","ies","y"} maps "cities" to "city". The "ss" rule leaves a word
		// unchanged, so "glass" is tried as itself first.
		String[][] compareToNoun = new String[][] {
				{"ss", "ss", "ss"}, {"ies", "ies", "y" }, {"es", "es", "e" }, {"es", "es", "" }, {"s", "s", ""}
		};
		String[][] compareToVerb = new String[][] {
				{"ss",  "ss", "ss"}, {"es", "es", "e" }, {"es", "es", "" }, {"ed", "ed", "e" }, {"ed", "ed", "" }, {"ed", "d", "" }, {"ing", "ing", "e" }, {"ing", "ing", "" }
		};
		String[][] compareToAdj = new String[][] {
				{"er",  "er", "e"}, {"er", "er", ""  }, {"er", "r", ""  }
		};
		String[][] compareToAdv = new String[][] {
				{"est", "est", "e"}, {"est", "est", ""   }, {"est", "st", ""  }
		};
		filterRules = new ArrayList<>(Arrays.asList(
				compareToNoun, compareToVerb, compareToAdj, compareToAdv));
	}

	private void myArrayListHashInsert(LinkedHashMap<String, ArrayList<String>> map, String key, String value) {
		if (map.containsKey(key)) {
			if (!map.get(key).contains(value)) {
				map.get(key).add(value);
			}
		} else {
			map.put(key, new ArrayList<>(Collections.singletonList(value)));
		}
	}

	public LinkedHashMap<String, ArrayList<String>> doFilter(LinkedHashMap<String, ArrayList<String>> _wordMap, ArrayList<String> termFreqWords){
		wordMap = _wordMap;
		LinkedHashMap<String, ArrayList<String>> morphMap = new LinkedHashMap<>();
		// Each token is tried as an irregular form, then as a known base form, then against the
		// suffix rules.
		for(String token : wordMap.keySet()) {
			if (exceptionWordList.contains(token)) { //check if is a irregular word
				// indexOf finds the first occurrence, so a form listed under two bases goes to the
				// first one loaded.
				String lemma = originWordList.get(exceptionWordList.indexOf(token));
				myArrayListHashInsert(morphMap, lemma, token);
			}
			else if (originWordList.contains(token)) //check if token is lemma form
				myArrayListHashInsert(morphMap, token, token);
			else
				for (int ruleIndexes = 0; ruleIndexes < filterRules.size(); ruleIndexes++)
					for (String[] filterRule : filterRules.get(ruleIndexes)) {
						// Excluding the bare suffix keeps a token such as "s" from becoming an
						// empty candidate.
						if (token.endsWith(filterRule[0]) && !token.equals(filterRule[0])) {
							// Rules like {"ed","d",""} strip only the last letter, so "used"
							// becomes "use" and "later" becomes "late".
							String newToken = replaceLast(token, filterRule[1], filterRule[2]);
							// Superlatives, like comparatives, are mostly formed from adjectives,
							// so rule set 3 also looks in the adjective index.
							boolean isDictWord = wordDictList.get(ruleIndexes).contains(newToken) || (ruleIndexes == 3 && wordDictList.get(2).contains(newToken));
							// Adjective and adverb candidates must be dictionary words; noun and
							// verb candidates are also accepted when they appear in termFreqWords.
							if ((ruleIndexes == 2 || ruleIndexes == 3) && !isDictWord)
								continue;
							if (isDictWord || termFreqWords.contains(newToken)) {
								myArrayListHashInsert(morphMap, newToken, token);
								// This break leaves only the current rule set, so a token can also
								// be grouped under a candidate from a later set.
								break;
							}
						}
					}
		}
		ArrayList<String> toRemoveList = new ArrayList<>();
		// Folds chains: if "a" holds "b" and "b" is itself a key holding "c", then "a" receives
		// "c" and "b" is removed. Iterating over copies lets the lists grow safely during the
		// loop.
		for(String key : new ArrayList<>(morphMap.keySet())){
			for(String word: new ArrayList<>(morphMap.get(key))){
				if(toRemoveList.contains(word))
					continue;
				if(!morphMap.containsKey(word) || word.equals(key))
					continue;
				for(String w : new ArrayList<>(morphMap.get(word)))
					myArrayListHashInsert(morphMap, key, w);
				toRemoveList.add(word);
			}
		}
		toRemoveList.forEach(morphMap::remove);

		LinkedHashMap<String, ArrayList<String>> morphFinalMap = new LinkedHashMap<>();
		// Keys not absorbed into any group remain in this copy; its lists are the caller's own, so
		// the key added below also appears in them.
		LinkedHashMap<String, ArrayList<String>> cpyWordMap = new LinkedHashMap<>(wordMap);

		// Each group collects the variants of its base form and of every member. Groups with one
		// variant or none are dropped, and the base form and all members are then removed from the
		// leftovers.
		for(Map.Entry<String, ArrayList<String>> entry : morphMap.entrySet()) {
			String key = entry.getKey();
			if(wordMap.containsKey(key))
				for(String token :wordMap.get(key))
					myArrayListHashInsert(morphFinalMap, key, token);
			for(String word : entry.getValue())
				if(wordMap.containsKey(word))
					for(String token : wordMap.get(word))
						myArrayListHashInsert(morphFinalMap, key, token);

			if(morphFinalMap.get(key).size() <= 1)
				morphFinalMap.remove(key);
			else
				if(!morphFinalMap.get(key).contains(key))
					myArrayListHashInsert(morphFinalMap, key, key);

			cpyWordMap.remove(key);
			if(morphFinalMap.containsKey(key))
				morphFinalMap.get(key).forEach(cpyWordMap::remove);
		}

		// Leftover keys survive only with two or more variants, each with its own key added.
		for(String key : new ArrayList<>(cpyWordMap.keySet())){
			if(cpyWordMap.get(key).size() <= 1)
				cpyWordMap.remove(key);
		}
		cpyWordMap.forEach((key, val) -> {
			if(!val.contains(key))
				val.add(key);
		});
		morphFinalMap.putAll(cpyWordMap);

		return morphFinalMap;
	}

	private void makeWordDict(){
		String[] excDictPath = {
				Library.fixPath(System.getProperty("user.dir")) + "dict/noun.exc",
				Library.fixPath(System.getProperty("user.dir")) + "dict/verb.exc",
				Library.fixPath(System.getProperty("user.dir")) + "dict/adj.exc",
				Library.fixPath(System.getProperty("user.dir")) + "dict/adv.exc"
		};
		for(String path :excDictPath){
			ArrayList<String> excList = new ArrayList<>(Arrays.asList(
					Librarys.getFileToString(new File(path)).split("\n")));
			for(String str :excList){
				ArrayList<String> list = new ArrayList<>(Arrays.asList(str.split(" ")));
				// In the exception lists, the last space-separated field is the base form and
				// every earlier field is an irregular form; "mice mouse" maps "mice" to "mouse".
				String oriWord = list.get(list.size()-1);
				list.remove(list.size()-1);
				for(String word : list) {
					originWordList.add(oriWord);
					exceptionWordList.add(word);
				}
			}
		}
		for(int i=0; i< wordDictList.size(); i++){
			ArrayList<String> dict = wordDictList.get(i);
			ArrayList<String> filteredDictList = new ArrayList<>();
			for(String line :dict){
				// Only the first space-separated field, the headword, is kept from each index
				// line.
				filteredDictList.add(line.split(" ")[0]);
			}
			wordDictList.set(i, new ArrayList<>(filteredDictList));
		}
		ArrayList<String> filteredDictList = new ArrayList<>();
		for(String str : totalDictList){
			// Each sense-index entry is cut at its first '%'.
			filteredDictList.add(str.split("%")[0]);
		}
		totalDictList = new ArrayList<>(filteredDictList);
	}

	/**
	 * Replaces only the last occurrence; replaceLast("cities", "ies", "y") gives "city", and a
	 * string without toReplace is returned unchanged.
	 */
	private static String replaceLast(String string, String toReplace, String replacement) {
		int pos = string.lastIndexOf(toReplace);
		if (pos > -1) {
			return string.substring(0, pos)
					+ replacement
					+ string.substring(pos + toReplace.length());
		} else {
			return string;
		}
	}
}

/*
 * Finds where each search target occurs in one text and counts the hits, storing each position as
 * a per-mille offset into the word sequence. The constructor runs search and then setDisplayNames,
 * and no other method changes the counts or positions afterwards. When category mode is on, any
 * target listed in a category of MainFrame.mCategoryList is shown and merged under "[name]", both
 * in the display names and in getKeywordDistribution. The table model hands these objects to the
 * renderer, which draws the stored positions.
 */
package SYLEVAN.LeftTabbedPane.KeywordDistribution;

import SYLEVAN.Librarys;
import SYLEVAN.MainFrame;
import SYLEVAN.RightTabbedPane.Category.Category.Category;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class KeywordDistributionData {
    /**
     * Total matches over all targets; one word position can add several if several targets match
     * there.
     */
    private int mWordAppearNums;
    private int mTotalWords;
    private final File mSourceFile;
    /**
     * Target to per-mille positions, in text order; a target with no hit has no key.
     */
    private final HashMap<String, ArrayList<Integer>> mKeywordDistribution;
    private ArrayList<String> mDisplayNames;
    private final ArrayList<String> mTargets;
    private final boolean categoryEnable;

    /**
     * A null sContent makes search read and segment mSourceFile itself; searchTargets is stored as
     * given, not copied.
     */
    KeywordDistributionData (String file, ArrayList<String> searchTargets,
            String[] sContent, boolean isCategoryEnable){
        mTargets = searchTargets;
        mDisplayNames = new ArrayList<>(mTargets);
        mSourceFile = new File(file);
        mWordAppearNums = 0;
        mKeywordDistribution = new HashMap<>();
        categoryEnable = isCategoryEnable;
        search(sContent);
        setDisplayNames();
    }

    private void search(String[] sContent){
        // Without given words, row 0 of the boundary-0 segmentation of the file is used as the
        // word sequence.
        if(sContent == null){
            // Read the source file
            String sRawContent = Librarys.getFileToString(mSourceFile);

            // Split the file into words
            sContent = Librarys.getSegmentWords(sRawContent, 0)[0];
        }

        // Record the relative position (per mille) of every occurrence of the search targets; a
        // quoted phrase matches where all its words follow one another.
        // Each distinct target is split into its words once.
        HashMap<String, String[]> targets = new HashMap<>();
        // Duplicate targets collapse into one key here, so a repeated target is matched and
        // counted only once per position.
        for(String target : mTargets){
            targets.put(target, target.split(" "));
        }
        // With no words the loop below never runs, so no division by mTotalWords happens.
        mTotalWords = sContent.length;
        for(int i=0;i<mTotalWords;i++){
            for(String target : targets.keySet()){
                String[] words = targets.get(target);
                int n = words.length;
                // The bound check keeps the Arrays.equals range inside sContent; a phrase starting
                // too close to the end is skipped.
                if(i + n <= mTotalWords && Arrays.equals(sContent, i, i + n, words, 0, n)){
                    mWordAppearNums += 1;
                    mKeywordDistribution.putIfAbsent(target, new ArrayList<>());
                    // Since i is below mTotalWords the value lies in 0..999; e.g. a hit at word
                    // 250 of 500 is stored as 250*1000/500 = 500.
                    mKeywordDistribution.get(target).add(i*1000/mTotalWords);
                }
            }
        }
    }

    private void setDisplayNames(){
        if(categoryEnable){
            // The set merges several targets of one category into a single "[name]" entry; it does
            // not keep the targets' order.
            HashSet<String> set = new HashSet<>();
            for(String mTarget : mTargets) {
                String catName = getCategoryName(mTarget);
                if (catName != null) {
                    set.add(String.format("[%s]", catName));
                } else {
                    set.add(mTarget);
                }
            }
            mDisplayNames = new ArrayList<>(set);
        } else {
            mDisplayNames = new ArrayList<>(mTargets);
        }
    }

    /**
     * The HashMap copy shares the position lists; in category mode fresh lists are built instead.
     */
    HashMap<String, ArrayList<Integer>> getKeywordDistribution(){
        HashMap<String, ArrayList<Integer>> map = new HashMap<>(mKeywordDistribution);
        if(categoryEnable){
            HashMap<String, ArrayList<Integer>> cMap = new HashMap<>();
            for(String key: map.keySet()){
                String catName = getCategoryName(key);
                String cKey = (catName == null ? key : String.format("[%s]", catName));
                cMap.putIfAbsent(cKey, new ArrayList<>());
                // Keys of one category are concatenated: "cat" [10] and "dog" [20, 30] under
                // Animal give "[Animal]" a list holding all three, in key iteration order.
                cMap.get(cKey).addAll(map.get(key));
            }
            return cMap;
        }
        return map;
    }

    /**
     * Joins display names with spaces; needs at least one target, since element 0 is read first.
     */
    String getDisplayName(){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(mDisplayNames.get(0));
        for (int i = 1; i < mDisplayNames.size(); i++) {
            stringBuilder.append(" ").append(mDisplayNames.get(i));
        }
        return stringBuilder.toString();
    }

    int getWordAppearNums(){
        return mWordAppearNums;
    }

    int getTotalWords(){
        return mTotalWords;
    }

    File getSourceFile(){
        return mSourceFile;
    }

    /**
     * Same join as getDisplayName, but over the raw targets in their given order.
     */
    String getSearchTarget(){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(mTargets.get(0));
        for (int i = 1; i < mTargets.size(); i++) {
            stringBuilder.append(" ").append(mTargets.get(i));
        }
        return stringBuilder.toString();
    }

    /**
     * Returns the name of the first category, in list order, holding exactly this string, or null;
     * it reads the shared category list on each call, so later category edits change the result.
     */
    static String getCategoryName(String search){
        ArrayList<Category> mCategory = MainFrame.mCategoryList.getCategoryList();
        for(Category c: mCategory){
            for(String s : c.getCategoryWordStringArrayList()){
                if(search.equals(s)) return c.getName();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return String.format("[Hit: %d, Total: %d, Source: %s]",
                mWordAppearNums, mTotalWords, mSourceFile.getName());
    }
}

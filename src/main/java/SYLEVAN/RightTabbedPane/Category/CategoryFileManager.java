/*
 * Loads categories from a text file into the shared CategoryList and writes a list of categories
 * back out, with Swing dialogs choosing the file. importFile first builds three lookup maps from
 * the current list (ID to list index, category name to ID, word name to ID), then passes each file
 * line to parseCategoryLine. That method reads the maps to merge words into a matching category or
 * to build a new one, and it sets aside words that are already known under another category. Once
 * the whole file is read, displayConflictCategory shows the set-aside words through the
 * CategoryConflictInfo. exportFile writes one UTF-8 line per category.
 */
package SYLEVAN.RightTabbedPane.Category;

import SYLEVAN.Librarys;
import SYLEVAN.MainFrame;
import SYLEVAN.RightTabbedPane.Category.Category.Category;
import SYLEVAN.RightTabbedPane.Category.Category.CategoryWord;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class CategoryFileManager {

    private final JFileChooser mFileChooser;
    private final CategoryList mCategoryList;
    /**
     * Holds the result of the last open or save dialog.
     */
    private int returnValue;
    private final CategoryConflictInfo cci;
    private ArrayList<Category> conflictCategoryList;
    /**
     * These three maps are built fresh by importFile, and parseCategoryLine reads them, so parsing
     * is valid only after that build step.
     */
    private LinkedHashMap<Integer, Integer> categoryIDToIndexMap;
    private LinkedHashMap<String, Integer> categoryNameToCategoryIDMap;
    private LinkedHashMap<String, Integer> categoryWordNameToCategoryIDMap;

    public CategoryFileManager(CategoryList mCL, CategoryConflictInfo cci) {
        this.mCategoryList = mCL;
        this.cci = cci;
        this.mFileChooser = new JFileChooser();
        this.mFileChooser.setFileFilter(new TextFileFilter());
    }

    //載入
    public void importFile() {
        // The maps are reset on every import so that lookups match the list as it is now,
        // including categories added by earlier imports.
        categoryIDToIndexMap = new LinkedHashMap<>(0);
        categoryNameToCategoryIDMap = new LinkedHashMap<>(0);
        categoryWordNameToCategoryIDMap = new LinkedHashMap<>(0);
        conflictCategoryList = new ArrayList<>(0);
        this.mFileChooser.setCurrentDirectory(new File(MainFrame.mMainFrame.getWorkspacePath()));
        // Every category counts, ticked or not, since the indexes point into the full list.
        ArrayList<Category> cList = this.mCategoryList.mCategory;
        for (int i = 0, id; i < cList.size(); i++) {
            Category tc = cList.get(i);
            id = tc.getCategoryID();
            System.out.println(id);
            categoryIDToIndexMap.put(id, i);
            categoryNameToCategoryIDMap.put(tc.getName(), id);
            ArrayList<CategoryWord> cwList = tc.getCategoryWordsArrayList();
            for (CategoryWord cw : cwList) {
                // If a word name appears in several categories, the map keeps the ID of the last
                // one, because put overwrites the earlier entry.
                categoryWordNameToCategoryIDMap.put(cw.getName(), id);
            }
        }
        this.mFileChooser.setMultiSelectionEnabled(false);
        returnValue = this.mFileChooser.showOpenDialog(null);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            File file = this.mFileChooser.getSelectedFile();
            String[] sCategoryLine = Librarys.getFileToString(file).split("\n");
            Category c;
            for (String s : sCategoryLine) {
                c = parseCategoryLine(s, file.getPath());
                if (c != null) {
                    // Empty categories are skipped. For an existing category this happens when
                    // every word in the line was already known.
                    if (!c.getCategoryWordsArrayList().isEmpty()) {
                        this.mCategoryList.setCategory(c);
                    }
                }
            }
            displayConflictCategory();
        }
    }

    //解析行
    //若同層已有相同的類別, 則將與類別不同的詞存於conflictCategoryList
    //若沒有相同的類別, 則建立新類別, 把不存在且不為空的詞放進去
    private Category parseCategoryLine(String categoryLine, String source) 
    {
        // Backslashes become slashes so that lastIndexOf("/") finds the file name with either
        // separator. For example, C:\data\a.txt gives a.txt as _source.
        source = source.replace("\\", "/");
        // Each line must read name[w1,w2,...]. The name is the text before the first "[". A line
        // without the brackets, such as a blank line, holds no category.
        if (categoryLine.indexOf("[") < 0 || categoryLine.indexOf("]") < categoryLine.indexOf("["))
            return null;
        String name = categoryLine.substring(0, categoryLine.indexOf("["));
        String _source = source.substring(source.lastIndexOf("/") + 1);
        int cID;
        Category category;
        try {
            // When the name is unknown, get returns null and unboxing it throws
            // NullPointerException. The catch treats that as a new category, and cID -1 matches no
            // word's ID.
            cID = this.categoryNameToCategoryIDMap.get(name);
            category = this.mCategoryList.mCategory.get(this.categoryIDToIndexMap.get(cID));
        } catch (NullPointerException Ne) {
            category = new Category(name, _source);
            cID = -1;
        }
        int wordID;
        Category conflictCategory = new Category(name);
        // For example, "Fruit[ apple , pear,]" loses its whitespace to become "apple,pear,", and
        // split then gives apple and pear because trailing empty strings are dropped. Inner gaps
        // such as ",," give empty strings, which are skipped below.
        String[] words = categoryLine.substring(categoryLine.indexOf("[") + 1, categoryLine.indexOf("]")).replaceAll("[\\s\\n\\t]+", "").split(",");
        for (String s : words) {
            if (!s.isEmpty()) {
                try {
                    // An unknown word unboxes null and lands in the catch, where it is added to
                    // the category. A known word with a different ID is listed as a conflict, and
                    // a known word with the same ID is ignored. Under a new category (cID -1),
                    // every known word conflicts.
                    wordID = this.categoryWordNameToCategoryIDMap.get(s);
                    if (wordID != cID) {
                        conflictCategory.addWords(new CategoryWord(s));
                    }
                } catch (NullPointerException Ne) {
                    category.addWords(new CategoryWord(s, _source));
                }
            }
        }
        if (!conflictCategory.getCategoryWordsArrayList().isEmpty()) {
            conflictCategoryList.add(conflictCategory);
        }
        // Words for an existing category were already added to the object held in mCategory; it
        // is returned too, so that setCategory redraws the table and marks the list changed.
        return category;
    }
    
    //顯示衝突的字串
    private void displayConflictCategory() {
        String s = "";
        if(this.conflictCategoryList.isEmpty()){
            return;
        }
        // Builds text with each category name on its own line and its words indented by four
        // spaces beneath it.
        for (Category c : this.conflictCategoryList) {
            s += c.getName() + "\n";
            for (CategoryWord cw : c.getCategoryWordsArrayList()) {
                s += "    " + cw.getName() + "\n";
            }
        }
        this.cci.show(s);
    }

    //匯出
    public String exportFile(ArrayList<Category> mCategory) {
        this.mFileChooser.setMultiSelectionEnabled(false);
        this.mFileChooser.setCurrentDirectory(new File(MainFrame.mMainFrame.getWorkspacePath()));
        returnValue = this.mFileChooser.showSaveDialog(null);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            File file = this.mFileChooser.getSelectedFile();
            // A name with no extension gets ".txt", so cats is saved as cats.txt.
            if (Librarys.getExtension(file).equals("")) {
                file = new File(file.getPath() + ".txt");
            }
            if (file.exists()) {
                int isRewrite = JOptionPane.showConfirmDialog(null, "該檔案已存在，是否覆寫？", "SYLEVAN", JOptionPane.OK_CANCEL_OPTION);
                // Only OK overwrites the file; Cancel or closing the box aborts.
                if(isRewrite != JOptionPane.OK_OPTION)
                    return null;
            }
            try {
                // FileOutputStream truncates an existing file, which is why the overwrite
                // confirmation comes first.
                Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
                for (Category c : mCategory) {
                    writer.write(c.toString() + c.getCategoryString() + "\n");
                }
                writer.close();
            } catch (IOException ex) {
                // A write error returns null, the same value as a cancelled dialog.
                return null;
            }
            // Returns only the file name after the last separator, so /home/u/cats.txt gives
            // cats.txt.
            return file.getPath().substring(file.getPath().replace("\\", "/").lastIndexOf("/") + 1).replace("\\", "/");
        }

        return null;
    }

}

/*
 * Static helpers for a Swing text-search tool: GridBag constraints and column widths, plain-text
 * extraction from .docx, .doc, PDF and UTF-8 files, splitting queries and content into words,
 * file-chooser filters, table export, and reading a table's sort state. The methods keep no shared
 * state. Export runs from dataExport to getSingleFileFilter, whose toString of ".csv" or ".txt"
 * picks both the appended extension and the separator, and then to writeFile. writeFile adds a
 * byte order mark, which getFileToString strips again on reading. getTableSortedOrientation builds
 * on getTableSortedColumns.
 */
package SYLEVAN;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumn;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * Public Methods:
 * 1. GridBagConstraints makeGrid()
 * 2. String getDocxText()
 * 3. String getDocText()
 * 4. String getPDFText()
 * 5. String getFileToString()
 * 6. String[] readFileLines()
 * 7. void errorMessageBox()
 * 8. void infoMessageBox()
 * 9. int yesNoMessageBox()
 * 10. Image getMainIcon()
 * 11. ArrayList<ArrayList<String>> splitSearchWords()
 * 12. String[][] getSegmentWords()
 * 13. FileFilter getSingleFileFilter()
 * 14. FileFilter getMultiFileFilter()
 * 15. FileFilter getMultiFileFilter()
 * 16. void dataExport()
 * 17. void writeFile()
 * 18. void PaintNoResultPlaceHolder()
 * 19. int[] getTableSortedColumns()
 * 20. int getTableSortedOrientation()
 */
public class Librarys {

    /**
     * Max and min are widened before the preferred width is set, so the new preferred value is not
     * clamped by limits set earlier; the column can then be resized anywhere from 0 to 99999.
     */
    public static void setColumnWidth(JTable table, int columnIndex, int width) {
        TableColumn tc = table.getColumnModel().getColumn(columnIndex);
        tc.setMaxWidth(99999);
        tc.setMinWidth(0);
        tc.setPreferredWidth(width);
    }
    
    
    /**
     * Fill defaults to BOTH and anchor to WEST; insets keep GridBagConstraints' default of no
     * margin.
     */
    public static GridBagConstraints makeGrid(int x, int y, int w, int h, double wx, double wy) {
        return makeGrid(x, y, w, h, wx, wy, GridBagConstraints.BOTH, GridBagConstraints.WEST);
    }
    
    public static GridBagConstraints makeGrid(int x, int y, int w, int h, double wx, double wy, Insets insets) {
        GridBagConstraints c = makeGrid (x, y, w, h, wx, wy, GridBagConstraints.BOTH, GridBagConstraints.WEST);
        c.insets = insets;
        return c;
    }

    /**
     * x and y give the cell, w and h the span in cells, and wx and wy the share of extra space
     * given to this cell when the container grows.
     */
    public static GridBagConstraints makeGrid(int x, int y, int w, int h, double wx, double wy, int fill, int anchor) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = w;
        c.gridheight = h;
        c.weightx = wx;
        c.weighty = wy;
        c.fill = fill;
        c.anchor = anchor;
        return c;
    }

    // 提取Docx檔文字 
    public static String getDocxText(String path) {
        // Stays null if the file cannot be opened or parsed; the exception is only printed, so
        // callers must check for null.
        String returnString = null;
        try {
            XWPFDocument docx = new XWPFDocument(new FileInputStream(path));
            XWPFWordExtractor we = new XWPFWordExtractor(docx);
            returnString = we.getText();
            we.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnString;
    }
    
    // 提取Doc檔文字
    public static String getDocText(String path) {
        String returnString = null;
        try {
            HWPFDocument doc = new HWPFDocument(new FileInputStream(path));
            returnString = doc.getText().toString();
            doc.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnString;
    }
    
    // 提取PDF文字
    public static String getPDFText(String path) {
        // As with the Word readers, null is returned on any failure.
        String returnString = null;
        try {
            PDDocument pdfDoc = PDDocument.load(new File(path));
            PDFTextStripper stripper = new PDFTextStripper();
            // Text is ordered by its position on the page rather than by its order in the content
            // stream, so columns and lines come out in reading order.
            stripper.setSortByPosition(true);
            // Pages are numbered from 1, so the range 1 to getNumberOfPages covers every page.
            stripper.setStartPage(1);
            stripper.setEndPage(pdfDoc.getNumberOfPages());
            returnString = stripper.getText(pdfDoc);
            pdfDoc.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnString;
    }
    
    // 取得檔案附檔名
    public static String getExtension(File f) {
        String ext = "";
        String s = f.getName();
        // Examples: "Report.PDF" gives "pdf"; ".bashrc" (dot at index 0) and "name." (dot last)
        // give ""; "a.tar.gz" gives "gz". The empty result is what dataExport tests to decide
        // whether to append an extension.
        int i = s.lastIndexOf('.');
        if (i > 0 && i < s.length() - 1) {
            ext = s.substring(i + 1).toLowerCase();
        }
        return ext;
    }
    
    // 檔案讀入成字串
    public static String getFileToString(String file) {	
	String sFile = null;
	try {
            FileInputStream fin = new FileInputStream(file);
            // The buffer is sized by available() and filled with a single read call.
            byte[] bytes = new byte[fin.available()];
            fin.read(bytes);
            sFile = new String(bytes, StandardCharsets.UTF_8);
            // Removes every U+FEFF in the text, including the byte order mark that writeFile puts
            // at the start.
            sFile = sFile.replace("\uFEFF", "");
            fin.close();
	} catch(IOException e) {
            System.err.println(file + " not found.");
	}
	return sFile;
    }
    
    public static String getFileToString(File file) {
        return getFileToString(file.getPath());
    }
    
    // 檔案讀入成字串陣列，一行一個陣列元素 
    public static String[] readFileLines(String file) {
        // Removing "\r" lets CRLF and LF files split the same way. split drops trailing empty
        // strings, so "a\r\nb\r\n" gives {"a","b"}. An unreadable file gives null.
        String f = getFileToString(file);
        if(f != null)
            return f.replaceAll("\r", "").split("\n");
        else
            return null;
    }
    
    // Java錯誤訊息視窗
    public static void errorMessageBox(JPanel panel,String msg,String title){
         JOptionPane.showMessageDialog(panel,msg,title, JOptionPane.ERROR_MESSAGE);
    }
    
    // Java確定訊息視窗
    public static void infoMessageBox(JPanel panel,String msg,String title){
        JOptionPane.showMessageDialog(panel,msg,title, JOptionPane.INFORMATION_MESSAGE);
    }
    
    // Java是否訊息視窗
    public static int yesNoMessageBox(JPanel panel,String msg,String title){
        // Returns JOptionPane.YES_OPTION or NO_OPTION, or CLOSED_OPTION if the dialog is closed
        // without a choice.
        return JOptionPane.showConfirmDialog(panel,msg,title,JOptionPane.YES_NO_OPTION);
    }
    
    public static ImageIcon getImageIcon(String path) {
        try {
            // A leading "/" is added when missing, so "images/x.png" and "/images/x.png" both
            // resolve from the classpath root. Any failure, including a missing resource, is
            // printed and gives null.
            return new ImageIcon(Librarys.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path).readAllBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static Image getMainIcon() {
        return getImageIcon("images/SylevanIcon.png").getImage();
    }
    
    // 依空格拆解搜尋字串
    public static ArrayList<ArrayList<String>> splitSearchWords(String searchTarget) {
        // Each inner list is one search term. A plain word is a term of one element, and words
        // between double quotes form one phrase. Example: foo "big red" dog gives
        // [[foo],[big,red],[dog]]. An unterminated quote such as "a b takes every remaining token,
        // giving [[a,b]]. Splitting is on single spaces, so two spaces in a row produce an
        // empty-string term.
        ArrayList<ArrayList<String>> splittedQuery = new ArrayList<>();
        String[] temp = searchTarget.split(" ");
        for (int i = 0; i < temp.length;) {
            ArrayList<String> query = new ArrayList<>();
            if(temp[i].startsWith("\"")) {
                // A quoted single word such as "a" is a phrase of its own.
                boolean closed = temp[i].length() > 1 && temp[i].endsWith("\"");
                temp[i] = temp[i].replaceAll("\"", "");
                query.add(temp[i]);
                i++;
                // Tokens inside the phrase are added unchanged. The loop stops at the first token
                // ending in a quote, or at the end of the input if the quote is never closed.
                while(!closed && i < temp.length && !temp[i].endsWith("\"")) {
                    query.add(temp[i]);
                    i++;
                }
                // The closing token has its quotes stripped. The bounds check covers an
                // unterminated phrase that ran to the end of the tokens.
                if(!closed && i < temp.length) {
                    temp[i] = temp[i].replaceAll("\"", "");
                    query.add(temp[i]);
                    i++;
                }
                splittedQuery.add(query);
            } else {
                query.add(temp[i]);
                i++;
                splittedQuery.add(query);
            }
        }
        return splittedQuery;
    }
    
    /////////////////////////// 文字雲相關 ///////////////////////////
    
    /**
     * 取得分段的文字
     * @param sFileContent 要分割的文章
     * @param nSection 分段依據：0-不分段、1-"\n\n"分段、2-"\n"分段、3-空格分段
     * @return 斷詞後的結果，結果為二維陣列：第1維為段落，第2維為該段的字詞。
     */
    public static String[][] getSegmentWords(String sFileContent, int nSection) {
        String[] sSegContent = null;
        String[][] sAllSeg = null;

        // Null content gives an empty array rather than null, so callers can iterate the result
        // without a check.
        if (sFileContent == null) {
            System.err.println("[Librarys getSegmentWords] File no content");
            return new String[0][0];
        }
        sFileContent = sFileContent.replaceAll("\r", ""); // 移除\r

        if (nSection == 0) {
            sSegContent = new String[1];
            sSegContent[0] = sFileContent;
        } else if (nSection == 1) {
            // Paragraphs are separated by blank lines. Single newlines remain inside a segment
            // until the loop below turns them into spaces.
            sSegContent = sFileContent.split("\n\n");
        } else if (nSection == 2) {
            // Blank lines are collapsed first, so "a\n\nb" gives ["a","b"] with no empty segment
            // between them.
            sFileContent = sFileContent.replaceAll("\n\n", "\n");
            sSegContent = sFileContent.split("\n");
        } else if (nSection == 3) {
            // Newlines become two spaces so that they split like a double-space boundary. Example:
            // "a b\nc" becomes "a b  c", which splits into ["a b","c"].
            sFileContent = sFileContent.replaceAll("\n\n", "  ");
            sFileContent = sFileContent.replaceAll("\n", "  ");
            sSegContent = sFileContent.split("  ");
        }

        // replaceAll makes only one pass, so four spaces become two. The compaction loop below
        // removes the empty words that such leftovers produce.
        for (int i = 0; i < sSegContent.length; i++) { // 將"\n"換成空白，多個空白換成一個空白
            sSegContent[i] = sSegContent[i].replaceAll("\n", " ");
            sSegContent[i] = sSegContent[i].replaceAll("  ", " ");
        }
        sAllSeg = new String[sSegContent.length][];

        for (int i = 0; i < sSegContent.length; i++) {
            sAllSeg[i] = sSegContent[i].split(" ");
        }

        // Non-empty words are shifted left in place, with k counting them, and the row is then cut
        // to k. Example: ["a","","b"] gives k = 2 and the row ["a","b"]; a segment of only spaces
        // becomes a zero-length row.
        for (int i = 0; i < sSegContent.length; i++) { // 合併可能的多餘空格
            int j = 0, k = 0;
            for (j = 0; j < sAllSeg[i].length; j++) {
                if (!sAllSeg[i][j].equals("")) {
                    sAllSeg[i][k] = sAllSeg[i][j];
                    k++;
                }
            }
            // A new array is made only when at least one empty word was dropped.
            if (k < sAllSeg[i].length) {
                String[] temp = new String[k];
                for (j = 0; j < k; j++) {
                    temp[j] = sAllSeg[i][j];
                }
                sAllSeg[i] = temp;
            }
        }
        return sAllSeg;
    }
    
    /////////////////////////// 檔案選擇鈕相關 ///////////////////////////
    
    
    public static FileFilter getSingleFileFilter(String ext, String description) {
        return new FileFilter() {
            @Override
            public boolean accept(File f) {
                // Directories are always accepted so the chooser can still navigate into them.
                if (f.isDirectory()) {
                    return true;
                }
                // getExtension lower-cases the file's extension, so a file matches only when ext
                // is lower case.
                return getExtension(f).equals(ext);
            }
            @Override
            public String getDescription() {
                return (description + "(*." + ext + ")");
            }
            @Override
            public String toString() {
                // dataExport reads this ".ext" string back as the extension to append and as the
                // key that chooses the separator.
                return "." + ext;
            }
        };
    }
    
    public static FileFilter getMultiFileFilter(String ext, String description) {
        // Example: "csv;txt" becomes {"csv","txt"}, and with description "Data" the filter shows
        // "Data(*.csv, *.txt)".
        String[] s = ext.split(";");
        return getMultiFileFilter(s, description);
    }
    
    public static FileFilter getMultiFileFilter(String[] ext, String description) {
        return new FileFilter() {
            @Override
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }
                for(String s : ext) {
                    if(getExtension(f).equals(s)) {
                        return true;
                    }
                }
                return false;
            }
            @Override
            public String getDescription() {
                // ext[0] needs at least one element. The String overload always has one, because
                // split returns at least one string.
                String s = description + "(*." + ext[0];
                for (int i = 1; i < ext.length; i++) {
                    s += ", *." + ext[i];
                }
                s += ")";
                return s;
            }
        };
    }
    
    /////////////////////////// 以JTable辦理的檔案輸出相關 ///////////////////////////
    
    public static void dataExport(JPanel parentPanel, ArrayList<String> exportContent) {
        JFileChooser mExportFile = new JFileChooser();
        // Only the CSV and tab filters are offered, so the format comes from one of the two
        // getSingleFileFilter results.
        mExportFile.setAcceptAllFileFilterUsed(false);
        mExportFile.setMultiSelectionEnabled(false);
        mExportFile.addChoosableFileFilter(getSingleFileFilter("csv", "逗號分隔"));
        mExportFile.addChoosableFileFilter(getSingleFileFilter("txt", "Tab分隔"));
        
        if (mExportFile.showSaveDialog(parentPanel) == JFileChooser.APPROVE_OPTION) {
            File fExport = mExportFile.getSelectedFile();
            // The chosen filter, not the typed name, sets the format. "out.txt" saved under the
            // CSV filter is written comma-separated to out.txt.
            String sExtention = mExportFile.getFileFilter().toString();
            String sSplite = "";
            String sSurrond = "";

            // The extension is appended only when the name has none, so "out" becomes "out.csv"
            // under the CSV filter.
            if (getExtension(fExport).equals("")) {
                fExport = new File(fExport.getAbsolutePath() + sExtention);
            }

            if (fExport.exists()) {
                // Any answer other than Yes, including closing the dialog, cancels the export
                // without writing.
                int choice = JOptionPane.showConfirmDialog(parentPanel, "檔案已存在，是否覆蓋？", "檔案已存在", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (choice != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            if (sExtention.equals(".csv")) {
                sSplite = ",";
                sSurrond = "\"";
            } else if (sExtention.equals(".txt")) {
                sSplite = "\t";
                sSurrond = "";
            }

            // Each exportContent entry is one row with cells separated by tabs, and every row ends
            // with CRLF. CSV trace: a<TAB>b"c first becomes a<TAB>b""c, then a","b""c, and is
            // written as "a","b""c". For the tab format the tab is replaced by itself, so each row
            // is written as it is.
            String sExport = "";
            // A quote inside a CSV cell is doubled; the tab format has no quote, and replacing ""
            // with "" leaves the text as it is.
            for (String s: exportContent)
                sExport += sSurrond + s.replace(sSurrond, sSurrond + sSurrond).replaceAll("\t", sSurrond + sSplite + sSurrond) + sSurrond + "\r\n";

            // The text is built in memory and written in one step.
            writeFile(fExport, sExport);
        }
    }
    
    public static void writeFile(File file, String content) {
        try {
            FileOutputStream fout = new FileOutputStream(file);
            // The content is always UTF-8 with a leading byte order mark, and any existing file is
            // overwritten. Failures are only printed.
            fout.write(("\uFEFF" + content).getBytes(StandardCharsets.UTF_8));
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /////////////////////////// 以JTable辦理的檢視結果面板相關 ///////////////////////////
    
    public static void PaintNoResultPlaceHolder(Component c, Graphics g) {
        String text = "(沒有符合查詢的結果)";
        FontMetrics metrics = g.getFontMetrics();
        // The text is centred by offsetting half the spare space from the component's position in
        // its parent, c.getX() and c.getY(). Example: width 400 and text width 120 give an x
        // offset of 140. Adding the ascent turns the top of the centred line into the baseline
        // that drawString expects.
        int x = c.getX() + (c.getWidth()  - metrics.stringWidth(text)) / 2;
        int y = c.getY() + (c.getHeight() - metrics.getHeight()) / 2 + metrics.getAscent();

        Graphics2D g2d = (Graphics2D) g;
        g2d.setColor(Color.BLACK);
        g2d.drawString(text, x, y);
    }
    
    public static int[] getTableSortedColumns(JTable table) { // 不可能同時排序超過3欄以上
        // Up to three sorted column indices in sort-key priority order, with -1 in unused slots.
        // Keys marked UNSORTED are skipped. The table must have a row sorter.
        int[] index = {-1, -1, -1};
        List<? extends RowSorter.SortKey> rowSorter = table.getRowSorter().getSortKeys();
        Iterator<? extends RowSorter.SortKey> it = rowSorter.iterator();
        int i = 0;
        while(it.hasNext()) {
            RowSorter.SortKey sortKey = it.next();
            if (sortKey.getSortOrder().compareTo(SortOrder.UNSORTED) != 0) {
                index[i] = sortKey.getColumn();
                i++;
            }
        }
        return index;
    }
    
    //回傳是否有排序到該欄位，若有則是1(升冪)或-1(降冪)，若無則是0。
    public static int getTableSortedOrientation(JTable table, int columnIndex) {
        int[] indices = getTableSortedColumns(table);
        int orientation = 0;
        for(int i = 0; i < indices.length; i++) {
            if(indices[i] == columnIndex) {
                // The position i in the index array is used to look up the sort key in the row
                // sorter's list.
                SortOrder so = table.getRowSorter().getSortKeys().get(i).getSortOrder();
                if (so.compareTo(SortOrder.ASCENDING) == 0) {
                    orientation = 1;
                } else if(so.compareTo(SortOrder.DESCENDING) == 0) {
                    orientation = -1;
                }
            }
        }
        return orientation;
    }
}

/*
 * Asks for a 1-based range of rows and writes the matching pairs of a tab-separated pair file to a
 * CSV or text file chosen by the user. export filters each line by the query, stop words and
 * category mode set through setStats, and can tag words with their category names. The output gets
 * a UTF-8 BOM, then a header, then the rows. setNGramFile must be given an existing file, or
 * export writes nothing.
 */
package SYLEVAN.LeftTabbedPane.CoWord;

import SYLEVAN.CSVFileFilter;
import SYLEVAN.SylevanObject.JSylevanButton;
import SYLEVAN.Librarys;
import SYLEVAN.MainFrame;
import SYLEVAN.RightTabbedPane.Category.TextFileFilter;

import java.awt.GridBagLayout;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CoWordExportDialog {
    private JDialog mDialog;
    private JTextField tStartPos;
    private JTextField tEndPos;
    private JSylevanButton bSubmit;
    private JSylevanButton bCancel;
    private JLabel lInfo;
    private JLabel lStart;
    private JLabel lEnd;

    /**
     * Filter settings from setStats; until it is called, no query, stop-word or category filtering
     * applies.
     */
    private boolean stopWordEnabled;
    private int categoryIndex;
    private String query;

    /**
     * Tab-separated source: the first field holds the space-joined pair, the second the value
     * copied to the output.
     */
    private File nGramFile = null;

    /**
     * Order matters: makeUI lays out the components initUI creates, and addListener wires the
     * buttons.
     */
    CoWordExportDialog() {
        initUI();
        makeUI();
        addListener();
    }

    private void initUI() {
        mDialog = new JDialog(MainFrame.mFrame,"匯出共現頻率");
        tStartPos = new JTextField("1");
        tEndPos = new JTextField("2000");
        bSubmit = new JSylevanButton("確定");
        bCancel = new JSylevanButton("取消");
        lInfo = new JLabel("輸入要匯出的資料：");
        lStart = new JLabel("從：");
        lEnd = new JLabel("到：");
    }

    private void makeUI() {
        JPanel mPanel = new JPanel(new GridBagLayout());
        mPanel.add(lInfo, Librarys.makeGrid(0,0, 4, 1, 0, 0));
        mPanel.add(lStart, Librarys.makeGrid(0,1, 1, 1, 0, 0));
        mPanel.add(tStartPos, Librarys.makeGrid(1,1, 1,1,0, 0));
        mPanel.add(lEnd, Librarys.makeGrid(2,1, 1,1,0, 0));
        mPanel.add(tEndPos,  Librarys.makeGrid(3,1,1,1,0, 0));
        mPanel.add(bSubmit,  Librarys.makeGrid(1,2,1,1,0, 0));
        mPanel.add(bCancel, Librarys.makeGrid(3,2, 1, 1, 0, 0));

        //Set Dialog
        mDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        mDialog.setSize(230, 130);
        mDialog.setResizable(false);
        mDialog.setIconImage(Librarys.getMainIcon());
        mDialog.setLocationRelativeTo(null);
        mDialog.add(mPanel);
        mDialog.setAlwaysOnTop(true);

        hide();
    }

    private void addListener() {
        bSubmit.addActionListener((e)->{
            export();
        });

        bCancel.addActionListener((e)->hide());
    }

    /**
     * Resets the range fields to 1 and 2000 each time the dialog opens.
     */
    public void show() {
        mDialog.setVisible(true);
        tStartPos.setText("1");
        tEndPos.setText("2000");
        tEndPos.grabFocus();
    }

    public void hide() {
        mDialog.setVisible(false);
    }

    public void toggle() {
        if (mDialog.isVisible()) {
            hide();
        } else {
            show();
        }
    }

    void setNGramFile(File ngf) {
        nGramFile = ngf;
    }

    /**
     * The dialog hides first, then a non-numeric field shows an error and nothing is written.
     */
    private void export()  {
        hide();
        if (nGramFile == null || !nGramFile.exists()) {
            return;
        }
        // The start field is 1-based and converted to 0-based. The end is inclusive. 1 to
        // 2000 writes the first 2000 matching rows. They are read before any file is written.
        int start, end;
        try {
            start = Integer.parseInt(tStartPos.getText()) - 1;
            end = Integer.parseInt(tEndPos.getText());
        } catch (NumberFormatException ex) {
            Librarys.errorMessageBox(null, "請輸入匯出範圍", "錯誤");
            return;
        }
        //Select File Filter
        JFileChooser mFileChooser = new JFileChooser();
        mFileChooser.addChoosableFileFilter(new CSVFileFilter());
        mFileChooser.addChoosableFileFilter(new TextFileFilter());
        mFileChooser.setAcceptAllFileFilterUsed(false);
        mFileChooser.setMultiSelectionEnabled(false);
        int returnValue = mFileChooser.showSaveDialog(null);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            File file = mFileChooser.getSelectedFile();
            // A name without an extension gets the chosen filter's description appended, with
            // asterisks removed.
            if (Librarys.getExtension(file).equals("")) {
                file = new File(file.getPath() + mFileChooser.getFileFilter().getDescription().replace("*", ""));
            }
            if (file.exists()) {
                int isRewrite = JOptionPane.showConfirmDialog(null, "該檔案已存在，是否覆寫？","SYLEVAN", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (isRewrite != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            try {
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                //BOM init
                byte[] uft8bom = {(byte)0xEF, (byte)0xBB, (byte)0xBF};
                out.write(uft8bom);
                StringBuilder stringBuilder = new StringBuilder();

                String[] titles = new String[]{"coWord","Freq."};
                // The chosen filter sets the format: the text filter gives tab-separated lines,
                // any other gives quoted CSV.
                boolean isTXT = mFileChooser.getFileFilter() instanceof TextFileFilter;
                if (isTXT) {
                    stringBuilder.append(titles[0]);
                    for (int i = 1; i < titles.length; i++) {
                        stringBuilder.append("\t").append(titles[i]);
                    }
                    stringBuilder.append("\n");
                } else {
                    for (int i = 0; i < titles.length - 1; i++) {
                        stringBuilder.append(toCSVElement(titles[i])).append(",");
                    }
                    stringBuilder.append(toCSVElement(titles[titles.length - 1])).append("\n");
                }
                out.write(stringBuilder.toString().getBytes(StandardCharsets.UTF_8));

                //Export
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(nGramFile),StandardCharsets.UTF_8));
                int inputCount = 0;
                // inputCount counts only rows that pass every filter, so the range applies to
                // matching rows: fields 3 and 5 skip the first two matches, write the third to
                // fifth, then stop.
                while (reader.ready() && inputCount < end) {
                    String[] input = reader.readLine().split("\t");
                    boolean flag = true;
                    String[] temp = input[0].split(" ");

                    //Do Comparision
                    if(query!=null){
                        if(!query.equals("")){
                            flag = false;
                            for (String aTemp : temp) {
                                if (aTemp.equals(query)) {
                                    flag = true;
                                    break;
                                }
                            }
                        }
                    }

                    //Keep origin coWord
                    String coWordStr = input[0];

                    //Enable Stop Words
                    if (stopWordEnabled) {
                        for (int g = 0; g < temp.length; g++) {
                            if (MainFrame.mStopWords.isExist(temp[g])) {
                                flag = false;
                                break;
                            }
                        }
                    }


                    //Category only: skip entries without any category word
                    if (categoryIndex == 3) {
                        int g;
                        for (g = 0; g < temp.length; g++) {
                            if(MainFrame.mCategoryList.isCategory(temp[g]) || MainFrame.mCategoryList.getCategoryNameByWord(temp[g]) != null){
                                break;
                            }
                        }
                        if(g == temp.length){ //traversal to the end means the entry is not keyword
                            flag = false;
                        }
                    }

                    //Append category names to the words
                    if (categoryIndex > 1 && flag) {
                        for (int g = 0; g < temp.length; g++) {
                            String categoryName = MainFrame.mCategoryList.getCategoryNameByWord(temp[g]);
                            if(categoryName != null) {
                                temp[g] = temp[g] + "[" + categoryName + "]";
                            }
                        }
                        coWordStr = String.join(" ",temp);
                    }

                    //Export data
                    if (flag) {
                        //Out of range
                        if(inputCount++ < start) {
                            continue;
                        }
                        String output;
                        if (isTXT) {
                            output = String.format("%s\t%s\n",coWordStr,input[1]);
                        } else {
                            output = String.format("%s,%s\n",toCSVElement(coWordStr) ,toCSVElement(input[1]));
                        }
                        out.write(output.getBytes(StandardCharsets.UTF_8));
                    }
                }
                reader.close();
                out.flush();
                out.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                JOptionPane.showConfirmDialog(null, "檔案路徑不存在或無法使用!", "SYLEVAN", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            }
        }

    }

    /**
     * Doubles inner quotes and wraps the text in quotes: a"b becomes "a""b".
     */
    private String toCSVElement(Object obj) {
        String str = obj.toString();
        if (str.contains("\"")) {
            str = str.replace("\"","\"\"");
        }
        return "\"" + str + "\"";
    }

    /**
     * Must be called before export so that the current filters apply.
     */
    void setStats(boolean stopWord, int cIndex,String query) {
        this.stopWordEnabled = stopWord;
        this.categoryIndex = cIndex;
        this.query = query;
    }
}

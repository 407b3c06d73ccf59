/*
 * Dialog asking how many co-word rows each page shows, pre-filled with 2000, which also shows a
 * total row count set through setTotalLines. It is built once and then only shown and hidden;
 * submitting hides it and passes the parsed number to the co-word tab's setShowingRange.
 */
package SYLEVAN.LeftTabbedPane.CoWord;

import SYLEVAN.SylevanObject.JSylevanButton;
import SYLEVAN.Librarys;
import SYLEVAN.MainFrame;

import java.awt.GridBagLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CoWordShowingRangeSetter {
    private JDialog mDialog;
    private JTextField tRange;
    private JSylevanButton bSubmit, bCancel;
    private JLabel lInfo, lRange, lTotalLines;
    private int totalLines = 0;

    CoWordShowingRangeSetter(){
        initUI();
        makeUI();
        addListener();
    }

    private void initUI(){
        mDialog = new JDialog(MainFrame.mFrame,"每頁顯示數量");
        tRange = new JTextField("2000");
        bSubmit = new JSylevanButton("確定");
        bCancel = new JSylevanButton("取消");
        lInfo = new JLabel("輸入每頁顯示數量：");
        lRange = new JLabel("每頁：");
        lTotalLines = new JLabel("總資料數：" + totalLines);
    }

    private void makeUI(){
        JPanel mPanel = new JPanel(new GridBagLayout());
        mPanel.add(lInfo, Librarys.makeGrid(0,0,4,1, 0,0));
        mPanel.add(lRange, Librarys.makeGrid(0,1,1,1, 0,0));
        mPanel.add(tRange, Librarys.makeGrid(1,1,2,1, 0,0));
        mPanel.add(bSubmit, Librarys.makeGrid(0,2,1,1, 0,0));
        mPanel.add(bCancel, Librarys.makeGrid(2,2,1,1, 0,0));
        mPanel.add(lTotalLines, Librarys.makeGrid(0,3,4,1, 0,0));
        // Closing only hides the dialog, so show and toggle reuse it with the last typed value.
        mDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        mDialog.setSize(230,150);
        mDialog.setResizable(false);
        mDialog.setIconImage(Librarys.getMainIcon());
        mDialog.setLocationRelativeTo(null);
        mDialog.add(mPanel);
        mDialog.setAlwaysOnTop(true);
        hide();
    }

    private void addListener(){
        bSubmit.addActionListener(e -> {
            // The dialog hides before parsing, so on bad input it is already closed when the error
            // box appears. Text that is not an int, such as 2k or a number beyond the int range,
            // goes to the catch.
            hide();
            try {
                MainFrame.mCoWord.setShowingRange(Integer.parseInt(tRange.getText()));
            } catch (Exception ex) {
                Librarys.errorMessageBox(new JPanel(), "請輸入正確數字", "輸入錯誤");
            }
        });
        bCancel.addActionListener(e -> hide());
    }

    public void show(){
        mDialog.setVisible(true);
        tRange.grabFocus();
    }

    public void hide(){
        mDialog.setVisible(false);
    }

    /**
     * Shows the dialog when it is hidden and hides it when it is visible.
     */
    public void toggle() {
        if (mDialog.isVisible())
            hide();
        else
            show();
    }

    /**
     * Updates both the stored count and the label text.
     */
    void setTotalLines(int totalLines) {
        this.totalLines = totalLines;
        lTotalLines.setText("總資料數：" + totalLines);
    }
}

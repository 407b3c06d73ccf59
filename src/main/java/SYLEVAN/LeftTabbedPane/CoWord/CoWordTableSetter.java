/*
 * Builds a small always-on-top dialog where the user enters a start and an end position, and on
 * confirmation passes both numbers to MainFrame.mCoWord.setTableShowing. The constructor creates
 * the widgets, lays them out and hides the dialog, then wires the buttons. After that, show, hide
 * and toggle only change visibility, and setTotalLines refreshes the total-count label.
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

public class CoWordTableSetter {
    private JDialog mDialog;
    private JTextField tStartPos;
    private JTextField tEndPos;
    private JSylevanButton bSubmit;
    private JSylevanButton bCancel;
    private JLabel lInfo;
    private JLabel lStart;
    private JLabel lEnd;
    private JLabel lTotalLines;
    private int totalLines = 0;

    /**
     * initUI must run first, because makeUI and addListener both use the components it creates.
     */
    CoWordTableSetter(){
        initUI();
        makeUI();
        addListener();
    }

    private void initUI(){
        mDialog = new JDialog(MainFrame.mFrame, "選取顯示範圍");
        tStartPos = new JTextField("1");
        tEndPos = new JTextField("2000");
        bSubmit = new JSylevanButton("確定");
        bCancel = new JSylevanButton("取消");
        lInfo = new JLabel("輸入要顯示的範圍：");
        lStart = new JLabel("從：");
        lEnd = new JLabel("到：");
        lTotalLines = new JLabel("總資料數：" + totalLines );
    }

    private void makeUI(){
        JPanel mPanel = new JPanel(new GridBagLayout());
        // y = 0
        mPanel.add(lInfo,          Librarys.makeGrid(0, 0, 4, 1, 0, 0));
        // y = 1
        mPanel.add(lStart,         Librarys.makeGrid(0, 1, 1, 1, 0, 0));
        mPanel.add(tStartPos,      Librarys.makeGrid(1, 1, 1, 1, 0, 0));
        mPanel.add(lEnd,           Librarys.makeGrid(2, 1, 1, 1, 0, 0));
        mPanel.add(tEndPos,        Librarys.makeGrid(3, 1, 1, 1, 0, 0));
        // y = 2
        mPanel.add(bSubmit,        Librarys.makeGrid(1, 2, 1, 1, 0, 0));
        mPanel.add(bCancel,        Librarys.makeGrid(3, 2, 1, 1, 0, 0));
        // y = 3
        mPanel.add(lTotalLines,    Librarys.makeGrid(0, 3, 4, 1, 0, 0));

        // Closing the window only hides it, so the same instance keeps the typed values and can be
        // shown again.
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
        bSubmit.addActionListener(e ->{
            // The dialog is hidden before parsing, so on bad input it stays closed and only the
            // error box appears. If either field is not a whole number, setTableShowing is not
            // called at all.
            hide();
            try{
                int from = Integer.parseInt(tStartPos.getText());
                int to = Integer.parseInt(tEndPos.getText());
                MainFrame.mCoWord.setTableShowing(from, to);
            }catch (NumberFormatException ex ){
                Librarys.errorMessageBox(new JPanel(),"請輸入正確數字","輸入錯誤");
            }
        });
        bCancel.addActionListener(e ->{
            hide();
        });
    }

    public void show(){
        mDialog.setVisible(true);
        tEndPos.grabFocus();
    }

    public void hide(){
        mDialog.setVisible(false);
    }

    public void toggle(){
        if(mDialog.isVisible())
            hide();
        else
            show();
    }

    /**
     * Only the label shows the count; nothing in this class checks the entered range against it.
     */
    void setTotalLines(int totalLines){
        this.totalLines = totalLines;
        lTotalLines.setText("總資料數：" + totalLines);
    }
}

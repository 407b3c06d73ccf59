/*
 * Shows a Swing window where the user picks a workspace root folder, keeping recently used folders
 * in workspacePath.ini. Pressing Open builds the "SYLEVAN Workspace/" folder tree under the chosen
 * folder and passes that path to MainFrame. It then feeds each module its saved state, read as
 * line lists from the States/ folder. The constructor must load the ini before building the GUI,
 * because the combo box is filled from mPathList. mWorkspacePath is only set by mkdir, so the path
 * getters and the state methods give usable paths only after Open has run.
 */
package SYLEVAN;

import SYLEVAN.SylevanObject.JSylevanButton;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/*
 * 設定工作區
 */
public class WorkspaceManager {

  MainFrame mMainFrame;
  JFrame    mFrame;

  JComboBox<String> mWorkspacePathList = new JComboBox<>();
  /**
   * Ordered oldest first, newest last; the combo box shows it reversed so the newest path is at
   * index 0.
   */
  ArrayList<String> mPathList;
  /**
   * Both paths end with "/" and stay null until mkdir runs.
   */
  String            mWorkspacePath;
  String            mWorkspacePrePath;

  static final int    MaxPathRecord       = 5;

  static final String WorkspacePathIni    = "workspacePath.ini";
  /**
   * Every folder constant ends with "/" so plain string concatenation forms nested paths.
   */
  static final String WorkspaceFolderName = "SYLEVAN Workspace/";
  static final String MainCorpus          = "Main/";
  static final String ReferenceCorpus     = "Reference/";

  // 主語料與副語料的子目錄名
  static final String WorkspaceSegPath       = "wSeg/";
  static final String WorkspaceSegOrginPath  = "wSegOrgin/";
  static final String WorkspacePlainTxtPath  = "plaintxt/";
  static final String WorkspacePosTagPath    = "posTag/";

  static final String WorkTempPath        = "workTemp/";

  static final String WorkspaceStateFolder   = "States/";

  /**
   * Each of these is created under both Main/ and Reference/.
   */
  static final String[] mSubFolder = {
    WorkspaceSegPath, WorkspacePlainTxtPath, WorkspacePosTagPath, WorkspaceSegOrginPath
  };

  public WorkspaceManager () {
    System.err.println("[INFO] [WorkspaceManager] Workspace Manager Init");

    mMainFrame = MainFrame.mMainFrame;
    mFrame     = new JFrame("選擇工作區");

    mFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
    mFrame.setSize(600, 450);
    mFrame.getContentPane().setLayout(new BorderLayout());
    mFrame.setLocationRelativeTo(null);
    mFrame.setIconImage( Librarys.getImageIcon("images/SylevanIcon.png").getImage() );

    // The path list is filled here, before makeGUI copies it into the combo box.
    mPathList  = new ArrayList<>( WorkspaceManager.MaxPathRecord );
    inputWorkspaceSetting();
    makeGUI();

  }

  /*
   * 製作使用者介面
   */
  public void makeGUI() {
    try {
      // If Nimbus cannot be set, the error is only printed and the default look stays.
      UIManager.setLookAndFeel( "javax.swing.plaf.nimbus.NimbusLookAndFeel" );
      SwingUtilities.updateComponentTreeUI( mFrame );
    }
    catch( Exception uie ) {
      uie.printStackTrace();
    }

    JLabel        mLogo ;
    JLabel        mInfo ;
    JSylevanButton mOpen ;
    JSylevanButton mClose;
    JSylevanButton mBrowse;

    mLogo = new JLabel();
    mInfo = new JLabel("系統名稱及人員計畫相關資訊");

    mWorkspacePathList = new JComboBox<>();
    mBrowse   = new JSylevanButton("　瀏覽　");
    mOpen     = new JSylevanButton("開啟");
    mClose    = new JSylevanButton("離開");

    // Walks backwards so the newest path is added first; with an empty list nothing is selected,
    // which OpenClick rejects.
    for (int i = mPathList.size() - 1; i >= 0; i-- ) {
      mWorkspacePathList.addItem( mPathList.get(i) );
      mWorkspacePathList.setSelectedIndex(0);
    }

    try {
      mLogo.setIcon( Librarys.getImageIcon("images/banner.png") );
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    
    mLogo.setHorizontalAlignment(SwingConstants.CENTER);
    mLogo.setBorder( new EmptyBorder(30, 0, 50, 0) );
    mInfo.setHorizontalAlignment(SwingConstants.CENTER);

    mBrowse.addActionListener( new BrowseClick() );
    mOpen.addActionListener  ( new OpenClick  () );
    // Leaving ends the whole program, not just this window.
    mClose.addActionListener( new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          mFrame.dispose();
          System.exit(0);
        }
    });

    JPanel pCenter = new JPanel( new GridLayout(2, 0) );
    pCenter.setBorder( new EmptyBorder(0, 0, 20, 0 ));
    JPanel pWs = new JPanel( new BorderLayout() );
    pWs.setBorder( new EmptyBorder(0, 2, 20, 2 ));
    pWs.add(mWorkspacePathList, BorderLayout.CENTER);
    pWs.add(mBrowse, BorderLayout.EAST);

    pCenter.add(mInfo);
    pCenter.add(pWs);

    // Three empty panels take the first three of five columns, pushing Open and Close to the right
    // edge.
    JPanel pBtm = new JPanel( new GridLayout(0, 5) );
    pBtm.setBorder( new EmptyBorder(0, 0, 2, 0 ));
    pBtm.add( new JPanel() );
    pBtm.add( new JPanel() );
    pBtm.add( new JPanel() );
    pBtm.add( mOpen );
    pBtm.add( mClose );

    mFrame.add( mLogo  , BorderLayout.NORTH );
    mFrame.add( pCenter, BorderLayout.CENTER );
    mFrame.add( pBtm   , BorderLayout.SOUTH );
  }

  public void show() {
    System.err.println("[INFO] [WorkspaceManager] Set UI to visible");
    mFrame.setVisible(true);
  }

  public void close() {
    mFrame.setVisible(false);
  }

  /*
   * 按下瀏覽的動作事件
   * FileChooser
   */
  class BrowseClick implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      JFileChooser fc = new JFileChooser();
      fc.setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY  );
      fc.setMultiSelectionEnabled(false);
      int val = fc.showOpenDialog( mFrame );

      if ( val == JFileChooser.APPROVE_OPTION ) {
        String sPath = fc.getSelectedFile().getPath();

        // Removing an existing copy first moves it to the newest slot. Only if the list is still
        // full is the oldest entry at index 0 dropped. Picking f with [a,b,c,d,e] gives
        // [b,c,d,e,f]; picking c gives [a,b,d,e,c].
        mPathList.remove(sPath);
        if ( mPathList.size() == WorkspaceManager.MaxPathRecord ) {
          mPathList.remove(0);
        }
        if ( ! mPathList.contains(sPath) ) mPathList.add(sPath);

        // Rebuilds the combo box newest first and selects the newest entry.
        mWorkspacePathList.removeAllItems();
        for (int i = mPathList.size() - 1; i >= 0; i-- ) {
          mWorkspacePathList.addItem( mPathList.get(i) );
        }
        mWorkspacePathList.setSelectedIndex(0);

      }

    }
  }

  /*
   * 按下開啟的動作事件
   */
  class OpenClick implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // getSelectedIndex is -1 when the combo box is empty.
      if ( mWorkspacePathList.getSelectedIndex() < 0 ) {
        JOptionPane.showMessageDialog(mFrame, "請選擇一個路徑作為工作區資料夾",
          "錯誤", JOptionPane.ERROR_MESSAGE);
      }
      else {
        // Must run first: it sets mWorkspacePath, which setWorkspacePath, loadState and the
        // modules' loads rely on.
        mkdir();

        mMainFrame.setWorkspacePath( mWorkspacePath );
        String sPath = (String) mWorkspacePathList.getSelectedItem();
        // Moves the chosen path to the newest slot before the list is saved; the size does not
        // grow, since the path already came from the list.
        mPathList.remove(sPath);
        if ( ! mPathList.contains(sPath) ) mPathList.add(sPath);
        outputWorkspaceSetting();

        // Each loadState result is null when the state file is missing or empty, so these modules
        // must accept null.
        MainFrame.mWsegCorrection            .onLoad( loadState("WsegCorrection"           ) );
        MainFrame.mStopWords                 .onLoad( loadState("StopWords"                ) );
        MainFrame.mMetadataField             .onLoad( loadState("Metadata"                 ) );
        MainFrame.mCategoryList              .onLoad( loadState("Category"                 ) );
        MainFrame.mCorpusFrame               .onLoad(                                               );
        MainFrame.mReferenceCorpusFrame      .onLoad(                                               );
        MainFrame.mDiciotionaryEditor        .onLoad( loadState("DiciotionaryEditor"       ) );
        MainFrame.mEngSameWordDiffTense      .onLoad( false                                         );
        MainFrame.mCoOccurrenceObservation   .onLoad( loadState("CoOccurrenceObservation"  ) );
        MainFrame.mCoOccurrence              .onLoad(                                               );

        // The title shows the chosen parent folder, ending in "/".
        MainFrame.mFrame.setTitle("SYLEVAN Alpha "+ getWorkspaceFolder() );
        mMainFrame.show();
        close();
      }
    }
  }

  /*
   * 建立工作區的資料夾
   */
  public void mkdir() {
    String sPath      = (String) mWorkspacePathList.getSelectedItem();
    // Selecting "/data" gives a prefix of "/data/" and a workspace path of "/data/SYLEVAN
    // Workspace/".
    String sPathSlash = sPath + "/";
    mWorkspacePrePath = sPathSlash;
    // A selected folder "/data" gives "/data/SYLEVAN Workspace/".
    mWorkspacePath    = sPathSlash + WorkspaceManager.WorkspaceFolderName;

    // mkdirs also creates missing parents; its result is ignored, so a failure goes unreported
    // here.
    File folder = new File( mWorkspacePath + WorkspaceStateFolder);
    folder.mkdirs();

    folder = new File( mWorkspacePath + WorkTempPath);
    folder.mkdirs();

    // Creates for example Main/wSeg/ and Reference/wSeg/, and likewise for plaintxt/, posTag/ and
    // wSegOrgin/.
    for (int i = 0; i < mSubFolder.length; i++) {
      folder = new File( mWorkspacePath + MainCorpus + mSubFolder[i] );
      folder.mkdirs();
      folder = new File( mWorkspacePath + ReferenceCorpus + mSubFolder[i] );
      folder.mkdirs();
    }

  }

  /*
   * 儲存設定檔
   */
  private void outputWorkspaceSetting() {
    try {
      // A relative file name, so the ini lives in the process's working directory; one path per
      // line, ending in CRLF, using the platform default charset.
      FileOutputStream fout = new FileOutputStream(WorkspaceManager.WorkspacePathIni);

      for( int i = 0; i < mPathList.size(); i++ ) {
        fout.write( (mPathList.get(i) + "\r\n" ).getBytes() );
      }

      fout.close();
    }

    catch( Exception e ) { e.printStackTrace(); }
  }
  /*
   * 載入設定檔
   */
  private void inputWorkspaceSetting() {
    File settingInit = new File(WorkspaceManager.WorkspacePathIni);

    // Creating an empty file lets the read below work on first start.
    if ( ! settingInit.exists() ) {
      try {
        settingInit.createNewFile();
      }
      catch( IOException err) {
        err.printStackTrace();
      }
    }
    String settingContext = Librarys.getFileToString(settingInit);
    // Splits on each single CR or LF, so CRLF endings also produce empty pieces between them.
    String pathList[] = settingContext.split("[\r\n]");
    for (String path: pathList) {

      File f = new File(path);

      // Keeps only entries that are existing directories, stored as absolute paths with no
      // duplicates.
      if (f.exists() && f.isDirectory() && ! mPathList.contains( f.getAbsolutePath() ))
        mPathList.add( f.getAbsolutePath() );
    }
  }

  /**
   * 取得工作區資料夾路徑
   * @return {String} 路徑字串
   */
  public String getWorkspaceFolder() {
    return mWorkspacePrePath;
  }

  /**
   * 取得工作區主語料斷詞結果資料夾路徑
   * @return {String} 路徑字串
   */
  public String getSegPath( String category ) {
    // A category of "Main" gives ".../SYLEVAN Workspace/Main/wSeg/".
    return mWorkspacePath + category + '/' + WorkspaceSegPath;
  }

  /**
   * 取得工作區主語料原始斷詞結果資料夾路徑
   * @return {String} 路徑字串
   */
  public String getSegOrginPath( String category ) {
    return mWorkspacePath + category + '/' + WorkspaceSegOrginPath;
  }

  /**
   * 取得工作區主語料純文字語料資料夾路徑
   * @return {String} 路徑字串
   */
  public String getPlainPath( String category ) {
    return mWorkspacePath + category + '/' + WorkspacePlainTxtPath;
  }


  /**
   * 將使用者設定資料另存新檔
   * @param key  檔名的關鍵字
   * @param content 內容
   */
  public void saveState(String key, ArrayList<String> content) {
    File file = new File( getKeyPath(key) );

    // Saving an empty list deletes the file, so a later loadState returns null.
    if ( content.size() == 0 ) {
      file.delete();
      return ;
    }

    try {
      FileOutputStream fout = new FileOutputStream(file);
      for( int i = 0; i < content.size(); i++ ) {
        // Each entry is written as one UTF-8 line ending in CRLF, the ending that loadState splits
        // on.
        fout.write( ( content.get(i) + "\r\n" ).getBytes( StandardCharsets.UTF_8 ) );
      }
      fout.close();
    }
    catch( Exception e ) { e.printStackTrace(); }

  }

  public boolean isStateExist( String key ) {
    File f = new File( getKeyPath(key) );
    return f.exists();
  }

  public ArrayList<String> loadState( String key ) {
    ArrayList<String> list = new ArrayList<String>();

    if ( isStateExist(key) ) {
      // Splitting on CRLF matches the line endings saveState writes.
      String content[] = Librarys.getFileToString( new File( getKeyPath(key) ) ).split("\r\n");

      for ( String str : content )
        list.add(str);
    }

    // Returns null rather than an empty list when nothing was loaded.
    if (list.size() <= 0)
      return null;
    else
      return list;
  }

  public String getKeyPath( String key ) {
    // The key "StopWords" gives ".../SYLEVAN Workspace/States/StopWords.txt".
    return mWorkspacePath + WorkspaceStateFolder + key +".txt";
  }

  public String getTempPath() {
    // The scratch folder that mkdir creates inside the workspace.
    return mWorkspacePath + WorkTempPath;
  }
}

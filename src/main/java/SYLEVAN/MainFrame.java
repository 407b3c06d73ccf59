/*
 * Builds the application's main window: a frame laid out with GridBagLayout that holds a left tab
 * pane of analysis tools and a right tab pane of editors and viewers. Each tab is backed by an
 * empty JPanel that is handed to one tool object. The constructor publishes itself and every tool
 * through public static fields so any other code can reach them. run shows only the workspace
 * manager, and show makes the frame visible. Tools are bound to panels by index, so the tab name
 * arrays in makeObject and the get(i) calls must keep the same order. Closing the window, or the
 * save-all menu item, calls onClose on the tools that keep state, and reset clears them.
 */
package SYLEVAN;

import SYLEVAN.LeftTabbedPane.CoOccurrence.CoOccurrence;
import SYLEVAN.LeftTabbedPane.CoWord.CoWord;
import SYLEVAN.LeftTabbedPane.CoWord.CoWordAnalysis;
import SYLEVAN.LeftTabbedPane.Collocations.Collocations;
import SYLEVAN.LeftTabbedPane.Corpus.CorpusFrame;
import SYLEVAN.LeftTabbedPane.Keyness.Keyness;
import SYLEVAN.LeftTabbedPane.KeywordDistribution.KeywordDistribution;
import SYLEVAN.LeftTabbedPane.KeywordView.KeywordView;
import SYLEVAN.LeftTabbedPane.SubStringFrequency.SubStringFrequency;
import SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyList;
import SYLEVAN.LeftTabbedPane.WordTrend.WordTrend;
import SYLEVAN.RightTabbedPane.Category.CategoryList;
import SYLEVAN.RightTabbedPane.CoOccurrenceObservation.CoOccurrenceObservation;
import SYLEVAN.RightTabbedPane.DictionaryEditor.DictionaryEditor;
import SYLEVAN.RightTabbedPane.DocumentViewer.DocumentViewer;
import SYLEVAN.RightTabbedPane.EngSameWordDiffTense.EngSameWordDiffTense;
import SYLEVAN.RightTabbedPane.MetadataField.MetadataField;
import SYLEVAN.RightTabbedPane.StopWords.StopWords;
import SYLEVAN.RightTabbedPane.WsegCorrection.WsegCorrection;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class MainFrame{

	/**
	 * Shared through a static field but only created in the constructor, so static users must not
	 * run before a MainFrame exists.
	 */
	public static JFrame mFrame;
	/**
	 * One panel per left tab, in tab order: index i is the content panel of the i-th name in
	 * sLeftTabName.
	 */
	private final ArrayList<JPanel> mLeftPanels;
	private final ArrayList<JPanel> mRightPanels;
	/**
	 * Static so that setRightTabView can reach the right pane without an instance.
	 */
	private static JTabbedPane tpLeftTab, tpRightTab;
	
	/**
	 * Current project working directory.
	 */
	private String mWorkspacePath;
	/**
	 * Font written into every font entry of the look and feel at startup, and replaced when the
	 * user picks a font from the settings menu.
	 */
	private Font mFont;

	/**
	 * Holds the most recently constructed instance, because the constructor overwrites it.
	 */
	public static MainFrame mMainFrame;
	public static WorkspaceManager mWorkspaceManager;
	public static TermFrequencyList mTermFreqList;
	public static DocumentViewer mFileViewer;
	public static StopWords mStopWords;
	public static CorpusFrame mCorpusFrame;
	public static KeywordView mKeywordView;
	public static Collocations mCollocations;
	public static CoWord mCoWord;
	public static CoWordAnalysis mCoWordAnalysis;
	public static DictionaryEditor mDiciotionaryEditor;
	public static CategoryList mCategoryList;
	public static KeywordDistribution mKeywordDistribution;
	public static MetadataField mMetadataField;
	public static Keyness mKeyness;
	public static WordTrend mWordTrend;
	public static SubStringFrequency mSubStringFrequency;
	public static CorpusFrame mReferenceCorpusFrame;
	public static WsegCorrection mWsegCorrection;
	public static EngSameWordDiffTense mEngSameWordDiffTense;
	public static CoOccurrence mCoOccurrence;
	public static CoOccurrenceObservation mCoOccurrenceObservation;
	
	/**
	 * Create static class mMainFrame.<br>
	 * Including a <code>Workspace Manager</code> for selecting <code>work directory</code> <br>
	 * After that, create main frame for data process.
	 * 
	 */
	public MainFrame() {
		if(SylevanMain.verboseLog)
			System.err.println("[INFO] [MainFrame] starting initialization.");
		// Create mFrame
		this.mMainFrame = this;
		// The static fields are assigned through this, so a second construction would replace the
		// frame and every tool seen by the rest of the program.
		this.mFrame = new JFrame("SYLEVAN Alpha");
		// Set frame
		this.mFrame.setSize(1280, 720);
		// OR-ing in MAXIMIZED_BOTH keeps any other state bits, and the 1280x720 size set just
		// before remains the window's normal size.
		this.mFrame.setExtendedState(this.mFrame.getExtendedState() | JFrame.MAXIMIZED_BOTH);
		this.mFrame.setLocationRelativeTo(null);
		this.mFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.mFrame.getContentPane().setLayout(new GridBagLayout());
		this.mFrame.setIconImage(Librarys.getMainIcon());
		// Create tabs and alloc an memory
		this.mLeftPanels = new ArrayList<>();
		// The panel lists must exist before makeObject runs, because makeLeftTabs and
		// makeRightTabs fill them and the tool constructors then read them by index.
		this.mRightPanels = new ArrayList<>();
		// Create managers
		this.mWorkspaceManager = new WorkspaceManager();
		// The workspace manager is created before the tabs, and after this call every static tool
		// field has been set.
		makeObject();
		if(SylevanMain.verboseLog)
			System.err.println("[INFO] [MainFrame] initialization finished.");
	}

	/**
	 * Start static class mMainFrame.
	 */
	public void run() {
		// Only the workspace manager appears here; the main frame stays hidden until show is
		// called.
		this.mWorkspaceManager.show();
	}

	/**
	 * To show main window of static class MainFrame.
	 */
	public void show() {
		this.mFrame.setVisible(true);
	}

	/**
	 * Restart this program.<br>
	 * Note this operation will not work when using IDE, because it will be corresponding to exported JAR.
	 */
	public void restart() {
		try {
			// Points at the java launcher of the same installation that runs the current process.
			String javaBin = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			File currentJar = new File(MainFrame.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			// When the code runs from a class directory rather than a jar, restart does nothing
			// and the current process keeps running.
			if(!currentJar.getName().endsWith(".jar"))
				return;
			// Build command: java -Dfile.encoding=UTF-8 -jar application.jar
			ArrayList<String> command = new ArrayList<>();
			command.add(javaBin);
			command.add("-Dfile.encoding=UTF-8");
			command.add("-jar");
			command.add(currentJar.getPath());
			ProcessBuilder builder = new ProcessBuilder(command);
			// The program exits only after start returns. If building or starting the process
			// throws, the trace is printed and the current process continues.
			builder.start();
			System.exit(0);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets up the look and feel, menu bar and both tab panes, then creates each tool on its panel
	 * and finally attaches the close listener.
	 */
	public void makeObject() {
		if(SylevanMain.verboseLog)
			System.err.println("[INFO] [MainFrame] initializing tabs.");
		// Position matters: name i labels mLeftPanels.get(i), which is used below. Index 8, the
		// reference corpus, is also tested in getCorpusFrame.
		String[] sLeftTabName = { "標的語料庫", "詞頻列表" , "關鍵詞脈絡索引", "搭配詞",
								"關鍵詞分布", "共現頻率", "共現分析", "共現組合", "參照語料庫", "詞語顯著性", "字串頻率", "詞語趨勢" };
		String[] sRightTabName = {"詞典", "停用詞", "同類詞", "文檔檢視", "詮釋資料欄位", "更正斷詞列表", "英文變形", "共現觀察"};

		// Set Look And Feel
		setUIManager();
		
		if(SylevanMain.verboseLog)
			System.err.println("[INFO] [MainFrame] initializing tab layouts.");
		// Create menu bar
		makeMenuBar();
		// Create all tabs
		makeLeftTabs(sLeftTabName);
		makeRightTabs(sRightTabName);
		
		// Create Class Object

		// Initialize left panel
		if(SylevanMain.verboseLog)
			System.err.println("[INFO] [MainFrame] initializing leftside tabs.");
		// The same CorpusFrame class backs both corpora and is told apart by the "Main" or
		// "Reference" label. The reference one sits at index 8.
		this.mCorpusFrame = new CorpusFrame(this.mLeftPanels.get(0), "Main");
		this.mTermFreqList = new TermFrequencyList(this.mLeftPanels.get(1));
		this.mKeywordView = new KeywordView(this.mLeftPanels.get(2));
		this.mCollocations = new Collocations(this.mLeftPanels.get(3));
		this.mKeywordDistribution = new KeywordDistribution(this.mLeftPanels.get(4));
		this.mCoWord = new CoWord(this.mLeftPanels.get(5));
		this.mCoWordAnalysis = new CoWordAnalysis(this.mLeftPanels.get(6));
		this.mCoOccurrence = new CoOccurrence(this.mLeftPanels.get(7));
		this.mReferenceCorpusFrame = new CorpusFrame(this.mLeftPanels.get(8), "Reference");
		this.mKeyness = new Keyness(this.mLeftPanels.get(9));
		this.mSubStringFrequency = new SubStringFrequency(this.mLeftPanels.get(10));
		this.mWordTrend = new WordTrend(this.mLeftPanels.get(11));
		
		// Initialize right panel
		if(SylevanMain.verboseLog)
			System.err.println("[INFO] [MainFrame] initializing rightside tabs.");
		this.mDiciotionaryEditor = new DictionaryEditor(this.mRightPanels.get(0));
		this.mStopWords = new StopWords(this.mRightPanels.get(1));
		// The only tool that also receives the frame itself.
		this.mCategoryList = new CategoryList(this.mRightPanels.get(2), this.mFrame);
		this.mFileViewer = new DocumentViewer(this.mRightPanels.get(3));
		this.mMetadataField = new MetadataField(this.mRightPanels.get(4));
		this.mWsegCorrection = new WsegCorrection(this.mRightPanels.get(5));
		this.mEngSameWordDiffTense = new EngSameWordDiffTense(this.mRightPanels.get(6));
		this.mCoOccurrenceObservation = new CoOccurrenceObservation(this.mRightPanels.get(7));

		if(SylevanMain.verboseLog)
			System.err.println("[INFO] [MainFrame] tab initialization finished.");
		
		// The listener is added last, after every tool that its windowClosing calls has been
		// created.
		this.mFrame.addWindowListener(new MainFrameWindowListener());
	}

	private void setUIManager() {
		try {
			// Nimbus is loaded by class name. On any exception the catch prints it and skips all
			// of the font setup below.
			UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
			SwingUtilities.updateComponentTreeUI(this.mFrame);
			
			this.mFont = loadFont();
			// Apply the user's font to every font entry of the look and feel
			Enumeration<Object> keys = UIManager.getDefaults().keys();
			while(keys.hasMoreElements()) {
				Object key = keys.nextElement();
				Object value = UIManager.get(key);
				if(value != null && value instanceof FontUIResource)
					UIManager.put(key, this.mFont);
			}
			// The row height is the font size plus a tenth of it, using integer division: 14 gives
			// 14 + 1 = 15, and sizes under 10 add nothing.
			UIManager.put("Table.rowHeight", this.mFont.getSize() + this.mFont.getSize()/10);
			UIManager.put("Tree.rowHeight", this.mFont.getSize() + this.mFont.getSize()/10);
			// Empty icons replace the tree's folder and leaf icons so no images are drawn.
			UIManager.put("Tree.closedIcon", new ImageIcon());
			UIManager.put("Tree.openIcon", new ImageIcon());
			UIManager.put("Tree.leafIcon", new ImageIcon());
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get font setting from local file.
	 * 
	 * @return Font - user's font setting
	 * @see saveFont
	 */
	public Font loadFont() {
		// If the stored family name is not installed (for the initial "default" value, unless a
		// family by that name exists), the bundled CJK font at /font/NotoSansCJKtc-Regular.otf is
		// sized to s[1]. If loading it fails, the code falls through to a plain font built from
		// s[0].
		String[] s = getFont();
		HashSet<String> availFonts = new HashSet<>(Arrays.asList(
				GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()));
		if(!availFonts.contains(s[0])) {
			try {
				return new FontUIResource(Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/font/NotoSansCJKtc-Regular.otf"))
								.deriveFont(Float.parseFloat(s[1])));
			} catch(FontFormatException | IOException e) {
				e.printStackTrace();
			}
		}
		// The size is parsed as an integer here but as a float above. "14" works for both, while a
		// value such as "14.5" throws only on this path.
		return new FontUIResource(s[0], Font.PLAIN, Integer.parseInt(s[1]));
	}
	
	/**
	 * Parse font setting file to <code>String</code> array<br>
	 * If font setting file doesn't exist, return default setting array.
	 * 
	 * @return String[] 0 - name, 1 - size<br>
	 * @see saveFont
	 */
	public String[] getFont() {
		// A relative path, resolved against the process's working directory.
		File file = new File("font.ini");

		// On first run the file is created with the name "default" and size 14.
		if(!file.exists())
			Librarys.writeFile(file, "default;14");

		// Only the first line is used, and carriage returns are stripped so CRLF files parse too:
		// "default;14" gives ["default", "14"].
		return Librarys.getFileToString(file).replace("\r", "").split("\n")[0].split(";");
	}

	/**
	 * Save font setting to local file.
	 * 
	 * @param f : user's font
	 */
	private void saveFont(Font f) {
		// Writes the same name;size line that getFont reads, for example a 16-point font becomes
		// its font name followed by ;16.
		Librarys.writeFile(new File("font.ini"), String.format("%s;%s", f.getFontName(), f.getSize()));
	}

	/**
	 * Create Menu Bar
	 * Create event handler for menu bar
	 */
	private void makeMenuBar() {
		JMenuBar mMenuBar = new JMenuBar();
		JMenu mMenuSystem = new JMenu("系統");
		JMenuItem mItemWorkspaceReset = new JMenuItem("重設工作區");
		JMenuItem mSaveCurrentState = new JMenuItem("全部儲存");
		JMenu mMenuSetting = new JMenu("設定");
		JMenuItem mItemFontSetting = new JMenuItem("字型設定");

		// Add Listener
		mItemWorkspaceReset.addActionListener(e -> clearWorkspace());
		// This handler only stores and saves the chosen font and does not rerun setUIManager
		// itself. loadFont reads the saved value at the next start.
		mItemFontSetting.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				FontSetter fs = new FontSetter(mFont);
				mFont = fs.getFont();
				saveFont(mFont);
			}
		});
		// Save-all reuses the close handler with a null event, which works because windowClosing
		// never reads its argument.
		mSaveCurrentState.addActionListener(e -> {
			MainFrame.MainFrameWindowListener mfwl = mMainFrame.new MainFrameWindowListener();
			mfwl.windowClosing(null);
		});

		// Build menu bar
		mMenuSystem.add(mItemWorkspaceReset);
		mMenuSystem.add(mSaveCurrentState);
		mMenuBar.add(mMenuSystem);
		mMenuSetting.add(mItemFontSetting);
		mMenuBar.add(mMenuSetting);
		this.mFrame.setJMenuBar(mMenuBar);
	}

	/**
	 * Create left part (modification part) of tabs.
	 * @param s : name of these tabs.
	 */
	private void makeLeftTabs(String[] s) {
		// The scroll tab layout keeps all tabs in one row with scroll arrows instead of wrapping.
		tpLeftTab = new JTabbedPane();
		for(String ss : s) {
			JPanel pp = new JPanel();
			tpLeftTab.addTab(ss, pp);
			this.mLeftPanels.add(pp);
		}
		tpLeftTab.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		tpLeftTab.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.GRAY));
		this.mFrame.add(tpLeftTab, Librarys.makeGrid(0, 0, 2, 1, 2.0, 1.0));
	}


	/**
	 * Create right part (document reading part) of tabs.
	 * @param s : name of these tabs.
	 */
	private void makeRightTabs(String[] s) {
		tpRightTab = new JTabbedPane();
		for(String ss : s) {
			JPanel pp = new JPanel();
			tpRightTab.addTab(ss, pp);
			this.mRightPanels.add(pp);
		}
		tpRightTab.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		tpRightTab.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.GRAY));
		this.mFrame.add(tpRightTab, Librarys.makeGrid(2, 0, 1, 1, 1.0, 1.0));
	}
	
	/**
	 * i uses the order of sRightTabName, so 3 selects the document viewer. Any value outside 0 to
	 * 7 other than -1 makes JTabbedPane throw IndexOutOfBoundsException.
	 */
	public static void setRightTabView(int i) {
		tpRightTab.setSelectedIndex(i);
	}

	public void setWorkspacePath(String workspacePath) {
		this.mWorkspacePath = workspacePath;
	}

	public String getWorkspacePath() {
		return this.mWorkspacePath;
	}

	/**
	 * @return <code>CorpusFrame</code> - reference when the reference corpus tab is selected,
	 * otherwise main
	 */
	public CorpusFrame getCorpusFrame() {
		// Only tab 8 returns the reference corpus. Every other selected tab, including the
		// non-corpus tools, returns the main corpus.
		if(tpLeftTab.getSelectedIndex() == 8)
			return mReferenceCorpusFrame;
		return mCorpusFrame;

	}

	public static void clearWorkspace() {
		// With a null parent the box is centred on screen rather than over the frame.
		int ans = Librarys.yesNoMessageBox(null, "即將清空語料庫、詞典、停用詞、同類詞和詮釋資料欄位的所有資料，是否繼續？", "重設工作區");
		// Anything but YES, including closing the box, cancels.
		if(ans != JOptionPane.YES_OPTION)
			return;
		// Tools are cleared one after another, so an exception from one skips the rest. CoWord
		// deletes its n-gram files instead of having a clear call.
		mMetadataField.clear();
		mCorpusFrame.clear();
		mReferenceCorpusFrame.clear();
		mFileViewer.clear();
		mCategoryList.clear();
		mStopWords.clear();
		mDiciotionaryEditor.clear();
		mWsegCorrection.clear();
		mEngSameWordDiffTense.clear();
		mCoOccurrence.clear();
		mCoWord.deleteAllNgramFile();
	}

	/**
	 * Window action handler
	 */
	class MainFrameWindowListener implements WindowListener {

		@Override
		public void windowActivated(WindowEvent e) {}

		@Override
		public void windowClosed(WindowEvent e) {}

		@Override
		public void windowClosing(WindowEvent e) {
			// Under EXIT_ON_CLOSE these calls run before the JVM exits. They run in this order,
			// and an exception from one skips those after it.
			mCorpusFrame.onClose();
			mStopWords.onClose();
			mDiciotionaryEditor.onClose();
			mReferenceCorpusFrame.onClose();
			mMetadataField.onClose();
			mCategoryList.onClose();
			mWsegCorrection.onClose();
			mEngSameWordDiffTense.onClose();
			mCoOccurrenceObservation.onClose();
		}

		@Override
		public void windowDeactivated(WindowEvent e) {}

		@Override
		public void windowDeiconified(WindowEvent e) {}

		@Override
		public void windowIconified(WindowEvent e) {}

		@Override
		public void windowOpened(WindowEvent e) {}
	}

}

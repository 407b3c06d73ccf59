/*
 * Builds the keyword distribution tab: a search field, three option checkboxes and a table with
 * one row per corpus file that contains the search targets. SearchActive turns the query into
 * target phrases, expanding them by category, filtering them by stop words or mapping them to base
 * word forms as the checkboxes say. It then builds a KeywordDistributionData for each segmented
 * file and keeps those with at least one hit. makeColorHeader turns the targets into a colored
 * HTML legend in column 0's header and stores it in mLegend. The double-click handler indexes
 * mKeywordDistributionDataList, the same list the search fills and the model displays.
 */
package SYLEVAN.LeftTabbedPane.KeywordDistribution;

import SYLEVAN.SylevanMain;
import SYLEVAN.SylevanObject.RightAlignmentCell;
import SYLEVAN.LeftTabbedPane.KeywordView.KeywordView;
import SYLEVAN.Librarys;
import SYLEVAN.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.JTableHeader;

public class KeywordDistribution {
	private final JPanel mPanel;
	private JTextField mSearchTarget;
	private JCheckBox mIsCategoryEnable;
	private JCheckBox mIsStopWordEnable;
	private JCheckBox mIsEngMorphEnable;

	private JTable mKeywordDistribution;
	/**
	 * Replaced on every search by makeColorHeader; a target's position in this list picks its
	 * color.
	 */
	ArrayList<String> mLegend = new ArrayList<>();

	/**
	 * The same list instance is handed to the table model, and each search clears and refills it
	 * in place.
	 */
	private final ArrayList<KeywordDistributionData> mKeywordDistributionDataList;
	private KeywordDistributionTableModel mKeywordDistributionTableModel;

	public KeywordDistribution(JPanel panel) {
		if (SylevanMain.verboseLog)
			System.err.println("[INFO] [KeywordDistribution] initializing.");
		mPanel = panel;
		mPanel.setLayout(new BorderLayout());

		// クラス初期化
		mKeywordDistributionDataList = new ArrayList<>();
		// makeGUI runs after the list is created, because the click listener it registers reads
		// that list.
		makeGUI();
	}

	private void makeGUI() {
		JLabel tSearchLabel = new JLabel("　搜尋詞：");
		mSearchTarget = new JTextField();
		JButton mSearchButton = new JButton("　搜尋　");
		mIsCategoryEnable = new JCheckBox("啟用同類詞");
		mIsStopWordEnable = new JCheckBox("啟用停用詞");
		mIsEngMorphEnable = new JCheckBox("忽略變形");

		mKeywordDistributionTableModel = new KeywordDistributionTableModel();
		// Paints a no-result placeholder over the empty table after the normal painting.
		mKeywordDistribution = new JTable(mKeywordDistributionTableModel) {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				// データがない時のメッセージ表示
				if (this.getRowCount() == 0)
					Librarys.PaintNoResultPlaceHolder(this, g);
			}
		};
		JScrollPane mKeywordScrollPane = new JScrollPane(mKeywordDistribution);
		mKeywordDistribution.setFillsViewportHeight(true);

		Librarys.setColumnWidth(mKeywordDistribution, 0, 600);
		Librarys.setColumnWidth(mKeywordDistribution, 1, 75);
		Librarys.setColumnWidth(mKeywordDistribution, 2, 100);
		mKeywordDistribution.getColumnModel().getColumn(0).setCellRenderer(new KeywordDistributionRenderer());
		mKeywordDistribution.getColumnModel().getColumn(1).setCellRenderer(new RightAlignmentCell());
		mKeywordDistribution.getColumnModel().getColumn(2).setCellRenderer(new RightAlignmentCell());

		// リスナ類の登録
		mSearchTarget.addActionListener(e -> SearchActive());
		mSearchButton.addActionListener(e -> SearchActive());
		mKeywordDistribution.addMouseListener(new TableClick());

		JPanel pTop = new JPanel(new BorderLayout());
		JPanel top = new JPanel(new GridBagLayout());

		top.add(tSearchLabel, Librarys.makeGrid(0, 0, 1, 1, 0, 0));
		top.add(mSearchTarget, Librarys.makeGrid(1, 0, 2, 1, 0, 0));
		top.add(mSearchButton, Librarys.makeGrid(3, 0, 1, 1, 0, 0));
		top.add(new JPanel(), Librarys.makeGrid(0, 1, 1, 1, 0, 0));
		top.add(mIsCategoryEnable, Librarys.makeGrid(1, 1, 1, 1, 0, 0));
		top.add(mIsStopWordEnable, Librarys.makeGrid(2, 1, 1, 1, 0, 0));
		top.add(mIsEngMorphEnable, Librarys.makeGrid(3, 1, 1, 1, 0, 0));

		pTop.add(top, BorderLayout.WEST);
		mPanel.add(pTop, BorderLayout.NORTH);
		mPanel.add(mKeywordScrollPane, BorderLayout.CENTER);

	}

	class TableClick extends MouseAdapter {
		/**
		 * 行がダブルクリックされたとき、そのファイルを検索語付きでファイルビューアに表示します。
		 * 
		 * @param me
		 */
		public void mousePressed(MouseEvent me) {
			// ダブルクリックしたとき
			if (me.getClickCount() == 2) {
				JTable table = (JTable) me.getSource();
				Point p = me.getPoint();
				// rowAtPoint returns a view index that is used directly as a list index, so it
				// matches the data only while the view is neither sorted nor filtered.
				int row = table.rowAtPoint(p);
				if (row < 0) {
					return;
				}

				File seg = mKeywordDistributionDataList.get(row).getSourceFile();
				File source = MainFrame.mCorpusFrame.getSourceFile(seg);
				MainFrame.mFileViewer.setFile(seg, source);
				String s = mKeywordDistributionDataList.get(row).getSearchTarget();
				// Drops a bracketed suffix before the text is highlighted, so "apple[n]" becomes
				// "apple".
				if (s.contains("[")) {
					s = s.substring(0, s.indexOf("["));
				}
				MainFrame.mFileViewer.setSearchTarget(s, false, mIsEngMorphEnable.isSelected());
				MainFrame.setRightTabView(3);

			}

		}
	}

	/**
	 * 分散図の検索をかけます。
	 */
	private void SearchActive() {
		String searchText = mSearchTarget.getText().trim();
		if (searchText.isEmpty()) {
			Librarys.errorMessageBox(mPanel, "請輸入搜尋目標", "錯誤");
		} else {
			boolean isStopWordEnable = mIsStopWordEnable.isSelected();
			boolean isCategoryEnable = mIsCategoryEnable.isSelected();
			boolean isEngMorphEnable = mIsEngMorphEnable.isSelected();

			if (searchText.contains("原搜尋詞：")) {
				// Recovers the typed phrases from a header-style query, so "X [原搜尋詞：apple pear ]"
				// becomes "apple pear". The field is rewritten only when categories are off.
				searchText = searchText.split("原搜尋詞：")[1].split("]")[0].trim();
				if (!isCategoryEnable) {
					mSearchTarget.setText(searchText);
				}
			}
			ArrayList<ArrayList<String>> searchTextParse = Librarys.splitSearchWords(searchText);
			ArrayList<String> searchTargets = new ArrayList<>();
			HashSet<String> oriTargets = new HashSet<>();
			// The phrases as typed; they are used below to tell whether category expansion changed
			// the targets.
			searchTextParse.forEach(t -> oriTargets.add(String.join(" ", t)));
			for (ArrayList<String> tagList : searchTextParse) {

				// タグの文字列抽出
				String searchTxt = String.join(" ", tagList);

				// カテゴリ利用をしているとき
				if (isCategoryEnable) {
					// A null category name means the phrase is searched as plain text.
					String catTag = KeywordDistributionData.getCategoryName(searchTxt);
					if (catTag != null) {
						// そのカテゴリの語句を追加する
						searchTargets.addAll(MainFrame.mCategoryList.getCategoryByName(catTag).getCategoryWordStringArrayList());
					} else {
						searchTargets.add(searchTxt);
					}
				} else { // カテゴリを使わない場合
					// The stop-word filter applies only without categories, and it drops the whole
					// phrase if any of its tokens is a stop word.
					if (isStopWordEnable && isIncludeStopWords(searchTxt))
						continue;
					searchTargets.add(searchTxt);
				}
			}
			// 登録されているかつ同類詞であるときヘッダー表示用
			if (isCategoryEnable && !searchText.contains("原搜尋詞：")) {
				boolean same = true;
				for (String target : searchTargets) {
					// same stays true only if every expanded target was also typed.
					if (!oriTargets.contains(target)) {
						same = false;
					}
				}
				if (!same) {
					HashSet<String> tagTarget = new HashSet<>();
					oriTargets.forEach(t -> {
						String tag = KeywordDistributionData.getCategoryName(t);
						if (tag != null) {
							tagTarget.add(tag);
						} else {
							tagTarget.add(t);
						}
					});
					StringBuilder targetString = new StringBuilder();
					StringBuilder oriString = new StringBuilder();
					for (String t : tagTarget) {
						targetString.append(t).append(" ");
					}
					for (String t : oriTargets) {
						oriString.append(t).append(" ");
					}
					mSearchTarget.setText(String.format("%s [原搜尋詞：%s]", targetString.toString(), oriString.toString()));

				}
			}
			/* データの抽出をします。 */
			// 分散図リストの初期化
			mKeywordDistributionDataList.clear();
			// 現在のコーパスのファイルリストを取得
			ArrayList<String> sFileList = MainFrame.mCorpusFrame.getSegFileList();

			// Stays empty unless the morph option is on, so get(file) below returns null in that
			// case.
			LinkedHashMap<String, String[]> contentsIgnoreMorph = new LinkedHashMap<>();

			if (isEngMorphEnable) {
				LinkedHashMap<String, String> morphMap = MainFrame.mEngSameWordDiffTense.getEngMorphMapKeyByMorph();

				for (String file : sFileList) {
					String sRawContent = Librarys.getFileToString(file);
					String[] sContent = Librarys.getSegmentWords(sRawContent, 0)[0];
					for (int i = 0; i < sContent.length; i++) {
						// Each token found in the morph map is replaced by its mapped form, so
						// word forms that map to the same value compare equal.
						if (morphMap.get(sContent[i]) != null) {
							sContent[i] = morphMap.get(sContent[i]);
						}
					}
					contentsIgnoreMorph.put(file, sContent);
				}
				// Targets are mapped the same way, so they match the mapped file contents.
				for (int i = 0; i < searchTargets.size(); i++) {
					String[] targetArr = searchTargets.get(i).split(" ");
					for (int j = 0; j < targetArr.length; j++) {
						if (morphMap.get(targetArr[j]) != null) {
							targetArr[j] = morphMap.get(targetArr[j]);
						}
					}
					searchTargets.set(i, String.join(" ", targetArr));
				}
			}
			for (String file : sFileList) {
				KeywordDistributionData data = new KeywordDistributionData(file, searchTargets,
						contentsIgnoreMorph.get(file), isCategoryEnable);
				// データが空なら追加しない
				if (data.getWordAppearNums() > 0) {
					mKeywordDistributionDataList.add(data);
				}
			}
			// The legend is built from the targets after any category expansion and morph mapping.
			makeColorHeader(searchTargets);
			mKeywordDistributionTableModel.setKeywordDistributionList(mKeywordDistributionDataList);
			mKeywordDistributionTableModel.fireTableDataChanged();
			mKeywordDistribution.repaint();
		}

	}

	/**
	 * 色分けヘッダーを追加する
	 * 
	 * @param searchTargets 検索語句
	 */
	private void makeColorHeader(ArrayList<String> searchTargets) {
		HashSet<String> hTarget = null;
		// カテゴリ使用時にはカテゴリ名でまとめる
		if (mIsCategoryEnable.isSelected()) {
			// 重複を防止するためのものです。
			hTarget = new HashSet<>();
			for (String sTarget : searchTargets) {
				String catWord = KeywordDistributionData.getCategoryName(sTarget);

				// In category mode all of a category's words collapse into one "[name]" entry. The
				// HashSet's iteration order then sets the legend order and the colors.
				String key = (catWord == null) ? sTarget : String.format("[%s]", catWord);
				hTarget.add(key);
			}
		}

		// ターゲットの単語群
		ArrayList<String> targetSet = new ArrayList<>((hTarget == null) ? searchTargets : hTarget);
		// The rows colour each keyword by its place in this legend.
		mLegend = targetSet;
		// カラーコード示すヘッダー作成
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < targetSet.size(); i++) {
			// Colors repeat once there are more targets than palette entries: target i uses entry
			// i mod the palette length.
			Color c = KeywordView.defaultColor[i % KeywordView.defaultColor.length];
			String colorStr = "color: rgb(" + c.getRed() + ", " + c.getGreen() + ", " + c.getBlue() + ")";

			str.append("<span style='").append(colorStr).append("'>").append(targetSet.get(i)).append("</span> ");
		}

		JTableHeader th = mKeywordDistribution.getTableHeader();
		String s = "<html><p style = \"padding-top:-1\"><span>分布圖：</span>" + str + "</p></html>";
		// The legend replaces column 0's header text, and the repaint makes it show at once.
		th.getColumnModel().getColumn(0).setHeaderValue(s);
		th.repaint();
	}

	private boolean isIncludeStopWords(String s) {
		// A phrase is split on single spaces, and it counts as a stop-word phrase if any token is
		// a stop word.
		String[] list = s.split(" ");
		for (String ss : list) {
			if (isInStopWords(ss))
				return true;
		}
		return false;
	}

	/**
	 * ストップワードかどうかの判定です。
	 * 
	 * @param s
	 * @return
	 */
	private boolean isInStopWords(String s) {
		// Only enabled stop words count, as in the other tabs.
		return MainFrame.mStopWords.isExist(s);
	}
}

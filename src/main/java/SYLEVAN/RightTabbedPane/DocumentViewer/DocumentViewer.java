/*
 * Shows a text file as HTML in a read-only pane and searches it for word groups, highlighting
 * every hit and marking the current one in a second colour. setFile loads the text once into
 * sOrginalContent, and each search or redraw rebuilds sContent from it, which showFile renders
 * under the source file's name. searchAcivate counts the hits and writes "n/total" into the state
 * label, and a change of that label's text runs StatesChange, which highlights the hits, finds the
 * current one and scrolls to it. The previous and next buttons and setSearchIndex only move
 * nNowCount and rewrite the label.
 */
package SYLEVAN.RightTabbedPane.DocumentViewer;

import SYLEVAN.SylevanMain;
import SYLEVAN.SylevanObject.JSylevanButton;
import SYLEVAN.Librarys;
import SYLEVAN.MainFrame;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;

public class DocumentViewer {
	JPanel mPanel;
	JTextField mSearchTarget;
	JLabel mStateDisplay;
	JTextPane mFileViewer;
	JScrollPane spFileViewer;
	private JCheckBox mEngMorphCheckBox;
	File mSeg, mSource;
	String sTarget, sContent, sOrginalContent;
	/**
	 * nNowCount is the zero-based current hit and nTotal the hit count, and -1 in both marks that
	 * no search is shown. mPos is the estimated offset of the current hit in the rendered text,
	 * used for scrolling.
	 */
	int nTotal, nNowCount = -1, mPos = -1;
	/**
	 * Hex RGB values written after # in font tags: every hit gets the normal background, and the
	 * current hit gets the tagged one.
	 */
	final String sColorNormalFg = "FFFFFF", sColorNormalBg = "0066FF", sColorTaggedBg = "800000";

	public DocumentViewer(JPanel panel) {
		if (SylevanMain.verboseLog) {
			System.err.println("[INFO] [DocumentViewer] initializing.");
		}
		mPanel = panel;
		mPanel.setLayout(new BorderLayout());
		makeGUI();
	}

	public void makeGUI() {
		mSearchTarget = new JTextField();
		JSylevanButton mSearch = new JSylevanButton("搜尋");
		JSylevanButton mReset = new JSylevanButton("清除");
		JSylevanButton mPrevious = new JSylevanButton("<");
		JSylevanButton mNext = new JSylevanButton(">");
		mStateDisplay = new JLabel("-/-");
		mEngMorphCheckBox = new JCheckBox("忽略變形");
		mStateDisplay.setHorizontalAlignment(SwingConstants.CENTER);
		// The label's text drives redrawing: a change fires StatesChange, so setting the label is
		// how a new current hit gets shown.
		mStateDisplay.addPropertyChangeListener(new StatesChange());
		mFileViewer = new JTextPane();
		mFileViewer.setContentType("text/html; charset=Utf-8");
		mFileViewer.setEditable(false);
		DefaultCaret dc = (DefaultCaret) mFileViewer.getCaret();
		// With NEVER_UPDATE the caret does not follow text changes, and scrolling is left to
		// setVerticalView.
		dc.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
		spFileViewer = new JScrollPane(mFileViewer);

		mSearchTarget.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				searchAcivate();
			}
		});
		mSearch.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				searchAcivate();
			}
		});
		mReset.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Before a file is shown, or after clear(), there is nothing to reset.
				if (mSeg == null) {
					return;
				}
				clearSearch();
				// setFile rereads the text and clears the search again, restoring the unmarked
				// file.
				setFile(mSeg, mSource);
			}
		});
		mPrevious.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (nNowCount == -1 || nTotal <= 0) {
					return;
				}
				// Steps back with wrap-around: with 5 hits, 0 becomes (0+5-1)%5 = 4, shown as 5/5,
				// and the label change redraws.
				nNowCount = (nNowCount + nTotal - 1) % nTotal;
				mStateDisplay.setText((nNowCount + 1) + "/" + nTotal);
			}
		});
		mNext.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (nNowCount == -1 || nTotal <= 0) {
					return;
				}
				// Steps forward with wrap-around: with 5 hits, 4 becomes (4+5+1)%5 = 0, shown as
				// 1/5.
				nNowCount = (nNowCount + nTotal + 1) % nTotal;
				mStateDisplay.setText((nNowCount + 1) + "/" + nTotal);
			}
		});

		JPanel pTop = new JPanel(new GridBagLayout());
		JPanel pSearchRight = new JPanel(new GridLayout(0, 2));
		pSearchRight.add(mSearch);
		pSearchRight.add(mReset);
		JPanel pPreNext = new JPanel(new GridLayout(0, 3));
		pPreNext.add(mPrevious);
		pPreNext.add(mNext);
		pPreNext.add(mStateDisplay);
		pTop.add(mSearchTarget, Librarys.makeGrid(0, 0, 1, 1, 1, 0));
		pTop.add(mEngMorphCheckBox, Librarys.makeGrid(1, 0, 1, 1, 0, 0));
		pTop.add(pSearchRight, Librarys.makeGrid(2, 0, 1, 1, 0, 0));
		pTop.add(pPreNext, Librarys.makeGrid(3, 0, 1, 1, 0, 0));
		mPanel.add(pTop, BorderLayout.NORTH);
		mPanel.add(spFileViewer, BorderLayout.CENTER);
	}

	public void clear() {
		mSeg = null;
		mSource = null;
		sOrginalContent = "";
		sContent = "";
		mSearchTarget.setText("");
		// The search is dropped first, so the label change redraws nothing.
		sTarget = null;
		nNowCount = -1;
		nTotal = -1;
		mStateDisplay.setText("-/-");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				mFileViewer.setText("");
			}
		});
	}

	private void clearSearch() {
		mSearchTarget.setText("");
		nNowCount = -1;
		nTotal = -1;
		// The unmarked text comes back, but sTarget is kept, so the label change still runs
		// StatesChange, which sees nNowCount -1 and only redraws.
		sContent = sOrginalContent;
		mStateDisplay.setText("-/-");
		showFile();
	}

	public void setFile(File seg, File source) {
		mSeg = seg;
		mSource = source;
		// The padding spaces and the spaces around each <br> let hitPattern, which needs a space
		// on both sides, match words at the start, at the end and at each line edge.
		sContent = " " + Librarys.getFileToString(mSeg) + " ";
		sContent = sContent.replace("\r", "").replace("\n", " <br> ");
		sOrginalContent = sContent;
		clearSearch();
		showFile();
	}

	public void setSearchTarget(String s) {
		setSearchTarget(s, true);
	}

	public void setSearchTarget(String s, boolean isGrouped) {
		s = s.trim();
		// Grouped text is wrapped in double quotes, and how quotes shape the groups is up to
		// Librarys.splitSearchWords.
		mSearchTarget.setText(isGrouped ? "\"" + s + "\"" : s);
		searchAcivate();
	}

	public void setSearchTarget(String s, boolean isGrouped, boolean isEngMorphEnable) {
		mEngMorphCheckBox.setSelected(isEngMorphEnable);
		setSearchTarget(s, isGrouped);
	}

	/**
	 * i is the zero-based hit number, shown one higher in the label, and the label change redraws
	 * with that hit current.
	 */
	public void setSearchIndex(int i) {
		nNowCount = i;
		mStateDisplay.setText((nNowCount + 1) + "/" + nTotal);
	}

	public void showFile() {
		mFileViewer.setText(getTitle() + sContent);
		setVerticalView();
	}

	/**
	 * Set vertical scroll position.
	 */
	private void setVerticalView() {
		// With no search (-1) or the first hit (0) the view jumps to the top, and only for 0 and
		// above does it go on to scroll to mPos.
		if (nNowCount <= 0) {
			spFileViewer.getVerticalScrollBar().setValue(0);
			if (nNowCount < 0) {
				return;
			}
		}
		// This runs after pending events, once the new text is in place; the spot 20 positions
		// past mPos is brought into view, and an offset past the end scrolls to the pane's height
		// instead.
		SwingUtilities.invokeLater(() -> {
			try {
				if (mPos < 0) {
					mPos = 0;
				}
				Rectangle rect = mFileViewer.modelToView(mPos + 20);
				mFileViewer.scrollRectToVisible(rect);
			} catch (BadLocationException e) {
				spFileViewer.getVerticalScrollBar().setValue(mFileViewer.getHeight());
			}
		});

	}

	private String getTitle() {
		// clear() nulls mSource, and then there is no title.
		if (mSource == null) {
			return "";
		}
		return "<font size=\"24\"><b>" + mSource.getName() + "</b></font><br> ";
	}

	private String clipSpace(String s) {
		return " " + s + " ";
	}

	/**
	 * Matches the phrase, taken literally, after a space and before one that it leaves in place,
	 * so two neighbouring hits share the space between them.
	 */
	private Pattern hitPattern(String s) {
		// E.g. for "big dog" the pattern finds " big dog" only when a space follows, so "big dogs"
		// is no hit.
		return Pattern.compile(Pattern.quote(" " + s) + "(?= )");
	}

	/**
	 * Wraps every hit of the phrase in content in the normal highlight colours.
	 */
	private String highlight(String content, String s) {
		// The hit's leading space is put back and its trailing space was never consumed;
		// quoteReplacement keeps a $ or \ in the phrase from being read as a group reference.
		return hitPattern(s).matcher(content).replaceAll(Matcher.quoteReplacement(" " + setColorTag(s, sColorNormalFg, sColorNormalBg)));
	}

	private String setColorTag(String s, String foreground, String background) {
		return "<font color=\"#" + foreground + "\" bgcolor=\"#" + background + "\">" + s + "</font>";
	}

	/**
	 * Returns the start of occurrence number n+2, counting from one: each pass searches just past
	 * the last find, so n = -1 gives the first occurrence and n = 0 the second.
	 */
	private int searchIndex(int n, String s) {
		int sum = -1;
		for (int i = 0; i < n + 2; i++) {
			sum = sContent.indexOf(s, sum + 1);
		}
		return sum;
	}

	public void searchAcivate() {
		ArrayList<ArrayList<String>> targets;
		sTarget = mSearchTarget.getText().trim();
		// An empty box keeps the previous search and its highlights.
		if (sTarget.equals("")) {
			return;
		}
		targets = Librarys.splitSearchWords(sTarget);
		if (mEngMorphCheckBox.isSelected()) {
			targets = getMorphGroups(targets);
		}
		nTotal = 0;
		// Hits are counted as StatesChange highlights them, group after group, so a phrase inside
		// an earlier group's hit is not counted again.
		String highlighted = sOrginalContent;
		for (ArrayList<String> target : targets) {
			String targetStr = String.join(" ", target);
			// A repeated group counts nothing here, because its words are already wrapped in tags.
			nTotal += (int) hitPattern(targetStr).matcher(highlighted).results().count();
			highlighted = highlight(highlighted, targetStr);
		}
		nNowCount = 0;
		spFileViewer.getVerticalScrollBar().setValue(0);
		// With no hit the label shows -/-, and StatesChange then resets both counters to -1 and
		// shows the plain text.
		String state = (nTotal > 0) ? (nNowCount + 1) + "/" + nTotal : "-/-";
		// The same label text fires no change, so the new search is drawn directly.
		if (state.equals(mStateDisplay.getText())) {
			new StatesChange().propertyChange(null);
		}
		mStateDisplay.setText(state);
	}

	/**
	 * Replaces each word of each group with the list of its forms, found through morphMap (form to
	 * key) and lemmaMap (key to forms), and words with no entry stay as themselves. Each group
	 * then expands into all combinations of those forms, and the combinations of every group are
	 * returned in order in one flat list.
	 */
	private ArrayList<ArrayList<String>> getMorphGroups(ArrayList<ArrayList<String>> targets) {
		LinkedHashMap<String, String> morphMap = MainFrame.mEngSameWordDiffTense.getEngMorphMapKeyByMorph();
		LinkedHashMap<String, ArrayList<String>> lemmaMap = MainFrame.mEngSameWordDiffTense.getEngMorphMap();
		ArrayList<ArrayList<ArrayList<String>>> lemmaList = new ArrayList<>();
		ArrayList<ArrayList<String>> morphList = new ArrayList<>();
		for (ArrayList<String> group : targets) {
			ArrayList<ArrayList<String>> tmp = new ArrayList<>();
			for (String word : group) {
				if (morphMap.get(word) != null) {
					tmp.add(lemmaMap.get(morphMap.get(word)));
				} else {
					tmp.add(new ArrayList<>(Collections.singletonList(word)));
				}
			}
			lemmaList.add(tmp);
		}
		for (ArrayList<ArrayList<String>> collection : lemmaList) {
			String[][] array = new String[collection.size()][];
			for (int i = 0; i < collection.size(); i++) {
				ArrayList<String> row = collection.get(i);
				array[i] = row.toArray(new String[0]);
			}

			// Enumerate every combination of the word variants (mixed-radix counter)
			long[] div = new long[array.length];
			long total = 1;
			// div[i] is the product of the list sizes after i: sizes [2,3] give div [3,1] and
			// total 6, and combo 4 picks digits (4/3)%2 = 1 and (4/1)%3 = 1.
			for (int i = array.length - 1; i >= 0; i--) {
				div[i] = total;
				total *= array[i].length;
				// A product of zero or below, from an empty form list or from an overflow that
				// wraps negative, stops the expansion.
				if (total <= 0) {
					throw new IllegalStateException("Overflow or empty sublist");
				}
			}
			for (long combo = 0; combo < total; combo++) {
				ArrayList<String> finalTmpColList = new ArrayList<>();
				for (int i = 0; i < array.length; i++) {
					int digit = (int) ((combo / div[i]) % array[i].length);
					finalTmpColList.add(array[i][digit]);
				}
				morphList.add(finalTmpColList);
			}
		}
		return morphList;
	}


	class StatesChange implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (sTarget == null) {
				return;
			}
			ArrayList<ArrayList<String>> targets = Librarys.splitSearchWords(sTarget);
			if (mEngMorphCheckBox.isSelected()) {
				targets = getMorphGroups(targets);
			}
			// A repeated group has no hits of its own, so the walk below visits each hit once.
			targets = new ArrayList<>(new LinkedHashSet<>(targets));
			// A hitless or cleared search shows the unmarked text.
			if (nNowCount < 0 || nTotal <= 0) {
				nNowCount = -1;
				nTotal = -1;
				sContent = sOrginalContent;
				showFile();
				return;
			}
			sContent = sOrginalContent;
			for (ArrayList<String> target : targets) {
				sContent = highlight(sContent, String.join(" ", target));
			}
			// After each pass stop holds the start of the earliest next hit, and targetIndexes[i]
			// counts the hits of group i already passed.
			int stop = -1, index = 0;
			int[] targetIndexes = new int[targets.size()];
			// Walk the occurrences in document order until the current one is reached
			while (index <= nNowCount) {
				int match = Integer.MAX_VALUE;
				int targetIndex = targets.size();
				// Each group offers its next unvisited hit, found as the marked phrase with a
				// space on each side, and the earliest wins. E.g. group A at 10 and 50, B at 30
				// and nNowCount 1: pass one takes A at 10, pass two takes B at 30, so stop is 30.
				for (int i = 0; i < targets.size(); i++) {
					ArrayList<String> target = targets.get(i);
					String targetStr = String.join(" ", target);
					int search = searchIndex(targetIndexes[i] - 1, clipSpace(setColorTag(targetStr, sColorNormalFg, sColorNormalBg)));
					if (search < 0) {
						search = Integer.MAX_VALUE;
					}
					int tmp = stop = Math.min(search, match);
					if (tmp != match) {
						match = tmp;
						targetIndex = i;
					}
				}
				if (targetIndex != targets.size()) {
					targetIndexes[targetIndex] += 1;
					index += 1;
				}
			}
			if (stop < 0) {
				return;
			}
			// Turning tags into double spaces makes " <font ...>cat</font> sat" into "   cat
			// sat", whose second piece on double spaces is " cat", the phrase with its leading
			// space.
			String currentTarget = sContent.substring(stop).replaceAll("(?s)<[^>]*>(\\s*<[^>]*>)*", "  ").split("  ")[1];
			String sForward = sContent.substring(0, stop);
			// Because of that leading space the re-marked hit is one character longer than the old
			// one, so the -1 makes sBackward start right after the old hit's trailing space.
			String sBackward = sContent.substring(stop + clipSpace(setColorTag(currentTarget, sColorNormalFg, sColorTaggedBg)).length() - 1);
			sContent = sForward + clipSpace(setColorTag(currentTarget, sColorNormalFg, sColorTaggedBg)) + sBackward;
			// Each run of tags counts as one character, so this length approximates the hit's
			// offset in the rendered text for setVerticalView.
			mPos = sForward.replaceAll("(?s)<[^>]*>(\\s*<[^>]*>)*", " ").length();
			showFile();
		}
	}
}

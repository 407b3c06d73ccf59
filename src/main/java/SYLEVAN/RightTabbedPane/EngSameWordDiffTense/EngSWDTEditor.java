/*
 * Provides the dialog for creating or editing one named group of word forms. setEditCategory loads
 * an existing group or clears the fields for a new one, and show() then displays the dialog.
 * Focus-loss listeners on the name field and the text area validate the input, set two
 * completeness flags and write a message to the status label. The finish button passes the old
 * name, the new name and the raw text to applyEditing only when both flags are set. The text area
 * also accepts dropped strings and appends them on a new line.
 */
package SYLEVAN.RightTabbedPane.EngSameWordDiffTense;

import SYLEVAN.SylevanObject.JSylevanButton;
import SYLEVAN.Librarys;
import SYLEVAN.MainFrame;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.TransferHandler;

public class EngSWDTEditor {
	private JDialog editorDialog;
	private JTextField tbGroupName;
	private JTextArea taEditArea;
	private JScrollPane scrollPane;
	private JSylevanButton btnSubmitChange, btnCancel;
	private JLabel stateDisplay;
	private JLabel nameLabel, wordLabel;
	private final EngSameWordDiffTense engSameWordDiffTense;
	/**
	 * Written by the focus listeners and preset by setEditCategory; applyChange does nothing
	 * unless both are true.
	 */
	private boolean isNameComplete;
	private boolean isWordsComplete;
	private boolean isEditing;
	/**
	 * Name of the group being edited, or "" for a new group; passed to containsWord so the group's
	 * own words are not reported as conflicts.
	 */
	private String editingName;

	/**
	 * initUI must run first: makeUI and addListener use the components it creates, and would hit
	 * null fields otherwise.
	 */
	EngSWDTEditor(EngSameWordDiffTense engSameWordDiffTense) {
		this.engSameWordDiffTense = engSameWordDiffTense;
		this.isNameComplete = false;
		this.isWordsComplete = false;
		initUI();
		makeUI();
		addListener();
	}
	private void initUI() {
		editorDialog = new JDialog(MainFrame.mFrame, "編輯英文變形組合");
		tbGroupName = new JTextField();
		taEditArea = new JTextArea();
		btnSubmitChange = new JSylevanButton("完成");
		btnCancel = new JSylevanButton("取消");
		stateDisplay = new JLabel("  ");
		nameLabel = new JLabel("  類別標籤");
		wordLabel = new JLabel("  英文變形組合");
		scrollPane = new JScrollPane(taEditArea);
	}
	private void makeUI() {
		// loadFont is split on ';' into family and size, so "Serif;12" gives a bold 14-point
		// status font.
		String[] font = engSameWordDiffTense.loadFont().split(";");
		JPanel mPanel = new JPanel(new GridBagLayout());
		mPanel.add(nameLabel,   Librarys.makeGrid(0, 0, 1, 1, 1.0, 0.0));
		mPanel.add(tbGroupName, Librarys.makeGrid(1, 0, 5, 1, 20.0, 1.0));
		mPanel.add(btnSubmitChange,    Librarys.makeGrid(6, 0, 1, 1, 1.0, 0.0));
		mPanel.add(wordLabel,  Librarys.makeGrid(0, 1, 1, 1, 1.0, 1.0));
		mPanel.add(stateDisplay,   Librarys.makeGrid(1, 1, 5, 1, 20.0, 1.0));
		mPanel.add(btnCancel,  Librarys.makeGrid(6, 1, 1, 1, 1.0, 1.0));
		mPanel.add(scrollPane, Librarys.makeGrid(0, 3, 7, 100, 1.0, 100.0));

		stateDisplay.setFont(new Font(font[0], Font.BOLD, Integer.parseInt(font[1])+2));

		editorDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		editorDialog.setSize(400, 500);
		editorDialog.setIconImage(Librarys.getMainIcon());
		editorDialog.setLocationRelativeTo(null);
		editorDialog.add(mPanel);
		editorDialog.setAlwaysOnTop(true);
		// The dialog starts hidden; show() makes it visible.
		hide();
	}
	private void addListener() {
		taEditArea.setTransferHandler(new TextAreaTransferHandler());
		tbGroupName.addFocusListener(new NameCheckListener());
		taEditArea.addFocusListener(new EditorCheckListener());
		// Pressing Enter moves focus out of the name field, which runs the name check without
		// using the mouse.
		tbGroupName.addActionListener(e -> btnCancel.transferFocus());
		editorDialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				engSameWordDiffTense.uiSwitch(true);
			}
		});
		btnCancel.addActionListener(e -> hide());
		btnSubmitChange.addActionListener(e -> applyChange());
	}

	/**
	 * The flags reflect the last focus-loss check, so text changed without leaving its field has
	 * not been revalidated.
	 */
	private void applyChange() {
		if(!isNameComplete || !isWordsComplete)
			return;
		engSameWordDiffTense.applyEditing(editingName, tbGroupName.getText(), taEditArea.getText());
		hide();
	}

	public void show() {
		editorDialog.setVisible(true);
		stateDisplay.setText("  ");
		// Putting focus in the name field first means leaving it always triggers a name check.
		tbGroupName.grabFocus();
	}
	public void hide(){ editorDialog.setVisible(false); }
	/**
	 * When editing, both flags start true because the loaded group is taken as valid; each word is
	 * followed by a newline, so [a, b] becomes "a\nb\n".
	 */
	public void setEditCategory(String name, ArrayList<?> words, boolean isEditing) {
		this.isEditing = isEditing;
		if(isEditing) {
			isNameComplete = true;
			isWordsComplete = true;
			editingName = name;
			tbGroupName.setText(name);
			StringBuilder wordSet = new StringBuilder();
			words.forEach(word -> wordSet.append(word).append("\n"));
			taEditArea.setText(wordSet.toString());
		}else{
			// A new group starts unchecked, whatever an earlier edit left.
			isNameComplete = false;
			isWordsComplete = false;
			editingName = "";
			tbGroupName.setText("");
			taEditArea.setText("");
		}
	}

	class NameCheckListener extends FocusAdapter {
		@Override
		public void focusLost(FocusEvent e) {
			String name = tbGroupName.getText().trim();
			// The trimmed name is written back, so the name that is checked and later submitted
			// has no surrounding spaces.
			tbGroupName.setText(name);
			isNameComplete = false;
			// The old message is cleared only if the words are valid, so a pending word error
			// stays visible unless a name error replaces it.
			if(isWordsComplete)
				stateDisplay.setText("  ");
			stateDisplay.setForeground(Color.RED);
			// Checks run in order: empty, already a group key (allowed only when it is the edited
			// group's own name), then used as a word in another group; only a name passing all
			// three sets the flag.
			if(name.isEmpty())
				stateDisplay.setText("  標籤名稱不應為空");
			else if(engSameWordDiffTense.isKey(name) && !(isEditing && name.equals(editingName)))
				stateDisplay.setText("  標籤名稱已存在");
			else if(engSameWordDiffTense.containsWord(name, editingName)) {
				stateDisplay.setForeground(new Color(128, 32, 0));
				stateDisplay.setText("  標籤名稱已存在於其他群組中");
			}else
				isNameComplete = true;
		}
	}
	class EditorCheckListener extends FocusAdapter {
		@Override
		public void focusLost(FocusEvent e) {
			String words =  taEditArea.getText().trim();
			taEditArea.setText(words);
			// Each line is one word, and every line is checked against the other groups; only the
			// first conflicting word is reported.
			ArrayList<String> list = new ArrayList<>(Arrays.asList(words.split("\n")));
			ArrayList<String> conflict = new ArrayList<>();
			for(String word :list){
				if(engSameWordDiffTense.containsWord(word, editingName))
					conflict.add(word);
			}
			isWordsComplete = false;
			if(isNameComplete)
				stateDisplay.setText("  ");
			stateDisplay.setForeground(Color.RED);

			// An empty group is never complete. Its message is shown only when the name is valid,
			// so it never replaces a name error.
			if(words.replace("\n", "").isEmpty()) {
				if(isNameComplete)
					stateDisplay.setText("  群組不應為空");
			} else if(conflict.size()>0)
				stateDisplay.setText("  "+conflict.get(0)+" 已存在其他群組");
			else
				isWordsComplete = true;

		}
	}

	/**
	 * Accepts only drops of string data, so canImport rejects non-drop imports. Exports only the
	 * selected text, as a copy.
	 */
	class TextAreaTransferHandler extends TransferHandler {
		private String dragedData = "";
		public TextAreaTransferHandler() { }

		@Override
		public boolean canImport(TransferHandler.TransferSupport sup) {
			if (!sup.isDrop())
				return false;
			if (!sup.isDataFlavorSupported(DataFlavor.stringFlavor))
				return false;
			return true;
		}

		@Override
		public boolean importData(TransferHandler.TransferSupport sup) {
			try {
				Transferable transferable = sup.getTransferable();
				dragedData = (String)transferable.getTransferData(DataFlavor.stringFlavor);
			} catch(UnsupportedFlavorException e) {
				return false;
			} catch(IOException e) {
				return false;
			}
			// data dragged from the term frequency table starts with a header line, which is skipped;
			// the dropped words start on a line of their own
			int firstLinelength = dragedData.indexOf('\n');
			// A newline is added when needed so the dropped words start on their own line: "a"
			// plus a drop of "b" gives "a\nb".
			String words = taEditArea.getText();
			if(!words.isEmpty() && !words.endsWith("\n"))
				words += "\n";
			// When the data has no newline, firstLinelength is -1 and the whole string is
			// appended.
			if(firstLinelength >= 0 && dragedData.substring(0, firstLinelength).contains("[TermFreqTable]"))
				taEditArea.setText(words + dragedData.substring(firstLinelength+1));
			else
				taEditArea.setText(words + dragedData);

			return true;
		}

		@Override
		public int getSourceActions(JComponent c) { return COPY; }
		@Override
		public Transferable createTransferable(JComponent c) {
			return new StringSelection(((JTextArea)c).getSelectedText());
		}
		@Override
		public void exportDone(JComponent c, Transferable t, int action) { }

	}
}

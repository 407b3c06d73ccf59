/*
 * Builds a Swing tab that charts how often chosen words occur across the values of one metadata
 * field of a corpus. It draws the result as a JFreeChart line chart, which can be exported as
 * tab-separated rows. readFreqFile must load the word → document ID → frequency table before any
 * run, and metaDataChanged fills the field chooser. On execute, the listener stores the chosen
 * field in currentChartMeta and rebuilds the value lists and value-to-index maps. It then picks
 * one of four dataset builders based on the morphology and category boxes; each sums per-document
 * counts into buckets by the document's field value and plots bucket i at x = i + 1, which
 * generateDomainAxis labels from the same sorted list.
 */
package SYLEVAN.LeftTabbedPane.WordTrend;

import SYLEVAN.SylevanMain;
import SYLEVAN.Librarys;
import SYLEVAN.MainFrame;
import SYLEVAN.RightTabbedPane.Category.Category.Category;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.FontUIResource;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.SymbolAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Holds the widgets, the loaded frequency table and the per-field value indexes; chart building
 * runs from the execute listener on the Swing event thread.
 */
public class WordTrend {
	//interface 
	private final JPanel mPanel;
	/**
	 * Center area whose only child is swapped for each new chart.
	 */
	private final JPanel displayPanel;
	
	private final JLabel mComboBoxLabel;
	private final JLabel mTextFieldLabel;
	
	private final JComboBox<String> metadataComboBox;
	/**
	 * Its selected index drives the category builders: 0 adds only the summed series, 1 only one
	 * series per member word, 2 both.
	 */
	private final JComboBox<String> categoryDisplayModeComboBox;
	
	private final JTextField targetWordField;
	
	private final JButton executeButton;
	private final JButton exportToCSVButton;
	private final JButton exportToImageButton;

	private final JCheckBox categoryCheckBox;
	private final JCheckBox ignoreNAValueCheckBox;
	/**
	 * When checked, execute uses the lemma builders, which add up every form listed for a head
	 * word.
	 */
	private final JCheckBox engMorphCheckBox;
	// 顯示圖表用
	private ChartPanel mChartPanel;
	
	// 前置作業用
	private ArrayList<String> metadataList;
	/**
	 * Words in file order as read by readFreqFile; a word on two lines appears twice here, while
	 * the map keeps only the later line.
	 */
	private ArrayList<String> wordList;
	
	private LinkedHashMap<String, ArrayList<String>> metadataToAllValueMap;					// metadata>>>metadataValueArrayList
	private LinkedHashMap<String, LinkedHashMap<String, Integer>> metadataToAllValueIndexMap;	// metadata>>>metadateValue>>>index.
	private LinkedHashMap<String, LinkedHashMap<Integer, Integer>> wordToDocIDToFreqMap;		// word>>>file ID>>>freq
	
	// manage Font for this Tab.
	private final Font mainFont = MainFrame.mMainFrame.loadFont();
	// metadata shown on the current chart's domain axis
	private String currentChartMeta;
	// for category display mode combobox
	private static final String[] categoryDisplayMode = {"顯示同類詞合併統計","顯示同類詞分別統計","兩種皆顯示"};
	
	/**
	 * Builds the widgets, wires listeners and lays them out into p, whose layout manager is
	 * replaced.
	 */
	public WordTrend(JPanel p)
	{
		if(SylevanMain.verboseLog) System.err.println("[INFO] [WordTrend] initializing.");
		mPanel = p;
		
		mComboBoxLabel = new JLabel("詮釋資料:");
		metadataComboBox = new JComboBox<>();
		
		mTextFieldLabel = new JLabel("詞:");
		targetWordField = new JTextField();
		executeButton = new JButton("執行");
		
		exportToCSVButton = new JButton("匯出成csv");
		exportToImageButton = new JButton("匯出成圖片");
		
		categoryCheckBox = new JCheckBox("啟用同類詞");
		categoryDisplayModeComboBox = new JComboBox<>(categoryDisplayMode);
		ignoreNAValueCheckBox = new JCheckBox("忽略空值");
		engMorphCheckBox = new JCheckBox("忽略變形");
		
		displayPanel = new JPanel(new BorderLayout());
		
		
		executeButton.addActionListener(new executeListener());
		// Stays disabled until the category box is ticked; categoryModeComboBoxListener keeps the
		// two in step.
		categoryDisplayModeComboBox.setEnabled(false);
		categoryCheckBox.addItemListener(new categoryModeComboBoxListener());
		exportToCSVButton.addActionListener(new OutputDataToCSVAdapter());
		
		layout();
		
		// Filling the field chooser is queued on the event thread, so it happens after the
		// constructor returns.
		try {SwingUtilities.invokeLater(this::metaDataChanged);}
		catch (NullPointerException ne) {ne.printStackTrace();}
	}
	
	/**
	 * Top area is a 2 by 3 grid: field chooser, word entry with the execute button, a blank cell;
	 * then the check boxes, the mode chooser and another blank. The chart fills the center and the
	 * CSV button sits bottom right.
	 */
	private void layout() {
		mPanel.setLayout(new BorderLayout());
		
		JPanel topp = new JPanel(new GridLayout(2,3));
		JPanel top1 = new JPanel(new BorderLayout());
		JPanel top2 = new JPanel(new BorderLayout());
		// With rows fixed at 1, GridLayout makes one column per component, so all three check
		// boxes share one row.
		JPanel top3 = new JPanel(new GridLayout(1,2));
		
		
		top1.add(mComboBoxLabel,BorderLayout.WEST);top1.add(metadataComboBox,BorderLayout.CENTER);
		top2.add(mTextFieldLabel,BorderLayout.WEST);top2.add(targetWordField,BorderLayout.CENTER);top2.add(executeButton,BorderLayout.EAST);
		top3.add(ignoreNAValueCheckBox);top3.add(categoryCheckBox);top3.add(engMorphCheckBox);
		
		topp.add(top1);topp.add(top2);topp.add(new JPanel()); //row 1
		topp.add(top3);topp.add(categoryDisplayModeComboBox);topp.add(new JPanel());	// row 2
		
		JPanel bottomp = new JPanel(new BorderLayout());
		JPanel bot1 = new JPanel(new GridLayout(1,2));
		
		bot1.add(exportToCSVButton);
		
		bottomp.add(bot1,BorderLayout.EAST);
		
		mPanel.add(topp,BorderLayout.NORTH);
		mPanel.add(displayPanel,BorderLayout.CENTER);
		mPanel.add(bottomp,BorderLayout.SOUTH);
	}
		
	/**
	 * Refills the chooser with the fixed first entry "文章" followed by the fields
	 * MainFrame.mMetadataField reports as enabled. getMetaValueList iterates this same list and
	 * calls keySet on each field's map from MainFrame.mCorpusFrame.mMetadata, so every entry here
	 * must have such a map.
	 */
	public void metaDataChanged() {
		metadataList = new ArrayList<>(Collections.singleton("文章"));
		if(MainFrame.mMetadataField != null) 
			metadataList.addAll(MainFrame.mMetadataField.getEnabledMetadataList());
		
		if(metadataList != null) {
			// Clearing first keeps repeated calls from duplicating entries.
			metadataComboBox.removeAllItems();
			for(String s:metadataList) 
				metadataComboBox.addItem(s);
		}
		
		// The list always holds the first entry, so the button is enabled whenever this runs.
		this.executeButton.setEnabled(metadataList != null && !metadataList.isEmpty());
		
	}
	
	//P.S.word>>>file ID>>>freq不能有 \t
	public void readFreqFile(String path) {
		// Each line is a word then tab-separated "docID freq" pairs; e.g. "cat\t3 2\t7 1" gives
		// cat → {3=2, 7=1}. Both collections are replaced, so a reload drops the previous table.
		wordList = new ArrayList<>(0);
		wordToDocIDToFreqMap = new LinkedHashMap<>();
		
		// On an I/O error the method returns quietly, keeping the lines read so far.
		try {
			BufferedReader mbr = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
			while(mbr.ready()) {
				String[] line = mbr.readLine().split("\t");
				String word = line[0];
				wordList.add(word);
				
				LinkedHashMap<Integer, Integer> temp = new LinkedHashMap<> ();
				for(int i=1;i<line.length;i++) {
					// First token is the document ID, second its frequency.
					String[] s = line[i].split(" ");
					// A non-numeric pair ends parsing of that line; pairs before it are kept and
					// the word is still stored.
					try {
						int docID = Integer.parseInt(s[0]);
						int freq = Integer.parseInt(s[1]);
						temp.put(docID, freq);
					} catch(NumberFormatException nfe) {
						nfe.printStackTrace();
						break;
					}
				}
				// A word seen again replaces its earlier map.
				wordToDocIDToFreqMap.put(word, temp);
			}
			mbr.close();
		} catch(IOException ie) {
		}
	}
	
	/**
	 * One series per word, named by the word and filled by getRegularData against the index map of
	 * currentChartMeta, so getMetaValueList must already have run.
	 */
	private XYSeriesCollection getdataset(String[] targetWords, boolean ignoreNAValue) {
		XYSeriesCollection result = new XYSeriesCollection();
		for(String targetWord:targetWords) {
			XYSeries tempData = new XYSeries(targetWord);
			tempData.setDescription(targetWord);
			LinkedHashMap<String, Integer> MetadataIndexMap = metadataToAllValueIndexMap.get(currentChartMeta);
			result.addSeries(getRegularData(targetWord, ignoreNAValue, tempData, MetadataIndexMap));
		}
		return result;
	}
	
	/**
	 * A word that is a category name becomes its members' summed counts and/or one series per
	 * member, as the mode chooser picks; any other word gets a plain series whose name carries its
	 * category, if it has one.
	 */
	private XYSeriesCollection getCategorydataset(String[] targetWords, boolean ignoreNAValue) {
		XYSeriesCollection result = new XYSeriesCollection();
		for(String targetWord:targetWords) {
			
			// tempData:series Explain >>> key word[category name]
			String series_CategoryName = MainFrame.mCategoryList.getCategoryNameByWord(targetWord);
			XYSeries tempData;
			if(series_CategoryName == null) {
				tempData = new XYSeries(targetWord);
				tempData.setDescription(targetWord);
			} else {
				// e.g. "apple" in category "fruit" is named "apple[fruit]".
				tempData = new XYSeries(targetWord+"["+series_CategoryName+"]");
				tempData.setDescription(targetWord+"["+series_CategoryName+"]");
			}
			// child series for 同類詞分別統計
			ArrayList<XYSeries> childSeries = new ArrayList<>();
			// metadata to index map.
			LinkedHashMap<String, Integer> MetadataIndexMap = metadataToAllValueIndexMap.get(currentChartMeta);
			// Category Mode ComboBox
			int categoryDisplay = categoryDisplayModeComboBox.getSelectedIndex();
			
			
			// A category name overrides the label set above and is renamed "[name]".
			if(MainFrame.mCategoryList.isCategory(targetWord)) {
				// 更新series名稱:目標詞
				tempData = new XYSeries("["+targetWord+"]");
				tempData.setDescription("["+targetWord+"]");
				
				// metaCount accumulates across all members for the merged series; childCount is
				// reset per member.
				int metaCount[] = new int [MetadataIndexMap.size()];
				
				for(String categoryWord : MainFrame.mCategoryList.getCategoryByName(targetWord).getCategoryWordStringArrayList()) {
					XYSeries child = new XYSeries(categoryWord+"["+targetWord+"]");
					child.setDescription(categoryWord+"["+targetWord+"]");
					int childCount[] = new int [MetadataIndexMap.size()];
					
					LinkedHashMap<Integer, Integer> wordFreqMap = wordToDocIDToFreqMap.get(categoryWord);
					// A member absent from the frequency table is skipped entirely, so it gets no
					// child series even in modes 1 and 2.
					if(wordFreqMap ==null)
						continue;
					for(int docID : new ArrayList<>(wordFreqMap.keySet())) {
						File file = MainFrame.mCorpusFrame.getSourceFileById(docID);
						// Document ID → source file → that file's value for the charted field,
						// which selects the bucket.
						String tempMetaValue = MainFrame.mCorpusFrame.mMetadata.get(currentChartMeta).get(file);
						try {
							metaCount[MetadataIndexMap.get(tempMetaValue)] += wordFreqMap.get(docID);
							childCount[MetadataIndexMap.get(tempMetaValue)] += wordFreqMap.get(docID);
						} catch(NullPointerException ne) {
							if(ignoreNAValue == false) {
								metaCount[MetadataIndexMap.get("")] += wordFreqMap.get(docID);
								childCount[MetadataIndexMap.get("")] += wordFreqMap.get(docID);
							}
						}		
					}
					
					//同類詞分別統計
					if(categoryDisplay != 0) {
						for(int i=0;i<childCount.length;i++) 
							child.add(i+1, childCount[i]);
						childSeries.add(child);
					}
				}
				
				// Bucket i goes to x = i + 1 because x = 0 is the blank first axis label.
				for(int i=0;i<metaCount.length;i++) 
					tempData.add(i+1, metaCount[i]);
				
				// 同類詞合併統計
				if(categoryDisplay != 1)
					result.addSeries(tempData);
				
				// 同類詞分別統計
				if(categoryDisplay != 0)
					for(XYSeries xys : childSeries)
						result.addSeries(xys);
				
			} else {
				// Not a category name: counted alone under the label built above.
				result.addSeries(getRegularData(targetWord, ignoreNAValue, tempData, MetadataIndexMap));
			}
		}		
		return result;
	}
	
	/**
	 * Labels come from the sorted value list, so label k sits at x = k, matching series points at
	 * x = i + 1. With N/A kept, ["", "2019", "2020"] gives [" ", "(N/A)", "2019", "2020"]; with
	 * N/A ignored, ["2019", "2020"] gives [" ", "2019", "2020"].
	 */
	private SymbolAxis generateDomainAxis(boolean ignoreNAValue) {
		ArrayList<String> valueList = metadataToAllValueMap.get(currentChartMeta);
		String[] meta = new String[valueList.size()+1];
		meta[0] = " ";
		if(ignoreNAValue == false)
			meta[1] = "(N/A)";
		for(int i = ignoreNAValue ? 0:1;i<valueList.size();i++)
			meta[i+1] = valueList.get(i);
			
		SymbolAxis domainAxis = new SymbolAxis(currentChartMeta,meta);
		// One tick per label; the range ends one unit past the last label.
		domainAxis.setTickUnit(new NumberTickUnit(1));
		domainAxis.setRange(0, meta.length);
		domainAxis.setLabelFont(mainFont);
		domainAxis.setTickLabelFont(mainFont);
		return domainAxis;
	}
	
	/**
	 * Rebuilds the value lists and value-to-index maps for every metadata entry on each run,
	 * because whether N/A is ignored changes the layout. When N/A is kept, "" always takes index 0
	 * and the real values follow in metaDomainComparator order.
	 */
	private void getMetaValueList(boolean ignoreNAValue) {
		metadataToAllValueMap = new LinkedHashMap<>();
		metadataToAllValueIndexMap = new LinkedHashMap<>();
		
		for (String meta : metadataList) {
			ArrayList<String> valueList = new ArrayList<>();
			LinkedHashMap<String, Integer> valueMap = new LinkedHashMap<>();
			// File → value map for this field; first-seen order sets the provisional indices
			// before the sort.
			LinkedHashMap<File, String> map = MainFrame.mCorpusFrame.mMetadata.get(meta);
			ArrayList<File> KeyList = new ArrayList<>(map.keySet());
			
			int index = 0;
			if(!ignoreNAValue) {
				valueMap.put("", index++);
				valueList.add("");
			}
			for(File key : KeyList) {
				String metaValue = map.get(key);
				// With N/A ignored, an empty value gets no index, so its files are left out.
				if(valueMap.get(metaValue) == null && !(ignoreNAValue && "".equals(metaValue))) {
					// Each distinct value is indexed once, so files sharing a value share a
					// bucket.
					valueMap.put(metaValue, index++);
					valueList.add(metaValue);
				}
			}
			// The axis runs in metaDomainComparator order, with the empty value first.
			valueList.sort(new metaDomainComparator());
			// Indices are reassigned to sorted positions so bucket and axis label agree; e.g. with
			// N/A kept, first-seen "2020"→1, "2019"→2 become "2019"→1, "2020"→2.
			for(int i=0;i<valueList.size();i++)
				valueMap.replace(valueList.get(i), i);
			
			// A field that no file has a value for is kept too, so its chart is drawn with only
			// the (N/A) point, or empty when N/A is ignored.
			metadataToAllValueMap.put(meta, valueList);
			metadataToAllValueIndexMap.put(meta, valueMap);
		}
	}
	
	/**
	 * Sums one word's frequencies into buckets of currentChartMeta values and appends them to
	 * tempData at x = 1..n, keeping the caller's series name.
	 */
	private XYSeries getRegularData(String targetWord, boolean ignoreNAValue, XYSeries tempData, LinkedHashMap<String, Integer> MetadataIndexMap) {
		
		LinkedHashMap<Integer, Integer> wordFreqMap = wordToDocIDToFreqMap.get(targetWord);
		int metaCount[] = new int [MetadataIndexMap.size()];
		
		// words not found in the frequency file give an all-zero series
		if(wordFreqMap != null) {
			for(int docID : new ArrayList<>(wordFreqMap.keySet())) {
				File file = MainFrame.mCorpusFrame.getSourceFileById(docID);
				String tempMetaValue = MainFrame.mCorpusFrame.mMetadata.get(currentChartMeta).get(file);
				try {
					metaCount[MetadataIndexMap.get(tempMetaValue)] += wordFreqMap.get(docID);
				} catch(NullPointerException ne) {
					if(ignoreNAValue == false) {
						metaCount[MetadataIndexMap.get("")] += wordFreqMap.get(docID);
					}
				}		
			}
		}
		
		for(int i=0;i<metaCount.length;i++) 
			tempData.add(i+1, metaCount[i]);
		return tempData;
	}
	
	/**
	 * Adds up every form lemmaMap lists for targetWord into one series named "[targetWord]"; forms
	 * missing from the frequency table add nothing. Callers must check that lemmaMap has the key,
	 * since its list is iterated directly.
	 */
	private XYSeries getRegularLemmaData(String targetWord, boolean ignoreNAValue, LinkedHashMap<String, Integer> MetadataIndexMap, LinkedHashMap<String, ArrayList<String>>lemmaMap) {
		XYSeries tempData = new XYSeries("["+targetWord+"]");
		tempData.setDescription("["+targetWord+"]");
		int metaCount[] = new int [MetadataIndexMap.size()];
		for(String morph : lemmaMap.get(targetWord)) {
			LinkedHashMap<Integer, Integer> wordFreqMap = wordToDocIDToFreqMap.get(morph);
			if(wordFreqMap ==null)
				continue;
			
			for(int docID : new ArrayList<>(wordFreqMap.keySet())) {
				File file = MainFrame.mCorpusFrame.getSourceFileById(docID);
				String tempMetaValue = MainFrame.mCorpusFrame.mMetadata.get(currentChartMeta).get(file);
				try {
					metaCount[MetadataIndexMap.get(tempMetaValue)] += wordFreqMap.get(docID);
				} catch(NullPointerException ne) {
					if(ignoreNAValue == false) {
						metaCount[MetadataIndexMap.get("")] += wordFreqMap.get(docID);
					}
				}		
			}
		}
		for(int i=0;i<metaCount.length;i++) 
			tempData.add(i+1, metaCount[i]);
		return tempData;
	}
	
	/**
	 * Maps each category word, turned into its head word through morphMap when it has one, to its
	 * category name. putIfAbsent keeps the first category seen, so a word, or two forms of one
	 * head word, in several categories goes to the earliest in getCategoryList order.
	 */
	private LinkedHashMap<String, String> getLemmaCategoryWord(LinkedHashMap<String, String> morphMap){
		LinkedHashMap<String, String> lemmaCategoryMap = new LinkedHashMap<>();
		for(Category category : MainFrame.mCategoryList.getCategoryList()) {
			for(String word : category.getCategoryWordStringArrayList()) {
				lemmaCategoryMap.putIfAbsent(morphMap.get(word)==null ? word : morphMap.get(word), category.getName());
			}
		}
		return lemmaCategoryMap;
	}
	
	/**
	 * Inverts that map into category name → head words in first-seen order; a category whose words
	 * were all claimed earlier gets no entry.
	 */
	private LinkedHashMap<String, ArrayList<String>> getLemmaCategory(LinkedHashMap<String, String> categoryWordMap){
		LinkedHashMap<String, ArrayList<String>> categoryMap = new LinkedHashMap<>();
		categoryWordMap.forEach((k,v)->{
			if(categoryMap.get(v) == null) 
				categoryMap.put(v, new ArrayList<>(Collections.singletonList(k)));
			else 
				categoryMap.get(v).add(k);
		});
		return categoryMap;
	}
	
	/**
	 * Combines head words and categories: category names are summed over their members' forms,
	 * head words over their own forms, and other words are counted alone.
	 */
	private XYSeriesCollection getLemmaCategoryDataSet(String[] targetWords, boolean ignoreNAValue) {
		LinkedHashMap<String, String> morphMap = MainFrame.mEngSameWordDiffTense.getEngMorphMapKeyByMorph();
		LinkedHashMap<String, ArrayList<String>> lemmaMap = MainFrame.mEngSameWordDiffTense.getEngMorphMap();
		LinkedHashMap<String, String> categoryWordMap = getLemmaCategoryWord(morphMap);
		LinkedHashMap<String, ArrayList<String>> categoryMap = getLemmaCategory(categoryWordMap);

		XYSeriesCollection result = new XYSeriesCollection();
		// Targets are rewritten in place to their head words, so typing a form charts its head
		// word; this changes the caller's array.
		for(int i=0;i<targetWords.length;i++)
			if(morphMap.get(targetWords[i])!=null)
				targetWords[i] = morphMap.get(targetWords[i]);
		for(String targetWord:targetWords) {
			
			// tempData:series Explain >>> key word[category name]
			String series_CategoryName = categoryWordMap.get(targetWord);
			XYSeries tempData;
			if(series_CategoryName == null) {
				tempData = new XYSeries(targetWord);
				tempData.setDescription(targetWord);
			} else {
				tempData = new XYSeries(targetWord+"["+series_CategoryName+"]");
				tempData.setDescription(targetWord+"["+series_CategoryName+"]");
			}
			// child series for 同類詞分別統計
			ArrayList<XYSeries> childSeries = new ArrayList<>();
			// metadata to index map.
			LinkedHashMap<String, Integer> MetadataIndexMap = metadataToAllValueIndexMap.get(currentChartMeta);
			// Category Mode ComboBox
			int categoryDisplay = categoryDisplayModeComboBox.getSelectedIndex();
			// Only a category name that kept at least one word in getLemmaCategory is summed here.
			if(categoryMap.get(targetWord) != null) {
				// 更新series名稱:目標詞
				tempData = new XYSeries("["+targetWord+"]");
				tempData.setDescription("["+targetWord+"]");
				int metaCount[] = new int [MetadataIndexMap.size()];
				
				for(String categoryWord : categoryMap.get(targetWord)) {
					XYSeries child = new XYSeries(categoryWord+"["+targetWord+"]");
					child.setDescription(categoryWord+"["+targetWord+"]");
					int childCount[] = new int [MetadataIndexMap.size()];
					
					// A member with listed forms sums them all and still gets a member series,
					// even an all-zero one; a member without forms counts only itself and is
					// skipped when absent from the table.
					if(lemmaMap.get(categoryWord)!=null) {
						for(String morph : lemmaMap.get(categoryWord)) {
							LinkedHashMap<Integer, Integer> wordFreqMap = wordToDocIDToFreqMap.get(morph);
							if(wordFreqMap ==null)
								continue;
							for(int docID : new ArrayList<>(wordFreqMap.keySet())) {
								File file = MainFrame.mCorpusFrame.getSourceFileById(docID);
								String tempMetaValue = MainFrame.mCorpusFrame.mMetadata.get(currentChartMeta).get(file);
								try {
									metaCount[MetadataIndexMap.get(tempMetaValue)] += wordFreqMap.get(docID);
									childCount[MetadataIndexMap.get(tempMetaValue)] += wordFreqMap.get(docID);
								} catch(NullPointerException ne) {
									if(ignoreNAValue == false) {
										metaCount[MetadataIndexMap.get("")] += wordFreqMap.get(docID);
										childCount[MetadataIndexMap.get("")] += wordFreqMap.get(docID);
									}
								}		
							}
						}
					} else {
						LinkedHashMap<Integer, Integer> wordFreqMap = wordToDocIDToFreqMap.get(categoryWord);
						if(wordFreqMap ==null)
							continue;
						for(int docID : new ArrayList<>(wordFreqMap.keySet())) {
							File file = MainFrame.mCorpusFrame.getSourceFileById(docID);
							String tempMetaValue = MainFrame.mCorpusFrame.mMetadata.get(currentChartMeta).get(file);
							try {
								metaCount[MetadataIndexMap.get(tempMetaValue)] += wordFreqMap.get(docID);
								childCount[MetadataIndexMap.get(tempMetaValue)] += wordFreqMap.get(docID);
							} catch(NullPointerException ne) {
								if(ignoreNAValue == false) {
									metaCount[MetadataIndexMap.get("")] += wordFreqMap.get(docID);
									childCount[MetadataIndexMap.get("")] += wordFreqMap.get(docID);
								}
							}		
						}
					}
					
					//同類詞分別統計
					if(categoryDisplay != 0) {
						for(int i=0;i<childCount.length;i++) 
							child.add(i+1, childCount[i]);
						childSeries.add(child);
					}
				}
				
				for(int i=0;i<metaCount.length;i++) 
					tempData.add(i+1, metaCount[i]);
				
				// 同類詞合併統計
				if(categoryDisplay != 1)
					result.addSeries(tempData);
				
				// 同類詞分別統計
				if(categoryDisplay != 0)
					for(XYSeries xys : childSeries)
						result.addSeries(xys);
				
			} else if(lemmaMap.get(targetWord)!=null) {
				// Not a category: a head word sums its forms under "[word]".
				result.addSeries(getRegularLemmaData(targetWord, ignoreNAValue, MetadataIndexMap, lemmaMap));
			} else {
				result.addSeries(getRegularData(targetWord, ignoreNAValue, tempData, MetadataIndexMap));
			}
		}
		return result;
	}
	
	/**
	 * Charts each word alone, except a key of lemmaMap, which gets the summed "[word]" series from
	 * getRegularLemmaData. A form keeps its "form[head]" label and counts only itself.
	 */
	private XYSeriesCollection getLemmaDataSet(String[] targetWords, boolean ignoreNAValue) {
		LinkedHashMap<String, String> morphMap = MainFrame.mEngSameWordDiffTense.getEngMorphMapKeyByMorph();
		LinkedHashMap<String, ArrayList<String>> lemmaMap = MainFrame.mEngSameWordDiffTense.getEngMorphMap();
		
		XYSeriesCollection result = new XYSeriesCollection();
		for(String targetWord:targetWords) {
			XYSeries tempData;
			String seriesLemma = morphMap.get(targetWord);
			if(seriesLemma == null) {
				tempData = new XYSeries(targetWord);
				tempData.setDescription(targetWord);
			} else {
				tempData = new XYSeries(targetWord+"["+seriesLemma+"]");
				tempData.setDescription(targetWord+"["+seriesLemma+"]");
			}
			LinkedHashMap<String, Integer> MetadataIndexMap = metadataToAllValueIndexMap.get(currentChartMeta);
			
			if(lemmaMap.get(targetWord)!=null)
				tempData = getRegularLemmaData(targetWord, ignoreNAValue, MetadataIndexMap, lemmaMap);
			else
				tempData = getRegularData(targetWord, ignoreNAValue, tempData, MetadataIndexMap);
			result.addSeries(tempData);
		}
		return result;
	}
	
	/**
	 * Runs one chart build. currentChartMeta must be set before the builders and
	 * generateDomainAxis run, and getMetaValueList before the builders read the index maps.
	 */
	class executeListener implements ActionListener{
		
		@Override
		public void actionPerformed(ActionEvent arg0) {
			
			// Blank or whitespace-only input leaves the current chart as it is.
			if(targetWordField.getText().replaceAll("\\s+", "").isEmpty())
				return;
			// e.g. "  cat   dog " becomes ["cat", "dog"].
			String[] targetWords = targetWordField.getText().trim().replaceAll("\\s+", " ").split(" ");
			boolean ignoreNAValue = ignoreNAValueCheckBox.isSelected();
			currentChartMeta = metadataComboBox.getItemAt(metadataComboBox.getSelectedIndex());
			getMetaValueList(ignoreNAValue);
			XYSeriesCollection dataset;

			// Morphology box picks the lemma builders, category box the category-aware variant.
			if(engMorphCheckBox.isSelected())
				dataset = categoryCheckBox.isSelected() ? getLemmaCategoryDataSet(targetWords, ignoreNAValue) : getLemmaDataSet(targetWords, ignoreNAValue);
			else
				dataset = categoryCheckBox.isSelected() ? getCategorydataset(targetWords, ignoreNAValue) : getdataset(targetWords, ignoreNAValue);
			
			// Arguments: empty title, the field name and "詞頻" as axis labels, vertical plot,
			// legend and tooltips on, no URLs.
			JFreeChart mChart = ChartFactory.createXYLineChart("", currentChartMeta, "詞頻", dataset, PlotOrientation.VERTICAL, true, true, false);
			// manage font for legend
			mChart.getLegend().setItemFont(mainFont);
			// manage font for title
			setTitleFont(mChart);
			// The empty title passed above still creates a title object, which setTitleFont
			// styled; setTitle now changes only its text.
			mChart.setTitle("詞語趨勢");
			mChartPanel = new ChartPanel(mChart);
			mChartPanel.setFont(mainFont);
			
			// Draws lines and point shapes so each bucket is marked.
			XYLineAndShapeRenderer render = new XYLineAndShapeRenderer(true,true);
			XYPlot mPlot = (XYPlot) mChart.getPlot();
			//setFont
			render.setBaseItemLabelFont(mainFont);
			render.setBaseLegendTextFont(mainFont);
			mPlot.setNoDataMessageFont(mainFont);
			
			mPlot.setRenderer(render);
			// Replaces the numeric domain axis so x positions show field values.
			mPlot.setDomainAxis(generateDomainAxis(ignoreNAValue));
			mPlot.getDomainAxis().setLabelFont(mainFont);
			mPlot.getRangeAxis().setLabelFont(mainFont);
			// The first chooser entry gets vertical tick labels.
			if(metadataComboBox.getSelectedIndex() == 0)
				mPlot.getDomainAxis().setVerticalTickLabels(true);
	        
			
			// The old chart is removed before the new one is added; updateUI refreshes the panel.
			displayPanel.removeAll();
			displayPanel.add(mChartPanel,BorderLayout.CENTER);
			displayPanel.updateUI();
		}
		
		/**
		 * use the bundled CJK font for the title when the configured font is not installed
		 * @param mChart
		 */
		private void setTitleFont(JFreeChart mChart) {
			// getFont gives the family at [0] and the point size as text at [1].
			String[] s = MainFrame.mMainFrame.getFont();
			HashSet<String> availFonts = new HashSet<> (Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()));
			if(!availFonts.contains(s[0])) {
				try {
					// Bundled font at 22 points bold; if it can't be read, execution falls through
					// to the configured font below.
					mChart.getTitle().setFont(Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/font/NotoSansCJKtc-Regular.otf")).deriveFont(22f).deriveFont(Font.BOLD));
					return;
				} catch (FontFormatException | IOException e) {
					e.printStackTrace();
				}
			}
			mChart.getTitle().setFont(new FontUIResource(s[0], Font.PLAIN, Integer.parseInt(s[1])));
		}
	}
	
	/**
	 * Empty string first, then shorter before longer, then lexicographic, which puts plain
	 * non-negative integers in numeric order: "10", "9", "" sort to "", "9", "10".
	 */
	class metaDomainComparator implements Comparator<String>{
		@Override
		public int compare(String o1, String o2) {
			if(o1.isEmpty())
				return -1;
			else if(o2.isEmpty())
				return 1;
			else if(o1.length() != o2.length())
				return o1.length()-o2.length(); 
			
			return o1.compareTo(o2);
		}
	}
	
	class categoryModeComboBoxListener implements ItemListener{
		@Override
		public void itemStateChanged(ItemEvent e) {
			// Follows the category box on every state change.
			categoryDisplayModeComboBox.setEnabled(categoryCheckBox.isSelected());
		}
	}

	/**
	 * Exports the last drawn chart as tab-separated rows: a header of the field name and axis
	 * labels, then one row per series holding its description and counts.
	 */
	class OutputDataToCSVAdapter implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			ArrayList<String> contents = new ArrayList<>();
			XYSeriesCollection data;
			SymbolAxis domainAxis;
			try {
				// Before any run mChartPanel is null; the exception is caught and nothing is
				// exported.
				data = (XYSeriesCollection) mChartPanel.getChart().getXYPlot().getDataset();
				domainAxis = (SymbolAxis) mChartPanel.getChart().getXYPlot().getDomainAxis();
			} catch(ClassCastException Ce) {
				return;
			} catch(NullPointerException Ne) {
				return ;
			}
			
			String[] symbols = domainAxis.getSymbols();
			String firstLine = currentChartMeta;
			// Symbol 0 is the blank slot, so starting at 1 lines the header up with the points at
			// x = 1..n.
			for(int i=1;i<symbols.length;i++)
				firstLine += "\t"+symbols[i];
			contents.add(firstLine);

			for(int i=0;i<data.getSeriesCount();i++) {
				String line ="";
				XYSeries xys = data.getSeries(i);
				line += xys.getDescription();
				for(int j=0;j<xys.getItemCount();j++)
					line += "\t"+xys.getY(j).intValue(); 
				contents.add(line);
			}
			
			// Hands the rows to Librarys.dataExport together with the tab's panel.
			Librarys.dataExport(mPanel, contents);
			
		}
	}
	

}

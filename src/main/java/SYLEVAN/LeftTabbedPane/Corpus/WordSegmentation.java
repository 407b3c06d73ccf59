/*
 * A modal dialog lets the user pick a segmentation method and runs it over both the main and the
 * reference corpus frames, then refreshes both. doSeg maps each input file to an output path, runs
 * the bigram model, the English punctuation segmenter or dictionary maximum match, and then runs
 * RunCorrection for every method except English. doMaximumMatch records failures in the static
 * ERR_CODE, which isErr later turns into a message box. The button handler and doSeg both show and
 * hide the same loading frame.
 */
package SYLEVAN.LeftTabbedPane.Corpus;

import SYLEVAN.BiGramModel.BiGramModel;
import SYLEVAN.BiGramModel.Library;
import SYLEVAN.Librarys;
import SYLEVAN.LoadingFrame;
import SYLEVAN.MainFrame;
import SYLEVAN.RightTabbedPane.WsegCorrection.RunCorrection;
import SYLEVAN.Segmentor.WordSegmentor;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WordSegmentation extends JDialog {
    CorpusFrame mCorpusFrame;
    
    LoadingFrame loadingFrame;
    static final String MaximumMethod = "maximum";

    /**
     * Static and shared by every instance. The value -1 means no failure; any value of 0 or more
     * is the method number passed to the last maximum-match call that threw. It is reset only when
     * doMaximumMatch starts, so after a bigram or English run it keeps its earlier value.
     */
    public static int ERR_CODE = -1;
    /**
     * The order must match the Type constants below, because doSeg receives the combo box's
     * selected index directly: index 0 is maximum match, 1 is English and 2 is the bigram model.
     */
    static final String WordSegMethodType[] = {"長詞優先","英文文章","機率模型"};
    static final int TypeMaximumMatch = 0;
    static final int TypeEngPunct = 1;
    static final int TypeBiGramModel = 2;
    
    /**
     * Built once per dialog from the name prefix list in the dict folder under the working
     * directory, and reused for every English run.
     */
    EngPunctSeg mEngPunctSeg = new EngPunctSeg(Library.fixPath(System.getProperty("user.dir")) + "dict/name_prefixes_list.txt");
    
    public WordSegmentation(CorpusFrame corpusFrame) {
        super(MainFrame.mFrame);
        mCorpusFrame = corpusFrame;
        loadingFrame = new LoadingFrame(MainFrame.mFrame);
        this.setSize(300, 200);
        this.setLocationRelativeTo(null);
        this.setTitle("進行斷詞");
        this.setModal(true);
        this.getContentPane().setLayout(new GridLayout(4, 1));
        makeGUI();
    }

    private void makeGUI() {
        JButton bCheck = new JButton("確定");
        JButton bCancel = new JButton("取消");
        JComboBox mType = new JComboBox(WordSegMethodType);
        // The work runs off the event thread, so the loading frame can paint while it runs. Each
        // doSeg call blocks until its own worker ends, so the main corpus is finished before the
        // reference corpus starts, and both finish before refreshAll.
        bCheck.addActionListener(e -> new Thread(()->{
            loadingFrame.setVisible(true);
            try{
                this.setVisible(false);
                MainFrame.mCorpusFrame.mWordSegmentation.doSeg(null,mType.getSelectedIndex());
                MainFrame.mReferenceCorpusFrame.mWordSegmentation.doSeg(null,mType.getSelectedIndex());
                MainFrame.mCorpusFrame.refreshAll();
                MainFrame.mReferenceCorpusFrame.refreshAll();
            }catch(Exception ex){
                ex.printStackTrace();
            }finally{
                loadingFrame.setVisible(false);
            }
        }
        ).start());
        bCancel.addActionListener(e -> this.setVisible(false));
        add(new JPanel());
        JPanel p1 = new JPanel(new BorderLayout());
        p1.add(new JLabel("　斷詞方式："),BorderLayout.WEST);
        p1.add(mType,BorderLayout.CENTER);
        add(p1);
        add(new JPanel());
        JPanel p2 = new JPanel(new GridLayout(1, 2));
        p2.add(bCheck);
        p2.add(bCancel);
        add(p2);
    }

    
    public void doSeg(ArrayList<String> inputPaths ,int segType){
        String sFinalWorkspace = MainFrame.mWorkspaceManager.getSegPath(mCorpusFrame.mCorpusType);
        
        // A null list means every plain file currently listed in this frame's corpus.
        if (inputPaths == null)
            inputPaths = mCorpusFrame.getPlainFileList();
        // Copied into a final variable so the worker lambda can capture it.
        final ArrayList<String> finalInputPaths = inputPaths;
        Thread t = new Thread(() -> {
            loadingFrame.setVisible(true);
                           
            // Each output keeps the input's file name in the final seg workspace, for example
            // /data/a.txt becomes sFinalWorkspace + "a.txt". Only the English branch uses these
            // paths.
            ArrayList<String>  outputFinalPaths = new ArrayList<String>();
            for(int i = 0 ; i<finalInputPaths.size() ; i++){
                File f = new File(finalInputPaths.get(i));
                outputFinalPaths.add(sFinalWorkspace + f.getName());
            }
                // Bigram and maximum match write to the seg origin path and are then passed
                // through RunCorrection. English segmentation writes to the final seg path,
                // drops the seg origin file and skips correction.
                if(segType==TypeBiGramModel){
                    // An empty file list skips building the model and loading its dictionary.
                    if(finalInputPaths.size()>0){
                        MainFrame.mMainFrame.getCorpusFrame().changeStatue("初始化字典...");
                        BiGramModel biGramModel = new BiGramModel();
                        MainFrame.mMainFrame.getCorpusFrame().changeStatue("開始斷詞...");
                        biGramModel.generate(finalInputPaths, MainFrame.mWorkspaceManager.getSegOrginPath(mCorpusFrame.mCorpusType));
                        MainFrame.mMainFrame.getCorpusFrame().changeStatue("釋放記憶體中...");
                        biGramModel.clear();
                    }
                }
                else if(segType==TypeEngPunct){
                        mEngPunctSeg.doEngSegment(finalInputPaths, outputFinalPaths);
                        // An older original segmentation would replace this result in the next
                        // correction run.
                        for (String p : finalInputPaths)
                            new File(MainFrame.mWorkspaceManager.getSegOrginPath(mCorpusFrame.mCorpusType) + new File(p).getName()).delete();
                }
                else if(segType==TypeMaximumMatch){
                        // Method 1 is passed through, so a failing file sets ERR_CODE to 1.
                        doMaximumMatch(finalInputPaths, 1);
                }
                if(segType!=TypeEngPunct){
                    RunCorrection runCorrection = new RunCorrection();
                    runCorrection.doCorrection();
                }
            // Runs after every method, so n-gram files built from earlier segmentation do not
            // remain.
            MainFrame.mCoWord.deleteAllNgramFile();
            MainFrame.mMainFrame.getCorpusFrame().changeStatue("就緒");
            loadingFrame.setVisible(false);
        });
        t.start();
        // join(0) waits with no timeout, so doSeg returns only after the worker has finished. An
        // interrupt is only logged, and doSeg then returns without waiting further.
        try {
            t.join(0);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
    
    

    public void doMaximumMatch(ArrayList<String> inputPath ,int method){
        ERR_CODE = -1;
        String sWorkspace = MainFrame.mWorkspaceManager.getSegOrginPath(mCorpusFrame.mCorpusType);
        // The dictionary is reloaded when the editor holds entries or when no dictionary has been
        // loaded yet. Otherwise the dictionary already loaded is reused.
        if (!MainFrame.mDiciotionaryEditor.isEmpty() ||
                WordSegmentor.isDictionaryEmpty()) {
            String sMainDictPath = Library.fixPath(System.getProperty("user.dir"))+"dict/dictionary_main.txt";
            String sUserDictPath = MainFrame.mDiciotionaryEditor.outputTempDictionary();
            WordSegmentor.init(sMainDictPath, sUserDictPath);
        }
        for(String fin : inputPath){
            File f = new File(fin);
            // Writes into the seg origin workspace under the input's name, replacing any earlier
            // result for that file.
            String fout= sWorkspace + f.getName();
            // A failing file is logged, recorded in ERR_CODE and skipped, so the rest are still
            // segmented.
            try{
                MainFrame.mMainFrame.getCorpusFrame().changeStatue("斷詞中：" + f.getName());
                WordSegmentor.MaximumMatch(fin, fout , method);
            }catch(Exception e){
                 ERR_CODE = method;
                 e.printStackTrace();
            }
        }
    }
    

    /**
     * Reports the outcome of the last run: for example, ERR_CODE 1 shows "Err Code: 1", and -1
     * shows the success message. Both boxes get a null parent.
     */
    public static void isErr() {
        if (ERR_CODE >= 0) {
            Librarys.errorMessageBox(null, "Err Code: " + ERR_CODE, "Error");
        } else {
            Librarys.infoMessageBox(null, "Word segmentation OK!!", "Message");
        }
    }

}

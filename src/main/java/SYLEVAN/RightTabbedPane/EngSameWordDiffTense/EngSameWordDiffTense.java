/*
 * Shows English word groups in a JavaFX tree table embedded in a Swing panel, and lets the user
 * check, edit, import, export and send them to the category list; each group is a base form with
 * its variant forms. Groups come from a search through EngSWDTListMaker and EngTenseFilter, from
 * the editor via applyEditing, from text files or from saved workspace state. engSWDTCategories is
 * the master list, and the hidden root's children are reset from it after each change. Changes to
 * the groups bump lastModify, so getEngMorphMap and getEngMorphMapKeyByMorph rebuild lemmaMap and
 * morphMap through initMaps on their next call. Stored modification times of the main and
 * reference term frequency files are compared with the files on disk to flag stale data, and long
 * actions run on worker threads.
 */
package SYLEVAN.RightTabbedPane.EngSameWordDiffTense;

import SYLEVAN.SylevanMain;
import SYLEVAN.SylevanObject.JSylevanButton;
import SYLEVAN.Librarys;
import SYLEVAN.LoadingFrame;
import SYLEVAN.MainFrame;
import SYLEVAN.RightTabbedPane.Category.Category.Category;
import SYLEVAN.RightTabbedPane.Category.Category.CategoryWord;
import SYLEVAN.RightTabbedPane.Category.TextFileFilter;
import SYLEVAN.RightTabbedPane.Category.ThreeStateCheckboxCell;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.event.Event;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 英文相同詞但不同型功能類別
 */


public class EngSameWordDiffTense {
    /** 主面板 */
    private final JPanel mPanel;
    /** FX 面板 */
    private JFXPanel jfxPanel;

    /** 新增至同類詞按鈕 */
    private JSylevanButton bAdd;
    /** 尋找變形組合按鈕 */
    private JSylevanButton bRefresh;
    /** 全選按鈕 */
    private JSylevanButton bSelectAll;
    /** 全不選按鈕 */
    private JSylevanButton bDeSelectAll;
    /** 展開按鈕 */
    private JSylevanButton bExpandOrCollapse;
    /** 搜尋按鈕 */
    private JSylevanButton bSearch;
    /** 匯出按鈕 */
    private JSylevanButton bExport;
    /** 匯入按鈕 */
    private JSylevanButton bImport;
    /** 編輯按鈕 */
    private JSylevanButton bEdit;
    /** 刪除按鈕 */
    private JSylevanButton bDelete;
    /** 新增按鈕 */
    private JSylevanButton bAddNew;

    /** 搜尋文字框 */
    private JTextField tSearch;
    /** 資訊顯示文字 */
    private JLabel lblInfoDisplay;

    /** 存儲整理好的同型不同詞 */
    private LinkedHashMap<String, ArrayList<String>> globalWordMap;
    /** 存儲所有同型詞的根 */
    private ArrayList<TreeItem<EngSWDTCategory>> engSWDTCategories;
    /** 存儲附帶分類資訊的 engSWDTCategories */
    private LinkedHashMap<String, TreeItem<EngSWDTCategory>> engMorphTreeMap;
    /** TreeTableView 的主要根節點 */
    private TreeItem<EngSWDTCategory> root;
    /** 主要 TreeTableView */
    private TreeTableView<EngSWDTCategory> treeTableView;

    /** 儲存使用者編輯過的節點對照，原名對上新名 */
    private LinkedHashMap<String, String> userEditedNewName;
    /** 儲存使用者新增的節點 */
    private ArrayList<TreeItem<EngSWDTCategory>> userInsertCategories;

    /** Main 詞彙頻率檔案的最後修改時間 */
    private long termFreqFileUpdateMillis;
    /** Reference 詞彙頻率檔案的最後修改時間 */
    private long refTermFreqFileUpdateMillis;

    /** 是否全部展開 */
    private boolean fullExpand;
    /** 是否使用舊資料繼續搜尋或編輯 */
    private boolean useOutDatedData;

    /** 最後的修改時間 */
    private Timestamp lastModify;
    /** 最後的製圖時間 */
    private Timestamp lastMapModify;
    /** 根節點到同型不同詞 */
    private LinkedHashMap<String, ArrayList<String>> lemmaMap;
    /** 同型不同詞到根節點 */
    private LinkedHashMap<String, String> morphMap;

    /** 英文相同詞但不同型列表製作 */
    private EngSWDTListMaker listMaker;
    /** 英文時態過濾器 */
    private EngTenseFilter tenseFilter;
    /** Loading... */
    private LoadingFrame loadingFrame;
    /** 編輯視窗 */
    private EngSWDTEditor engSWDTEditor;

    public static final String WindowKey = "EngSameWordDiffTense";
    public static final String KeyTempEngSameWordDiffTense = "TempEngSameWordDiffTense";

    /**
     * 建立新的英文變形窗
     *
     * @param panel 作為主要顯示面板
     */
    public EngSameWordDiffTense(JPanel panel) {
        // Logging happens only when the application-wide verbose flag is on, and it goes to
        // standard error.
        if (SylevanMain.verboseLog)
            System.err.println("[INFO] [EngSameWordDiffTense] [javafx] initializing.");

        // The panel handed in is given a BorderLayout; drawGUI later fills its north, center and
        // south regions.
        mPanel = panel;
        mPanel.setLayout(new BorderLayout());

        // The call order matters. initGUI creates the buttons that addListener wires, and
        // initialize creates the lists that makeTreeTableModel reads. makeTreeTableModel swaps in
        // the JFXPanel that holds the scene, which drawGUI then places and styles; running drawGUI
        // earlier would add the empty panel from initGUI and leave its scene null.
        initGUI();
        initialize();
        addListener();
        makeTreeTableModel();
        drawGUI();
    }

    /**
     * 初始化 GUI
     */
    private void initGUI() {
        // This panel is temporary; makeTreeTableModel replaces it with a new JFXPanel that carries
        // the table scene.
        jfxPanel = new JFXPanel();

        bAdd = new JSylevanButton("新增至同類詞");
        bRefresh = new JSylevanButton("尋找變形組合");
        bSelectAll = new JSylevanButton("全選");
        bDeSelectAll = new JSylevanButton("全不選");
        bExpandOrCollapse = new JSylevanButton("展開");
        bSearch = new JSylevanButton("搜尋");
        tSearch = new JTextField();
        bImport = new JSylevanButton("匯入");
        bExport = new JSylevanButton("匯出");
        bAddNew = new JSylevanButton("新增");
        bEdit = new JSylevanButton("編輯");
        bDelete = new JSylevanButton("刪除");

        lblInfoDisplay = new JLabel();
    }

    /**
     * 初始化變數
     */
    private void initialize() {
        // These containers must exist before makeTreeTableModel copies engSWDTCategories into the
        // tree root.
        globalWordMap = new LinkedHashMap<>();
        engSWDTCategories = new ArrayList<>();
        engMorphTreeMap = new LinkedHashMap<>();

        listMaker = new EngSWDTListMaker();
        tenseFilter = new EngTenseFilter();

        // The loading window is owned by the main frame and is shown and hidden around each
        // long-running action in this class.
        loadingFrame = new LoadingFrame(MainFrame.mFrame);
        // The editor is given a reference to this instance; applyEditing is the public entry point
        // that takes an edited name and a newline-separated word list.
        engSWDTEditor = new EngSWDTEditor(this);

        userEditedNewName = new LinkedHashMap<>();

        userInsertCategories = new ArrayList<>();

        // lastModify and lastMapModify are separate Timestamp objects that are changed in place
        // with setTime. Equal times mean the cached maps match the table, but lemmaMap starts as
        // null, so the first getter call still builds them.
        lastModify = new Timestamp(System.currentTimeMillis());
        lastMapModify = new Timestamp(lastModify.getTime());

        fullExpand = false;
        useOutDatedData = false;
    }

    /**
     * 畫出 GUI 主介面
     */
    private void drawGUI() {
        JPanel pTop = new JPanel(new GridLayout());
        pTop.add(bRefresh);
        pTop.add(bAddNew);
        pTop.add(bEdit);
        pTop.add(bDelete);
        pTop.add(bAdd);
        pTop.add(bSelectAll);
        pTop.add(bDeSelectAll);
        pTop.add(bExpandOrCollapse);

        JPanel pSearch = new JPanel(new BorderLayout());
        pSearch.add(tSearch, BorderLayout.CENTER);
        pSearch.add(bSearch, BorderLayout.EAST);

        JPanel pBottom = new JPanel(new BorderLayout());

        JPanel pBottomLeft = new JPanel(new GridLayout(1, 2));
        pBottomLeft.add(bImport);
        pBottomLeft.add(bExport);

        pBottom.add(pBottomLeft, BorderLayout.WEST);
        pBottom.add(pSearch, BorderLayout.CENTER);
        pBottom.add(lblInfoDisplay, BorderLayout.EAST);

        mPanel.add(pTop, BorderLayout.NORTH);
        mPanel.add(jfxPanel, BorderLayout.CENTER);
        mPanel.add(pBottom, BorderLayout.SOUTH);

        // Buttons that act on existing groups start disabled; uiSwitch(true) enables them once
        // engSWDTCategories is non-empty.
        bSelectAll.setEnabled(false);
        bDeSelectAll.setEnabled(false);
        bExpandOrCollapse.setEnabled(false);
        bSearch.setEnabled(false);
        bEdit.setEnabled(false);
        bDelete.setEnabled(false);
        bExport.setEnabled(false);

        // This runs on the JavaFX thread because the scene and its stylesheet list belong to that
        // thread; the stylesheet is loaded from the classpath root.
        Platform.runLater(() -> {
            jfxPanel.setFont(MainFrame.mMainFrame.loadFont());
            jfxPanel.getScene().getStylesheets().add(getClass().getResource("/fx.css").toExternalForm());
        });
    }

    /**
     * 添加監聽器
     */
    private void addListener() {
        // Each control delegates to one method. exportToCategory, refresh and the expand handler
        // below run on worker threads, so the click returns at once, and pressing Enter in the
        // search field searches just as the button does.
        bAdd.addActionListener(e -> exportToCategory());
        bRefresh.addActionListener(e -> refresh());
        bSelectAll.addActionListener(e -> selectState(true));
        bDeSelectAll.addActionListener(e -> selectState(false));
        bSearch.addActionListener(e -> search());
        tSearch.addActionListener(e -> search());

        // The button text is switched before fullExpand flips, so it always names what the next
        // click will do: with fullExpand false, the button changes to 摺疊 (collapse) and the groups
        // are expanded.
        bExpandOrCollapse.addActionListener(e -> new Thread(() -> {
            loadingFrame.setVisible(true);
            uiSwitch(false);

            if (fullExpand) {
                bExpandOrCollapse.setToolTipText("展開");
                bExpandOrCollapse.setText("展開");
            } else {
                bExpandOrCollapse.setToolTipText("摺疊");
                bExpandOrCollapse.setText("摺疊");
            }
            fullExpand = !fullExpand;

            // Only groups currently attached to the root are walked, so groups taken off it by the
            // outdated-data placeholder are left untouched.
            for (final TreeItem<?> child : root.getChildren()) {
                expandOrCollapseTreeView(child, fullExpand);
            }

            uiSwitch(true);
            loadingFrame.setVisible(false);
        }).start());

        bDelete.addActionListener(e -> deleteAction());

        bEdit.addActionListener(e -> showEditPanel(true));

        bAddNew.addActionListener(e -> showEditPanel(false));

        bImport.addActionListener(e -> importFile());

        bExport.addActionListener(e -> exportFile());

        mPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // The table is resized from the Swing panel on every resize, and its height is
                // kept a fixed 65 pixels shorter than the panel's.
                treeTableView.setPrefSize(mPanel.getWidth(), mPanel.getHeight() - 65);
            }
        });
    }

    /**
     * 展示編輯視窗
     *
     * @param isEditing 是否為編輯模式，否則為新增模式
     */
    private void showEditPanel(boolean isEditing) {
        // Edit mode needs a selected row; with none, the editor is not opened at all.
        if (isEditing) {

            if (treeTableView.getSelectionModel().getSelectedItems().size() == 0)
                return;

            TreeItem<EngSWDTCategory> selected = treeTableView.getSelectionModel().getSelectedItem();
            treeTableView.getSelectionModel().clearSelection();

            // 如果不是root就要往上抓到最root
            while (!selected.getParent().equals(root))
                selected = selected.getParent();

            // The editor receives the base name (the label text before its first space) and every
            // child word, checked or not. For the label "go [go]" with children go and went, that
            // is "go" and [go, went].
            ArrayList<String> childList = new ArrayList<>();

            selected.getChildren().forEach(child -> childList.add(child.getValue().Word.get()));

            engSWDTEditor.setEditCategory(getRootName(selected), childList, true);
        } else
            engSWDTEditor.setEditCategory(null, null, false);

        engSWDTEditor.show();
    }

    /**
     * 刪除動作 (刪除根下最後一個子節點時會連同根一起刪除)
     */
    private void deleteAction() {
        // The selection is copied first, because clearing it on the next line empties the live
        // selected-items list that the loop would otherwise read.
        ArrayList<TreeItem<EngSWDTCategory>> selectNode = new ArrayList<>(treeTableView.getSelectionModel().getSelectedItems());

        treeTableView.getSelectionModel().clearSelection();

        // Each selected row falls into one of three cases. A group row drops the whole group, and
        // the only child of a group also drops that group. Any other child is removed and its
        // group label is rebuilt, so deleting went from "go [go, went]" leaves "go [go]". Dropping
        // a group also removes every recorded rename whose new name equals that group's base name.
        selectNode.forEach(treeItem -> {
            if (treeItem.getParent().equals(root)) {
                engSWDTCategories.remove(treeItem);
                userInsertCategories.remove(treeItem);

                if (userEditedNewName.containsValue(getRootName(treeItem))) {
                    userEditedNewName.values().removeIf(value -> value.equals(getRootName(treeItem)));
                }
            } else if (treeItem.getParent().getChildren().size() <= 1) {
                engSWDTCategories.remove(treeItem.getParent());
                userInsertCategories.remove(treeItem.getParent());

                if (userEditedNewName.containsValue(getRootName(treeItem.getParent()))) {
                    userEditedNewName.values().removeIf(value -> value.equals(getRootName(treeItem.getParent())));
                }
            } else {
                TreeItem<EngSWDTCategory> node = treeItem.getParent();
                node.getChildren().remove(treeItem);

                setRootName(node);
            }
        });

        // Inside the loop, groups are removed only from engSWDTCategories; this single reset
        // pushes the result into the visible tree.
        root.getChildren().setAll(engSWDTCategories);

        // With no groups left, the buttons that need data are disabled directly rather than
        // through uiSwitch.
        if (engSWDTCategories.size() == 0) {
            bEdit.setEnabled(false);
            bDelete.setEnabled(false);
            bExport.setEnabled(false);
        }

        // Bumping lastModify makes the next getEngMorphMap call rebuild its maps.
        lastModify.setTime(System.currentTimeMillis());
    }

    /**
     * 重新搜尋
     */
    private void refresh() {
        // This runs on a worker thread, with the loading window shown and all buttons disabled
        // until the table is rebuilt.
        new Thread(() -> {
            loadingFrame.setVisible(true);
            uiSwitch(false);

            // When either term frequency file has changed since the stored times, three things
            // happen: a fresh EngSWDTListMaker replaces the old one, the stored file times are
            // updated to the current ones, and any earlier choice to keep outdated data is
            // dropped.
            if (dataNotUpToDate()) {
                // force reload data
                listMaker = new EngSWDTListMaker();

                // Update external file memory
                setToCurrentFileTime();
                useOutDatedData = false;
            }

            // The list maker's tree list is copied into a new map before filtering, and it is
            // passed along with the list from getHalfLowerCaseList. The filter's result becomes
            // globalWordMap, which feeds convertMapToTree here and the removals in addSelection.
            globalWordMap = tenseFilter.doFilter(new LinkedHashMap<>(listMaker.getEngSameWordDiffTenseTreeList()), listMaker.getHalfLowerCaseList());

            convertMapToTree(globalWordMap);

            // New groups carry only their base name as a label, so each label is extended here
            // with its checked children; for example, "go" becomes "go [go, went]".
            engSWDTCategories.forEach(this::setRootName);

            root.getChildren().setAll(engSWDTCategories);

            uiSwitch(true);

            // Newly built TreeItems start collapsed, so the expand toggle is reset to match.
            fullExpand = false;
            bExpandOrCollapse.setToolTipText("展開");
            bExpandOrCollapse.setText("展開");
            lastModify.setTime(System.currentTimeMillis());

            loadingFrame.setVisible(false);
        }).start();
    }

    /**
     * 製作 TreeTableView Model
     */
    private void makeTreeTableModel() {
        // The table lives in a JavaFX scene whose root Group holds only the tree table; the scene
        // is set on the JFXPanel below.
        Scene scene = new Scene(new Group());
        Group sceneRoot = (Group) scene.getRoot();

        // The hidden root node is never shown. Every group is a direct child of it, which is how
        // the other methods tell a group row from a child row.
        EngSWDTCategory rootNode = new EngSWDTCategory("ROOT", false, false);

        root = new TreeItem<>(rootNode);
        root.setExpanded(true);
        root.getChildren().setAll(engSWDTCategories);

        TreeTableColumn<EngSWDTCategory, String> wordsCol = new TreeTableColumn<>("相同詞列表");
        TreeTableColumn<EngSWDTCategory, Boolean> checkboxCol = new TreeTableColumn<>("選取");
        TreeTableColumn<EngSWDTCategory, String> sourceCol = new TreeTableColumn<>("來源");

        // Cell values are read-only wrappers of the label text at the moment the cell is built, so
        // label changes reach the screen only when rows are refreshed or rebuilt.
        wordsCol.setCellValueFactory(p -> new ReadOnlyStringWrapper(p.getValue().getValue().Word.get()));

        // Each checkbox cell is given the column so that it can map its row index back to the
        // model item.
        checkboxCol.setCellFactory(column -> new ESWDTThreeStateCheckBox<>(column));

        // 若為不確定(indeterminate)節點就不為此節點此屬性產生 checkbox
        checkboxCol.setCellValueFactory(cellData -> {
            if (cellData.getValue().getValue().indeterminate.get())
                return null;
            else
                return cellData.getValue().getValue().IsChecked;
        });

        // The source column shows where a group came from: an import file name, a saved source, or
        // the default source text of new groups.
        sourceCol.setCellValueFactory(p -> new ReadOnlyStringWrapper(p.getValue().getValue().source.get()));

        // loadFont returns "name;size", so font[0] is the family and font[1] the integer size used
        // to set the fixed column widths. At size 12, the checkbox column is 12 × 4.20 = 50.4
        // pixels wide and the source column 12 × 5.70 = 68.4.
        String[] font = loadFont().split(";");
        wordsCol.setSortable(false);

        checkboxCol.setSortable(false);

        sourceCol.setSortable(false);
        sourceCol.setResizable(false);
        checkboxCol.setResizable(false);

        checkboxCol.setMinWidth(Integer.parseInt(font[1]) * 4.20);
        checkboxCol.setMaxWidth(Integer.parseInt(font[1]) * 4.20);

        sourceCol.setMaxWidth(Integer.parseInt(font[1]) * 5.70);
        sourceCol.setMinWidth(Integer.parseInt(font[1]) * 5.70);

        treeTableView = new TreeTableView<>(root);
        treeTableView.getColumns().add(checkboxCol);
        treeTableView.getColumns().add(wordsCol);
        treeTableView.getColumns().add(sourceCol);
        // Because the two fixed columns have equal minimum and maximum widths, the constrained
        // policy gives the words column the remaining width.
        treeTableView.setColumnResizePolicy(TreeTableView.CONSTRAINED_RESIZE_POLICY);
        treeTableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // disable column dragging
        Platform.runLater(() -> {
            for (Node header : treeTableView.lookupAll(".column-header")) {
                header.addEventFilter(MouseEvent.MOUSE_DRAGGED, Event::consume);
            }
        });
        treeTableView.setShowRoot(false);
        treeTableView.setEditable(true);
        // The same font family and size as the Swing user interface are applied through inline
        // CSS.
        treeTableView.setStyle("-fx-font-size: " + font[1] + "px; -fx-font-family: '" + font[0] + "';");

        sceneRoot.getChildren().add(treeTableView);

        // This replaces the panel created in initGUI; only this instance holds the scene.
        jfxPanel = new JFXPanel();
        jfxPanel.setScene(scene);

        // Each time the mouse enters the table, the label is refreshed. Unless the table is empty
        // or the user has already chosen to keep old data, the corpus files are also checked for
        // changes.
        treeTableView.setOnMouseEntered(event -> {
            setLabelText();

            if (root.getChildren().size() == 0 || useOutDatedData)
                return;

            if (dataNotUpToDate()) {
                // When the data is stale, the buttons are disabled and the placeholder built below
                // takes over the table. The group rows are taken off the root so that the
                // placeholder, which is shown only for an empty table, appears; engSWDTCategories
                // still keeps the groups.
                uiSwitch(false);
                // Single entry create UI stuff
                Platform.runLater(() -> {
                    Scene placeHolderScene = new Scene(new Group());
                    Group placeHolderSceneRoot = (Group) placeHolderScene.getRoot();

                    VBox vBox = new VBox();

                    Button btnUseOldData = new Button("繼續使用舊資料");
                    Button btnRefresh = new Button("重新搜尋");

                    vBox.setAlignment(Pos.CENTER);
                    vBox.setSpacing(10);
                    vBox.getChildren().add(new Label("語料庫已更新，請重新搜尋!"));

                    HBox hBox = new HBox();
                    hBox.setSpacing(10);
                    hBox.getChildren().addAll(btnRefresh, btnUseOldData);
                    vBox.getChildren().add(hBox);

                    placeHolderSceneRoot.getChildren().add(vBox);

                    // Keeping the old data puts the groups back and sets useOutDatedData, which
                    // stops this check until a refresh that finds stale data clears the flag
                    // again.
                    btnUseOldData.setOnAction(e -> {
                        root.getChildren().setAll(engSWDTCategories);
                        useOutDatedData = true;
                        uiSwitch(true);
                    });

                    // Searching again rebuilds the groups and resets the root's children, which
                    // replaces the placeholder.
                    btnRefresh.setOnAction(e -> refresh());

                    root.getChildren().clear();

                    treeTableView.setPlaceholder(placeHolderSceneRoot);
                });
            }
        });
    }

    /**
     * 將 TreeItem 節點轉成 LinkedHashMap
     *
     * @param root          要處理的根
     * @return 回傳 LinkedHashMap
     */
    private LinkedHashMap<String, ArrayList<String>> convertTreeToMap(TreeItem<EngSWDTCategory> root) {
        // Produces a one-entry map from the group's base name to all of its child words, checked
        // or not; "go [go]" with children go and went gives {go=[go, went]}.
        LinkedHashMap<String, ArrayList<String>> map = new LinkedHashMap<>();
        ArrayList<String> list = new ArrayList<>();

        for (final TreeItem<EngSWDTCategory> child : root.getChildren()) {
            list.add(child.getValue().Word.get());
        }

        map.put(getRootName(root), list);

        return map;
    }

    /**
     * 將 TreeItem 節點轉成 LinkedHashMap
     *
     * @param categories 要處理的資料列表
     * @return 回傳 LinkedHashMap
     */
    private LinkedHashMap<String, ArrayList<String>> convertTreeToMap(ArrayList<TreeItem<EngSWDTCategory>> categories) {
        // When groups share a base name, only the one that appears last survives, because putAll
        // overwrites earlier keys.
        LinkedHashMap<String, ArrayList<String>> map = new LinkedHashMap<>();

        for (final TreeItem<EngSWDTCategory> root : categories) {
            map.putAll(convertTreeToMap(root));
        }

        return map;
    }

    /**
     * 將 LinkedHashMap 轉成 TreeItem 節點
     *
     * @param wordList 要處理的清單
     */
    private void convertMapToTree(LinkedHashMap<String, ArrayList<String>> wordList) {
        // The group list is rebuilt from scratch. User-inserted groups are looked up by base name,
        // so a key that matches one reuses that TreeItem and keeps its children and check marks.
        engSWDTCategories.clear();
        ArrayList<String> userInsert = new ArrayList<>();

        userInsertCategories.forEach(treeItem -> userInsert.add(EngSameWordDiffTense.this.getRootName(treeItem)));

        // Keys are sorted in natural String order, so keys with uppercase initials come before
        // lowercase ones.
        ArrayList<String> sortKeySet = new ArrayList<>(wordList.keySet());
        sortKeySet.sort(Comparator.comparing(t -> t));

        for (final String key : sortKeySet) {

            TreeItem<EngSWDTCategory> root;

            // A user-inserted group whose base name is not a key in wordList is not added back
            // here, although it stays in userInsertCategories.
            if (userInsert.contains(key)) {
                root = userInsertCategories.get(userInsert.indexOf(key));
            } else {
                // Fresh groups start checked, and they use the renamed label when this key was
                // renamed earlier through applyEditing.
                root = new TreeItem<>(new EngSWDTCategory(userEditedNewName.containsKey(key) ? userEditedNewName.get(key) : key, true, listMaker.notInCategory(key)));
            }

            ArrayList<String> existWords = new ArrayList<>();

            root.getChildren().forEach(child -> existWords.add(child.getValue().Word.get()));

            for (final String word : wordList.get(key)) {

                // Words already under a reused group are skipped, so merging never duplicates a
                // child.
                if (existWords.contains(word))
                    continue;

                // Each new child starts checked, and its conflict flag comes from the list maker.
                EngSWDTCategory category = new EngSWDTCategory(word, true, listMaker.notInCategory(word));

                root.getChildren().add(new TreeItem<>(category));
            }

            engSWDTCategories.add(root);
        }
    }

    /**
     * 將 List 以字串呈現
     *
     * @param list 要印出的關聯清單
     * @param key  首關鍵字
     * @return 回傳格式化後的字串
     */
    private String listToString(ArrayList<String> list, String key) {
        // An empty list yields the key alone; otherwise the words follow in brackets, so key "go"
        // with [go, went] gives "go [go, went]".
        if (list.size() == 0)
            return key;

        StringBuilder str = new StringBuilder(key + " [" + list.get(0));

        for (int i = 1; i < list.size(); i++) {
            str.append(", ").append(list.get(i));
        }
        str.append("]");

        return str.toString();
    }

    /**
     * 搜尋
     */
    private void search() {
        // This runs on the JavaFX thread because it reads and changes the table selection.
        Platform.runLater(() -> {
            String searchWord = tSearch.getText();

            // Cutting down search overhead
            if (treeTableView.getSelectionModel().getSelectedItem() != null) {
                String nowSelect = treeTableView.getSelectionModel().getSelectedItem().getValue().Word.get();

                // Start searching selected child
                if (searchWord.equals(nowSelect)) {
                    TreeItem<EngSWDTCategory> node = treeTableView.getSelectionModel().getSelectedItem();

                    if (node.isLeaf()) {
                        scrollTo(node.getParent(), node);
                        return;
                    }
                }
            }

            // The scan compares child words exactly and case-sensitively, and group labels are not
            // matched. Each match expands its group and is scrolled to, so when there are several
            // matches, the last one ends up selected.
            for (final TreeItem<EngSWDTCategory> root : engSWDTCategories) {
                ObservableList<TreeItem<EngSWDTCategory>> children = root.getChildren();

                for (final TreeItem<EngSWDTCategory> node : children) {

                    if (node.getValue().Word.get().equals(searchWord)) {
                        treeTableView.getSelectionModel().clearSelection();
                        root.setExpanded(true);
                        scrollTo(root, node);
                    }
                }
            }
        });
    }

    /**
     * 定位到指定的搜尋項目
     *
     * @param root 根節點
     * @param node 欲定位的表單名稱
     */
    private void scrollTo(TreeItem<EngSWDTCategory> root, TreeItem<EngSWDTCategory> node) {
        // The group row is selected first so that its index can be scrolled to. Selecting the
        // child then adds it, and in multiple-selection mode both rows stay selected.
        treeTableView.getSelectionModel().select(root);
        treeTableView.scrollTo(treeTableView.getSelectionModel().getSelectedIndex());
        treeTableView.getSelectionModel().select(node);
    }


    /**
     * 全選或全不選項目
     *
     * @param state 欲轉換的狀態
     */
    private void selectState(boolean state) {

        // Every group and every child takes the same state, and no group stays indeterminate.
        // Labels therefore become "go [go, went]" when everything is checked, or just "go" when
        // nothing is.
        for (final TreeItem<EngSWDTCategory> root : engSWDTCategories) {
            root.getValue().IsChecked.set(state);
            root.getValue().indeterminate.set(false);

            for (final TreeItem<EngSWDTCategory> node : root.getChildren()) {
                node.getValue().IsChecked.set(state);
            }

            setRootName(root);
        }

        // Cells hold snapshots of the values, so the table is redrawn to show the new checkboxes
        // and labels.
        treeTableView.refresh();
        // The checked groups changed, so the maps are rebuilt on their next use.
        lastModify.setTime(System.currentTimeMillis());
    }

    /**
     * 展開或折疊節點樹
     *
     * @param item   欲展開或折疊的項目
     * @param expand 判斷是否為展開
     */
    private void expandOrCollapseTreeView(final TreeItem<?> item, final boolean expand) {
        // Leaves are skipped because they have nothing to expand, and null is tolerated so callers
        // need not check for it.
        if (item != null && !item.isLeaf()) {
            item.setExpanded(expand);

            for (final TreeItem<?> child : item.getChildren()) {
                expandOrCollapseTreeView(child, expand);
            }
        }
    }

    /**
     * 切換按鈕狀態
     *
     * @param state 判斷是否為啟用
     */
    void uiSwitch(boolean state) {
        // Disabling turns off every button. Enabling turns on the data-dependent buttons only when
        // at least one group exists, while add, refresh, import and new are always re-enabled. The
        // info label is updated in both cases.
        if (!state) {
            bAdd.setEnabled(false);
            bRefresh.setEnabled(false);
            bSelectAll.setEnabled(false);
            bDeSelectAll.setEnabled(false);
            bExpandOrCollapse.setEnabled(false);
            bSearch.setEnabled(false);
            bExport.setEnabled(false);
            bImport.setEnabled(false);
            bEdit.setEnabled(false);
            bDelete.setEnabled(false);
            bAddNew.setEnabled(false);
        } else {
            if (engSWDTCategories.size() > 0) {
                bSelectAll.setEnabled(true);
                bDeSelectAll.setEnabled(true);
                bExpandOrCollapse.setEnabled(true);
                bSearch.setEnabled(true);
                bEdit.setEnabled(true);
                bDelete.setEnabled(true);
                bExport.setEnabled(true);
            }

            bAdd.setEnabled(true);
            bRefresh.setEnabled(true);
            bImport.setEnabled(true);
            bAddNew.setEnabled(true);
        }

        setLabelText();
    }

    /**
     * 設置字型
     * @return font;size
     */
    String loadFont() {
        // Builds "family;size" from the main frame's font, for example "Dialog;12";
        // makeTreeTableModel splits it on the semicolon.
        return MainFrame.mMainFrame.loadFont().getName() + ";" + MainFrame.mMainFrame.loadFont().getSize();
    }

    /**
     * 重新設置根節點的名稱
     *
     * @param root 根節點
     */
    private void setRootName(TreeItem<EngSWDTCategory> root) {
        // The base name is the label text before the first space, so base names are expected to
        // contain no spaces. The label is rebuilt from the base name and the checked children, in
        // child order.
        String rootLabel = root.getValue().Word.get().split(" ")[0];

        ArrayList<String> list = new ArrayList<>();

        for (final TreeItem<EngSWDTCategory> node : root.getChildren()) {
            if (node.getValue().IsChecked.get())
                list.add(node.getValue().Word.get());
        }

        // A label is written back only when it has changed, so unchanged groups keep their current
        // property value.
        if (!listToString(list, rootLabel).equals(root.getValue().Word.get())) {
            root.getValue().Word.set(listToString(list, rootLabel));
        }
    }

    /**
     * 獲取根名稱
     *
     * @param root 要取得的節點
     * @return 回傳根名稱
     */
    private String getRootName(TreeItem<EngSWDTCategory> root) {
        // For "go [go, went]" this returns "go"; a label without a space is returned whole.
        return root.getValue().Word.get().split(" ")[0];
    }

    /**
     * 將清單指定節點附加到指定根下
     *
     * @param node     要處理的根節點
     * @param wordList 要附加的詞列
     */
    private void attachChildToNode(TreeItem<EngSWDTCategory> node, ArrayList<String> wordList) {
        for (final String word : wordList) {
            // Empty entries, such as a blank line in the editor text, are skipped, and every added
            // child starts checked.
            if (word.isEmpty())
                continue;

            node.getChildren().add(new TreeItem<>(new EngSWDTCategory(word, true, listMaker.notInCategory(word))));
        }

        // The label is rebuilt once, after all the children have been added.
        setRootName(node);
    }

    /**
     * 重新 updateUI
     */
    private void updateUI() {
        // Turning the buttons off and on again recomputes which ones are enabled and refreshes the
        // info label, for example after the first group is added to an empty table.
        uiSwitch(false);
        uiSwitch(true);
    }

    /**
     * 更新衝突資訊
     */
    private void updateConflictInfo() {
        // Conflict flags are recomputed for every group's base name and every child word, so they
        // reflect the list maker's current answer rather than its answer when the rows were
        // created.
        for (final TreeItem<EngSWDTCategory> node : engSWDTCategories) {
            node.getValue().NotConflict.set(listMaker.notInCategory(getRootName(node)));

            for (final TreeItem<EngSWDTCategory> leaf : node.getChildren()) {
                leaf.getValue().NotConflict.set(listMaker.notInCategory(leaf.getValue().Word.get()));
            }
        }
    }

    /**
     * 判斷資料是否已過期
     *
     * @return 若不是最新則為 true
     */
    private boolean dataNotUpToDate() {
        // A missing file has no time and is left out of the comparison; when both files are
        // missing, the data counts as current. For example, a stored main time of 0, recorded
        // while that file was missing, compared with a main file that now exists reports the data
        // as stale.
        FileTime mainWordFreqFileCreateTime = getTermFreqTime(true);
        FileTime refWordFreqFileCreateTime = getTermFreqTime(false);

        if (mainWordFreqFileCreateTime == null && refWordFreqFileCreateTime == null)
            return false;
        else if (refWordFreqFileCreateTime == null)
            return mainWordFreqFileCreateTime.toMillis() != termFreqFileUpdateMillis;
        else if (mainWordFreqFileCreateTime == null)
            return refWordFreqFileCreateTime.toMillis() != refTermFreqFileUpdateMillis;

        return mainWordFreqFileCreateTime.toMillis() != termFreqFileUpdateMillis ||
                refWordFreqFileCreateTime.toMillis() != refTermFreqFileUpdateMillis;
    }

    /**
     * 設置本檔到目前檔案時間(最後修改時間)
     */
    private void setToCurrentFileTime() {
        // A missing file is stored as 0, which is the value dataNotUpToDate compares against once
        // the file appears.
        FileTime mainFileTime = getTermFreqTime(true);
        FileTime refFileTime = getTermFreqTime(false);

        if (mainFileTime == null)
            termFreqFileUpdateMillis = 0;
        else
            termFreqFileUpdateMillis = mainFileTime.toMillis();

        if (refFileTime == null)
            refTermFreqFileUpdateMillis = 0;
        else
            refTermFreqFileUpdateMillis = refFileTime.toMillis();
    }

    /**
     * 設置提示文字
     */
    private void setLabelText() {
        // The colour is reset first so that a red warning from an earlier call does not stick once
        // the data is current again.
        lblInfoDisplay.setForeground(Color.BLACK);

        if (engSWDTCategories.size() == 0) {
            lblInfoDisplay.setText("");
        } else {
            // For three groups the label reads "    總共：3組變形", and " (資料過期)" is appended in red
            // when the corpus files have changed.
            lblInfoDisplay.setText("    總共：" + engSWDTCategories.size() + "組變形");

            if (dataNotUpToDate()) {
                lblInfoDisplay.setForeground(Color.RED);
                lblInfoDisplay.setText(lblInfoDisplay.getText() + " (資料過期)");
            }
        }
    }

    /**
     * 產生同型詞及變形轉非同型詞 MAP
     */
    private void initMaps() {
        // Build lemma map
        lemmaMap = new LinkedHashMap<>();

        // lemmaMap takes a fully checked group with all of its children, checked or not. It takes
        // an indeterminate group with only its checked children, and only when that group has no
        // conflict. Unchecked groups and conflicting indeterminate groups are left out.
        for (final TreeItem<EngSWDTCategory> node : engSWDTCategories) {
            if (node.getValue().IsChecked.get() && !node.getValue().indeterminate.get()) {
                lemmaMap.putAll(convertTreeToMap(node));
            } else if (node.getValue().indeterminate.get() && node.getValue().NotConflict.get()) {
                final ArrayList<String> list = new ArrayList<>();

                node.getChildren().forEach(treeItem -> {
                    if (treeItem.getValue().IsChecked.get())
                        list.add(treeItem.getValue().Word.get());
                });

                lemmaMap.put(getRootName(node), list);
            }
        }

        // Build morph map for reverse-query
        morphMap = new LinkedHashMap<>();
        // morphMap skips only groups that are both unchecked and indeterminate. From every other
        // group, each checked child maps to the group's base name, and a word found under several
        // groups keeps the last one.
        for (TreeItem<EngSWDTCategory> node : engSWDTCategories) {
            if (!node.getValue().IsChecked.get() && node.getValue().indeterminate.get())
                continue;

            node.getChildren().forEach(child -> {
                if (child.getValue().IsChecked.get())
                    morphMap.put(child.getValue().Word.get(), getRootName(node));
            });
        }

        // Matching the two timestamps marks both maps as current until the next change bumps
        // lastModify.
        lastMapModify.setTime(lastModify.getTime());
    }

    /**
     * 匯出至類別清單
     */
    private void exportToCategory() {
        // The scan runs on a worker thread and collects a group once when at least one of its
        // children is checked.
        new Thread(() -> {
            loadingFrame.setVisible(true);
            uiSwitch(false);
            ArrayList<TreeItem<EngSWDTCategory>> selectedNode = new ArrayList<>();

            for (final TreeItem<EngSWDTCategory> node : engSWDTCategories) {
                for (final TreeItem<EngSWDTCategory> child : node.getChildren()) {
                    if (child.getValue().IsChecked.get()) {
                        selectedNode.add(node);
                        break;
                    }
                }
            }

            if (selectedNode.size() > 0) {
                // Category creation, table removal and the root reset are scheduled together on
                // the JavaFX thread.
                Platform.runLater(() -> {
                    loadingFrame.setVisible(true);
                    addSelection(selectedNode);
                    deleteFromTable(selectedNode);

                    loadingFrame.setVisible(false);

                    // The groups left are shown again; a new search would bring back the ones
                    // just sent.
                    root.getChildren().setAll(engSWDTCategories);
                    uiSwitch(true);
                    lastModify.setTime(System.currentTimeMillis());
                });
            } else
                uiSwitch(true);

            // This hide runs right after the work above is scheduled; the scheduled task shows the
            // window again while it works and hides it when done.
            loadingFrame.setVisible(false);
        }).start();
    }

    /**
     * 加入至同類詞
     *
     * @param nodeList 要加入的同類詞清單
     */
    private void addSelection(ArrayList<TreeItem<EngSWDTCategory>> nodeList) {
        // Exported words are collected across all groups so that they can be stripped from
        // globalWordMap afterwards.
        ArrayList<String> selectedIdList = new ArrayList<>();
        ArrayList<Category> categories = new ArrayList<>();

        for (final TreeItem<EngSWDTCategory> node : nodeList) {
            String newCategoryName = "";

            // The category is named after the checked child that equals the group's base name, or
            // else after the first checked child; for a "go" group with go unchecked and went and
            // goes checked, that is "went".
            for (final TreeItem<EngSWDTCategory> child : node.getChildren()) {
                if (child.getValue().Word.get().equals(getRootName(node)) && child.getValue().IsChecked.get()) {
                    newCategoryName = child.getValue().Word.get();
                }
            }

            System.out.println(newCategoryName);

            if (newCategoryName.equals("")) {
                for (final TreeItem<EngSWDTCategory> child : node.getChildren()) {
                    if (child.getValue().IsChecked.get()) {
                        newCategoryName = child.getValue().Word.get();
                        break;
                    }
                }
            }

            // A name that is already a category shows a notice, and nothing is created for this
            // group. The loading window is hidden while the dialog is open and shown again
            // afterwards.
            if (MainFrame.mCategoryList.isCategory(newCategoryName)) {
                loadingFrame.setVisible(false);
                JOptionPane.showMessageDialog(new JPanel(), "已有重複的同類詞組合!!", "同類詞", JOptionPane.INFORMATION_MESSAGE);
                loadingFrame.setVisible(true);
            } else {
                Category newCategory = new Category(newCategoryName);

                // Only checked children become words of the new category, and only they are
                // recorded as exported.
                for (final TreeItem<EngSWDTCategory> child : node.getChildren()) {
                    if (child.getValue().IsChecked.get()) {
                        newCategory.addWords(new CategoryWord(child.getValue().Word.get()));
                        selectedIdList.add(child.getValue().Word.get());
                    }
                }

                categories.add(newCategory);
            }
        }

        // All new categories are handed to the category list in a single call after the loop.
        MainFrame.mCategoryList.setCategory(categories);

        // Removing element from globalWordMap
        ArrayList<String> keySet = new ArrayList<>(globalWordMap.keySet());

        // Exported words are removed from every entry, and any entry left with one word or none is
        // dropped. For example, {run=[run, ran, runs]} after exporting ran and runs keeps [run]
        // and is then removed. The loop walks a copy of the keys, so removing entries does not
        // disturb it.
        for (int i = keySet.size() - 1; i >= 0; i--) {
            globalWordMap.get(keySet.get(i)).removeAll(selectedIdList);
            if (globalWordMap.get(keySet.get(i)).size() <= 1) {
                globalWordMap.remove(keySet.get(i));
            }
        }
    }

    /**
     * 從表單中刪除
     *
     * @param selectedNode 已被選取的節點清單
     */
    private void deleteFromTable(ArrayList<TreeItem<EngSWDTCategory>> selectedNode) {
        // Groups are removed from the master list only; the caller then resets the root's children
        // from it.
        engSWDTCategories.removeAll(selectedNode);
    }

    /**
     * 匯入
     */
    private void importFile() {
        // The chooser opens in the workspace folder and accepts several text files at once.
        JFileChooser fc = new JFileChooser(MainFrame.mMainFrame.getWorkspacePath());
        fc.setMultiSelectionEnabled(true);
        fc.setFileFilter(new TextFileFilter());

        int returnVal = fc.showOpenDialog(mPanel);
        SimpleIntegerProperty conflictCount = new SimpleIntegerProperty(0);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // The chosen files together replace the table contents, and conflicts are counted
            // across all of them. The total skipped is reported once at the end.
            engMorphTreeMap.clear();
            for (int j = 0; j < fc.getSelectedFiles().length; j++) {
                // The source column is set to the bare file name, taken after backslashes are
                // normalised to slashes.
                String file = fc.getSelectedFiles()[j].getPath().replace("\\", "/");
                String[] fileBuffer = file.split("/");
                String fileName = fileBuffer[fileBuffer.length - 1];
                // Each line of a file is one group in the export format, parsed by
                // addToEngSWDTCategories.
                String[] words = Librarys.getFileToString(new File(file)).split("\n");

                for (String stream : words) {
                    addToEngSWDTCategories(stream, fileName, conflictCount);
                }

                // After each file, the visible list is rebuilt from all groups collected so far,
                // in the order they were first read.
                engSWDTCategories = new ArrayList<>(engMorphTreeMap.values());
                root.getChildren().setAll(engSWDTCategories);
            }
        }

        // A cancelled dialog also reaches this point: the count is 0 so no message shows, but
        // lastModify is still bumped and the buttons are re-enabled.
        if (conflictCount.get() > 0)
            JOptionPane.showMessageDialog(mPanel, "已忽略" + conflictCount.get() + "個相同詞彙", "SYLEVAN", JOptionPane.INFORMATION_MESSAGE);

        lastModify.setTime(System.currentTimeMillis());

        uiSwitch(true);
    }

    /**
     * 匯出清單
     */
    private void exportFile() {
        JFileChooser fc = new JFileChooser(MainFrame.mMainFrame.getWorkspacePath());
        fc.setMultiSelectionEnabled(false);
        fc.setFileFilter(new TextFileFilter());

        int returnVal = fc.showSaveDialog(mPanel);
        Writer writer;

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();

            // A name with no extension gets ".txt" appended, so "words" is saved as "words.txt".
            if (Librarys.getExtension(file).equals(""))
                file = new File(file.getPath() + ".txt");

            if (file.exists()) {
                // Only the Cancel answer aborts; any other result continues and overwrites the
                // file.
                int isRewrite = JOptionPane.showConfirmDialog(mPanel, "該檔案已存在，是否覆寫？", "SYLEVAN", JOptionPane.OK_CANCEL_OPTION);

                if (isRewrite == JOptionPane.CANCEL_OPTION)
                    return;
            }

            try {
                // The output is written as UTF-8.
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));

                // Each group becomes one line ending in a newline. The source field is not
                // written, so a later import sets the file name as the source instead.
                for (TreeItem<EngSWDTCategory> node : engSWDTCategories) {
                    String stream = getExportString(node, true);

                    if (stream != null)
                        writer.write(stream);
                }

                writer.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 添加至採詞序列
     *
     * @param stream        要添加的內容
     * @param filename      所屬的檔名(來源)
     * @param conflictCount 衝突數量
     */
    private void addToEngSWDTCategories(String stream, String filename, SimpleIntegerProperty conflictCount) {
        // A line holds segments separated by two tabs. The first segment is the group's label,
        // checked flag and indeterminate flag joined by single tabs; each further segment is a
        // child as word, tab, checked flag. An example is "go [go,
        // went]\ttrue\tfalse\t\tgo\ttrue\t\twent\ttrue".
        String[] buf = stream.split("\\t\\t");

        String word = buf[0].split("\\t")[0]; // get word & check conflict

        // Groups are keyed by base name. A later line whose base name is already present is
        // counted as a conflict and dropped, so the first occurrence wins.
        if (engMorphTreeMap.get(word.split(" ")[0]) != null) {
            conflictCount.set(conflictCount.get() + 1);
            return;
        }

        String[] buff = buf[0].split("\\t");

        // The stored label, including its bracketed list, is kept as it is. Flags are parsed with
        // Boolean.parseBoolean, so any text other than "true" (case ignored) reads as false. The
        // conflict flag is recomputed here rather than read from the line.
        TreeItem<EngSWDTCategory> item = new TreeItem<>(new EngSWDTCategory(buff[0], Boolean.parseBoolean(buff[1]), Boolean.parseBoolean(buff[2]), listMaker.notInCategory(word.split(" ")[0]), filename));

        for (int i = 1; i < buf.length; i++) {
            buff = buf[i].split("\\t");
            // Children keep their stored check state, start out not indeterminate, and take the
            // given file name or saved source as their source.
            item.getChildren().add(new TreeItem<>(new EngSWDTCategory(buff[0], Boolean.parseBoolean(buff[1]), listMaker.notInCategory(buff[0]), filename)));
        }

        // engMorphTreeMap keeps insertion order, and importFile and onLoad reuse that order for
        // the table.
        engMorphTreeMap.put(getRootName(item), item);
    }

    /**
     * 獲取匯出字串
     *
     * @param item     要匯出的項目
     * @param isExport 是否匯出
     * @return 回傳該匯出字串
     */
    private String getExportString(TreeItem<EngSWDTCategory> item, boolean isExport) {
        // Only items directly under the table root are written, or top-level items that the
        // outdated-data placeholder took off it. Any other item returns null, and both callers
        // skip null.
        if (item.getParent() != null && !item.getParent().equals(root))
            return null;

        // The fields match what addToEngSWDTCategories parses. For export, a newline ends the
        // line; for saved state, the source follows after three tabs, which is the separator
        // onLoad splits on to recover it. An export example is "go [go,
        // went]\ttrue\tfalse\t\tgo\ttrue\t\twent\ttrue\n".
        StringBuilder returnVal = new StringBuilder();
        returnVal.append(item.getValue().toString()).append("\t").append(item.getValue().IsChecked.get()).append("\t").append(item.getValue().indeterminate.get());

        item.getChildren().forEach(treeItem -> returnVal.append("\t\t").append(treeItem.getValue().toString()).append("\t").append(treeItem.getValue().IsChecked.get()));

        if (isExport)
            returnVal.append("\n");
        else
            returnVal.append("\t\t\t").append(item.getValue().source.get());

        return returnVal.toString();
    }

    /**
     * 清空所有好的資料
     */
    public void clear() {
        // Buttons are disabled while the lists are emptied and re-enabled afterwards, which leaves
        // only the always-available ones on, since no groups remain.
        uiSwitch(false);

        globalWordMap.clear();
        engSWDTCategories.clear();

        root.getChildren().setAll(engSWDTCategories);
        uiSwitch(true);

        fullExpand = false;
        bExpandOrCollapse.setToolTipText("展開");
        bExpandOrCollapse.setText("展開");

        // Fresh helper objects replace the old ones. User-inserted groups and recorded renames are
        // kept, and the next refresh applies them again where their base names come back as keys.
        listMaker = new EngSWDTListMaker();
        tenseFilter = new EngTenseFilter();

        lastModify.setTime(System.currentTimeMillis());
    }

    /**
     * 套用編輯動作
     *
     * @param editingName 被編輯的目標名稱
     * @param name        欲編輯的名稱
     * @param words       新的詞彙列表
     */
    public void applyEditing(String editingName, String name, String words) {
        // The word text is split on newlines; blank entries are dropped later by
        // attachChildToNode.
        ArrayList<String> wordList = new ArrayList<>(Arrays.asList(words.split("\\n")));

        // An empty editingName means a new group; otherwise editingName is the base name of the
        // group being edited.
        if (editingName.equals("")) {
            // 新增模式
            TreeItem<EngSWDTCategory> node = new TreeItem<>(new EngSWDTCategory(name, true, false, listMaker.notInCategory(name)));
            attachChildToNode(node, wordList);

            engSWDTCategories.add(node);
            userInsertCategories.add(node);

            // Sorting by the full label places the new group among the existing ones; labels begin
            // with the base name, so the order follows base names.
            engSWDTCategories.sort(Comparator.comparing(t -> t.getValue().Word.get()));

            root.getChildren().setAll(engSWDTCategories);
            treeTableView.refresh();

            // updateUI is needed here because adding the first group to an empty table must enable
            // the data-dependent buttons.
            updateUI();
        } else {
            // A rename is recorded from the old base name to the new name, so that groups rebuilt
            // by refresh get the new label.
            if (!editingName.equals(name))
                userEditedNewName.put(editingName, name);

            for (final TreeItem<EngSWDTCategory> node : engSWDTCategories) {
                if (getRootName(node).equals(editingName)) {
                    // init replaces every property object of the group value with fresh ones:
                    // checked, not indeterminate, the default source and a new conflict flag. The
                    // children are then replaced by the edited word list.
                    node.getValue().init(name, true, false, listMaker.notInCategory(name), "本次新增");
                    node.getChildren().clear();
                    attachChildToNode(node, wordList);
                }
            }

            // Cells hold snapshots, so the table is redrawn to show the edited label and children.
            treeTableView.refresh();
        }

        lastModify.setTime(System.currentTimeMillis());
    }

    /**
     * 獲取英文變形地圖 (Key > 原型 Values > 各轉型)
     *
     * @return 回傳 LinkedHashMap
     */
    public LinkedHashMap<String, ArrayList<String>> getEngMorphMap() {
        // The maps are rebuilt only when they are missing or when lastModify has moved since the
        // last build. The returned map is a new outer map, but its word lists are the same objects
        // as in lemmaMap.
        if (lemmaMap == null || lastMapModify.getTime() != lastModify.getTime()) {
            initMaps();
        }
        return new LinkedHashMap<>(lemmaMap);
    }

    /**
     * 根據變形找原型
     *
     * @return 回傳 LinkedHashMap
     */
    public LinkedHashMap<String, String> getEngMorphMapKeyByMorph() {
        // The same rule applies as in getEngMorphMap; initMaps builds both maps together, so
        // either call refreshes both.
        if (morphMap == null || lastMapModify.getTime() != lastModify.getTime()) {
            initMaps();
        }
        return new LinkedHashMap<>(morphMap);
    }

    /**
     * 確認是否包含原型
     *
     * @param name 要檢查的原型名
     * @return 若存在則為 true
     */
    public boolean isKey(String name) {
        // Checks the base names of all groups, checked or not.
        return convertTreeToMap(engSWDTCategories).containsKey(name);
    }

    /**
     * 判斷是否包含了指定的字串
     *
     * @param word 要檢查的字串
     * @return 若包含了指定的字串則為true
     */
    public boolean containsWord(String word) {
        // Looks through every child word of every group, whatever its check state.
        LinkedHashMap<String, ArrayList<String>> map = convertTreeToMap(engSWDTCategories);

        for (String key : map.keySet()) {
            if (map.get(key).contains(word))
                return true;
        }
        return false;
    }

    /**
     * 判斷是否包含了指定之名詞
     *
     * @param word    要檢查的字
     * @param exclude 要排除的字
     * @return 存在則為true
     */
    public boolean containsWord(String word, String exclude) {
        // This is the same search, but it ignores the group whose base name equals exclude; for
        // example, word "went" with exclude "go" gives false when only the "go" group holds it.
        LinkedHashMap<String, ArrayList<String>> map = convertTreeToMap(engSWDTCategories);

        for (String key : map.keySet()) {
            if (map.get(key).contains(word) && !key.equals(exclude))
                return true;
        }
        return false;
    }

    /**
     * 根據指定的字獲取同型詞或原型
     *
     * @param word 要搜尋的字
     * @return 存在於已規劃的則回傳同型詞原型名, 否則回傳自身
     */
    public String getKeyByWord(String word) {
        // The conflict flags of all rows are refreshed first, as a side effect of the lookup.
        updateConflictInfo();

        // Only checked or indeterminate groups are searched, in table order, and the first group
        // holding the word wins: "went" under a checked "go" group gives "go". A word found
        // nowhere is returned unchanged.
        for (final TreeItem<EngSWDTCategory> node : engSWDTCategories) {
            if (node.getValue().IsChecked.get() || node.getValue().indeterminate.get()) {
                for (final TreeItem<EngSWDTCategory> leaf : node.getChildren()) {
                    if (leaf.getValue().Word.get().equals(word)) {
                        return getRootName(node);
                    }
                }
            }
        }

        return word;
    }

    /**
     * 獲取最後的修改時間
     *
     * @return 最後修改時間
     */
    public Timestamp getLastModify() {
        // A copy is returned so that callers cannot move this class's modification time.
        return new Timestamp(lastModify.getTime());
    }

    /**
     * 取得 Term 頻率表檔案的最後修改時間
     *
     * @param isMain 是否獲取主要檔案(false 則為取 Refer 詞頻檔)
     * @return 檔案最後修改時間，檔案不存在則為 null
     */
    private FileTime getTermFreqTime(boolean isMain) {
        String type = isMain ? "Main" : "Reference";

        // The workspace key is built from the type and is either "MainWordFreqFile" or
        // "ReferenceWordFreqFile".
        Path file = Paths.get(MainFrame.mWorkspaceManager.getKeyPath(type + "WordFreqFile"));
        FileTime fileTime = null;

        if (Files.notExists(file)) {
            return null;
        }

        // If reading the attributes fails, the error is printed and null is returned, as if the
        // file were missing.
        try {
            BasicFileAttributes attr = Files.readAttributes(file, BasicFileAttributes.class);
            fileTime = attr.lastModifiedTime();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileTime;
    }

    /**
     * 載入先前儲存的英文變形狀態
     *
     * @param ignoreTimeStamp 是否忽略時間戳記
     */
    public void onLoad(boolean ignoreTimeStamp) {
        // The placeholder is set on the JavaFX thread, while the state is read and parsed on a
        // worker thread.
        Platform.runLater(() -> treeTableView.setPlaceholder(new Label("英文變形載入中...")));

        new Thread(() -> {
            // The saved state is a list: the main file time, the reference file time, an optional
            // "[Timestamp] millis" entry, and then one line per group as written by onClose.
            ArrayList<String> lastState = MainFrame.mWorkspaceManager.loadState("EngMorph");

            // At least three entries are needed; otherwise the table shows the empty message.
            if (lastState != null && lastState.size() > 2) {
                uiSwitch(false);

                // The saved file times are restored before the staleness check, so the check
                // compares the files on disk against the times they had when the state was saved.
                termFreqFileUpdateMillis = Long.parseLong(lastState.get(0));
                refTermFreqFileUpdateMillis = Long.parseLong(lastState.get(1));

                if (lastState.size() > 2 && lastState.get(2).startsWith("[Timestamp] ")) {
                    lastModify.setTime(Long.parseLong(lastState.get(2).split(" ")[1]));
                }

                // Prevent load old data first then load new data
                if (!ignoreTimeStamp && dataNotUpToDate()) {
                    // If the corpus has changed and the caller did not ask to ignore that, nothing
                    // is loaded. Instead, the placeholder offers a new search or a reload of the
                    // old groups, and the buttons stay disabled until one is chosen.
                    Platform.runLater(() -> {
                        Scene scene = new Scene(new Group());
                        Group sceneRoot = (Group) scene.getRoot();

                        VBox vBox = new VBox();
                        Button btnUseOldData = new Button("匯入舊資料");
                        Button btnRefresh = new Button("重新搜尋");

                        vBox.setAlignment(Pos.CENTER);
                        vBox.setSpacing(10);
                        vBox.getChildren().add(new Label("語料庫已更新，請重新搜尋!"));

                        HBox hBox = new HBox();
                        hBox.setSpacing(10);
                        hBox.getChildren().addAll(btnRefresh, btnUseOldData);
                        vBox.getChildren().add(hBox);

                        sceneRoot.getChildren().add(vBox);

                        btnUseOldData.setOnAction(e -> {
                            // Loading the old data starts onLoad again with the time check
                            // skipped; useOutDatedData then stops the mouse-over check from
                            // prompting again.
                            onLoad(true);
                            useOutDatedData = true;
                            uiSwitch(true);
                        });

                        btnRefresh.setOnAction(e -> refresh());

                        treeTableView.setPlaceholder(sceneRoot);
                    });

                    return;
                }

                // The two file times and the timestamp entry are removed so that only group lines
                // remain.
                lastState.remove(0);
                lastState.remove(0);

                if (lastState.get(0).startsWith("[Timestamp] ")) {
                    lastState.remove(0);
                }

                SimpleIntegerProperty conflictCount = new SimpleIntegerProperty(0);
                engMorphTreeMap.clear();

                for (String stream : lastState) {
                    // Each line splits at the triple tab into the group data and its saved source,
                    // and a trailing newline is removed from the source.
                    String[] buf = stream.split("\\t\\t\\t");
                    addToEngSWDTCategories(buf[0], buf[1].replace("\n", ""), conflictCount);
                }

                // Groups appear in their saved order, minus any whose base name was repeated.
                engSWDTCategories = new ArrayList<>(engMorphTreeMap.values());
                // Maps cached while the groups were still loading would otherwise look current.
                initMaps();

                root.getChildren().setAll(engSWDTCategories);

                if (conflictCount.get() > 0)
                    JOptionPane.showMessageDialog(mPanel, "已忽略" + conflictCount.get() + "個相同詞彙", "SYLEVAN", JOptionPane.INFORMATION_MESSAGE);

                // The empty message also appears when every saved line was dropped as a conflict.
                if (engSWDTCategories.size() == 0)
                    Platform.runLater(() -> treeTableView.setPlaceholder(new Label("目前沒有英文變形。")));

                uiSwitch(true);
            } else {
                Platform.runLater(() -> treeTableView.setPlaceholder(new Label("目前沒有英文變形。")));
            }
        }).start();
    }

    /**
     * 關閉事件
     */
    public void onClose() {
        // Writes the layout that onLoad reads: the two file times, the timestamp entry, and then
        // each group line with its source.
        ArrayList<String> outList = new ArrayList<>();
        outList.add(String.valueOf(termFreqFileUpdateMillis));
        outList.add(String.valueOf(refTermFreqFileUpdateMillis));

        outList.add("[Timestamp] " + lastModify.getTime());

        for (final TreeItem<EngSWDTCategory> node : engSWDTCategories) {
            String stream = getExportString(node, false);

            if (stream != null)
                outList.add(stream);
        }

        MainFrame.mWorkspaceManager.saveState("EngMorph", outList);
    }

    /**
     * 英文同型詞類別
     */
    class EngSWDTCategory {
        /**
         * Word is the label text: for group rows it is "base [checked children]", and for child
         * rows it is the word itself.
         */
        private StringProperty Word;

        /**
         * IsChecked is the checkbox state; a group's value is left unchanged while its children
         * are mixed.
         */
        private SimpleBooleanProperty IsChecked;
        /**
         * indeterminate is set on a group when some but not all of its children are checked; while
         * it is true, the checkbox column gives the row no value.
         */
        private SimpleBooleanProperty indeterminate;

        /**
         * source holds an import file name, a saved source, or the default source text.
         */
        private StringProperty source;
        /**
         * NotConflict holds the list maker's notInCategory answer for the word or base name, and
         * updateConflictInfo refreshes it.
         */
        private SimpleBooleanProperty NotConflict;

        /**
         * 建構新的英文同型詞類別
         *
         * @param word      字串
         * @param isChecked 是否被選取
         * @param conflict  是否不衝突
         */
        private EngSWDTCategory(String word, Boolean isChecked, Boolean conflict) {
            // The shorter constructors use a fixed default source text and, where it is not given,
            // an indeterminate value of false.
            init(word, isChecked, false, conflict, "本次新增");
        }

        /**
         * 建構新的英文同型詞類別
         *
         * @param word          字串
         * @param isChecked     是否被選取
         * @param indeterminate 是否不明數值
         * @param conflict      是否不衝突
         */
        private EngSWDTCategory(String word, Boolean isChecked, Boolean indeterminate, Boolean conflict) {
            init(word, isChecked, indeterminate, conflict, "本次新增");
        }

        /**
         * 建構新的英文同型詞類別
         *
         * @param word      字串
         * @param isChecked 是否被選取
         * @param conflict  是否不衝突
         * @param source    字串來源
         */
        private EngSWDTCategory(String word, Boolean isChecked, Boolean conflict, String source) {
            init(word, isChecked, false, conflict, source);
        }

        /**
         * 建構新的英文同型詞類別
         *
         * @param word          字串
         * @param isChecked     是否被選取
         * @param indeterminate 是否為不明數值
         * @param conflict      是否不衝突
         * @param source        字串來源
         */
        private EngSWDTCategory(String word, Boolean isChecked, Boolean indeterminate, Boolean conflict, String source) {
            init(word, isChecked, indeterminate, conflict, source);
        }

        /**
         * 初始化
         *
         * @param word          字串
         * @param isChecked     是否被選取
         * @param indeterminate 是否不明數值
         * @param conflict      是否不衝突
         * @param source        字串來源
         */
        private void init(String word, Boolean isChecked, Boolean indeterminate, Boolean conflict, String source) {
            // Each call creates new property objects, so a re-init from applyEditing replaces the
            // values rather than updating the old properties.
            this.Word = new SimpleStringProperty(word);
            this.source = new SimpleStringProperty(source);
            this.IsChecked = new SimpleBooleanProperty(isChecked);
            this.NotConflict = new SimpleBooleanProperty(conflict);
            this.indeterminate = new SimpleBooleanProperty(indeterminate);
        }

        @Override
        public String toString() {
            // The label is what getExportString writes for both groups and children.
            return this.Word.get();
        }
    }

    /**
     * 英文同型詞表單方塊類別
     */
    class ESWDTThreeStateCheckBox<T> extends ThreeStateCheckboxCell<T> {
        /**
         * param is the column, used to reach the table and its selection model from a row index.
         */
        private final TreeTableColumn<EngSWDTCategory, Boolean> param;
        // Reference to the current selected tree item model
        private TreeItem<EngSWDTCategory> selectedItem;

        /**
         * 建構新的英文同型詞表單方塊類別
         *
         * @param param 欄位參數
         */
        ESWDTThreeStateCheckBox(final TreeTableColumn<EngSWDTCategory, Boolean> param) {
            this.param = param;

            // The base class's checkbox event binding is set up once for each cell.
            super.bindCheckboxEvent();
        }

        /**
         * 選擇改變事件
         *
         * @param observable 可觀察的目標
         * @param oldValue   舊值
         * @param newValue   新值
         */
        @Override
        protected void selectedChangeEvent(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
            // The row index is resolved to a model item through the selection model, so the update
            // goes to the item currently shown in this row.
            int sel = getTreeTableRow().getIndex();
            selectedItem = param.getTreeTableView().getSelectionModel().getModelItem(sel);

            selectedItem.getValue().IsChecked.set(newValue);

            // Checking a group sets every child to the same state; this branch does not clear the
            // group's indeterminate flag.
            if (!selectedItem.isLeaf()) {
                for (final TreeItem<EngSWDTCategory> node : selectedItem.getChildren()) {
                    node.getValue().IsChecked.set(newValue);
                }

                EngSameWordDiffTense.this.setRootName(selectedItem);
            } else {
                // Apply root checkbox bindings
                final TreeItem<EngSWDTCategory> root = selectedItem.getParent();

                // A single pass decides both flags: any checked child clears allFalse, and any
                // unchecked child clears allTrue. One-element arrays are used because lambda
                // locals must be effectively final.
                boolean[] allTrue = {true};   // Default is true
                boolean[] allFalse = {true};  // Default is true

                root.getChildren().forEach(child -> {
                    if (child.getValue().IsChecked.get())    // 只要有存在一個選中
                        allFalse[0] = false;
                    else    // 只要有存在一個沒選
                        allTrue[0] = false;
                });

                // Mixed children make the group indeterminate and leave its check state alone.
                // With children [true, true, false], the group becomes indeterminate and its label
                // lists the two checked words.
                root.getValue().indeterminate.set(!allTrue[0] && !allFalse[0]);

                if (allTrue[0])
                    root.getValue().IsChecked.set(true);

                if (allFalse[0])
                    root.getValue().IsChecked.set(false);

                EngSameWordDiffTense.this.setRootName(root);
            }
        }

        /**
         * 滑鼠點擊事件
         *
         * @param event 滑鼠事件
         */
        @Override
        protected void onMouseClickedEvent(MouseEvent event) {
            int sel = getTreeTableRow().getIndex();
            selectedItem = param.getTreeTableView().getSelectionModel().getModelItem(sel);

            // Clicking an indeterminate row resolves it to checked, and the refresh lets the value
            // factory return IsChecked again, so the checkbox reappears.
            if (selectedItem.getValue().indeterminate.get()) {
                selectedItem.getValue().indeterminate.set(false);
                selectedItem.getValue().IsChecked.set(true);
            }

            // reset
            param.getTreeTableView().refresh();

            // Any click on a checkbox cell counts as a change, so the cached maps are rebuilt on
            // the next request.
            lastModify.setTime(System.currentTimeMillis());
        }

        @Override
        public void updateItem(Boolean b, boolean empty) {
            super.updateItem(b, empty);
        }
    }
}

/*
 * Builds and maintains a JavaFX tree table, hosted in a Swing JFXPanel, with one top-level row per
 * Category and one child row per CategoryWord. The constructor runs makeTree first so the category
 * rows exist, then makeTreeTableModel to build the columns, table and scene. updateTreeTableView
 * rebuilds the rows from a new list and restores the expanded state by category name. Checkbox
 * changes flow from CategoryThreeStateCheckBox into the row models' wordEnable and indeterminate
 * properties. Listeners added in makeTree then write each change back to the CategoryList as a
 * SelectMode. Row-index queries such as getNameAt also replace the current selection.
 */
package SYLEVAN.RightTabbedPane.Category;

import SYLEVAN.MainFrame;
import SYLEVAN.RightTabbedPane.Category.Category.Category;
import SYLEVAN.RightTabbedPane.Category.Category.CategoryWord;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.JFXPanel;
import javafx.event.Event;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.DataFormat;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;

public class CategoryTreeTableView{

    /**
     * Category list the rows are built from; replaced on each updateTreeTableView call.
     */
    private ArrayList<Category> mCategory;
    private final CategoryEditor cEditor;
    /**
     * Hidden root item; its children are the category rows, or the single placeholder row when the
     * list is empty.
     */
    private TreeItem<CategoryTreeTableViewDataModel> root;
    private TreeTableView<CategoryTreeTableViewDataModel> treeTableView;
    /**
     * Category-level tree items from the last makeTree call, with their word rows as children.
     */
    private ArrayList<TreeItem<CategoryTreeTableViewDataModel>> categories;
    private final CategoryList mCategoryList;
    /**
     * Category rows that were expanded before the last rebuild, matched by name afterwards.
     */
    private ArrayList<TreeItem<CategoryTreeTableViewDataModel>> expendNodes;
    private JFXPanel jfxPanel;
    /**
     * Kept as a field so dynamicColumnWide can resize it as the category count changes.
     */
    private TreeTableColumn<CategoryTreeTableViewDataModel, String> serialCol;

    /**
     * MIME type for serialized Java objects; drops are only accepted when the dragboard holds
     * content in this format.
     */
    private final static DataFormat dataFormat = new DataFormat("application/x-java-serialized-object");

    CategoryTreeTableView(CategoryList categoryList, ArrayList<Category> mCategory, CategoryEditor cEditor) {
        this.mCategory = mCategory;
        this.cEditor = cEditor;
        mCategoryList = categoryList;
        // makeTree must run before makeTreeTableModel, because the latter copies categories into
        // the new root.
        init();
        makeTree();
        makeTreeTableModel();
        if (this.mCategory.size() == 0){
            // An empty list gets a placeholder row; the later width fitting happens only on
            // update.
            makeGhostCell();
        }
    }

    private void init() {
        this.jfxPanel = new JFXPanel();
        this.categories = new ArrayList<>();
        this.expendNodes = new ArrayList<>();
    }

    public JFXPanel getCategoryTreeTableView() {
        return this.jfxPanel;
    }

    public void updateTreeTableView(ArrayList<Category> mCategory) {

        // Expanded rows must be captured before makeTree and setAll replace the children with new
        // TreeItems.
        getExpendNodes();
        this.mCategory = mCategory;
        makeTree();
        // setAll also removes any placeholder row left from an earlier empty list.
        root.getChildren().setAll(categories);
        if (this.mCategory.size() == 0){
            makeGhostCell();
        }
        else {
            dynamicColumnWide();
            setExpend();
        }

    }

    /**
     * The placeholder's model has an empty serial and null checkbox properties. Because of these,
     * the checkbox cell renders it empty and isNode returns null for it.
     */
    private void makeGhostCell(){
        TreeItem<CategoryTreeTableViewDataModel> node = new TreeItem<>(new CategoryTreeTableViewDataModel());
        root.getChildren().add(node);
    }

    /**
     * fix is the number of digits in the category count minus one. For 125 categories: 125 to 12
     * (fix 1), then 12 to 1 (fix 2). With font size 12, the width is 12 * (3 + 2) = 60 px.
     */
    private void dynamicColumnWide(){
        int fix = 0;
        int size = categories.size();
        while (size/10 > 0){
            size/=10;
            fix++;
        }

        // loadFont returns "name;size", so index 1 is the size.
        String[] font = loadFont().split(";");
        // fix col wide while groups increasing or decreasing

        serialCol.setMinWidth(Integer.parseInt(font[1]) * (3 + fix));
        serialCol.setMaxWidth(Integer.parseInt(font[1]) * (3 + fix));
    }

    public int getSelectedRowCount(){
        // Cell selection is never enabled here, so each selected row contributes one position.
        return treeTableView.getSelectionModel().getSelectedCells().size();
    }

    public int getSelectedRow() {
        // This is the focused row, which can differ from the selected rows under multiple
        // selection.
        return this.treeTableView.getSelectionModel().getFocusedIndex();
    }

    public int[] getSelectedRows() {
        return this.treeTableView.getSelectionModel().getSelectedIndices().stream().mapToInt(i -> i).toArray();
    }

    public void setSize(double w, double h) {
        this.treeTableView.setPrefSize(w, h);
    }

    public void clearSelection() {
        treeTableView.getSelectionModel().clearSelection();
    }

    /**
     * Returns true for a category row, false for a word row, and null for the placeholder row. Row
     * indexes count only visible rows, so collapsed children shift them. The call leaves only this
     * row selected.
     */
    public Boolean isNode(int row) {
        setSelect(row);
        TreeItem<CategoryTreeTableViewDataModel> node = treeTableView.getSelectionModel().getSelectedItem();
        if (node.getValue().serialNumber.get().equals("")){
            return null;
        }
        return node.getParent().equals(root);
    }

    public String getNameAt(int row) {
        setSelect(row);
        TreeItem<CategoryTreeTableViewDataModel> node = treeTableView.getSelectionModel().getSelectedItem();
        return node.getValue().name.get();
    }

    /**
     * A word row has its own ID from CategoryWord, but this returns its parent category's ID.
     * Either way the result identifies the category.
     */
    public int getIdAt(int row){
        setSelect(row);
        TreeItem<CategoryTreeTableViewDataModel> node = treeTableView.getSelectionModel().getSelectedItem();
        if (node.getParent().equals(root)){
            return node.getValue().categoryId.get();
        }
        else{
            return node.getParent().getValue().categoryId.get();
        }
    }

    /**
     * Clearing first makes the row the only selection, which the getters then read through
     * getSelectedItem.
     */
    public void setSelect(int row) {
        treeTableView.getSelectionModel().clearSelection();
        treeTableView.getSelectionModel().select(row);
    }

    /**
     * Serials start at 1 for categories. Word rows get "serial (n)", so the second word of the
     * third category is "3 (2)". The local root shadows the field and names the category row.
     */
    private void makeTree() {
        int serial = 0;
        categories = new ArrayList<>();
        for (Category category: mCategory){
            serial++;
            ArrayList<CategoryWord> categoryNames = category.getCategoryWordsArrayList();
            TreeItem<CategoryTreeTableViewDataModel> root = new TreeItem<>(new CategoryTreeTableViewDataModel(
                    serial,
                    category.getCategoryID(),
                    category.getSelectMode(),
                    category.getName(),
                    category.getCategoryString(),
                    category.getSource()));
            int i = 1;
            for (CategoryWord names: categoryNames){
                final TreeItem<CategoryTreeTableViewDataModel> newNode = new TreeItem<>(new CategoryTreeTableViewDataModel(
                        serial + " (" + (i++) + ")",
                        names.getCategoryID(),
                        names.getSelectMode(),
                        names.toString(),
                        "",
                        names.getSource()));

                // Word-row toggles are written back by word name within this category's name, with
                // isNode false.
                newNode.getValue().wordEnable.addListener((obs, wasOnHold, isNowOnHold) -> {

                    if (isNowOnHold) {
                        setCategoryEnable(newNode.getValue().name.get(), CategoryWord.SelectMode.SELECTED, false, category.getName());
                    } else {
                        setCategoryEnable(newNode.getValue().name.get(), CategoryWord.SelectMode.NO_SELECTED, false, category.getName());
                    }
                });

                root.getChildren().add(newNode);
            }

            // Listeners are added after the models are built, so the initial state taken from the
            // Category does not trigger a write-back.
            root.getValue().wordEnable.addListener((obs, wasOnHold, isNowOnHold) -> {

                if (isNowOnHold) {
                    setCategoryEnable(root.getValue().name.get(), CategoryWord.SelectMode.SELECTED, true, null);
                } else {
                    setCategoryEnable(root.getValue().name.get(), CategoryWord.SelectMode.NO_SELECTED, true, null);
                }
            });

            // When a category leaves the half state, it stores SELECTED or NO_SELECTED from
            // wordEnable as it is at that moment. A following wordEnable change overwrites this.
            root.getValue().indeterminate.addListener((obs, wasOnHold, isNowOnHold) -> {

                if (isNowOnHold) {
                    setCategoryEnable(root.getValue().name.get(), CategoryWord.SelectMode.HALF_SELECTED, true, null);
                } else {
                    setCategoryEnable(root.getValue().name.get(), root.getValue().wordEnable.get() ?
                            CategoryWord.SelectMode.SELECTED : CategoryWord.SelectMode.NO_SELECTED, true, null);
                }
            });

            categories.add(root);
        }
    }

    /**
     * Writes a checkbox change back to mCategoryList by name. For a word row, categoryName names
     * the category that holds the row, and every word with that name in it gets the mode. A
     * NullPointerException from a failed lookup is printed and the change is dropped.
     */
    private void setCategoryEnable(String name, CategoryWord.SelectMode mode, boolean isNode, String categoryName) {

        if (isNode) {
            // Category rows are looked up by the row's name; this branch has no catch around the
            // lookup.
            Category category = mCategoryList.getCategoryByName(name);
            category.setSelectMode(mode);
            mCategoryList.setCategoryWithoutUpdate(category);
        }
        else{
            try {
                Category category = mCategoryList.getCategoryByName(categoryName);
                ArrayList<CategoryWord> categoryWordList = category.getCategoryWordsArrayList();
                for (CategoryWord word : categoryWordList) {
                    if (word.getName().equals(name)) {
                        word.setSelectMode(mode);
                    }
                }
                mCategoryList.setCategoryWithoutUpdate(category);
            }
            catch (NullPointerException ex){
                ex.printStackTrace();
            }
        }
    }

    private void makeTreeTableModel(){
        // The Group is the scene root, and the table is added to it near the end of this method.
        final Scene scene = new Scene(new Group());

        final Group sceneRoot = (Group)scene.getRoot();

        // Placeholder values for the hidden root; setShowRoot(false) keeps it out of view.
        CategoryTreeTableViewDataModel rootNode = new CategoryTreeTableViewDataModel(-1, -1, CategoryWord.SelectMode.NO_SELECTED, "root", "root", "root");
        root = new TreeItem<CategoryTreeTableViewDataModel>(rootNode);
        root.setExpanded(true);
        root.getChildren().setAll(categories);

        serialCol = new TreeTableColumn<>("#");
        TreeTableColumn<CategoryTreeTableViewDataModel, Boolean> checkBoxCol = new TreeTableColumn<>("啟用");
        TreeTableColumn<CategoryTreeTableViewDataModel, String> categoryNameCol = new TreeTableColumn<>("Category");
        TreeTableColumn<CategoryTreeTableViewDataModel, String> categoryWordsCol = new TreeTableColumn<>("Words");
        TreeTableColumn<CategoryTreeTableViewDataModel, String> sourceCol = new TreeTableColumn<>("Source");


        // List order sets the display order, so the checkbox column is leftmost, ahead of "#".
        ArrayList<TreeTableColumn<CategoryTreeTableViewDataModel, ?>> columns = new ArrayList<>();
        columns.add(checkBoxCol);
        columns.add(serialCol);
        columns.add(categoryNameCol);
        columns.add(categoryWordsCol);
        columns.add(sourceCol);

        serialCol.setCellValueFactory((TreeTableColumn.CellDataFeatures<CategoryTreeTableViewDataModel, String> p) ->
                new ReadOnlyStringWrapper(p.getValue().getValue().serialNumber.getValue()));

        checkBoxCol.setCellFactory(treeColumn -> new CategoryThreeStateCheckBox<>(treeColumn));

        // The half-selected state is shown by passing null instead of the property. The
        // placeholder row also gets null, because both of its properties are null. Otherwise the
        // cell is backed by the row's own wordEnable property.
        checkBoxCol.setCellValueFactory(cellData -> {

            if(cellData.getValue().getValue().indeterminate != null && cellData.getValue().getValue().wordEnable != null) {

                if (cellData.getValue().getValue().indeterminate.get()) {
                    return null;
                } else {
                    return cellData.getValue().getValue().wordEnable;
                }
            }
            else{
                return null;
            }
        });

        categoryNameCol.setCellValueFactory((TreeTableColumn.CellDataFeatures<CategoryTreeTableViewDataModel, String> p) ->
                new ReadOnlyStringWrapper(p.getValue().getValue().name.get()));

        categoryWordsCol.setCellValueFactory((TreeTableColumn.CellDataFeatures<CategoryTreeTableViewDataModel, String> p) ->
                new ReadOnlyStringWrapper(p.getValue().getValue().words.get()));

        sourceCol.setCellValueFactory((TreeTableColumn.CellDataFeatures<CategoryTreeTableViewDataModel, String> p) ->
                new ReadOnlyStringWrapper(p.getValue().getValue().source.get()));

        String[] font = loadFont().split(";");

        for (TreeTableColumn<?, ?> column : columns){
            column.setSortable(false);
        }

        serialCol.setResizable(false);

        // Widths scale with the font size. At size 12 the checkbox column is fixed at 54 px,
        // Source at 84 px, and Category and Words have minimums of 68.4 and 60 px.
        checkBoxCol.setMinWidth(Integer.parseInt(font[1]) * (4.5));
        checkBoxCol.setMaxWidth(Integer.parseInt(font[1]) * 4.5);
        checkBoxCol.setResizable(false);

        sourceCol.setMaxWidth(Integer.parseInt(font[1]) * 7);
        sourceCol.setMinWidth(Integer.parseInt(font[1]) * 7);
        sourceCol.setResizable(false);

        categoryNameCol.setMinWidth(Integer.parseInt(font[1]) * 5.7);

        categoryWordsCol.setMinWidth(Integer.parseInt(font[1]) * 5);

        treeTableView = new TreeTableView<CategoryTreeTableViewDataModel>(root);
        treeTableView.getColumns().addAll(columns);

        // The constrained policy spreads the remaining width over the resizable columns, Category
        // and Words.
        treeTableView.setColumnResizePolicy(TreeTableView.CONSTRAINED_RESIZE_POLICY);

        // Column headers are looked up on a later FX thread pulse. Consuming MOUSE_DRAGGED there
        // stops header drags. Headers not present by then get no filter.
        Platform.runLater(()-> {
            for (Node header : treeTableView.lookupAll(".column-header")) {
                header.addEventFilter(MouseEvent.MOUSE_DRAGGED, Event::consume);
            }
        });

        treeTableView.setShowRoot(false);
        // Table-level editable flag, which JavaFX cells consult before allowing edits such as
        // checkbox toggles.
        treeTableView.setEditable(true);
        treeTableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        treeTableView.setStyle("-fx-font-size: "+ font[1] +"px;" + " -fx-font-family: " + "'" + font[0] + "';");

        treeTableView.setRowFactory(param -> {

            TreeTableRow<CategoryTreeTableViewDataModel> row = new TreeTableRow<>();

            // COPY is accepted for any drag over a row; the content is only checked on drop.
            row.setOnDragOver(event -> {
                event.acceptTransferModes(TransferMode.COPY);
                event.consume();
            });

            // A drop with serialized-object content opens the editor for a new Category. The
            // content's toString text is appended to whatever is already in its words field. Any
            // other drop completes with success false.
            row.setOnDragDropped(event -> {
                Dragboard db = event.getDragboard();
                boolean success = false;
                if (db.getContent(dataFormat) != null) {
                    cEditor.show(new Category(), false);
                    cEditor.categoryWordsField.setText(cEditor.categoryWordsField.getText() +
                            db.getContent(dataFormat).toString());
                    success = true;
                }
                event.setDropCompleted(success);
                event.consume();
            });

            return row ;});

        sceneRoot.getChildren().add(treeTableView);

        // This replaces the panel created in init, and is the one getCategoryTreeTableView
        // returns.
        jfxPanel = new JFXPanel();
        jfxPanel.setScene(scene);
    }

    private String loadFont(){
        // Size is read as an integer by callers through Integer.parseInt.
        return MainFrame.mMainFrame.loadFont().getName() + ";" + MainFrame.mMainFrame.loadFont().getSize();
    }

    private void getExpendNodes() {

        expendNodes = new ArrayList<>();

        // Only category rows are checked; expanded state of word rows is not recorded.
        for (TreeItem<CategoryTreeTableViewDataModel> node: root.getChildren()){
            if (node.isExpanded()){
                expendNodes.add(node);
            }
        }
    }

    /**
     * New TreeItems are matched to old ones by category name. A name appearing twice expands every
     * row with that name.
     */
    private void setExpend() {

        for (TreeItem<CategoryTreeTableViewDataModel> node: root.getChildren()){
            for (TreeItem<CategoryTreeTableViewDataModel> listNode : expendNodes) {
                if (node.getValue().name.get().equals(listNode.getValue().name.get())) {
                    node.setExpanded(true);
                }
            }
        }
    }

    class CategoryTreeTableViewDataModel {

        SimpleStringProperty serialNumber;

        SimpleIntegerProperty categoryId;

        SimpleBooleanProperty wordEnable;

        SimpleBooleanProperty indeterminate;

        SimpleStringProperty name;

        SimpleStringProperty words;

        SimpleStringProperty source;

        /**
         * Placeholder-only constructor: null checkbox properties mark the row as having no
         * checkbox, and categoryId is 0.
         */
        CategoryTreeTableViewDataModel() {

            this.serialNumber = new SimpleStringProperty("");
            this.name = new SimpleStringProperty("");
            this.words = new SimpleStringProperty("");
            this.source = new SimpleStringProperty("");
            this.wordEnable = null;
            this.indeterminate = null;
            this.categoryId = new SimpleIntegerProperty();
        }

        CategoryTreeTableViewDataModel(int serialNum, int categoryId, CategoryWord.SelectMode mode, String name, String words, String source) {
            init(Integer.toString(serialNum), categoryId, mode, name, words, source);
        }

        CategoryTreeTableViewDataModel(String serialNum, int categoryId, CategoryWord.SelectMode mode, String name, String words, String source){
            init(serialNum, categoryId, mode, name, words, source);
        }

        private void init(String serialNum, int categoryId, CategoryWord.SelectMode mode, String name, String words, String source) {
            this.serialNumber = new SimpleStringProperty(serialNum);
            this.categoryId = new SimpleIntegerProperty(categoryId);
            this.name = new SimpleStringProperty(name);
            this.words = new SimpleStringProperty(words);
            this.source = new SimpleStringProperty(source);
            getSelectedState(mode);
        }

        /**
         * SELECTED gives checked, NO_SELECTED gives unchecked, and any other mode gives unchecked
         * plus indeterminate.
         */
        private void getSelectedState(CategoryWord.SelectMode selectMode) {
            this.indeterminate = new SimpleBooleanProperty(false);
            if(selectMode.equals(CategoryWord.SelectMode.SELECTED)){
                this.wordEnable = new SimpleBooleanProperty(true);
            }
            else if (selectMode.equals(CategoryWord.SelectMode.NO_SELECTED)) {
                this.wordEnable = new SimpleBooleanProperty(false);
            }
            else{
                this.wordEnable = new SimpleBooleanProperty(false);
                this.indeterminate = new SimpleBooleanProperty(true);
            }
        }
    }


    class CategoryThreeStateCheckBox<T> extends ThreeStateCheckboxCell<T> {

        private final TreeTableColumn<CategoryTreeTableViewDataModel, Boolean> param;
        /**
         * Overwritten by each method from the row index; holds only the last item looked up.
         */
        private TreeItem<CategoryTreeTableViewDataModel> selectedItem;

        CategoryThreeStateCheckBox(TreeTableColumn<CategoryTreeTableViewDataModel, Boolean> param) {

            this.param = param;
            super.bindCheckboxEvent();
        }

        @Override
        protected void onMouseClickedEvent(MouseEvent event) {

            // The row index is mapped back to its TreeItem through the selection model's item
            // lookup.
            int sel = this.getTreeTableRow().getIndex();
            selectedItem = this.param.getTreeTableView().getSelectionModel().getModelItem(sel);

            // Clicking a half-selected box resolves it to checked. Clearing indeterminate first
            // stores NO_SELECTED, since wordEnable is still false. Setting wordEnable then stores
            // SELECTED.
            if(selectedItem.getValue().indeterminate.get()) {
                selectedItem.getValue().indeterminate.set(false);
                selectedItem.getValue().wordEnable.set(true);
            }
            
            // Refresh makes the value factory run again, so the cell now receives the wordEnable
            // property instead of null.
            this.param.getTreeTableView().refresh();
        }

        @Override
        protected void selectedChangeEvent(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

            int sel = this.getTreeTableRow().getIndex();
            selectedItem = this.param.getTreeTableView().getSelectionModel().getModelItem(sel);

            selectedItem.getValue().wordEnable.set(newValue);

            // A category with words pushes the new value to every word row, and each word's
            // listener writes it back. A category without words is also a leaf and takes the other
            // branch, where its parent is the hidden root.
            if (!selectedItem.isLeaf()) {
                for (TreeItem<CategoryTreeTableViewDataModel> node : selectedItem.getChildren()) {
                    node.getValue().wordEnable.set(newValue);
                }
            }
            else{
                TreeItem<CategoryTreeTableViewDataModel> root = selectedItem.getParent();
                // One-element arrays let the lambda below update the flags, since captured locals
                // must be effectively final.
                final boolean[] allTrue = {true};
                final boolean[] allFalse = {true};
                root.getChildren().forEach(child -> {
                    if (child.getValue().wordEnable.get()) {
                        allFalse[0] = false;
                    } else {
                        allTrue[0] = false;
                    }
                });
                // For word states true, false, true, both flags end up false, so the category
                // turns indeterminate and its wordEnable is left unchanged. If all words are true,
                // indeterminate is cleared and the category is checked.
                root.getValue().indeterminate.set(!allTrue[0] && !allFalse[0]);
                if (allTrue[0]) {
                    root.getValue().wordEnable.set(true);
                }
                if (allFalse[0]) {
                    root.getValue().wordEnable.set(false);
                }
            }
        }

        @Override
        public void updateItem(Boolean b, boolean empty) {

            int sel = this.getTreeTableRow().getIndex();
            selectedItem = this.param.getTreeTableView().getSelectionModel().getModelItem(sel);

            // Rows with no item and the placeholder row are rendered as empty, so no checkbox
            // appears for them.
            if (selectedItem == null || selectedItem.getValue().indeterminate == null || selectedItem.getValue().wordEnable == null) {
                super.updateItem(b, true);
            } else {
                super.updateItem(b, empty);
            }

        }
    }
}

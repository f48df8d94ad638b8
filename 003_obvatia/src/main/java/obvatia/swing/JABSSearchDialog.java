/*
 * Runs a modal dialog for searching and picking one persistent object. The owning JABSSearchField
 * supplies the results table and model, and a subclass builds the input controls and the
 * SelectionCriteria. Find queries through the search field in chunks of howManyAtOnce rows. Load
 * More fetches the next chunk on the event thread. Load All first counts the records, then hands
 * the remaining chunks to MyUpdateAllThread, which buffers them in tempDataArray until
 * updateAllThreadEnded merges them into the model. Column layout and sorting come from grid views
 * on the application server, and selection, cancel, Escape and the window button all end in
 * close_Dialog, which stops the loader and returns the chosen object or null to the search field.
 */
package obvatia.swing;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Grid;
import obvatia.bl.applicationaccess.GridColumn;
import obvatia.bl.applicationaccess.GridView;
import obvatia.bl.applicationaccess.LastUsedGridView;
import obvatia.bl.applicationaccess.ViewColumn;
import obvatia.bl.applicationaccess.ViewFilter;
import obvatia.bl.applicationaccess.ViewMiscFilter;
import obvatia.exceptions.OutOfMemoryWarningException;
import obvatia.exceptions.WarningException;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSFindButton;
import obvatia.swing.button.JABSFindStopButton;
import obvatia.swing.button.JABSLoadAllButton;
import obvatia.swing.button.JABSLoadMoreButton;
import obvatia.swing.button.JABSPrintButton;
import obvatia.swing.button.JABSSelectButton;
import obvatia.swing.button.JABSShowColumnsButton;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.swing.table.ABSGridInfo;
import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.ITableRowHelper;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProcessExecuter;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumnModel;

/**
 * Modal dialog used by a JABSSearchField for searching and selecting a
 * persistent object. It has the input controls panel, the results table with
 * its toolbar and the select / cancel buttons.
 */
public abstract class JABSSearchDialog extends JDialog
        implements ABSSettingsListener, IGridSettings {

    private static final String uiClassID = "SearchControlUI";

    /**
     * Loaded from "Dialog_Res" in the constructor before init runs, so every string lookup made
     * during init already has its bundle.
     */
    protected transient ABSResourceBundle res;

    protected JABSFindButton btnFind = new JABSFindButton();
    protected JABSFindStopButton btnStop = new JABSFindStopButton();
    protected JABSSelectButton btnOk = new JABSSelectButton();
    protected JABSCancelButton btnCancel = new JABSCancelButton();
    protected JABSFaddingLabel lblFadding = new JABSFaddingLabel();
    protected JPanel ok_cancel_Panel = new JPanel();
    protected JPanel find_stop_Panel = new JPanel();

    /**
     * Not created here: init takes both the table and its model from the search field, and the
     * table and tableModel fields then point to the same two objects.
     */
    protected JABSTable tblSearchResults;
    protected IABSTableModel tblSearchResultsModel;
    public JABSScrollTablePane jScrollPane1;

    protected JPanel wholePanel = new JPanel();
    protected ABSGridBagPanel myPanel = new ABSGridBagPanel();
    protected JABSSearchField searchField;

    ArrayList savColumns = null;

    Dimension textFieldDimension = new Dimension(150, 19);
    Dimension buttonDimension = new Dimension(60, 19);
    Dimension buttonDimension1 = new Dimension(100, 19);
    public Dimension tableResultsDimension = new Dimension(400, 203);
    Dimension faddingLabelDimension = new Dimension(400, 20);

    /**
     * The frame given to the constructor; it is null when the one-argument constructor is used. It
     * is passed as the owner of confirmation and error dialogs and is also the dialog's own owner.
     */
    protected javax.swing.JFrame parentDummyFrame;
    protected SelectionCriteria sc;
    private JProgressBar progressBar = new JProgressBar();

    private javax.swing.JLabel lblCounter;
    protected JABSLoadMoreButton btnLoadMore;
    protected JABSLoadAllButton btnLoadAll;

    protected JABSFaddingLabel lblInnerFadding = new JABSFaddingLabel();

    /**
     * Total the counter shows after the slash. A value of 0 means the total is not known yet: a
     * full first chunk leaves it at 0, and the count taken by Load All or a short chunk sets it.
     */
    protected int totalNoOfRecords = 0;
    /**
     * Holds a model column index; updateSortCriterias converts it to a view index before passing
     * it to the table.
     */
    protected int sortingColumnIndex = 0;

    protected JABSButton btnReload;

    protected transient Object myFlag = new Object();

    /**
     * Assigned here only by restoreLastSelectionCriteria. ReloadLastAction and
     * ChangeSelectionAction re-run the search only when it is non-null, and
     * storeLastSelectionCriteria writes nothing while it is null.
     */
    protected SelectionCriteria defaultSelectionCriteria;

    /**
     * Static, so one folder prefix is shared by every search dialog. It is joined to file names by
     * plain string concatenation, so any separator must be part of the value given to setPath.
     */
    private static String path = "";
    /**
     * Key for this dialog's stored settings: the grid info file name, the auto-load-all setting
     * and the name written to the log when the file is dropped.
     */
    private String fileNameForStoreColModel;

    protected JABSButton btnShowColumns = null;
    protected JABSButton btnPrint = null;

    /**
     * Kept so that actionDestroy can hide and dispose an open column dialog when the search dialog
     * closes.
     */
    protected JABSCustomizeTableDialogForSearch customizeTableDialog;

    protected JABSScrollableToolBar toolBar;
    protected JPanel btnFetchPanel;
    protected JPanel addToolPanel;
    protected JPanel eastPanel;
    /**
     * Second bundle holding the table panel texts used by the load-all, reload and print messages.
     */
    ABSResourceBundle resTP = ABSResourceBundle.getBundle("JABSTablePanel_Res");

    /**
     * When true, actionPrint refuses to print. launchFinding sets it back to false after a
     * successful search.
     */
    protected boolean selectionChanged;
    protected ABSGridInfo gridInfo;
    /**
     * Set only by setCancelled from the Cancel button. launchFinding checks it after the query and
     * in its finally block, and returns early once it is set.
     */
    protected boolean cancelled = false;
    /**
     * Loaded from storage by readAutoLoadAll at the end of init and written back by
     * updateAutoLoadAllSetting.
     */
    private boolean autoLoadAll;
    /**
     * Chunk size for each fetch. A configured chunk size of 0 becomes 1000 here, so with a setting
     * of 250 each Find, Load More or load-all cycle asks for 250 rows, and with 0 it asks for
     * 1000.
     */
    private int howManyAtOnce
            = ABSSettings.getChunkSizeRowLoad() == 0 ? 1000 : ABSSettings.getChunkSizeRowLoad();
    /**
     * Number of rows returned by the most recent chunk fetch. A value below howManyAtOnce marks
     * the end of the data.
     */
    private int numberOfRowsAddedLast = -1;
    /**
     * The running Load All worker, or null. stopLoadAllThread cancels it, waits for it and clears
     * this field.
     */
    private MyUpdateAllThread myUpdateAllThread;
    /**
     * Holds whatever setDataArrayNoRemoteDataContainer last stored. After each
     * addRowsInTableModelForCondition call the code reads the fetched chunk, or the record count
     * during Load All, from this list.
     */
    private ArrayList dataArrayNoRemote = new ArrayList();
    /**
     * The current fetch window is 1-based: startPos is the first row and howMany is the row count.
     * encapsulateIndexes turns them into begin and end rows.
     */
    private long startPos = 1;
    private long howMany = howManyAtOnce;
    /**
     * The criteria built by the last Find. Load More and Load All reuse it so that later chunks
     * continue the same query.
     */
    private SelectionCriteria currentSelectionCriteria;
    /**
     * The grid view whose columns and sorting are applied. loadGridCharacteristics sets it, and so
     * do the view chooser and updateTable; its auto-load flag decides whether Find goes on to load
     * all rows.
     */
    private GridView currentGridView;

    protected javax.swing.JButton btnChooseSelection = null;

    /**
     * Set by restoreDefaultGridInfo when an old serialized grid file was read. convertGridToDB
     * then uploads that file's layout and deletes the file.
     */
    boolean fileExists;
    private String fileName = null;

    private LastUsedGridView lastUsedGridView;

    /**
     * Set to true only while grid view columns and sort criteria are being applied, and reset in
     * finally blocks.
     */
    private boolean doNotPopulate = false;

    /**
     * Cached grid looked up by the dialog's class name; getActualGrid fills it on first use.
     */
    private Grid actualGrid;

    protected transient IABSTableModel tableModel = null;
    protected transient TableColumnModel tableColumnModel = null;
    protected JABSTable table = null;
    protected SelectionCriteria selectionCriteriaFromDB;
    /**
     * The search field's original column model, captured in init before any stored layout replaces
     * it. convertGridToDB uploads it as the grid's baseline layout.
     */
    private TableColumnModel tableColumnModelForSave;

    /**
     * Builds the dialog without an owner frame. Because init shows the modal dialog, the
     * constructor returns only after the dialog has been closed.
     */
    public JABSSearchDialog(JABSSearchField sf) {
        this(sf, null);
    }

    /**
     * Creates a modal dialog. init runs inside this constructor, so the subclass hooks it calls
     * (initialiseInputControls, paint_searchDialog, configureTable) execute before the subclass's
     * own field initializers have run.
     */
    public JABSSearchDialog(JABSSearchField sf, javax.swing.JFrame parentFrame) {
        super(parentFrame, true);

        res = ABSResourceBundle.getBundle("Dialog_Res");

        searchField = sf;
        // The field must know its dialog before init, because init calls back into it
        // (installDefaultforDialog, getTable, actionsAfterCreatingDlg).
        sf.setDialog(this);
        this.parentDummyFrame = parentFrame;

        fileNameForStoreColModel = this.getClass().getName();  // used in many places, so initialize it here
        // Any failure during init is only printed. The constructor still completes, and the dialog
        // may then be partly built.
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JABSSearchField getSearchField() {
        return searchField;
    }

    /**
     * @return the buttons configuration of the dialog
     */
    public int getCurrentConfig() {
        return 48;
    }

    /**
     * allow child classes to react
     */
    public void actionsAfterShowColumns() {
    }

    /**
     * Subclass hook with no body here. init calls it once after choosing the column model, and
     * updateColumns calls it again after each grid view change.
     */
    protected void configureTable() {
    }

    /**
     * Defers to the model. When there is no model yet it answers true, so getTableColumnModel
     * keeps every column.
     */
    public boolean isColumnSuposeToShow(int columnIndex) {
        return tblSearchResultsModel != null ? tblSearchResultsModel.isColumnSuposeToShow(columnIndex) : true;
    }

    /**
     * Builds a fresh snapshot from the dialog's current state on every call, unlike getGridInfo,
     * which returns the cached instance.
     */
    public ABSGridInfo getABSGridInfo() throws IllegalAccessException {
        return new ABSGridInfo(this);
    }

    @Override
    public GridView getCurrentGridView() {
        return currentGridView;
    }

    /**
     * this is called on close dialog (X or on Esc pressed)
     */
    public void actionDestroy() {
        // Undoes the listener registration made at the end of init, so that settings changes no
        // longer reach a closed dialog.
        ABSSettings.getInstance().removeABSSettingsListener(this);
        if (customizeTableDialog != null) {
            customizeTableDialog.setVisible(false);
            customizeTableDialog.dispose();
            customizeTableDialog = null;
        }
        stopLoadAllThread();
    }

    /**
     * @return the table
     */
    public JABSTable getTable() {
        return tblSearchResults;
    }

    /**
     * @return the tableModel
     */
    public IABSTableModel getTableModel() {
        return tblSearchResultsModel;
    }

    public ABSGridInfo getGridInfo() {
        return gridInfo;
    }

    /**
     * this method may be called if an exceptio occurs during loadGridInfo(...)
     */
    public void deleteSavedGridInfo() {
        // Clears the cached grid info and deletes the file at path plus the class name. The
        // boolean result of delete is ignored, so only an exception produces the second log line.
        gridInfo = null;
        String fileNameToLog = path + fileNameForStoreColModel;
        ExceptionHandler.addToLog("Unable to use the existing configuration "
                + fileNameToLog
                + " The configuration will be reset.");
        try {
            File f = new File(fileNameToLog);
            f.delete();
        } catch (Exception ee) {
            ExceptionHandler.addToLog("Unable to delete configuration file "
                    + fileNameToLog);
        }
    }

    /**
     * Builds the whole dialog in a fixed order: table setup, stored layout, controls, grid view
     * sync with the server, subclass painting, then packing and showing. Because setVisible(true)
     * on this modal dialog blocks, init returns only after the user closes it.
     */
    protected void init() throws Exception {
        // Reset before restoreDefaultGridInfo, which sets it again only if a stored grid file can
        // be read.
        fileExists = false;
        searchField.installDefaultforDialog();
        tblSearchResults = searchField.getTable();
        tblSearchResultsModel = searchField.getTableModel();

        tableModel = tblSearchResultsModel;
        table = tblSearchResults;

        /**
         * following is very important, otherwise SelectionCriteria will not be
         * created properly which is used in load all rows
         */
        tblSearchResults.setSearchMode(0); // this is important here

        tblSearchResults.setModel(tblSearchResultsModel);

        // Enter on the table is bound to the action name "select", and the next line registers
        // selectAction under that same name, so pressing Enter on a row closes the dialog with
        // that row.
        tblSearchResults.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "select");
        tblSearchResults.getActionMap().put(selectAction.getValue("Name"), selectAction);
        tblSearchResults.addMouseListener(ma);

        tableColumnModelForSave = tblSearchResults.getColumnModel();
        // Returns null when no file exists or it cannot be read. In that case the table keeps the
        // search field's own column layout.
        gridInfo = restoreDefaultGridInfo();
        if (gridInfo == null) {
            tableColumnModel = tblSearchResults.getColumnModel();
        } else {
            try {
                tableColumnModel = getTableColumnModel(gridInfo);
            } catch (Exception e) {
                // bad configuration for this table!
                gridInfo = null;
                tableColumnModel = tblSearchResults.getColumnModel();
            }
        }

        configureTable();

        // The grid view chooser; picking a view runs ChangeSelectionAction.
        btnChooseSelection
                = new ChooseSelectionButton(this, new ChangeSelectionAction());

        lblCounter = new javax.swing.JLabel();
        lblCounter.setForeground(Color.white);

        lblFadding.setText(searchField.getFaddingLabelText());
        lblInnerFadding.setText(searchField.getInnerFaddingLabelText());
        // The record counter sits at the right edge of the top banner label, and displayCounter
        // fills it.
        lblFadding.add(lblCounter, BorderLayout.EAST);

        this.setTitle(searchField.getTitle());

        this.addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                this_windowClosing(e);
            }

            @Override
            public void windowActivated(WindowEvent e) {
                this_windowActivated(e);
            }
        });

        // Escape on the dialog itself closes it without a selection, the same way the window
        // button does.
        this.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    close_Dialog(-1);
                }
            }
        });

        jScrollPane1 = new JABSScrollTablePane(tblSearchResults);

        // The window button does nothing by default, so closing goes through windowClosing and
        // close_Dialog(-1), which returns null to the field and stops the loader.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(true);

        // Input controls come before output controls. initialiseOutputControls then lays out
        // myPanel, which the subclass has just filled.
        initialiseInputControls();
        initialiseOutputControls();

        lblInnerFadding.getEastPanel().add(btnChooseSelection);

        // Uploads the current layout, and any old file layout, before loadGridCharacteristics
        // reads the grid views back from the server.
        convertGridToDB();
        loadGridCharacteristics();

        searchField.actionsAfterCreatingDlg();
        paint_searchDialog();

        readAutoLoadAll();

        // pack must run before centerDialog, because centering uses the packed size.
        this.pack();
        this.centerDialog();

        // Registered only after the controls exist, because settingChanged touches the counter and
        // the load buttons. actionDestroy removes it again.
        ABSSettings.getInstance().addABSSettingsListener(this);

        requireFocus();

        this.setVisible(true);
    }

    /**
     * this is implemented by concrete subclasses;
     */
    public void requireFocus() {

    }

    /**
     * Double-click handler. It acts only when a row is selected and the model has rows, and
     * converts the view row to a model row so that sorting does not pick the wrong object.
     */
    private MouseAdapter ma = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
                e.consume();
                int row = tblSearchResults.getSelectedRow();
                if (row >= 0) {
                    if (tblSearchResultsModel.getRowCount() > 0) {
                        int selectedRow
                                = tblSearchResults.convertViewRowToModelRow(row);
                        close_Dialog(selectedRow);
                    }
                }
            }
        }
    };

    /**
     * Runs for the Enter binding. The selected view row is converted to a model row before the
     * dialog closes with it.
     */
    private void enter_Pressed() {
        int selectedRow = tblSearchResults.getSelectedRow();
        selectedRow = tblSearchResults.convertViewRowToModelRow(selectedRow);
        close_Dialog(selectedRow);
    }

    private AbstractAction selectAction = new AbstractAction("select") {
        public void actionPerformed(ActionEvent e) {
            enter_Pressed();
        }
    };

    /**
     * Ends every close path. The argument is a model row index, and -1 means no selection.
     */
    public void close_Dialog(int selectedRow) {
        // Read before dispose, because dispose hides the dialog and isVisible would then report
        // false.
        boolean saveVisible = this.isVisible();
        PersistentObject po = null;
        tblSearchResults.removeMouseListener(ma);

        // The loader thread is stopped before the model is read, so rows are not being appended
        // while the chosen object is fetched.
        stopLoadAllThread();
        this.dispose();
        if (selectedRow != -1) {
            po = (PersistentObject) tblSearchResultsModel.getObjectAt(selectedRow);
        }

        // Gets null when the dialog was cancelled or closed, and the model object otherwise.
        searchField.returnToField(po);

        /**
         * order of statement is important, must be after return to field
         */
        if (selectedRow == -1) {
            searchField.setEnabled(saveVisible);
        } else {
            searchField.setEnabled(saveVisible && searchField.isEnableFieldOnClose());
        }

        // Listener removal and thread stop happen here whenever the dialog is closed.
        actionDestroy();
    }

    /**
     * Creates the bottom and toolbar buttons, binds their shortcuts, empties the model and then
     * lays out the panels.
     */
    protected void initialiseOutputControls() {

        AbstractAction okAction = new AbstractAction("ok") {
            public void actionPerformed(ActionEvent e) {
                btnOk_actionPerformed(e);
            }
        };

        AbstractAction cancelAction = new AbstractAction("cancel") {
            public void actionPerformed(ActionEvent e) {
                btnCancel_actionPerformed(e);
            }
        };

        AbstractAction findAction = new AbstractAction("find") {
            public void actionPerformed(ActionEvent e) {
                btnFind_actionPerformed();
            }
        };

        AbstractAction stopAction = new AbstractAction("stop") {
            public void actionPerformed(ActionEvent e) {
                btnStop_actionPerformed();
            }
        };

        btnLoadMore = new JABSLoadMoreButton(true);
        btnLoadMore.setText(res.getString("btnLoadMore"));
        btnLoadMore.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnLoadMore.setABSText();

        btnLoadAll = new JABSLoadAllButton(true);
        btnLoadAll.setText(res.getString("btnLoadAll"));
        btnLoadAll.setABSText();

        btnLoadAll.setMargin(new java.awt.Insets(0, 0, 0, 0));

        btnReload = new JABSButton(false);
        btnReload.setText(res.getString("btnReload"));
        btnReload.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/RptOpen.gif"));

        // Initial states: OK waits for a search with rows, Stop is enabled only while a load-all
        // thread runs, and the two load buttons wait for a full chunk.
        btnOk.setEnabled(false);
        btnStop.setEnabled(false);
        btnLoadMore.setEnabled(false);
        btnLoadAll.setEnabled(false);

        // Each binding passes true as the release flag, so the shortcut fires when the key is
        // released, not when it is pressed.
        JABSTablePanel.linkActionToButton(okAction, btnOk,
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true));
        JABSTablePanel.linkActionToButton(cancelAction, btnCancel,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true));
        JABSTablePanel.linkActionToButton(findAction, btnFind,
                KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.ALT_MASK, true));
        JABSTablePanel.linkActionToButton(stopAction, btnStop,
                KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.ALT_MASK, true));
        JABSTablePanel.linkActionToButton(new LoadMoreAction(), btnLoadMore,
                KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, KeyEvent.ALT_MASK, true));
        JABSTablePanel.linkActionToButton(new LoadAllAction(), btnLoadAll,
                KeyStroke.getKeyStroke(KeyEvent.VK_END, KeyEvent.ALT_MASK, true));
        JABSTablePanel.linkActionToButton(new ReloadLastAction(), btnReload,
                KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.ALT_MASK, true));
        tblSearchResultsModel.removeAllRows();

        progressBar.setVisible(false);
        progressBar.setPreferredSize(new java.awt.Dimension(200, 19));

        lblFadding.setPreferredSize(faddingLabelDimension);

        // The toolbar and addToolPanel must exist before paintOutputControls, which adds them only
        // when they are non-null.
        paintToolBarPanel();
        createAddToolPanel();
        paintOutputControls();
        paintFindStopPanel();
    }

    /**
     * Builds the Find/Stop pair above a hidden progress bar. The bar is the same one that
     * loadAllRecords shows and that MyUpdateAllThread advances.
     */
    protected void paintFindStopPanel() {
        find_stop_Panel.setLayout(new java.awt.GridLayout(2, 1));

        JPanel justFindStopPanel
                = new JPanel(new java.awt.GridLayout(1, 2, 5, 5));
        justFindStopPanel.add(btnFind);
        justFindStopPanel.add(btnStop);

        find_stop_Panel.add(justFindStopPanel);
        progressBar.setVisible(false);
        progressBar.setPreferredSize(new java.awt.Dimension(200, 19));
        JLabel dummyLabel = new javax.swing.JLabel();
        dummyLabel.setPreferredSize(new java.awt.Dimension(200, 10));
        JPanel progressPanel = new JPanel(new java.awt.BorderLayout());
        progressPanel.add(progressBar, BorderLayout.CENTER);
        progressPanel.add(dummyLabel, BorderLayout.SOUTH);
        find_stop_Panel.add(progressPanel);
    }

    /**
     * Lays out the banner at the top and, below it, the input panel with the inner banner, the
     * toolbar with the table, an optional east panel and the OK/Cancel row.
     */
    protected void paintOutputControls() {
        JPanel okCancelButtonsPanel = new JPanel(new GridLayout(1, 0, 5, 5));
        okCancelButtonsPanel.add(btnOk);
        okCancelButtonsPanel.add(btnCancel);
        ok_cancel_Panel.add(okCancelButtonsPanel);

        getContentPane().add(lblFadding, BorderLayout.NORTH);
        getContentPane().add(wholePanel, BorderLayout.CENTER);

        myPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        wholePanel.setLayout(new BorderLayout());

        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(myPanel, BorderLayout.CENTER);
        northPanel.add(lblInnerFadding, BorderLayout.SOUTH);

        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BorderLayout());
        if (toolBar != null) {
            JPanel toolBarPanel = new JPanel();
            toolBarPanel.setLayout(new BorderLayout());
            toolBarPanel.add(toolBar, BorderLayout.CENTER);
            if (addToolPanel != null) {
                toolBarPanel.add(addToolPanel, BorderLayout.EAST);
            }

            centerPanel.add(toolBarPanel, BorderLayout.NORTH);
        }

        centerPanel.add(jScrollPane1, BorderLayout.CENTER);

        wholePanel.add(northPanel, BorderLayout.NORTH);
        wholePanel.add(centerPanel, BorderLayout.CENTER);
        // eastPanel is non-null only if paintLoadButtonsAtEast ran earlier.
        if (eastPanel != null) {
            wholePanel.add(eastPanel, BorderLayout.EAST);
        }
        wholePanel.add(ok_cancel_Panel, BorderLayout.SOUTH);
    }

    /**
     * Puts Load More and Load All in a two-row panel anchored at the bottom of a new east panel.
     */
    protected void paintLoadButtonsAtEast() {
        JPanel loadPanel = new JPanel(new GridLayout(2, 1, 2, 2));
        loadPanel.add(btnLoadMore);
        loadPanel.add(btnLoadAll);
        loadPanel.setBorder(new EmptyBorder(0, 2, 0, 0));

        eastPanel = new JPanel(new BorderLayout());
        eastPanel.add(loadPanel, BorderLayout.SOUTH);
    }

    public long getStartPos() {
        return startPos;
    }

    public long getHowMany() {
        return howMany;
    }

    public void setStartPos(long startPos) {
        this.startPos = startPos;
    }

    public void setHowMany(long howMany) {
        this.howMany = howMany;
    }

    public SelectionCriteria getCurrentSelectionCriteria() {
        return currentSelectionCriteria;
    }

    public void
            setCurrentSelectionCriteria(SelectionCriteria sc) {
        this.currentSelectionCriteria = sc;
    }

    /**
     * Compares the sort order saved in the criteria with the table's current sort order. A null
     * saved order counts as empty, so [2, 0] against [2, 0] matches, while [2] against [2, 0] or
     * [0, 2] against [2, 0] does not.
     */
    private boolean isSameSorting(SelectionCriteria sc) {
        ArrayList prevSorting = (ArrayList) sc.getOrderedColumns();
        ArrayList currentSorting = getOrderedColumnsIndexes();
        if (prevSorting == null) {
            prevSorting = new ArrayList();
        }

        if (prevSorting.size() != currentSorting.size()) {
            return false;
        }

        Iterator prevList = prevSorting.iterator();
        Iterator currList = currentSorting.iterator();

        while (prevList.hasNext() && currList.hasNext()) {
            int prevVal = ((Integer) prevList.next()).intValue();
            int currVal = ((Integer) currList.next()).intValue();
            if (prevVal != currVal) {
                return false;
            }
        }

        return true;
    }

    /**
     * Fetches the next chunk on the event thread and appends it to the model. If the sort order
     * changed since the last fetch, it can only restart from row 1 after the user confirms.
     */
    private class LoadMoreAction extends AbstractAction {

        public void actionPerformed(ActionEvent ae) {
            try {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // The current row, or row 0, is remembered so the selection can be restored after
                // the model is replaced.
                int selectedRow = tblSearchResults.getSelectedRow();
                if (selectedRow < 0) {
                    selectedRow = 0;
                }
                // Switched on only around the fetch; the finally block always switches it off
                // again.
                ABSUtil.setCheckForAvailableMemoryDuringDeserialization(true);
                ArrayList rows = new ArrayList();

                if (isNoRemoteDataContainer()) {
                    if (!isSameSorting(getCurrentSelectionCriteria())) {
                        if (0 != JOptionPane.showConfirmDialog(
                                parentDummyFrame,
                                resTP.getString("msgReload"),
                                res.getString("msgConfirmation"),
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE)) {
                            /**
                             * in case user elected for not reload from the
                             * beginning then disable the button
                             */
                            btnLoadMore.setEnabled(false);
                            btnLoadAll.setEnabled(false);
                            return;
                        } else {
                            tblSearchResults.removeAll();
                            JABSSearchDialog.this.setStartPos(howManyAtOnce > 0 ? 1 : -1);
                            JABSSearchDialog.this.setHowMany(howManyAtOnce);
                            searchField.addRowsInTableModelForCondition(null, encapsulateIndexes(getCurrentSelectionCriteria()));
                            rows = getRowsListDefaultModel(dataArrayNoRemote);
                        }
                    } else {
                        // Moves the window forward by one chunk: with a chunk of 1000, startPos 1
                        // becomes 1001, and encapsulateIndexes then asks for rows 1001 to 2000.
                        JABSSearchDialog.this.setHowMany(howManyAtOnce);
                        JABSSearchDialog.this.setStartPos(getStartPos() + getHowMany());
                        searchField.addRowsInTableModelForCondition(null, encapsulateIndexes(getCurrentSelectionCriteria()));
                        rows = getRowsListDefaultModel(dataArrayNoRemote);

                    }
                } // end if for No REMOTE
                JABSSearchDialog.this.numberOfRowsAddedLast = rows != null ? rows.size() : 0;

                if (rows != null) {
                    ArrayList dataArray = tblSearchResultsModel.getDataArray();
                    // Rows are appended to the model's own data list and then set back, so the
                    // model sees the whole enlarged list.
                    dataArray.addAll(enlargeCollectionToFitModel(rows));
                    // A chunk smaller than the chunk size means the end was reached, so the
                    // total becomes the number of loaded rows.
                    if (JABSSearchDialog.this.numberOfRowsAddedLast < JABSSearchDialog.this.howManyAtOnce) {
                        JABSSearchDialog.this.totalNoOfRecords = dataArray.size();
                    }

                    tblSearchResultsModel.setDataArray(dataArray);
                    tblSearchResults.setRowSelectionInterval(selectedRow, selectedRow);
                    displayCounter();
                } else {
                    JABSSearchDialog.this.totalNoOfRecords = tblSearchResultsModel.getDataArray() != null ? tblSearchResultsModel.getDataArray().size() : 0;
                }
                // if number of rows have been fetched was howManyAtOnce then we will 
                // enable the button
                JABSSearchDialog.this.btnLoadMore.setEnabled(rows != null
                        && (rows.size() == JABSSearchDialog.this.howManyAtOnce || rows.
                        size() == JABSSearchDialog.this.howManyAtOnce + 1));
                //only the disable is important here
                JABSSearchDialog.this.btnLoadAll.setEnabled(btnLoadMore.isEnabled());
            } catch (Exception ex) {
                ExceptionHandler.handleWithDialog(ex, "Error", JABSSearchDialog.this.parentDummyFrame);
            } finally {
                setCursor(Cursor.getDefaultCursor());
                ABSUtil.setCheckForAvailableMemoryDuringDeserialization(false);
            }
        }
    }

    public boolean isAutoLoadAll() {
        return autoLoadAll;
    }

    /**
     * Writes to storage only when the value really changes.
     */
    public void updateAutoLoadAllSetting(boolean newSetting) {
        if (autoLoadAll == newSetting) {
            return;
        }
        autoLoadAll = newSetting;
        storeAutoLoadAll();
    }

    private void storeAutoLoadAll() {
        JABSTablePanel.storeAutoLoadAll(autoLoadAll, fileNameForStoreColModel);
    }

    public void readAutoLoadAll() {
        autoLoadAll = JABSTablePanel.readAutoLoadAll(fileNameForStoreColModel);
    }

    /**
     * Asks the user to confirm loading of the remaining records.
     *
     * @param remainingSize number of records still to be loaded
     * @return true if the user confirmed
     */
    private boolean askUserToConfirmLoadAll(final int remainingSize) {
        // Builds the confirmation text from the two bundles. With 3200 remaining rows it reads the
        // load message, "3200", the records word and the question. The method returns true only
        // for YES, which JOptionPane reports as 0.
        boolean result = false;

        String message
                = resTP.getString("msgYouAreAboutToLoad")
                + " "
                + remainingSize
                + " "
                + resTP.getString("msgRecords")
                + ". "
                + resTP.getString("msgAreYouSure");

        result = 0 == JOptionPane.showConfirmDialog(this, message,
                resTP.getString("msgConfirmation"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);

        return result;
    }

    /**
     * Collects the model index of every column now shown and sorts them. View order [3, 0, 5]
     * gives [0, 3, 5], so moving columns does not change the criteria.
     */
    public ArrayList<Integer> getVisibleColumnsIndexes() {
        ArrayList result = new ArrayList();
        TableColumnModel tcm = tblSearchResults.getColumnModel();
        for (int i = 0; i < tblSearchResults.getColumnCount(); i++) {
            result.add(tcm.getColumn(i).getModelIndex());
        }
        Collections.<Integer>sort(result);
        return result;
    }

    public ArrayList<Integer> getOrderedColumnsIndexes() {
        // Requires the table's model to be an ABSTableSorter; any other model makes this cast
        // throw.
        ABSTableSorter tableSorter = (ABSTableSorter) tblSearchResults.getModel();
        return tableSorter.getOrderByColumns();
    }

    public SelectionCriteria encapsulateIndexes(SelectionCriteria sc) {
        return encapsulateIndexes(sc, false);
    }

    /**
     * Adds the fetch window and the column lists to the criteria, creating criteria when given
     * null. Example: startPos 1001 and howMany 1000 give rows 1001 to 2000. With
     * justCountNumberOfRecords the range is 0 to Integer.MAX_VALUE instead.
     */
    public SelectionCriteria encapsulateIndexes(SelectionCriteria sc, boolean justCountNumberOfRecords) {
        if (!isNoRemoteDataContainer()) {
            return sc;
        }
        if (sc == null) {
            sc = new SelectionCriteria();
        }
        sc.setBeginRow(justCountNumberOfRecords ? 0 : getStartPos());
        sc.setEndRow(justCountNumberOfRecords ? Integer.MAX_VALUE : getStartPos() + getHowMany() - 1);
        sc.setVisibleColumns(getVisibleColumnsIndexes());
        sc.setOrderedColumns(getOrderedColumnsIndexes());
        return sc;
    }

    /**
     * Prepares Load All: it queries the total count, compares it with the rows already loaded,
     * asks for confirmation if needed and starts the worker. It returns true only when the thread
     * was started, and the caller relies on that.
     */
    private boolean loadAllRecords(boolean autoLoad) throws Exception {
        if (isNoRemoteDataContainer()) {
            if (!isSameSorting(getCurrentSelectionCriteria())) {
                if (0 != JOptionPane.showConfirmDialog(
                        parentDummyFrame,
                        resTP.getString("msgReload"),
                        res.getString("msgConfirmation"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE)) {
                    /**
                     * in case user elected for not reload from the beginning
                     * then disable the button
                     */
                    btnLoadMore.setEnabled(false);
                    btnLoadAll.setEnabled(false);
                    return false;
                } else {
                    tblSearchResults.removeAll();
                    JABSSearchDialog.this.setStartPos(howManyAtOnce > 0 ? 1 : -1);
                    JABSSearchDialog.this.setHowMany(howManyAtOnce);

                    /**
                     * very important we do not pass the current encapsulate
                     * because this will not contain the whole table model data
                     * lately
                     */
                    searchField.addRowsInTableModelForCondition(null,
                            encapsulateIndexes(getCurrentSelectionCriteria(), true));
                }
            } else {
                /**
                 * very important we do not pass the current encapsulate because
                 * this will not contain the whole table model data lately
                 */
                searchField.addRowsInTableModelForCondition(null,
                        encapsulateIndexes(getCurrentSelectionCriteria(), true));
            }  // done with the first cycle to determine the sorting conditions

            // Each element is cast to Long, elements that fail the cast are skipped and the last
            // Long read becomes the total. An empty or null list gives 0.
            ArrayList noOfRec = dataArrayNoRemote;
            if (noOfRec != null && noOfRec.size() > 0) {
                Iterator it = noOfRec.iterator();

                while (it.hasNext()) {
                    try {
                        totalNoOfRecords = ((Long) it.next()).intValue();
                    } catch (Exception e) {
                    }
                }
            } else {
                totalNoOfRecords = 0;
            }
        } else {
            totalNoOfRecords = 0;
        }

        int actualSize = tblSearchResultsModel.getDataArray() != null
                ? tblSearchResultsModel.getDataArray().size() : 0;
        // Nothing is left to fetch, for example 2500 counted and 2500 loaded, so both load buttons
        // are disabled and no thread starts.
        if (totalNoOfRecords <= actualSize) {
            btnLoadAll.setEnabled(false);
            btnLoadMore.setEnabled(false);
            return false;
        }

        // Only manual Load All asks first, and only when more than one chunk remains: with
        // 1000-row chunks, 800 remaining loads without a question and 3200 remaining asks.
        int remainingSize = totalNoOfRecords - actualSize;
        if (remainingSize > howManyAtOnce && !autoLoad) {
            boolean b = askUserToConfirmLoadAll(remainingSize);
            if (!b) {
                return false;
            }
        }

        // The buffer is emptied before the worker begins filling it, so old rows cannot be merged
        // twice.
        tempDataArray = new ArrayList();
        ABSUtil.tryToRunGc();

        // Expected number of cycles, used only for the progress bar. 2500 remaining rows in
        // 1000-row chunks give 2500 / 1000 + 1 = 3 units.
        int noOfUnits = howManyAtOnce != 0 ? (remainingSize / howManyAtOnce) + 1 : 1;
        btnFind.setEnabled(false);
        btnStop.setEnabled(true);
        if (btnReload != null) {  // it is not disabled when changing selection!!
            btnReload.setEnabled(false);
        }
        progressBar.setValue(0);
        progressBar.setBorderPainted(true);
        progressBar.setVisible(true);

        myUpdateAllThread
                = new MyUpdateAllThread(totalNoOfRecords, this,
                        noOfUnits, progressBar);
        myUpdateAllThread.start();

        return true;
    }

    private ArrayList tempDataArray = new ArrayList();

    public int getTempDataArraySize() {
        return tempDataArray.size();
    }

    private int savedSelectedRow;

    /**
     * Merges the worker's buffered rows into the model and restores the buttons and cursor. It
     * runs at the end of the worker's run, or directly from loadAllActionPerformed when no worker
     * was started.
     */
    public void updateAllThreadEnded() {
        try {
            ArrayList dataArray = tblSearchResultsModel.getDataArray();

            dataArray.addAll(enlargeCollectionToFitModel(tempDataArray));
            tblSearchResultsModel.setDataArray(dataArray);
            tempDataArray = new ArrayList();
            // A true cycle flag is passed, so a model with no data list counts as finished.
            boolean populateComplete
                    = isProcessCompleted(true, totalNoOfRecords);
            // Loading stopped short of the counted total, after a cancel or an error, so the total
            // is corrected to the rows actually held.
            if (!populateComplete) // if no remote data container supporter then this will give me the complete collection size
            {
                totalNoOfRecords
                        = tblSearchResultsModel.getDataArray() != null
                        ? tblSearchResultsModel.getDataArray().size() : 0;
            }

            tblSearchResults.setRowSelectionInterval(savedSelectedRow, savedSelectedRow);

            displayCounter();
            // Both load buttons stay enabled only when rows are still missing.
            btnLoadAll.setEnabled(!populateComplete);
            btnLoadMore.setEnabled(!populateComplete);  // to minimize risk
            if (myUpdateAllThread != null) {
                if (myUpdateAllThread.getException() != null) {
                    ExceptionHandler.handle(myUpdateAllThread.getException());
                }
            }
        } finally {
            // The buffer is cleared again even if merging failed, so a later Load All starts
            // empty.
            tempDataArray = new ArrayList();

            btnFind.setEnabled(true);
            btnStop.setEnabled(false);
            if (btnReload != null) {  // it is not disabled when changing selection!!
                btnReload.setEnabled(true);
            }

            progressBar.setVisible(false);

            ABSUtil.tryToRunGc();

            setCursor(Cursor.getDefaultCursor());
            ABSUtil.setCheckForAvailableMemoryDuringDeserialization(false);
        }
    }

    /**
     * Common path for the Load All button and for automatic loading after Find. It saves the
     * selection for updateAllThreadEnded and disables the load buttons while the count runs.
     */
    private void loadAllActionPerformed(boolean autoLoad) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        int selectedRow = tblSearchResults.getSelectedRow();
        if (selectedRow < 0) {
            selectedRow = 0;
        }
        savedSelectedRow = selectedRow;
        boolean threadStarted = false;
        try {
            btnLoadAll.setEnabled(false);
            btnLoadMore.setEnabled(false);
            ABSUtil.setCheckForAvailableMemoryDuringDeserialization(true);
            threadStarted = loadAllRecords(autoLoad);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            if (!threadStarted) { // otherwise managed by the other thread
                updateAllThreadEnded();
            }
        }
    }

    /**
     * Manual Load All, so a large remainder is confirmed first.
     */
    private class LoadAllAction extends AbstractAction {

        public void actionPerformed(ActionEvent ae) {
            loadAllActionPerformed(false);
        }
    }
    
    /**
     * very important this is used in both cases for loading criteria and re using last criteria
     */
    protected void mapSelectionCriteriaToScreen() {
    }

    public abstract void paint_searchDialog();

    /**
     * Re-runs the last stored criteria through the normal Find path. With no stored criteria it
     * empties the results instead.
     */
    private class ReloadLastAction extends AbstractAction {

        public void actionPerformed(ActionEvent ae) {
            if (defaultSelectionCriteria != null) {
                mapSelectionCriteriaToScreen();
                btnFind_actionPerformed();
            } else {
                tblSearchResultsModel.setDataArray(new ArrayList());
                btnLoadMore.setEnabled(false);
            }
        }
    }

    /**
     * Closes with the selected model row. With no selected row the conversion receives -1.
     */
    protected void btnOk_actionPerformed(ActionEvent e) {
        int selectedRow
                = tblSearchResults.convertViewRowToModelRow(tblSearchResults.getSelectedRow());
        close_Dialog(selectedRow);
    }

    protected void btnCancel_actionPerformed(ActionEvent e) {
        // The flag is set before closing so that a search still running in launchFinding returns
        // without touching the closed dialog.
        this.setCancelled();
        close_Dialog(-1);
    }

    public void setCancelled() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Called once for each Find. The result becomes currentSelectionCriteria and is reused by
     * every later chunk fetch.
     */
    public abstract SelectionCriteria createSelectionCriteria();

    protected void btnStop_actionPerformed() {
        // Sets the search field's cancel flag for a running query, then stops any load-all worker
        // and waits for it.
        searchField.searchCanceled = true;
        this.stopLoadAllThread();
    }

    protected int getSortingColumnIndex() {
        return sortingColumnIndex;
    }

    protected void setSortingColumnIndex(int sortingColumnIndex) {
        this.sortingColumnIndex = sortingColumnIndex;
    }

    /**
     * Save selections of current input controls, i.e. call saveUserSelections()
     * and storeLastSelectionCriteria()
     */
    protected void saveSelections() {
        // User selections are saved first, so an override of saveUserSelections can update
        // defaultSelectionCriteria before storeLastSelectionCriteria writes it.
        saveUserSelections();
        storeLastSelectionCriteria();
    }

    /**
     * With a row helper, each fetched object becomes one row list, so 50 objects give 50 rows.
     * Without one, the same list instance is returned unchanged. listObj must be non-null when a
     * row helper is present.
     */
    public ArrayList getRowsListDefaultModel(ArrayList listObj) {
        if (isNoRemoteDataContainer() && tblSearchResultsModel instanceof ABSDefaultTableModel
                && ((ABSDefaultTableModel) tblSearchResultsModel).getRowHelper() != null) {
            ITableRowHelper rowHelper = ((ABSDefaultTableModel) tblSearchResultsModel).getRowHelper();
            Iterator it = listObj.iterator();
            ArrayList allRows = new ArrayList(listObj.size());

            while (it.hasNext()) {
                ArrayList al = rowHelper.mapObjectToRow(it.next());
                allRows.add(al);
            }
            return allRows;
        }
        return listObj;
    }

    /**
     * Runs one search: build the criteria, fetch the first chunk, fill the model, then restore the
     * controls in finally and, if the grid view asks for it, load all remaining rows.
     */
    protected void launchFinding() {
        // checkAllFields is true in this class, so only an override can stop the search here.
        if (checkAllFields()) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            btnFind.setEnabled(false);
            if (btnReload != null) {  // it is not disabled when changing selection!!
                btnReload.setEnabled(false);
            }
            tblSearchResults.removeAll();
            tblSearchResults.getTableHeader().repaint();
            tblSearchResults.repaint();

            SelectionCriteria sc = createSelectionCriteria();
            setCurrentSelectionCriteria(sc);

            try {
                if (isNoRemoteDataContainer()) {
                    // Every new search restarts the window at row 1 with one chunk, and the later
                    // chunk fetches continue from there.
                    setStartPos(howManyAtOnce > 0 ? 1 : -1);
                    setHowMany(howManyAtOnce);
                }

                searchField.addRowsInTableModelForCondition(null, encapsulateIndexes(sc));
                // Cancel closes the dialog while the query runs, so nothing more is done to it.
                if (isCancelled()) {
                    return;
                }

                ABSUtil.setCheckForAvailableMemoryDuringDeserialization(true);
                Collection collection = getRowsListDefaultModel(dataArrayNoRemote);

                numberOfRowsAddedLast = collection != null ? collection.size() : 0;
                // A first chunk smaller than the chunk size is taken as the whole result, so the
                // total is known. Otherwise the total stays 0 until a count query runs.
                totalNoOfRecords = numberOfRowsAddedLast < howManyAtOnce
                        ? numberOfRowsAddedLast : 0;

                btnLoadMore.setEnabled((howManyAtOnce > 0)
                        && (collection != null)
                        && ((collection.size() == howManyAtOnce)
                        || (collection.size() == howManyAtOnce + 1)));
                btnLoadAll.setEnabled(btnLoadMore.isEnabled());  // only disabling is valid
                tblSearchResultsModel.setDataArray(
                        enlargeCollectionToFitModel((ArrayList) collection));

                // Reached only when the search succeeded, so failed or cancelled searches are
                // never stored.
                saveSelections();

                setSelectionChanged(false);
            } //todo avoid two ApplicationExceptions!!
            catch (ProcessCancelledException pce) {
                ExceptionHandler.handle(pce);  // todo must try to remove this if possible
            } catch (WarningException wex) {
                tblSearchResultsModel.setDataArray(new ArrayList());
                btnLoadMore.setEnabled(false);
            } catch (Exception ex) {
                tblSearchResultsModel.setDataArray(new ArrayList());
                btnLoadMore.setEnabled(false);
                // An out-of-memory warning wrapped in an RMI unmarshal error is shown to the user
                // in a dialog; other errors go to the normal handler.
                if (ex instanceof java.rmi.UnmarshalException && ex.getCause() != null
                        && ex.getCause() instanceof OutOfMemoryWarningException) {
                    ExceptionHandler.handleWithDialog(ex, "", parentDummyFrame);
                } else {
                    ExceptionHandler.handle(ex);
                }
            } finally {
                // A cancelled search skips all the control restoring below, because the dialog is
                // already closed.
                if (isCancelled()) {
                    return;
                }

                ABSUtil.setCheckForAvailableMemoryDuringDeserialization(false);
                // Load All follows Load More here as well, so the error paths that disabled Load
                // More disable Load All too.
                btnLoadAll.setEnabled(btnLoadMore.isEnabled()); // 'Load All' follows the 'Load More' button

                tblSearchResults.repaint();
                tblSearchResults.setRowSelectionInterval(0, 0);  // to select the first row in table!
                tblSearchResults.setEditingRow(0);
                tblSearchResults.requestFocus();
                // Applies the table's current sort to the freshly loaded rows.
                tblSearchResults.sort();

                tblSearchResults.getTableHeader().repaint();
                displayCounter();
                // OK is enabled only when the search found at least one row.
                if (tblSearchResultsModel.getRowCount() == 0) {
                    javax.swing.JOptionPane.showMessageDialog(this,
                            res.getString("msgNo_records_found"),
                            res.getString("msgError"),
                            javax.swing.JOptionPane.ERROR_MESSAGE);
                    btnOk.setEnabled(false);
                } else {
                    btnOk.setEnabled(true);
                }

                setCursor(Cursor.getDefaultCursor());
                btnFind.setEnabled(true);
                if (btnReload != null) {  // it is not disabled when changing selection!!
                    btnReload.setEnabled(true);
                }
                // The trigger here is the grid view's flag, not the autoLoadAll field. The call
                // passes true, so no confirmation is asked.
                if (currentGridView.isAutoLoadAllRows()) {
                    loadAllActionPerformed(true);
                }
            }
        }
    }

    /**
     * Converts the stored model column index to its view position and passes it to the table as
     * its sort criteria.
     */
    protected void updateSortCriterias() {
        int sortColIndex = getSortingColumnIndex();
        int modelIdx = getTable().convertColumnIndexToView(sortColIndex);
        tblSearchResults.updateSortCriterias(modelIdx, false);
    }

    protected void btnFind_actionPerformed() {
        try {
            launchFinding();
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    public abstract void initialiseInputControls();

    // General validators
    // (i.e. for numbers, strings, dates)
    protected boolean checkAllFields() {
        // Hook for input validation; returning false makes launchFinding do nothing.
        boolean check = true;

        return (check);
    }

    /**
     * Reached because the default close operation does nothing, so the window button still ends in
     * close_Dialog(-1).
     */
    protected void this_windowClosing(WindowEvent e) {
        close_Dialog(-1);
    }

    protected void this_windowActivated(WindowEvent e) {
    }

    /**
     * Shows loaded rows plus rows buffered by the worker. With chunking on, 1000 in the model and
     * 500 buffered with a total of 2500 show "1500 / 2500". With a chunk size of 0 only the count
     * is shown.
     */
    private void displayCounter() {
        if (searchField.isDisplayCounter() && ABSSettings.isShowCounter()) {
            int noOfRecs = tblSearchResultsModel.getRowCount() + getTempDataArraySize();
            if (ABSSettings.getChunkSizeRowLoad() != 0) {
                lblCounter.setText(res.getString("msgCount") + " " + noOfRecs + " / " + totalNoOfRecords);
            } else {
                lblCounter.setText(res.getString("msgCount") + " " + noOfRecs);
            }
        } else {
            lblCounter.setText("");
        }
    }

    /**
     * Keeps the given list itself. The chunk readers take whatever list was set most recently.
     */
    public void setDataArrayNoRemoteDataContainer(ArrayList dataArray) {
        dataArrayNoRemote = dataArray;
    }

    public ArrayList getDataArray_NoRemoteDataContainer() {
        return dataArrayNoRemote;
    }

    /**
     * Returns true in this class, so the chunk-window branches run unless a subclass overrides
     * this.
     */
    @Deprecated
    protected boolean isNoRemoteDataContainer() {
        return true;
    }

    /**
     * Ensures every row has capacity for all the columns of the table model.
     *
     * @param dataArray ArrayList with populated rows
     * @return the same list
     */
    public ArrayList enlargeCollectionToFitModel(final ArrayList dataArray) {
        // Only reserves capacity for the model's column count plus one; no row changes size and
        // the same list is returned. Each element must be an ArrayList, or the cast fails.
        if (dataArray == null || dataArray.size() == 0) {
            return dataArray;
        }

        Iterator it = dataArray.iterator();

        while (it.hasNext()) {
            ArrayList row = (ArrayList) it.next();
            row.ensureCapacity(tblSearchResultsModel.getColumnCount() + 1);

        }

        return dataArray;
    }

    /**
     * Implementation of ABSSettingsListener interface
     */
    public void settingChanged(ABSSettingsEvent ev) {
        // Event type 7 only refreshes the counter. Type 8 shows the load buttons when the chunk
        // size is non-zero and hides them when it is zero.
        if (ev.getType() == 7) {
            displayCounter();
        } else if (ev.getType() == 8) {
            btnLoadMore.setVisible(ABSSettings.getChunkSizeRowLoad() != 0);
            btnLoadAll.setVisible(ABSSettings.getChunkSizeRowLoad() != 0);
            this.repaint();
        }
    }

    /**
     * Reads the stored criteria from path plus the class name plus ".SelCriteria". Any read
     * failure or wrong class leaves defaultSelectionCriteria null, so Reload only clears the
     * results.
     */
    protected void restoreLastSelectionCriteria() {
        FileInputStream f = null;
        ObjectInputStream s = null;

        try {
            f = new FileInputStream(path + getDefaultSelectionCriteriaFileName());
            s = new ObjectInputStream(f);
            Object obj = s.readObject();
            if (obj instanceof SelectionCriteria) {
                defaultSelectionCriteria = (SelectionCriteria) obj;
            }
        } catch (java.io.IOException | java.lang.ClassNotFoundException ex) {
            defaultSelectionCriteria = null;
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
                if (f != null) {
                    f.close();
                }
            } catch (java.io.IOException e) {
            }
        }
    }

    protected String getDefaultSelectionCriteriaFileName() {
        return getClass().getName() + ".SelCriteria";
    }

    /**
     * Method to be overwritten by subclasses to save the user's current
     * input values for future use.
     */
    protected void saveUserSelections() {
    }

    public void storeLastSelectionCriteria() {
        // Nothing is written until criteria exist, so no empty file is created.
        if (defaultSelectionCriteria == null) {
            return;
        }

        FileOutputStream f = null;
        ObjectOutputStream s = null;

        try {
            f = new FileOutputStream(path + getDefaultSelectionCriteriaFileName());
            s = new ObjectOutputStream(f);
            s.writeObject(defaultSelectionCriteria);
            s.flush();
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
                if (f != null) {
                    f.close();
                }
            } catch (java.io.IOException ioe) {
                ExceptionHandler.handle(ioe);
            }
        }
    }

    /**
     * Store the grid info settings in a file.
     */
    public void storeDefaultGridInfo() {
        // Serializes a fresh ABSGridInfo of the current layout to path plus the class name, the
        // same file that restoreDefaultGridInfo reads and convertGridToDB deletes. Failures are
        // handled and not thrown.
        FileOutputStream f = null;
        ObjectOutputStream s = null;

        try {
            f = new FileOutputStream(path + fileNameForStoreColModel);
            s = new ObjectOutputStream(f);
            s.writeObject(new ABSGridInfo(this));
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
                if (f != null) {
                    f.close();
                }
            } catch (java.io.IOException ioe) {
                ExceptionHandler.handle(ioe);
            }
        }
    }

    /**
     * Restores the grid configuration stored in a file.
     *
     * @return the stored grid info, or null if none could be read
     */
    protected ABSGridInfo restoreDefaultGridInfo() {
        // Reads the layout file with JABSTablePanel.DecompressibleInputStream. As side effects it
        // sets fileExists and fileName, which convertGridToDB later uses to migrate and delete the
        // file.
        ABSGridInfo aGridInfo = null;

        FileInputStream f = null;
        JABSTablePanel.DecompressibleInputStream s = null;

        try {
            f = new FileInputStream(path + fileNameForStoreColModel);
            s = new JABSTablePanel.DecompressibleInputStream(f);
            Object obj = s.readObject();
            if (obj instanceof ABSGridInfo) {
                fileExists = true;
                fileName = path + fileNameForStoreColModel;
                aGridInfo = (ABSGridInfo) obj;
            }
        } catch (java.lang.ClassNotFoundException | java.io.IOException e) {
            // A missing or unreadable file just means no stored layout.
            aGridInfo = null;
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
                if (f != null) {
                    f.close();
                }
            } catch (java.io.IOException e) {
            }
        }
        return aGridInfo;
    }

    /**
     * @return array with other controls to save; null by default
     */
    public ArrayList getControlsToSaveForDefaultTableModel() {
        return null;
    }

    public static String getFileFolder() {
        return path;
    }

    /**
     * simply set the path to be used for reading / storing search dialog
     * specific properties
     * @param newPath
     */
    public static void setPath(String newPath) {
        // Affects every search dialog, including those already open, because the path is static.
        path = newPath;
    }

    /**
     * Creates the Show Columns and Print buttons and puts them into one scrollable toolbar with
     * the two load buttons. The load buttons must already exist when this runs.
     */
    protected void paintToolBarPanel() {
        btnShowColumns = new JABSShowColumnsButton(true);
        btnShowColumns.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionShowColumns();
            }
        });

        btnPrint = new JABSPrintButton(true);
        btnPrint.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionPrint();
            }
        });

        ArrayList tbList = new ArrayList();
        tbList.add(btnShowColumns);
        tbList.add(btnPrint);
        tbList.add(btnLoadMore);
        tbList.add(btnLoadAll);

        toolBar = new JABSScrollableToolBar(tbList);
    }

    /**
     * Print is possible only with rows in the table; Show Columns stays enabled.
     */
    protected void refreshToolbar() {
        boolean gridFilled = tblSearchResultsModel.getRowCount() != 0;
        if (btnPrint != null) {
            btnPrint.setEnabled(gridFilled);
        }
        if (btnShowColumns != null) {
            btnShowColumns.setEnabled(true);
        }
    }

    public ArrayList getHeaderForPrint() {
        return null;
    }

    public String getPrintTitle() {
        return "Search results";
    }

    /**
     * A new column dialog is made on each click, and its reference is kept so that actionDestroy
     * can dispose it.
     */
    protected void actionShowColumns() {
        customizeTableDialog = new JABSCustomizeTableDialogForSearch(this,
                getTitle(), (this.getClass()).getName(), true);
        customizeTableDialog.setVisible(true);
    }

    /**
     * Centers the dialog after shrinking its size to the screen. A 400x300 dialog on a 1920x1080
     * screen is placed at (760, 390).
     */
    protected void centerDialog() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = getSize();
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    }

    protected void createAddToolPanel() {
        addToolPanel = null;
    }

    protected void setSelectionChanged(boolean selectionChanged) {
        this.selectionChanged = selectionChanged;
    }

    /**
     * Prints the search results into a file and opens it in the configured
     * browser.
     */
    public void actionPrint() {
        // Shows a small progress frame, writes the grid to a file on a daemon thread and opens
        // that file with the browser command named in the main property file.
        try {
            final JABSSearchDialog panel = this;
            // A pending cell edit is committed first, so the printed grid holds the edited value.
            if (tblSearchResults.isEditing()) {
                tblSearchResults.editingStopped(null);
            }

            // Results that no longer match the inputs are refused until a new search has run.
            if (selectionChanged) {
                javax.swing.JOptionPane.showMessageDialog(panel, res.getString("msgSelChanged"),
                        res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
                return;
            }

            setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

            final javax.swing.JFrame frame = new javax.swing.JFrame();

            frame.setTitle(btnPrint.getText() + " " + this.getTitle());
            frame.setSize(250, 50);
            frame.setIconImage(MainFrame.getInstance().getIconImage());
            frame.setResizable(false);
            // The bar's maximum is the row count plus five; printInFile advances it.
            final javax.swing.JProgressBar progressBar
                    = new javax.swing.JProgressBar(0, 5 + tblSearchResultsModel.getRowCount());
            progressBar.setStringPainted(true);
            frame.getContentPane().add(progressBar, java.awt.BorderLayout.CENTER);
            frame.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
            frame.setVisible(true);

            final ABSPrintGrid printGrid
                    = new ABSPrintGrid(tblSearchResults, this.getPrintTitle(), null, getHeaderForPrint());

            // The file is written and the browser started off the event thread, so the dialog
            // stays usable while printing runs.
            Thread printThread = new Thread() {

                public void run() {
                    java.io.FileInputStream fis = null;
                    try {
                        String fileName = printGrid.printInFile(progressBar);
                        java.io.File file = new java.io.File(fileName);

                        Properties prop = new Properties();
                        fis = new java.io.FileInputStream(
                                MainFrame.getPropertyFileName());
                        prop.load(fis);
                        String browserPath = prop.getProperty("BrowserPath");

                        // Without a BrowserPath entry the file is written but never opened.
                        if (browserPath == null) {
                            javax.swing.JOptionPane.showMessageDialog(panel,
                                    resTP.getString("msgBrowser_path"),
                                    resTP.getString("msgError"),
                                    javax.swing.JOptionPane.ERROR_MESSAGE);
                            return;
                        }

                        String commandLine = "";
                        // On Linux the path is appended unquoted, elsewhere in double quotes, so a
                        // path with spaces stays a single argument on the other systems.
                        if (System.getProperty("os.name").equalsIgnoreCase("linux")) {
                            commandLine = browserPath + " " + file.getAbsolutePath();
                        } else {
                            commandLine = browserPath + " \"" + file.getAbsolutePath() + "\"";
                        }
                        ProcessExecuter.getInstance().executeProcess(commandLine);

                    } catch (java.io.FileNotFoundException ex) {
                        ExceptionHandler.handleWithDialog(ex,
                                resTP.getString("msgCannot_find_report_template"),
                                parentDummyFrame);
                    } catch (java.lang.IllegalArgumentException ex) {
                        ExceptionHandler.handleWithDialog(ex,
                                resTP.getString("msgTemplate_is_not_valid"),
                                parentDummyFrame);
                    } catch (Exception ex) {
                        ExceptionHandler.handleWithDialog(ex,
                                resTP.getString("msgCannot_create_report"),
                                parentDummyFrame);
                    } finally {
                        try {
                            if (fis != null) {
                                fis.close();
                            }
                        } catch (Exception e) {
                            ExceptionHandler.handleWithLogOnly(e, "");
                        }
                        // The progress frame is closed on every path, including errors.
                        frame.dispose();
                    }
                }
            };

            printThread.setDaemon(true);
            printThread.start();
        } catch (java.lang.IllegalArgumentException ex) {
            ExceptionHandler.handleWithDialog(ex,
                    resTP.getString("msgTemplate_is_not_valid"), parentDummyFrame);
        } catch (Exception ex) {
            ex.printStackTrace();
            ExceptionHandler.
                    handleWithDialog(ex, resTP.getString("msgCannot_create_report"), parentDummyFrame);
        } finally {
            // The cursor resets as soon as the thread has started, not when printing ends.
            setCursor(java.awt.Cursor.getDefaultCursor());
        }
    }

    /**
     * Replaces the model's rows with the given list and updates the counter.
     */
    public void populateTableModel(ArrayList customerCollection) {
        tblSearchResultsModel.setDataArray(customerCollection);
        displayCounter();
    }

    /**
     * Returns the root pane's container when it is a Window, and null when there is no root pane
     * or the container is of another kind.
     */
    public java.awt.Window getParentWindow() {
        if (getRootPane() != null) {
            Container parent = getRootPane().getParent();
            if (parent instanceof java.awt.Window) {
                return (java.awt.Window) parent;
            }
        }

        return null;
    }

    public javax.swing.JFrame getParentFrame() {
        if (getRootPane() != null) {
            Container parent = getRootPane().getParent();
            if (parent instanceof javax.swing.JFrame) {
                return (javax.swing.JFrame) parent;
            }
        }

        return null;
    }

    /**
     * Method called in MyUpdateAllThread thread class (populate all)
     *
     * @param oneCycleComplete if at least one cycle has been completed
     * @param totalNumberOfRecords
     * @return is process thread execution finished
     */
    public boolean isProcessCompleted(
            final boolean oneCycleComplete,
            final int totalNumberOfRecords) {
        // Loading counts as finished when there is no model, when model rows plus buffered rows
        // reach the total (1000 plus 1500 against 2500 is finished), or when the model has no data
        // list once a cycle has run.
        return tblSearchResultsModel == null
                || tblSearchResultsModel.getDataArray() != null
                && tblSearchResultsModel.getDataArray().size() + getTempDataArraySize() >= totalNumberOfRecords
                || tblSearchResultsModel.getDataArray() == null
                && oneCycleComplete == true;
    }

// methods used in MyUpdateAllThread 
    public void addRemainingRowsToModel() throws Exception {
        // Called by the worker for each cycle: it moves the window one chunk forward, fetches it
        // and adds the rows to tempDataArray rather than to the model. updateAllThreadEnded merges
        // them later.
        ArrayList rows = new ArrayList();
        setHowMany(howManyAtOnce);
        setStartPos(getStartPos() + getHowMany());

        if (isNoRemoteDataContainer()) {
            searchField.addRowsInTableModelForCondition(null, encapsulateIndexes(getCurrentSelectionCriteria()));
            rows = getRowsListDefaultModel(dataArrayNoRemote);
        }

        // The size of the latest chunk is recorded even when the fetch returned nothing.
        numberOfRowsAddedLast = rows != null ? rows.size() : 0;
        if (rows != null) {
            tempDataArray.addAll(enlargeCollectionToFitModel(rows));
        }
        displayCounter();

    }

    /**
     * Thread loading the remaining rows chunk by chunk (load all).
     */
    public static class MyUpdateAllThread
            extends Thread {

        /**
         * Both flags are volatile because stopLoadAllThread sets and reads them from another
         * thread while run polls them.
         */
        private volatile boolean processRunning;
        private volatile boolean processCancelled;
        private int totalNumberOfRecords;
        private int noOfUnits;
        private JABSSearchDialog panelToUpdate;
        private JProgressBar jProgressBar;
        private Exception exception;

        public MyUpdateAllThread(final int totalNumberOfRecords,
                final JABSSearchDialog panelToUpdate,
                final int noOfUnits, final JProgressBar jProgressBar) {
            this.totalNumberOfRecords = totalNumberOfRecords;
            this.panelToUpdate = panelToUpdate;
            this.noOfUnits = noOfUnits;
            this.jProgressBar = jProgressBar;
            this.setName("ABSSolute - Populate " + panelToUpdate.getTitle());
        }

        /**
         * Fetches chunks until the model plus buffer reach the total or a cancel arrives, then
         * lets the dialog merge the results. processRunning turns false only after that merge.
         */
        public void run() {
            processRunning = true;
            exception = null;
            int currentNoOfUnitsbar = 0;
            boolean oneCycleComplete = false;
            boolean populateFinished
                    = panelToUpdate.isProcessCompleted(oneCycleComplete, totalNumberOfRecords);

            while (!processCancelled && !populateFinished) {
                try {
                    panelToUpdate.addRemainingRowsToModel();
                } catch (Exception ex) {
                    // An error stops the loop. updateAllThreadEnded passes the kept exception to
                    // ExceptionHandler.
                    exception = ex;
                    processCancelled = true;
                }

                oneCycleComplete = true;
                currentNoOfUnitsbar++;

                if (noOfUnits > 0) {
                    // Percent of the expected cycles: with 3 units the bar reads 33, 66 and then
                    // 100.
                    jProgressBar.setValue(100 * currentNoOfUnitsbar / noOfUnits);
                }

                jProgressBar.setStringPainted(true);
                populateFinished
                        = panelToUpdate.isProcessCompleted(oneCycleComplete, totalNumberOfRecords);
                jProgressBar.repaint();
            }

            panelToUpdate.updateAllThreadEnded();
            processRunning = false;
        }

        public void setProcessCancelled(boolean processCancelled) {
            this.processCancelled = processCancelled;
        }

        public Exception getException() {
            return exception;
        }

        public boolean isProcessRunning() {
            return processRunning;
        }
    }  // END InnerClass MyUpdateAllThread

    /**
     * Asks the worker to stop and waits in 10 ms steps until its run has finished, including the
     * final merge, before dropping the reference.
     */
    protected void stopLoadAllThread() {
        if (myUpdateAllThread != null) {
            myUpdateAllThread.setProcessCancelled(true);
            while (myUpdateAllThread.isProcessRunning()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ie) {
                    ExceptionHandler.handleWithLogOnly(ie, "");
                }
            }
            myUpdateAllThread.interrupt();
            myUpdateAllThread = null;
        }
    }

    /**
     * The event source must be a JABSTablePanel.JGridViewMenuItem, or the cast fails. The new
     * view's layout is applied first, then the view is stored as last used, then the search is run
     * again if criteria exist.
     */
    private class ChangeSelectionAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            JABSTablePanel.JGridViewMenuItem menuItem = (JABSTablePanel.JGridViewMenuItem) e.getSource();

            try {
                // Held true only while the new view's columns and sort criteria are applied, and
                // reset in finally even if that fails.
                doNotPopulate = true;
                currentGridView = menuItem.getGridView();
                refreshGridView(currentGridView);

            } finally {
                doNotPopulate = false;
            }
            updateTable(menuItem.getGridView());
            if (defaultSelectionCriteria != null) {
                mapSelectionCriteriaToScreen();
                btnFind_actionPerformed();
            } else {
                btnLoadMore.setEnabled(false);
            }
        }
    }

    /**
     * Loads the view's columns and filters from the server, rebuilds the table columns and applies
     * sorting and misc filters, in that order.
     */
    public void refreshGridView(final GridView gv) {
        loadGridViewProperties(gv);
        updateColumns(gv);
        updateSortingAndCheckboxes(gv);
    }

    /**
     * Sends the search field's original layout to the server as the grid definition. A layout read
     * from an old file is uploaded once, and the file is then deleted so it is not uploaded again.
     */
    private void convertGridToDB() {

        try {
            if (tableColumnModelForSave == null) {
                ExceptionHandler.addToLog("Table Column Model null for " + this.getClass().getName());
                tableColumnModelForSave = this.getTable().getColumnModel();
            }

            if (tableColumnModelForSave != null) {
                try {
                    this.convertGridToDatabase(tableModel, tableColumnModelForSave, new ABSGridInfo(this), false);
                } catch (IllegalAccessException e) {
                    ExceptionHandler.addToLog("Error for convertGridToDatabase() - " + e.getMessage());
                }
            }
            if (gridInfo != null) {
                try {
                    // When init calls this, loadGridCharacteristics has not run yet, so the file
                    // layout is uploaded whenever the file was read.
                    if (fileExists && lastUsedGridView == null) {
                        this.convertGridToDatabase(tableModel, tableColumnModel, gridInfo, true);
                    }
                    // Deleted after the upload attempt; a failed delete is only logged, and the
                    // file would then be read again on the next open.
                    if (fileExists && (fileName != null)) {
                        try {
                            File file = new File(fileName);
                            boolean success = file.delete();
                            if (!success) {
                                ExceptionHandler.addToLog("Delete of grid settings file (" + fileName
                                        + ") failed probably because of permissions! Please check!");
                            }
                        } catch (Exception e) {
                            ExceptionHandler.addToLog("Delete of grid settings file (" + fileName
                                    + ") failed with exception " + e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }

    }

    /**
     * Selects the view to show: the user's last used view for this grid, otherwise the grid's
     * default view. It then loads it and applies its columns. Sorting and the chooser label are
     * applied in finally, so they run even after a server error.
     */
    private void loadGridCharacteristics() {

        try {
            long gridview_id = -1;

            currentGridView = new GridView();

            actualGrid = this.getActualGrid();
            if (actualGrid != null) {
                lastUsedGridView
                        = ProxyAppServer.getInstance().getApplicationAccessMgr().getLastUsedGridViewForGrid(actualGrid.getID());
            }

            if (lastUsedGridView != null) {
                gridview_id = lastUsedGridView.getView().getID();
            } else {
                // With no last used view, the default view is used, and a LastUsedGridView is
                // created in memory only so that updateTable can change it.
                if (actualGrid != null) {
                    gridview_id = actualGrid.getDefaultGridView().getID();
                    lastUsedGridView = new LastUsedGridView();
                    lastUsedGridView.setView(actualGrid.getDefaultGridView());
                }
            }

            // Without a grid both branches are skipped and the id stays -1, which is then passed
            // to genericLoad.
            currentGridView.setID(gridview_id);
            currentGridView
                    = (GridView) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(currentGridView.getID(), GridView.class);

            loadGridViewProperties(currentGridView);
            updateColumns(currentGridView);

        } catch (Exception e) {
            ExceptionHandler.handle(e);
        } finally {
            try {
                doNotPopulate = true;
                updateSortingAndCheckboxes(currentGridView);
            } finally {
                doNotPopulate = false;
            }
            if (btnChooseSelection != null) {
                btnChooseSelection.setText(res.getString("lblGridView") + " "
                        + getGridViewDescription(currentGridView));
            }
        }
    }

    /**
     * Fills the given view with its columns, filters and misc filters from the server and returns
     * the same object. Errors are handled, and the view is returned as far as it was filled.
     */
    private GridView loadGridViewProperties(GridView gv) {
        try {
            ArrayList<ViewColumn> viewColumns = null;

            viewColumns
                    = (ArrayList<ViewColumn>) ProxyAppServer.getInstance().getApplicationAccessMgr().getViewColumnsForGridView(gv.getID());

            // A view without columns is returned at once, and its filters are not loaded.
            if (viewColumns == null || viewColumns.size() == 0) {
                return gv;
            } else {
                gv.setViewColumns(viewColumns);
            }

            ArrayList<ViewFilter> viewFilters = null;

            viewFilters
                    = (ArrayList<ViewFilter>) ProxyAppServer.getInstance().getApplicationAccessMgr().getViewFiltersForGridView(gv.getID());

            gv.setViewFilters(viewFilters);

            ArrayList<ViewMiscFilter> viewMiscFilters = null;

            viewMiscFilters
                    = (ArrayList<ViewMiscFilter>) ProxyAppServer.getInstance().getApplicationAccessMgr().getViewMiscFiltersForGridView(gv.getID());

            gv.setViewMiscFilter(viewMiscFilters);

        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return gv;
        }
        return gv;
    }

    /**
     * Orders view columns by ascending sequence number: 3 against 1 gives 2, so the column with
     * sequence 1 comes first.
     */
    private class SeqNrComparator
            implements Comparator<ViewColumn> {

        public int compare(ViewColumn vc1, ViewColumn vc2) {
            return vc1.getSequenceNumber() - vc2.getSequenceNumber();
        }
    }

    /**
     * Does nothing for a view without columns. Otherwise it maps each column to a model index,
     * sorts by sequence, builds a filtered column model and sets it on the table.
     */
    private void updateColumns(GridView gv) {
        if (gv != null && gv.getViewColumns() != null && gv.getViewColumns().size() != 0) {
            gv = calculateTableModelColumnIndexes(gv, tableModel);
            try {
                // A grid info is created on demand, so a dialog without a stored file can still
                // take its layout from the view.
                if (gridInfo == null) {
                    gridInfo = new ABSGridInfo(this);
                }

                ArrayList<ViewColumn> cols = gv.getViewColumns();
                Collections.sort(cols, new SeqNrComparator());
                gridInfo.setColumns(cols);

                tableColumnModel = getTableColumnModel(gridInfo);
                table.setColumnModel(tableColumnModel);
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }

            configureTable();
        }
    }

    /**
     * Returns "-" when there is no view, otherwise the description in the current language.
     */
    private String getGridViewDescription(GridView gridView) {
        String gridViewDesc = "-";
        if (gridView != null) {
            gridViewDesc = gridView.getUserFriendlyDescription(ABSSettings.getCurrentLanguage());
        }
        return gridViewDesc;
    }

    /**
     * Copies the view's misc filters into the grid info, and its sort criteria into the table only
     * when the table allows sorting. Errors are handled, not thrown.
     */
    private void updateSortingAndCheckboxes(GridView currentGridView) {
        try {
            if (gridInfo == null) {
                gridInfo = new ABSGridInfo(this);
            }

            gridInfo.setMiscFilters(currentGridView);

            if (table.isSortingAllowed()) {
                gridInfo.setSortCriterias(table, tableModel.getColumnCount());
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    /**
     * Looked up once by class name and cached. A failed lookup leaves it null and the lookup is
     * tried again on the next call.
     */
    private Grid getActualGrid() {
        if (actualGrid != null) {
            return actualGrid;
        } else {
            try {
                actualGrid
                        = (Grid) ProxyAppServer.getInstance().getApplicationAccessMgr().findGridByName(this.getClass().getName());
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
            return actualGrid;
        }
    }

    /**
     * Turns a column layout into ViewColumn records and stores them on the server. From a file,
     * only the shown columns are sent; otherwise every model column name is sent as well.
     */
    private void convertGridToDatabase(IABSTableModel tableModel, TableColumnModel tableColumnModel, ABSGridInfo gridInfo, boolean fromFile) {
        try {
            ViewColumn vc = null;
            String propertyName = null;
            short sortingIndex = 1;
            ArrayList<String> allColumnNames = new ArrayList<String>();
            ArrayList<ViewColumn> visibleColumns = new ArrayList<ViewColumn>();
            Hashtable headerInfo = null;
            if (gridInfo != null) {
                headerInfo = gridInfo.getAddHeaderInfo();
            }
            // the following array list is to store all columns of the table model
            for (int i = 0; i < tableModel.getColumnCount(); i++) {
                propertyName = tableModel.getColumnProperty(i);
                // A column without a property name falls back to its database column name.
                if (propertyName == null || "".equalsIgnoreCase(propertyName.trim())) {
                    propertyName = tableModel.getDBColumnName(i);
                }
                // Duplicates are only reported on the error stream and are still added to the
                // list.
                if (allColumnNames.contains(propertyName)) {
                    System.err.println("DUPLICATE FOUND " + this.getClass().getName() + " "
                            + propertyName + " at index " + i);
                }
                allColumnNames.add(propertyName);
            }

            // now we process only the visible columns
            for (int i = 0; i < tableColumnModel.getColumnCount(); i++) {
                JABSTable.ABSHeaderValue hv
                        = (JABSTable.ABSHeaderValue) tableColumnModel.getColumn(i).getHeaderValue();
                vc = new ViewColumn();
                vc.setColumnWidth(tableColumnModel.getColumn(i).getWidth());
                if (hv != null) {
                    // Table sort positions are 0-based while the stored priority is 1-based: sort
                    // index 0 becomes priority 1, an unsorted column gets 0, and a column without
                    // header info gets -1 for both priority and order.
                    if (hv.getSortIndex() > -1) {
                        vc.setSortingPriority(hv.getSortIndex() + 1);
                    } else {
                        vc.setSortingPriority(0);
                    }
                    // Ascending is stored as 1 and descending as 2.
                    vc.setSortingOrder(hv.isAscending() ? 1 : 2);
                } else {
                    vc.setSortingOrder(-1);
                    vc.setSortingPriority(-1);
                }
                // Sequence numbers follow the view order and start at 1, so SeqNrComparator
                // restores the same column order later.
                vc.setSequenceNumber(sortingIndex++);
                propertyName = tableModel.getColumnProperty(tableColumnModel.getColumn(i).getModelIndex());
                if (propertyName == null || "".equalsIgnoreCase(propertyName.trim())) {
                    propertyName = tableModel.getDBColumnName(tableColumnModel.getColumn(i).getModelIndex());
                }
                GridColumn gc = new GridColumn();
                gc.setName(propertyName);
                vc.setGridColumn(gc);

                visibleColumns.add(vc);
            }
            if (fromFile) {
                ProxyAppServer.getInstance().getApplicationAccessMgr().storeGridAndRelatedDataFromFile(
                        this.getClass().getName(),
                        visibleColumns,
                        headerInfo,
                        null);
            } else {
                ProxyAppServer.getInstance().getApplicationAccessMgr().storeGridAndRelatedData(
                        this.getClass().getName(),
                        allColumnNames,
                        visibleColumns,
                        headerInfo);
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Finds each view column's model index by comparing its name, ignoring case, with each
     * column's property name and then its database name. The first matching column wins, and a
     * column with no match keeps its old index.
     */
    private GridView calculateTableModelColumnIndexes(GridView gv, IABSTableModel tableModel) {
        if (tableModel == null || gv.getViewColumns() == null || gv.getViewColumns().size() == 0) {
            return gv;
        }
        ViewColumn vc = null;
        Iterator it = gv.getViewColumns().iterator();
        while (it.hasNext()) {
            vc = (ViewColumn) it.next();
            for (int i = 0; i < tableModel.getColumnCount(); i++) {
                if (vc.getGridColumn().getName().equalsIgnoreCase(tableModel.getColumnProperty(i))
                        || vc.getGridColumn().getName().equalsIgnoreCase(tableModel.getDBColumnName(i))) {
                    vc.getGridColumn().setTableModelColumnIndex(i);
                    break;
                }
            }
        }
        return gv;
    }

    /**
     * to be used to convert the configuration information to an TableColumnModel
     * @param gridInfo
     * @return
     * @throws Exception
     */
    protected TableColumnModel getTableColumnModel(
            final ABSGridInfo gridInfo) throws Exception {
        // Builds the stored column model and keeps only the columns the table model allows, in
        // stored order. For example, if model column 4 is not supposed to show, it is left out.
        boolean columnShouldBeAdded;

        TableColumnModel tableColumnModel
                = gridInfo.getTableColumnModel(tableModel.getColumnCount());

        TableColumnModel newTableColumnModel
                = new javax.swing.table.DefaultTableColumnModel();

        for (int i = 0; i < tableColumnModel.getColumnCount(); i++) {
            columnShouldBeAdded = isColumnSuposeToShow(
                    tableColumnModel.getColumn(i).getModelIndex());

            if (columnShouldBeAdded) {
                newTableColumnModel.addColumn(tableColumnModel.getColumn(i));
            }
        }

        return newTableColumnModel;
    }

    /**
     * Reloads the chosen view from the server, updates the chooser text and current view, and
     * records the view as last used both locally and on the server.
     */
    private void updateTable(final GridView gridView) {
        if (gridView == null) {
            return;
        }

        if (this.getParentFrame() != null) {
            this.getParentFrame().setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
        }
        GridView gv = gridView;
        try {
            // query the database in order to update the gridViews
            gv = (GridView) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(gv.getID(), GridView.class);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        btnChooseSelection.setText(res.getString("lblGridView") + " " + getGridViewDescription(gv));
        actualGrid = this.getActualGrid();
        currentGridView = gv;
        // Choosing the grid's default view drops any criteria taken from the database.
        if (gv.getID() == actualGrid.getDefaultGridView().getID()) {
            selectionCriteriaFromDB = null;
        }

        if (lastUsedGridView != null) {
            lastUsedGridView.setView(gv);
        }

        storeLastUsedGridView(gv);

        if (this.getParentFrame() != null) {
            this.getParentFrame().setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Returns null when the dialog's grid is not found, and an empty list when the server call
     * fails.
     */
    public ArrayList<GridView> getAllGridViews() {
        ArrayList<GridView> allGridViews = new ArrayList<GridView>();
        actualGrid = this.getActualGrid();
        if (actualGrid == null) {
            return null;
        } else {
            try {
                allGridViews
                        = (ArrayList<GridView>) ProxyAppServer.getInstance().getApplicationAccessMgr().getAllGridViewsForGrid(actualGrid.getID());
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
            return allGridViews;
        }
    }

    /**
     * Saves the view on the server as this grid's last used one, so loadGridCharacteristics opens
     * it next time. It does nothing without a view or grid.
     */
    private void storeLastUsedGridView(GridView gridView) {
        actualGrid = this.getActualGrid();
        if (gridView == null || actualGrid == null) {
            return;
        }
        try {
            ProxyAppServer.getInstance().getApplicationAccessMgr().updateLastUsedGridView(actualGrid.getID(), gridView.getID());
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * the returned model may be null!!
     * @return the column model of tblSearchResults
     */
    public TableColumnModel getDefaultTableColumnModel() {
        return tblSearchResults.getColumnModel();
    }

}

package obvatia.swing;

import obvatia.bl.PersistentObject;
import obvatia.forms.AccessController;
import obvatia.bl.applicationaccess.Grid;
import obvatia.bl.applicationaccess.GridColumn;
import obvatia.bl.applicationaccess.GridView;
import obvatia.bl.applicationaccess.IApplicationAccessMgr;
import obvatia.bl.applicationaccess.LastUsedGridView;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.ViewFilter;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.button.JABSAddButton;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSDeleteButton;
import obvatia.swing.button.JABSDuplicateButton;
import obvatia.swing.button.JABSFindButton;
import obvatia.swing.button.JABSLoadAllButton;
import obvatia.swing.button.JABSLoadMoreButton;
import obvatia.swing.button.JABSModifyButton;
import obvatia.swing.button.JABSPrintButton;
import obvatia.swing.button.JABSShowColumnsButton;
import obvatia.swing.table.ABSGridInfo;
import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

/**
 * Grid of objects with a tool bar to add, modify, duplicate, delete, print and lay out its rows.
 * A subclass gives the table model ({@link #initTableModel()}), the columns
 * ({@link #initTableColumnModel()}), where the rows come from ({@link #getCollection}), how a row
 * is deleted ({@link #deleteRecord(long)}) and the data entry dialog that edits a row
 * ({@link #createDataEntryDialog()}). A grid inside a presentation object shows the children of
 * that object ({@link #getParentObject()}).
 * <p>
 * The configuration is a set of bits choosing the buttons: 1 add, 2 modify, 4 delete,
 * 8 duplicate, 0x10 reuse the last selection on refresh, 0x20 show columns, 0x40 print,
 * 0x80 delete all, 0x100 refresh.
 */
public abstract class JABSTablePanel extends JPanel implements ABSSettingsListener, TableModelListener,
		IGridSettings {

	public static final int CONFIG_ADD = 1;
	public static final int CONFIG_MODIFY = 2;
	public static final int CONFIG_DELETE = 4;
	public static final int CONFIG_DUPLICATE = 8;
	public static final int CONFIG_LAST_SELECTION = 0x10;
	public static final int CONFIG_SHOW_COLUMNS = 0x20;
	public static final int CONFIG_PRINT = 0x40;
	public static final int CONFIG_DELETE_ALL = 0x80;
	public static final int CONFIG_REFRESH = 0x100;
	/** access level: the user may change the rows */
	public static final int ACCESS_FULL = DataEntryFormIC.ACCESS_LEVEL_FULL;

	/** when the last modify dialog was opened by a double click, to ignore a second click */
	public static long timeOpenedModifyDialog = 0;

	protected final transient Logger logger = Logger.getLogger(getClass());
	protected transient ABSResourceBundle resTP = ABSResourceBundle.getBundle("JABSTablePanel_Res");
	protected JABSTable table;
	protected IABSTableModel tableModel;
	protected JABSScrollableToolBar toolBar;
	protected JPanel headerPanel;
	protected JABSFaddingLabel titleLabel;
	/** the font of the title bars */
	protected Font titleFont;
	protected JABSScrollTablePane scrollPane;
	protected JABSButton btnAdd;
	protected JABSButton btnModify;
	protected JABSButton btnDelete;
	protected JABSButton btnDuplicate;
	protected JABSButton btnPrint;
	protected JABSButton btnShowColumns;
	protected JABSButton btnDeleteAll;
	/** The tool bar's buttons that the grid's own selection listeners set otherwise for the rows selected. */
	private final Map<JABSButton, Boolean> selectionRules = new HashMap<JABSButton, Boolean>();
	protected JABSButton btnRefresh;
	protected JABSButton btnLoadMore;
	protected JABSButton btnLoadAll;
	/** reloads the grid with the selection stored for it (see restoreLastSelectionCriteriaFromDB) */
	protected JABSButton btnChooseSelection = new JABSButton(resTP.getString("btnChooseSelection"));
	/** the same as btnChooseSelection, shown as an icon only */
	protected JABSButton btnChooseSelectionIcon = new JABSButton();
	{
		btnChooseSelection.addActionListener(e -> actionChooseSelection());
		btnChooseSelectionIcon.addActionListener(e -> actionChooseSelection());
	}
	/** the buttons chosen, see the class comment */
	protected int currentConfig;
	protected DataEntryFormIC dataEntryDialog;
	protected SelectionCriteria currentSelectionCriteria;
	/**
	 * the filters of the grid view the user last chose for this grid, stored in the database, as
	 * selection criteria; see {@link #restoreLastSelectionCriteriaFromDB()}
	 */
	protected SelectionCriteria selectionCriteriaFromDB;
	/** whether the rows are loaded a page at a time, see {@link #getNumberOfRecordsPerPage()} */
	protected boolean fetchOnePage;
	/** the first row (from 1) of the next page to load */
	private long startPos = 1;
	protected String title = "";
	protected boolean mainTable;
	protected boolean populateOnOpen;
	protected String formName;
	protected String reportTitle;
	/** the grid's own title bar above the rows; the counter stands on it */
	protected JABSFaddingLabel innerTitleLabel;
	/** the number of rows, see {@link #displayCounterInFaddingLabel()} */
	protected JLabel lblCounter;
	/** further controls of a subclass beside the tool bar, made in {@link #createAddToolPanel()} */
	protected JPanel addToolPanel;
	/** further controls of a subclass under the grid, made in {@link #createFooterPanel()} */
	protected JPanel footerPanel;
	/** the columns of the grid */
	protected TableColumnModel tableColumnModel;
	/** the user logged in when the grid was made */
	protected SysUserProfile currentUser;
	/** the window in which the user chooses the columns, made once */
	protected JFrame customizeTableDialog;
	protected Action actionAdd;
	protected Action actionModifyOrInquiry;
	protected Action actionDelete;
	protected Action actionDuplicate;
	protected Action actionPrint;
	protected Action actionShowColumns;
	protected Action actionDeleteAll;
	protected Action actionRefreshGrid;

	private JABSPresentationObjectGeneric<?> parentPresentationObject;
	private PersistentObject parentObject;
	private int accessLevel = 0;
	private int mode = 3;
	private boolean delFromDatabase = true;
	private boolean displayCounterInStatusBar = true;
	private boolean selectFirstLineAfterPopulate = true;
	private boolean populated = false;
	private boolean selectionCriteriaFromDBRestored = false;
	/** the stored grid of this class, read once */
	private Grid actualGrid;
	/** the grid view the selection criteria from the database come from */
	private GridView currentGridView;
	private int openDialogs = 0;
	protected JTableHeader footer;
	/** what repaints the footer line while it is shown, removed with it */
	private TableModelListener footerModelListener;
	private ListSelectionListener footerSelectionListener;
	private int boldColumnFooter = 0;
	private JPanel northPanel;
	private JPanel toolBarPanel;
	private JPanel southPanel;
	private boolean titleVisible = true;
	private boolean innerTitleVisible = true;
	private boolean faddingLabelBelowHeaderPanel = false;
	private boolean enabledAddButton = true;
	/**
	 * The grid's own rule on Add: what its code last set on the button outside a refresh of the tool bar (in its
	 * constructor, its load, its header). The refreshes on the grid's events keep an Add it switched off; a refresh that
	 * the grid or its form asks for decides afresh, and so does the next load where the grid switched Add off loading.
	 */
	private boolean ownAdd = true;
	private boolean ownAddOfLoad;
	/** false while this constructor runs, before a subclass's doEnableAddButton has the fields it reads */
	private boolean built;
	private boolean toolbarReadOnly = false;
	private boolean adjustingToolbar = false;
	private ArrayList<JABSButton> toolBarButtons;

	public JABSTablePanel() {
		this(false, CONFIG_ADD | CONFIG_MODIFY | CONFIG_DELETE | CONFIG_SHOW_COLUMNS | CONFIG_PRINT);
	}

	/**
	 * @param mainTable whether the grid is a form of its own rather than part of another form
	 * @param config the buttons, see the class comment
	 */
	public JABSTablePanel(boolean mainTable, int config) {
		this(mainTable, config, false, true, true, false, null);
	}

	public JABSTablePanel(boolean mainTable, int config, boolean flag3) {
		this(mainTable, config, flag3, true, true, false, null);
	}

	public JABSTablePanel(boolean mainTable, int config, boolean flag3, boolean flag4) {
		this(mainTable, config, flag3, flag4, true, false, null);
	}

	public JABSTablePanel(boolean mainTable, int config, boolean flag3, boolean flag4,
			boolean populateOnOpen) {
		this(mainTable, config, flag3, flag4, populateOnOpen, false, null);
	}

	public JABSTablePanel(boolean mainTable, int config, boolean flag3, boolean flag4,
			boolean populateOnOpen, boolean fetchOnePage) {
		this(mainTable, config, flag3, flag4, populateOnOpen, fetchOnePage, null);
	}

	/** The sixth flag is fetchOnePage, as in the 6-flag constructor; the seventh is taken as the callers pass it. */
	public JABSTablePanel(boolean mainTable, int config, boolean flag3, boolean flag4,
			boolean populateOnOpen, boolean fetchOnePage, boolean flag7) {
		this(mainTable, config, flag3, flag4, populateOnOpen, fetchOnePage, null);
	}

	/**
	 * The third and fourth flag are taken as the callers pass them; no behaviour of this grid
	 * depends on them.
	 *
	 * @param populateOnOpen whether the grid loads its rows when it is first shown
	 * @param fetchOnePage whether the grid loads its rows a page at a time, with buttons to load
	 *            more or all
	 * @param formName the name under which the grid's layout is stored
	 */
	public JABSTablePanel(boolean mainTable, int config, boolean flag3, boolean flag4,
			boolean populateOnOpen, boolean fetchOnePage, String formName) {
		super(new BorderLayout());
		this.mainTable = mainTable;
		this.fetchOnePage = fetchOnePage;
		this.currentConfig = config;
		this.populateOnOpen = populateOnOpen;
		this.formName = formName;
		currentUser = ProxyAppServer.getInstance().getSysUserProfile();
		titleFont = UIManager.getFont("ABSTitleLabel.font");
		titleLabel = new JABSFaddingLabel();
		titleLabel.setFont(titleFont);
		titleLabel.setText("");
		// only a main grid shows its title bar
		titleLabel.setVisible(mainTable);
		innerTitleLabel = new JABSFaddingLabel();
		innerTitleLabel.setText("");
		lblCounter = new JLabel();
		lblCounter.setForeground(Color.white);
		innerTitleLabel.getEastPanel().add(lblCounter, BorderLayout.EAST);
		// the grid first: the buttons of a subclass are linked to its table
		createGrid();
		createActionsAndButtons();
		// the header panel first (a subclass loads there what its buttons use), then the tool bar's buttons
		// before the add-tool panel, which a subclass fills with some of them
		createHeaderPanel();
		toolBarButtons = getButtonsToolBar();
		createAddToolPanel();
		createFooterPanel();
		jbInit();
		// a selection sets the tool bar before the grid's own selection listeners are told, so that the rules a grid
		// sets its buttons by, in a listener of its own, have the last word; they are kept for the rows selected
		ListSelectionModel selection = new DefaultListSelectionModel() {
			@Override
			protected void fireValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) {
				if (isAdjusting) {
					super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
					return;
				}
				selectionRules.clear();
				refreshToolbar();
				JABSButton[] buttons = { btnAdd, btnModify, btnDelete, btnDuplicate, btnPrint, btnDeleteAll };
				boolean[] panel = new boolean[buttons.length];
				for (int i = 0; i < buttons.length; i++) {
					panel[i] = buttons[i] != null && buttons[i].isEnabled();
				}
				super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
				for (int i = 0; i < buttons.length; i++) {
					if (buttons[i] != null && buttons[i].isEnabled() != panel[i]) {
						selectionRules.put(buttons[i], buttons[i].isEnabled());
					}
				}
			}
		};
		selection.setSelectionMode(table.getSelectionModel().getSelectionMode());
		ListSelectionListener[] listeners = ((DefaultListSelectionModel) table.getSelectionModel()).getListSelectionListeners();
		table.setSelectionModel(selection);
		for (int i = listeners.length - 1; i >= 0; i--) {
			if (listeners[i] != table) {
				selection.addListSelectionListener(listeners[i]);
			}
		}
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && table.rowAtPoint(e.getPoint()) >= 0) {
					timeOpenedModifyDialog = System.currentTimeMillis();
					actionModify();
				}
			}
		});
		tableModel.addTableModelListener(this);
		ABSSettings.getInstance().addABSSettingsListener(toolBar);
		ABSSettings.getInstance().addABSSettingsListener(this);
		refreshToolbar();
		built = true;
		// a main grid, or a grid shown as a tab of its own, loads its rows when it is first shown, with the user's stored
		// view, unless it has loaded them already or they are the rows of a record not stored yet (none)
		addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()) {
					removeHierarchyListener(this);
					boolean ownTab = getParent() instanceof JTabbedPane && parentPresentationObject == null;
					boolean newParent = getParentObject() != null && getParentObject().getID() == -1;
					if ((JABSTablePanel.this.mainTable || ownTab) && populateOnOpen && !populated && !newParent) {
						populateLastSelectionCriteriaFromDB();
					}
				}
			}
		});
	}

	/**
	 * The rows changed: the buttons and the counter follow.
	 */
	public void tableChanged(TableModelEvent e) {
		refreshToolbar();
		displayCounter();
	}

	// ----- what a subclass gives

	/** @return the model of the rows */
	protected abstract IABSTableModel initTableModel();

	/** @return the columns shown, null for one column per model column */
	protected TableColumnModel initTableColumnModel() {
		return null;
	}

	/**
	 * Makes the model, the columns and the grid, and configures the grid; a subclass may change
	 * the grid after calling this.
	 */
	protected void createGrid() {
		tableModel = initTableModel();
		tableColumnModel = initTableColumnModel();
		createJustGrid();
		tableColumnModel = table.getColumnModel();
		if (isAllowedDeleteMultipleRows()) {
			table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}
		if (getDefaultSortColumn() >= 0) {
			table.addSortCriteria(getDefaultSortColumn(), true, false);
		}
		configureTable();
	}

	/** Hook: the model column the rows are first sorted on; -1 for none. */
	public int getDefaultSortColumn() {
		return -1;
	}

	/** Hook: makes {@link #table} over {@link #tableModel} and {@link #tableColumnModel}. */
	protected void createJustGrid() {
		table = createTable(tableModel, tableColumnModel);
	}

	/** @return the grid over the model, made once when the panel is built */
	protected JABSTable createTable(IABSTableModel model, TableColumnModel columns) {
		return new JABSTable(model, columns) {
			@Override
			public void sort() {
				actionBeforeSort();
				super.sort();
			}
		};
	}

	/** Hook: runs before every sort of the table, e.g. to take columns out of the sort criteria. */
	public void actionBeforeSort() {
	}

	/** After the table is sorted anew, an open data entry dialog steps through the rows in the new order. */
	public void sortingChanged(javax.swing.event.ChangeEvent ce) {
		if (dataEntryDialog != null) {
			dataEntryDialog.updateIterator(table.getModelIndexIterator());
		}
	}

	/** Hook: sets renderers, editors and the sort order of the table. */
	protected void configureTable() {
	}

	/** Hook: builds {@link #headerPanel}, e.g. with selection fields. */
	protected void createHeaderPanel() {
	}

	/** Hook: builds {@link #addToolPanel}, shown beside the tool bar. */
	protected void createAddToolPanel() {
	}

	/** Hook: builds {@link #footerPanel}, shown under the grid. */
	protected void createFooterPanel() {
	}

	/**
	 * Lays the grid out: the title and tool bars and the header panel above the rows, the footer
	 * under them. A subclass may add to the layout after calling this.
	 */
	protected void jbInit() {
		toolBar = new JABSScrollableToolBar(toolBarButtons != null ? toolBarButtons : getButtonsToolBar());
		toolBarPanel = new JPanel(new BorderLayout());
		toolBarPanel.add(toolBar, BorderLayout.CENTER);
		if (addToolPanel != null) {
			toolBarPanel.add(addToolPanel, BorderLayout.EAST);
		}
		northPanel = new JPanel();
		northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
		layoutNorthPanel();
		add(northPanel, BorderLayout.NORTH);
		scrollPane = new JABSScrollTablePane(table);
		add(scrollPane, BorderLayout.CENTER);
		southPanel = new JPanel(new BorderLayout());
		if (footerPanel != null) {
			southPanel.add(footerPanel, BorderLayout.SOUTH);
		}
		add(southPanel, BorderLayout.SOUTH);
	}

	/**
	 * Lays out the title bar (main grids only), the tool bar, the inner title bar and the header
	 * panel from top to bottom; the inner title bar stands below the header panel when asked.
	 */
	private void layoutNorthPanel() {
		// a subclass may set the layout while its tool bar is built, before jbInit builds the panel and lays it out
		if (northPanel == null)
			return;
		northPanel.removeAll();
		if (mainTable && titleVisible) {
			northPanel.add(titleLabel);
		}
		if (!isSwitchToolBarOrder()) {
			northPanel.add(toolBarPanel);
		}
		if (innerTitleVisible && !faddingLabelBelowHeaderPanel) {
			northPanel.add(innerTitleLabel);
		}
		if (headerPanel != null) {
			northPanel.add(headerPanel);
		}
		if (innerTitleVisible && faddingLabelBelowHeaderPanel) {
			northPanel.add(innerTitleLabel);
		}
		if (isSwitchToolBarOrder()) {
			northPanel.add(toolBarPanel);
		}
		northPanel.revalidate();
		northPanel.repaint();
	}

	/**
	 * @return the rows for the selection, null when a subclass fills the grid otherwise
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return null;
	}

	/**
	 * Deletes the stored object; a grid that deletes from the database must override this.
	 */
	public void deleteRecord(long id) throws Exception {
		throw new UnsupportedOperationException("Method JABSTablePanel.deleteRecord() should be overwritten");
	}

	/**
	 * @return the dialog that edits one row, null when rows are not edited in a dialog
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	/**
	 * @return the object a row shows, as the data entry dialog edits it
	 */
	public PersistentObject mapToPersistentObject(Object rowObject) {
		return (PersistentObject) rowObject;
	}

	// ----- buttons

	/**
	 * Creates the buttons of the configuration and links them to their actions and keys.
	 */
	protected void createActionsAndButtons() {
		btnAdd = new JABSAddButton(true) {
			@Override
			public void setEnabled(boolean enabled) {
				super.setEnabled(enabled);
				if (toolbarRefreshOnGridEvent() == null) {
					ownAdd = enabled;
					ownAddOfLoad = StackWalker.getInstance().walk(s -> s.anyMatch(f -> f.getMethodName().equals("getCollection")));
				}
			}
		};
		btnModify = new JABSModifyButton(true);
		btnDelete = new JABSDeleteButton(true);
		btnDuplicate = new JABSDuplicateButton(true);
		btnPrint = new JABSPrintButton(true);
		btnShowColumns = new JABSShowColumnsButton(true);
		btnDeleteAll = new JABSButton(true);
		btnDeleteAll.setText(resTP.getString("btnDeleteAll"));
		btnDeleteAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Delete.gif"));
		btnRefresh = new JABSFindButton(true);
		btnRefresh.setText(resTP.getString("btnRefresh"));
		btnLoadMore = new JABSLoadMoreButton(true);
		btnLoadAll = new JABSLoadAllButton(true);
		actionAdd = new AddAction();
		actionModifyOrInquiry = new ModifyAction();
		actionDelete = new DeleteAction();
		actionDuplicate = new DuplicateAction();
		actionPrint = new PrintAction();
		actionShowColumns = new ShowColumnsAction();
		actionDeleteAll = new DeleteAllAction();
		actionRefreshGrid = new RefreshAction();
		linkActionToButton(actionAdd, btnAdd, KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
		linkActionToButton(actionModifyOrInquiry, btnModify, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
		linkActionToButton(actionDelete, btnDelete, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		linkActionToButton(actionDuplicate, btnDuplicate, null);
		linkActionToButton(actionPrint, btnPrint, null);
		linkActionToButton(actionShowColumns, btnShowColumns, null);
		linkActionToButton(actionDeleteAll, btnDeleteAll, null);
		linkActionToButton(actionRefreshGrid, btnRefresh, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
		btnLoadMore.addActionListener(e -> actionLoadMore());
		btnLoadAll.addActionListener(e -> actionLoadAll());
	}

	/** Adds a row in a data entry dialog. */
	public class AddAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			actionAdd();
		}
	}

	/** Opens the selected row, to modify it or, without full access, to look at it. */
	public class ModifyAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			actionModify();
		}
	}

	/** Deletes the selected rows. */
	public class DeleteAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			actionDelete();
		}
	}

	/** Adds a copy of the selected row. */
	public class DuplicateAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			actionDuplicate();
		}
	}

	/** Prints the grid. */
	public class PrintAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			actionPrint();
		}
	}

	/** Lets the user choose the columns shown. */
	public class ShowColumnsAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			actionShowColumns();
		}
	}

	/** the view row and column under the mouse, -1 when none; see {@link MyMouseAdapter} */
	protected int hoveredRow = -1;
	protected int hoveredColumn = -1;

	/**
	 * Shows a colour value as a cell painted in that colour.
	 */
	public static class MyColorCellRenderer extends javax.swing.table.DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			Component comp = super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
			if (value instanceof Color) {
				comp.setBackground((Color) value);
			}
			return comp;
		}
	}

	/**
	 * Follows the mouse over the grid: keeps the cell under it in {@link #hoveredRow} and
	 * {@link #hoveredColumn} and repaints, so a renderer can show that cell in full.
	 */
	public class MyMouseAdapter extends java.awt.event.MouseMotionAdapter {
		public void mouseMoved(MouseEvent e) {
			int row = table.rowAtPoint(e.getPoint());
			int column = table.columnAtPoint(e.getPoint());
			if (row != hoveredRow || column != hoveredColumn) {
				hoveredRow = row;
				hoveredColumn = column;
				table.repaint();
			}
		}
	}

	public class DeleteAllAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			actionDeleteAll();
		}
	}

	/** Loads the rows again. */
	public class RefreshAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			actionRefreshGrid();
		}
	}

	/**
	 * Runs the action on the key while the grid or one of its editors has the focus.
	 */
	protected final void linkActionToTable(Action action, KeyStroke accelerator) {
		String actionName = action.getClass().getName();
		table.getActionMap().put(actionName, action);
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(accelerator, actionName);
	}

	/**
	 * Runs the action on a click of the button and on the key anywhere in the window.
	 */
	public static final void linkActionToButton(Action action, JButton button, KeyStroke accelerator) {
		button.addActionListener(action);
		if (accelerator != null) {
			Object name = action.getValue(Action.NAME);
			if (name == null) {
				name = action;
			}
			button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(accelerator, name);
			button.getActionMap().put(name, new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					if (button.isEnabled() && button.isShowing()) {
						button.doClick();
					}
				}
			});
		}
	}

	/**
	 * Undoes {@link #linkActionToButton}: the button no longer runs the action, nor does the key.
	 */
	public static final void unlinkActionFromButton(Action action, JButton button, KeyStroke accelerator) {
		button.removeActionListener(action);
		if (accelerator != null) {
			Object name = button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(accelerator);
			button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(accelerator);
			if (name != null) {
				button.getActionMap().remove(name);
			}
		}
	}

	private ArrayList<JABSButton> getButtonsToolBar() {
		ArrayList<JABSButton> list = new ArrayList<JABSButton>(getButtonsToolBarStandard());
		// a subclass answers null for no buttons of its own
		for (ArrayList<JABSButton> more : new ArrayList[] { getButtonsToolBarLoad(), getButtonsToolBarOthers(), getButtonsToolBarSpecial() })
			if (more != null)
				list.addAll(more);
		return list;
	}

	/**
	 * @return the buttons the configuration chooses
	 */
	protected ArrayList<JABSButton> getButtonsToolBarStandard() {
		ArrayList<JABSButton> list = new ArrayList<JABSButton>();
		if ((currentConfig & CONFIG_REFRESH) != 0) {
			list.add(btnRefresh);
		}
		if ((currentConfig & CONFIG_ADD) != 0) {
			list.add(btnAdd);
		}
		if ((currentConfig & CONFIG_MODIFY) != 0) {
			list.add(btnModify);
		}
		if ((currentConfig & CONFIG_DUPLICATE) != 0) {
			list.add(btnDuplicate);
		}
		if ((currentConfig & CONFIG_DELETE) != 0) {
			list.add(btnDelete);
		}
		if ((currentConfig & CONFIG_DELETE_ALL) != 0) {
			list.add(btnDeleteAll);
		}
		if ((currentConfig & CONFIG_PRINT) != 0) {
			list.add(btnPrint);
		}
		if ((currentConfig & CONFIG_SHOW_COLUMNS) != 0) {
			list.add(btnShowColumns);
		}
		return list;
	}

	/** @return the buttons that load further rows, for a grid that loads its rows in pages */
	protected ArrayList getButtonsToolBarLoad() {
		ArrayList<JABSButton> list = new ArrayList<JABSButton>();
		if (fetchOnePage) {
			list.add(btnLoadMore);
			list.add(btnLoadAll);
		}
		return list;
	}

	/** @return further buttons of a subclass */
	protected ArrayList getButtonsToolBarOthers() {
		return new ArrayList<JABSButton>();
	}

	/** @return further buttons of a subclass, after the others */
	protected ArrayList getButtonsToolBarSpecial() {
		return new ArrayList<JABSButton>();
	}

	/**
	 * Enables the buttons for the access level and the rows: changing needs full access,
	 * modify, duplicate and delete need a selected row.
	 */
	protected void refreshToolbar() {
		enableDisableToolbarButtons();
	}

	/**
	 * Sets the buttons for the access level and the rows; a subclass adds the rules of its own
	 * buttons.
	 */
	protected void enableDisableToolbarButtons() {
		boolean fullAccess = getAccessLevel() == ACCESS_FULL && !toolbarReadOnly;
		boolean selected = table != null && table.getSelectedRowCount() > 0;
		boolean filled = tableModel != null && tableModel.getRowCount() > 0;
		if (btnAdd == null) {
			return;
		}
		if (Boolean.FALSE.equals(toolbarRefreshOnGridEvent())) {
			ownAdd = true;
		}
		btnAdd.setEnabled(fullAccess && enabledAddButton && ownAdd && (!built || doEnableAddButton()));
		btnModify.setEnabled(selected);
		btnDuplicate.setEnabled(fullAccess && selected);
		btnDelete.setEnabled(fullAccess && selected);
		btnDeleteAll.setEnabled(fullAccess && filled);
		btnPrint.setEnabled(filled);
		btnShowColumns.setEnabled(true);
		if (selected) {
			selectionRules.forEach(JABSButton::setEnabled);
		}
	}

	/** @return whether the grid's own checks let a record be added; a grid with such checks overrides it */
	protected boolean doEnableAddButton() {
		return true;
	}

	/**
	 * @return TRUE while the tool bar is refreshed on an event of this panel (the grid's rows or selection, a closed
	 *         dialog, the access level), FALSE while it is refreshed as the grid's code or a form asks, null outside
	 */
	private static Boolean toolbarRefreshOnGridEvent() {
		return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(frames -> {
			Boolean onGridEvent = null;
			boolean inRefresh = false;
			for (StackWalker.StackFrame f : (Iterable<StackWalker.StackFrame>) frames::iterator) {
				boolean refresh = JABSTablePanel.class.isAssignableFrom(f.getDeclaringClass())
						&& (f.getMethodName().equals("refreshToolbar") || f.getMethodName().equals("enableDisableToolbarButtons"));
				if (inRefresh && !refresh) {
					onGridEvent = f.getDeclaringClass().getNestHost() == JABSTablePanel.class;
				}
				inRefresh = refresh;
			}
			return onGridEvent;
		});
	}

	/**
	 * @param option a configuration bit, e.g. {@link #CONFIG_SHOW_COLUMNS}
	 * @return the button of the option, null for an option without a button
	 */
	public JABSButton getButtonForOption(int option) {
		switch (option) {
			case CONFIG_ADD:
				return btnAdd;
			case CONFIG_MODIFY:
				return btnModify;
			case CONFIG_DELETE:
				return btnDelete;
			case CONFIG_DUPLICATE:
				return btnDuplicate;
			case CONFIG_SHOW_COLUMNS:
				return btnShowColumns;
			case CONFIG_PRINT:
				return btnPrint;
			case CONFIG_DELETE_ALL:
				return btnDeleteAll;
			case CONFIG_REFRESH:
				return btnRefresh;
			default:
				return null;
		}
	}

	/** Enables or disables the buttons that load further rows. */
	public void enableLoadButtons(boolean enabled) {
		btnLoadMore.setEnabled(enabled);
		btnLoadAll.setEnabled(enabled);
	}

	public boolean isFetchOnePage() {
		return fetchOnePage;
	}

	/** @return the rows of a page, the user's chunk size setting; 0 loads all rows at once */
	protected int getNumberOfRecordsPerPage() {
		return ABSSettings.getChunkSizeRowLoad();
	}

	private boolean isPaging() {
		return fetchOnePage && getNumberOfRecordsPerPage() != 0;
	}

	/**
	 * Shows the buttons that load further rows while the grid loads pages, disabled until a page
	 * was loaded.
	 */
	public void refreshLoadAllBtn() {
		if (fetchOnePage) {
			btnLoadMore.setVisible(getNumberOfRecordsPerPage() != 0);
			btnLoadAll.setVisible(getNumberOfRecordsPerPage() != 0);
			enableLoadButtons(false);
		}
	}

	/**
	 * Limits the selection to the next page of rows and hands it the columns shown (their model indexes) and the sort
	 * order of the grid, as the search dialog does, so that the rows come with the columns the grid shows.
	 *
	 * @param sc the selection, null for none; it is changed and returned
	 */
	public SelectionCriteria encapsulateIndexes(SelectionCriteria sc) {
		if (sc == null) {
			sc = new SelectionCriteria();
		}
		sc.setBeginRow(startPos);
		sc.setEndRow(getNumberOfRecordsPerPage() == 0 ? Long.MAX_VALUE : startPos + getNumberOfRecordsPerPage() - 1);
		ArrayList<Integer> visible = new ArrayList<Integer>();
		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
			visible.add(table.getColumnModel().getColumn(i).getModelIndex());
		}
		java.util.Collections.sort(visible);
		sc.setVisibleColumns(visible);
		sc.setOrderedColumns(table.getModel() instanceof ABSTableSorter
				? ((ABSTableSorter) table.getModel()).getOrderByColumns() : new ArrayList<Integer>());
		return sc;
	}

	/**
	 * Adds the next page of rows; the buttons stay enabled while a full page came.
	 *
	 * @return whether a full page came, so more rows may follow
	 */
	public boolean actionLoadMore() {
		if (!isPaging()) {
			return false;
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			startPos += getNumberOfRecordsPerPage();
			SelectionCriteria sc = getCurrentSelectionCriteria() == null ? null
					: getCurrentSelectionCriteria().makeCopy();
			Collection rows = getCollection(encapsulateIndexes(sc));
			if (rows != null) {
				tableModel.addObjects(new ArrayList(rows));
			}
			boolean more = rows != null && rows.size() >= getNumberOfRecordsPerPage();
			enableLoadButtons(more);
			return more;
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, resTP.getString("msgError"));
			enableLoadButtons(false);
			return false;
		} finally {
			setCursor(Cursor.getDefaultCursor());
			displayCounter();
		}
	}

	/** Adds pages until all rows are loaded. */
	public void actionLoadAll() {
		while (actionLoadMore()) {
			// the next page is loaded by the condition
		}
	}

	/**
	 * Enables or disables the controls of the header panel, e.g. while a dialog of the grid is open.
	 */
	protected void setHeaderControlsEnabled(boolean enabled) {
		if (headerPanel != null) {
			setEnabledDeep(headerPanel, enabled);
		}
	}

	private static void setEnabledDeep(Container container, boolean enabled) {
		for (Component c : container.getComponents()) {
			c.setEnabled(enabled);
			if (c instanceof Container) {
				setEnabledDeep((Container) c, enabled);
			}
		}
	}

	/**
	 * Enables the add button, as far as the access level lets it.
	 */
	public void setEnabledAddButton(boolean enabled) {
		enabledAddButton = enabled;
		// a subclass's refreshToolbar calls this again: the buttons are set once
		if (adjustingToolbar)
			return;
		adjustingToolbar = true;
		try {
			refreshToolbar();
		} finally {
			adjustingToolbar = false;
		}
	}

	/**
	 * @param readOnly true leaves only looking at the rows: add, duplicate and delete are disabled
	 */
	public void adjustToolbarButtons(boolean readOnly) {
		toolbarReadOnly = readOnly;
		// a subclass's refreshToolbar calls this again: the buttons are set once
		if (adjustingToolbar)
			return;
		adjustingToolbar = true;
		try {
			refreshToolbar();
		} finally {
			adjustingToolbar = false;
		}
	}

	/**
	 * As {@link #adjustToolbarButtons(boolean)}, for the access level given rather than the grid's.
	 */
	public void adjustToolbarButtons(boolean readOnly, int accessLevel) {
		toolbarReadOnly = readOnly;
		if (adjustingToolbar)
			return;
		int gridLevel = this.accessLevel;
		this.accessLevel = accessLevel;
		adjustingToolbar = true;
		try {
			refreshToolbar();
		} finally {
			this.accessLevel = gridLevel;
			adjustingToolbar = false;
		}
	}

	/** Hides the tool bar; the grid's rows are then only changed by its own code. */
	public void setNoToolBar() {
		toolBar.setVisible(false);
		if (addToolPanel == null) {
			toolBarPanel.setVisible(false);
		}
	}

	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
		if (dataEntryDialog != null) {
			dataEntryDialog.setAccessLevel(accessLevel);
		}
		refreshToolbar();
	}

	/**
	 * @return 0 for full access, 1 for read only
	 */
	public int getAccessLevel() {
		return accessLevel;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** @return the mode of the last dialog opened (1 add, 2 modify, 3 inquiry, 4 duplicate) */
	public int getMode() {
		return mode;
	}

	// ----- title and parents

	public void setTitle(String title) {
		this.title = title;
		titleLabel.setText(title);
		innerTitleLabel.setText(title);
	}

	/** Shows or hides the title bar of a main grid. */
	public void setTitleVisible(boolean visible) {
		titleVisible = visible;
		titleLabel.setVisible(visible && mainTable);
		layoutNorthPanel();
	}

	public void setTitleFont(Font font) {
		titleFont = font;
		titleLabel.setFont(font);
		innerTitleLabel.setFont(font);
	}

	/** Leaves only one title bar: a main grid drops its inner one. */
	public void setOneFaddingLabel() {
		innerTitleVisible = !mainTable || !titleVisible;
		layoutNorthPanel();
	}

	/** Shows no title bar at all. */
	public void setNoFaddingLabel() {
		titleVisible = false;
		innerTitleVisible = false;
		layoutNorthPanel();
	}

	/** @param below true puts the inner title bar under the header panel, right above the rows */
	public void setShowFaddingLabelBelowHeaderPanel(boolean below) {
		faddingLabelBelowHeaderPanel = below;
		layoutNorthPanel();
	}

	public void setInnerFaddingLabelText(String text) {
		innerTitleLabel.setText(text);
	}

	/** Shows or hides the counter on the inner title bar. */
	public void showCounterOnInnerTitleLabel(boolean show) {
		lblCounter.setVisible(show);
	}

	/** Shows the number of rows on the inner title bar. */
	public void displayCounterInFaddingLabel() {
		if (lblCounter != null) {
			lblCounter.setText(resTP.getString("msgRecords") + ": " + tableModel.getRowCount());
		}
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Makes the grid a part of the presentation object, which then passes its access level on. A
	 * former parent keeps the grid in its list: its actionDestroy walks that list, sets each grid's
	 * parent to null on the way and destroys only the grids whose parent it still is.
	 */
	public void setParentPresentationObject(JABSPresentationObjectGeneric parentPresentationObject) {
		this.parentPresentationObject = parentPresentationObject;
		if (parentPresentationObject != null) {
			parentPresentationObject.addChildObject(this);
		}
	}

	public JABSPresentationObject getParentPresentationObject() {
		return parentPresentationObject instanceof JABSPresentationObject
				? (JABSPresentationObject) parentPresentationObject : null;
	}

	public JABSPresentationObjectGeneric<?> getParentPresentationObjectGeneric() {
		return parentPresentationObject;
	}

	/** what the user's group may do in the grid's dialogs, null when no dialog code limits it */
	protected transient AccessController accessController;

	public void setAccessController(AccessController accessController) {
		this.accessController = accessController;
	}

	public void setParentObject(PersistentObject parentObject) {
		this.parentObject = parentObject;
	}

	/**
	 * @return the object the rows belong to: the object of the parent presentation object, else
	 *         the one set
	 */
	public PersistentObject getParentObjectSimple() {
		return parentPresentationObject != null ? parentPresentationObject.getObject() : parentObject;
	}

	public PersistentObject getParentObject() {
		if (parentPresentationObject != null && parentPresentationObject.getObject() != null) {
			return parentPresentationObject.getObject();
		}
		return parentObject;
	}

	/** @return the window the grid stands in, null when it is no frame (e.g. a dialog) */
	public JFrame getParentFrame() {
		Window w = SwingUtilities.getWindowAncestor(this);
		return w instanceof JFrame ? (JFrame) w : null;
	}

	public JABSTable getTable() {
		return table;
	}

	public IABSTableModel getTableModel() {
		return tableModel;
	}

	public DataEntryFormIC getDataEntryFormIC() {
		return dataEntryDialog;
	}

	public String getFormName() {
		return formName != null ? formName : getClass().getSimpleName().replaceFirst("^J(?=[A-Z])", "").replaceFirst("(Form|Table)$", "");
	}

	// ----- rows

	/**
	 * Loads the rows for the selection, which then stays the current one.
	 */
	public void populate(SelectionCriteria selectionCriteria) {
		currentSelectionCriteria = selectionCriteria;
		populateRows();
	}

	/**
	 * Loads the rows for the current selection, through populate(sc), which a grid may extend with its own conditions; the selected
	 * object stays selected.
	 */
	public void populate() {
		populate(getCurrentSelectionCriteria());
	}

	/** Loads the rows for the current selection (a subclass's populate() may call populate(sc)). */
	private void populateRows() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			Object selected = getSelectedObject();
			startPos = 1;
			ownAdd |= ownAddOfLoad;
			// a copy of the selection, which the grid may add its own conditions to; a grid that loads pages always gives its
			// range (all rows when no page size is set)
			SelectionCriteria sc = getCurrentSelectionCriteria() == null ? null : getCurrentSelectionCriteria().makeCopy();
			Collection rows = getCollection(fetchOnePage ? encapsulateIndexes(sc) : sc);
			if (rows != null) {
				tableModel.populate(rows);
			}
			populated = true;
			if (isPaging()) {
				enableLoadButtons(rows != null && rows.size() >= getNumberOfRecordsPerPage());
			}
			int modelRow = -1;
			if (selected != null) {
				modelRow = tableModel.getDataArray() == null ? -1 : tableModel.getDataArray().indexOf(selected);
			}
			if (modelRow < 0 && selectFirstLineAfterPopulate && tableModel.getRowCount() > 0) {
				table.setRowSelectionInterval(0, 0);
			} else if (modelRow >= 0) {
				int viewRow = table.convertModelRowToViewRow(modelRow);
				if (viewRow >= 0) {
					table.setRowSelectionInterval(viewRow, viewRow);
				}
			}
			actionsAfterRefresh();
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, resTP.getString("msgError"));
		} finally {
			setCursor(Cursor.getDefaultCursor());
			refreshToolbar();
			displayCounter();
		}
	}

	/** Hook of the refresh action: false keeps the rows as they are; an explicit populate loads. */
	public boolean actionsBeforeRefresh() {
		return true;
	}

	/** Hook: runs after the rows were loaded. */
	public void actionsAfterRefresh() {
	}

	public void actionRefreshGrid() {
		if (actionsBeforeRefresh()) {
			populate();
		}
	}

	public void actionRefresh() {
		actionRefreshGrid();
	}

	/**
	 * Loads again with the last selection when the configuration says so, else as new.
	 */
	public void populateLastSelectionCriteria() {
		// not populate(): a subclass's populate() calls this; without a last selection, as the first load, with none
		if (currentSelectionCriteria == null) {
			currentSelectionCriteria = new SelectionCriteria();
		}
		populateRows();
	}

	public SelectionCriteria getCurrentSelectionCriteria() {
		return currentSelectionCriteria;
	}

	/** Hook: true puts the tool bar below the header panel instead of above it. */
	protected boolean isSwitchToolBarOrder() {
		return false;
	}

	/** Shows the grid with the given view and reloads the rows. */
	public void refreshGridView(GridView gv) {
		SelectionCriteria sc;
		try {
			sc = viewFilters(ProxyAppServer.getInstance().getApplicationAccessMgr(), gv);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, resTP.getString("msgError"));
			return;
		}
		currentGridView = gv;
		populate(sc);
	}

	/** Reloads the grid with the selection stored for it. */
	public void actionChooseSelection() {
		restoreLastSelectionCriteriaFromDB();
		populate(selectionCriteriaFromDB);
	}

	/**
	 * Reads the filters of the grid view the user last chose for this grid (the grid's name is the
	 * class name), else of the grid's default view, as selection criteria: each filter becomes a
	 * condition on its grid column's field, as the server turns saved selections into filters.
	 * Without a stored grid or view there are none.
	 */
	public void restoreLastSelectionCriteriaFromDB() {
		selectionCriteriaFromDBRestored = true;
		selectionCriteriaFromDB = null;
		currentGridView = null;
		try {
			IApplicationAccessMgr mgr = ProxyAppServer.getInstance().getApplicationAccessMgr();
			Grid grid = getActualGrid();
			if (grid == null) {
				return;
			}
			LastUsedGridView lastUsed = mgr.getLastUsedGridViewForGrid(grid.getID());
			GridView view = lastUsed != null ? lastUsed.getView() : grid.getDefaultGridView();
			if (view == null) {
				return;
			}
			currentGridView = view;
			selectionCriteriaFromDB = viewFilters(mgr, view);
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "restoreLastSelectionCriteriaFromDB");
		}
	}

	/** The filters of the grid view as selection criteria. */
	private static SelectionCriteria viewFilters(IApplicationAccessMgr mgr, GridView view) throws Exception {
		SelectionCriteria sc = new SelectionCriteria();
		ArrayList<ViewFilter> filters = mgr.getViewFiltersForGridView(view.getID());
		if (filters != null) {
			for (ViewFilter filter : filters) {
				if (filter.getGridColumn() == null) {
					continue;
				}
				GridColumn column = mgr.genericLoad(filter.getGridColumn().getID(), GridColumn.class);
				sc.addCondition(column.getName(), filter.getOperator(), filter.getValue(), SelectionCriteria.AND);
			}
		}
		return sc;
	}

	/**
	 * @return the selection criteria of the grid view stored for this grid, read once; null when
	 *         there is none
	 */
	public SelectionCriteria getSelectionCriteriaFromDB() {
		if (!selectionCriteriaFromDBRestored) {
			restoreLastSelectionCriteriaFromDB();
		}
		return selectionCriteriaFromDB;
	}

	/** Loads the rows for the selection criteria of the grid view stored for this grid, else for no condition. */
	public void populateLastSelectionCriteriaFromDB() {
		populate(getSelectionCriteriaFromDB() != null ? getSelectionCriteriaFromDB() : new SelectionCriteria());
	}

	/** @return the stored grid of this class (named after it), null when it was never stored */
	private Grid getActualGrid() {
		if (actualGrid == null) {
			try {
				actualGrid = ProxyAppServer.getInstance().getApplicationAccessMgr().findGridByName(getClass().getName());
			} catch (Exception ex) {
				ExceptionHandler.handleWithLogOnly(ex, "getActualGrid");
			}
		}
		return actualGrid;
	}

	/** @return the stored views of this grid, null when the grid was never stored */
	public ArrayList<GridView> getAllGridViews() {
		Grid grid = getActualGrid();
		if (grid == null) {
			return null;
		}
		try {
			return ProxyAppServer.getInstance().getApplicationAccessMgr().getAllGridViewsForGrid(grid.getID());
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return new ArrayList<GridView>();
		}
	}

	/** @return the grid view the user last chose for this grid, null for none */
	public GridView getCurrentGridView() {
		if (!selectionCriteriaFromDBRestored) {
			restoreLastSelectionCriteriaFromDB();
		}
		return currentGridView;
	}

	public Window getParentWindow() {
		return SwingUtilities.getWindowAncestor(this);
	}

	public ABSGridInfo getABSGridInfo() throws IllegalAccessException {
		return new ABSGridInfo(this);
	}

	public int getCurrentConfig() {
		return currentConfig;
	}

	/** @return the columns the grid was made with, before the user chose any */
	public TableColumnModel getDefaultTableColumnModel() {
		TableColumnModel columns = initTableColumnModel();
		return columns != null ? columns : table.getColumnModel();
	}

	public void setSelectFirstLineAfterPopulate(boolean b) {
		selectFirstLineAfterPopulate = b;
	}

	public boolean isSelectFirstLineAfterPopulate() {
		return selectFirstLineAfterPopulate;
	}

	/** @return whether the rows were loaded at least once */
	public boolean hasBeenPopulated() {
		return populated;
	}

	/** whether the grid loads its rows when its table first gets the focus */
	private boolean populateOnFocus;
	private boolean populateOnFocusListening;

	public boolean isPopulateOnFocus() {
		return populateOnFocus;
	}

	public void setPopulateOnFocus(boolean populateOnFocus) {
		this.populateOnFocus = populateOnFocus;
		if (populateOnFocus && !populateOnFocusListening && getTable() != null) {
			populateOnFocusListening = true;
			getTable().addFocusListener(new java.awt.event.FocusAdapter() {
				public void focusGained(java.awt.event.FocusEvent e) {
					if (JABSTablePanel.this.populateOnFocus && !hasBeenPopulated())
						populate();
				}
			});
		}
	}

	/** @return whether the grid loads its rows when it is first shown */
	public boolean isPopulateOnOpen() {
		return populateOnOpen;
	}

	/**
	 * Tells the parent presentation object that the grid's rows changed, so it is saved.
	 */
	protected void notifyChange() {
		if (parentPresentationObject != null) {
			parentPresentationObject.setSomethingChanged(true);
		}
	}

	/** @param editable whether the cells may be edited in place */
	public void setEditable(boolean editable) {
		table.setEditingAllowed(editable);
	}

	public boolean isEditable() {
		return table.isEditingAllowed();
	}

	/**
	 * Selects the row of the model index and scrolls to it; an index outside the rows clears the
	 * selection.
	 */
	public void setSelectedModelIndex(int modelRow) {
		if (modelRow < 0 || modelRow >= tableModel.getRowCount()) {
			table.clearSelection();
			return;
		}
		int viewRow = table.convertModelRowToViewRow(modelRow);
		if (viewRow < 0) {
			table.clearSelection();
			return;
		}
		table.setRowSelectionInterval(viewRow, viewRow);
		table.scrollRectToVisible(table.getCellRect(viewRow, 0, true));
	}

	/**
	 * Moves the focus to the rows, selecting the first one when none is selected.
	 */
	public void setFocusFields() {
		if (table.getSelectedRow() < 0 && table.getRowCount() > 0) {
			table.setRowSelectionInterval(0, 0);
		}
		table.requestFocusInWindow();
	}

	/**
	 * @return the object of the selected row, null when none is selected
	 */
	public Object getSelectedObject() {
		int viewRow = table.getSelectedRow();
		if (viewRow < 0) {
			return null;
		}
		return tableModel.getObjectAt(table.convertViewRowToModelRow(viewRow));
	}

	/**
	 * Empties the grid without deleting anything.
	 */
	public void clearTable() {
		cancelEditing();
		tableModel.setDataArray(new ArrayList());
		refreshToolbar();
	}

	public void cancelEditing() {
		if (table.isEditing()) {
			table.getCellEditor().cancelCellEditing();
		}
	}

	/** @return whether the model column is offered to the user at all */
	public boolean isColumnSuposeToShow(int column) {
		return tableModel.isColumnSuposeToShow(column);
	}

	/** true: the panel needs every column of its rows, the hidden ones too (rows are always read whole) */
	protected boolean loadAllColumns;

	public void loadAllColumnsNoMatterVisibleOnes(boolean loadAllColumns) {
		this.loadAllColumns = loadAllColumns;
	}

	/** Hook: rows for which this answers true are printed in bold. */
	protected boolean isRowShowInBold(int row) {
		return false;
	}

	public void setDisplayCounterInStatusBar(boolean b) {
		displayCounterInStatusBar = b;
	}

	/**
	 * Shows the number of rows beside the title while the user's counter setting is on.
	 */
	public void displayCounter() {
		if (displayCounterInStatusBar && ABSSettings.isShowCounter()) {
			titleLabel.setText(title + " (" + tableModel.getRowCount() + ")");
		} else {
			titleLabel.setText(title);
		}
	}

	/**
	 * Loads the rows when the tab of the grid is first selected.
	 */
	public void parentTabSelected() {
		if (populateOnOpen && !populated && getParentObject() != null) {
			populate();
		}
	}

	public void settingChanged(ABSSettingsEvent ev) {
		if (ev.getType() == ABSSettingsEvent.COUNTER) {
			displayCounter();
		}
	}

	// ----- the data entry dialog

	public void actionAdd() {
		try {
			if (!actionsBeforeAdd()) {
				return;
			}
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, resTP.getString("msgError"));
			return;
		}
		addAction();
	}

	/** Hook: false keeps a row from being added. */
	protected boolean actionsBeforeAdd() throws Exception {
		return true;
	}

	/** Hook: adds a row, by default in the data entry dialog. */
	protected void addAction() {
		openDialogSafe(1);
	}

	/**
	 * Opens the selected row, in inquiry mode without full access.
	 */
	public void actionModify() {
		if (table.getSelectedRow() < 0) {
			return;
		}
		openDialogFromExistingRowSafe(getAccessLevel() == ACCESS_FULL && !toolbarReadOnly ? 2 : 3);
	}

	public void actionDuplicate() {
		if (table.getSelectedRow() < 0) {
			return;
		}
		try {
			if (!actionsBeforeDuplicate()) {
				return;
			}
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, resTP.getString("msgError"));
			return;
		}
		openDialogFromExistingRowSafe(4);
	}

	/** Hook: false keeps the selected row from being duplicated. */
	protected boolean actionsBeforeDuplicate() throws Exception {
		return true;
	}

	public void openDialog() {
		openDialogSafe(1);
	}

	private void openDialogFromExistingRowSafe(int mode) {
		try {
			openDialogFromExistingRow(mode);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, resTP.getString("msgError"));
		}
	}

	private void openDialogSafe(int mode) {
		try {
			openDialog(mode);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, resTP.getString("msgError"));
		}
	}

	protected void openDialogFromExistingRow(int mode) throws Exception {
		openDialog(mode);
	}

	/**
	 * Opens the data entry dialog in the mode, made once and reused.
	 *
	 * @param mode 1 add, 2 modify, 3 inquiry, 4 duplicate
	 */
	protected void openDialog(int mode) throws Exception {
		openDataEntryDialog(mode, getAccessLevel());
	}

	/**
	 * Opens the data entry dialog in the mode, or only to look at the row.
	 *
	 * @param modifiable false opens the row in inquiry mode with read-only access
	 */
	protected void openDialogReadOnly(boolean modifiable, int mode) throws Exception {
		if (modifiable) {
			openDataEntryDialog(mode, getAccessLevel());
		} else {
			openDataEntryDialog(mode == 2 ? 3 : mode, 1);
		}
	}

	private void openDataEntryDialog(int mode, int dialogAccessLevel) throws Exception {
		setMode(mode);
		if (dataEntryDialog == null) {
			dataEntryDialog = createDataEntryDialog();
		}
		if (dataEntryDialog != null) {
			// the parent's own object as its screen shows it (getCurrentObject maps the screen first)
			PersistentObject parent = getParentObject();
			boolean own = parent != null && parentPresentationObject != null && parent == parentPresentationObject.getObject();
			dataEntryDialog.setParentObject(own ? parentPresentationObject.getCurrentObject() : parent);
			dataEntryDialog.setAccessLevel(dialogAccessLevel);
			dataEntryDialog.actionOpen(mode, this, getParentPresentationObjectGeneric());
		}
	}

	/** Stops reading the serial ports of the data entry dialog, while another form reads them. */
	public void closeComports() {
		if (dataEntryDialog != null) {
			dataEntryDialog.closeComports();
		}
	}

	/** Reads the serial ports of the data entry dialog again. */
	public void openComports() throws Exception {
		if (dataEntryDialog != null) {
			dataEntryDialog.openComports();
		}
	}

	/** Told by the data entry dialog that it opened. */
	public void dialogOpened() {
		openDialogs++;
		if (parentPresentationObject != null) {
			parentPresentationObject.childDialogOpened();
		}
	}

	/** Told by the data entry dialog that it closed. */
	public void dialogClosed() {
		if (openDialogs > 0) {
			openDialogs--;
			if (parentPresentationObject != null) {
				parentPresentationObject.childDialogClosed();
			}
		}
		refreshToolbar();
		displayCounter();
	}

	/** Closes the grid's open data entry dialog; false when it stays open. */
	public boolean actionClose() {
		return actionCloseDataEntryDialog();
	}

	/**
	 * @return false when the open data entry dialog stays open
	 */
	public boolean actionCloseDataEntryDialog() {
		if (dataEntryDialog != null && dataEntryDialog.isVisible()) {
			return dataEntryDialog.actionClose();
		}
		return true;
	}

	// ----- deleting

	public void setDelFromDatabase(boolean delFromDatabase) {
		this.delFromDatabase = delFromDatabase;
	}

	public boolean isDelFromDatabase() {
		return delFromDatabase;
	}

	/** Hook: whether the user confirms each deletion. */
	public boolean isAskPermissionToDelete() {
		return true;
	}

	/** Hook: checks the selected rows as a whole before they are deleted; false keeps them all. */
	protected boolean actionsBeforeDeleteMultiple() {
		return true;
	}

	/** Hook: false keeps the object. */
	protected boolean actionsBeforeDelete(Object obj) throws Exception {
		return true;
	}

	/** Hook: runs after rows were deleted. */
	protected void actionsAfterDelete() {
	}

	/** Hook: a table loads the settings its further work needs. */
	protected void loadSpecialSettings() {
	}

	public String getDeleteErrorMessage() {
		return resTP.getString("msgCan_tDelete");
	}

	/** Hook: true lets the user select and delete several rows at once. */
	public boolean isAllowedDeleteMultipleRows() {
		return false;
	}

	/** Hook: saves all rows of a grid whose rows are saved together, e.g. after a choice. */
	public void saveAllLines() {
	}

	/**
	 * Deletes the selected rows after the user confirms: from the database when the grid deletes
	 * there, else only from the grid (a child row then makes the parent object changed).
	 */
	public void actionDelete() {
		int[] viewRows = isAllowedDeleteMultipleRows() ? table.getSelectedRows()
				: table.getSelectedRow() < 0 ? new int[0] : new int[] { table.getSelectedRow() };
		if (viewRows.length == 0 || !actionCloseDataEntryDialog() || !actionsBeforeDeleteMultiple()) {
			return;
		}
		if (isAskPermissionToDelete() && JOptionPane.showConfirmDialog(this,
				resTP.getString("msgDeleteRecord"), resTP.getString("msgWarning"),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		deleteRows(viewRows);
	}

	/** Deletes every row. */
	public void actionDeleteAll() {
		if (tableModel.getRowCount() == 0 || !actionCloseDataEntryDialog()) {
			return;
		}
		if (JOptionPane.showConfirmDialog(this, resTP.getString("msgDeleteAll"),
				resTP.getString("msgWarning"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		int[] viewRows = new int[table.getRowCount()];
		for (int i = 0; i < viewRows.length; i++) {
			viewRows[i] = i;
		}
		deleteRows(viewRows);
	}

	private void deleteRows(int[] viewRows) {
		int[] modelRows = new int[viewRows.length];
		for (int i = 0; i < viewRows.length; i++) {
			modelRows[i] = table.convertViewRowToModelRow(viewRows[i]);
		}
		java.util.Arrays.sort(modelRows);
		Object[] objs = new Object[modelRows.length];
		for (int i = 0; i < modelRows.length; i++) {
			objs[i] = tableModel.getObjectAt(modelRows[i]);
		}
		boolean deleted = false;
		try {
			for (int i = objs.length - 1; i >= 0; i--) {
				Object obj = objs[i];
				if (!actionsBeforeDelete(obj)) {
					continue;
				}
				if (delFromDatabase) {
					// a row of cell values (ABSDefaultTableModel) holds its ID
					deleteRecord(obj instanceof PersistentObject ? ((PersistentObject) obj).getID() : tableModel.getRowID(modelRowOf(obj)));
				}
				// a table whose deleteRecord loads its grid again holds the record no more
				int row = modelRowOf(obj);
				if (row >= 0) {
					tableModel.removeRow(row);
				}
				deleted = true;
			}
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, getDeleteErrorMessage());
		} finally {
			if (deleted) {
				if (!delFromDatabase && parentPresentationObject != null) {
					parentPresentationObject.setSomethingChanged(true);
				}
				actionsAfterDelete();
			}
			refreshToolbar();
			displayCounter();
		}
	}

	/** @return the model row that holds this object (a stored record: one of its ID), -1 for none */
	private int modelRowOf(Object obj) {
		for (int row = 0; row < tableModel.getRowCount(); row++) {
			if (java.util.Objects.equals(obj, tableModel.getObjectAt(row))) {
				return row;
			}
		}
		return -1;
	}

	// ----- print and layout

	/**
	 * Prints the grid into an HTML report and opens it.
	 */
	public void actionPrint() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			String fileName = new ABSPrintGrid(this).printInFile(new JProgressBar(0, 5 + tableModel.getRowCount()));
			if (java.awt.Desktop.isDesktopSupported()) {
				java.awt.Desktop.getDesktop().open(new File(fileName));
			}
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, resTP.getString("msgError"));
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	public void setReportTitle(String reportTitle) {
		this.reportTitle = reportTitle;
	}

	/** @return the title of the printed grid, the grid's title unless set */
	public String getReportTitle() {
		return reportTitle != null ? reportTitle : title;
	}

	/** @return the line of the selection above the printed grid, null for none */
	public ABSPrintGridHeaderRow getSelectionCriteriaText() {
		return null;
	}

	/** @return the lines above the printed grid (ABSPrintGridHeaderRow), none by default */
	public ArrayList getHeaderForPrint() {
		return new ArrayList();
	}

	public void actionShowColumns() {
		new JABSCustomizeTableDialog(this, title).setVisible(true);
	}

	// ----- footer

	/**
	 * Adds a footer line under the grid that shows the model's footer value of each column.
	 */
	public void addFooter() {
		addFooter(new FooterCellRenderer(this), false);
	}

	/** A footer painted by the renderer; it is painted again when the rows change. */
	public void addFooter(TableCellRenderer renderer) {
		addFooter(renderer, false);
	}

	/**
	 * @param renderer paints the footer cells
	 * @param refreshOnSelection whether the footer is painted again when the selection changes
	 *            (for footers over the selected rows)
	 */
	public void addFooter(TableCellRenderer renderer, boolean refreshOnSelection) {
		removeFooter();
		footer = new JTableHeader(table.getColumnModel());
		footer.setTable(table);
		footer.setDefaultRenderer(renderer);
		footer.setReorderingAllowed(false);
		footer.setResizingAllowed(false);
		southPanel.add(footer, BorderLayout.NORTH);
		footerModelListener = e -> repaintFooter();
		tableModel.addTableModelListener(footerModelListener);
		if (refreshOnSelection) {
			footerSelectionListener = e -> repaintFooter();
			table.getSelectionModel().addListSelectionListener(footerSelectionListener);
		}
		revalidate();
	}

	/** Takes the footer line away again. */
	public void removeFooter() {
		if (footer != null) {
			southPanel.remove(footer);
			footer = null;
			tableModel.removeTableModelListener(footerModelListener);
			footerModelListener = null;
			if (footerSelectionListener != null) {
				table.getSelectionModel().removeListSelectionListener(footerSelectionListener);
				footerSelectionListener = null;
			}
			revalidate();
		}
	}

	/** @return the footer line (painted like a header), null when the grid has none */
	public JTableHeader getFooter() {
		return footer;
	}

	private void repaintFooter() {
		if (footer != null) {
			footer.repaint();
		}
	}

	public void setBoldColumnFooter(int modelColumn) {
		boldColumnFooter = modelColumn;
	}

	/** @return the model column whose footer is bold (the label, e.g. "Total") */
	public int getBoldColumnFooter() {
		return boldColumnFooter;
	}

	protected Color getFooterColumnColor(int column) {
		return UIManager.getColor("TableHeader.background");
	}

	/** @return right for number columns, left for the others */
	public int getAlignmentColumnFooter(int column) {
		return Number.class.isAssignableFrom(tableModel.getColumnClass(column)) ? SwingConstants.RIGHT
				: SwingConstants.LEFT;
	}

	/**
	 * @return the sum of a number column over the selected rows, "" for other columns
	 */
	public Object getColumnFooterValueFromSelectedRows(int columnIndex) {
		if (!Number.class.isAssignableFrom(tableModel.getColumnClass(columnIndex))) {
			return "";
		}
		double sum = 0;
		for (int viewRow : table.getSelectedRows()) {
			Object v = tableModel.getValueAt(table.convertViewRowToModelRow(viewRow), columnIndex);
			if (v instanceof Number) {
				sum += ((Number) v).doubleValue();
			}
		}
		return Double.valueOf(sum);
	}

	// ----- grid layout

	/** @return further check boxes whose state is stored with the grid layout */
	public JCheckBox[] getExtraFieldsForSaveGridSettings() {
		return null;
	}

	/** @return further radio buttons whose state is stored with the grid layout */
	public JRadioButton[] getExtraRadioButtonsForSaveGridSettings() {
		return null;
	}

	/**
	 * Stores the layout of the grid (columns, widths, sort order, header fields) for this form.
	 */
	public void storeDefaultGridInfo() {
		File f = new File(JABSSearchDialog.getFileFolder() + getFormName() + ".grid");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
			out.writeObject(new ABSGridInfo(this));
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "storeDefaultGridInfo");
		}
	}

	/** Hook: runs after the user chose the columns shown. */
	public void actionsAfterShowColumns() {
	}

	// ----- life cycle

	/**
	 * Registers the grid and its tool bar for the user's settings again (e.g. when its form is
	 * shown once more).
	 */
	public void reinitialize() {
		ABSSettings.getInstance().addABSSettingsListener(toolBar);
		ABSSettings.getInstance().addABSSettingsListener(this);
	}

	public boolean actionDestroy() {
		return actionDestroy(false);
	}

	/**
	 * @param pool true when the form is kept for reuse: the dialog then stays
	 * @return false when the data entry dialog refused to close; the grid then stays as it is
	 */
	public boolean actionDestroy(boolean pool) {
		if (!pool && dataEntryDialog != null) {
			if (!dataEntryDialog.actionDestroy()) {
				return false;
			}
			if (dataEntryDialog instanceof Window) {
				((Window) dataEntryDialog).dispose();
			}
			dataEntryDialog = null;
		}
		ABSSettings.getInstance().removeABSSettingsListener(toolBar);
		ABSSettings.getInstance().removeABSSettingsListener(this);
		return true;
	}

	// ----- stored grid settings

	/**
	 * Remembers whether the grid of the form loads all rows at once.
	 */
	public static void storeAutoLoadAll(boolean autoLoadAll, String fileName) {
		File f = new File(JABSSearchDialog.getFileFolder() + fileName + ".autoload");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
			out.writeBoolean(autoLoadAll);
		} catch (IOException ex) {
			ExceptionHandler.handleWithLogOnly(ex, "storeAutoLoadAll");
		}
	}

	/**
	 * @return what {@link #storeAutoLoadAll} remembered, false when nothing is stored
	 */
	public static boolean readAutoLoadAll(String fileName) {
		File f = new File(JABSSearchDialog.getFileFolder() + fileName + ".autoload");
		if (!f.exists()) {
			return false;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
			return in.readBoolean();
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * Reads stored grid settings even when their classes changed since they were written: the
	 * local class description is used where the stored one differs only in its version.
	 */
	public static class DecompressibleInputStream extends ObjectInputStream {

		public DecompressibleInputStream(InputStream in) throws IOException {
			super(in);
		}

		protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
			ObjectStreamClass stored = super.readClassDescriptor();
			Class<?> localClass;
			try {
				localClass = Class.forName(stored.getName());
			} catch (ClassNotFoundException e) {
				return stored;
			}
			ObjectStreamClass local = ObjectStreamClass.lookup(localClass);
			if (local != null && local.getSerialVersionUID() != stored.getSerialVersionUID()) {
				return local;
			}
			return stored;
		}
	}

	/**
	 * Menu item that chooses a stored grid view.
	 */
	public static class JGridViewMenuItem extends JMenuItem {
		private final transient GridView gridView;

		public JGridViewMenuItem(GridView gridView) {
			super(gridView.getDescription());
			this.gridView = gridView;
		}

		public GridView getGridView() {
			return gridView;
		}
	}
}

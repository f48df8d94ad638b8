package obvatia.swing;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.GridView;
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
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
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

import javax.swing.AbstractAction;
import javax.swing.Action;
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
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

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
public abstract class JABSTablePanel extends JPanel implements ABSSettingsListener {

	public static final int CONFIG_ADD = 1;
	public static final int CONFIG_MODIFY = 2;
	public static final int CONFIG_DELETE = 4;
	public static final int CONFIG_DUPLICATE = 8;
	public static final int CONFIG_LAST_SELECTION = 0x10;
	public static final int CONFIG_SHOW_COLUMNS = 0x20;
	public static final int CONFIG_PRINT = 0x40;
	public static final int CONFIG_DELETE_ALL = 0x80;
	public static final int CONFIG_REFRESH = 0x100;

	/** when the last modify dialog was opened by a double click, to ignore a second click */
	public static long timeOpenedModifyDialog = 0;

	protected transient ABSResourceBundle resTP = ABSResourceBundle.getBundle("JABSTablePanel_Res");
	protected JABSTable table;
	protected IABSTableModel tableModel;
	protected JABSScrollableToolBar toolBar;
	protected JPanel headerPanel;
	protected JABSFaddingLabel titleLabel;
	protected JScrollPane scrollPane;
	protected JABSButton btnAdd;
	protected JABSButton btnModify;
	protected JABSButton btnDelete;
	protected JABSButton btnDuplicate;
	protected JABSButton btnPrint;
	protected JABSButton btnShowColumns;
	protected JABSButton btnDeleteAll;
	protected JABSButton btnRefresh;
	protected JABSButton btnLoadMore;
	protected JABSButton btnLoadAll;
	/** the buttons chosen, see the class comment */
	protected int currentConfig;
	protected DataEntryFormIC dataEntryDialog;
	protected SelectionCriteria currentSelectionCriteria;
	protected String title = "";
	protected boolean mainTable;
	protected boolean populateOnOpen;
	protected String formName;
	protected String reportTitle;

	private JABSPresentationObjectGeneric<?> parentPresentationObject;
	private PersistentObject parentObject;
	private int accessLevel = 0;
	private int mode = 3;
	private boolean delFromDatabase = true;
	private boolean displayCounterInStatusBar = true;
	private boolean selectFirstLineAfterPopulate = true;
	private boolean populated = false;
	private int openDialogs = 0;
	private JTableHeader footer;
	private int boldColumnFooter = 0;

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
			boolean populateOnOpen, boolean flag6) {
		this(mainTable, config, flag3, flag4, populateOnOpen, flag6, null);
	}

	/**
	 * The third, fourth and sixth flag are taken as the callers pass them; no behaviour of this
	 * grid depends on them.
	 *
	 * @param populateOnOpen whether the grid loads its rows when it is first shown
	 * @param formName the name under which the grid's layout is stored
	 */
	public JABSTablePanel(boolean mainTable, int config, boolean flag3, boolean flag4,
			boolean populateOnOpen, boolean flag6, String formName) {
		super(new BorderLayout());
		this.mainTable = mainTable;
		this.currentConfig = config;
		this.populateOnOpen = populateOnOpen;
		this.formName = formName;
		titleLabel = new JABSFaddingLabel();
		titleLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));
		createActionsAndButtons();
		tableModel = initTableModel();
		table = createTable(tableModel, initTableColumnModel());
		configureTable();
		createHeaderPanel();
		createAddToolPanel();
		toolBar = new JABSScrollableToolBar(getButtonsToolBar());
		JPanel north = new JPanel(new BorderLayout());
		if (mainTable) {
			north.add(titleLabel, BorderLayout.NORTH);
		}
		north.add(toolBar, BorderLayout.CENTER);
		if (headerPanel != null) {
			north.add(headerPanel, BorderLayout.SOUTH);
		}
		add(north, BorderLayout.NORTH);
		scrollPane = new JScrollPane(table);
		add(scrollPane, BorderLayout.CENTER);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					refreshToolbar();
				}
			}
		});
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && table.rowAtPoint(e.getPoint()) >= 0) {
					timeOpenedModifyDialog = System.currentTimeMillis();
					actionModify();
				}
			}
		});
		ABSSettings.getInstance().addABSSettingsListener(toolBar);
		ABSSettings.getInstance().addABSSettingsListener(this);
		refreshToolbar();
	}

	// ----- what a subclass gives

	/** @return the model of the rows */
	protected abstract IABSTableModel initTableModel();

	/** @return the columns shown, null for one column per model column */
	protected TableColumnModel initTableColumnModel() {
		return null;
	}

	/** @return the grid over the model, made once when the panel is built */
	protected JABSTable createTable(IABSTableModel model, TableColumnModel columns) {
		return new JABSTable(model, columns);
	}

	/** Hook: sets renderers, editors and the sort order of the table. */
	protected void configureTable() {
	}

	/** Hook: builds {@link #headerPanel}, e.g. with selection fields. */
	protected void createHeaderPanel() {
	}

	/** Hook: builds further tool panels. */
	protected void createAddToolPanel() {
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
		btnAdd = new JABSAddButton(true);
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
		linkActionToButton(new AbstractAction("add") {
			public void actionPerformed(ActionEvent e) {
				actionAdd();
			}
		}, btnAdd, KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
		linkActionToButton(new AbstractAction("modify") {
			public void actionPerformed(ActionEvent e) {
				actionModify();
			}
		}, btnModify, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
		linkActionToButton(new AbstractAction("delete") {
			public void actionPerformed(ActionEvent e) {
				actionDelete();
			}
		}, btnDelete, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		linkActionToButton(new AbstractAction("duplicate") {
			public void actionPerformed(ActionEvent e) {
				actionDuplicate();
			}
		}, btnDuplicate, null);
		linkActionToButton(new AbstractAction("print") {
			public void actionPerformed(ActionEvent e) {
				actionPrint();
			}
		}, btnPrint, null);
		linkActionToButton(new AbstractAction("showColumns") {
			public void actionPerformed(ActionEvent e) {
				actionShowColumns();
			}
		}, btnShowColumns, null);
		linkActionToButton(new AbstractAction("deleteAll") {
			public void actionPerformed(ActionEvent e) {
				actionDeleteAll();
			}
		}, btnDeleteAll, null);
		linkActionToButton(new AbstractAction("refresh") {
			public void actionPerformed(ActionEvent e) {
				actionRefreshGrid();
			}
		}, btnRefresh, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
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

	private ArrayList<JABSButton> getButtonsToolBar() {
		ArrayList<JABSButton> list = new ArrayList<JABSButton>(getButtonsToolBarStandard());
		list.addAll(getButtonsToolBarOthers());
		list.addAll(getButtonsToolBarSpecial());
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
		boolean fullAccess = getAccessLevel() == 0;
		boolean selected = table != null && table.getSelectedRowCount() > 0;
		boolean filled = tableModel != null && tableModel.getRowCount() > 0;
		if (btnAdd == null) {
			return;
		}
		btnAdd.setEnabled(fullAccess);
		btnModify.setEnabled(selected);
		btnDuplicate.setEnabled(fullAccess && selected);
		btnDelete.setEnabled(fullAccess && selected);
		btnDeleteAll.setEnabled(fullAccess && filled);
		btnPrint.setEnabled(filled);
		btnShowColumns.setEnabled(true);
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
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Makes the grid a part of the presentation object, which then passes its access level on.
	 */
	public void setParentPresentationObject(JABSPresentationObjectGeneric parentPresentationObject) {
		if (this.parentPresentationObject != null && this.parentPresentationObject != parentPresentationObject) {
			this.parentPresentationObject.removeChildObject(this);
		}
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

	public void setParentObject(PersistentObject parentObject) {
		this.parentObject = parentObject;
	}

	/**
	 * @return the object the rows belong to: the object of the parent presentation object, else
	 *         the one set
	 */
	public PersistentObject getParentObject() {
		if (parentPresentationObject != null && parentPresentationObject.getObject() != null) {
			return parentPresentationObject.getObject();
		}
		return parentObject;
	}

	public Frame getParentFrame() {
		Window w = SwingUtilities.getWindowAncestor(this);
		return w instanceof Frame ? (Frame) w : null;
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
		return formName != null ? formName : getClass().getSimpleName();
	}

	// ----- rows

	/**
	 * Loads the rows for the current selection; the selected object stays selected.
	 */
	public void populate() {
		if (!actionsBeforeRefresh()) {
			return;
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			Object selected = getSelectedObject();
			Collection rows = getCollection(getCurrentSelectionCriteria());
			if (rows != null) {
				tableModel.populate(rows);
			}
			populated = true;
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

	/** Hook: false keeps the rows as they are. */
	public boolean actionsBeforeRefresh() {
		return true;
	}

	/** Hook: runs after the rows were loaded. */
	public void actionsAfterRefresh() {
	}

	public void actionRefreshGrid() {
		populate();
	}

	/**
	 * Loads again with the last selection when the configuration says so, else as new.
	 */
	public void populateLastSelectionCriteria() {
		populate();
	}

	public SelectionCriteria getCurrentSelectionCriteria() {
		return currentSelectionCriteria;
	}

	public void setSelectFirstLineAfterPopulate(boolean b) {
		selectFirstLineAfterPopulate = b;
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

	/** Hook: rows for which this answers true are printed in bold. */
	public boolean isRowShowInBold(int row) {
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
		openDialogSafe(1);
	}

	/**
	 * Opens the selected row, in inquiry mode without full access.
	 */
	public void actionModify() {
		if (table.getSelectedRow() < 0) {
			return;
		}
		openDialogFromExistingRow(getAccessLevel() == 0 ? 2 : 3);
	}

	public void actionDuplicate() {
		if (table.getSelectedRow() < 0) {
			return;
		}
		openDialogFromExistingRow(4);
	}

	public void openDialog() {
		openDialogSafe(1);
	}

	private void openDialogSafe(int mode) {
		try {
			openDialog(mode);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, resTP.getString("msgError"));
		}
	}

	protected void openDialogFromExistingRow(int mode) {
		openDialogSafe(mode);
	}

	/**
	 * Opens the data entry dialog in the mode, made once and reused.
	 *
	 * @param mode 1 add, 2 modify, 3 inquiry, 4 duplicate
	 */
	protected void openDialog(int mode) throws Exception {
		setMode(mode);
		if (dataEntryDialog == null) {
			dataEntryDialog = createDataEntryDialog();
		}
		if (dataEntryDialog != null) {
			dataEntryDialog.setParentObject(getParentObject());
			dataEntryDialog.setAccessLevel(getAccessLevel());
			dataEntryDialog.actionOpen(mode, this, getParentPresentationObjectGeneric());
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

	/** Hook: false keeps the object. */
	protected boolean actionsBeforeDelete(Object obj) {
		return true;
	}

	/** Hook: runs after rows were deleted. */
	protected void actionsAfterDelete() {
	}

	public String getDeleteErrorMessage() {
		return resTP.getString("msgCan_tDelete");
	}

	/**
	 * Deletes the selected rows after the user confirms: from the database when the grid deletes
	 * there, else only from the grid (a child row then makes the parent object changed).
	 */
	public void actionDelete() {
		int[] viewRows = table.getSelectedRows();
		if (viewRows.length == 0 || !actionCloseDataEntryDialog()) {
			return;
		}
		if (isAskPermissionToDelete() && JOptionPane.showConfirmDialog(this,
				resTP.getString("msgDeleteRecord"), resTP.getString("msgWarning"),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		deleteRows(viewRows);
	}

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
		boolean deleted = false;
		try {
			for (int i = modelRows.length - 1; i >= 0; i--) {
				Object obj = tableModel.getObjectAt(modelRows[i]);
				if (!actionsBeforeDelete(obj)) {
					continue;
				}
				if (delFromDatabase) {
					deleteRecord(((PersistentObject) obj).getID());
				}
				tableModel.removeRow(modelRows[i]);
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

	/**
	 * @param renderer paints the footer cells
	 * @param refreshOnSelection whether the footer is painted again when the selection changes
	 *            (for footers over the selected rows)
	 */
	public void addFooter(TableCellRenderer renderer, boolean refreshOnSelection) {
		footer = new JTableHeader(table.getColumnModel());
		footer.setTable(table);
		footer.setDefaultRenderer(renderer);
		footer.setReorderingAllowed(false);
		footer.setResizingAllowed(false);
		add(footer, BorderLayout.SOUTH);
		tableModel.addTableModelListener(e -> footer.repaint());
		if (refreshOnSelection) {
			table.getSelectionModel().addListSelectionListener(e -> footer.repaint());
		}
		revalidate();
	}

	/** @return the footer line (painted like a header), null when the grid has none */
	public JTableHeader getFooter() {
		return footer;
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

	public void actionDestroy() {
		actionDestroy(false);
	}

	/**
	 * @param pool true when the form is kept for reuse: the dialog then stays
	 */
	public void actionDestroy(boolean pool) {
		ABSSettings.getInstance().removeABSSettingsListener(toolBar);
		ABSSettings.getInstance().removeABSSettingsListener(this);
		if (!pool && dataEntryDialog != null) {
			dataEntryDialog.actionDestroy();
			if (dataEntryDialog instanceof Window) {
				((Window) dataEntryDialog).dispose();
			}
			dataEntryDialog = null;
		}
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

package obvatia.swing;

import obvatia.bl.IPOChild;
import obvatia.bl.IPOCodeDescription;
import obvatia.bl.IPOSequence;
import obvatia.bl.PersistentObject;
import obvatia.models.POSequenceTableModel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSMoveAllButton;
import obvatia.swing.button.JABSMoveOneButton;
import obvatia.swing.button.JABSRemoveAllButton;
import obvatia.swing.button.JABSRemoveOneButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Window for choosing the rows of a table panel: the available items on the left (model, table),
 * the chosen ones on the right (model1, table1), and buttons to move one or all items between
 * them. The window is built by the constructor; {@link #initialSettings()} loads the items and
 * {@link #actionOpen()} loads and shows them. Save hands the chosen items to the table panel
 * ({@link #saveSelectedItems()}).
 */
public abstract class JABSAvailableOptions extends JFrame implements TableModelListener, SortingChangeListener,
		DataEntryFormIC {

	/**
	 * Model of the items: two columns, code and description of the items (when they have them).
	 */
	public static class DefaultAvailableTableModel extends ABSPOTableModel {
		private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("ABSPOChildCodeDescriptionTM_Res");

		public DefaultAvailableTableModel() {
		}

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int col) {
			return res.getString(col == 0 ? "lblCode_Text" : "lblDescription_Text");
		}

		public Object getValueAt(int row, int col) {
			Object item = getObjectAt(row);
			if (!(item instanceof IPOCodeDescription)) {
				return col == 0 ? item : null;
			}
			return col == 0 ? ((IPOCodeDescription) item).getCode() : ((IPOCodeDescription) item).getDescription();
		}
	}

	private final transient ABSResourceBundle resDlg = ABSResourceBundle.getBundle("JDataEntryDialog_Res");

	protected int accessLevel;
	/** the table panel whose rows are chosen */
	protected JABSTablePanel parentTablePanel;
	protected JABSPresentationObject parentPresentationObject;
	/** whether the choice is stored at once rather than with the parent's form */
	protected boolean dbAccessEnabled;
	/** whether the choice is stored at once (with database access) whatever the mode of the parent's form */
	protected boolean skipCheckModifyModeParent;
	/** how rows of the item tables may be selected (a ListSelectionModel mode) */
	protected int selectionMode;

	protected JPanel headerPanel;
	/** the items that may be chosen, as last loaded */
	protected ArrayList initialCollectionAvailable = new ArrayList();
	/** the available items */
	protected IABSTableModel model;
	protected JABSTable table;
	protected TableColumnModel tcm;
	/** the chosen items */
	protected IABSTableModel model1;
	protected JABSTable table1;
	protected TableColumnModel tcm1;

	private final JLabel lblTitleForm = new JLabel();
	private final JLabel lblAvailable = new JLabel();
	private final JLabel lblSelected = new JLabel();
	private final JScrollPane spAvailable = new JScrollPane();
	private final JScrollPane spSelected = new JScrollPane();
	protected JABSButton btnMoveOne = new JABSMoveOneButton();
	protected JABSButton btnMoveAll = new JABSMoveAllButton();
	protected JABSButton btnDeselectOne = new JABSRemoveOneButton();
	protected JABSButton btnDeselectAll = new JABSRemoveAllButton();
	protected JABSButton btnSave = new JABSSaveAndExitButton();
	protected JABSButton btnClose = new JABSCancelButton();
	protected JPanel toolbarPanel;
	private boolean somethingChanged;
	/** the mode set for the window; null follows the parent's form */
	private Integer mode;
	private PersistentObject parentObject;

	public JABSAvailableOptions(int accessLevel, JABSTablePanel tablePanel) {
		this(accessLevel, tablePanel, false);
	}

	public JABSAvailableOptions(int accessLevel, JABSTablePanel tablePanel, boolean dbAccessEnabled) {
		this(accessLevel, tablePanel, dbAccessEnabled, false);
	}

	public JABSAvailableOptions(int accessLevel, JABSTablePanel tablePanel, boolean dbAccessEnabled,
			boolean skipCheckModifyModeParent) {
		this(accessLevel, tablePanel, dbAccessEnabled, skipCheckModifyModeParent, ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * @param selectionMode how rows of the item tables may be selected (a ListSelectionModel mode)
	 */
	public JABSAvailableOptions(int accessLevel, JABSTablePanel tablePanel, boolean dbAccessEnabled,
			boolean skipCheckModifyModeParent, int selectionMode) {
		this.accessLevel = accessLevel;
		this.parentTablePanel = tablePanel;
		this.parentPresentationObject = tablePanel == null ? null : tablePanel.getParentPresentationObject();
		this.dbAccessEnabled = dbAccessEnabled;
		this.skipCheckModifyModeParent = skipCheckModifyModeParent;
		this.selectionMode = selectionMode;
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				actionClose();
			}
		});
		jbInit();
	}

	// ----- what the subclasses say

	/** @return a new model of the items: one holds the available items, one the chosen ones */
	protected IABSTableModel initTableModel() {
		return new DefaultAvailableTableModel();
	}

	/** @return the columns of an item table, null for all the model's columns */
	protected TableColumnModel initTableColumnModel() {
		return null;
	}

	/** @return every item that may be chosen */
	public abstract ArrayList getInitialCollectionAvailable();

	/** @return the items chosen now (the rows of the table panel) */
	public abstract ArrayList getCollectionSelected();

	/** @return the row object of the table panel for the chosen item */
	public abstract PersistentObject selectedObject2TableObject(PersistentObject po);

	/** shows the header fields (what the items are chosen for) */
	public abstract void fillHeaderPanelControls();

	/** makes the header panel shown above the item tables */
	protected void createHeaderPanel() {
		headerPanel = new JPanel();
	}

	/** hook: whether the item may be chosen */
	protected boolean isOkToSelect(PersistentObject po) {
		return true;
	}

	/** hook: whether items may be chosen now */
	protected boolean isValidToSelect() {
		return true;
	}

	/** hook: whether the chosen item may be given back */
	protected boolean actionsBeforeDeselect(PersistentObject po) {
		return true;
	}

	/** hook: whether the chosen items may be saved */
	public boolean validateSelectedValues() {
		return true;
	}

	/**
	 * @return the available items: the initial ones that are not chosen, also as a row of a kind made from them (a subclass
	 *         of theirs with their ID, as a workstation's printer is of a label printer)
	 */
	public ArrayList getCollectionAvailable() {
		ArrayList available = new ArrayList(initialCollectionAvailable);
		available.removeAll(model1.getDataArray());
		for (Object chosen : model1.getDataArray())
			available.removeIf(item -> item instanceof PersistentObject && item.getClass() != chosen.getClass() && item.getClass().isInstance(chosen)
					&& ((PersistentObject) item).getID() == ((PersistentObject) chosen).getID());
		return available;
	}

	// ----- building

	private void jbInit() {
		createGrids();
		createHeaderPanel();
		createToolbar();
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					actionSelectOne();
				}
			}
		});
		table1.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					moveSelected(table1, model1, model, false);
				}
			}
		});
		btnMoveOne.addActionListener(e -> actionSelectOne());
		btnMoveAll.addActionListener(e -> moveAll(model, model1, true));
		btnDeselectOne.addActionListener(e -> moveSelected(table1, model1, model, false));
		btnDeselectAll.addActionListener(e -> moveAll(model1, model, false));
		btnSave.addActionListener(e -> actionSave());
		btnClose.addActionListener(e -> actionClose());

		getContentPane().setLayout(new BorderLayout(5, 5));
		JPanel north = new JPanel(new BorderLayout());
		north.add(lblTitleForm, BorderLayout.NORTH);
		if (headerPanel != null) {
			north.add(headerPanel, BorderLayout.CENTER);
		}
		getContentPane().add(north, BorderLayout.NORTH);

		JPanel arrows = new JPanel();
		arrows.setLayout(new BoxLayout(arrows, BoxLayout.Y_AXIS));
		arrows.add(btnMoveOne);
		arrows.add(btnMoveAll);
		arrows.add(btnDeselectOne);
		arrows.add(btnDeselectAll);
		spAvailable.setViewportView(table);
		spSelected.setViewportView(table1);
		spAvailable.setPreferredSize(new Dimension(350, 300));
		spSelected.setPreferredSize(new Dimension(350, 300));
		JPanel left = new JPanel(new BorderLayout());
		left.add(lblAvailable, BorderLayout.NORTH);
		left.add(spAvailable, BorderLayout.CENTER);
		JPanel right = new JPanel(new BorderLayout());
		right.add(lblSelected, BorderLayout.NORTH);
		right.add(spSelected, BorderLayout.CENTER);
		JPanel center = new JPanel(new BorderLayout(5, 5));
		center.add(left, BorderLayout.WEST);
		center.add(arrows, BorderLayout.CENTER);
		center.add(right, BorderLayout.EAST);
		getContentPane().add(center, BorderLayout.CENTER);
		if (toolbarPanel != null) {
			getContentPane().add(toolbarPanel, BorderLayout.SOUTH);
		}
		refreshArrowToolbar();
		refreshToolbar();
		pack();
	}

	/** makes the tables of the available and the chosen items */
	protected void createGrids() {
		tcm = initTableColumnModel();
		tcm1 = initTableColumnModel();
		model = initTableModel();
		model.addTableModelListener(this);
		table = new JABSTable(model, tcm);
		table.setSelectionMode(selectionMode);
		model1 = initTableModel();
		model1.addTableModelListener(this);
		table1 = new JABSTable(model1, tcm1);
		table1.setSelectionMode(selectionMode);
	}

	/** makes the panel with the Save and Close buttons */
	protected void createToolbar() {
		toolbarPanel = new JPanel();
		JPanel buttons = new JPanel(new GridLayout(1, 2, 5, 5));
		buttons.add(btnSave);
		buttons.add(btnClose);
		toolbarPanel.add(buttons);
	}

	public void setTitleForm(String title) {
		setTitle(title);
		lblTitleForm.setText(title);
	}

	public void setTitleAvailable(String title) {
		lblAvailable.setText(title);
	}

	public void setTitleSelected(String title) {
		lblSelected.setText(title);
	}

	public void setGridSizeAvailable(Dimension size) {
		spAvailable.setPreferredSize(size);
	}

	public void setGridSizeSelected(Dimension size) {
		spSelected.setPreferredSize(size);
	}

	/** hides the column of the model from the table of the available items */
	public void removeColumnTableModelAvailable(TableColumn column) {
		TableColumnModel columns = table.getColumnModel();
		for (Enumeration<TableColumn> e = columns.getColumns(); e.hasMoreElements();) {
			TableColumn c = e.nextElement();
			if (c.getModelIndex() == column.getModelIndex()) {
				columns.removeColumn(c);
				return;
			}
		}
	}

	public IABSTableModel getTableModelAvailable() {
		return model;
	}

	public IABSTableModel getTableModelSelected() {
		return model1;
	}

	public JABSTablePanel getParentTablePanel() {
		return parentTablePanel;
	}

	/** Sets the presentation object that is changed when the user moves options. */
	public void setParentPresentationObject(JABSPresentationObject parentPresentationObject) {
		this.parentPresentationObject = parentPresentationObject;
	}

	public JABSPresentationObject getParentPresentationObject() {
		return parentPresentationObject;
	}

	/**
	 * @return the object the items are chosen for: the one set, else the parent panel's
	 */
	public PersistentObject getParentObject() {
		if (parentObject != null) {
			return parentObject;
		}
		return parentTablePanel == null ? null : parentTablePanel.getParentObject();
	}

	public void setParentObject(PersistentObject parentObject) {
		this.parentObject = parentObject;
	}

	/**
	 * @return the mode set (2 modify), else the current mode of the parent panel, 0 without one
	 */
	public int getMode() {
		if (mode != null) {
			return mode;
		}
		return parentTablePanel == null ? 0 : parentTablePanel.getMode();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** the move buttons follow the rows of the tables */
	public void tableChanged(TableModelEvent e) {
		refreshArrowToolbar();
	}

	/** hook: the user sorted one of the item tables */
	public void sortingChanged(ChangeEvent ce) {
	}

	/** centres the window over the screen */
	protected void centerDialog() {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = getSize();
		setLocation(new Point(Math.max(0, (screen.width - size.width) / 2), Math.max(0, (screen.height - size.height) / 2)));
	}

	// ----- state

	public int getAccessLevel() {
		return accessLevel;
	}

	/** @param accessLevel 0 for write access, 1 for read only */
	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
		refreshArrowToolbar();
		refreshToolbar();
	}

	public JABSButton getBtnSave() {
		return btnSave;
	}

	public void setSomethingChanged(boolean somethingChanged) {
		this.somethingChanged = somethingChanged;
		refreshToolbar();
	}

	public boolean isSomethingChanged() {
		return somethingChanged;
	}

	/** enables Save while there are changes and the user may write */
	protected void refreshToolbar() {
		btnSave.setEnabled(accessLevel == ACCESS_LEVEL_FULL && somethingChanged);
	}

	/** enables the move buttons for what there is to move */
	public void refreshArrowToolbar() {
		boolean write = accessLevel == ACCESS_LEVEL_FULL;
		btnMoveOne.setEnabled(write && model.getRowCount() > 0);
		btnMoveAll.setEnabled(write && model.getRowCount() > 0);
		btnDeselectOne.setEnabled(write && model1.getRowCount() > 0);
		btnDeselectAll.setEnabled(write && model1.getRowCount() > 0);
	}

	public void clearSelection() {
		table.clearSelection();
		table1.clearSelection();
	}

	// ----- moving items

	/** moves the selected available items to the chosen ones */
	protected void actionSelectOne() {
		moveSelected(table, model, model1, true);
	}

	/** empties the chosen items */
	public void clearSelected() {
		model1.setDataArray(new ArrayList());
		refreshArrowToolbar();
	}

	private void moveSelected(JABSTable fromTable, IABSTableModel from, IABSTableModel to, boolean select) {
		if (accessLevel != ACCESS_LEVEL_FULL || (select && !isValidToSelect())) {
			return;
		}
		ArrayList moved = new ArrayList();
		for (int viewRow : fromTable.getSelectedRows()) {
			moved.add(from.getObjectAt(fromTable.convertViewRowToModelRow(viewRow)));
		}
		move(moved, from, to, select);
	}

	/** Hook: whether all available items may be chosen at once; a refusal leaves both lists as they are. */
	protected boolean isOkToSelectAll() {
		return true;
	}

	private void moveAll(IABSTableModel from, IABSTableModel to, boolean select) {
		if (accessLevel != ACCESS_LEVEL_FULL || (select && (!isValidToSelect() || !isOkToSelectAll()))) {
			return;
		}
		move(new ArrayList(from.getDataArray()), from, to, select);
	}

	private void move(ArrayList items, IABSTableModel from, IABSTableModel to, boolean select) {
		ArrayList fromData = new ArrayList(from.getDataArray());
		ArrayList toData = new ArrayList(to.getDataArray());
		boolean moved = false;
		for (Object item : items) {
			PersistentObject po = (PersistentObject) item;
			if (select ? isOkToSelect(po) : actionsBeforeDeselect(po)) {
				fromData.remove(item);
				toData.add(item);
				moved = true;
			}
		}
		if (moved) {
			from.setDataArray(fromData);
			to.setDataArray(toData);
			setSomethingChanged(true);
			refreshArrowToolbar();
		}
	}

	// ----- loading, saving, closing

	/** loads the chosen items */
	public void populateSelected() {
		ArrayList selected = getCollectionSelected();
		model1.setDataArray(selected == null ? new ArrayList() : new ArrayList(selected));
	}

	/** loads the available items */
	public void populateAvailable() {
		initialCollectionAvailable = getInitialCollectionAvailable();
		if (initialCollectionAvailable == null) {
			initialCollectionAvailable = new ArrayList();
		}
		model.setDataArray(getCollectionAvailable());
	}

	/** fills the header, then loads the items that it selects */
	public void initialSettings() {
		fillHeaderPanelControls();
		populateSelected();
		populateAvailable();
		setSomethingChanged(false);
		refreshArrowToolbar();
	}

	/**
	 * Loads the items and shows the window.
	 *
	 * @param mode the mode of the caller's form (2 modify, 3 inquiry)
	 * @param tablePanel the table panel whose rows are chosen; null keeps the one given before
	 * @return whether the window was shown
	 */
	public boolean actionOpen(int mode, JABSTablePanel tablePanel) {
		setMode(mode);
		if (tablePanel != null) {
			parentTablePanel = tablePanel;
			parentPresentationObject = tablePanel.getParentPresentationObject();
		}
		// the table panel is told first, so it can hand the window what the items are chosen for
		if (parentTablePanel != null) {
			parentTablePanel.dialogOpened();
		}
		initialSettings();
		setLocationRelativeTo(parentTablePanel);
		setVisible(true);
		return true;
	}

	/**
	 * Opens the window from a table panel, which passes its parent presentation object along.
	 */
	public boolean actionOpen(int mode, JABSTablePanel tablePanel,
			JABSPresentationObjectGeneric parentPresentationObject) {
		boolean opened = actionOpen(mode, tablePanel);
		if (parentPresentationObject instanceof JABSPresentationObject) {
			this.parentPresentationObject = (JABSPresentationObject) parentPresentationObject;
		}
		return opened;
	}

	/** Shows or hides the window; the table panel is told when it closes. */
	public void setVisible(boolean visible) {
		boolean closing = !visible && isVisible();
		super.setVisible(visible);
		if (closing && parentTablePanel != null) {
			parentTablePanel.dialogClosed();
		}
	}

	public void enableSaveExitButtons(boolean enabled) {
		btnSave.setEnabled(enabled && getAccessLevel() == ACCESS_LEVEL_FULL);
	}

	/** The window shows the items to choose, not the rows of the grid, so it steps through none. */
	public void updateIterator(JABSTable.ModelIndexIterator iterator) {
	}

	public void closeComports() {
	}

	public void openComports() throws Exception {
	}

	/**
	 * Puts the row objects of the chosen items in the table panel. Where the rows are children of the parent's
	 * object (IPOChild), an item chosen before keeps its row, a new one gets a row flagged 'I' and a row whose item
	 * is no longer chosen is flagged 'D', so the table (its saveAllLines, with database access) or the parent's object
	 * stores the choice.
	 *
	 * @return whether they were taken over
	 */
	protected boolean saveSelectedItems() {
		if (!validateSelectedValues()) {
			return false;
		}
		ArrayList shown = new ArrayList();
		if (parentTablePanel != null) {
			for (Object row : parentTablePanel.getTableModel().getDataArray()) {
				if (!(row instanceof IPOChild) || ((IPOChild) row).getDbFlag() != 'D') {
					shown.add(row);
				}
			}
		}
		// the items chosen before, one for each row shown
		ArrayList before = parentTablePanel == null ? new ArrayList() : getCollectionSelected();
		boolean children = !shown.isEmpty() && shown.get(0) instanceof IPOChild && before != null && before.size() == shown.size();
		ArrayList rows = new ArrayList();
		for (Object po : model1.getDataArray()) {
			int kept = children ? before.indexOf(po) : -1;
			rows.add(kept >= 0 ? shown.get(kept) : selectedObject2TableObject((PersistentObject) po));
		}
		if (parentTablePanel != null) {
			// the parent's changed state before the table's rows change (a table may mark it changed)
			JABSPresentationObject parent = parentPresentationObject;
			boolean changed = parent != null && parent.isSomethingChanged();
			IABSTableModel tableModel = parentTablePanel.getTableModel();
			if (tableModel instanceof ABSPOChildTableModel) {
				// a row new to a sequence grid follows the others, as its model's addObject numbers it (a special charge's
				// line types, in the plant's line types model, have no number)
				if (tableModel instanceof POSequenceTableModel && !rows.isEmpty() && rows.get(0) instanceof IPOSequence) {
					short next = ((POSequenceTableModel) tableModel).getNextUnusedSequenceNumber();
					for (Object row : rows)
						if (!tableModel.getDataArray().contains(row))
							((IPOSequence) row).setSequenceNumber(next++);
				}
				((ABSPOChildTableModel) tableModel).setDataArrayDBSensitive(rows);
			} else {
				for (Object row : tableModel.getDataArray()) {
					if (row instanceof IPOChild && !rows.contains(row) && ((IPOChild) row).getDbFlag() != 'I') {
						((IPOChild) row).setDbFlag('D');
						rows.add(row);
					}
				}
				for (Object row : rows) {
					if (row instanceof IPOChild && !tableModel.getDataArray().contains(row)) {
						((IPOChild) row).setDbFlag('I');
					}
				}
				tableModel.setDataArray(rows);
			}
			// with database access, where the parent's object is stored (its form modifies or shows it; without a form,
			// the window opened in mode 2) the table saves the choice at once and the parent keeps its changed state
			boolean atOnce = dbAccessEnabled && (skipCheckModifyModeParent
					|| (parent == null ? getMode() == 2 : parent.getMode() == 2 || parent.getMode() == INQUIRY_MODE));
			if (atOnce) {
				parentTablePanel.saveAllLines();
			}
			if (parent != null) {
				parent.setSomethingChanged(changed || !atOnce);
			}
		}
		return true;
	}

	/**
	 * Takes the chosen items over and closes the window.
	 *
	 * @return whether the window closed
	 */
	public boolean actionSave() {
		if (!saveSelectedItems()) {
			return false;
		}
		setSomethingChanged(false);
		setVisible(false);
		return true;
	}

	/**
	 * Asks whether unsaved changes are to be saved.
	 *
	 * @return false when the user cancels or the save fails
	 */
	protected boolean canChangeRecord() {
		if (!somethingChanged) {
			return true;
		}
		int answer = JOptionPane.showConfirmDialog(this, resDlg.getString("msgSaveChanges"),
				resDlg.getString("msgWarning"), JOptionPane.YES_NO_CANCEL_OPTION);
		if (answer == JOptionPane.YES_OPTION) {
			return actionSave();
		}
		if (answer == JOptionPane.NO_OPTION) {
			setSomethingChanged(false);
			return true;
		}
		return false;
	}

	/**
	 * Closes the window; unsaved changes are asked about.
	 *
	 * @return whether the window closed
	 */
	public boolean actionClose() {
		if (!canChangeRecord()) {
			return false;
		}
		setVisible(false);
		return true;
	}

	/** closes the window without saving */
	public void actionCancel() {
		setSomethingChanged(false);
		setVisible(false);
	}

	public void closeDialog() {
		setVisible(false);
	}

	/** closes the window and releases it */
	public boolean actionDestroy() {
		setVisible(false);
		dispose();
		return true;
	}
}

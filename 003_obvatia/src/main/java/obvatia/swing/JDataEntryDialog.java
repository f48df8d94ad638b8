package obvatia.swing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.forms.AccessController;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSExitButton;
import obvatia.swing.button.JABSFirstButton;
import obvatia.swing.button.JABSLastButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Dialog that shows one row of a table panel in its presentation object, to add, modify,
 * duplicate or inquire it. It steps through the rows of the table in the order shown. Saving
 * first checks the presentation object's fields (an empty mandatory field is reported and stops
 * the save); then a row of a stored object is written to the database through the presentation
 * object, while a child row (a dialog without database access, or one whose parent object is new)
 * goes only into the table model and makes the parent object changed.
 */
public abstract class JDataEntryDialog extends JFrame implements DataEntryFormIC, IToolTipEnabledForm {

	// private: a dialog class nested in a form reads the bundle of its form as res
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("JDataEntryDialog_Res");
	protected JABSPresentationObjectGeneric absPresentationObject;
	protected JABSTablePanel tablePanel;
	protected JABSTable table;
	protected IABSTableModel tableModel;
	protected JABSTable.ModelIndexIterator iterator;
	/** whether the dialog reads and writes its objects itself */
	protected boolean dbAccessEnabled = true;
	/** whether the first, previous, next and last buttons are shown */
	protected boolean withNavigation = true;
	protected JABSFaddingLabel titleLabel;
	protected JABSScrollableToolBar toolBar;
	protected JABSButton btnSave;
	protected JABSButton btnCancel;
	protected JABSButton btnExit;
	protected JABSButton btnFirst;
	protected JABSButton btnPrevious;
	protected JABSButton btnNext;
	protected JABSButton btnLast;
	protected PersistentObject parentObject;
	private int accessLevel;
	private int mode = 3;
	private boolean helpFieldActivated = false;
	private boolean suppressUniqueConstrainedExceptionWarning = false;
	private final String dialogCode;
	private AccessController accessController;
	/** the object the last add started on */
	private PersistentObject addedOn;

	public JDataEntryDialog() throws Exception {
		this(0, null, true, true);
	}

	public JDataEntryDialog(int accessLevel) throws Exception {
		this(accessLevel, null, true, true);
	}

	public JDataEntryDialog(int accessLevel, IABSTableModel tableModel) throws Exception {
		this(accessLevel, tableModel, true, true);
	}

	public JDataEntryDialog(int accessLevel, IABSTableModel tableModel, boolean dbAccessEnabled)
			throws Exception {
		this(accessLevel, tableModel, dbAccessEnabled, true);
	}

	/**
	 * @param dbAccessEnabled false for child rows, which are saved with their parent object
	 * @param withNavigation false to hide the buttons that step through the rows
	 */
	public JDataEntryDialog(int accessLevel, IABSTableModel tableModel, boolean dbAccessEnabled,
			boolean withNavigation) throws Exception {
		this(accessLevel, tableModel, dbAccessEnabled, withNavigation, null);
	}

	/**
	 * @param dialogCode the code of the dialog whose rights of the user's group
	 *            {@link #getAccessController()} answers for, null for none
	 */
	public JDataEntryDialog(int accessLevel, IABSTableModel tableModel, boolean dbAccessEnabled,
			boolean withNavigation, String dialogCode) throws Exception {
		super();
		this.dialogCode = dialogCode;
		this.accessLevel = accessLevel;
		this.tableModel = tableModel;
		this.dbAccessEnabled = dbAccessEnabled;
		this.withNavigation = withNavigation;
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		absPresentationObject = createPresentationObject();
		absPresentationObject.setParentPresentationObject(this);
		// this dialog is the frame the presentation object is shown in and opens its dialogs over
		absPresentationObject.setParentFrame(this);
		jbInit();
		JABSPresentationObject.setHelpFieldActivated(ABSSettings.isShowFieldHelp(), this);
	}

	/**
	 * @return the presentation object the dialog shows
	 */
	protected abstract JABSPresentationObjectGeneric createPresentationObject();

	/** a panel below the tool bar that subclasses may fill */
	protected JPanel centerPanel2 = new JPanel(new BorderLayout());

	protected void jbInit() throws Exception {
		titleLabel = new JABSFaddingLabel();
		titleLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));
		createActionsAndButtons();
		createFormToolBar();
		ABSSettings.getInstance().addABSSettingsListener(toolBar);
		JPanel headerPanel = new JPanel(new BorderLayout());
		headerPanel.add(titleLabel, BorderLayout.NORTH);
		headerPanel.add(toolBar, BorderLayout.CENTER);
		headerPanel.add(centerPanel2, BorderLayout.SOUTH);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(headerPanel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(absPresentationObject), BorderLayout.CENTER);
		pack();
	}

	/**
	 * Builds the buttons and links them to their actions and keys.
	 */
	protected void createActionsAndButtons() {
		btnSave = new JABSSaveAndExitButton(true);
		btnCancel = new JABSCancelButton(true);
		btnExit = new JABSExitButton(true);
		btnFirst = new JABSFirstButton(true);
		btnLast = new JABSLastButton(true);
		btnPrevious = new JABSButton(true);
		btnPrevious.setText(res.getString("btnPrevious"));
		btnPrevious.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/prior.gif"));
		btnNext = new JABSButton(true);
		btnNext.setText(res.getString("btnNext"));
		btnNext.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/next.gif"));
		JABSTablePanel.linkActionToButton(new AbstractAction("saveAndExit") {
			public void actionPerformed(ActionEvent e) {
				actionSaveAndExit();
			}
		}, btnSave, KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK));
		JABSTablePanel.linkActionToButton(new AbstractAction("cancel") {
			public void actionPerformed(ActionEvent e) {
				actionCancel();
			}
		}, btnCancel, null);
		JABSTablePanel.linkActionToButton(new AbstractAction("exit") {
			public void actionPerformed(ActionEvent e) {
				actionClose();
			}
		}, btnExit, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
		JABSTablePanel.linkActionToButton(new AbstractAction("first") {
			public void actionPerformed(ActionEvent e) {
				actionFirst();
			}
		}, btnFirst, KeyStroke.getKeyStroke(KeyEvent.VK_HOME, KeyEvent.CTRL_DOWN_MASK));
		JABSTablePanel.linkActionToButton(new AbstractAction("previous") {
			public void actionPerformed(ActionEvent e) {
				actionPrevious();
			}
		}, btnPrevious, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, KeyEvent.CTRL_DOWN_MASK));
		JABSTablePanel.linkActionToButton(new AbstractAction("next") {
			public void actionPerformed(ActionEvent e) {
				actionNext();
			}
		}, btnNext, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, KeyEvent.CTRL_DOWN_MASK));
		JABSTablePanel.linkActionToButton(new AbstractAction("last") {
			public void actionPerformed(ActionEvent e) {
				actionLast();
			}
		}, btnLast, KeyStroke.getKeyStroke(KeyEvent.VK_END, KeyEvent.CTRL_DOWN_MASK));
	}

	/**
	 * Builds {@link #toolBar}; a subclass adds its own buttons after calling this.
	 */
	protected void createFormToolBar() {
		ArrayList<JABSButton> buttons = new ArrayList<JABSButton>();
		buttons.add(btnSave);
		buttons.add(btnCancel);
		buttons.add(btnExit);
		if (withNavigation) {
			buttons.add(btnFirst);
			buttons.add(btnPrevious);
			buttons.add(btnNext);
			buttons.add(btnLast);
		}
		buttons.addAll(getButtonsToolBarSpecial());
		toolBar = new JABSScrollableToolBar(buttons);
	}

	/**
	 * @return further buttons of a subclass, shown after the standard ones
	 */
	protected ArrayList<JABSButton> getButtonsToolBarSpecial() {
		return new ArrayList<JABSButton>();
	}

	// ----- opening and showing rows

	public boolean actionOpen(int mode, JABSTablePanel tablePanel) {
		return actionOpen(mode, tablePanel, tablePanel.getParentPresentationObjectGeneric());
	}

	/**
	 * Opens the dialog on the selected row of the table panel; in add mode on a new object with
	 * its default values, in duplicate mode on a copy of the row that is saved as a new object.
	 */
	public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel,
			JABSPresentationObjectGeneric parentPresentationObject) {
		if (isVisible() && !canChangeRecord()) {
			return true;
		}
		this.tablePanel = tablePanel;
		this.table = tablePanel.getTable();
		this.tableModel = tablePanel.getTableModel();
		tablePanel.dialogOpened();
		try {
			iterator = table.getModelIndexIterator();
			// the presentation object tells this dialog its mode (setMode), after its own rights
			absPresentationObject.setMode(mode);
			absPresentationObject.setAccessLevel(mode == INQUIRY_MODE ? ACCESS_LEVEL_READ_ONLY : accessLevel);
			if (mode == 1) {
				startNewObject();
			} else {
				updatePresentationObject(iterator.getCurrentIndex());
				if (mode == 4) {
					absPresentationObject.resetID();
				}
			}
			updateNavigationButtons();
			refreshToolbar(accessLevel);
			if (!isVisible()) {
				setLocationRelativeTo(tablePanel);
			}
			setVisible(true);
			absPresentationObject.setSomethingChanged(mode == 4);
			if (mode == 1 || mode == 4) {
				absPresentationObject.setFocusOnFirstField();
			}
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
			tablePanel.dialogClosed();
			return false;
		}
		return true;
	}

	/**
	 * Shows the object of the model row: loaded again from the database when the dialog has
	 * database access and the row is stored, else the row object itself.
	 */
	protected void updatePresentationObject(int modelIndex) throws Exception {
		Object row = tableModel.getObjectAt(modelIndex);
		boolean stored = !(row instanceof IPOChild) || ((IPOChild) row).getDbFlag() != 'I';
		PersistentObject po;
		if (dbAccessEnabled && stored && isRootParentInModifyMode()) {
			// a row of cell values (ABSDefaultTableModel) is loaded by the ID it holds
			po = row instanceof PersistentObject ? fromGridObjectToPresentationObject((PersistentObject) row)
					: load(tableModel.getRowID(modelIndex));
		} else {
			po = tablePanel.mapToPersistentObject(row);
		}
		absPresentationObject.setCurrentObject(po);
		int viewRow = table.convertModelRowToViewRow(modelIndex);
		if (viewRow >= 0) {
			table.setRowSelectionInterval(viewRow, viewRow);
		}
	}

	/**
	 * Hook: the object the dialog shows for a stored row of the grid, by default loaded again by
	 * its ID.
	 */
	public PersistentObject fromGridObjectToPresentationObject(PersistentObject gridObject) throws Exception {
		return load(gridObject.getID());
	}

	/** Hook: loads the object with the ID, by default through the presentation object. */
	public PersistentObject load(long id) throws Exception {
		return absPresentationObject.load(id);
	}

	/** Hook: the row object the grid shows for a saved object, by default the object itself. */
	protected PersistentObject formObjectToTableObject(PersistentObject po) {
		return po;
	}

	/**
	 * Hook: whether a new saved object belongs to the rows the grid shows; one that does not is
	 * not added to the grid.
	 */
	public boolean corespondsWithSelectionCriteria(PersistentObject po) {
		return true;
	}

	public void updateIterator(JABSTable.ModelIndexIterator iterator) {
		this.iterator = iterator;
		updateNavigationButtons();
	}

	protected void updateNavigationButtons() {
		if (btnFirst == null) {
			return;
		}
		boolean rows = iterator != null && mode != 1 && mode != 4;
		btnFirst.setEnabled(rows && iterator.hasPrevious());
		btnPrevious.setEnabled(rows && iterator.hasPrevious());
		btnNext.setEnabled(rows && iterator.hasNext());
		btnLast.setEnabled(rows && iterator.hasNext());
	}

	/**
	 * Hook: releases a lock a subclass holds on the shown record before another one is shown.
	 */
	public void actionRecordUnblock() {
	}

	public synchronized boolean actionFirst() {
		return moveTo(0);
	}

	public synchronized boolean actionPrevious() {
		return moveTo(1);
	}

	public synchronized boolean actionNext() {
		return moveTo(2);
	}

	public synchronized boolean actionLast() {
		return moveTo(3);
	}

	/**
	 * @param where 0 first, 1 previous, 2 next, 3 last
	 */
	private boolean moveTo(int where) {
		if (iterator == null || !canChangeRecord()) {
			return false;
		}
		actionRecordUnblock();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			int index;
			switch (where) {
				case 0:
					index = iterator.getFirstIndex();
					break;
				case 1:
					index = iterator.getPreviousIndex();
					break;
				case 2:
					index = iterator.getNextIndex();
					break;
				default:
					index = iterator.getLastIndex();
			}
			updatePresentationObject(index);
			absPresentationObject.setSomethingChanged(false);
			updateNavigationButtons();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgError"));
			return false;
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	// ----- saving

	/**
	 * @return true when a presentation object above the dialog's table shows a new object
	 */
	public boolean isAnyParentInAddMode() {
		JABSPresentationObjectGeneric<?> parent = tablePanel == null ? null
				: tablePanel.getParentPresentationObjectGeneric();
		while (parent != null) {
			if (parent.getMode() == 1 || parent.getMode() == 4) {
				return true;
			}
			parent = parent.getParentPresObjGeneric();
		}
		return false;
	}

	/**
	 * @return true when the dialog's table belongs to a parent object that is stored already (or
	 *         to none), so its rows are written at once
	 */
	protected boolean isRootParentInModifyMode() {
		if (tablePanel == null) {
			return true;
		}
		JABSPresentationObjectGeneric<?> parent = tablePanel.getParentPresentationObjectGeneric();
		while (parent != null && parent.getParentPresObjGeneric() != null) {
			parent = parent.getParentPresObjGeneric();
		}
		return parent == null || parent.getMode() == 2 || parent.getMode() == INQUIRY_MODE;
	}

	/**
	 * Saves the shown object. The fields are checked first; an empty mandatory field is reported
	 * and nothing is saved.
	 *
	 * @return true when the object was saved
	 */
	public boolean saveCurrentRecord() {
		if (!absPresentationObject.validateObject()) {
			return false;
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			boolean savFlagParent = false;
			JABSPresentationObjectGeneric<?> parent = tablePanel == null ? null
					: tablePanel.getParentPresentationObjectGeneric();
			if (parent != null) {
				savFlagParent = parent.isSomethingChanged();
			}
			boolean parentInModifyMode = isRootParentInModifyMode();
			boolean newObject = mode == 1 || mode == 4;
			if (parentInModifyMode && dbAccessEnabled) {
				if (newObject) {
					absPresentationObject.create();
				} else {
					absPresentationObject.store();
				}
				rowsStored(absPresentationObject.getObject());
			}
			PersistentObject po = absPresentationObject.getCurrentObject();
			absPresentationObject.setSomethingChanged(false);
			updateChildFlagsAfterAction(parentInModifyMode, savFlagParent, po);
			return true;
		} catch (TableModelConstraintException tce) {
			JOptionPane.showMessageDialog(this, tce.getMessage(), res.getString("msgWarning"),
					JOptionPane.WARNING_MESSAGE);
			return false;
		} catch (Exception ex) {
			if (!suppressUniqueConstrainedExceptionWarning
					|| !ex.getClass().getSimpleName().equals("UniqueConstrainedException")) {
				ExceptionHandler.handleWithDialog(ex, res.getString("msgCan_tSave"), this);
			}
			return false;
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * The rows of the saved object's tables (and of their rows' tables), which its save inserted or changed with it, are
	 * stored now, as a row that the dialog of a child stores itself: flagged ' ', a next save in the open dialog does not
	 * insert them again. Their IDs and timestamps came back with the save.
	 */
	private static void rowsStored(PersistentObject po) {
		for (PersistentObject row : PersistentObject.reachableFrom(false, po))
			if (row instanceof IPOChild && (((IPOChild) row).getDbFlag() == 'I' || ((IPOChild) row).getDbFlag() == 'U'))
				((IPOChild) row).setDbFlag(' ');
	}

	/**
	 * Puts the saved object into the table: a new one as a new row when it fits the grid's
	 * selection (then the dialog goes on in modify mode), a changed one in place of its row. A
	 * child row that was not written makes the parent object changed; otherwise the parent keeps
	 * its changed flag.
	 */
	protected void updateChildFlagsAfterAction(boolean parentInModifyMode, boolean savFlagParent,
			PersistentObject po) throws TableModelConstraintException {
		if (mode == 1 || mode == 4) {
			if (corespondsWithSelectionCriteria(po)) {
				Object row = formObjectToTableObject(po);
				tableModel.addObject(row);
				// already stored: a child table keeps it as stored, not as one its parent inserts
				if (parentInModifyMode && dbAccessEnabled && row instanceof IPOChild)
					((IPOChild) row).setDbFlag(' ');
				int modelRow = tableModel.getRowCount() - 1;
				iterator = null;
				int viewRow = table.convertModelRowToViewRow(modelRow);
				if (viewRow >= 0) {
					table.setRowSelectionInterval(viewRow, viewRow);
					iterator = table.getModelIndexIterator();
				}
			} else {
				iterator = null;
			}
			absPresentationObject.setMode(2);
		} else if (iterator != null) {
			tableModel.updateObject(iterator.getCurrentIndex(), formObjectToTableObject(po));
		}
		JABSPresentationObjectGeneric<?> parent = tablePanel == null ? null
				: tablePanel.getParentPresentationObjectGeneric();
		if (parent != null) {
			if (!parentInModifyMode || !dbAccessEnabled) {
				parent.setSomethingChanged(true);
			} else {
				parent.setSomethingChanged(savFlagParent);
			}
		}
		updateNavigationButtons();
	}

	/**
	 * Starts a new object in the open dialog, as opening it in add mode does, once the changes of
	 * the shown object may be left.
	 */
	public boolean actionAdd() {
		if (!canChangeRecord()) {
			return false;
		}
		absPresentationObject.setMode(1);
		absPresentationObject.setAccessLevel(accessLevel);
		startNewObject();
		updateNavigationButtons();
		refreshToolbar(accessLevel);
		absPresentationObject.setSomethingChanged(false);
		absPresentationObject.setFocusOnFirstField();
		return true;
	}

	/**
	 * Starts the presentation object on a new object with its default values. Its fillDefaultValues starts each add on
	 * its template, the first object it was given, unless its type argument names its object's class; a template that an
	 * add started on before holds what was entered then (once saved, it is a row of the grid), so it is renewed first.
	 */
	private void startNewObject() {
		absPresentationObject.renewTemplate(addedOn);
		absPresentationObject.fillDefaultValues();
		addedOn = absPresentationObject.getObject();
	}

	public boolean actionSave() {
		if (saveCurrentRecord()) {
			actionAfterSave();
			return true;
		}
		return false;
	}

	/** Hook: runs after the shown object was saved with the save button. */
	protected void actionAfterSave() {
	}

	/**
	 * Checks the presentation object's fields; an empty mandatory field is reported.
	 *
	 * @return whether the shown object may be saved
	 */
	public boolean validatePresentationObject() {
		return absPresentationObject.validateObject();
	}

	/**
	 * Puts the shown object into its row of the table.
	 */
	public void updateCurrentRecordGrid() {
		int row = getCurrentRowInModel();
		if (row >= 0) {
			try {
				tableModel.updateObject(row, absPresentationObject.getCurrentObject());
			} catch (TableModelConstraintException tce) {
				JOptionPane.showMessageDialog(this, tce.getMessage(), res.getString("msgWarning"),
						JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	/** Loads the rows of the dialog's table again. */
	public void refreshGrid() {
		if (tablePanel != null) {
			tablePanel.actionRefreshGrid();
		}
	}

	public void actionSaveAndExit() {
		if (actionSave()) {
			closeDialog();
		}
	}

	/**
	 * Drops the changes: a new object is not added, a changed one is shown as stored.
	 */
	public void actionCancel() {
		absPresentationObject.setSomethingChanged(false);
		if (mode == 1 || mode == 4 || iterator == null || iterator.getCurrentIndex() < 0) {
			closeDialog();
			return;
		}
		try {
			updatePresentationObject(iterator.getCurrentIndex());
			absPresentationObject.setSomethingChanged(false);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
		}
	}

	/**
	 * Asks whether changes are to be saved before another record is shown or the dialog closes.
	 *
	 * @return false when the user stays on the record
	 */
	protected boolean canChangeRecord() {
		if (!absPresentationObject.canCloseChildDialogs()) {
			return false;
		}
		if (!absPresentationObject.isSomethingChanged() || mode == INQUIRY_MODE) {
			return true;
		}
		int answer = JOptionPane.showConfirmDialog(this, res.getString("msgSaveChanges"),
				getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
		if (answer == JOptionPane.YES_OPTION) {
			return saveCurrentRecord();
		}
		if (answer == JOptionPane.NO_OPTION) {
			absPresentationObject.setSomethingChanged(false);
			return true;
		}
		return false;
	}

	public boolean actionClose() {
		if (!canChangeRecord()) {
			return false;
		}
		closeDialog();
		return true;
	}

	private void closeDialog() {
		actionRecordUnblock();
		setVisible(false);
		if (tablePanel != null) {
			tablePanel.dialogClosed();
		}
	}

	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			actionClose();
		}
		if (e.getID() == WindowEvent.WINDOW_DEACTIVATED) {
			actionWindowDeActivated(e);
		}
		super.processWindowEvent(e);
	}

	/** Hook: runs when the dialog loses the focus to another window. */
	public void actionWindowDeActivated(WindowEvent we) {
	}

	public boolean actionDestroy() {
		ABSSettings.getInstance().removeABSSettingsListener(toolBar);
		if (absPresentationObject != null) {
			absPresentationObject.actionDestroy();
		}
		return true;
	}

	/** Hook: stops reading the serial ports (scanners) of the form; a form with ports overrides it. */
	public void closeComports() {
	}

	/** Hook: reads the serial ports of the form again. */
	public void openComports() throws Exception {
	}

	// ----- mode, access and buttons

	/**
	 * Called by the presentation object when its mode changes.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		// the presentation object sets its mode while the dialog creates it, before the buttons exist
		if (absPresentationObject == null)
			return;
		refreshToolbar(accessLevel);
		updateNavigationButtons();
	}

	public int getMode() {
		return mode;
	}

	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
		refreshToolbar(accessLevel);
	}

	public int getAccessLevel() {
		return accessLevel;
	}

	/** The toolbar again for the dialog's own access level. */
	protected void refreshToolbar() {
		refreshToolbar(accessLevel);
	}

	/**
	 * Save is offered only with full access and outside inquiry mode.
	 */
	public void refreshToolbar(int accessLevel) {
		boolean write = accessLevel == ACCESS_LEVEL_FULL && mode != INQUIRY_MODE;
		btnSave.setVisible(write);
		btnCancel.setVisible(write);
		enableSaveExitButtons(absPresentationObject.isSomethingChanged());
	}

	public void enableSaveExitButtons(boolean enabled) {
		if (absPresentationObject == null)
			return;
		boolean write = accessLevel == ACCESS_LEVEL_FULL && mode != INQUIRY_MODE;
		btnSave.setEnabled(write && enabled);
		btnCancel.setEnabled(write && enabled);
	}

	/** @return the title of the dialog window */
	public String getTitleForm() {
		return getTitle();
	}

	public void setTitleForm(String title) {
		titleLabel.setText(title);
		setTitle(title);
	}

	public void setTextLabel(String text) {
		titleLabel.setText(text);
	}

	public void setbtnSaveText(String text) {
		btnSave.setText(text);
		if (ABSSettings.isShowToolbarText()) {
			btnSave.setABSText();
		}
	}

	public void setDbAccessEnabled(boolean dbAccessEnabled) {
		this.dbAccessEnabled = dbAccessEnabled;
	}

	public void setSuppressUniqueConstrainedExceptionWarning(boolean suppress) {
		suppressUniqueConstrainedExceptionWarning = suppress;
	}

	// ----- parents

	public void setParentObject(PersistentObject parentObject) {
		this.parentObject = parentObject;
	}

	public PersistentObject getParentObject() {
		return parentObject;
	}

	/** @return the presentation object the dialog shows, null when it is not a plain one */
	public JABSPresentationObject getPresentationObject() {
		return absPresentationObject instanceof JABSPresentationObject
				? (JABSPresentationObject) absPresentationObject : null;
	}

	public JABSPresentationObjectGeneric getPresentationObjectGeneric() {
		return absPresentationObject;
	}

	/**
	 * @return what the user's group may do in the dialog of the dialog code, null without a code
	 */
	public AccessController getAccessController() {
		if (accessController == null && dialogCode != null) {
			accessController = new AccessController(dialogCode);
		}
		return accessController;
	}

	public JABSTablePanel getTablePanel() {
		return tablePanel;
	}

	public IABSTableModel getTableModel() {
		return tableModel;
	}

	/** @return the model row of the shown object, -1 when none is shown */
	public int getCurrentRowInModel() {
		return iterator == null ? -1 : iterator.getCurrentIndex();
	}

	public JABSScrollableToolBar getToolBar() {
		return toolBar;
	}

	public JABSPresentationObjectGeneric getParentPresentationObject() {
		return tablePanel == null ? null : tablePanel.getParentPresentationObjectGeneric();
	}

	public Frame getParentFrame() {
		Window w = tablePanel == null ? null : SwingUtilities.getWindowAncestor(tablePanel);
		return w instanceof Frame ? (Frame) w : null;
	}

	// ----- field help

	public ArrayList getControls() {
		return absPresentationObject == null ? null : absPresentationObject.getControls();
	}

	public void setHelpFieldActivated(boolean helpFieldActivated) {
		this.helpFieldActivated = helpFieldActivated;
	}

	public boolean isHelpFieldActivated() {
		return helpFieldActivated;
	}

	/** Gives the focus back to the field that had it last, else to the first field. */
	protected void restoreFocus() {
		Component last = getMostRecentFocusOwner();
		if (last != null) {
			last.requestFocusInWindow();
		} else {
			absPresentationObject.setFocusOnFirstField();
		}
	}

	public void enableAllFields() {
		absPresentationObject.setEnabled(accessLevel == ACCESS_LEVEL_FULL);
	}

	protected void centerDialog() {
		setLocationRelativeTo(tablePanel);
	}

	/** keeps Escape closing the dialog from any field */
	protected javax.swing.JRootPane createRootPane() {
		javax.swing.JRootPane rootPane = super.createRootPane();
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "closeDialog");
		rootPane.getActionMap().put("closeDialog", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				actionClose();
			}
		});
		return rootPane;
	}
}

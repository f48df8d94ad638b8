package obvatia.swing;

import obvatia.bl.PersistentObject;
import obvatia.swing.button.JABSAddButton;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSDeleteButton;
import obvatia.swing.button.JABSDuplicateButton;
import obvatia.swing.button.JABSModifyButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A form of the main frame that shows one presentation object: the user fills the key fields,
 * Enter loads the object ({@link #actionEnterPressed()}), and the object is then modified and
 * saved, or a new one is added. Saving first checks the fields; an empty mandatory field is
 * reported and nothing is saved. The form is a scroll pane whose view ({@link #panel}) holds the
 * title, the tool bar and the presentation object.
 */
public abstract class JDataEntryPanel<T extends PersistentObject> extends JScrollPane
		implements DataEntryFormIC, IToolTipEnabledForm {

	/** configuration bit: an add button */
	public static final int CONFIG_ADD = 1;
	/** configuration bit: a modify button */
	public static final int CONFIG_MODIFY = 2;
	/** configuration bit: a delete button */
	public static final int CONFIG_DELETE = 4;
	/** configuration bit: a duplicate button */
	public static final int CONFIG_DUPLICATE = 8;

	protected transient ABSResourceBundle resDE = ABSResourceBundle.getBundle("JDataEntryDialog_Res");
	protected JABSPresentationObjectGeneric absPresentationObject;
	public JABSFaddingLabel titleLabel;
	/** the view of the form, see {@link #jbInit()} */
	protected JPanel panel;
	/** holds the presentation object */
	protected JPanel centerPanel2 = new JPanel();
	protected JABSScrollableToolBar toolBar;
	protected JABSButton btnAdd;
	protected JABSButton btnModify;
	protected JABSButton btnDelete;
	protected JABSButton btnDuplicate;
	public JABSButton btnSave;
	protected JABSButton btnCancel;
	protected JABSButton btnExit;
	/** the buttons of the tool bar besides save and cancel, see {@link #CONFIG_ADD} */
	protected int currentConfig;
	protected Frame parentFrame;
	private DataEntryFormIC parentDataEntryForm;
	private PersistentObject parentObject;
	private int accessLevel;
	private int mode = 3;
	private boolean helpFieldActivated = false;

	/** A form built on no frame, with save and cancel only (the forms and dialogs built this way set their title after it). */
	public JDataEntryPanel() {
		this(0, null, "", 0);
	}

	/**
	 * A panel inside another form.
	 */
	public JDataEntryPanel(DataEntryFormIC parentDataEntryForm) {
		this(0, null, "", 0);
		this.parentDataEntryForm = parentDataEntryForm;
	}

	public JDataEntryPanel(int accessType) {
		this((Frame) null, accessType);
	}

	public JDataEntryPanel(Frame f, int accessType) {
		this(accessType, f, "", 0);
	}

	/**
	 * A form whose objects are added and deleted by its grids or its own buttons, not by the form's.
	 *
	 * @param opened false: the object chosen in the key fields is opened for changing (Modify); true: the form's object is
	 *            opened by its caller or its own buttons (MaintainInvoiceHeaderForm, CheckInItemsFromPOForm): save and
	 *            cancel only
	 */
	public JDataEntryPanel(int accessType, Frame f, String title, boolean opened) {
		this(accessType, f, title, opened ? 0 : CONFIG_MODIFY);
	}

	public JDataEntryPanel(int accessType, Frame f, String title, int config, boolean flag) {
		this(accessType, f, title, config);
	}

	/**
	 * The form starts in inquiry mode, with the key fields to choose an object.
	 *
	 * @param accessType 0 full access, 1 read only
	 * @param config the buttons besides save and cancel: {@link #CONFIG_ADD},
	 *            {@link #CONFIG_MODIFY}, {@link #CONFIG_DELETE}, {@link #CONFIG_DUPLICATE}
	 */
	public JDataEntryPanel(int accessType, Frame f, String title, int config) {
		super();
		this.accessLevel = accessType;
		this.parentFrame = f;
		this.currentConfig = config;
		titleLabel = new JABSFaddingLabel();
		titleLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));
		btnAdd = new JABSAddButton(true);
		btnModify = new JABSModifyButton(true);
		btnDelete = new JABSDeleteButton(true);
		btnDuplicate = new JABSDuplicateButton(true);
		btnSave = new JABSSaveButton(true);
		btnCancel = new JABSCancelButton(true);
		JABSTablePanel.linkActionToButton(new AbstractAction("add") {
			public void actionPerformed(ActionEvent e) {
				actionAdd();
			}
		}, btnAdd, KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
		JABSTablePanel.linkActionToButton(new AbstractAction("modify") {
			public void actionPerformed(ActionEvent e) {
				actionModify();
			}
		}, btnModify, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
		JABSTablePanel.linkActionToButton(new AbstractAction("delete") {
			public void actionPerformed(ActionEvent e) {
				actionDelete();
			}
		}, btnDelete, null);
		JABSTablePanel.linkActionToButton(new AbstractAction("duplicate") {
			public void actionPerformed(ActionEvent e) {
				actionDuplicate();
			}
		}, btnDuplicate, null);
		JABSTablePanel.linkActionToButton(new AbstractAction("save") {
			public void actionPerformed(ActionEvent e) {
				actionSave();
			}
		}, btnSave, KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK));
		JABSTablePanel.linkActionToButton(new AbstractAction("cancel") {
			public void actionPerformed(ActionEvent e) {
				actionCancel();
			}
		}, btnCancel, null);
		jbInit();
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enterPressed");
		getActionMap().put("enterPressed", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (getMode() == INQUIRY_MODE) {
					actionEnterPressed();
				}
			}
		});
		// not the overridable setTitle: a form's own setTitle reads its fields, which are set after this constructor
		titleLabel.setText(title);
		if (absPresentationObject != null) {
			// the frame the form is shown in, over which the presentation object opens its dialogs
			absPresentationObject.setParentFrame(parentFrame);
			absPresentationObject.setAccessLevel(accessType);
			setPresentationInquiryMode();
		}
		enableSaveExitButtons(false);
	}

	// ----- what a subclass gives

	protected abstract JABSPresentationObjectGeneric createPresentationObject();

	/**
	 * Builds the form: makes the presentation object and the tool bar and shows them under the
	 * title in {@link #panel}, the view of the form.
	 */
	protected void jbInit() {
		absPresentationObject = createPresentationObject();
		if (absPresentationObject != null) {
			absPresentationObject.setParentPresentationObject(this);
		}
		addToolBar();
		panel = new JPanel(new BorderLayout());
		panel.add(titleLabel, BorderLayout.NORTH);
		JPanel toolBarAndObject = new JPanel(new BorderLayout());
		toolBarAndObject.add(toolBar, BorderLayout.NORTH);
		centerPanel2.setLayout(new BorderLayout());
		if (absPresentationObject != null) {
			centerPanel2.add(absPresentationObject, BorderLayout.CENTER);
		}
		toolBarAndObject.add(centerPanel2, BorderLayout.CENTER);
		panel.add(toolBarAndObject, BorderLayout.CENTER);
		getViewport().setView(panel);
	}

	/**
	 * Builds {@link #toolBar} from the buttons of the configuration and the additional ones.
	 */
	protected void addToolBar() {
		ArrayList<JABSButton> buttons = new ArrayList<JABSButton>();
		ArrayList standard = getButtonsToolBar();
		if (standard != null) {
			buttons.addAll(standard);
		}
		ArrayList additional = getAdditionalButtons();
		if (additional != null) {
			buttons.addAll(additional);
		}
		toolBar = new JABSScrollableToolBar(buttons);
		ABSSettings.getInstance().addABSSettingsListener(toolBar);
		initToolBar();
	}

	/** Hook: a subclass adds its own buttons to the built {@link #toolBar}. */
	protected void initToolBar() {
	}

	/** @return further buttons of a subclass, after save and cancel; none by default */
	protected ArrayList getAdditionalButtons() {
		return new ArrayList<JABSButton>();
	}

	/** Enables the fields that choose the object to show. */
	public abstract void enableKeyFields();

	public abstract void firstKeyFieldGetFocus();

	/** Moves the focus to the first key field, as when the form is opened; a form adds its own steps. */
	public void setFocusFields() {
		firstKeyFieldGetFocus();
	}

	public abstract void firstModifiableFieldGetFocus();

	/** Loads the object the key fields name (Enter in a key field). */
	protected abstract void actionEnterPressed();

	/** @return the object the key fields name, null for none */
	protected PersistentObject getPersistentObject() {
		return null;
	}

	/** @return the buttons of the tool bar: those of the configuration, save and cancel */
	protected ArrayList getButtonsToolBar() {
		ArrayList<JABSButton> list = new ArrayList<JABSButton>();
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
		list.add(btnSave);
		list.add(btnCancel);
		return list;
	}

	/** @return the grid Ctrl+E exports, null for none */
	public JABSTablePanel getTableToExport() {
		return null;
	}

	// ----- the object

	public JABSPresentationObjectGeneric getPresentationObject() {
		return absPresentationObject;
	}

	/**
	 * @return the presentation object of the form this panel stands in, null for none
	 */
	public JABSPresentationObjectGeneric<?> getParentPresentationObjectGeneric() {
		return parentDataEntryForm instanceof JABSPresentationObjectGeneric
				? (JABSPresentationObjectGeneric<?>) parentDataEntryForm : null;
	}

	public DataEntryFormIC getParentDataEntryForm() {
		return parentDataEntryForm;
	}

	public void setParentObject(PersistentObject parentObject) {
		this.parentObject = parentObject;
	}

	public PersistentObject getParentObject() {
		return parentObject;
	}

	/**
	 * Starts a new object with its default values.
	 *
	 * @return false when the shown object's changes keep the form on it
	 */
	public boolean actionAdd() {
		if (!canChangeRecord()) {
			return false;
		}
		absPresentationObject.setMode(1);
		absPresentationObject.fillDefaultValues();
		enableAllFields();
		absPresentationObject.setSomethingChanged(false);
		firstModifiableFieldGetFocus();
		return true;
	}

	/**
	 * Starts a new object as a copy of the shown one.
	 *
	 * @return false when no object is shown or its changes keep the form on it
	 */
	public boolean actionDuplicate() {
		if (absPresentationObject.getCurrentObject() == null || !canChangeRecord()) {
			return false;
		}
		absPresentationObject.setMode(4);
		absPresentationObject.resetID();
		enableAllFields();
		absPresentationObject.setSomethingChanged(true);
		firstModifiableFieldGetFocus();
		return true;
	}

	/**
	 * Deletes the shown object after the user confirms, then goes back to choosing an object.
	 *
	 * @return true when the object was deleted
	 */
	public boolean actionDelete() {
		if (absPresentationObject.getCurrentObject() == null) {
			return false;
		}
		if (JOptionPane.showConfirmDialog(this, resDE.getString("msgDeleteRecord"),
				resDE.getString("msgWarning"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return false;
		}
		try {
			absPresentationObject.remove();
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, resDE.getString("msgCan_tDelete"));
			return false;
		}
		actionCancel();
		disableModifyingButtons();
		return true;
	}

	/**
	 * Disables the buttons that need a shown object: modify, delete and duplicate.
	 */
	public void disableModifyingButtons() {
		btnModify.setEnabled(false);
		btnDelete.setEnabled(false);
		btnDuplicate.setEnabled(false);
	}

	/** set while actionAfterLoad runs from actionModify */
	private boolean inAfterLoad;

	/**
	 * Opens the object the key fields name for modifying.
	 */
	public void actionModify() {
		PersistentObject po = getPersistentObject();
		// a form whose key field loads the object by itself modifies the stored object it shows
		if (po == null && absPresentationObject.getCurrentObject() != null && absPresentationObject.getCurrentObject().getID() > 0) {
			po = absPresentationObject.getCurrentObject();
		}
		if (po == null || !canChangeRecord()) {
			return;
		}
		try {
			PersistentObject loaded = absPresentationObject.load(po.getID());
			// a presentation object that loads nothing itself (its grids do) keeps the object it shows and takes the form's
			// own access level, which its after-load hook may have set read only (PlantCostPriceDefinitionForm)
			if (loaded != null) {
				absPresentationObject.setCurrentObject(loaded);
			} else {
				absPresentationObject.setAccessLevel(accessLevel);
			}
			absPresentationObject.setMode(accessLevel == ACCESS_LEVEL_FULL ? 2 : INQUIRY_MODE);
			enableAllFields();
			absPresentationObject.setSomethingChanged(false);
			// a form's hook may modify again (the settlement form does): the hook runs once per load, and not when nothing
			// was loaded (a form whose grids save their own rows keeps the level Modify gave it)
			if (loaded != null && !inAfterLoad) {
				inAfterLoad = true;
				try {
					actionAfterLoad();
				} finally {
					inAfterLoad = false;
				}
			}
			firstModifiableFieldGetFocus();
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, resDE.getString("msgError"));
		}
	}

	/**
	 * Inquiry mode, in which the presentation's grids are read only; a presentation that stays in a mode of its own (its
	 * getMode: the forms whose grids save their own rows, such as JFlexFieldDefinition) is set to that mode, so that its
	 * grids keep the form's access level.
	 */
	private void setPresentationInquiryMode() {
		absPresentationObject.setMode(INQUIRY_MODE);
		if (absPresentationObject.getMode() != INQUIRY_MODE) {
			absPresentationObject.setMode(absPresentationObject.getMode());
			// the panel itself stays with choosing an object: such a presentation's grids save their own rows
			setMode(INQUIRY_MODE);
		}
	}

	/** Hook: runs after an object was loaded. */
	public void actionAfterLoad() {
	}

	/**
	 * Saves the object: a new one is created, a loaded one stored.
	 *
	 * @return false when the fields are not valid or the save failed
	 */
	public boolean actionSave() {
		return saveCurrentRecord();
	}

	protected javax.swing.JTabbedPane parentTabbedPane;
	protected int parentTabIndex = -1;

	/** Records the tab of a tabbed pane that shows this panel; null when it stands alone. */
	public void setParentTabbedPane(javax.swing.JTabbedPane tabPane, int index) {
		this.parentTabbedPane = tabPane;
		this.parentTabIndex = index;
	}

	/** Loads the object to be shown; subclasses that load by themselves override it. */
	public void populate() {
	}

	/**
	 * Checks the presentation object's fields before a save.
	 *
	 * @return whether the shown object may be saved
	 */
	protected boolean validatePresentationObject() {
		return absPresentationObject.validateObject();
	}

	protected boolean saveCurrentRecord() {
		if (!validatePresentationObject()) {
			return false;
		}
		try {
			if (absPresentationObject.getMode() == 1 || absPresentationObject.getMode() == 4) {
				absPresentationObject.create();
				absPresentationObject.setMode(2);
			} else {
				absPresentationObject.store();
			}
			absPresentationObject.setSomethingChanged(false);
			return true;
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, resDE.getString("msgCan_tSave"));
			return false;
		}
	}

	/**
	 * Drops the changes and goes back to choosing an object.
	 */
	public void actionCancel() {
		absPresentationObject.setSomethingChanged(false);
		clearAllFields();
		setPresentationInquiryMode();
		disableAllFields();
		enableKeyFields();
		firstKeyFieldGetFocus();
	}

	/**
	 * Asks whether changes are to be saved before another object is shown or the form closes.
	 */
	protected boolean canChangeRecord() {
		if (absPresentationObject == null) {
			return true;
		}
		if (!absPresentationObject.canCloseChildDialogs()) {
			return false;
		}
		if (!absPresentationObject.isSomethingChanged() || getMode() == INQUIRY_MODE) {
			return true;
		}
		int answer = JOptionPane.showConfirmDialog(this, resDE.getString("msgSaveChanges"),
				titleLabel.getText(), JOptionPane.YES_NO_CANCEL_OPTION);
		if (answer == JOptionPane.YES_OPTION) {
			return saveCurrentRecord();
		}
		return answer == JOptionPane.NO_OPTION;
	}

	public boolean actionClose() {
		if (!canChangeRecord()) {
			return false;
		}
		Window w = SwingUtilities.getWindowAncestor(this);
		if (w != null && w != parentFrame) {
			w.dispose();
		}
		actionDestroy();
		return true;
	}

	/** Closes the window the form stands in. */
	public void actionExit() {
		actionClose();
	}

	/** Hook for a form to free what it holds; runs first when the form is destroyed. */
	public void destroyInstance() {
	}

	public boolean actionDestroy() {
		destroyInstance();
		ABSSettings.getInstance().removeABSSettingsListener(toolBar);
		if (absPresentationObject != null) {
			absPresentationObject.actionDestroy();
		}
		return true;
	}

	public void clearAllFields() {
		absPresentationObject.clearAllFields();
	}

	public void enableAllFields() {
		absPresentationObject.setEnabled(accessLevel == ACCESS_LEVEL_FULL);
	}

	public void disableAllFields() {
		absPresentationObject.setEnabled(false);
	}

	// ----- data entry form

	/**
	 * Opens the form in the mode; a panel shows no rows of a grid.
	 */
	public boolean actionOpen(int mode, JABSTablePanel tablePanel,
			JABSPresentationObjectGeneric parentPresentationObject) {
		absPresentationObject.setMode(mode);
		return true;
	}

	public boolean actionOpen(int mode, JABSTablePanel tablePanel) {
		return actionOpen(mode, tablePanel, null);
	}

	/**
	 * A panel shows one object at a time, so there are no rows to step through.
	 */
	public void updateIterator(JABSTable.ModelIndexIterator iterator) {
	}

	/** Called by the presentation object when its mode changes. */
	public void setMode(int mode) {
		this.mode = mode;
		enableSaveExitButtons(absPresentationObject != null && absPresentationObject.isSomethingChanged());
	}

	public int getMode() {
		return mode;
	}

	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
		if (absPresentationObject != null) {
			absPresentationObject.setAccessLevel(accessLevel);
		}
	}

	public int getAccessLevel() {
		return accessLevel;
	}

	public void enableSaveExitButtons(boolean enabled) {
		if (btnSave == null) {
			return;
		}
		boolean write = accessLevel == ACCESS_LEVEL_FULL && mode != INQUIRY_MODE;
		btnSave.setEnabled(write && enabled);
		btnCancel.setEnabled(mode != INQUIRY_MODE);
	}

	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	/** Hook: stops reading the serial ports (scanners) of the form; a form with ports overrides it. */
	public void closeComports() {
	}

	/** Hook: reads the serial ports of the form again. */
	public void openComports() throws Exception {
	}

	public String getTitle() {
		return titleLabel.getText();
	}

	public Frame getParentFrame() {
		if (parentFrame != null) {
			return parentFrame;
		}
		Window w = SwingUtilities.getWindowAncestor(this);
		return w instanceof Frame ? (Frame) w : null;
	}

	/** the form's dialog code (DIALOGS.CODE, which its print configurations key on): the class name without J, Form or Table */
	public String getFormName() {
		return getClass().getSimpleName().replaceFirst("^J(?=[A-Z])", "").replaceFirst("(Form|Table)$", "");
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
}

package obvatia.swing;

import obvatia.bl.PersistentObject;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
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
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A form of the main frame that shows one presentation object: the user fills the key fields,
 * Enter loads the object ({@link #actionEnterPressed()}), and the object is then modified and
 * saved, or a new one is added. Saving first checks the fields; an empty mandatory field is
 * reported and nothing is saved.
 */
public abstract class JDataEntryPanel<T extends PersistentObject> extends JPanel
		implements DataEntryFormIC, IToolTipEnabledForm {

	protected transient ABSResourceBundle resDE = ABSResourceBundle.getBundle("JDataEntryDialog_Res");
	protected JABSPresentationObjectGeneric absPresentationObject;
	protected JABSFaddingLabel titleLabel;
	protected JABSScrollableToolBar toolBar;
	protected JABSButton btnSave;
	protected JABSButton btnCancel;
	protected JABSButton btnExit;
	protected Frame parentFrame;
	private DataEntryFormIC parentDataEntryForm;
	private PersistentObject parentObject;
	private int accessLevel;
	private int mode = 3;
	private boolean helpFieldActivated = false;

	public JDataEntryPanel() {
		super(new BorderLayout());
	}

	/**
	 * A panel inside another form.
	 */
	public JDataEntryPanel(DataEntryFormIC parentDataEntryForm) {
		this(0, null, "", 3);
		this.parentDataEntryForm = parentDataEntryForm;
	}

	public JDataEntryPanel(Frame f, int accessType) {
		this(accessType, f, "", 3);
	}

	/**
	 * @param flag taken as the callers pass it; no behaviour depends on it
	 */
	public JDataEntryPanel(int accessType, Frame f, String title, boolean flag) {
		this(accessType, f, title, 3);
	}

	public JDataEntryPanel(int accessType, Frame f, String title, int mode, boolean flag) {
		this(accessType, f, title, mode);
	}

	/**
	 * @param accessType 0 full access, 1 read only
	 * @param mode the mode the form starts in (1 add, 2 modify, 3 inquiry)
	 */
	public JDataEntryPanel(int accessType, Frame f, String title, int mode) {
		super(new BorderLayout());
		this.accessLevel = accessType;
		this.parentFrame = f;
		titleLabel = new JABSFaddingLabel();
		titleLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));
		absPresentationObject = createPresentationObject();
		if (absPresentationObject != null) {
			absPresentationObject.setParentPresentationObject(this);
		}
		btnSave = new JABSSaveButton(true);
		btnCancel = new JABSCancelButton(true);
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
		ArrayList buttons = getButtonsToolBar();
		toolBar = new JABSScrollableToolBar(buttons == null ? new ArrayList<JABSButton>() : buttons);
		ABSSettings.getInstance().addABSSettingsListener(toolBar);
		JPanel north = new JPanel(new BorderLayout());
		north.add(titleLabel, BorderLayout.NORTH);
		north.add(toolBar, BorderLayout.CENTER);
		add(north, BorderLayout.NORTH);
		if (absPresentationObject != null) {
			add(absPresentationObject, BorderLayout.CENTER);
		}
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enterPressed");
		getActionMap().put("enterPressed", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (getMode() == 3) {
					actionEnterPressed();
				}
			}
		});
		setTitle(title);
		if (absPresentationObject != null) {
			absPresentationObject.setAccessLevel(accessType);
			absPresentationObject.setMode(mode);
		}
		enableSaveExitButtons(false);
	}

	// ----- what a subclass gives

	protected abstract JABSPresentationObjectGeneric createPresentationObject();

	/** Enables the fields that choose the object to show. */
	public abstract void enableKeyFields();

	public abstract void firstKeyFieldGetFocus();

	public abstract void firstModifiableFieldGetFocus();

	/** Loads the object the key fields name (Enter in a key field). */
	protected abstract void actionEnterPressed();

	/** @return the object the key fields name, null for none */
	protected PersistentObject getPersistentObject() {
		return null;
	}

	/** @return the buttons of the tool bar: save and cancel */
	protected ArrayList getButtonsToolBar() {
		ArrayList<JABSButton> list = new ArrayList<JABSButton>();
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
	 */
	public void actionAdd() {
		if (!canChangeRecord()) {
			return;
		}
		absPresentationObject.setMode(1);
		absPresentationObject.fillDefaultValues();
		enableAllFields();
		absPresentationObject.setSomethingChanged(false);
		firstModifiableFieldGetFocus();
	}

	/**
	 * Opens the object the key fields name for modifying.
	 */
	public void actionModify() {
		PersistentObject po = getPersistentObject();
		if (po == null || !canChangeRecord()) {
			return;
		}
		try {
			absPresentationObject.setCurrentObject(absPresentationObject.load(po.getID()));
			absPresentationObject.setMode(accessLevel == 0 ? 2 : 3);
			enableAllFields();
			absPresentationObject.setSomethingChanged(false);
			actionAfterLoad();
			firstModifiableFieldGetFocus();
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, resDE.getString("msgError"));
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

	public boolean saveCurrentRecord() {
		if (!absPresentationObject.validateObject()) {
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
		absPresentationObject.setMode(3);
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
		if (!absPresentationObject.isSomethingChanged() || getMode() == 3) {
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

	public boolean actionDestroy() {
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
		absPresentationObject.setEnabled(accessLevel == 0);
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
		boolean write = accessLevel == 0 && mode != 3;
		btnSave.setEnabled(write && enabled);
		btnCancel.setEnabled(mode != 3);
	}

	public void setTitle(String title) {
		titleLabel.setText(title);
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

	public String getFormName() {
		return getClass().getSimpleName();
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

package obvatia.swing;

import obvatia.bl.PersistentObject;
import obvatia.models.DefaultChooseListModel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

/**
 * Dialog of a grid in which the user picks one item of a list (a flag, a tax group, a reason) for
 * a row of the grid. In add mode the picked item becomes a new row; opened on a row, the picked
 * item takes the row's place. The list comes from a {@link DefaultChooseListModel} filled for the
 * row's object, or for the grid's parent object when a row is added. A subclass gives the list's
 * renderer ({@link #configureList()}) and may build the row otherwise ({@link #saveCurrentRecord()}).
 * A picked item makes the parent presentation object changed; it is saved with its parent.
 */
public abstract class JABSChooser extends JDialog implements DataEntryFormIC {

	protected JABSFaddingLabel titleLabel;
	protected JList list;
	protected DefaultChooseListModel listModel;
	protected JScrollPane scrollPane;
	protected IABSTableModel tableModel;
	protected JABSTablePanel tablePanel;
	protected JABSPresentationObject parentDataEntryForm;
	/** the item the user picked, set before {@link #saveCurrentRecord()} */
	protected Object selectedValue;
	protected JABSButton btnOk;
	protected JABSButton btnCancel;
	/** the width in pixels of the widest item, set by a subclass that fills the list; 0 for none */
	protected int lengthdesc;
	private PersistentObject parentObject;
	private int accessLevel;
	private int mode = 1;
	/** the model row the dialog was opened on, -1 when a row is added */
	private int currentRow = -1;

	public JABSChooser(Frame frame, IABSTableModel tableModel, DefaultChooseListModel listModel,
			JABSPresentationObject parentDataEntryForm, int accessLevel) {
		super(frame, true);
		init(tableModel, listModel, parentDataEntryForm, accessLevel);
	}

	public JABSChooser(Dialog owner, IABSTableModel tableModel, DefaultChooseListModel listModel,
			JABSPresentationObject parentDataEntryForm, int accessLevel) {
		super(owner, true);
		init(tableModel, listModel, parentDataEntryForm, accessLevel);
	}

	private void init(IABSTableModel tableModel, DefaultChooseListModel listModel,
			JABSPresentationObject parentDataEntryForm, int accessLevel) {
		this.tableModel = tableModel;
		this.listModel = listModel;
		this.parentDataEntryForm = parentDataEntryForm;
		this.accessLevel = accessLevel;
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		titleLabel = new JABSFaddingLabel();
		titleLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));
		list = new JList(listModel) {
			public String getToolTipText(MouseEvent e) {
				return determineToolTipText(e);
			}
		};
		configureList();
		scrollPane = new JScrollPane(list);
		btnOk = new JABSOKButton();
		btnCancel = new JABSCancelButton();
		btnOk.addActionListener(e -> actionOk());
		btnCancel.addActionListener(e -> actionCancel());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnOk);
		buttons.add(btnCancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(titleLabel, BorderLayout.NORTH);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(btnOk);
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		getRootPane().getActionMap().put("cancel", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				actionCancel();
			}
		});
	}

	/**
	 * Hook: sets the list's renderer; a double click picks an item.
	 */
	protected void configureList() {
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && list.locationToIndex(e.getPoint()) >= 0) {
					actionOk();
				}
			}
		});
	}

	/**
	 * Hook: fills the list for the object of the row the dialog was opened on, or for the grid's
	 * parent object when a row is added.
	 */
	protected void populateListModel() {
		Object rowObject = currentRow >= 0 ? tableModel.getObjectAt(currentRow) : null;
		listModel.populate(rowObject instanceof PersistentObject ? (PersistentObject) rowObject : getParentObject());
		list.setModel(listModel);
	}

	/**
	 * Hook: the tool tip of the list item under the mouse, null for none.
	 */
	public String determineToolTipText(MouseEvent e) {
		return null;
	}

	/**
	 * Hook: puts the picked item into the grid: as a new row in add mode, else in place of the
	 * row the dialog was opened on. Nothing picked changes nothing.
	 *
	 * @return false when the dialog stays open
	 */
	protected boolean saveCurrentRecord() {
		if (selectedValue == null) {
			return true;
		}
		try {
			if (currentRow >= 0) {
				tableModel.updateObject(currentRow, selectedValue);
			} else {
				tableModel.addObject(selectedValue);
			}
			return true;
		} catch (TableModelConstraintException ex) {
			ExceptionHandler.handleWithDialog(ex, ex.getMessage());
			return false;
		}
	}

	public void setTitleLabel(String title) {
		titleLabel.setText(title);
		setTitle(title);
	}

	// ----- opening and closing

	public boolean actionOpen(int mode, JABSTablePanel tablePanel) {
		return actionOpen(mode, tablePanel, tablePanel.getParentPresentationObjectGeneric());
	}

	/**
	 * Shows the list, on the selected row of the grid unless a row is added (mode 1 or 4).
	 */
	public boolean actionOpen(int mode, JABSTablePanel tablePanel,
			JABSPresentationObjectGeneric parentPresentationObject) {
		this.tablePanel = tablePanel;
		this.mode = mode;
		currentRow = -1;
		if (mode != 1 && mode != 4 && tablePanel.getTable().getSelectedRow() >= 0) {
			currentRow = tablePanel.getTable().convertViewRowToModelRow(tablePanel.getTable().getSelectedRow());
		}
		selectedValue = null;
		lengthdesc = 0;
		populateListModel();
		if (currentRow >= 0 && tableModel.getObjectAt(currentRow) instanceof PersistentObject
				&& listModel.getSize() > 0) {
			int index = listModel.getIndexToSelect((PersistentObject) tableModel.getObjectAt(currentRow));
			if (index < listModel.getSize()) {
				list.setSelectedIndex(index);
				list.ensureIndexIsVisible(index);
			}
		} else if (listModel.getSize() > 0) {
			list.setSelectedIndex(0);
		}
		btnOk.setEnabled(accessLevel == ACCESS_LEVEL_FULL && mode != INQUIRY_MODE);
		if (lengthdesc > 0) {
			scrollPane.setPreferredSize(new Dimension(lengthdesc + 40, 300));
		}
		pack();
		setLocationRelativeTo(tablePanel);
		tablePanel.dialogOpened();
		setVisible(true);
		return true;
	}

	/**
	 * Puts the picked item into the grid and closes; the parent object is then changed.
	 */
	public void actionOk() {
		if (!btnOk.isEnabled()) {
			return;
		}
		actionSave();
	}

	public boolean actionSave() {
		selectedValue = list.getSelectedValue();
		if (!saveCurrentRecord()) {
			return false;
		}
		JABSPresentationObjectGeneric<?> parent = parentDataEntryForm != null ? parentDataEntryForm
				: tablePanel == null ? null : tablePanel.getParentPresentationObjectGeneric();
		if (parent != null) {
			parent.setSomethingChanged(true);
		}
		actionClose();
		return true;
	}

	public void actionCancel() {
		actionClose();
	}

	public boolean actionClose() {
		setVisible(false);
		if (tablePanel != null) {
			tablePanel.dialogClosed();
		}
		return true;
	}

	public boolean actionDestroy() {
		return true;
	}

	// ----- data entry form

	public void setParentObject(PersistentObject parentObject) {
		this.parentObject = parentObject;
	}

	public PersistentObject getParentObject() {
		return parentObject;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
	}

	public int getAccessLevel() {
		return accessLevel;
	}

	public void enableSaveExitButtons(boolean enabled) {
		btnOk.setEnabled(enabled && accessLevel == ACCESS_LEVEL_FULL && mode != INQUIRY_MODE);
	}

	/** A chooser shows a list, not the grid's rows, so there are no rows to step through. */
	public void updateIterator(JABSTable.ModelIndexIterator iterator) {
	}

	public void closeComports() {
	}

	public void openComports() throws Exception {
	}
}

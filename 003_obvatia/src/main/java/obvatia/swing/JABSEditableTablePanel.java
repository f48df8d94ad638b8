package obvatia.swing;

import obvatia.bl.PersistentObject;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ExceptionHandler;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumnModel;

/**
 * Grid whose cells are edited in place. The rows the user changed are mapped back to their
 * objects ({@link #mapRowToObject}) and saved with the save button: written to the database when
 * the grid deletes and writes there, else left for the parent object to save.
 */
public abstract class JABSEditableTablePanel extends JABSTablePanel {

	protected JABSButton btnSave;
	private final Set<Integer> editedRows = new TreeSet<Integer>();

	/**
	 * @param refreshButton whether the grid has a refresh button
	 * @param config the buttons, see {@link JABSTablePanel}
	 */
	public JABSEditableTablePanel(String title, boolean refreshButton, int config) {
		super(false, config | (refreshButton ? CONFIG_REFRESH : 0));
		setTitle(title);
		tableModel.addTableModelListener(e -> {
			if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() >= 0
					&& e.getLastRow() < tableModel.getRowCount() && e.getColumn() != TableModelEvent.ALL_COLUMNS) {
				for (int row = e.getFirstRow(); row <= e.getLastRow(); row++) {
					editedRows.add(Integer.valueOf(row));
				}
				btnSave.setEnabled(getAccessLevel() == ACCESS_FULL);
			} else if (e.getType() != TableModelEvent.UPDATE) {
				shiftEditedRows(e);
			}
		});
	}

	private void shiftEditedRows(TableModelEvent e) {
		int first = e.getFirstRow();
		int last = e.getLastRow();
		if (first < 0 || last == Integer.MAX_VALUE) {
			editedRows.clear();
			return;
		}
		int count = last - first + 1;
		boolean insert = e.getType() == TableModelEvent.INSERT;
		Set<Integer> shifted = new TreeSet<Integer>();
		for (Integer row : editedRows) {
			int r = row.intValue();
			if (r < first) {
				shifted.add(row);
			} else if (insert) {
				shifted.add(Integer.valueOf(r + count));
			} else if (r > last) {
				shifted.add(Integer.valueOf(r - count));
			}
		}
		editedRows.clear();
		editedRows.addAll(shifted);
	}

	public JABSEditableTablePanel(String title, boolean refreshButton, int config, boolean populateOnOpen) {
		this(title, refreshButton, config);
		this.populateOnOpen = populateOnOpen;
	}

	protected JABSTable createTable(IABSTableModel model, TableColumnModel columns) {
		return new JABSTable(model, columns) {
			public boolean isCellEditable(int row, int column) {
				return JABSEditableTablePanel.this.isCellEditable(convertViewRowToModelRow(row),
						convertColumnIndexToModel(column));
			}
		};
	}

	/**
	 * @return whether the cell (model row and column) may be edited: with full access, where the
	 *         model allows it
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return getAccessLevel() == ACCESS_FULL && tableModel.isCellEditable(rowIndex, columnIndex);
	}

	protected ArrayList getButtonsToolBarOthers() {
		ArrayList<JABSButton> list = new ArrayList<JABSButton>();
		btnSave = new JABSSaveButton(true);
		btnSave.setEnabled(false);
		linkActionToButton(new AbstractAction("saveGrid") {
			public void actionPerformed(ActionEvent e) {
				actionSave();
			}
		}, btnSave, null);
		list.add(btnSave);
		return list;
	}

	/**
	 * @return the object of the row with the values of its cells
	 */
	public PersistentObject mapRowToObject(int row, PersistentObject obj) {
		return obj;
	}

	/**
	 * Saves the changed model row: to the database when the grid writes there, else into the row
	 * for the parent object to save.
	 */
	public void saveRecord(int row) throws Exception {
		PersistentObject po = mapRowToObject(row, (PersistentObject) tableModel.getObjectAt(row));
		if (isDelFromDatabase()) {
			ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(po);
		} else {
			tableModel.updateObjectWithoutFire(row, po);
		}
	}

	/** @return the ID of the object of the model row */
	public long getRowID(int row) {
		Object obj = tableModel.getObjectAt(row);
		return obj instanceof PersistentObject ? ((PersistentObject) obj).getID() : -1;
	}

	/**
	 * Saves the rows the user changed.
	 *
	 * @return false when a row could not be saved
	 */
	public boolean actionSave() {
		if (table.isEditing() && !table.getCellEditor().stopCellEditing()) {
			return false;
		}
		try {
			for (Integer row : new ArrayList<Integer>(editedRows)) {
				saveRecord(row.intValue());
			}
			if (!isDelFromDatabase() && !editedRows.isEmpty() && getParentPresentationObjectGeneric() != null) {
				getParentPresentationObjectGeneric().setSomethingChanged(true);
			}
			editedRows.clear();
			btnSave.setEnabled(false);
			return true;
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, resTP.getString("msgCan_tSave"));
			return false;
		}
	}
}

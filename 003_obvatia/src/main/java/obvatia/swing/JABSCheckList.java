package obvatia.swing;

import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * A list whose items each have a check box: column 0 holds the check box, column 1 the item
 * (shown by its toString). Items can be moved up and down.
 */
public class JABSCheckList extends JTable {

	private static class CheckListModel extends AbstractTableModel {
		private final ArrayList<Boolean> checked = new ArrayList<Boolean>();
		private final ArrayList<Object> items = new ArrayList<Object>();

		public int getRowCount() {
			return items.size();
		}

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int column) {
			return "";
		}

		public Class getColumnClass(int column) {
			return column == 0 ? Boolean.class : String.class;
		}

		public boolean isCellEditable(int row, int column) {
			return column == 0;
		}

		public Object getValueAt(int row, int column) {
			return column == 0 ? checked.get(row) : String.valueOf(items.get(row));
		}

		public void setValueAt(Object value, int row, int column) {
			if (column == 0) {
				checked.set(row, Boolean.TRUE.equals(value));
				fireTableCellUpdated(row, column);
			}
		}
	}

	private final CheckListModel model;

	public JABSCheckList() {
		super(new CheckListModel());
		model = (CheckListModel) getModel();
		setTableHeader(null);
		setShowGrid(false);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getColumnModel().getColumn(0).setMaxWidth(25);
	}

	public void addItem(boolean isChecked, Object item) {
		model.checked.add(isChecked);
		model.items.add(item);
		int row = model.items.size() - 1;
		model.fireTableRowsInserted(row, row);
	}

	public void removeItem(int row) {
		model.checked.remove(row);
		model.items.remove(row);
		model.fireTableRowsDeleted(row, row);
	}

	/**
	 * Moves the item at row from to row to; nothing when either row is outside the list.
	 */
	public void moveItem(int from, int to) {
		if (from < 0 || to < 0 || from >= model.items.size() || to >= model.items.size()) {
			return;
		}
		model.checked.add(to, model.checked.remove(from));
		model.items.add(to, model.items.remove(from));
		model.fireTableDataChanged();
	}

	public Object getObjectAt(int row) {
		return model.items.get(row);
	}

	public void checkObject(boolean isChecked, int row) {
		model.setValueAt(isChecked, row, 0);
	}

	public boolean isObjectChecked(int row) {
		return model.checked.get(row);
	}

	public int getCheckedRowCount() {
		int count = 0;
		for (Boolean b : model.checked) {
			if (b) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Selects the row, when it is in the list.
	 */
	public void setSelectedItem(int row) {
		if (row >= 0 && row < getRowCount()) {
			setRowSelectionInterval(row, row);
		}
	}
}

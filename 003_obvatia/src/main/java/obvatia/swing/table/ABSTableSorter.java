package obvatia.swing.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Sorted view of a table model: view row i shows model row indexes[i]. The sort criteria are
 * model columns with a direction, the first one deciding first.
 */
public class ABSTableSorter extends AbstractTableModel implements TableModelListener {

	private final TableModel model;
	private int[] indexes = new int[0];
	/** sort columns (model indexes) in order of precedence */
	private final ArrayList<Integer> sortColumns = new ArrayList<Integer>();
	private final ArrayList<Boolean> ascending = new ArrayList<Boolean>();

	public ABSTableSorter(TableModel model) {
		this.model = model;
		model.addTableModelListener(this);
		reallocateIndexes();
	}

	public TableModel getModel() {
		return model;
	}

	/**
	 * Shows the model rows in their own order again, e.g. after rows were added behind the
	 * model's back.
	 */
	public void reallocateIndexes() {
		int rows = model.getRowCount();
		indexes = new int[rows];
		for (int i = 0; i < rows; i++) {
			indexes[i] = i;
		}
	}

	public int getRowCount() {
		return indexes.length;
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	public Class<?> getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(getModelRow(row), column);
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(getModelRow(row), column);
	}

	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, getModelRow(row), column);
	}

	/**
	 * @return the model row shown in the view row, or the row itself when out of range
	 */
	public int getModelRow(int viewRow) {
		if (viewRow < 0 || viewRow >= indexes.length) {
			return viewRow;
		}
		return indexes[viewRow];
	}

	/**
	 * @return the view row that shows the model row, -1 when not shown
	 */
	public int getViewRow(int modelRow) {
		for (int i = 0; i < indexes.length; i++) {
			if (indexes[i] == modelRow) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @param append false to make the column the only criterion
	 */
	public void addSortCriteria(int modelColumn, boolean asc, boolean append) {
		if (!append) {
			sortColumns.clear();
			ascending.clear();
		}
		removeSortingColumn(modelColumn);
		sortColumns.add(Integer.valueOf(modelColumn));
		ascending.add(Boolean.valueOf(asc));
	}

	/**
	 * The same as {@link #addSortCriteria(int, boolean, boolean)}, under the name the grids use.
	 */
	public void addSortingColumn(int modelColumn, boolean asc, boolean append) {
		addSortCriteria(modelColumn, asc, append);
	}

	public void removeSortingColumn(int modelColumn) {
		int i = sortColumns.indexOf(Integer.valueOf(modelColumn));
		if (i >= 0) {
			sortColumns.remove(i);
			ascending.remove(i);
		}
	}

	/**
	 * @return whether the column sorts ascending, null when it is no criterion
	 */
	public Boolean isAscending(int modelColumn) {
		int i = sortColumns.indexOf(Integer.valueOf(modelColumn));
		return i < 0 ? null : ascending.get(i);
	}

	/**
	 * @return the place of the column among the criteria (0 first), -1 when it is none
	 */
	public int getSortIndex(int modelColumn) {
		return sortColumns.indexOf(Integer.valueOf(modelColumn));
	}

	/**
	 * @return the sort columns in order, each as column + 1, descending ones as -(column + 1), as the delegates read
	 *         them (PDContact: column 8 is 9 or -9)
	 */
	public ArrayList<Integer> getOrderByColumns() {
		ArrayList<Integer> ret = new ArrayList<Integer>();
		for (int i = 0; i < sortColumns.size(); i++) {
			int col = sortColumns.get(i).intValue();
			ret.add(Integer.valueOf(ascending.get(i).booleanValue() ? col + 1 : -(col + 1)));
		}
		return ret;
	}

	/**
	 * @return the first sort column, 0 when none is set
	 */
	public int getFirstSortingCol() {
		return sortColumns.isEmpty() ? 0 : sortColumns.get(0).intValue();
	}

	/**
	 * Sorts the rows by the criteria; rows that compare equal keep the model order.
	 */
	public void sort() {
		reallocateIndexes();
		if (!sortColumns.isEmpty()) {
			Integer[] rows = new Integer[indexes.length];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = Integer.valueOf(i);
			}
			Arrays.sort(rows, new Comparator<Integer>() {
				public int compare(Integer r1, Integer r2) {
					for (int i = 0; i < sortColumns.size(); i++) {
						int col = sortColumns.get(i).intValue();
						int c = compareValues(model.getValueAt(r1.intValue(), col),
								model.getValueAt(r2.intValue(), col));
						if (c != 0) {
							return ascending.get(i).booleanValue() ? c : -c;
						}
					}
					return 0;
				}
			});
			for (int i = 0; i < rows.length; i++) {
				indexes[i] = rows[i].intValue();
			}
		}
		fireTableDataChanged();
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static int compareValues(Object o1, Object o2) {
		if (o1 == null) {
			return o2 == null ? 0 : -1;
		}
		if (o2 == null) {
			return 1;
		}
		if (o1 instanceof Comparable && o1.getClass().isInstance(o2)) {
			return ((Comparable) o1).compareTo(o2);
		}
		if (o1 instanceof Boolean && o2 instanceof Boolean) {
			return Boolean.compare((Boolean) o1, (Boolean) o2);
		}
		return o1.toString().compareTo(o2.toString());
	}

	/**
	 * A change of the model's rows sorts again; a change of cells is passed on.
	 */
	public void tableChanged(TableModelEvent e) {
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			reallocateIndexes();
			fireTableStructureChanged();
		} else if (e.getType() == TableModelEvent.UPDATE && e.getLastRow() < indexes.length
				&& e.getLastRow() != Integer.MAX_VALUE && sortColumns.isEmpty()) {
			fireTableRowsUpdated(e.getFirstRow(), e.getLastRow());
		} else {
			sort();
		}
	}
}

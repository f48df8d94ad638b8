package obvatia.swing;

import obvatia.swing.table.ABSDefaultTableModel;

import java.util.ArrayList;

/**
 * Column 0 holds a hidden Integer ID. Views see the columns shifted by one, and getID reads the
 * ID.
 */
public class ABSDefaultComboBoxModelID extends ABSDefaultTableModel{

	public ABSDefaultComboBoxModelID() {
		// Records that the hidden column 0 holds Integer IDs.
		columnClasses.add(0, Integer.class);
	}

	public ABSDefaultComboBoxModelID(ArrayList columnNames, ArrayList dataArray) {
		super(columnNames, dataArray);
		columnClasses.add(0, Integer.class);
	}

	public ABSDefaultComboBoxModelID(Object[] columnNames, Object[][] data) {
		super(columnNames, data);
		columnClasses.add(0, Integer.class);
	}

	/**
	 * Adds a column to the model. The new column will have the identifier <code>columnName</code>.
	 * <P>
	 * Note: this method does not update the internal <code>columnClasses</code> list. It's better to use
	 * <code>addColumn(String, Class)</code>, so the column class is stored too.
	 *
	 * @param columnName The identifier of the column to be added,
	 */
	public void addColumn(String columnName) {
		columnNames.add(columnName);
		fireTableStructureChanged();
	}

	/**
	 * Adds a column to the model. The new column will have the identifier <code>columnName</code> and will accept only object which
	 * are <code>columnClass</code> or sub-classes of it.
	 *
	 * @param columnName The identifier of the column to be added,
	 * @param columnClass The class of the column to be added.
	 */
	public void addColumn(String columnName, Class columnClass) {
		// The first column added is the ID column and gets no class entry, since constructors
		// already put Integer at index 0.
		if(columnNames.size() != 0)
			columnClasses.add(columnClass);
		columnNames.add(columnName);
		fireTableStructureChanged();
	}

	@Override
	public Object getValueAt(int row, int column) {
		// View column 0 maps to model column 1, skipping the ID.
		return super.getValueAt(row, column + 1);
	}

	@Override
	public void setValueAt(Object aValue, int row, int column) {
		super.setValueAt(aValue, row, column + 1);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false; //cells cannot be edited
	}

	@Override
	public Class getColumnClass(int col) {
		try {
			// Classes are shifted by one as well; a missing entry falls back to String.
			return (Class) columnClasses.get(col + 1);
		} catch (Exception ex) {
			return String.class;
		}
	}

	@Override
	public String getColumnName(int col) {
		return super.getColumnName(col + 1);
	}

	@Override
	public int getColumnCount() {
		// The ID column is not counted: three names give two visible columns, and no names give
		// zero.
		if(columnNames.size() == 0) {
			return 0;
		} else {
			return columnNames.size() - 1;
		}
	}

	public int getID(int row) {
		// The ID column is expected to hold Integers. If its class is not Integer, -1 is returned
		// instead of an ID.
		if (Integer.class.isAssignableFrom((Class)columnClasses.get(0)))
			return ((Integer)super.getValueAt(row, 0)).intValue();
		else return -1;
	}
}

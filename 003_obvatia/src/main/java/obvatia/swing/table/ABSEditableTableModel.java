package obvatia.swing.table;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * This model supports editing; is an extension of ABSDefaultTableModel
 *
 */
public class ABSEditableTableModel extends ABSDefaultTableModel {
    /** Array that states if a certain column is editable */
    protected ArrayList<Boolean> columnEditable = null;
    /** Array with the maximum number of digits or chars of each column */
    protected ArrayList<Integer> columnDigitsChars = null;
    /**
     * Only Double and Float columns get a decimals value; other columns hold a null entry so the
     * list stays aligned with the column index.
     */
    protected ArrayList<Integer> columnDecimals = null;
    /** Boolean that states if the model data has changed */
    public boolean somethingChanged = false;
    /** Indexes of the rows that were changed */
    public ArrayList<Integer> modifiedRows = null;
    /** Array that contains old values of changed cells; used on restore */
    protected transient HashMap<Point, Object> oldValues = new HashMap<Point, Object>();

    /**
     * Constructor for the editable table model
     */
    public ABSEditableTableModel() {
        super();
        columnEditable = new ArrayList<Boolean>();
        columnDigitsChars = new ArrayList<Integer>();
        columnDecimals = new ArrayList<Integer>();
        modifiedRows = new ArrayList<Integer>();
    }

    /**
     * Adds a column that specifies data relations to the object fields of the underlying collection of this model
     *
     * @param dbColumnName the DB column name
     * @param colName the column name for UI
     * @param colClass the column class
     * @param isEditable boolean that states if that column can be edited
     * @param visible boolean that states if that column is visible
     */
    public void addColumn(String dbColumnName, String colName, Class colClass, boolean isEditable, boolean visible) {
        // The digits and decimals lists only get values for number and String classes; other
        // classes get null entries, so lookups by column index fall back to defaults.
        columnEditable.add(new Boolean(isEditable));
        if (colClass == Integer.class || colClass == Long.class || colClass == Number.class) {
            columnDigitsChars.add(new Integer(6));
        }
        if (colClass == Double.class || colClass == Float.class) {
            columnDigitsChars.add(new Integer(8));
            columnDecimals.add(new Integer(2));
        }
        if (colClass == String.class) {
            columnDigitsChars.add(new Integer(30));
        }
        if (columnDigitsChars.size() < columnEditable.size()) {
            columnDigitsChars.add(null);
        }
        if (columnDecimals.size() < columnEditable.size()) {
            columnDecimals.add(null);
        }
        super.addColumn(dbColumnName, colName, colClass, visible, null);
    }

    public void setDigitsDecimals(int columnIndex, int digits, int decimals) {
        // Remove then insert at the same index replaces the entry without shifting the others; the
        // index must already exist.
        int col = visibleColumns.get(columnIndex).intValue();
        columnDigitsChars.remove(col);
        columnDigitsChars.add(col, new Integer(digits));
        columnDecimals.remove(col);
        columnDecimals.add(col, new Integer(decimals));
    }

    /**
     * Returns an array with the modified rows
     *
     * @return
     */
    public ArrayList<Integer> getModifiedRows() {
        return modifiedRows;
    }

    /**
     * Gets the maximum number of digits specified for a certain column
     *
     * @param columnIndex
     * @return
     */
    public int getNoOfDigits(int columnIndex) {
        int noOfDigits = 0;
        // Visible-to-model mapping happens outside the try, so an invalid view index throws rather
        // than returning the default.
        int col = visibleColumns.get(columnIndex).intValue();
        try {
            if (columnDigitsChars.get(col) != null) {
                noOfDigits = columnDigitsChars.get(col).intValue();
                return noOfDigits;
            }
        } catch (IndexOutOfBoundsException e) {
        }
        // Default of 6 digits when no limit was recorded for the column.
        return 6;
    }

    public int getNoOfChars(int columnIndex) {
        int col = visibleColumns.get(columnIndex).intValue();
        int noOfChars = 0;
        try {
            if (columnDigitsChars.get(col) != null) {
                noOfChars = columnDigitsChars.get(col).intValue();
                return noOfChars;
            }
        } catch (IndexOutOfBoundsException e) {
        }
        return 30;
    }

    public int getNoOfDecimals(int columnIndex) {
        int noOfDecimals = 0;
        int col = visibleColumns.get(columnIndex).intValue();
        try {
            if (columnDecimals.get(col) != null) {
                noOfDecimals = columnDecimals.get(col).intValue();
                return noOfDecimals;
            }
        } catch (IndexOutOfBoundsException e) {
        }
        return 2;
    }

    public void setNoOfChars(int columnIndex, int chars) {
        int col = visibleColumns.get(columnIndex).intValue();
        columnDigitsChars.remove(col);
        columnDigitsChars.add(col, new Integer(chars));
    }

    /**
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        int col = visibleColumns.get(columnIndex).intValue();
        try {
            boolean valoare = columnEditable.get(col).booleanValue();
            if (valoare == false) {
                return false;
            } else {
                return true;
            }
        } catch (IndexOutOfBoundsException ex) {
            return false;
        }
    }

    /**
     * @see javax.swing.table.TableModel#setValueAt(java.lang.Object,int,int)
     */
    public void setValueAt(Object aValue, int row, int column) {
        try {
            int col = visibleColumns.get(column).intValue();
            Object prevValue = ((ArrayList) dataArray.get(row)).get(col);
            // A change is detected by comparing toString values, so 1 and "1" count as equal and
            // cause no update.
            if ((prevValue == null && aValue != null)
                    || (prevValue != null && (aValue == null || !(prevValue.toString().equals(aValue.toString()))))) {
                somethingChanged = true;
                // Each row is recorded once, however many of its cells change.
                if ((modifiedRows.indexOf(new Integer(row))) == -1) // if the row was not already changed
                {
                    modifiedRows.add(new Integer(row));
                }
                // Keyed by view column; only the first previous value is kept, so a restore
                // returns the cell to its state before the first edit.
                Point key = new Point(row, column);
                if (!oldValues.containsKey(key)) {
                    oldValues.put(key, prevValue);
                }
                ((ArrayList) dataArray.get(row)).set(col, aValue);
                fireTableCellUpdated(row, column);
                // Edited flag and dirty tracking are set only when the value actually differs.
                isAnythingEdited = true;
            }

        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the state of the grid
     *
     * @return
     */
    public boolean isSomethingChanged() {
        return somethingChanged;
    }

    /**
     * Sets the state of the grid
     *
     * @param flag
     */
    public void setSomethingChanged(boolean flag) {
        somethingChanged = flag;
    }

    /**
     * Special method to set values into non editable table cells
     *
     * @param aValue
     * @param row
     * @param column
     */
    public void setValueAtNonEditable(Object aValue, int row, int column) {
        int col = visibleColumns.get(column).intValue();
        try {
            ((ArrayList) dataArray.get(row)).set(col, aValue);
            fireTableCellUpdated(row, column);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Restoring the old values of the changed cells
     */
    public void restoreOldValues() {
        // Replays the saved originals for every recorded row across the visible columns and then
        // drops them; modifiedRows and somethingChanged are left as they are.
        int index = modifiedRows.size();
        for (int i = 0; i < index; i++) {
            int nrCol = getColumnCount();
            int row = modifiedRows.get(i).intValue();
            for (int j = 0; j < nrCol; j++) {
                Object key = new Point(row, j);
                if (oldValues.containsKey(key)) {
                    // Written through the non-editable setter so the restore itself is not
                    // recorded as a new change.
                    setValueAtNonEditable(oldValues.get(key), row, j);
                    oldValues.remove(key);
                }
            }
        }
    }
}

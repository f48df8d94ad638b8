package obvatia.swing.table;

import obvatia.util.ABSUtil;
import obvatia.util.ITableRowHelper;

import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

/**
 * Implements some default methods of TableModel interface this model is extended and used as a default table model for tables
 * that does not require editing;
 */
public class ABSDefaultTableModel extends AbstractTableModel implements IABSTableModel {
    // column names in the data base table

    protected ArrayList<String> dbColumnNames = null;
    /** column names to be displayed*/
    protected ArrayList<String> columnNames = null;
    /** data array */
    protected ArrayList dataArray = null;//ArrayList(ArrayList(Object))
    /** array of column classes*/
    protected ArrayList<Class> columnClasses = null;
    /** is column at that pos visible */
    protected ArrayList<Boolean> isColumnVisible = null;
    /** indexes of visible column*/
    protected ArrayList<Integer> visibleColumns = null;
    /**
     * Parallel lists: dbColumnNames, columnNames, columnClasses, columnProperties and
     * isColumnVisible all hold one entry per model column at the same index, while visibleColumns
     * maps view index to model index.
     */
    protected ArrayList<String> columnProperties = null;
    /** the the position in the dataArray that contains the Id (Long) of the underlying object*/
    protected int idColumn = 0;
    /**
     * Set by editing subclasses and reset only by setDataArray.
     */
    protected boolean isAnythingEdited = false;

    public ABSDefaultTableModel() {
        super();
        dbColumnNames = new ArrayList<String>();
        columnNames = new ArrayList<String>();
        dataArray = new ArrayList();
        columnClasses = new ArrayList<Class>();
        isColumnVisible = new ArrayList<Boolean>();
        visibleColumns = new ArrayList<Integer>();
        columnProperties = new ArrayList<String>();
    }

    /**
     * Constructs a default DefaultTableModel with columnNames objects and dataArray
     *
     * @param columnNames
     * @param dataArray
     */
    public ABSDefaultTableModel(ArrayList<String> columnNames, ArrayList dataArray) {
        // Every given column is registered as visible, of class Object, without DB name or property.
        super();
        this.columnNames = columnNames;
        dbColumnNames = new ArrayList<String>();
        columnClasses = new ArrayList<Class>();
        isColumnVisible = new ArrayList<Boolean>();
        visibleColumns = new ArrayList<Integer>();
        columnProperties = new ArrayList<String>();
        for (int i = 0; i < columnNames.size(); i++) {
            dbColumnNames.add(null);
            columnClasses.add(Object.class);
            isColumnVisible.add(true);
            visibleColumns.add(i);
            columnProperties.add(null);
        }
        if (dataArray == null) {
            this.dataArray = new ArrayList();
        } else {
            this.dataArray = dataArray;
        }
    }

    /**
     * Constructs a ABSDefaultTableModel and initializes the table by adding the columnNames as columns and data as rows
     *
     * @param data
     * @param columnNames
     */
    public ABSDefaultTableModel(Object[] columnNames, Object[][] data) {
        super();
        // create columnNames structure
        this.columnNames = new ArrayList<String>(columnNames.length);
        dbColumnNames = new ArrayList<String>();
        columnClasses = new ArrayList<Class>();
        isColumnVisible = new ArrayList<Boolean>();
        visibleColumns = new ArrayList<Integer>();
        columnProperties = new ArrayList<String>();
        for (int i = 0; i < columnNames.length; i++) {
            addColumn(null, columnNames[i].toString(), Object.class, true, null);
        }
        // create dataArray structure
        dataArray = new ArrayList(data.length);
        for (int i = 0; i < data.length; i++) {
            addRow(data[i]);
        }
    }

    /**
     * @param dbColumnName
     * @param columnName
     * @param visible
     */
    public void addColumn(String dbColumnName, String columnName, Class columnClass, boolean visible, String columnProperty) {
        // The first column decides the mode: either every column has a DB name or none does;
        // mixing them, or repeating a DB name, is rejected.
        if (dbColumnNames.size() > 0) {
            if (dbColumnNames.get(0) == null && dbColumnName != null) {
                throw new IllegalArgumentException("DB Column Name is not null and this model is not allowing it!");
            } else if (dbColumnNames.get(0) != null && dbColumnName == null) {
                throw new IllegalArgumentException("DB Column Name was not set!");
            } else if (dbColumnName != null && dbColumnNames.contains(dbColumnName)) {
                throw new IllegalArgumentException("DB Column Name (" + dbColumnName + ")already defined for this grid!");
            }
        }
        dbColumnNames.add(dbColumnName);
        columnNames.add(columnName);
        columnClasses.add(columnClass);
        columnProperties.add(columnProperty);
        isColumnVisible.add(visible);
        int i = columnNames.size() - 1;
        if (visible) {
            // Records the model index of the new column, so a model with columns A (hidden) and B
            // (visible) has visibleColumns = [1].
            visibleColumns.add(columnNames.size() - 1);
        }
        // A structure change makes listening tables rebuild their column sets.
        fireTableStructureChanged();
    }

    public boolean isColumnVisible(int modelindex) {
        return ((Boolean) isColumnVisible.get(modelindex)).booleanValue();
    }

    /**
     * Returns the location of an element in a row of dataArray which has name column names; this method only checks the visible
     * columns
     *
     * @param columnName
     * @return
     */
    public int findColumn(String columnName) {
        // Returns -1 both when the name is unknown and when the column exists but is hidden.
        return visibleColumns.indexOf(columnNames.indexOf(columnName));
    }

    /**
     * Returns the position of an element in a row of dataArray which has name column names; method scans all columns even if
     * non-visible
     *
     * @param columnName
     * @return
     */
    public int findColumnOriginalPosition(String columnName) {
        return columnNames.indexOf(columnName);
    }

    /**
     * @return the dataArray
     */
    public ArrayList getDataArray() {
        return dataArray;
    }

    /**
     * @param dataArray the dataArray to set fireTableDataChanged; resets isAnythingEdited flag
     */
    public void setDataArray(ArrayList dataArray) {
        this.dataArray = dataArray;
        fireTableDataChanged();
        // The flag is cleared after firing, so listeners that check isAnythingEdited during the
        // event still see the old state.
        isAnythingEdited = false;
    }

    public ArrayList getRowData(int row) {
        return (ArrayList) dataArray.get(row);
    }

    /**
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
        // If dataArray is null the resulting exception is caught and the table is reported as
        // empty.
        try {
            return dataArray.size();
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * @param row
     * @return the value of the element on index idColumn
     */
    public long getRowID(int row) {
        try {
            // The ID cell must hold a Long; any other type throws ClassCastException, which is not
            // caught here.
            Long id = (Long) ((ArrayList) dataArray.get(row)).get(idColumn);
            return id.longValue();
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            return -1L;
        }
    }

    /**
     * Finds the index of an element with id in indexes
     *
     * @param id
     * @return
     */
    public int getRowIndex(long id) {
        for (int i = 0; i < getRowCount(); i++) {
            if (id == getRowID(i)) {
                return i;
            }
        }
        // -1 means not found; getRowID also returns -1 for a bad row, so an ID of -1 would match
        // the first missing row.
        return -1;
    }

    public int getIndexOf(long rowID) {
        return getRowIndex(rowID);
    }

    /**
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        return visibleColumns.size();
    }

    /**
     * @see javax.swing.table.TableModel#getValueAt(int,int)
     */
    public Object getValueAt(int row, int column) {
        try {
            // Maps the view column to the model column before reading the row list.
            int col = visibleColumns.get(column).intValue();
            Object obj = ((ArrayList) dataArray.get(row)).get(col);
            // Date and Time columns may store epoch longs; they are converted on read so the
            // stored row keeps the raw Long.
            if (getColumnClass(column) == Date.class && obj != null && obj.getClass() == Long.class) {
                return ABSUtil.fromLongToDate((Long) obj);
            } else if (getColumnClass(column) == Time.class && obj != null && obj.getClass() == Long.class) {
                return ABSUtil.fromLongToTime((Long) obj);
            } else {
                return obj;
            }
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the value of a column that can be invisible on the table
     *
     * @param row
     * @param column
     * @return
     */
    public Object getValueAtForNotVisibleColumn(int row, int column) {
        try {
            // Uses the model index directly, for both the value and its column class.
            int col = column;
            Object obj = ((ArrayList) dataArray.get(row)).get(col);
            if (columnClasses.get(col) == Date.class && obj != null && obj.getClass() == Long.class) {
                return ABSUtil.fromLongToDate((Long) obj);
            } else if (columnClasses.get(col) == Time.class && obj != null && obj.getClass() == Long.class) {
                return ABSUtil.fromLongToTime((Long) obj);
            } else {
                return obj;
            }
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            return null;
        } catch (Exception ex) {
            System.out.println("Row=" + row + ", column=" + column);
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * @see javax.swing.table.TableModel#setValueAt(java.lang.Object,int,int)
     */
    public void setValueAt(Object aValue, int row, int column) {
        try {
            int col = visibleColumns.get(column).intValue();
            ((ArrayList) dataArray.get(row)).set(col, aValue);
            fireTableCellUpdated(row, column);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int column) {
        try {
            int col = visibleColumns.get(column).intValue();
            return columnNames.get(col).toString();
        } catch (Exception ex) {
            // Falls back to the AbstractTableModel default letters (A, B, C...) when the index is
            // out of range.
            return super.getColumnName(column);
        }
    }

    /* (non-Javadoc)
     * @see obvatia.swing.table.IABSTableModel#getDBColumnName(int)
     */
    public String getDBColumnName(int column) {
        try {
            int col = visibleColumns.get(column).intValue();
            return dbColumnNames.get(col).toString();
        } catch (Exception ex) {
            return null;
        }
    }

    public String getColumnProperty(int column) {
        try {
            return columnProperties.get(visibleColumns.get(column).intValue());
        } catch (Exception ex) {
            return null;
        }
    }

    public int getColumnIndex(String property) {
        try {
            // Returns -1 for an unknown or hidden property.
            return visibleColumns.indexOf(columnProperties.indexOf(property));
        } catch (Exception ex) {
            return -1;
        }
    }

    /* (non-Javadoc)
     * @see obvatia.swing.table.IABSTableModel#getColumnName(java.lang.String)
     */
    public String getColumnName(String fieldProperty) {
        // Searches all columns, including hidden ones.
        int column = columnProperties.indexOf(fieldProperty);
        try {
            return columnNames.get(column).toString();
        } catch (Exception ex) {
            return null;
        }
    }

    public Class getColumnClass(int column) {
        try {
            int col = visibleColumns.get(column).intValue();
            return columnClasses.get(col);
        } catch (Exception ex) {
            return super.getColumnClass(column);
        }
    }

    public void setIdColumn(int idColumn) {
        this.idColumn = idColumn;
    }

    /**
     * void method << adds to dataArray a new row that contains null values
     */
    public void addRow() {
        // Sized by the full model width, hidden columns included.
        ArrayList row = new ArrayList(columnNames.size());
        for (int i = 0; i < columnNames.size(); i++) {
            row.add(null);
        }
        addRow(row);
    }

    /**
     * adds to data array a line containing the values of rowData
     *
     * @param rowData
     */
    public void addRow(ArrayList rowData) {
        // Copies the values so later changes to the caller's list do not alter the stored row.
        ArrayList al = new ArrayList();
        for (Iterator it = rowData.iterator(); it.hasNext();) {
            Object elem = (Object) it.next();
            al.add(elem);
        }
        dataArray.add(al);
        // The new row is always last, so the inserted range is a single index at size - 1.
        fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
    }

    /**
     * adds to data array a line containing the values of rowData
     *
     * @param rowData
     */
    public void addRow(Object[] rowData) {
        ArrayList row = new ArrayList(rowData.length);
        for (int i = 0; i < rowData.length; i++) {
            row.add(rowData[i]);
        }
        addRow(row);
    }

    public void addObject(Object obj) {
        addRow(mapObjectToRow(obj));
    }

    public void addObjects(ArrayList objects) {
        if (objects != null) {
            for (Iterator it = objects.iterator(); it.hasNext();) {
                // Adds without per-row events and fires one data-changed event at the end; a null
                // list does nothing.
                dataArray.add(mapObjectToRow(it.next()));
            }
            fireTableDataChanged();
        }
    }

    public void removeRow(int row) {
        try {
            dataArray.remove(row);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        // The delete event is fired even when the index was invalid and nothing was removed.
        fireTableRowsDeleted(row, row);
    }

    protected void updateRow(int row, ArrayList rowData, boolean fire) {
        dataArray.set(row, rowData);
        if (fire) {
            fireTableRowsUpdated(row, row);
        }
    }

    public void updateRow(int row, ArrayList rowData) {
        updateRow(row, rowData, true);
    }

    public void updateObject(int row, Object obj) {
        updateRow(row, mapObjectToRow(obj));
    }

    public void updateObjectWithoutFire(int row, Object obj) {
        updateRow(row, mapObjectToRow(obj), false);
    }

    @Override
    public void removeAllRows() {
        // Replaces the list instead of clearing it, so a list obtained earlier from getDataArray
        // keeps the old rows.
        dataArray = new ArrayList();
        fireTableDataChanged();
    }

    @Override
    public void populate(Collection objects) {
        // A null collection yields an empty table and also resets the edited flag.
        if (objects == null) {
            setDataArray(new ArrayList());
            return;
        }

        Iterator it = objects.iterator();

        ArrayList allRows = new ArrayList(objects.size());

        while (it.hasNext()) {
            ArrayList al = mapObjectToRow(it.next());
            allRows.add(al);
        }
        setDataArray(allRows);

    }

    /**
     * Subclasses that use addObject, updateObject or populate must override this to turn an object
     * into a row list.
     */
    protected ArrayList mapObjectToRow(Object obj) {
        throw new UnsupportedOperationException("Method mapObjectToRow() not implemented in class " + getClass());
    }

    public Object mapRowToObject(ArrayList data) {
        throw new UnsupportedOperationException("Method mapRowToObject() not implemented in class " + getClass());
    }

    public ITableRowHelper getRowHelper() {
        return null;
    }

    public Object getObjectAt(int row) {
        if (row < 0 || row >= dataArray.size()) {
            return null;
        } else {
            // Returns the stored row list itself; subclasses may hold domain objects instead.
            return ((Object) dataArray.get(row));
        }
    }

    public boolean isAnythingEdited() {
        return isAnythingEdited;
    }

    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {
        return true;
    }

    @Override
    public Object getColumnFooterValue(int columnIndex) {
        return null;
    }

    public ArrayList getObjectList() {
        ArrayList list = new ArrayList();
        for (int i = 0; i < dataArray.size(); i++) {
            list.add(this.getObjectAt(i));
        }
        return list;
    }
}

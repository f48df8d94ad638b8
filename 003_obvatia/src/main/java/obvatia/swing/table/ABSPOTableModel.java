package obvatia.swing.table;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.swing.ABSSettings;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Table model over a list of persistent objects, one object per row. Subclasses give the columns
 * and the values of each object. The same model serves the combo boxes, where a
 * {@link #nullValue} row stands for "nothing chosen".
 */
public abstract class ABSPOTableModel extends AbstractTableModel implements IABSComboBoxModel {

	/** the row object that stands for no value (shown blank) */
	public static final Object nullValue = "";

	/** the objects of the rows */
	protected ArrayList dataArray;
	/** set by editing subclasses when the user changed a cell */
	protected boolean isAnythingEdited = false;
	/** the item chosen when the model serves a combo box */
	private Object selectedItem;
	private final EventListenerList listDataListeners = new EventListenerList();

	public ABSPOTableModel() {
		this(null);
	}

	public ABSPOTableModel(ArrayList objects) {
		dataArray = objects == null ? new ArrayList() : objects;
	}

	public int getRowCount() {
		return dataArray == null ? 0 : dataArray.size();
	}

	public Object getObjectAt(int row) {
		if (row < 0 || row >= getRowCount()) {
			return null;
		}
		return dataArray.get(row);
	}

	public ArrayList getDataArray() {
		return dataArray;
	}

	public void setDataArray(ArrayList dataArray) {
		this.dataArray = dataArray == null ? new ArrayList() : dataArray;
		isAnythingEdited = false;
		fireTableDataChanged();
	}

	public void populate(Collection objects) {
		setDataArray(objects == null ? new ArrayList() : new ArrayList(objects));
	}

	public void addObject(Object obj) throws TableModelConstraintException {
		dataArray.add(obj);
		int row = dataArray.size() - 1;
		fireTableRowsInserted(row, row);
	}

	/**
	 * Adds the objects as rows after the present ones.
	 */
	public void addObjects(ArrayList objects) {
		if (objects == null || objects.isEmpty()) {
			return;
		}
		int first = dataArray.size();
		dataArray.addAll(objects);
		fireTableRowsInserted(first, dataArray.size() - 1);
	}

	public void updateObject(int row, Object obj) throws TableModelConstraintException {
		dataArray.set(row, obj);
		fireTableRowsUpdated(row, row);
	}

	public void updateObjectWithoutFire(int row, Object obj) {
		dataArray.set(row, obj);
	}

	/** Replaces the row's object; with fireEvent the table is told the row changed. */
	public void updateObject(int row, Object obj, boolean fireEvent) {
		updateObjectWithoutFire(row, obj);
		if (fireEvent) {
			fireTableRowsUpdated(row, row);
		}
	}

	public void removeRow(int row) {
		dataArray.remove(row);
		fireTableRowsDeleted(row, row);
	}

	public void removeAllRows() {
		dataArray.clear();
		fireTableDataChanged();
	}

	/**
	 * @return the ID of the row's object, -1 when the row holds no stored object
	 */
	public long getRowID(int row) {
		Object obj = getObjectAt(row);
		return obj instanceof PersistentObject ? ((PersistentObject) obj).getID() : -1;
	}

	/**
	 * @return the model row of the object with this ID, -1 when it is not in the table
	 */
	public int getIndexOf(long id) {
		return getRowIndex(id);
	}

	/**
	 * @return the model row of the object, -1 when it is not in the table
	 */
	public int getIndexOf(Object obj) {
		return dataArray.indexOf(obj);
	}

	/**
	 * @return the model row of the object with this ID, -1 when it is not in the table
	 */
	public int getRowIndex(long id) {
		for (int i = 0; i < getRowCount(); i++) {
			Object obj = getObjectAt(i);
			if (obj instanceof PersistentObject && ((PersistentObject) obj).getID() == id) {
				return i;
			}
		}
		return -1;
	}

	// ----- the model as the list of a combo box

	public int getSize() {
		return getRowCount();
	}

	public Object getElementAt(int index) {
		return getObjectAt(index);
	}

	public Object getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(Object item) {
		if (item == null ? selectedItem != null : !item.equals(selectedItem)) {
			selectedItem = item;
			fireContentsChanged(-1, -1);
		}
	}

	public void addListDataListener(ListDataListener l) {
		listDataListeners.add(ListDataListener.class, l);
	}

	public void removeListDataListener(ListDataListener l) {
		listDataListeners.remove(ListDataListener.class, l);
	}

	private void fireContentsChanged(int index0, int index1) {
		ListDataEvent e = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, index0, index1);
		for (ListDataListener l : listDataListeners.getListeners(ListDataListener.class)) {
			l.contentsChanged(e);
		}
	}

	/**
	 * Tells the combo box listeners too when the rows change.
	 */
	public void fireTableChanged(TableModelEvent e) {
		super.fireTableChanged(e);
		fireContentsChanged(0, Math.max(0, getRowCount() - 1));
	}

	public boolean isAnythingEdited() {
		return isAnythingEdited;
	}

	public String getColumnProperty(int column) {
		return null;
	}

	public String getColumnName(String property) {
		return null;
	}

	/** @return the name a grid's settings store the column under when it has no property: its position, as COLUMN_0 */
	public String getDBColumnName(int column) {
		return "COLUMN_" + column;
	}

	public Object getColumnFooterValue(int column) {
		return null;
	}

	public boolean isColumnSuposeToShow(int column) {
		return true;
	}

	/**
	 * @return the description of the object in the user's language, which the server loads with its code; null without one
	 */
	protected static String descriptionOf(PersistentObjectDesc po) {
		DescriptionObject description = po == null ? null : po.getDescription(ABSSettings.getCurrentLanguage());
		return description == null ? null : description.getDescription();
	}
}

package obvatia.swing.table;

import obvatia.bl.IPOChild;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Table model over the child objects of a parent object (e.g. the lines of a contract). The
 * children are saved together with their parent, so rows are not written at once: a new row is
 * flagged 'I', a changed one 'U', and a removed one 'D' (a removed new row is dropped). The
 * rows shown are the children not flagged 'D'; {@link #getDataArray()} gives them all, flags
 * included. Rules between rows ({@link IABSTableModelConstraint}) are checked when a row is added
 * or changed.
 */
public abstract class ABSPOChildTableModel extends ABSPOTableModel {

	/** every child, deleted ones included */
	protected ArrayList objectList;
	/** for each row shown, the index of its child in objectList */
	protected ArrayList visibleIndexes = new ArrayList();
	protected ArrayList<IABSTableModelConstraint> constraints = new ArrayList<IABSTableModelConstraint>();

	public ABSPOChildTableModel() {
		this(null);
	}

	public ABSPOChildTableModel(ArrayList objectList) {
		super(null);
		this.objectList = objectList == null ? new ArrayList() : objectList;
		updateVisibleRows(false);
	}

	public void addTableModelConstraint(IABSTableModelConstraint constraint) {
		constraints.add(constraint);
	}

	public int getRowCount() {
		return visibleIndexes == null ? 0 : visibleIndexes.size();
	}

	public Object getObjectAt(int row) {
		if (row < 0 || row >= getRowCount()) {
			return null;
		}
		return objectList.get(((Integer) visibleIndexes.get(row)).intValue());
	}

	public Object getValueAt(int row, int col) {
		Object obj = getObjectAt(row);
		return obj == null ? null : getValueAtColumn((IPOChild) obj, col);
	}

	/**
	 * @return the value of the child in the column; a subclass gives either this or getValueAt
	 */
	protected Object getValueAtColumn(IPOChild poChild, int col) {
		return null;
	}

	/**
	 * Shows every child that is not flagged 'D'.
	 */
	public void updateVisibleRows(boolean fireEvent) {
		visibleIndexes = new ArrayList();
		for (int i = 0; i < objectList.size(); i++) {
			Object obj = objectList.get(i);
			if (!(obj instanceof IPOChild) || ((IPOChild) obj).getDbFlag() != 'D') {
				visibleIndexes.add(Integer.valueOf(i));
			}
		}
		if (fireEvent) {
			fireTableDataChanged();
		}
	}

	/**
	 * @return all children with their flags, as the parent object saves them
	 */
	public ArrayList getDataArray() {
		return objectList;
	}

	public void setDataArray(ArrayList dataArray) {
		objectList = dataArray == null ? new ArrayList() : dataArray;
		isAnythingEdited = false;
		updateVisibleRows(true);
	}

	/**
	 * Shows the children; a list given (the parent object's) is kept, so that what is chosen for the parent is in it
	 */
	public void populate(Collection c) {
		setDataArray(c instanceof ArrayList ? (ArrayList) c : c == null ? new ArrayList() : new ArrayList(c));
	}

	/**
	 * Replaces the children by the given ones, in the list shown, and sets the flags that bring the
	 * stored children to them: a new child is flagged 'I', a child that is no longer there 'D'.
	 */
	public void setDataArrayDBSensitive(ArrayList dataArray) {
		ArrayList newList = new ArrayList();
		for (Object old : objectList) {
			if (dataArray.contains(old)) {
				if (old instanceof IPOChild && ((IPOChild) old).getDbFlag() == 'D') {
					((IPOChild) old).setDbFlag('U');
				}
				newList.add(old);
			} else if (old instanceof IPOChild && ((IPOChild) old).getDbFlag() != 'I') {
				((IPOChild) old).setDbFlag('D');
				newList.add(old);
			}
		}
		for (Object obj : dataArray) {
			if (!objectList.contains(obj)) {
				if (obj instanceof IPOChild) {
					((IPOChild) obj).setDbFlag('I');
				}
				newList.add(obj);
			}
		}
		objectList.clear();
		objectList.addAll(newList);
		updateVisibleRows(true);
	}

	/**
	 * Checks every rule between the object and each row shown, except the row it replaces.
	 *
	 * @param withoutRow the row the object replaces, -1 for a new object
	 */
	protected void checkConstraintsOk(Object po, int withoutRow) throws TableModelConstraintException {
		for (IABSTableModelConstraint constraint : constraints) {
			for (int row = 0; row < getRowCount(); row++) {
				if (row != withoutRow && !constraint.check(po, getObjectAt(row))) {
					throw new TableModelConstraintException(constraint.getErrorMessage());
				}
			}
		}
	}

	public void addObject(Object obj) throws TableModelConstraintException {
		checkConstraintsOk(obj, -1);
		if (obj instanceof IPOChild) {
			((IPOChild) obj).setDbFlag('I');
		}
		objectList.add(obj);
		visibleIndexes.add(Integer.valueOf(objectList.size() - 1));
		int row = visibleIndexes.size() - 1;
		fireTableRowsInserted(row, row);
	}

	public void updateObject(int row, Object obj) throws TableModelConstraintException {
		checkConstraintsOk(obj, row);
		updateObjectWithoutFire(row, obj);
		fireTableRowsUpdated(row, row);
	}

	/**
	 * A stored child becomes 'U'; a new one stays 'I'.
	 */
	public void updateObjectWithoutFire(int row, Object obj) {
		int index = ((Integer) visibleIndexes.get(row)).intValue();
		if (obj instanceof IPOChild && ((IPOChild) obj).getDbFlag() != 'I') {
			((IPOChild) obj).setDbFlag('U');
		}
		objectList.set(index, obj);
		isAnythingEdited = true;
	}

	/**
	 * A stored child is flagged 'D' and hidden; a new one is dropped.
	 */
	public void removeRow(int row) {
		int index = ((Integer) visibleIndexes.get(row)).intValue();
		Object obj = objectList.get(index);
		if (obj instanceof IPOChild && ((IPOChild) obj).getDbFlag() != 'I') {
			((IPOChild) obj).setDbFlag('D');
		} else {
			objectList.remove(index);
		}
		updateVisibleRows(false);
		fireTableRowsDeleted(row, row);
	}

	public void removeAllRows() {
		for (int row = getRowCount() - 1; row >= 0; row--) {
			int index = ((Integer) visibleIndexes.get(row)).intValue();
			Object obj = objectList.get(index);
			if (obj instanceof IPOChild && ((IPOChild) obj).getDbFlag() != 'I') {
				((IPOChild) obj).setDbFlag('D');
			} else {
				objectList.remove(index);
			}
		}
		updateVisibleRows(true);
	}

	/**
	 * Swaps the children of two rows shown.
	 */
	public void swapRows(int row1, int row2) {
		int index1 = ((Integer) visibleIndexes.get(row1)).intValue();
		int index2 = ((Integer) visibleIndexes.get(row2)).intValue();
		Object obj = objectList.get(index1);
		objectList.set(index1, objectList.get(index2));
		objectList.set(index2, obj);
		fireTableRowsUpdated(Math.min(row1, row2), Math.max(row1, row2));
	}
}

package obvatia.swing.table;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * A view of another table model: only the rows a subclass accepts
 * ({@link #isObjectValidForThisModel}), in the columns it picks (columnMap holds the source
 * column of each column). Changes of the source rebuild the view.
 */
public abstract class ABSTableMap extends AbstractTableModel implements IABSTableModel, TableModelListener {

	/** the source model */
	protected IABSTableModel model;
	/** the source row of each row */
	protected ArrayList<Integer> rowMap = new ArrayList<Integer>();
	/** the source column of each column */
	protected int[] columnMap;

	public void setModel(IABSTableModel model) {
		if (this.model != null) {
			this.model.removeTableModelListener(this);
		}
		this.model = model;
		model.addTableModelListener(this);
		rebuildRowMap();
	}

	public IABSTableModel getModel() {
		return model;
	}

	/**
	 * @param originalRow the row of the object in the source model
	 * @return whether the source row is shown; all are by default
	 */
	protected boolean isObjectValidForThisModel(Object obj, int originalRow) {
		return true;
	}

	/** takes the rows of the source again */
	public void rebuildRowMap() {
		rowMap = new ArrayList<Integer>();
		if (model == null) {
			return;
		}
		for (int row = 0; row < model.getRowCount(); row++) {
			if (isObjectValidForThisModel(model.getObjectAt(row), row)) {
				rowMap.add(row);
			}
		}
	}

	public void tableChanged(TableModelEvent e) {
		rebuildRowMap();
		fireTableChanged(new TableModelEvent(this));
	}

	private int sourceRow(int row) {
		return rowMap.get(row).intValue();
	}

	public int getRowCount() {
		return rowMap.size();
	}

	public int getColumnCount() {
		return columnMap == null ? 0 : columnMap.length;
	}

	public String getColumnName(int column) {
		return model.getColumnName(columnMap[column]);
	}

	public Class getColumnClass(int column) {
		return model.getColumnClass(columnMap[column]);
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(sourceRow(row), columnMap[column]);
	}

	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(sourceRow(row), columnMap[column]);
	}

	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, sourceRow(row), columnMap[column]);
	}

	public ArrayList getDataArray() {
		ArrayList data = new ArrayList();
		for (int row = 0; row < getRowCount(); row++) {
			data.add(getObjectAt(row));
		}
		return data;
	}

	public void setDataArray(ArrayList dataArray) {
		model.setDataArray(dataArray);
	}

	public Object getObjectAt(int row) {
		return model.getObjectAt(sourceRow(row));
	}

	public void populate(Collection objects) {
		model.populate(objects);
	}

	public void addObject(Object obj) throws TableModelConstraintException {
		model.addObject(obj);
	}

	public void updateObject(int row, Object obj) throws TableModelConstraintException {
		model.updateObject(sourceRow(row), obj);
	}

	public void updateObjectWithoutFire(int row, Object obj) {
		model.updateObjectWithoutFire(sourceRow(row), obj);
	}

	public void removeRow(int row) {
		model.removeRow(sourceRow(row));
	}

	public void removeAllRows() {
		model.removeAllRows();
	}

	public void addObjects(ArrayList objects) {
		model.addObjects(objects);
	}

	public long getRowID(int row) {
		return model.getRowID(sourceRow(row));
	}

	/** @return the row of this map that shows the object with the ID, -1 when none does */
	public int getIndexOf(long id) {
		int sourceRow = model.getIndexOf(id);
		return sourceRow < 0 ? -1 : rowMap.indexOf(Integer.valueOf(sourceRow));
	}

	public boolean isAnythingEdited() {
		return model.isAnythingEdited();
	}

	public String getColumnProperty(int column) {
		return model.getColumnProperty(columnMap[column]);
	}

	public String getColumnName(String property) {
		return model.getColumnName(property);
	}

	public String getDBColumnName(int column) {
		return model.getDBColumnName(columnMap[column]);
	}

	public Object getColumnFooterValue(int column) {
		return model.getColumnFooterValue(columnMap[column]);
	}

	public boolean isColumnSuposeToShow(int column) {
		return model.isColumnSuposeToShow(columnMap[column]);
	}
}

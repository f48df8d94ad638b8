package obvatia.swing.table;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTable;

/**
 * Table whose cells can be merged, as its {@link ISpanTableMap} says: a merged cell takes the
 * place of all the cells it spans. It is painted by a {@link SpanTableUI}.
 */
public class SpanTable extends JTable {

	private static final long serialVersionUID = 1L;

	private ISpanTableMap map;

	public ISpanTableMap getMap() {
		return map;
	}

	public void setMap(ISpanTableMap map) {
		this.map = map;
		revalidate();
		repaint();
	}

	/**
	 * @return the rectangle of the merged cell that the cell belongs to
	 */
	@Override
	public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
		if (map == null || row < 0 || column < 0 || row >= getRowCount() || column >= getColumnCount()) {
			return super.getCellRect(row, column, includeSpacing);
		}
		int firstRow = map.visibleRow(row, column);
		int firstColumn = map.visibleColumn(row, column);
		Rectangle rect = super.getCellRect(firstRow, firstColumn, includeSpacing);
		int rows = map.spanRows(firstRow, firstColumn);
		int columns = map.spanColumns(firstRow, firstColumn);
		for (int i = 1; i < rows && firstRow + i < getRowCount(); i++) {
			rect.height += getRowHeight(firstRow + i);
		}
		for (int i = 1; i < columns && firstColumn + i < getColumnCount(); i++) {
			rect.width += getColumnModel().getColumn(firstColumn + i).getWidth();
		}
		return rect;
	}

	/** @return the first row of the merged cell at the point */
	@Override
	public int rowAtPoint(Point point) {
		int row = super.rowAtPoint(point);
		int column = super.columnAtPoint(point);
		if (map == null || row < 0 || column < 0) {
			return row;
		}
		return map.visibleRow(row, column);
	}

	/** @return the first column of the merged cell at the point */
	@Override
	public int columnAtPoint(Point point) {
		int row = super.rowAtPoint(point);
		int column = super.columnAtPoint(point);
		if (map == null || row < 0 || column < 0) {
			return column;
		}
		return map.visibleColumn(row, column);
	}
}

package obvatia.swing.table;

/**
 * Tells a {@link SpanTable} which cells are merged: a merged cell is shown at its first (top left)
 * cell and covers the rows and columns that it spans from there.
 */
public interface ISpanTableMap {

	/** @return the number of rows the cell spans, 1 for a cell of its own */
	int spanRows(int row, int column);

	/** @return the number of columns the cell spans, 1 for a cell of its own */
	int spanColumns(int row, int column);

	/** @return the row of the cell that shows this one */
	int visibleRow(int row, int column);

	/** @return the column of the cell that shows this one */
	int visibleColumn(int row, int column);
}

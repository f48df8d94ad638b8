package obvatia.scan.multiread.view.table;

import java.awt.Font;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The row height, font and column widths that every multi-read table shares, so the tables of a
 * screen line up and stay readable from a distance.
 */
public class TableDimensionsFactory {

	private static final TableDimensions TABLE_DIMENSIONS = new TableDimensions(32, new Font("Dialog", Font.PLAIN, 16),
			Arrays.asList(220, 110, 110, 110, 110, 110, 110, 110));

	private TableDimensionsFactory() {
	}

	public static TableDimensions getTableDimensions() {
		return TABLE_DIMENSIONS;
	}

	/**
	 * One set of table dimensions.
	 */
	public static class TableDimensions {

		private final int rowHeight;
		private final Font defaultFont;
		private final List<Integer> columnSizes;

		public TableDimensions(int rowHeight, Font defaultFont, List<Integer> columnSizes) {
			this.rowHeight = rowHeight;
			this.defaultFont = defaultFont;
			this.columnSizes = Collections.unmodifiableList(columnSizes);
		}

		public int getRowHeight() {
			return rowHeight;
		}

		public Font getDefaultFont() {
			return defaultFont;
		}

		/** @return the widths of the columns, left to right (at least eight) */
		public List<Integer> getColumnSizes() {
			return columnSizes;
		}
	}
}

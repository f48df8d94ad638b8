/*
 * Paints a span table by walking every row and column, painting only the cells whose map entry
 * points to themselves, each over the full rectangle that SpanTable.getCellRect returns and only
 * where it meets the clip.
 */
package obvatia.swing.table;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;

/**
 * Paints a {@link SpanTable}: every merged cell once, over all the cells it spans, with the grid
 * around it. A table without a map is painted as usual.
 */
public class SpanTableUI extends BasicTableUI {

	@Override
	public void paint(Graphics g, JComponent c) {
		if (!(table instanceof SpanTable) || ((SpanTable) table).getMap() == null) {
			super.paint(g, c);
			return;
		}
		ISpanTableMap map = ((SpanTable) table).getMap();
		Rectangle clip = g.getClipBounds();
		for (int row = 0; row < table.getRowCount(); row++) {
			for (int column = 0; column < table.getColumnCount(); column++) {
				// A covered cell maps to its block's first cell; skipping it paints each merged
				// block once.
				if (map.visibleRow(row, column) != row || map.visibleColumn(row, column) != column) {
					continue;
				}
				Rectangle cell = table.getCellRect(row, column, true);
				if (clip == null || cell.intersects(clip)) {
					paintCell(g, cell, row, column);
				}
			}
		}
		rendererPane.removeAll();
	}

	private void paintCell(Graphics g, Rectangle cell, int row, int column) {
		if (table.getShowHorizontalLines() || table.getShowVerticalLines()) {
			g.setColor(table.getGridColor());
			// The border is drawn one pixel short so its right and bottom edges stay inside the
			// cell; the renderer gets the area inside it.
			g.drawRect(cell.x, cell.y, cell.width - 1, cell.height - 1);
		}
		Component component = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
		rendererPane.paintComponent(g, component, table, cell.x + 1, cell.y + 1, cell.width - 2,
				cell.height - 2, true);
	}
}

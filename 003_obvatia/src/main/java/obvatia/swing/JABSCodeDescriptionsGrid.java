/*
 * Shows two separately filled lists side by side as the two columns of a table in a scroll pane,
 * row by row. Each setter replaces its list and tells the table to read all rows again.
 */
package obvatia.swing;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

/**
 * Grid of the codes of an object beside its descriptions, one line each.
 */
public class JABSCodeDescriptionsGrid extends JPanel {

	private final ArrayList<Object> codes = new ArrayList<Object>();
	private final ArrayList<Object> descriptions = new ArrayList<Object>();
	private final AbstractTableModel model = new AbstractTableModel() {
		public int getRowCount() {
			// The longer list sets the row count: three codes and two descriptions give three
			// rows.
			return Math.max(codes.size(), descriptions.size());
		}

		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int row, int col) {
			ArrayList<Object> list = col == 0 ? codes : descriptions;
			// A row past the end of the shorter list shows an empty cell, e.g. row 2's description
			// above.
			return row < list.size() ? list.get(row) : null;
		}
	};
	private final JABSTable table = new JABSTable(model);

	public JABSCodeDescriptionsGrid() {
		super(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/** Shows the codes; null shows none. */
	public void setAllCodes(Collection allCodes) {
		codes.clear();
		if (allCodes != null) {
			codes.addAll(allCodes);
		}
		// Without this event the table keeps showing the old rows.
		model.fireTableDataChanged();
	}

	/** Shows the descriptions; null shows none. */
	public void setAllDescriptions(Collection allDescriptions) {
		descriptions.clear();
		if (allDescriptions != null) {
			descriptions.addAll(allDescriptions);
		}
		model.fireTableDataChanged();
	}

	public void cancelEditing() {
		if (table.isEditing()) {
			// Drops an open edit instead of storing its value.
			table.getCellEditor().cancelCellEditing();
		}
	}
}

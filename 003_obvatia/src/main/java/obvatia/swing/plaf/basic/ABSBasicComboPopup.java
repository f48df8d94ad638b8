package obvatia.swing.plaf.basic;

import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSTable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.table.TableModel;

/**
 * Popup of an ObvaTia combo box: the items are shown as the rows of a table with all the columns
 * of the combo box model. A click on a row chooses its item.
 */
public class ABSBasicComboPopup extends BasicComboPopup {

	/** built while the popup builds its scroller, so no initializer */
	private JABSTable table;

	public ABSBasicComboPopup(JABSComboBox comboBox) {
		super(comboBox);
	}

	/**
	 * Puts the table instead of the list into the scroller.
	 */
	protected JScrollPane createScroller() {
		table = new JABSTable((TableModel) comboBox.getModel());
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setFocusable(false);
		table.setRequestFocusEnabled(false);
		table.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				int viewRow = table.rowAtPoint(e.getPoint());
				if (viewRow >= 0) {
					comboBox.setSelectedIndex(table.convertViewRowToModelRow(viewRow));
					hide();
				}
			}
		});
		JScrollPane sp = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		sp.setFocusable(false);
		return sp;
	}

	public JABSTable getTable() {
		return table;
	}

	/**
	 * Sets the width of the first column (the code), when the table has columns.
	 */
	public void setFirstColumnWidth(int width) {
		if (table.getColumnModel().getColumnCount() > 0) {
			table.getColumnModel().getColumn(0).setPreferredWidth(width);
		}
	}

	/**
	 * Selects the chosen item's row before the popup shows.
	 */
	public void show() {
		int index = comboBox.getSelectedIndex();
		if (index >= 0 && index < table.getRowCount()) {
			int viewRow = table.convertModelRowToViewRow(index);
			table.setRowSelectionInterval(viewRow, viewRow);
			table.scrollRectToVisible(table.getCellRect(viewRow, 0, true));
		} else {
			table.clearSelection();
		}
		super.show();
	}

	/**
	 * @return the height of the table's header and rows, at most maxRowCount rows
	 */
	protected int getPopupHeightForRowCount(int maxRowCount) {
		int rows = Math.min(Math.max(1, table.getRowCount()), maxRowCount);
		return rows * table.getRowHeight() + table.getTableHeader().getPreferredSize().height + 4;
	}
}

package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * One average purchase price stock value line (read only): the columns of the row selected in the
 * detail table, one labelled field each.
 */
public class JStockValueAvgppDetail extends JABSPresentationObject {
	ABSGridBagPanel grid;

	protected void jbInit() {
		grid = new ABSGridBagPanel();
		setLayout(new BorderLayout());
		add(grid, BorderLayout.NORTH);
	}

	/** The line has no ID of its own, so the values are taken from the selected table row. */
	public PersistentObject load(long id) throws Exception {
		JDataEntryDialog dlg = (JDataEntryDialog) getParentDataEntryForm();
		JABSTable table = dlg.getTablePanel().getTable();
		IABSTableModel model = dlg.getTablePanel().getTableModel();
		int row = table.convertViewRowToModelRow(table.getSelectedRow());
		grid.removeAll();
		for (int col = 0; col < model.getColumnCount(); col++) {
			JABSStringTextField field = new JABSStringTextField();
			Object value = model.getValueAt(row, col);
			field.setText(value == null ? "" : value.toString());
			field.setEnabled(false);
			grid.addComponent(new JLabel(model.getColumnName(col)), col + 1, 1);
			grid.addComponent(field, col + 1, 2);
		}
		grid.revalidate();
		return null;
	}

	protected void mapObjectToScreen(PersistentObject po) {
	}

	protected void mapScreenToObject(PersistentObject po) {
	}
}

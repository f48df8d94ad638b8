/*
 * Table panel listing product rows from ProductsOutscanPoolItemsTableModel, with the shared
 * application font applied to its title and toolbar buttons. It supplies no data entry dialog and
 * does nothing on delete. One column is coloured red or green according to its numeric value.
 */
package obvatia.forms.scan;

import obvatia.models.scan.ProductsOutscanPoolItemsTableModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ProductsOutscanPoolItemsTable extends JABSTablePanel {

	/**
	 * Set by a field initializer, which runs after the superclass constructor, so it is ready for
	 * the constructor body below.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanForm_Res");
	
	public ProductsOutscanPoolItemsTable() {
		super(false, 32);
		setTitle(res.getString("txtProducts"));
		btnShowColumns.setFont(ABSSettings.getABSFont());
		titleLabel.setFont(ABSSettings.getABSFont());
		btnChooseSelectionIcon.setFont(ABSSettings.getABSFont());
		btnChooseSelection.setFont(ABSSettings.getABSFont());
		populate();
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ProductsOutscanPoolItemsTableModel();
	}
	
	@Override
	protected TableColumnModel initTableColumnModel() {
		// Model indexes 3 and 5 get no column, so those values are not shown.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 150));
		tcm.addColumn(new TableColumn(2, 100));
		tcm.addColumn(new TableColumn(4, 100));
		tcm.addColumn(new TableColumn(6, 100));
		tcm.addColumn(new TableColumn(7, 100));
		tcm.addColumn(new TableColumn(8, 100));
		return tcm;
	}

	@Override
	public void deleteRecord(long id) throws Exception {}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return null;
	}
	
	
	@Override
	protected void configureTable() {
		table.setCellRenderer(8, new MyColorCellRenderer());
	}
	
	// inner classes

	private class MyColorCellRenderer extends DefaultTableCellRenderer {

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int col) {
	
			
			// DefaultTableCellRenderer keeps the colour passed to setBackground for unselected
			// cells, so it is set before the super call; selected cells still use the table's
			// selection colour. The renderer is reused for every cell in the column, so a null
			// value resets the background to the table default rather than keeping the previous
			// cell's colour.
			if (value != null) {
				// The value must be an integer in text form, or parseInt throws; 3 gives red,
				// while 0 or -2 gives green.
				int i = Integer.parseInt(value.toString());
				setBackground(i > 0 ? ABSStyleProperties.NEW_RED_COLOR : ABSStyleProperties.NEW_GREEN_COLOR);
			} else {
				setBackground(null);
			}
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			return comp;
		}
	}
}

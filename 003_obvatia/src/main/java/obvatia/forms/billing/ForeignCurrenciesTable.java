/*
 * Abstract base for read-only tables of foreign-currency amounts. It fixes an eight-column layout,
 * disables sorting, offers no edit dialog and ignores deletes. Subclasses provide the table model
 * and data and may extend configureTable.
 */
package obvatia.forms.billing;

import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.util.ABSResourceBundle;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public abstract class ForeignCurrenciesTable extends JABSTablePanel {
	/**
	 * Titles are looked up in the MaintainInvoices_Res bundle.
	 */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");

	public ForeignCurrenciesTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 96);
		this.setTitle(res.getString("titleForeignCurrencies"));
		this.setParentPresentationObject(parentDataEntryForm);
		table.setSortingAllowed(false);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// No dialog is created, so rows cannot be opened for editing.
		return null;
	}

	// column indices and widths
	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Column 0 is 150 wide, columns 1 to 6 are 75 wide and column 7 is 100 wide. Subclass
		// renderers refer to these column indices.
		tcm.addColumn(new TableColumn(0, 150));
		tcm.addColumn(new TableColumn(1, 75));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 75));
		tcm.addColumn(new TableColumn(4, 75));
		tcm.addColumn(new TableColumn(5, 75));
		tcm.addColumn(new TableColumn(6, 75));
		tcm.addColumn(new TableColumn(7, 100));
		
		return tcm;
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		
	}
	
	@Override
	protected void configureTable() {
		// Column 6 always shows six fraction digits. Subclasses that override configureTable must
		// call this method to keep that renderer.
		AmountCellRenderer renderer = new AmountCellRenderer();
		renderer.setFractionDigits(6);
		table.setCellRenderer(6, renderer);
	}


}

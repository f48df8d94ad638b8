/*
 * Lists the rental quantities of one distribution point in a table panel, fetched from the
 * contract manager once setDistributionPoint has set the point. A checkbox in the tool panel
 * passes a 'positive quantity only' filter to RentalQuantitiesTableModel and refreshes the grid.
 * Rows are not deleted here. Opening an existing row shows an InventoryAdjustmentsDialog, and
 * printing adds a header with the customer, department and distribution point.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.DistributionPoint;
import obvatia.models.customer.RentalQuantitiesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * <p>Title: RentalQuantitiesTable</p>
 * <p>Description: RentalQuantitiesTable</p>
 *
 */
public class RentalQuantitiesTable extends JABSTablePanel {
	ABSResourceBundle res;
	/**
	 * Null until setDistributionPoint is called; while it is null, getCollection yields null and
	 * getHeaderForPrint returns null.
	 */
	DistributionPoint dp;
	protected JCheckBox cbOnlyShowRentalQtyPositive;

	/**
	 * Constructor:
	 */
	public RentalQuantitiesTable() {
		super(true, 98);
		// res is assigned only in createAddToolPanel, so that method must have run before this
		// line or getString fails.
		setReportTitle(res.getString("Rental_Quantities"));
	}
/**
 * deleteRecord to delete a record 
 * @param id long
 * @throws Exception
 */
	public void deleteRecord(long id) throws Exception {
// do nothing
	}
	/**
	 * createAddToolPanel adds the checkbox to 'showonly positive quantities'
	 * to the interface
	 */
	protected void createAddToolPanel() {
		res = ABSResourceBundle.getBundle("StandardDelivery_Res");
		addToolPanel = new JPanel();
		cbOnlyShowRentalQtyPositive = new JCheckBox(res.getString("Only_show_0"));
		// The listener is added before setSelected(true) below, so that first change from
		// unselected to selected already pushes the filter into the model and refreshes the grid.
		cbOnlyShowRentalQtyPositive.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				((RentalQuantitiesTableModel) tableModel).setFilterRentalQtyPositive(
					cbOnlyShowRentalQtyPositive.isSelected());
				actionRefreshGrid();
			}
		});

		cbOnlyShowRentalQtyPositive.setSelected(true);

		addToolPanel.add(cbOnlyShowRentalQtyPositive);

	}
	/**
	 * initTableModel
	 * @return IABSTableModel
	 */
	protected IABSTableModel initTableModel() {
		return new RentalQuantitiesTableModel();
	}

	/**
	 * initTableColumnModel
	 * @return TableColumnModel
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 90));
		tcm.addColumn(new TableColumn(2, 120));
		tcm.addColumn(new TableColumn(3, 100));
		tcm.addColumn(new TableColumn(4, 120));
		tcm.addColumn(new TableColumn(5, 100));
		tcm.addColumn(new TableColumn(6, 120));
		// Only model columns 0 to 6 and 13 to 15 are shown; the second argument of each
		// TableColumn is its width in pixels.
		tcm.addColumn(new TableColumn(13, 75));
		tcm.addColumn(new TableColumn(14, 75));
		tcm.addColumn(new TableColumn(15, 75));

		return tcm;
	}

	/**
	 * getCollection returns alle the rental quantities
	 *
	 * @param conditions SelectionCriteria
	 * @throws Exception
	 * @return Collection
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Returns null both when no distribution point is set and when the server call fails; a
		// failure is reported through ExceptionHandler first.
		if (dp != null) {
			try {
				return ProxyAppServer.getInstance().getContractMgr().
					getPLPDCollectionForInventoryTab(conditions, dp.getID());
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * setDistributionPoint
	 * @param dp DistributionPoint
	 */
	public void setDistributionPoint(DistributionPoint dp) {
		this.dp = dp;
	}

	/**
	 * createDataEntryDialog
	 * shows a dialog to correct de rental quantities
	 * 
	 * @return DataEntryFormIC
	 * @throws Exception
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		InventoryAdjustmentsDialog inventoryDlg = new InventoryAdjustmentsDialog(getAccessLevel(),
			tableModel);
		return inventoryDlg;
	}
/**
 * this method checks that a row is selected
 * without a row it not possible to open the dialog to correct the rental quantities 
 */
	protected void openDialogFromExistingRow(int mode) throws Exception {
		// The dialog is created lazily, even when no row turns out to be selected.
		if (dataEntryDialog == null) {
			dataEntryDialog = createDataEntryDialog();
		}
		int row = table.getSelectedRow();
		// getSelectedRow gives -1 when nothing is selected; then only a warning shows and the base
		// dialog is not opened.
		if (row < 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgThere_is_no_row"),res.getString("Warning"),JOptionPane.WARNING_MESSAGE);
			return;
		} else {
			super.openDialogFromExistingRow(mode);
		}
	}

	/**
	 * getHeaderForPrint
	 * @return ArrayList
	 */
	public ArrayList getHeaderForPrint() {
		try {
			ArrayList header = new ArrayList();
			// Each header row is a label, a number and a name, walking from dp to its department
			// and on to that department's customer.
			header.add(new ABSPrintGridHeaderRow(res.getString("Customer"),
												   new Long(dp.getDepartment().getCustomer().
				getNumber()), dp.getDepartment().getCustomer().getName()));
			header.add(new ABSPrintGridHeaderRow(res.getString("Department1"),
												   new Long(dp.getDepartment().getNumber()),
												   dp.getDepartment().getDescription()));
			header.add(new ABSPrintGridHeaderRow(res.getString("Consumption_Point3"),
												   new Long(dp.getDistributionPointNumber()),
												   dp.getDescription()));

			return header;
		} catch (NullPointerException e) {
			return null;
		}
	}
	
}

/*
 * Reuses the filter controls inherited from StockValueAvgPPTable (stockroom combo, all box,
 * selection radio group, customer field, purchase number and search text) and passes them to the
 * FIFO stock value query. The detail dialog shows the selected product's FIFO lines but cannot
 * save them.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockRoom;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

/**
 * The FIFO stock value per product, with the same filters as the average purchase price table;
 * Modify opens the FIFO lines of the selected product.
 */
public class StockValueFifoTable extends StockValueAvgPPTable {

	public StockValueFifoTable(Frame f) {
		super(f);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// No dialog is created while Modify is disabled.
		if (!btnModify.isEnabled())
			return null;
		return new StockroomValueFifoDialog(getAccessLevel(), tableModel);
	}

	/**
	 * Same filter rules as the average purchase price table: 1 product code search, 3 customer,
	 * 4 purchase number; stockroom -1 for all stockrooms.
	 */
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// Returns null without a server call when there is no stockroom and "all" is unchecked, in
		// customer mode without a customer, or in purchase mode without a number.
		if ((cmbStockroom.getSelectedItem() == null && !cbAll.isSelected())
				|| (rbSelect.getSelectedValue() == 3 && srfCustomer.getSelectedCustomer() == null)
				|| (rbSelect.getSelectedValue() == 4 && !txtPurchaseNr.isFilled()))
			return null;
		long stockRoomID = -1;
		// A chosen stockroom wins even when "all" is checked; for example stockroom 12 with "all"
		// checked queries only 12.
		if (cmbStockroom.getSelectedItem() != null)
			stockRoomID = ((StockRoom) cmbStockroom.getSelectedItem()).getID();
		// Customer and purchase number go as 0 unless their own mode is selected.
		long customerID = (rbSelect.getSelectedValue() == 3) ? srfCustomer.getSelectedCustomer().getID() : 0L;
		long purchaseNr = (rbSelect.getSelectedValue() == 4) ? txtPurchaseNr.getValue() : 0L;
		if (rbSelect.getSelectedValue() == 1) {
			if (txtSearchingFor.getText() == null || "".equals(txtSearchingFor.getText().trim()))
				return null;
			// Criteria are created only when null; otherwise the search condition is added to the
			// caller's object.
			if (sc == null)
				sc = new SelectionCriteria();
			sc.addCondition("svfg_product", cmbSearchOption.getSelectedOption(), txtSearchingFor.getText().trim(), 9);
		}
		return ProxyAppServer.getInstance().getStockRoomMgr().getAllStockValueFifoGeneral(stockRoomID, customerID,
				purchaseNr, sc);
	}

	private class StockroomValueFifoDialog extends JDataEntryDialog {

		public StockroomValueFifoDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, false);
			setTitleForm(StockValueFifoTable.this.getTableTitle());
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JStockroomValueFifo();
		}

		public void refreshToolbar(int accessLevel) {
			super.refreshToolbar(accessLevel);
			// Save is hidden again after every toolbar refresh, so the dialog cannot save FIFO
			// lines.
			btnSave.setVisible(false);
		}
	}
}

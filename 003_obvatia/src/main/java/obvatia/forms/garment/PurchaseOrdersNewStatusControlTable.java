/*
 * Lists the new purchase orders (code "10") of one stock room, or of every stock room when
 * advanced purchasing is on, and adds print and send buttons below the grid. populate stores the
 * stock room and reruns the last selection criteria, which go through getCollection. Sending
 * prints first, then hands the selected orders to a background thread whose finish reloads the
 * grid and updates the buttons.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.StockRoom;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The new purchase orders (status 10) of the chosen stock room, to be printed and sent; with
 * advanced purchasing those of every stock room.
 */
public class PurchaseOrdersNewStatusControlTable extends PurchaseOrdersStatusControlTable {

	JABSButton btnPrintPurchaseOrder;
	JABSButton btnSendPurchaseOrder;

	@Override
	protected void jbInit() {
		super.jbInit();
		// runs inside the super constructor, before the bundle field is set
		ABSResourceBundle bundle = ABSResourceBundle.getBundle("PurchaseOrder_Res");
		btnPrintPurchaseOrder = new JABSButton();
		btnPrintPurchaseOrder.setText(bundle.getString("btnPrintPurchaseOrder_Text"));
		btnPrintPurchaseOrder.addActionListener(e -> actionPrintPurchaseOrder(false, false, ACTION_PRINT_PURCHASE_ORDER));
		btnSendPurchaseOrder = new JABSButton();
		btnSendPurchaseOrder.setText(bundle.getString("btnSendPurchaseOrder_Text"));
		btnSendPurchaseOrder.addActionListener(e -> actionSendPurchaseOrder());
		ABSGridBagPanel southPanel = new ABSGridBagPanel();
		southPanel.addComponent(btnPrintPurchaseOrder, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, 0.2, 0.2);
		southPanel.addComponent(btnSendPurchaseOrder, 1, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, 0.2, 0.2);
		add(southPanel, BorderLayout.SOUTH);
	}

	/** Prints the purchase orders that go by a printed document and sends the selected ones. */
	public void actionSendPurchaseOrder() {
		// The print step runs before the selection is read, so it runs even when no row is
		// selected.
		actionPrintPurchaseOrder(true, true, ACTION_SEND_PURCHASE_ORDER);
		ArrayList<PurchaseOrderHeader> orders = new ArrayList<PurchaseOrderHeader>();
		for (int viewRow : table.getSelectedRows()) {
			// Selected rows are view indexes; converting them to model rows keeps the right orders
			// when the grid is sorted.
			orders.add((PurchaseOrderHeader) tableModel.getObjectAt(table.convertViewRowToModelRow(viewRow)));
		}
		if (orders.isEmpty()) {
			return;
		}
		try {
			// The button stays disabled while the thread runs; processFinished calls
			// refreshButtons, which enables it again only if rows are still selected and the
			// access level is 0.
			btnSendPurchaseOrder.setEnabled(false);
			new SendPurchaseOrdersThread(orders, false, true) {
				public void processFinished() {
					actionRefreshGrid();
					refreshButtons();
				}
			}.start();
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("Failed_to_send"));
		}
	}

	@Override
	public void refreshButtons() {
		super.refreshButtons();
		boolean selected = table.getSelectedRowCount() > 0;
		// The buttons are null until jbInit has created them, so an earlier call updates only the
		// inherited buttons.
		if (btnPrintPurchaseOrder != null) {
			btnPrintPurchaseOrder.setEnabled(selected);
			// Sending also needs access level 0, while printing needs only a selection.
			btnSendPurchaseOrder.setEnabled(selected && getAccessLevel() == 0);
		}
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// With no stock room, the grid gets null instead of running a query.
		if (stockroom == null) {
			return null;
		}
		if (sc == null) {
			sc = new SelectionCriteria();
		}
		if (!hasADVANCEDPURCHASING) {
			// Without advanced purchasing, the query is limited to this stock room's ID.
			sc.addConditionWithDeletePrevious("stockRoom", 1, stockroom.getID(), 9);
		}
		sc.addConditionWithDeletePrevious("code", 1, "10", 9);
		return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, PurchaseOrderHeader.class);
	}

	public void populate(StockRoom stockroom) {
		this.stockroom = stockroom;
		// The stock room is stored before the reload because getCollection reads it.
		setParentObject(stockroom);
		super.populateLastSelectionCriteria();
	}
}

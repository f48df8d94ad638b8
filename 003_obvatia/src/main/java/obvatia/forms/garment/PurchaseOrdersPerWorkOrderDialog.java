/*
 * Opens a dialog titled with a work order's number and fills a read-only grid with the purchase
 * order lines the server returns for that work order's ID. The work order is kept in a final field
 * before the layout is built, because both the title and the inner table's query read it.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.WorkOrder;
import obvatia.forms.ABSSimpleDialog;
import obvatia.models.garment.PurchaseOrdersPerWorkOrderTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.Collection;

/**
 * Shows the purchase orders (their lines) that supply one work order.
 */
public class PurchaseOrdersPerWorkOrderDialog extends ABSSimpleDialog
{
	private final WorkOrder wo;
	private PurchaseOrdersPerWorkOrderTable table;

	public PurchaseOrdersPerWorkOrderDialog(Frame frame, WorkOrder wo)
	{
		super(frame);
		// wo must be assigned before jbInit, which reads its number for the title.
		this.wo = wo;
		try
		{
			jbInit();
		} catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		// Rows are loaded only after jbInit has created the table, and the preferred size set
		// there is what pack then works from.
		table.populate();
		pack();
		centerDialog();
	}

	@Override
	public void jbInit() throws Exception
	{
		super.jbInit();
		ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
		setTitleDialog(res.getString("titlePurchaseOrdersPerWorkOrder") + " " + wo.getWorkOrderNumber());
		table = new PurchaseOrdersPerWorkOrderTable();
		table.setPreferredSize(new Dimension(800, 300));
		getContentPane().add(table, BorderLayout.CENTER);
	}

	/** Read-only list of the purchase order lines of the work order. */
	class PurchaseOrdersPerWorkOrderTable extends JABSTablePanel
	{
		PurchaseOrdersPerWorkOrderTable()
		{
			super(false, 0);
		}

		protected IABSTableModel initTableModel()
		{
			return new PurchaseOrdersPerWorkOrderTableModel();
		}

		public Collection getCollection(SelectionCriteria sc) throws Exception
		{
			// The selection criteria are ignored; the rows depend only on the work order's ID.
			return ProxyAppServer.getInstance().getGarmentMgr().getPurchaseOrderLinesForWorkOrder(wo.getID());
		}

		/**
		 * Left empty, so this grid never deletes anything.
		 */
		public void deleteRecord(long id) throws Exception
		{
		}
	}
}

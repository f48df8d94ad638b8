/*
 * Lists the lines of the work order that is the panel's parent object. On refresh it reloads that
 * order from the garment manager, and it deletes lines on the server by ID. The inner dialog
 * chooses the line screen from the parent form and the order's origin, and setModifyAllow turns
 * line changes off and adjusts the toolbar.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.models.garment.WorkOrderLinesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Child table of the lines of one work order. The line screen depends on the order: sales order
 * lines, credit note lines (origin 7), sales note lines (origin 6) or plain work order lines.
 */
public class WorkOrderLinesTable extends JABSTablePanel
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");

	/** 0: lines may be changed; 1: the line screens run in their restricted sales note mode */
	private int enableForSalesMode;

	public WorkOrderLinesTable(JABSPresentationObject parentDataEntryForm)
	{
		super(false, 39);
		setTitle(res.getString("titleOrdered_Items"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm);
		((WorkOrderLinesTableModel) tableModel).setParentPanel(this);
	}

	/**
	 * Returns 0 or 1, as set by setModifyAllow; isEnableForSales gives the same answer as a
	 * boolean.
	 */
	public int isEnableForSalesMode()
	{
		return enableForSalesMode;
	}

	public boolean isEnableForSales()
	{
		return enableForSalesMode == 0;
	}

	/** An order that may not be changed keeps its lines read-only. */
	public void setModifyAllow(boolean allow)
	{
		// allow false gives mode 1 and passes true to adjustToolbarButtons.
		enableForSalesMode = allow ? 0 : 1;
		adjustToolbarButtons(!allow);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return new WorkOrderLineDialog(getAccessLevel(), tableModel);
	}

	public void deleteRecord(long id) throws Exception
	{
		// Removes the line on the server at once, by ID.
		ProxyAppServer.getInstance().getGarmentMgr().genericDelete(id, WorkOrderLine.class);
	}

	protected IABSTableModel initTableModel()
	{
		return new WorkOrderLinesTableModel();
	}

	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Each pair is a model column index and a width. The view order differs from the model
		// order; for example, model column 3 shows second and column 18 comes after 9.
		int[][] cols = { { 0, 90 }, { 3, 150 }, { 1, 60 }, { 4, 60 }, { 6, 50 }, { 8, 60 }, { 9, 60 }, { 18, 60 }, { 12, 60 }, { 14, 90 } };
		for (int[] c : cols)
			tcm.addColumn(new TableColumn(c[0], c[1]));
		return tcm;
	}

	public void actionRefreshGrid()
	{
		// actionsBeforeRefresh can cancel the refresh, in which case actionsAfterRefresh is
		// skipped as well.
		if (!actionsBeforeRefresh())
			return;
		WorkOrder wo = (WorkOrder) getParentObject();
		// An order with an ID of 0 or less shows its in-memory lines, while a saved one is
		// reloaded so that server-side changes appear. If the reload fails, the error is reported
		// and the parent object's current lines are shown.
		if (wo != null && wo.getID() > 0)
		{
			try
			{
				wo = (WorkOrder) ProxyAppServer.getInstance().getGarmentMgr().getWorkOrder(wo.getID());
			} catch (Exception e)
			{
				obvatia.util.ExceptionHandler.handle(e);
			}
		}
		populate(wo == null ? null : wo.getAllWorkOrderLines());
		actionsAfterRefresh();
	}

	/**
	 * A null list becomes an empty one, so a missing order clears the grid.
	 */
	public void populate(ArrayList data)
	{
		((ABSPOChildTableModel) tableModel).populate(data == null ? new ArrayList() : data);
	}

	/**
	 * Rows come from actionRefreshGrid, not from selection criteria.
	 */
	public Collection getCollection(SelectionCriteria sc) throws Exception
	{
		return null;
	}

	public class WorkOrderLineDialog extends JDataEntryDialog
	{
		public WorkOrderLineDialog(int accessLevel, IABSTableModel myModel) throws Exception
		{
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleDOrder_Form_Line"));
		}

		protected JABSPresentationObject createPresentationObject()
		{
			// A sales order parent form takes precedence over the origin, and the origin is read
			// only when the parent object is set.
			WorkOrder wo = (WorkOrder) WorkOrderLinesTable.this.getParentObject();
			if (WorkOrderLinesTable.this.getParentPresentationObject() instanceof JSalesOrder)
				return new JSalesOrderLine();
			if (wo != null && wo.getOrigin() == 7)
				return new JWorkOrderLineCreditNote();
			if (wo != null && wo.getOrigin() == 6)
				return new JWorkOrderLineSales();
			return new JWorkOrderLine();
		}
	}
}

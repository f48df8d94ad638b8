/*
 * Loads a work order chosen in a search field and, before a record change, offers to mark it
 * completed when all its lines are done. createPresentationObject builds the presentation, limits
 * the search field with criteria, and routes the field's action to actionEnterPressed.
 * actionEnterPressed reloads the chosen order from the server by ID. canChangeRecord calls
 * checkCompletedLines, which reads the lines from the presentation's lines table and asks the
 * garment manager to update the status.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class MountingOrderForm extends JDataEntryPanel
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");
	/**
	 * Set in createPresentationObject; several methods here use it without a null check.
	 */
	JMountingOrder presentation;

	public MountingOrderForm(Frame f)
	{
		this(0, f);
	}

	public MountingOrderForm(int accessType, Frame f)
	{
		super(accessType, f, "", 2);
		setTitle(this.res.getString("titleMountingOrder"));
	}

	public void firstModifiableFieldGetFocus()
	{
		presentation.txtCustomerReference.grabFocus();
	}

	public PersistentObject getParentObject()
	{
		return null;
	}

	public void firstKeyFieldGetFocus()
	{
		if (presentation != null)
		{
			presentation.srfWorkOrder.grabFocus();
		}
	}

	public boolean actionOpen(int mode, JABSTable table, PersistentObject object)
	{
		return false;
	}

	public void actionModify()
	{
		super.actionModify();
	}

	protected void actionEnterPressed()
	{
		// Loading happens only when the presentation is in mode 3; in other modes Enter does
		// nothing.
		if (presentation.getMode() != 3)
		{
			return;
		}
		try
		{
			WorkOrder wo = (WorkOrder)presentation.srfWorkOrder.getPersistentObject();
			if (wo == null)
			{
				return;
			}

			// The object from the search field is replaced by the server's copy, fetched by its
			// ID.
			wo = (WorkOrder)ProxyAppServer.getInstance().getGarmentMgr().getWorkOrder(wo.getID());
			if (wo != null)
			{
				presentation.setCurrentObject(wo);
				actionAfterLoad();
			}
			else
			{
				// When the server returns nothing, the form falls back to a blank order with
				// default values and the modifying buttons disabled.
				presentation.setCurrentObject(new WorkOrder());
				presentation.fillDefaultValues();
				disableModifyingButtons();
				return;
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e, this.res.getString("msgMountingOrder_not_found_"), true);
			presentation.fillDefaultValues();
			return;
		}
	}

	public void enableKeyFields()
	{
		if (presentation != null)
		{
			presentation.srfWorkOrder.setEnabled(true);
		}
	}

	protected JABSPresentationObject createPresentationObject()
	{
		presentation = new JMountingOrder();
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("origin",4,10L,9);
		sc.addCondition("origin",5,11L,9);
		sc.addCondition("code",2,"05",9);
		// The criteria are added to the field's search, so only work orders matching them can be
		// picked.
		presentation.getWorkOrderSearchField().setAdditionalSelectionCriteria(sc);
		presentation.setParentPresentationObject(this);
		presentation.srfWorkOrder.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				actionEnterPressed();
			}
		});
		return presentation;
	}

	protected PersistentObject getPersistentObject()
	{
		return null;
	}

	public void enableAllFields()
	{
		super.enableAllFields();
		presentation.setEnabled(true);
	}

	protected boolean canChangeRecord()
	{
		boolean ret = super.canChangeRecord();
		// A refusal from the base class is final. The completion check runs only when the base
		// allows the change, and any exception it throws is shown in a dialog and blocks the
		// change.
		if (!ret)
		{
			return false;
		}
		WorkOrder wo = (WorkOrder)presentation.getCurrentObject();
		try
		{
			checkCompletedLines(wo);
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithDialog(e, this.res.getString("msgWork_Order_cannot_be"));
			return false;
		}
		return true;
	}

	public void checkCompletedLines(WorkOrder wo) throws Exception
	{
		// No prompt appears for a null order, an order without a status, status code 40 or 30, or
		// an order with no lines.
		if ((wo == null) || (wo.getStatus() == null))
		{
			return;
		}
		if (wo.getStatus().getCode().equals("40"))
		{
			return;
		}
		if (wo.getStatus().getCode().equals("30"))
		{
			return;
		}
		// Origin 7 switches the test to the credit quantities.
		boolean credit = wo.getOrigin() == 7;

		ArrayList lines = presentation.linesTable.getTableModel().getDataArray();
		if ((lines == null) || (lines.size() == 0))
		{
			return;
		}
		Iterator it = lines.iterator();
		boolean allCompleted = true;
		while ((it.hasNext()) && (allCompleted))
		{
			WorkOrderLine wol = (WorkOrderLine)it.next();
			if (!credit)
			{
				// A normal line is done when ordered <= filled + cancelled: ordered 10, filled 7
				// and cancelled 3 is done, while filled 7 and cancelled 2 is not. The loop stops
				// at the first line that is not done.
				if (wol.getQuantityOrdered() > wol.getQuantityFilled() + wol.getQuantityCancelled())
				{
					allCompleted = false;
					continue;
				}
			}
			else if (wol.getQuantityToBeCredited() != wol.getQuantityReturned())
			{
				// A credit line is done only when the quantity to be credited exactly equals the
				// quantity returned.
				allCompleted = false;
			}
		}
		if (allCompleted)
		{
			// Option type 0 is a yes/no dialog, and a result of 0 means yes.
			int op = JOptionPane.showConfirmDialog(this, this.res.getString("msgAllLinesCompleted"), this.res.getString("Question"), 0);

			if (op == 0)
			{
				// A second confirmation is asked only when the order has substitutes; declining it
				// leaves the status unchanged.
				boolean hasSubstitutes = ProxyAppServer.getInstance().getGarmentMgr().hasWorkOrderSubstitutes(wo.getID());
				if ((hasSubstitutes) && (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, this.res.getString("msgCompletingThisWorkOrder"), this.res.getString("msgConfirmation"), 0)))
				{
					return;
				}
				ProxyAppServer.getInstance().getGarmentMgr().updateWorkOrderStatusToCompleted(wo.getID());
			}
		}
	}
}

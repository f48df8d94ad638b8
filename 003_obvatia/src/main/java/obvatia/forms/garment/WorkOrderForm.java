/*
 * Edits garment work orders on a data entry panel: Enter in the order search field loads the order
 * from the garment manager, and the form then sets which toolbar buttons apply. The order's status
 * code gates the actions: completed "30" and cancelled "40" orders cannot be modified or deleted.
 * Before the user leaves an open order, the form checks the lines on screen and can mark the order
 * completed on the server. setWizzardDates starts a new order from route data and locks the
 * routing fields. The toolbar adds a split-sales-note button and an F8 delivery-notes button,
 * whose visibility and enabling depend on hasTrade and the current order.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Status;
import obvatia.bl.delivery.Truck;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.Employee;
import obvatia.forms.scan.GenerateDeliveryNotesAction;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

public class WorkOrderForm extends JDataEntryPanel
{
	transient ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");

	JWorkOrder presentation;
	JABSButton splitBtn;
	Frame f;
	JABSTablePanel tablePanel;
	
	private JABSButton btnGenerateDeliveryNotes;
	private GenerateDeliveryNotesAction generateDeliveryNotesAction;
	/**
	 * Set once in initToolBar from the TRADE module check. It stays false if that check fails, and
	 * then the delivery-notes button is never shown by setGenerateDeliveryNotesBtnVisible().
	 */
	private boolean hasTrade;

	/**
	 * Set to the ID of the order picked in the search field each time Enter loads one, before the
	 * order is re-read from the server.
	 */
	private long prevWOID = -1;
	/**
	 * Kept in a field so destroyInstance can detach the same listener instance from the search
	 * field.
	 */
	private ActionListener workOrderSearchFieldActionListener;

	public WorkOrderForm(Frame f)
	{
		// Delegates with access type 0.
		this(0, f);
	}

	public WorkOrderForm(int accessType, Frame f)
	{
		super(accessType, f, "", 11);
		setTitle(res.getString("titleWorkOrder"));
	}

	public void firstModifiableFieldGetFocus()
	{
		if ((presentation != null) && (presentation.txtCustomerReference != null))
		{
			presentation.txtCustomerReference.grabFocus();
		}
	}

	public PersistentObject getParentObject()
	{
		return null;
	}

	public void firstKeyFieldGetFocus()
	{
		if (presentation != null)
			presentation.srfWorkOrder.grabFocus();
	}

	public boolean actionOpen(int row, JABSTable table, PersistentObject persistentObject)
	{
		return false;
	}

	public void actionModify()
	{
		super.actionModify();
	}

	/** Called from the search field when Enter is pressed.
	 */
	protected void actionEnterPressed()
	{

		// Enter is ignored unless the presentation is in mode 3.
		if (presentation.getMode() != 3)
			return;

		try
		{

			// The search field's object only supplies the ID. The order is read again from the
			// garment manager so the form shows the server's current state and lines.
			WorkOrder wo = (WorkOrder) presentation.srfWorkOrder.getPersistentObject();
			if (wo == null)
			{
				// An empty search field clears the form instead of loading anything.
				presentation.clearAllFields();
				return;
			}
			this.prevWOID = wo.getID();
			wo = (WorkOrder) ProxyAppServer.getInstance().getGarmentMgr().getWorkOrder(wo.getID());
			if (wo != null)
			{
				Status statusCompleted = null;
				Status statusCancelled = null;
				try
				{
					statusCompleted = (Status) ProxyAppServer.getInstance().getDeliveryMgr().getStatus("WO", "30");
					statusCancelled = (Status) ProxyAppServer.getInstance().getDeliveryMgr().getStatus("WO", "40");
				} catch (Exception e)
				{
					ExceptionHandler.handleWithLogOnly(e, "Error at retrieving status: " + e.getMessage());
				}

				presentation.setCurrentObject(wo);

				// Another workstation holds the order, so it stays read-only here: Modify and line
				// editing are off, but Add and Duplicate remain usable. actionAfterLoad is skipped
				// in this case.
				if (JWorkOrder.isWorkOrderProcessByOtherWorkStation(wo))
				{
					btnModify.setEnabled(false);
					btnAdd.setEnabled(true);
					btnDuplicate.setEnabled(true);
					presentation.linesTable.setModifyAllow(false);
				}
				else
				{
					actionAfterLoad();
				}

				// Orders that are not in the completed ("30") or cancelled ("40") status keep the
				// buttons set so far. Closed ones always lose Modify, even after
				// actionAfterLoad.
				if (!"30".equals(wo.getStatus().getCode()) && !"40".equals(wo.getStatus().getCode()))
					return;
				btnModify.setEnabled(false);

			}
			else
			{
				// The server returned no order for the ID, so a blank order with default values is
				// shown and the modifying buttons are disabled.
				presentation.setCurrentObject(new WorkOrder());
				presentation.fillDefaultValues();
				disableModifyingButtons();
			}
		} catch (Exception e)
		{
			// Any failure while loading reports "not found" and resets the form to defaults.
			ExceptionHandler.handle(e, res.getString("msgWorkOrder_not_found_"), true);
			presentation.fillDefaultValues();
		}
	}

	public void enableKeyFields()
	{
		if (presentation != null)
			presentation.srfWorkOrder.setEnabled(true);
	}

	/**
	 * Creates and sets presentation object (JWorkOrder)
	 * @return an instance of JWorkOrder
	 */
	protected JABSPresentationObject createPresentationObject()
	{
		presentation = new JWorkOrder(4);

		SelectionCriteria sc = new SelectionCriteria();
		// Two conditions on "origin" restrict which orders the search field offers.
		sc.addCondition("origin", 2, Long.valueOf(10L), 9);
		sc.addCondition("origin", 2, Long.valueOf(11L), 9);

		presentation.srfWorkOrder.setAdditionalSelectionCriteria(sc);

		presentation.setParentPresentationObject(this);
		// Wires Enter in the work order search field to actionEnterPressed(), which is the only
		// loading path shown here.
		workOrderSearchFieldActionListener = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionEnterPressed();
			}
		};
		presentation.srfWorkOrder.addActionListener(workOrderSearchFieldActionListener);

		return presentation;
	}

	@Override
	public void destroyInstance()
	{
		// Detaches the listener before the base teardown so the search field no longer calls back
		// into this destroyed form.
		if (workOrderSearchFieldActionListener != null && presentation != null && presentation.srfWorkOrder != null)
		{
			presentation.srfWorkOrder.removeActionListener(workOrderSearchFieldActionListener);
		}

		super.destroyInstance();
	}
	
	protected PersistentObject getPersistentObject()
	{
		return null;
	}

	public void enableAllFields()
	{
		super.enableAllFields();
		if (presentation != null)
		{
			presentation.setEnabled(true);
		}
	}

	public boolean actionDelete()
	{

		// Completed or cancelled orders cannot be deleted. This expects the current object and its
		// status to be set.
		if (((WorkOrder) presentation.getCurrentObject()).getStatus().getCode().equals("40")
				|| ((WorkOrder) presentation.getCurrentObject()).getStatus().getCode().equals("30"))
		{

			JOptionPane.showMessageDialog(this, res.getString("msgCannotDelete"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return super.actionDelete();
	}

	public boolean actionDuplicate()
	{

		// The work order type check is skipped for sales order presentations. Other orders of type
		// 1 cannot be duplicated. After duplicating, Save is enabled so the copy can be stored
		// immediately.
		if (presentation != null && !(presentation instanceof JSalesOrder))
			
			if ((((WorkOrder) presentation.getCurrentObject()).getWorkOrderType() == 1))
			{
				JOptionPane.showMessageDialog(this, res.getString("msgYou_cannot_duplicate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		super.actionDuplicate();
		btnSave.setEnabled(true);
		return true;
	}

	protected boolean canChangeRecord()
	{

		// The base check runs first. A refusal there skips the completion check entirely.
		boolean ret = super.canChangeRecord();

		if (!ret)
			return false;

		// SalesOrderForm subclasses skip the completion prompt. For other forms, an exception from
		// checkCompletedLines blocks the record change.
		if ((this != null) && !(this instanceof SalesOrderForm))
		{
			WorkOrder wo = (WorkOrder) presentation.getCurrentObject();

			try
			{
				checkCompletedLines(wo);
			} catch (Exception e)
			{
				ExceptionHandler.handleWithDialog(e, res.getString("msgWork_Order_cannot_be"));
				return false;
			}
		}

		return true;
	}

	public void checkCompletedLines(WorkOrder wo) throws Exception
	{

		// A missing order or status, or an already closed order, needs no prompt.
		if (wo == null || wo.getStatus() == null)
			return;

		if (wo.getStatus().getCode().equals("40")
				|| wo.getStatus().getCode().equals("30"))
		{
			return;
		}

		// Origin 7 orders are checked by credit quantities. Other orders are checked by fill
		// quantities.
		final boolean credit = (wo.getOrigin() == 7);
		// The lines come from the table model, so on-screen edits that are not yet saved count.
		ArrayList lines = presentation.linesTable.getTableModel().getDataArray();

		if (lines == null || lines.isEmpty())
			return;
		Iterator it = lines.iterator();
		boolean allCompleted = true;

		// The loop stops at the first open line. Example: ordered 10, filled 7, cancelled 3 gives
		// 10 > 10, false, so the line counts as done; with filled 6, 10 > 9 makes it open and ends
		// the loop. A credit line is done only when the to-be-credited quantity equals the
		// returned quantity.
		while (it.hasNext() && allCompleted)
		{
			WorkOrderLine wol = (WorkOrderLine) it.next();
			if (!credit)
			{
				if (wol.getQuantityOrdered() > (wol.getQuantityFilled() + wol.getQuantityCancelled()))
				{
					allCompleted = false;
				}
			}
			else
			{
				if (wol.getQuantityToBeCredited() != wol.getQuantityReturned())
				{
					allCompleted = false;
				}
			}
		}

		if (allCompleted)
		{

			// With every line done, the user confirms completion. If the order has substitutes, a
			// second confirmation is asked, and declining either prompt leaves the status
			// unchanged.
			int op = JOptionPane.showConfirmDialog(this, res.getString("msgAllLinesCompleted"), res.getString("Question"),
					JOptionPane.YES_NO_OPTION);
			if (op == JOptionPane.YES_OPTION)
			{

				boolean hasSubstitutes = ProxyAppServer.getInstance().getGarmentMgr().hasWorkOrderSubstitutes(wo.getID());

				if (hasSubstitutes)
				{
					if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res
							.getString("msgCompletingThisWorkOrder"), res.getString("msgConfirmation"), JOptionPane.YES_NO_OPTION))
						return;
				}
				ProxyAppServer.getInstance().getGarmentMgr().updateWorkOrderStatusToCompleted(wo.getID());
			}
		}
	}

	/**
	 * Adds a new work order and fills in the routing data.
	 * @param rc			RouteControl
	 * @param cust 			Customer
	 * @param dp 			DeliveryPoint
	 * @param dsp 			DistributionPoint
	 * @param driveDate 	Date
	 * @param truck 		Truck
	 * @param driver 		Employee
	 * @param reasonc		ReasonCode
	 * @param stop 			Stop
	 */
	public void setWizzardDates(RouteControl rc, Customer cust, DeliveryPoint dp, DistributionPoint dsp, Date driveDate, Truck truck, Employee driver, ReasonCode reasonc, Stop stop)
	{
		//this action should implicitly call the action of adding a record
		actionAdd();

		// Resolves the customer through the search field by its number, so the field holds its own
		// instance, which is used for the rest of the method.
		cust = (Customer) presentation.srfCustomer.getPersistentObjectForCode(String.valueOf(cust.getNumber()));
		presentation.srfCustomer.setPersistentObject(cust);
		presentation.srfCustomer.setEnabled(false);
		presentation.cmbStockRoom.refreshCurrentBU();

		try
		{
			// The stock room is chosen in this order: the truck's stock room, else the customer's
			// ordering stock room, else a free choice. The first two cases lock the combo. On
			// error, a dialog is shown and the combo is left editable.
			Customer custTemp = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getInfoCustomerForWorkOrder(cust);
			if (truck.getStockRoom() != null)
			{
				presentation.cmbStockRoom.setSelectedItem(truck.getStockRoom());
				presentation.cmbStockRoom.setEnabled(false);
			}
			else
			{
				if (custTemp.getOrderingStockRoom() != null)
				{
					presentation.cmbStockRoom.setSelectedItem(custTemp.getOrderingStockRoom());
					presentation.cmbStockRoom.setEnabled(false);
				}
				else
				{
					presentation.cmbStockRoom.refreshCurrentBU();
					presentation.cmbStockRoom.setEnabled(true);
				}
			}
		} catch (Exception e)
		{
			ExceptionHandler.handleWithDialog(e, res.getString("msgWork_Order_cannot_be"));
			presentation.cmbStockRoom.setEnabled(true);
		}

		// The delivery date is fixed to the drive date.
		presentation.dfDeliveryDate.setDate(driveDate);
		presentation.dfDeliveryDate.setEnabled(false);

		// The department list is loaded for the customer before the distribution point's
		// department is selected in it.
		presentation.cmbDepartment.refresh(cust.getID(), false);
		presentation.cmbDepartment.setSelectedItem(dsp.getDepartment());
		presentation.cmbDepartment.setEnabled(false);

		presentation.cmbDistributionPoint.refresh(dsp);
		presentation.cmbDistributionPoint.setEnabled(false);
		presentation.srfConsumptionPoint.setCustomer(cust);
		presentation.srfConsumptionPoint.setDepartment(dsp.getDepartment());
		presentation.srfConsumptionPoint.setPersistentObject(dsp);

		// The combo is refreshed from the route control's route and its first entry is selected.
		// The reason code combo below is filled the same way from reasonc.
		presentation.cmbRoute.refresh(rc.getRoute());
		presentation.cmbRoute.setSelectedIndex(0);
		presentation.cmbRoute.setEnabled(false);

		presentation.cmbReasonCode.refresh(reasonc);
		presentation.cmbReasonCode.setSelectedIndex(0);
		presentation.cmbReasonCode.setEnabled(false);

		// also fill DriverSales, RouteControl, Truck, Stop in current WO object
		WorkOrder wo = (WorkOrder) presentation.getCurrentObject();
		wo.setDriverSales(true);
		wo.setRouteControl(rc);
		wo.setStop(stop);
		wo.setTruck(truck);
		wo.setDriverEmployee(driver);
		if (cust != null)
			wo.setCustomer(cust);

		presentation.setCBDirectInvoiceEnabledSelected();
	}

	protected void initToolBar()
	{
		super.initToolBar();

		ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");
		splitBtn = new JABSButton();
		splitBtn.setText(res.getString("lblSplitSalesNote"));
		// set border without space between icon and text
		Border emptyBorder = BorderFactory.createEmptyBorder(4, 2, 3, 4);
		splitBtn.setBorder(emptyBorder);
		splitBtn.setWithinToolBar(true);
		splitBtn.setTABTraverseable(false);
		splitBtn.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Copy.gif"));
		splitBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionSplitSalesNote();
			}
		});
		toolBar.add(splitBtn, BorderLayout.EAST);
		// Hidden until a caller uses setSplitButtonVisible().
		splitBtn.setVisible(false);

		// Starts disabled and hidden. The setGenerateDeliveryNotesBtn* methods decide both states
		// later.
		btnGenerateDeliveryNotes = new JABSButton(true);
		btnGenerateDeliveryNotes.setText("F8 " + res.getString("btnGenerateDeliveryNotes"));
		btnGenerateDeliveryNotes.setABSText();
		btnGenerateDeliveryNotes.setToolTipText("F8 " + res.getString("btnGenerateDeliveryNotes"));
		btnGenerateDeliveryNotes.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printinvoice.gif"));
		btnGenerateDeliveryNotes.setEnabled(false);
		btnGenerateDeliveryNotes.setWithinToolBar(true);
		btnGenerateDeliveryNotes.setTABTraverseable(false);
		btnGenerateDeliveryNotes.setVisible(false);
		// The action works on whatever order the presentation currently shows, and does nothing if
		// there is no presentation.
		this.generateDeliveryNotesAction = new GenerateDeliveryNotesAction(getParentFrame())
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (WorkOrderForm.this.getPresentationObject() != null)
				{
					generateDeliveryNotes((WorkOrder) WorkOrderForm.this.getPresentationObject().getCurrentObject());
				}
			}
		};
		// The third argument of getKeyStroke makes F8 fire on key release.
		JABSTablePanel.linkActionToButton(this.generateDeliveryNotesAction, this.btnGenerateDeliveryNotes, KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true));

		try
		{
			// The check uses the plant of the current business unit. A failure is only logged.
			hasTrade = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"TRADE");
		} catch (Exception ex)
		{
			ExceptionHandler.handleWithLogOnly(ex, "Fail to check TRADE module!");
		}

		toolBar.add(btnGenerateDeliveryNotes, BorderLayout.EAST);
	}

	public void setSplitButtonVisible(boolean visible)
	{
		splitBtn.setVisible(visible);
	}

	public void setSplitButtonEnabled(boolean enabled)
	{
		splitBtn.setEnabled(enabled);
	}

	public void setGenerateDeliveryNotesBtnEnabled()
	{
		if (getPresentationObject() == null)
		{
			this.btnGenerateDeliveryNotes.setEnabled(false);
			return;
		}

		WorkOrder wo = (WorkOrder) getPresentationObject().getCurrentObject();
		if (wo == null)
		{
			this.btnGenerateDeliveryNotes.setEnabled(false);
			return;
		}

		// && binds tighter than ||, so existing sales history enables the button in any mode.
		// Delivery scans count only when the mode is not 1. Example: mode 1 with scans and no
		// history gives false; history alone gives true.
		this.btnGenerateDeliveryNotes.setEnabled((getMode() != 1) && this.generateDeliveryNotesAction.existsDeliveryScans(wo.getID())
												|| this.generateDeliveryNotesAction.existsGarmentSalesHistory(wo.getID()));
	}


	public void setGenerateDeliveryNotesBtnVisible()
	{
		if (getPresentationObject() == null)
		{
			this.btnGenerateDeliveryNotes.setVisible(false);
			return;
		}

		WorkOrder wo = (WorkOrder) getPresentationObject().getCurrentObject();
		if (wo == null)
		{
			this.btnGenerateDeliveryNotes.setVisible(false);
			return;
		}

		// A missing status makes all three status flags false, so it does not hide the button.
		boolean isWoStatusWaitingForApproval = wo.getStatus() != null && "05".equals(wo.getStatus().getCode()) && "WO".equals(wo.getStatus().getStatusType());
		boolean isWoStatusCancelled = wo.getStatus() != null && "40".equals(wo.getStatus().getCode()) && "WO".equals(wo.getStatus().getStatusType());
		boolean isWoStatusNew = wo.getStatus() != null && "10".equals(wo.getStatus().getCode()) && "WO".equals(wo.getStatus().getStatusType());
		boolean isSalesWo = wo.getOrigin() == 6 && !wo.isDriverSales();
		
		// The button is visible only with TRADE, a status other than "05", "40" or "10" of type
		// "WO", and either origin 6 without driver sales or origin 7.
		this.btnGenerateDeliveryNotes.setVisible(hasTrade && !isWoStatusWaitingForApproval && !isWoStatusCancelled && !isWoStatusNew && (isSalesWo || wo.getOrigin() == 7));
	}

	public void actionSplitSalesNote()

	{
		// Captured before the dialog opens. After the split, the callback reloads the order by
		// this ID and makes it current. If the reload fails, the object read before the reload
		// stays current.
		WorkOrder wo = (WorkOrder) presentation.getCurrentObject();
		try
		{
			SplitSalesNoteForm dialogSplit = new SplitSalesNoteForm(f, true, true)
			{
				@Override
				public void actionAfterSplit()
				{
					WorkOrder wo1 = (WorkOrder) WorkOrderForm.this.getPresentationObject().getCurrentObject();
					try
					{
						wo1 = (WorkOrder) WorkOrderForm.this.getPresentationObject().load(wo.getID());
					} catch (Exception e)
					{
						ExceptionHandler.handleWithLogOnly(e, "");
					}
					// store current work order
					WorkOrderForm.this.getPresentationObject().setCurrentObject(wo1);
				}
			};
			dialogSplit.setCallParameters(wo);
			dialogSplit.setVisible(true);
		} catch (Exception e)
		{
			ExceptionHandler.handleWithLogOnly(e, "");
		}
	}

	public boolean actionSave()
	{
		// The issue-at-workstation update runs before the base action, so it happens even if
		// saving fails. Close and cancel below do the same before their base actions.
		WorkOrder wo = (WorkOrder) absPresentationObject.getCurrentObject();
		JSalesOrder.updateIssueAtWorkstation(wo, true);
		return super.actionSave();
	}

	public boolean actionClose()
	{
		WorkOrder wo = (WorkOrder) absPresentationObject.getCurrentObject();
		JSalesOrder.updateIssueAtWorkstation(wo, true);
		return super.actionClose();
	}

	public void actionCancel()
	{
		WorkOrder wo = (WorkOrder) absPresentationObject.getCurrentObject();
		JSalesOrder.updateIssueAtWorkstation(wo, true);
		super.actionCancel();
	}

	/**
	 * Shows or hides the generate delivery notes button.
	 * 
	 * @param visible
	 */
	void setGenerateDeliveryNotesBtnVisible(boolean visible)
	{
		// Sets visibility directly, without the module and status rules of
		// setGenerateDeliveryNotesBtnVisible().
		this.btnGenerateDeliveryNotes.setVisible(visible);
	}

	/**
	 * Enables the generate delivery notes button if allowed and the work order has scans or sales history.
	 * @param enabled  whether the button may be enabled
	 * @param woID the workorder ID, to search for the work order scannings
	 */
	void setGenerateDeliveryNotesBtnEnabled(boolean enabled, long woID)
	{
		// Unlike the no-argument version, the flag here gates both scans and sales history, so
		// false always disables the button.
		this.btnGenerateDeliveryNotes.setEnabled(enabled && (this.generateDeliveryNotesAction.existsDeliveryScans(woID) || this.generateDeliveryNotesAction.existsGarmentSalesHistory(woID)));
	}
}

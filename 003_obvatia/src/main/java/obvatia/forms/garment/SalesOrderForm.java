/*
 * A work order form specialised for sales orders, driven by a JSalesOrder presentation whose work
 * order search field loads an order when Enter is pressed. actionEnterPressed reloads the chosen
 * order from the garment manager. It enables modification only if no other work station is
 * processing the order and the header may be changed. prevWorkOrderID remembers the last loaded
 * order so the presentation can tell when a different one was chosen. setWizzardDates starts a new
 * order prefilled from route data and locks those fields.
 */
package obvatia.forms.garment;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Truck;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.Employee;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

public class SalesOrderForm extends WorkOrderForm {

	JSalesOrder presentation;
	long prevWorkOrderID;

	public SalesOrderForm(final Frame f) {
		super(f);
		setTitle(res.getString("titleSalesOrder"));
	}

	@Override
	public void enableAllFields() {
		super.enableAllFields();
		if (presentation != null) {
			presentation.setEnabled(true);
		}
	}

	@Override
	public void enableKeyFields() {
		// Only the work order search field is enabled; the base class version is not called.
		if (presentation != null) {
			presentation.srfWorkOrder.setEnabled(true);
		}
	}

	@Override
	protected JABSPresentationObject createPresentationObject() {
		presentation = new JSalesOrder(8);
		presentation.setParentPresentationObject(this);
		presentation.srfWorkOrder.setEnabled(true);
		presentation.srfWorkOrder.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				actionEnterPressed();
			}
		});
		return presentation;
	}

	@Override
	protected void actionEnterPressed() {
		// This acts only while the presentation mode is 3; in any other mode Enter is ignored.
		if (presentation.getMode() != 3) {
			return;
		}
		try {
			WorkOrder wo = (WorkOrder) presentation.srfWorkOrder.getPersistentObject();
			// With no order chosen, a blank WorkOrder with default values is started and the
			// modifying buttons are disabled.
			if (wo == null) {// we start adding from start?
				presentation.setCurrentObject(new WorkOrder());
				presentation.fillDefaultValues();
				disableModifyingButtons();
				return;
			}
			// The order is reloaded by ID so the checks below use the server's current copy rather
			// than the search field's object.
			wo = (WorkOrder) ProxyAppServer.getInstance().getGarmentMgr().getWorkOrder(wo.getID());
			// prevWorkOrderID starts at 0, so the first loaded order with a nonzero ID counts as
			// changed.
			if (prevWorkOrderID != wo.getID()) {
				presentation.workorderChanged = true;
			} else {
				presentation.workorderChanged = false;
			}
			// prevDeliverFrom is assigned before setCurrentObject replaces the displayed order.
			presentation.prevDeliverFrom = wo.getDeliverFrom();
			presentation.setCurrentObject(wo);
			if (!JSalesOrder.isWorkOrderProcessByOtherWorkStation(wo)) {
				if (presentation.isModifyHeaderAllow()) {
					actionAfterLoad();
				} else {
					disableModify();
				}
			} else {
				disableModify();
			}
			// Updated only after a successful load; on failure the previous ID is kept and the
			// fields reset to defaults.
			prevWorkOrderID = wo.getID();
		} catch (final Exception e) {
			ExceptionHandler.handle(e, this.res.getString("msgWorkOrder_not_found_"), true);
			presentation.fillDefaultValues();
		}
	}

	/**
	 * Adding and duplicating stay possible while modifying the loaded order is blocked.
	 */
	public void disableModify() {
		btnAdd.setEnabled(true);
		btnModify.setEnabled(false);
		btnDuplicate.setEnabled(true);
	}

	/**
	 * Starts a new sales order prefilled from the given route data and locks
	 * the prefilled fields.
	 */
	@Override
	public void setWizzardDates(RouteControl rc, Customer cust, DeliveryPoint dp, DistributionPoint dsp, Date driveDate, Truck truck,
			Employee driver, ReasonCode reasonc, Stop stop) {
		// actionAdd clears the fields and starts a new order, which getCurrentObject returns
		// further down.
		actionAdd();
		// The customer is looked up again by number through the search field, replacing the passed
		// object.
		cust = (Customer) presentation.srfCustomer.getPersistentObjectForCode(String.valueOf(cust.getNumber()));

		presentation.srfCustomer.setPersistentObject(cust);
		presentation.srfCustomer.setEnabled(false);

		presentation.cmbStockRoom.refreshCurrentBU();

		// If customerSelected or selecting the truck's stock room fails, an error dialog is shown
		// and the stock room stays editable.
		try {
			presentation.customerSelected();
			if (truck.getStockRoom() != null) {
				presentation.cmbStockRoom.setSelectedItem(truck.getStockRoom());
				presentation.cmbStockRoom.setEnabled(false);
			}
		} catch (final Exception e) {
			ExceptionHandler.handleWithDialog(e, this.res.getString("msgWork_Order_cannot_be"));
			presentation.cmbStockRoom.setEnabled(true);
		}
		presentation.dfDeliveryDate.setDate(driveDate);
		presentation.dfDeliveryDate.setEnabled(false);

		presentation.cmbDepartment.refresh(cust.getID(), false);
		presentation.cmbDepartment.setSelectedItem(dsp.getDepartment());
		presentation.cmbDepartment.setEnabled(false);

		presentation.cmbDistributionPoint.refresh(dsp);
		presentation.cmbDistributionPoint.setEnabled(false);

		presentation.srfConsumptionPoint.setCustomer(cust);
		presentation.srfConsumptionPoint.setDepartment(dsp.getDepartment());
		presentation.srfConsumptionPoint.setPersistentObject(dsp);

		// The route combo is refreshed from rc.getRoute() and its first entry selected; the reason
		// code combo is handled the same way.
		presentation.cmbRoute.refresh(rc.getRoute());
		presentation.cmbRoute.setSelectedIndex(0);
		presentation.cmbRoute.setEnabled(false);

		presentation.cmbReasonCode.refresh(reasonc);
		presentation.cmbReasonCode.setSelectedIndex(0);
		presentation.cmbReasonCode.setEnabled(false);

		// The route control, stop, truck and driver are stored on the new order itself, which is
		// marked as a driver sales order.
		final WorkOrder wo = (WorkOrder) presentation.getCurrentObject();
		wo.setDriverSales(true);
		wo.setRouteControl(rc);
		wo.setStop(stop);
		wo.setTruck(truck);
		wo.setDriverEmployee(driver);

		if (cust != null) {
			wo.setCustomer(cust);
		}

		presentation.setCBDirectInvoiceEnabledSelected();
	}

	@Override
	public boolean actionAdd() {
		// Fields are cleared before the base add, so values from a previously loaded order do not
		// remain.
		presentation.clearAllFields();

		return super.actionAdd();
	}


}

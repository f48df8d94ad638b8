/*
 * Shows and edits a work order header and its lines, and provides static helpers for workstation
 * locking and duplicate line checks. jbInit first calls initialize to build the fields and then
 * lays them out. load reads the order and records its deliver-from value and whether it is a sales
 * note. mapObjectToScreen fills the fields and locks the lines table when another workstation
 * holds the order or the status forbids changes. mapScreenToObject writes the fields back and
 * fills in the business unit, request date and origin where they are missing. callFromWizz and the
 * driver-sales flag decide whether expected delivery dates are computed.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.DTOWorkOrderSalesNotesTable;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.dto.DTOCodeDesc;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.delivery.JABSConsumptionPointSearchField;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Work order header with its lines. Opened from the work order form, the status control, the
 * approval and sales note tables; startedFrom tells which of them opened it.
 */
public class JWorkOrder extends JABSPresentationObject
{
	/**
	 * Marked transient, so it is excluded from Java serialization of the form.
	 */
	protected transient ABSResourceBundle res;

	public JABSWorkOrderSearchField srfWorkOrder;
	public JABSCustomerSearchField srfCustomer;
	public JABSStringTextField txtCustomerReference;
	public StockRoomComboBox cmbStockRoom;
	public JABSDateField dfDeliveryDate;
	public DepartmentComboBox cmbDepartment;
	public DistributionPointComboBox cmbDistributionPoint;
	public JABSConsumptionPointSearchField srfConsumptionPoint;
	public RouteComboBox cmbRoute;
	public ReasonCodeComboBox cmbReasonCode;
	JABSCheckBox cbDirectInvoice;
	JABSRedisplayField txtStatus;
	JABSStringTextField txtRemark;
	public WorkOrderLinesTable linesTable;

	protected int startedFrom;
	/**
	 * -1 when the form was not opened from a status control tab, which is what the one-argument
	 * constructor passes.
	 */
	protected int workOrderStatusControlTabNo = -1;
	/**
	 * When true, shouldComputeEDD returns false.
	 */
	protected boolean callFromWizz;
	/** deliver-from value of the loaded order, compared on save */
	public long prevDeliverFrom;
	/** the loaded order is a sales note (origin 6) */
	protected boolean loadedSalesNote;
	/** another order than the one shown before was loaded */
	public boolean workorderChanged;

	public JWorkOrder(int startedFrom)
	{
		this(startedFrom, -1);
	}

	public JWorkOrder(int startedFrom, int workOrderStatusControlTabNo)
	{
		super();
		this.startedFrom = startedFrom;
		this.workOrderStatusControlTabNo = workOrderStatusControlTabNo;
		// Starts with an empty work order until one is loaded.
		setCurrentObject(new WorkOrder());
	}

	public void setStartedFrom(int startedFrom)
	{
		this.startedFrom = startedFrom;
	}

	public void setWorkOrderStatusControlTabNo(int workOrderStatusControlTabNo)
	{
		this.workOrderStatusControlTabNo = workOrderStatusControlTabNo;
	}

	public void setCallFromWizz(boolean callFromWizz)
	{
		this.callFromWizz = callFromWizz;
	}

	/** An order is held by another workstation when one is marked on it that is not this one. */
	public static boolean isWorkOrderProcessByOtherWorkStation(WorkOrder wo)
	{
		// A null order, an order with no workstation marked, or missing workstation settings all
		// count as not held by another workstation.
		if (wo == null || wo.getInProcessAtWorkStation() == null || ABSSettings.getWorkstationSettings() == null)
			return false;
		// Compares workstation IDs. With 5 marked on the order and this workstation being 7, the
		// result is true.
		return wo.getInProcessAtWorkStation().getID() != ABSSettings.getWorkstationSettings().getID();
	}

	/** The sales notes rows carry no workstation, so the order is read from the server. */
	public static boolean isWorkOrderProcessByOtherWorkStation(DTOWorkOrderSalesNotesTable dto)
	{
		if (dto == null)
			return false;
		try
		{
			// The order is fetched by the row's ID. A null result makes the other overload return
			// false.
			return isWorkOrderProcessByOtherWorkStation((WorkOrder) ProxyAppServer.getInstance().getGarmentMgr().getWorkOrder(dto.getID()));
		} catch (Exception e)
		{
			// A read failure is only logged and treated as not held, so the caller goes on as if
			// the order were free.
			ExceptionHandler.handleWithLogOnly(e, "Error at reading work order: " + e.getMessage());
			return false;
		}
	}

	/** Marks (release false) or frees (release true) the order at this workstation on the server. */
	public static void updateIssueAtWorkstation(WorkOrder wo, boolean release)
	{
		// Null or unsaved orders (ID zero or less) cause no server call.
		if (wo == null || wo.getID() <= 0)
			return;
		try
		{
			ProxyAppServer.getInstance().getGarmentMgr().updateIssueAtWorkstation(wo, release);
		} catch (Exception e)
		{
			// Failures are only logged and are not passed on to the caller.
			ExceptionHandler.handleWithLogOnly(e, "Error at updating issue at workstation: " + e.getMessage());
		}
	}

	/** A line counts as the same when another line, not removed, holds its product, size and finishing method. */
	public static boolean isModelContainsSameProduct(ArrayList lines, WorkOrderLine line)
	{
		// Null inputs, or a line without a product, are never reported as duplicates.
		if (lines == null || line == null || line.getProduct() == null)
			return false;
		for (Object o : lines)
		{
			WorkOrderLine other = (WorkOrderLine) o;
			// Skips the line itself, any other copy carrying the same stored ID, lines without a
			// product, and lines flagged 'D'.
			if (other == line || (line.getID() > 0 && other.getID() == line.getID()) || other.getProduct() == null || other.getDbFlag() == 'D')
				continue;
			// For example, product 12 with size 3 and no finishing method on both lines gives -1
			// == -1 for the finishing method, so the lines match and the result is true.
			if (other.getProduct().getID() == line.getProduct().getID()
					&& idOf(other.getSizeDefinition()) == idOf(line.getSizeDefinition())
					&& idOf(other.getFinishingMethod()) == idOf(line.getFinishingMethod()))
				return true;
		}
		return false;
	}

	private static long idOf(PersistentObject po)
	{
		// A missing value maps to -1, so two lines that both lack a size or finishing method
		// compare as equal.
		return po == null ? -1 : po.getID();
	}

	/**
	 * New lines get a computed expected delivery date unless the order is a driver sale, whose
	 * delivery date the route wizard fixes.
	 */
	public boolean shouldComputeEDD()
	{
		WorkOrder wo = (WorkOrder) getObject();
		// A null object also gives false.
		return wo != null && !wo.isDriverSales() && !callFromWizz;
	}

	/** The order's expected delivery date follows its lines by the same rule. */
	public boolean shouldUpdateEDDOnWO()
	{
		return shouldComputeEDD();
	}

	public long getDepartmentID()
	{
		Department d = (Department) cmbDepartment.getSelectedItem();
		// Returns -1 when no department is selected.
		return d == null ? -1 : d.getID();
	}

	public boolean isModifyHeaderAllow()
	{
		WorkOrder wo = (WorkOrder) getObject();
		// The header is modifiable when the order has no status or a status code other than 30 or
		// 40. For example, "20" gives true and "30" gives false. A null order gives false.
		return wo != null && (wo.getStatus() == null || !("30".equals(wo.getStatus().getCode()) || "40".equals(wo.getStatus().getCode())));
	}

	/** Direct invoicing is the rule for driver sales: the box is ticked and locked. */
	public void setCBDirectInvoiceEnabledSelected()
	{
		cbDirectInvoice.setSelected(true);
		cbDirectInvoice.setEnabled(false);
	}

	/** Fills the customer's dependent fields once a customer is chosen. */
	public void customerSelected()
	{
		Customer cust = (Customer) srfCustomer.getPersistentObject();
		// With no customer chosen, the dependent fields are left as they are.
		if (cust == null)
			return;
		cmbDepartment.refresh(cust.getID(), false);
		srfConsumptionPoint.setCustomer(cust);
	}

	/** Fills the descriptive values that the status control rows show. */
	protected void setDTOObjects(WorkOrder wo)
	{
		Status s = wo.getStatus();
		if (s == null)
			return;
		// The description is null when the status has no text in the current language.
		String desc = s.getDescription(ABSSettings.getCurrentLanguage()) != null ? s.getDescription(ABSSettings.getCurrentLanguage()).getDescription() : null;
		wo.setDTOStatus(new DTOCodeDesc(s.getID(), s.getCode(), ABSSettings.getCurrentLanguage(), desc));
	}

	@Override
	public PersistentObject load(long id) throws Exception
	{
		// prevDeliverFrom and loadedSalesNote are updated only for a non-null order. Otherwise
		// they keep the values from the previous load.
		WorkOrder wo = (WorkOrder) ProxyAppServer.getInstance().getGarmentMgr().getWorkOrder(id);
		if (wo != null)
		{
			setDTOObjects(wo);
			prevDeliverFrom = wo.getDeliverFrom();
			loadedSalesNote = (wo.getOrigin() == 6);
		}
		return wo;
	}

	@Override
	public void remove() throws Exception
	{
		// Deletes by the ID of the object currently shown.
		ProxyAppServer.getInstance().getGarmentMgr().genericDelete(getObject().getID(), WorkOrder.class);
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po)
	{
		WorkOrder wo = (WorkOrder) po;
		if (wo == null)
			return;
		// An unsaved order leaves the order search field empty.
		srfWorkOrder.setPersistentObject(wo.getID() > 0 ? wo : null);
		srfCustomer.setPersistentObject(wo.getCustomer());
		if (wo.getCustomer() != null)
		{
			// The department list is refreshed for the customer before the order's department is
			// selected further down, so that item can be present in the list.
			cmbDepartment.refresh(wo.getCustomer().getID(), false);
			srfConsumptionPoint.setCustomer(wo.getCustomer());
		}
		txtCustomerReference.setText(wo.getReferenceNumber());
		cmbStockRoom.setSelectedItem(wo.getProcessingStockRoom());
		dfDeliveryDate.setDate(wo.getNeededDate());
		cmbDepartment.setSelectedItem(wo.getDepartment());
		// The consumption point field gets the department before its own value is set.
		srfConsumptionPoint.setDepartment(wo.getDepartment());
		srfConsumptionPoint.setPersistentObject(wo.getDistributionPoint());
		cmbRoute.setSelectedItem(wo.getRoute());
		cmbReasonCode.setSelectedItem(wo.getReasonCode());
		cbDirectInvoice.setSelected(wo.isDirectInvoice());
		txtStatus.setText(wo.getStatus() == null ? "" : wo.getStatus().getCode());
		txtRemark.setText(wo.getRemark());
		linesTable.setParentObject(wo);
		linesTable.populate(wo.getAllWorkOrderLines());
		// Lines are editable only when no other workstation holds the order and
		// isModifyHeaderAllow allows changes to the header.
		linesTable.setModifyAllow(!isWorkOrderProcessByOtherWorkStation(wo) && isModifyHeaderAllow());
	}

	@Override
	protected void mapScreenToObject(PersistentObject po)
	{
		WorkOrder wo = (WorkOrder) po;
		if (wo == null)
			return;
		wo.setCustomer((Customer) srfCustomer.getPersistentObject());
		wo.setReferenceNumber(txtCustomerReference.getText());
		wo.setProcessingStockRoom((StockRoom) cmbStockRoom.getSelectedItem());
		wo.setNeededDate(dfDeliveryDate.getSQLDate());
		wo.setDepartment((Department) cmbDepartment.getSelectedItem());
		DistributionPoint dsp = (DistributionPoint) srfConsumptionPoint.getPersistentObject();
		wo.setDistributionPoint(dsp);
		wo.setRoute((Route) cmbRoute.getSelectedItem());
		wo.setReasonCode((ReasonCode) cmbReasonCode.getSelectedItem());
		wo.setDirectInvoice(cbDirectInvoice.isSelected());
		wo.setRemark(txtRemark.getText());
		// The business unit and request date are filled only when missing, so stored values are
		// kept.
		if (wo.getBusinessUnit() == null)
			wo.setBusinessUnit(ABSSettings.getCurrentBusinessUnit());
		if (wo.getRequestDate() == null)
			wo.setRequestDate(new java.sql.Date(System.currentTimeMillis()));
		// Only a new order without an origin gets the default, so loaded orders keep their origin.
		if (wo.getID() <= 0 && wo.getOrigin() == 0)
			wo.setOrigin(getDefaultOrigin());
		// The order's lines are replaced by the table's current rows.
		wo.setAllWorkOrderLines(linesTable.getTableModel().getDataArray());
	}

	/** Orders entered in this form are manual work orders (origin 10); sales orders override it. */
	protected int getDefaultOrigin()
	{
		return 10;
	}

	protected void initialize()
	{
		// Must run before any addRow call, because addRow reads labels from res. jbInit calls
		// initialize first for that reason.
		res = ABSResourceBundle.getBundle("WorkOrder_Res");
		srfWorkOrder = new JABSWorkOrderSearchField();
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				customerSelected();
			}
		});
		txtCustomerReference = new JABSStringTextField(20);
		cmbStockRoom = StockRoomComboBox.createComboBox();
		cmbStockRoom.refreshCurrentBU();
		dfDeliveryDate = new JABSDateField();
		cmbDepartment = DepartmentComboBox.createComboBox();
		cmbDistributionPoint = DistributionPointComboBox.createComboBox();
		srfConsumptionPoint = new JABSConsumptionPointSearchField();
		cmbRoute = RouteComboBox.createComboBox();
		cmbReasonCode = ReasonCodeComboBox.createComboBoxForGarment();
		cbDirectInvoice = new JABSCheckBox();
		txtStatus = new JABSRedisplayField();
		txtRemark = new JABSStringTextField(40);
		// Receives this form as its argument when it is constructed.
		linesTable = new WorkOrderLinesTable(this);
		linesTable.setPreferredSize(new Dimension(700, 250));
	}

	@Override
	protected void jbInit()
	{
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		// Row counter for the grid. Each row++ moves the next row down.
		int row = 1;
		addRow(panel, row++, "lblWorkOrder_Text", srfWorkOrder, "lblStatus", txtStatus);
		addRow(panel, row++, "lblCustomer_Text", srfCustomer, "lblCustomerReference_Text", txtCustomerReference);
		addRow(panel, row++, "lblProcessingStockroom_Text", cmbStockRoom, "lblRequestedDeliveryDate", dfDeliveryDate);
		addRow(panel, row++, "lblDistributionPoint", srfConsumptionPoint, "lblReasonCode_Text", cmbReasonCode);
		// Department, distribution point and route share one row without labels, in columns 2 to
		// 4. The counter advances only after the route.
		panel.addComponent(cmbDepartment, row, 2);
		panel.addComponent(cmbDistributionPoint, row, 3);
		panel.addComponent(cmbRoute, row++, 4);
		// A null second key leaves the checkbox without a label.
		addRow(panel, row++, "lblRemark_Text", txtRemark, null, cbDirectInvoice);
		JPanel north = new JPanel(new BorderLayout());
		north.add(panel, BorderLayout.WEST);
		setLayout(new BorderLayout());
		add(north, BorderLayout.NORTH);
		add(linesTable, BorderLayout.CENTER);
	}

	private void addRow(ABSGridBagPanel panel, int row, String key1, java.awt.Component c1, String key2, java.awt.Component c2)
	{
		panel.addComponent(new JLabel(res.getString(key1)), row, 1);
		panel.addComponent(c1, row, 2);
		// With key2 null, column 3 stays empty and c2 is still placed in column 4.
		if (key2 != null)
			panel.addComponent(new JLabel(res.getString(key2)), row, 3);
		panel.addComponent(c2, row, 4);
	}
}

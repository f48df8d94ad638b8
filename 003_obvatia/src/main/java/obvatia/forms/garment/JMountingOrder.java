/*
 * Shows and edits a work order with its lines. mapObjectToScreen copies the order into the header
 * fields and hands all its lines to MountingOrderLinesTable with the order as parent;
 * mapScreenToObject writes the editable header fields back and replaces the order's lines with the
 * table model's data array. fromStatusControl, fixed at construction, disables the work order
 * search field whenever an order is mapped to the screen. The form starts on an empty WorkOrder,
 * and load fetches an order by ID through getWorkOrder of the garment manager.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Mounting or dismounting order (a work order of origin 10 or 11) with its lines. Opened from the
 * mounting order form, where the order is picked with its search field, or from the status
 * control, where the order is already chosen.
 */
public class JMountingOrder extends JABSPresentationObject
{
	protected transient ABSResourceBundle res;

	public JABSWorkOrderSearchField srfWorkOrder;
	JABSRedisplayField txtCustomer;
	public JABSStringTextField txtCustomerReference;
	StockRoomComboBox cmbStockRoom;
	JABSDateField dfDeliveryDate;
	JABSRedisplayField txtStatus;
	JABSStringTextField txtRemark;
	public MountingOrderLinesTable linesTable;

	/** opened from the status control on an order already chosen */
	protected boolean fromStatusControl;

	/**
	 * Without an argument the form is the ordinary one, with the search field usable.
	 */
	public JMountingOrder()
	{
		this(false);
	}

	public JMountingOrder(boolean fromStatusControl)
	{
		super();
		this.fromStatusControl = fromStatusControl;
		// An empty order, so the first mapping leaves the search field empty.
		setCurrentObject(new WorkOrder());
	}

	public JABSWorkOrderSearchField getWorkOrderSearchField()
	{
		return srfWorkOrder;
	}

	@Override
	public PersistentObject load(long id) throws Exception
	{
		// Uses getWorkOrder rather than genericLoad; its result is cast to WorkOrder.
		return (WorkOrder) ProxyAppServer.getInstance().getGarmentMgr().getWorkOrder(id);
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po)
	{
		WorkOrder wo = (WorkOrder) po;
		if (wo == null)
			return;
		// An unsaved order (ID 0 or below) leaves the search field empty instead of showing it.
		srfWorkOrder.setPersistentObject(wo.getID() > 0 ? wo : null);
		// Set again on each mapping, so the field's state always follows fromStatusControl.
		srfWorkOrder.setEnabled(!fromStatusControl);
		// A missing customer clears the field, so no customer of a previous order stays visible.
		if (wo.getCustomer() != null)
			txtCustomer.setText(String.valueOf(wo.getCustomer().getNumber()), wo.getCustomer().getName());
		else
			txtCustomer.setText("");
		txtCustomerReference.setText(wo.getReferenceNumber());
		cmbStockRoom.setSelectedItem(wo.getProcessingStockRoom());
		dfDeliveryDate.setDate(wo.getNeededDate());
		txtStatus.setText(wo.getStatus() == null ? "" : wo.getStatus().getCode());
		txtRemark.setText(wo.getRemark());
		// The table gets the order as its parent, then all its lines.
		linesTable.setParentObject(wo);
		linesTable.populate(wo.getAllWorkOrderLines());
	}

	@Override
	protected void mapScreenToObject(PersistentObject po)
	{
		WorkOrder wo = (WorkOrder) po;
		if (wo == null)
			return;
		// Customer and status are display only and are not written back.
		wo.setReferenceNumber(txtCustomerReference.getText());
		wo.setProcessingStockRoom((StockRoom) cmbStockRoom.getSelectedItem());
		wo.setNeededDate(dfDeliveryDate.getSQLDate());
		wo.setRemark(txtRemark.getText());
		// The order's lines are replaced wholesale by the table's rows, so edits in the table
		// reach the order only through this call.
		wo.setAllWorkOrderLines(linesTable.getTableModel().getDataArray());
	}

	@Override
	protected void jbInit()
	{
		res = ABSResourceBundle.getBundle("WorkOrder_Res");
		srfWorkOrder = new JABSWorkOrderSearchField();
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtCustomerReference = new JABSStringTextField(20);
		cmbStockRoom = StockRoomComboBox.createComboBox();
		// Only stockrooms of the current business unit are offered.
		cmbStockRoom.refreshCurrentBU();
		dfDeliveryDate = new JABSDateField();
		txtStatus = new JABSRedisplayField();
		txtRemark = new JABSStringTextField(40);
		linesTable = new MountingOrderLinesTable(this);
		linesTable.setPreferredSize(new Dimension(700, 250));

		ABSGridBagPanel panel = new ABSGridBagPanel();
		// The counter numbers the four rows 1 to 4 in the order they are added.
		int row = 1;
		addRow(panel, row++, "lblWorkOrder_Text", srfWorkOrder, "lblStatus", txtStatus);
		addRow(panel, row++, "lblCustomer_Text", txtCustomer, "lblCustomerReference_Text", txtCustomerReference);
		addRow(panel, row++, "lblProcessingStockroom_Text", cmbStockRoom, "lblRequestedDeliveryDate", dfDeliveryDate);
		// A null second key leaves columns 3 and 4 of the remark row empty.
		addRow(panel, row++, "lblRemark_Text", txtRemark, null, null);
		JPanel north = new JPanel(new BorderLayout());
		north.add(panel, BorderLayout.WEST);
		setLayout(new BorderLayout());
		add(north, BorderLayout.NORTH);
		add(linesTable, BorderLayout.CENTER);
	}

	/**
	 * Lays out up to two label and field pairs in columns 1 to 4; the second pair is only added
	 * when key2 is not null, and c2 is then assumed non-null.
	 */
	private void addRow(ABSGridBagPanel panel, int row, String key1, java.awt.Component c1, String key2, java.awt.Component c2)
	{
		panel.addComponent(new JLabel(res.getString(key1)), row, 1);
		panel.addComponent(c1, row, 2);
		if (key2 != null)
		{
			panel.addComponent(new JLabel(res.getString(key2)), row, 3);
			panel.addComponent(c2, row, 4);
		}
	}
}

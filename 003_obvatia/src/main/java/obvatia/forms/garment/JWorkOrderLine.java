/*
 * Edits one work order line inside its parent work order's dialog. mapObjectToScreen copies
 * customer, wearer, status, type and priority from the parent order into read-only fields and
 * fills the editors from the line. mapScreenToObject writes the editors back and attaches a bare
 * copy of the parent order. productSelected reloads the size and finishing method lists whenever
 * the product changes, and it must run before those combos are given the line's values. create,
 * store and load go through the garment manager; create also copies the server's update info back
 * onto the parent order.
 */
package obvatia.forms.garment;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Line of a wearer's work order: product, size, finishing method, reason, quantities and the
 * line's emblems. Customer and wearer come from the work order.
 */
public class JWorkOrderLine extends JABSPresentationObject
{
	/**
	 * Loaded from WorkOrder_Res in initialize; it supplies both the row labels and the error
	 * message of validateObject.
	 */
	protected transient ABSResourceBundle res;

	/**
	 * Filled from the parent work order in mapObjectToScreen and never read back in
	 * mapScreenToObject, so edits here would not reach the line.
	 */
	JABSRedisplayField txtCustomer;
	JABSRedisplayField txtWearer;
	JABSRedisplayField txtWOStatus;
	JABSRedisplayField txtWOType;
	JABSRedisplayField txtWOPriority;
	QualityGradeComboBox cmbQualityGrade;
	JABSProductSearchField srfProduct;
	SizeDefinitionComboBox cmbSizeDefinition;
	FinishingMethodComboBox cmbFinishingMethod;
	ReasonCodeComboBox cmbReasonCode;
	JABSSpinField sfRequestedQty;
	JABSSpinField sfCancelledQty;
	JABSRedisplayField txtIssuedQty;
	JABSDateField dfFullfillmentDate;
	JABSStringTextField txtInstructions;
	/** the supplier the line is bought from when it is not delivered from stock */
	JABSSupplierExternalField srfDefaultSupplier;
	/**
	 * Given the line as parent and filled with its emblems on display; its model's rows become the
	 * line's complete emblem list on save.
	 */
	WorkOrderLineEmblemTable emblemsTable;

	/**
	 * Taken from the parent order each time the screen is filled, not from the line itself.
	 */
	Customer customer;
	/**
	 * The product last picked in srfProduct; productSelected keeps it current.
	 */
	Product product;
	private WearerEmployment wearerEmployment;

	public JWorkOrderLine()
	{
		super();
		// Starts with an empty line so the form has an object before anything is loaded.
		setCurrentObject(new WorkOrderLine());
	}

	public WearerEmployment getWearerEmployment()
	{
		return wearerEmployment;
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po)
	{
		WorkOrderLine line = (WorkOrderLine) po;
		WorkOrder wo = (WorkOrder) getParentObject();
		// Without a parent order the screen is left as it was, and none of the line's values are
		// shown.
		if (wo == null)
			return;
		customer = wo.getCustomer();
		wearerEmployment = wo.getWearerEmployment();
		txtCustomer.setText(customer == null ? "" : customer.getNumber() + " " + customer.getName());
		txtWearer.setText(wearerEmployment == null || wearerEmployment.getWearer() == null ? ""
				: wearerEmployment.getWearer().getWearerNumber() + " " + wearerEmployment.getWearer().getFullName());
		txtWOStatus.setText(wo.getStatus() == null ? "" : wo.getStatus().getCode());
		txtWOType.setText(String.valueOf(wo.getWorkOrderType()));
		txtWOPriority.setText(wo.getOrderPriority() == null ? "" : wo.getOrderPriority().getCode());
		// In mode 1, the mode in which mapScreenToObject flags the line with 'I', the product is
		// cleared and the reason code defaults to the order's own.
		if (getMode() == 1)
		{
			line.setProduct(null);
			line.setReasonCode(wo.getReasonCode());
		}
		srfProduct.setPersistentObject(line.getProduct());
		// Refreshes the size and finishing lists for the line's product first, so the two
		// selections below find their items in the lists.
		productSelected();
		cmbSizeDefinition.setSelectedItem(line.getSizeDefinition());
		cmbFinishingMethod.setSelectedItem(line.getFinishingMethod());
		cmbReasonCode.setSelectedItem(line.getReasonCode());
		cmbQualityGrade.setSelectedItem(line.getRequestedGrade());
		sfRequestedQty.setIntValue(line.getQuantityOrdered());
		sfCancelledQty.setIntValue(line.getQuantityCancelled());
		// The issued quantity is shown as text only; mapScreenToObject never writes it back.
		txtIssuedQty.setText(String.valueOf(line.getQuantityFilled()));
		dfFullfillmentDate.setDate(line.getCompletionDate());
		txtInstructions.setText(line.getInstructions());
		srfDefaultSupplier.setSupplier(line.getDefaultSupplier());
		// The parent is set before populate so the emblem table knows which line its rows belong
		// to.
		emblemsTable.setParentObject(line);
		emblemsTable.populate(line.getAllEmblems());
	}

	@Override
	protected void mapScreenToObject(PersistentObject po)
	{
		WorkOrderLine line = (WorkOrderLine) po;
		WorkOrder wo = (WorkOrder) getParentObject();
		// The line carries a bare work order with the fields the server needs, not the parent
		// with all its lines.
		line.setWorkOrder(new WorkOrder(wo.getID()));
		// Only these order fields are copied onto the bare order; anything else on the parent is
		// not sent with the line.
		line.getWorkOrder().setStatus(wo.getStatus());
		line.getWorkOrder().setCustomer(wo.getCustomer());
		line.getWorkOrder().setProcessingStockRoom(wo.getProcessingStockRoom());
		line.getWorkOrder().setOrigin(wo.getOrigin());
		// the stock reservation of the line follows where the order is delivered from
		line.getWorkOrder().setDeliverFrom(wo.getDeliverFrom());
		line.getWorkOrder().setCustomerOwned(wo.isCustomerOwned());
		line.getWorkOrder().setBusinessUnit(wo.getBusinessUnit());
		line.setProduct(srfProduct.getSelectedProduct());
		line.setSizeDefinition((SizeDefinition) cmbSizeDefinition.getSelectedItem());
		line.setFinishingMethod((FinishingMethod) cmbFinishingMethod.getSelectedItem());
		line.setReasonCode((ReasonCode) cmbReasonCode.getSelectedItem());
		line.setRequestedGrade((QualityGrade) cmbQualityGrade.getSelectedItem());
		line.setQuantityOrdered(sfRequestedQty.getIntValue());
		line.setQuantityCancelled(sfCancelledQty.getIntValue());
		line.setCompletionDate(dfFullfillmentDate.getSQLDate());
		line.setInstructions(txtInstructions.getText());
		line.setDefaultSupplier(srfDefaultSupplier.getSupplier());
		line.setAllEmblems(emblemsTable.getTableModel().getDataArray());
		// A line saved in mode 1 is marked 'I' as its database flag.
		if (getMode() == 1)
			line.setDbFlag('I');
	}

	@Override
	public PersistentObject load(long id) throws Exception
	{
		return ProxyAppServer.getInstance().getGarmentMgr().getWorkOrderLine(id);
	}

	@Override
	public void store() throws Exception
	{
		ProxyAppServer.getInstance().getGarmentMgr().updateWorkOrderLine((WorkOrderLine) getCurrentObject());
	}

	/** The server returns the new id and, when the order changed with it, the order's new timestamp. */
	@Override
	public void create() throws Exception
	{
		PersistentObject po = getCurrentObject();
		// The server returns a list: element 0 is the new line id as a Long, and an optional
		// element 1 is a POUpdateInfo. The parent JWorkOrder decides whether the order's date is
		// updated as well.
		ArrayList result = ProxyAppServer.getInstance().getGarmentMgr().addWorkOrderLine(po, ((JWorkOrder) getParentPresObj()).shouldUpdateEDDOnWO());
		po.setID(((Long) result.get(0)).longValue());
		// Only when a second, non-null element comes back are its user id and timestamp copied
		// onto the parent order in memory.
		if (result.size() == 2 && result.get(1) != null)
		{
			POUpdateInfo info = (POUpdateInfo) result.get(1);
			getParentObject().setSystemUserID(info.getSystemUserID());
			getParentObject().setTimestamp(info.getTimestamp());
		}
	}

	/** Sizes and finishing methods follow the chosen product. */
	protected void productSelected()
	{
		product = srfProduct.getSelectedProduct();
		// With no product the lists are refreshed for id 0 rather than left with the previous
		// product's items.
		long productID = product == null ? 0L : product.getID();
		cmbSizeDefinition.refresh(productID);
		cmbFinishingMethod.refresh(productID);
	}

	@Override
	protected boolean validateObject()
	{
		if (!super.validateObject())
			return false;
		// In modes 1 and 4, when the parent dialog has a table model, the line is checked against
		// that model's rows with JWorkOrder.isModelContainsSameProduct. A match shows
		// msgSameProdSize and stops the save.
		if ((getMode() == 1 || getMode() == 4) && ((JDataEntryDialog) getParentDataEntryForm()).getTableModel() != null
				&& JWorkOrder.isModelContainsSameProduct(((JDataEntryDialog) getParentDataEntryForm()).getTableModel().getDataArray(), (WorkOrderLine) getObject()))
		{
			JOptionPane.showMessageDialog(this, res.getString("msgSameProdSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	protected void initialize()
	{
		res = ABSResourceBundle.getBundle("WorkOrder_Res");
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtWearer = new JABSRedisplayField();
		txtWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtWOStatus = new JABSRedisplayField();
		txtWOType = new JABSRedisplayField();
		txtWOPriority = new JABSRedisplayField();
		cmbQualityGrade = QualityGradeComboBox.createComboBox();
		srfProduct = new JABSProductSearchField();
		// Product, size and finishing method are marked as not null; the other editors are not.
		srfProduct.setNotNull(true);
		// Each product chosen here reloads the size and finishing method lists through
		// productSelected.
		srfProduct.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				productSelected();
			}
		});
		cmbSizeDefinition = SizeDefinitionComboBox.createComboBox();
		cmbSizeDefinition.setNotNull(true);
		cmbFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbFinishingMethod.setNotNull(true);
		cmbReasonCode = ReasonCodeComboBox.createComboBoxForGarment();
		sfRequestedQty = new JABSSpinField();
		// Both editable quantities are kept between 0 and 999999.
		sfRequestedQty.setMinMaxValues(0, 999999);
		sfCancelledQty = new JABSSpinField();
		sfCancelledQty.setMinMaxValues(0, 999999);
		txtIssuedQty = new JABSRedisplayField();
		dfFullfillmentDate = new JABSDateField();
		txtInstructions = new JABSStringTextField(40);
		srfDefaultSupplier = new JABSSupplierExternalField(this);
		srfDefaultSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// a typed supplier number is checked against the product and size of the line
		srfDefaultSupplier.getEditor().addActionListener(e -> srfDefaultSupplier.populate(srfProduct.getSelectedProduct(),
				(SizeDefinition) cmbSizeDefinition.getSelectedItem()));
		emblemsTable = new WorkOrderLineEmblemTable(this);
		emblemsTable.setPreferredSize(new Dimension(500, 150));
	}

	@Override
	protected void jbInit()
	{
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		// Each pair holds a resource key and its component. The loop places pair i at grid row
		// i+1, with the label in column 1 and the component in column 2; for example, the customer
		// pair lands on row 1.
		Object[][] rows = { { "lblCustomer_Text", txtCustomer }, { "lblWearer_Text", txtWearer }, { "lblStatus", txtWOStatus }, { "lblType_Text", txtWOType },
				{ "lblPriority", txtWOPriority }, { "lblProduct_Text", srfProduct },
				{ "lblSizeDefinition_Text", cmbSizeDefinition }, { "lblFinishingMethod_Text", cmbFinishingMethod },
				{ "lblReasonCode_Text", cmbReasonCode }, { "lblQualityGrade_Text", cmbQualityGrade }, { "lblRequestedQty_Text", sfRequestedQty }, { "lblIssuedQty_Text", txtIssuedQty },
				{ "lblCancelledQty_Text", sfCancelledQty }, { "lblFullfillmentDate_Text", dfFullfillmentDate },
				{ "lblInstructions_Text", txtInstructions }, { "colDefaultSupplier", srfDefaultSupplier } };
		for (int i = 0; i < rows.length; i++)
		{
			JLabel label = new JLabel(res.getString((String) rows[i][0]));
			label.setLabelFor((Component) rows[i][1]);
			panel.addComponent(label, i + 1, 1);
			panel.addComponent((Component) rows[i][1], i + 1, 2);
		}
		// The grid sits WEST inside a NORTH panel so the fields keep their preferred sizes, and
		// the emblem table takes the remaining CENTER space.
		JPanel north = new JPanel(new BorderLayout());
		north.add(panel, BorderLayout.WEST);
		setLayout(new BorderLayout());
		add(north, BorderLayout.NORTH);
		add(emblemsTable, BorderLayout.CENTER);
	}
}

/*
 * Edits one line of a credit note work order, offering as choices only the products, sizes,
 * finishing methods and quality grades found on the lines of the parent order's credit work order.
 * Showing a line reloads that credit order from the server and fills the product list. It then
 * walks product, size and finishing method in turn, each selection narrowing the next list.
 * Changing a choice recomputes a default price from the matching lines, and the credited quantity
 * is capped by their ordered minus cancelled quantities. The selection helpers read the fields
 * creditWo, product and line, which mapObjectToScreen sets.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSRemarkExternalField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JWorkOrderLineCreditNote extends JABSPresentationObject

{
	/**
	 * Texts for labels and messages, loaded from the WorkOrder_Res bundle in initialize.
	 */
	ABSResourceBundle res;

	JLabel lblCustomer;
	public JABSRedisplayField txtCustomer;

	JLabel lblProduct;
	JLabel lblProduct2;
	ProductComboBox cmbProduct;
	JLabel lblSizeDefinition;
	SizeDefinitionComboBox cmbSizeDefinition;
	JLabel lblFinishingMethod;
	FinishingMethodComboBox cmbFinishingMethod;
	JLabel lblReasonCode;
	ReasonCodeComboBox cmbReasonCode;
	JLabel lblQualityGrade;
	QualityGradeComboBox cmbQualityGrade;
	JLabel lblSalesPrice;
	JABSRealTextField txtSalesPrice;
	/**
	 * Shows the customer's currency code beside the price; the same currency's decimals set the
	 * price field's fraction digits.
	 */
	JABSRedisplayField txtCurrency;

	JLabel lblQuantities;
	JLabel lblToBeCreditedQty;
	JLabel lblReturnedQty;
	JLabel lblOutstandingQty;
	JABSSpinField sfToBeCreditedQty;
	JABSRedisplayField txtReturnedQty;
	JABSRedisplayField txtOutstandingQty;

	JLabel lblInstructions;
	JABSRemarkExternalField efInstructions;

	/**
	 * Customer of the parent work order, set on each display; the sales employee lookup in
	 * calculateDefaultSalesPrice runs only when it is not null.
	 */
	Customer customer;

	ABSGridBagPanel panel;

	/**
	 * Product last chosen, cached by productSelected and read by the size, finishing, maximum and
	 * price steps.
	 */
	Product product;
	/**
	 * Line currently shown, set by mapObjectToScreen; the outstanding-quantity listener and the
	 * employee reset read its returned quantity and stored employees.
	 */
	WorkOrderLine line;
	boolean hasStockRoom;
	long availableStock;
	boolean useWorkOrderPicking;
	/**
	 * Server setting; when false the price field stays disabled whatever the access level.
	 */
	boolean settingAllowPriceChange;
	/**
	 * Credit work order of the parent order; its lines are the only source of the choices, the
	 * default price and the quantity limit.
	 */
	WorkOrder creditWo;

	
	JLabel lblSalesEmpl1;
	JLabel lblSalesEmpl2;
	JABSEmployeeSearchField srfSalesEmployee1;
	JABSEmployeeSearchField srfSalesEmployee2;
	/**
	 * True only when the plant has the ZIPSALESEMPLOYEE module; the two employee fields and their
	 * labels are created only then, so every use of them sits behind this flag.
	 */
	boolean zipSalesEmployee;

	/**
	 * Server setting SALESNOTERESERVATION; at 0 the credited quantity is editable in every mode,
	 * otherwise only in modes 1 and 4 or while the parent order has the statusWaitApprove status.
	 */
	int salesNoteReservationSetting;
	
	public JWorkOrderLineCreditNote()
	{
		super();

		setCurrentObject(new WorkOrderLine());
		// Each boolean setting is read in its own try, so one failing lookup is logged and leaves
		// that flag false without skipping the other.
		try {
			useWorkOrderPicking = ProxyAppServer.getInstance().getBooleanSettingValue("USEWORKORDERPICKING");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
		try {
			settingAllowPriceChange = ProxyAppServer.getInstance().getBooleanSettingValue("SALESNOTEALLOWPRICECHANGE");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
		
		// Unlike the two reads above, this one is not wrapped, so any exception it throws leaves
		// the constructor.
		salesNoteReservationSetting = ProxyAppServer.getInstance().getIntegerSettingValue("SALESNOTERESERVATION");

	}

	protected void mapObjectToScreen(PersistentObject po)
	{
		line = (WorkOrderLine)po;
		WorkOrder wo = (WorkOrder)getParentObject();

		// Without a parent order there is nothing to offer, so the screen is left as it was.
		if (wo == null)
			return;

		// In mode 1 the line takes the parent order's reason code; the reason combo is disabled
		// below, so this is how a new line gets its reason on screen.
		if (getMode() == 1)
		{
			line.setReasonCode(wo.getReasonCode());
		}

		// Fetched only to compare its ID with the parent's status when enabling the credited
		// quantity; a failed lookup is ignored.
		Status statusWaitApprove = null;
		try {
			statusWaitApprove = (Status)ProxyAppServer.getInstance().getDeliveryMgr().getStatus("WO", "05");
		} catch (Exception e) {
		}

		// Taken from the parent here and reloaded by ID in populateProductComboBox, which needs
		// this reference to be non-null.
		creditWo = wo.getCreditWorkOrder();

		customer = wo.getCustomer();
		if (customer != null)
		{
			txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());

			// The currency's decimals set how many fraction digits the price shows; if the lookup
			// fails, the price format and currency text are left unchanged.
			try {
				Currency currency = ProxyAppServer.getInstance().getCustomerMgr().getCustomerCurrency(customer.getID());
				txtSalesPrice.setFractionDigits(currency.getDecimals());
				txtCurrency.setText(currency.getCode());
			} catch (Exception e) {
			}
		}
		else
		{
			txtCustomer.setText("");
		}

		// The employee fields start from the employees stored on the line.
		if (zipSalesEmployee)
		{
			srfSalesEmployee1.setEmployeeNumberAllowed(line.getSalesEmployee1() == null ? -2L : line.getSalesEmployee1().getEmployeeNumber());
			srfSalesEmployee1.setPersistentObject(line.getSalesEmployee1());
			srfSalesEmployee2.setEmployeeNumberAllowed(line.getSalesEmployee2() == null ? -2L : line.getSalesEmployee2().getEmployeeNumber());
			srfSalesEmployee2.setPersistentObject(line.getSalesEmployee2());
		}

		// Order matters: each list is filled from the previous selection before the line's own
		// value is selected in it, so product is set, then sizes are built, then the size is set,
		// and so on down to the grade.
		populateProductComboBox();
		cmbProduct.setSelectedItem(line.getProduct());
		productSelected();
		cmbSizeDefinition.setSelectedItem(line.getSizeDefinition());
		sizeSelected();
		cmbFinishingMethod.setSelectedItem(line.getFinishingMethod());
		finishingMethodSelected();
		cmbQualityGrade.setSelectedItem(line.getRequestedGrade());

		// The reason code is shown but never editable on this form.
		cmbReasonCode.setSelectedItem(line.getReasonCode());
		cmbReasonCode.setEnabled(false);

		txtSalesPrice.setValue(line.getSalesPrice());
		// Price is editable only when SALESNOTEALLOWPRICECHANGE is on and the access level is 0.
		txtSalesPrice.setEnabled(settingAllowPriceChange && getAccessLevel() == 0);

		sfToBeCreditedQty.setIntValue(line.getQuantityToBeCredited());
		// Enabled when the reservation setting is 0, in modes 1 or 4, or when the parent order's
		// status ID equals that of statusWaitApprove.
		sfToBeCreditedQty.setEnabled(
				salesNoteReservationSetting == 0 ||
				getMode() == 1 ||
				getMode() == 4 ||
				wo.getStatus().getID() == statusWaitApprove.getID());
		txtReturnedQty.setText(line.getQuantityReturned() + "");
		// Outstanding is credited minus returned: 10 to be credited and 3 returned shows 7;
		// QuantityChangeListener keeps it current as the spin value changes.
		txtOutstandingQty.setText(String.valueOf(line.getQuantityToBeCredited()-line.getQuantityReturned()));
		efInstructions.setText(line.getInstructions());

		// In mode 2 the product, size, finishing and grade choices are locked; otherwise they are
		// editable only at access level 0.
		if (getMode() == 2)
		{
			cmbProduct.setEnabled(false);
			cmbSizeDefinition.setEnabled(false);
			cmbFinishingMethod.setEnabled(false);
			cmbQualityGrade.setEnabled(false);
		}
		else
		{
			cmbProduct.setEnabled(getAccessLevel() == 0);
			cmbSizeDefinition.setEnabled(getAccessLevel() == 0);
			cmbFinishingMethod.setEnabled(getAccessLevel() == 0);
			cmbQualityGrade.setEnabled(getAccessLevel() == 0);
		}
	}

	/**
	 * Copies the screen into the given line. The line gets a fresh WorkOrder carrying only the
	 * parent's ID plus its delivery, status, ownership, customer, billing and origin values, not
	 * the parent object itself.
	 */
	protected void mapScreenToObject(PersistentObject po)
	{
		WorkOrderLine line = (WorkOrderLine)po;
		WorkOrder wo = (WorkOrder)getParentObject();
		line.setWorkOrder(new WorkOrder(wo.getID()));
		line.getWorkOrder().setDeliverFrom(wo.getDeliverFrom());
		line.getWorkOrder().setStatus(wo.getStatus());
		line.getWorkOrder().setCustomerOwned(wo.isCustomerOwned());
		line.getWorkOrder().setCustomer(wo.getCustomer());
		line.getWorkOrder().setBillToCustomerRelated(wo.isBillToCustomerRelated());
		line.getWorkOrder().setOrigin(wo.getOrigin());
		line.setProduct((Product)cmbProduct.getSelectedItem());
		line.setSizeDefinition((SizeDefinition)cmbSizeDefinition.getSelectedItem());
		line.setFinishingMethod((FinishingMethod)cmbFinishingMethod.getSelectedItem());
		line.setReasonCode((ReasonCode)cmbReasonCode.getSelectedItem());
		line.setRequestedGrade((QualityGrade)cmbQualityGrade.getSelectedItem());
		line.setSalesPrice(txtSalesPrice.getValue());
		line.setQuantityToBeCredited(sfToBeCreditedQty.getIntValue());
		line.setCodeUniquely(false);
		line.setInstructions(efInstructions.getText());
		
		// Employees are written back only when the module created the fields.
		if (zipSalesEmployee)
		{
			line.setSalesEmployee1(srfSalesEmployee1.getSelectedEmployee());
			line.setSalesEmployee2(srfSalesEmployee2.getSelectedEmployee());
		}

		// A new line starts with quantity ordered 0
		if (getMode() == 1)
		{
			line.setDbFlag('I');
			line.setQuantityOrdered(0);
		}
	}

	/**
	 * Loads the line by ID from the server and attaches the full parent order, unlike
	 * mapScreenToObject, which attaches a reduced copy.
	 */
	public PersistentObject load(long id) throws Exception
	{
		WorkOrderLine po = (WorkOrderLine)ProxyAppServer.getInstance().getGarmentMgr().getWorkOrderLine(id);
		WorkOrder wo = (WorkOrder)this.getParentObject();
		po.setWorkOrder(wo);
		return(po);
	}

	public void store() throws Exception
	{
		ProxyAppServer.getInstance().getGarmentMgr().updateWorkOrderLine((WorkOrderLine)getCurrentObject());
	}

	public void create() throws Exception
	{
		PersistentObject po = getCurrentObject();
		// The ID returned by the server is written back onto the current object.
		po.setID(ProxyAppServer.getInstance().getGarmentMgr().addWorkOrderLine(po));
	}

	public void remove() throws Exception
	{
	}

	/**
	 * Keeps the outstanding field equal to the spin value minus the shown line's returned
	 * quantity; the source check ignores any other field the listener might be attached to.
	 */
	private class QuantityChangeListener implements ChangeListener
	{
		public void stateChanged(ChangeEvent e)
		{
			if (e.getSource() == sfToBeCreditedQty)
			{
				JABSSpinField spinField = (JABSSpinField)e.getSource();
				txtOutstandingQty.setText(String.valueOf((spinField.getIntValue()-line.getQuantityReturned())));
			}
		}
	}

	protected void initialize()
	{
		// Builds every widget and its listeners; jbInit calls this before laying them out.
		res = ABSResourceBundle.getBundle("WorkOrder_Res");

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCustomer.setLabelFor(txtCustomer);

		lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblProduct_Text"));
		lblProduct2 = new JLabel();
		lblProduct2.setText(res.getString("lblProduct_Text"));
		cmbProduct = ProductComboBox.createComboBox();
		cmbProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbProduct.setNotNull(true);
		// A new product first rebuilds the size list, then recomputes the default price.
		cmbProduct.addActionListener(
			new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						productSelected();
						calculateDefaultSalesPrice();
					}
				});

		lblProduct.setLabelFor(cmbProduct);

		lblSizeDefinition = new JLabel();
		lblSizeDefinition.setText(res.getString("lblSizeDefinition_Text"));
		cmbSizeDefinition = SizeDefinitionComboBox.createComboBox();
		cmbSizeDefinition.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbSizeDefinition.setNotNull(true);
		lblSizeDefinition.setLabelFor(cmbSizeDefinition);
		// Size and finishing changes recompute the price before rebuilding the next list, so the
		// price sees that list's selection as it stood before the rebuild.
		cmbSizeDefinition.addActionListener(
			new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						calculateDefaultSalesPrice();
						sizeSelected();
					}
				});

		lblFinishingMethod = new JLabel();
		lblFinishingMethod.setText(res.getString("lblFinishingMethod_Text"));
		cmbFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFinishingMethod.setNotNull(true);
		lblFinishingMethod.setLabelFor(cmbFinishingMethod);
		cmbFinishingMethod.addActionListener(
			new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						calculateDefaultSalesPrice();
						finishingMethodSelected();
					}
				});

		lblQualityGrade = new JLabel();
		lblQualityGrade.setText(res.getString("lblQualityGrade_Text"));
		cmbQualityGrade = QualityGradeComboBox.createComboBox();
		cmbQualityGrade.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbQualityGrade.setNotNull(true);
		lblQualityGrade.setLabelFor(cmbQualityGrade);
		// Grade has no dependent list, so only the price is recomputed.
		cmbQualityGrade.addActionListener(
		new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					calculateDefaultSalesPrice();
				}
			});

		// No listener: the reason code comes from the line and the combo is disabled on display.
		lblReasonCode = new JLabel();
		lblReasonCode.setText(res.getString("lblReasonCode_Text"));
		cmbReasonCode = ReasonCodeComboBox.createComboBox();
		cmbReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbReasonCode.setNotNull(true);
		lblReasonCode.setLabelFor(cmbReasonCode);

		lblSalesPrice = new JLabel();
		lblSalesPrice.setText(res.getString("lblSalesPrice"));
		txtSalesPrice = new JABSRealTextField();
		txtSalesPrice.setNoOfChars(10);
		txtSalesPrice.setNotNull(true);
		txtSalesPrice.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblSalesPrice.setLabelFor(txtSalesPrice);
		txtCurrency = new JABSRedisplayField();
		txtCurrency.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

		lblQuantities = new JLabel();
		lblQuantities.setText(res.getString("lblQuantities_Text"));
		lblToBeCreditedQty = new JLabel();
		lblToBeCreditedQty.setText(res.getString("lblToBeCreditedQty"));
		sfToBeCreditedQty = new JABSSpinField();
		// 0 to 9999 is only the starting range; sizeSelected narrows the upper bound to the
		// computed maximum.
		sfToBeCreditedQty.setMinMaxValues(0, 9999);
		lblToBeCreditedQty.setLabelFor(sfToBeCreditedQty);
		sfToBeCreditedQty.addChangeListener(new QuantityChangeListener());
		lblReturnedQty = new JLabel();
		lblReturnedQty.setText(res.getString("lblReturnedQty"));
		txtReturnedQty = new JABSRedisplayField();
		txtReturnedQty.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		lblOutstandingQty = new JLabel();
		lblOutstandingQty.setText(res.getString("lblOutstandingQty_Text"));
		txtOutstandingQty = new JABSRedisplayField();
		txtOutstandingQty.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

		lblInstructions = new JLabel();
		lblInstructions.setText(res.getString("lblInstructions_Text"));
		// Confirming the remark dialog also flags the form as changed.
		efInstructions = new JABSRemarkExternalField(this, 300, "lblInstructions")
		{
			public void actionOk()
			{
				super.actionOk();
				setSomethingChanged(true);
			}
		};
		efInstructions.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblInstructions.setLabelFor(efInstructions);

		// A failed module check is only logged, the flag stays false and the employee fields are
		// left out entirely.
		try  {
			zipSalesEmployee = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ZIPSALESEMPLOYEE");			
		} catch (Exception e) {
			ExceptionHandler.addToLog(e.getMessage());
		}
		
		if(zipSalesEmployee)
		{
			lblSalesEmpl1 = new JLabel();
			lblSalesEmpl1.setText(res.getString("lblSalesPerson1"));
			// Both employee fields search active employees filtered to the current plant, colour
			// inactive ones differently and take the label text as accessible name.
			srfSalesEmployee1 = new JABSEmployeeSearchField("WorkOrder");

			srfSalesEmployee1.setFilterForActive(true);					
			srfSalesEmployee1.setFilterForActivePlantAndDialogSpecificPlant(ABSSettings.getCurrentBusinessUnit().getPlant().getID());

			srfSalesEmployee1.setChangeBackgroundColorOnInactive(true);
			srfSalesEmployee1.getAccessibleContext().setAccessibleName(lblSalesEmpl1.getText());		
			
			lblSalesEmpl2 = new JLabel();
			lblSalesEmpl2.setText(res.getString("lblSalesPerson2"));			
			srfSalesEmployee2 = new JABSEmployeeSearchField("WorkOrder");

			srfSalesEmployee2.setFilterForActive(true);					
			srfSalesEmployee2.setFilterForActivePlantAndDialogSpecificPlant(ABSSettings.getCurrentBusinessUnit().getPlant().getID());

			srfSalesEmployee2.setChangeBackgroundColorOnInactive(true);
			srfSalesEmployee2.getAccessibleContext().setAccessibleName(lblSalesEmpl2.getText());	
		}
		
		try {
			// A failure here goes through the full exception handler, not just the log.
			hasStockRoom = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MAG");
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	protected void jbInit()
	{
		// initialize must run first so every component exists before it is placed.
		initialize();

		panel = new ABSGridBagPanel();
		// addComponent takes row then column, with optional width and height; labels sit in column
		// 1 and inputs from column 2.
		panel.addComponent(lblCustomer, 1, 1);
		panel.addComponent(txtCustomer, 1, 2, 5, 1);

		panel.addComponent(lblProduct, 3, 1);
		panel.addFilledComponent(cmbProduct, 3, 2, 5, 1, 2);
		panel.addComponent(lblSizeDefinition, 4, 1);
		panel.addFilledComponent(cmbSizeDefinition, 4, 2, 5, 1, 2);
		panel.addComponent(lblFinishingMethod, 5, 1);
		panel.addFilledComponent(cmbFinishingMethod, 5, 2, 5, 1, 2);
		panel.addComponent(lblQualityGrade, 6, 1);
		panel.addFilledComponent(cmbQualityGrade, 6, 2, 5, 1, 2);
		panel.addComponent(lblReasonCode, 7, 1);
		panel.addFilledComponent(cmbReasonCode, 7, 2, 5, 1, 2);
		panel.addComponent(lblSalesPrice, 8, 1);
		panel.addComponent(txtSalesPrice, 8, 2);
		panel.addComponent(txtCurrency, 8, 3);
		panel.addComponent(lblQuantities, 9, 1, 1, 1);

		// Rows 9 and 10 show the quantities as a sum: credited minus returned equals outstanding,
		// each label above its value.
		panel.addComponent(lblToBeCreditedQty, 9, 2, 2, 1);
		panel.addComponent(sfToBeCreditedQty, 10, 2, 1, 1);
		panel.addComponent(new JLabel("-"), 10, 3, 1, 1);
		
		panel.addComponent(lblReturnedQty, 9, 4, 2, 1);
		panel.addComponent(txtReturnedQty, 10, 4, 1, 1);
		panel.addComponent(lblOutstandingQty, 9, 6, 1, 1);
		panel.addComponent(new JLabel("="), 10, 5, 1, 1);
		panel.addComponent(txtOutstandingQty, 10, 6, 1, 1);

		panel.addComponent(lblInstructions, 12, 1);
		panel.addFilledComponent(efInstructions, 12, 2, 7, 1, 1);
		
		// The employee rows are added only with the module, matching initialize.
		if (zipSalesEmployee)
		{
			panel.addComponent(lblSalesEmpl1, 13, 1);
			panel.addFilledComponent(srfSalesEmployee1, 13, 2, 7, 1, 2);
			
			panel.addComponent(lblSalesEmpl2, 14, 1);
			panel.addFilledComponent(srfSalesEmployee2, 14, 2, 7, 1, 2);	
		}

		this.setLayout(new BorderLayout());
		this.add(panel, BorderLayout.NORTH);
	}

	/**
	 * Rebuilds the size list from credit order lines with the chosen product; one entry is added
	 * per matching line, so a size on several lines appears more than once. With no product, the
	 * size and finishing lists are emptied instead.
	 */
	private void productSelected()
	{
		product = (Product)cmbProduct.getSelectedItem();
		if (product == null)
		{
			cmbSizeDefinition.removeAllItems();
			cmbFinishingMethod.removeAllItems();
			return;
		}

		ArrayList lines = creditWo.getAllWorkOrderLines();
		ArrayList sizes = new ArrayList();
		if (lines != null)
		{
			Iterator it = lines.iterator();
			while (it.hasNext())
			{
				WorkOrderLine wol = (WorkOrderLine)it.next();
				if (wol.getProduct().getID() == product.getID())
					sizes.add(wol.getSizeDefinition());
			}
		}
		((ABSPOTableModel)cmbSizeDefinition.getModel()).setDataArray(sizes);
	}

	/**
	 * Rebuilds finishing methods from lines matching both the cached product and the chosen size,
	 * then caps the credited quantity at the maximum for the current selection.
	 */
	private void sizeSelected()
	{
		SizeDefinition size = (SizeDefinition)cmbSizeDefinition.getSelectedItem();
		if (size == null)
		{
			cmbFinishingMethod.removeAllItems();
			return;
		}

		ArrayList lines = creditWo.getAllWorkOrderLines();
		ArrayList finish = new ArrayList();
		if (lines != null)
		{
			Iterator it = lines.iterator();
			while (it.hasNext())
			{
				WorkOrderLine wol = (WorkOrderLine)it.next();
				if (wol.getProduct().getID() == product.getID() && wol.getSizeDefinition().getID() == size.getID())
					finish.add(wol.getFinishingMethod());
			}
		}
		((ABSPOTableModel)cmbFinishingMethod.getModel()).setDataArray(finish);

		sfToBeCreditedQty.setMinMaxValues(0, calculateMaximumQtyToBeCredited());
	}

	/**
	 * Rebuilds the grade list from lines matching product, size and finishing method; with no
	 * finishing method the grade list is emptied.
	 */
	private void finishingMethodSelected()
	{
		FinishingMethod fin = (FinishingMethod)cmbFinishingMethod.getSelectedItem();
		if (fin == null)
		{
			cmbQualityGrade.removeAllItems();
			return;
		}

		SizeDefinition size = (SizeDefinition)cmbSizeDefinition.getSelectedItem();

		ArrayList grades = new ArrayList();

		ArrayList lines = creditWo.getAllWorkOrderLines();
		if (lines != null)
		{
			Iterator it = lines.iterator();
			while (it.hasNext())
			{
				WorkOrderLine wol = (WorkOrderLine)it.next();
				if (wol.getProduct().getID() == product.getID() &&
					wol.getSizeDefinition().getID() == size.getID() &&
					wol.getFinishingMethod().getID() == fin.getID())
				{
					grades.add(wol.getRequestedGrade());
				}
			}
		}

		((ABSPOTableModel)cmbQualityGrade.getModel()).setDataArray(grades);
	}

	/**
	 * Rejects the line when its credited quantity exceeds the maximum or falls below the returned
	 * quantity. A zero price only shows a message and does not block. In modes 1 and 4, a line
	 * that JWorkOrder.isModelContainsSameProduct finds in the parent dialog's table is rejected
	 * too.
	 */
	protected boolean validateObject()
	{
		boolean ret = super.validateObject();
		if (!ret)
			return(false);

		WorkOrderLine line = (WorkOrderLine)getCurrentObject();
		if (line.getQuantityToBeCredited() > calculateMaximumQtyToBeCredited())
		{
			JOptionPane.showMessageDialog(this, res.getString("msgMaxToBeCredited"));
			return(false);
		}

		if (line.getQuantityToBeCredited() < line.getQuantityReturned())
		{
			JOptionPane.showMessageDialog(this, res.getString("msgCreditLessReturned"));
			return(false);
		}

		if (line.getSalesPrice() == 0)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgNoSalesPrice"));
		}

		if (getMode() == 1 || getMode() == 4)
		{
			if (((JDataEntryDialog)getParentDataEntryForm()).getTableModel() != null)
			{
				if (JWorkOrder.isModelContainsSameProduct(((JDataEntryDialog)getParentDataEntryForm()).getTableModel().getDataArray(),(WorkOrderLine)getObject()))
				{
					JOptionPane.showMessageDialog(this, res.getString("msgSameProdSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}

		return(true);
	}

	/**
	 * Sums ordered minus cancelled over credit order lines matching product, size and grade;
	 * finishing method is not part of the match. Two matching lines, ordered 10 with 2 cancelled
	 * and ordered 5 with none, give 8 + 5 = 13.
	 */
	private int calculateMaximumQtyToBeCredited()
	{
		try
		{
			int max = 0;
			boolean found = false;
			ArrayList lines = creditWo.getAllWorkOrderLines();
			if (lines != null)
			{
				Iterator it = lines.iterator();
				while (it.hasNext())
				{
					WorkOrderLine wol = (WorkOrderLine)it.next();

					if (wol.getProduct().getID() == product.getID() &&
					wol.getSizeDefinition().getID() == ((SizeDefinition)cmbSizeDefinition.getSelectedItem()).getID() &&
					wol.getRequestedGrade().getID() == ((QualityGrade)cmbQualityGrade.getSelectedItem()).getID())
					{
						found = true;
						max += wol.getQuantityOrdered()-wol.getQuantityCancelled();
					}
				}
			}
			// No matching lines is read as "no limit" and falls back to 9999, the spin field's
			// own ceiling. Fully cancelled matching lines give a limit of 0.
			if (!found)
				max = 9999;
			return(max);
		}
		catch (NullPointerException e)
		{
			return(9999);
		}
	}
	
	// Price is based on minimum price
	private void calculateDefaultSalesPrice()
	{
		if (getMode() == 1 || getMode() == 4)
		{
			txtSalesPrice.setValue(0.0);
			if (product == null || cmbSizeDefinition.getSelectedItem() == null || cmbFinishingMethod.getSelectedItem() == null || cmbQualityGrade.getSelectedItem() == null)
				return;

			ArrayList lines = creditWo.getAllWorkOrderLines();

			SizeDefinition size = (SizeDefinition)cmbSizeDefinition.getSelectedItem();
			FinishingMethod fin = (FinishingMethod)cmbFinishingMethod.getSelectedItem();
			QualityGrade grade = (QualityGrade)cmbQualityGrade.getSelectedItem();

			double price = 0;

			if (lines != null)
			{
				Iterator it = lines.iterator();
				while (it.hasNext())
				{
					WorkOrderLine wol= (WorkOrderLine)it.next();

					if (wol.getProduct().getID() == product.getID() &&
							wol.getSizeDefinition().getID() == size.getID() &&
							wol.getFinishingMethod().getID() == fin.getID() &&
							wol.getRequestedGrade().getID() == grade.getID())
					{
						if (price == 0)
						{
							price = wol.getSalesPrice();
						}
						
						if (price > 0  && wol.getSalesPrice() < price)
						{
							price = wol.getSalesPrice();
						}
					}
				}
			}

			txtSalesPrice.setValue(price);

			// Employee fields are first reset to the line's stored employees, then replaced by the
			// server's suggestion, asked with 1 for the first field and 2 for the second; if the
			// lookup throws, the reset values remain.
			if (this.zipSalesEmployee)
			{
				srfSalesEmployee1.setEmployeeNumberAllowed(line.getSalesEmployee1() == null ? -2L : line.getSalesEmployee1().getEmployeeNumber());
				srfSalesEmployee1.setPersistentObject(line.getSalesEmployee1());

				srfSalesEmployee2.setEmployeeNumberAllowed(line.getSalesEmployee2() == null ? -2L : line.getSalesEmployee2().getEmployeeNumber());
				srfSalesEmployee2.setPersistentObject(line.getSalesEmployee2());

				if (getMode() == 1 || getMode() == 4)
				{
					try
					{
						if (customer != null && creditWo != null && product != null && size != null && fin != null && grade != null)
						{
							Employee emp = ProxyAppServer.getInstance().getGarmentMgr().findSalesEmployeeForCredit(creditWo.getID(), product.getID(),size.getID(),fin.getID(),grade.getID(), 1);
							srfSalesEmployee1.setPersistentObject(emp);
							
							emp = ProxyAppServer.getInstance().getGarmentMgr().findSalesEmployeeForCredit(creditWo.getID(), product.getID(),size.getID(),fin.getID(),grade.getID(), 2);
							srfSalesEmployee2.setPersistentObject(emp);
						}
					}
					catch (Exception e)
					{
					}
				}
			}
		}
	}

	/**
	 * Reloads the credit order by its ID so the choices reflect stored lines, then lists one
	 * product per line, duplicates included, and empties size and finishing so they are rebuilt
	 * from the next product selection. If the reload fails, the handler runs and the credit order
	 * already held is used.
	 */
	public void populateProductComboBox()
	{
		try {
			creditWo = (WorkOrder)ProxyAppServer.getInstance().getGarmentMgr().getWorkOrder(creditWo.getID());
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		ArrayList lines = creditWo.getAllWorkOrderLines();
		ArrayList products = new ArrayList();
		if (lines != null)
		{
			Iterator it = lines.iterator();
			while (it.hasNext())
			{
				WorkOrderLine wol = (WorkOrderLine)it.next();
				products.add(wol.getProduct());
			}
		}
		((ABSPOTableModel)cmbProduct.getModel()).setDataArray(products);

		cmbSizeDefinition.removeAllItems();
		cmbFinishingMethod.removeAllItems();
	}
}

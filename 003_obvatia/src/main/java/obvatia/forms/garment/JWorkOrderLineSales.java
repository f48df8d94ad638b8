/*
 * Implements the Swing data-entry screen for one sales work-order line, inside a dialog whose
 * parent object is the owning WorkOrder. The framework calls load to fetch a line,
 * mapObjectToScreen to fill the widgets, mapScreenToObject to copy edits back, validateObject to
 * check them, and then create or store to send the line to the application server. The constructor
 * and initialize read module flags and settings once, and jbInit lays out the widgets. Picking a
 * product, size or finishing method sets off productSelected, calculateDefaultSalesPrice,
 * calculateAvailableStock and updateNetSalesPrice. These steps share the fields product, customer,
 * debtor, currency and availableStock.
 */
package obvatia.forms.garment;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SystemSettingValue;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.PickList;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.DTOCodeDouble;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ModificationComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSRemarkExternalField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Many methods cast getParentObject() to WorkOrder and read its customer, debtor, status and stock
 * room, so a parent must be set before the screen is mapped or validated; mapObjectToScreen simply
 * returns when it is missing.
 */
public class JWorkOrderLineSales extends JABSPresentationObject {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the upper bound of both quantity spinners and as the requested-quantity maximum
	 * whenever the line has no purchase order line.
	 */
	private static final int SFMAXQTY = 999999; // max acceptable value for a spinfield
	/**
	 * Loaded from the WorkOrder_Res bundle at the start of initialize; every label, radio option
	 * and message key is read from it, so it must be set before ProductTypeRBBtnGroup is
	 * constructed.
	 */
	protected transient ABSResourceBundle res;

	JLabel lblCustomer;
	public JABSRedisplayField txtCustomer;

	JLabel lblSelectProduct;
	ABSRBBtnGroup rbProductType;
	JLabel lblProduct;
	JLabel lblProduct2;
	ProductComboBox cmbProduct;
	JABSProductSearchField srfProduct;

	JLabel lblSizeDefinition;
	SizeDefinitionComboBox cmbSizeDefinition;
	
	JLabel lblFinishingMethod;
	FinishingMethodComboBox cmbFinishingMethod;
	
	JLabel lblReasonCode;
	ReasonCodeComboBox cmbReasonCode;
	
	JLabel lblQualityGrade;
	QualityGradeComboBox cmbQualityGrade;
	JABSCheckBox cbCodeUniquely;
	
	JLabel lblModification;
	/**
	 * Three combos where index i holds the modification with sequence number i+1;
	 * mapObjectToScreen indexes by getSequenceNumber() - 1, so stored sequence numbers are
	 * expected to lie in 1..3.
	 */
	ModificationComboBox[] cmbModification;

	JLabel lblSalesPrice;
	JABSRealTextField txtSalesPrice;
	JABSRedisplayField txtCurrency, txtCurrency2;

	JLabel lblQuantities;
	JLabel lblRequestedQty;
	JLabel lblIssuedQty;
	JLabel lblCancelledQty;
	JLabel lblOutstandingQty;
	JLabel lblAvailableOnStockQty;
	/**
	 * The requested and cancelled spinners each get their own QuantityChangeListener, and that
	 * listener tells them apart by event source to recompute the outstanding quantity.
	 */
	JABSSpinField sfRequestedQty;
	JABSSpinField txtCancelledQty;
	JABSRedisplayField txtIssuedQty;
	JABSRedisplayField txtOutstandingQty;
	JABSRedisplayField txtAvailableOnStockQty;
	
	JLabel lblFullfillmentDate;
	JABSDateField dfFullfillmentDate;
	
	JLabel lblInstructions;
	JABSRemarkExternalField efInstructions;

	/**
	 * Both are copied from the parent work order in mapObjectToScreen. Wherever hasTrade is set,
	 * the customer type is 1 and a debtor exists, lookups use the debtor's ID instead of the
	 * customer's; this choice is repeated across price, product, stock and validation calls.
	 */
	Customer customer;
	Customer debtor;
	ABSGridBagPanel panel;
	Product product; // the selected product

	/**
	 * The line last passed to mapObjectToScreen; QuantityChangeListener reads its filled quantity
	 * and calculateDefaultSalesPrice its discount.
	 */
	WorkOrderLine line;

	JABSButton btnShowReservations;
	
	JABSLabel lblBackOrderQty;
	JABSRedisplayField txtBackOrderQty;
	JABSButton btnBackOrderExecution;
	BackOrderWOLDialog backOrderWOLDialog;
	
	/**
	 * prevQuantity and prevCancelled are baselines taken in load. When validateObject rejects a
	 * change to the cancelled quantity it sets restoreQtyCancelled, so that mapScreenToObject
	 * writes prevCancelled instead of the spinner value; store and load clear the flag again.
	 */
	int prevQuantity;
	int prevCancelled;
	boolean restoreQtyCancelled;

	boolean hasStockRoom;
	boolean moduleWASHROOM;
	/**
	 * Null means no stock figure has been fetched yet. QuantityChangeListener fetches one only
	 * when it is null, and displayAvailableStock shows 0 for null.
	 */
	Long availableStock=null;
	int prevOutstanding;
	
	/**
	 * Filled from the CHECKSALESTOPURCHASEPRICE system setting. 0 skips validateSalesPrice, 1
	 * turns a purchase price above the sales price into a confirmable warning, and any other
	 * positive value turns it into a blocking error.
	 */
	@SystemSettingValue(settingCode="CHECKSALESTOPURCHASEPRICE")
	int checkSalesToPurchasePrice;
	
	boolean useWorkOrderPicking;
	boolean settingAllowPriceChange; 
	/**
	 * The high-priority quality grade fetched in the constructor; determineDefaultGrade returns it
	 * for merchandise types 1 to 4 when no washroom default applies.
	 */
	QualityGrade gradeNew;
	
	WorkOrderLineEmblemTable emblemsTable;
	JLabel lblSalesEmpl1;
	JLabel lblSalesEmpl2;
	JABSEmployeeSearchField srfSalesEmployee1;
	JABSEmployeeSearchField srfSalesEmployee2;
	boolean zipSalesEmployee;
	
	boolean hasProductConvertModule;
	JLabel lblDiscount,lblDiscount2,lblNet;
	JABSRealTextField txtDiscount,txtNet;
	Currency currency;
	boolean hasTrade;

	/**
	 * Set by calculateDefaultSalesPrice to 2 when the found price has priority 1, to 1 for any
	 * other found price, and to 0 when none is found. QuantityChangeListener uses it in modes 1
	 * and 4 to pick the price field colour.
	 */
	protected int salesPriceOrigin;
	protected boolean stratedFromSalesOrder;
	
	protected boolean hasAdvancedPurchasing;
	protected boolean hasEXTENDEDCUSTOMERSERVICE;
	
	/**
	 * Each setting or module lookup has its own try block, so one failing call leaves only that
	 * flag at its default (false, or null for gradeNew). Most failures are only logged, a gradeNew
	 * failure goes through ExceptionHandler.handle, and a WASHROOM failure is silently ignored.
	 */
	public JWorkOrderLineSales() {
		super();
		// A blank WorkOrderLine is the current object until load or the framework replaces it.
		setCurrentObject(new WorkOrderLine());
		try {
			useWorkOrderPicking = ProxyAppServer.getInstance().getBooleanSettingValue("USEWORKORDERPICKING");		
		} catch(Exception e) {
			ExceptionHandler.handleWithLogOnly(e,"");
		}
		
		try {
			settingAllowPriceChange = ProxyAppServer.getInstance().getBooleanSettingValue("SALESNOTEALLOWPRICECHANGE");
		} catch(Exception e) {
			ExceptionHandler.handleWithLogOnly(e,"");
		}
		
		try{
			gradeNew = ProxyAppServer.getInstance().getGarmentMgr().getQualityGradeForHighPriority(true,false);
		} catch(Exception e) {
			ExceptionHandler.handle(e);
		}
		try {
			// Module checks are keyed by the plant code of the current business unit, so the flags
			// reflect the plant active when the screen is built.
			hasProductConvertModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PHASEINOUTPLPC");
		} catch(Exception e) {
			hasProductConvertModule = false;
			ExceptionHandler.handleWithLogOnly(e,"");
		}
		
		try {
			hasTrade = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"TRADE");
		} catch(Exception e) {
			hasTrade = false;
			ExceptionHandler.handleWithLogOnly(e,"");
		}
		
		try {
			moduleWASHROOM = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WASHROOM");
		} catch(Exception e) {
			moduleWASHROOM = false;
		}
		try {
			hasAdvancedPurchasing = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"ADVANCEDPURCHASING");
		} catch(Exception e) {
			hasAdvancedPurchasing = false;
			ExceptionHandler.handleWithLogOnly(e, "");
		}
		
		try {
			hasEXTENDEDCUSTOMERSERVICE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXTENDEDCUSTOMERSERVICE");
		} catch(Exception e) {
			hasEXTENDEDCUSTOMERSERVICE = false;
			ExceptionHandler.handleWithLogOnly(e, "");
		}
	}


	/**
	 * Builds "number  | description" from the parent's distribution point, for example 12 and
	 * "North" give "12  | North"; it returns an empty string when there is no parent work order or
	 * no distribution point.
	 */
	public String getDistribPoint() {
		WorkOrder wo = (WorkOrder) getParentObject();
		if (wo != null && wo.getDistributionPoint() != null) {
			String sDistrPoint = wo.getDistributionPoint().getDistributionPointNumber() + "  | " + wo.getDistributionPoint().getDescription();
			return sDistrPoint;
		}
			
		return "";
	}
	
	/**
	 * *** This method is called by the framework! ***
	 * It copies the contents of the primary object po in the
	 * GUI elements of this presentation object.
	 * 
	 * @param po
	 *            the object which is to be displayed by this presentation
	 *            object
	 */
	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		// The line is also kept in the field so that listeners firing later, such as the quantity
		// listener, work on the displayed object.
		line = (WorkOrderLine) po;
		WorkOrder wo = (WorkOrder) getParentObject();
		if (wo == null)
			return;

		// The table panel's sales mode is read once: 0 allows editing the requested quantity, 1
		// calls disableFieldsForSalesNote at the end of this method, and other values do neither.
		int isEnableForSalesMode = ((WorkOrderLinesTable)((JDataEntryDialog) getParentDataEntryForm()).getTablePanel()).isEnableForSalesMode();
		boolean isEnabledForSales = isEnableForSalesMode == 0;
		
		customer = wo.getCustomer();
		debtor = wo.getDebtor();
		
		if (customer != null) {
			this.txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
			try {
				// The currency comes from the debtor or the customer as described for those
				// fields; its decimals set the fraction digits of the price and net fields. Any
				// failure is swallowed, leaving currency as it was, possibly null.
				currency = ProxyAppServer.getInstance().getCustomerMgr().getCustomerCurrency(hasTrade&&customer.getCustomerType()==1&&debtor!=null?debtor.getID():customer.getID());
				txtSalesPrice.setFractionDigits(currency.getDecimals());
				txtCurrency.setText(currency.getCode());
				txtCurrency2.setText(currency.getCode());
				txtNet.setFractionDigits(currency.getDecimals());
			} catch(Exception e) {}
		} else
			this.txtCustomer.setText("");

		// initialize the new line with data of the work order
		if (getMode() == 1) {
			// A new line starts from the customer's product list with no product, takes its reason
			// code from the work order, and the emblem table is pointed at it so added emblems
			// belong to this line.
			line.setFromPLPC(true);
			line.setProduct(null);
			line.setReasonCode(wo.getReasonCode());
			this.cmbProduct.clearField();
			emblemsTable.setParentObject(line);
		}

		// determine where the selected product comes from
		this.rbProductType.setSelectedValue(line.isFromPLPC() ? 1 : 2);
		this.actionSelectProductType();
		if (this.rbProductType.getSelectedValue() == 2)
			this.srfProduct.setPersistentObject(line.getProduct());
		else
			this.cmbProduct.setSelectedItem(line.getProduct());
		
		// Refreshes the size, finishing and modification combos for the product, which must happen
		// before the line's own size and finishing method are selected below.
		productSelected(); // auxiliary method for setting related components
 
		this.cmbSizeDefinition.setSelectedItem(line.getSizeDefinition());
		
		this.cmbFinishingMethod.setSelectedItem(line.getFinishingMethod());
		this.cmbReasonCode.setSelectedItem(line.getReasonCode());
		this.cmbReasonCode.setEnabled(false);
		this.cmbQualityGrade.setSelectedItem(line.getRequestedGrade());
		this.cbCodeUniquely.setSelected(line.isCodeUniquely());
		
		// Modifications
		for (int i = 0; i < 3; i++)
			cmbModification[i].setSelectedItem(null);
		// The modification combos are cleared first, so a slot without a stored modification shows
		// empty rather than a leftover value.
		ArrayList modifications = line.getAllWorkOrderLineModification();
		if (modifications != null) {
			Iterator it = modifications.iterator();
			while (it.hasNext()) {
				WorkOrderLineModification mod = (WorkOrderLineModification) it.next();
				this.cmbModification[mod.getSequenceNumber() - 1].setSelectedItem(mod);
			}
		}
			
		// For a new line, all three slots are cleared again after the loop, which also discards
		// any default that productSelected set in mode 1.
		if (getMode() == 1) {
			for (int i = 0; i < 3; i++) {
				this.cmbModification[i].setSelectedItem(null);
			}
		}
		
		this.txtSalesPrice.setValue(line.getSalesPrice());
		// The price is editable only when the SALESNOTEALLOWPRICECHANGE setting is on and the
		// access level is 0.
		this.txtSalesPrice.setEnabled(this.settingAllowPriceChange&&(this.getAccessLevel()==0));
	
		this.efInstructions.setText(line.getInstructions());

		this.sfRequestedQty.setIntValue(line.getQuantityOrdered());
		
		// Editing requires access level 0 and sales mode 0, and is refused in mode 3; mode 2
		// recomputes the same condition without the mode test.
		this.sfRequestedQty.setEnabled((getMode() != 3) 
				&& (this.getAccessLevel() == 0)  
				&& isEnabledForSales);
		if (getMode() == 2) {
			this.sfRequestedQty.setEnabled((getAccessLevel() == 0)  
					&& isEnabledForSales);
		}
		// With status code "10" the minimum is the current ordered quantity, otherwise 0. A line
		// tied to a purchase order line cannot exceed its current quantity. For example, ordered
		// 5, status "10" and a purchase order line give the range 5..5.
		this.sfRequestedQty.setMinMaxValues("10".equals(wo.getStatus().getCode())
				? line.getQuantityOrdered() : 0,
			   (line.getPurchaseOrderLine()==null ? SFMAXQTY : line.getQuantityOrdered()));

		this.txtIssuedQty.setText(String.valueOf(line.getQuantityFilled()));
		this.txtCancelledQty.setIntValue(line.getQuantityCancelled());
		// Outstanding is ordered minus filled minus cancelled, for example 10 - 4 - 1 = 5;
		// QuantityChangeListener keeps this in step while the spinners change.
		this.txtOutstandingQty.setText(String.valueOf(line.getQuantityOrdered() - line.getQuantityFilled() - line.getQuantityCancelled()));
		
		this.dfFullfillmentDate.setDate(line.getCompletionDate());
		this.dfFullfillmentDate.setEnabled(false);
		
		// In mode 2 the product, size, finishing and grade are locked. Otherwise they follow the
		// access level, and the quality grade follows whatever the finishing combo just received.
		if (getMode() == 2) {
			rbProductType.setEnabled(false);
			srfProduct.setEnabled(false);
			cmbProduct.setEnabled(false);
			cmbSizeDefinition.setEnabled(false);
			cmbFinishingMethod.setEnabled(false);
			cmbQualityGrade.setEnabled(false);
		} else {
			srfProduct.setEnabled(getAccessLevel()==0);
			cmbProduct.setEnabled(getAccessLevel()==0);
			cmbSizeDefinition.setEnabled(getAccessLevel()==0);
			cmbFinishingMethod.setEnabled(getAccessLevel()==0);
			cmbQualityGrade.setEnabled(cmbFinishingMethod.isEnabled());
			rbProductType.setEnabled(getAccessLevel()==0);
		}
		
		// Show the btnShowReservations button depending on where the workOrder is delivered from
		if (wo.getDeliverFrom() == 2L)
			btnShowReservations.setVisible(true);
		else
			btnShowReservations.setVisible(false);
		// enabled iff the product is recordPassiveStock
		if (line.getProduct() != null && line.getProduct().isRecordPassiveStock())
			btnShowReservations.setEnabled(getAccessLevel() == 0);
		else
			btnShowReservations.setEnabled(false);
		if (getMode() == 1)
			btnShowReservations.setEnabled(false); // if it is new it cannot have reservations
		// disabled for these work order statuses
		if (wo.getStatus().getCode().equals("05")||wo.getStatus().getCode().equals("30")||wo.getStatus().getCode().equals("40")) {
			btnShowReservations.setEnabled(false);
		}
		
		// The back-order widgets show only with the ADVANCEDPURCHASING module, but the quantity is
		// fetched either way; a server error leaves it at 0, which shows as blank and disables the
		// execution button.
		lblBackOrderQty.setVisible(hasAdvancedPurchasing);
		txtBackOrderQty.setVisible(hasAdvancedPurchasing);
		btnBackOrderExecution.setVisible(hasAdvancedPurchasing);
		long backOrderQty = 0;
		try {
			backOrderQty  = ProxyAppServer.getInstance().getGarmentMgr().getBackOrderQtyForWOL(line.getID());
		} catch (ServerArchipelException e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
		txtBackOrderQty.setText((backOrderQty > 0 ? backOrderQty : "") + "");
		btnBackOrderExecution.setEnabled(backOrderQty > 0);
		
		// A new line has no ID to ask stock for, so availableStock is reset to null and only
		// displayed; other modes query the stock room.
		if (getMode() != 1)
			calculateAvailableStock();
		else {
			availableStock=null;
			displayAvailableStock();
		}

		// mapObjectToScreen for emblemsTable
		emblemsTable.populate(line.getAllEmblems());

		// Runs only with a product, size and finishing method selected; the method itself returns
		// unless the mode is 1 or 4.
		if (product != null && this.cmbSizeDefinition.getSelectedItem() != null && cmbFinishingMethod.getSelectedItem() != null) {
			calculateDefaultSalesPrice();
		}
		
		// When a line has no stored employee, -2 is passed as the allowed employee number. In
		// modes 1 and 4 the stored employee is replaced by a server lookup per slot (1 or 2),
		// keyed by customer or debtor, product, size and finishing method. Any exception,
		// including one from a missing product, is swallowed and leaves the line's employee shown.
		if (zipSalesEmployee) {
			srfSalesEmployee1.setEmployeeNumberAllowed(line.getSalesEmployee1()==null?-2:line.getSalesEmployee1().getEmployeeNumber());		
			srfSalesEmployee1.setPersistentObject(line.getSalesEmployee1());
			if (getMode() == 1 || getMode() == 4) {
				try {
					srfSalesEmployee1.setPersistentObject(ProxyAppServer.getInstance().getGarmentMgr().findSalesEmployee(-1, (hasTrade&&customer!=null&&customer.getCustomerType() == 1)&&wo.getDebtor()!= null?wo.getDebtor().getID(): wo.getCustomer().getID(), line.getProduct().getID(), line.getSizeDefinition().getID(), line.getFinishingMethod().getID(), 1));
				} catch(Exception e) {}
			}
			
			srfSalesEmployee2.setEmployeeNumberAllowed(line.getSalesEmployee2()==null?-2:line.getSalesEmployee2().getEmployeeNumber());		
			srfSalesEmployee2.setPersistentObject(line.getSalesEmployee2());
			if (getMode() == 1 || getMode() == 4) {
				try {
					srfSalesEmployee2.setPersistentObject(ProxyAppServer.getInstance().getGarmentMgr().findSalesEmployee(-1, (hasTrade&&customer!=null&&customer.getCustomerType() == 1)&&wo.getDebtor()!= null?wo.getDebtor().getID(): wo.getCustomer().getID(), line.getProduct().getID(), line.getSizeDefinition().getID(), line.getFinishingMethod().getID(), 2));
				} catch(Exception e) {}
			}
			
		}
		
		// A nonzero line discount is kept; otherwise the work order's discount percentage is used
		// when the line has a work order, else the zero stays. The discount is editable only in
		// mode 1 or with status "10", and only while the price is above 0.
		txtDiscount.setValue(line.getDiscount()==0?(line.getWorkOrder()==null?line.getDiscount():line.getWorkOrder().getDiscountPercentage()):line.getDiscount());
		txtDiscount.setEditable((getMode()==1||wo.getStatus().getCode().equals("10"))&&txtSalesPrice.getValue()>0);
		updateNetSalesPrice();
		
		// This runs after all enabling above, so the sales-note lock overrides those settings.
		if (isEnableForSalesMode == 1)
			disableFieldsForSalesNote();
		
		computeEDDandISD(wo);
	}
	
	/**
	 * Runs only with the EXTENDEDCUSTOMERSERVICE module, in mode 1 or 4, and when the parent
	 * JWorkOrder asks for it. The expected date first takes the work order's needed date and is
	 * replaced by the server's default delivery date when one comes back; the internal shipping
	 * date is set only when a result arrives. Both server calls need a processing stock room ID
	 * above 0 and use today as the earliest date, and failures are only logged.
	 */
	public void computeEDDandISD(WorkOrder wo) {
		//Compute the EDD and ISD if the WorkOrderLine is newly added and the parent says shouldComputeEDD()
		if (hasEXTENDEDCUSTOMERSERVICE && ((getMode()== 1 || (getMode()== 4)) && ((JWorkOrder)getParentPresObj()).shouldComputeEDD()) ) {
			DTOWorkOrderDelivery dto = null;
			long processingStockRoomId = wo.getProcessingStockRoom() != null ? wo.getProcessingStockRoom().getID() : -1;
			long customerId = wo.getCustomer() != null ? wo.getCustomer().getID() : -1;
			long businessUnitId = wo.getBusinessUnit().getID();
			long departmentID = ((JWorkOrder)getParentPresObj()).getDepartmentID();
			long lminimumFutureDate = ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis()));

			try {
				if (processingStockRoomId > 0) {
					dto = ProxyAppServer.getInstance().getStockRoomMgr().calculateExpectedDeliveryDateForExtendedCustomerService(processingStockRoomId, customerId, -1, businessUnitId, lminimumFutureDate, false, -1, 0, departmentID, 1);
				}
			} catch (Exception e) {
				ExceptionHandler.addToLog("Err on calculateDefaultDeliveryDate: " + e.getMessage());
			}
			
			line.setExpectedDate(wo.getNeededDate());
			if (dto != null && dto.getDefaultDeliveryDate() != null) {
				line.setExpectedDate(dto.getDefaultDeliveryDate());
			}
			
			// The result is cleared so that a failed second call cannot reuse the delivery-date
			// result as the shipping date.
			dto = null;
			try {
				if (processingStockRoomId > 0) {
					dto = ProxyAppServer.getInstance().getStockRoomMgr().calculateInternalShippingDateForExtendedCustomerService(processingStockRoomId, customerId, -1, businessUnitId, lminimumFutureDate, 0);
				}
			} catch (Exception e) {
				ExceptionHandler.addToLog("Err on calculateDefaultDeliveryDate: " + e.getMessage());
			}
			if (dto != null) {
				line.setInternalShippingDate(dto.getDefaultDeliveryDate());
			}
		}
	}
	
	/**
	 * Locks price, discount, net, sales employees, quantities, modifications and the unique-coding
	 * box, and sets the emblem table to access level 1. Only the cancelled quantity stays
	 * editable, and the reservations button is enabled whatever the status checks in
	 * mapObjectToScreen decided.
	 */
	protected void disableFieldsForSalesNote() {
		txtNet.setEnabled(false);
		txtDiscount.setEnabled(false);		
		txtSalesPrice.setEnabled(false);
		if (srfSalesEmployee2!=null)
			srfSalesEmployee2.setEnabled(false);

		if (srfSalesEmployee1!=null) {
			srfSalesEmployee1.setEnabled(false);
		}
		emblemsTable.setAccessLevel(1);
		btnShowReservations.setEnabled(true);
		txtOutstandingQty.setEnabled(false);
		txtIssuedQty.setEnabled(false);
		sfRequestedQty.setEnabled(false);
		for (int i = 0; i < 3; i++) {
			cmbModification[i].setEnabled(false);
		}
		cbCodeUniquely.setEnabled(false);
		
		txtCancelledQty.setEditable(true);
		txtCancelledQty.setEnabled(true);
	}

	/**
	 * *** This method is called by the framework! *** It copies the contents
	 * of the GUI in the the primary object po on this presentation object.
	 * 
	 * @param po
	 *            reference to the primary object
	 */
	@Override
	protected void mapScreenToObject(PersistentObject po) {
		// The line receives a new WorkOrder built from the parent's ID, carrying only the parent
		// fields copied below (deliverFrom, status, ownership, customer, bill-to flag, stock room
		// and origin), not the full parent object.
		WorkOrderLine line = (WorkOrderLine) po;
		WorkOrder wo = (WorkOrder) getParentObject();
		line.setWorkOrder(new WorkOrder(wo.getID()));
		line.getWorkOrder().setDeliverFrom(wo.getDeliverFrom());
		line.getWorkOrder().setStatus(wo.getStatus());
		line.getWorkOrder().setCustomerOwned(wo.isCustomerOwned());
		line.getWorkOrder().setCustomer(wo.getCustomer());
		line.getWorkOrder().setBillToCustomerRelated(wo.isBillToCustomerRelated());
		line.getWorkOrder().setProcessingStockRoom(
				wo.getProcessingStockRoom());
		
		// The product comes from whichever widget the radio shows, and fromPLPC records which one
		// it was, so mapObjectToScreen can restore the same widget later.
		if (this.rbProductType.getSelectedValue() == 1)
			line.setProduct((Product) this.cmbProduct.getSelectedItem());
		else
			line.setProduct(this.srfProduct.getSelectedProduct());
		line.setFromPLPC(this.rbProductType.getSelectedValue() == 1);
		line.setSizeDefinition((SizeDefinition) this.cmbSizeDefinition.getSelectedItem());
		line.setFinishingMethod((FinishingMethod) this.cmbFinishingMethod.getSelectedItem());
		line.setReasonCode((ReasonCode) this.cmbReasonCode.getSelectedItem());
		line.setRequestedGrade((QualityGrade) this.cmbQualityGrade.getSelectedItem());
		line.setCodeUniquely(this.cbCodeUniquely.isSelected());
		line.setSalesPrice(txtSalesPrice.getValue());
		line.setQuantityOrdered(sfRequestedQty.getIntValue());
		// After validateObject has reverted a cancelled change, the stored baseline wins over the
		// spinner.
		line.setQuantityCancelled(restoreQtyCancelled ? prevCancelled : txtCancelledQty.getIntValue());
		line.setCompletionDate(this.dfFullfillmentDate.getSQLDate());
		line.setInstructions(efInstructions.getText());
		line.setAllWorkOrderLineModification(getModificationsList()); // set modifications 
		
		line.setAllEmblems(this.emblemsTable.getTableModel().getDataArray());
		
		if (srfSalesEmployee1!=null) {
			line.setSalesEmployee1(srfSalesEmployee1.getSelectedEmployee());
		}

		if (srfSalesEmployee2!=null) {
			line.setSalesEmployee2(srfSalesEmployee2.getSelectedEmployee());
		}
		// Marks new lines for insertion; other modes leave the flag as loaded.
		if (getMode() == 1) {
			line.setDbFlag('I');
		} 
		
		line.setDiscount(txtDiscount.getValue());
		line.getWorkOrder().setOrigin(wo.getOrigin());
	}
	
	/**
	 * Builds one WorkOrderLineModification per non-empty combo, with sequence number i+1. For
	 * example, with slots 1 and 3 filled, the list holds sequences 1 and 3. It returns an empty
	 * list, never null, when nothing is selected.
	 */
	protected ArrayList getModificationsList() {
		ArrayList modifs = new ArrayList();
		for (int i = 0; i < 3; i++) {
			if (this.cmbModification[i].getSelectedItem() != null) {
				WorkOrderLineModification wm = new WorkOrderLineModification(
						(Modification) this.cmbModification[i].getSelectedItem(), (short) (i+1));
				modifs.add(wm);
			}
		}
		return modifs;
	}

	/**
	 * Called by the framework. Loads the primary object identified by the
	 * given id and returns it. Furthermore the object identified by the given
	 * id becomes the primary object of this presentation object.
	 * 
	 * @param id
	 *            the Object ID of the primary object
	 * @return the loaded primary object
	 * @throws Exception
	 *             if the object cannot be loaded or another database problem
	 *             occurs.
	 */
	@Override
	public PersistentObject load(long id) throws Exception {
		// Besides fetching the line, load records the baselines used by validation: prevQuantity,
		// prevOutstanding (only when a reservation exists for the line, else 0) and prevCancelled.
		// It attaches the parent work order and clears the restore flag, so every freshly loaded
		// line starts without a pending revert.
		WorkOrderLine po = (WorkOrderLine) ProxyAppServer.getInstance().getGarmentMgr()
				.getWorkOrderLine(id);
		prevQuantity = po.getQuantityOrdered();
		prevOutstanding = 0;
	
		boolean existsWorkOrderlineReservation = ProxyAppServer.getInstance().getScanMgr().existsWorkOrderlineReservation(po.getID());
				
		if (existsWorkOrderlineReservation) {
			prevOutstanding = po.getQuantityOrdered() - po.getQuantityFilled() - po.getQuantityCancelled();
		}		
		WorkOrder wo = (WorkOrder) getParentObject();
		po.setWorkOrder(wo);	
		prevCancelled = po.getQuantityCancelled();
		restoreQtyCancelled = false;
		return po;
	}

	/**
	 * Is called by the framework. Stores the primary object in the database.
	 * 
	 * @throws Exception
	 *             if saving fails.
	 */
	@Override
	public void store() throws Exception {
		// The restore flag is cleared only after a successful update; if the server call throws,
		// it keeps its value.
		ProxyAppServer.getInstance().getGarmentMgr().updateWorkOrderLine(
				(WorkOrderLine) this.getCurrentObject());
		restoreQtyCancelled = false;
	}

	/**
	 * Is called by the framework. Creates a new record in the database for the
	 * primary object.
	 * 
	 * @throws Exception
	 *             if creating the object fails.
	 */
	@Override
	public void create() throws Exception {
		// The parent JWorkOrder decides whether the server should also update the work order's
		// expected delivery date. The server returns a list whose first element is the new ID as a
		// Long. An optional second element, a POUpdateInfo, carries the user and timestamp that
		// are copied onto the parent, so the parent carries the server's latest values.
		PersistentObject po = this.getCurrentObject();
		boolean shouldUpdateEDDOnWO = ((JWorkOrder)getParentPresObj()).shouldUpdateEDDOnWO();
		ArrayList result = ProxyAppServer.getInstance().getGarmentMgr().addWorkOrderLine(po, shouldUpdateEDDOnWO);
		po.setID(((Long) result.get(0)).longValue());	
		if (result.size() == 2) {
			POUpdateInfo info = (POUpdateInfo)result.get(1);
			if (info != null) {
				getParentObject().setSystemUserID(info.getSystemUserID());
				getParentObject().setTimestamp(info.getTimestamp());
			}
		}
	}

	@Override
	public void remove() throws Exception {

	}

	/**
	 * Read by actionAfterUpdateNetSalesPrice, which recolours the price text only when this is set
	 * and the TRADE module is present.
	 */
	public void setStratedFromSalesOrder(boolean stratedFromSalesOrder) {
		this.stratedFromSalesOrder=stratedFromSalesOrder;
	}
	
	public boolean isStratedFromSalesOrder() {
		return stratedFromSalesOrder;
	}
	
	/**
	 * Recomputes outstanding as requested minus filled minus cancelled from whichever spinner
	 * fired, fetches stock if none is cached, and redisplays it. With the TRADE module it then
	 * looks up a volume price for the net quantity and fills the price only while it is still 0.
	 * The early returns for no parent, no customer, no product or no size also skip
	 * updateNetSalesPrice.
	 */
	protected class QuantityChangeListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			if (e.getSource() == sfRequestedQty) {
				JABSSpinField spinField = (JABSSpinField)e.getSource();
				txtOutstandingQty.setText(String.valueOf(spinField.getIntValue() - JWorkOrderLineSales.this.line.getQuantityFilled()-txtCancelledQty.getIntValue()));
			} else {
				JABSSpinField spinField = (JABSSpinField)e.getSource();
				txtOutstandingQty.setText(String.valueOf(sfRequestedQty.getIntValue() - JWorkOrderLineSales.this.line.getQuantityFilled()-spinField.getIntValue()));
			}
			
			if (availableStock==null)
				calculateAvailableStock();
			
			displayAvailableStock();
			WorkOrder wo = (WorkOrder) getParentObject();
			if (wo==null||wo.getCustomer()==null)
				return;
			
			if (hasTrade) {
				try {
					ProductListPerCustomer plpc = new ProductListPerCustomer();
					plpc.setProduct(product);
					SizeDefinition size = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
					if (product==null||size==null)
						return;
					plpc.setSizeDefinition(size);
					plpc.setCustomer(wo.getCustomer());
					plpc.setCustomerID(wo.getCustomer().getID());
					GenericPrice price = null;
					// The volume is requested minus cancelled, for example 10 - 2 = 8 pieces,
					// priced at today's date for price type 4.
					price = ProxyAppServer.getInstance().getContractMgr().findPriceWithVolume(4,plpc, ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis())),sfRequestedQty.getIntValue()-txtCancelledQty.getIntValue());
					if (txtSalesPrice.getValue() == 0)
						txtSalesPrice.setValue(ABSUtil.round(price != null?price.getPrice():0, currency.getDecimals()));
					if (txtSalesPrice.getValue() > 0) {
						// In modes 1 and 4 the colour follows the origin just computed on screen;
						// other modes use the origin stored on the line. Origin 2 shows blue, 1
						// green and anything else cyan, always with white text.
						int priority = 0;
						if (getMode()==1||getMode()==4)
							priority = salesPriceOrigin;
						else
							priority = line.getSalesPriceOrigin();
						
						if(priority == 2) {
							txtSalesPrice.setBackground(Color.BLUE);
							txtSalesPrice.setForeground(Color.WHITE);
						} else if (priority == 1) {
							txtSalesPrice.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
							txtSalesPrice.setForeground(Color.WHITE);
						} else {
							txtSalesPrice.setBackground(Color.CYAN);
							txtSalesPrice.setForeground(Color.WHITE);
						}
					}
				} catch(Exception ex) {
					ExceptionHandler.handle(ex);
				}
			}
			updateNetSalesPrice();
		}
	}


	/**
	 * Builds and wires the widgets without laying them out; jbInit calls it first. It also reads
	 * the ZIPSALESEMPLOYEE and MAG module flags that jbInit needs for its optional rows.
	 */
	protected void initialize() {
		res = ABSResourceBundle.getBundle("WorkOrder_Res");
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCustomer.setLabelFor(txtCustomer);
		
		lblSelectProduct = new JLabel();
		lblSelectProduct.setText(res.getString("lblSelectProduct"));
		// Built after res is loaded, because the radio model reads its option texts from the
		// bundle.
		rbProductType = new ProductTypeRBBtnGroup().createABSRBBtnGroup();
		rbProductType.addPropertyChangeListener(new ProductTypeChangeListener());

		lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblProduct_Text"));
		
		lblProduct2 = new JLabel();
		lblProduct2.setText(res.getString("lblProduct_Text"));
		
		cmbProduct = ProductComboBox.createComboBox();
		cmbProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbProduct.setNotNull(true);
		// A list product change refreshes the dependent combos, resets the price colour to white,
		// refetches stock for new lines and looks up the default price. The search-field listener
		// below does the same except for the colour reset.
		cmbProduct.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JWorkOrderLineSales.this.productSelected();
				txtSalesPrice.setBackground(Color.white);
				if(getMode()==1)
					calculateAvailableStock();
				calculateDefaultSalesPrice();
			}
		});



		lblProduct.setLabelFor(cmbProduct);
		
		
		srfProduct = new JABSProductSearchField();
		srfProduct.setFilterForBusinessUnit(true);
		srfProduct.setFilterForMultiPlantSetting();
		srfProduct.setFilterForActive(true);
		srfProduct.setType('B');
		srfProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfProduct.setNotNull(true);
		srfProduct.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JWorkOrderLineSales.this.productSelected();
				if(getMode()==1)
					calculateAvailableStock();
				calculateDefaultSalesPrice();
			}
		});

		lblProduct2.setLabelFor(srfProduct);
		// Restricts the search field to the merchandise types given in this call.
		srfProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		
		
		lblSizeDefinition = new JLabel();
		lblSizeDefinition.setText(res.getString("lblSizeDefinition_Text"));
		cmbSizeDefinition = SizeDefinitionComboBox.createComboBox();
		cmbSizeDefinition.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbSizeDefinition.setNotNull(true);
		
		lblSizeDefinition.setLabelFor(cmbSizeDefinition);
		cmbSizeDefinition.setColoredStandardLength();
		// A size change also runs actionProductListPerCustomer, which sets the unique-coding box
		// from the customer's product list entry.
		cmbSizeDefinition.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(getMode()==1)
					calculateAvailableStock();
				calculateDefaultSalesPrice();
				actionProductListPerCustomer();
			}
		});
		
		lblFinishingMethod = new JLabel();
		lblFinishingMethod.setText(res.getString("lblFinishingMethod_Text"));
		cmbFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFinishingMethod.setNotNull(true);
		
		lblFinishingMethod.setLabelFor(cmbFinishingMethod);
		// The finishing combo gets two listeners: this one recomputes price and the unique-coding
		// default, and the one registered after the reason code manages the quality grade.
		cmbFinishingMethod.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				calculateDefaultSalesPrice();
				actionProductListPerCustomer();
			}
		});
		

		lblQualityGrade = new JLabel();
		lblQualityGrade.setText(res.getString("lblQualityGrade_Text"));
		cmbQualityGrade = QualityGradeComboBox.createComboBox();
		cmbQualityGrade.refreshOnlyForNewAndUsed();
		cmbQualityGrade.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbQualityGrade.setNotNull(true);
		
		
		lblQualityGrade.setLabelFor(cmbQualityGrade);
		cmbQualityGrade.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(getMode()==1)
					calculateAvailableStock();
			}
		});

		cbCodeUniquely = new JABSCheckBox();
		cbCodeUniquely.setText(res.getString("cbCodeUniquely_Text"));
		// Unlike the other listeners, this one refetches stock in every mode, since coding
		// uniquely changes the onlyNonUnique filter.
		cbCodeUniquely.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				calculateAvailableStock();
			}
		});

		lblReasonCode = new JLabel();
		lblReasonCode.setText(res.getString("lblReasonCode_Text"));
		cmbReasonCode = ReasonCodeComboBox.createComboBox();
		cmbReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbReasonCode.setNotNull(true);
		
		lblReasonCode.setLabelFor(cmbReasonCode);
		// Registered on the finishing combo, not the reason code. Without a finishing method the
		// grade combo is disabled; with one it is enabled only in mode 1. A new line with no grade
		// gets determineDefaultGrade for the visible product, and a NullPointerException from a
		// missing product is swallowed.
		cmbFinishingMethod.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cmbFinishingMethod.getSelectedItem() == null)
					cmbQualityGrade.setEnabled(false);
				else {
					cmbQualityGrade.setEnabled(getMode() == 1);
					if (getMode() == 1 && cmbQualityGrade.getSelectedItem() == null) {
						try {
							if (rbProductType.getSelectedValue() == 1)
								cmbQualityGrade.setSelectedItem(determineDefaultGrade((Product) cmbProduct.getSelectedItem()));
							else
								cmbQualityGrade.setSelectedItem(determineDefaultGrade(srfProduct.getSelectedProduct()));
						} catch (NullPointerException e1) { /* just do nothing */ }
					}
					if(getMode()==1)
						calculateAvailableStock();
				}
			}
		});

		lblModification = new JLabel();
		lblModification.setText(res.getString("lblModification_Text"));
		
		// Each of the three slots refetches stock on change for new lines only.
		cmbModification = new ModificationComboBox[3];
		for (int i = 0; i < 3; i++) {
			cmbModification[i] = ModificationComboBox.createComboBox();
			cmbModification[i].setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			cmbModification[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(getMode()==1)
						calculateAvailableStock();
				}
			});			
		}
		
		lblSalesPrice = new JLabel();
		lblSalesPrice.setText(res.getString("lblSalesPrice"));
		txtSalesPrice = new JABSRealTextField();
		txtSalesPrice.setNoOfChars(10);
		txtSalesPrice.setNotNull(true);
		// Each edit to the price text recomputes the net price and then re-evaluates discount
		// editability and the price colour.
		txtSalesPrice.getDocument().addDocumentListener(new DocumentListener(){
			public void removeUpdate(DocumentEvent e) {
				updateNetSalesPrice();
				actionAfterUpdateNetSalesPrice();
			}
			public void insertUpdate(DocumentEvent e) {
				updateNetSalesPrice();
				actionAfterUpdateNetSalesPrice();
			}
			public void changedUpdate(DocumentEvent e) {
				updateNetSalesPrice();
				actionAfterUpdateNetSalesPrice();
			}
		});
		txtSalesPrice.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblSalesPrice.setLabelFor(txtSalesPrice);
		
		txtCurrency = new JABSRedisplayField();
		txtCurrency.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		lblQuantities = new JLabel();
		lblQuantities.setText(res.getString("lblQuantities_Text"));
		lblRequestedQty = new JLabel();
		lblRequestedQty.setText(res.getString("lblRequestedQty_Text"));
		sfRequestedQty = new JABSSpinField();
		// Both spinners start at 0..SFMAXQTY; mapObjectToScreen narrows the requested range per
		// line and status.
		sfRequestedQty.setMinMaxValues(0, SFMAXQTY);
		lblRequestedQty.setLabelFor(sfRequestedQty);
		sfRequestedQty.addChangeListener(new QuantityChangeListener());
		
		lblIssuedQty = new JLabel();
		lblIssuedQty.setText(res.getString("lblIssuedQty_Text"));
		txtIssuedQty = new JABSRedisplayField();
		txtIssuedQty.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		
		lblCancelledQty = new JLabel();
		lblCancelledQty.setText(res.getString("lblCancelledQty_Text"));
		txtCancelledQty = new JABSSpinField();
		txtCancelledQty.setMinMaxValues(0, SFMAXQTY);
		txtCancelledQty.addChangeListener(new QuantityChangeListener());
		lblCancelledQty.setLabelFor(txtCancelledQty);
		
		lblOutstandingQty = new JLabel();
		lblOutstandingQty.setText(res.getString("lblOutstandingQty_Text"));
		txtOutstandingQty = new JABSRedisplayField();
		txtOutstandingQty.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		
		lblAvailableOnStockQty = new JLabel();
		lblAvailableOnStockQty.setText(res.getString("lblAvailableOnStock_Text"));
		txtAvailableOnStockQty = new JABSRedisplayField();
		txtAvailableOnStockQty.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
	
		lblFullfillmentDate = new JLabel();
		lblFullfillmentDate.setText(res.getString("lblFullfillmentDate_Text"));
		dfFullfillmentDate = new JABSDateField();
		
		lblInstructions = new JLabel();
		lblInstructions.setText(res.getString("lblInstructions_Text"));
		// After the base field handles OK, the form is flagged as changed so that the edited
		// instructions are treated as an unsaved change.
		efInstructions = new JABSRemarkExternalField(this, 300, "lblInstructions") {
			public void actionOk() {
				super.actionOk();
				setSomethingChanged(true);
			}
		};
		efInstructions.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		
		lblInstructions.setLabelFor(efInstructions);
		try {
			// Read here rather than in the constructor, before jbInit's layout and
			// mapObjectToScreen test it. Without the module the employee fields stay null, which
			// is why other methods check them for null.
			zipSalesEmployee = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"ZIPSALESEMPLOYEE");
		} catch(Exception e) {
			ExceptionHandler.handleWithLogOnly(e,"");
		}
		// display SalesEmployees fields up to 2 from plant ZIPSALESEMPLOYEE module
		if (zipSalesEmployee) {
			
			lblSalesEmpl1 = new JLabel();
			lblSalesEmpl1.setText(res.getString("lblSalesPerson1"));
			srfSalesEmployee1 = new JABSEmployeeSearchField("WorkOrder");
			srfSalesEmployee1.setFilterForActive(true);
			srfSalesEmployee1.setFilterForActivePlantAndDialogSpecificPlant(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
			srfSalesEmployee1.getAccessibleContext().setAccessibleName(lblSalesEmpl1.getText());
			srfSalesEmployee1.setChangeBackgroundColorOnInactive(true);
			
			lblSalesEmpl2 = new JLabel();
			lblSalesEmpl2.setText(res.getString("lblSalesPerson2"));
			srfSalesEmployee2 = new JABSEmployeeSearchField("WorkOrder");
			srfSalesEmployee2.setFilterForActive(true);
			srfSalesEmployee2.setFilterForActivePlantAndDialogSpecificPlant(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
			srfSalesEmployee2.getAccessibleContext().setAccessibleName(lblSalesEmpl2.getText());
			srfSalesEmployee2.setChangeBackgroundColorOnInactive(true);
		}
		
		btnShowReservations = new JABSButton();
		btnShowReservations.setText(res.getString("btnShowReservations_Text"));
		btnShowReservations.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionShowReservations();
			}
		});
		
		lblBackOrderQty = new JABSLabel();
		lblBackOrderQty.setText(res.getString("lblBackOrderQty"));
		
		txtBackOrderQty = new JABSRedisplayField();
		txtBackOrderQty.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		btnBackOrderExecution = new JABSButton();
		btnBackOrderExecution.setText(res.getString("btnBackOrderExecution"));
		btnBackOrderExecution.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionBackOrder();
			}
		});
		
		
		try {
			// Without the MAG module the available-stock row is not laid out, and
			// calculateAvailableStock and displayAvailableStock return at once.
			hasStockRoom = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"MAG");
		} catch (Exception e) {	
			ExceptionHandler.handle(e);
		}
			
		emblemsTable = new WorkOrderLineEmblemTable(this);
		emblemsTable.setPreferredSize(new Dimension(400,200));

		
		lblDiscount = new JLabel();
		lblDiscount.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		lblDiscount.setText(res.getString("lblDiscount"));
		
		lblDiscount2 = new JLabel();
		lblDiscount2.setPreferredSize(ABSGridBagPanel.TINY_3_FIELD);
		lblDiscount2.setText(res.getString("lblDiscount2"));
		
		lblNet = new JLabel();
		lblNet.setText(res.getString("lblNet"));
		lblNet.setPreferredSize(ABSGridBagPanel.TINY_2_FIELD);
		
		// The override ignores its argument and always disables the field, so the net price stays
		// read-only whatever enable call reaches it.
		txtNet = new JABSRealTextField(10) {
			public void setEnabled(boolean enabled) {
				super.setEnabled(false);
			}
		};
		txtCurrency2 = new JABSRedisplayField();
		txtCurrency2.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		
		txtDiscount = new JABSRealTextField();
		// Discount edits only recompute the net price; unlike price edits, they do not re-evaluate
		// editability.
		txtDiscount.getDocument().addDocumentListener(new DocumentListener(){
			public void removeUpdate(DocumentEvent e) {
				updateNetSalesPrice();
			}
			public void insertUpdate(DocumentEvent e) {
				updateNetSalesPrice();
			}
			public void changedUpdate(DocumentEvent e) {
				updateNetSalesPrice();
			}
		});
		lblDiscount.setLabelFor(txtDiscount);
	}

	@Override
	protected void jbInit() {
		// Widgets must exist before they can be placed, so initialize runs first.
		initialize();
		panel = new ABSGridBagPanel();
		
		panel.addComponent(this.lblCustomer, 1, 1); 
		panel.addComponent(this.txtCustomer, 1, 2, 5,1);
		
		panel.addComponent(lblSelectProduct, 2, 1);
		panel.addComponent(rbProductType.getRBButton(1), 2, 2, 5, 1);
		panel.addComponent(rbProductType.getRBButton(2), 2,7,2,1);
		
		panel.addComponent(lblProduct, 3, 1);
		// The list combo and the search field take the same cell; actionSelectProductType keeps
		// exactly one of them visible.
		panel.addFilledComponent(this.cmbProduct, 3, 2, 5, 1,
				GridBagConstraints.HORIZONTAL);
		panel.addFilledComponent(this.srfProduct, 3, 2, 5, 1,
				GridBagConstraints.HORIZONTAL);
		
		panel.addComponent(this.lblSizeDefinition, 4, 1);
		panel.addFilledComponent(this.cmbSizeDefinition, 4, 2, 5, 1,
				GridBagConstraints.HORIZONTAL);
		
		panel.addComponent(this.lblFinishingMethod, 5, 1);
		panel.addFilledComponent(this.cmbFinishingMethod, 5, 2, 5, 1,
				GridBagConstraints.HORIZONTAL);
		
		panel.addComponent(this.lblReasonCode, 6, 1);
		panel.addFilledComponent(this.cmbReasonCode, 6, 2, 5, 1,
				GridBagConstraints.HORIZONTAL);
		
		panel.addComponent(this.lblQualityGrade, 7, 1);
		panel.addFilledComponent(this.cmbQualityGrade, 7, 2, 5, 1,
				GridBagConstraints.HORIZONTAL);
		panel.addComponent(this.cbCodeUniquely, 7, 7,2,1); // just checkbox 
		
		panel.addComponent(this.lblSalesPrice, 8, 1);
		panel.addComponent(this.txtSalesPrice, 8, 2);
		
		panel.addComponent(this.txtCurrency, 8, 3);
		panel.addComponent(lblDiscount, 8, 4);
		panel.addComponent(txtDiscount,8,5);
		panel.addComponent(lblDiscount2, 8, 6);
		panel.addFilledComponent(lblNet, 8, 7, 1, 1, GridBagConstraints.HORIZONTAL);
		panel.addFilledComponent(txtNet, 8, 8, 1, 1, GridBagConstraints.HORIZONTAL);
		panel.addFilledComponent(txtCurrency2, 8, 9, 1, 1, GridBagConstraints.HORIZONTAL);
		
		panel.addComponent(lblQuantities, 9, 1, 1, 1);
		panel.addComponent(lblRequestedQty, 9, 2, 1, 1);
		panel.addComponent(sfRequestedQty, 10, 2, 1, 1);
		panel.addComponent(lblIssuedQty, 9, 3, 1, 1);
		panel.addComponent(txtIssuedQty, 10, 3, 1, 1);
		panel.addComponent(lblCancelledQty, 9, 4, 1, 1);
		panel.addComponent(txtCancelledQty, 10, 4, 1, 1);
		panel.addComponent(lblOutstandingQty, 9, 5, 1, 1);
		panel.addComponent(txtOutstandingQty, 10, 5, 1, 1);
		// The available-stock row is added only with the MAG module; the same flag makes the stock
		// methods return without doing anything.
		if (this.hasStockRoom) {
			panel.addComponent(lblAvailableOnStockQty, 9, 6, 1, 1);
			panel.addComponent(txtAvailableOnStockQty, 10, 6, 1, 1);
		}
		panel.addComponent(this.btnShowReservations, 11, 2, 5, 1);
		panel.addComponent(this.btnBackOrderExecution, 12, 2, 5, 1);
		panel.addComponent(this.lblBackOrderQty, 12, 7, 1, 1);
		panel.addComponent(this.txtBackOrderQty, 12, 8, 1, 1);
		
		panel.addComponent(this.lblInstructions, 13, 1);
		panel.addFilledComponent(this.efInstructions, 13, 2, 7, 1,
				GridBagConstraints.HORIZONTAL); 
		
		if (zipSalesEmployee) {
			panel.addComponent(this.lblSalesEmpl1, 14, 1);
			panel.addFilledComponent(this.srfSalesEmployee1, 14, 2, 7, 1,
					GridBagConstraints.HORIZONTAL); 
			panel.addComponent(this.lblSalesEmpl2, 15, 1);
			panel.addFilledComponent(this.srfSalesEmployee2, 15, 2, 7, 1,
					GridBagConstraints.HORIZONTAL); 
		}

		panel.addComponent(this.lblModification, 3, 7, 1, 1);
		panel.addFilledComponent(this.cmbModification[0], 4, 7, 4, 1,
				GridBagConstraints.HORIZONTAL);
		panel.addFilledComponent(this.cmbModification[1], 5, 7, 4, 1,
				GridBagConstraints.HORIZONTAL);
		panel.addFilledComponent(this.cmbModification[2], 6, 7, 4, 1,
				GridBagConstraints.HORIZONTAL);
		panel.addComponent(this.lblFullfillmentDate, 9, 7, 1, 1);
		panel.addComponent(this.dfFullfillmentDate, 10, 7, 1, 1);
		
		// The form goes in NORTH and the emblem table in CENTER, so the table takes the remaining
		// space.
		this.setLayout(new BorderLayout());
		this.add(panel, BorderLayout.NORTH);
		this.add(emblemsTable,BorderLayout.CENTER);
	}

	/**
	 * auxiliary method for updating the grade, size and finishing method for
	 * the selected product. The method is called after product is changed
	 */
	protected void productSelected() {
		// Reads the product from the visible widget into the shared field, clears unique coding in
		// modes 1 and 4, and for a null product empties the size and finishing combos. Otherwise
		// it remembers the current size and finishing method, reloads both combos for the product,
		// then selects the remembered items again. Modifications are reloaded the same way, and
		// each slot is disabled when it has no options. New lines get default modifications and
		// grade. A wait cursor covers the server calls and is reset on both exits.
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// take the selected product
		product = null;
		if (rbProductType.getSelectedValue() == 2)
			product = (Product)srfProduct.getPersistentObject();
		else
			product = (Product) this.cmbProduct.getSelectedItem();

		if (getMode() == 1 || getMode() == 4) 
			cbCodeUniquely.setSelected(false);
		
		if (product == null) { // if the product is null...
			this.cmbSizeDefinition.refresh(0L); // empty data
			this.cmbFinishingMethod.refresh(0L); // empty data
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			return;
		}	
		
		// Merchandise type 4, named emblem here, makes the search-field branch load an
		// unrestricted finishing method list.
		boolean emblem = (product.getTypeOfMerchandise() == 4);
		// save current settings
		SizeDefinition size = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
		FinishingMethod finish = (FinishingMethod) this.cmbFinishingMethod.getSelectedItem();

		// Refresh the Size Definition and Finishing Method
		switch (rbProductType.getSelectedValue()) {
		case 1:
			// Product-list mode restricts sizes and finishing methods to the customer or debtor
			// entry for this product; all-products mode below uses the product alone.
			this.cmbSizeDefinition.refreshFinishedSizes((hasTrade&&customer!=null&&customer.getCustomerType() == 1)&&debtor!= null?debtor.getID():customer.getID(),product.getID());
			this.cmbFinishingMethod.refresh((hasTrade&&customer!=null&& customer.getCustomerType() == 1)&&debtor!= null?debtor.getID():customer.getID(), product.getID());
			break;
		case 2:
			this.cmbSizeDefinition.refreshFinishedSizes(product.getID(), false);
			if (!emblem)
				this.cmbFinishingMethod.refresh(product.getID());
			else
				this.cmbFinishingMethod.refresh();
			break;
		default:
			break;
		}

		// restore or set sizeDefinition
		if (size != null) {
			cmbSizeDefinition.setSelectedItem(size);
			if (size.isStandardLength()) 
				this.cmbSizeDefinition.getEditor().getEditorComponent().setBackground(
						ABSStyleProperties.NEW_GREEN_COLOR.brighter());
		}
		// restore or set finishingMethod
		if (finish != null)
			cmbFinishingMethod.setSelectedItem(finish);

		// set the modifications
		Object obj = null;
		// Each slot's selection is read before removeAllItems and set again after the refresh, so
		// it survives only if it is still among the product's options.
		for (int i = 0; i < 3; i++) {
			obj = cmbModification[i].getSelectedItem();
			cmbModification[i].removeAllItems();
			cmbModification[i].refreshForWorkOrder(product.getID(), i+1, null);
			
			if (cmbModification[i].getModel().getSize() == 0)
				cmbModification[i].setEnabled(false);
			else
				cmbModification[i].setEnabled(getAccessLevel() == 0 
											&& ((WorkOrderLinesTable)((JDataEntryDialog) getParentDataEntryForm()).getTablePanel()).isEnableForSales());
			cmbModification[i].setSelectedItem(obj);
		}
		// Defaults apply only to new lines; mapObjectToScreen then clears them again for new
		// lines.
		if (getMode() == 1) 
			for (int i = 0; i < 3; i++)
				cmbModification[i].setDefaultValueForWorkOrder(i+1);
		
		// if the product is selected is necessary to update the quality grade
		if (getMode() == 1
				&& this.cmbReasonCode.getSelectedItem() != null
				&& product != null)
			this.cmbQualityGrade.setSelectedItem(determineDefaultGrade(product));
		
		// enable or disable the checkbox for uniquely coding depending on the mode
		cbCodeUniquely.setEnabled(getMode() == 1 
								|| getMode() == 4);
		
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * auxiliary method to determine which grade to use by default
	 * @param product
	 * @return QualityGrade
	 */
	protected QualityGrade determineDefaultGrade(Product product) {
		// Tries sources in order. With the WASHROOM module, the product's default sales grade from
		// the server wins if its ID is above 0. Merchandise types 3 and 4 return gradeNew and lock
		// the combo, and types 1 and 2 return gradeNew and unlock it. Other types return null
		// without a customer, or under trade with customer type 1 and no debtor. Otherwise the
		// customer or debtor is reloaded into the shared customer field, so later lookups see that
		// object.
		if(moduleWASHROOM) {
			QualityGrade qualityGrade = null;
			try {
				qualityGrade =ProxyAppServer.getInstance().getProductMgr().getGetDefaultSalesGrade(product.getID());
			} catch(Exception e) {
				qualityGrade = null;
			}
			if (qualityGrade != null && qualityGrade.getID() > 0)
				return qualityGrade;
		}
		if (product.getTypeOfMerchandise() == 4
				|| product.getTypeOfMerchandise() == 3) {
			cmbQualityGrade.setEnabled(false);
			return gradeNew;
		} else if (product.getTypeOfMerchandise() == 2
				|| product.getTypeOfMerchandise() == 1) {
			cmbQualityGrade.setEnabled(true);
			return gradeNew;
		} else {
			if (customer == null)
				return null;
			
			if((hasTrade&&customer.getCustomerType() == 1) && (debtor == null))
				return null;
		
			//Check if the customer has mentioned a first days grade
			QualityGrade grade = null;
			try {
				customer = (Customer)ProxyAppServer
				.getInstance().getCustomerMgr().getCustomerInfo((hasTrade && customer.getCustomerType() == 1) && (debtor!= null)?debtor.getID():customer.getID());
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			
			java.sql.Date currentDate = new java.sql.Date(
					System.currentTimeMillis());
			java.sql.Date startDate = customer.getDateActive();
			java.sql.Date endDate = ABSUtil.getDatePlusDays(
					startDate, customer.getDaysSpecialGrade());
			
			// The first-days grade applies only strictly inside the window. With activation day D
			// and 30 special days, day D+10 qualifies, while D itself and D+30 do not.
			if (ABSUtil.compareSQLDates(startDate, currentDate) < 0
					&& ABSUtil.compareSQLDates(currentDate, endDate) < 0
					&& customer.getFirstDaysGrade() != null) {
				grade = customer.getFirstDaysGrade();
				try {
					grade = (QualityGrade) ProxyAppServer
							.getInstance().getGarmentMgr().genericLoad(grade.getID(),QualityGrade.class);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
			}
			// Outside that window, the product's default grade is used next, then the customer's
			// grade reloaded from the server.
			if (grade == null) // the grade is still not found
				grade = product.getDefaultSalesGrade();	
			if (grade == null) { // so check the customer for the grade
				grade = customer.getQualityGrade(); 
				if (grade != null)
					try {
						grade = (QualityGrade) ProxyAppServer
								.getInstance().getGarmentMgr().genericLoad(grade.getID(),
										QualityGrade.class);
					} catch (Exception e) {
						ExceptionHandler.handle(e);
					}
			}
			return grade;
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected boolean validateObject() {
		// Checks run in order and the first failure returns false. The quantity rule is that
		// ordered must be at least filled plus cancelled: 5 ordered with 3 filled and 3 cancelled
		// fails, since 5 < 6. Raising the quantity of a line tied to a purchase order is refused.
		// Closing a line that has substitutes asks for confirmation. Then come the invoice
		// business unit, customer product list dates, pick-list state for a cancel change,
		// duplicate products and finally the purchase price.
		boolean ret = super.validateObject();
		boolean invBUChanged=false;
		if (!ret)
			return false;
		WorkOrderLine line = (WorkOrderLine) getCurrentObject();
		
		if (line.getQuantityOrdered() < line.getQuantityFilled()
				+ line.getQuantityCancelled()) {
			JOptionPane.showMessageDialog(this, res
					.getString("msgYou_cannot_order_less"), res
					.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (line.getQuantityOrdered()>prevQuantity&&line.getPurchaseOrderLine()!=null) {//Purchase Order
			JOptionPane.showMessageDialog(this, res
				.getString("msgPurchaseOrder"), res.getString("msgError"),
				JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (line.getQuantityOrdered()==line.getQuantityFilled() + line.getQuantityCancelled()&&line.getQuantitySubstitute()>0) {
			// JOptionPane.OK_OPTION and YES_OPTION share the value 0, so answering Yes lets
			// validation continue.
			if (JOptionPane.OK_OPTION!=JOptionPane.showConfirmDialog(this, res.getString("msgCancellingThisWorkOrder"), 
					res.getString("msgConfirmation"),JOptionPane.YES_NO_OPTION))
				return false;
		}
		
		// Validation of Invoice Business Unit for Multiple Sales Notes per Invoicing Activity
		WorkOrder wo = (WorkOrder)this.getParentObject();
		long id = -1;
		// Determine if WO has invoice business unit activity
		if (wo.getInvoiceBusinessUnit() == null) {
			try {
				// Get the businessunit id for Multiple Sales Notes
				id = ProxyAppServer.getInstance().getDeliveryMgr().getInvoiceBUForSalesNote((hasTrade&&customer!=null&&customer.getCustomerType()==1)&&debtor!=null?debtor.getID(): customer.getID(), line.getProduct().getID());
				if (id <= 0) { 
					// Not going to assign a business unit to the work order and abandon saving of work order
					JOptionPane.showMessageDialog(this, res.getString("msgNoActivityDefined"));
					return false;
				}
				else {
					wo.setInvoiceBusinessUnit(new BusinessUnit(id));
					invBUChanged = true;
				}
			} catch (Exception e) {
				ExceptionHandler.handle(e);
				return false;
			}
		}
		else if (((JDataEntryDialog)this.getParentDataEntryForm()).getTableModel().getRowCount() > 1 || ((JDataEntryDialog)this.getParentDataEntryForm()).getTableModel().getRowCount() == 1 && this.getMode() != 2) {
			// Invoice BU for Multiple Sales Notes has been previously defined
			try {
				// With an invoice unit already set, the line must map to the same unit when the
				// table has several rows, or one row outside mode 2. A lookup exception here is
				// reported but does not stop validation.
				id = ProxyAppServer.getInstance().getDeliveryMgr().getInvoiceBUForSalesNote((hasTrade&&customer!=null&&customer.getCustomerType()==1)&&debtor!=null?debtor.getID():customer.getID(), line.getProduct().getID());
				if (id != wo.getInvoiceBusinessUnit().getID()) {
					// Alert the user that the business unit is inconsistent
					JOptionPane.showMessageDialog(this, res.getString("msgDifferentBU"));
					return false;
				}
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
		
		ProductListPerCustomer plpc = null;
		// Runs only for new lines with the PHASEINOUTPLPC module. Unique pool items skip the
		// lookup, and a list entry is fetched only when the list combo, size and finishing method
		// all have values.
		if (product != null && hasProductConvertModule&& this.getMode()==1) {
			boolean isUniquePoolItem = false;
			try {
				isUniquePoolItem = ProxyAppServer.getInstance().getProductMgr().isUniquePoolItem(product.getID());
				if (!isUniquePoolItem && cmbProduct.getSelectedItem() != null && cmbSizeDefinition.getSelectedItem() != null && cmbFinishingMethod.getSelectedItem() != null) {
					plpc = ProxyAppServer.getInstance().getScanMgr()
					.getProductListPerCustomer((hasTrade&&customer!=null&&customer.getCustomerType()==1)&&debtor!=null? debtor.getID():customer.getID(), ((Product)cmbProduct.getSelectedItem()).getID(),
							((SizeDefinition)cmbSizeDefinition.getSelectedItem()).getID(), ((FinishingMethod)cmbFinishingMethod.getSelectedItem()).getID(), ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis())));
				}
			} catch(Exception ex) {
				ExceptionHandler.handle(ex);
			}
			
			// The entry counts as inactive when today is before its active date or its inactive
			// date falls before the work order's needed date.
			if (wo!=null&&plpc!= null &&	(ABSUtil.compareSQLDates(new java.sql.Date(System.currentTimeMillis()),plpc.getDateActive())<0 
					|| ABSUtil.compareSQLDates(plpc.getDateInactive(),wo.getNeededDate())<0)) {
				JOptionPane.showMessageDialog(this,res.getString("plpcNoActive"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		// A zero price only produces a notice; it does not stop the save.
		if (line.getSalesPrice()==0)
			JOptionPane.showMessageDialog(this,res.getString("msgNoSalesPrice"));
	
		try {
			// When the cancelled quantity changed, pick lists exist and the work order is not
			// picked, the numbers of pick lists not in the confirmed "PL"/"30" status are listed,
			// for example "102, 103". The cancel is then reverted on the line and the restore flag
			// is set; validation still continues, so the save proceeds with the old cancelled
			// quantity.
			if(line.getQuantityCancelled()!=prevCancelled){//Cancelled Qty
				ArrayList pickLists = ProxyAppServer.getInstance().getGarmentMgr().getPickListsForWorkOrder(line.getWorkOrder().getID());
				if (pickLists!= null && pickLists.size()>0) {
					boolean doCancel = wo.isWorkOrderPicked();
					if(!doCancel) {
						//check in pl if is 30
						long confirmedStatusID = ProxyAppServer.getInstance().getAppServerMgr().getStatusID("PL","30",Locale.getDefault());
						StringBuffer sbNotConfirmedPL = new StringBuffer();
						for(int j=0;j<pickLists.size();j++) {
							PickList pl = (PickList)pickLists.get(j) ;
							if( pl.getStatus().getID()!= confirmedStatusID) {
								if(! sbNotConfirmedPL.toString().equals(""))
									sbNotConfirmedPL.append(", ");
								sbNotConfirmedPL.append(Long.toString(pl.getPicklistNumber()));
							}
						}
						String notConfirmedPL = sbNotConfirmedPL.toString();
						JOptionPane.showMessageDialog( this , res.getString("msgPickList")+" < "+notConfirmedPL+" > "+
								res.getString("msgPickListCreated")+" < "+ wo.getWorkOrderNumber() +" > "+res.getString("msgPickListNotConfirmed"));
						restoreQtyCancelled = true;
						line.setQuantityCancelled(prevCancelled);
					}
				}
			}
		} catch(Exception e){
			ExceptionHandler.handleWithLogOnly(e,e.getMessage());
		}
		// check if the selected product is already in the table model
		if(this.getMode()==1||this.getMode()==4){
			if(((JDataEntryDialog) getParentDataEntryForm()).getTableModel()!=null&&JWorkOrder.isModelContainsSameProduct(((JDataEntryDialog) getParentDataEntryForm()).getTableModel().getDataArray(),(WorkOrderLine) getObject())) {
				JOptionPane.showMessageDialog(this,res.getString("msgSameProdSize"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
		// A newly assigned invoice unit marks the parent changed. For an existing work order (ID
		// not -1) it is also written to the server right away, and the returned timestamp and user
		// are copied onto the parent.
		if (invBUChanged) {
			getParentPresObj().setSomethingChanged(true);
			if (wo.getID() != -1) {
				POUpdateInfo poUpdateInfo = null;
				try {
					poUpdateInfo = ProxyAppServer.getInstance().getDeliveryMgr().updateWorkOrderInvoiceBusinessUnit(id,wo.getID());
				} catch (Exception e) {
					ExceptionHandler.handleWithLogOnly(e,e.getMessage());
				}
				if (poUpdateInfo != null) {
					wo.setTimestamp(poUpdateInfo.getTimestamp());
					wo.setSystemUserID(poUpdateInfo.getSystemUserID());
				}
			}
		}
		
		if (checkSalesToPurchasePrice > 0) {
			if (!this.validateSalesPrice())
				return false;
		}
		return true;
	}

	/**
	 * Compares the server purchase price, in number2, with the sales price. A lookup failure
	 * blocks the save and a null result passes. -1 (no supplier) and -2 (no exchange rate) warn
	 * but pass. A purchase price above the sales price, for example 12.50 against 10.00, gives a
	 * confirm dialog under setting 1 and an error otherwise. The OK_CANCEL answer is compared with
	 * YES_OPTION, which equals OK_OPTION, so OK continues.
	 */
	protected boolean validateSalesPrice() {		
		DTOCodeDouble result = null;
		double purchasePrice = 0;
		WorkOrder wo = (WorkOrder)this.getParentObject();
		// get purchase price and check
		try {
			result = ProxyAppServer.getInstance().getStockRoomMgr().getPurchasePrice(product.getID(), 
					((SizeDefinition)cmbSizeDefinition.getSelectedItem()).getID(), 
					((FinishingMethod)cmbFinishingMethod.getSelectedItem()).getID(), 
					wo.getProcessingStockRoom() != null ? wo.getProcessingStockRoom().getID() : -1, 
					customer!=null?customer.getID():-1,currency!=null?currency.getID():-1);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		if (result == null) // no purchaseprice found, so no check possible
			return true;
		purchasePrice = result.getNumber2();
		if (purchasePrice == -1) { //no supplier found for product
			JOptionPane.showMessageDialog(this, res.getString("msgNoSupplierFound"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
			return true;
		}
		if (purchasePrice == -2) { //no exchange rate found
			String message = MessageFormat.format(res.getString("msgNoExchangeRateFound1"), result.getDescription(), currency.getCode()) + "\n" + 
				res.getString("msgNoExchangeRateFound2");
			JOptionPane.showMessageDialog(this, message, res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
			return true;
		}
		if (purchasePrice > txtSalesPrice.getValue()) {
			String message = MessageFormat.format(res.getString("msgPurchasePriceHigher1"), result.getCode()) + "\n" + 
				res.getString("msgPurchasePriceHigher2");
			if (checkSalesToPurchasePrice == 1) { //warning
				message += " " + res.getString("msgContinue");
				int answer = JOptionPane.showConfirmDialog(this, message, res.getString("msgWarning"), JOptionPane.OK_CANCEL_OPTION);
				if (answer != JOptionPane.YES_OPTION)
					return false;
			}
			else { //error
				message += " " + res.getString("msgAlterSalesPrice");
				JOptionPane.showMessageDialog(this, message, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The reservations dialog works on the current line object, not on the screen values.
	 */
	protected void actionShowReservations() {
		WorkOrderReservationsDialog dialog = new WorkOrderReservationsDialog(
				getParentFrame(), this, (WorkOrderLine) getCurrentObject());
		dialog.setVisible(true);

	}
	
	/**
	 * Gathers the stock query from the screen: customer or debtor ID, ownership, the product from
	 * the visible widget, size, grade priority, finishing method and preferred stock room. Any
	 * empty selection throws a NullPointerException, which is caught and blanks the field.
	 * onlyNonUnique is the inverse of the coding box. addModif is true if any selected
	 * modification is not stockable in the standard size. A customer-related ID above 0 marks the
	 * query as customer-related.
	 */
	protected void calculateAvailableStock() {		
		if (!this.hasStockRoom)
			return;
		
		try {
			WorkOrder wo = (WorkOrder) this.getParentObject();
			long customerID = -1;
			if (wo.getCustomer() != null)
				customerID = wo.getCustomer().getID();
			if (hasTrade && customer!=null && customer.getCustomerType() == 1 && wo.getDebtor()!= null)
					customerID = wo.getDebtor().getID();
			boolean customerOwned = wo.isCustomerOwned();
			long productID = 0;
			
			if(this.rbProductType.getSelectedValue()==1)
				productID = ((Product) this.cmbProduct.getSelectedItem()).getID();
			else
				productID =	srfProduct.getSelectedProduct().getID();
			long sizeID = ((SizeDefinition) cmbSizeDefinition.getSelectedItem())
					.getID();
			int priority = ((QualityGrade) cmbQualityGrade.getSelectedItem())
					.getPriority();
			
			boolean onlyNonUnique = !cbCodeUniquely.isSelected();
			boolean addModif = false;
			// getModificationsList never returns null and builds a new list on each call, so it
			// runs twice here.
			if (getModificationsList() != null) {
				Iterator it = getModificationsList().iterator();
				while (it.hasNext()) {
					WorkOrderLineModification mod = (WorkOrderLineModification) it.next();
					if (!mod.isStockWithStandardSize())
						addModif = true;
				}
			}
			long preferredStockroomID = wo.getProcessingStockRoom() != null?wo.getProcessingStockRoom().getID():0;
			long finishingMethodID = ((FinishingMethod) cmbFinishingMethod.getSelectedItem()).getID();
			long customerRelatedID = -1;
			if (wo.getCustomer()!= null) {
				customerRelatedID = ProxyAppServer.getInstance()
						.getCustomerMgr().getWOCustomerRelatedID(wo.getCustomer(), productID, sizeID, finishingMethodID);
			}
			boolean isCustRelated = customerRelatedID > 0;
			WorkOrderLine workOrderLine = (WorkOrderLine)(this.getObject());
			availableStock = ProxyAppServer.getInstance().getStockRoomMgr().getQuantityPickableForWOL(
	   				workOrderLine.getID(),customerID,customerOwned,productID,
					sizeID,priority, onlyNonUnique, addModif,customerRelatedID,
					isCustRelated,preferredStockroomID,wo.getOrigin(),true);

			displayAvailableStock();

		} catch (NullPointerException e) {
			// don't do anything
			this.txtAvailableOnStockQty.setText("");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}		
	}
	
	/**
	 * Shows the value, or 0 when it is null. Unless deliverFrom is 1, the field turns green for
	 * zero or more and red for negative numbers. When deliverFrom is 1 the field is disabled
	 * instead. With a null value and deliverFrom not 1, the comparison unboxes null, and the
	 * caught NullPointerException blanks the text that was just set to 0.
	 */
	protected void displayAvailableStock() {
		if (!this.hasStockRoom)
			return;
		
		try{
			this.txtAvailableOnStockQty.setText(((availableStock!=null)?availableStock.longValue():0) + "");
	
			WorkOrder wo = (WorkOrder) this.getParentObject();
			if (wo.getDeliverFrom() != 1L) {
				if (availableStock >= 0)
					this.txtAvailableOnStockQty.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
				else
					this.txtAvailableOnStockQty.setBackground(ABSStyleProperties.NEW_RED_COLOR);
			} else {
				this.txtAvailableOnStockQty.setEnabled(false);
			}
		} catch (NullPointerException e) {
			this.txtAvailableOnStockQty.setText("");
		}
	}
	
	/**
	 * Option value 1 selects the customer's product list and value 2 the full product search;
	 * other methods test these two values.
	 */
	protected class ProductTypeRBBtnGroup extends ABSRBBtnGroupModel {

		ProductTypeRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbProduct_List_Per_Customer");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbAll_Products");
		}
	}

	protected class ProductTypeChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			actionSelectProductType();
		}
	}

	/*
	 * auxiliary method for updating visibility of type of product cmb or
	 * searchfield. Used by the buttongroup
	 */
	protected void actionSelectProductType() {
		int val = this.rbProductType.getSelectedValue();
		this.srfProduct.setVisible(val == 2);
		this.srfProduct.setNotNull(val == 2);
		this.cmbProduct.setVisible(val == 1);
		this.cmbProduct.setNotNull(val == 1);
		this.cmbProduct.refresh(-1L,(hasTrade&&customer!=null&& customer.getCustomerType() == 1)&&debtor!= null?debtor.getID():(customer != null ? customer.getID() : -1L));
		if (val == 1)
			this.srfProduct.setPersistentObject(null);
		productSelected();
	}
	
	/**
	 * Applies only in modes 1 and 4. The price is reset to 0, then looked up with billing method 1
	 * for the customer or debtor, product, size and finishing method at today's date. Under trade
	 * a volume price for requested minus cancelled is used, and the discount is reset from the
	 * line or work order. The found price is rounded to the currency's decimals; price priority 1
	 * maps to origin 2, any other found price to 1, and no price to 0. Sales employees are then
	 * looked up again.
	 */
	protected void calculateDefaultSalesPrice() {
		if (getMode() != 1 && getMode() != 4)
			return;
		txtSalesPrice.setValue(0);
		if (product != null && cmbSizeDefinition.getSelectedItem() != null && cmbFinishingMethod.getSelectedItem() != null) {
			ProductListPerCustomer plpc = new ProductListPerCustomer();
			plpc.setBillingMethod(1);
			plpc.setCustomer((hasTrade&&customer!=null&&customer.getCustomerType() == 1)&&debtor!= null?debtor:customer);
			plpc.setProduct(product);
			plpc.setSizeDefinition((SizeDefinition) cmbSizeDefinition.getSelectedItem());
			plpc.setFinishingMethod((FinishingMethod) cmbFinishingMethod.getSelectedItem());
			GenericPrice price = null;
			try {
				if (hasTrade) {
					price = ProxyAppServer.getInstance().getContractMgr().findPriceWithVolume(4,plpc, ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis())),sfRequestedQty.getIntValue()-txtCancelledQty.getIntValue());
					txtDiscount.setValue(line.getDiscount()==0?(line.getWorkOrder()==null?line.getDiscount():((WorkOrder)getParentObject()).getDiscountPercentage()):line.getDiscount());
				} else {
					price = ProxyAppServer.getInstance().getContractMgr().findPrice(4,plpc, ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis())));
				}
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			if (price != null) {
				txtSalesPrice.setValue(ABSUtil.round(price.getPrice(), currency.getDecimals()));
				salesPriceOrigin = price.getPriority() == 1?2:1;
			} else {
				txtSalesPrice.setValue(0);
				salesPriceOrigin = 0;
			}
			
			if (zipSalesEmployee) {
				try {
					srfSalesEmployee1.setPersistentObject(ProxyAppServer.getInstance().getGarmentMgr().findSalesEmployee(-1, (hasTrade&&customer!=null&&customer.getCustomerType() == 1)&&debtor!= null?debtor.getID():customer.getID(), product.getID(), ((SizeDefinition) cmbSizeDefinition.getSelectedItem()).getID(), ((FinishingMethod) cmbFinishingMethod.getSelectedItem()).getID(), 1));
					srfSalesEmployee2.setPersistentObject(ProxyAppServer.getInstance().getGarmentMgr().findSalesEmployee(-1, (hasTrade&&customer!=null&&customer.getCustomerType() == 1)&&debtor!= null?debtor.getID():customer.getID(), product.getID(), ((SizeDefinition) cmbSizeDefinition.getSelectedItem()).getID(), ((FinishingMethod) cmbFinishingMethod.getSelectedItem()).getID(), 2));
				} catch(Exception e) {}
			}
			// Unlike mapObjectToScreen, only mode 1 allows discount editing here, and only while
			// the price is above 0.
			txtDiscount.setEditable(getMode()==1&&txtSalesPrice.getValue()>0);
			updateNetSalesPrice();
		}
	}
	
	/**
	 * In modes 1, 2 and 4 the coding box is reset, then set from the customer's product list entry
	 * when one exists. Without an entry, type 2 products take the customer's or debtor's
	 * unique-garment flag and type 1 the product's unique-pool flag, while other types stay
	 * unchecked. Standard-length sizes are tinted green in every mode.
	 */
	protected void actionProductListPerCustomer() {
		if (getMode() == 1 || getMode() == 2 || getMode() == 4) {
			cbCodeUniquely.setSelected(false);
			if (product != null && this.cmbSizeDefinition.getSelectedItem() != null && cmbFinishingMethod.getSelectedItem() != null) {
				try {
					ProductListPerCustomer plpc = null;
					plpc = ProxyAppServer.getInstance().getContractMgr().getProductListPerCustomerAndActivePrices((hasTrade&&customer!=null&&customer.getCustomerType()==1)&&debtor!=null?debtor.getID():customer.getID(), product.getID(),
							((SizeDefinition)cmbSizeDefinition.getSelectedItem()).getID(), ((FinishingMethod)cmbFinishingMethod.getSelectedItem()).getID(),
							ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis())), false);
					
					if (plpc != null)
						cbCodeUniquely.setSelected(plpc.isCodeUniquely());
					else {
						int tom = product.getTypeOfMerchandise();
						if (tom == 2)
							cbCodeUniquely.setSelected((hasTrade&&customer!=null&&customer.getCustomerType()==1)&&debtor!=null?debtor.isCodeGarmentsUniquely():customer.isCodeGarmentsUniquely());
						else if (tom == 1)
							cbCodeUniquely.setSelected(product.isUniquePoolItem());
					}
				} catch (Exception e) { ExceptionHandler.handle(e); } 
			}
		}
		if (cmbSizeDefinition.getSelectedItem() != null && ((SizeDefinition)cmbSizeDefinition.getSelectedItem()).isStandardLength()) 
			cmbSizeDefinition.getEditor().getEditorComponent().setBackground(ABSStyleProperties.NEW_GREEN_COLOR.brighter());
	}
	
	/**
	 * Any background other than white, such as the priority colours, gets white text; a white
	 * background gets black text.
	 */
	private void checkPriceColor() {
		if (txtSalesPrice.getBackground().getRGB()!=Color.white.getRGB())
			txtSalesPrice.setForeground(Color.white);
		else
			txtSalesPrice.setForeground(Color.black);
	}
	
	/**
	 * Any earlier back-order dialog is destroyed before a new one is built, so only one exists at
	 * a time; if construction fails, the error is reported and nothing is shown.
	 */
	protected void actionBackOrder() {
		if (backOrderWOLDialog != null) {
			backOrderWOLDialog.actionDestroy();
			backOrderWOLDialog = null;
		}
		try {
			backOrderWOLDialog = new BackOrderWOLDialog(getAccessLevel());
		} catch (Exception e) { ExceptionHandler.handle(e); return; }	
		backOrderWOLDialog.setVisible(true);
	}
	
	@Override
	public void actionDestroy() {
		super.actionDestroy();
		if (backOrderWOLDialog != null) {
			backOrderWOLDialog.actionDestroy();
			backOrderWOLDialog = null;
		}
		
		if (emblemsTable != null) {
			emblemsTable.actionDestroy();
			emblemsTable = null;	
		}
	}
	
	/**
	 * Hosts a JBackOrderWOL screen for the parent work order, with record navigation hidden.
	 * Closing only hides the dialog and reports false. Saving validates through JBackOrderWOL,
	 * stores, and hides the dialog only on success; errors are shown with the cannot-save message.
	 */
	private class BackOrderWOLDialog extends JDataEntryDialog {
		private static final long serialVersionUID = 1L;
		
		public BackOrderWOLDialog(int accessLevel) throws Exception {
			super(accessLevel, null, false, false);
			this.setTitleForm(res.getString("titleBackOrderWOL"));
			this.setSize(800, 850);
			titleLabel.setText(res.getString("titleBackOrderWOL"));
			
			btnFirst.setVisible(false);
			btnNext.setVisible(false);
			btnPrevious.setVisible(false);
			btnLast.setVisible(false);
			absPresentationObject.setSomethingChanged(false);
		}
		
		public JABSButton getBtnSave() {
			return btnSave;
		}
		
		protected JABSPresentationObject createPresentationObject() {
			return new JBackOrderWOL(JWorkOrderLineSales.this.getParentFrame(), JWorkOrderLineSales.this, (WorkOrder) getParentObject());
		}		
		
		public synchronized boolean actionClose() {
			this.setVisible(false);
			return false;
		}
		
		public boolean actionSave() {
			if (this.saveCurrentRecord()) {
				this.setVisible(false);
				return true;
			}
			return false;
		}
		
		public boolean saveCurrentRecord() {
			try {
				JBackOrderWOL backOrderScreen = (JBackOrderWOL) getPresentationObject();
				
				boolean result = backOrderScreen.validateObject();
				if (!result)
					return false;
				absPresentationObject.store();
				return true;
			} catch (Exception e) {
				ExceptionHandler.handleWithDialog(e, res
						.getString("msgCannot_save_changes_1"));
				return false;
			}
		}
	}

	/**
	 * Net is price × (100 − discount) / 100, so 80.00 at 15 gives 68.00; it is rounded to the
	 * currency's decimals only when a currency is known.
	 */
	protected void updateNetSalesPrice() {
		double netVal =  txtSalesPrice.getValue() * (100 - txtDiscount.getValue())/100;
		if (currency!= null)
			netVal = ABSUtil.round(netVal, currency.getDecimals());
		txtNet.setValue(netVal);
	}
	
	/**
	 * Discount stays editable in mode 1 or with work order status "10", and only while the price
	 * is above 0; the colour check runs only under trade for lines started from a sales order.
	 */
	protected void actionAfterUpdateNetSalesPrice() {
		txtDiscount.setEditable((getMode()==1||((WorkOrder)getParentObject()).getStatus().getCode().equals("10"))&&txtSalesPrice.getValue()>0);
		if (hasTrade && isStratedFromSalesOrder())
			checkPriceColor();
	}
}

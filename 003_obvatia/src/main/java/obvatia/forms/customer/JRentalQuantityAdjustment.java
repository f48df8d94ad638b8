/*
 * Edits one rental quantity adjustment, a dated, signed quantity change with a reason code, for a
 * product, size and finishing method at one distribution point, or for the product list of a route
 * assistant transaction. jbInit reads the SAMPLE flag, lets initialize build every widget, then
 * lays them out in a main grid and a mounting grid. mapObjectToScreen fills the screen from the
 * adjustment and its parent list line: setProductListPerDistributionPoint fills the header,
 * setEnableMountingOrder sets the mounting section and setValuesForSample sets the sample dates.
 * mapScreenToObject writes the fields back, validateObject checks them, and create, store and
 * remove persist through the application server proxy. The methods share the plpdp, product and
 * routeAssistantTrans fields, the module flags and mondayThisWeek, which validateObject reads
 * after the last mapping.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.billing.RouteAssistantTransaction;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.garment.QualityGradeComboBox;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.models.customer.RentalQuantityAdjustmentTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSRemarkExternalField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JRentalQuantityAdjustment extends JABSPresentationObject
{
	/**
	 * Resource bundle loaded first in initialize; all labels and error texts, including the ones
	 * in the constructor's catch blocks, come from it.
	 */
	ABSResourceBundle res;
	private JLabel lblCustomer;
	private JABSRedisplayField txtCustomer;
	private JLabel lblDepartment;
	private JABSRedisplayField txtDepartment;
	private JLabel lblConsumptionPoint;
	private JABSRedisplayField txtConsumptionPoint;
	private JLabel lblProduct;
	private JABSRedisplayField txtProduct;
	private JLabel lblSize;
	private JABSRedisplayField txtSize;
	private JABSRedisplayField txtFinishingMethod;
	private JLabel lblAdjustmentDate;
	private JABSDateField dfAdjustmentDate;
	private JLabel lblReasonCode;
	private ReasonCodeComboBox cmbReasonCode;

	private JLabel lblQuantity;
	private JABSSpinField spQuantity;
	private JABSStringTextField txtRemark;
	private JABSExternalField efRemark;
	private JLabel lblRemark;
	
	/**
	 * Distribution point line being adjusted; set by setProductListPerDistributionPoint, written
	 * into the object by mapScreenToObject and used by store for the rent business unit update.
	 */
	private ProductListPerDistributionPoint plpdp;
	/**
	 * Product of the current line, assigned in mapObjectToScreen; setEnableMountingOrder,
	 * getDefaultGrade and the listeners read it, while setProductListPerDistributionPoint uses a
	 * local of the same name and leaves this field alone.
	 */
	private Product product;
	
	//GUI part
	private ABSGridBagPanel panel;
	//check if current plant has the MATSTORAGE-module licensed
	private boolean useMat;
	/**
	 * True when the plant has the BDE module; together with isBASEDDONMAX it turns on the rule
	 * that adjustments must not be dated before this week's Monday.
	 */
	boolean isBDE = false;
	/**
	 * Monday of the current week, recomputed on every mapObjectToScreen and compared with the
	 * adjustment date in mapObjectToScreen and validateObject; it stays null until the first
	 * mapping.
	 */
	Date mondayThisWeek;
	private JABSCheckBox cbSampleItem;
	private JABSFaddingLabel titleMountingDetail;
	private JLabel lblDesiredMountingDate;
	private JABSDateField dfDesiredMountingDate;
	private JLabel lblMountingDate;
	private JABSDateField dfMountingDate;
	private JLabel lblMountingNumber;
	private JABSRedisplayField txtMountingNumber;
	private JABSRedisplayField txtStatus;
	private JABSCheckBox cbSalesProduct;
	private JLabel lblPrice;
	private JABSRealTextField txtPrice;
	private JLabel lblRequiredQualityGrade;
	private QualityGradeComboBox cmbGrade;
 	
 	private JLabel lblQuantityDeliveredFirst;
 	private JLabel lblPercent;
	private JABSSpinField sfQuantityDeliveredFirst;
	private JABSRedisplayField txtPercentageFirstDelivery;
	private JABSCheckBox cbToBeMounted;
	private JABSCheckBox cbStartService;
	boolean hasWashroomModule;
	boolean hasSampleModule;
	boolean hasAllowModRentalQtyAdjQty;
	boolean isBASEDDONMAX;
	/**
	 * Current price of the customer product list line, reset to 0 on each mapping; it is the
	 * fallback sales price when the adjustment has none and when the price field is re-enabled
	 * with a zero value.
	 */
	double defaultPLPCPrice;
	private JABSDateField dfExpirationDate;
	private JLabel lblExpirationDate;
	private JABSCheckBox cbAutoBilling;
	/**
	 * Number of days added to the adjustment date to build a sample item's default expiration
	 * date.
	 */
	private int defSamplePeriod = 0;
	/**
	 * Whether DEFSAMPLEPERIOD is used as a default; only then can the user edit the expiration
	 * date.
	 */
	private boolean defSamplePeriodUseDefault;
	private boolean defAutoBillExpirationDate;
	private boolean defAutoBillExpirationDateUseDefault;
	
	private boolean settingKeepSalesPerson;
	private JLabel lblSalesPerson;
	private JABSEmployeeSearchField srfSalesPerson;
	private JLabel lblSalesEmployee2;
	private JABSEmployeeSearchField srfSalesEmployee2;
	
	/**
	 * Quantity edit permission, first decided in mapObjectToScreen by the weekly date rule and
	 * then narrowed in setEnableMountingOrder by mode, settings and mounting order.
	 */
	boolean qtyEnabled=true; 
	/**
	 * Selects which remark widget exists: txtRemark for EXTENDEDREMARKCIRCINV_NORMAL, efRemark for
	 * any other value; only the selected one is created, so every use repeats the same test.
	 */
	private int extendedRemark;
	private boolean hasZipSalesEmployee;
	private boolean allowDuplicateSalesPersonSysSetting;
	
	public static final int  EXTENDEDREMARKCIRCINV_NORMAL = 0;
	public static final int  EXTENDEDREMARKCIRCINV_EXTENDED = 1;
	/**
	 * When set, product, size and finishing method come from the transaction's customer product
	 * list, and the quantity and adjustment date come from the transaction instead of the
	 * adjustment.
	 */
	private RouteAssistantTransaction routeAssistantTrans;
	private DepartmentComboBox cmbDepartment;
	private DistributionPointComboBox cmbDistributionPoint;
	boolean hasRelatedLoanBilling;
	/**
	 * Value of the RENTBUSINESSUNIT setting; when nonzero, create and store also call
	 * updatePLPCRentBusinessUnitForRQA for the customer and product triple.
	 */
	private int ssRENTBUSINESSUNIT = 0;
	/**
	 * Passed to checkForInvoicedMBYO when a mode 2 edit is validated; no statement in this class
	 * assigns it.
	 */
	@LicenseModuleAvailable(moduleCode = "MERCHANDISEBUYOUTCHARGE")
	private boolean hasMERCHANDISEBUYOUTCHARGE;
	  
	/**
	 * Constructor without dataentryform
	 */
	public JRentalQuantityAdjustment()
	{
		// Delegates with no data entry form.
		this(null);
	}

	public JRentalQuantityAdjustment(DataEntryFormIC dataEntryFormIC)
	{
		super(dataEntryFormIC);
		// Starts with an empty adjustment as the current object so that the mapping methods always
		// have an object to cast.
		setCurrentObject(new RentalQuantityAdjustment());

		// All of these lookups share one try, so an exception in one leaves that flag and every
		// later one at its default of false or 0 and reports through ExceptionHandler.
		try
		{
			useMat = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MATSTORAGE");
			isBDE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BDE");
			isBASEDDONMAX = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "RENTBASEDONMAX");
			hasWashroomModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WASHROOM");
			hasSampleModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SAMPLE");
			hasAllowModRentalQtyAdjQty = ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWMODRENTALQTYADJQTY");
			// The setting values are cast and unboxed; a missing value throws here and falls into
			// the catch block below.
			defSamplePeriod = (Integer) ProxyAppServer.getInstance().getSettingValue(ABSSettings.getCurrentBusinessUnit().getPlant(), "DEFSAMPLEPERIOD");
			defSamplePeriodUseDefault = ProxyAppServer.getInstance().isSettingUsedAsDefault("DEFSAMPLEPERIOD");
			defAutoBillExpirationDate = (Boolean) ProxyAppServer.getInstance().getSettingValue(ABSSettings.getCurrentBusinessUnit().getPlant(), "DEFAUTOBILLEXPIRATIONDATE");
			defAutoBillExpirationDateUseDefault = ProxyAppServer.getInstance().isSettingUsedAsDefault("DEFAUTOBILLEXPIRATIONDATE");
			ssRENTBUSINESSUNIT = ProxyAppServer.getInstance().getIntegerSettingValue("RENTBUSINESSUNIT");
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		// hasZipSalesEmployee is set in initialize, and lblSalesPerson and srfSalesPerson are
		// created there, so both must exist by this point. Without KEEPSALESPERSON and without
		// ZIPSALESEMPLOYEE the sales person row is hidden and no longer mandatory.
		settingKeepSalesPerson = ProxyAppServer.getInstance().getBooleanSettingValue("KEEPSALESPERSON");
		if ((!settingKeepSalesPerson) && (!hasZipSalesEmployee))
		{
			lblSalesPerson.setVisible(false);
			srfSalesPerson.setVisible(false);
			srfSalesPerson.setNotNull(false);
		}
		// With RELATEDLOANBILLING, most editable fields of this form are enabled only in mode 1; a
		// failed lookup counts as not licensed.
		hasRelatedLoanBilling = false;
		try
		{
			hasRelatedLoanBilling = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"RELATEDLOANBILLING");
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
			hasRelatedLoanBilling = false;
		}
	}

	/**
	 * jbInit calls this before initialize because initialize builds the expiration date and
	 * auto-billing widgets only when hasSampleModule is already true.
	 */
	public void getSampleSetting()
	{
		try
		{
			hasSampleModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SAMPLE");
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Fills the read-only header. It walks distribution point to department to customer and stops
	 * at the first null. The product triple comes from the transaction's customer list line when a
	 * route assistant transaction is set, otherwise from the given line. It then reloads the
	 * customer list line that is valid today to decide which texts are marked inactive. With a
	 * transaction it also picks the customer from the transaction and chooses between department
	 * and distribution point combo boxes and plain text fields.
	 */
	public void setProductListPerDistributionPoint(ProductListPerDistributionPoint productListPerDistributionPoint)
	{
		plpdp = productListPerDistributionPoint;
		Department dep = null;
		Customer cust = null;
		DistributionPoint dp = null;
		// Local that shadows the product field; mapObjectToScreen assigns the field separately.
		Product product = null;
		SizeDefinition sizeDef = null;
		FinishingMethod fimMeth = null;
		if (plpdp != null)
		{
			dp = plpdp.getDistributionPoint();
		}
		if (dp != null)
		{
			dep = dp.getDepartment();
		}
		if (dep != null)
		{
			cust = dep.getCustomer();
		}
		ProductListPerCustomer plpc = null;
		if (routeAssistantTrans != null)
		{
			try
			{
				// The transaction's own list line is loaded by ID; product, size and finishing
				// method are read from it just below.
				plpc = (ProductListPerCustomer) ProxyAppServer.getInstance().getCustomerMgr()
						.genericLoad(routeAssistantTrans.getPlpc().getID(), ProductListPerCustomer.class);
			}
			catch (Exception ex)
			{
				ExceptionHandler.handle(ex, res.getString("Cannot_retrieve"));
			}
			product = plpc.getProduct();
			sizeDef = plpc.getSizeDefinition();
			fimMeth = plpc.getFinishingMethod();
		}
		else
		{
			if (plpdp != null)
			{
				product = plpdp.getProduct();
				sizeDef = plpdp.getSizeDefinition();
				fimMeth = plpdp.getFinishingMethod();
			}
		}
		// All four parts are required to ask for the line valid at the current date; if the lookup
		// fails, plpc keeps the line loaded from the transaction, or stays null.
		if ((cust != null) && (product != null) && (sizeDef != null) && (fimMeth != null))
		{
			try
			{
				plpc = ProxyAppServer
						.getInstance()
						.getScanMgr()
						.getProductListPerCustomer(cust.getID(), product.getID(), sizeDef.getID(), fimMeth.getID(),
								ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
			}
			catch (Exception e)
			{
				ExceptionHandler.handle(e, "");
			}
		}
		if (routeAssistantTrans != null)
		{
			try
			{
				// With a transaction, the customer shown is the one linked to the transaction and
				// replaces the one found through the department chain.
				cust = (Customer) ProxyAppServer.getInstance().getCustomerMgr()
						.genericLoad(routeAssistantTrans.getCustomerLink().getID(), Customer.class);
			}
			catch (Exception ex)
			{
				ExceptionHandler.handle(ex, res.getString("Cannot_retrieve"));
			}
			// A nonzero delayed even exchange means the user must choose the target department and
			// distribution point; the combos become visible and mandatory, and
			// createPLPDifNotExists later reads the chosen distribution point.
			if ((plpc != null) && (plpc.getDelayedEvenExchange() != 0))
			{
				cmbDepartment.setVisible(true);
				cmbDepartment.setNotNull(true);
				cmbDistributionPoint.setVisible(true);
				cmbDistributionPoint.setNotNull(true);
				// Loads the customer's departments and preselects the first; a single choice is
				// locked, so its property listener fills the distribution points without user
				// action.
				cmbDepartment.refresh(cust.getID(), true);
				if (cmbDepartment.getItemCount() > 0)
				{
					cmbDepartment.setSelectedIndex(0);
					if (cmbDepartment.getItemCount() == 1)
					{
						cmbDepartment.setEnabled(false);
					}
					else
					{
						// With several departments, the RELATEDLOANBILLING restriction decides
						// whether the user may change the choice.
						cmbDepartment.setEnabled(!hasRelatedLoanBilling || getMode() == 1);
					}
				}
				txtDepartment.setVisible(false);
				txtConsumptionPoint.setVisible(false);
			}
			else
			{
				txtDepartment.setVisible(true);
				txtConsumptionPoint.setVisible(true);
				cmbDepartment.setVisible(false);
				cmbDepartment.setNotNull(false);
				cmbDistributionPoint.setVisible(false);
				cmbDistributionPoint.setNotNull(false);
			}
			// With a transaction, the quantity comes from the transaction's circ quantity;
			// mapObjectToScreen then skips copying quantity and date from the adjustment.
			spQuantity.setIntValue(routeAssistantTrans.getCircQuantity());
			if (routeAssistantTrans.getDateActive() != null)
			{
				try
				{
					// The adjustment date is the result of ABSUtil.getMaxDate over the
					// transaction's and the customer's active dates.
					dfAdjustmentDate.setDate(ABSUtil.getMaxDate(routeAssistantTrans.getDateActive(), cust.getDateActive()));
				}
				catch (Exception e)
				{
					ExceptionHandler.handle(e);
				}
			}
		}
		if (cust == null)
		{
			txtCustomer.setText("");
		}
		else
		{
			// The third argument is the customer's display-inactive flag, unlike the department
			// and distribution point rows, which pass the negated active flag.
			txtCustomer.setText(String.valueOf(cust.getNumber()), cust.getName(), cust.isDisplayInactive());
		}
		if (dep != null)
		{
			txtDepartment.setText(String.valueOf(dep.getNumber()), dep.getDescription(), !dep.isActive());
		}
		else
		{
			txtDepartment.setText("");
		}
		if (dp != null)
		{
			txtConsumptionPoint.setText(String.valueOf(dp.getDistributionPointNumber()), dp.getDescription(), !dp.isActive());
		}
		else
		{
			txtConsumptionPoint.setText("");
		}
		// Reference time for plpc.isActive; a text is marked inactive when no customer list line
		// was found, when the line is not active now, or when its product or finishing method is
		// inactive.
		Date now = new Date(System.currentTimeMillis());
		if (product == null)
		{
			txtProduct.setText("");
		}
		else
		{
			// Without a description in the current language only the code is shown.
			if (product.getDescription(ABSSettings.getCurrentLanguage()) != null)
			{
				txtProduct.setText(product.getCode(), product.getDescription(ABSSettings.getCurrentLanguage()).getDescription(),
						(plpc == null || !plpc.getProduct().isActive() || !plpc.isActive(now)));
			}
			else
			{
				txtProduct.setText(product.getCode(), (plpc == null || !plpc.getProduct().isActive() || !plpc.isActive(now)));
			}
		}
		if (sizeDef == null)
		{
			txtSize.setText("");
		}
		else
		{
			if (sizeDef.getDescription(ABSSettings.getCurrentLanguage()) != null)
			{
				txtSize.setText(sizeDef.getCode(), sizeDef.getDescription(ABSSettings.getCurrentLanguage()).getDescription(),
						(plpc == null || !plpc.isActive(now)));
			}
			else
			{
				txtSize.setText(sizeDef.getCode(), (plpc == null || !plpc.isActive(now)));
			}
		}
		if (fimMeth == null)
		{
			txtFinishingMethod.setText("");
		}
		else
		{
			if (fimMeth.getDescription(ABSSettings.getCurrentLanguage()) != null)
			{
				txtFinishingMethod.setText(fimMeth.getCode(), fimMeth.getDescription(ABSSettings.getCurrentLanguage()).getDescription(),
						(plpc == null || !plpc.getFinishingMethod().isActive() || !plpc.isActive(now)));
			}
			else
			{
				txtFinishingMethod.setText(fimMeth.getCode(), (plpc == null || !plpc.getFinishingMethod().isActive() || !plpc.isActive(now)));
			}
		}
	}

	/**
	 * Loads the adjustment onto the screen. The parent list line is used, or, failing that, the
	 * one of the transaction's standard delivery line; with neither, only the header is cleared.
	 * Order matters: the product field is set before setEnableMountingOrder reads it, and the
	 * grade and remaining values are set after that method resets them.
	 */
	@Override
	protected void mapObjectToScreen(PersistentObject po)
	{
		mondayThisWeek = ABSUtil.getDateABSFirstDayOfWeek(new Date(System.currentTimeMillis()));
		ProductListPerDistributionPoint plpdp = (ProductListPerDistributionPoint) this.getParentObject();
		// A transaction-driven form has no parent list line, so the line is taken from the
		// transaction's standard delivery line, which setRouteAssistantTransaction reloads
		// beforehand.
		if ((routeAssistantTrans != null) && (routeAssistantTrans.getSdl() != null) && (plpdp == null))
		{
			plpdp = routeAssistantTrans.getSdl().getProductListPerDistrPoint();
		}
		setProductListPerDistributionPoint(plpdp);
		// Without a line only the header is cleared; every other field keeps whatever the previous
		// mapping left.
		if (plpdp == null)
		{
			return;
		}
		RentalQuantityAdjustment rentalquantityadjustment = (RentalQuantityAdjustment) po;
		qtyEnabled = true;
		// Under BDE or RENTBASEDONMAX the date is editable only at access level 0. In mode 2 an
		// adjustment dated before this week's Monday keeps both date and quantity locked; for
		// example, one dated two days before that Monday compares as negative and is locked.
		if (isBDE || isBASEDDONMAX)
		{
			dfAdjustmentDate.setEnabled((getAccessLevel() == 0));
			qtyEnabled = true;
			if ((getMode() == 2)
					&& (ABSUtil.compareSQLDates(rentalquantityadjustment.getAdjustmentDate(), mondayThisWeek) < 0))
			{
				dfAdjustmentDate.setEnabled(false);
				qtyEnabled = false;
			}
		}
		// Only one remark widget exists, chosen by extendedRemark.
		if (extendedRemark == EXTENDEDREMARKCIRCINV_NORMAL)
		{
			txtRemark.setText(rentalquantityadjustment.getRemark());
		}
		else
		{
			efRemark.setText(rentalquantityadjustment.getRemark());
			efRemark.setToolTipText(ABSUtil.prepareToolTipText(rentalquantityadjustment.getRemark()));
		}
		// In mode 4 the object's mounting order is dropped, so the mounting number and status
		// below appear empty and the mounting fields are enabled as for an adjustment without an
		// order.
		if (getMode() == 4)
		{
			rentalquantityadjustment.setMountingOrder(null);
		}
		defaultPLPCPrice = 0;
		ProductListPerCustomer plpc = null;
		// A line without a customer list line ID leaves the default price at 0 and the sales
		// person defaults empty.
		if ((plpdp != null) && (plpdp.getPlpcID() > 0))
		{
			try
			{
				plpc = (ProductListPerCustomer) ProxyAppServer.getInstance().getContractMgr()
						.genericLoad(plpdp.getPlpcID(), ProductListPerCustomer.class);
				// Price kind 4 of the customer list line becomes the default sales price.
				defaultPLPCPrice = plpc.getCurrentPriceValue(4);
			}
					catch (Exception e)
			{
				ExceptionHandler.handle(e);
			}
		}
		// Outside modes 1 and 6 the stored sales person is shown, and the search is limited to
		// that employee number, or -1 when none is stored. In modes 1 and 6 the sales person of
		// the customer list line is proposed.
		if ((settingKeepSalesPerson) || (hasZipSalesEmployee))
		{
			if ((getMode() != 1) && (getMode() != 6))
			{
				if (rentalquantityadjustment.getSalesPerson() != null)
				{
					srfSalesPerson.setEmployeeNumberAllowed(rentalquantityadjustment.getSalesPerson().getEmployeeNumber());
				}
				else
				{
					srfSalesPerson.setEmployeeNumberAllowed(-1);
				}
				srfSalesPerson.setPersistentObject(rentalquantityadjustment.getSalesPerson());
			}
			else if (plpc != null)
			{
				srfSalesPerson.setPersistentObject(plpc.getSalesPerson());
			}
			else
			{
				srfSalesPerson.setPersistentObject(null);
			}
		}
		if (hasZipSalesEmployee)
		{
			if ((getMode() != 1) && (getMode() != 6))
			{
				if (rentalquantityadjustment.getSalesEmployee2() != null)
				{
					srfSalesEmployee2.setEmployeeNumberAllowed(rentalquantityadjustment.getSalesEmployee2().getEmployeeNumber());
				}
				else
				{
					srfSalesEmployee2.setEmployeeNumberAllowed(-1);
				}
				srfSalesEmployee2.setPersistentObject(rentalquantityadjustment.getSalesEmployee2());
			}
			else if (plpc != null)
			{
				srfSalesEmployee2.setPersistentObject(plpc.getSalesEmployee2());
			}
			else
			{
				srfSalesEmployee2.setPersistentObject(null);
			}
		}
		// With ZIPSALESEMPLOYEE in modes 1, 6 and 4, both sales employees are looked up by
		// customer, product, size and finishing method (slots 1 and 2) and replace the defaults
		// above; any missing part is passed as -1.
		if (hasZipSalesEmployee && (plpdp != null)
				&& ((getMode() == 1) || (getMode() == 6) || (getMode() == 4)))
		{
			long custID = -1;
			if ((plpdp.getDistributionPoint() != null) && (plpdp.getDistributionPoint().getDepartment() != null)
					&& (plpdp.getDistributionPoint().getDepartment().getCustomer() != null))
			{
				custID = plpdp.getDistributionPoint().getDepartment().getCustomer().getID();
			}
			long productId = (plpdp.getProduct() != null) ? plpdp.getProduct().getID() : -1;
			long sizeId = (plpdp.getSizeDefinition() != null) ? plpdp.getSizeDefinition().getID() : -1;
			long finMethId = (plpdp.getFinishingMethod() != null) ? plpdp.getFinishingMethod().getID() : -1;
			try
			{
				srfSalesPerson.setPersistentObject(ProxyAppServer.getInstance().getGarmentMgr()
						.findSalesEmployee(-1, custID, productId, sizeId, finMethId, 1));
			}
			catch (Exception ex)
			{
				ExceptionHandler.handle(ex);
			}
			try
			{
				srfSalesEmployee2.setPersistentObject(ProxyAppServer.getInstance().getGarmentMgr()
						.findSalesEmployee(-1, custID, productId, sizeId, finMethId, 2));
			}
			catch (Exception ex)
			{
				ExceptionHandler.handle(ex);
			}
		}

		// Reason codes are filtered by merchandise type: with no product or type 3, conditions on
		// both garment and linen reasons are added; type 1 adds only the linen condition; any
		// other type adds the garment condition with operator 10 instead of 9.
		SelectionCriteria sc = new SelectionCriteria();
		product = plpdp.getProduct();
		if ((product == null) || (product.getTypeOfMerchandise() == 3))
		{
			sc.addCondition("garmentReason", 1, "Y", 9);
			sc.addCondition("linenReason", 1, "Y", 9);
		}
		else
		{
			if (product.getTypeOfMerchandise() == 1)
			{
				sc.addCondition("linenReason", 1, "Y", 9);
			}
			else
			{
				sc.addCondition("garmentReason", 1, "Y", 10);
			}
		}
		// In mode 2 the list is loaded without a filter, so the stored reason can be selected even
		// if the filter would exclude it.
		if (getMode() == 2)
		{
			cmbReasonCode.refresh(null);
		}
		else
		{
			cmbReasonCode.refresh(sc);
		}
		// Selecting the stored reason can fire MyReasonCodeListener, which outside mode 2 resets
		// the sample and sales checkboxes; the stored sample flag is applied after
		// setEnableMountingOrder for that reason.
		cmbReasonCode.setSelectedItem(rentalquantityadjustment.getReasonCode());
		// Needs the product field from above; it also resets the grade to its default, which the
		// stored grade overwrites further down.
		setEnableMountingOrder(po);
		cbSampleItem.setSelected(rentalquantityadjustment.isSampleItem());
		// Without a transaction the quantity and date come from the adjustment; with one,
		// setProductListPerDistributionPoint has already filled them from the transaction.
		if (routeAssistantTrans == null)
		{
			spQuantity.setIntValue(rentalquantityadjustment.getQuantity());
			dfAdjustmentDate.setDate(rentalquantityadjustment.getAdjustmentDate());
		}
		// This final setting replaces the quantity enablement applied in setEnableMountingOrder.
		spQuantity.setEnabled(getMode() == 1 || getMode() == 2);
		// In mode 1 the desired mounting date starts at the adjustment date when the field is
		// usable, otherwise at the ABS maximum date.
		if (getMode() == 1)
		{
			if (dfDesiredMountingDate.isEnabled() && (dfDesiredMountingDate.isVisible()))
			{
				dfDesiredMountingDate.setDate(rentalquantityadjustment.getAdjustmentDate());
			}
			else
			{
				dfDesiredMountingDate.setDate(ABSUtil.getABSMaxDate());
			}
		}
		else
		{
			dfDesiredMountingDate.setDate(rentalquantityadjustment.getDesiredMountingDate());
		}
		// An existing mounting order supplies the mounting date, work order number and status
		// description; without one, origin 1 shows the conversion text in the status field.
		if (rentalquantityadjustment.getMountingOrder() != null)
		{
			dfMountingDate.setDate(rentalquantityadjustment.getMountingOrder().getConfirmationDate());
			txtMountingNumber.setText(String.valueOf(rentalquantityadjustment.getMountingOrder().getWorkOrderNumber()));
			Status status = rentalquantityadjustment.getMountingOrder().getStatus();
			if (status != null)
			{
				txtStatus
						.setText((status.getDescription(ABSSettings.getCurrentLanguage()) != null) ? status.getDescription(
								ABSSettings.getCurrentLanguage()).getDescription() : null);
			}
		}
		else
		{
			txtMountingNumber.clearField();
			txtStatus.clearField();
			if (rentalquantityadjustment.getOrigin() == 1)
			{
				txtStatus.setText(res.getString("originConversion"));
			}
		}

		cbSalesProduct.setSelected(rentalquantityadjustment.isSalesItem());
		// The stored sales price is shown, or the default list price when none is stored, and it
		// is forced to 0 when the adjustment is not a sales item.
		txtPrice.setValue((rentalquantityadjustment.getSalesPrice() != null) ? rentalquantityadjustment.getSalesPrice().doubleValue()
				: defaultPLPCPrice);
		if (!cbSalesProduct.isSelected())
		{
			txtPrice.setValue(0);
		}

		cmbGrade.setSelectedItem((rentalquantityadjustment.getQualityGrade() != null) ? rentalquantityadjustment.getQualityGrade()
				: getDefaultGrade());
		// In mode 1 the first delivery quantity is computed from the product percentage: quantity
		// 7 at 30 percent gives 7 × 30 / 100 = 2.1, rounded to 2. Other modes show the stored
		// value.
		if ((getMode() == 1) && (product != null))
		{
			double percent = 100.0;
			double qtyCalc = (rentalquantityadjustment.getQuantity() * product.getPercentageFirstDelivery()) / percent;
			sfQuantityDeliveredFirst.setIntValue((int) ABSUtil.round(qtyCalc, 0));
			cbToBeMounted.setSelected(product.isMountingProduct());
		}
		else
		{
			sfQuantityDeliveredFirst.setIntValue(rentalquantityadjustment.getQuantityFirstDelivery());
			cbToBeMounted.setSelected(rentalquantityadjustment.isToBeMounted());
		}

		// if the product is null it shouldnt matter is PercentageFirstDelivery
		// is not calculated
		txtPercentageFirstDelivery.setText((product != null) ? product.getPercentageFirstDelivery() + "" : null);
		// setValuesForSample runs after the sample checkbox has its stored value, because it reads
		// that checkbox.
		cbStartService.setSelected(rentalquantityadjustment.isStartService());
		setValuesForSample(rentalquantityadjustment);
		// With RELATEDLOANBILLING these four fields stay editable only in mode 1; this overrides
		// the date enablement from the weekly rule above.
		srfSalesPerson.setEnabled(!hasRelatedLoanBilling || getMode() == 1);
		srfSalesEmployee2.setEnabled(!hasRelatedLoanBilling || getMode() == 1);
		dfAdjustmentDate.setEnabled(!hasRelatedLoanBilling || getMode() == 1);
		cmbReasonCode.setEnabled(!hasRelatedLoanBilling || getMode() == 1);

	}
		@Override
	protected void mapScreenToObject(PersistentObject po)
	{
		// A null object leaves the screen values unsaved.
		if (po == null)
			return;
		ReasonCode reasonCode = (ReasonCode) cmbReasonCode.getSelectedItem();
		RentalQuantityAdjustment rentalquantityadjustment = (RentalQuantityAdjustment) po;

		// Writes the line chosen on screen; create may replace it with a new line built by
		// createPLPDifNotExists.
		rentalquantityadjustment.setProductListPerDistributionPoint(plpdp);
		rentalquantityadjustment.setReasonCode(reasonCode);
		rentalquantityadjustment.setAdjustmentDate(dfAdjustmentDate.getSQLDate());
		rentalquantityadjustment.setQuantity(spQuantity.getIntValue());
		if (extendedRemark == EXTENDEDREMARKCIRCINV_NORMAL)
		{
			rentalquantityadjustment.setRemark(txtRemark.getText());
		}
		else
		{
			rentalquantityadjustment.setRemark(efRemark.getText());
		}

		// With MATSTORAGE and a product that stores an active stock location, a negative quantity
		// sets the count of mats to flag to its absolute value: -5 gives 5, while 0 or +3 gives 0.
		if (useMat && (plpdp != null) && (plpdp.getProduct() != null) && (plpdp.getProduct().isStoreActiveStockLocation()))
		{
			if (rentalquantityadjustment.getQuantity() < 0)
				rentalquantityadjustment.setQuitMatsToBeFlagged(-rentalquantityadjustment.getQuantity());
			else
				rentalquantityadjustment.setQuitMatsToBeFlagged(0);
		}
		// Modes 1 and 4 save without a mounting order and with the actual mounting date at the ABS
		// maximum date.
		if ((getMode() == 1) || (getMode() == 4))
		{
			rentalquantityadjustment.setMountingOrder(null);
			rentalquantityadjustment.setActualMountingDate(ABSUtil.getABSMaxDate());
		}
		
		// Without the SAMPLE module the sample flag follows the reason code's sample-issue flag,
		// and a missing reason means not a sample.
		if (hasSampleModule)
			rentalquantityadjustment.setSampleItem(cbSampleItem.isSelected());
		else
			rentalquantityadjustment.setSampleItem((reasonCode != null) ? reasonCode.isSampleIssue() : false);

		// Empty dates are stored as the ABS maximum date; the start and end rent dates are always
		// stored as that date here.
		rentalquantityadjustment.setDesiredMountingDate((dfDesiredMountingDate.getSQLDate() == null) ? ABSUtil.getABSMaxDate()
				: dfDesiredMountingDate.getSQLDate());
		rentalquantityadjustment.setStartRentDate(ABSUtil.getABSMaxDate());
		rentalquantityadjustment.setEndRentDate(ABSUtil.getABSMaxDate());
		rentalquantityadjustment.setSalesItem(cbSalesProduct.isSelected());
		// The price is stored as shown, which is 0 whenever the price field was disabled.
		rentalquantityadjustment.setSalesPrice(txtPrice.getValue());
		rentalquantityadjustment.setQualityGrade((QualityGrade) cmbGrade.getSelectedItem());
		rentalquantityadjustment.setQuantityFirstDelivery(sfQuantityDeliveredFirst.getIntValue());
		rentalquantityadjustment.setToBeMounted(cbToBeMounted.isSelected());
		rentalquantityadjustment.setStartService(cbStartService.isSelected());
		// Without the SAMPLE module the expiration date, auto-billing and auto-processed values
		// are reset, whatever the object held.
		if (hasSampleModule)
		{
			rentalquantityadjustment.setExpirationDate((dfExpirationDate.getSQLDate() == null) ? ABSUtil.getABSMaxDate()
					: dfExpirationDate.getSQLDate());
			rentalquantityadjustment.setAutoBillOnExpirationDate(cbAutoBilling.isSelected());
		}
		else
		{
			rentalquantityadjustment.setExpirationDate(ABSUtil.getABSMaxDate());
			rentalquantityadjustment.setAutoBillOnExpirationDate(false);
			rentalquantityadjustment.setAutoProcessed(false);
		}
		// The sales person fields are stored only under the same conditions that make them
		// visible.
		if ((settingKeepSalesPerson) || (hasZipSalesEmployee))
		{
			rentalquantityadjustment.setSalesPerson(srfSalesPerson.getSelectedEmployee());
		}
		if (hasZipSalesEmployee)
		{
			rentalquantityadjustment.setSalesEmployee2(srfSalesEmployee2.getSelectedEmployee());
		}

		// Determine origin
		if ((reasonCode != null) && (reasonCode.getInventoryTrigger() == 3))
		{
			// Origin 2 marks a reason with inventory trigger 3; any other reason, or none, stores
			// 0, so an origin of 1 shown as conversion is also saved as 0. checkAmounts uses
			// origin 2 to choose the loans check.
			rentalquantityadjustment.setOrigin(2);
		}
		else
		{
			rentalquantityadjustment.setOrigin(0);
		}
	}

	/**
	 * Sets quantity permission and the visibility and enablement of the sample checkbox and the
	 * whole mounting section. The section is visible only with WASHROOM. Its inputs are enabled
	 * only when the product appears on mounting or dismounting orders, no mounting order exists
	 * yet, and RELATEDLOANBILLING is off or the mode is 1.
	 */
	protected void setEnableMountingOrder(PersistentObject po)
	{
		RentalQuantityAdjustment rentalquantityadjustment = (RentalQuantityAdjustment) po;

		// Mode 1 always allows the quantity. Mode 2 without RELATEDLOANBILLING keeps the earlier
		// weekly result only if ALLOWMODRENTALQTYADJQTY is set and no mounting order exists. Every
		// other case locks it.
		if (getMode() == 1)
			qtyEnabled = true;
		else if (!hasRelatedLoanBilling && getMode() == 2)
			qtyEnabled = qtyEnabled && hasAllowModRentalQtyAdjQty && (rentalquantityadjustment.getMountingOrder() == null);
		else
			qtyEnabled = false;

		spQuantity.setEnabled(qtyEnabled);
		cbSampleItem.setVisible(hasSampleModule);
		// The sample flag can be changed only in mode 1 and only while no mounting order exists.
		cbSampleItem.setEnabled(rentalquantityadjustment.getMountingOrder() == null && getMode() == 1);
		titleMountingDetail.setVisible(hasWashroomModule);
		lblDesiredMountingDate.setVisible(hasWashroomModule);
		dfDesiredMountingDate.setVisible(hasWashroomModule);

		dfDesiredMountingDate.setEnabled(
				this.product != null
						&& (this.product.isShowOnMountingOrder() || this.product.isShowOnDisMountingOrder())
						&& rentalquantityadjustment.getMountingOrder() == null
						&& ((!hasRelatedLoanBilling) || getMode() == 1));

		lblMountingDate.setVisible(hasWashroomModule);
		dfMountingDate.setVisible(hasWashroomModule);
		// The mounting date is never editable; it is filled from the mounting order in
		// mapObjectToScreen.
		dfMountingDate.setEnabled(false);
		if (getMode() == 1 || getMode() == 2)
			dfMountingDate.setDate(ABSUtil.getABSMaxDate());

		lblMountingNumber.setVisible(hasWashroomModule);
		txtMountingNumber.setVisible(hasWashroomModule);
		txtStatus.setVisible(hasWashroomModule);
		boolean startRentEnable = true;
		startRentEnable = startRentEnable && hasWashroomModule;
		startRentEnable = startRentEnable && this.product != null
				&& (this.product.isShowOnMountingOrder() || this.product.isShowOnDisMountingOrder())
				&& rentalquantityadjustment.getMountingOrder() != null;

		startRentEnable = startRentEnable
				&& rentalquantityadjustment.getMountingOrder() != null
				&& rentalquantityadjustment.getMountingOrder().getStatus() != null
				&& ((rentalquantityadjustment.getMountingOrder().getOrigin() == 10) || (rentalquantityadjustment
						.getMountingOrder().getOrigin() == 11))
				&& rentalquantityadjustment.getMountingOrder().getStatus().getStatusType().equals("MO")
				&& rentalquantityadjustment.getMountingOrder().getStatus().getCode().equals("30");

		if (getMode() == 1 || getMode() == 2)
			dfMountingDate.setDate(ABSUtil.getABSMaxDate());

		cbSalesProduct.setVisible(hasWashroomModule);
		cbSalesProduct.setEnabled(hasWashroomModule
				&& rentalquantityadjustment.getMountingOrder() == null
				&& this.product != null
				&& (this.product.isShowOnMountingOrder() || this.product.isShowOnDisMountingOrder())
				&& ((!hasRelatedLoanBilling) || getMode() == 1));

		lblPrice.setVisible(hasWashroomModule);
		txtPrice.setVisible(hasWashroomModule);
		lblRequiredQualityGrade.setVisible(hasWashroomModule);
		cmbGrade.setVisible(hasWashroomModule);
		// Resets the grade to the product default; mapObjectToScreen puts the stored grade back
		// afterwards.
		cmbGrade.setSelectedItem(getDefaultGrade());
		boolean gradeEnabled = true;
		gradeEnabled = gradeEnabled && hasWashroomModule;
		gradeEnabled = gradeEnabled && this.product != null
				&& (this.product.isShowOnMountingOrder() || this.product.isShowOnDisMountingOrder())
				&& rentalquantityadjustment.getMountingOrder() == null;
		cmbGrade.setEnabled(gradeEnabled && ((!hasRelatedLoanBilling) || getMode() == 1));

		lblQuantityDeliveredFirst.setVisible(hasWashroomModule);
		sfQuantityDeliveredFirst.setVisible(hasWashroomModule);
		sfQuantityDeliveredFirst.setEnabled(hasWashroomModule
				&& rentalquantityadjustment.getMountingOrder() == null
				&& this.product != null
				&& (this.product.isShowOnMountingOrder() || this.product.isShowOnDisMountingOrder())
				&& ((!hasRelatedLoanBilling) || getMode() == 1));
		txtPercentageFirstDelivery.setVisible(hasWashroomModule);
		cbToBeMounted.setVisible(hasWashroomModule);
		cbToBeMounted.setEnabled(hasWashroomModule
				&& rentalquantityadjustment.getMountingOrder() == null
				&& this.product != null
				&& (this.product.isShowOnMountingOrder() || this.product.isShowOnDisMountingOrder())
				&& ((!hasRelatedLoanBilling) || getMode() == 1));
		cbStartService.setVisible(hasWashroomModule);
		cbStartService.setEnabled(hasWashroomModule
				&& rentalquantityadjustment.getMountingOrder() == null
				&& this.product != null
				&& (this.product.isShowOnMountingOrder() || this.product.isShowOnDisMountingOrder())
				&& ((!hasRelatedLoanBilling) || getMode() == 1));
		lblPercent.setVisible(hasWashroomModule);

	}

	/**
	 * Picks the default quality grade. The product's sales grade is used when the sales checkbox
	 * is ticked and the grade exists; otherwise the product's mounting grade; otherwise the combo
	 * box's high-priority grade.
	 */
	private QualityGrade getDefaultGrade()
	{
		QualityGrade grade = null;
		if (cbSalesProduct.isSelected() && (product != null) && (product.getDefaultSalesGrade() != null))
		{
			return product.getDefaultSalesGrade();
		}
		else
		{
			if ((product != null) && (product.getDefaultMountingGrade() != null))
			{
				return product.getDefaultMountingGrade();
			}
		}
		grade = cmbGrade.getQualityGradeForHighPriority(true, false);
		return grade;
	}

	@Override
	public PersistentObject load(long id) throws Exception
	{
		// Loads the adjustment through the contract manager by ID.
		return ProxyAppServer.getInstance().getContractMgr().getRentalQuantityAdjustment(id);
	}

	@Override
	public void store() throws Exception
	{
		// After the update, a nonzero RENTBUSINESSUNIT setting also updates the customer list line
		// for the adjustment's product triple; this chain expects the line's product, size,
		// finishing method, distribution point, department and customer to be present.
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
		if (ssRENTBUSINESSUNIT != 0 && plpdp != null)
		{
			long productID = plpdp.getProduct().getID();
			long sizeDefID = plpdp.getSizeDefinition().getID();
			long finMethID = plpdp.getFinishingMethod().getID();
			long custID = plpdp.getDistributionPoint().getDepartment().getCustomer().getID();
			ProxyAppServer.getInstance().getProductMgr().updatePLPCRentBusinessUnitForRQA(custID, productID, sizeDefID, finMethID);
		}
	}

	@Override
	public void create() throws Exception
	{
		// For a transaction whose list line has a merchandise type other than 3 and a nonzero
		// delayed even exchange, a new distribution point line is built from the combos before the
		// add. The server returns the new ID, and the transaction ID, or -1 without one, is passed
		// along.
		PersistentObject po = getCurrentObject();
		long rat_id = (routeAssistantTrans != null) ? routeAssistantTrans.getID() : -1;
		if (rat_id != -1 && routeAssistantTrans.getPlpc() != null
				&& routeAssistantTrans.getPlpc().getProduct().getTypeOfMerchandise() != 3
				&& routeAssistantTrans.getPlpc().getDelayedEvenExchange() != 0)
		{
			RentalQuantityAdjustment rqa = (RentalQuantityAdjustment) po;
			createPLPDifNotExists(rqa);
		}

		po.setID(ProxyAppServer.getInstance().getContractMgr().addRentalQuantityAdjustment(po, rat_id));
		if (ssRENTBUSINESSUNIT != 0)
		{
			RentalQuantityAdjustment rqa = (RentalQuantityAdjustment) po;
			// Uses the line stored in the object, which may be the one just built by
			// createPLPDifNotExists.
			ProductListPerDistributionPoint plpdp = rqa.getProductListPerDistributionPoint();
			if (plpdp != null)
			{
				long productID = plpdp.getProduct().getID();
				long sizeDefID = plpdp.getSizeDefinition().getID();
				long finMethID = plpdp.getFinishingMethod().getID();
				long custID = plpdp.getDistributionPoint().getDepartment().getCustomer().getID();
				ProxyAppServer.getInstance().getProductMgr()
						.updatePLPCRentBusinessUnitForRQA(custID, productID, sizeDefID, finMethID);
			}
		}

	}

	@Override
	public void remove() throws Exception
	{
		// checkAmounts runs in delete mode; for a positive quantity it flips the sign on this
		// object before checking, so the removal is checked as a reduction of the same size.
		RentalQuantityAdjustment rqaToDelete = (RentalQuantityAdjustment) getCurrentObject();
		if (checkAmounts(rqaToDelete, true))
		{
			ProxyAppServer.getInstance().getContractMgr().genericDelete(rqaToDelete.getID(), RentalQuantityAdjustment.class);
		}
	}

	/**
	 * Reads settings and builds all widgets; jbInit calls it after getSampleSetting and before the
	 * layout, so every field the layout and mapping methods use exists by then. The bundle is
	 * loaded first because the error message for ALLOWDUPLSALESPERSONCPL below needs it.
	 */
	protected void initialize()
	{
		res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
		// Falls back to the normal remark field when the setting cannot be read.
		extendedRemark = EXTENDEDREMARKCIRCINV_NORMAL;
		try
		{
			extendedRemark = ProxyAppServer.getInstance().getIntegerSettingValue("EXTENDEDREMARKCIRCINV");
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		hasZipSalesEmployee = false;
		try
		{
			hasZipSalesEmployee = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"ZIPSALESEMPLOYEE");
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
			hasZipSalesEmployee = false;
		}
		// The duplicate sales person setting is read only with ZIPSALESEMPLOYEE, the only case
		// where validateObject compares the two sales employees.
		if (hasZipSalesEmployee)
		{
			try
			{
				allowDuplicateSalesPersonSysSetting = ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWDUPLSALESPERSONCPL");
			}
			catch (Exception ex)
			{
				ExceptionHandler.handle(ex, res.getString("msgErrorGettingSystemSetting") + " " + "ALLOWDUPLSALESPERSONCPL");
				allowDuplicateSalesPersonSysSetting = false;
			}
		}
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text2"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblCustomer.setLabelFor(txtCustomer);
		lblDepartment = new JLabel();
		lblDepartment.setText(res.getString("lblDepartment_Text2"));
		txtDepartment = new JABSRedisplayField();
		txtDepartment.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblDepartment.setLabelFor(txtDepartment);
		lblConsumptionPoint = new JLabel();
		txtConsumptionPoint = new JABSRedisplayField();
		lblConsumptionPoint.setText(res.getString("lblConsumptionPoint_Text2"));
		txtConsumptionPoint = new JABSRedisplayField();
		lblConsumptionPoint.setLabelFor(txtConsumptionPoint);
		lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblProduct_Text2"));
		txtProduct = new JABSRedisplayField();
		txtProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblProduct.setLabelFor(txtProduct);
		lblSize = new JLabel();
		lblSize.setText(res.getString("lblSize_Text2"));
		txtSize = new JABSRedisplayField();
		txtSize.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblSize.setLabelFor(txtSize);

		txtFinishingMethod = new JABSRedisplayField();
		txtFinishingMethod.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		lblDesiredMountingDate = new JLabel();
		lblDesiredMountingDate.setText(res.getString("lblExpectedMountingDate_Text"));
		dfDesiredMountingDate = new JABSDateField();
		lblDesiredMountingDate.setLabelFor(dfDesiredMountingDate);
		
		lblAdjustmentDate = new JLabel();
		lblAdjustmentDate.setText(res.getString("lblAdjustmentDate_Text"));
		dfAdjustmentDate = new JABSDateField();
		lblAdjustmentDate.setLabelFor(dfAdjustmentDate);
		dfAdjustmentDate.setNotNull(true);
		// Every change of the adjustment date is copied into the desired mounting date.
		dfAdjustmentDate.addDateChangeListener(new DateChangeListener()
		{
			@Override     
			public void dateChanged(DateChangeEvent e)
			{
				dfDesiredMountingDate.setDate(dfAdjustmentDate.getSQLDate());
			}
		});
		lblReasonCode = new JLabel();
		lblReasonCode.setText(res.getString("lblReasonCode_Text"));
		cmbReasonCode = ReasonCodeComboBox.createComboBox(true, "StandardDelivery");
		cmbReasonCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbReasonCode.addItemListener(new MyReasonCodeListener());
		cmbReasonCode.setNotNull(true);
		lblReasonCode.setLabelFor(cmbReasonCode);
		lblQuantity = new JLabel();
		lblQuantity.setText(res.getString("lblQuantity_Text"));
		spQuantity = new JABSSpinField();
		// Quantity may range from -99999 to 99999; negative values reduce the rental quantity.
		spQuantity.setMinMaxValues(-99999, 99999);
		spQuantity.setNotNull(true);
		// The same listener class serves both spinners and tells them apart by event source.
		spQuantity.addChangeListener(new MySpinQuantityListener());
		lblQuantity.setLabelFor(spQuantity);
		lblRemark = new JLabel();
		lblRemark.setText(res.getString("lblRemark_Text"));
		if (extendedRemark == EXTENDEDREMARKCIRCINV_NORMAL)
		{
			txtRemark = new JABSStringTextField();
			txtRemark.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			txtRemark.setNoOfChars(60);
			lblRemark.setLabelFor(txtRemark);
		}
		else
		{
			// Confirming the extended remark dialog marks the form as changed.
			efRemark = new JABSRemarkExternalField(this)
			{
				@Override
				public void actionOk()
				{
					super.actionOk();
					setSomethingChanged(true);
				}
			};
			efRemark.setNotNull(false);
			efRemark.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
			lblRemark.setLabelFor(efRemark);
		}
		cbSampleItem = new JABSCheckBox(res.getString("cbSampleItem"));
		titleMountingDetail = new JABSFaddingLabel();
		titleMountingDetail.setText(res.getString("titleMountingDetail"));
		lblMountingDate = new JLabel();
		lblMountingDate.setText(res.getString("lblMountingDate_Text"));
		dfMountingDate = new JABSDateField();
		lblMountingDate.setLabelFor(dfMountingDate);
		lblMountingNumber = new JLabel();
		lblMountingNumber.setText(res.getString("lblMountingNumber_Text"));
		txtMountingNumber = new JABSRedisplayField();
		txtMountingNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtStatus = new JABSRedisplayField();
		txtStatus.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		cbSalesProduct = new JABSCheckBox(res.getString("cbSalesProduct"));
		cbSalesProduct.addItemListener(new MyCbSalesPriceItemListener());
		lblPrice = new JLabel();
		lblPrice.setText(res.getString("lblPrice_text"));
		txtPrice = new JABSRealTextField();
		lblRequiredQualityGrade = new JLabel();
		lblRequiredQualityGrade.setText(res.getString("lblRequiredQualityGrade"));
		cmbGrade = QualityGradeComboBox.createComboBox();
		cmbGrade.refreshOnlyForNewAndUsed();
		cmbGrade.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblQuantityDeliveredFirst = new JLabel();
		lblQuantityDeliveredFirst.setText(res.getString("lblQuantityDeliveredFirst_Text"));
		lblPercent = new JLabel();
		lblPercent.setText("%");
		sfQuantityDeliveredFirst = new JABSSpinField();
		sfQuantityDeliveredFirst.addChangeListener(new MySpinQuantityListener());
		sfQuantityDeliveredFirst.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		sfQuantityDeliveredFirst.setMinMaxValues(-99999, 99999);
		txtPercentageFirstDelivery = new JABSRedisplayField();
		txtPercentageFirstDelivery.setPreferredSize(ABSGridBagPanel.TINY_2_FIELD);
		cbToBeMounted = new JABSCheckBox(res.getString("cbToBeMounted"));
		cbStartService = new JABSCheckBox(res.getString("cbStartService"));
		
		// Expiration and auto-billing widgets exist only with the SAMPLE module;
		// setValuesForSample and jbInit check the same flag before touching them.
		if (hasSampleModule)
		{
			dfExpirationDate = new JABSDateField();

			lblExpirationDate = new JLabel(res.getString("ExpirationDateSample"));
			cbAutoBilling = new JABSCheckBox(res.getString("AutoBilling_text"));

			// Any property change on the sample checkbox recomputes the expiration date and
			// auto-billing for the current object.
			cbSampleItem.addPropertyChangeListener(new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent e)
				{
					setValuesForSample((RentalQuantityAdjustment) getObject());
				}
			});
		}
		lblSalesPerson = new JLabel();
		// With ZIPSALESEMPLOYEE the first search field is labelled as sales employee 1 and is
		// optional; otherwise it is the mandatory sales person.
		String lblStr = (hasZipSalesEmployee) ? res.getString("lblSalesEmployee1_Text") : res.getString("lblSalesPerson_Text");
		lblSalesPerson.setText(lblStr);
		srfSalesPerson = new JABSEmployeeSearchField("ProductListPerCustomer");
		srfSalesPerson.setNotNull(!hasZipSalesEmployee);
		srfSalesPerson.setChangeBackgroundColorOnInactive(true);
		srfSalesPerson.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		srfSalesPerson.setFilterForActivePlantAndDialog(true);
		srfSalesPerson.getAccessibleContext().setAccessibleName(lblStr);
		lblSalesEmployee2 = new JLabel();
		lblSalesEmployee2.setText(res.getString("lblSalesEmployee2_Text"));
		srfSalesEmployee2 = new JABSEmployeeSearchField("ProductListPerCustomer");
		srfSalesEmployee2.setChangeBackgroundColorOnInactive(true);
		srfSalesEmployee2.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		srfSalesEmployee2.setFilterForActivePlantAndDialog(true);
		srfSalesEmployee2.getAccessibleContext().setAccessibleName(res.getString("lblSalesEmployee2_Text"));
		cmbDepartment = DepartmentComboBox.createComboBox();
		cmbDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbDepartment.setVisible(false);
		// A department change reloads its distribution points and selects the first; a single
		// point is locked, and several can be changed only when RELATEDLOANBILLING is off or the
		// mode is 1.
		cmbDepartment.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent ie)
			{
				if (cmbDepartment.getSelectedItem() != null)
				{
					cmbDistributionPoint.refresh(((Department) cmbDepartment.getSelectedItem()).getID(), true);
					if (cmbDistributionPoint.getItemCount() > 0)
					{
						cmbDistributionPoint.setSelectedIndex(0);
						if (cmbDistributionPoint.getItemCount() == 1)
						{
							cmbDistributionPoint.setEnabled(false);
						}
						else
						{
							cmbDistributionPoint.setEnabled(!hasRelatedLoanBilling || getMode() == 1);
						}
					}
				}
			}
		});
		cmbDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbDistributionPoint.setVisible(false);
	}

	/**
	 * Runs the checks in order and stops at the first failure: base validation, rental amounts,
	 * the weekly date rule, the expiration date, duplicate sales employees, the invoiced buyout
	 * check in mode 2, then the mounting date.
	 */
	@Override
	protected boolean validateObject()
	{

		if (!super.validateObject())
			return false;
		RentalQuantityAdjustment rqaToUpdate = (RentalQuantityAdjustment) getCurrentObject();
		if (!checkAmounts(rqaToUpdate, false))
			return false;

		// In modes 1 and 4 under BDE or RENTBASEDONMAX, a date before this week's Monday is
		// rejected; Monday comes from the last mapObjectToScreen call.
		if (((isBDE || isBASEDDONMAX) && ((getMode() == 1) || (getMode() == 4)))
				&& (ABSUtil.compareSQLDates(rqaToUpdate.getAdjustmentDate(), mondayThisWeek) < 0))
		{
			JOptionPane.showMessageDialog(this, res.getString("msgDate_must_be_from_this_week"), res.getString("Error"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// With SAMPLE, in modes 1 and 4, an expiration date before the adjustment date is
		// rejected.
		if (hasSampleModule
			&& ((getMode() == 1) || (getMode() == 4))
			&&(ABSUtil.compareSQLDates(rqaToUpdate.getExpirationDate(),
				rqaToUpdate.getAdjustmentDate()) < 0))
		{
			JOptionPane.showMessageDialog(this,
					res.getString("msgDate_must_be_from_this_week"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Unless ALLOWDUPLSALESPERSONCPL is set, both sales employees may not be the same
		// employee, compared by ID; an empty field skips the check.
		if (hasZipSalesEmployee && !allowDuplicateSalesPersonSysSetting)
		{
			Employee emp1 = srfSalesPerson.getSelectedEmployee();
			Employee emp2 = srfSalesEmployee2.getSelectedEmployee();
			if ((emp1 != null) && (emp2 != null))
			{
				if (emp1.getID() == emp2.getID())
				{
					JOptionPane.showMessageDialog(this, res.getString("msgSameSalesEmployee") + "\n"
							+ res.getString("msgPleaseSelectDifferentSalesEmployee"), res.getString("msgError"),
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
		
		//CHECK EDITING FLAGGED RQA FOR MERCHANDISEBUYOUTCHARGE
		if (getMode() == 2 && !RentalQuantityAdjustmentTable.checkForInvoicedMBYO(rqaToUpdate, hasMERCHANDISEBUYOUTCHARGE, this, false))
		{
			return false;
		}
		
		return validateObjectForMountingOrder();
	}

	/**
	 * A desired mounting date before today is rejected, but only with WASHROOM and while the field
	 * is enabled, so a locked date from an existing mounting order is not checked.
	 */
	protected boolean validateObjectForMountingOrder()
	{
		RentalQuantityAdjustment rqaToUpdate = (RentalQuantityAdjustment) getCurrentObject();
		if (hasWashroomModule && dfDesiredMountingDate.isEnabled()
				&& ABSUtil.compareSQLDates(rqaToUpdate.getDesiredMountingDate(), new Date(System.currentTimeMillis())) < 0)
		{
			JOptionPane.showMessageDialog(
					this,
					res.getString("msgMountingDate_expected_must_be_greater_than_current") + ": "
							+ rqaToUpdate.getDesiredMountingDate(), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	@Override
	protected void jbInit()
	{
		// getSampleSetting must run before initialize, which creates the sample widgets only when
		// the flag is set.
		getSampleSetting();
		initialize();
		// indx is the grid row; it advances after the last component of each row.
		int indx = 1;
		panel = new ABSGridBagPanel();
		panel.addComponent(lblCustomer, indx, 1);
		panel.addFilledComponent(txtCustomer, indx++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		panel.addComponent(lblDepartment, indx, 1);
		// The department text field and combo share one cell, as do the distribution point pair
		// below; setProductListPerDistributionPoint shows only one of each pair.
		panel.addFilledComponent(txtDepartment, indx, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		panel.addFilledComponent(cmbDepartment, indx++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		panel.addComponent(lblConsumptionPoint, indx, 1);
		panel.addFilledComponent(txtConsumptionPoint, indx, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		panel.addFilledComponent(cmbDistributionPoint, indx++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		panel.addComponent(lblProduct, indx, 1);
		panel.addFilledComponent(txtProduct, indx++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		panel.addComponent(lblSize, indx, 1);
		panel.addFilledComponent(txtSize, indx, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		panel.addFilledComponent(txtFinishingMethod, indx++, 3, 1, 1, GridBagConstraints.HORIZONTAL);
		panel.addComponent(lblAdjustmentDate, indx, 1);
		panel.addFilledComponent(dfAdjustmentDate, indx++, 2, 1, 1, GridBagConstraints.NONE);
		panel.addComponent(lblReasonCode, indx, 1);
		panel.addFilledComponent(cmbReasonCode, indx++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		panel.addComponent(lblQuantity, indx, 1);
		panel.addFilledComponent(spQuantity, indx, 2, 1, 1, GridBagConstraints.NONE);
		panel.addComponent(cbSampleItem, indx++, 3);
		
		// The expiration row exists only with SAMPLE, so later rows shift down by one.
		if (hasSampleModule)
		{
			panel.addComponent(lblExpirationDate, indx, 1);
			panel.addComponent(dfExpirationDate, indx, 2, 1, 1);
			panel.addComponent(cbAutoBilling, indx++, 3);
		}

		panel.addComponent(lblSalesPerson, indx, 1);
		panel.addFilledComponent(srfSalesPerson, indx++, 2, 6, 1, GridBagConstraints.HORIZONTAL);
		if (hasZipSalesEmployee)
		{
			panel.addComponent(lblSalesEmployee2, indx, 1);
			panel.addFilledComponent(srfSalesEmployee2, indx++, 2, 6, 1, GridBagConstraints.HORIZONTAL);
		}
		panel.addComponent(lblRemark, indx, 1);
		if (extendedRemark == EXTENDEDREMARKCIRCINV_NORMAL)
		{
			panel.addFilledComponent(txtRemark, indx++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		}
		else
		{
			panel.addFilledComponent(efRemark, indx++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		}
		// Row counter for the mounting grid, whose visibility setEnableMountingOrder controls.
		int idx = 1;

		// Mounting detail panel
		ABSGridBagPanel panelMounting = new ABSGridBagPanel();

		panelMounting.addFilledComponent(titleMountingDetail, idx++, 1, 5, 1, GridBagConstraints.HORIZONTAL);
		panelMounting.addComponent(lblDesiredMountingDate, idx, 1);
		panelMounting.addFilledComponent(dfDesiredMountingDate, idx++, 3, 1, 1, GridBagConstraints.NONE);
		panelMounting.addComponent(lblMountingDate, idx, 1);
		panelMounting.addFilledComponent(dfMountingDate, idx++, 3, 1, 1, GridBagConstraints.NONE);
		panelMounting.addComponent(lblMountingNumber, idx, 1);
		panelMounting.addComponent(txtMountingNumber, idx, 3);
		panelMounting.addFilledComponent(txtStatus, idx++, 4, 2, 1, GridBagConstraints.HORIZONTAL);
		panelMounting.addComponent(cbSalesProduct, idx, 1);
		panelMounting.addComponent(lblPrice, idx, 2);
		panelMounting.addComponent(txtPrice, idx++, 3);
		panelMounting.addComponent(lblRequiredQualityGrade, idx, 1);
		panelMounting.addFilledComponent(cmbGrade, idx++, 3, 3, 1, GridBagConstraints.NONE);
		panelMounting.addComponent(lblQuantityDeliveredFirst, idx, 1);
		panelMounting.addComponent(sfQuantityDeliveredFirst, idx, 3);
		panelMounting.addComponent(txtPercentageFirstDelivery, idx, 4);
		panelMounting.addComponent(lblPercent, idx++, 5);
		panelMounting.addComponent(cbToBeMounted, idx++, 1);
		panelMounting.addComponent(cbStartService, idx++, 1);
		// The main grid sits above the mounting grid, and both are placed at the top so they keep
		// their preferred height.
		this.setLayout(new BorderLayout());
		JPanel dummyPanel = new JPanel();
		dummyPanel.setLayout(new BorderLayout());
		dummyPanel.add(panel, BorderLayout.CENTER);

		dummyPanel.add(panelMounting, BorderLayout.SOUTH);

		add(dummyPanel, BorderLayout.NORTH);
		

	}

	/**
	 * Sets the sample expiration date and auto-billing; it does nothing without the SAMPLE module.
	 * In mode 1 the date is the adjustment date plus defSamplePeriod days when the sample box is
	 * ticked, for example plus 14 days for a period of 14, else the ABS maximum date. Other modes
	 * show the stored values. Both fields are editable only for a ticked, not auto-processed
	 * sample whose setting is used as default, with the RELATEDLOANBILLING rule.
	 */
	public void setValuesForSample(RentalQuantityAdjustment rentalquantityadjustment)
	{
		if (hasSampleModule)
		{
            if(rentalquantityadjustment != null)
            {
    			if (getMode() == 1)
    			{
    				if (cbSampleItem.isSelected())
    				{
    					dfExpirationDate.setDate(ABSUtil.getDatePlusDays(rentalquantityadjustment.getAdjustmentDate(), defSamplePeriod));
    				}
    				else
    					dfExpirationDate.setDate(ABSUtil.getABSMaxDate());
    				cbAutoBilling.setSelected(defAutoBillExpirationDate);
    			}
    			else
    			{
    				dfExpirationDate.setDate((rentalquantityadjustment.getExpirationDate() == null) ? ABSUtil.getABSMaxDate()
    						: rentalquantityadjustment.getExpirationDate());
    				cbAutoBilling.setSelected(rentalquantityadjustment.isAutoBillOnExpirationDate());
    			}
    			dfExpirationDate.setEnabled(cbSampleItem.isSelected() && defSamplePeriodUseDefault && !rentalquantityadjustment.isAutoProcessed()
    					&& ((!hasRelatedLoanBilling) || getMode() == 1));
    			cbAutoBilling.setEnabled(cbSampleItem.isSelected() && defAutoBillExpirationDateUseDefault && !rentalquantityadjustment.isAutoProcessed()
    					&& ((!hasRelatedLoanBilling) || getMode() == 1));
            }
            else
            {
    			// With no object, the defaults are shown and enablement is left as it was.
    			dfExpirationDate.setDate(ABSUtil.getABSMaxDate());
                cbAutoBilling.setSelected(defAutoBillExpirationDate);
            }
		}
	}
	/**
	 * Outside mode 2, a reason change drives the sample and sales checkboxes. A sample-issue
	 * reason ticks the sample box. While the sales box is enabled, it is ticked only in mode 1 for
	 * a reason with inventory trigger 9 or a product of merchandise type 3. The sample values are
	 * then recomputed.
	 */
	protected class MyReasonCodeListener implements ItemListener
	{
		public void itemStateChanged(ItemEvent e)
		{
			if (getMode() != 2)
			{
				ReasonCode reasonCode = (ReasonCode) cmbReasonCode.getSelectedItem();
				if (reasonCode != null && reasonCode.isSampleIssue())
				{
					cbSampleItem.setSelected(true);
				}
				else
					cbSampleItem.setSelected(false);
				if (cbSalesProduct.isEnabled())
				{
					if (getMode() == 1 && reasonCode != null &&
							( reasonCode.getInventoryTrigger() == 9 || 
							 (product != null && product.getTypeOfMerchandise() == 3)))
						cbSalesProduct.setSelected(true);
					else
						cbSalesProduct.setSelected(false);

				}
				setValuesForSample((RentalQuantityAdjustment) getObject());

			}
		}
	}

	/**
	 * The price is editable only while the sales box is ticked, no mounting number is shown, the
	 * product appears on mounting or dismounting orders, and RELATEDLOANBILLING is off or the mode
	 * is 1. A disabled price is reset to 0, and an enabled zero price takes the default list
	 * price.
	 */
	private class MyCbSalesPriceItemListener implements ItemListener
	{

		public void itemStateChanged(ItemEvent ie)
		{
			boolean enabledPrice = true;
			enabledPrice = enabledPrice && ie.getStateChange() == ItemEvent.SELECTED;
			enabledPrice = enabledPrice
					&& "".equals((txtMountingNumber.getText() != null) ? txtMountingNumber.getText().trim() : "");
			enabledPrice = enabledPrice && product != null
					&& (product.isShowOnMountingOrder() || product.isShowOnDisMountingOrder());

			txtPrice.setEnabled(enabledPrice && ((!hasRelatedLoanBilling) || getMode() == 1));
			if (!txtPrice.isEnabled())
			{
				txtPrice.setValue(0);
			}
			else if(txtPrice.getValue() == 0)
			{
				txtPrice.setValue(defaultPLPCPrice);
			}
			
		}

	}

	/**
	 * A quantity change recomputes the first delivery quantity from the product percentage. A
	 * first delivery value whose sign differs from the quantity is negated: quantity -10 with
	 * first delivery 3 gives -30 < 0, so it becomes -3. That second change fires this listener
	 * again, but the product of the two is then positive, so it stops.
	 */
	class MySpinQuantityListener implements ChangeListener
	{
		public void stateChanged(ChangeEvent e)
		{
			JABSSpinField spinField = (JABSSpinField) e.getSource();

			if (spinField == spQuantity && product != null)
			{
				double percent = 100.0;
				double qtyCalc = (spQuantity.getIntValue() * product.getPercentageFirstDelivery()) / percent;
				sfQuantityDeliveredFirst.setIntValue((int) ABSUtil.round(qtyCalc, 0));
			}

			if (spinField == sfQuantityDeliveredFirst && ((spQuantity.getIntValue() * sfQuantityDeliveredFirst.getIntValue()) < 0))
			{
				sfQuantityDeliveredFirst.setIntValue(-1 * sfQuantityDeliveredFirst.getIntValue());
			}

		}
	}

	/**
	 * Stores the transaction, reloads its standard delivery line when it has a positive ID so the
	 * line's distribution point line is available, and remaps the current object at once with the
	 * new data.
	 */
	public void setRouteAssistantTransaction(RouteAssistantTransaction rat)
	{
		this.routeAssistantTrans = rat;
		if (this.routeAssistantTrans != null && this.routeAssistantTrans.getSdl() != null)
		{
			try
			{
				long sdl_id = this.routeAssistantTrans.getSdl().getID();
				if (sdl_id > 0)
				{
					this.routeAssistantTrans.setSdl((StandardDeliveryLine) ProxyAppServer.getInstance().getContractMgr()
							.getStandardDeliveryLine(this.routeAssistantTrans.getSdl().getID()));
				}
			}
			catch (Exception ex)
			{
				ExceptionHandler.handle(ex, res.getString("Cannot_retrieve"));
			}

		}
		mapObjectToScreen(getCurrentObject());
	}

	/**
	 * Builds an unsaved distribution point line with ID -1 for the distribution point chosen in
	 * the combo. Product, size and finishing method come from the transaction's customer list
	 * line, the holiday usage factor is 100, and the ordering method is 1 for a counted
	 * distribution point and 2 otherwise, including when the check fails. The line is attached to
	 * the adjustment.
	 */
	public void createPLPDifNotExists(RentalQuantityAdjustment rqa)
	{
		DistributionPoint dip = null;
		Customer cust = null;

		dip = (DistributionPoint) cmbDistributionPoint.getSelectedItem();

		ProductListPerCustomer plpc = null;
		try
		{
			plpc = (ProductListPerCustomer) ProxyAppServer.getInstance().getCustomerMgr()
					.genericLoad(routeAssistantTrans.getPlpc().getID(), ProductListPerCustomer.class);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex, res.getString("Cannot_retrieve"));
		}

		try
		{
			cust = (Customer) ProxyAppServer.getInstance().getCustomerMgr()
					.genericLoad(routeAssistantTrans.getCustomerLink().getID(), Customer.class);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex, res.getString("Cannot_retrieve"));
		}

		long plpdID = -1;
		ProductListPerDistributionPoint plpd = new ProductListPerDistributionPoint();
		int defaultMethod = 2;
		try
		{
			boolean counted = ProxyAppServer.getInstance().getStockCountingMgr().isDistribuionPointCounted(dip.getID());
			defaultMethod = (counted) ? 1 : 2;
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex, "Error getting Department Schedule");
		}
		byte orderingMetod = (byte) defaultMethod;
		int holidayUsageFactor = 100;
		plpd.setDistributionPoint(dip);
		plpd.setProduct(plpc.getProduct());
		plpd.setSizeDefinition(plpc.getSizeDefinition());
		plpd.setFinishingMethod(plpc.getFinishingMethod());
		plpd.setOrderingMethod(orderingMetod);
		plpd.setHolydayUsageFactor(holidayUsageFactor);

		rqa.setProductListPerDistributionPoint(plpd);
		plpd.setID(plpdID);
	}
    
    /**
     *  Returns false, after showing a message, if the adjustment
     *  (or its removal when delete is set) would make a rental
     *  quantity in the dialog's table become negative.
     */
    private boolean checkAmounts(RentalQuantityAdjustment rqa, boolean delete)
    {

        // Checks only changes that lower the rental amount: a saved negative quantity, or the
        // deletion of a positive one, and only when the parent form is
        // RentalQuantityAdjustmentDialog; all other cases pass.
        if ((delete ? rqa.getQuantity() > 0: rqa.getQuantity() < 0) 
            && (getParentDataEntryForm() instanceof RentalQuantityAdjustmentDialog))
        {
            RentalQuantityAdjustmentDialog dialog = ((RentalQuantityAdjustmentDialog) getParentDataEntryForm());
            // For a delete, the sign is flipped on the object itself, so removing +5 is checked as
            // an adjustment of -5.
            if (delete)
                rqa.setQuantity(-rqa.getQuantity());
            // The table model finds the first date on which an amount turns negative. Without
            // RELATEDLOANBILLING it checks the amount kind 4, reported as the total rental
            // quantity. With it, origin 2 adjustments check kind 3, reported as loans, and all
            // others check kind 1, reported as nominal.
            if(!hasRelatedLoanBilling)
	            {
		        	Date firstWrongDate = ((RentalQuantityAdjustmentTableModel) dialog.getTableModel())
		                        .getFirstDateWithNegativeRentalAmount(rqa, this.getMode(), 4);
		        	if (firstWrongDate != null)
		        	{
		        	    JOptionPane.showMessageDialog(this, res.getString("Total_rental_quantity")
		        	    	+ firstWrongDate.toString()
		        	        + res.getString("msgbecomes_negative_"), res.getString("msgError"),
		        	            JOptionPane.ERROR_MESSAGE);
		        	    return false;
		        	}
	            }
            else if (rqa.getOrigin() != 2)
	            {
	            	Date firstWrongDate = ((RentalQuantityAdjustmentTableModel) dialog.getTableModel())
	        	                .getFirstDateWithNegativeRentalAmount(rqa, this.getMode(), 1);
	            	if (firstWrongDate != null)
	            	{
	            	    JOptionPane.showMessageDialog(this, res.getString("Nominal_quantity")
	            	    	+ firstWrongDate.toString()
	            	        + res.getString("msgbecomes_negative_"), res.getString("msgError"),
	            	            JOptionPane.ERROR_MESSAGE);
	            	    return false;
	            	}
	            }
	            else
	            {
	            	Date firstWrongDate = ((RentalQuantityAdjustmentTableModel) dialog.getTableModel())
	        	                .getFirstDateWithNegativeRentalAmount(rqa, this.getMode(), 3);
	                if (firstWrongDate != null)
	                {  
	            	    JOptionPane.showMessageDialog(this, res.getString("Loans_quantity")
	            	    	+ firstWrongDate.toString()
	            	        + res.getString("msgbecomes_negative_"), res.getString("msgError"),
	            	            JOptionPane.ERROR_MESSAGE);
	            	    return false;
	                } 
	            }
        }
        return true;
    }
    
	
}

/*
 * Edits one residential product-list entry for a customer: a product with a size and a finishing
 * method, a validity period, prices and discounts, custom codes and optional module-specific
 * settings. jbInit first reads the plant's module switches and then builds only the widgets those
 * modules need. mapObjectToScreen loads the customer, currency and price priorities and fills the
 * widgets. The listeners on product, size, finishing method and dates re-query prices,
 * client-filter state and budget definitions while the user edits. mapScreenToObject and
 * validateObject write the screen back and check it before store or create send it to the contract
 * manager.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.FinishingCode;
import obvatia.bl.product.Color;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.product.DTOProduct;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.garment.FinishingCodeComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.models.customer.ProductListPerCustomerResidentialTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JFlexComponent;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JProductListPerCustomerResidential extends JABSPresentationObject
{
	/**
	 * Resource bundle read at the start of jbInit; every label, message and option text in the
	 * form comes from it, so it must be set before any widget is built.
	 */
	private transient ABSResourceBundle res;

	/**
	 * Customer whose entry is edited. mapObjectToScreen sets it from the parent object or by
	 * loading it from the entry's customer ID. Pricing, filtering, validation and
	 * mapScreenToObject all depend on it.
	 */
	private Customer cust = null;
	
	/**
	 * Last product, size and finishing method for which prices were fetched. The size/finishing
	 * listener compares against this triple so that prices are only re-queried when one of the
	 * three really changes; validateObject and the standard-product warning also read it.
	 */
	private Product product = null;
	private SizeDefinition sizeDefinition = null;
	private FinishingMethod finishingMethod = null;

	private JLabel lblCustomer;	
	
	private JABSRedisplayField txtCustomer;

	private JLabel lblProduct;
	private JABSProductSearchField srfProduct;
	private JLabel lblSizeDefinition;
	private SizeDefinitionComboBox cmbSizeDefinition;
	private JLabel lblFinishingMethod;
	private FinishingMethodComboBox cmbFinishingMethod;
	private JLabel lblStartDate;
	private JABSDateField dfStartDate;
	private JLabel lblEndDate;
	private JABSDateField dfEndDate;
	private JABSCheckBox cbCodeUniquely;

	/**
	 * Holds the wash price and discount of type 1 and works on its own copy of the edited entry,
	 * so the displayed prices can change without touching the current object until
	 * mapScreenToObject.
	 */
	private transient PricesContainer pricesContainer;

	private JLabel lblDelNotePrice;
	/**
	 * Price printed on the delivery note. It works on a second copy of the entry and is editable
	 * only when the customer's print-price setting is 2 or higher.
	 */
	private JGenericPriceField priceOnDelNote;
	
	private JABSFaddingLabel titleCustSpecDef;
	private JLabel lblCode;
	private JABSStringTextField txtCode;
	private JLabel lblDescription;
	private JABSStringTextField txtDescription;
	private JLabel lblShortCountCode;
	private JABSStringTextField txtShortCountCode;
	private JLabel lblClientFilter;
	private JABSCheckBox cbClientFilter;
	private JABSCheckBox cbSpecificFinishingCode;
	private FinishingCodeComboBox cmbSpecificFinishingCode;

	private ABSRBBtnGroup btnGroupBudgetUsage;	
	private JABSFaddingLabel titleBudgetControl;
	private JLabel lblBudgetControl;
	private JABSCheckBox cbBudgetRelevant;
	private JLabel lblBudgetUsage;
	private CustomerBudgetDefinitionComboBox cmbCustomerBudgetDef;

	/**
	 * Listener objects are kept in fields so the same instances stay attached to the product
	 * field, the two combo boxes and both date fields for the life of the form.
	 */
	private transient MyProductListener myProductListener;

	private transient MySizeFinishingMethodListener mySizeFinishingMethodListener;

	private transient MyDateListener dateListener;

	/**
	 * Module switches read per plant in initializeModules; they decide which widgets are built,
	 * laid out, mapped and validated. A switch that is false leaves its widgets null, so every use
	 * is guarded by the same flag.
	 */
	private boolean hasLaundryTechnix;

	private boolean hasPWBSort;

	/**
	 * Also true when the BUDGETMGMTINVOICING module is present, because initializeModules ORs the
	 * two flags together at its end.
	 */
	private boolean hasTextileControlling;

	private boolean hasBUDGETMGMTINVOICING;

	/**
	 * Whether the customer has a budget definition for the entry's period. Only while it is true
	 * can the "in budget definition" option (value 2) be chosen. load, add mode and the date
	 * listener each recompute it.
	 */
	private boolean existsCustomerBudgetDef;

	private boolean  hasBudgetControlReallocate;

	private boolean hasBudgetModule;

	private boolean hasSelfPayingClients;
	
	private JLabel lblSelfPayment;
	
	private ABSRBBtnGroup rbSelfPayment;

	private boolean hasFlexFields;

	protected JFlexComponent jFlexComp;

	private boolean hasSpecialResidentialScansWithInv;

	/**
	 * ID of the customer's existing standard entry for the chosen product, as returned by the
	 * product manager. A value above zero means such an entry exists. refreshClientFilter resets
	 * it to -1 before each lookup.
	 */
	private long existingStandardPLPCId;

	public JProductListPerCustomerResidential() 
	{
		super();
		// Starts with an empty entry so the listeners and price container always have an object to
		// work on before the first mapObjectToScreen.
		setCurrentObject(new ProductListPerCustomer());

		// Attaches to widgets created in jbInit, so those components must already exist when the
		// constructor gets here.
		addComponentListeners();
	}
	
	private void addComponentListeners()
	{
		myProductListener = new MyProductListener();
		srfProduct.addPropertyChangeListener(myProductListener);
		
		mySizeFinishingMethodListener = new MySizeFinishingMethodListener();
		cmbSizeDefinition.addPropertyChangeListener(mySizeFinishingMethodListener);
		cmbFinishingMethod.addPropertyChangeListener(mySizeFinishingMethodListener);
		
		dateListener = new MyDateListener();
		dfStartDate.addDateChangeListener(dateListener);
		dfEndDate.addDateChangeListener(dateListener);
	}

	/**
	 * Fills the display-only DTOs of the entry from its product, color, finishing method, size and
	 * residual value scheme, using descriptions in the current language. Each DTO is built only
	 * when its source object is present. The same object is returned so callers can chain.
	 */
	private ProductListPerCustomer setDTO(ProductListPerCustomer plpc)
	{
		//set DTOs
		if(plpc.getProduct() !=null )
		{
			plpc.setDTOProduct(new DTOProduct(plpc.getProduct().getID(), plpc.getProduct().getCode(), plpc.getProduct().getDescription(ABSSettings.getCurrentLanguage()), plpc.getProduct().getTypeOfMerchandise(), plpc.getProduct().isPack(), plpc.getProduct().isModel()));
			
			// A color that has an ID but no code holds only its key, so it is loaded in full
			// before its DTO is built. If that load fails the error is only logged and the DTO is
			// built from the incomplete color.
			if(plpc.getProduct().getColor() != null && plpc.getProduct().getColor().getCode() == null)
			{
				try
				{
					plpc.getProduct().setColor( (Color) ProxyAppServer.getInstance().getProductMgr().genericLoad(plpc.getProduct().getColor().getID(), Color.class) );
				}
				catch(Exception ex)
				{
					ExceptionHandler.handleWithLogOnly(ex,ex.getMessage());
				}
			}
			if(plpc.getProduct().getColor() != null)
				plpc.getDTOProduct().setDTOColor(new DTOCodeDesc(plpc.getProduct().getColor().getID(),
					plpc.getProduct().getColor().getCode(),plpc.getProduct().getColor().getDescription(ABSSettings.getCurrentLanguage())));
		}

		if(plpc.getFinishingMethod() != null)
			plpc.setDTOFinMethod(new DTOCodeDesc(plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(),plpc.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage())));
		
		if(plpc.getSizeDefinition() != null)
			plpc.setDTOSizeDefinition(new DTOCodeDesc(plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), plpc.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage())));
		
		if(plpc.getResidualValueScheme() != null)
			plpc.setDTOResidualValueScheme(new DTOCodeDesc(plpc.getResidualValueScheme().getID(), plpc.getResidualValueScheme().getCode(), plpc.getResidualValueScheme().getDescription(ABSSettings.getCurrentLanguage())));
		
		return plpc;
	}
	
	@Override
	public PersistentObject load(long id) throws Exception 
	{
		ProductListPerCustomer plc =  (ProductListPerCustomer) ProxyAppServer.getInstance().getContractMgr().genericLoad(id,ProductListPerCustomer.class);
		
		if(plc.getFinishingMethod() != null && plc.getProduct() != null)
			plc.getFinishingMethod().setProductFinishingMethodDefined(ProxyAppServer.getInstance().getProductMgr().existsProductFinishingMethod(plc.getProduct().getID(),plc.getFinishingMethod().getID()));
		
		if(plc.getSizeDefinition() !=null && plc.getProduct() != null)
			plc.getSizeDefinition().setProductSizeDefined(ProxyAppServer.getInstance().getProductMgr().existsProductSize(plc.getProduct().getID(),plc.getSizeDefinition().getID()));

		plc = setDTO (plc);

		// With textile controlling, checks whether the customer has a budget definition over the
		// entry's active-to-inactive range. mapObjectToScreen uses this to allow or forbid budget
		// usage 2.
		if(hasTextileControlling)
		{
			existsCustomerBudgetDef = ProxyAppServer.getInstance().getCustomerMgr().existsCustomerBudgetDefForCust(plc.getCustomer().getID(),ABSUtil.fromDateToLong(plc.getDateActive()),ABSUtil.fromDateToLong(plc.getDateInactive()));
		}
		
		return plc;
	}	
	
	@Override
	public void setEnabled(boolean enabled) 
	{
		super.setEnabled(enabled);
		if (hasPWBSort)
		{
			cmbSpecificFinishingCode.setEnabled(false);
		}
	}
	
	@Override
	public void store() throws Exception 
	{
		ProductListPerCustomer plc = (ProductListPerCustomer)getCurrentObject();
		// The three false flags are passed unchanged to the contract manager's update.
		ProxyAppServer.getInstance().getContractMgr().updateProductListPerCustomer(plc, false, false, false);
		
		try
		{
			// When the parent table is not showing prices, the current prices are dropped from the
			// saved object. If the parent is not the expected presentation, the cast fails and the
			// error is only logged, so the save itself still stands.
			if(!((ProductListPerCustomerForm.MyPresentation)getParentPresObj()).plpcResidentialTable.cbShowPrices.isSelected())
			{
				plc.setCurrPrices(null);	
			}
		}
		catch(Exception ex)
		{
			ExceptionHandler.handleWithLogOnly(ex,ex.getMessage());
		}

		plc = setDTO (plc);
	}	
	
	@Override
	public void create() throws Exception 
	{
		// The server assigns the ID of the new entry. It is written back so that later edits and
		// deletes address the stored row.
		ProductListPerCustomer plpc = (ProductListPerCustomer) getCurrentObject();

		plpc.setID(ProxyAppServer.getInstance().getContractMgr().addProductListPerCustomer(plpc, true));

		plpc = setDTO (plpc);
	}	
	
	@Override
	public void remove() throws Exception 
	{	
		ProxyAppServer.getInstance().getContractMgr().deleteProductListPerCustomer(getCurrentObject().getID());
	}	
	
	@Override
	protected void mapObjectToScreen(PersistentObject po) 
	{
		ProductListPerCustomer plc = (ProductListPerCustomer) po;

		if(hasPWBSort)
		{
			cmbSpecificFinishingCode.refreshExtraObjectAndSelect(plc.getFinishingCode());
			// The specific finishing code checkbox reflects whether the entry already has a
			// finishing code.
			cbSpecificFinishingCode.setSelected(plc.getFinishingCode() != null);
		}

		plc.fillDefaultValuesResidential();

		//duplicate
		if(getMode() == 4)
			plc.setID(-1L);

		//add
		if(getMode() == 1)
		{
			if(hasTextileControlling)
			{
				existsCustomerBudgetDef = ((Customer)getParentObject()).isCustomerBudgetDef();
			}
		}

		//keep copy of customer for later use in this class
		boolean custLoad = false;
		// custLoad records that the customer has just been fetched by ID, so the block below does
		// not fetch it a second time.
		cust = (Customer)getParentObject();
		//no parent customer: load it from the object's customer id
		if(cust == null)
		{
			try 
			{
				if(plc.getCustomerID() > 0)
					cust = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(plc.getCustomerID());
				custLoad = true;
			} 
			catch (Exception e) 
			{
				ExceptionHandler.handle(e);
			}
		}
		
		if (cust!=null)
		{
			try 
			{
				//get current date
				Date current = new Date(System.currentTimeMillis());
	
				if(!custLoad)
					cust = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(cust.getID());
				plc.setCustomer(cust);
				// The currency is reloaded so that its decimal count is available to
				// setPriceSettings for formatting the prices.
				Currency currency = (Currency)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(cust.getCurrency().getID(),Currency.class);
				cust.setCurrency(currency);
				
				// Price and discount list priorities are taken at today's date, not at the entry's
				// start date.
				Hashtable pricePriorities = 
				ProxyAppServer.getInstance().getContractMgr ().getSpecificPriceListPriorities(cust.getID(), ABSUtil.fromDateToLong(current));
				
				Hashtable discountPriorities = 
				ProxyAppServer.getInstance().getContractMgr ().getSpecificDiscountListPriorities(cust.getID(), ABSUtil.fromDateToLong(current));
				setPriceSettings(currency, pricePriorities, discountPriorities);
			} 	
			catch (Exception e) 
			{
				ExceptionHandler.handle(e);
			}
	   	}		   	
		
		if(cust != null)
			txtCustomer.setText(String.valueOf(cust.getNumber()),cust.getName(), cust.isDisplayInactive());
		
		srfProduct.setPersistentObject(plc.getProduct());
		if(cust!=null)
		{
			srfProduct.setFilterForCustomer(cust.getID());			
			// With the special-scans module set to INV, customers whose residential settings do
			// not invoice special scans (value 0) cannot pick special-scan products.
			if(hasSpecialResidentialScansWithInv && cust.getCustomerResidentialSettings().getInvoiceSpecialScans()==0)
				srfProduct.setExcludeBusinessUnitSpecialScans(true);
		}
		
		if(plc.getProduct() != null)
		{	
			// Refreshing the combo boxes for the product can replace the entry's size and
			// finishing method through the selection listeners. The values taken before the
			// refresh are therefore put back when they differ.
			SizeDefinition size = plc.getSizeDefinition();
			FinishingMethod finMeth = plc.getFinishingMethod();
			
			cmbSizeDefinition.refresh(plc.getProduct().getID());
			cmbFinishingMethod.refresh(plc.getProduct().getID(),false,false);	
			
			if(!plc.getSizeDefinition().equals(size))
				plc.setSizeDefinition(size);
			if(!plc.getFinishingMethod().equals(finMeth))
				plc.setFinishingMethod(finMeth);	
		}
		
		cmbSizeDefinition.refreshExtraObjectAndSelect(plc.getSizeDefinition());
		cmbFinishingMethod.refreshExtraObjectAndSelect(plc.getFinishingMethod());
		
		dfStartDate.setDate(plc.getDateActive());
		dfEndDate.setDate(plc.getDateInactive());

		//in edit mode product, size and finishing method are not editable
		if(getMode() == 2)
			enableProductSizeFM(false);
		else
			enableProductSizeFM(getAccessLevel() == 0);

		// The finishing method editor is tinted with the method's hex color, or white when it has
		// none.
		if(plc.getFinishingMethod() != null)
			cmbFinishingMethod.getEditor().getEditorComponent().setBackground(plc.getFinishingMethod().getColor() != null ?
				ABSUtil.getColorFromHexaValue(plc.getFinishingMethod().getColor()):ABSUtil.getColorFromHexaValue("FFFFFF"));
		
		cbCodeUniquely.setSelected(plc.isCodeUniquely());
		
		//set default CodeUniquely
		if(getMode() == 1)
		{
			cbCodeUniquely.setSelected(true);			
			cmbSizeDefinition.removeAllItems();
			cmbFinishingMethod.removeAllItems();
		}
		try
		{
			//load prices and discounts
			ProductListPerCustomer plc1 = (ProductListPerCustomer)plc.makeCopy();
			plc1.setAllPrices(1,plc.getAllPrices(1));
			plc1.setAllDiscounts(1,plc.getAllDiscounts(1));
			pricesContainer.setParentPO(plc1);
			pricesContainer.setAccessLevel(getAccessLevel());
			
			ProductListPerCustomer plc2 = (ProductListPerCustomer)plc.makeCopy();
			plc2.setAllPrices(1,plc.getAllPrices(1) == null ? null : new ArrayList<GenericPrice>(plc.getAllPrices(1)));
			plc2.setAllDiscounts(1,plc.getAllDiscounts(1));

			// With a print-price setting below 2, the delivery-note copy is fixed to billing
			// method 1 and no weekly changes. Further down the field is disabled for such
			// customers.
			if( (cust != null) && (cust.getCustomerResidentialSettings() != null) )
					if(cust.getCustomerResidentialSettings().getPrintPriceOnDelNote() < 2)
					{
						plc2.setBillingMethod(1);
						plc2.setChangesPerWeek(false);
					}
			
			priceOnDelNote.setParentPO(plc2);
			priceOnDelNote.setAccessLevel(getAccessLevel());
			
			// Fetches the current price and discount for the selected product, size and finishing
			// method at today's date.
			updatePrices();
		}
		catch(Exception ex)
		{
			ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_retrieve"));
		}
		
		txtCode.setText(plc.getCustomCode());
		txtDescription.setText(plc.getCustomDescription());
		if(hasLaundryTechnix)
			txtShortCountCode.setText(plc.getShortCountCode());

		priceOnDelNote.setEnabled(false);
		if( (cust != null) && (cust.getCustomerResidentialSettings() != null) )
			if(cust.getCustomerResidentialSettings().getPrintPriceOnDelNote() >= 2)
				priceOnDelNote.setEnabled(true);		
		
		//BUDGETCONTROL, BUDGETCONTROLREALLOCATE
		if(hasBudgetModule || hasBudgetControlReallocate)
		{
			if(getMode() == 1)
				cbBudgetRelevant.setSelected(true);
			else
				cbBudgetRelevant.setSelected(plc.isBudgetRelevant());
		}
		//BUDGETMGMTINVOICING, TEXTILECONTROLLING
		if(hasTextileControlling)
		{
			cmbCustomerBudgetDef.setParentPlpc(plc);
			btnGroupBudgetUsage.setSelectedValue(plc.getBudgetUsage());
			cmbCustomerBudgetDef.refreshExtraObjectAndSelect(plc.getCustomerBudegetDef());

			// In add or duplicate mode the budget usage is preset: 2 when the customer has a
			// budget definition for the period, otherwise 0. The budget combo is then required
			// only for 2.
			if (isAddOrDuplicateMode())
			{
				btnGroupBudgetUsage.setSelectedValue((existsCustomerBudgetDef ? 2 : 0));

				cmbCustomerBudgetDef.setNotNull(btnGroupBudgetUsage.getSelectedValue() == 2);
			}
			
			btnGroupBudgetUsage.getRBButton(2).setEnabled(existsCustomerBudgetDef);
			cmbCustomerBudgetDef.setEnabled(btnGroupBudgetUsage.getSelectedValue() == 2);
		}
		if(hasSelfPayingClients)
		{
			rbSelfPayment.setSelectedValue(plc.getSelfPayment());
			// The self-payment choice is shown only in edit mode and only for products of
			// merchandise type 5.
			rbSelfPayment.setVisible(getMode() == 2 && plc.getProduct() != null && plc.getProduct().getTypeOfMerchandise() == 5);
		}
		
		if(hasFlexFields)
			jFlexComp.mapObjectToScreen(plc);
		
		setClientFilter(plc);

	}

	private boolean isAddOrDuplicateMode()
	{
		return getMode() == 1 || getMode() == 4;
	}
	
	/**
	 * Shows the standard-product checkbox only when the customer assigns products to clients by
	 * filter (setting 2), and repacks the frame to fit it. In edit mode an entry that is already
	 * the standard (value 1) cannot be unticked.
	 */
	private void setClientFilter(ProductListPerCustomer plc)
	{
		if( cust!= null && cust.getCustomerResidentialSettings()!=null 
				&& cust.getCustomerResidentialSettings().getClientFilterAssignProduct()==2)
		{
			setClientFilterVisibility(true);
			getParentFrame().pack();
			
			cbClientFilter.setEnabled(getMode() != 2 || !(plc.getClientFilterStandardProductFm() == 1));
			cbClientFilter.setSelected(plc.getClientFilterStandardProductFm() == 1);
		}
		else
		{
			setClientFilterVisibility(false);
		}
	}
	
	private void setClientFilterVisibility(boolean b)
	{
		cbClientFilter.setVisible(b);
		lblClientFilter.setVisible(b);
	}

	private void enableProductSizeFM(boolean b)
	{
		srfProduct.setEnabled(b);
		cmbSizeDefinition.setEnabled(b);
		cmbFinishingMethod.setEnabled(b);
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) 
	{
		// Copies the widgets into the entry. Without a customer nothing is written, because the
		// customer ID is the first field set.
		ProductListPerCustomer plc = (ProductListPerCustomer) po;

		if(cust == null)
			return;
		
		plc.setCustomerID(cust.getID());
		plc.setProduct(srfProduct.getSelectedProduct());
		plc.setSizeDefinition((SizeDefinition)cmbSizeDefinition.getSelectedItem());
		plc.setFinishingMethod((FinishingMethod)cmbFinishingMethod.getSelectedItem());
		plc.setDateActive(dfStartDate.getSQLDate());
		plc.setDateInactive(dfEndDate.getSQLDate());
		plc.setCodeUniquely(cbCodeUniquely.isSelected());
		
		plc.setCustomCode(txtCode.getText());
		plc.setCustomDescription(txtDescription.getText());
		if(hasLaundryTechnix)
			plc.setShortCountCode(txtShortCountCode.getText());
		plc.setClientFilterStandardProductFm(cbClientFilter.isSelected() ? 1 : 0);

		
		// For new entries the prices typed into the two price widgets are merged: container prices
		// are marked as price type 1, then the delivery-note prices are appended. For example, one
		// wash price and one delivery-note price give a list of two under index 1.
		if (isAddOrDuplicateMode())
		{
			ArrayList<GenericPrice> prices = pricesContainer.getParentPO().getAllPrices(1);
			if(prices == null)
				prices = new ArrayList<GenericPrice>();
			else
			{
				prices.forEach((price)-> ((CustomerWashPrice)price).setPriceType(1));
			}
			ArrayList<GenericPrice> cdnPrices = priceOnDelNote.getParentPO().getAllPrices(1);
			if(cdnPrices != null)
				prices.addAll(cdnPrices);
			plc.setAllPrices(1,prices);

			plc.setAllDiscounts(1,pricesContainer.getParentPO().getAllDiscounts(1));
		}
		if (hasPWBSort)
		{
			plc.setFinishingCode((FinishingCode)cmbSpecificFinishingCode.getSelectedItem());
		}
		
		//BUDGETCONTROL, BUDGETCONTROLREALLOCATE
		if(hasBudgetModule || hasBudgetControlReallocate)
			plc.setBudgetRelevant(cbBudgetRelevant.isSelected());
			
		//BUDGETMGMTINVOICING, TEXTILECONTROLLING
		if(hasTextileControlling)
		{
			plc.setBudgetUsage(btnGroupBudgetUsage.getSelectedValue());
			cmbCustomerBudgetDef.setParentPlpc(plc);
			plc.setCustomerBudegetDef((CustomerBudgetDefinition)cmbCustomerBudgetDef.getSelectedItem());			
		}
		if(hasSelfPayingClients)
			plc.setSelfPayment(rbSelfPayment.getSelectedValue());

		if(hasFlexFields)
			jFlexComp.mapScreenToObject(plc);
		
	}
	
	/**
	 * The container is set up with the currency's decimals and the given priorities. The
	 * delivery-note field gets a formatter with exactly that many fraction digits, so with 2
	 * decimals a value of 12.5 shows as 12.50.
	 */
	public void setPriceSettings(Currency currency, Hashtable pricePriorities, Hashtable discountPriorities)
	{
		pricesContainer.setSettings(0, currency.getDecimals(), pricePriorities, discountPriorities);
		priceOnDelNote.setSpecificPriority(1);

		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMinimumFractionDigits(currency.getDecimals());
		numberFormat.setMaximumFractionDigits(currency.getDecimals());
		priceOnDelNote.setNumberFormat(numberFormat);
	}

	@Override
	protected boolean validateObject() 
	{
		if(hasFlexFields)
		{
			boolean isValidateObject = jFlexComp.validateObject();
			if(!isValidateObject)
				return false;
		}
		
		if(!super.validateObject()) 
		{
			return false;
		}
		
		Date date1 = dfStartDate.getSQLDate();
		Date date2 = dfEndDate.getSQLDate();
		if(date1.compareTo(date2)>0)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgEnd_Date_should_be"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if(hasLaundryTechnix)
		{
			// The short count code must be unique for the customer. The lookup passes the current
			// code with the last priced product, size and finishing method. If the lookup fails,
			// the error is handled and validation goes on.
			try
			{			
				//check for same short count code with same key (cust, product, size and finishing)
				ProductListPerCustomer plpc = ProxyAppServer.getInstance().getCustomerMgr().getPLPCWithSameShortCountCode(cust.getID(), txtShortCountCode.getText(), product.getID(), sizeDefinition.getID(), finishingMethod.getID());
				if(plpc != null)
				{
					JOptionPane.showMessageDialog(this, res.getString("msgShortCodeExists")+" "+plpc.getProduct().getCode()+"-"+plpc.getSizeDefinition().getCode()+"-"+plpc.getFinishingMethod().getCode()+" "+res.getString("msgForThisCust"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			catch(Exception ex)
			{
				ExceptionHandler.handle(ex);
			}
		}

		if(!validateClientFilter())
		{
			return false;
		}
			
		 
		return true;
	}

	private boolean validateClientFilter() 
	{
		boolean result = true;
		
		warningForChangingStandardProduct();
		
		ProductListPerCustomer plpc = (ProductListPerCustomer)getCurrentObject();
		if((existingStandardPLPCId != plpc.getID()) && cbClientFilter.isSelected())
		{
			int noOfClientProdFMFilters = 0;
			try
			{
				noOfClientProdFMFilters = ProxyAppServer.getInstance().getPWBMgr().getNumberOfClientProductFinishingMethodsForPLPC(plpc.getCustomer().getID(), plpc.getProduct().getID(),plpc.getFinishingMethod().getID());
				if(noOfClientProdFMFilters > 0)
				{
						String pattern = res.getString("msgExistsClientProdFMFiltersForUpdate");
						MessageFormat messageForm = new MessageFormat("");
						messageForm.applyPattern(pattern);
						// The resource pattern takes the number of affected filters as its only
						// argument.
						String messageFilter = messageForm.format(new String[] {String.valueOf(noOfClientProdFMFilters)});
						int userAnswer = JOptionPane.showConfirmDialog(this, messageFilter, res.getString("msgConfirmation"), JOptionPane.YES_NO_OPTION);
						if(userAnswer == JOptionPane.NO_OPTION)
						{
							result = false;
						}	
				}
			}
			catch(ServerArchipelException e)
			{
				ExceptionHandler.handle(e);
				result = false;
			}
		}
		
		return result;
	}
	
	private void warningForChangingStandardProduct()
	{
		// In edit mode the existing standard entry is looked up again for the last priced product,
		// since no product listener fired to do it.
		if(getMode() == 2)
		{
			getExistingStandardPLPCID(product);
		}
		if(existingStandardPLPCId>0 && (existingStandardPLPCId !=currentObject.getID()) && cbClientFilter.isSelected())
		{
			JOptionPane.showMessageDialog(this, res.getString("msgChangeTheStandardProduct"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
		}
	}

	@Override
	protected void jbInit() 
	{
		res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
		
		initializeModules();
		createHeaderPanel();
		
		JTabbedPane tabbedPane = new JTabbedPane(); 

		ABSGridBagPanel headerPanel = new ABSGridBagPanel();
		jbInitHeaderPanel(headerPanel);
		ABSGridBagPanel panelGeneral = new ABSGridBagPanel();
		jbInitGeneral(panelGeneral);

		int line = jbInitCustomerSpecificDefinition(panelGeneral);
        // BudgetControl
		jbInitBudgetControl(panelGeneral, line);
		
		JPanel dummyPanel = new JPanel();
		dummyPanel.setLayout(new BorderLayout());
		dummyPanel.add(panelGeneral,BorderLayout.NORTH);
		tabbedPane.addTab(res.getString("titleGeneral"),dummyPanel);
		if(hasFlexFields)
		{
			JPanel p = jFlexComp.initialize();
			if( p != null)
			{
				JPanel panel = new JPanel(new BorderLayout());
				panel.add(p, BorderLayout.NORTH);
				tabbedPane.addTab(res.getString("titleFlexFields"), panel);
			}			
		}
		
		setLayout(new BorderLayout());
		add(headerPanel, BorderLayout.NORTH);
		add(tabbedPane, BorderLayout.CENTER);
	}

	private void jbInitBudgetControl(ABSGridBagPanel panelGeneral, int line) 
	{
		boolean faddingLabelAdded = false;
		if(hasBudgetModule || hasBudgetControlReallocate)
		{
			panelGeneral.addFilledComponent(titleBudgetControl, line++, 1, 5, 1, GridBagConstraints.HORIZONTAL);
			faddingLabelAdded = true;

			panelGeneral.addComponent(cbBudgetRelevant, line++, 2, 4, 1);
		}
		if(hasTextileControlling)
		{
			if (!faddingLabelAdded)
				panelGeneral.addFilledComponent(titleBudgetControl, line++, 1, 5, 1, GridBagConstraints.HORIZONTAL);
			
			panelGeneral.addComponent(lblBudgetUsage, line, 1);
			panelGeneral.addComponent(btnGroupBudgetUsage.getRBButton(2), line, 2, 1, 1);
			panelGeneral.addComponent(cmbCustomerBudgetDef, line++, 3, 3, 1);
			
			panelGeneral.addComponent(btnGroupBudgetUsage.getRBButton(0), line++, 2, 2, 1);
			panelGeneral.addComponent(btnGroupBudgetUsage.getRBButton(1), line++, 2, 2, 1);
		}
	}

	private void jbInitGeneral(ABSGridBagPanel panelGeneral) 
	{
		panelGeneral.addComponent(cbCodeUniquely,1,2);
		pricesContainer.layoutContainer(panelGeneral, 1, 1, 2, 1, false);
		panelGeneral.addComponent(lblDelNotePrice, 6, 1, 1, 1);
		panelGeneral.addComponent(priceOnDelNote, 6, 2, 1, 1);
	}

	private int jbInitCustomerSpecificDefinition(ABSGridBagPanel panelGeneral) 
	{
		panelGeneral.addFilledComponent(titleCustSpecDef, 7, 1, 3, 1, GridBagConstraints.HORIZONTAL);
		panelGeneral.addComponent(lblCode, 8, 1);
		panelGeneral.addFilledComponent(txtCode, 8, 2, 1, 1, GridBagConstraints.HORIZONTAL);

		panelGeneral.addComponent(lblDescription, 9, 1);
		panelGeneral.addFilledComponent(txtDescription, 9, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		
		if(hasSelfPayingClients)
		{
			panelGeneral.addComponent(lblSelfPayment,8,4);
			panelGeneral.addFilledComponent(rbSelfPayment.getRBButton(1),8,5);
			panelGeneral.addFilledComponent(rbSelfPayment.getRBButton(2),9,5);
		}
		// Rows from 10 on depend on the modules, so the row index is counted up as optional fields
		// are added and returned to the caller.
		int line = 10;
		if(hasLaundryTechnix)
		{
			panelGeneral.addComponent(lblShortCountCode,line,1);
			panelGeneral.addComponent(txtShortCountCode, line++,2);
		}

		panelGeneral.addComponent(lblClientFilter,line,1);
		panelGeneral.addComponent(cbClientFilter, line++,2);
		
		if (hasPWBSort)
		{
			panelGeneral.addComponent(cbSpecificFinishingCode, line,2);
			panelGeneral.addComponent(cmbSpecificFinishingCode, line++,3);
		}
		
		return line;
	}

	private void jbInitHeaderPanel(ABSGridBagPanel headerPanel) 
	{
		headerPanel.addComponent(lblCustomer, 1,1);
		headerPanel.addFilledComponent(txtCustomer, 1,2,4,1, GridBagConstraints.HORIZONTAL);

		headerPanel.addComponent(lblFinishingMethod,1,6,2,1);

		headerPanel.addComponent(lblProduct, 2,1);
		headerPanel.addFilledComponent(srfProduct, 2,2,4,1, GridBagConstraints.HORIZONTAL);
		headerPanel.addComponent(cmbFinishingMethod, 2,6,2,1);

		headerPanel.addComponent(lblSizeDefinition, 3,1);
		headerPanel.addFilledComponent(cmbSizeDefinition, 3,2,2,1, GridBagConstraints.HORIZONTAL);
		headerPanel.addAnchoredComponent(lblStartDate, 3,4,GridBagConstraints.EAST);
		headerPanel.addAnchoredComponent(dfStartDate, 3, 5,GridBagConstraints.EAST);
		headerPanel.addComponent(lblEndDate, 3,6);
		headerPanel.addAnchoredComponent(dfEndDate, 3, 7,GridBagConstraints.EAST);
	}

	private void initializeModules()
	{
		hasLaundryTechnix = false;
		hasTextileControlling = false;
		hasSelfPayingClients = false;
		hasFlexFields = false;
		hasBudgetControlReallocate = false;
		hasBudgetModule = false;
		hasSpecialResidentialScansWithInv = false;
		try
		{
			hasPWBSort = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"PWBSORT");
			hasLaundryTechnix = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"LAUNDRYTECHNIX");
			hasTextileControlling = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"TEXTILECONTROLLING");
			hasSelfPayingClients = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"SELFPAYINGCLIENTS");
			hasBUDGETMGMTINVOICING = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"BUDGETMGMTINVOICING");
			hasFlexFields = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"FLEXFIELDS");
			// BudgetControl
			boolean hasBudgetControl = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"BUDGETCONTROL");
			// BUDGETCONTROL with the value REALLOCATE does not count as the budget module.
			// Reallocation is driven by the separate BUDGETCONTROLREALLOCATE flag.
			if (hasBudgetControl)
			{
				hasBudgetModule = true;
				String moduleValue = ProxyAppServer.getInstance().getModuleValue(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"BUDGETCONTROL");
				if ("REALLOCATE".equalsIgnoreCase(moduleValue))
				{
					hasBudgetModule = false;
				}
			}
			hasBudgetControlReallocate = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"BUDGETCONTROLREALLOCATE");
			
			hasSpecialResidentialScansWithInv = "INV".equals(ProxyAppServer.getInstance().getModuleValue(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"SPECIALRESIDENTIALSCANS"));
		}
		catch(Exception e)
		{
			ExceptionHandler.handleWithLogOnly(e,e.getMessage());
		}

		hasTextileControlling = hasTextileControlling || hasBUDGETMGMTINVOICING;
	}

	private void createHeaderPanel() 
	{
		initializeHeader();
		initializeGeneral();
		initializeCustomerSpecificDefinition();
		initializeBudgetControl();
	}
	
	private void initializeBudgetControl() 
	{
		titleBudgetControl = new JABSFaddingLabel();
		titleBudgetControl.setText(res.getString("budgetControlTitle"));

		if(hasBudgetModule || hasBudgetControlReallocate)
		{
			lblBudgetControl = new JLabel();
			lblBudgetControl.setText(res.getString("lblBudgetControl_Text"));
			
			cbBudgetRelevant= new JABSCheckBox(res.getString("cbBudgetRelevant"));
		}
		if(hasTextileControlling)
		{
			lblBudgetUsage = new JLabel();
			lblBudgetUsage.setText(res.getString("lblProduct_in_Text"));
			
			btnGroupBudgetUsage = new BudgetUsageRBBtnGroup().createABSRBBtnGroup();
			// Each change of the budget-usage choice updates whether the budget combo is required
			// and enabled.
			btnGroupBudgetUsage.addActionListener((ActionEvent ev) -> {
				checkBudgetUsage();
			});
			cmbCustomerBudgetDef = CustomerBudgetDefinitionComboBox.createComboBox(true);
			cmbCustomerBudgetDef.setHighlightUnavailableObject(true);
			cmbCustomerBudgetDef.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			
			if(cust != null)
				cmbCustomerBudgetDef.refresh(cust.getID(), dfStartDate.getSQLDate(), dfEndDate.getSQLDate(), true);
	
			JLabel lblBudget = new JLabel();
			lblBudget.setText(res.getString("lblCustomerBudget"));
			lblBudget.setLabelFor(cmbCustomerBudgetDef);
		}
		if(hasSelfPayingClients)
		{
			lblSelfPayment = new JLabel();
			lblSelfPayment.setText(res.getString("lblSelfPayment_Text"));
			rbSelfPayment = new ProductListPerCustomerResidentialTableModel.SelfPaymentRBBtnGroup().createABSRBBtnGroup();
			lblSelfPayment.setLabelFor(rbSelfPayment);
		}
		
		if(hasFlexFields)
			jFlexComp = new JFlexComponent("ProductListPerCustomer",this);	
	}

	private void initializeGeneral() 
	{
		cbCodeUniquely = new JABSCheckBox(res.getString("cbCodeUniquely_Text"));

		pricesContainer = new PricesContainer(1);
		pricesContainer.addPriceType(1);
		pricesContainer.setParentTitle(res.getString("pricesContainer_ParentTitle"));

		lblDelNotePrice = new JLabel(res.getString("lblDelNotePrice_Text"));
		
		// The delivery-note price field routes single-argument deletes to the two-argument
		// overload with a fixed second argument.
		priceOnDelNote = new JGenericPriceField(1, 3, null)
		{
			@Override
			public void deletePrice(GenericPrice price) throws Exception
			{
				deletePrice(price, 1000);
			}
		};
		priceOnDelNote.setParentTitle(res.getString("priceField_ParentTitle1"));
		priceOnDelNote.setNumberFormat(NumberFormat.getInstance());	
		priceOnDelNote.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
	}

	private void initializeCustomerSpecificDefinition() 
	{
		titleCustSpecDef = new JABSFaddingLabel();
		titleCustSpecDef.setText(res.getString("titleCustSpecDef_Text"));
		
		lblCode = new JLabel(res.getString("lblCode_Text"));
		txtCode = new JABSStringTextField();
		txtCode.setNoOfChars(12);
		txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblCode.setLabelFor(txtCode);
		
		lblDescription = new JLabel(res.getString("lblDescription_Text"));
		txtDescription = new JABSStringTextField();
		txtDescription.setNoOfChars(30);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDescription.setLabelFor(txtDescription);
		
		if(hasLaundryTechnix)
		{
			lblShortCountCode = new JLabel(res.getString("lblShortCountCode"));
			txtShortCountCode = new JABSStringTextField();
			txtShortCountCode.setNoOfChars(6);			
			txtShortCountCode.setUppercase(true);			
			txtShortCountCode.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
			lblShortCountCode.setLabelFor(txtShortCountCode);
		}
		
		lblClientFilter = new JLabel(res.getString("lblClientFilter"));
		cbClientFilter = new JABSCheckBox(res.getString("cbStandardProductFM"));
		
		if (hasPWBSort)
		{
			cbSpecificFinishingCode = new JABSCheckBox(res.getString("cbSpecificFinishingCode"));
			// Ticking the checkbox enables the finishing code combo. Unticking it disables the
			// combo and clears its selection, so no code is saved.
			cbSpecificFinishingCode.addItemListener(new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent event)
				{
					cmbSpecificFinishingCode.setEnabled(cbSpecificFinishingCode.isSelected());
					if (!cbSpecificFinishingCode.isSelected())
					{
						cmbSpecificFinishingCode.setSelectedNullItem();
					}
				}
			});
			
			cmbSpecificFinishingCode = FinishingCodeComboBox.createComboBox(true);
			cmbSpecificFinishingCode.setHighlightUnavailableObject(true,false);
			cmbSpecificFinishingCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cmbSpecificFinishingCode.refresh(true);
		}
	}

	private void initializeHeader() 
	{
		lblCustomer = new JLabel(res.getString("lblCustomer_Text"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblCustomer.setLabelFor(txtCustomer);

		lblProduct = new JLabel(res.getString("lblProduct_Text"));
		srfProduct = new JABSProductSearchField();
		// The product search is limited to active products of merchandise type 5 and a mandatory
		// selection, without business-unit filtering. Customer filtering is added later in
		// mapObjectToScreen.
		srfProduct.setType('B');
		srfProduct.setAllowedTypesOfMerchandize(5);
		srfProduct.setNotNull(true);
		srfProduct.setDisplayOneColumn(false);
		srfProduct.setFilterForBusinessUnit(false);
		srfProduct.setFilterForActive(true);
		srfProduct.setSearchWithoutProductGroups(true);
		srfProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfProduct.setChangeBackgroundColorOnInactive(true,false);

		lblProduct.setLabelFor(srfProduct);
		srfProduct.getAccessibleContext().setAccessibleName(res.getString("lblProduct_Text"));

		lblSizeDefinition = new JLabel(res.getString("lblSizeDefinition_Text"));
		cmbSizeDefinition = SizeDefinitionComboBox.createComboBox(true);
		cmbSizeDefinition.setHighlightUnavailableObject(true,false);
		cmbSizeDefinition.setNotNull(true);
		cmbSizeDefinition.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		
		lblSizeDefinition.setLabelFor(cmbSizeDefinition);

		lblFinishingMethod = new JLabel(res.getString("lblFinishingMethod_Text"));
		cmbFinishingMethod = FinishingMethodComboBox.createComboBox(true);
		cmbFinishingMethod.setHighlightUnavailableObject(true,false);
		cmbFinishingMethod.setNotNull(true);
		cmbFinishingMethod.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		
		lblFinishingMethod.setLabelFor(cmbFinishingMethod);

		lblStartDate = new JLabel(res.getString("lblStartDate_Text"));
		dfStartDate = new JABSDateField();
		dfStartDate.setNotNull(true);
		
		lblStartDate.setLabelFor(dfStartDate);
		
		lblEndDate = new JLabel(res.getString("lblEndDate_Text"));
		dfEndDate = new JABSDateField();
		dfEndDate.setNotNull(true);
		// Marks this field as the end of the date range, as opposed to the start field above.
		dfEndDate.setEndDateField();
		
		lblEndDate.setLabelFor(dfEndDate);
	}

	private void checkBudgetUsage()
	{
		if(btnGroupBudgetUsage.getSelectedValue() != 2)
			cmbCustomerBudgetDef.setSelectedNullItem();

		btnGroupBudgetUsage.getRBButton(2).setEnabled(existsCustomerBudgetDef);
		cmbCustomerBudgetDef.setNotNull(btnGroupBudgetUsage.getSelectedValue() == 2);
		cmbCustomerBudgetDef.setEnabled(btnGroupBudgetUsage.getSelectedValue() == 2);
	}

	private void updatePrices()
	{
		try
		{
			ProductListPerCustomer plpc = (ProductListPerCustomer)pricesContainer.getParentPO();
			if(plpc == null || plpc.getCustomerID()==-1L)
				return;
			
        	if( (srfProduct.getSelectedProduct() == null) || (cmbSizeDefinition.getSelectedItem() == null) || (cmbFinishingMethod.getSelectedItem() == null) )
        		return;

        	Product prod = srfProduct.getSelectedProduct();
			SizeDefinition sizeDef = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
			FinishingMethod finMeth = (FinishingMethod) cmbFinishingMethod.getSelectedItem();

        	plpc.setProduct(prod);
        	plpc.setSizeDefinition(sizeDef);
        	plpc.setFinishingMethod(finMeth);
        	
			ProductListPerCustomer plpcCopy = (ProductListPerCustomer) plpc.makeCopy();
			Date currentDate = new Date(System.currentTimeMillis());

			//get prices
			GenericPrice washPrice = ProxyAppServer.getInstance().getContractMgr().findPrice(1, plpcCopy, ABSUtil.fromDateToLong(currentDate));
			plpc.setCurrentPrice(1, washPrice);
			
			//get discount
			GenericDiscount washDiscount = ProxyAppServer.getInstance().getContractMgr().findDiscount(1, plpcCopy, ABSUtil.fromDateToLong(currentDate));
			plpc.setCurrentDiscount(1, washDiscount);
				
			pricesContainer.setParentPO(plpc);

			if( (cust != null) && (cust.getCustomerResidentialSettings() != null) )
				if(cust.getCustomerResidentialSettings().getPrintPriceOnDelNote() >= 2)
				{
					CustomerWashPrice price = ProxyAppServer.getInstance().getContractMgr().findCustomerWashPrice(plpcCopy, ABSUtil.fromDateToLong(currentDate), 3);
					priceOnDelNote.setGenericPrice(price);
				}
		}
		catch(Exception ex)
		{
			ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_retrieve"));
		}
	}
	
	private class MyProductListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt) 
		{
			if(!evt.getPropertyName().equals("selectedItem"))
				return;
			
			Product prod = (Product) srfProduct.getPersistentObject();
			if(prod == null)
			{
				cmbSizeDefinition.removeAllItems();
				cmbFinishingMethod.removeAllItems();
				cbClientFilter.setSelected(false);
				return;
			}
			
			//for product with models, ask for confirmation
			try
			{
				if((ProxyAppServer.getInstance().getProductMgr().hasModels(prod.getID())) && (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(srfProduct, 
				res.getString("msgThis_Product_Has"),res.getString("Warning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)))
				{
					srfProduct.setPersistentObject(null);
					cmbSizeDefinition.removeAllItems();
					cmbFinishingMethod.removeAllItems();
					return;
				}
			}
			catch (Exception ex)
			{
				ExceptionHandler.handle(ex);
			}
			cmbSizeDefinition.refresh(prod.getID());
			cmbFinishingMethod.refresh(prod.getID(),false,false);
			
			refreshClientFilter(prod);
			
			((ProductListPerCustomer)pricesContainer.getParentPO()).setProduct(prod);
			
			updatePrices();
			
			try
			{
				// Runs after the prices are updated, so the pricing uses the product as the search
				// field returned it.
				prod = (Product) ProxyAppServer.getInstance().getProductMgr().getProductInfo(prod.getID());
				srfProduct.setPersistentObject(prod);
			}
			catch(Exception ex)
			{
				ExceptionHandler.handle(ex);
			}
		}
		private void refreshClientFilter(Product prod) 
		{
			existingStandardPLPCId = -1;
			getExistingStandardPLPCID(prod);
			cbClientFilter.setEnabled( existingStandardPLPCId > 0);
			cbClientFilter.setSelected( existingStandardPLPCId <= 0);
		}
	}

	private class MySizeFinishingMethodListener implements PropertyChangeListener 
	{
		public void propertyChange(PropertyChangeEvent evt) 
		{
			if(!evt.getPropertyName().equals("selectedItem"))
				return;

			Product prod = (Product) srfProduct.getPersistentObject();
			
			SizeDefinition sizeDef = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
			FinishingMethod finMeth = (FinishingMethod) cmbFinishingMethod.getSelectedItem();
			if( (prod == null) || (sizeDef == null) || (finMeth == null) )
				return;

			if( (product == null) || (!product.equals(prod)) ||
				(sizeDefinition == null) || (!sizeDefinition.equals(sizeDef)) ||
				(finishingMethod == null) || (!finishingMethod.equals(finMeth)) )
			{
				product = prod;
				sizeDefinition = sizeDef;
				finishingMethod = finMeth;

				updatePrices();
			}

			//laundryTechnix: short count code
			if(hasLaundryTechnix)
				txtShortCountCode.setEnabled(!sizeDef.getCode().equals( "*" ));
		}
	}

	protected class MyDateListener implements DateChangeListener 
	{
		public void dateChanged(DateChangeEvent ev) 
		{
			try
			{
				Calendar cal = (Calendar)ev.getNewValue();
				if(cal == null)
					return;
				
				Date newDate = new Date(((Calendar)ev.getNewValue()).getTime().getTime());
				
				if(ev.getSource() == dfStartDate)
					((ProductListPerCustomer)pricesContainer.getParentPO()).setDateActive(newDate);
				
				//BUDGETMGMTINVOICING, TEXTILECONTROLLING
				if(hasTextileControlling)
					if( (cust != null) && ( (ev.getSource() ==  dfStartDate) || (ev.getSource() ==  dfEndDate) ))
					{
						cmbCustomerBudgetDef.refresh(cust.getID(), dfStartDate.getSQLDate(), dfEndDate.getSQLDate(), true);

						try 
						{
							existsCustomerBudgetDef = ProxyAppServer.getInstance().getCustomerMgr().existsCustomerBudgetDefForCust(cust.getID(),ABSUtil.fromDateToLong(dfStartDate.getSQLDate()),ABSUtil.fromDateToLong(dfEndDate.getSQLDate()));
						} 
						catch (Exception e) 
						{
							ExceptionHandler.handle(e);
						}						
					}
			}
			catch(Exception ex)
			{
				ExceptionHandler.handleWithDialog(ex, res.getString("Error1"));
			}
		}
	}
	private class BudgetUsageRBBtnGroup extends ABSRBBtnGroupModel
	{
		BudgetUsageRBBtnGroup()
		{
			super();
			optionValues = new int[3];
			optionText = new String[3];
			
			optionValues[0] = 0;
			optionText[0] = res.getString("lblNotIn_Budget_Definition");
			
			optionValues[1] = 1;
			optionText[1] = res.getString("lblSelf_Paid");
			
			optionValues[2] = 2;
			optionText[2] = res.getString("lblIn_Budget_Definition");
		}}
	
	/**
	 * The lookup uses the form's customer. After a server error the previous ID is kept.
	 */
	private void getExistingStandardPLPCID(Product prod)
	{
		try
		{
			// Callers compare the result with the current entry's ID, so an ID equal to the
			// entry's own means this entry is already the standard.
			existingStandardPLPCId =  ProxyAppServer.getInstance().getProductMgr().getExistingStandardProduct(cust.getID(), prod.getID());
		}
		catch (ServerArchipelException e)
		{
			ExceptionHandler.handle(e);
		}
	}

}
